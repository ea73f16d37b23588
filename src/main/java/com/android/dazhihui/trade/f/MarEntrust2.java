/*
 * Runs the margin repayment entry screen in one of two modes taken from the launching intent: 303
 * builds a cash repayment form by amount, and 306 builds a securities return form by quantity.
 * init builds the layout for the mode, then the repay type spinner and the contract button, and
 * attaches listener objects that hold this screen. The package-level static helpers take the
 * screen as an argument and change its fields. Request ids tie sends to handleResponse: 2 for
 * requestStockInfo, 3 for sendQueryRequest and 4 for sendEntrust. Only the views of the current
 * mode exist, so the helpers branch on mode before they touch any field.
 */
package com.android.dazhihui.trade.f;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.net.Request;
import com.android.dazhihui.net.Response;
import com.android.dazhihui.trade.protocol.TradeHelper;
import com.android.dazhihui.trade.protocol.TradeMessage;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.widget.CustomTitle;
import com.android.dazhihui.R;

public class MarEntrust2 extends WindowsManager {
	/**
	 * Set from the margin_trading_mark extra. Only 303 and 306 get a layout, and the helpers
	 * switch on this value to pick both views and packet fields.
	 */
	int mode;
	String stockCode;
	private String accountCode;
	private String amount;
	/**
	 * Null until sendQueryRequest runs; showConfirmDialog in mode 306 reads accountInfo[1] from
	 * it, or from the selected account while it is still null.
	 */
	String[] accountInfo;// 当前选择的账号信息。accountInfo[0] 为帐号类型代码，accountInfo[1] 为股东帐号

	Spinner alsoSpinner;// 还类型SPinner
	Button alsoButton;// 选择合约编码button
	// 还券型
	int alsoMark;
	String serialNum;// 合约编号
	String needAmount;// 选择的合约的需还
	private LinearLayout alsoTypeLayout;

	String operationName;// 输入区显示
	private String operationType;

	/**
	 * Becomes true at the end of init, and resetReady sets it back to false.
	 */
	boolean ready;

	Spinner currencySpinner;

	private Spinner accountSpinner;// 股东帐号sp
	TextView stockNameView;// 股票名称

	EditText stockCodeInput;// 证券代码输入框
	TextView availableView;// 可用数量
	EditText quantityInput;// 还券数量输入
	TextView needView;// 需还数量

	EditText needAmountInput;// 需还金额。
	private EditText availableAmountInput;

	EditText repayAmountInput;// 还款金额。

	/**
	 * 获得股东代码和账号
	 * 
	 * @return 股东的项目，需要注意的是，如果无帐号那么都是空串
	 */
	final String[] getSelectedAccount() {
		// accountSpinner is assigned only in initEntrustView, so in mode 303 this always returns
		// the pair of empty strings.
		if (accountSpinner == null)
			return new String[] { "", "" };
		// The item id is used as a row index into TradeHelper.accounts, which works because
		// initEntrustView fills the adapter from that array in the same order.
		int currentIndex = (int) accountSpinner.getSelectedItemId();
		if (TradeHelper.accounts.length == 0)
			return new String[] { "", "" };
		// Returns the shared row itself, not a copy. handleResponse also reads column 2 of these
		// rows as a default flag.
		return TradeHelper.accounts[currentIndex];
	}

	final String getStockCodeText() {
		// Mode 303 never assigns stockCodeInput, so cash repayment packets carry an empty stock
		// code.
		return stockCodeInput != null ? stockCodeInput.getText().toString()
				: "";
	}

	/**
	 * 返回是否选择了指定的还券型
	 * 
	 * @return true if select 还券
	 */
	final boolean isAlsoSelected() {
		// alsoMark is -2 after selectContractType and -1 after selectEntrustType. It is also -1 by
		// default when the also_mark extra is absent.
		return alsoMark == -2;
	}

	/**
	 * 返回合约编号的显示文本
	 * 
	 * @return
	 */
	final String getSerialNumText() {
		// When no contract is chosen this is empty, and the confirm message then ends after the
		// repay type line.
		StringBuilder serialBuilder = new StringBuilder();
		if (serialNum != null && !serialNum.equals(""))
			serialBuilder.append("合约编号：").append(serialNum);
		return serialBuilder.toString();
	}

	// 切换为委托：隐藏合约选择按钮
	static void selectEntrustType(MarEntrust2 entrust) {
		if (entrust.alsoButton != null) {
			entrust.alsoMark = -1;
			// 4 is View.INVISIBLE, so the button keeps its space. Emptying serialNum makes
			// sendEntrust send an empty contract field.
			entrust.alsoButton.setVisibility(4);
			entrust.serialNum = "";
		}
		// In stock mode the code field becomes editable again and takes focus, which undoes what
		// selectContractType set.
		if (entrust.mode == 306) {
			entrust.stockCodeInput.setFocusable(true);
			entrust.stockCodeInput.setFocusableInTouchMode(true);
			entrust.stockCodeInput.requestFocus();
		}
	}

	// 切换为指定合约：显示合约选择按钮
	static void selectContractType(MarEntrust2 entrust) {
		if (entrust.alsoButton != null) {
			entrust.alsoMark = -2;
			// 0 is View.VISIBLE. The button shows the current contract number, such as one
			// restored from the also_serialNum extra, or else the prompt text.
			entrust.alsoButton.setVisibility(0);
			if (entrust.serialNum != null && !entrust.serialNum.equals("")) {
				entrust.alsoButton.setText(entrust.serialNum);
			} else {
				entrust.alsoButton.setText("选择合约编号");
			}
		}
		// The stock code field cannot take focus while a contract is selected; selectEntrustType
		// makes it focusable again.
		if (entrust.mode == 306) {
			entrust.stockCodeInput.setFocusable(false);
		}
	}

	static void resetReady(MarEntrust2 entrust) {
		entrust.ready = false;
	}

	// 清空输入及已选合约
	static void clearInput(MarEntrust2 entrust) {
		// Each branch touches only the views that the layout of that mode creates. Any other mode
		// changes nothing.
		switch (entrust.mode) {
		case 303: {
			entrust.repayAmountInput.setText("");
			entrust.serialNum = "";
			entrust.needAmount = "";
			// The button text goes back to the prompt only in contract mode, because in entrust
			// mode the button is hidden anyway.
			if (entrust.alsoButton != null && entrust.isAlsoSelected()) {
				entrust.alsoButton.setText("选择合约编号");
			}
			break;
		}
		case 306: {
			entrust.stockNameView.setText("");
			entrust.quantityInput.setText("");
			entrust.availableView.setText("");
			entrust.needView.setText("");
			entrust.stockCodeInput.setText("");
			if (entrust.alsoButton != null && entrust.isAlsoSelected()) {
				entrust.alsoButton.setText("选择合约编号");
			}
			entrust.serialNum = "";
			entrust.needAmount = "";
			break;
		}
		default: {
			break;
		}
		}
	}

	private void initEntrustView(String title) {
		setContentView(R.layout.trade_marentrust2_2);

		CustomTitle titleLayout = (CustomTitle) findViewById(R.id.mainmenu_upbar);
		titleLayout.setTitleText(title);

		TextView accountText = (TextView) findViewById(R.id.TextView01);
		accountText.setText("股东帐号:\t");

		accountSpinner = (Spinner) findViewById(R.id.Spinner01);

		TextView stockText = (TextView) findViewById(R.id.TextView02_1);
		stockText.setText("证券代码:\t");

		stockCodeInput = (EditText) findViewById(R.id.EditText02);

		stockNameView = (TextView) findViewById(R.id.TextView02_2);

		TextView availableText = (TextView) findViewById(R.id.TextView03_1);
		availableText.setText("可用:\t");

		availableView = (TextView) findViewById(R.id.TextView03_2);

		TextView needText = (TextView) findViewById(R.id.TextView03_3);
		needText.setText("需还:\t");

		needView = (TextView) findViewById(R.id.TextView03_4);

		TextView quantityText = (TextView) findViewById(R.id.TextView04);
		quantityText.setText("还券数量:\t");

		quantityInput = (EditText) findViewById(R.id.EditText04);

		Button entrustButton = (Button) findViewById(R.id.operate_btn);
		entrustButton.setOnClickListener(new StockEntrustClickListener(this));

		Button clearButton = (Button) findViewById(R.id.clear_btn);
		clearButton.setOnClickListener(new StockClearClickListener(this));

		// 股东代码选择
		String[] accountStr = new String[TradeHelper.accounts.length];
		// Each label is the account type name plus the account number, e.g. a type name, a space,
		// then accounts[i][1]. The spinner position therefore equals the accounts index that
		// getSelectedAccount reads.
		for (int index = 0; index < accountStr.length; index++) {
			String type = TradeHelper.getAccountTypeName(TradeHelper.accounts[index][0]);
			accountStr[index] = type + " " + TradeHelper.accounts[index][1];
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, accountStr);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountSpinner.setVisibility(1);
		accountSpinner.setAdapter(adapter);
		accountSpinner.setOnItemSelectedListener(new AccountSelectedListener(this));

		// The watcher is registered before the preset code is written below, so a code passed in
		// the scode extra reaches StockCodeWatcher the same way typed input does.
		stockCodeInput.addTextChangedListener(new StockCodeWatcher(this));

		alsoTypeLayout = (LinearLayout) findViewById(R.id.AlsoType);
		// 8 is View.GONE. init makes this row visible again once the views for the mode are built.
		alsoTypeLayout.setVisibility(8);

		stockCodeInput.setText(stockCode);

	}

	// 弹出委托确认对话框
	static void showConfirmDialog(MarEntrust2 entrust) {
		String message = null;
		// Mode 303 lists currency, repay amount and repay type. Mode 306 lists account, code,
		// name, quantity and repay type. In both modes the contract line is appended last, and
		// only when a contract is set.
		if (entrust.mode == 303) {
			String currency = "币种：" + entrust.currencySpinner.getSelectedItem().toString() + "\n";
			String repayAmount = "还款金额：" + entrust.repayAmountInput.getText().toString() + "\n";
			String repayType = "还款方式：" + entrust.alsoSpinner.getSelectedItem().toString() + "\n";
			message = currency + repayAmount + repayType + entrust.getSerialNumText();
		} else if (entrust.mode == 306) {
			String account = "股东帐号：" + (entrust.accountInfo != null ? entrust.accountInfo[1]
					: entrust.getSelectedAccount()[1]) + "\n";
			String code = "股票代码：" + entrust.stockCodeInput.getText().toString() + "\n";
			String name = "股票名称：" + entrust.stockNameView.getText().toString() + "\n";
			String quantity = entrust.operationName + "数量：" + entrust.quantityInput.getText().toString() + "\n";
			String repayType = "还款方式：" + entrust.alsoSpinner.getSelectedItem().toString() + "\n";
			message = new StringBuffer().append(account).append(code).append(name).append(quantity)
					.append(repayType).append(entrust.getSerialNumText()).toString();
		}
		// The title and the quantity label both use operationName from TradeConfig. Each button's
		// listener holds this screen.
		new AlertDialog.Builder(entrust).setTitle("您确认" + entrust.operationName + "吗？")
				.setMessage(message.toString())
				.setPositiveButton(R.string.confirm, new EntrustConfirmListener(entrust))
				.setNegativeButton(R.string.cancel, new EntrustCancelListener(entrust)).show();
	}

	static void clearRepayAmount(MarEntrust2 entrust) {
		entrust.repayAmountInput.setText("");
	}

	/**
	 * Empties every stock-mode field, including the code itself, but keeps serialNum and
	 * needAmount.
	 */
	static void clearStockFields(MarEntrust2 entrust) {
		entrust.stockNameView.setText("");
		entrust.quantityInput.setText("");
		entrust.availableView.setText("");
		entrust.needView.setText("");
		entrust.stockCodeInput.setText("");
	}

	/**
	 * Unlike clearStockFields, this keeps the typed code and quantity but drops the chosen
	 * contract and its owed amount.
	 */
	static void clearStockInfo(MarEntrust2 entrust) {
		entrust.stockNameView.setText("");
		entrust.availableView.setText("");
		entrust.needView.setText("");
		entrust.serialNum = "";
		entrust.needAmount = "";
	}

	// 发送委托请求
	static void sendEntrust(MarEntrust2 entrust) {
		String[] account = entrust.getSelectedAccount();
		entrust.stockCode = entrust.getStockCodeText();
		String serial;
		// A null contract number becomes empty text, so field 1221 is always filled.
		if (entrust.serialNum != null) {
			serial = entrust.serialNum;
		} else {
			serial = "";
		}
		TradePacket entrustPack;
		// Both modes build a 12026 packet with the same account, code and contract fields. 303
		// puts the repay amount in 1041 and leaves 1040 empty. 306 sends 1041 as 0 and puts the
		// quantity in 1040.
		switch (entrust.mode) {
		case 303: {
			String repayAmount = entrust.repayAmountInput.getText().toString();
			entrustPack = TradeHelper.createPacket("12026").put("1026", "5").put("1019", account[1])
					.put("1021", account[0]).put("1003", "").put("1036", entrust.stockCode)
					.put("1041", repayAmount).put("1040", "").putInt("1028", 0).put("1396", "0")
					.putInt("1558", 0).put("1221", serial);
			break;
		}
		case 306: {
			String quantity = entrust.quantityInput.getText().toString();
			entrustPack = TradeHelper.createPacket("12026").put("1026", "6").put("1019", account[1])
					.put("1021", account[0]).put("1003", "").put("1036", entrust.stockCode)
					.put("1041", "0").put("1040", quantity).put("1396", "0").putInt("1558", 0)
					.put("1221", serial);
			break;
		}
		default: {
			entrustPack = null;
			break;
		}
		}
		// Request id 4 routes the reply to the order branch of handleResponse.
		TradeMessage[] reqs = new TradeMessage[] { new TradeMessage(entrustPack.toBytes()) };
		Log.e("MarEntrust2", entrustPack.toString());
		entrust.sendRequest(new Request(reqs, 21000, entrust.screenId), 4);
	}

	public final void sendQueryRequest() {
		// The selection is kept in accountInfo so that showConfirmDialog later shows the same
		// account number the query used.
		accountInfo = getSelectedAccount();
		stockCode = getStockCodeText();
		// amount is private and is assigned only on this line, so it stays an empty string.
		amount = amount == null ? "" : amount;
		String queryType = null;
		TradePacket queryPack = null;
		switch (mode) {
		case 303: {
			queryType = "5";

			queryPack = TradeHelper.createPacket("12124")
					.put("1019", accountInfo[1])
					.put("1021", accountInfo[0]).put("1036", stockCode)
					.put("1041", amount).put("1026", queryType);
			break;
		}
		case 306: {
			queryType = "6";
			stockCode = stockCodeInput.getText().toString();

			queryPack = TradeHelper.createPacket("12124")
					.put("1019", accountInfo[1])
					.put("1021", accountInfo[0]).put("1036", stockCode)
					.put("1041", amount).put("1026", queryType);
			break;
		}
		default: {
			break;
		}
		}
		TradeMessage[] reqs = new TradeMessage[] { new TradeMessage(queryPack.toBytes()) };
		Request req = new Request(reqs, 21000, screenId);
		// Request id 3 lands in the query branch of handleResponse, which fills the available and
		// owed displays.
		postRequest(false, req, 3);
	}

	@Override
	public final void init() {
		screenId = -2002;
		Bundle bundle = getIntent().getExtras();
		mode = bundle.getInt("margin_trading_mark");
		stockCode = bundle.getString("scode");
		accountCode = bundle.getString("saccount");
		// Defaults to -1 when the extra is absent, which selects the first repay type further
		// down.
		alsoMark = bundle.getInt("also_mark", -1);
		serialNum = bundle.getString("also_serialNum");
		needAmount = bundle.getString("also_need");

		// 界面
		String title = TradeConfig.getTitle(mode);
		// Index 0 is the display name used in the confirm dialog; index 1 is kept as
		// operationType.
		String[] operationInfo = TradeConfig.getOperationInfo(mode);
		operationName = operationInfo[0];
		operationType = operationInfo[1];

		if (mode == 303) {
			// 现金还款
			setContentView(R.layout.trade_marentrust2_1);

			CustomTitle titleLayout = (CustomTitle) findViewById(R.id.mainmenu_upbar);
			titleLayout.setTitleText(title);

			TextView currencyText = (TextView) findViewById(R.id.TextView01);
			currencyText.setText("币种");

			currencySpinner = (Spinner) findViewById(R.id.Spinner01);

			String[] currencyStr = new String[] { "人民币" };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, currencyStr);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			currencySpinner.setAdapter(adapter);
			currencySpinner.setOnItemSelectedListener(new CurrencySelectedListener(this));

			TextView needText = (TextView) findViewById(R.id.TextView02);
			needText.setText("需还款额:\t");

			needAmountInput = (EditText) findViewById(R.id.EditeText02);
			needAmountInput.setEnabled(false);
			needAmountInput.setFocusable(false);

			TextView availableText = (TextView) findViewById(R.id.TextView03);
			availableText.setText("可用金额:\t");

			availableAmountInput = (EditText) findViewById(R.id.EditeText03);
			availableAmountInput.setEnabled(false);
			availableAmountInput.setFocusable(false);

			TextView repayText = (TextView) findViewById(R.id.TextView04);
			repayText.setText("还款金额:\t");

			repayAmountInput = (EditText) findViewById(R.id.EditeText04);

			Button entrustButton = (Button) findViewById(R.id.operate_btn);
			entrustButton.setOnClickListener(new MoneyEntrustClickListener(this));

			Button clearButton = (Button) findViewById(R.id.clear_btn);
			clearButton.setOnClickListener(new MoneyClearClickListener(this));

			Button queryButton = (Button) findViewById(R.id.Button02);
			queryButton.setOnClickListener(new MoneyQueryClickListener(this));

			alsoTypeLayout = (LinearLayout) findViewById(R.id.AlsoType);
			alsoTypeLayout.setVisibility(8);

		} else if (mode == 306) {
			// 还券
			initEntrustView(title);
		}

		ready = true;

		// Both layouts hid this row while they were built, and it is shown only now, once the
		// views for the mode exist.
		alsoTypeLayout.setVisibility(LinearLayout.VISIBLE);

		alsoSpinner = (Spinner) alsoTypeLayout.findViewById(R.id.spinner1);
		// also type spinner
		String[] alsoTypes = null;
		// Any mode other than 303 gets the stock repay types.
		if (mode == 303) {
			alsoTypes = TradeConfig.moneyRepayTypes;
		} else {
			alsoTypes = TradeConfig.stockRepayTypes;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, alsoTypes);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		alsoSpinner.setAdapter(adapter);
		alsoSpinner.setOnItemSelectedListener(new AlsoTypeSelectedListener(this));
		// 选择button
		alsoButton = (Button) alsoTypeLayout.findViewById(R.id.button1);
		alsoButton.setOnClickListener(new ContractSelectClickListener(this));

		// 选择合约返回，
		switch (alsoMark) {
		case -2: {
			alsoSpinner.setSelection(1);
			break;
		}
		case -1: {
			alsoSpinner.setSelection(0);
			break;
		}
		default: {
			break;
		}
		}

	}

	@Override
	public final void refreshView() {

	}

	@Override
	public final void buildMenu(Menu menu) {

	}

	@Override
	public final void handleEvent(int requestType) {

	}

	@Override
	public final void refreshData() {

	}

	@Override
	public final void handleResponse(Response response) {
		TradeMessage[] responses = response.getTradeMessages();
		// Replies without trade messages are dropped, as are replies with request id -1369. Only
		// the first message is decoded.
		if (response.getRequestId() == -1369 || responses == null)
			return;
		TradePacket responseDatagram = TradePacket
				.parse(responses[0].getData());
		if (response.getRequestId() == 2) {// 响应返回股东帐号
			if (!responseDatagram.isSuccess()) {
				showMessage(responseDatagram.getErrorMessage());
				return;
			}
			if (responseDatagram.getRowCount() == 0) {
				return;
			}
			// The type code in field 1021 is matched against column 0 of each account row.
			String stockAccount = responseDatagram.getString(0, "1021");
			int length = TradeHelper.accounts.length;

			// 查询默认账号索引
			boolean flag = false;
			// The first matching row flagged "1" in column 2 wins. For rows [A,x,0],[A,y,1] and
			// code A, index 0 is selected, then index 1, then the loop breaks with flag true.
			for (int index = 0; index < length; index++) {
				if (TradeHelper.accounts[index][0].equals(stockAccount)) {
					String isDefault = TradeHelper.accounts[index][2];
					if (isDefault != null && isDefault.equals("1")) {
						accountSpinner.setSelection(index);
						flag = true;
						break;
					} else {
						accountSpinner.setSelection(index);
					}
				}
			}
			// For rows [A,x,0],[A,y,0] the first loop leaves index 1 selected. This pass moves the
			// selection back to the first match, index 0.
			if (!flag) {
				for (int index = 0; index < length; index++) {
					if (TradeHelper.accounts[index][0].equals(stockAccount)) {
						accountSpinner.setSelection(index);
						break;
					}
				}
			}

			// An account number passed in the saccount extra overrides both passes when it equals
			// column 1 of a row.
			if (accountCode != null && !accountCode.equals("")) {
				for (int index = 0; index < TradeHelper.accounts.length; index++) {
					if (accountCode.equals(TradeHelper.accounts[index][1])) {
						accountSpinner.setSelection(index);
						break;
					}
				}
			}
			String stockName = responseDatagram.getString(0, "1037");
			stockNameView.setText(stockName);

			// 还券查询可用数量
			if (mode == 306) {
				// In stock mode the lookup leads straight into the available and owed query for
				// the account now selected.
				sendQueryRequest();
			}

		} else if (response.getRequestId() == 3) {
			if (!responseDatagram.isSuccess()) {
				showMessage(responseDatagram.getErrorMessage());
				return;
			}
			switch (mode) {
			case 303: {
				String availableQuantity = responseDatagram
						.getString(0, "1462");// 可用金额
				availableAmountInput.setText(availableQuantity);

				String needQuantity = responseDatagram.getString(0, "1463");// 需还金额
				// The owed value falls back to field 1568 when 1463 is absent. When a specific
				// contract is chosen, the needAmount stored with that contract replaces both.
				needQuantity = needQuantity == null ? responseDatagram.getString(
						0, "1568") : needQuantity;
				needQuantity = isAlsoSelected() ? needAmount
						: needQuantity;
				needAmountInput.setText(needQuantity);
				break;
			}
			case 306: {
				String availableQuantity = responseDatagram
						.getString(0, "1462");// 可用数量
				availableView.setText(availableQuantity);

				String needQuantity = responseDatagram.getString(0, "1463");// 需还数量
				needQuantity = needQuantity == null ? responseDatagram.getString(
						0, "1568") : needQuantity;
				needQuantity = isAlsoSelected() ? needAmount
						: needQuantity;
				needView.setText(needQuantity);
				break;
			}
			}

		} else if (response.getRequestId() == 4) {// 响应中返回委托结果
			// In cash mode the screen queries again so the available and owed amounts follow the
			// submitted order. This happens before the result message and whether or not the order
			// succeeded.
			if (mode == 303) {
				sendQueryRequest();
			}
			if (responseDatagram.isSuccess()) {
				String result = responseDatagram.getString(0, "1042");// 合同号
				showMessage("　　" + "委托请求提交成功。" + "合同号为：" + result);
			} else {
				showMessage(responseDatagram.getErrorMessage());
			}

		}
	}

	/**
	 * 请求股东帐号
	 */
	public final void requestStockInfo(String code) {
		// Request id 2 sends the reply to the account-matching branch of handleResponse, which
		// also shows the stock name.
		TradePacket packet = TradeHelper.createPacket("11102")
				.put("1003", "0")
				.put("1036", code).put("1552", "1");
		TradeMessage[] reqs = new TradeMessage[] { new TradeMessage(packet.toBytes()) };
		Request req = new Request(reqs, 21000, screenId);
		sendRequest(req, 2);
	}
}
