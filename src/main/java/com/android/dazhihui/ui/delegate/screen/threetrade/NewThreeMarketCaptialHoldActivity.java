/*
 * Shows the holdings and the capital of a trading account. init loads a column dictionary and
 * trims it, sets up both a sortable table and a pull-to-refresh list over the same columns, and
 * sends only the capital request; the first capital response then chains the holdings request. The
 * holdings response fills the list adapter in response order and the table in sorted order, and
 * rowAdapterIndex links the two orders. Capital rows fill three currency records, which a ViewFlow
 * pager shows as pages 0 to 2. The saved view mode picks whether the table or the list is visible.
 * Row taps in either view open buy, sell, quote or detail actions.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.android.dazhihui.ui.delegate.listener.TradeFunctionListener;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.QueryParams;
import com.android.dazhihui.ui.delegate.model.StockNameQuery;
import com.android.dazhihui.ui.delegate.model.TextRecord;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.flip.CircleFlowIndicator;
import com.android.dazhihui.ui.widget.flip.ViewFlow;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.StockNavigator;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * 持仓
 */
public class NewThreeMarketCaptialHoldActivity extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener{

    /**
     * Handle of the latest capital request. handleResponse routes by identity against this field,
     * so sending a new request replaces it and a late reply to an older handle no longer matches.
     */
    private TradeRequest2 accountRequest;
    /**
     * Handle of the latest holdings request. Responses, network errors and timeouts are matched to
     * it by identity, and only a match ends the list's pull-to-refresh state.
     */
    private TradeRequest2 holdRequest = null;
    private DzhHeader header;
    /**
     * Current display mode: ViewMode.ORIGINAL shows the refresh list and hides the table, and any
     * other mode does the reverse (see applyScreenMode).
     */
    private ViewMode screenMode;
    private ViewFlow viewFlow;
    private CircleFlowIndicator indicator;
    private CapitalAdapter capitalAdapter;
    /**
     * When true, the next connected capital response also sends requestHoldList and then clears
     * the flag. init starts with it true and reloadData sets it again, so later capital responses
     * on their own do not fetch holdings again.
     */
    private boolean firstLoad = true;
    /**
     * Row count of the last connected, successful capital response; it is used only to drive the
     * record-building loop.
     */
    private int accountCount;
    /**
     * Row count of the last successful holdings response; zero takes the "no record" path and
     * skips the table rebuild.
     */
    private int holdCount;
    /**
     * Capital for pages 0, 1 and 2 of the pager (currency types "0", "1" and "2"). They stay null
     * until a successful response has rows, and CapitalAdapter shows dashes for a null record.
     */
    private TextRecord cnyCapital;
    private TextRecord usdCapital;
    private TextRecord hkCapital;
    private int holdCountFlag;
    /**
     * Set when the transfer button of a capital page starts the transfer screen; onResume then
     * reloads capital and holdings once and clears it.
     */
    private boolean needRefresh = false;

    /**
     * 刷新控件
     */
    private DzhRefreshListView refreshList;
    /**
     * listview
     */
    private ListView listView;
    /**
     * Table view of the holdings. Its rows may be re-sorted, so a table row index is not the same
     * as a holdAdapter position; rowAdapterIndex maps one to the other.
     */
    TableLayoutGroup table;

    /**
     * 常规布局
     */
    InfoQueryAdapter holdAdapter;
    /**
     * Icon and label above the pager naming the currency of the page on screen; the view-switch
     * listener in init keeps them in step with the page.
     */
    private ImageView moneyPicture;
    private TextView moneyText;
    /**
     * Parallel arrays: headerNames[j] is the title of the column whose field code is
     * headerCodes[j]. The table, the list adapter and the detail popup all index into them, so
     * both must keep the same length.
     */
    String[] headerNames;
    String[] headerCodes;

    /**
     * Shows the local time at which the last capital response was handled.
     */
    private TextView updateTimeText;

    /**
     * Quick-trade popup for table rows. It is created on the first row click and reused; its width
     * is fixed at the table width it had at that moment.
     */
    PopupWindow quickPopup;

    //快速交易弹窗关闭时需要回滚的滚动偏移
    public int pendingScrollOffset;

    /**
     * Detail popup shared by the table and the list. It is built once with one row per column;
     * detailValueViews holds the value cells that each later show fills again.
     */
    SelfPopwindow detailPopup;
    CustomTextView[] detailValueViews;

    /**
     * Reused name lookup for the quote action. Its callback is replaced on every quote tap, so
     * only the most recent tap's callback runs when a reply arrives.
     */
    StockNameQuery stockNameQuery;

    /**
     * Index in headerCodes of the column with code "1065", or -1 when there is none. It is reset
     * on each holdings response and read by rowSortComparator.
     */
    private int sortColumnIndex;//排序列

    /**
     * rowAdapterIndex[i] is the holdAdapter position (response order) of table row i after
     * sorting. Example: rows A, B, C sorted to B, C, A give {1, 2, 0}, so a detail tap on table
     * row 0 reads adapter item 1.
     */
    private int[] rowAdapterIndex;//表格行对应的列表位置

    @Override
    protected void init(Bundle savedInstanceState) {
        // The views looked up below all come from this layout, so it must be set before any
        // findViewById call.
        setContentView(R.layout.three_market_chicang);
        header = (DzhHeader) findViewById(R.id.addTitle);
        header.setup(this, this);
        viewFlow = (ViewFlow) findViewById(R.id.xc_viewpage);
        indicator = (CircleFlowIndicator) findViewById(R.id.xc_indic_viewpage);
        moneyPicture = (ImageView) findViewById(R.id.moneyPicture);
        moneyText = (TextView) findViewById(R.id.moneyText);
        // Page 0 is the default label because the switch listener set up further down only fires
        // when the page changes.
        moneyPicture.setBackgroundResource(R.drawable.c_china);

        moneyText.setText("人民币账户");
        //Table
        table = (TableLayoutGroup) findViewById(R.id.ll_old_table);

        //常规布局
        refreshList = (DzhRefreshListView) findViewById(R.id.cardlist_listview);

        updateTimeText = (TextView) findViewById(R.id.tv_updateTime);

        //初始化字段名和字段编号
        String[][] strArray = DictionaryLoader.loadDictionary("22033");
        // Row 0 of the dictionary holds the column titles and row 1 holds the matching field
        // codes.
        headerNames = strArray[0];
        headerCodes = strArray[1];

        // Fallback to a single empty column, so that the loops and adapters below never see null
        // arrays. With this fallback neither "1036" nor "1037" is found, so the filtering step
        // changes nothing.
        if ((headerNames == null) || (headerCodes == null)) {
            headerNames = new String[]{""};
            headerCodes = new String[]{""};
        }

        //过滤掉股票代码和股票名称
        if (headerNames != null && headerCodes != null) {
            int index_code = -1;
            int index_name = -1;
            // Scans every code; when a code appears twice, the last position found wins.
            for (int i = 0; i < headerCodes.length; i++) {
                if (headerCodes[i].equals("1036")) {
                    index_code = i;
                }
                if (headerCodes[i].equals("1037")) {
                    index_name = i;
                }
            }

            // The arrays are rebuilt only when both columns exist; if either is missing, the
            // dictionary columns are kept as loaded.
            if (index_name != -1 && index_code != -1) {
                List<String> nameList = new ArrayList<String>();
                for (String n : headerNames) {
                    nameList.add(n);
                }
                List<String> codeList = new ArrayList<String>();
                for (String c : headerCodes) {
                    codeList.add(c);
                }
                // The higher index is removed first so that the lower index still points at the
                // right element. Example: code at 0 and name at 1; removing 1 and then 0 drops
                // both. Removing 0 first would shift the name to index 0, and removing index 1
                // would then drop some other column.
                if (index_name > index_code) {
                    nameList.remove(index_name);
                    codeList.remove(index_name);
                    nameList.remove(index_code);
                    codeList.remove(index_code);
                } else {
                    nameList.remove(index_code);
                    codeList.remove(index_code);
                    nameList.remove(index_name);
                    codeList.remove(index_name);
                }
                // The name column goes back in at position 0 and the code column stays out.
                // Example: codes {"1036","1037","1065"} become {"1065"}, then {"1037","1065"},
                // with titles {"名称", title of "1065"}.
                nameList.add(0, "名称");
                codeList.add(0, "1037");
                headerNames = nameList.toArray(new String[nameList.size()]);
                headerCodes = codeList.toArray(new String[codeList.size()]);
            }
        }

        //Table设置
        table.setHeaderColumn(headerNames);
        table.setPullDownLoading(false);
        table.setContinuousLoading(false);
        table.setColumnClickable(null);
        table.setContinuousLoading(true);
        table.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        table.setDrawHeaderSeparateLine(false);
        table.setHeaderTextColor(getResources().getColor(R.color.gray));
        table.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        table.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        table.setLeftPadding(25);
        table.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        table.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        table.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        table.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        // Column 0 is the name column after the filtering above, so it is the one drawn in the
        // separate stock-name colour.
        table.setFirstColumnColorDifferent(true);

        //行点击监听
        table.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            public void onRowSelected(TableLayoutGroup.TableRow2 row) {
            }

            @Override
            public void onRowLongClick(TableLayoutGroup.TableRow2 row, int rowIndex) {

            }

            @Override
            public void onRowClick(TableLayoutGroup.TableRow2 row0, final int rowIndex) {
                // Ignores clicks whose index falls outside the current data model, for example
                // after the table has been cleared.
                if (rowIndex >= 0 && rowIndex < table.getDataModel().size()) {
                    // Copies the row identity into finals so that the popup listeners built below
                    // act on this row even if the table changes later.
                    final String stockCode = row0.stockCode;
                    final String accountInfo = row0.accountInfo;
                    final String stockName = row0.stockName;
                    final String marketCode = row0.marketCode;

                    //快速交易的Popup
                    if (quickPopup == null) {
                        quickPopup = new PopupWindow(NewThreeMarketCaptialHoldActivity.this);
                        LinearLayout view0 = (LinearLayout) LayoutInflater.from(NewThreeMarketCaptialHoldActivity.this).inflate(
                                R.layout.trade_quick_entrust_layout_three, null);
                        quickPopup.setContentView(view0);
                        // Android's PopupWindow needs a background drawable for
                        // setOutsideTouchable to dismiss it on taps outside, so an empty one is
                        // supplied.
                        quickPopup.setBackgroundDrawable(new BitmapDrawable());
                        quickPopup.setWidth(table.getWidth());
                        quickPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
                        quickPopup.setOutsideTouchable(true);
                        quickPopup.setFocusable(true);
                        quickPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // Undoes the scroll made to fit the popup under the last row;
                                // pendingScrollOffset is only set in that case, so other rows skip
                                // this.
                                if (pendingScrollOffset != 0) {
                                    table.scrollContent(-pendingScrollOffset);
                                    pendingScrollOffset = 0;
                                }
                                table.invalidate();
                            }
                        });
                    }
                    // The popup view is shared, so the listeners are attached again on every click
                    // to bind them to this row's values.
                    LinearLayout layout0 = (LinearLayout) quickPopup.getContentView();

                    TextView tv_buy = (TextView) layout0.findViewById(R.id.tv_buy);
                    TextView tv_sell = (TextView) layout0.findViewById(R.id.tv_sell);
                    TextView tv_hq = (TextView) layout0.findViewById(R.id.tv_hq);
                    TextView tv_detail = (TextView) layout0.findViewById(R.id.tv_detail);

                    // Every action dismisses the popup first; each branch then builds its own
                    // bundle for the chosen action.
                    View.OnClickListener ocl = new View.OnClickListener() {
                        public void onClick(View v) {
                            int id = v.getId();
                            if (quickPopup != null) {
                                quickPopup.dismiss();
                            }
                            Bundle bundle = new Bundle();
                            Resources res = getResources();
                            if (id == R.id.tv_buy) {//买入
                                // Buy and sell open the same screen with the same marks and differ
                                // only in screenId (0 for buy, 1 for sell) and the title string.
                                bundle.putInt("screenId", 0);
                                bundle.putInt("id_Mark", 22032);
                                bundle.putInt("mark_type", 9);
                                bundle.putString("name_Mark", res.getString(R.string.ThreeTradeMenu_XJMR));
                                bundle.putString("scode", stockCode);
                                bundle.putString("saccount", accountInfo);
                                startActivity(ThreeTradeFragmentActivity.class, bundle);
                            } else if (id == R.id.tv_sell) {//卖出
                                bundle.putInt("screenId", 1);
                                bundle.putInt("id_Mark", 22032);
                                bundle.putInt("mark_type", 9);
                                bundle.putString("name_Mark", res.getString(R.string.ThreeTradeMenu_XJMC));
                                bundle.putString("scode", stockCode);
                                bundle.putString("saccount", accountInfo);
                                startActivity(ThreeTradeFragmentActivity.class, bundle);
                            } else if (id == R.id.tv_hq) {//行情
                                // Markets that need a lookup take an asynchronous path: the
                                // loading dialog is shown when the request is sent and dismissed
                                // when the reply arrives. onName uses the value returned by the
                                // lookup where other cases use the market code built locally, and
                                // onEmpty falls back to that local code.
                                if (TradeSession.needsCodeQuery(marketCode)) {//该市场需先查询代码再打开行情
                                    if (stockNameQuery == null) {
                                        stockNameQuery = new StockNameQuery();
                                    }
                                    stockNameQuery.callback = new StockNameQuery.NameCallback() {
                                        @Override
                                        public void onName(String name) {
                                            // The looked-up value takes the place of the market
                                            // code built by Functions.buildMarketCode in the other
                                            // branches.
                                            StockVo stockVo = new StockVo(stockName, name, 1, false);
                                            bundle.putParcelable("stock_vo", stockVo);
                                            StockNavigator.openStock(NewThreeMarketCaptialHoldActivity.this, stockVo, bundle);
                                        }

                                        @Override
                                        public void onEmpty() {
                                            String mkt = Functions.buildMarketCode(stockCode, marketCode);
                                            StockVo stockVo = new StockVo(stockName, mkt, 1, false);
                                            bundle.putParcelable("stock_vo", stockVo);
                                            StockNavigator.openStock(NewThreeMarketCaptialHoldActivity.this, stockVo, bundle);
                                        }

                                        @Override
                                        public void onResponseReceived() {
                                            getLoadingDialog().dismiss();
                                        }

                                        @Override
                                        public void onRequestSent() {
                                            getLoadingDialog().show();
                                        }
                                    };
                                    stockNameQuery.queryStockName(stockCode);
                                } else {
                                    // The direct path builds the market code from the stock code
                                    // and market field and opens the quote at once, with no
                                    // request.
                                    String mkt = Functions.buildMarketCode(stockCode, marketCode);

                                    StockVo stockVo = new StockVo(stockName, mkt, 1, false);
                                    bundle.putParcelable("stock_vo", stockVo);
                                    StockNavigator.openStock(NewThreeMarketCaptialHoldActivity.this, stockVo, bundle);
                                }
                            } else if (id == R.id.tv_detail) {//详情
                                // The record comes from the list adapter at the response position
                                // of the clicked table row.
                                QueryParams qp = (QueryParams) holdAdapter.getItem(rowAdapterIndex[rowIndex]);
                                // An empty or null record shows no popup at all.
                                Hashtable<String, String> data = qp.fields;
                                if (data != null && data.size() > 0) {
                                    int size = headerNames.length;

                                    //弹出popupWindow
                                    if (detailPopup == null) {
                                        LinearLayout layout = (LinearLayout) LayoutInflater
                                                .from(NewThreeMarketCaptialHoldActivity.this).inflate(
                                                        R.layout.fund_detail_popwin, null);
                                        TableLayout Table_layout = (TableLayout) layout
                                                .findViewById(R.id.auto_table);
                                        TableRow[] row = new TableRow[size];
                                        CustomTextView[] fieldNameCell = new CustomTextView[size];
                                        detailValueViews = new CustomTextView[size];

                                        for (int i = 0; i < headerNames.length; i++) {
                                            row[i] = new TableRow(NewThreeMarketCaptialHoldActivity.this);
                                            row[i].setGravity(Gravity.CENTER);

                                            fieldNameCell[i] = new CustomTextView(
                                                    NewThreeMarketCaptialHoldActivity.this);
                                            // Width 0 with layout weight 1.0 makes the title cell
                                            // and the value cell split the row width equally.
                                            fieldNameCell[i].setWidth(0);
                                            TableRow.LayoutParams lp = new TableRow.LayoutParams(
                                                    TableRow.LayoutParams.WRAP_CONTENT,
                                                    TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                                            fieldNameCell[i].setLayoutParams(lp);
                                            fieldNameCell[i].setTextColor(0xFF6478B5);
                                            fieldNameCell[i].setGravity(Gravity.LEFT);
                                            fieldNameCell[i].setMaxSize(50);
                                            fieldNameCell[i].setPadding(50, 5, 10, 5);

                                            row[i].addView(fieldNameCell[i]);
                                            fieldNameCell[i].setText(headerNames[i]);
                                            detailValueViews[i] = new CustomTextView(
                                                    NewThreeMarketCaptialHoldActivity.this);
                                            detailValueViews[i].setWidth(0);
                                            detailValueViews[i]
                                                    .setLayoutParams(new TableRow.LayoutParams(
                                                            TableRow.LayoutParams.WRAP_CONTENT,
                                                            TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
                                            detailValueViews[i].setTextColor(getResources().getColor(
                                                    R.color.black));
                                            detailValueViews[i].setGravity(Gravity.LEFT);
                                            detailValueViews[i].setMaxSize(50);
                                            detailValueViews[i].setPadding(50, 5, 50, 5);

                                            row[i].addView(detailValueViews[i]);
                                            detailValueViews[i].setText("--");

                                            Table_layout.addView(row[i]);
                                        }

                                        //popup
                                        detailPopup = new SelfPopwindow(NewThreeMarketCaptialHoldActivity.this);
                                        detailPopup.setContentView(layout);
                                        detailPopup.setTitle("详情");
                                    }

                                    // Each value cell is set again on every show. A blank or
                                    // missing field shows "--"; otherwise the raw field
                                    // (untrimmed) is passed through TradeSession.formatValue for
                                    // its column code.
                                    for (int i = 0; i < size; i++) {
                                        String value = Functions.nullToEmpty(data.get(headerCodes[i]));
                                        if (!TextUtils.isEmpty(value.trim())) {
                                            String m = TradeSession.formatValue(headerCodes[i], data.get(headerCodes[i]));
                                            detailValueViews[i].setText(m);
                                        } else {
                                            detailValueViews[i].setText("--");
                                        }
                                    }

                                    //弹出popup
                                    detailPopup.show(getWindow().getDecorView());
                                }
                            }
                        }
                    };
                    tv_buy.setOnClickListener(ocl);
                    tv_sell.setOnClickListener(ocl);
                    tv_hq.setOnClickListener(ocl);
                    tv_detail.setOnClickListener(ocl);

                    // Space left in the table body below the bottom edge of the clicked row,
                    // counting the scroll value as given. Example: height 800, header 60, row
                    // height 80, row 7, scroll 0 gives 800-60-640 = 100, which is at least one
                    // row, so no scroll is needed.
                    int offset = (table.getHeight() - table.getHeaderHeight() - (table.getContentHeight() * (rowIndex + 1) + table
                            .getScrllY()));
                    // When less than one row of space remains, the content is scrolled by offset
                    // minus the row height and offset is then treated as exactly one row. Example:
                    // row 8 gives 20, so scrollContent(-60) is called and offset becomes 80. Only
                    // for the last row is the amount kept, so that dismissing the popup reverses
                    // it.
                    if (offset < table.getContentHeight()) {
                        if (rowIndex == table.getDataModel().size() - 1) {
                            pendingScrollOffset = offset - table.getContentHeight();
                        }
                        table.scrollContent(offset - table.getContentHeight());
                        table.invalidate();
                        offset = table.getContentHeight();
                    }
                    // The popup is anchored below the table's bottom edge and moved up by the
                    // space under the row plus 30 pixels, so it sits just under the clicked row.
                    quickPopup.showAsDropDown(table, 0, -offset - 30);
                }
            }

            public void onLoadMore(int rowIndex) {
            }
        });

        //常规布局
        refreshList.setScrollingWhileRefreshingEnabled(true);
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshList
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        requestHoldList();
                    }
                });
        listView = refreshList.getRefreshableView();

        // The list uses the same filtered column arrays as the table, so both views show the same
        // fields in the same order.
        holdAdapter = new InfoQueryAdapter(this);
        holdAdapter.showDate = true;
        holdAdapter.useRowColors = true;
        holdAdapter.dateKey = "1064";
        holdAdapter.setColumns(headerNames, headerCodes);
        holdAdapter.queryType = 1;

        //快速功能监听
        holdAdapter.setActionView(R.layout.trade_quick_entrust_layout_new, new TradeFunctionListener() {

            @Override
            public void onFunctionMenu(View view, QueryParams qp) {
            }

            @Override
            public void onClick(QueryParams qp, int id) {
                Bundle bundle = new Bundle();
                // The list path reads stock code, market and account straight from the record's
                // fields "1036", "1021" and "1019", not from a table row, and falls back to empty
                // strings.
                if (id == R.id.tv_buy) {
                    Hashtable<String, String> data = qp.fields;
                    final String stockCode = Functions.nullToEmpty(data.get("1036"));
                    final String marketCode = Functions.nullToEmpty(data.get("1021"));
                    String accountInfo = Functions.nullToEmpty(data.get("1019"));

                    bundle.putInt("screenId", 0);
                    bundle.putInt("id_Mark", 22032);
                    bundle.putInt("mark_type", 9);
                    Resources res = getResources();
                    bundle.putString("name_Mark", res.getString(R.string.ThreeTradeMenu_XJMR));
                    bundle.putString("scode", stockCode);
                    bundle.putString("saccount", accountInfo);
                    startActivity(ThreeTradeFragmentActivity.class, bundle);
                } else if (id == R.id.tv_sell) {
                    Hashtable<String, String> data = qp.fields;
                    final String stockCode = Functions.nullToEmpty(data.get("1036"));
                    final String marketCode = Functions.nullToEmpty(data.get("1021"));
                    String accountInfo = Functions.nullToEmpty(data.get("1019"));
                    bundle.putInt("screenId", 1);
                    bundle.putInt("id_Mark", 22032);
                    bundle.putInt("mark_type", 9);
                    Resources res = getResources();
                    bundle.putString("name_Mark", res.getString(R.string.ThreeTradeMenu_XJMC));
                    bundle.putString("scode", stockCode);
                    bundle.putString("saccount", accountInfo);
                    startActivity(ThreeTradeFragmentActivity.class, bundle);
                } else if (id == R.id.tv_hq) {
                    // Same quote logic as the table popup, with the name taken from the record's
                    // "1037" field.
                    Hashtable<String, String> data = qp.fields;
                    final String stockCode = Functions.nullToEmpty(data.get("1036"));
                    final String stockName = Functions.nullToEmpty(data.get("1037"));
                    final String marketCode = Functions.nullToEmpty(data.get("1021"));

                    if (TradeSession.needsCodeQuery(marketCode)) {//该市场需先查询代码再打开行情
                        if (stockNameQuery == null) {
                            stockNameQuery = new StockNameQuery();
                        }
                        stockNameQuery.callback = new StockNameQuery.NameCallback() {
                            @Override
                            public void onName(String name) {
                                StockVo stockVo = new StockVo(stockName, name, 1, false);
                                bundle.putParcelable("stock_vo", stockVo);
                                StockNavigator.openStock(NewThreeMarketCaptialHoldActivity.this, stockVo, bundle);
                            }

                            @Override
                            public void onEmpty() {
                                String mkt = Functions.buildMarketCode(stockCode, marketCode);
                                StockVo stockVo = new StockVo(stockName, mkt, 1, false);
                                bundle.putParcelable("stock_vo", stockVo);
                                StockNavigator.openStock(NewThreeMarketCaptialHoldActivity.this, stockVo, bundle);
                            }

                            @Override
                            public void onResponseReceived() {
                                getLoadingDialog().dismiss();
                            }

                            @Override
                            public void onRequestSent() {
                                getLoadingDialog().show();
                            }
                        };
                        stockNameQuery.queryStockName(stockCode);
                    } else {
                        String mkt = Functions.buildMarketCode(stockCode, marketCode);

                        StockVo stockVo = new StockVo(stockName, mkt, 1, false);
                        bundle.putParcelable("stock_vo", stockVo);
                        StockNavigator.openStock(NewThreeMarketCaptialHoldActivity.this, stockVo, bundle);
                    }

                } else if (id == R.id.tv_detail) {
                    // Same detail logic as the table path, working on the same detailPopup, so
                    // whichever view opens details first builds it.
                    Hashtable<String, String> data = qp.fields;
                    if (data != null && data.size() > 0) {
                        int size = headerNames.length;

                        //弹出popupWindow
                        if (detailPopup == null) {
                            LinearLayout layout = (LinearLayout) LayoutInflater
                                    .from(NewThreeMarketCaptialHoldActivity.this).inflate(
                                            R.layout.fund_detail_popwin, null);
                            TableLayout Table_layout = (TableLayout) layout
                                    .findViewById(R.id.auto_table);
                            TableRow[] row = new TableRow[size];
                            CustomTextView[] fieldNameCell = new CustomTextView[size];
                            detailValueViews = new CustomTextView[size];

                            for (int i = 0; i < headerNames.length; i++) {
                                row[i] = new TableRow(NewThreeMarketCaptialHoldActivity.this);
                                row[i].setGravity(Gravity.CENTER);

                                fieldNameCell[i] = new CustomTextView(
                                        NewThreeMarketCaptialHoldActivity.this);
                                fieldNameCell[i].setWidth(0);
                                TableRow.LayoutParams lp = new TableRow.LayoutParams(
                                        TableRow.LayoutParams.WRAP_CONTENT,
                                        TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                                fieldNameCell[i].setLayoutParams(lp);
                                fieldNameCell[i].setTextColor(0xFF6478B5);
                                fieldNameCell[i].setGravity(Gravity.LEFT);
                                fieldNameCell[i].setMaxSize(50);
                                fieldNameCell[i].setPadding(50, 5, 10, 5);

                                row[i].addView(fieldNameCell[i]);
                                fieldNameCell[i].setText(headerNames[i]);
                                detailValueViews[i] = new CustomTextView(
                                        NewThreeMarketCaptialHoldActivity.this);
                                detailValueViews[i].setWidth(0);
                                detailValueViews[i]
                                        .setLayoutParams(new TableRow.LayoutParams(
                                                TableRow.LayoutParams.WRAP_CONTENT,
                                                TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
                                detailValueViews[i].setTextColor(getResources().getColor(
                                        R.color.black));
                                detailValueViews[i].setGravity(Gravity.LEFT);
                                detailValueViews[i].setMaxSize(50);
                                detailValueViews[i].setPadding(50, 5, 50, 5);

                                row[i].addView(detailValueViews[i]);
                                detailValueViews[i].setText("--");

                                Table_layout.addView(row[i]);
                            }

                            //popup
                            detailPopup = new SelfPopwindow(NewThreeMarketCaptialHoldActivity.this);
                            detailPopup.setContentView(layout);
                            detailPopup.setTitle("详情");
                        }

                        for (int i = 0; i < size; i++) {
                            String value = Functions.nullToEmpty(data.get(headerCodes[i]));
                            if (!TextUtils.isEmpty(value.trim())) {
                                String m = TradeSession.formatValue(headerCodes[i], data.get(headerCodes[i]));
                                detailValueViews[i].setText(m);
                            } else {
                                detailValueViews[i].setText("--");
                            }
                        }

                        //弹出popup
                        detailPopup.show(getWindow().getDecorView());
                    }
                }
            }
        }, R.id.tv_buy, R.id.tv_sell, R.id.tv_hq, R.id.tv_detail);

        listView.setAdapter(holdAdapter);

        // The saved mode is applied before any data arrives, so only one of the two views is ever
        // visible.
        screenMode = AppConfig2.getInstance().viewMode;
        applyScreenMode(screenMode);

        capitalAdapter = new CapitalAdapter(this);
        viewFlow.setAdapter(capitalAdapter);
        viewFlow.setFlowIndicator(indicator);
        // Page positions follow CapitalAdapter's record order: 0 is CNY, 1 USD and 2 HKD.
        viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
            public void onSwitched(View view, int position) {
                if (position == 0) {
                    moneyPicture.setBackgroundResource(R.drawable.c_china);
                    moneyText.setText("人民币账户");
                } else if (position == 1) {
                    moneyPicture.setBackgroundResource(R.drawable.us);
                    moneyText.setText("美元账户");
                } else if (position == 2) {
                    moneyPicture.setBackgroundResource(R.drawable.c_hk);
                    moneyText.setText("港币账户");
                }
            }
        });

        // Only capital is requested here; holdings follow once the first connected capital
        // response arrives, because firstLoad is true.
        requestAccountInfo();
    }

    private void requestAccountInfo() {
        // When not logged in, nothing is sent and firstLoad keeps its value, so a later reloadData
        // or response still chains holdings.
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        TradeResult tr = TradeSession.createRequest("11104")
                .set("1028", "")
                .set("1234", "1");
        Packet2[] p = {new Packet2(tr.getData())};
        accountRequest = new TradeRequest2(p);
        registRequestListener(accountRequest);
        sendRequest(accountRequest, true);
    }

    /**
     * Called by pull-to-refresh and by the first capital response. Each call replaces holdRequest,
     * so only the newest reply is handled.
     */
    public void requestHoldList() {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        TradeResult tr = TradeSession.createRequest("22032")
                .set("1026", "1")
                .set("1019", "") //	股东账号
                .set("1036", "") //	证券代码
                .set("1972", "")
                .set("1206", "")
                .set("1277", "");
        Packet2[] p = {new Packet2(tr.getData())};
        holdRequest = new TradeRequest2(p);
        registRequestListener(holdRequest);
        sendRequest(holdRequest, true);
    }

    /************************
     * 头部控制
     ************************/

    @Override
    public boolean onHeaderClick(View view) {
        // The header passes its button id as an Integer tag: 2 toggles the view mode, 3 reloads, 0
        // closes the screen, and any other tag is consumed with no action.
        int id = (Integer) view.getTag();
        switch (id) {
            case 2:
                // Flips the mode value between 0 and 1 (0 becomes 1 and 1 becomes 0), then reads
                // the mode back from the global config so the local field matches what was saved.
                AppConfig2.getInstance().setViewMode(1 - screenMode.value);//取反
                screenMode = AppConfig2.getInstance().viewMode;
                if (screenMode == ViewMode.ORIGINAL) {
                    header.setMoreImage(getResources().getDrawable(R.drawable.card));
                } else {
                    header.setMoreImage(getResources().getDrawable(R.drawable.list));
                }
                applyScreenMode(screenMode);
                return true;
            case 3:
                reloadData();
                return true;
            case 0:
                finish();
                return true;
            default:
                return true;
        }
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        String title = getResources().getString(R.string.ThreeTradeMenu_CCCX);
        // The mode-switch icon (moreImage) is only configured when list switching is supported;
        // the two flag values select the header buttons.
        if (AppConfig.isSupportListSwitch()) {
            config.flags = 10280;
            screenMode = AppConfig2.getInstance().viewMode;
            if (screenMode == ViewMode.ORIGINAL) {
                config.moreImage = getResources().getDrawable(R.drawable.card);
            } else {
                config.moreImage = getResources().getDrawable(R.drawable.list);
            }
        } else {
            config.flags = 8232;
        }
        config.rightImage = getResources().getDrawable(R.drawable.icon_refresh);
        config.title = title;
        config.clickListener = this;
    }

    @Override
    public void setHeader(DzhHeader h) {
        // Keeps the header instance passed in, so the mode toggle and look-face refresh act on it.
        header = h;
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        header.refreshLookFace();
    }

    /************************
     * 请求与响应
     ************************/

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        // The base class handles the response first; only then is it routed to the capital or the
        // holdings branch by handle identity.
        super.handleResponse(requestHandle, response);
        if (requestHandle == accountRequest) {
            //资金信息
            TradeResponse2 tr = (TradeResponse2) response;
            Packet2 p = tr.packet;
            // A disconnected packet returns before firstLoad is touched, so the holdings request
            // is still pending for the next capital response.
            if (!Packet2.checkConnected(p, this)) {
                return;
            }
            // Holdings are chained before the error check, so they are still requested when the
            // capital result reports an error.
            if (firstLoad) {
                requestHoldList();
            }
            firstLoad = false;
            TradeResult result = TradeResult.parse(p.payload);
            //有错误
            if (!result.isSuccess()) {
                // On failure the header text "21009" is shown in a centered toast, and the earlier
                // capital records, time stamp and pager stay as they were.
                String error = result.getHeaderValue("21009");
                Toast eToast = Toast.makeText(this, error, Toast.LENGTH_SHORT);
                eToast.setGravity(Gravity.CENTER, 0, 0);
                eToast.show();
                return;
            }
            accountCount = result.getRowCount();

            // With zero rows the three records keep their earlier values (null on first load,
            // which shows dashes), but the time stamp and pager still refresh below.
            if (accountCount > 0) {

                // New records each time mean a currency absent from this response ends with empty
                // parts, not stale figures.
                cnyCapital = new TextRecord();
                usdCapital = new TextRecord();
                hkCapital = new TextRecord();

                boolean doneCnyCapital = false, doneUsdCapital = false, doneHkCapital = false;
                // Rows are scanned from last to first. Each row of a currency overwrites that
                // currency's record until a row with "1415" equal to "1" locks it. Example: type
                // "0" at rows 0 ("1415" = "1") and 3 ("1415" = "0"): row 3 is written first, then
                // row 0 overwrites it and locks. With no flagged row, the lowest-index row of that
                // type wins.
                for (int index = accountCount - 1; index >= 0; index--) {
                    String curType = result.getValue(index, "1028");
                    String capital = result.getValue(index, "1087");//资产
                    String rate = result.getValue(index, "1065");//参考市值
                    String value = result.getValue(index, "1064");//参考盈亏
                    String availableBalance = result.getValue(index, "1078");//可用余额
                    String avaliableWithdraw = result.getValue(index, "1079");//可取金额

                    if (curType.equals("0") && !doneCnyCapital) {
                        //人民币
                        String main = result.getValue(index, "1415");
                        cnyCapital.part1 = capital;
                        cnyCapital.part2 = rate;
                        cnyCapital.part3 = value;
                        cnyCapital.part4 = availableBalance;
                        cnyCapital.part5 = avaliableWithdraw;
                        if (main != null && main.equals("1")) {
                            doneCnyCapital = true;
                        }
                    } else if (curType.equals("1") && !doneUsdCapital) {
                        //美元
                        String main = result.getValue(index, "1415");
                        usdCapital.part1 = capital;
                        usdCapital.part2 = rate;
                        usdCapital.part3 = value;
                        usdCapital.part4 = availableBalance;
                        usdCapital.part5 = avaliableWithdraw;
                        if (main != null && main.equals("1")) {
                            doneUsdCapital = true;
                        }
                    } else if (curType.equals("2") && !doneHkCapital) {
                        //港币
                        String main = result.getValue(index, "1415");
                        hkCapital.part1 = capital;
                        hkCapital.part2 = rate;
                        hkCapital.part3 = value;
                        hkCapital.part4 = availableBalance;
                        hkCapital.part5 = avaliableWithdraw;
                        if (main != null && main.equals("1")) {
                            doneHkCapital = true;
                        }
                    }
                }

            }

            Date date = new Date();
            // Month/day and 24-hour time of the local clock when this response was handled.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm:ss");
            String currentTime = sdf.format(date);
            updateTimeText.setText(currentTime);
            capitalAdapter.notifyDataSetChanged();
        }
        if (requestHandle == holdRequest) {
            //持仓信息
            TradeResponse2 stockholder = (TradeResponse2) response;
            Packet2 p = stockholder.packet;
            // The pull-to-refresh indicator is stopped before the connection check, so it also
            // ends when the packet is rejected.
            refreshList.finishRefresh(true);
            if (!Packet2.checkConnected(p, this)) {
                return;
            }
            TradeResult result = TradeResult.parse(p.payload);
            //有错误
            if (!result.isSuccess()) {
                String error = result.getHeaderValue("21009");
                Toast eToast = Toast.makeText(this, error, Toast.LENGTH_SHORT);
                eToast.setGravity(Gravity.CENTER, 0, 0);
                eToast.show();
                return;
            }

            // holdCount decides which of the paths below runs.
            holdCount = result.getRowCount();
            holdCountFlag = result.getHeaderInt("1289");

            //刷新常规
            holdAdapter.clear();
            holdAdapter.appendResults(result, 0);

            // Nothing to show in either mode: the table is cleared and a no-record background is
            // set.
            if (holdCount == 0) {
                table.clearData();
            }
            if (holdCount == 0 && table.getDataModel().size() == 0) {
                table.setBackgroundResource(R.drawable.norecord);
                listView.setBackgroundResource(R.drawable.norecord);
                return;
            } else {
                // Any earlier no-record background is replaced once there is data to show.
                table.setBackgroundColor(Color.WHITE);
                listView.setBackgroundColor(getResources().getColor(R.color.white));
            }

            if (holdCount > 0) {
                //表格显示
                sortColumnIndex = -1;

                List<TableLayoutGroup.TableRow2> data = new ArrayList<TableLayoutGroup.TableRow2>();
                int[][] colors = new int[holdCount][];
                for (int i = 0; i < holdCount; i++) {
                    TableLayoutGroup.TableRow2 temp = new TableLayoutGroup.TableRow2();
                    String[] ss = new String[headerNames.length];
                    int[] rowColors = new int[headerNames.length];
                    for (int j = 0; j < headerNames.length; j++) {
                        try {
                            // Each cell is trimmed; an exception while reading it (for example a
                            // missing value) shows "--" instead.
                            ss[j] = result.getValue(i, headerCodes[j]).trim();
                            if (ss[j] == null) {
                                ss[j] = "--";
                            }
                        } catch (Exception e) {
                            ss[j] = "--";
                        }
                        if (headerCodes[j].equals("1065")) {
                            sortColumnIndex = j;
                        }
                        // Every cell of a row gets one colour taken from that row's "1064" field,
                        // not from its own value: above 0 red, below 0 market_down_color, and 0,
                        // missing or "--" black. Example: "1064" = "-12.5" colours the whole row
                        // in the down colour.
                        String value = result.getValue(i, "1064");
                        String zero = "0";
                        if (value == null || value.equals("--")) {
                            value = zero;
                        }

                        int color;
                        double temp_double = NumberUtils.toDouble(value);
                        if (temp_double == 0) {
                            color = 0xFF000000;
                        } else if (temp_double > 0) {
                            color = 0xFFFF0000;
                        } else {
                            color = getResources().getColor(R.color.market_down_color);
                        }
                        // Formatting happens after the colour choice, so the colour never depends
                        // on the formatted text.
                        ss[j] = TradeSession.formatValue(headerCodes[j], ss[j]);
                        rowColors[j] = color;
                    }
                    String stockCode = result.getValue(i, "1036");
                    String marketCode = result.getValue(i, "1021");
                    String stockName = result.getValue(i, "1037");
                    String accountInfo = result.getValue(i, "1019");

                    temp.values = ss;
                    temp.colors = rowColors;
                    // Nulls become empty strings, so the quick-popup listeners always receive
                    // non-null codes and names.
                    temp.stockCode = stockCode != null ? stockCode : "";
                    temp.stockName = stockName != null ? stockName : "";
                    temp.marketCode = marketCode != null ? marketCode : "";
                    temp.accountInfo = accountInfo != null ? accountInfo : "";

                    data.add(temp);
                }
                //按1065列降序排列
                List<TableLayoutGroup.TableRow2> unsortedRows = new ArrayList<TableLayoutGroup.TableRow2>(data);
                // rowSortComparator orders rows by the "1065" column, highest first; without that
                // column the table keeps response order.
                if (sortColumnIndex != -1) {
                    Collections.sort(data, rowSortComparator);
                }
                table.refreshData(data, 0);
                // For each sorted table row, indexOf finds its position in the unsorted copy. The
                // detail action of the table popup depends on this map.
                rowAdapterIndex = new int[data.size()];
                for (int i = 0; i < data.size(); i++) {
                    rowAdapterIndex[i] = unsortedRows.indexOf(data.get(i));
                }
                // Colours are copied from the rows in response order, so they follow the order of
                // the list adapter.
                for (int i = 0; i < data.size(); i++) {
                    colors[i] = unsortedRows.get(i).colors;
                }
                // The list adapter receives the per-row colour arrays in response order, matching
                // the order in which its records were appended.
                holdAdapter.colors = colors;
                holdAdapter.notifyDataSetChanged();
            }
        }
    }

    private void applyScreenMode(ViewMode mode) {
        // ORIGINAL shows the pull-to-refresh list and hides the table; any other mode shows the
        // table and hides the list.
        if (mode == ViewMode.ORIGINAL) {
            if (table != null) {
                table.setVisibility(View.GONE);
            }
            if (refreshList != null) {
                refreshList.setVisibility(View.VISIBLE);
            }
        } else {
            if (table != null) {
                table.setVisibility(View.VISIBLE);
            }
            if (refreshList != null) {
                refreshList.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void netException(RequestHandle requestHandle, Exception e) {
        super.netException(requestHandle, e);
        // Only a failed holdings request ends the pull-to-refresh state; capital failures go to
        // the base class alone.
        if (requestHandle == holdRequest) {
            refreshList.finishRefresh(true);
        }
    }

    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        super.handleTimeout(requestHandle);
        // As with network errors, only the holdings handle stops the refresh indicator on timeout.
        if (requestHandle == holdRequest) {
            refreshList.finishRefresh(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // needRefresh is set by the transfer button, so returning from the transfer screen reloads
        // the data once.
        if (needRefresh) {
            reloadData();
            needRefresh = false;
        }
    }

    /**
     * Clears the table at once and re-arms firstLoad, so the next capital response requests
     * holdings again; the list keeps its rows until that reply arrives.
     */
    private void reloadData() {
        firstLoad = true;
        table.clearData();
        requestAccountInfo();
    }

    /************************
     * 辅助方法
     ************************/

    /**
     * 顶部
     */
    final class CapitalAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public CapitalAdapter(Context c) {
            super();
            inflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            // Always three pages, one per currency record, in the order CNY, USD, HKD.
            return 3;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses the recycled view's holder when one is given; otherwise inflates the page layout
         * and stores the holder in its tag.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.xc_layout_capital, null);

                holder.capitalText = (TextView) view.findViewById(R.id.capital_text);
                holder.transferButton = (Button) view.findViewById(R.id.transfer_button);
                holder.valueText = (CustomTextView) view.findViewById(R.id.value_text);
                holder.profitText = (CustomTextView) view.findViewById(R.id.profit_text);
                holder.availableText = (CustomTextView) view.findViewById(R.id.avaliable_text);
                holder.takeText = (CustomTextView) view.findViewById(R.id.take_text);

                // For this one app flag value, the market-value label text is replaced.
                if (AppConfig.getFlag() == 8657) {
                    TextView reference_market_value = (TextView) view.findViewById(R.id.tvMarketValue);
                    reference_market_value.setText("参考市值");
                }

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The page position picks the record; the label above the pager uses the same 0, 1, 2
            // order.
            TextRecord record = null;
            if (position == 0) {
                record = cnyCapital;
            } else if (position == 1) {
                record = usdCapital;
            } else if (position == 2) {
                record = hkCapital;
            }

            holder.transferButton.setText("银证转账");
            if (record != null) {
                // Each part goes through nullToEmpty and then dashIfEmpty, so a record that exists
                // but has no value for a part still gets text.
                holder.capitalText.setText(NumberUtils.dashIfEmpty(Functions.nullToEmpty(record.part1)));
                holder.valueText.setText(NumberUtils.dashIfEmpty(Functions.nullToEmpty(record.part2)));
                holder.profitText.setText(NumberUtils.dashIfEmpty(Functions.nullToEmpty(record.part3)));
                holder.availableText.setText(NumberUtils.dashIfEmpty(Functions.nullToEmpty(record.part4)));
                holder.takeText.setText(NumberUtils.dashIfEmpty(Functions.nullToEmpty(record.part5)));

                //颜色
                int color = 0xFF000000;
                // The profit colour comes from part3: above 0 red, below 0 color_FF0DB800, 0
                // black, and black when the value is empty.
                if (!TextUtils.isEmpty(record.part3)) {
                    if (Double.parseDouble(record.part3) > 0) {
                        //红色
                        color = 0xFFFF0000;
                    } else if (Double.parseDouble(record.part3) < 0) {
                        //绿色
                        color = getResources().getColor(R.color.color_FF0DB800);
                    } else {
                        //黑色
                        color = 0xFF000000;
                    }
                }
                holder.profitText.setTextColor(color);
            } else {
                holder.capitalText.setText("--");
                holder.valueText.setText("--");
                holder.profitText.setText("--");
                holder.availableText.setText("--");
                holder.takeText.setText("--");
            }

            // The listener is set on every bind. needRefresh is set before the transfer screen
            // starts, so onResume reloads capital and holdings when the user returns.
            holder.transferButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    needRefresh = true;
                    startActivity(TransferMenuNew.class);
                    Functions.statisticsUserAction("", 1353);
                }
            });
            return view;
        }

        /**
         * Caches the views of one capital page so that a recycled view is not searched again with
         * findViewById.
         */
        final class ViewHolder {
            TextView capitalText;
            Button transferButton;
            CustomTextView valueText; //参考市值
            CustomTextView profitText; //参考盈亏
            CustomTextView availableText; //可用余额
            CustomTextView takeText; //可取金额
        }
    }

    /**
     * Orders String arrays by the number in element 1, highest first. Example: {"a","3"} and
     * {"b","10"} compare as Double.compare(10, 3) > 0, so "b" comes first. An array that is null
     * or shorter than 2 on the left sorts ahead of the other.
     */
    public static final Comparator<String[]> secondColumnComparator = new Comparator<String[]>() {
        @Override
        public int compare(String[] lhs, String[] rhs) {
            if (lhs == null || lhs.length < 2) {
                return -1;
            }
            if (rhs == null || rhs.length < 2) {
                return 1;
            }
            return Double.compare(Double.valueOf(rhs[1]), Double.valueOf(lhs[1]));
        }
    };

    /**
     * Orders table rows by the value in column sortColumnIndex, highest first, after removing
     * commas. Example: "1,200" becomes 1200 and comes before "980". A row whose values are null or
     * shorter than the index is placed ahead of the other row.
     */
    public Comparator<TableLayoutGroup.TableRow2> rowSortComparator = new Comparator<TableLayoutGroup.TableRow2>() {
        @Override
        public int compare(TableLayoutGroup.TableRow2 lhs, TableLayoutGroup.TableRow2 rhs) {
            if (lhs.values == null || lhs.values.length < sortColumnIndex) {
                return -1;
            }
            if (rhs.values == null || rhs.values.length < sortColumnIndex) {
                return 1;
            }
            return Double.compare(parseSortValue(rhs.values[sortColumnIndex]), parseSortValue(lhs.values[sortColumnIndex]));
        }
    };

    /**
     * Replaces null with a non-null string and strips the thousands separators, then parses with
     * Functions.parseDouble, so "12,345.6" gives 12345.6.
     */
    private static double parseSortValue(String s) {
        return Functions.parseDouble(Functions.nonNull(s).replace(",", ""));
    }
}
