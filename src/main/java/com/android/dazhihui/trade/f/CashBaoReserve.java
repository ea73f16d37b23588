/*
 * Drives a screen for booking or changing a cash-fund withdrawal reservation, in one of two modes
 * chosen by the mark extra. In add mode init queries the reservation records (12318). That reply
 * fills the table, seeds the code box and date spinner from the first row, and then asks for the
 * date list (11104), whose reply fills the available-balance box. In modify mode only the
 * date-list request is sent, and the date comes from the intent extras. checkAmount,
 * showConfirmDialog and submitByMark are static helpers that take the screen instance;
 * submitByMark sends the reservation through submitRequest (12312). handleResponse dispatches each
 * reply by its function id, which is one higher than the request's.
 */
package com.android.dazhihui.trade.f;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;

import com.android.dazhihui.Constants;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.net.NetworkRequest;
import com.android.dazhihui.net.NetworkResponse;
import com.android.dazhihui.trade.data.TradeDataHelper;
import com.android.dazhihui.trade.data.TradePacket;
import com.android.dazhihui.trade.data.TradeRequestItem;
import com.android.dazhihui.util.StringHelper;
import com.android.dazhihui.widget.CustomTitle;
import com.android.dazhihui.widget.TableLayoutTrade;
import com.android.dazhihui.R;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * 现金宝预约交易界面
 * 
 */
public class CashBaoReserve extends WindowsManager {
	// 所属交易标志,0为新增预约,1为修改预约
	int mark;
	// 交易名称
	String markName;
	// 调用时传递过来的信息
	private String dateText, callArg, fundCode;
	// 表格显示
	private TableLayoutTrade tableLayout;

	// 返回字段信息
	private String[] columnNames, columnKeys;
	
	protected TradePacket lastResult; // 缓存最后一次刷新的数据

	// 分页
	private int pageSize = Constants.PAGE_SIZE; // 每页显示的记录数
	private int startPos = 0; // 查询的起始记录号
	private int lastStartPos = 0; // 最后一次查询的起始记录号（根据返回的结果设置此值）
	/**
	 * Set only in add mode and cleared after the first non-empty record reply has seeded the code
	 * box and date options, so later record replies do not reseed them.
	 */
	private boolean needDateInit = false;

	// 其他
	private static final int PENDING_QUERY = 0;
	/**
	 * With PENDING_QUERY, these are the request ids given to sendRequest; handleResponse reads
	 * them back through getRequestId only to decide how a failure is reported.
	 */
	private static final int PENDING_RESERVE = 1;
	private static final int PENDING_ASSIST_INIT = 2;
	private byte queryType = 1;
	protected boolean refreshEnabled = true;
	protected int recordCount = 0; // 当不进行表格行数设置时存储返回的记录数
	protected int pendingOp = 0;
	protected int totalCount = 0;
	public String[][] tableData = null;
	public int[][] tableTypes = null;
	// 产品代码
	private EditText codeEdit;
	// 预约日期
	EditText dateEdit;
	// 可用余额
	private EditText canEdit;
	// 预约取款金额
	EditText operateEdit;
	// 预约日期列表
	private Spinner dateSpinner;
	/**
	 * Backing list of the date spinner's adapter; fillDateOptions edits it in place and notifies
	 * the adapter, so this list object is what the spinner shows.
	 */
	private ArrayList dateOptions;
	private ArrayAdapter dateAdapter;

	// 代码行、新增预约行、修改预约行
	private TableRow codeRow, addReserveRow, modifyReserveRow;

	// -----------------titlebar资源管理--------------------
	private CustomTitle titleBar;
	
	@Override
	public final void init() {
		// With no extras, mark stays 0 and the screen runs in add mode. id_DATE seeds the date,
		// and id_callARG and id_fundcode are sent with a submission unless a table row replaces
		// them.
		Bundle b = this.getIntent().getExtras();
		dateOptions = new ArrayList();
		if (b != null) {
			mark = b.getInt("id_Mark");
			markName = b.getString("name_Mark");
			dateText = b.getString("id_DATE");
			callArg = b.getString("id_callARG");
			fundCode = b.getString("id_fundcode");
		}
		
		setContentView(R.layout.trade_cashbao_reserve);

		titleBar = (CustomTitle) findViewById(R.id.mainmenu_upbar);
		titleBar.setTitleText(markName);
		
		// 资源管理
		codeRow = (TableRow) findViewById(R.id.CodeRow);
		addReserveRow = (TableRow) findViewById(R.id.AddReserve);
		modifyReserveRow = (TableRow) findViewById(R.id.ModifyReserve);
		codeEdit = (EditText) findViewById(R.id.CodeEdit);
		dateSpinner = (Spinner) findViewById(R.id.DateSpinner);
		dateEdit = (EditText) findViewById(R.id.DateEdit);
		canEdit = (EditText) findViewById(R.id.CanEdit);
		operateEdit = (EditText) findViewById(R.id.OperateEdit);
		
		tableLayout = (TableLayoutTrade) findViewById(R.id.entrustable_tableLayout);// 表格的布局
		dateAdapter = new ArrayAdapter(CashBaoReserve.this,
				android.R.layout.simple_spinner_item, dateOptions);
		dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dateSpinner.setAdapter(dateAdapter);
		// Add mode hides the modify row, lays out the record table and loads the first page; the
		// reply handler fills the code box and dates.
		if (mark == 0) {
			needDateInit = true;
			modifyReserveRow.setVisibility(View.GONE);
			dateEdit.setText(dateText);
			columnNames = CashBaoColumns.headers;
			// Fallback single code column with key 1036, used when CashBaoColumns supplies no
			// headers or keys.
			if (columnNames == null) {
				columnNames = new String[]{"证券代码*"};
			}
			columnKeys = CashBaoColumns.keys;
			if (columnKeys == null) {
				columnKeys = new String[]{"1036"};
			}

			tableLayout.setVisibility(View.VISIBLE);
			tableLayout.setHeaders(this.columnNames);
			tableLayout.resetTable();
			// The first header names the key column of the table.
			tableLayout.setKeyColumn(columnNames[0]);
			tableLayout.layoutHeaders();

			Button b1 = (Button) findViewById(R.id.Button01);
			b1.setText("预约取款");
			b1.setOnClickListener(new ReserveSubmitClickListener(this));
			requestRecords();
		} else {
			// Modify mode takes the product from the extras, so the code and add rows are hidden
			// and only the balance is fetched through the date-list request. Any other mark wires
			// no button and sends nothing.
			if (mark == 1) {
				codeRow.setVisibility(View.GONE);
				addReserveRow.setVisibility(View.GONE);
				dateEdit.setText(dateText);
				
				Button b1 = (Button) findViewById(R.id.Button01);
				b1.setText("修改");
				b1.setOnClickListener(new ReserveModifyClickListener(this));
				requestDateList();
			}
		}
	}

	/**
	 * Builds the add-mode confirmation text, one line each for product code, selected date and
	 * amount. An empty spinner has a null selected item, so toString throws and the catch supplies
	 * the date instead.
	 */
	final String buildReserveInfo() {
		StringBuilder buffer = new StringBuilder();
		String date = "";
		try {
			date = dateSpinner.getSelectedItem().toString();
		} catch (Exception e) {
			date = StringHelper.nonNull(null);
		}
		buffer.append("产品代码:\t").append(this.codeEdit.getText().toString())
				.append("\n");
		buffer.append("预约日期:\t").append(date).append("\n");
		buffer.append("取款金额:\t").append(this.operateEdit.getText().toString())
				.append("\n");
		return buffer.toString();
	}

	/**
	 * Sends function 11104 with field 1028 set to 0 under PENDING_ASSIST_INIT. Its 11105 reply
	 * only fills the available-balance box, not the spinner.
	 */
	private void requestDateList() {
		TradePacket tp = TradeDataHelper.createPacket(
				String.valueOf(11104))
				.set("1028", "0");
		TradeRequestItem[] items = new TradeRequestItem[1];
		items[0] = new TradeRequestItem(tp.toData());
		NetworkRequest request = new NetworkRequest(items, 21000, screenId);
		sendRequest(request, PENDING_ASSIST_INIT);
	}

	/**
	 * Asks for one page of records starting at startPos (field 1206) with pageSize rows (field
	 * 1277). changePage moves startPos before calling this, and handleResponse uses it to place
	 * and trim rows.
	 */
	private void requestRecords() {
		TradePacket tp = TradeDataHelper.createPacket(
				String.valueOf(12318))
				.set("1206", String.valueOf(startPos))
				.set("1277", String.valueOf(pageSize));
		TradeRequestItem[] items = new TradeRequestItem[1];
		items[0] = new TradeRequestItem(tp.toData());
		NetworkRequest request = new NetworkRequest(items, 21000, screenId);
		sendRequest(request, PENDING_QUERY);
	}

	final void clearOperateInput() {
		this.operateEdit.setText("");
	}

	// 取款金额为空时提示并返回false
	static boolean checkAmount(CashBaoReserve reserve) {
		boolean valid;
		// Only an exactly empty box fails; spaces or non-numeric text pass this check.
		if (reserve.operateEdit.getText().toString().equals("")) {
			reserve.showError("\t\t请填写取款金额！");
			valid = false;
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Only marks 0 and 1 build a message; any other mark shows the dialog with no text. Modify
	 * mode lists the date from dateEdit rather than the spinner and leaves out the product code.
	 */
	static void showConfirmDialog(CashBaoReserve reserve) {
		String message = null;
		if (reserve.mark == 0) {
			message = reserve.buildReserveInfo();
		} else if (reserve.mark == 1) {
			StringBuilder buffer = new StringBuilder();
			buffer.append("预约日期:\t").append(reserve.dateEdit.getText().toString())
					.append("\n");
			buffer.append("取款金额:\t").append(reserve.operateEdit.getText().toString())
					.append("\n");
			message = buffer.toString();
		}
		new AlertDialog.Builder(reserve).setTitle(reserve.markName).setMessage(message)
				.setPositiveButton(R.string.confirm, new ReserveDialogConfirmListener(reserve))
				.setNegativeButton(R.string.cancel, new ReserveDialogCancelListener(reserve)).show();
	}

	/**
	 * Sends the reservation with the mark as the operation code (0 add, 1 modify), then empties
	 * the amount box. The order matters: submitRequest copies the amount into the packet before
	 * the box is cleared.
	 */
	static void submitByMark(CashBaoReserve reserve) {
		if (reserve.mark == 0) {
			reserve.submitRequest(0);
			reserve.clearOperateInput();
		} else if (reserve.mark == 1) {
			reserve.submitRequest(1);
			reserve.clearOperateInput();
		}
	}

	/**
	 * Replaces the spinner choices with dateText split on the control character with code 2. For
	 * example, A, that separator, then B gives the two options A and B. removeAll with the list
	 * itself empties it before the new dates are added.
	 */
	private void fillDateOptions(String dateText) {
		String[] dates = dateText.split(String.valueOf((char) 2));
		if (null != dates) {
			List lst = Arrays.asList(dates);
			this.dateOptions.removeAll(dateOptions);
			this.dateOptions.addAll(lst);
			this.dateAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds the 12312 packet: amount 1192, date 1287, call argument 1800, fund code 1090,
	 * operation 1026, empty remark 1186. The 1287, 1800 and 1090 values come from the first or
	 * selected table row, read under those same keys, or else from the intent extras.
	 */
	final void submitRequest(int operation) {
		String functionID = String.valueOf(12312);
		String functionOper = String.valueOf(operation);
		String ls_date = "";
		// Add mode sends the date picked in the spinner; modify mode sends the date passed in by
		// the caller.
		if (mark == 0) {
			try {
				ls_date = dateSpinner.getSelectedItem().toString();
			} catch (Exception e) {
				ls_date = StringHelper.nonNull("");
			}
		} else if (mark == 1) {
			ls_date = StringHelper.nonNull(dateText);
		}
		String ls_fldate1 = ls_date;
		String ls_flmoney = this.operateEdit.getText().toString();
		String ls_callARG = StringHelper.nonNull(callArg);
		String ls_fundcode = StringHelper.nonNull(fundCode);
		String ls_remark = StringHelper.nonNull("");
		TradePacket tp = TradeDataHelper
				.createPacket(functionID)
				.set("1192", ls_flmoney).set("1287", ls_fldate1)
				.set("1800", ls_callARG).set("1090", ls_fundcode)
				.set("1026", functionOper).set("1186", ls_remark);
		TradeRequestItem[] items = new TradeRequestItem[1];
		items[0] = new TradeRequestItem(tp.toData());
		NetworkRequest request = new NetworkRequest(items, 21000, screenId);
		sendRequest(request, PENDING_RESERVE);
	}

	@Override
	public final void handleResponse(NetworkResponse response) {
		TradeRequestItem[] items = response.getItems();
		// Responses with request id -1369 or with no items are ignored; only the first item is
		// parsed.
		if (response.getRequestId() != -1369 && items != null) {
			TradePacket tp = TradePacket.parse(items[0].getData());

			// A failed query is logged and shown only in add mode. A failed reservation is always
			// shown, and a failed date-list request is silent. Processing then goes on to the
			// function-id dispatch either way.
			if (!tp.isSuccess()) {
				int type = response.getRequestId();
				if (type == PENDING_QUERY) {
					Log.e("CashBaoReserve", tp.getMessage());
					if (mark == 0 && !tp.isSuccess()) {
						showError(tp.getMessage());
					}
				} else if (type == PENDING_RESERVE) {
					showError(tp.getMessage());
				}
			}
			if (tp.getFunctionId() != null) {
				String protocol = tp.getFunctionId();
				// 12319 answers requestRecords with one page of reservations.
				if (protocol.equals(String.valueOf(12319))) {
					recordCount = tp.getRowCount();
					// An empty page clears the table, shows a placeholder and sends no date-list
					// request.
					if (recordCount == 0) { // 无记录
						TableLayoutTrade.clearAll();
						tableLayout.showEmptyText("-无记录-");
						tableLayout.postInvalidate();
					} else {
						tableData = (String[][]) Array.newInstance(String.class,
								new int[]{recordCount, this.columnNames.length});
						tableTypes = (int[][]) Array.newInstance(int.class,
								new int[]{recordCount, this.columnNames.length});
						if (this.recordCount > 0) {
							// Field 1289 carries the total record count across all pages.
							totalCount = tp.getInt("1289");
							tableData = (String[][]) Array.newInstance(String.class,
									new int[]{recordCount, columnNames.length});
							for (int i = 0; i < recordCount; i++) {
								for (int k = 0; k < columnNames.length; k++) {
									try {
										// A missing or failing cell becomes "-", so one bad field
										// does not abort the page.
										tableData[i][k] = tp.getString(i, columnKeys[k]).trim();
									} catch (Exception e) {
										tableData[i][k] = "-";
									}
								}
							}
							lastResult = tp;
							for (int i = 0; i < recordCount; i++) {
								tableTypes[i][0] = TradeDataHelper.getColumnType(0);
								for (int c = 1; c < columnNames.length; c++) {
									tableTypes[i][c] = TradeDataHelper
											.getColumnType(c);
								}
							}

							tableLayout.setRowCount(recordCount);
							tableLayout.setStartIndex(startPos);
							tableLayout.setFieldKeys(columnKeys);
							tableLayout.setData(tableData, tableTypes);
							tableLayout.setPacket(tp);
							tableLayout.refreshTable();

							// Trims rows after paging. Moving forward drops head rows once the
							// table holds 50 or more, and moving back drops tail rows. For
							// example, startPos 10 after lastStartPos 0 with 60 rows drops from
							// the head.
							if (startPos != lastStartPos) {
								if (startPos > lastStartPos) {
									if (tableLayout.getTotalRows() >= 50) {
										tableLayout.dropHeadRows();
									}
								} else {
									tableLayout.dropTailRows();
								}
							}
							lastStartPos = startPos;
						}

						// On the first non-empty page in add mode, the first row seeds dateText,
						// callArg, fundCode, the code box and the date spinner, as if that row had
						// been selected.
						if (needDateInit) {
							needDateInit = false;
							Hashtable ht = tableLayout.getFirstRow();
							dateText = StringHelper.nonNull((String) ht.get("1287"));
							callArg = StringHelper.nonNull((String) ht.get("1800"));
							fundCode = StringHelper.nonNull((String) ht.get("1090"));
							this.codeEdit.setText(fundCode);
							fillDateOptions(this.dateText);
						}
						// Every non-empty page sends a date-list request, which refreshes the
						// balance box.
						this.requestDateList();
					}
				} else if (protocol.equals(String.valueOf(12313))) {
					// 12313 answers a submitted reservation; field 1208 is shown as the result
					// message.
					String ls_name = tp.getString(0, "1208");
					showMessage(ls_name);
				} else if (protocol.equals(String.valueOf(11105))) {
					// 11105 answers requestDateList; field 1078 fills the available balance.
					String ls_balance = tp.getString(0, "1078");
					this.canEdit.setText(ls_balance);
				}
			}
		}
	}

	@Override
	public final void onUiUpdate() {

	}

	@Override
	public final void onRefresh() {

	}

	@Override
	public final void onTimeout() {

	}

	@Override
	public final void handleMenuItem(int menuID) {

	}

	@Override
	public final void setupMenu(Menu menu) {

	}

	@Override
	public final void onTableRowSelected() {
		// Selecting a row clears any typed amount and makes that row the target of the next
		// submission, by copying its date, call argument and fund code into the fields that
		// submitRequest sends.
		this.clearOperateInput();
		Hashtable ht = tableLayout.getSelectedRow();
		dateText = StringHelper.nonNull((String) ht.get("1287"));
		callArg = StringHelper.nonNull((String) ht.get("1800"));
		fundCode = StringHelper.nonNull((String) ht.get("1090"));
		this.codeEdit.setText(fundCode);
		fillDateOptions(this.dateText);
	}

	@Override
	public final void changePage(int page) {
		// Previous page does nothing on the first page. Otherwise it backs up pageSize rows from
		// the table's first index, clamped at 0: first index 25 gives startPos 15, and first index
		// 5 gives 0. pageSize is fixed at 10 from here on.
		if (page == 2) { // 上一页
			if (startPos != 0) {
				showMessage(waitingText);
				pageSize = 10;
				startPos = tableLayout.getFirstIndex() - pageSize > 0 ? tableLayout
						.getFirstIndex()
						- pageSize
						: 0;
				requestRecords();
			}
		} else if (page == 3) { // 下一页
			// Next page runs only when rows exist and the table reports more; the request starts
			// just after the last shown index.
			if (tableLayout.getRows() != null) {
				if (tableLayout.hasMoreRows()) {
					showMessage(waitingText);
					startPos = tableLayout.getLastIndex() + 1;
					pageSize = 10;
					requestRecords();
				}
			}
		}
	}
}
