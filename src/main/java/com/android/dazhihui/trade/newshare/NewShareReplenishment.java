/*
 * Runs the T+3 replenishment screen. It pages a list of payment records from the trade server,
 * fills a payment form from the row the user picks, and sends a payment order. initScreen sends
 * the first record query and the available-funds query. handleResponse routes each reply by its
 * function id to fill the table, show funds, or reset after an order. onRowSelected copies the
 * selected row's code, name, gap amount and contract id into the form. pendingRequest and
 * awaitingReply are shared between the send methods, handleResponse and onNetworkTimeout.
 * TradeLogin.marketType picks the function ids and column sets.
 */
package com.android.dazhihui.trade.newshare;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.Constants;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.net.NetworkRequest;
import com.android.dazhihui.net.NetworkResponse;
import com.android.dazhihui.trade.TradeLogin;
import com.android.dazhihui.trade.data.TradeDataHelper;
import com.android.dazhihui.trade.data.TradePacket;
import com.android.dazhihui.trade.data.TradeRequestItem;
import com.android.dazhihui.util.NumberUtil;
import com.android.dazhihui.view.SearchStockScreen;
import com.android.dazhihui.widget.CustomTitle;
import com.android.dazhihui.widget.TableLayoutTrade;
import com.android.dazhihui.R;

public class NewShareReplenishment extends WindowsManager
{
	// 分页常量
	private int pageSize = Constants.DEFAULT_PAGE_SIZE;
	/**
	 * startIndex is the first record index sent as field 1206 in the next query. lastStartIndex
	 * holds the index used for the previous reply and tells handleResponse which way the user
	 * paged.
	 */
	public int startIndex = 0;
	public int lastStartIndex = 0;
	protected int recordCount = 0;// 记录数
	// 表格
	public TableLayoutTrade tableLayout;
	/**
	 * Sized recordCount by headerNames.length for each non-empty query reply, then filled by
	 * fillCells.
	 */
	public int[][] cellFlags = null;// 表格内容标记
	public String[][] cellData = null;// 表格内容
	/**
	 * Set to 11104 for the funds query and to 12936 for an order in either market, and reset to -1
	 * on any reply or timeout. onNetworkTimeout and onKeyDown read it.
	 */
	private int pendingRequest = -1;// 发出的请求
	/**
	 * Chosen once, when the object is built: marketType 0 uses the primary header and column sets,
	 * and any other value uses the Alt sets.
	 */
	private String[] headerNames = TradeLogin.marketType == 0 ? TradeLogin.replenishHeaders : TradeLogin.replenishHeadersAlt;//列名
	private String[] columnIds = TradeLogin.marketType == 0 ? TradeLogin.replenishColumnIds : TradeLogin.replenishColumnIdsAlt;// 列标识
	protected int precision = 0;// 小数精度
	String contractId = "";
	private String extraInfo = "";// 委托明细查询附加信息
	/**
	 * Set when a record query times out, so the next refreshScreen shows the timeout toast once.
	 */
	private boolean needRefresh = false;
	/**
	 * True from requestRecords until a non-null reply or a timeout.
	 */
	private boolean awaitingReply = false;

	// 控件
	EditText stockCodeEt;
	EditText paymentNumEt;
	TextView canAmountText;
	private TextView gapAmountText;
	String stockCode = "";
	String stockName = "";
	//标题栏
	private CustomTitle titleBar;

	/**
	 * 刷新表格数据的标识
	 *
	 */
	private void fillCells(){
		//重置标识
		for(int i=0;i<recordCount;i++){
			// Colors depend only on the column index, so every row gets the same per-column
			// colors. cellFlags must have at least recordCount rows.
			cellFlags[i][0] = TradeDataHelper.getColumnColor(0);
			for(int j=1;j<headerNames.length;j++){
				int curColor = TradeDataHelper.getColumnColor(j);
				cellFlags[i][j] = curColor;
			}
		}
	}

	/**
	 * 显示补款确认对话框
	 */
	void showConfirmDialog(){
		String msg = "";
		msg += "证券名称:" + stockName + "\n";
		msg += "证券代码:" + stockCode + "\n";
		msg += "中签金额:" + gapAmountText.getText().toString() + "\n";
		msg += "可用资金:" + canAmountText.getText().toString() + "\n";
		msg += "缴款金额:" + paymentNumEt.getText().toString() + "\n";

		StringBuffer warning = new StringBuffer();
		String payment = paymentNumEt.getText().toString();
		String available = canAmountText.getText().toString();
		// An empty field counts as 0. For example, payment 5000 against available 3000 adds the
		// warning. The dialog is shown either way.
		double paymentValue = payment.equals("") ? 0.0 : NumberUtil.toDouble(payment);
		double availableValue = available.equals("") ? 0.0 : NumberUtil.toDouble(available);
		boolean exceeds = false;
		// 缴款金额超过可用资金时提示
		if (paymentValue > availableValue) {
			warning.append("缴款金额大于最大可取资金" + available + "，\n");
			exceeds = true;
		}
		if (exceeds) {
			warning.append("交易可能不会成功。");
		}
		msg += warning.toString();

		new AlertDialog.Builder(this).setTitle("信息确认").setMessage(msg)
				.setPositiveButton(R.string.confirm, new ConfirmPaymentListener(this))
				.setNegativeButton(R.string.cancel, new CancelPaymentListener(this)).show();
	}

	void clearContractId(){
		// submitOrder sends a null contract id as an empty string in field 1800.
		contractId = null;
	}

	/**
	 * 初始化
	 */
	@Override
	public final void initScreen(){
		screenId = 3160;
		setContentView(R.layout.trade_newsharereplenishment);

		//标题栏
		titleBar = (CustomTitle) findViewById(R.id.mainmenu_upbar);
		titleBar.setTitle("T+3日补款");
		stockCodeEt = (EditText) findViewById(R.id.stock_code_et);
		stockCodeEt.setFocusable(false);
		canAmountText = (TextView) findViewById(R.id.can_amount_text);
		gapAmountText = (TextView) findViewById(R.id.gap_amount_text);
		paymentNumEt = (EditText) findViewById(R.id.payment_num_et);

		Button operateBtn = (Button) findViewById(R.id.operate_btn);
		operateBtn.setOnClickListener(new ReplenishButtonListener(this));

		tableLayout = (TableLayoutTrade) findViewById(R.id.entrustable_tableLayout);
		// Ensures headerNames[0] exists for setDefaultColumn.
		if(headerNames==null || headerNames.length==0){
			headerNames = new String[]{""};
		}
		tableLayout.setHeaders(headerNames);
		tableLayout.layoutHeaders();
		tableLayout.setDefaultColumn(headerNames[0]); // 设置默认自选列
		tableLayout.setupFontSize();
		// The record query goes out first as send type 2. pendingRequest is set only afterwards,
		// so a later timeout is treated as a funds-query timeout.
		requestRecords();
		
		// 查询可用资金
		pendingRequest = 11104;
		// Market 1 asks with 12132, others with 11104. Replies arrive as 12133 or 11105.
		TradePacket pack = TradeDataHelper.createPacket(TradeLogin.marketType==1?"12132":"11104");
		pack.put("1028", "0");
		pack.put("1234", "1");
		TradeRequestItem item = new TradeRequestItem(pack.toBytes());
		NetworkRequest request = new NetworkRequest(new TradeRequestItem[] {item}, 21000, screenId);
		sendRequest(request, 3);
	}

	@Override
	public final void setupMenu(Menu menu) {
		
	}

	@Override
	public final void handleMenuCommand(int curmenu){
	}

	//网络请求返回
	@Override
	public final void handleResponse(NetworkResponse response){
		// Cleared before anything else, so a reply always ends the timeout tracking for the last
		// request.
		pendingRequest = -1;
		TradeRequestItem[] items = response.getItems();
		// With no items, only an order submission (send type 4) tells the user. Other failed
		// requests end silently.
		if (items == null){
			int sendType = response.getRequestType();
			//下单超时处理(委托提交时)
			if (sendType == 4)	{
				showMessage("　　网络连接异常，请查询今日委托，检查本次委托是否提交成功。");
			}
		} else {
			TradePacket pack = TradePacket.parse(items[0].getData());
			String curFun = pack.getFunctionId();
			// The reply id is the request id plus one: 12934 gives 12935, and 12948 gives 12949.
			int curFuncId = Integer.parseInt(curFun);
			switch(curFuncId) {
				case 12935://委托分页查询
				case 12949://委托分页查询
					// 判断返回结果
					if (!pack.isSuccess()) {
						showMessage(pack.getMessage());
						return;
					}
					// 委托列表
					recordCount = pack.getRowCount();
					// An empty page shows the placeholder and leaves the previous cellData and
					// cellFlags in place.
					if (recordCount == 0) {
						tableLayout.showEmptyText("-无记录-");
						tableLayout.postInvalidate();
						return;
					}
					// 初始化
					cellData = new String[recordCount][headerNames.length];
					cellFlags = new int[recordCount][headerNames.length];
					// 数据
					if (recordCount > 0) {
						// 获取分页查询附加信息
						extraInfo = pack.getString(0, "1972");
						precision = pack.getInt("1289");
						cellData = new String[recordCount][headerNames.length];
						for (int j = 0; j < recordCount; j++) {
							for (int k = 0; k < headerNames.length; k++) {
								try {
									// A missing field, or a columnIds array shorter than
									// headerNames, shows "-" in that cell.
									cellData[j][k] = pack.getString(j, columnIds[k]).trim();// 将空格去掉
								} catch (Exception e) {
									cellData[j][k] = "-";
								}
							}
						}
						fillCells();
						tableLayout.setPrecision(precision);
						tableLayout.setStartIndex(startIndex);
						tableLayout.setColumnIds(columnIds);
						tableLayout.setData(cellData, cellFlags);
						tableLayout.refreshData();
						// Paging down trims only once the table holds at least 50 rows, while
						// paging up always trims.
						if (startIndex != lastStartIndex) {
							if (startIndex > lastStartIndex) {
								if (tableLayout.getRowCount() >= 50)
									tableLayout.trimForPageDown();// 下翻时裁剪数据
							} else {
								tableLayout.trimForPageUp();// 上翻时裁剪数据
							}
						}
						// 记录上一次请求时的startIndex
						lastStartIndex = startIndex;
					}
					break;
					// 委托查询结束
					// 委托下单
				case 12936:// 委托下单
				case 12937:// 委托下单
				case 12950:// 委托下单
				case 12951:// 委托下单
					// Any order reply clears the form and the table and restarts paging at 0. Only
					// a successful order queries the records again.
					stockCodeEt.setText("");
					canAmountText.setText("");
					gapAmountText.setText("");
					paymentNumEt.setText("");
					startIndex = 0;
					lastStartIndex = 0;
					// 清除表格中内容后进行显示
					tableLayout.clearData();
					tableLayout.resetSelection();
					tableLayout.postInvalidate();
					if (pack.isSuccess()) {
						showMessage("　　委托请求提交成功。合同号为：" + pack.getString(0, "1042"));
						requestRecords();
					} else {
						// 请求出错，显示网络返回信息
						showMessage(pack.getMessage());
					}
					break;
				case 11105:
				// Shows field 1079 from the single returned row. A failed reply leaves the funds
				// text unchanged.
				case 12133:// 查询可用资金
					// 判断返回结果
					if (pack.isSuccess()) {
						// 数据,因只返回一条数据[0]
						if (pack.getRowCount() > 0) {
							// 可用资金
							String canAmount = pack.getString(0, "1079");
							canAmountText.setText(canAmount);
						}
					}

					break;
					default:
						break;
			}
			// Only non-null replies clear this, so a reply with no items leaves it true.
			awaitingReply = false;
		}
	}
	
	@Override
	public final void refreshScreen() {
		if (needRefresh) {
			showTip(4);
			needRefresh = false;
		}
		if (tableLayout != null) {
			tableLayout.postInvalidate();
		}
	}

	@Override
	public final void releaseMemory(){
		System.gc();
	}
	
	@Override
	public final void onNetworkTimeout() {
		//网络超时
		switch(pendingRequest){
		// Only the funds query and orders raise an alert. Orders in market 1 also reach 12936,
		// because submitOrder always records that code.
		case 11104:
			showAlert("网络中断，请设置网络连接");
			break;
		case 12936:
			showAlert("请求超时，请查询当日委托，确认是否成功提交 ");
			break;
		}
		if (awaitingReply){
			needRefresh = true;
			awaitingReply = false;
		}
		pendingRequest = -1;
	}
	
	/**
	 * 提示框
	 * @param type
	 */
	public final void showTip(int type){
		Toast toast;
		// Types 0, 1, 3 and 4 have fixed texts. Any other value, such as 2, shows the "order
		// submitting" text.
		if(type==0){ // 错误提示
			toast = Toast.makeText(NewShareReplenishment.this, "　　证券代码、缴款金额不能为空。", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER|Gravity.CENTER, 0, 0);// 显示的内容位置
			toast.show();
		}else if(type == 1){
			toast = Toast.makeText(NewShareReplenishment.this, "　　股票代码须为完整 6 位。", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER|Gravity.CENTER, 0, 0);// 显示的内容位置
			toast.show();
		}else if(type == 3){
			toast = Toast.makeText(NewShareReplenishment.this, "　　正在获取数据中，请稍候……", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER|Gravity.CENTER, 0, 0);// 显示的内容位置
			toast.show();
		}else if(type == 4){
			toast = Toast.makeText(NewShareReplenishment.this, "  网络连接超时请重试......", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER|Gravity.CENTER, 0, 0);// 显示的内容位置
			toast.show();
		}
		else{
			toast = Toast.makeText(NewShareReplenishment.this, "　　委托请求提交中，请稍候……", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER|Gravity.CENTER, 0, 0);// 显示的内容位置
			toast.show();
		}

	}
	private void showAlert(String err){
		// Posts the alert to the UI thread, so callers such as the timeout handler can use it from
		// any thread.
		runOnUiThread(new AlertRunnable(this, err));
	}

	@Override
	public final void onPageTurn(int pageFlag) {
		if (pageFlag == 2)// 上翻
		{
			if (startIndex != 0) {
				showLoading(loadingTag);
				pageSize = 10;
				// For example, a first shown index of 25 gives startIndex 15, and a first shown
				// index of 8 gives 0. After any page turn the page size stays at 10 instead of the
				// default.
				startIndex = tableLayout.getFirstIndex() - pageSize > 0 ? tableLayout.getFirstIndex() - pageSize : 0;
				requestRecords();

			}
		} else if (pageFlag == 3) // 下翻
		{
			if (tableLayout.getRows() != null && tableLayout.hasMoreRows()) {
				showLoading(loadingTag);
				// Resumes after the last shown row: a last index of 19 requests from 20.
				startIndex = tableLayout.getLastIndex() + 1;
				pageSize = 10;
				requestRecords();

			}
		}
	}
	/**
	 * 委托明细查询（分页查询）
	 */
	public final void requestRecords() {
		String QueryID = "";
		// Market 1 queries with 12948, others with 12934.
		if ( TradeLogin.marketType == 1) {
		     QueryID = "12948";
		}else{
			QueryID = "12934";
		}
		
		TradePacket pack = TradeDataHelper.createPacket(QueryID);
		pack.put("1036", "");
		// Field 1206 carries the start index and field 1277 the page size.
		pack.put("1206", startIndex);
		pack.put("1277", pageSize);
		pack.put("6132", "1");
		pack.put("2315", "4");
		pack.put("1972", (extraInfo == null) ? ""
				: extraInfo);

		TradeRequestItem item = new TradeRequestItem(pack.toBytes());
		NetworkRequest request = new NetworkRequest(new TradeRequestItem[] {item}, 21000, screenId);
		sendRequest(request, 2);
		// Set after sending so that a timeout marks the screen for the retry toast.
		awaitingReply = true;
	}
	/**
	 * 提交补款委托
	 */
	public final void submitOrder(){
		String QueryID = "";
		
		// 缴款金额
		String stockCode = paymentNumEt.getText().toString();
		// Recorded as 12936 in both markets, so the back key and timeout handling treat any order
		// alike.
		pendingRequest = 12936;
		if ( TradeLogin.marketType == 1) {
		     QueryID = "12950";
		}else{
			QueryID = "12936";
		}

		// 组包下单
		TradePacket pack = TradeDataHelper.createPacket(QueryID);
		pack.put("1040", stockCode);
		pack.put("1800", (contractId == null) ? "" : contractId);
		pack.put("2315", "4");
		TradeRequestItem item = new TradeRequestItem(pack.toBytes());
		NetworkRequest request = new NetworkRequest(new TradeRequestItem[] {item}, 21000, screenId);
		sendRequest(request, 4);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Opens the search screen but does not return, so the key still goes to default handling.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			startScreen(SearchStockScreen.class);
			
		}
		// 截断点击返回事件
		if (keyCode == KeyEvent.KEYCODE_BACK && pendingRequest == 12936) {
			showNotice("委托请求已发送，请查询当日委托，确认是否成功提交");
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onRowSelected() {
		// Ignores taps when the list is empty or the selection is out of range.
		if (recordCount == 0)
			return;
		int selectedRow = tableLayout.getSelectedRow();
		int count = tableLayout.getRowCount();
		if (selectedRow<0 || selectedRow >= count)
			return;
		// Columns are matched by id: 1036 is the code and 1037 the name. The loop assumes
		// columnIds is at least as long as the row.
		String[] firstRow = (String[]) tableLayout.getRows().get(selectedRow);
		for (int j = 0; j < firstRow.length; j++) {
			if (columnIds[j].equals("1036"))
				stockCode = firstRow[j];
			if (columnIds[j].equals("1037"))
				stockName = firstRow[j];
		}
		
		// Shows the pair as name(code), for example "X(600000)" for name X and code 600000.
		stockCodeEt.setText(stockName+"("+stockCode+")");
		for (int j = 0; j < firstRow.length; j++) {
			// Column 6143 fills the gap amount. Column 1800 supplies the contract id that
			// submitOrder sends.
			if (columnIds[j].equals("6143"))
				gapAmountText.setText(firstRow[j]);
			if (columnIds[j].equals("1800"))
				contractId = firstRow[j];
		}
	}
}
