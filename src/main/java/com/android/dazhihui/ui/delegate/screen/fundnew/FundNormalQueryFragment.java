/*
 * Shows a paged list of trade-query rows for one query category and loads more rows when the user
 * pulls past the end of the list. onCreateView loads the column dictionary, sets up the adapter
 * and, for history queries, date-range buttons, then sends the first request. Each request carries
 * the paging fields and the date range, and handleResponse parses the reply into the adapter,
 * either replacing or appending rows. The fields pageOffset, pageSize, loadedCount, paginationKey,
 * totalCount and hasMoreData are shared by the pull listener, sendQuery, resetQuery and
 * handleResponse to decide what to ask for next.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
import com.android.dazhihui.ui.delegate.adapter.InfoQueryAdapter;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.QueryParams;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.fund.HistoryDateSelecteActivity;
import com.android.dazhihui.ui.delegate.screen.fundnew.entity.FundItem;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * readArguments must set category and the query flags before onCreateView runs, because the view
 * setup, the dictionary key and the first request all depend on them.
 */
public class FundNormalQueryFragment extends DelegateBaseFragment {
    /**
     * The newest request sent; handleResponse ignores replies whose handle is not this one, so a
     * reply to an older request cannot change the list.
     */
    private TradeRequest2 request;
    DzhRefreshListView refreshListView;
    public ListView listView;
    public InfoQueryAdapter adapter;
    public View rootView;
    private LinearLayout dateLayout;
    private FrameLayout contentLayout;
    private TextView dateShowView, weekButton, oneMonthButton, threeMonthButton;
    private ImageView dateImage;
    /**
     * -1 means the total row count is unknown, and paging then falls back to hasMoreData.
     */
    protected int totalCount = -1;
    /**
     * Only updated while totalCount is -1, and set when a reply filled the whole page.
     */
    boolean hasMoreData;
    /**
     * Sent as field "1972" and reset to null by resetQuery, so a reload starts again from the
     * first page.
     */
    private String paginationKey;
    public String[] headerNames, headerCodes, itemNames, itemCodes;
    public int category;
    private String startDate, endDate;
    public String queryStartDate = "";
    public String queryEndDate = "";
    public boolean historyQuery = false;
    public boolean todayQuery = false;
    public int pageSize = 20;
    /**
     * Start row of the next request, sent as field "1206".
     */
    int pageOffset = 0;
    public int tabPosition;
    /**
     * Number of rows asked for so far, not rows received; it starts at 20 to match the first page
     * and grows by pageSize before each load-more request.
     */
    int loadedCount = 20;

    /**
     * Default range runs from offset -7 to offset 0 from today; readArguments or the date buttons
     * may replace it before any request is sent.
     */
    public FundNormalQueryFragment() {
        this.startDate = TradeSession.getDateByOffset(-7);
        this.endDate = TradeSession.getDateByOffset(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fund_query_fragment, container, false);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.flContent);
        refreshListView = (DzhRefreshListView) rootView.findViewById(R.id.listView);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // Load-more on pull. For example, with totalCount 35 the first pull asks for 10 rows at
        // offset 20 and sets loadedCount to 30, the second asks at 30 and sets 40, and the third
        // finds 40 not below 35 and only ends the refresh.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public final void onRefresh(PullToRefreshBase<ListView> base) {
                if (FundNormalQueryFragment.this.totalCount != -1) {
                    if (FundNormalQueryFragment.this.loadedCount < FundNormalQueryFragment.this.totalCount) {
                        FundNormalQueryFragment.this.pageSize = 10;
                        FundNormalQueryFragment.this.pageOffset = FundNormalQueryFragment.this.loadedCount;
                        FundNormalQueryFragment.this.loadedCount += FundNormalQueryFragment.this.pageSize;
                        FundNormalQueryFragment.this.sendQuery(false);
                        return;
                    }
                    // No request is sent here, so handleResponse will not end the refresh; this
                    // posted call ends it after 100 ms instead.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FundNormalQueryFragment.this.refreshListView.finishRefresh(true);
                        }
                    }, 100);
                } else if (FundNormalQueryFragment.this.hasMoreData) {
                    FundNormalQueryFragment.this.pageSize = 10;
                    FundNormalQueryFragment.this.pageOffset = FundNormalQueryFragment.this.loadedCount;
                    FundNormalQueryFragment.this.loadedCount += FundNormalQueryFragment.this.pageSize;
                    FundNormalQueryFragment.this.sendQuery(false);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FundNormalQueryFragment.this.refreshListView.finishRefresh(true);
                        }
                    }, 100);
                }
            }
        });
        this.listView = refreshListView.getRefreshableView();
        this.adapter = new InfoQueryAdapter((BaseActivity) getActivity());
        // The dictionary key is the category plus one, as text; category 11908, for example, loads
        // "11909".
        String[][] dict = DictionaryLoader.loadDictionary("" + (category + 1));
        this.itemNames = dict[0];
        this.itemCodes = dict[1];
        // Header and item arrays start as the same arrays, but removeHiddenColumns builds new
        // header arrays, so itemNames and itemCodes keep every column.
        this.headerNames = dict[0];
        this.headerCodes = dict[1];
        removeHiddenColumns();
        switch (category) {
            case 11906:
                adapter.actionIcon = R.drawable.fund_xiugai;
                // Builds a FundItem from the tapped row's fields, using "--" for empty values, and
                // passes it to fillItem, which does nothing here and is meant to be overridden.
                adapter.iconClickListener = new InfoQueryAdapter.IconClickListener() {
                    @Override
                    public final void onIconClick(QueryParams params, String[] names, String[] codes) {
                        FundItem item = new FundItem();
                        Hashtable<String, String> fields = params.fields;
                        item.stockCode = Functions.nonNull(fields.get("1090"));
                        item.stockName = Functions.nonNull(fields.get("1091"));
                        if (FundNormalQueryFragment.this.category == 11908) {
                            item.amount = Functions.nonNull(fields.get("1038"));
                            item.price = Functions.nonNull(fields.get("1042"));
                            item.balance = Functions.nonNull(fields.get("1111"));
                            item.netValue = Functions.nonNull(fields.get("1043"));
                            String rate = fields.get("1093");
                            if (TextUtils.isEmpty(rate) || Functions.toNumber(rate) == 0) {
                                item.rate = Functions.nonNull(fields.get("1044"));
                            } else {
                                item.rate = rate;
                            }
                            item.extra = Functions.nonNull(fields.get("1800"));
                        } else {
                            item.amount = Functions.nonNull(fields.get("1045"));
                        }
                        item.summary = Functions.nonNull(fields.get("1026"));
                        item.detailValues = new String[codes.length];
                        for (int i = 0; i < codes.length; i++) {
                            String value = Functions.nonNull(fields.get(codes[i])).trim();
                            if (value.equals("")) {
                                value = "--";
                            }
                            item.detailValues[i] = names[i] + ":  " + value;
                        }
                        item.detailItems = new String[FundNormalQueryFragment.this.itemCodes.length];
                        for (int i = 0; i < FundNormalQueryFragment.this.itemCodes.length; i++) {
                            String value = Functions.nonNull(fields.get(FundNormalQueryFragment.this.itemCodes[i])).trim();
                            if (value.equals("")) {
                                value = "--";
                            }
                            item.detailItems[i] = FundNormalQueryFragment.this.itemNames[i] + "  " + value;
                        }
                        FundNormalQueryFragment.this.fillItem(item, params, names, codes);
                    }
                };
                this.adapter.showIcon = false;
                break;
            case 11908:
                // History mode adds the date-range bar, which creates weekButton and the other
                // buttons used below and by QueryClickListener.
                if (historyQuery) {
                    if (category == 11908) {
                        adapter.dateKey = "1038";
                    } else {
                        adapter.dateKey = "1045";
                    }
                    setupDateButtons();
                } else if (!todayQuery) {
                    adapter.actionIcon = R.drawable.fund_chedan;
                    adapter.iconClickListener = new InfoQueryAdapter.IconClickListener() {
                        @Override
                        public final void onIconClick(QueryParams params, String[] names, String[] codes) {
                            FundItem item = new FundItem();
                            Hashtable<String, String> fields = params.fields;
                            item.stockCode = Functions.nonNull(fields.get("1090"));
                            item.stockName = Functions.nonNull(fields.get("1091"));
                            if (FundNormalQueryFragment.this.category == 11908) {
                                item.amount = Functions.nonNull(fields.get("1038"));
                                item.price = Functions.nonNull(fields.get("1042"));
                                item.balance = Functions.nonNull(fields.get("1111"));
                                item.netValue = Functions.nonNull(fields.get("1043"));
                                String rate = fields.get("1093");
                                if (TextUtils.isEmpty(rate) || Functions.toNumber(rate) == 0) {
                                    item.rate = Functions.nonNull(fields.get("1044"));
                                } else {
                                    item.rate = rate;
                                }
                                item.extra = Functions.nonNull(fields.get("1800"));
                            } else {
                                item.amount = Functions.nonNull(fields.get("1045"));
                            }
                            item.summary = Functions.nonNull(fields.get("1026"));
                            item.detailValues = new String[codes.length];
                            for (int i = 0; i < codes.length; i++) {
                                String value = Functions.nonNull(fields.get(codes[i])).trim();
                                if (value.equals("")) {
                                    value = "--";
                                }
                                item.detailValues[i] = names[i] + ":  " + value;
                            }
                            item.detailItems = new String[FundNormalQueryFragment.this.itemCodes.length];
                            for (int i = 0; i < FundNormalQueryFragment.this.itemCodes.length; i++) {
                                String value = Functions.nonNull(fields.get(FundNormalQueryFragment.this.itemCodes[i])).trim();
                                if (value.equals("")) {
                                    value = "--";
                                }
                                item.detailItems[i] = FundNormalQueryFragment.this.itemNames[i] + "  " + value;
                            }
                            FundNormalQueryFragment.this.fillItem(item, params, names, codes);
                        }
                    };
                }
                this.adapter.showIcon = true;
                break;
            case 11912:
                if (historyQuery) {
                    if (category == 11908) {
                        adapter.dateKey = "1038";
                    } else {
                        adapter.dateKey = "1045";
                    }
                    setupDateButtons();
                }
                this.adapter.showIcon = true;
                break;
        }
        // The adapter shows the full item columns, not the reduced header columns.
        this.adapter.setColumns(this.itemNames, this.itemCodes);
        this.adapter.queryType = 4;
        this.listView.setAdapter(this.adapter);
        // Puts the paging fields into their first-page state before the initial request.
        resetQuery();
        // In history mode the first load comes from the stored tab. A simulated click on a button
        // sets the range and calls reload. Position -1 restores a custom range instead. Any other
        // position sends nothing here.
        if (historyQuery) {
            if (tabPosition == 0) {
                weekButton.callOnClick();
            } else if (tabPosition == 1) {
                oneMonthButton.callOnClick();
            } else if (tabPosition == 2) {
                threeMonthButton.callOnClick();
            } else if (tabPosition == -1) {
                startDate = queryStartDate;
                endDate = queryEndDate;
                updateDateText();
                reload();
            }
        } else {
            sendQuery(false);
        }
        return rootView;
    }

    /**
     * The clear flag travels with the request as its data and comes back in handleResponse: true
     * replaces the list, false appends to it.
     */
    private void sendQuery(boolean clear) {
        TradeResult request = TradeSession.newRequest("" + category).putInt("1206", pageOffset).putInt("1277", pageSize);
        request.putString("1022", startDate).putString("1023", endDate);
        // Key of the last received row, used to continue paging
        request.putString("1972", paginationKey == null ? "" : paginationKey);
        // Runs after the base fields are set, so an override can add fields or overwrite any of
        // them.
        request = decorateRequest(request);
        Packet2[] packets = new Packet2[]{new Packet2(request.build())};
        this.request = new TradeRequest2(packets);
        // Replacing the field here makes replies to any earlier request fail the identity check in
        // handleResponse.
        this.request.data = clear;
        registRequestListener(this.request);
        sendRequest(this.request, true);
    }

    /**
     * Starts over from the first page and clears the list when the reply arrives, used whenever
     * the date range changes.
     */
    public final void reload() {
        resetQuery();
        sendQuery(true);
    }

    /**
     * Restores a 20-row first page at offset 0 with no pagination key, and scrolls the list back
     * to the top.
     */
    private void resetQuery() {
        this.pageOffset = 0;
        this.pageSize = 20;
        loadedCount = 20;
        this.paginationKey = null;
        // listView must already exist, so this may only run after onCreateView has assigned it.
        this.listView.setSelection(0);
    }

    /**
     * Returns the request unchanged; subclasses override it to add query fields.
     */
    public TradeResult decorateRequest(TradeResult request) {
        return request;
    }

    @Override
    public final void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            category = bundle.getInt("category", 0);
            historyQuery = bundle.getBoolean("isHistoryQuery", false);
            todayQuery = bundle.getBoolean("isTodayQuery", false);
            tabPosition = bundle.getInt("fundtabposition", 0);
            queryStartDate = bundle.getString("query_sdate", "");
            queryEndDate = bundle.getString("query_edate", "");
        }
        // Categories 1 and 5 are mapped to 11908 and 11912 with a range of today only; a history
        // tab or a date pick can still replace that range later.
        if (category == 1) {
            this.startDate = TradeSession.getDateByOffset(0);
            this.endDate = TradeSession.getDateByOffset(0);
            category = 11908;
        }
        if (category == 5) {
            this.startDate = TradeSession.getDateByOffset(0);
            this.endDate = TradeSession.getDateByOffset(0);
            category = 11912;
        }
    }

    // Drops the "1090" and "1091" columns from the header lists when both are present
    private void removeHiddenColumns() {
        // index2 holds the position of "1090" and index1 that of "1091".
        if (headerNames != null && headerCodes != null) {
            int index1 = -1;
            int index2 = -1;
            for (int i = 0; i < headerCodes.length; i++) {
                if (headerCodes[i].equals("1090")) {
                    index2 = i;
                }
                if (headerCodes[i].equals("1091")) {
                    index1 = i;
                }
            }
            if (index1 != -1 && index2 != -1) {
                List<String> nameList = new ArrayList<String>();
                for (String name : headerNames) {
                    nameList.add(name);
                }
                List<String> codeList = new ArrayList<String>();
                codeList.addAll(Arrays.asList(headerCodes));
                // The higher index is removed first so that the lower index still points at the
                // same element; removing the lower one first would shift the other column down by
                // one.
                if (index1 > index2) {
                    nameList.remove(index1);
                    codeList.remove(index1);
                    nameList.remove(index2);
                    codeList.remove(index2);
                } else {
                    nameList.remove(index2);
                    codeList.remove(index2);
                    nameList.remove(index1);
                    codeList.remove(index1);
                }
                headerNames = nameList.toArray(new String[nameList.size()]);
                headerCodes = codeList.toArray(new String[codeList.size()]);
            }
        }
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        // The refresh indicator is ended before any parsing, so it stops even when the reply is an
        // error or belongs to an older request.
        super.handleResponse(requestHandle, response);
        this.refreshListView.finishRefresh(true);
        Packet2 packet = ((TradeResponse2) response).packet;
        if (Packet2.checkConnected(packet, getActivity())) {
            TradeResult result = TradeResult.parse(packet.payload);
            if (requestHandle == this.request) {
                // On failure the text of header "21009" is shown and the list is left as it was.
                if (!result.isSuccess()) {
                    showMessage(result.getHeader("21009"));
                } else {
                    boolean cleanData = (Boolean) requestHandle.getData();
                    // totalCount is overwritten by every successful reply, so the pull listener
                    // always uses the latest server total.
                    totalCount = result.getInt("1289");
                    int count = result.getRowCount();
                    if (this.totalCount == -1) {
                        this.hasMoreData = (count == this.pageSize);
                    }
                    // With rows, the key for the next page comes from the last row when
                    // AppConfig.getTradeFlag() is set, and from the first row otherwise.
                    if (count > 0) {
                        if (AppConfig.getTradeFlag()) {
                            this.paginationKey = result.getString(count - 1, "1972");
                        } else {
                            this.paginationKey = result.getString(0, "1972");
                        }
                        List<FundItem> items = new ArrayList<FundItem>();
                        for (int i = 0; i < count; i++) {
                            FundItem item = new FundItem();
                            item.stockCode = Functions.nonNull(result.getString(i, "1090"));
                            item.stockName = Functions.nonNull(result.getString(i, "1091"));
                            if (category == 11908) {
                                item.amount = Functions.nonNull(result.getString(i, "1038"));
                                item.price = Functions.nonNull(result.getString(i, "1042"));
                                item.balance = Functions.nonNull(result.getString(i, "1111"));
                                item.netValue = Functions.nonNull(result.getString(i, "1043"));
                                String rate = result.getString(i, "1093");
                                if (TextUtils.isEmpty(rate) || Functions.toNumber(rate) == 0) {
                                    item.rate = Functions.nonNull(result.getString(i, "1044"));
                                } else {
                                    item.rate = rate;
                                }
                                item.extra = Functions.nonNull(result.getString(i, "1800"));
                            } else {
                                item.amount = Functions.nonNull(result.getString(i, "1045"));
                            }
                            item.summary = Functions.nonNull(result.getString(i, "1026"));
                            item.detailValues = new String[this.headerCodes.length];
                            for (int j = 0; j < this.headerCodes.length; j++) {
                                String value = Functions.nonNull(result.getString(i, this.headerCodes[j])).trim();
                                String formatted = TradeSession.formatValue(headerCodes[j], value);
                                if (formatted.equals("")) {
                                    formatted = "--";
                                }
                                item.detailValues[j] = headerNames[j] + ":  " + formatted;
                            }
                            item.detailItems = new String[itemCodes.length];
                            for (int j = 0; j < itemCodes.length; j++) {
                                String value = Functions.nonNull(result.getString(i, itemCodes[j])).trim();
                                String formatted = TradeSession.formatValue(itemCodes[j], value);
                                if (formatted.equals("")) {
                                    formatted = "--";
                                }
                                item.detailItems[j] = itemNames[j] + "  " + formatted;
                            }
                            item.selected = false;
                            items.add(item);
                        }
                        // A list that was stretched to show the empty-state background is set back
                        // to wrap its content.
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) listView.getLayoutParams();
                        if (params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            listView.setLayoutParams(params);
                        }
                        if (cleanData) {
                            adapter.clear();
                        }
                        // The adapter takes its rows straight from the parsed result, placed at
                        // the current pageOffset.
                        adapter.appendResults(result, pageOffset);
                        adapter.notifyDataSetChanged();
                        listView.setBackgroundColor(getResources().getColor(R.color.white));
                    } else if (cleanData || adapter.getCount() == 0) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) listView.getLayoutParams();
                        if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                            // -1 is the layout value that fills the parent, so the no-record
                            // background covers the whole area.
                            params.height = -1;
                            listView.setLayoutParams(params);
                        }
                        adapter.clear();
                        listView.setBackgroundResource(R.drawable.norecord);
                    }
                }
            }
        }
    }

    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        super.handleTimeout(requestHandle);
        refreshListView.finishRefresh(true);
        if (getActivity() == AppContext.getInstance().getCurrentActivity()) {
            showNetErrorDialog(1);
        }
    }

    @Override
    public void netException(RequestHandle requestHandle, Exception exception) {
        super.netException(requestHandle, exception);
        refreshListView.finishRefresh(true);
        if (getActivity() == AppContext.getInstance().getCurrentActivity()) {
            showNetErrorDialog(9);
        }
    }

    /**
     * Clears contentLayout before adding the inflated bar, so calling this again replaces the bar
     * and does not stack a second one.
     */
    private void setupDateButtons() {
        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fund_trade_search_layout, null);
        if (relativeLayout != null) {
            contentLayout.setVisibility(View.VISIBLE);
            contentLayout.removeAllViews();
            contentLayout.addView(relativeLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        this.weekButton = (TextView) relativeLayout.findViewById(R.id.week);
        this.oneMonthButton = (TextView) relativeLayout.findViewById(R.id.one_month);
        this.threeMonthButton = (TextView) relativeLayout.findViewById(R.id.three_month);
        QueryClickListener listener = new QueryClickListener();
        this.weekButton.setOnClickListener(listener);
        this.oneMonthButton.setOnClickListener(listener);
        this.threeMonthButton.setOnClickListener(listener);
        this.dateImage = (ImageView) relativeLayout.findViewById(R.id.img_date);
        this.dateImage.setOnClickListener(listener);
        this.dateLayout = (LinearLayout) relativeLayout.findViewById(R.id.ll_date);
        this.dateShowView = (TextView) relativeLayout.findViewById(R.id.date_show_tv);
        // With flag 8661 the buttons get other labels, and QueryClickListener uses shorter ranges
        // to match.
        if (AppConfig.getFlag() == 8661) {
            this.weekButton.setText("近一周");
            this.oneMonthButton.setText("近半月");
            this.threeMonthButton.setText("近一月");
        }
    }

    /**
     * Each range button sets the dates, marks itself selected and the other two unselected,
     * reloads, hides the custom-date row and stores its index as the activity's tabPosition. The
     * date icon instead opens the date picker.
     */
    final class QueryClickListener implements View.OnClickListener {
        @Override
        @SuppressLint({"ResourceAsColor"})
        public final void onClick(View v) {
            switch (v.getId()) {
                case R.id.week:
                    // The week range uses offset -6, not the -7 used by the constructor.
                    startDate = TradeSession.getDateByOffset(-6);
                    endDate = TradeSession.getDateByOffset(0);
                    weekButton.setBackgroundResource(R.drawable.btn_blue_corner_selector);
                    weekButton.setTextColor(Color.WHITE);
                    oneMonthButton.setBackgroundResource(0);
                    oneMonthButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
                    threeMonthButton.setBackgroundResource(0);
                    threeMonthButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
                    reload();
                    dateLayout.setVisibility(View.GONE);
                    ((FundNewFragmentActivity) getActivity()).tabPosition = 0;
                    return;
                case R.id.one_month:
                    // Offset -15 with flag 8661, -30 otherwise.
                    if (AppConfig.getFlag() == 8661) {
                        startDate = TradeSession.getDateByOffset(-15);
                    } else {
                        startDate = TradeSession.getDateByOffset(-30);
                    }
                    endDate = TradeSession.getDateByOffset(0);
                    oneMonthButton.setBackgroundResource(R.drawable.btn_blue_corner_selector);
                    oneMonthButton.setTextColor(Color.WHITE);
                    weekButton.setBackgroundResource(0);
                    weekButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
                    threeMonthButton.setBackgroundResource(0);
                    threeMonthButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
                    reload();
                    dateLayout.setVisibility(View.GONE);
                    ((FundNewFragmentActivity) getActivity()).tabPosition = 1;
                    return;
                case R.id.three_month:
                    // Offset -30 with flag 8661, -90 otherwise.
                    if (AppConfig.getFlag() == 8661) {
                        startDate = TradeSession.getDateByOffset(-30);
                    } else {
                        startDate = TradeSession.getDateByOffset(-90);
                    }
                    endDate = TradeSession.getDateByOffset(0);
                    threeMonthButton.setBackgroundResource(R.drawable.btn_blue_corner_selector);
                    threeMonthButton.setTextColor(Color.WHITE);
                    weekButton.setBackgroundResource(0);
                    weekButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
                    oneMonthButton.setBackgroundResource(0);
                    oneMonthButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
                    reload();
                    dateLayout.setVisibility(View.GONE);
                    ((FundNewFragmentActivity) getActivity()).tabPosition = 2;
                    return;
                case R.id.img_date:
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), HistoryDateSelecteActivity.class);
                    // The picker gets the current range in the "yyyy-M-d" form; the request code 1
                    // is not checked when the result comes back.
                    intent.putExtra("parm_sDate", toDisplayDate(startDate));
                    intent.putExtra("parm_eDate", toDisplayDate(endDate));
                    startActivityForResult(intent, 1);
                    return;
            }
        }
    }

    @Override
    @SuppressLint({"ResourceAsColor"})
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 1 is handled; any other code leaves the range and the list
        // unchanged.
        if (resultCode == 1) {
            Bundle date = data.getExtras();
            if (date != null) {
                String sDate = date.getString("startdate");
                String eDate = date.getString("enddate");
                startDate = toCompactDate(sDate);
                endDate = toCompactDate(eDate);
                // reload sends the request with the new range first, then updateDateText shows it
                // and marks the custom range on the activity.
                reload();
                updateDateText();
            }
        }
    }

    // Converts "yyyy-M-d" to "yyyyMMdd"
    private static String toCompactDate(String date) {
        // Month times 100 plus day puts both, zero-padded, in the last four digits: month 3 and
        // day 5 add 305 to year times 10000. Input without at least three dash-separated parts
        // throws ArrayIndexOutOfBoundsException.
        String[] items = date.split("-");
        int result = 0;
        result += Functions.toInt(items[0]) * 10000;
        result += Functions.toInt(items[1]) * 100;
        return String.valueOf(result + Functions.toInt(items[2]));
    }

    /**
     * Parses the compact form and prints it without leading zeros, so months and days below 10
     * show one digit. A string that cannot be parsed prints a stack trace and gives an empty
     * string.
     */
    private static String toDisplayDate(String date) {
        try {
            SimpleDateFormat compactFormat = new SimpleDateFormat("yyyyMMdd");
            Date parsedDate = compactFormat.parse(date);
            SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-M-d");
            return displayFormat.format(parsedDate);
        } catch (ParseException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            return "";
        }
    }

    /**
     * Called by the row icon listeners with the built FundItem; it does nothing here, so
     * subclasses override it to act on the tap.
     */
    public void fillItem(FundItem item, QueryParams params, String[] names, String[] codes) {
    }

    @SuppressLint({"ResourceAsColor"})
    private void updateDateText() {
        // Both dates must be at least eight digits in yyyyMMdd form; shorter or non-numeric text
        // throws on substring or parseInt.
        int sYear = Integer.parseInt(startDate.substring(0, 4));
        int sMonth = Integer.parseInt(startDate.substring(4, 6));
        int sDay = Integer.parseInt(startDate.substring(6, 8));
        int eYear = Integer.parseInt(endDate.substring(0, 4));
        int eMonth = Integer.parseInt(endDate.substring(4, 6));
        int eDay = Integer.parseInt(endDate.substring(6, 8));
        dateShowView.setText(sYear + "-" + sMonth + "-" + sDay + "\u3161" + eYear + "-" + eMonth + "-" + eDay);
        // Showing the custom range unselects all three range buttons, since the dates no longer
        // match a preset.
        dateLayout.setVisibility(View.VISIBLE);
        weekButton.setBackgroundResource(0);
        weekButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
        oneMonthButton.setBackgroundResource(0);
        oneMonthButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
        threeMonthButton.setBackgroundResource(0);
        threeMonthButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
        ((FundNewFragmentActivity) getActivity()).tabPosition = -1;
        ((FundNewFragmentActivity) getActivity()).queryStartDate = startDate;
        ((FundNewFragmentActivity) getActivity()).queryEndDate = endDate;
    }
}
