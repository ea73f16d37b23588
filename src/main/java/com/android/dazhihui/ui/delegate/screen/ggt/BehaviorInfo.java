/*
 * Shows one of four record lists from the trade server, chosen by radio buttons, with an optional
 * five-character code filter and, for some flags, a date range. Each trigger (radio switch, full
 * code entry, search key, query button, range tab, date selector result, table load-more, list
 * pull-up) sets the shared paging fields and calls queryTradeList or queryBehaviorList. Those
 * methods build a TradeSession request, tag it with the business code and send it. handleResponse
 * parses the rows and appends them to both the table and the list adapter at the same offset. The
 * column sets must be loaded before the adapter or any reset is used, which the one-time pre-draw
 * setup does before the first query.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.ggtnew.GgtEntrustNew;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
import com.android.dazhihui.ui.delegate.adapter.InfoQueryAdapter;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.QueryParams;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.HistoryDateSelecteActivity;
import com.android.dazhihui.ui.delegate.screen.ggtnew.BehaviorDeclareNew;
import com.android.dazhihui.ui.delegate.screen.ggtnew.ParamMapHolder;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class BehaviorInfo extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    /**
     * The four business-type buttons, which map to behavior_bt1..bt4 and to the codes H66, H63,
     * H65 and H64 in checkedListener. Their labels are replaced when marketType is 1.
     */
    RadioButton bonusRadio, holdRadio, allotRadio, publicOfferRadio;

    private DzhHeader header;
    /**
     * Limited to five characters; once it holds exactly five, the text watcher starts a query.
     */
    EditText codeEdit;

    private TextView weekText;
    private TextView oneMonthText;
    private TextView threeMonthText;
    private TextView dateShowText;
    private LinearLayout dateLayout;
    private ImageView      dateImage;

    /**
     * Read only when totalCount is -1. It is true when the last reply filled the page exactly,
     * e.g. pageSize 20 with 20 rows gives true and 13 rows gives false.
     */
    boolean hasMoreData;

    // 表格控件，包括了表头和数据
    TableLayoutGroup tableGroup;

    DzhRefreshListView refreshList;
    ListView listView;

    /**
     * ORIGINAL shows the pull-to-refresh list and hides the table; header button 2 flips it.
     */
    private ViewMode viewMode = ViewMode.ORIGINAL;

    private InfoQueryAdapter adapter;

    /**
     * The latest request handles. handleResponse, netException and handleTimeout ignore callers
     * that are neither of these.
     */
    private TradeRequest2 declareRequest;
    private TradeRequest2 tradeRequest;

    /**
     * Months here are 1-based, while DatePickerDialog uses 0-based months, hence the -1 when
     * opening a picker and the ++ in its listener.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;
    private TextView startDateText;
    private TextView endDateText;
    private LinearLayout startDateLayout;
    private LinearLayout endDateLayout;
    private Button queryButton;

    /**
     * Its visibility decides whether the start-not-after-end check runs before a query.
     */
    private LinearLayout timePickerLayout;
    private View divider;
    String stockCode;

    /**
     * 0 is week, 1 is one month, 2 is three months and -1 is a custom range from the date
     * selector. Clicking the tab that is already selected returns early.
     */
    int rangeIndex = -1;
    /**
     * Day offsets for TradeSession.getDateString; -6 through 0 gives a seven-day window that
     * includes today.
     */
    private final int todayOffset = 0;
    private final int weekOffset = -6;

    /**
     * A non-zero value replaces the default offset used by the matching range tab.
     */
    private int weekDaysBack = 0;
    private int oneMonthDaysBack = 0;
    private int threeMonthDaysBack = 0;

    /**
     * Dates kept as yyyyMMdd digit strings and sent as fields 1022 and 1023. Both have eight
     * digits, so the string compareTo in the query methods orders them as dates.
     */
    private String startDate = "";
    private String endDate = "";
    /**
     * Read from the intent extras. An accountType of "21" selects market parameter 1 in both query
     * methods.
     */
    String accountType;
    String accountCode;

    /**
     * Makes the pre-draw listener run its setup only once, on the first draw.
     */
    boolean initialized = false;

    /**
     * Parallel arrays from the dictionary: headerColumns[i] is the label for the result field
     * fieldNames[i].
     */
    String[] headerColumns;
    String[] fieldNames;

    /**
     * Set by row clicks on the table.
     */
    int selectedRowIndex;
    /**
     * From the "sh_sz_type" extra. A value of 1 relabels the radios, and the value is passed on to
     * BehaviorDeclareNew.
     */
    int marketType;
    /**
     * The current business code. It is also stored as the request's data so handleResponse can
     * drop replies for a type that is no longer selected.
     */
    String bussType;
    /**
     * Sent as field 1277: 20 for a first page and 10 for each later page.
     */
    int pageSize = 20;
    /**
     * Next offset for a pull-up on the list. Each load adds pageSize, e.g. 20, then 30, then 40.
     */
    protected int pageOffset = 20;
    /**
     * Sent as field 1206, and used as the insert position for both the table and the adapter.
     */
    int requestOffset = 0;

    /**
     * Row count of the latest successful reply.
     */
    protected int resultCount = 0;
    // 服务器返回的总的条目数量，用来判断分页的。-1表示服务器没有返回这个值
    protected int totalCount = -1;
    private int[][] cachedCells = null;

    TableLayoutGroup.TableRow2 selectedRow;

    private int pageIndex = 0;
    private String[][] cachedRows = null;

    /**
     * A radio group reports both the button that turns off and the one that turns on. The
     * unchecked call returns, so each switch sends one query. resetPaging clears the old adapter
     * before loadSecondColumns builds a new one, and the H63 branch then swaps in the first column
     * set.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(!isChecked)return;
            resetPaging();
            loadSecondColumns();
            int id = buttonView.getId();
            if(id == R.id.behavior_bt1){
                bussType = "H66";
                queryTradeList();
            }else if(id == R.id.behavior_bt2){
                bussType = "H63";
                loadFirstColumns();
                queryBehaviorList();
            }else if(id == R.id.behavior_bt3){
                bussType = "H65";
                queryTradeList();
            }else if(id == R.id.behavior_bt4){
                bussType = "H64";
                queryTradeList();
            }

        }
    };
    /**
     * Handles the query button, the two date layouts and the calendar image.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int vid = v.getId();
            if (vid == R.id.btn_query) {
                search();
            } else if (vid == R.id.ll_start_date) {
                // Months are converted back to the picker's 0-based index.
                new DatePickerDialog(BehaviorInfo.this, AlertDialog.THEME_HOLO_LIGHT, startDateSetListener, startYear, startMonth - 1, startDay).show();
            } else if (vid == R.id.ll_end_date) {
                new DatePickerDialog(BehaviorInfo.this, AlertDialog.THEME_HOLO_LIGHT, endDateSetListener, endYear, endMonth - 1, endDay).show();
            } else if (vid == R.id.img_date) {
                Intent intent = new Intent();
                intent.setClass(BehaviorInfo.this, HistoryDateSelecteActivity.class);
                // The calendar image passes the current range; the chosen range returns to
                // onActivityResult with request code 1.
                intent.putExtra("parm_sDate", NumberUtils.formatDate(BehaviorInfo.this.startDate));
                intent.putExtra("parm_eDate", NumberUtils.formatDate(BehaviorInfo.this.endDate));
                BehaviorInfo.this.startActivityForResult(intent, 1);
            }
        }
    };
    /**
     * Only updates the start fields and label; nothing is queried until a query is triggered. E.g.
     * year 2024, picker month 2 and day 5 become month 3 and startDate "20240305".
     */
    private DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker dp, int startyear, int startmonth, int startday) {
            startYear = startyear;
            startMonth = ++startmonth;
            startDay = startday;
            startDateText.setText(new StringBuilder().append(startYear).append("-")
                    .append(startMonth).append("-").append(startDay));
            startDate = String.valueOf(startYear * 10000 + startMonth * 100 + startDay);
        }
    };
    /**
     * Mirrors the start listener for the end date. E.g. 2024, month index 11 and day 31 give
     * "20241231".
     */
    private DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker dp, int endyear, int endmonth, int endday) {
            endYear = endyear;
            endMonth = ++endmonth;
            endDay = endday;
            endDateText.setText(new StringBuilder().append(endYear).append("-")
                    .append(endMonth).append("-").append(endDay));
            endDate = String.valueOf(endYear * 10000 + endMonth * 100 + endDay);
        }
    };

    /**
     * Builds request 12818 for the current bussType from the account, code filter, paging and date
     * fields, tags it with bussType, and sends it with the extra flag set to true.
     */
    final void queryTradeList() {
        // Without account data, only flag 8653 continues, with empty strings in place of the
        // nulls; any other flag shows a toast and sends nothing.
        if (accountType == null || accountCode == null) {
            if (8653 != AppConfig.getFlag()) {
                showShortToast("没有股东账号，无法完成搜索。");
                return;
            }
            else {
                accountType = accountType == null ? "" : accountType;
                accountCode = accountCode == null ? "" : accountCode;
            }
        }

        //时间比较
        if(timePickerLayout.getVisibility() == View.VISIBLE && startDate.compareTo(endDate) > 0){
            // Runs only while the date row is shown. E.g. start "20240310" and end "20240301"
            // compare greater, so a prompt appears and no request is sent.
            promptTrade("　　起始日期不能比结束日期晚。");
            return;
        }

        // Any entry that is not exactly five characters is sent as an empty code, so a partial
        // entry queries without a code filter.
        stockCode = codeEdit.getText().toString();
        if (stockCode == null || stockCode.length() != 5) {
            stockCode = "";
        }

        // Field 1738 carries bussType, so the reply belongs to the selected radio; 1206 and 1277
        // carry the offset and page size.
        TradeResult traderesult = TradeSession.newRequest("12818")
                .put("1021", accountType)
                .put("1019", accountCode)
                .put("1036", stockCode)
                .putInt("1206", requestOffset)
                .putInt("1277", pageSize)
                .put("1022", startDate)
                .put("1023", endDate)
                .put("1738", bussType)
                .put("2315", "3");
        // accountType is non-null here, because the null case either returned or was replaced with
        // an empty string above.
        GgtEntrustNew.putMarketParam(accountType.equals("21") ? 1 : 0, traderesult);

        Packet2[] packets = new Packet2[]{new Packet2(traderesult.toBytes())};
        this.tradeRequest = new TradeRequest2(packets);
        // The tag lets handleResponse compare the reply with the bussType current at that moment.
        this.tradeRequest.data = bussType;
        registRequestListener(this.tradeRequest);
        sendRequest(tradeRequest, true);

    }
    /**
     * Same checks and fields as queryTradeList, but it builds request 12816, sends no field 1738,
     * tags the request with a fixed H63 and calls sendRequest without the extra flag.
     */
    final void queryBehaviorList() {
        if (accountType == null || accountCode == null) {
            if (8653 != AppConfig.getFlag()) {
                showShortToast("没有股东账号，无法完成搜索。");
                return;
            }
            else {
                accountType = accountType == null ? "" : accountType;
                accountCode = accountCode == null ? "" : accountCode;
            }
        }

        //时间比较
        if(timePickerLayout.getVisibility() == View.VISIBLE && startDate.compareTo(endDate) > 0){
            promptTrade("　　起始日期不能比结束日期晚。");
            return;
        }
        stockCode = codeEdit.getText().toString();
        if (stockCode == null || stockCode.length() != 5) {
            stockCode = "";
        }
        TradeResult traderesult = TradeSession.newRequest("12816")
                .put("1021", accountType)
                .put("1019", accountCode)
                .put("1036", stockCode)
                .putInt("1206", requestOffset)
                .putInt("1277", pageSize)
                .put("1022", startDate)
                .put("1023", endDate)
                .put("2315", "3");
        GgtEntrustNew.putMarketParam(accountType.equals("21") ? 1 : 0,
                traderesult);

        Packet2[] packets = new Packet2[]{new Packet2(traderesult.toBytes())};
        this.declareRequest = new TradeRequest2(packets);
        // Matches the bussType set by the second radio; if the user has switched away,
        // handleResponse drops the reply.
        this.declareRequest.data = "H63";
        registRequestListener(this.declareRequest);
        sendRequest(this.declareRequest);
    }

    /**
     * Reads the code, hides the keyboard, resets paging and dispatches on bussType. bussType must
     * already be set, which the pre-draw setup does.
     */
    final void search() {
        stockCode = codeEdit.getText().toString();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                codeEdit.getWindowToken(), 0);
        resetPaging();
        if(bussType.equals("H63")){
            queryBehaviorList();
        }else{
            queryTradeList();
        }
    }

    /**
     * Builds the layout in a fixed order: header and radios, date controls that depend on the
     * flag, table styling and loading callbacks, the one-time pre-draw setup, code-edit listeners,
     * and finally the radio listeners.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.hgt_behaviorinfo_layout);
        header = (DzhHeader) findViewById(R.id.behaviorInfo_mainmenu_upbar);
        header.setup(this, this);

        bonusRadio = (RadioButton) findViewById(R.id.behavior_bt1);
        holdRadio = (RadioButton) findViewById(R.id.behavior_bt2);
        allotRadio = (RadioButton) findViewById(R.id.behavior_bt3);
        publicOfferRadio = (RadioButton) findViewById(R.id.behavior_bt4);
        divider = findViewById(R.id.behaviorInfo_line);
        divider.setVisibility(View.VISIBLE);
        codeEdit = (EditText) findViewById(R.id.behaviorInfo_inputCodeEdt);

        // 初始化历史查询时间
        timePickerLayout = (LinearLayout) findViewById(R.id.timePickerLayout);

        // Flags 8661 and 8615 inflate start/end pickers, and 8615 also hides their query button.
        // Flags 8677 and 8606 inflate range tabs instead. Any other flag inflates neither into the
        // date row.
        if (AppConfig.getFlag() == 8661) {
            // 历史成交查询
            timePickerLayout.setVisibility(View.VISIBLE);
            initDateQuery();
        } else if (AppConfig.getFlag() == 8615) {
            timePickerLayout.setVisibility(View.VISIBLE);
            initDateQuery();
            // queryButton is assigned inside initDateQuery, so this line must follow that call.
            queryButton.setVisibility(View.GONE);
        } else if (AppConfig.getFlag() == 8677||AppConfig.getFlag()==8606) {

            // 初始化历史成交查询
            timePickerLayout.setVisibility(View.VISIBLE);
            View v = LayoutInflater.from(this).inflate(
                    R.layout.fund_trade_search_layout, timePickerLayout);
            weekText = (TextView) v.findViewById(R.id.week);
            oneMonthText = (TextView) v.findViewById(R.id.one_month);
            threeMonthText = (TextView) v.findViewById(R.id.three_month);
            DateRangeClickListener listener = new DateRangeClickListener();
            weekText.setOnClickListener(listener);
            oneMonthText.setOnClickListener(listener);
            threeMonthText.setOnClickListener(listener);
            dateImage = (ImageView) v.findViewById(R.id.img_date);
            dateImage.setOnClickListener(clickListener);
            dateLayout = (LinearLayout) v.findViewById(R.id.ll_date);
            dateShowText = (TextView) v.findViewById(R.id.date_show_tv);

            // 历史成交查询
            startDate = TradeSession.getDateString(-31);
            endDate = TradeSession.getDateString(todayOffset);
            rangeIndex = 1;
            oneMonthText.setBackgroundResource(R.drawable.card_item_history_date_selector);
            oneMonthText.setTextColor(0xffffffff);
            showDateRange();
        }

        // 初始化表格
        tableGroup = (TableLayoutGroup) findViewById(R.id.behaviorInfo_framelayout);
        refreshList = (DzhRefreshListView) findViewById(R.id.cardlist_listview);
        // 设置表头
        tableGroup.setHeaderColumn(headerColumns);
        tableGroup.setPullDownLoading(false);

        tableGroup.setColumnClickable(null);
        tableGroup.setContinuousLoading(true);
        // 设置表格的属性
        tableGroup.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        tableGroup.setDrawHeaderSeparateLine(false);
        tableGroup.setHeaderTextColor(getResources().getColor(R.color.gray));
        tableGroup.setHeaderFontSize(getResources().getDimension(
                R.dimen.font_smaller));
        tableGroup.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        tableGroup.setLeftPadding(25);
        tableGroup.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableGroup.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableGroup.setStockNameColor(getResources().getColor(R.color.list_header_text_color));

        // onRefresh reloads from offset 0 with 20 rows. onLoadMore uses the table's current row
        // count as the next offset.
        tableGroup.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public void onRefresh() {
                pageSize = 20;
                requestOffset = 0;
                if (bussType.equals("H63"))
                    queryBehaviorList();
                else
                    queryTradeList();
            }

            @Override
            public void onLoadMore(int currentCount) {

                // When the server gave no total, hasMoreData decides whether to load more. With a
                // total, e.g. 45: a count of 40 requests offset 40 with size 10, and a count of 50
                // stops loading.
                if (totalCount == -1) {
                    if (!hasMoreData) {
                        tableGroup.finishLoading();
                        return;
                    } else {
                        pageSize = 10;
                        requestOffset = currentCount;
                        if (bussType.equals("H63"))
                            queryBehaviorList();
                        else
                            queryTradeList();
                    }
                    return;
                }
                if (currentCount >= totalCount) {
                    tableGroup.finishLoading();
                    return;
                }
                pageSize = 10;
                requestOffset = currentCount;
                if (bussType.equals("H63"))
                    queryBehaviorList();
                else
                    queryTradeList();
            }

        });
        // 设置表格的单击监听器，记录单击的行号和引用
        tableGroup.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {

            public void onRowSelected(TableLayoutGroup.TableRow2 row) {
            }

            @Override
            public void onRowClick(TableLayoutGroup.TableRow2 sr, int position) {
                // Only records the click; nothing in this class acts on the stored row.
                selectedRowIndex = position;
                selectedRow = sr;
            }

            @Override
            public void onRowLongClick(TableLayoutGroup.TableRow2 sr, int position) {
            }

            @Override
            public void onColumnClick(int columnId) {
            }

        });
        // 首次绘制时读取启动参数并发起查询
        divider.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener stays registered and returns true on every pass, so this
                        // flag limits the setup to the first draw. getExtras is read as non-null
                        // here.
                        if (!initialized) {
                            pageSize = 20;
                            initialized = true;


                            Bundle extras = getIntent().getExtras();
                            marketType = extras.getInt("sh_sz_type");
                            accountType = extras.getString("AccountType");
                            accountCode = extras.getString("AccountCode");
                            // For market type 1, gt flags 10 and 11 keep all four labelled
                            // buttons. Other gt flags hide the third button and relabel the
                            // fourth.
                            if(marketType == 1){
                                if(AppConfig.getGtFlag() == 10|| AppConfig.getGtFlag() == 11){
                                    bonusRadio.setText("红利选择权");
                                    holdRadio.setText("收购保管");
                                    allotRadio.setText("供股申报");
                                    publicOfferRadio.setText("公开配售");
                                }else{
                                    allotRadio.setVisibility(View.GONE);
                                    bonusRadio.setText("红利选择权");
                                    holdRadio.setText("收购保管");
                                    publicOfferRadio.setText("配股认购");
                                }
                            }
                            // Initial type H66 matches the first radio's code in checkedListener.
                            bussType = "H66";
                            stockCode = extras.getString("code");
                            refreshList.setScrollingWhileRefreshingEnabled(true);
                            // Pulling from the end of the list loads the next page rather than
                            // refreshing the top.
                            refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                            refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                                @Override
                                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                                    // E.g. totalCount 35 with pageOffset 20 requests offset 20 and
                                    // size 10 and moves pageOffset to 30; the next pull uses 30
                                    // and moves it to 40; at 40 there is nothing left, so the
                                    // spinner is closed 100 ms later.
                                    if (totalCount == -1) {
                                        if (!hasMoreData) {
                                            new Handler().postDelayed(
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            refreshList.finishRefresh(true);
                                                        }

                                                    }, 100L);
                                            return;
                                        } else {
                                            pageSize = 10;
                                            requestOffset = pageOffset;
                                            pageOffset += pageSize;
                                            if (bussType.equals("H63"))
                                                queryBehaviorList();
                                            else
                                                queryTradeList();
                                        }
                                    } else if (pageOffset < totalCount) {
                                        pageSize = 10;
                                        requestOffset = pageOffset;
                                        pageOffset += pageSize;
                                        if (bussType.equals("H63"))
                                            queryBehaviorList();
                                        else
                                            queryTradeList();
                                    } else {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                refreshList.finishRefresh(true);
                                            }

                                        }, 100L);
                                    }
                                }
                            });

                            // listView must be assigned before loadSecondColumns, because
                            // setupAdapter attaches the adapter to it.
                            listView = refreshList
                                    .getRefreshableView();
                            // Starts in list mode, with the table hidden.
                            applyViewMode(ViewMode.ORIGINAL);
                            loadSecondColumns();

                            // The text watcher was already attached in init, so setText with five
                            // characters starts the query itself. The check below therefore
                            // queries only when no valid code was passed, which avoids a second
                            // request.
                            if (stockCode != null
                                    && stockCode.length() == 5) {
                                codeEdit.setText(stockCode);
                                codeEdit.setSelection(codeEdit.getText().length());
                            }
                            if(stockCode == null || stockCode.length() != 5){
                                if(bussType.equals("H63")){
                                    loadFirstColumns();
                                    queryBehaviorList();
                                }else{
                                    loadSecondColumns();
                                    queryTradeList();
                                }
                            }
                        }
                        return true;
                    }
                });

        codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Returning false leaves the IME's default handling of the action in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                return false;
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reached by typing or by setText. The query starts as soon as the fifth character
                // arrives, after hiding the keyboard and clearing the old rows.
                if (s.length() == 5) {
                    stockCode = s.toString();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
                    resetPaging();
                    if(bussType.equals("H63")){
                        loadFirstColumns();
                        queryBehaviorList();
                    }else{
                        loadSecondColumns();
                        queryTradeList();
                    }
                }
            }
        });
        codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        codeEdit.setHint("请输入证券代码");
        codeEdit.setHintTextColor(Color.GRAY);
        // Attached last, after all views they touch exist.
        bonusRadio.setOnCheckedChangeListener(checkedListener);
        holdRadio.setOnCheckedChangeListener(checkedListener);
        allotRadio.setOnCheckedChangeListener(checkedListener);
        publicOfferRadio.setOnCheckedChangeListener(checkedListener);
    }


    /**
     * Entry point for the range tabs and the date selector result; it runs the same path as the
     * search key.
     */
    public final void query() {
        search();
    }

    /**
     * Inflates the start/end pickers into timePickerLayout. The defaults run from six days ago to
     * today, split from yyyyMMdd into year, month and day, e.g. "20240305" gives 2024, 3, 5.
     */
    private void initDateQuery() {
        View v = LayoutInflater.from(this).inflate(
                R.layout.trade_base_history_query_layout, timePickerLayout);
        startDateLayout = (LinearLayout) v.findViewById(R.id.ll_start_date);
        endDateLayout = (LinearLayout) v.findViewById(R.id.ll_end_date);
        startDateText = (TextView) v.findViewById(R.id.tv_start_date);
        endDateText = (TextView) v.findViewById(R.id.tv_end_date);
        queryButton = (Button) v.findViewById(R.id.btn_query);
        startDate = TradeSession.getDateString(weekOffset);
        startYear = Integer.parseInt(startDate.substring(0, 4));
        startMonth = Integer.parseInt(startDate.substring(4, 6));
        startDay = Integer.parseInt(startDate.substring(6, 8));
        startDateText.setText(startYear + "-"
                + startMonth + "-" + startDay);
        endDate = TradeSession.getDateString(todayOffset);
        endYear = Integer.parseInt(endDate.substring(0, 4));
        endMonth = Integer.parseInt(endDate.substring(4, 6));
        endDay = Integer.parseInt(endDate.substring(6, 8));
        endDateText.setText(endYear + "-"
                + endMonth + "-" + endDay);
        queryButton.setOnClickListener(clickListener);
        startDateLayout.setOnClickListener(clickListener);
        endDateLayout.setOnClickListener(clickListener);
    }

    // 显示时间范围
    private void showDateRange() {
        // Parses both yyyyMMdd strings and shows them with the 年/月/日 labels. parseInt drops
        // leading zeros, so "20240305" shows as 2024年3月5日.
        dateLayout.setVisibility(View.VISIBLE);
        String title;
        int sy = Integer.parseInt(startDate.substring(0, 4));
        int sm = Integer.parseInt(startDate.substring(4, 6));
        int sd = Integer.parseInt(startDate.substring(6, 8));
        int ey = Integer.parseInt(endDate.substring(0, 4));
        int em = Integer.parseInt(endDate.substring(4, 6));
        int ed = Integer.parseInt(endDate.substring(6, 8));
        title = new StringBuilder().append(sy).append("年").append(sm).append("月").append(sd).append("日")
                .append("——").append(ey).append("年").append(em).append("月").append(ed).append("日").toString();
        dateShowText.setText(title);
    }

    // 清空列表并重置分页参数
    final void resetPaging() {
        // The adapter must already exist, which the column loaders ensure. totalCount -1 with
        // hasMoreData false stops further loading until a reply proves there is more.
        adapter.clear();
        tableGroup.clearData();
        requestOffset = 0;
        pageIndex = 0;
        pageSize = 20;
        pageOffset = 20;
        totalCount = -1;
        hasMoreData = false;
        tableGroup.postInvalidate();
    }

    // 网络通信成功后回调
    @Override
    public void handleResponse(RequestHandle caller, Response response) {
        //这里刷新数据
        super.handleResponse(caller, response);
        // finishRefresh runs before any early return, so the pull spinner stops even on a failed
        // or stale reply. The checks then run in order: connection, one of this screen's requests,
        // success (else the message in field 21009 is shown), and a tag that still equals
        // bussType.
        TradeResponse2 traderesponse = (TradeResponse2) response;
        Packet2 tp = traderesponse.packet;
        refreshList.finishRefresh(true);
        if (!Packet2.checkConnected(tp, this)) {
            return;
        }
        if (caller != declareRequest&&caller !=tradeRequest) {
            return;
        }
        TradeResult traderesult = TradeResult.parse(tp.payload);
        if (!traderesult.isSuccess()) {
            promptTrade(traderesult.getString("21009"));
            return;
        }
        if (!caller.getData().toString().equals(bussType)) {
            return;
        }
        resultCount = traderesult.getRowCount();
        // An empty reply shows the no-record background only when the table holds no rows; an
        // empty later page keeps the rows already shown.
        if (resultCount == 0 && tableGroup.getDataModel().size() <= 0) {
            tableGroup.setBackgroundResource(R.drawable.norecord);
            listView.setBackgroundResource(R.drawable.norecord);
            return;
        }
        tableGroup.setBackgroundResource(R.drawable.white_shadow_bg);
        listView.setBackgroundColor(getResources().getColor(R.color.white));
        List<TableLayoutGroup.TableRow2> list = new ArrayList<TableLayoutGroup.TableRow2>();
        int[][] colors = new int[resultCount][];
        new StringBuilder();
        if (resultCount > 0) {
            // Field 1289 is the server's total; -1 means it is absent, and then a full page (row
            // count equal to pageSize) sets hasMoreData.
            totalCount = traderesult.getInt("1289");
            if (totalCount == -1) {
                if (resultCount == pageSize) {
                    hasMoreData = true;
                } else {
                    hasMoreData = false;
                }
            }
            int length;
            for (int i = 0; i < resultCount; i++) {
                TableLayoutGroup.TableRow2 tablerow = new TableLayoutGroup.TableRow2();
                String[] values = new String[headerColumns.length];
                int[] color = new int[headerColumns.length];
                for (length = 0; length < headerColumns.length; length++) {
                    try {
                        // A missing or failing field becomes "-", and every value then passes
                        // through TradeSession.formatValue with its field id.
                        values[length] = traderesult.getRowValue(i, fieldNames[length]).trim();
                    } catch (Exception e) {
                        values[length] = "-";
                    }
                    values[length] = TradeSession.formatValue(fieldNames[length], values[length]);
                    color[length] = getResources().getColor(
                            R.color.list_header_text_color);
                }
                tablerow.values = values;  // 表格行的数据
                tablerow.colors = color;    // 字体颜色
                list.add(tablerow);
                colors[i] = color;
            }
            // The table and the adapter both receive the page at requestOffset, so switching view
            // mode shows the same rows.
            saveResult(traderesult, requestOffset);

            tableGroup.refreshData(list, requestOffset);
            adapter.colors = colors;
            adapter.appendResults(traderesult, requestOffset);

        }
    }

    /**
     * Null checks let this run before either view is found.
     */
    private void applyViewMode(ViewMode mode) {
        if(mode == ViewMode.ORIGINAL) {
            if(tableGroup != null)tableGroup.setVisibility(View.GONE);
            if(refreshList != null)refreshList.setVisibility(View.VISIBLE);
        } else {
            if(tableGroup != null)tableGroup.setVisibility(View.VISIBLE);
            if(refreshList != null)refreshList.setVisibility(View.GONE);
        }
    }

    /**
     * Row 0 of dictionary 12817 holds the labels and row 1 holds the field ids. Used for H63;
     * setupAdapter then replaces the list adapter, dropping its rows.
     */
    final void loadFirstColumns() {
        String[][] headers = DictionaryLoader.loadDictionary("12817");
        headerColumns = headers[0];
        fieldNames = headers[1];
        tableGroup.setHeaderColumn(headerColumns);
        tableGroup.postInvalidate();
        setupAdapter();
    }
    /**
     * Same as loadFirstColumns but with dictionary 12819, used for H66, H65, H64 and the first
     * load.
     */
    final void loadSecondColumns() {
        String[][] headers = DictionaryLoader.loadDictionary("12819");
        headerColumns = headers[0];
        fieldNames = headers[1];
        tableGroup.setHeaderColumn(headerColumns);
        tableGroup.postInvalidate();
        setupAdapter();
    }
    /**
     * Creates a new adapter on every column change, so the adapter reference always matches the
     * current headerColumns and fieldNames.
     */
    private void setupAdapter() {
        adapter = new InfoQueryAdapter(this);
        adapter.setColumns(headerColumns, fieldNames);
        adapter.queryType = 10;
        adapter.actionIcon = R.drawable.btn_shenbao;
        listView.setAdapter(adapter);
        adapter.iconClickListener = new InfoQueryAdapter.IconClickListener() {
            @Override
            public void onIconClick(QueryParams params, String[] colNames, String[] actionIds) {
                // An empty 1738 value in the row falls back to the current bussType.
                Hashtable<String, String> map = params.fields;
                String stockCode = Functions.nonNull(map.get("1036"));
                String stockName = Functions.nonNull(map.get("1037"));
                String businessCode = Functions.nonNull(map.get("6034"));
                String behavior = Functions.nonNull(map.get("1738"));
                if(behavior.equals(""))behavior = bussType;
                // The new flow opens BehaviorDeclareNew with the row's full field map and the
                // current columns. Otherwise the code, behavior code and type go back to the
                // caller with result code 100, and this screen closes.
                if (AppConfig.isSupportGgtVersionNew()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("sh_sz_type", marketType);
                    bundle.putString("code", stockCode);
                    bundle.putString("name", stockName);
                    bundle.putString("behaviorCode", businessCode);
                    bundle.putString("bussType", behavior);
                    ParamMapHolder mapHolder = new ParamMapHolder();
                    mapHolder.values = map;
                    bundle.putSerializable("keymap", mapHolder);
                    bundle.putStringArray("headers", headerColumns);
                    bundle.putStringArray("fields", fieldNames);
                    startActivity(BehaviorDeclareNew.class, bundle);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("code", stockCode);
                    intent.putExtra("behaviorCode", businessCode);
                    intent.putExtra("bussType", behavior);
                    setResult(100, intent);
                    finish();
                }
            }
        };
    }

    /**
     * Consumes every touch that reaches the activity itself.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public final boolean onHeaderClick(View v) {
        // Tag 0 closes the screen. Tag 2 flips the mode through 1 - value (0↔1) and shows the icon
        // for the mode that is not current.
        int id = (Integer) v.getTag();
        if(id == 0) {
            finish();
        } else if(id == 2) {
            AppConfig2.getInstance().setViewMode(1 - viewMode.value);
            viewMode = AppConfig2.getInstance().viewMode;
            if(viewMode == ViewMode.ORIGINAL) {
                header.setMoreImage(getResources().getDrawable(R.drawable.card));
            } else {
                header.setMoreImage(getResources().getDrawable(R.drawable.list));
            }
            applyViewMode(viewMode);
        }
        return false;
    }

    /**
     * Flags 40 and the title are applied when the header is built; flag 8615 gets a different
     * title.
     */
    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        String title = "公司行为信息";

        if (AppConfig.getFlag() == 8615) {
            title = "公司通知信息";
        }

        config.flags = 40;
        config.title = title;
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        // Replaces the header reference stored in init.
        this.header = header;
    }

    @Override
    public void onOptionMenuSelect(int itemId) {
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        // The header is repainted after the base class applies the new look.
        super.changeLookFace(lookFace);
        header.refreshLookFace();
    }

    @Override
    public void netException(RequestHandle handle, Exception exception) {
        super.netException(handle, exception);
        // Only this screen's requests close the pull spinner; other handles are left to the base
        // class.
        if( handle== declareRequest ||handle == tradeRequest) {
            refreshList.finishRefresh(true);
        }
    }

    @Override
    public void handleTimeout(RequestHandle handle) {
        super.handleTimeout(handle);
        // Same filter as netException, for timeouts.
        if( handle== declareRequest ||handle == tradeRequest) {
            refreshList.finishRefresh(true);
        }
    }

    /**
     * Each tab sets startDate from its offset, sets endDate to today, updates the label,
     * highlights itself, resets the other two, records rangeIndex and queries. The week and
     * three-month tabs use end-shaped drawables and the one-month tab uses the selector drawable.
     */
    final class DateRangeClickListener implements View.OnClickListener {
        @SuppressLint("ResourceAsColor")
        @Override
        public final void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.week) {
                // Tapping the tab that is already selected sends no new request.
                if (rangeIndex == 0)
                    return;
                if (weekDaysBack != 0) {
                    startDate = TradeSession.getDateString(weekDaysBack);
                } else {
                    startDate = TradeSession.getDateString(weekOffset);
                }
                endDate = TradeSession.getDateString(todayOffset);
                showDateRange();
                weekText.setBackgroundResource(R.drawable.card_item_history_date_left);
                weekText.setTextColor(0xffffffff);
                oneMonthText.setBackgroundResource(0);
                // Unselected labels take the color resolved from the date color resource.
                oneMonthText.setTextColor(getResources().getColor(R.color.card_item_date_bg));
                threeMonthText.setBackgroundResource(0);
                threeMonthText.setTextColor(getResources().getColor(R.color.card_item_date_bg));
                rangeIndex = 0;
                query();

            } else if (id == R.id.one_month) {
                if (rangeIndex == 1)
                    return;
                // Without an override, the month range starts 30 days back.
                if (oneMonthDaysBack != 0) {
                    startDate = TradeSession.getDateString(oneMonthDaysBack);
                } else {
                    startDate = TradeSession.getDateString(-30);
                }
                endDate = TradeSession.getDateString(todayOffset);
                showDateRange();
                oneMonthText.setBackgroundResource(R.drawable.card_item_history_date_selector);
                oneMonthText.setTextColor(0xffffffff);
                weekText.setBackgroundResource(0);
                weekText.setTextColor(getResources().getColor(R.color.card_item_date_bg));
                threeMonthText.setBackgroundResource(0);
                threeMonthText.setTextColor(getResources().getColor(R.color.card_item_date_bg));
                rangeIndex = 1;
                query();
            } else if (id == R.id.three_month) {
                if (rangeIndex == 2)
                    return;
                if (threeMonthDaysBack != 0) {
                    startDate = TradeSession.getDateString(threeMonthDaysBack);
                } else {
                    // Without an override, the three-month range starts 90 days back.
                    startDate = TradeSession.getDateString(-90);
                }
                endDate = TradeSession.getDateString(todayOffset);
                showDateRange();
                threeMonthText.setBackgroundResource(R.drawable.card_item_history_date_right);
                threeMonthText.setTextColor(0xffffffff);
                weekText.setBackgroundResource(0);
                weekText.setTextColor(getResources().getColor(R.color.card_item_date_bg));
                oneMonthText.setBackgroundResource(0);
                oneMonthText.setTextColor(getResources().getColor(R.color.card_item_date_bg));
                rangeIndex = 2;
                query();
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 1 is handled, with no check on requestCode. rangeIndex -1 deselects all
        // tabs, so a later tap on any tab queries again.
        if (resultCode == 1) {
            rangeIndex = -1;
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String start = bundle.getString("startdate");
                String end = bundle.getString("enddate");
                // The selector returns dash-separated dates, which become yyyyMMdd before being
                // split for the label.
                startDate = toDateInt(start);
                endDate = toDateInt(end);
                int sy = Integer.parseInt(startDate.substring(0, 4));
                int sm = Integer.parseInt(startDate.substring(4, 6));
                int sd = Integer.parseInt(startDate.substring(6, 8));
                int ey = Integer.parseInt(endDate.substring(0, 4));
                int em = Integer.parseInt(endDate.substring(4, 6));
                int ed = Integer.parseInt(endDate.substring(6, 8));
                String title = new StringBuilder().append(sy).append("年")
                        .append(sm).append("月")
                        .append(sd).append("日")
                        .append("——")
                        .append(ey).append("年")
                        .append(em).append("月")
                        .append(ed).append("日")
                        .toString();
                dateShowText.setText(title);
                dateLayout.setVisibility(View.VISIBLE);
                weekText.setBackgroundResource(0);
                weekText.setTextColor(getResources().getColor(R.color.fundtxtcolor));
                oneMonthText.setBackgroundResource(0);
                oneMonthText.setTextColor(getResources().getColor(R.color.fundtxtcolor));
                threeMonthText.setBackgroundResource(0);
                threeMonthText.setTextColor(getResources().getColor(R.color.fundtxtcolor));
                query();
            }
        }
    }

    /**
     * Splits on "-" and packs the parts as one number, so "2024-3-5" gives 2024*10000 + 3*100 + 5
     * = "20240305". The input needs at least three parts.
     */
    private static String toDateInt(String date) {
        String[] dates = date.split("-");
        int y = Functions.parseInt(dates[0]);
        int m = Functions.parseInt(dates[1]);
        int d = Functions.parseInt(dates[2]);
        return String.valueOf(y * 10000 + m * 100 + d);
    }


}
