/*
 * Runs a fund account screen with a collapsible header of summary figures, a row of entry buttons
 * that open other screens, and a RecyclerView of holdings. When AppConfig reports the new fund
 * interface, onCreate sends the "12710" summary, and its response fills the summary views and
 * starts paged "12696" position requests handled by handleHoldingResponse. Otherwise it sends the
 * "11104" summary, whose response fills the same views and starts paged "11906" holding requests.
 * handleResponse tells responses apart by comparing the handle with the stored request fields.
 * Each page is appended to the adapter at offset loadedCount, and the next page is requested while
 * more rows remain. The back key and back image first collapse a scrolled header and finish the
 * activity only when the header cannot scroll.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
import com.android.dazhihui.ui.delegate.listener.TradeFunctionListener;
import com.android.dazhihui.ui.delegate.model.IdleMonitor;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.QueryParams;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.fund.FundAutoInvestmentMain;
import com.android.dazhihui.ui.delegate.screen.fund.FundFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.fundauto.FundAutoInvestmentActivity;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundEntrustNew;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundMoreMenu;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundProductInfoActivity;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundSearchMenu;
import com.android.dazhihui.ui.delegate.screen.fundnew.behavior.CustomLinearLayout;
import com.android.dazhihui.ui.delegate.screen.fundnew.behavior.HeaderPagerBehavior;
import com.android.dazhihui.ui.delegate.screen.fundnew.query.FundQueryAdapter;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Listens for clicks on the entry views and back image, for header scroll events from
 * HeaderPagerBehavior, and for DzhHeader clicks and configuration.
 */
public class FundActivityNew extends DelegateBaseActivity implements View.OnClickListener, HeaderPagerBehavior.HeaderScrollListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {

    /**
     * Assigned in onCreate from the layout and again whenever DzhHeader calls setHeader.
     */
    private DzhHeader header;
    private NestedScrollView emptyScroll;
    private RecyclerView listView;
    private FundQueryAdapter adapter;
    private TextView gotoProductView;
    private float density = 1.0F;
    private TextView totalFundMeView;
    private TextView totalFundView;
    private TextView totalBalanceMeView;
    private TextView totalBalanceView;
    private TextView canGetMoneyView;
    private TextView canUsedMoneyView;
    /**
     * Starts as the "11907" dictionary. The first holding page that contains columns "1090" and
     * "1091" replaces these arrays with copies that lack them, and each position page overwrites
     * them with the "12697" dictionary.
     */
    private String[] fieldNames;
    private String[] fieldIds;

    /**
     * Points at the original "11907" arrays. Later reassignments of fieldNames and fieldIds create
     * new arrays, so the detail popup keeps its full column set.
     */
    String[] columnNames;
    String[] columnIds;
    /**
     * Built lazily by the first showFundInfo call that has data, then reused, so its rows are
     * fixed by the "11105" dictionary at that moment.
     */
    private SelfPopwindow fieldPopup;
    private View rootView;
    /**
     * Handle of the latest "11104" request. Its data field carries the forceRefresh flag, which is
     * read back as a Boolean on response, network error and timeout.
     */
    private TradeRequest2 summaryRequest;
    private HeaderPagerBehavior headerBehavior;
    private TextView leftTitle;
    private TextView titleText;
    private ImageView backwardImage;
    private CustomLinearLayout buyEntry;
    private CustomLinearLayout redeemEntry;
    private CustomLinearLayout cancelEntry;
    private CustomLinearLayout queryEntry;
    private CustomLinearLayout openAccountEntry;
    private CustomLinearLayout autoInvestEntry;
    private CustomLinearLayout moreEntry;
    private CustomLinearLayout totalEntry;
    private RelativeLayout titleBar;
    private LinearLayout headerLayout;
    /**
     * Indexed like the "11105" dictionary. Only slots for ids "1078", "1266", "6099" and "1079"
     * get views; the rest stay null and are skipped by the same id test when values are filled.
     */
    private TextView[] valueViews;
    private int fieldCount;
    /**
     * Row count of the most recent page response.
     */
    protected int recordCount = 0;
    /**
     * -1 until a page response supplies header "1289". While it stays -1, paging continues only as
     * long as each page comes back full.
     */
    protected int totalCount = -1;
    private TradeRequest2 holdingRequest;
    /**
     * Rows received so far. It is sent as the "1206" start offset of the next page and passed to
     * adapter.loadItems as the insert position.
     */
    private int loadedCount = 0;
    /**
     * 30 rows for the first page; every follow-up page asks for 10.
     */
    private int pageSize;
    /**
     * When true, no request shows the loading dialog.
     */
    private boolean suppressDialog = false;
    private TradeRequest2 positionListRequest;
    /**
     * Cleared while a "11104" summary is in flight, so requestSummary drops repeat calls. The
     * response, a network error or a timeout sets it back.
     */
    private boolean canRequest = true;
    /**
     * Last summary with at least one row, kept so a failed refresh can still show the fund popup.
     */
    private TradeResult lastResponse;
    /**
     * True from onCreate to the first onResume, so that resume does not repeat the loads onCreate
     * already started. onResume then clears it, so later resumes reload.
     */
    private boolean initialized = false;
    /**
     * Compared in handleResponse; its response decides between a warning dialog and opening
     * FundEntrustNew.
     */
    private TradeRequest2 checkRequest = null;
    /**
     * Summary row whose "1415" value is "1", or 0 if none is. showFundInfo reads its values from
     * this row.
     */
    private int selectedIndex;
    private View headerView;
    /**
     * Handle of the "12710" summary request, whose response chains into the position list.
     */
    private TradeRequest2 positionRequest;

    public FundActivityNew() {
        AppState.getInstance();
        // The first page of holdings or positions asks for 30 rows.
        pageSize = 30;
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getLayoutInflater().inflate(R.layout.fund_tab_fragment_new, null);

        setContentView(rootView);
        //标题
        header = (DzhHeader) findViewById(R.id.mainmenu_upbarfund);
        header.setVisibility(View.VISIBLE);
        leftTitle = (TextView) findViewById(R.id.left_title);

        listView = (RecyclerView) findViewById(R.id.rv_list);
        emptyScroll = (NestedScrollView) findViewById(R.id.nsv_nothing);
        gotoProductView = (TextView) findViewById(R.id.goto_product);
        // Only density is kept from the display metrics.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        density = dm.density;
        this.canUsedMoneyView = ((TextView) findViewById(R.id.can_used_money));
        this.canGetMoneyView = ((TextView) findViewById(R.id.can_get_money));
        this.totalBalanceView = ((TextView) findViewById(R.id.total_balance));
        this.totalBalanceMeView = ((TextView) findViewById(R.id.total_balance_me));
        this.totalFundView = ((TextView) findViewById(R.id.total_fund));
        this.totalFundMeView = ((TextView) findViewById(R.id.total_fund_me));

        //标题专属
        titleBar = (RelativeLayout) findViewById(R.id.rl_title);
        titleText = (TextView) findViewById(R.id.txt_title);
        headerLayout = (LinearLayout) findViewById(R.id.cc_header);
        backwardImage = (ImageView) findViewById(R.id.img_backward);

        //事件处理区(标识对应不同的事件)
        this.buyEntry = ((CustomLinearLayout) findViewById(R.id.jijingoumai));
        this.redeemEntry = ((CustomLinearLayout) findViewById(R.id.shuhui));
        this.cancelEntry = ((CustomLinearLayout) findViewById(R.id.chedan));
        this.queryEntry = ((CustomLinearLayout) findViewById(R.id.chaxun));
        this.openAccountEntry = ((CustomLinearLayout) findViewById(R.id.kaihu));
        this.autoInvestEntry = ((CustomLinearLayout) findViewById(R.id.dingtou));
        this.moreEntry = ((CustomLinearLayout) findViewById(R.id.more));

        this.buyEntry.setOnClickListener(this);
        this.redeemEntry.setOnClickListener(this);
        this.cancelEntry.setOnClickListener(this);
        this.queryEntry.setOnClickListener(this);
        this.openAccountEntry.setOnClickListener(this);
        this.autoInvestEntry.setOnClickListener(this);
        this.moreEntry.setOnClickListener(this);
        backwardImage.setOnClickListener(this);
        gotoProductView.setOnClickListener(this);

        totalEntry = (CustomLinearLayout) findViewById(R.id.fund_total);
        totalEntry.setOnClickListener(this);

        headerView = findViewById(R.id.id_fund_header);
        // Requires the header view's CoordinatorLayout params to carry a HeaderPagerBehavior.
        // Registering this activity makes the behavior call onHeaderScrolled.
        headerBehavior = (HeaderPagerBehavior) ((CoordinatorLayout.LayoutParams) headerView.getLayoutParams()).getBehavior();
        headerBehavior.scrollListener = this;

        // Starts in the expanded look: the left title is shown and the centred title hidden.
        // onHeaderScrolled and handleBack switch between the two looks.
        titleText.setVisibility(View.GONE);
        leftTitle.setVisibility(View.VISIBLE);

        // For AppConfig flag 8646 the auto-invest entry is shown and the open-account entry is
        // hidden.
        if (AppConfig.getFlag() == 8646) {
            this.autoInvestEntry.setVisibility(View.VISIBLE);
            openAccountEntry.setVisibility(View.GONE);
        }

        // The new-interface path checks login here, while requestSummary performs the same
        // normal-or-credit login check itself.
        if (AppConfig.isSupportFundNewInterface()) {
            if (TradeSession.isNormalLogin() || TradeSession.isCreditLogin()) {
                requestPositionSummary();
            }
        } else {
            requestSummary(false);
        }

        // Row 0 holds display names and row 1 holds the matching field ids, so both arrays share
        // indexes.
        String[][] dictionary = DictionaryLoader.loadDictionary("11907");

        fieldNames = dictionary[0];
        fieldIds = dictionary[1];
        columnNames = fieldNames;
        columnIds = fieldIds;

        header.setup(this, this);
        adapter = new FundQueryAdapter(this);

        // Net-value display is switched on in the adapter only when the "11907" columns include
        // "1250".
        boolean showValue = false;
        for (int i = 0; i < columnIds.length; i++) {
            if (columnIds[i].equals("1250")) {
                showValue = true;
                break;
            }
        }
        if (showValue) {
            adapter.valueKey = "1250";
            adapter.actionIconRes = R.drawable.net_value;
            adapter.showValue = true;
        }
        // The adapter's popup and info columns share the same arrays as the detail popup below.
        adapter.popupLabels = fieldNames;
        adapter.popupKeys = fieldIds;
        adapter.infoLabels = fieldNames;
        adapter.infoKeys = fieldIds;
        adapter.listMode = 4;

        // Each list row gets two buttons, tv_hq and tv_detail, whose clicks arrive in onClick with
        // the row's fields.
        adapter.setDetailLayout(R.layout.trade_quick_fund_layout, new TradeFunctionListener() {
            @Override
            public void onFunctionMenu(View view, QueryParams queryParams) {

            }

            @Override
            public void onClick(QueryParams queryParams, int buttonId) {
                // Opens the same redeem screen as the redeem entry, choosing id_Mark by interface
                // as onClick does, and adds the row's "1090" value as "codes".
                if (buttonId == R.id.tv_hq) {
                    Bundle bundle = new Bundle();

                    if (AppConfig.isSupportFundNewInterface()) {
                        bundle.putInt("id_Mark", 12696);
                    } else {
                        bundle.putInt("id_Mark", 11906);
                    }
                    bundle.putInt("mark_type", 18);
                    bundle.putString("name_Mark", "基金赎回");
                    bundle.putString("codes", queryParams.fields.get("1090"));
                    startActivity(FundFragmentActivity.class, bundle);
                } else if (buttonId == R.id.tv_detail) {

                    // Rows with no fields open nothing.
                    Hashtable<String, String> data = queryParams.fields;
                    if (data == null || data.size() <= 0) {
                        return;
                    }
                    String[] fieldNames = columnNames;
                    int count = fieldNames.length;
                    // Built once with one table row per column. The label is on the left and the
                    // value view on the right, and each value view starts as "--".
                    if (detailPopup == null) {
                        LinearLayout customView = (LinearLayout) LayoutInflater.from(FundActivityNew.this).inflate(R.layout.fund_detail_popwin, null);
                        TableLayout tableLayout = (TableLayout) customView.findViewById(R.id.auto_table);
                        TableRow[] linearLayouts = new TableRow[count];
                        CustomTextView[] textViews = new CustomTextView[count];
                        detailValueViews = new CustomTextView[count];
                        for (int index = 0; index < columnNames.length; index++) {
                            linearLayouts[index] = new TableRow(FundActivityNew.this);
                            linearLayouts[index].setGravity(Gravity.CENTER);
                            textViews[index] = new CustomTextView(FundActivityNew.this);
                            textViews[index].setWidth(0);
                            textViews[index].setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                            textViews[index].setTextColor(0xFF6478B5);
                            textViews[index].setGravity(Gravity.LEFT);
                            textViews[index].setMaxSize(50);
                            textViews[index].setPadding(50, 5, 10, 5);
                            linearLayouts[index].addView(textViews[index]);
                            textViews[index].setText(columnNames[index]);
                            detailValueViews[index] = new CustomTextView(FundActivityNew.this);
                            detailValueViews[index].setWidth(0);
                            detailValueViews[index].setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                            detailValueViews[index].setTextColor(getResources().getColor(R.color.black));
                            detailValueViews[index].setGravity(Gravity.LEFT);
                            detailValueViews[index].setMaxSize(50);
                            detailValueViews[index].setPadding(50, 5, 50, 5);

                            linearLayouts[index].addView(detailValueViews[index]);
                            detailValueViews[index].setText("--");
                            tableLayout.addView(linearLayouts[index]);
                        }

                        detailPopup = new SelfPopwindow(FundActivityNew.this);
                        detailPopup.setContentView(customView);
                        detailPopup.setTitle("详情");
                    }
                    // Blank values show "--". For example, a value of "  " trims to empty and
                    // prints "--". Other values go through TradeSession.formatValue with their
                    // field id.
                    for (int i = 0; i < count; i++) {
                        String fieldText = Functions.nonNull(data.get(columnIds[i]));
                        if (!TextUtils.isEmpty(fieldText.trim())) {
                            detailValueViews[i].setText(TradeSession.formatValue(columnIds[i], data.get(columnIds[i])));
                        } else {
                            detailValueViews[i].setText("--");
                        }
                    }
                    detailPopup.show(getWindow().getDecorView());
                }
            }
        }, R.id.tv_hq, R.id.tv_detail);

        // Auto-measure lets the RecyclerView's height follow its items.
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setAutoMeasureEnabled(true);
        listView.setLayoutManager(lm);
        // Adds a bottom gap under each row and sets each row's background colour.
        listView.addItemDecoration(new FundItemDecoration(this));

        listView.setAdapter(adapter);

        // Marks that loads have already started, so the onResume that follows creation does not
        // send them again.
        initialized = true;
    }

    /**
     * Shared by every row's detail button. The popup is created on the first tap and then only
     * refilled.
     */
    SelfPopwindow detailPopup;
    CustomTextView[] detailValueViews;

    @Override
    public void onResume() {
        super.onResume();
        // A resume after the first one, while IdleMonitor does not report the app in the
        // background, resets everything and reloads.
        if (!initialized && !IdleMonitor.getInstance(this).inBackground) {
            // Dropping the old handles makes late responses from earlier requests match no branch
            // in handleResponse.
            this.summaryRequest = null;
            this.canRequest = true;

            holdingRequest = null;
            canUsedMoneyView.setText("--");
            canGetMoneyView.setText("--");
            totalBalanceView.setText("--");
            totalBalanceMeView.setText("--");
            totalFundView.setText("--");
            totalFundMeView.setText("--");

            // Paging restarts from offset 0 with a 30-row first page.
            recordCount = 0;
            totalCount = -1;
            loadedCount = 0;
            AppState.getInstance();
            pageSize = 30;
            // Clears the adapter's data, and the list stays invisible until a page arrives.
            adapter.items.clear();
            adapter.itemTexts.clear();
            adapter.notifyDataSetChanged();
            listView.setVisibility(View.INVISIBLE);

            // Only a normal login reloads here, while onCreate also accepts a credit login.
            if (TradeSession.isNormalLogin()) {
                if (AppConfig.isSupportFundNewInterface()) {
                    requestPositionSummary();
                } else {
                    requestSummary(false);
                }
            }

        }
        // Cleared on every resume, so only the resume right after onCreate is skipped.
        initialized = false;
    }

    /**
     * Fills, and when showFields is true shows, the fund popup with four values from the selected
     * summary row. Labels come from the "11105" dictionary, which is loaded again on each call.
     */
    private void showFundInfo(TradeResult response, boolean showFields) {
        String[][] dictionary = DictionaryLoader.loadDictionary("11105");
        String[] fieldNames = dictionary[0];
        String[] fieldIds = dictionary[1];
        // With no data, a message appears only when the user asked for the popup; a silent refresh
        // just returns.
        if (response == null || response.getRowCount() == 0) {
            if (showFields) {
                promptTrade("数据异常，请稍候再试...");
            }
            return;
        }

        // fieldCount and valueViews are fixed at first build. Later calls reuse them with the
        // dictionary loaded again for that call.
        if (fieldPopup == null) {
            fieldCount = fieldIds.length;
            LinearLayout customView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.fund_detail_popwin, null);
            TableLayout tableLayout = (TableLayout) customView.findViewById(R.id.auto_table);
            TableRow[] linearLayouts = new TableRow[fieldCount];
            TextView[] textViews = new TextView[fieldCount];
            valueViews = new TextView[fieldCount];
            for (int i = 0; i < fieldCount; i++) {
                if (fieldIds[i].equals("1078") || fieldIds[i].equals("1266") || fieldIds[i].equals("6099") || fieldIds[i].equals("1079")) {

                    linearLayouts[i] = new TableRow(this);
                    linearLayouts[i].setGravity(Gravity.CENTER);
                    textViews[i] = new TextView(this);
                    textViews[i].setTextColor(getResources().getColor(R.color.black));
                    textViews[i].setGravity(Gravity.LEFT);
                    textViews[i].setTextSize(16);
                    textViews[i].setPadding(10, 5, 10, 5);
                    linearLayouts[i].addView(textViews[i]);
                    textViews[i].setText(fieldNames[i]);
                    valueViews[i] = new TextView(this);
                    valueViews[i].setTextColor(getResources().getColor(R.color.black));
                    valueViews[i].setGravity(Gravity.LEFT);
                    valueViews[i].setTextSize(16);
                    valueViews[i].setPadding(70, 5, 10, 5);
                    linearLayouts[i].addView(valueViews[i]);
                    valueViews[i].setText("--");
                    tableLayout.addView(linearLayouts[i]);
                }
            }
            fieldPopup = new SelfPopwindow(this);
            fieldPopup.setContentView(customView);
            fieldPopup.setTitle("资金详情");
        }
        for (int i = 0; i < fieldCount; i++) {
            if (fieldIds[i].equals("1078") || fieldIds[i].equals("1266") || fieldIds[i].equals("6099") || fieldIds[i].equals("1079")) {

                String text = response.getValue(selectedIndex, fieldIds[i]);
                text = Functions.nonNull(text);
                // Colours the "6099" value red above zero, green below zero and black otherwise.
                // For example, "12.5" is red, "-3" green and "0" black. Non-numeric text makes
                // Double.parseDouble throw.
                if (fieldIds[i].equals("6099")) {
                    if (!TextUtils.isEmpty(text) && Double.parseDouble(text) > 0) {
                        valueViews[i].setTextColor(Color.RED);
                    } else if (!TextUtils.isEmpty(text) && Double.parseDouble(text) < 0) {
                        valueViews[i].setTextColor(getResources().getColor(R.color.green));
                    } else {
                        valueViews[i].setTextColor(Color.BLACK);

                    }
                }
                if (text.equals("")) {
                    text = "--";
                }
                valueViews[i].setText(text);
            }
        }
        // Without showFields, the popup's values are refreshed but the popup stays hidden.
        if (showFields) {
            fieldPopup.show(rootView);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id.
        int id = v.getId();
        final Resources resources = getResources();

        // Redeem entry: id_Mark is 12696 with the new interface and 11906 without it, with
        // mark_type 18.
        if (id == R.id.shuhui) {
            Bundle bundle = new Bundle();
            if (AppConfig.isSupportFundNewInterface()) {
                bundle.putInt("id_Mark", 12696);
            } else {
                bundle.putInt("id_Mark", 11906);
            }
            bundle.putString("name_Mark", resources.getString(R.string.HZ_JJSH));
            bundle.putInt("mark_type", 18);
            startActivity(FundFragmentActivity.class, bundle);
            Functions.statisticsUserAction("", 20051);
        } else if (id == R.id.jijingoumai) {
            startActivity(FundProductInfoActivity.class);
        } else if (id == R.id.chedan) {
            Bundle bundle = new Bundle();

            if (AppConfig.isSupportFundNewInterface()) {
                bundle.putInt("id_Mark", 12698);
            } else {
                bundle.putInt("id_Mark", 11908);
            }
            bundle.putString("name_Mark", resources.getString(R.string.HZ_JJCD));
            bundle.putInt("mark_type", 19);
            startActivity(FundFragmentActivity.class, bundle);
        } else if (id == R.id.more) {
            startActivity(FundMoreMenu.class);
        } else if (id == R.id.img_backward) {
            handleBack();
        } else if (id == R.id.goto_product) {
            startActivity(FundProductInfoActivity.class);
        } else if (id == R.id.chaxun) {
            startActivity(FundSearchMenu.class);
        } else if (id == R.id.kaihu) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 6);
            startActivity(TipActivity.class, bundle);
        } else if (id == R.id.dingtou) {

            // For AppConfig flag 8650 the auto-invest entry opens FundAutoInvestmentActivity;
            // every other flag opens FundAutoInvestmentMain.
            if (AppConfig.getFlag() == 8650) {
                startActivity(FundAutoInvestmentActivity.class);
                return;
            }

            startActivity(FundAutoInvestmentMain.class);
        } else if (id == R.id.fund_total) {
            // forceRefresh is true, so the response shows the fund popup and does not reload
            // holdings. If a summary is already in flight, the tap is dropped.
            requestSummary(true);
        }

    }

    /** The new interface's summary (12710); its response chains to requestPositions. */
    private void requestPositionSummary() {
        // Asks for the same three fields as requestSummary. Unlike requestSummary, it checks
        // neither login nor canRequest, so callers check login first.
        TradeResult summary = TradeSession.createRequest("12710").put("1028", "0").put("1234", "1").put("6098", "1");
        Packet2[] packets = new Packet2[1];
        packets[0] = new Packet2(summary.getBytes());
        positionRequest = new TradeRequest2(packets);
        registRequestListener(positionRequest);
        sendRequest(positionRequest, !suppressDialog);
    }

    private void requestSummary(boolean forceRefresh) {
        // Returns without sending when neither a normal nor a credit login is active, or when an
        // earlier summary has not yet come back.
        if ((!TradeSession.isNormalLogin() && !TradeSession.isCreditLogin())
                || !this.canRequest) {
            return;
        }
        this.canRequest = false;
        TradeResult summary = TradeSession.createRequest("11104").put("1028",
                "0").put("1234", "1").put("6098", "1");
        Packet2[] packets = new Packet2[1];
        packets[0] = new Packet2(summary.getBytes());
        summaryRequest = new TradeRequest2(packets);
        // Stored on the handle so the response, error and timeout handlers know whether the user
        // tapped the total entry.
        summaryRequest.data = forceRefresh;
        registRequestListener(summaryRequest);
        sendRequest(summaryRequest, !suppressDialog);
    }

    /**
     * Requests one page of holdings from offset loadedCount with size pageSize. Without a normal
     * or credit login it does nothing.
     */
    private void requestHolding(boolean showDialog) {
        if (!TradeSession.isNormalLogin() && !TradeSession.isCreditLogin()) {
            return;

        }
        TradeResult summary = TradeSession.createRequest("11906").put("1206", this.loadedCount).put("1277", this.pageSize);
        Packet2[] packets = new Packet2[1];
        packets[0] = new Packet2(summary.getBytes());
        holdingRequest = new TradeRequest2(packets);
        registRequestListener(holdingRequest);
        // The loading dialog appears only when the caller asks for it and suppressDialog is false.
        // Follow-up pages pass false and load quietly.
        sendRequest(holdingRequest, !suppressDialog && showDialog);
    }

    /**
     * Same paging as requestHolding, but for the "12696" position list with "2315" set to "2".
     */
    private void requestPositions(boolean showDialog) {

        if (!TradeSession.isNormalLogin() && !TradeSession.isCreditLogin()) {
            return;
        }
        TradeResult summary = TradeSession.createRequest("12696").put("1206", this.loadedCount).put("1277", this.pageSize).put("2315", "2");
        Packet2[] packets = new Packet2[1];
        packets[0] = new Packet2(summary.getBytes());
        positionListRequest = new TradeRequest2(packets);
        registRequestListener(positionListRequest);
        sendRequest(positionListRequest, !suppressDialog && showDialog);
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        TradeResponse2 baseResponse = (TradeResponse2) response;
        Packet2 packet2 = baseResponse.packet;

        // Responses with no payload are dropped.
        if (packet2 != null && packet2.payload != null && packet2.payload.length != 0) {
            int count;
            if (requestHandle == this.summaryRequest) {
                // canRequest is reset before the result is checked, so a failed or empty summary
                // still allows another tap to retry.
                this.canRequest = true;
                TradeResult tradeResult = TradeResult.parse(packet2.payload);
                // A failed or empty summary stops here, and no holdings are requested.
                if (!tradeResult.isOk() || tradeResult.getRowCount() <= 0) {
                    return;
                }
                count = tradeResult.getRowCount();
                int defaultIndex = 0;
                int defIndex = 0;
                if (count > 0) {
                    // Picks the first row whose "1415" value is "1", or row 0 otherwise. For
                    // example, flags "0","1","1" select row 1.
                    for (defIndex = 0; defIndex < count; defIndex++) {
                        String selectedFlag = tradeResult.getValue(defIndex, "1415");
                        if (selectedFlag != null && selectedFlag.equals("1")) {
                            defaultIndex = defIndex;
                            break;
                        }
                    }
                    this.lastResponse = tradeResult;
                    selectedIndex = defaultIndex;
                }

                defIndex = defaultIndex;
                // Each empty value shows "--"; non-empty values are shortened with
                // NumberUtils.formatLargeNumber.
                String value = tradeResult.getValue(defIndex, "1078");
                if (!TextUtils.isEmpty(value)) {
                    this.canUsedMoneyView.setText(NumberUtils.formatLargeNumber(value, ""));
                } else {
                    this.canUsedMoneyView.setText("--");
                }
                value = tradeResult.getValue(defIndex, "1266");
                if (!TextUtils.isEmpty(value)) {
                    this.totalFundView.setText(NumberUtils.formatLargeNumber(value, ""));
                    totalFundMeView.setText(NumberUtils.formatLargeNumber(value, ""));
                } else {
                    this.totalFundView.setText("--");
                    totalFundMeView.setText("--");
                }
                value = tradeResult.getValue(defIndex, "6099");
                if (!TextUtils.isEmpty(value)) {
                    this.totalBalanceView.setText(NumberUtils.formatLargeNumber(value, ""));
                    totalBalanceMeView.setText(NumberUtils.formatLargeNumber(value, ""));
                    // Values above zero get the profit colour. Zero and negative values get the
                    // loss colour.
                    if (Functions.parseDouble(value) > 0.0D) {
                        this.totalBalanceView.setTextColor(getResources().getColor(R.color.card_item_profit));
                        totalBalanceMeView.setTextColor(getResources().getColor(R.color.card_item_profit));
                    } else {
                        this.totalBalanceView.setTextColor(getResources().getColor(R.color.card_item_loss));
                        totalBalanceMeView.setTextColor(getResources().getColor(R.color.card_item_loss));
                    }
                } else {
                    this.totalBalanceView.setText("--");
                    totalBalanceMeView.setText("--");
                }
                value = tradeResult.getValue(defIndex, "1079");
                if (!TextUtils.isEmpty(value)) {
                    this.canGetMoneyView.setText(NumberUtils.formatLargeNumber(value, ""));
                } else {
                    this.canGetMoneyView.setText("--");
                }
                // On the first load (false) the popup is filled silently and the first holdings
                // page follows with a dialog. After a tap (true) the popup is shown and the list
                // is not reloaded.
                boolean showFund = (Boolean) requestHandle.getData();
                this.showFundInfo(this.lastResponse, showFund);
                if (!showFund) {
                    requestHolding(true);
                }

            } else if (requestHandle == positionRequest) {
                // Picks the display row the same way as the "11104" branch, but reads ids "1078",
                // "1065", "1064" and "1077" and shows their values unformatted.
                TradeResult result = TradeResult.parse(packet2.payload);
                if (!result.isOk() || result.getRowCount() <= 0) {
                    return;
                }
                int rowCount = result.getRowCount();
                int defaultIndex = 0;
                if (rowCount > 0) {
                    for (int i = 0; i < rowCount; i++) {
                        String selectedFlag = result.getValue(i, "1415");
                        if (selectedFlag != null && selectedFlag.equals("1")) {
                            defaultIndex = i;
                            break;
                        }
                    }
                }
                String value = result.getValue(defaultIndex, "1078");
                if (!TextUtils.isEmpty(value)) {
                    this.canUsedMoneyView.setText(value);
                } else {
                    this.canUsedMoneyView.setText("--");
                }

                value = result.getValue(defaultIndex, "1065");
                if (!TextUtils.isEmpty(value)) {
                    this.totalFundView.setText(value);
                    totalFundMeView.setText(value);
                } else {
                    this.totalFundView.setText("--");
                    totalFundMeView.setText("--");
                }


                value = result.getValue(defaultIndex, "1064");
                if (!TextUtils.isEmpty(value)) {
                    this.totalBalanceView.setText(value);
                    totalBalanceMeView.setText(value);
                    double profit = Functions.parseDouble(value);
                    // Colours "1064" red above zero, green below zero and black at zero. For
                    // example, "-0.5" shows green.
                    if (profit > 0) {
                        this.totalBalanceView.setTextColor(Color.RED);
                        totalBalanceMeView.setTextColor(Color.RED);
                    } else if (profit < 0) {
                        this.totalBalanceView.setTextColor(getResources().getColor(R.color.green));
                        totalBalanceMeView.setTextColor(getResources().getColor(R.color.green));
                    } else {
                        this.totalBalanceView.setTextColor(Color.BLACK);
                        totalBalanceMeView.setTextColor(Color.BLACK);

                    }
                } else {
                    this.totalBalanceView.setText("--");
                    totalBalanceMeView.setText("--");
                }
                value = result.getValue(defaultIndex, "1077");
                if (!TextUtils.isEmpty(value)) {
                    this.canGetMoneyView.setText(value);
                } else {
                    this.canGetMoneyView.setText("--");
                }

                // Once the summary is shown, the first page of positions is requested with a
                // dialog.
                requestPositions(true);
            } else if (requestHandle == holdingRequest) {
                // The locals keep the arrays from before stripping. rawLines below uses them,
                // while detailLines uses the stripped fields.
                String[] fieldNames = this.fieldNames;
                String[] fieldIds = this.fieldIds;

                if (this.fieldNames != null && this.fieldIds != null) {
                    int nameIndex = -1;
                    int codeIndex = -1;
                    // If an id appears twice, the last occurrence wins.
                    for (int i = 0; i < this.fieldIds.length; i++) {
                        if (this.fieldIds[i].equals("1090")) {
                            codeIndex = i;
                        }
                        if (this.fieldIds[i].equals("1091")) {
                            nameIndex = i;
                        }
                    }

                    // Columns "1090" and "1091" are removed only when both are present. After the
                    // first such page they are gone, so later pages skip this step.
                    if (nameIndex != -1 && codeIndex != -1) {
                        List<String> _fieldNames = new ArrayList<>();
                        for (int i = 0; i < this.fieldNames.length; i++) {
                            _fieldNames.add(fieldNames[i]);
                        }
                        List<String> _fieldIds = new ArrayList<>();
                        for (int i = 0; i < this.fieldIds.length; i++) {
                            _fieldIds.add(fieldIds[i]);
                        }

                        // Removes the higher index first so the lower one still points at the same
                        // column. For example, codeIndex 2 and nameIndex 3 remove 3 and then 2.
                        // Removing 2 first would shift column 3 down to 2.
                        if (nameIndex > codeIndex) {
                            _fieldNames.remove(nameIndex);
                            _fieldIds.remove(nameIndex);
                            _fieldNames.remove(codeIndex);
                            _fieldIds.remove(codeIndex);
                        } else {
                            _fieldNames.remove(codeIndex);
                            _fieldIds.remove(codeIndex);
                            _fieldNames.remove(nameIndex);
                            _fieldIds.remove(nameIndex);
                        }
                        this.fieldNames = _fieldNames.toArray(new String[_fieldNames.size()]);
                        this.fieldIds = _fieldIds.toArray(new String[_fieldIds.size()]);
                    }
                }

                TradeResult result = TradeResult.parse(packet2.payload);
                if (!result.isOk()) {
                    // Shows the server's message from header "21009" and leaves the list as it is.
                    this.promptTrade(result.getHeader("21009"));
                    return;
                }
                this.recordCount = result.getRowCount();
                this.totalCount = result.getHeaderInt("1289");
                // A page with rows replaces the empty view with the list.
                if (this.recordCount != 0) {
                    this.listView.setVisibility(View.VISIBLE);
                    emptyScroll.setVisibility(View.GONE);
                    if (recordCount > 0) {
                        ArrayList<FundItem> items = new ArrayList<>();
                        for (int i = 0; i < recordCount; i++) {
                            FundItem item = new FundItem();
                            item.fundCode = Functions.nonNull(result.getValue(i, "1090"));
                            item.fundName = Functions.nonNull(result.getValue(i, "1091"));
                            item.shares = Functions.nonNull(result.getValue(i, "1115"));
                            item.profitLoss = Functions.nonNull(result.getValue(i, "1042"));
                            item.marketValue = Functions.nonNull(result.getValue(i, "1038"));
                            item.detailLines = new String[this.fieldIds.length];
                            for (int j = 0; j < this.fieldIds.length; j++) {
                                if (this.fieldIds[j].equals("1064")) {
                                    // Each line is the column name, two spaces and the formatted
                                    // value, followed by "Y" for column "1064" and "N" for every
                                    // other column.
                                    item.detailLines[j] = this.fieldNames[j] + ":  " + NumberUtils.formatNumber(result.getValue(i, this.fieldIds[j])) + "Y";
                                } else {
                                    item.detailLines[j] = this.fieldNames[j] + ":  " + NumberUtils.formatNumber(result.getValue(i, this.fieldIds[j])) + "N";
                                }
                            }
                            item.rawLines = new String[fieldIds.length];
                            for (int j = 0; j < fieldIds.length; j++) {
                                if (fieldIds[j].equals("1064")) {
                                    item.rawLines[j] = fieldNames[j] + "  " + result.getValue(i, fieldIds[j]) + "Y";
                                } else {
                                    item.rawLines[j] = fieldNames[j] + "  " + result.getValue(i, fieldIds[j]) + "N";
                                }
                            }

                            item.expanded = false;

                            items.add(item);
                        }

                        // The adapter receives the whole parsed page and places its rows starting
                        // at the count already loaded.
                        adapter.loadItems(result, loadedCount);

                        loadedCount += recordCount;
                        // With no total, a full page asks for more. For example, 30 rows on the
                        // first page leads to a 10-row request at offset 30. With a total of 45,
                        // pages load at 0, 30 and 40, and paging stops once loadedCount reaches
                        // 45.
                        if (totalCount == -1) {
                            if (recordCount == pageSize) {
                                pageSize = 10;
                                requestHolding(false);
                            }
                        } else {
                            pageSize = 10;
                            if (loadedCount < totalCount) {
                                requestHolding(false);
                            }
                        }
                        listView.setVisibility(View.VISIBLE);
                    }

                } else if (loadedCount == 0 && recordCount <= 0 && this.totalCount <= 0) {
                    listView.setVisibility(View.GONE);
                    emptyScroll.setVisibility(View.VISIBLE);
                }
            } else if (requestHandle == this.positionListRequest) {
                // Position pages have their own handler, which mirrors the holding paging.
                handleHoldingResponse(packet2);
            } else if (requestHandle == this.checkRequest) {

                TradeResult tradeResult = TradeResult.parse(packet2.payload);
                // Failures show the server's "21009" message as a centred short toast.
                if (!tradeResult.isOk()) {
                    Toast toast = Toast
                            .makeText(this, tradeResult.getHeader("21009"),
                                    Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                String grantFlag = tradeResult.getValue(0, "6040");
                // A "6040" value of "0" shows a warning with the "1208" text, and confirming opens
                // the login flow with type 2. Any other value opens FundEntrustNew with screenId
                // 1.
                if (!TextUtils.isEmpty(grantFlag) && grantFlag.equals("0")) {
                    String message = tradeResult.getValue(0, "1208");
                    BaseDialog d = new BaseDialog();
                    d.setTitle(getString(R.string.warn));
                    d.content = message;
                    d.setConfirmButton(getResources().getString(R.string.confirm), new BaseDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            TradeSession.openLogin((Activity) FundActivityNew.this, 2);
                        }
                    });
                    d.setCancelButton(getResources().getString(R.string.cancel), null);
                    d.setCancelable(false);
                    d.showIfAttached(this);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("screenId", 1);
                    startActivity(FundEntrustNew.class, bundle);
                }
            }
        }
    }

    /**
     * Handles one page of the "12696" position list. The page feeds the adapter, and the next page
     * is requested with the same rules as the holding branch in handleResponse.
     */
    private void handleHoldingResponse(Packet2 packet2) {

        // Reloaded on every page, so fieldNames and fieldIds hold the "12697" columns from then
        // on.
        String[][] dictionary = DictionaryLoader.loadDictionary("12697");
        fieldNames = dictionary[0];
        fieldIds = dictionary[1];
        TradeResult result = TradeResult.parse(packet2.payload);
        if (!result.isOk()) {
            promptTrade(result.getHeader("21009"));
            return;
        }

        recordCount = result.getRowCount();
        totalCount = result.getHeaderInt("1289");
        if (recordCount != 0) {
            listView.setVisibility(View.VISIBLE);
            emptyScroll.setVisibility(View.GONE);
            if (recordCount > 0) {
                for (int j = 0; j < recordCount; j++) {

                    String[] item = new String[fieldNames.length];
                    for (int m = 0; m < fieldIds.length; m++) {
                        // If reading or trimming a value throws, the cell becomes "-" and is then
                        // formatted like any other value.
                        try {
                            item[m] = result.getValue(j, fieldIds[m]).trim();
                        } catch (Exception e) {
                            item[m] = "-";
                        }
                        item[m] = TradeSession.formatValue(fieldIds[m], item[m]);
                        if ("6002".equals(fieldIds[m]) || "2363".equals(fieldIds[m]) || "1065".equals(fieldIds[m])) {
                        } else if ("1064".equals(fieldIds[m])) {
                        }
                    }
                }

                // New rows are inserted after the ones already loaded.
                adapter.loadItems(result, loadedCount);

                loadedCount += recordCount;
                // With no total, paging continues only after a full page. With a known total, it
                // continues until loadedCount reaches that total, 10 rows per request.
                if (totalCount == -1) {
                    if (recordCount == pageSize) {
                        pageSize = 10;
                        requestPositions(false);
                    }
                } else {
                    pageSize = 10;
                    if (loadedCount < totalCount) {
                        requestPositions(false);
                    }
                }
                listView.setVisibility(View.VISIBLE);
            }
        } else {
            // A zero-row page returns before notifyDataSetChanged, and shows the empty view only
            // when nothing has been loaded and no total was reported.
            if (loadedCount == 0 && recordCount <= 0 && totalCount <= 0) {
                listView.setVisibility(View.GONE);
                emptyScroll.setVisibility(View.VISIBLE);
            }
            return;
        }
        // Refreshes the list after a non-empty page.
        adapter.notifyDataSetChanged();
    }


    @Override
    public void netException(RequestHandle requestHandle, Exception e) {
        super.netException(requestHandle, e);
        getLoadingDialog().dismiss();
        if (requestHandle == this.summaryRequest) {
            this.canRequest = true;
            boolean showFund = (Boolean) requestHandle.getData();
            // After a tap on the total entry, the popup still opens with data from the last
            // successful summary. If the popup was never built and no summary has arrived,
            // showFundInfo shows its error message instead.
            if (showFund) {
                if (fieldPopup == null) {
                    showFundInfo(lastResponse, true);
                } else {
                    fieldPopup.show(rootView);
                }
            }
        }
    }

    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        super.handleTimeout(requestHandle);
        getLoadingDialog().dismiss();
        if (requestHandle == summaryRequest) {
            canRequest = true;
            boolean showFund = (Boolean) requestHandle.getData();
            if (showFund) {
                if (fieldPopup == null) {
                    showFundInfo(lastResponse, true);
                } else {
                    fieldPopup.show(rootView);
                }
            }
        }
    }

    @Override
    public final void onHeaderScrolled() {
        leftTitle.setVisibility(View.GONE);
        titleText.setTextColor(Color.WHITE);
        if (lookFace == LookFace.WHITE) {
            titleBar.setBackgroundColor(getResources().getColor(R.color.theme_white_head_bg_color));
        } else {
            titleBar.setBackgroundColor(getResources().getColor(R.color.theme_black_head_bg_color));
        }
        headerLayout.setVisibility(View.VISIBLE);
        backwardImage.setImageResource(R.drawable.back_arrow);
        titleText.setVisibility(View.VISIBLE);
    }

    @Override
    public final boolean onHeaderClick(View item) {
        boolean callListener = false;
        if (((Integer) item.getTag()).intValue() == 0) {

            finish();
        }
        return callListener;
    }

    @Override
    public final void configureHeader(Context activity, DzhHeader.HeaderConfig c) {
        c.flags = 40;
        c.clickListener = this;
        c.title = "基金";
    }

    @Override
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        header.refreshLookFace();
    }

    @SuppressLint("ResourceAsColor")
    private void handleBack() {
        // While the header behavior can still scroll, back collapses the header and scrolls the
        // list to its first row instead of closing the screen.
        if (headerBehavior.canScroll()) {
            titleText.setTextColor(R.color.fundholdcolor);
            titleBar.setBackgroundColor(Color.WHITE);
            backwardImage.setImageResource(R.drawable.xiegang);
            headerLayout.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
            leftTitle.setVisibility(View.VISIBLE);
            HeaderPagerBehavior behavior = headerBehavior;
            // The behavior hands out its child and parent through get(); if the child is gone, the
            // animation is skipped.
            View child = behavior.childRef.get();
            CoordinatorLayout parent = behavior.parentRef.get();
            // collapse the header back with an animated scroll
            if (behavior.canScroll() && child != null) {
                // A pending scroll is cancelled first, so two animations never run on the same
                // child.
                if (behavior.scrollRunnable != null) {
                    child.removeCallbacks(behavior.scrollRunnable);
                    behavior.scrollRunnable = null;
                }
                behavior.scrollRunnable = behavior.new ScrollRunnable(parent, child);
                // The animation runs over a duration of 600.
                behavior.scrollRunnable.start(600);
            }
            listView.smoothScrollToPosition(0);
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always goes through handleBack and is reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Per-row holder built from each holding page. detailLines holds formatted "name:  value"
     * lines, rawLines holds unformatted ones, and each line ends in "Y" for column "1064" and "N"
     * for other columns.
     */
    public final class FundItem {
        public String fundName;
        public String fundCode;
        public String marketValue;
        public String profitLoss;
        public String shares;
        public String[] detailLines;
        public String[] rawLines;
        public boolean expanded;
    }

    /**
     * Adds a fixed gap below every list row, read once from the dip10 dimension.
     */
    public final class FundItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public FundItemDecoration(Context context) {
            spacing = context.getResources().getDimensionPixelSize(R.dimen.dip10);
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = spacing;
            // Each row's background is set here while its offsets are computed, rather than in the
            // adapter.
            view.setBackgroundColor(getResources().getColor(R.color.trade_tab_background));
        }
    }
}
