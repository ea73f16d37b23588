/*
 * Queries rows for a six-digit stock code, shows them in a paged table and lets a tapped row open
 * an entrust screen. The query button, paging and the background QueryRefreshThread all call
 * requestData, which asks for rows from startIndex. handleResponse turns the reply into table rows
 * and records totalCount and fullPage, which onLoadMore reads to decide whether to fetch another
 * page. The thread wakes every 500 ms and posts work to the UI thread to show a pending network
 * error and to reload the table about every 12 seconds. stockCode, startIndex, netErrorFlag and
 * destroyed are shared between the UI thread and that thread.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class ThreeMarketTableNew extends DelegateBaseActivity implements
		DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
	
	private EditText codeInput;					// 输入框
	private Button queryButton; 
	int selectedRow;
	TableLayoutGroup.TableRow2 selectedRowData;
	private boolean fullPage;					// 记录查询结果占满一页，为了处理分页
	private DzhHeader header;
	public TableLayoutGroup table;
	String[] headerNames;
	String[] headerKeys;

	private LinearLayout inputLayout;			// 输入框面板
	private int pageSize = 20;					// 一次请求的行数
	public int startIndex = 0;					// 起始的请求位置
	public int startOffset = 0;

	private byte queryMode = 1;
	protected boolean autoLoad = true;			// 自动加载
	protected int resultCount = 0;				// 当前查询结果的行数，可能小于pageSize
	protected int prevStartIndex = 0;
	protected int totalCount = -1;				// 总共的行数

	public String[][] rowData = null;
	public int[][] rowColors = null;

	private String type = "";
	private String scode = "";
	// 顶栏的标题名称
	private String name = null;
	String stockCode = "";

	private boolean destroyed = false;
	QueryRefreshThread refreshThread;

	/**
	 * Holds the last request sent so handleResponse can skip replies to any other connection.
	 */
	private TradeRequest2 request = null;
	boolean netErrorFlag = false;
	/**
	 * True while a query is outstanding; netException raises the error flag only then.
	 */
	private boolean requesting = false;
	
	/**
	 * Ticks every 500 ms until destroyed is set. tickCount reaches 24 after about 12 seconds (24 ×
	 * 500 ms), which marks a refresh as pending. The posted runnable performs the refresh only
	 * when stockCode has six characters, then sets tickCount back to 0.
	 */
	final class QueryRefreshThread extends Thread {

		public int elapsedTicks = 0;
		public boolean idleFlag = false;
		public boolean loadingFlag = false;
		public int tickCount = 0;
		public boolean refreshPending = false;

		public final void run() {
			while (!destroyed) {
				// Only the exact value 24 sets the flag, and only the runnable below clears it. If
				// the code is not six characters at that moment, the flag stays set and the
				// refresh runs on the first tick after a six-character code is entered.
				if (tickCount == 24) {
					refreshPending = true;
				}
				// The dialog and the reload touch views, so they run on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (netErrorFlag) {
							showNetErrorDialog(1);
							netErrorFlag = false;
						}
						if (table != null) {
							table.postInvalidate();
						}
						// Reading refreshThread again guards against onDestroy having set it to
						// null.
						if (refreshThread != null && refreshThread.refreshPending && stockCode.length() == 6) {
							// A timed refresh restarts from the first row and clears the table, so
							// the reply is not added to old rows.
							startIndex = 0;
							startOffset = 0;
							table.clearData();
							table.resetPosition();
							table.postInvalidate();
							requestData(true);
							refreshThread.tickCount = 0;
							refreshThread.refreshPending = false;
						}
					}
				});
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.toString();
					Functions.debugLog();
				}
				elapsedTicks++;
				tickCount++;
			}
		}
	}

	@Override
	public void init(Bundle savedInstanceState) {
		// The thread starts before the views exist. Its runnable checks table for null, and the
		// reload runs only once stockCode has six characters, which needs the query button set up
		// below.
		refreshThread = new QueryRefreshThread();
		refreshThread.start();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getString("type");
			scode = bundle.getString("scode");
			name = bundle.getString("name");
		}
		// Missing extras leave type and scode as empty strings; name may stay null and is used as
		// the header title.
		if (type == null) {
			type = "";
		}
		if (scode == null) {
			scode = "";
		}
		setContentView(R.layout.three_market_table_new);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);

		// 查詢結果表格
		table = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout);
		// Dictionary 12519 gives column titles in row 0 and the matching field keys in row 1; the
		// two arrays are indexed together everywhere below.
		String[][] dictionary = DictionaryLoader.loadDictionary("12519");
		headerNames = dictionary[0]; // 获得查询对应的表头名称
		headerKeys = dictionary[1]; //获得查询对应的keyid
		table.setHeaderColumn(headerNames);
		table.setPullDownLoading(false);		// 有分页，因此不用下拉刷新
		table.setColumnClickable(null);
		table.setContinuousLoading(true);
		table.setHeaderBackgroundColor(getResources().getColor(R.color.white));
		table.setDrawHeaderSeparateLine(false);
		table.setHeaderTextColor(getResources().getColor(R.color.gray));
		table.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
		int height = (int) getResources().getDimension(R.dimen.dip30);
		table.setHeaderHeight(height);
		table.setLeftPadding(25);
		table.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
		table.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
		table.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
		// 设置加载监听器
		table.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
			
			@Override
			public void onLoadMore(int start) { // 加载监听器实现
				// With no server total (-1), another page is requested only if the last reply
				// filled its page. For example, 20 rows for a page size of 20 sets fullPage, while
				// 7 rows ends loading. With a known total such as 35, a start of 30 requests 10
				// more rows and a start of 40 stops.
				if (totalCount == -1) {
					if (fullPage == true) {	//条目数等于一页时，处理换页
						// Later pages use 10 rows, so fullPage after such a reply is compared
						// against 10.
						pageSize = 10;
						startIndex = start;
						requestData(false);
					} else {
						table.finishLoading();
					}

				} else if (start >= totalCount) {
					table.finishLoading();

				} else {
					pageSize = 10;
					startIndex = start;
					requestData(false);
				}
			}
			@Override
			public void onRefresh() {
				// A refresh goes back to the first row with the larger first-page size of 20.
				pageSize = 20;
				startIndex = 0;
				requestData(false);
			}
		});
		table.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
			
			@Override
			public void onRowClick(TableLayoutGroup.TableRow2 rowData, int row) {
				selectedRow = row;
				selectedRowData = rowData;
				// Values are looked up by key: 1026 chooses the screen, while 1036, 1347 and 1041
				// are passed on as code, amount and price.
				Hashtable<String, String> data = getRowData(selectedRow);
				final String sType = Functions.nonNull(data.get("1026"));
				final String sCode = Functions.nonNull(data.get("1036"));
				final String sAmount = Functions.nonNull(data.get("1347"));
				final String sPrice = Functions.nonNull(data.get("1041"));
				int screenId = 0;
				// Types 81, 83, 85, 87 and 89 give screenId 5, and 82, 84, 86, 88 and 90 give
				// screenId 4. Any other non-empty type keeps screenId 0 but still shows the
				// dialog, and an empty type does nothing.
				if (sType.equals("81") || sType.equals("83") || sType.equals("85") || sType.equals("87") || sType.equals("89")) {
					screenId = 5;
				} else if (sType.equals("82") || sType.equals("84") || sType.equals("86") || sType.equals("88") || sType.equals("90")) {
					screenId = 4;
				}
				if (!sType.equals("")) {
					// Returns before reading by column if the index is outside the loaded data or
					// the row has no values.
					if (selectedRow < 0 || selectedRow > table.getDataModel().size() - 1) {
						return;
					}
					String[] rowValues = selectedRowData.values;
					if (rowValues == null) {
						return;
					}
					StringBuilder sb = new StringBuilder();
					HashMap<String, String> entrustMap = new HashMap<String, String>();
					// Builds one "title:\tvalue" line per column for the confirmation text;
					// rowValues is indexed up to the key count, so every row must hold at least
					// that many values.
					for (int i = 0, j = ThreeMarketTableNew.this.headerKeys.length; i < j; i++) {
						sb.append(ThreeMarketTableNew.this.headerNames[i]);
						sb.append(":\t");
						sb.append(rowValues[i]);
						sb.append("\n");
						entrustMap.put(ThreeMarketTableNew.this.headerKeys[i], rowValues[i]);
					}
					// Copied into a final local so the dialog callback can read it.
					final int situationType = screenId;
					promptTrade(getString(R.string.ThreeTradeMenu_DJSBHQ) + "确认信息", sb.toString(),
					"确认", "取消", new BaseDialog.DialogListener() {

						@Override
						public void onListener() {
							// Confirming opens OrderConfirmEntrust with the row's code, amount and
							// price and the chosen screenId.
							Bundle bundle = new Bundle();
							bundle.putString("scode", sCode);
							bundle.putString("snum", sAmount);
							bundle.putString("sPrice", sPrice);
							bundle.putInt("screenId", situationType);
							startActivity(OrderConfirmEntrust.class, bundle);
						}
					}, null, null);
				}
			}
			
			@Override
			public void onColumnClick(int columns) {
				
			}
			
			public void onRowFocus(TableLayoutGroup.TableRow2 rowData) {
				
			}
			
			@Override
			public void onRowLongClick(TableLayoutGroup.TableRow2 rowData, int row) {

			}
		});

		inputLayout = (LinearLayout) findViewById(R.id.InputCode);
		codeInput = (EditText) findViewById(R.id.InputCodeEdt);
		queryButton = (Button) findViewById(R.id.InputCodeBtn);
		queryButton.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				stockCode = codeInput.getText().toString();
				// Any length other than six is rejected before paging state or the table is reset.
				if (stockCode.length() != 6) {
					promptTrade("股票代码必须为6位");
					return;
				}
				startIndex = 0;
				startOffset = 0;
				table.clearData();
				table.resetPosition();
				table.postInvalidate();
				// Resetting tickCount pushes the next timed refresh to a full 12 seconds after a
				// manual query.
				refreshThread.tickCount = 0;
				requestData(true);	//查询
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		         //强制隐藏Android输入法窗口
		        imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
				
			}
		});
	}

	public final void requestData(boolean load) {
		// Nothing is sent until a code has been entered; timed and paged loads pass through this
		// check too.
		if (stockCode == null || stockCode.equals("")) {
			return;
		}
		TradeResult trade;
		// Sends startIndex under 1206, pageSize under 1277 and the code under 1036; the load flag
		// goes to sendRequest unchanged.
		trade = TradeSession.newRequest("12518").put("1206", startIndex).put("1277", pageSize).put("1036", stockCode);
		Packet2[] packet = { new Packet2(trade.getData()) };
		request = new TradeRequest2(packet);
		registRequestListener(request);
		sendRequest(request, load);
		// Set after sending so a later netException knows a query was outstanding.
		requesting = true;
	}

	@Override
	public void handleResponse(RequestHandle connection, Response response) {
		super.handleResponse(connection, response);
		super.handleResponse(connection, response);
		Packet2 uiResponse = ((TradeResponse2) response).packet;
		TradeResult trade;
		// Replies to any request but the latest are skipped, though requesting is still cleared at
		// the end.
		if (Packet2.checkConnected(uiResponse, this) && connection == request) {
			trade = TradeResult.parse(uiResponse.payload);
			if (!trade.isSuccess()) {
				promptTrade(trade.getString("21009"));
				return;
			}
			// totalCount and fullPage are kept for the next onLoadMore call.
			totalCount = trade.getInt("1289");
			resultCount = trade.getRowCount();
			if (totalCount == -1) {	// 当服务器没有限制总条目数时
				if(resultCount == pageSize)
				{
					fullPage = true;
				}
				else 
				{
					fullPage = false;
				}
				
			}
			//处理无数据显示
			if (resultCount == 0 && table.getDataModel().size() <= 0) {
				table.setBackgroundResource(R.drawable.norecord);
				return;
			}
			table.setBackgroundResource(R.drawable.white_shadow_bg);
			List<TableLayoutGroup.TableRow2> rows = new ArrayList<TableLayoutGroup.TableRow2>();
			StringBuilder sb = new StringBuilder();
			if (resultCount > 0) {
				for (int i = 0; i < resultCount; i++) {
					TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
					String[] s = new String[headerNames.length];
					int[] itemColor = new int[headerNames.length];
					for (int j = 0; j < headerNames.length; j++) {
						try {
							// A value that cannot be read becomes "-" before formatting, so one
							// bad field does not drop the row.
							s[j] = trade.getString(i, headerKeys[j]).trim();//获得响应的内容
						} catch (Exception e) {
							s[j] = "-";
						}
						s[j] = TradeSession.formatValue(headerKeys[j], s[j]);
						itemColor[j] = getResources().getColor(
								R.color.list_header_text_color);
					}
					row.values = s;
					row.colors = itemColor;
					rows.add(row);
				}
				// Both calls get startIndex, the position these rows were requested from.
				saveResult(trade, startIndex);
				table.refreshData(rows, startIndex);
			}
		} 
		requesting = false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// The search key opens stock search and is still passed on to the superclass.
			startActivity(SearchStockScreen.class);
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	public void onDestroy() {
		super.onDestroy();
		// destroyed ends the thread's loop after its current sleep; nulling refreshThread makes an
		// already posted runnable skip the reload.
		destroyed = true;
		refreshThread = null;
	}
	
	@Override
	public void netException(final RequestHandle connection, final Exception exception) {
		super.netException(connection, exception);
		// Only an outstanding query raises the flag; the refresh thread shows the dialog on its
		// next tick and clears the flag.
		if (requesting) {
			netErrorFlag = true;
			requesting = false;
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touch events on the activity itself are always reported as not handled.
		return false;
	}

	@Override
	public final boolean onHeaderClick(View v) {
		// Tag 0 closes the screen; other tags are ignored.
		int buttonName = (Integer) v.getTag();
		if (buttonName == 0) {
			finish();
		}
		return false;
	}

	@Override
	public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		String name = this.name;
		config.flags = 40;
		config.title = name;
		config.clickListener = this;
	}

	@Override
	public final void setHeader(DzhHeader header) {
		this.header = header;
	}

	protected void changeLookFace(LookFace face) {
		super.changeLookFace(face);
		header.changeLookFace();
	}
}
