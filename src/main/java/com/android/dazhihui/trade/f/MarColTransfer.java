/*
 * A screen that moves collateral securities between a normal account and a credit account, in
 * either of the two types offered in typeSpinner, and shows a paged table of records.
 * queryStockInfo sends the code in codeEdit as a 11102 lookup (request 2). That reply picks rows
 * in both account spinners, fills the name and price, and chains a 12124 query (request 1) whose
 * reply fills the available amount. submitTransfer sends a 12150 order (request 0) built from the
 * form, direction and both spinner selections. queryPage and onPageTurn load 12350 pages (request
 * 5) into the table, and every reply is dispatched by request id in handleResponse.
 */
package com.android.dazhihui.trade.f;

import android.app.AlertDialog;
import android.view.Menu;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.Toast;

import com.android.dazhihui.Constants;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.net.NetworkRequest;
import com.android.dazhihui.net.NetworkResponse;
import com.android.dazhihui.trade.TradeLogin;
import com.android.dazhihui.trade.protocol.TradeDataHelper;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeRequestItem;
import com.android.dazhihui.trade.protocol.TradeCodec;
import com.android.dazhihui.widget.CustomTitle;
import com.android.dazhihui.widget.TableLayoutTrade;
import com.android.dazhihui.R;

public class MarColTransfer extends WindowsManager {

	Spinner typeSpinner;
	private Spinner stockSpinner;
	private Spinner holdingSpinner;
	EditText codeEdit;
	EditText nameEdit;
	EditText availableEdit;
	EditText amountEdit;
	private Button submitButton;

	TableLayoutTrade tableLayout;
	int rowColor;
	/**
	 * Starts at Constants.defaultPageSize, but onPageTurn sets it to 10 before each page request
	 * it makes.
	 */
	private int pageSize = Constants.defaultPageSize;
	/**
	 * startPos is the offset that queryPage requests; lastPos is the offset of the page last
	 * shown, so handleResponse can tell whether the user paged forward or back.
	 */
	int startPos = 0;
	int lastPos = 0;

	protected int totalCount = 0;
	private int recordCount;
	/**
	 * tableData and tableColors are rebuilt on each page reply, with one row per record and one
	 * column per header.
	 */
	public String[][] tableData = null;

	public int[][] tableColors = null;
	private boolean colorFlag = false;

	/**
	 * fieldKeys[j] is the reply field read into column j, so the two arrays are used in parallel.
	 */
	private String[] columnNames = TradeLogin.collateralHeaders;
	private String[] fieldKeys = TradeLogin.collateralFields;

	private final String[] typeNames = { "普通转信用", "信用转普通" };

	private TableRow normalRow;

	/**
	 * Formatted from the 11102 reply and sent as 1041 in the follow-up 12124 query; it stays "0"
	 * until a lookup succeeds.
	 */
	private String entrustPrice = "0";

	int direction; // 划转方向，1 为转入，2 为转出

	/**
	 * Sends whatever is in codeEdit, even if empty or partial; handleResponse carries on from the
	 * reply tagged 2.
	 */
	public final void queryStockInfo() {
		String stockCode = codeEdit.getText().toString();
		TradePacket tradePacket = TradeDataHelper.createPacket("11102").put("1003", "0")
				.put("1036", stockCode);
		TradeRequestItem[] requestItems = new TradeRequestItem[] { new TradeRequestItem(
				tradePacket.toBytes()) };
		NetworkRequest networkRequest = new NetworkRequest(requestItems, 21000,
				screenId);
		sendRequest(networkRequest, 2);
	}

	/** 查询页面 */
	final void queryPage() {
		TradePacket tradePacket = TradeDataHelper.createPacket("12350").putInt("1206",
				startPos); // 请求位置
		tradePacket.putInt("1277", pageSize); // 每页显示条数
		// Direction 2 sends 1552 as "1". Any other value sends "0" and, only when a normal account
		// exists, adds the account and password held statically in MarColVerify.
		if (direction == 2) {
			tradePacket.put("1552", "1");
		} else {
			tradePacket.put("1552", "0");
			if (TradeConfig.hasNormalAccount()) {
				tradePacket.put("1016", MarColVerify.account).put("1013",
						MarColVerify.password);
			}
		}
		TradeRequestItem[] requestItems = new TradeRequestItem[] { new TradeRequestItem(
				tradePacket.toBytes()) };
		NetworkRequest networkRequest = new NetworkRequest(requestItems, 21000,
				screenId);
		sendRequest(networkRequest, 5);
	}

	// 返回当前选中的股东账号
	final String[] getSelectedStock() {
		// The returned row has three columns: column 0 is matched against the market in lookup
		// replies, column 1 is the stockSpinner label and is sent as 1019, and column 2 is a flag
		// checked for "1".
		int selectedIndex = stockSpinner.getSelectedItemPosition();
		// With no accounts, a row of three empty strings is returned so callers can still index
		// [0] and [1].
		if (TradeDataHelper.shareholderAccounts.length == 0) {
			return new String[] { "", "", "" };
		}
		return TradeDataHelper.shareholderAccounts[selectedIndex];
	}

	/**
	 * Returns a fresh HolderAccount when the list is null or the position is out of range, such as
	 * -1 when nothing is selected, so callers never receive null.
	 */
	final HolderAccount getSelectedHolding() {
		int index = holdingSpinner.getSelectedItemPosition();
		if (TradeConfig.holderAccounts != null) {

			if (index < TradeConfig.holderAccounts.size() && index >= 0) {

				return (HolderAccount) TradeConfig.holderAccounts.get(index);
			} else {
				return new HolderAccount();
			}

		} else {
			return new HolderAccount();
		}
	}

	/**
	 * Empties all four form fields; clearInputFields below does the same but keeps the code.
	 */
	static void clearAllFields(MarColTransfer transfer) {
		transfer.nameEdit.setText("");
		transfer.codeEdit.setText("");
		transfer.availableEdit.setText("");
		transfer.amountEdit.setText("");
	}

	static void resetStartPos(MarColTransfer transfer) {
		transfer.startPos = 0;
	}

	static void resetLastPos(MarColTransfer transfer) {
		transfer.lastPos = 0;
	}

	static void clearInputFields(MarColTransfer transfer) {
		transfer.nameEdit.setText("");
		transfer.availableEdit.setText("");
		transfer.amountEdit.setText("");
	}

	// 弹出划转确认对话框
	static void showConfirmDialog(MarColTransfer transfer) {
		// The message lists the selected type label, then code, name and amount on separate lines;
		// the title asks about transferring in only for direction 1 and about transferring out
		// otherwise.
		String message = "" + transfer.typeSpinner.getSelectedItem().toString() + "\n";
		message = message + "证券代码:" + transfer.codeEdit.getText().toString() + "\n";
		message = message + "证券名称:" + transfer.nameEdit.getText().toString() + "\n";
		message = message + "操作数量：" + transfer.amountEdit.getText().toString();
		// Confirm is handled by ConfirmTransferListener and cancel by CancelTransferListener, and
		// both are given this screen.
		new AlertDialog.Builder(transfer)
				.setTitle(transfer.direction == 1 ? "是否转入？" : "是否转出？")
				.setMessage(message)
				.setPositiveButton(R.string.confirm, new ConfirmTransferListener(transfer))
				.setNegativeButton(R.string.cancel, new CancelTransferListener(transfer))
				.show();
	}

	// 提交担保品划转委托
	static void submitTransfer(MarColTransfer transfer) {
		// Reads the form at call time without checks. Direction goes in 1026, columns 1 and 0 of
		// the shareholder row go in 1019 and 1021, and the holder's account and seat go in 1661
		// and 1715. The reply returns as request 0.
		String stockCode = transfer.codeEdit.getText().toString();
		String amount = transfer.amountEdit.getText().toString();
		String[] stockInfo = transfer.getSelectedStock();
		HolderAccount holder = transfer.getSelectedHolding();
		TradePacket tradePacket = TradeDataHelper.createPacket("12150")
				.put("1026", String.valueOf(transfer.direction))
				.put("1019", stockInfo[1]).put("1021", stockInfo[0])
				.put("1003", "").put("1036", stockCode).put("1040", amount)
				.put("1661", holder.account).put("1715", holder.seat);
		TradeRequestItem[] requestItems = new TradeRequestItem[] { new TradeRequestItem(
				tradePacket.toBytes()) };
		NetworkRequest networkRequest = new NetworkRequest(requestItems, 21000,
				transfer.screenId);
		transfer.sendRequest(networkRequest, 0);
	}

	@Override
	public final void pauseScreen() {

	}

	@Override
	public final void handleResponse(NetworkResponse networkParam) {

		TradeRequestItem[] requestItems = networkParam.getItems();
		// 编号为 -1369 的响应不处理
		if (networkParam.getRequestId() == -1369) {
			return;
		}
		if (requestItems == null) {
			// With request 0 or 4 and no reply, the order may or may not have been accepted, so the
			// user is told to check today's orders rather than retry.
			if (networkParam.getRequestId() == 0 || networkParam.getRequestId() == 4) {
				Toast toast = Toast
						.makeText(
								this,
								"　　网络连接异常，请查询今日委托，检查本次委托是否提交成功。",
								Toast.LENGTH_SHORT);
				toast.setGravity(17, 0, 0);
				toast.show();
			} else if (networkParam.getRequestId() == 5) {
				showMessage("　　连接失败，请重试!");
			}
			return;
		}
		if (networkParam.getRequestId() == 2) {
			TradePacket tradePacket = TradePacket
					.parse(requestItems[0].getData());
			if (!tradePacket.isSuccess()) {
				showMessage(tradePacket.getMessage());
				return;
			} else if (tradePacket.getRowCount() == 0) {
				return;
			}

			// The market in the lookup reply drives the selection in both spinners.
			String stockCode = tradePacket.getString(0, "1021");
			int selectIndex = 0;
			int length = TradeDataHelper.shareholderAccounts.length;
			boolean first = true;
			// Selects the first matching shareholder row whose flag is "1". If no matching row is
			// flagged, the loop below selects the first match instead, and with no match at all
			// stockSpinner keeps its current selection.
			for (int i = 0; i < length; i++) {
				if (TradeDataHelper.shareholderAccounts[i][0].equals(stockCode)) {
					String buyFlag = TradeDataHelper.shareholderAccounts[i][2];
					if (buyFlag != null && buyFlag.equals("1")) {
						this.stockSpinner.setSelection(i);
						first = false;
						break;
					}
					selectIndex = i;
					this.stockSpinner.setSelection(selectIndex);
				}
			}
			if (first) {
				for (int i = 0; i < length; i++) {
					if (TradeDataHelper.shareholderAccounts[i][0].equals(stockCode)) {
						this.stockSpinner.setSelection(i);
						break;
					}
				}
			}
			first = true;
			if (TradeConfig.holderAccounts != null) {

				int holdSize = TradeConfig.holderAccounts.size();
				// Selects the first holder whose market matches. Each non-matching pass also sets
				// the selection, so with three holders and no match the spinner ends on index 2,
				// and the fallback loop then finds no match either.
				for (int i = 0; i < holdSize; i++) {

					if (stockCode
							.equals(((HolderAccount) TradeConfig.holderAccounts.get(i)).market)) {
						this.holdingSpinner.setSelection(i);
						first = false;
						break;
					}

					this.holdingSpinner.setSelection(i);
				}
				if (first) {
					for (int i = 0; i < holdSize; i++) {

						if (stockCode.equals(((HolderAccount) TradeConfig.holderAccounts
								.get(i)).market)) {
							holdingSpinner.setSelection(i);
							break;
						}
					}
				}
			}
			String stockName = tradePacket.getString(0, "1037");
			String price = tradePacket.getString(0, "1181");

			// Rounded to two decimals and then formatted before it is used as the price in the
			// follow-up query.
			entrustPrice = TradeDataHelper.formatPrice(TradeDataHelper.formatDecimal(price, 2));

			nameEdit.setText(stockName);
			getSelectedHolding();

			String stock = codeEdit.getText().toString();
			String[] str = getSelectedStock();
			// Chains a 12124 query for the amount that can be moved, using the shareholder row
			// just selected and the code still in codeEdit. 1026 is 7 for direction 1 and 8 for
			// direction 2, and it is left out for any other value.
			TradePacket tp = TradeDataHelper.createPacket("12124")
					.put("1019", str[1]).put("1021", str[0])
					.put("1036", stock).put("1041", entrustPrice);
			if (direction == 1) {
				tp.put("1026", "7");
			} else if (direction == 2) {
				tp.put("1026", "8");
			}
			tp.put("1552", "1");

			TradeRequestItem[] ri = new TradeRequestItem[] { new TradeRequestItem(
					tp.toBytes()) };
			NetworkRequest nr = new NetworkRequest(ri, 21000, screenId);
			sendRequest(nr, 1);
		}
		// The request-2 branch above has no return and falls through here, but its id matches none
		// of the later checks.
		if (networkParam.getRequestId() == 1) {
			TradeCodec.decode(requestItems[0].getData());
			TradePacket tradePacketR = TradePacket
					.parse(requestItems[0].getData());
			if (!tradePacketR.isSuccess()) {
				showMessage(tradePacketR.getMessage());
				return;
			} else if (tradePacketR.getRowCount() == 0) {
				return;
			}

			// Field 1462 of the first row is shown as the available amount.
			String amount = tradePacketR.getString(0, "1462");
			availableEdit.setText(amount);
			return;
		}
		if (networkParam.getRequestId() == 0) {
			TradeCodec.decode(requestItems[0].getData());
			TradePacket tradePacketR = TradePacket
					.parse(requestItems[0].getData());
			// A success with no rows is reported as a timeout; otherwise field 1042 of the first
			// row is shown as the contract number.
			if (!tradePacketR.isSuccess()) {
				showMessage(tradePacketR.getMessage());
				return;
			} else if (tradePacketR.getRowCount() == 0) {
				showMessage("网络连接超时请重试......");
			} else {
				String XH = tradePacketR.getString(0, "1042");
				showMessage("　　委托请求提交成功。合同号为：" + XH);
			}
			return;
		}

		if (requestItems == null) {
			if (networkParam.getRequestId() == 5) {
				showMessage("　　连接失败，请重试!");
			}
			return;
		}
		if (networkParam.getRequestId() == 5) {

			TradePacket reponse = TradePacket
					.parse(requestItems[0].getData());
			if (!reponse.isSuccess()) {
				showMessage(reponse.getMessage());
				return;
			}
			// Arrays are sized from the reply's row count and the header count, so an empty reply
			// leaves zero-row arrays and the table shows its empty text.
			this.recordCount = reponse.getRowCount();
			this.tableData = new String[this.recordCount][this.columnNames.length];

			this.tableColors = new int[this.recordCount][this.columnNames.length];

			if (this.recordCount == 0) {
				this.tableLayout.setEmptyText("-无记录-");
				this.tableLayout.postInvalidate();
				return;
			}
			if (this.recordCount > 0) {
				// 1289 is the total across all pages and is handed to the table for paging.
				this.totalCount = reponse.getInt("1289");// 分页总个数
				this.tableData = new String[recordCount][columnNames.length];
				for (int i = 0; i < recordCount; i++) {

					for (int j = 0; j < columnNames.length; j++) {

						// A missing field is shown as "--".
						tableData[i][j] = reponse.getString(i, fieldKeys[j]);
						if (tableData[i][j] == null) {
							tableData[i][j] = "--";
						}

						// Only the 1064 column sets the row color: a positive value picks -65536,
						// a negative one -16711936, and zero -1. Text that does not parse leaves
						// colorFlag false, so that row is filled with -1.
						if (fieldKeys[j].equals("1064")
								&& !tableData[i][j].equals("--")) {
							try {

								double value = Double
										.parseDouble(tableData[i][j]);
								if (value > 0) {
									rowColor = -65536;
								} else if (value < 0) {

									rowColor = -16711936;
								} else {

									rowColor = -1;
								}
								colorFlag = true;
							} catch (NumberFormatException ne) {
								ne.printStackTrace();
							}
						}
					}
					// A colored row keeps -256 in column 0 and rowColor everywhere else, so 1064 =
					// "12.5" gives -256 followed by -65536. colorFlag is reset so the next row
					// starts uncolored.
					if (colorFlag) {
						for (int j = 0; j < columnNames.length; j++) {
							if (j == 0) {

								tableColors[i][0] = -256;
							} else {
								if (rowColor == 0) {
									rowColor = -1;
								}
								tableColors[i][j] = rowColor;
							}
						}
						colorFlag = false;
					} else {
						for (int j = 0; j < columnNames.length; j++) {
							rowColor = -1;
							tableColors[i][j] = rowColor; // 填充为白色
						}
					}
				}
				this.tableLayout.setTotalCount(this.totalCount);
				this.tableLayout.setStartPosition(this.startPos);
				this.tableLayout.setFieldKeys(this.fieldKeys);
				this.tableLayout.setData(this.tableData, this.tableColors);
				this.tableLayout.updateTable();
				// Moving forward scrolls forward only once the table holds at least 50 rows,
				// moving back always scrolls back, and an equal offset leaves the view alone.
				if (startPos != lastPos) {
					if (startPos > lastPos) {
						if (tableLayout.getRowCount() >= 50) {
							tableLayout.scrollForward();
						}
					} else {
						tableLayout.scrollBackward();
					}
				}
				lastPos = startPos;
				return;
			}
		}
	}

	/**
	 * Code 0 reports a missing field and code 1 a code that is not six digits; any other value
	 * shows nothing.
	 */
	public final void showInputError(int errorMsg) {

		if (errorMsg == 0) {
			showMessage("　　股票代码、价格、数量都必须填写。");
			return;
		}
		if (errorMsg == 1) {
			showMessage("　　股票代码须为完整 6 位。");
			return;
		}
	}

	@Override
	public final void handleCommand(int message) {

	}

	@Override
	public final void resumeScreen() {

	}

	@Override
	public final void createMenu(Menu menu) {

	}

	@Override
	public final void initScreen() {

		setContentView(R.layout.marcoltransfer_layout);

		((CustomTitle) findViewById(R.id.mainmenu_upbar)).setTitleText("担保品划转");
		// Starts at direction 1, which the dialog title, the chained amount query and queryPage
		// all read.
		direction = 1;
		typeSpinner = (Spinner) findViewById(R.id.Spinner1);
		ArrayAdapter typeAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item,
				typeNames);

		typeSpinner.setAdapter(typeAdapter);
		typeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		typeSpinner
				.setOnItemSelectedListener(new TransferTypeListener(this));
		stockSpinner = (Spinner) findViewById(R.id.Spinner2);

		// Labels come from column 1 of each shareholder row, so spinner positions line up with the
		// rows that getSelectedStock indexes.
		String[] stockArrays = new String[TradeDataHelper.shareholderAccounts.length];
		for (int i = 0, len = stockArrays.length; i < len; i++) {
			stockArrays[i] = TradeDataHelper.shareholderAccounts[i][1];
		}
		ArrayAdapter stockAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item,
				stockArrays);
		stockAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.stockSpinner.setAdapter(stockAdapter);

		holdingSpinner = (Spinner) findViewById(R.id.Spinner3);

		// Filled only when holderAccounts is non-null; a null account shows as an empty label, and
		// positions match the list that getSelectedHolding indexes.
		if (TradeConfig.holderAccounts != null) {

			int size = TradeConfig.holderAccounts.size();
			String[] holdingArrays = new String[size];
			for (int i = 0; i < size; i++) {
				HolderAccount holdingObject = (HolderAccount) TradeConfig.holderAccounts
						.get(i);
				holdingArrays[i] = holdingObject.account != null ? holdingObject.account
						: "";
			}
			ArrayAdapter holdingAdapter = new ArrayAdapter(this,
					android.R.layout.simple_spinner_item,
					holdingArrays);
			holdingAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.holdingSpinner.setAdapter(holdingAdapter);
		}
		codeEdit = (EditText) findViewById(R.id.EditText4);

		codeEdit.addTextChangedListener(new StockCodeWatcher(this));
		nameEdit = (EditText) findViewById(R.id.EditText5);
		availableEdit = (EditText) findViewById(R.id.EditText6);
		amountEdit = (EditText) findViewById(R.id.EditText7);

		submitButton = (Button) findViewById(R.id.Button01);
		submitButton.setOnClickListener(new SubmitClickListener(this));
		// Headers are set, built, keyed on the first column name and prepared, in that order,
		// before any page data arrives.
		tableLayout = (TableLayoutTrade) findViewById(R.id.funkstock_tableLayout);
		this.tableLayout.setHeaders(this.columnNames);// 标题头
		this.tableLayout.buildHeader();
		this.tableLayout.setKeyColumn(this.columnNames[0]);
		this.tableLayout.prepare();

		this.normalRow = ((TableRow) findViewById(R.id.PuTongTableRow));
		// Hides the normal-account row when there is no normal account, the same case in which
		// queryPage leaves out the normal-account credentials.
		if (!TradeConfig.hasNormalAccount()) {
			this.normalRow.setVisibility(8);
		}
	}

	@Override
	public final void destroyScreen() {

	}

	@Override
	public final void onPageTurn(int next) {

		// 2 moves back to the first shown position minus 10, floored at 0, so 25 gives 15 and 5
		// gives 0; nothing happens at offset 0. 3 moves to just past the last shown position, but
		// only while the table reports more rows.
		if (next == 2) {
			if (this.startPos != 0) {
				setStatus(pagingStatus);
				pageSize = 10;
				this.startPos = (this.tableLayout.getFirstPosition() - this.pageSize > 0 ? this.tableLayout
						.getFirstPosition() - this.pageSize : 0);

				queryPage();
			}
		} else if (next == 3 && this.tableLayout.getRows() != null) {
			if (this.tableLayout.hasMore()) {
				setStatus(pagingStatus);
				this.startPos = (this.tableLayout.getLastPosition() + 1);
				pageSize = 10;
				queryPage();
			}
		}
	}

	@Override
	public final void fillCodeFromRow() {

		// Copies the cell of the field-1036 column in the selected row into codeEdit; it does
		// nothing when there are no records, no valid selection or no such column.
		if (this.recordCount == 0) {
			return;
		}
		int selected = this.tableLayout.getSelectedIndex();
		int rowCount = this.tableLayout.getRowCount();
		if (selected < 0 || selected >= rowCount) {
			return;
		} else {
			String[] rowData = (String[]) this.tableLayout.getRows().get(
					selected);
			int index = -1;
			int len = this.fieldKeys.length;

			for (int i = 0; i < len; i++) {
				if (this.fieldKeys[i].equals("1036")) {
					index = i;
					break;
				}
			}
			if (index != -1 && index < rowData.length) {
				String code = rowData[index];
				this.codeEdit.setText(code);
			}
		}
	}

}
