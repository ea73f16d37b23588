/*
 * Lists vote results for the first shareholder account as a paged table fetched from the trading
 * server. initScreen builds the table from the column labels and keys, then initData takes the
 * account and market from GgtTradeMenu and calls requestList. handleResponse handles only the
 * reply to the latest request and appends the converted rows at startIndex. openDetail turns the
 * row in rowData into label/value text for TradeText.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.android.dazhihui.network.packet.BaseRequest;
import com.android.dazhihui.network.packet.BaseResponse;
import com.android.dazhihui.network.packet.ModelRequest;
import com.android.dazhihui.network.packet.StockResponse;
import com.android.dazhihui.ui.delegate.data.DelegateDataSource;
import com.android.dazhihui.ui.delegate.model.QueryBuilder;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.ResponsePacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.TradeText;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.HeaderActionListener;
import com.android.dazhihui.ui.widget.ClickHandler;
import com.android.dazhihui.ui.widget.HeaderConfig;
import com.android.dazhihui.ui.widget.RowData;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

/* 港股通 -- 投票结果 */

public class VoteResultsList extends DelegateBaseActivity implements
	HeaderActionListener, ClickHandler {
	// 投票结果列表
	TableLayoutGroup resultTable;
	private DzhHeader header;

	// 请求标记
	private ModelRequest request;
	int pageSize = 20;// 每页请求的行数
	int startIndex = 0;// 列表请求开始的索引
	private int pageIndex = 0;// 请求的页数
	protected int rowCount = 0;// 本次返回的行数
	protected int totalCount = 0;// 列表数据总行数
	public String[][] cachedRows = null;// 列表数据
	public int[][] cellColors = null;

	// 表头
	private String[] headerNames;

	// 表头对应的key
	private String[] fieldKeys;

	// 股东账号
	private String shareholderCode;

	// 交易所
	private String marketCode;

	/**
	 * Private, and only ever assigned an empty string in this class, so every query carries an
	 * empty code.
	 */
	private String stockCode;// 证券代码

	/**
	 * Selected row's index and data, both read by openDetail.
	 */
	int selectedIndex;
	RowData rowData;

	/** 根据当前的账号状态发请求 **/
	final void requestList() {
		// Both the account code and its market must be known before a query goes out; otherwise
		// message 2 is shown.
		if (shareholderCode == null || marketCode == null) {
			showMessage(2);
			return;
		}

		// Codes that are not exactly five characters are sent as an empty string.
		if (stockCode == null || stockCode.length() != 5) {
			stockCode = "";
		}

		// 按字段号填入账号、证券代码、起始索引和每页行数
		QueryResult builder = QueryBuilder.newQuery("12774")
				.put("1021", shareholderCode)
				.put("1019", marketCode)
				.put("1036", stockCode)
				.put("1206", startIndex)
				.put("1277", pageSize)
				.put("1022", "")
				.put("1023", "")
				.put("2315", "3");

		// A single packet per request; the request is registered with this screen before it is
		// sent.
		ResponsePacket[] pkts = { new ResponsePacket(builder.toBytes()) };
		request = new ModelRequest(pkts);
		registRequestListener(request);
		sendRequest(request);
	}

	private void initViews() {
		header = (DzhHeader) findViewById(R.id.voteinfo_mainmenu_upbar);
		header.init(this, this);

		resultTable = (TableLayoutGroup) findViewById(R.id.voteInfo_framelayout);
		// names[0][i] is the header label of the column whose value is read under key names[1][i].
		String[][] names = DelegateDataSource.getTableHeaders("12775");
		headerNames = names[0];
		fieldKeys = names[1];

		resultTable.setHeaderColumn(headerNames);
		// 初始化加载方式
		resultTable.setPullDownLoading(false);// 关闭下拉效果
		resultTable.setColumnClickable(null);
		resultTable.setContinuousLoading(true);// 连续读取数据

		resultTable.setHeaderBackgroundColor(getResources().getColor(
				R.color.white));
		resultTable.setDrawHeaderSeparateLine(false);
		resultTable.setHeaderTextColor(getResources().getColor(R.color.gray));
		resultTable.setHeaderFontSize(getResources().getDimension(
				R.dimen.font_smaller));
		resultTable.setHeaderHeight((int) getResources().getDimension(
				R.dimen.dip30));
		resultTable.setLeftPadding(25);
		resultTable.setHeaderDivideDrawable(getResources().getDrawable(
				R.drawable.list_trade_division));
		resultTable.setListDivideDrawable(getResources().getDrawable(
				R.drawable.list_trade_division));
		resultTable.setStockNameColor(getResources().getColor(
				R.color.list_header_text_color));

		resultTable.setOnLoadingListener(new ResultLoadingListener(this));
		resultTable.setOnTableLayoutClickListener(new ResultClickListener(this));
	}

	/**
	 * Loads the shared account table on first use and takes the account code and market from its
	 * first row.
	 */
	private void initData() {
		if (GgtTradeMenu.shareholderAccounts == null) {
			GgtTradeMenu.loadShareholderAccounts();
		}

		// If the table is still null after loading, both fields stay null and requestList shows
		// message 2.
		if (GgtTradeMenu.shareholderAccounts != null) {
			this.shareholderCode = GgtTradeMenu.shareholderAccounts[0][0];
			this.marketCode = GgtTradeMenu.shareholderAccounts[0][1];
		}

		stockCode = "";
		requestList();
	}

	@Override
	public void setupHeader(Context context, HeaderConfig headerConfig) {
		String title = getResources().getString(R.string.SH_AND_HK_VOTE_RESULT);
		headerConfig.flags = 40;
		headerConfig.title = title;
		headerConfig.clickListener = this;
	}

	@Override
	public void initScreen(Bundle savedInstanceState) {
		// initViews must run first: responses to the request sent by initData use resultTable,
		// headerNames and fieldKeys, which initViews sets.
		setContentView(R.layout.hgt_voteinfo_layout);

		initViews();
		initData();
	}

	
	public void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	public boolean onClick(View view) {
		// Any tag other than 0 is ignored, and false is returned in every case.
		int tag = (Integer) view.getTag();
		// 标记为0的是返回按钮
		if (tag == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void onStatusChanged(int style) {
	}

	@Override
	public void showMessage(int errorno) {
		// Code 1 asks for a five-digit code and code 2 reports that there is no shareholder
		// account; any other code shows nothing.
		switch (errorno) {
		case 1:
			Toast.makeText(VoteResultsList.this, "请输入5位股票代码。",
					Toast.LENGTH_SHORT).show();
			break;

		case 2:
			Toast.makeText(VoteResultsList.this, "没有股东账号，无法完成查询。",
					Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	// 打开信息明细页面
	public void openDetail() {
		// Writes one "\nlabel: value" line per column, with nulls as "-". Labels A and B with
		// values x and null give "\nA: x\nB: -".
		if (selectedIndex >= 0 && selectedIndex <= totalCount) {
			String[] cs = rowData.values;

			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < headerNames.length; i++) {
				String value = cs[i];
				if (value == null) {
					value = "-";
				}
				sb.append("\n").append(headerNames[i]).append(": ")
						.append(value);
			}

			Bundle pageData = new Bundle();
			pageData.putString("str", sb.toString());
			openScreen(TradeText.class, pageData);
		}
	}

	/** 处理返回 */
	@Override
	public void handleResponse(BaseRequest aRequest, BaseResponse aResponse) {
		// The base class sees every response first; an invalid packet ends handling here.
		super.handleResponse(aRequest, aResponse);
		StockResponse response = (StockResponse) aResponse;
		ResponsePacket rp = response.getPacket();
		if (!ResponsePacket.isValid(rp, this))
			return;

		if (aRequest == request) {
			QueryResult result = QueryResult.parse(rp.getData());
			if (!result.isSuccess()) {
				showError(result.getMessage());
				return;
			}

			rowCount = result.getRowCount();
			// Zero rows with an empty table shows the no-record image. Zero rows after earlier
			// pages leaves the existing rows in place.
			if (rowCount == 0 && resultTable.getDataModel().size() <= 0) {
				resultTable.setBackgroundResource(R.drawable.norecord);
				return;
			}

			resultTable.setBackgroundResource(R.drawable.white_shadow_bg);

			List<RowData> list = new ArrayList<RowData>();
			StringBuilder sb = new StringBuilder();
			if (rowCount > 0) {
				// The whole-list total comes from field 1289 and is read only when this page has
				// rows.
				totalCount = result.getInt("1289");// 列表数据总行数
				for (int j = 0; j < rowCount; j++) {
					RowData rowData = new RowData();
					int colCount = headerNames.length;

					String[] itemData = new String[colCount];

					int[] itemDataColors = new int[colCount];

					for (int i = 0; i < colCount; i++) {
						// A missing or unreadable field becomes "-" before formatting; all cells
						// share one text colour.
						try {
							itemData[i] = result.getString(j, fieldKeys[i])
									.trim();
						} catch (Exception e) {
							itemData[i] = "-";
						}

						itemData[i] = QueryBuilder.formatValue(fieldKeys[i], itemData[i]);

						int textColor = getResources().getColor(
								R.color.list_header_text_color);
						itemDataColors[i] = textColor;
					}

					rowData.values = itemData;
					rowData.colors = itemDataColors;

					list.add(rowData);
				}

				// New rows are placed from startIndex, so a page of 20 fetched at start index 20
				// fills positions 20 to 39.
				storeResult(result,startIndex);

				resultTable.addRows(list, startIndex);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch that reaches the activity itself is reported as consumed.
		return true;
	}
}
