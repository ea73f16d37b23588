/*
 * Shows a trading account's menu screen: an asset summary, a holdings table and optional new-stock
 * notices, all filled from trade replies. Requests form a chain: requestAssets runs when the view
 * is created, its reply calls requestHoldings, and the holdings reply calls requestNewStocks when
 * the broker code is 8662; that reply then calls requestNewStockResults. Each request object is
 * kept in its own field so handleResponse can match each reply by reference. Holdings appear in
 * one of two forms chosen by AppConfig.getTradeMenuStyle(): style 0 fills a TableLayoutGroup with
 * RowData, and any other value fills a ListView through QuoteAdapter from string vectors.
 * initTable, refreshViews and handleResponse all branch on that same setting, and the list-mode
 * vectors exist only after initTable has run with a non-zero style.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.config.AppConfig;
import com.android.dazhihui.net.protocol.BaseRequest;
import com.android.dazhihui.net.protocol.BaseResponse;
import com.android.dazhihui.net.protocol.ModelRequest;
import com.android.dazhihui.net.protocol.StockResponse;
import com.android.dazhihui.ui.delegate.data.DelegateDataSource;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeMessage;
import com.android.dazhihui.ui.delegate.model.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.widget.RowData;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class TradeMenuGp extends DelegateBaseFragment {

	/**
	 * Filled from the asset reply and reset to "--" by refreshViews; cashValueText shows field
	 * 1078 and availableCashText shows field 1079.
	 */
	private TextView totalAssetText, profitLossText, marketValueText,
			availableCashText, cashNameText, cashValueText; // 总资产，持仓盈亏，股票市值，可用资金
	private Button ttyButton, yjbxButton, zydxButton;
	private LinearLayout buyLayout, sellLayout, cancelLayout, searchLayout,
			moreLayout; // 买入、卖出、撤单、查询、更多
	private LinearLayout profitLayout;
	private LinearLayout tipLayout; // 公告
	private LinearLayout tableLayout;
	TableLayoutGroup tableGroup;
	private ImageView emptyImage;
	private ImageView refreshImage;
	private TextView newStockText, newStockPayText;

	private View rootView;
	/**
	 * Parallel arrays: the title at position i heads the column whose value is read from reply
	 * field columnCodes[i]. initTable replaces both arrays, from the data source in style 0 and
	 * with these same values otherwise.
	 */
	private String[] headerTitles = { "名称", "市值", "盈亏", "收益率", "持仓", "可用",
			"成本", "现价" }; // 列标,板块通用
	String[] columnCodes = { "1037", "1065", "1064", "1320", "1060", "1061",
			"1062", "1181" }; // 列标对应的返回字段

	private String[] defaultHeaderTitles = { "证券名称", "市值", "最新市值", "证券数量",
			"证券代码", "成本价格", "当前价", "浮动盈亏", "盈亏比例", "股东代码", "类别" };
	/**
	 * Field codes read, in this order, into each sortRows entry in list mode, independent of the
	 * displayed columnCodes.
	 */
	private String[] defaultColumnCodes = { "1037", "1065", "1064", "1060",
			"1036", "1062", "1181", "1065", "1320", "1019", "1021" };

	/**
	 * Field 1078 of the chosen asset row, kept after it is shown in cashValueText.
	 */
	private String lastValue;
	
	/**
	 * Set by b(); v() requests assets only while this is false.
	 */
	private boolean userVisible = false;
	/**
	 * True from onCreateView until the next v() call, so that call does not repeat the asset
	 * request onCreateView has just sent.
	 */
	private boolean viewCreated;
	
	private Button yzzzButton, yzzz2Button;
	ListView listView;
	LayoutInflater inflater;
	/**
	 * List-mode display rows, one per holding in columnCodes order, rebuilt and sorted with
	 * rowComparator on each holdings reply.
	 */
	Vector<String[]> dataRows;
	/**
	 * List-mode rows read with defaultColumnCodes and sorted on their own with the same
	 * comparator.
	 */
	Vector<String[]> sortRows;
	/**
	 * One text colour per dataRows entry at the same index, built after sorting.
	 */
	Vector<Integer> colorList;
	QuoteAdapter adapter;
	/**
	 * Reset to -1 whenever the rows are cleared.
	 */
	int selectedIndex = -1;
	private Double zeroValue = 0d;

	RelativeLayout rootLayout;

	private PopupWindow popupWindow;

	/**
	 * Each field holds the latest request of its kind; a reply whose request is not the current
	 * object matches no branch in handleResponse and is dropped.
	 */
	private ModelRequest stockListRequest = null;
	private ModelRequest assetRequest = null;
	private ModelRequest newStockRequest = null;
	private ModelRequest luckyDrawRequest = null;
	private ModelRequest earningsRequest;

	public static final Comparator<String[]> rowComparator = new ColumnComparator();
	/**
	 * Position of the 1065 column in table-mode row arrays, or -1 when the column list has none;
	 * table rows are sorted only when it is set.
	 */
	int sortColumn = -1;

	public Comparator<RowData> stockComparator = new StockComparator(this);

	Handler handler = new MenuHandler(this);

	/**
	 * Requests assets only when s() is false, the screen is not marked visible, the view was not
	 * just created, the session is not expired and the user is logged in; it then clears
	 * viewCreated so later calls may request.
	 */
	@Override
	public void v() {
		super.v();
		if (!s() && !userVisible) {
			if (!viewCreated && !TradeSession.getInstance(j()).isExpired()
					&& TradeHelper.isLoggedIn())
				requestAssets();
		}
		this.viewCreated = false;
	}

	/**
	 * When the view exists, rebuilds the table for the current style, blanks the summary and rows,
	 * and asks for fresh assets, whose reply also refreshes the holdings.
	 */
	@Override
	public void Z() {
		super.Z();
		if (rootView != null) {
			initTable();
			refreshViews();
			requestAssets();
		}
	}

	/**
	 * Closes the quick-entrust popup if it is open, so it is not left showing.
	 */
	@Override
	public void w() {
		super.w();
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}

	}

	/**
	 * Order matters: views are looked up before initTable and setClickListeners use them, and
	 * initTable runs before refreshViews, which clears the structures initTable creates.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group,
			Bundle bundle) {
		rootView = inflater.inflate(R.layout.trade_menu_main_gp, group, false);
		initViews();
		initTable();
		setClickListeners();
		refreshViews();
		requestAssets();
		this.viewCreated = true;
		return rootView;
	}

	private void initViews() {
		totalAssetText = (TextView) rootView.findViewById(R.id.tv_zzc);
		marketValueText = (TextView) rootView.findViewById(R.id.tv_zsz);
		availableCashText = (TextView) rootView.findViewById(R.id.tv_kqzj);
		cashValueText = (TextView) rootView.findViewById(R.id.tv_kyzj);
		cashNameText = (TextView) rootView.findViewById(R.id.tv_kqzj_name);
		profitLossText = (TextView) rootView.findViewById(R.id.tv_zyk);

		ttyButton = (Button) rootView.findViewById(R.id.btn_tty);
		yjbxButton = (Button) rootView.findViewById(R.id.btn_yjbx);
		zydxButton = (Button) rootView.findViewById(R.id.btn_zydx);

		yzzzButton = (Button) rootView.findViewById(R.id.btn_yzzz);
		yzzz2Button = (Button) rootView.findViewById(R.id.btn_yzzz2);

		profitLayout = (LinearLayout) rootView.findViewById(R.id.ll_zyk);

		buyLayout = (LinearLayout) rootView.findViewById(R.id.ll_buy);
		sellLayout = (LinearLayout) rootView.findViewById(R.id.ll_sell);
		cancelLayout = (LinearLayout) rootView.findViewById(R.id.ll_cancel);
		searchLayout = (LinearLayout) rootView.findViewById(R.id.ll_search);

		tableLayout = (LinearLayout) rootView.findViewById(R.id.ll_table);
		tableGroup = (TableLayoutGroup) rootView.findViewById(R.id.ll_old_table);
		rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl);

		moreLayout = (LinearLayout) rootView.findViewById(R.id.ll_more);
		listView = (ListView) rootView.findViewById(R.id.lv_cc);
		emptyImage = (ImageView) rootView.findViewById(R.id.img_nothing);
		refreshImage = (ImageView) rootView.findViewById(R.id.img_refresh);

		// 盘中公告
		tipLayout = (LinearLayout) rootView.findViewById(R.id.tip);
		// 新股申购信息
		newStockText = (TextView) rootView.findViewById(R.id.xgsgMsg);
		newStockPayText = (TextView) rootView.findViewById(R.id.xgsgPay);

	}

	/***
	 * 改变表格样式
	 */
	private void initTable() {

		// 1 板块表格
		boolean changeFlag = AppConfig.getTradeMenuStyle() == 0;
		if (changeFlag) {

			tableLayout.setVisibility(View.GONE);
			tableGroup.setVisibility(View.VISIBLE);
			// 获取列名和列号
			String[][] trade = DelegateDataSource.getTableColumns("11147");
			headerTitles = trade[0];
			columnCodes = trade[1];
			if (headerTitles != null && columnCodes != null) {
				hideCodeColumns();
			} else {
				// Fallback of one empty column, so setHeaderColumn still gets a non-null array.
				headerTitles = new String[] { "" };
				columnCodes = new String[] { "" };
			}
			tableGroup.setHeaderColumn(headerTitles);
			// 是否显示下拉刷新
			tableGroup.setPullDownLoading(false);
			tableGroup.setColumnClickable(null);
			// 设置下拉加载
			tableGroup.setLoadingDown(false);
			tableGroup.setContinuousLoading(true);
			tableGroup.setHeaderBackgroundColor(k().getColor(
					R.color.white));
			tableGroup.setDrawHeaderSeparateLine(false);
			tableGroup.setHeaderTextColor(k().getColor(
					R.color.gray));
			tableGroup.setHeaderFontSize(k().getDimension(
					R.dimen.font_smaller));
			tableGroup.setHeaderHeight((int) k().getDimension(
					R.dimen.dip30));

			tableGroup.setLeftPadding(25);
			tableGroup.setHeaderDivideDrawable(k().getDrawable(
					R.drawable.list_trade_division));
			tableGroup.setListDivideDrawable(k().getDrawable(
					R.drawable.list_trade_division));
			tableGroup.setRowHighLightBackgroudDrawable(k().getDrawable(
					R.drawable.highlight_pressed_trade));
			tableGroup.setStockNameColor(k().getColor(
					R.color.list_header_text_color));
			tableGroup.setFirstColumnColorDifferent(true);
			// Row clicks go to TableClickListener, which is given this fragment.
			tableGroup.setOnTableLayoutClickListener(new TableClickListener(this));

		} else {
			// 2列表
			headerTitles = new String[] { "名称", "市值", "盈亏", "收益率", "持仓", "可用",
					"成本", "现价" }; // 列标,板块通用
			// List mode always uses these fixed eight columns, so column 2 is field 1064, which
			// handleResponse reads to colour each row.
			columnCodes = new String[] { "1037", "1065", "1064", "1320", "1060",
					"1061", "1062", "1181" }; // 列标对应的返回字段
			tableGroup.setVisibility(View.GONE);
			tableLayout.setVisibility(View.VISIBLE);
			// These collections and the adapter exist only in list mode; refreshViews and
			// handleResponse touch them only when the style is non-zero.
			colorList = new Vector<Integer>();
			dataRows = new Vector<String[]>();
			sortRows = new Vector<String[]>();
			inflater = LayoutInflater.from(j());
			adapter = new QuoteAdapter(this);
			listView.setAdapter(adapter);
			emptyImage.setVisibility(View.GONE);
			

		}
		// Keeps the refresh icon drawn above whichever table view was just made visible.
		refreshImage.bringToFront();
	}
	
	private void setClickListeners() {
		ButtonClickListener buttonListener = new ButtonClickListener(this);
		ttyButton.setOnClickListener(buttonListener);

		yjbxButton.setOnClickListener(buttonListener);
		zydxButton.setOnClickListener(buttonListener);

		buyLayout.setOnClickListener(buttonListener);
		sellLayout.setOnClickListener(buttonListener);
		cancelLayout.setOnClickListener(buttonListener);
		searchLayout.setOnClickListener(buttonListener);
		moreLayout.setOnClickListener(buttonListener);
		refreshImage.setOnClickListener(buttonListener);
		
		yzzzButton.setOnClickListener(buttonListener);
		yzzz2Button.setOnClickListener(buttonListener);
		
		newStockText.setOnClickListener(buttonListener);
		newStockPayText.setOnClickListener(buttonListener);

	}


	/***
	 * 去掉代码列和名称列，并把名称列放到第一列
	 */
	private void hideCodeColumns() {
		if (headerTitles == null || columnCodes == null) {
			return;
		}
		int index = -1;
		int index1 = -1;
		// The loop does not stop early, so if a code repeats, its last position is kept.
		for (int i = 0; i < columnCodes.length; i++) {
			if (columnCodes[i].equals("1036")) {
				index = i;
			}
			if (columnCodes[i].equals("1037")) {
				index1 = i;
			}
		}
		// Arrays stay unchanged unless both a 1036 and a 1037 column exist.
		if (index1 == -1 || index == -1) {
			return;
		}
		List<String> codeList = new ArrayList<String>();
		List<String> titleList = new ArrayList<String>();
		for (String title : headerTitles) {
			titleList.add(title);
		}
		for (String code : columnCodes) {
			codeList.add(code);
		}
		// The larger index is removed first so the smaller one still points at the same entry.
		// Example: codes {"1036","1037","1065"} give index 0 and index1 1; removing 1 then 0
		// leaves {"1065"}, and the insert below yields {"1037","1065"}.
		if (index1 > index) {
			titleList.remove(index1);
			codeList.remove(index1);
			titleList.remove(index);
			codeList.remove(index);
		} else {
			titleList.remove(index);
			codeList.remove(index);
			titleList.remove(index1);
			codeList.remove(index1);
		}
		// The 1037 column returns at position 0 under the fixed title 名称, whatever title the data
		// source gave it.
		titleList.add(0, "名称");
		codeList.add(0, "1037");
		headerTitles = titleList.toArray(new String[titleList.size()]);
		columnCodes = codeList.toArray(new String[codeList.size()]);
	}

	/**
	 * Builds message 11146 with empty 1019, 1036, 1206 and 1277 fields; its reply fills the
	 * holdings view. Within this file it is called from the asset reply.
	 */
	private void requestHoldings(boolean autoRefresh) {
		if (TradeHelper.isLoggedIn()) {
			TradeMessage request = TradeHelper.createMessage("11146")
					.put("1019", "").put("1036", "").put("1206", "").put("1277", "");
			TradePacket[] requestPackets = new TradePacket[] { new TradePacket(
					request.toBytes()) };
			stockListRequest = new ModelRequest(requestPackets);
			registRequestListener(stockListRequest);
			sendRequest(stockListRequest, autoRefresh);
		}
	}

	/**
	 * Builds message 12298; its reply decides which daily-earnings screen opens.
	 */
	void requestTradeNotice(boolean autoRefresh) {
		if (TradeHelper.isLoggedIn()) {
			TradeMessage request = TradeHelper.createMessage("12298")
					.put("1552", "");
			TradePacket[] requestPackets = new TradePacket[] { new TradePacket(
					request.toBytes()) };
			earningsRequest = new ModelRequest(requestPackets);
			registRequestListener(earningsRequest);
			sendRequest(earningsRequest, autoRefresh);
		}
	}

	/**
	 * Starts the request chain with message 11104; like every request method here it sends nothing
	 * unless TradeHelper.isLoggedIn() is true.
	 */
	public void requestAssets() {
		if (TradeHelper.isLoggedIn()) {
			TradeMessage request = TradeHelper.createMessage("11104")
					.put("1028", "0").put("1234", "1");
			TradePacket[] requestPackets = new TradePacket[] { new TradePacket(
					request.toBytes()) };
			assetRequest = new ModelRequest(requestPackets);
			registRequestListener(assetRequest);
			sendRequest(assetRequest, true);
		}
	}
	
	/**
	 * Builds message 12924; its reply becomes the new-stock notice and then triggers
	 * requestNewStockResults.
	 */
	public void requestNewStocks() {
		if (TradeHelper.isLoggedIn()) {
			TradeMessage request = TradeHelper.createMessage(String.valueOf("12924"))
					.putInt("1206", 0).put("1022", "").put("1023", "")
					.putInt("1277", 20).put("2315", "4").put("1972", "");
			TradePacket[] requestPackets = new TradePacket[] { new TradePacket(
					request.toBytes()) };
			newStockRequest = new ModelRequest(requestPackets);
			registRequestListener(newStockRequest);
			sendRequest(newStockRequest, true);
		}
	}
	
	/**
	 * Uses the same TradeHelper.getDate(0) value for both 1022 and 1023; the reply becomes the
	 * allotment notice.
	 */
	public void requestNewStockResults() {
		if (TradeHelper.isLoggedIn()) {
			TradeMessage request = TradeHelper.createMessage(String.valueOf("12024"))
					.putInt("1206", 0).putInt("1277", 20)
					.put("1022", TradeHelper.getDate(0))
					.put("1023", TradeHelper.getDate(0));
			TradePacket[] requestPackets = new TradePacket[] { new TradePacket(
					request.toBytes()) };
			luckyDrawRequest = new ModelRequest(requestPackets);
			registRequestListener(luckyDrawRequest);
			sendRequest(luckyDrawRequest, true);
		}
	}

	/**
	 * Code from the first row of the latest non-empty new-stock reply.
	 */
	String newStockCode;

	/**
	 * 改变界面其他样式，数据使用默认值
	 */
	public void refreshViews() {
		totalAssetText.setText("--");
		marketValueText.setText("--");
		availableCashText.setText("--");
		cashValueText.setText("--");
		profitLossText.setText("--");
		selectedIndex = -1;
		if (AppConfig.getTradeMenuStyle() == 0) {
			tableGroup.clearData();
		} else {
			sortRows.removeAllElements();
			colorList.removeAllElements();
			dataRows.removeAllElements();
		}

	}

	/**
	 * 快速委托浮框
	 * 
	 * @param index
	 *            点击的是哪一行
	 */
	public void showQuickEntrust(String code, String name, String stockCount,
			int index) {
		LinearLayout beginLayout = null;
		// The popup is built on first use and reused; its width and height are fixed then from the
		// table's size at that moment.
		if (this.popupWindow == null) {
			this.popupWindow = new PopupWindow(j());

			beginLayout = (LinearLayout) LayoutInflater.from(j()).inflate(
					R.layout.trade_quick_entrust_layout,
					null);
			this.popupWindow.setContentView(beginLayout);

			this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
			this.popupWindow.setWidth(tableGroup.getWidth());
			this.popupWindow.setHeight(tableGroup.getContentHeight() + 30);

			this.popupWindow.setOutsideTouchable(true);
			this.popupWindow.setFocusable(true);

			this.popupWindow.setOnDismissListener(new PopupDismissListener(this));

		} else {
			beginLayout = (LinearLayout) this.popupWindow.getContentView();
		}
		LinearLayout buyTextView = (LinearLayout) beginLayout
				.findViewById(R.id.tv_festbuy);
		LinearLayout sellTextView = (LinearLayout) beginLayout
				.findViewById(R.id.tv_festsell);
		LinearLayout jumpQuotationTextView = (LinearLayout) beginLayout
				.findViewById(R.id.tv_hq);

		// A new listener bound to this row's code, name and count replaces the old one on all
		// three entries on each call.
		QuickEntrustClickListener listener = new QuickEntrustClickListener(this, code, stockCount,
				name);
		buyTextView.setOnClickListener(listener);
		sellTextView.setOnClickListener(listener);
		jumpQuotationTextView.setOnClickListener(listener);

		// 点击行下方剩余高度
		int height = tableGroup.getHeight() - tableGroup.getHeaderHeight() - tableGroup.getContentHeight()*(index+1) - tableGroup.getScrllY();
		// With less than one row of room, the content scrolls by the shortfall (60 - 80 = -20 in
		// the example) and the gap is then treated as exactly one row.
		if (height < tableGroup.getContentHeight()) {
			if (index == tableGroup.getDataModel().size() - 1) {
				// Only a click on the last row records its shift in scrollOffset.
				scrollOffset = height - tableGroup.getContentHeight();
			}
			tableGroup.scrollContent(0, height
					- tableGroup.getContentHeight());
			tableGroup.invalidate();
			height = tableGroup.getContentHeight();
		}
		// Anchored below the table and lifted by the gap plus 30, the popup's top sits 30 pixels
		// above the clicked row's bottom edge.
		this.popupWindow.showAsDropDown(tableGroup, 0, -height - 30);
	}

	// 点击最后一行时表格的滚动偏移量。
	public int scrollOffset;

	/**
	 * Only records the visibility flag that v() checks.
	 */
	@Override
	public void b(boolean isVisibleToUser) {
		super.b(isVisibleToUser);
		userVisible = isVisibleToUser;
	}
	/**
	 * 新股提示信息
	 * 
	 * @param msg
	 */
	public void showNewStockText(String msg) {
		newStockText.setVisibility(View.VISIBLE);
		newStockText.setText(msg);
	}
	/**
	 * 新股中签提示信息
	 */
	public void showLuckyDrawText(String msg) {
		newStockPayText.setVisibility(View.VISIBLE);
		newStockPayText.setText(msg);
	}
	/**
	 * Ignores null replies and does nothing when o() is false. Each branch parses the packet only
	 * if TradePacket.isValid accepts it, and a failure reply shows its message in a short centred
	 * toast.
	 */
	@Override
	public void handleResponse(BaseRequest request,
			BaseResponse response) {
		super.handleResponse(request, response);
		if (response == null || !o()) {
			return;
		}
		if (request == stockListRequest) {
			TradePacket resp = ((StockResponse) response)
					.getTradePacket();
			if (TradePacket.isValid(resp, j())) {
				TradeMessage packet = TradeMessage
						.parse(resp.getData());
				if (packet.isSuccess()) {
					int size = packet.getRowCount();
					// Field 1289 is passed to the list adapter as its mode; table mode ignores it.
					int index = packet.getInt("1289");
					boolean flag = AppConfig.getTradeMenuStyle() == 0;
					if (flag) {
						tableGroup.clearData();
						size = packet.getRowCount();
						// In table mode an empty reply with an empty model shows the no-record
						// background and stops; otherwise the background goes back to white.
						if (size == 0 && tableGroup.getDataModel().size() == 0) {
							tableGroup
									.setBackgroundResource(R.drawable.norecord);
							return;
						}
						tableGroup.setBackgroundColor(Color.WHITE);
						if (size > 0) {
							sortColumn = -1;
							RowData rowData = null;
							List<RowData> dataModel = new ArrayList<RowData>();
							for (int i = 0; i < size; i++) {

								rowData = new RowData();
								// One cell per header column; a missing or unreadable field
								// becomes "--" before TradeHelper.formatValue is applied.
								String[] data = new String[headerTitles.length];
								int[] colors = new int[headerTitles.length];

								for (int j = 0; j < headerTitles.length; j++) {
									try {
										data[j] = packet.getString(i, columnCodes[j])
												.trim();
										if (data[j] == null) {
											data[j] = "--";
										}
									} catch (Exception e) {
										data[j] = "--";
									}
									// sortColumn ends as the position of the 1065 column, or the
									// last one if the code repeats.
									if (columnCodes[j].equals("1065")) {
										sortColumn = j;
									}
									// Every cell in a row gets the same colour, taken from the
									// row's 1064 value: -65536 (opaque red) when positive, the
									// blue resource when negative, and -16777216 (opaque black)
									// when zero, absent or not a number.
									String lastIncome = packet.getString(i, "1064");
									int color;
									try {
										color = (lastIncome != null && Double
											.parseDouble(lastIncome) > 0) ? -65536
											: ((lastIncome != null && Double
													.parseDouble(lastIncome) < 0) ? k().getColor(R.color.bule_color)
													: -16777216);
									} catch (NumberFormatException e) {
										color = -16777216;
									}
									data[j] = TradeHelper.formatValue(
											columnCodes[j], data[j]);
									colors[j] = color;

								}

								// Code, market, name and holder code are kept beside the cells,
								// with null turned into "".
								String stockCode = packet.getString(i, "1036");
								String market = packet.getString(i, "1021");
								String stockName = packet.getString(i, "1037");
								String holderCode = packet.getString(i, "1019");
								rowData.data = data;
								rowData.colors = colors;
								rowData.stockCode = (stockCode == null ? ""
										: stockCode);
								rowData.stockName = (stockName == null ? ""
										: stockName);
								rowData.market = market == null ? "" : market;
								rowData.holderCode = (holderCode == null ? ""
										: holderCode);
								dataModel.add(rowData);
								rowData = null;
							}
							// Rows are sorted with stockComparator only when a 1065 column exists,
							// then loaded from position 0.
							if (sortColumn != -1) {
								Collections.sort(dataModel, stockComparator);

							}

							tableGroup.loadData(dataModel, 0);
							dataModel = null;
						}
					} else {

						// List mode rebuilds everything from this reply and resets the selection.
						sortRows.removeAllElements();
						colorList.removeAllElements();
						dataRows.removeAllElements();
						selectedIndex = -1;

						adapter.setMode(index);

						// dataRows was just cleared, so the empty image shows exactly when the
						// reply has no rows.
						if (size == 0 && dataRows.size() == 0) {
							emptyImage.setVisibility(View.VISIBLE);
							return;
						}
						emptyImage.setVisibility(View.GONE);

						if (size > 0) {
							for (int i = 0; i < size; i++) {
								String[] home = new String[columnCodes.length];
								String[] sort = new String[defaultColumnCodes.length];
								for (int j = 0; j < columnCodes.length; j++) {
									// Field 1320 gets "%" appended, so "5.2" becomes "5.2%";
									// missing values become "".
									if (columnCodes[j].equals("1320")) {
										home[j] = (packet.getString(i, columnCodes[j]) == null ? ""
												: (packet.getString(i, columnCodes[j]) + "%"));

									} else {
										home[j] = (packet.getString(i, columnCodes[j]) == null ? ""
												: packet.getString(i, columnCodes[j]));
									}
								}
								for (int j = 0; j < defaultColumnCodes.length; j++) {
									sort[j] = (packet.getString(i, defaultColumnCodes[j]) == null ? ""
											: packet.getString(i, defaultColumnCodes[j]));
								}
								sortRows.add(sort);
								sort = null;
								dataRows.add(home);
								home = null;
							}
						}
						// Both vectors are sorted with the same comparator, independently of each
						// other.
						Collections.sort(sortRows, rowComparator);
						Collections.sort(dataRows, rowComparator);

						// Colour comes from column 2, field 1064 in list mode: "12.5" gives red,
						// "-3" the blue resource, and null, "" or "--" count as 0 and give black.
						// Index i matches dataRows index i because the list is built after
						// sorting.
						for (int i = 0; i < dataRows.size(); i++) {
							String yk = dataRows.get(i)[2];
							if (yk == null || yk.equals("--") || yk.equals(""))
								yk = "0";
							double value = Double.parseDouble(yk);

							int color = k().getColor(
									R.color.bule_color);

							if (value == 0) {
								color = Color.BLACK;
							} else if (value > 0) {
								color = Color.RED;
							}
							colorList.add(new Integer(color));
						}
						adapter.notifyDataSetChanged();
					}
					// 新股部分逻辑
					if (AppConfig.getBrokerCode() == 8662) {
						requestNewStocks();
					}
				} else {
					Toast toast = Toast.makeText(j(), packet.getMessage(),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		} else if (request == assetRequest) {
			TradePacket resp = ((StockResponse) response)
					.getTradePacket();
			if (TradePacket.isValid(resp, j())) {
				TradeMessage packet = TradeMessage
						.parse(resp.getData());
				// Holdings are requested before the success check, so the table refreshes even
				// when the asset reply reports an error.
				requestHoldings(true);
				if (packet.isSuccess()) {
					int size = packet.getRowCount();
					if (size > 0) {
						// Uses the first row whose field 1415 is "1", else row 0; for rows with
						// 1415 values "2", "2", "1" the third row is chosen.
						int index = 0;

						for (int i = 0; i < size; i++) {
							String moneyType = packet.getString(i, "1415");
							if (moneyType != null && moneyType.equals("1")) {
								index = i;
								break;
							}
						}

						lastValue = packet.getString(index, "1078");
						String totalAsset = packet.getString(index, "1087");
						String profitLoss = packet.getString(index, "1064");
						String marketValue = packet.getString(index, "1065");
						String availableCash = packet.getString(index, "1079");

						cashValueText.setText(lastValue == null ? "" : lastValue);
						totalAssetText.setText(totalAsset == null ? ""
								: totalAsset);
						marketValueText.setText(marketValue == null ? ""
								: marketValue);
						profitLossText.setText(profitLoss == null ? ""
								: profitLoss);
						availableCashText.setText(availableCash == null ? ""
								: availableCash);
						// Same rule as the table cells: positive red, negative the blue resource,
						// otherwise black.
						if (profitLoss != null && !profitLoss.equals("")
								&& Double.parseDouble(profitLoss) > 0) {
							profitLossText.setTextColor(-65536);
						} else if (profitLoss != null && !profitLoss.equals("")
								&& Double.parseDouble(profitLoss) < 0) {
							profitLossText.setTextColor(k().getColor(
									R.color.bule_color));
						} else {
							profitLossText.setTextColor(-16777216);
						}
					}
				} else {
					Toast toast = Toast.makeText(j(), packet.getMessage(),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		} else if (request == newStockRequest) {
			TradePacket resp = ((StockResponse) response)
					.getTradePacket();
			if (TradePacket.isValid(resp, j())) {
				TradeMessage packet = TradeMessage
						.parse(resp.getData());
				if (packet.isSuccess()) {
					String msg = "";
					int count = packet.getRowCount();
					if (count > 0) {
						// Only the first row's code is stored, while the notice lists every row's
						// name and code.
						newStockCode = packet.getString(0, "1036");
						for (int i = 0; i < count; i++) {
							
							msg += "今日有新股   股票名称:"+packet.getString(i, "1037")+"   股票代码:"+packet.getString(i, "1036")+"   ";
							
							
						}
						showNewStockText(msg);
					}
					// The allotment query follows every successful new-stock reply, even an empty
					// one.
					requestNewStockResults();
				} else {
					Toast toast = Toast.makeText(j(), packet.getMessage(),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		} else if (request == luckyDrawRequest) {
			TradePacket resp = ((StockResponse) response)
					.getTradePacket();
			if (TradePacket.isValid(resp, j())) {
				TradeMessage packet = TradeMessage
						.parse(resp.getData());
				if (packet.isSuccess()) {
					String msg = "";
					int count = packet.getRowCount();
					if (count > 0) {
						for (int i = 0; i < count; i++) {
							msg += "恭喜您中签啦！"+"  "+packet.getString(i, "1037")+" ("+packet.getString(i, "1036")+" )"+packet.getString(i, "1219")+"股   ";
							
						}
						// The notice shows only when at least one row came back, with " 详情"
						// appended.
						showLuckyDrawText(msg+" 详情");
					} 
				} else {
					Toast toast = Toast.makeText(j(), packet.getMessage(),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		}  else if (request == earningsRequest) {
			TradePacket resp = ((StockResponse) response)
					.getTradePacket();
			if (TradePacket.isValid(resp, j())) {
				TradeMessage packet = TradeMessage
						.parse(resp.getData());
				if (packet.isSuccess()) {
					// Field 1011 of row 0 picks the screen: "0" opens DailyEarningsCanYu with
					// fromGP true, "1" opens DailyEarning, and any other value opens nothing.
					String s = packet.getString(0, "1011");
					if ("0".equals(s)) {
						Intent intent = new Intent();
						intent.setClass(j(),
								DailyEarningsCanYu.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("fromGP",true);
						intent.putExtras(bundle);
						startActivity(intent);
					} else if ("1".equals(s)) {
						Intent intent = new Intent();
						intent.setClass(j(),
								DailyEarning.class);
						startActivity(intent);
					}
				} else {
					Toast toast = Toast.makeText(j(), packet.getMessage(),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		
		}
	}
}
