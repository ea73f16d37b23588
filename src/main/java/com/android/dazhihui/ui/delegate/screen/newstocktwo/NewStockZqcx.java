/*
 * Queries a paged list of records for a date range from the trade server and shows the rows either
 * in a custom five-column list with a detail popup or in the generic InfoQueryAdapter table,
 * depending on the current ViewMode. onCreateView sets a default seven-day range, loads the column
 * titles and keys from a dictionary, picks the adapter and sends the first request. Range buttons,
 * the date picker result and onDone all restart the query through resetAndQuery, while pulling
 * from the list end requests the next page. handleResponse appends each page's rows to the shared
 * items list and to both adapters. The paging fields (startIndex, endIndex, pageSize, pageKey,
 * hasMore, totalCount) are read by requestData and updated by the refresh listener, handleResponse
 * and resetAndQuery.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
import com.android.dazhihui.ui.delegate.adapter.InfoQueryAdapter;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.callback.DialogCallback;
import com.android.dazhihui.ui.delegate.model.screen.callback.DoneCallback;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.fund.HistoryDateSelecteActivity;
import com.android.dazhihui.ui.model.NewStockQueryModel;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * onDialog (from DialogCallback) switches between the two adapters at runtime, and onDone (from
 * DoneCallback) restarts the query from the first page.
 */
public class NewStockZqcx extends DelegateBaseFragment implements DialogCallback, DoneCallback {

    /** The view mode (table or list) the results are shown in. */
    private ViewMode currentMode;
    /**
     * Drives paging only while totalCount is -1: it is true when the last page came back with
     * exactly pageSize rows, and the pull listener loads another page only while it is true.
     */
    boolean hasMore;
    /**
     * Column titles (headers) and matching row keys (keys) from the dictionary; both are indexed 0
     * to 4 for the list columns, so the dictionary needs at least five entries.
     */
    String[] headers;
    String[] keys;
    private View rootView;
    private ListView listView;
    private InfoQueryAdapter stockAdapter;
    /**
     * Base divider height in pixels: the generic table uses it as is, the custom list uses a tenth
     * of it.
     */
    private int dividerSize;
    /**
     * Value cells of the detail popup, created once with the popup and refilled on each showDetail
     * call.
     */
    private CustomTextView[] detailViews;
    private SelfPopwindow popWindow;
    private TextView tipText;
    /**
     * Position key returned by the server and sent back with the next page request; null means
     * start from the beginning, sent as an empty string.
     */
    private String pageKey;
    private TextView zqDateView;
    private TextView stockNameCodeView;
    private TextView dealPriceView;

    private ImageView noRecordImage;
    DzhRefreshListView refreshListView;
    private StockListAdapter stockListAdapter;

    private LinearLayout headerLayout;
    private String startDate = "";
    private String endDate = "";
    private TextView weekButton;
    private TextView oneMonthButton;
    private TextView threeMonthButton;
    private TextView dateShowText;
    private LinearLayout dateLayout;
    private ImageView dateImage;
    /**
     * Rows of the custom list in server order; StockListAdapter holds this same list object after
     * setItems.
     */
    private List<NewStockQueryModel> items = new ArrayList<>();
    /**
     * Rows per request: 20 for the first page, 10 for each page loaded by pulling.
     */
    public int pageSize = 20;
    int startIndex = 0;
    /**
     * Total row count reported by the server; -1 means unknown, so paging falls back to hasMore.
     */
    protected int totalCount = -1;
    /**
     * Exclusive end of the rows requested so far; with startIndex 0 and pageSize 20 it is 20, and
     * each pull moves the window by 10.
     */
    int endIndex = 20;
    /**
     * Set from the "filter" fragment argument; when true requestData adds one extra empty field to
     * the request.
     */
    private boolean filterEnabled = false;
    /**
     * Registered on the date icon in onCreateView; it also handles a query button id by checking
     * the range and reloading.
     */
    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View clickedView) {
            int i = clickedView.getId();
            if (i == R.id.btn_query) {
                // Dates are eight-digit year-month-day strings, so comparing them as strings
                // orders them by date.
                if (startDate.compareTo(endDate) > 0) {
                    promptTrade("\u3000\u3000起始日期不能比结束日期晚。");
                    return;
                } else {
                    items.clear();
                    requestData();
                }
            } else if (i == R.id.img_date) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), HistoryDateSelecteActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("parm_sDate", NumberUtils.formatDate(startDate));
                bundle.putString("parm_eDate", NumberUtils.formatDate(endDate));
                intent.putExtras(bundle);
                // The picker's answer comes back in onActivityResult, which acts only on result
                // code 1.
                startActivityForResult(intent, 1);
            }
        }
    };
    /**
     * Index of the highlighted range button: 0 week, 1 month, 2 three months, -1 custom dates from
     * the picker; it starts at 0 to match the week button highlighted in onCreateView.
     */
    int selectedRange = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.trade_stock_xgzq, container, false);
        View view = rootView.findViewById(R.id.fund_trade_search_layout);
        view.setVisibility(View.VISIBLE);
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.ll_main_date);
        layout.setVisibility(View.GONE);
        view = rootView.findViewById(R.id.divide_line);
        view.setVisibility(View.GONE);
        refreshListView = (DzhRefreshListView) rootView.findViewById(R.id.listView);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        // Refreshing only from the bottom of the list makes the pull load the next page rather
        // than reload the current one.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Without a total count, keep paging while the last page came back full
                if (totalCount == -1) {
                    if (hasMore) {
                        // Example: after the first page (start 0, end 20) a pull sets pageSize 10,
                        // startIndex 20 and endIndex 30, and the next pull gives 30 to 40.
                        pageSize = 10;
                        startIndex = endIndex;
                        endIndex += pageSize;
                        requestData();
                    } else {
                        // With nothing more to load no request is sent, so the refresh indicator
                        // is stopped here after 100 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshListView.finishRefresh(true);
                            }
                        }, 100);
                    }
                } else if (endIndex < totalCount) {
                    pageSize = 10;
                    startIndex = endIndex;
                    endIndex += pageSize;
                    requestData();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshListView.finishRefresh(true);
                        }
                    }, 100);
                }
            }
        });
        listView = refreshListView.getRefreshableView();
        headerLayout = (LinearLayout) rootView.findViewById(R.id.llHeader);
        tipText = (TextView) rootView.findViewById(R.id.phTip);
        //初始化时间查询框
        startDate = TradeSession.getDate(-6);
        // The default range is today and the six days before it, seven days in all, matching the
        // week button.
        endDate = TradeSession.getDate(0);
        weekButton = (TextView) rootView.findViewById(R.id.week);
        oneMonthButton = (TextView) rootView.findViewById(R.id.one_month);
        threeMonthButton = (TextView) rootView.findViewById(R.id.three_month);
        dateImage = (ImageView) rootView.findViewById(R.id.img_date);
        dateLayout = (LinearLayout) rootView.findViewById(R.id.ll_date);
        dateShowText = (TextView) rootView.findViewById(R.id.date_show_tv);
        zqDateView = (TextView) rootView.findViewById(R.id.zqDate);
        stockNameCodeView = (TextView) rootView.findViewById(R.id.stockNameAndCode);
        dealPriceView = (TextView) rootView.findViewById(R.id.dealPriceAndNum);
        noRecordImage = (ImageView) rootView.findViewById(R.id.norecord);
        // When the flag is 8661 the three buttons are relabelled to one week, half a month and one
        // month, and DateRangeClickListener uses 15 and 30 days for the last two buttons to match.
        if (AppConfig.getFlag() == 8661) {
            weekButton.setText("近一周");
            oneMonthButton.setText("近半月");
            threeMonthButton.setText("近一月");
        }
        weekButton.setBackgroundResource(R.drawable.card_item_history_date_left);
        weekButton.setTextColor(Color.WHITE);
        updateDateText();
        NewStockZqcx.DateRangeClickListener dateRangeListener = new NewStockZqcx.DateRangeClickListener();
        weekButton.setOnClickListener(dateRangeListener);
        oneMonthButton.setOnClickListener(dateRangeListener);
        threeMonthButton.setOnClickListener(dateRangeListener);
        dateImage.setOnClickListener(dateClickListener);
        Bundle bundle = getArguments();
        if (bundle != null) {
            filterEnabled = bundle.getBoolean("filter", false);
        }
        // Session type 1 selects a different column dictionary here, and requestData uses the same
        // test to pick its request code, so columns and request stay paired.
        String[][] ss = TradeSession.sessionType == 1 ? DictionaryLoader.loadDictionary("12523") : DictionaryLoader.loadDictionary("12025");
        headers = ss[0];
        keys = ss[1];
        // The custom list header shows title 0 alone, then titles 1/2 and 3/4 paired, matching the
        // five fields each row holds.
        zqDateView.setText(headers[0]);
        stockNameCodeView.setText(headers[1] + "/" + headers[2]);
        dealPriceView.setText(headers[3] + "/" + headers[4]);
        dividerSize = getResources().getDimensionPixelSize(R.dimen.dip10);
        stockListAdapter = new NewStockZqcx.StockListAdapter();
        stockAdapter = new InfoQueryAdapter((BaseActivity) getActivity());
        stockAdapter.setColumns(ss[0], ss[1]);
        // The initial mode comes from global config; later changes arrive through onDialog.
        currentMode = AppConfig2.getInstance().viewMode;
        if (currentMode == ViewMode.NEW) {
            listView.setAdapter(stockListAdapter);
            headerLayout.setVisibility(View.VISIBLE);
            // Only the custom list is clickable; the id passed to showDetail is the row position,
            // since StockListAdapter.getItemId returns the position.
            listView.setDividerHeight(dividerSize / 10);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    showDetail((int) id);
                }
            });
        } else {
            listView.setAdapter(stockAdapter);
            headerLayout.setVisibility(View.GONE);
            listView.setDividerHeight(dividerSize);
            listView.setOnItemClickListener(null);
        }
        // Flag 8702 gets a longer tip; both versions end with the sentence coloured red below.
        String s = "温馨提示：\n对于中签新股,如果12个月累计出现3次中签后未足缴款," + "\n" + "6个月内将不允许参与新股申购。";
        if (AppConfig.getFlag() == 8702) {
            s = "温馨提示：\n本页面提供中签、缴款时间查询，请在中签后及时缴款。对于中签新股，如果12个月累计出现3次中签后未足缴款，\n6个月内将不允许参与新股申购。";
        }
        SpannableStringBuilder spannable = new SpannableStringBuilder(s);
        int index = s.indexOf("6个月内将不允许参与新股申购。");
        // The highlighted sentence must appear exactly in both tip texts, or indexOf returns -1
        // and setSpan throws.
        spannable.setSpan(new ForegroundColorSpan(Color.RED), index, index + "6个月内将不允许参与新股申购。".length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tipText.setText(spannable);
        // The first page is requested as soon as the view exists, with the default seven-day
        // range.
        requestData();
        return rootView;
    }

    @Override
    public void onDialog(ViewMode viewMode) {
        // The adapter is swapped only on a real mode change; currentMode is stored in both cases.
        if (currentMode != viewMode) {
            if (viewMode == ViewMode.ORIGINAL) {
                listView.setAdapter(stockAdapter);
                headerLayout.setVisibility(View.GONE);
                listView.setDividerHeight(dividerSize);
                listView.setOnItemClickListener(null);
            } else {
                listView.setAdapter(stockListAdapter);
                headerLayout.setVisibility(View.VISIBLE);
                listView.setDividerHeight(dividerSize / 10);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        showDetail((int) id);
                    }
                });
            }
        }
        currentMode = viewMode;
    }

    /**
     * Shows all columns of one row in a popup, one title and value per row; if getRowData returns
     * nothing for the position the popup is not shown.
     */
    public void showDetail(int position) {
        String[] titles = headers;
        String[] keyArray = keys;
        Hashtable rowData = getRowData(position);
        if ((rowData == null) || (rowData.size() <= 0)) {
            return;
        }
        int i = 0;
        int count = titles.length;
        // The popup and its table are built once and reused, so the number of rows is fixed by
        // headers at the first call.
        if (popWindow == null) {
            LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fund_detail_popwin, null);
            TableLayout auto_table = (TableLayout) view.findViewById(R.id.auto_table);
            TableRow[] tableRows = new TableRow[count];
            CustomTextView[] customTextViews = new CustomTextView[count];
            detailViews = new CustomTextView[count];
            for (int j = 0; j < headers.length; ++j) {
                tableRows[j] = new TableRow(getActivity());
                tableRows[j].setGravity(Gravity.CENTER);
                customTextViews[j] = new CustomTextView(getActivity());
                customTextViews[j].setWidth(0);
                customTextViews[j].setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
                customTextViews[j].setTextColor(Color.rgb(100, 120, 181));
                customTextViews[j].setGravity(Gravity.LEFT);
                customTextViews[j].setMaxSize(50);
                customTextViews[j].setPadding(50, 5, 10, 5);
                tableRows[j].addView(customTextViews[j]);
                customTextViews[j].setText(headers[j]);
                detailViews[j] = new CustomTextView(getActivity());
                detailViews[j].setWidth(0);
                detailViews[j].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
                detailViews[j].setTextColor(getActivity().getResources().getColor(R.color.black));
                detailViews[j].setGravity(Gravity.LEFT);
                detailViews[j].setMaxSize(50);
                detailViews[j].setPadding(50, 5, 50, 5);
                tableRows[j].addView(detailViews[j]);
                detailViews[j].setText("--");
                auto_table.addView(tableRows[j]);
            }
            popWindow = new SelfPopwindow(getActivity());
            popWindow.setContentView(view);
            popWindow.setTitle("详情");
        }
        // Each value is looked up by its key; a missing, empty or blank value shows "--",
        // otherwise TradeSession.formatValue formats it for that key.
        for (i = 0; i < count; i++) {
            if (!TextUtils.isEmpty(Functions.nonNull((String) rowData.get(keyArray[i])).trim())) {
                detailViews[i].setText(TradeSession.formatValue(keyArray[i], (String) rowData.get(keyArray[i])));
            } else {
                detailViews[i].setText("--");
            }
        }
        popWindow.show(getActivity().getWindow().getDecorView());
    }

    @Override
    public void onDone() {
        // Reloads from the first page with the current date range.
        resetAndQuery();
    }

    /**
     * Handles the three preset range buttons: each sets the dates, highlights itself, clears the
     * other two and restarts the query.
     */
    final class DateRangeClickListener implements View.OnClickListener {
        DateRangeClickListener() {
        }

        @Override
        @SuppressLint({"ResourceAsColor"})
        public final void onClick(View v) {
            int i = v.getId();
            if (i == R.id.week) {
                // Tapping the range that is already selected does nothing, so it does not send the
                // same query again.
                if (selectedRange == 0) {
                    return;
                }
                startDate = TradeSession.getDate(-6);
                endDate = TradeSession.getDate(0);
                updateDateText();
                weekButton.setBackgroundResource(R.drawable.card_item_history_date_left);
                weekButton.setTextColor(Color.WHITE);
                oneMonthButton.setBackgroundResource(0);
                oneMonthButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
                threeMonthButton.setBackgroundResource(0);
                threeMonthButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
                selectedRange = 0;
                resetAndQuery();
            } else if (i == R.id.one_month) {
                if (selectedRange == 1) {
                    return;
                }
                // One-month button: 15 days back when the flag is 8661, otherwise 30.
                if (AppConfig.getFlag() == 8661) {
                    startDate = TradeSession.getDate(-15);
                } else {
                    startDate = TradeSession.getDate(-30);
                }
                endDate = TradeSession.getDate(0);
                updateDateText();
                oneMonthButton.setBackgroundResource(R.drawable.card_item_history_date_selector);
                oneMonthButton.setTextColor(Color.WHITE);
                weekButton.setBackgroundResource(0);
                weekButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
                threeMonthButton.setBackgroundResource(0);
                threeMonthButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
                selectedRange = 1;
                resetAndQuery();
            } else {
                if (i == R.id.three_month) {
                    if (selectedRange == 2) {
                        return;
                    }
                    // Three-month button: 30 days back when the flag is 8661, otherwise 90.
                    if (AppConfig.getFlag() == 8661) {
                        startDate = TradeSession.getDate(-30);
                    } else {
                        startDate = TradeSession.getDate(-90);
                    }
                    endDate = TradeSession.getDate(0);
                    updateDateText();
                    threeMonthButton.setBackgroundResource(R.drawable.card_item_history_date_right);
                    threeMonthButton.setTextColor(Color.WHITE);
                    weekButton.setBackgroundResource(0);
                    weekButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
                    oneMonthButton.setBackgroundResource(0);
                    oneMonthButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
                    selectedRange = 2;
                    resetAndQuery();
                }
            }
        }
    }

    /**
     * Adapter for the custom list: one row per model showing date, name, code, number and price.
     */
    final class StockListAdapter extends BaseAdapter {
        private List<NewStockQueryModel> items = new ArrayList<>();

        StockListAdapter() {
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        public void setItems(List<NewStockQueryModel> items) {
            // Keeps the list reference it is given; the fragment passes its own items list, so
            // later additions show after the next notify.
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StockListAdapter.ViewHolder holder;
            LayoutInflater inflater = getActivity().getLayoutInflater();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.stock_xgph_item, null);
                holder = new StockListAdapter.ViewHolder();
                holder.dateView = (TextView) convertView.findViewById(R.id.finishDate);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.codeView = (TextView) convertView.findViewById(R.id.tv_code);
                holder.numView = (TextView) convertView.findViewById(R.id.beginPh);
                holder.priceView = (TextView) convertView.findViewById(R.id.num);
                convertView.setTag(holder);
            } else {
                holder = (StockListAdapter.ViewHolder) convertView.getTag();
            }
            // Checks the size so a position past the end of the list leaves the recycled row as it
            // was.
            if (items != null && items.size() > position) {
                NewStockQueryModel model = items.get(position);
                holder.dateView.setText(model.getZqDate());
                holder.nameView.setText(model.getStockName());
                holder.codeView.setText(model.getStockCode());
                holder.numView.setText(model.getZqNum());
                holder.priceView.setText(model.getZqPrice());
            }
            return convertView;
        }

        private final class ViewHolder {
            TextView dateView;
            TextView nameView;
            TextView codeView;
            TextView numView;
            TextView priceView;
        }
    }

    /**
     * Sends one page request with the current dates, start index, page size and page key; the row
     * count is taken from pageSize, not from endIndex.
     */
    final void requestData() {
        // Without a trade login nothing is sent.
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        TradeResult params = TradeSession.createRequest(TradeSession.sessionType == 1 ? "12522" : "12024");
        params.put("1022", this.startDate).put("1023", this.endDate).put("1206", this.startIndex).put("1277", this.pageSize);
        String stringBuilder = pageKey == null ? "" : pageKey;
        params.put("1972", stringBuilder);
        if (filterEnabled) {
            params.put("1026", "");
        }
        Packet2[] packets = new Packet2[]{
                new Packet2(params.getData())};
        // The request is kept so handleResponse can tell its reply from other requests handled by
        // the base fragment.
        request = new TradeRequest2(packets);
        registRequestListener(request);
        sendRequest(request, true);
    }

    private TradeRequest2 request = null;

    @Override
    public void handleResponse(RequestHandle request, Response response) {
        super.handleResponse(request, response);
        // The pull indicator is stopped for every reply, including a null one.
        refreshListView.finishRefresh(true);
        if (response == null) {
            return;
        }
        if (request == this.request) {
            Packet2 packet = ((TradeResponse2) response).packet;
            boolean connect = Packet2.checkConnected(packet, getActivity());
            if (connect) {
                TradeResult tradeResult = TradeResult.parse(packet.payload);
                // On failure the no-record image is shown and the server's message is toasted;
                // rows already loaded stay in place.
                if (!tradeResult.isSuccess()) {
                    noRecordImage.setVisibility(View.VISIBLE);
                    stockListAdapter.notifyDataSetChanged();
                    Toast toast = Toast.makeText(getActivity(), tradeResult.getString("21009"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    stockListAdapter.notifyDataSetChanged();
                    stockAdapter.notifyDataSetChanged();
                    return;
                }
                // The reported total replaces totalCount on every page, so the pull listener
                // switches between count-based and hasMore-based paging per reply.
                int totalSize = tradeResult.getInt("1289");
                this.totalCount = totalSize;
                int count = tradeResult.getRowCount();
                // A pull that returns no rows after a full page ends paging with a toast and skips
                // the table adapter update.
                if (hasMore && count == 0) {
                    hasMore = false;
                    showToast("没有更多数据了");
                    return;
                }
                // Example: with pageSize 10 a reply of 10 rows keeps hasMore true, and a reply of
                // 7 sets it false.
                if (totalCount == -1) {
                    if (count == pageSize) {
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                }
                // An empty first page shows the no-record image; rows from earlier pages remain
                // listed.
                if (count == 0) {
                    noRecordImage.setVisibility(View.VISIBLE);
                    stockListAdapter.notifyDataSetChanged();
                    stockAdapter.notifyDataSetChanged();
                } else {
                    // Position key for the next page, taken from the last or the first row
                    pageKey = AppConfig.getTradeFlag() ? tradeResult.getString(count - 1, "1972") : tradeResult.getString(0, "1972");
                    noRecordImage.setVisibility(View.GONE);
                    // The five list fields are read with keys 0 to 4 from the dictionary, in the
                    // same order as the header titles.
                    for (int i = 0; i < count; i++) {
                        NewStockQueryModel model = new NewStockQueryModel();
                        model.setZqDate(tradeResult.getString(i, keys[0]));
                        model.setStockName(tradeResult.getString(i, keys[1]));
                        model.setStockCode(tradeResult.getString(i, keys[2]));
                        model.setZqNum(tradeResult.getString(i, keys[3]));
                        model.setZqPrice(tradeResult.getString(i, keys[4]));
                        items.add(model);
                    }
                    stockListAdapter.setItems(items);
                    saveResult(tradeResult, startIndex);
                }
                // The table adapter receives every successful reply at startIndex, even an empty
                // one, so both views stay in step.
                stockAdapter.appendResults(tradeResult, startIndex);
            }
        }
    }

    @Override
    public void handleTimeout(RequestHandle timedOutRequest) {
        super.handleTimeout(timedOutRequest);
        // A timed-out request still has to release the pull indicator.
        refreshListView.finishRefresh(true);
    }

    @Override
    @SuppressLint({"ResourceAsColor"})
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 carries picked dates; the dates come back formatted and are turned
        // back into eight-digit strings.
        if (resultCode == 1) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String start = bundle.getString("startdate");
                String end = bundle.getString("enddate");
                startDate = NumberUtils.dateToNumber(start);
                endDate = NumberUtils.dateToNumber(end);
                // The query restarts before the label is updated, using the new dates.
                resetAndQuery();
                // This label uses dashes instead of the year, month and day characters used by
                // updateDateText; parseInt drops leading zeros, so a month of 05 shows as 5.
                int y1 = Integer.parseInt(startDate.substring(0, 4));
                int m1 = Integer.parseInt(startDate.substring(4, 6));
                int d1 = Integer.parseInt(startDate.substring(6, 8));
                int y2 = Integer.parseInt(endDate.substring(0, 4));
                int m2 = Integer.parseInt(endDate.substring(4, 6));
                int d2 = Integer.parseInt(endDate.substring(6, 8));
                dateShowText.setText(y1 + "-" + m1 + "-" + d1 + "——" + y2 + "-" + m2 + "-" + d2);
                dateLayout.setVisibility(View.VISIBLE);
                weekButton.setBackgroundResource(0);
                weekButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
                oneMonthButton.setBackgroundResource(0);
                oneMonthButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
                threeMonthButton.setBackgroundResource(0);
                threeMonthButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
                // -1 matches no button, so tapping any preset afterwards always applies it.
                selectedRange = -1;
            }
        }
    }

    /**
     * Shows the current range in the date label; both dates must be at least eight characters
     * long, or substring throws.
     */
    private void updateDateText() {
        int y1 = Integer.parseInt(startDate.substring(0, 4));
        int m1 = Integer.parseInt(startDate.substring(4, 6));
        int d1 = Integer.parseInt(startDate.substring(6, 8));
        int y2 = Integer.parseInt(endDate.substring(0, 4));
        int m2 = Integer.parseInt(endDate.substring(4, 6));
        int d2 = Integer.parseInt(endDate.substring(6, 8));
        dateShowText.setText(y1 + "年" + m1 + "月" + d1 + "日——" + y2 + "年" + m2 + "月" + d2 + "日");
        dateLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Every change of range must go through here. It clears rows in both adapters, goes back to a
     * 20-row first page at index 0, and drops the paging key and hasMore, so nothing is left over
     * from the previous range. endIndex is reset to 20 as well, so the pull-to-refresh
     * arithmetic starts again from the first page.
     */
    private void resetAndQuery() {
        items.clear();
        // Passing the cleared shared list makes the custom list show no rows until the reply
        // arrives.
        stockListAdapter.setItems(items);
        stockAdapter.clear();
        startIndex = 0;
        pageSize = 20;
        endIndex = 20;
        pageKey = null;
        hasMore = false;
        requestData();
    }
}
