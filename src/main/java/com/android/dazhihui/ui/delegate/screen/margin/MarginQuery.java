/*
 * Shows paged results of one margin-account query, picked by the integer "category" intent extra,
 * either in a TableLayoutGroup (list show mode 0) or in a ListView backed by QueryAdapter. init
 * chooses the title, column headers and reply keys for the category, shows the date, currency and
 * code-search controls only where that category uses them, and sends the first request.
 * sendRequest builds a TradeRequest2 with paging values and any date range or currency, and
 * handleResponse parses the reply for the current request into table rows or into the shared rows
 * and rowColors vectors that QueryAdapter reads. The paging fields startPosition, pageSize,
 * totalCount and hasMore are shared by the table loading listener, the list scroll listener and
 * handleResponse. ButtonClickListener resets and re-queries, runs a code search, or opens date
 * pickers whose listeners rewrite the date range used by the next request.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.android.dazhihui.ui.delegate.screen.trade.TradeConfig;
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
 * Implements both header callbacks: configureHeader gives the header its title and click listener,
 * and onHeaderClick handles its taps. header.setup(this, this) in init wires both.
 */
public class MarginQuery extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener
{
  private DzhHeader header;
  /**
   * Query kind read from the intent extras. It stays 0 when there are no extras, and 0 matches no
   * switch case, so headers and fieldKeys stay null and table mode falls back to one blank column.
   */
  private int category;
  private String title;
  private LinearLayout dateLayout;
  private LinearLayout startDateLayout;
  private LinearLayout endDateLayout;
  private LinearLayout tableLayout;
  private LinearLayout currencyLayout;
  private Spinner currencySpinner;
  /**
   * Spinner entries for category 12412. sendRequest uses the selected index to look up a name here
   * and passes that name to TradeSession.getCurrencyCode, so this order must match the spinner
   * order.
   */
  public static final String[] currencyNames = { "人民币", "美元", "港币" };
  TableLayoutGroup table;
  private TextView startDateView;
  private TextView endDateView;
  private Button queryButton;
  private TextView label1;
  private TextView label2;
  private TextView label3;
  private TextView label4;
  private ListView listView;
  private ImageView emptyImage;
  private ImageView buyOrSellImage;
  private RelativeLayout codeSearchLayout;
  private EditText codeEdit;
  private Button codeSearchButton;
  /**
   * Server total read from key "1289" of the last reply. -1 means unknown, and then paging relies
   * on hasMore instead of a count.
   */
  int totalCount = -1;
  /**
   * Captions for the four list-mode header labels tv_1 to tv_4. Categories that set none leave it
   * null, and the labels keep their layout text.
   */
  private String[] columnLabels;
  /**
   * Caption sets that init assigns to columnLabels per category. Each must have at least four
   * entries, because init reads indexes 0 to 3.
   */
  private final String[] entrustTimeLabels = { "委托时间", "价格/均价", "数量/成交", "状态" };
  private final String[] businessTimeLabels = { "成交时间", "成交价", "成交量", "成交金额" };
  private final String[] entrustDateLabels = { "委托日期", "价格/均价", "数量/成交", "状态" };
  private final String[] businessDateLabels = { "成交日期", "成交价", "成交量", "成交金额" };
  private final String[] allotDateLabels = { "配号日期", "证券", "起始配号", "配号数量" };
  private final String[] allotWinLabels = { "中签日期", "证券名称", "证券代码", "中签股数" };
  /**
   * Built-in list-mode headers. Each is paired by index with one of the code arrays below, which
   * becomes fieldKeys, so every pair has the same length and order (7, 5, 7, 5, 5 and 4 entries).
   */
  private final String[] entrustColumns = { "证券名称", "委托时间", "价格", "均价", "数量", "成交", "状态" };
  /**
   * Becomes fieldKeys for category 12138 in list mode. Each entry is the reply key read for the
   * column at the same index of entrustColumns.
   */
  private final String[] entrustStatusCodes = { "1037", "1039", "1041", "1048", "1040", "1047", "1043" };
  private final String[] entrustStatusNames = { "未发送", "已发送", "部分成交", "全部成交", "部分撤单", "全部撤单", "废单" };
  private final String[] entrustKeys = { "stock_name", "entrust_time", "entrust_price", "business_price", "entrust_amount", "business_amount", "entrust_status" };
  private final String[] matchColumns = { "证券名称", "成交时间", "成交价", "成交量", "成交金额" };
  private final String[] matchCodes = { "1037", "1046", "1048", "1047", "1049" };
  private final String[] matchKeys = { "stock_name", "business_time", "business_price", "business_amount", "business_balance" };
  private final String[] historyEntrustColumns = { "证券名称", "委托日期", "价格", "均价", "数量", "成交", "状态" };
  private final String[] historyEntrustCodes = { "1037", "1038", "1041", "1048", "1040", "1047", "1043" };
  private final String[] historyEntrustKeys = { "stock_name", "entrust_date", "entrust_price", "business_price", "entrust_amount", "business_amount", "entrust_status" };
  private final String[] historyMatchColumns = { "证券名称", "成交日期", "成交价", "成交量", "成交金额" };
  private final String[] historyMatchCodes = { "1037", "1045", "1048", "1047", "1049" };
  private final String[] historyMatchKeys = { "stock_name", "business_time", "business_price", "occur_amount", "business_balance" };
  private final String[] allotColumns = { "配号日期", "证券名称", "证券代码", "起始配号", "配号数量" };
  private final String[] allotCodes = { "1045", "1037", "1036", "1057", "1058" };
  private final String[] allotKeys = { "", "", "stock_code", "start_no", "occur_amount" };
  private final String[] winColumns = { "中签日期", "证券名称", "证券代码", "中签数量" };
  private final String[] winCodes = { "1279", "1037", "1036", "1047" };
  private final String[] winKeys = { "init_date", "", "stock_code", "occur_amount" };
  /**
   * Date parts with a 1-based month. DatePickerDialog takes and returns 0-based months, which is
   * why the listeners add 1 and the click handler subtracts 1.
   */
  private int startYear;
  private int startMonth;
  private int startDay;
  private int endYear;
  private int endMonth;
  private int endDay;
  /**
   * Eight-digit strings sent under "1022" and "1023" by the date-ranged categories. init sets them
   * from the TradeSession defaults, and the date listeners rebuild them.
   */
  private String startDate;
  private String endDate;
  /**
   * Column titles and the matching reply keys. In table mode the loop runs over headers.length and
   * indexes fieldKeys with the same index, so fieldKeys must be at least as long as headers.
   */
  private String[] headers;
  private String[] fieldKeys;
  /**
   * Table mode only: the first row index to request, also the position at which refreshData places
   * the returned rows.
   */
  int startPosition;
  /**
   * Table-mode page size: 20 for the first page and for a refresh, 10 for each load-more.
   * handleResponse compares it with the reply's row count to set hasMore.
   */
  int pageSize = 20;
  /**
   * Updated only when totalCount is -1. It is true when the last reply filled a whole page, so
   * another request may still return rows.
   */
  boolean hasMore;
  /**
   * List-mode rows, one String array per reply row in fieldKeys order. rowColors holds each row's
   * color at the same index, so the two grow together and are reset together.
   */
  private Vector<String[]> rows;
  private LayoutInflater inflater;
  private Vector<Integer> rowColors;
  QueryAdapter adapter;
  /**
   * The most recent request. handleResponse drops any reply whose handle differs, so sending a new
   * query makes replies to older ones be ignored.
   */
  private TradeRequest2 queryRequest = null;
  private Calendar calendar = Calendar.getInstance();
  /**
   * Stores the picked start date and shows it as year-month-day without zero padding. It sends
   * nothing; the new range is used at the next query.
   */
  private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener()
  {
    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
    {
      MarginQuery.this.startYear = year;
      MarginQuery.this.startMonth = month + 1;
      MarginQuery.this.startDay = dayOfMonth;
      MarginQuery.this.startDateView.setText(MarginQuery.this.startYear + "-" + MarginQuery.this.startMonth + "-" + MarginQuery.this.startDay);
      // Arithmetic gives the zero-padded form: month 3 and day 5 add 305, so a four-digit year
      // yields eight digits ending in 0305.
      MarginQuery.this.startDate = "" + (MarginQuery.this.startYear * 10000 + MarginQuery.this.startMonth * 100 + MarginQuery.this.startDay);
    }
  };
  /**
   * Mirrors startDateListener for the end of the range, which is sent under "1023".
   */
  private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener()
  {
    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
    {
      MarginQuery.this.endYear = year;
      MarginQuery.this.endMonth = month + 1;
      MarginQuery.this.endDay = dayOfMonth;
      MarginQuery.this.endDateView.setText(MarginQuery.this.endYear + "-" + MarginQuery.this.endMonth + "-" + MarginQuery.this.endDay);
      MarginQuery.this.endDate = "" + (MarginQuery.this.endYear * 10000 + MarginQuery.this.endMonth * 100 + MarginQuery.this.endDay);
    }
  };

  /**
   * Order matters here: views are bound first, then the category fixes title and columns, then the
   * table or list is built, and only then is the first request sent. sendRequest reads rows, table
   * and the dates set along the way.
   */
  @Override
  protected void init(Bundle savedInstanceState)
  {
    super.init(savedInstanceState);
    setContentView(R.layout.trade_query_layout);
    this.header = ((DzhHeader)findViewById(R.id.addTitle));
    this.dateLayout = ((LinearLayout)findViewById(R.id.ll_date));
    this.startDateLayout = ((LinearLayout)findViewById(R.id.ll_start_date));
    this.endDateLayout = ((LinearLayout)findViewById(R.id.ll_end_date));
    this.tableLayout = ((LinearLayout)findViewById(R.id.ll_table));
    this.currencyLayout = ((LinearLayout)findViewById(R.id.ll_bz));
    this.currencySpinner = ((Spinner)findViewById(R.id.sp_bz));
    this.table = ((TableLayoutGroup)findViewById(R.id.ll_old_table));
    this.startDateView = ((TextView)findViewById(R.id.tv_start_date));
    this.endDateView = ((TextView)findViewById(R.id.tv_end_date));
    this.queryButton = ((Button)findViewById(R.id.btn_query));
    this.label1 = ((TextView)findViewById(R.id.tv_1));
    this.label2 = ((TextView)findViewById(R.id.tv_2));
    this.label3 = ((TextView)findViewById(R.id.tv_3));
    this.label4 = ((TextView)findViewById(R.id.tv_4));
    this.listView = ((ListView)findViewById(R.id.lv));
    this.emptyImage = ((ImageView)findViewById(R.id.img_nothing));
    this.buyOrSellImage = ((ImageView)findViewById(R.id.img_buyorsell));
    this.codeSearchLayout = ((RelativeLayout)findViewById(R.id.rl_codesearch));
    this.codeEdit = ((EditText)findViewById(R.id.et_code));
    this.codeSearchButton = ((Button)findViewById(R.id.btn_codesearch));
    Bundle extras = getIntent().getExtras();
    if (extras != null)
      this.category = extras.getInt("category");
    // DictionaryLoader returns header titles at [0] and reply keys at [1]. Every category loads
    // the dictionary whose code is its own code plus one, for example 12028 loads "12029".
    String[][] dictionary;
    switch (this.category)
    {
    case 12028:
      this.title = "未偿还融资负债";
      this.buyOrSellImage.setVisibility(View.GONE);
      dictionary = DictionaryLoader.loadDictionary("12029");
      this.headers = dictionary[0];
      this.fieldKeys = dictionary[1];
      break;
    case 12126:
      this.title = "未偿还融资负债";
      this.buyOrSellImage.setVisibility(View.GONE);
      dictionary = DictionaryLoader.loadDictionary("12127");
      this.headers = dictionary[0];
      this.fieldKeys = dictionary[1];
      break;
    case 12138:
      this.title = "当日委托";
      this.buyOrSellImage.setVisibility(View.INVISIBLE);
      this.columnLabels = this.entrustTimeLabels;
      this.headers = this.entrustColumns;
      // In list mode the built-in headers and codes are kept. In table mode both are replaced by
      // the dictionary, so columnLabels matter only in list mode.
      if (AppConfig.getListShowMode() == 0)
      {
        dictionary = DictionaryLoader.loadDictionary("12139");
        this.headers = dictionary[0];
        this.fieldKeys = dictionary[1];
        break;
      }
      this.fieldKeys = this.entrustStatusCodes;
      break;
    case 12142:
      this.title = "当日成交";
      this.buyOrSellImage.setVisibility(View.INVISIBLE);
      this.columnLabels = this.businessTimeLabels;
      this.headers = this.matchColumns;
      if (AppConfig.getListShowMode() == 0)
      {
        dictionary = DictionaryLoader.loadDictionary("12143");
        this.headers = dictionary[0];
        this.fieldKeys = dictionary[1];
        break;
      }
      this.fieldKeys = this.matchCodes;
      break;
    case 12144:
      this.title = "历史委托";
      this.buyOrSellImage.setVisibility(View.INVISIBLE);
      this.columnLabels = this.entrustDateLabels;
      this.headers = this.historyEntrustColumns;
      if (AppConfig.getListShowMode() == 0)
      {
        dictionary = DictionaryLoader.loadDictionary("12145");
        this.headers = dictionary[0];
        this.fieldKeys = dictionary[1];
        break;
      }
      this.fieldKeys = this.historyEntrustCodes;
      break;
    case 12146:
      this.title = "历史成交";
      this.buyOrSellImage.setVisibility(View.INVISIBLE);
      this.columnLabels = this.businessDateLabels;
      this.headers = this.historyMatchColumns;
      if (AppConfig.getListShowMode() == 0)
      {
        dictionary = DictionaryLoader.loadDictionary("12147");
        this.headers = dictionary[0];
        this.fieldKeys = dictionary[1];
        break;
      }
      this.fieldKeys = this.historyMatchCodes;
      break;
    case 12148:
      this.title = "资金流水";
      this.buyOrSellImage.setVisibility(View.GONE);
      dictionary = DictionaryLoader.loadDictionary("12149");
      this.headers = dictionary[0];
      this.fieldKeys = dictionary[1];
      break;
    case 12152:
      this.title = "担保品证券查询";
      this.buyOrSellImage.setVisibility(View.GONE);
      dictionary = DictionaryLoader.loadDictionary("12153");
      this.headers = dictionary[0];
      this.fieldKeys = dictionary[1];
      break;
    case 12154:
      this.title = "融券券源查询";
      this.buyOrSellImage.setVisibility(View.GONE);
      dictionary = DictionaryLoader.loadDictionary("12155");
      this.headers = dictionary[0];
      this.fieldKeys = dictionary[1];
      break;
    case 12322:
      this.title = "已偿还融资负债";
      this.buyOrSellImage.setVisibility(View.GONE);
      dictionary = DictionaryLoader.loadDictionary("12323");
      this.headers = dictionary[0];
      this.fieldKeys = dictionary[1];
      break;
    case 12324:
      this.title = "已偿还融券负债";
      this.buyOrSellImage.setVisibility(View.GONE);
      dictionary = DictionaryLoader.loadDictionary("12325");
      this.headers = dictionary[0];
      this.fieldKeys = dictionary[1];
      break;
    case 12412:
      this.title = "交割单";
      this.buyOrSellImage.setVisibility(View.GONE);
      dictionary = DictionaryLoader.loadDictionary("12413");
      this.headers = dictionary[0];
      this.fieldKeys = dictionary[1];
      break;
    case 12510:
      this.title = "新股配号";
      this.buyOrSellImage.setVisibility(View.GONE);
      this.columnLabels = this.allotDateLabels;
      this.headers = this.allotColumns;
      if (AppConfig.getListShowMode() == 0)
      {
        dictionary = DictionaryLoader.loadDictionary("12511");
        this.headers = dictionary[0];
        this.fieldKeys = dictionary[1];
        break;
      }
      this.fieldKeys = this.allotCodes;
      break;
    case 12522:
      this.title = "新股中签";
      this.buyOrSellImage.setVisibility(View.GONE);
      this.columnLabels = this.allotWinLabels;
      this.headers = this.winColumns;
      if (AppConfig.getListShowMode() == 0)
      {
        dictionary = DictionaryLoader.loadDictionary("12523");
        this.headers = dictionary[0];
        this.fieldKeys = dictionary[1];
        break;
      }
      this.fieldKeys = this.winCodes;
      break;
    default:
      break;
    }
    // Called after the switch, so this.title is already set whenever the header asks
    // configureHeader for it.
    this.header.setup(this, this);
    // These eight categories are exactly the ones whose requests in sendRequest carry "1022" and
    // "1023". All other categories hide the date row.
    if ((this.category == 12146) || (this.category == 12144) || (this.category == 12510) || (this.category == 12522) || (this.category == 12148) || (this.category == 12412) || (this.category == 12322) || (this.category == 12324))
    {
      this.dateLayout.setVisibility(View.VISIBLE);
      // The defaults are split at fixed offsets, so they must be eight digits: characters 0-4 give
      // the year, 4-6 the month and 6-8 the day. parseInt drops leading zeros, so "03" is shown as
      // 3.
      this.startDate = TradeSession.getDefaultStartDate();
      this.startYear = Integer.parseInt(this.startDate.substring(0, 4));
      this.startMonth = Integer.parseInt(this.startDate.substring(4, 6));
      this.startDay = Integer.parseInt(this.startDate.substring(6, 8));
      this.startDateView.setText(this.startYear + "-" + this.startMonth + "-" + this.startDay);
      this.endDate = TradeSession.getDefaultEndDate();
      this.endYear = Integer.parseInt(this.endDate.substring(0, 4));
      this.endMonth = Integer.parseInt(this.endDate.substring(4, 6));
      this.endDay = Integer.parseInt(this.endDate.substring(6, 8));
      this.endDateView.setText(this.endYear + "-" + this.endMonth + "-" + this.endDay);
    }
    else
    {
      this.dateLayout.setVisibility(View.GONE);
    }
    // The currency spinner applies only to 12412. It is hidden when TradeConfig.sharedText is "0"
    // and filled with currencyNames when it is "1"; for any value but "1", sendRequest sends
    // currency 9.
    if (this.category == 12412)
    {
      if (TradeConfig.sharedText.equals("0"))
      {
        this.currencyLayout.setVisibility(View.GONE);
      }
      else if (TradeConfig.sharedText.equals("1"))
      {
        this.currencyLayout.setVisibility(View.VISIBLE);
        ArrayAdapter<String> currencyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, currencyNames);
        currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.currencySpinner.setAdapter(currencyAdapter);
      }
    }
    // Only these two categories get the code search row, and searchCode puts a code only for them.
    if ((this.category == 12154) || (this.category == 12152))
      this.codeSearchLayout.setVisibility(View.VISIBLE);
    // mode 0 shows the table widget, otherwise the plain list
    if (AppConfig.getListShowMode() == 0)
    {
      this.table.setVisibility(View.VISIBLE);
      this.tableLayout.setVisibility(View.GONE);
      // A single blank column keeps setHeaderColumn and the response loop away from null when the
      // category loaded no columns.
      if ((this.headers == null) || (this.fieldKeys == null))
      {
        this.headers = new String[] { "" };
        this.fieldKeys = new String[] { "" };
      }
      this.table.setHeaderColumn(this.headers);
      this.table.setPullDownLoading(false);
      this.table.setColumnClickable(null);
      this.table.setContinuousLoading(true);
      this.table.setHeaderBackgroundColor(getResources().getColor(R.color.white));
      this.table.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
      this.table.setDrawHeaderSeparateLine(false);
      this.table.setHeaderTextColor(getResources().getColor(R.color.gray));
      this.table.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
      this.table.setHeaderHeight((int)getResources().getDimension(R.dimen.dip30));
      this.table.setLeftPadding(25);
      this.table.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
      this.table.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
      this.table.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
      this.table.setFirstColumnColorDifferent(true);
      // Table paging is driven by callbacks from the table rather than by scroll events.
      this.table.setOnLoadingListener(new TableLayoutGroup.LoadingListener()
      {
        @Override
        public final void onRefresh()
        {
          // A refresh starts over with the first 20 rows, which refreshData then writes from
          // position 0.
          MarginQuery.this.pageSize = 20;
          MarginQuery.this.startPosition = 0;
          MarginQuery.this.sendRequest(false);
        }

        // start is the row index the table wants next. With a known total, loading stops once
        // start reaches it: with a total of 45 and 40 rows held, start 40 asks for up to 10, and
        // after the 5 remaining arrive, start 45 stops.
        @Override
        public final void onLoadMore(int start)
        {
          if (MarginQuery.this.totalCount == -1)
          {
            if (MarginQuery.this.hasMore)
            {
              MarginQuery.this.pageSize = 10;
              MarginQuery.this.startPosition = start;
              MarginQuery.this.sendRequest(false);
              return;
            }
            // Ends the table's loading state without sending a request when the last page was
            // short.
            MarginQuery.this.table.finishLoading();
            return;
          }
          if (start >= MarginQuery.this.totalCount)
          {
            MarginQuery.this.table.finishLoading();
            return;
          }
          MarginQuery.this.pageSize = 10;
          MarginQuery.this.startPosition = start;
          MarginQuery.this.sendRequest(false);
        }
      });
      this.table.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener()
      {
        @Override
        public final void onColumnClick(int column)
        {
        }

        
        public final void onRowSelected(TableLayoutGroup.TableRow2 row)
        {
        }

        @Override
        public final void onRowClick(TableLayoutGroup.TableRow2 row, int index)
        {
        }

        @Override
        public final void onRowLongClick(TableLayoutGroup.TableRow2 row, int index)
        {
        }
      });
    }
    else
    {
      this.table.setVisibility(View.GONE);
      this.tableLayout.setVisibility(View.VISIBLE);
      // Only categories that set columnLabels relabel the header. Each label set supplies the four
      // captions read here.
      if (this.columnLabels != null)
      {
        this.label1.setText(this.columnLabels[0]);
        this.label2.setText(this.columnLabels[1]);
        this.label3.setText(this.columnLabels[2]);
        this.label4.setText(this.columnLabels[3]);
      }
      // Created before QueryAdapter, because its footerView field inflates with this.inflater
      // while the adapter is constructed.
      this.rows = new Vector<>();
      this.rowColors = new Vector<>();
      this.inflater = LayoutInflater.from(this);
      this.adapter = new QueryAdapter(this.category);
      // The footer is added before setAdapter, which older Android versions require for ListView
      // footers.
      this.listView.addFooterView(this.adapter.footerView);
      this.listView.setAdapter(this.adapter);
      this.emptyImage.setVisibility(View.GONE);
    }
    ButtonClickListener clickListener = new ButtonClickListener();
    this.queryButton.setOnClickListener(clickListener);
    this.startDateLayout.setOnClickListener(clickListener);
    this.endDateLayout.setOnClickListener(clickListener);
    this.codeSearchButton.setOnClickListener(clickListener);
    // Only mode 1 gets scroll paging. In other nonzero modes the list is built, but no scroll
    // listener is attached.
    if (AppConfig.getListShowMode() == 1)
      this.listView.setOnScrollListener(new AbsListView.OnScrollListener()
      {
        @Override
        public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
        }

        @Override
        public final void onScrollStateChanged(AbsListView view, int scrollState)
        {
          // The next page is requested only when the last row is visible and more rows are known
          // or assumed to exist.
          if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
          {
            if (MarginQuery.this.totalCount == -1)
            {
              if ((view.getLastVisiblePosition() == view.getCount() - 1) && (MarginQuery.this.hasMore))
                MarginQuery.this.sendRequest(false);
            }
            else if ((view.getLastVisiblePosition() == view.getCount() - 1) && (MarginQuery.this.rows.size() < MarginQuery.this.adapter.totalCount))
              MarginQuery.this.sendRequest(false);
          }
        }
      });
    // The first load shows the loading indicator; later page loads pass false.
    sendRequest(true);
  }

  /**
   * Returns without sending when no trade session is logged in. In table mode start and count come
   * from startPosition and pageSize, set by the loading listener. In list mode start is the number
   * of rows already held and count is always 20, so each call appends the next 20.
   */
  private void sendRequest(boolean showLoading)
  {
    if (!TradeSession.isLoggedIn())
      return;
    int start;
    int count;
    if (AppConfig.getListShowMode() == 0)
    {
      start = this.startPosition;
      count = this.pageSize;
    }
    else
    {
      start = this.rows.size();
      count = 20;
    }
    // The category code, as a string, identifies the request. Every category in the switch sends
    // start under "1206" and count under "1277". Any other category sends the request without
    // extra keys.
    TradeResult request = TradeSession.createRequest("" + this.category);
    switch (this.category)
    {
    case 12028:
      request.put("1206", start).put("1277", count).put("1019", "").put("1036", "");
      break;
    case 12126:
      request.put("1206", start).put("1277", count).put("1028", "0");
      break;
    case 12138:
      request.put("1206", start).put("1277", count).put("1036", "").put("1026", "2");
      break;
    case 12142:
      request.put("1206", start).put("1277", count).put("1036", "").put("1026", "2").put("1217", 1);
      break;
    case 12144:
    case 12146:
    case 12510:
    case 12522:
      request.put("1022", this.startDate).put("1023", this.endDate).put("1206", start).put("1277", count);
      break;
    case 12148:
      request.put("1022", this.startDate).put("1023", this.endDate).put("1206", start).put("1277", count).put("1028", 0);
      break;
    case 12152:
      request.put("1206", start).put("1277", count);
      break;
    case 12154:
      request.put("1206", start).put("1277", count);
      break;
    case 12322:
      request.put("1022", this.startDate).put("1023", this.endDate).put("1036", "").put("1206", start).put("1277", count);
      break;
    case 12324:
      request.put("1022", this.startDate).put("1023", this.endDate).put("1036", "").put("1206", start).put("1277", count);
      break;
    case 12412:
      // 9 is sent as is when no currency spinner is used. Otherwise the selected name goes through
      // TradeSession.getCurrencyCode and is parsed to an int.
      int currency = 9;
      if ("1".equals(TradeConfig.sharedText))
      {
        int selectedItemPosition = this.currencySpinner.getSelectedItemPosition();
        currency = Functions.parseInt(TradeSession.getCurrencyCode(currencyNames[selectedItemPosition]));
      }
      request.put("1022", this.startDate).put("1023", this.endDate).put("1206", start).put("1277", count).put("1028", String.valueOf(currency));
      break;
    default:
      break;
    }
    // Storing the new request in queryRequest makes it the only one whose reply handleResponse
    // processes. registRequestListener registers this activity for its reply.
    Packet2[] packets = { new Packet2(request.getData()) };
    this.queryRequest = new TradeRequest2(packets);
    registRequestListener(this.queryRequest);
    sendRequest(this.queryRequest, showLoading);
  }

  /**
   * Ignores null responses and replies to anything but queryRequest. On a failed result it shows
   * the message under "21009" centered and leaves the rows already shown untouched. Otherwise it
   * updates the paging state and fills the table or the list.
   */
  @Override
  public void handleResponse(RequestHandle requestHandle, Response response)
  {
    super.handleResponse(requestHandle, response);
    if (response == null)
      return;
    if (requestHandle == this.queryRequest)
    {
      Packet2 packet = ((TradeResponse2)response).packet;
      // Parsing happens only when Packet2.checkConnected accepts the packet.
      if (Packet2.checkConnected(packet, this))
      {
        TradeResult result = TradeResult.parse(packet.payload);
        if (!result.isOk())
        {
          Toast toast = Toast.makeText(this, result.getString("21009"), Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
          return;
        }
        // rowCount is the number of rows in this reply. "1289" holds the server total, and -1 means
        // unknown.
        int rowCount = result.getRowCount();
        this.totalCount = result.getInt("1289");
        // hasMore changes only when the total is unknown; with a known total it keeps its last
        // value, and paging compares with totalCount instead. For example, asking for 10 and
        // getting 10 rows sets it true, and getting 7 sets it false.
        if (this.totalCount == -1)
        {
          if (AppConfig.getListShowMode() == 0)
          {
            // Table mode compares with the page size just requested, 20 or 10. List mode always
            // asks for 20, so it compares with 20.
            if (rowCount == this.pageSize)
              this.hasMore = true;
            else
              this.hasMore = false;
          }
          else if (rowCount == 20)
            this.hasMore = true;
          else
            this.hasMore = false;
        }
        if (AppConfig.getListShowMode() == 0)
        {
          int count = result.getRowCount();
          // The no-record background appears only when the reply is empty and the table holds
          // nothing. An empty later page keeps the earlier rows and adds nothing.
          if ((count == 0) && (this.table.getDataModel().size() == 0))
          {
            this.table.setBackgroundResource(R.drawable.norecord);
            return;
          }
          // Resets the background that an earlier empty reply may have set.
          this.table.setBackgroundColor(getResources().getColor(R.color.white));
          if (count > 0)
          {
            List<TableLayoutGroup.TableRow2> list = new ArrayList<>();
            for (int i = 0; i < count; i++)
            {
              TableLayoutGroup.TableRow2 tableRow = new TableLayoutGroup.TableRow2();
              String[] values = new String[this.headers.length];
              int[] colors = new int[this.headers.length];
              for (int n = 0; n < this.headers.length; n++)
              {
                // Any exception while reading a cell gives "--", so a missing key does not abort
                // the row.
                try
                {
                  values[n] = result.getString(i, this.fieldKeys[n]).trim();
                  if (values[n] == null)
                    values[n] = "--";
                }
                catch (Exception e)
                {
                  values[n] = "--";
                }
                // Column "1026" sets the row color. It is black when the value is absent, red
                // when it is "0", and the blue color resource otherwise. The list view
                // and the buy/sell icon rely on red for "0".
                String colorFlag = result.getString(i, "1026");
                // Unlike the list branch, table mode uses black when "1026" is absent. Here the
                // color is recomputed for every column, and every column of the row gets the same
                // value.
                int color = colorFlag == null ? Color.BLACK : colorFlag.equals("0") ? Color.RED : getResources().getColor(R.color.bule_color);
                // Formatting runs after the fallback, so "--" also passes through
                // TradeSession.formatField for that column's key.
                values[n] = TradeSession.formatField(this.fieldKeys[n], values[n]);
                colors[n] = color;
              }
              tableRow.values = values;
              tableRow.colors = colors;
              list.add(tableRow);
            }
            // Rows are written starting at startPosition: 0 after a refresh, or the start passed
            // to onLoadMore, so load-more pages follow the rows already shown.
            this.table.refreshData(list, this.startPosition);
          }
          return;
        }
        // Copied so the list scroll listener can compare the held rows with the server total.
        this.adapter.totalCount = this.totalCount;
        // Nothing received and nothing held: show the empty image and drop the footer, so the list
        // shows no loading row.
        if ((rowCount == 0) && (this.rows.size() == 0))
        {
          this.emptyImage.setVisibility(View.VISIBLE);
          this.listView.removeFooterView(this.adapter.footerView);
          return;
        }
        this.emptyImage.setVisibility(View.INVISIBLE);
        // When the held rows plus this reply reach the total, for example 20 held and 5 received
        // with a total of 25, the footer is removed because no page is left.
        if (this.rows.size() + rowCount >= this.totalCount)
          this.listView.removeFooterView(this.adapter.footerView);
        if (rowCount > 0)
        {
          for (int i = 0; i < rowCount; i++)
          {
            // Values follow fieldKeys order, and a missing key becomes an empty string here, not
            // "--" as in table mode.
            String[] values = new String[this.fieldKeys.length];
            for (int j = 0; j < this.fieldKeys.length; j++)
            {
              values[j] = (result.getString(i, this.fieldKeys[j]) == null ? "" : result.getString(i, this.fieldKeys[j]));
            }
            String colorFlag = result.getString(i, "1026");
            // Without a black case, a row with no "1026" value is shown in the blue color. getView
            // shows the buy icon only for red rows.
            int color = (colorFlag != null) && (colorFlag.equals("0")) ? Color.RED : getResources().getColor(R.color.bule_color);
            // For this category the fifth column is recomputed as price times amount from columns
            // 2 and 3, scaled to two places rounding up, away from zero. For
            // example, 1.234 × 3 = 3.702 becomes 3.71. Non-numeric text in either column leaves
            // the fifth column as received.
            if (this.category == 12146)
            {
              // Index 2 and 3 are price and amount in historyMatchCodes order. For example, 1.234
              // × 3 = 3.702 becomes 3.71 with ROUND_UP. Non-numeric text leaves index 4 as
              // received.
              String price = values[2];
              String amount = values[3];
              try
              {
                values[4] = new BigDecimal(price).multiply(new BigDecimal(amount)).setScale(2, BigDecimal.ROUND_UP).toString();
              }
              catch (NumberFormatException e)
              {
              }
            }
            this.rows.add(values);
            this.rowColors.add(new Integer(color));
          }
        }
        // Redraws the list from the appended rows and rowColors.
        this.adapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Gives the header the title chosen in init and this activity as its click listener. The flags
   * value is passed through unchanged.
   */
  @Override
  public final void configureHeader(Context context, DzhHeader.HeaderConfig config)
  {
    config.flags = 40;
    config.clickListener = this;
    config.title = this.title;
  }

  
  public final void setHeader(DzhHeader header)
  {
    this.header = header;
  }

  /**
   * Tag 0 closes the activity. Every click is reported as handled.
   */
  @Override
  public final boolean onHeaderClick(View view)
  {
    if (((Integer)view.getTag()).intValue() == 0)
      finish();
    return true;
  }

  /**
   * After the base class changes the look, the header redraws itself to match.
   */
  @Override
  protected void changeLookFace(LookFace lookFace)
  {
    super.changeLookFace(lookFace);
    this.header.refreshLookFace();
  }

  // clears the loaded rows before a new query
  static void resetQuery(MarginQuery query)
  {
    // Table mode goes back to the first page of 20 rows and empties the table. List mode replaces
    // rows and rowColors with empty vectors, so the next request starts at row 0.
    if (AppConfig.getListShowMode() == 0)
    {
      query.startPosition = 0;
      query.pageSize = 20;
      query.table.clearData();
      return;
    }
    query.rows = new Vector<>();
    query.rowColors = new Vector<>();
    // Removing the footer first keeps it to one footer whether or not an earlier reply had already
    // removed it.
    query.listView.removeFooterView(query.adapter.footerView);
    query.listView.addFooterView(query.adapter.footerView);
  }

  // requests a single row for the given stock code
  static void searchCode(MarginQuery query, String code)
  {
    if (TradeSession.isLoggedIn())
    {
      TradeResult request = TradeSession.createRequest("" + query.category);
      int category = query.category;
      // Only 12152 and 12154 put the code under "1036", with start 0 and count 1. This runs after
      // resetQuery, so in table mode the row lands at position 0, and pageSize 20 against a
      // one-row reply sets hasMore false when the total is unknown.
      if (category != 12152)
      {
        if (category == 12154)
          request.put("1036", code).put("1206", 0).put("1277", 1);
      }
      else
      {
        request.put("1036", code).put("1206", 0).put("1277", 1);
      }
      // Replaces queryRequest, so the paged query's later replies are ignored and only this
      // search's reply is shown.
      Packet2[] packets = { new Packet2(request.getData()) };
      query.queryRequest = new TradeRequest2(packets);
      query.registRequestListener(query.queryRequest);
      query.sendRequest(query.queryRequest, true);
    }
  }

  /**
   * View holder for a category 12522 list row, stored in the row view's tag so recycled rows skip
   * the findViewById calls.
   */
  private final class XgzqRowHolder
  {
    TextView text1;
    TextView text2;
    TextView text3;
    TextView text4;

    private XgzqRowHolder()
    {
    }
  }

  /**
   * View holder for a category 12510 list row of five values, stored in the row view's tag.
   */
  private final class XgpsRowHolder
  {
    TextView text1;
    TextView text2;
    TextView text3;
    TextView text4;
    TextView text5;

    private XgpsRowHolder()
    {
    }
  }

  /**
   * View holder for the 12142 and 12146 list rows, showing five values and a buy or sell icon.
   */
  private final class MatchRowHolder
  {
    TextView nameText;
    TextView timeText;
    TextView priceText;
    TextView avgPriceText;
    TextView amountText;
    ImageView buyOrSellImage;

    private MatchRowHolder()
    {
    }
  }

  /**
   * View holder for the 12138 and 12144 list rows, showing seven values and a buy or sell icon.
   */
  private final class EntrustRowHolder
  {
    TextView dateText;
    TextView nameText;
    TextView codeText;
    TextView priceText;
    TextView amountText;
    TextView statusText;
    TextView extraText;
    ImageView buyOrSellImage;

    private EntrustRowHolder()
    {
    }
  }

  /**
   * List-mode adapter that reads the outer rows and rowColors directly. It must be built after
   * inflater is set, because footerView is inflated as a field initializer.
   */
  final class QueryAdapter extends BaseAdapter
  {
    /**
     * Server total copied in handleResponse, -1 when unknown. The scroll listener reads it to
     * decide whether to fetch more.
     */
    int totalCount = 0;
    View footerView = MarginQuery.this.inflater.inflate(R.layout.trade_list_footer, null);
    private int category;

    public QueryAdapter(int category)
    {
      this.category = category;
    }

    @Override
    public final int getCount()
    {
      // The count covers data rows only; the footer is added to the ListView, not counted here.
      return MarginQuery.this.rows.size();
    }

    @Override
    public final Object getItem(int position)
    {
      return MarginQuery.this.rows.get(position);
    }

    /**
     * Picks the row layout from the activity's category, which does not change after init. A
     * recycled convertView therefore always carries the holder type made by the same branch.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
      if ((MarginQuery.this.category == 12138) || (MarginQuery.this.category == 12144))
      {
        EntrustRowHolder holder;
        if (convertView == null)
        {
          convertView = MarginQuery.this.inflater.inflate(R.layout.trade_query_wt_item, null);
          holder = new EntrustRowHolder();
          holder.dateText = ((TextView)convertView.findViewById(R.id.tv_1));
          holder.nameText = ((TextView)convertView.findViewById(R.id.tv_2));
          holder.codeText = ((TextView)convertView.findViewById(R.id.tv_3));
          holder.priceText = ((TextView)convertView.findViewById(R.id.tv_4));
          holder.amountText = ((TextView)convertView.findViewById(R.id.tv_5));
          holder.statusText = ((TextView)convertView.findViewById(R.id.tv_6));
          holder.extraText = ((TextView)convertView.findViewById(R.id.tv_7));
          holder.buyOrSellImage = ((ImageView)convertView.findViewById(R.id.img_buyorsell));
          convertView.setTag(holder);
        }
        else
        {
          holder = (EntrustRowHolder)convertView.getTag();
        }
        // Reads indexes 0 to 6, so these rows need seven values, which entrustColumns and
        // historyEntrustColumns with their code arrays provide.
        holder.dateText.setText(MarginQuery.this.rows.get(position)[0]);
        holder.nameText.setText(MarginQuery.this.rows.get(position)[1]);
        holder.codeText.setText(MarginQuery.this.rows.get(position)[2]);
        holder.priceText.setText(MarginQuery.this.rows.get(position)[3]);
        holder.amountText.setText(MarginQuery.this.rows.get(position)[4]);
        holder.statusText.setText(MarginQuery.this.rows.get(position)[5]);
        holder.extraText.setText(MarginQuery.this.rows.get(position)[6]);
        holder.dateText.setTextColor(MarginQuery.this.rowColors.get(position).intValue());
        holder.nameText.setTextColor(MarginQuery.this.rowColors.get(position).intValue());
        holder.codeText.setTextColor(MarginQuery.this.rowColors.get(position).intValue());
        holder.priceText.setTextColor(MarginQuery.this.rowColors.get(position).intValue());
        holder.amountText.setTextColor(MarginQuery.this.rowColors.get(position).intValue());
        holder.statusText.setTextColor(MarginQuery.this.rowColors.get(position).intValue());
        holder.extraText.setTextColor(MarginQuery.this.rowColors.get(position).intValue());
        // Red marks rows whose "1026" value was "0" and gets the wt_buy_small drawable; any other
        // color gets wt_sell_small.
        if (MarginQuery.this.rowColors.get(position).intValue() == Color.RED)
          holder.buyOrSellImage.setBackgroundResource(R.drawable.wt_buy_small);
        else
          holder.buyOrSellImage.setBackgroundResource(R.drawable.wt_sell_small);
      }
      else if ((MarginQuery.this.category == 12142) || (MarginQuery.this.category == 12146))
      {
        MatchRowHolder holder;
        if (convertView == null)
        {
          convertView = MarginQuery.this.inflater.inflate(R.layout.trade_query_cj_item, null);
          holder = new MatchRowHolder();
          holder.nameText = ((TextView)convertView.findViewById(R.id.tv_1));
          holder.timeText = ((TextView)convertView.findViewById(R.id.tv_2));
          holder.priceText = ((TextView)convertView.findViewById(R.id.tv_3));
          holder.avgPriceText = ((TextView)convertView.findViewById(R.id.tv_4));
          holder.amountText = ((TextView)convertView.findViewById(R.id.tv_5));
          holder.buyOrSellImage = ((ImageView)convertView.findViewById(R.id.img_buyorsell));
          convertView.setTag(holder);
        }
        else
        {
          holder = (MatchRowHolder)convertView.getTag();
        }
        // Reads indexes 0 to 4, the five values that the match column sets provide. For 12146,
        // index 4 holds the amount recomputed in handleResponse.
        holder.nameText.setText(MarginQuery.this.rows.get(position)[0]);
        holder.timeText.setText(MarginQuery.this.rows.get(position)[1]);
        holder.priceText.setText(MarginQuery.this.rows.get(position)[2]);
        holder.avgPriceText.setText(MarginQuery.this.rows.get(position)[3]);
        holder.amountText.setText(MarginQuery.this.rows.get(position)[4]);
        holder.nameText.setTextColor(MarginQuery.this.rowColors.get(position).intValue());
        holder.timeText.setTextColor(MarginQuery.this.rowColors.get(position).intValue());
        holder.priceText.setTextColor(MarginQuery.this.rowColors.get(position).intValue());
        holder.avgPriceText.setTextColor(MarginQuery.this.rowColors.get(position).intValue());
        holder.amountText.setTextColor(MarginQuery.this.rowColors.get(position).intValue());
        if (MarginQuery.this.rowColors.get(position).intValue() == Color.RED)
          holder.buyOrSellImage.setBackgroundResource(R.drawable.wt_buy_small);
        else
          holder.buyOrSellImage.setBackgroundResource(R.drawable.wt_sell_small);
      }
      else if (MarginQuery.this.category == 12510)
      {
        XgpsRowHolder holder;
        if (convertView == null)
        {
          convertView = MarginQuery.this.inflater.inflate(R.layout.trade_query_xgps_item, null);
          holder = new XgpsRowHolder();
          holder.text1 = ((TextView)convertView.findViewById(R.id.tv_1));
          holder.text2 = ((TextView)convertView.findViewById(R.id.tv_2));
          holder.text3 = ((TextView)convertView.findViewById(R.id.tv_3));
          holder.text4 = ((TextView)convertView.findViewById(R.id.tv_4));
          holder.text5 = ((TextView)convertView.findViewById(R.id.tv_5));
          convertView.setTag(holder);
        }
        else
        {
          holder = (XgpsRowHolder)convertView.getTag();
        }
        // These rows set no text color, so rowColors is not used for category 12510 or 12522.
        holder.text1.setText(MarginQuery.this.rows.get(position)[0]);
        holder.text2.setText(MarginQuery.this.rows.get(position)[1]);
        holder.text3.setText(MarginQuery.this.rows.get(position)[2]);
        holder.text4.setText(MarginQuery.this.rows.get(position)[3]);
        holder.text5.setText(MarginQuery.this.rows.get(position)[4]);
      }
      else if (MarginQuery.this.category == 12522)
      {
        XgzqRowHolder holder;
        if (convertView == null)
        {
          convertView = MarginQuery.this.inflater.inflate(R.layout.trade_query_xgzq_item, null);
          holder = new XgzqRowHolder();
          holder.text1 = ((TextView)convertView.findViewById(R.id.tv_1));
          holder.text2 = ((TextView)convertView.findViewById(R.id.tv_2));
          holder.text3 = ((TextView)convertView.findViewById(R.id.tv_3));
          holder.text4 = ((TextView)convertView.findViewById(R.id.tv_4));
          convertView.setTag(holder);
        }
        else
        {
          holder = (XgzqRowHolder)convertView.getTag();
        }
        holder.text1.setText(MarginQuery.this.rows.get(position)[0]);
        holder.text2.setText(MarginQuery.this.rows.get(position)[1]);
        holder.text3.setText(MarginQuery.this.rows.get(position)[2]);
        holder.text4.setText(MarginQuery.this.rows.get(position)[3]);
      }
      return convertView;
    }

    @Override
    public final long getItemId(int position)
    {
      // The row position doubles as the id; rows have no other stable key.
      return position;
    }
  }

  /**
   * One listener shared by the query button, the code search button and both date rows,
   * dispatching on the clicked view's id.
   */
  final class ButtonClickListener
    implements View.OnClickListener
  {
    ButtonClickListener()
    {
    }

    @Override
    public final void onClick(View v)
    {
      int i = v.getId();
      if (i == R.id.btn_query)
      {
        // Resetting first makes the new query start from the first row instead of appending to the
        // old result.
        MarginQuery.resetQuery(MarginQuery.this);
        MarginQuery.this.sendRequest(true);
        return;
      }
      if (i == R.id.btn_codesearch)
      {
        // Input shorter than six characters is rejected with a toast; otherwise the text is sent
        // as typed.
        if (MarginQuery.this.codeEdit.getText().toString().length() < 6)
        {
          MarginQuery.this.showShortToast("请输入完整的6位代码！");
          return;
        }
        MarginQuery.resetQuery(MarginQuery.this);
        MarginQuery.searchCode(MarginQuery.this, MarginQuery.this.codeEdit.getText().toString());
        return;
      }
      if (i == R.id.ll_start_date)
      {
        int year = MarginQuery.this.startYear;
        int month = MarginQuery.this.startMonth;
        int day = MarginQuery.this.startDay;
        // Opens at the stored start date, converting the 1-based month back to the picker's
        // 0-based month. The pick goes to startDateListener.
        new DatePickerDialog(MarginQuery.this, DatePickerDialog.THEME_HOLO_LIGHT, MarginQuery.this.startDateListener, MarginQuery.this.startYear, MarginQuery.this.startMonth - 1, MarginQuery.this.startDay).show();
        return;
      }
      if (i == R.id.ll_end_date)
      {
        int year = MarginQuery.this.endYear;
        int month = MarginQuery.this.endMonth;
        int day = MarginQuery.this.endDay;
        // Same as the start picker, for the end date through endDateListener.
        new DatePickerDialog(MarginQuery.this, DatePickerDialog.THEME_HOLO_LIGHT, MarginQuery.this.endDateListener, MarginQuery.this.endYear, MarginQuery.this.endMonth - 1, MarginQuery.this.endDay).show();
      }
    }
  }
}
