/*
 * Shows a paged table of securities fetched from the trading server for the first shareholder
 * account, optionally narrowed to one five-digit code typed by the user. initViews sets up the
 * header, code input and table. initData or search then call requestList, which sends a query with
 * the account, code, start index and page size. handleResponse handles only the reply to the
 * latest request: it turns each returned row into display strings by column key and appends them
 * at startIndex. openDetail formats the row held in rowData as label/value text for TradeText.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

/* 港股通--标的证券 */
public class SubjectMatter extends DelegateBaseActivity implements
	HeaderActionListener, ClickHandler {
    private DzhHeader header;
	/**
	 * pageSize and startIndex go into every query; resetPaging puts them back to 20 and 0.
	 */
	int pageSize = 20;// 每页请求的行数
	int startIndex = 0;// 列表请求开始的索引
	private int pageIndex = 0;// 请求的页数
	protected int rowCount = 0;// 本次返回的行数
	protected int totalCount = 0;// 列表数据总行数
	public String[][] cachedRows = null;// 列表数据
	public int[][] cellColors = null;
	boolean loading = false;
	/**
	 * Account code from the first entry of GgtTradeMenu.shareholderAccounts; when there are no
	 * accounts it is null, and requestList then shows message 2 instead of sending.
	 */
	private String shareholderCode;// 股东代码

	/**
	 * Latest request sent; handleResponse ignores any response whose request is not this one, so
	 * replies to superseded requests are dropped.
	 */
	private ModelRequest request;

	private Button searchButton;// 查询按钮
	private LinearLayout inputLayout;
	EditText codeInput;
	TableLayoutGroup tableGroup;
	// 表头
	private String[] headerNames;

	// 表头对应的key
	private String[] fieldKeys;

	/**
	 * Selected row's index and data, both read by openDetail.
	 */
	int position;
	RowData rowData;

	/** 当前输入的证券代码 **/
	String stockCode;

	/** 根据当前的账号状态发请求 **/
	final void requestList() {
		if (this.shareholderCode == null) {
			showMessage(2);
		} else {
			stockCode = codeInput.getText().toString();

			// Any input that is not exactly five characters, including an empty box, is sent as an
			// empty code; three typed digits, for example, are queried as "".
			if (stockCode == null || stockCode.length() != 5) {
				stockCode = "";
			}
			// 按字段号填入股东代码、证券代码、起始索引和每页行数
			QueryResult builder = QueryBuilder.newQuery("12778")
					.put("1021", shareholderCode)
					.put("1036", stockCode)
					.put("1206", startIndex)
					.put("1277", pageSize).put("2315", "3");
			// The query bytes are wrapped in a single packet, and the request is registered with
			// this screen before it is submitted.
			ResponsePacket[] pkts = { new ResponsePacket(builder.toBytes()) };
			request = new ModelRequest(pkts);
			registRequestListener(request);
			submitRequest(request, true);
		}
	}

	private void initViews() {
		header = (DzhHeader) findViewById(R.id.subjectMatter_mainmenu_upbar);
		header.init(this, this);

		inputLayout = (LinearLayout) findViewById(R.id.subjectMatter_inputCode);
		codeInput = (EditText) findViewById(R.id.subjectMatter_inputCodeEdt);
		searchButton = (Button) findViewById(R.id.subjectMatter_inputCodeBtn);
		// Caps the input at five characters, the only length requestList sends as a code.
		codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				5) });
		codeInput.getViewTreeObserver().addOnPreDrawListener(
				new CodeInputPreDrawListener(this));
		codeInput.setHint("请输入证券代码");
		codeInput.setHintTextColor(Color.GRAY);

		tableGroup = (TableLayoutGroup) findViewById(R.id.subjectMatter_framelayout);
		// Column labels and response field keys come as two parallel arrays: names[0][i] heads the
		// column whose value is read under key names[1][i].
		String[][] names = DelegateDataSource.getTableHeaders("12779");
		headerNames = names[0];
		fieldKeys = names[1];

		tableGroup.setHeaderColumn(headerNames);
		// 初始化加载方式
		tableGroup.setPullDownLoading(false);// 关闭下拉效果
		tableGroup.setColumnClickable(null);
		tableGroup.setContinuousLoading(true);// 连续读取数据

		tableGroup.setHeaderBackgroundColor(getResources().getColor(
				R.color.white));
		tableGroup.setDrawHeaderSeparateLine(false);
		tableGroup.setHeaderTextColor(getResources().getColor(R.color.gray));
		tableGroup.setHeaderFontSize(getResources().getDimension(
				R.dimen.font_smaller));
		tableGroup.setHeaderHeight((int) getResources().getDimension(
				R.dimen.dip30));
		tableGroup.setLeftPadding(25);
		tableGroup.setHeaderDivideDrawable(getResources().getDrawable(
				R.drawable.list_trade_division));
		tableGroup.setListDivideDrawable(getResources().getDrawable(
				R.drawable.list_trade_division));
		tableGroup.setStockNameColor(getResources().getColor(
				R.color.list_header_text_color));

		tableGroup.setOnLoadingListener(new LoadingListener(this));
		tableGroup.setOnTableLayoutClickListener(new TableClickListener(this));
		// setFilters replaces the whole filter array, so setting the same five-character cap again
		// still leaves a single length filter.
		codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				5) });
		codeInput.addTextChangedListener(new SearchTextWatcher(this));
	}

	/**
	 * Must run after initViews, because requestList reads codeInput.
	 */
	final void initData() {
		getIntent().getExtras();
		// The account table is static state shared through GgtTradeMenu and is loaded here only if
		// nothing has loaded it yet.
		if (GgtTradeMenu.shareholderAccounts == null) {
			GgtTradeMenu.loadShareholderAccounts();
		}

		if (GgtTradeMenu.shareholderAccounts != null && GgtTradeMenu.shareholderAccounts.length > 0) {
			String[] ss = new String[GgtTradeMenu.shareholderAccounts.length];
			for (int i = 0; i < ss.length; i++) {
				ss[i] = QueryBuilder.formatAccountLabel(GgtTradeMenu.shareholderAccounts[i][0]) + " " + GgtTradeMenu.shareholderAccounts[i][1];
			}
			// Only the first account is used for queries.
			this.shareholderCode = GgtTradeMenu.shareholderAccounts[0][0];
		} else {
			this.shareholderCode = null;
		}
		stockCode = "";
		requestList();

	}

	private void bindEvents() {
		codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
		searchButton.setOnClickListener(new SearchClickListener(this));
	}

	/**
	 * Checks the shared account list rather than shareholderCode. It then hides the keyboard and
	 * resets paging, so the new results replace the old list instead of being appended after it.
	 */
	final void search() {
		if (GgtTradeMenu.shareholderAccounts == null || GgtTradeMenu.shareholderAccounts.length == 0) {
			showMessage(2);
			return;
		}

		stockCode = codeInput.getText().toString();

		InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
		resetPaging();
		requestList();
	}

	/**
	 * Clearing the rows also matters to handleResponse: with an empty table, a reply of zero rows
	 * switches the background to the no-record image.
	 */
	final void resetPaging() {
		tableGroup.clearRows();
		startIndex = 0;
		pageIndex = 0;
		pageSize = 20;
		tableGroup.postInvalidate();

	}

	@Override
	public void setupHeader(Context context, HeaderConfig headerConfig) {
		String title = getResources().getString(R.string.SH_AND_HK_SUBJECT_MATTER);
		headerConfig.flags = 40;
		headerConfig.title = title;
		headerConfig.clickListener = this;
	}

	@Override
	public void initScreen(Bundle savedInstanceState) {
		setContentView(R.layout.hgt_subjectmatter_layout);

		initViews();
		bindEvents();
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
			Toast.makeText(SubjectMatter.this, "请输入5位股票代码。",
					Toast.LENGTH_SHORT).show();
			break;

		case 2:
			Toast.makeText(SubjectMatter.this, "没有股东账号，无法完成搜索。",
					Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	// 打开信息明细页面
	public void openDetail() {
		// Builds one "\nlabel: value" line per header column from rowData, showing nulls as "-".
		// For labels A and B with values x and null, the text is "\nA: x\nB: -". rowData.values
		// needs at least as many entries as headerNames.
		if (position >= 0 && position <= totalCount) {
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

	// 处理请求结果
	@Override
	public void handleResponse(BaseRequest request, BaseResponse response) {
		// The base class sees every response first; the packet check can end handling before this
		// screen looks at it.
		super.handleResponse(request, response);
		StockResponse r = (StockResponse) response;
		ResponsePacket rp = r.getPacket();
		if (!ResponsePacket.isValid(rp, this))
			return;
		if (request == this.request) {
			QueryResult result = QueryResult.parse(rp.getData());
			if (!result.isSuccess()) {
				showError(result.getMessage());
				return;
			}
			rowCount = result.getRowCount();
			// Zero rows with an empty table means nothing matched at all. Zero rows after earlier
			// pages keeps the rows already shown and falls through to the normal background.
			if (rowCount == 0 && tableGroup.getDataModel().size() <= 0) {
				tableGroup.setBackgroundResource(R.drawable.norecord);
				return;
			}

			tableGroup.setBackgroundResource(R.drawable.white_shadow_bg);

			List<RowData> list = new ArrayList<RowData>();
			StringBuilder sb = new StringBuilder();
			if (rowCount > 0) {
				// The total for the whole list is read from field 1289, and only when this page
				// has rows.
				totalCount = result.getInt("1289");// 列表数据总行数
				for (int i = 0; i < rowCount; i++) {
					RowData rowData = new RowData();
					int colCount = headerNames.length;

					String[] itemData = new String[colCount];

					int[] itemDataColors = new int[colCount];

					for (int j = 0; j < colCount; j++) {
						// A missing or unreadable field becomes "-" before formatting; every cell
						// gets the same text colour.
						try {
							itemData[j] = result.getString(i, fieldKeys[j])
									.trim();
						} catch (Exception e) {
							itemData[j] = "-";
						}

						itemData[j] = QueryBuilder.formatValue(fieldKeys[j], itemData[j]);

						int textColor = getResources().getColor(
								R.color.list_header_text_color);
						itemDataColors[j] = textColor;
					}

					rowData.values = itemData;
					rowData.colors = itemDataColors;

					list.add(rowData);
				}

				// Rows go in at the current startIndex: with startIndex 20 and 20 rows returned,
				// they fill positions 20 to 39.
				storeResult(result,startIndex);

				tableGroup.addRows(list, startIndex);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch that reaches the activity itself is reported as consumed.
		return true;
	}
}
