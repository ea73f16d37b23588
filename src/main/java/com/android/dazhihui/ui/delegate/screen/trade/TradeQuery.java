/*
 * Shows one of eight trade query screens, chosen by the category number in the launching intent,
 * and pages their rows in from the trade server. init maps the category to a title, header texts
 * and field codes. It then sets up one of two displays chosen by AppConfig.getListShowMode(): mode
 * 0 fills the TableLayoutGroup with columns from a loaded dictionary, and any other mode fills a
 * ListView through TradeQueryAdapter under four header labels. requestData builds a request for
 * the category with paging values and, for history-style screens, the date range; handleResponse
 * accepts only the reply to the latest request and appends its rows. The paging fields startPos,
 * pageSize, totalCount and hasMore are shared by the loading listeners, requestData and
 * handleResponse, and the query button clears held rows before asking again.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

/**
 * 交易查询
 * 
 */
public class TradeQuery extends DelegateBaseActivity implements
		DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
	/** 当日委托 */
	private static final int CATEGORY_TODAY_ENTRUST = 11134;
	/** 历史委托 */
	private static final int CATEGORY_HISTORY_ENTRUST = 11136;
	/** 当日成交 */
	private static final int CATEGORY_TODAY_TRANSACTION = 11140;
	/** 历史成交 */
	private static final int CATEGORY_HISTORY_TRANSACTION = 11142;
	/** 资金流水 */
	private static final int CATEGORY_FUND_HISTORY = 11150;
	/** 新股配号 */
	private static final int CATEGORY_ALLOTMENT = 11148;
	/** 新股中签 */
	private static final int CATEGORY_STOCK_WINNING = 12024;
	/** 交割单 */
	private static final int CATEGORY_COURIER_HISTORY = 11152;

	/**
	 * Replaced by setHeader when the header hands itself back; changeLookFace uses whichever
	 * instance is held last.
	 */
	private DzhHeader header;
	/**
	 * Holds the start and end date pickers; init hides it for the two "today" categories and shows
	 * it for the other six.
	 */
	private LinearLayout dateLayout;
	private LinearLayout startDateLayout;
	private LinearLayout endDateLayout;
	/**
	 * Container of the list-mode display; in mode 0 it is hidden and oldTable is shown instead.
	 */
	private LinearLayout tableLayout;
	private TextView startDateText;
	private TextView endDateText;
	private Button queryButton;

	/** 币种布局 */
	private LinearLayout currencyLayout;
	/** 币种选择 */
	private Spinner currencySpinner;
	/** 币种名称 */
	public static final String[] currencyNames = { "人民币", "美元", "港币" };

	/**
	 * Header texts of list mode, filled from the first four entries of headerLabels.
	 */
	private TextView label1;
	private TextView label2;
	private TextView label3;
	private TextView label4;
	private ListView listView;
	/**
	 * Shown only when a list-mode query returns no rows and none are held yet.
	 */
	private ImageView emptyImage;
	/**
	 * Screen-level image, hidden for every category: INVISIBLE for entrusts and deals, GONE for
	 * the rest.
	 */
	private ImageView buySellImage;
	/**
	 * Read from the intent extras; stays 0 when there are none, so no switch case in init or
	 * requestData matches it.
	 */
	private int category;
	/**
	 * Set in init's switch and handed to the header in configureHeader.
	 */
	private String title;

	/**
	 * Four labels for the list-mode header; getView shows the same number of leading cells for the
	 * four-column layouts.
	 */
	private String[] headerLabels;
	/**
	 * Column names for the table header in mode 0; its length also sets how many cells each table
	 * row gets.
	 */
	private String[] headerColumns;
	/**
	 * Field codes read from each reply row. In mode 0 they pair by index with headerColumns; in
	 * list mode their count sets the row width.
	 */
	private String[] fieldCodes;
	/**
	 * Fixed four-label sets per category; fund history and delivery notes take their labels from
	 * the dictionary instead.
	 */
	private final String[] todayEntrustLabels = new String[] { "委托时间",
			"价格/均价", "数量/成交", "状态" };
	private final String[] todayDealLabels = new String[] { "成交时间", "成交价",
			"成交量", "成交金额" };
	private final String[] historyEntrustLabels = new String[] { "委托日期",
			"价格/均价", "数量/成交", "状态" };
	private final String[] historyDealLabels = new String[] { "成交日期", "成交价",
			"成交量", "成交金额" };
	private final String[] allotmentLabels = new String[] { "配号日期", "证券",
			"起始配号", "配号数量" };
	private final String[] winningLabels = new String[] { "中签日期", "证券名称",
			"证券代码", "中签股数" };

	/**
	 * Fixed column names and codes pair by index. Table mode replaces both with a loaded
	 * dictionary, so the fixed codes are read only in list mode, where their order decides which
	 * cell each getView slot shows.
	 */
	private final String[] todayEntrustColumns = new String[] { "证券名称", "委托时间",
			"价格", "均价", "数量", "成交", "状态" };
	private final String[] todayEntrustCodes = new String[] { "1037", "1039",
			"1041", "1048", "1040", "1047", "1043" };
	private final String[] entrustStatusNames = new String[] { "未发送", "已发送",
			"部分成交", "全部成交", "部分撤单", "全部撤单", "废单" };
	private final String[] todayEntrustKeys = new String[] { "stock_name",
			"entrust_time", "entrust_price", "business_price",
			"entrust_amount", "business_amount", "entrust_status" };

	private final String[] todayDealColumns = new String[] { "证券名称", "成交时间",
			"成交价", "成交量", "成交金额" };
	private final String[] todayDealCodes = new String[] { "1037", "1046",
			"1048", "1047", "1049" };
	private final String[] todayDealKeys = new String[] { "stock_name",
			"business_time", "business_price", "business_amount",
			"business_balance" };

	/** 历史委托 */
	private final String[] historyEntrustColumns = new String[] { "证券名称", "委托日期",
			"价格", "均价", "数量", "成交", "状态" };
	/** 历史委托 */
	private final String[] historyEntrustCodes = new String[] { "1037", "1038",
			"1041", "1048", "1040", "1047", "1043" };
	/** 历史委托 */
	private final String[] historyEntrustKeys = new String[] { "stock_name",
			"entrust_date", "entrust_price", "business_price",
			"entrust_amount", "business_amount", "entrust_status" };

	/** 历史成交 */
	private final String[] historyDealColumns = new String[] { "证券名称", "成交日期",
			"成交价", "成交量", "成交金额" };
	/** 历史成交 */
	private final String[] historyDealCodes = new String[] { "1037", "1045",
			"1048", "1047", "1049" };
	private final String[] historyDealKeys = new String[] { "stock_name",
			"business_time", "business_price", "occur_amount",
			"business_balance" };

	/** 配号表 */
	private final String[] allotmentColumns = new String[] { "配号日期", "证券名称",
			"证券代码", "起始配号", "配号数量" };
	/** 配号表 */
	private final String[] allotmentCodes = new String[] { "1045", "1037",
			"1036", "1057", "1058" };
	private final String[] allotmentKeys = new String[] { "", "", "stock_code",
			"start_no", "occur_amount" };

	/** 中签表 */
	private final String[] winningColumns = new String[] { "中签日期", "证券名称",
			"证券代码", "中签数量" };
	/** 中签表 */
	private final String[] winningCodes = new String[] { "1279", "1037", "1036",
			"1047" };
	private final String[] winningKeys = new String[] { "init_date", "",
			"stock_code", "occur_amount" };

	/**
	 * Set only in list mode, and before the adapter is built, because the adapter's constructor
	 * inflates its footer with it.
	 */
	private LayoutInflater inflater;
	/**
	 * One text color per entry of rows, at the same index; handleResponse always adds to both
	 * together.
	 */
	private Vector<Integer> rowColors;
	/**
	 * List-mode rows, one String array per reply row, laid out in fieldCodes order.
	 */
	private Vector<String[]> rows;
	TradeQueryAdapter adapter;
	/**
	 * Set by handleResponse only while the server reports no total: true when the last reply
	 * filled its whole page.
	 */
	boolean hasMore;
	TableLayoutGroup oldTable;
	/**
	 * Total reported by the last reply; -1 means the server gave none, and paging then falls back
	 * to hasMore.
	 */
	int totalCount = -1;
	/**
	 * Paging for table mode only; list mode derives its start from rows.size() and always asks for
	 * 20.
	 */
	int startPos, pageSize = 20;

	/**
	 * Months here run 1 to 12, while DatePicker and DatePickerDialog count from 0, hence the +1
	 * and -1 where they meet.
	 */
	private int startYear, startMonth, startDay;
	/**
	 * Date sent with the request, as an eight-digit yyyymmdd string.
	 */
	private String startDateKey;
	private int endYear, endMonth, endDay;
	private String endDateKey;

	/**
	 * The last request sent; handleResponse ignores replies whose handle is not this exact object.
	 */
	private TradeRequest2 request = null;

	/**
	 * Stores the picked start date both as shown text and as the request key.
	 */
	private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public final void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			startYear = year;
			// DatePicker reports months from 0, so January arrives as 0.
			startMonth = monthOfYear + 1;
			startDay = dayOfMonth;
			startDateText.setText(new StringBuilder().append(startYear)
					.append("-").append(startMonth).append("-").append(startDay));

			// year * 10000 + month * 100 + day pads by arithmetic: month 3 and day 7 end the key
			// in 0307, while the text above shows "3-7" unpadded.
			startDateKey = ""
					+ (startYear * 10000 + startMonth * 100 + startDay);
		}
	};

	/**
	 * Same as startDateListener, for the end of the range.
	 */
	private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public final void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			endYear = year;
			endMonth = monthOfYear + 1;
			endDay = dayOfMonth;
			endDateText.setText(new StringBuilder().append(endYear).append("-")
					.append(endMonth).append("-").append(endDay));

			endDateKey = "" + (endYear * 10000 + endMonth * 100 + endDay);
		}
	};

	private Calendar calendar = Calendar.getInstance();

	/**
	 * Runs once to pick the category's texts and codes, build the chosen display, wire the
	 * listeners and send the first request; every step reads the category taken from the intent.
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);

		setContentView(R.layout.trade_query_layout);

		header = (DzhHeader) findViewById(R.id.addTitle);
		dateLayout = (LinearLayout) findViewById(R.id.ll_date);
		startDateLayout = (LinearLayout) findViewById(R.id.ll_start_date);
		endDateLayout = (LinearLayout) findViewById(R.id.ll_end_date);
		tableLayout = (LinearLayout) findViewById(R.id.ll_table);
		currencyLayout = (LinearLayout) findViewById(R.id.ll_bz);
		currencySpinner = (Spinner) findViewById(R.id.sp_bz);
		oldTable = (TableLayoutGroup) findViewById(R.id.ll_old_table);
		startDateText = (TextView) findViewById(R.id.tv_start_date);
		endDateText = (TextView) findViewById(R.id.tv_end_date);
		queryButton = (Button) findViewById(R.id.btn_query);

		label1 = (TextView) findViewById(R.id.tv_1);
		label2 = (TextView) findViewById(R.id.tv_2);
		label3 = (TextView) findViewById(R.id.tv_3);
		label4 = (TextView) findViewById(R.id.tv_4);
		listView = (ListView) findViewById(R.id.lv);
		emptyImage = (ImageView) findViewById(R.id.img_nothing);
		buySellImage = (ImageView) findViewById(R.id.img_buyorsell);

		// Without extras the category stays 0, which falls to the empty default case, so the
		// column and code arrays stay null until the table-mode fallback below.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			category = bundle.getInt("category");
		}
		// 显示模式 0: 表格显示, 1: 列表显示
		switch (category) {
		case CATEGORY_TODAY_ENTRUST:
			title = "当日委托";
			dateLayout.setVisibility(View.GONE);
			buySellImage.setVisibility(View.INVISIBLE);
			headerLabels = todayEntrustLabels;
			headerColumns = todayEntrustColumns;
			// Mode 0 replaces the fixed headers and codes with a dictionary: row 0 holds column
			// names and row 1 the matching field codes.
			if (AppConfig.getListShowMode() == 0) {
				String[][] dic = DictionaryLoader
						.loadDictionary("11135");
				headerColumns = dic[0];
				fieldCodes = dic[1];
			} else {
				fieldCodes = todayEntrustCodes;
			}
			break;
		case CATEGORY_HISTORY_ENTRUST:
			title = "历史委托";
			dateLayout.setVisibility(View.VISIBLE);
			buySellImage.setVisibility(View.INVISIBLE);
			headerLabels = historyEntrustLabels;
			headerColumns = historyEntrustColumns;
			if (AppConfig.getListShowMode() == 0) {
				String[][] dic = DictionaryLoader
						.loadDictionary("11137");
				headerColumns = dic[0];
				fieldCodes = dic[1];
			} else {
				fieldCodes = historyEntrustCodes;
			}
			break;
		case CATEGORY_TODAY_TRANSACTION:
			title = "当日成交";
			dateLayout.setVisibility(View.GONE);
			buySellImage.setVisibility(View.INVISIBLE);
			headerLabels = todayDealLabels;
			headerColumns = todayDealColumns;
			if (AppConfig.getListShowMode() == 0) {
				String[][] dic = DictionaryLoader
						.loadDictionary("11141");
				headerColumns = dic[0];
				fieldCodes = dic[1];
			} else {
				fieldCodes = todayDealCodes;
			}
			break;
		case CATEGORY_HISTORY_TRANSACTION:
			title = "历史成交";
			dateLayout.setVisibility(View.VISIBLE);
			buySellImage.setVisibility(View.INVISIBLE);
			headerLabels = historyDealLabels;
			headerColumns = historyDealColumns;
			if (AppConfig.getListShowMode() == 0) {
				String[][] dic = DictionaryLoader
						.loadDictionary("11143");
				headerColumns = dic[0];
				fieldCodes = dic[1];
			} else {
				fieldCodes = historyDealCodes;
			}
			break;
		// Fund history and delivery notes always use the dictionary; list mode labels its four
		// columns with the dictionary's first four names.
		case CATEGORY_FUND_HISTORY:
			title = "资金流水";
			dateLayout.setVisibility(View.VISIBLE);
			buySellImage.setVisibility(View.GONE);
			String[][] dic = DictionaryLoader
					.loadDictionary("11151");
			headerColumns = dic[0];
			headerLabels = dic[0];
			fieldCodes = dic[1];
			break;
		case CATEGORY_ALLOTMENT:
			title = "新股配号";
			dateLayout.setVisibility(View.VISIBLE);
			buySellImage.setVisibility(View.GONE);
			headerLabels = allotmentLabels;
			headerColumns = allotmentColumns;
			if (AppConfig.getListShowMode() == 0) {
				String[][] dic1 = DictionaryLoader
						.loadDictionary("11149");
				headerColumns = dic1[0];
				fieldCodes = dic1[1];
			} else {
				fieldCodes = allotmentCodes;
			}
			break;
		case CATEGORY_STOCK_WINNING:
			title = "新股中签";
			dateLayout.setVisibility(View.VISIBLE);
			buySellImage.setVisibility(View.GONE);
			headerLabels = winningLabels;
			headerColumns = winningColumns;
			if (AppConfig.getListShowMode() == 0) {
				String[][] dic1 = DictionaryLoader
						.loadDictionary("12025");
				headerColumns = dic1[0];
				fieldCodes = dic1[1];
			} else {
				fieldCodes = winningCodes;
			}
			break;
		case CATEGORY_COURIER_HISTORY:
			title = "交割单";
			dateLayout.setVisibility(View.VISIBLE);
			buySellImage.setVisibility(View.GONE);
			String[][] dics = DictionaryLoader
					.loadDictionary("11153");
			headerColumns = dics[0];
			headerLabels = dics[0];
			fieldCodes = dics[1];
			break;
		default:
			break;
		}
		// header.setup gets this activity as its config listener, whose configureHeader hands out
		// title, so the switch that sets title runs first.
		header.setup(this, this);

		if (category == CATEGORY_HISTORY_TRANSACTION
				|| category == CATEGORY_HISTORY_ENTRUST
				|| category == CATEGORY_ALLOTMENT
				|| category == CATEGORY_STOCK_WINNING
				|| category == CATEGORY_FUND_HISTORY
				|| category == CATEGORY_COURIER_HISTORY) {

			// The range starts a week back (yyyymmdd) and ends today.
			startDateKey = TradeSession.getDate(-6);
			// Splits the yyyymmdd key into the numeric parts the pickers open with; the key must
			// be at least eight characters long.
			startYear = Integer.parseInt(startDateKey.substring(0, 4));
			startMonth = Integer.parseInt(startDateKey.substring(4, 6));
			startDay = Integer.parseInt(startDateKey.substring(6, 8));
			startDateText.setText(startYear + "-" + startMonth + "-"
					+ startDay);

			endDateKey = TradeSession.getDate(0);
			endYear = Integer.parseInt(endDateKey.substring(0, 4));
			endMonth = Integer.parseInt(endDateKey.substring(4, 6));
			endDay = Integer.parseInt(endDateKey.substring(6, 8));
			endDateText.setText("" + endYear + "-" + endMonth + "-" + endDay);
		}
		// Only delivery notes offer a currency choice: TradeConfig.sharedText "0" hides the
		// spinner and "1" shows it; any other value leaves the layout's own visibility.
		if (category == CATEGORY_COURIER_HISTORY) {

			if (TradeConfig.sharedText.equals("0")) {// 单币种
				currencyLayout.setVisibility(View.GONE);
			} else if (TradeConfig.sharedText.equals("1")) {// 多币种切换
				currencyLayout.setVisibility(View.VISIBLE);
				// Spinner positions follow currencyNames order, and requestData indexes
				// currencyNames with the selected position.
				ArrayAdapter<String> isAdapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, currencyNames);
				isAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				currencySpinner.setAdapter(isAdapter);
			}
		}
		// Table mode: styles oldTable and hands paging to its loading listener.
		if (AppConfig.getListShowMode() == 0) {
			oldTable.setVisibility(View.VISIBLE);
			tableLayout.setVisibility(View.GONE);
			// With no category matched, a single empty column keeps setHeaderColumn and the
			// per-row loop in handleResponse working on arrays that are not null.
			if (headerColumns == null || fieldCodes == null) {
				headerColumns = new String[] { "" };
				fieldCodes = new String[] { "" };
			}
			oldTable.setHeaderColumn(headerColumns);
			oldTable.setPullDownLoading(false);
			oldTable.setColumnClickable(null);
			oldTable.setContinuousLoading(true);
			oldTable.setHeaderBackgroundColor(getResources().getColor(
					R.color.white));
			oldTable.setHeaderDivideDrawable(getResources().getDrawable(
					R.drawable.list_trade_division));
			oldTable.setDrawHeaderSeparateLine(false);
			oldTable.setHeaderTextColor(getResources().getColor(
					R.color.gray));
			oldTable.setHeaderFontSize(getResources().getDimension(
					R.dimen.font_smaller));
			oldTable.setHeaderHeight((int) getResources().getDimension(
					R.dimen.dip30));// 表头高度
			oldTable.setLeftPadding(25);
			oldTable.setListDivideDrawable(getResources().getDrawable(
					R.drawable.list_trade_division));
			oldTable.setRowHighLightBackgroudDrawable(getResources()
					.getDrawable(R.drawable.highlight_pressed_trade));
			oldTable.setStockNameColor(getResources().getColor(
					R.color.list_header_text_color));

			oldTable.setFirstColumnColorDifferent(true);

			// Driven by oldTable when the user scrolls past the last row or pulls to refresh; each
			// call moves startPos and pageSize before requesting, and handleResponse then places
			// the rows at startPos.
			oldTable.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
				@Override
				public void onLoadMore(int startRow) {
					// With no server total, another page of 10 is asked for only if the previous
					// reply filled its page; otherwise the table's loading state is ended.
					if (totalCount == -1) {
						if (hasMore) {
							pageSize = 10;
							startPos = startRow;
							requestData(false);
						} else {
							oldTable.finishLoading();
						}
					} else {
						// With a known total of 45, startRow 40 asks for 10 more (the server can
						// return 5), while startRow 45 just ends loading.
						if (startRow >= totalCount) {
							oldTable.finishLoading();
						} else {
							pageSize = 10;
							startPos = startRow;
							requestData(false);
						}
					}
				}

				@Override
				public void onRefresh() {
					pageSize = 20;
					startPos = 0;
					requestData(false);
				}
			});

			// Row selection, clicks, long clicks and double clicks are accepted and ignored.
			oldTable.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
				public void onRowSelected(int selectedLine) {
				}

				@Override
				public void onRowClick(TableLayoutGroup.TableRow2 row, int lineIndex) {
				}

				@Override
				public void onRowLongClick(TableLayoutGroup.TableRow2 row, int lineIndex) {
				}

				public void onRowDoubleClick(TableLayoutGroup.TableRow2 row, int lineIndex) {
				}
			});
		} else {
			oldTable.setVisibility(View.GONE);
			tableLayout.setVisibility(View.VISIBLE);
			// Needs at least four labels; fund history and delivery notes use their dictionary's
			// column names, so that dictionary must hold four or more.
			if (headerLabels != null) {
				label1.setText(headerLabels[0]);
				label2.setText(headerLabels[1]);
				label3.setText(headerLabels[2]);
				label4.setText(headerLabels[3]);
			}
			// Fresh, empty buffers for list mode; the adapter reads these fields on every call, so
			// replacing them later is enough to swap the data.
			rows = new Vector<String[]>();
			rowColors = new Vector<Integer>();
			// Must be set before the adapter is built, since its constructor inflates the footer
			// with it.
			inflater = LayoutInflater.from(this);
			adapter = new TradeQueryAdapter(category);
			// The footer row stays under the data until handleResponse removes it once every row
			// is held or nothing was found.
			listView.addFooterView(adapter.footerView);
			listView.setAdapter(adapter);

			emptyImage.setVisibility(View.GONE);
		}

		// One listener serves the query button and both date layouts, branching on the view id.
		QueryClickListener listener = new QueryClickListener();
		queryButton.setOnClickListener(listener);
		startDateLayout.setOnClickListener(listener);
		endDateLayout.setOnClickListener(listener);
		// Scroll-driven loading exists only in list mode 1; table mode pages through oldTable's
		// loading listener instead.
		if (AppConfig.getListShowMode() == 1)
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// Only loads when scrolling stops with the last item visible. getCount
						// includes the footer, so the check fires when the footer itself is
						// reached. With a known total, loading also requires fewer rows held than
						// that total.
						if (totalCount == -1) {
							if (view.getLastVisiblePosition() == (view
									.getCount() - 1) && hasMore) {
								requestData(false);
							}
						} else {
							if (view.getLastVisiblePosition() == (view
									.getCount() - 1)
									&& rows.size() < adapter.loadedCount) {
								requestData(false);
							}
						}
						break;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});
		// First load with a progress indicator; later page loads pass false.
		requestData(true);
	}

	/**
	 * Handles the query button and the two date layouts; only the query button starts a request.
	 */
	final class QueryClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			int id = v.getId();
			// A new query restarts paging from the first row with the current dates and currency.
			if (id == R.id.btn_query) {
				if (AppConfig.getListShowMode() == 0) {
					startPos = 0;
					pageSize = 20;
					// Clears rows held by the table so the reply's rows land at position 0.
					oldTable.clearData();
				} else {
					// New empty buffers take effect at the adapter's next refresh, which the reply
					// triggers through notifyDataSetChanged.
					rows = new Vector<String[]>();
					rowColors = new Vector<Integer>();
					// Any footer still attached is removed first so it is attached only once.
					listView.removeFooterView(adapter.footerView);
					listView.addFooterView(adapter.footerView);
				}
				requestData(true);
			} else if (id == R.id.ll_start_date) {
				// Opens at the current start date; the month is passed back 1 because the dialog
				// counts months from 0.
				new DatePickerDialog(TradeQuery.this,
						DatePickerDialog.THEME_HOLO_LIGHT, startDateListener,
						startYear, startMonth - 1, startDay).show();
			} else if (id == R.id.ll_end_date) {
				new DatePickerDialog(TradeQuery.this,
						DatePickerDialog.THEME_HOLO_LIGHT, endDateListener,
						endYear, endMonth - 1, endDay).show();
			}
		}
	}

	/**
	 * Sends one request for the current category and paging, without waiting on earlier ones: the
	 * new request replaces the field, so a reply to an older one is later ignored. Returns without
	 * sending when no trade session is logged in.
	 */
	private void requestData(boolean showProgress) {
		if (!TradeSession.isLoggedIn()) {
			return;
		}
		int start = startPos;
		int size = pageSize;
		// List mode continues from the rows already held: with 40 rows held it asks for rows 40 to
		// 59.
		if (AppConfig.getListShowMode() != 0) {
			start = rows.size();
			size = 20;
		}
		// The category number itself, as a string, names the request; fields are then added per
		// category.
		TradeResult builder = TradeSession.newRequest("" + category);
		switch (category) {
		case CATEGORY_TODAY_ENTRUST:
			builder.put("1206", start).put("1277", size).put("1036", "")
					.put("1026", "2");
			break;
		case CATEGORY_HISTORY_ENTRUST:
			builder.put("1022", startDateKey).put("1023", endDateKey)
					.put("1206", start).put("1277", size);
			break;
		case CATEGORY_TODAY_TRANSACTION:
			builder.put("1206", start).put("1277", size).put("1036", "")
					.put("1026", "2").put("1217", 1);
			break;
		case CATEGORY_HISTORY_TRANSACTION:
			builder.put("1022", startDateKey).put("1023", endDateKey)
					.put("1206", start).put("1277", size);
			break;
		case CATEGORY_FUND_HISTORY:
			builder.put("1022", startDateKey).put("1023", endDateKey)
					.put("1206", start).put("1277", size).put("1028", 0);
			break;
		case CATEGORY_COURIER_HISTORY:
			// 9 is sent unless the spinner is in use, in which case the selected currency name is
			// turned into its code and parsed to an int.
			int by = 9;
			if ("1".equals(TradeConfig.sharedText)) {
				// Index into currencyNames, which matches the spinner's adapter order set in init.
				int pos = currencySpinner.getSelectedItemPosition();
				by = Functions.parseInt(TradeSession.getCurrencyCode(currencyNames[pos]));
			}
			builder.put("1022", startDateKey).put("1023", endDateKey)
					.put("1206", start).put("1277", size)
					.put("1028", String.valueOf(by));
			break;
		case CATEGORY_ALLOTMENT:
			builder.put("1022", startDateKey).put("1023", endDateKey)
					.put("1206", start).put("1277", size);
			break;
		case CATEGORY_STOCK_WINNING:
			builder.put("1022", startDateKey).put("1023", endDateKey)
					.put("1206", start).put("1277", size);
			break;
		default:
			break;
		}
		// Wraps the built payload in a single packet; the reply is read back from
		// TradeResponse2.packet.
		Packet2[] pp = new Packet2[] { new Packet2(builder.build()) };
		// Stored before sending so handleResponse can match the reply by identity.
		request = new TradeRequest2(pp);
		registRequestListener(request);
		sendRequest(request, showProgress);
	}

	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		super.handleResponse(requestHandle, response);
		if (response == null) {
			return;
		}
		// Replies to older requests are dropped, so only the most recent query's rows are added.
		if (requestHandle == request) {
			Packet2 pp = ((TradeResponse2) response).packet;
			// Returns false when the connection check fails, and then nothing is parsed.
			if (Packet2.checkConnected(pp, this)) {
				TradeResult result = TradeResult.parse(pp.payload);
				// A failed result shows its message from the reply and stops before any paging
				// field changes.
				if (!result.isSuccess()) {
					Toast toast = Toast.makeText(this,
							result.getMessage("21009"), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				// Rows in this reply; totalCount below is the server's total across all pages, or
				// -1.
				int count = result.getCount();
				totalCount = result.getInt("1289");
				// Without a total, a full page means more may follow: a table page of 10 returning
				// 10 sets hasMore, while 7 clears it.
				if (totalCount == -1) {
					if (AppConfig.getListShowMode() == 0) {
						if (count == pageSize) {
							hasMore = true;
						} else {
							hasMore = false;
						}
					} else {
						if (count == 20) {
							hasMore = true;
						} else {
							hasMore = false;
						}
					}
				}
				if (AppConfig.getListShowMode() == 0) {
					int rowCount = result.getCount();
	
					// Only a first, empty reply shows the no-record background; an empty later
					// page keeps the rows already in the table.
					if (rowCount == 0 && oldTable.getDataModel().size() == 0) {
						oldTable.setBackgroundResource(R.drawable.norecord);
						return;
					}
	
					oldTable.setBackgroundColor(getResources().getColor(
							R.color.white));
					// Cells are built in headerColumns order, reading fieldCodes at the same
					// index, so the two arrays must be equally long.
					if (rowCount > 0) {
						List<TableLayoutGroup.TableRow2> dataModel = new ArrayList<TableLayoutGroup.TableRow2>();
						for (int i = 0; i < rowCount; ++i) {
							TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
							String[] st = new String[headerColumns.length];
							int[] co = new int[headerColumns.length];
							for (int j = 0; j < headerColumns.length; j++) {
								// A missing value makes trim throw, and the catch stores "--" in
								// that cell instead.
								try {
									st[j] = result.getString(i, fieldCodes[j])
											.trim();
			
									if (st[j] == null) {
										st[j] = "--";
									}
								} catch (Exception e) {
									st[j] = "--";
								}
								
								// Colors the whole row from one field: absent gives black, "0"
								// gives red, any other value the blue resource color.
								String type = result.getString(i, "1026");
								int color = type == null ? Color.BLACK : type
										.equals("0") ? Color.RED
										: getResources().getColor(R.color.bule_color);
								// Each cell is formatted according to its field code before
								// display.
								String value = TradeSession.formatValue(fieldCodes[j], st[j]);
								st[j] = value;
								co[j] = color;
							}
							row.values = st;
							row.colors = co;
							dataModel.add(row);
						}
						// Rows are placed from startPos, so a refresh overwrites from the top and
						// a load-more appends after the rows already shown.
						oldTable.refreshData(dataModel, startPos);
					}
				} else {
					// The scroll listener compares held rows against this value; with no server
					// total it stays -1.
					adapter.loadedCount = totalCount;
	
					// Only the first empty reply shows the empty image; later empty pages leave
					// the held rows as they are.
					if (count == 0 && rows.size() == 0) {
						emptyImage.setVisibility(View.VISIBLE);
						listView.removeFooterView(adapter.footerView);
						return;
					} else {
						emptyImage.setVisibility(View.INVISIBLE);
						// With a total of 45, holding 20 and getting 20 keeps the footer, and the
						// next 5 reach 45 and remove it. When the total is -1 the sum is always at
						// least -1, so the footer goes after the first non-empty reply.
						if (rows.size() + count >= totalCount) {
							listView.removeFooterView(adapter.footerView);
						}
					}
					if (count > 0) {
						for (int i = 0; i < count; i++) {
							// Row width follows fieldCodes. getView reads fixed indexes up to 6
							// for entrusts, 4 for deals and allotments, and 3 for the others, so the
							// code arrays for each category must be at least that long.
							String[] row = new String[fieldCodes.length];
							for (int j = 0; j < fieldCodes.length; j++) {
								// Missing fields become empty strings so getView never sets null
								// text.
								row[j] = result.getString(i, fieldCodes[j]) == null ? "" : result.getString(i, fieldCodes[j]);
							}
							String type = result.getString(i, "1026");
							// Unlike table mode, an absent value here falls to the blue color,
							// never black; getView turns red into the buy image.
							int color = type != null && type.equals("0") ? Color.RED : getResources().getColor(R.color.bule_color);
							// For history deals, the amount column is recomputed as column 2 times
							// column 3, rounded up to two decimals. ROUND_UP rounds away from
							// zero, so 1.234 × 3 = 3.702 becomes "3.71", and 10.5 × 100 becomes
							// "1050.00". When either column is not a plain number, the amount column
							// keeps the value from the reply.
							if (category == CATEGORY_HISTORY_TRANSACTION) {
								String money1 = row[2];
								String money2 = row[3];
								try {
									BigDecimal a = new BigDecimal(money1);
									BigDecimal b = new BigDecimal(money2);
									String money3 = a.multiply(b).setScale(2, BigDecimal.ROUND_UP).toString();
									row[4] = money3;
								} catch (NumberFormatException e) {
								}
							}
							// rows and rowColors grow together so an index into one is valid for
							// the other.
							rows.add(row);
							rowColors.add(new Integer(color));
						}
					}
					// Redraws the list, including any buffers replaced by the query button.
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * List-mode adapter backed by rows and rowColors, which are always kept the same length. It
	 * picks an item layout by category; categories without a layout of their own take the winning
	 * layout.
	 */
	final class TradeQueryAdapter extends BaseAdapter {
		/**
		 * Loading row attached under the list; the activity adds and removes it as paging goes on.
		 */
		View footerView;
		/**
		 * Copy of the server total for the scroll listener; starts at 0 and is replaced by each
		 * list-mode reply.
		 */
		int loadedCount;

		/**
		 * Needs inflater set beforehand; the category passed in picks the item layout for every
		 * row.
		 */
		public TradeQueryAdapter(int category) {
			super();
			this.category = category;
			loadedCount = 0;
			footerView = inflater.inflate(R.layout.trade_list_footer, null);
		}

		@Override
		public final int getCount() {
			// Counts data rows only; the footer is added outside the adapter.
			return rows.size();
		}

		@Override
		public final Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		/**
		 * Picks one of four layouts by category and reuses convertView through its holder, so
		 * findViewById runs only once per inflated row; the fixed indexes it reads require each
		 * row to be long enough for its layout.
		 */
		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			if (category == CATEGORY_TODAY_ENTRUST
					|| category == CATEGORY_HISTORY_ENTRUST) {
				EntrustHolder entrustHolder = null;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.trade_query_wt_item,
							null);
					entrustHolder = new EntrustHolder();
					entrustHolder.col1 = (TextView) convertView
							.findViewById(R.id.tv_1);
					entrustHolder.col2 = (TextView) convertView
							.findViewById(R.id.tv_2);
					entrustHolder.col3 = (TextView) convertView
							.findViewById(R.id.tv_3);
					entrustHolder.col4 = (TextView) convertView
							.findViewById(R.id.tv_4);
					entrustHolder.col5 = (TextView) convertView
							.findViewById(R.id.tv_5);
					entrustHolder.col6 = (TextView) convertView
							.findViewById(R.id.tv_6);
					entrustHolder.col7 = (TextView) convertView
							.findViewById(R.id.tv_7);
					// 标志
					entrustHolder.buySellImage = (ImageView) convertView
							.findViewById(R.id.img_buyorsell);
					convertView.setTag(entrustHolder);
				} else {
					entrustHolder = (EntrustHolder) convertView.getTag();
				}
				// Cells show fieldCodes positions 0 to 6 in order, and all seven take the row's
				// color.
				entrustHolder.col1.setText(rows.get(position)[0]);
				entrustHolder.col2.setText(rows.get(position)[1]);
				entrustHolder.col3.setText(rows.get(position)[2]);
				entrustHolder.col4.setText(rows.get(position)[3]);
				entrustHolder.col5.setText(rows.get(position)[4]);
				entrustHolder.col6.setText(rows.get(position)[5]);
				entrustHolder.col7.setText(rows.get(position)[6]);
				entrustHolder.col1.setTextColor(rowColors.get(position));
				entrustHolder.col2.setTextColor(rowColors.get(position));
				entrustHolder.col3.setTextColor(rowColors.get(position));
				entrustHolder.col4.setTextColor(rowColors.get(position));
				entrustHolder.col5.setTextColor(rowColors.get(position));
				entrustHolder.col6.setTextColor(rowColors.get(position));
				entrustHolder.col7.setTextColor(rowColors.get(position));
				// A red row gets the buy image and any other color the sell image; the color was
				// picked from the same reply field.
				if (rowColors.get(position) == Color.RED) {
					entrustHolder.buySellImage
							.setBackgroundResource(R.drawable.wt_buy_small);
				} else {
					entrustHolder.buySellImage
							.setBackgroundResource(R.drawable.wt_sell_small);
				}
			} else if (category == CATEGORY_TODAY_TRANSACTION
					|| category == CATEGORY_HISTORY_TRANSACTION) {
				DealHolder dealHolder = null;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.trade_query_cj_item,
							null);
					dealHolder = new DealHolder();
					dealHolder.col1 = (TextView) convertView
							.findViewById(R.id.tv_1);
					dealHolder.col2 = (TextView) convertView
							.findViewById(R.id.tv_2);
					dealHolder.col3 = (TextView) convertView
							.findViewById(R.id.tv_3);
					dealHolder.col4 = (TextView) convertView
							.findViewById(R.id.tv_4);
					dealHolder.col5 = (TextView) convertView
							.findViewById(R.id.tv_5);
					// 标志
					dealHolder.buySellImage = (ImageView) convertView
							.findViewById(R.id.img_buyorsell);
					convertView.setTag(dealHolder);
				} else {
					dealHolder = (DealHolder) convertView.getTag();
				}
				// Deal rows show positions 0 to 4; for history deals position 4 holds the amount
				// computed in handleResponse when both inputs were numbers.
				dealHolder.col1.setText(rows.get(position)[0]);
				dealHolder.col2.setText(rows.get(position)[1]);
				dealHolder.col3.setText(rows.get(position)[2]);
				dealHolder.col4.setText(rows.get(position)[3]);
				dealHolder.col5.setText(rows.get(position)[4]);

				dealHolder.col1.setTextColor(rowColors.get(position));
				dealHolder.col2.setTextColor(rowColors.get(position));
				dealHolder.col3.setTextColor(rowColors.get(position));
				dealHolder.col4.setTextColor(rowColors.get(position));
				dealHolder.col5.setTextColor(rowColors.get(position));

				if (rowColors.get(position) == Color.RED) {
					dealHolder.buySellImage
							.setBackgroundResource(R.drawable.wt_buy_small);
				} else {
					dealHolder.buySellImage
							.setBackgroundResource(R.drawable.wt_sell_small);
				}

			} else if (category == CATEGORY_ALLOTMENT) {
				AllotmentHolder allotmentHolder = null; 
				if (convertView == null) {
					convertView = inflater
							.inflate(R.layout.trade_query_xgps_item, null);
					allotmentHolder = new AllotmentHolder();
					allotmentHolder.col1 = (TextView) convertView
							.findViewById(R.id.tv_1);
					allotmentHolder.col2 = (TextView) convertView
							.findViewById(R.id.tv_2);
					allotmentHolder.col3 = (TextView) convertView
							.findViewById(R.id.tv_3);
					allotmentHolder.col4 = (TextView) convertView
							.findViewById(R.id.tv_4);
					allotmentHolder.col5 = (TextView) convertView
							.findViewById(R.id.tv_5);
					convertView.setTag(allotmentHolder);
				} else {
					allotmentHolder = (AllotmentHolder) convertView
							.getTag();
				}
				// Allotment rows show five cells without color or image, so they keep the layout's
				// own text color.
				allotmentHolder.col1.setText(rows.get(position)[0]);
				allotmentHolder.col2.setText(rows.get(position)[1]);
				allotmentHolder.col3.setText(rows.get(position)[2]);
				allotmentHolder.col4.setText(rows.get(position)[3]);
				allotmentHolder.col5.setText(rows.get(position)[4]);
			} else {
				// Winnings, fund history and delivery notes use the four-column layout with
				// CourierHolder; fund history and delivery notes show the first four of their
				// dictionary columns.
				CourierHolder courierHolder = null;
				if (convertView == null) {
					convertView = inflater
							.inflate(R.layout.trade_query_xgzq_item, null);
					courierHolder = new CourierHolder();
					courierHolder.col1 = (TextView) convertView
							.findViewById(R.id.tv_1);
					courierHolder.col2 = (TextView) convertView
							.findViewById(R.id.tv_2);
					courierHolder.col3 = (TextView) convertView
							.findViewById(R.id.tv_3);
					courierHolder.col4 = (TextView) convertView
							.findViewById(R.id.tv_4);
					convertView.setTag(courierHolder);
				} else {
					courierHolder = (CourierHolder) convertView.getTag();
				}
				// Only the first four positions are shown, even when the dictionary for fund
				// history or delivery notes supplies more codes.
				courierHolder.col1.setText(rows.get(position)[0]);
				courierHolder.col2.setText(rows.get(position)[1]);
				courierHolder.col3.setText(rows.get(position)[2]);
				courierHolder.col4.setText(rows.get(position)[3]);
			}

			return convertView;
		}

		/**
		 * Set once by the constructor and read by getView; it shadows the activity's field of the
		 * same name.
		 */
		private int category;
	}

	/**
	 * Views of one entrust row, kept as the row view's tag: seven text cells and the buy/sell
	 * image.
	 */
	private final class EntrustHolder {
		TextView col1;
		TextView col2;
		TextView col3;
		TextView col4;
		TextView col5;
		TextView col6;
		TextView col7;
		ImageView buySellImage;
	}

	/**
	 * Views of one deal row: five text cells and the buy/sell image.
	 */
	private final class DealHolder {
		TextView col1;
		TextView col2;
		TextView col3;
		TextView col4;
		TextView col5;
		ImageView buySellImage;
	}

	/**
	 * Views of one allotment row: five text cells.
	 */
	private final class AllotmentHolder {
		TextView col1;
		TextView col2;
		TextView col3;
		TextView col4;
		TextView col5;
	}

	/**
	 * Views of the four-column row used by winnings, fund history and delivery notes.
	 */
	private final class CourierHolder {
		TextView col1;
		TextView col2;
		TextView col3;
		TextView col4;
	}

	@Override
	public final boolean onHeaderClick(View button) {
		int vid = ((Integer) button.getTag()).intValue();
		if (vid == 0) {
			finish();
		}
		return true;
	}

	@Override
	public final void configureHeader(Context context, DzhHeader.HeaderConfig hconfig) {
		// title is read here, so it must already be set by init's switch.
		hconfig.flags = 40;
		hconfig.clickListener = this;
		hconfig.title = title;
	}

	@Override
	public final void setHeader(DzhHeader header) {
		// Keeps the header instance the widget reports, which changeLookFace later refreshes.
		this.header = header;
	}

	@Override
	protected void changeLookFace(LookFace skin) {
		super.changeLookFace(skin);
		header.changeLookFace();
	}
}
