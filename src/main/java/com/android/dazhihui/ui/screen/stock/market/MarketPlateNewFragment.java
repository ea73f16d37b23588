/*
 * Shows a market screen of stock plates: a header grid of up to four abnormal-change plates, a
 * list of top plates drawn four to a row, and a footer grid of bottom plates. The plates come from
 * one of three plate kinds and are ranked by one of three sort modes. Tapping a tab or a sort
 * label sets plateType or sortMode and calls loadData, which sends a two-part 2990 request, hands
 * a copy to setAutoRequest, and starts a 3001 poll every 20 seconds. handleResponse decodes each
 * reply into MarketStockVo lists, keeps them in sectionLists and posts them to uiHandler. The
 * handler copies them into the shared plateDataMap under keys 0, 1 and 2 and notifies the adapter
 * that reads that key.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.model.stock.AbnormalChangeVo;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.Stock2990Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;
import com.android.dazhihui.ui.screen.stock.PlateAbnormalChangeActivity;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.NoScrollGridView;
import com.android.dazhihui.ui.widget.dzhrefresh.DzhRefreshListView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.util.codec.ByteCodec;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

public class MarketPlateNewFragment extends MarketBaseFragment implements View.OnClickListener {
    /**
     * Nine rows of {plate kind, sort sequence} indexed by buildPlateRequest's paramset. Rows 0-2
     * use kind 105, rows 3-5 use 113 and rows 6-8 use 114. Inside each group of three the sort
     * sequences are 1, 17 and 25, the same values sortMode takes, so the offset inside a group
     * follows the sort mode.
     */
    private static final int[][] PLATE_REQUEST_PARAMS;
    /**
     * Cell background colors for the white theme, read by getValueColor. Index 0 is used for the
     * largest rise and index 10 for the largest fall, with index 5 for zero and for the "--" text.
     */
    private static final int[] WHITE_VALUE_COLORS;
    /**
     * Text colors for the white theme, read by getSignColor with five bands: index 0 for the
     * largest rise, index 2 for zero, index 4 for the largest fall.
     */
    private static final int[] WHITE_SIGN_COLORS;
    /**
     * Black-theme counterpart of WHITE_VALUE_COLORS with the same eleven indexes and the same band
     * order.
     */
    private static final int[] BLACK_VALUE_COLORS;
    /**
     * Black-theme counterpart of WHITE_SIGN_COLORS. Index 2 is also the default that getSignColor
     * uses for "--" in both themes.
     */
    private static final int[] BLACK_SIGN_COLORS;
    /**
     * The three plate kinds the tabs switch between, in the same order as TAB_LABELS. plateType
     * starts at the first entry, and onClick sets one of these three values.
     */
    private static final int[] MODULE_IDS;
    private static final String[] TAB_LABELS;
    /**
     * Header and footer are added to listView in initViews. applyTheme checks them for null before
     * it styles the views they hold.
     */
    protected View headerView;
    protected View footerView;
    /**
     * The request repeated through setAutoRequest. handleResponse matches replies to it by
     * identity, so once loadData replaces it, replies to the earlier object no longer reach this
     * branch.
     */
    private PacketRequest autoRefreshRequest;
    /**
     * Sent once by each loadData call and matched in handleResponse by identity, together with
     * autoRefreshRequest, because both carry the same pair of 2990 writers.
     */
    private PacketRequest oneShotRequest;
    /**
     * Rebuilt on every 20-second poll by requestAbnormalData. Its 3001 replies go to
     * handleAbnormalData.
     */
    private PacketRequest abnormalRequest;
    /**
     * Rebuilt by requestAbnormalRank after each abnormal list arrives. Its 2955 reply fills in the
     * latest change of those plates.
     */
    private PacketRequest abnormalRankRequest;
    /**
     * Built when message 100 arrives, with one 50-row writer per page. Its replies are stored one
     * by one in pagedResults.
     */
    PacketRequest pagedRequest;

    /**
     * Current plate kind, one of MODULE_IDS. Each 2990 reply echoes a kind in its first short, and
     * a reply whose kind differs from this value is dropped because it answers another tab.
     */
    int plateType = MODULE_IDS[0];

    /**
     * Current sort: 1, 17 or 25. It is stored as each request's data, and handleResponse drops any
     * reply whose stored value no longer matches, so replies sent under an older sort never reach
     * the lists.
     */
    int sortMode = 1;

    /**
     * When set, buildPageRequest builds the top and bottom pair and handleResponse routes each
     * reply by its row count. When clear, the whole reply goes to key 0 and a larger total starts
     * paging.
     */
    private boolean useTopPage = true;

    /**
     * Row count asked for by the first writer of a page request and the cap on rows decoded per
     * reply. Message 100 sets it to 50, and later page requests and caps keep that value.
     */
    int pageSize = 16;

    /**
     * Three lists created in onCreateView: 0 holds the top rows, 1 the bottom rows in reversed
     * order, and 2 the abnormal plates, at most four. handleResponse and handleMessage index them
     * without size checks.
     */
    private ArrayList<ArrayList<MarketStockVo>> sectionLists = new ArrayList<>();
    /**
     * Pages of up to 50 rows keyed by arrival order. Message 100 clears the map before a new paged
     * request is sent.
     */
    protected HashMap<Integer, ArrayList<MarketStockVo>> pagedResults = new HashMap<>();
    /**
     * Key for the next arriving page. It is reset by message 100 and raised after each decoded
     * page, so keys follow arrival order, not the page's start offset.
     */
    private int pageIndex = 0;
    private NoScrollGridView abnormalGrid;
    private ImageView abnormalMoreImage;
    private View divLine1;
    private View divLine2;
    private TextView abnormalTitleText;
    private NoScrollGridView rankGrid;
    private TextView showAllText;
    private RelativeLayout emptyLayout;
    private ImageView emptyImage;
    private boolean needRefresh = true;

    private RelativeLayout allTabLayout;
    private View allTabLine;
    private RelativeLayout tradeTabLayout;
    private View tradeTabLine;
    private RelativeLayout conceptTabLayout;
    private View conceptTabLine;
    private TextView zfText;
    private ImageView zfArrow;
    private TextView zjText;
    private ImageView zjArrow;
    private TextView zsText;
    private ImageView zsArrow;
    private RelativeLayout zfLayout;
    private RelativeLayout zjLayout;
    private RelativeLayout zsLayout;
    private RelativeLayout moreLayout;
    private TextView allTabText;
    private TextView tradeTabText;
    private TextView conceptText;
    private LinearLayout sortLabelLayout;
    private LinearLayout plateTypeLayout;
    private View divLine3;
    private TextView orderByText;
    private TextView moreText;
    private ImageView moreArrow;
    private LinearLayout abnormalLayout;
    private View abnormalLabel;
    /**
     * Replaced with the current time in every buildAbnormalRequest, whose date field is read from
     * it.
     */
    Calendar calendar = Calendar.getInstance();
    // 刷新异动数据的消息
    private final int UPDATE_ABNORMAL = 102;
    /**
     * Adapters bound to plateDataMap keys: abnormalAdapter reads key 2, rankAdapter key 1 and
     * listAdapter key 0. Each is notified only by the message that replaces its key.
     */
    private PlateGridAdapter abnormalAdapter;
    private PlateGridAdapter rankAdapter;
    private PlateListAdapter listAdapter;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment. Every
     * branch touches views or adapters, so that thread has to be the UI thread. Network replies
     * reach the lists only through messages posted here.
     */
    @SuppressWarnings("unchecked")
    protected Handler uiHandler = new Handler() {
        // Dispatches on what: 102 runs the abnormal poll, 100 starts paging, 2 and 103 carry
        // abnormal plates, and 0 and 1 carry list data. Any other value is ignored.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // Pending 102 messages are removed before the request and the reschedule, so only one
            // 20-second loop runs even if loadData posts 102 while another is still queued.
            if (what == UPDATE_ABNORMAL) {
                removeMessages(UPDATE_ABNORMAL);
                requestAbnormalData();
                uiHandler.sendEmptyMessageDelayed(UPDATE_ABNORMAL, 20000L);
                return;
            }
            if (what == 100) {
                // obj is the total row count that handleResponse reported in its non-top-page
                // branch.
                int total = (Integer) msg.obj;
                removeMessages(100);
                pagedResults.clear();
                pageIndex = 0;
                // (total + 50 - 1 - 50) / 50 equals (total - 1) / 50. A total of 120 gives 119 /
                // 50 = 2 pages, while a total of 50 gives 0, and then no writers are built at all.
                int pageCount = (total + 50 - 1 - 50) / 50;
                PacketWriter[] writers = new PacketWriter[pageCount];
                // pageSize keeps the value 50 from here on, so the next buildPageRequest pair and
                // the row cap in handleResponse also use 50.
                pageSize = 50;
                // Each branch picks a paramset row for the plate kind and sort mode, exactly as
                // buildPageRequest does. Page i asks for sort order 0 starting at (i + 1) * 50, so
                // two pages start at 50 and 100.
                switch (plateType) {
                    case 113:
                        if (sortMode == 17) {
                            for (int i = 0; i < pageCount; i++) {
                                writers[i] = buildPlateRequest(0, 4, pageSize, (i + 1) * 50);
                                writers[i].label = "板块市场-行业-资金-全部" + i;
                            }
                        } else if (sortMode == 25) {
                            for (int i = 0; i < pageCount; i++) {
                                writers[i] = buildPlateRequest(0, 5, pageSize, (i + 1) * 50);
                                writers[i].label = "板块市场-行业-涨速-全部" + i;
                            }
                        } else {
                            for (int i = 0; i < pageCount; i++) {
                                writers[i] = buildPlateRequest(0, 3, pageSize, (i + 1) * 50);
                                writers[i].label = "板块市场-行业-涨幅-全部" + i;
                            }
                        }
                        break;
                    case 114:
                        if (sortMode == 17) {
                            for (int i = 0; i < pageCount; i++) {
                                writers[i] = buildPlateRequest(0, 7, pageSize, (i + 1) * 50);
                                writers[i].label = "板块市场-概念-资金-全部" + i;
                            }
                        } else if (sortMode == 25) {
                            for (int i = 0; i < pageCount; i++) {
                                writers[i] = buildPlateRequest(0, 8, pageSize, (i + 1) * 50);
                                writers[i].label = "板块市场-概念-涨速-全部" + i;
                            }
                        } else {
                            for (int i = 0; i < pageCount; i++) {
                                writers[i] = buildPlateRequest(0, 6, pageSize, (i + 1) * 50);
                                writers[i].label = "板块市场-概念-涨幅-全部" + i;
                            }
                        }
                        break;
                    default:
                        if (sortMode == 17) {
                            for (int i = 0; i < pageCount; i++) {
                                writers[i] = buildPlateRequest(0, 1, pageSize, (i + 1) * 50);
                                writers[i].label = "板块市场-综合-资金-全部" + i;
                            }
                        } else if (sortMode == 25) {
                            for (int i = 0; i < pageCount; i++) {
                                writers[i] = buildPlateRequest(0, 2, pageSize, (i + 1) * 50);
                                writers[i].label = "板块市场-综合-涨速-全部" + i;
                            }
                        } else {
                            for (int i = 0; i < pageCount; i++) {
                                writers[i] = buildPlateRequest(0, 0, pageSize, (i + 1) * 50);
                                writers[i].label = "板块市场-综合-涨幅-全部" + i;
                            }
                        }
                        break;
                }
                // All page writers travel in one PacketRequest. Its data holds sortMode, so
                // handleResponse drops pages that arrive after the sort has changed.
                pagedRequest = new PacketRequest(writers);
                pagedRequest.label = "板块市场----单次包 NioRequest";
                pagedRequest.data = sortMode;
                registRequestListener(pagedRequest);
                sendRequest(pagedRequest);
                return;
            }
            // Values 0 and 1 fall through to the list code below. Only 2 and 103 are handled
            // inside this block, and anything else returns.
            if (what != 0 && what != 1) {
                if (what == 2) {
                    // Message 2 is posted by handleAbnormalData after it refills sectionLists[2].
                    // With plates present the 2955 request is sent and its reply ends in message
                    // 103. With none, an empty 103 is posted directly so the grid still resets to
                    // four placeholders.
                    if (sectionLists.get(2).size() > 0) {
                        requestAbnormalRank();
                        return;
                    }
                    ArrayList<MarketStockVo> emptyList = new ArrayList<>();
                    Message emptyMessage = uiHandler.obtainMessage(103, emptyList);
                    uiHandler.sendMessage(emptyMessage);
                    return;
                }
                if (what == 103) {
                    // The list is either a copy from the 2955 branch or a fresh empty list, so the
                    // padding below never puts nulls into sectionLists[2].
                    ArrayList<MarketStockVo> abnormalList = (ArrayList<MarketStockVo>) msg.obj;
                    // 不足4个时补空位
                    for (int size = abnormalList.size(); size < 4; size++) {
                        // Pads to four entries: with one plate, indexes 1, 2 and 3 become null.
                        // The grid always draws four cells; a null cell shows "--" and is ignored
                        // on click.
                        abnormalList.add(size, null);
                    }
                    // Key 2 must never hold null, because abnormalAdapter and the grid click
                    // handler read it without checking.
                    plateDataMap.put(2, abnormalList);
                    abnormalAdapter.notifyDataSetChanged();
                }
                return;
            }
            // what 0 replaces the top list under key 0 and what 1 the bottom grid under key 1. The
            // same map is what the adapters read while drawing.
            ArrayList<MarketStockVo> dataList = (ArrayList<MarketStockVo>) msg.obj;
            plateDataMap.put(what, dataList);
            // The empty state follows key 0 alone. Without top rows the footer hides show-all and
            // shows the empty layout, even when the message only updated key 1.
            if (plateDataMap.get(0) != null && plateDataMap.get(0).size() > 0) {
                showAllText.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                showAllText.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
            if (what == 0) {
                listAdapter.notifyDataSetChanged();
            } else if (what == 1) {
                rankAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * pageType, headerData and footerData are base-class fields set before any view exists. Key 2
     * is seeded with four nulls so the abnormal grid has four "--" cells, and its click handler a
     * list to read, before any reply arrives.
     */
    public MarketPlateNewFragment() {
        pageType = 1;
        headerData = null;
        footerData = null;
        ArrayList<MarketStockVo> ranktempList = new ArrayList<>();
        ranktempList.add(null);
        ranktempList.add(null);
        ranktempList.add(null);
        ranktempList.add(null);
        plateDataMap.put(2, ranktempList);
    }

    static {
        // Row index equals paramset. Row 4, for example, is {113, 17}: industry kind with sort 17.
        PLATE_REQUEST_PARAMS = new int[][]{
                {105, 1}, {105, 17}, {105, 25},
                {113, 1}, {113, 17}, {113, 25},
                {114, 1}, {114, 17}, {114, 25},
        };
        WHITE_VALUE_COLORS = new int[]{
                -4051654, -2540984, -833449, -757636,
                -616031, -7300427, -7286598, -11227504,
                -15488906, -15824801, -15568816,
        };
        WHITE_SIGN_COLORS = new int[]{
                -1, -3860199, -14540254, -15568816, -1,
        };
        BLACK_VALUE_COLORS = new int[]{
                -10810868, -9497835, -7857635, -6479065,
                -5099981, -8484961, -16744659, -16750298,
                -16623070, -16691427, -16694760,
        };
        BLACK_SIGN_COLORS = new int[]{
                -1, -1, -14540254, -1, -1,
        };
        MODULE_IDS = new int[]{105, 113, 114};
        TAB_LABELS = new String[]{"全部", "按行业", "按概念"};
    }

    /**
     * The order matters: initViews must create listView before the adapter is set, and
     * updateTabStyles returns early until initViews has found allTabLayout. The three empty
     * sectionLists must exist before any reply, because later code calls get(0), get(1) and get(2)
     * directly.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.market_plate_new_layout, null);
        initViews();
        // 设置适配器
        listAdapter = new PlateListAdapter();
        listView.setAdapter(listAdapter);
        // 初始化 3个板块列表数据 列表
        sectionLists.clear();
        // Exactly three lists are created, matching the index range 0-2 used by handleResponse,
        // handleAbnormalData and buildAbnormalRankRequest.
        for (int i = 0; i < 3; i++) {
            ArrayList<MarketStockVo> curList = new ArrayList<>();
            sectionLists.add(curList);
        }
        updateTabStyles();
        applyTheme(lookFace);
        return rootView;
    }

    /**
     * Wires the pull-to-refresh list, the header with the abnormal grid, plate tabs and sort
     * labels, and the footer with the bottom grid and empty state. The fragment is the click
     * listener for every tab, sort label and "more" control.
     */
    @Override
    protected final void initViews() {
        refreshListView = rootView.findViewById(R.id.dzh_listview);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        // A pull-down calls loadData, which resends every request and restarts the abnormal poll.
        // onRefreshDone ends the spinner after a 2990 reply has been handled.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }
        });
        // Header and footer are added here, before onCreateView calls setAdapter, which older
        // ListView versions require. List positions given to listAdapter start after the header.
        listView = (ListView) refreshListView.getRefreshableView();
        // header and footer
        headerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.market_plate_list_header_layout, null);
        listView.addHeaderView(headerView);
        abnormalGrid = (NoScrollGridView) headerView
                .findViewById(R.id.abnormal_gridview);
        abnormalMoreImage = (ImageView) headerView
                .findViewById(R.id.abnormal_moreTv);
        abnormalTitleText = (TextView) headerView
                .findViewById(R.id.abnormal_label_title);
        divLine1 = headerView.findViewById(R.id.div_line1);
        divLine2 = headerView.findViewById(R.id.div_line2);
        abnormalLabel = headerView.findViewById(R.id.abnormal_label);

        allTabLayout = headerView.findViewById(R.id.rl_plate_all);
        allTabLine = headerView.findViewById(R.id.view_line_all);
        tradeTabLayout = headerView.findViewById(R.id.rl_plate_trade);
        tradeTabLine = headerView.findViewById(R.id.view_line_trade);
        conceptTabLayout = headerView.findViewById(R.id.rl_plate_concept);
        conceptTabLine = headerView.findViewById(R.id.view_line_concept);
        conceptText = headerView.findViewById(R.id.tv_concept);
        zfText = headerView.findViewById(R.id.tv_zf);
        zfArrow = headerView.findViewById(R.id.iv_zf);
        zjText = headerView.findViewById(R.id.tv_zj);
        zjArrow = headerView.findViewById(R.id.iv_zj);
        zsText = headerView.findViewById(R.id.tv_zs);
        zsArrow = headerView.findViewById(R.id.iv_zs);
        moreLayout = headerView.findViewById(R.id.rl_more);
        allTabText = headerView.findViewById(R.id.tv_plate_all);
        tradeTabText = headerView.findViewById(R.id.tv_plate_trade);
        zfLayout = headerView.findViewById(R.id.rl_zf);
        zjLayout = headerView.findViewById(R.id.rl_zj);
        zsLayout = headerView.findViewById(R.id.rl_zs);
        sortLabelLayout = headerView.findViewById(R.id.ll_sort_label);
        plateTypeLayout = headerView.findViewById(R.id.ll_plate_type);
        divLine3 = headerView.findViewById(R.id.view_line1);
        orderByText = headerView.findViewById(R.id.tv_order_by);
        moreText = headerView.findViewById(R.id.tv_more);
        moreArrow = headerView.findViewById(R.id.iv_right_arrow);
        abnormalLayout = headerView.findViewById(R.id.abnormal_view);
        // The abnormal section and its divider are shown only when
        // AppConfig.isSupportServicePush() returns true.
        if (AppConfig.isSupportServicePush()) {
            abnormalLayout.setVisibility(View.VISIBLE);
            divLine3.setVisibility(View.VISIBLE);
        } else {
            abnormalLayout.setVisibility(View.GONE);
            divLine3.setVisibility(View.GONE);
        }
        // Index 2 selects the abnormal-grid layout and plateDataMap key 2.
        abnormalAdapter = new PlateGridAdapter(2);
        abnormalGrid.setAdapter(abnormalAdapter);
        abnormalGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions 0-3 exist because key 2 always holds four entries, either from the
                // constructor or after padding by message 103. A null placeholder does nothing.
                if (plateDataMap.get(2).get(position) == null) {
                    return;
                }
                MarketStockVo stockVo = plateDataMap.get(2).get(position);
                // Opens the stock detail with a one-element Vector at index 0, and the same
                // StockVo is also placed in the bundle under "stock_vo".
                Vector<StockVo> muster = new Vector<>();
                muster.add(new StockVo(stockVo.getStockName(),
                        stockVo.getCode(), stockVo.getType(), false));
                Bundle bundle = new Bundle();
                bundle.putParcelable(
                        "stock_vo", muster
                                .get(0));
                StockNavigator.openStockDetail(getActivity(), muster, 0, bundle);
            }
        });
        abnormalMoreImage.setOnClickListener(this);

        allTabLayout.setOnClickListener(this);
        tradeTabLayout.setOnClickListener(this);
        conceptTabLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        zfLayout.setOnClickListener(this);
        zjLayout.setOnClickListener(this);
        zsLayout.setOnClickListener(this);
        footerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.market_plate_list_bottom_layout, null);
        listView.addFooterView(footerView);
        rankGrid = (NoScrollGridView) footerView
                .findViewById(R.id.ranking_gridview_two);
        showAllText = (TextView) footerView.findViewById(R.id.show_all);
        emptyLayout = footerView.findViewById(R.id.rl_empty);
        emptyImage = footerView.findViewById(R.id.iv_empty);
        // Index 1 selects the rank-grid layout and plateDataMap key 1.
        rankAdapter = new PlateGridAdapter(1);
        rankGrid.setAdapter(rankAdapter);
        rankGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Key 1 lists come only from decoded rows and are never padded, so this reads the
                // entry at position directly.
                MarketStockVo stockVo = plateDataMap.get(1).get(position);
                Vector<StockVo> muster = new Vector<>();
                muster.add(new StockVo(stockVo.getStockName(),
                        stockVo.getCode(), stockVo.getType(), false));
                Bundle bundle = new Bundle();
                bundle.putParcelable(
                        "stock_vo", muster
                                .get(0));
                StockNavigator.openStockDetail(getActivity(), muster, 0, bundle);
            }
        });
        showAllText.setOnClickListener(this);
    }

    /**
     * Highlights the selected plate tab and the selected sort label for the current theme. It
     * returns early before initViews has run. Values other than the three plate kinds or the three
     * sort modes leave that group's colors unchanged after the backgrounds are reset.
     */
    private void updateTabStyles() {
        if (allTabLayout == null) {
            return;
        }
        // All three tab backgrounds are cleared first, so only the branch below gives one tab a
        // background.
        allTabLayout.setBackgroundResource(R.color.transparent);
        conceptTabLayout.setBackgroundResource(R.color.transparent);
        tradeTabLayout.setBackgroundResource(R.color.transparent);
        if (plateType == 105) {
            if (lookFace == LookFace.BLACK) {
                allTabLayout.setBackgroundColor(0xFF0F1119);
                allTabText.setTextColor(getResources().getColor(R.color.theme_black_blue_3));
                tradeTabText.setTextColor(getResources().getColor(R.color.theme_black_white_3));
                conceptText.setTextColor(getResources().getColor(R.color.theme_black_white_3));
            } else {
                allTabLayout.setBackgroundResource(R.color.white);
                allTabText.setTextColor(getResources().getColor(R.color.theme_white_blue_2));
                tradeTabText.setTextColor(getResources().getColor(R.color.profit_stock_name_text));
                conceptText.setTextColor(getResources().getColor(R.color.profit_stock_name_text));
            }
            allTabLine.setVisibility(View.VISIBLE);
            tradeTabLine.setVisibility(View.INVISIBLE);
            conceptTabLine.setVisibility(View.INVISIBLE);
        } else if (plateType == 113) {
            if (lookFace == LookFace.BLACK) {
                tradeTabLayout.setBackgroundColor(0xFF0F1119);
                allTabText.setTextColor(getResources().getColor(R.color.theme_black_white_3));
                tradeTabText.setTextColor(getResources().getColor(R.color.theme_black_blue_3));
                conceptText.setTextColor(getResources().getColor(R.color.theme_black_white_3));
            } else {
                tradeTabLayout.setBackgroundResource(R.color.white);
                allTabText.setTextColor(getResources().getColor(R.color.profit_stock_name_text));
                tradeTabText.setTextColor(getResources().getColor(R.color.theme_white_blue_2));
                conceptText.setTextColor(getResources().getColor(R.color.profit_stock_name_text));
            }
            allTabLine.setVisibility(View.INVISIBLE);
            tradeTabLine.setVisibility(View.VISIBLE);
            conceptTabLine.setVisibility(View.INVISIBLE);
        } else if (plateType == 114) {
            if (lookFace == LookFace.BLACK) {
                conceptTabLayout.setBackgroundColor(0xFF0F1119);
                allTabText.setTextColor(getResources().getColor(R.color.theme_black_white_3));
                tradeTabText.setTextColor(getResources().getColor(R.color.theme_black_white_3));
                conceptText.setTextColor(getResources().getColor(R.color.theme_black_blue_3));
            } else {
                conceptTabLayout.setBackgroundResource(R.color.white);
                allTabText.setTextColor(getResources().getColor(R.color.profit_stock_name_text));
                tradeTabText.setTextColor(getResources().getColor(R.color.profit_stock_name_text));
                conceptText.setTextColor(getResources().getColor(R.color.theme_white_blue_2));
            }
            allTabLine.setVisibility(View.INVISIBLE);
            tradeTabLine.setVisibility(View.INVISIBLE);
            conceptTabLine.setVisibility(View.VISIBLE);
        }
        // The sort labels are styled separately from the tabs: the label whose sortMode is active
        // gets the highlight color and the selected triangle.
        if (sortMode == 1) {
            if (lookFace == LookFace.BLACK) {
                zfText.setTextColor(getResources().getColor(R.color.theme_black_blue_3));
                zjText.setTextColor(getResources().getColor(R.color.theme_black_white_3));
                zsText.setTextColor(getResources().getColor(R.color.theme_black_white_3));
            } else {
                zfText.setTextColor(getResources().getColor(R.color.theme_white_blue_2));
                zjText.setTextColor(getResources().getColor(R.color.theme_white_black_1));
                zsText.setTextColor(getResources().getColor(R.color.theme_white_black_1));
            }
            zfArrow.setImageResource(R.drawable.plate_lower_triangle_selected);
            zjArrow.setImageResource(R.drawable.plate_lower_triangle_normal);
            zsArrow.setImageResource(R.drawable.plate_lower_triangle_normal);
        } else if (sortMode == 17) {
            if (lookFace == LookFace.BLACK) {
                zfText.setTextColor(getResources().getColor(R.color.theme_black_white_3));
                zjText.setTextColor(getResources().getColor(R.color.theme_black_blue_3));
                zsText.setTextColor(getResources().getColor(R.color.theme_black_white_3));
            } else {
                zfText.setTextColor(getResources().getColor(R.color.theme_white_black_1));
                zjText.setTextColor(getResources().getColor(R.color.theme_white_blue_2));
                zsText.setTextColor(getResources().getColor(R.color.theme_white_black_1));
            }
            zfArrow.setImageResource(R.drawable.plate_lower_triangle_normal);
            zjArrow.setImageResource(R.drawable.plate_lower_triangle_selected);
            zsArrow.setImageResource(R.drawable.plate_lower_triangle_normal);
        } else if (sortMode == 25) {
            if (lookFace == LookFace.BLACK) {
                zfText.setTextColor(getResources().getColor(R.color.theme_black_white_3));
                zjText.setTextColor(getResources().getColor(R.color.theme_black_white_3));
                zsText.setTextColor(getResources().getColor(R.color.theme_black_blue_3));
            } else {
                zfText.setTextColor(getResources().getColor(R.color.theme_white_black_1));
                zjText.setTextColor(getResources().getColor(R.color.theme_white_black_1));
                zsText.setTextColor(getResources().getColor(R.color.theme_white_blue_2));
            }
            zfArrow.setImageResource(R.drawable.plate_lower_triangle_normal);
            zjArrow.setImageResource(R.drawable.plate_lower_triangle_normal);
            zsArrow.setImageResource(R.drawable.plate_lower_triangle_selected);
        }
    }

    /**
     * Ends the pull-to-refresh spinner. handleResponse calls it after a fully decoded 2990 reply
     * and when a top-page row fails to decode.
     */
    @Override
    public final void onRefreshDone() {
        if (refreshListView != null) {
            refreshListView.onRefreshComplete();
        }
    }

    /**
     * Builds two writers: writer 0 asks for pageSize rows in sort order 0, and writer 1 asks for
     * pageSize + 1 rows in sort order 1. With pageSize 16 the replies can be told apart by their
     * row counts 16 and 17, the values handleResponse switches on, since both carry the same type
     * and plate kind.
     */
    private PacketRequest buildPageRequest() {
        PacketWriter[] writers = new PacketWriter[2];
        if (useTopPage) {
            // The paramset choice matches message 100: 0-2 for kind 105, 3-5 for 113 and 6-8 for
            // 114, offset by 0, 1 or 2 for sort 1, 17 or 25.
            switch (plateType) {
                case 113:
                    if (sortMode == 17) {
                        writers[0] = buildPlateRequest(0, 4, pageSize, 0);
                        writers[0].label = "板块市场-行业-资金高"
                                + pageSize;
                        writers[1] = buildPlateRequest(
                                1, 4, pageSize + 1, 0);
                        writers[1].label = "板块市场-行业-资金低"
                                + pageSize;
                    } else if (
                            sortMode == 25) {
                        writers[0] = buildPlateRequest(0, 5, pageSize, 0);
                        writers[0].label = "板块市场-行业-涨速前"
                                + pageSize;
                        writers[1] = buildPlateRequest(1, 5, pageSize + 1, 0);
                        writers[1].label = "板块市场-行业-跌速前"
                                + pageSize;
                    } else {
                        writers[0] = buildPlateRequest(0, 3, pageSize, 0);
                        writers[0].label = "板块市场-行业-涨幅前"
                                + pageSize;
                        writers[1] = buildPlateRequest(1, 3, pageSize + 1, 0);
                        writers[1].label = "板块市场-行业-跌幅前"
                                + pageSize;
                    }
                    break;
                case 114:
                    if (sortMode == 17) {
                        writers[0] = buildPlateRequest(0, 7, pageSize, 0);
                        writers[0].label = "板块市场-概念-资金高"
                                + pageSize;
                        writers[1] = buildPlateRequest(
                                1, 7, pageSize + 1, 0);
                        writers[1].label = "板块市场-概念-资金低"
                                + pageSize;
                    } else if (
                            sortMode == 25) {
                        writers[0] = buildPlateRequest(0, 8, pageSize, 0);
                        writers[0].label = "板块市场-概念-涨速前"
                                + pageSize;
                        writers[1] = buildPlateRequest(1, 8, pageSize + 1, 0);
                        writers[1].label = "板块市场-概念-跌速前"
                                + pageSize;
                    } else {
                        writers[0] = buildPlateRequest(0, 6, pageSize, 0);
                        writers[0].label = "板块市场-概念-涨幅前"
                                + pageSize;
                        writers[1] = buildPlateRequest(1, 6, pageSize + 1, 0);
                        writers[1].label = "板块市场-概念-跌幅前"
                                + pageSize;
                    }
                    break;
                default:
                    if (sortMode == 17) {
                        writers[0] = buildPlateRequest(0, 1, pageSize, 0);
                        writers[0].label = "板块市场-综合-资金高"
                                + pageSize;
                        writers[1] = buildPlateRequest(
                                1, 1, pageSize + 1, 0);
                        writers[1].label = "板块市场-综合-资金低"
                                + pageSize;
                    } else if (
                            sortMode == 25) {
                        writers[0] = buildPlateRequest(0, 2, pageSize, 0);
                        writers[0].label = "板块市场-综合-涨速前"
                                + pageSize;
                        writers[1] = buildPlateRequest(1, 2, pageSize + 1, 0);
                        writers[1].label = "板块市场-综合-跌速前"
                                + pageSize;
                    } else {
                        writers[0] = buildPlateRequest(0, 0, pageSize, 0);
                        writers[0].label = "板块市场-综合-涨幅前"
                                + pageSize;
                        writers[1] = buildPlateRequest(1, 0, pageSize + 1, 0);
                        writers[1].label = "板块市场-综合-跌幅前"
                                + pageSize;
                    }
                    break;
            }
        }
        PacketRequest request = new PacketRequest(writers);
        return request;
    }

    /**
     * An outer 3001 packet holds a byte 2 and a 401 sub-packet. The sub-packet carries the user
     * name, device code, app version, channel code, the int 4 and today's date.
     */
    private PacketWriter buildAbnormalRequest() {
        PacketWriter aPacket = new PacketWriter(3001);
        aPacket.writeByte(2);
        PacketWriter bPacket = new PacketWriter(401);
        bPacket.writeString(UserManager.getInstance().getUserName());
        bPacket.writeString(AppConfig2.getInstance().deviceCode);
        AppConfig2.getInstance();
        bPacket.writeString(AppConfig2.getAppVersion());
        bPacket.writeString(AppConfig2.getInstance().getChannelCode());

        bPacket.writeInt(4);
        // The date field is taken from a fresh Calendar on each call, so a poll that runs past
        // midnight sends the new day.
        calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // The yyyyMMdd text is parsed into an int. Eight digits fit well inside int range.
        bPacket.writeInt(Integer.valueOf(sdf.format(calendar.getTime())));
        // The requestId comes from AppState, and handleAbnormalData overwrites it from every 3001
        // reply, so each request carries the id from the last reply.
        aPacket.writeSubPacketWithId(bPacket, 1, AppState.getInstance().requestId);

        return aPacket;
    }

    /**
     * 板块排行发送2955
     */
    private PacketRequest buildAbnormalRankRequest() {

        // A 2955 packet with shorts 107 and 0, followed by the codes of the current abnormal
        // plates in list order. The reply branch accepts only module 107.
        PacketWriter aPacket = new PacketWriter(2955);
        aPacket.writeShort(107);
        aPacket.writeShort(0);
        Vector<String> vector = new Vector<>();
        // Takes at most four codes and stops at the first null entry. requestAbnormalRank runs
        // only after message 2 found sectionLists[2] non-empty.
        for (int i = 0; i < 4 && i < sectionLists.get(2).size(); i++) {
            if (sectionLists.get(2).get(i) != null) {
                vector.add(sectionLists.get(2).get(i).getCode());
            } else {
                break;
            }
        }
        aPacket.writeStringVector(vector);
        aPacket.label = "2955-107-板块-异动板块";
        PacketRequest aRequest = new PacketRequest(aPacket);
        return aRequest;
    }

    /**
     * 更新 异动板块股票
     */
    private void updateAbnormalStock(MarketStockVo newStock) {
        // Matches by code among the first four abnormal plates and copies only bkZf. Every entry
        // with that code is updated, and codes not in the list are ignored.
        for (int i = 0; i < 4 && i < sectionLists.get(2).size(); i++) {
            if (sectionLists.get(2).get(i) != null
                    && sectionLists.get(2).get(i).code
                    .equals(newStock.getCode())) {
                sectionLists.get(2).get(i).bkZf = newStock.getBkZf();
            }
        }
    }

    /**
     * Writes, in order: the plate kind and sort sequence taken from
     * PLATE_REQUEST_PARAMS[paramset], sortOrder (0 or 1), pageNum (a row start such as 0, 50 or
     * 100) and pageSize. paramset must be 0-8, or the array lookup throws. Paramset 4, for
     * example, writes kind 113 with sort sequence 17.
     */
    static PacketWriter buildPlateRequest(int sortOrder, int paramset, int pageSize, int pageNum) {

        int subType = MarketPlateNewFragment.PLATE_REQUEST_PARAMS[paramset][0];
        // Sort sequences 1, 17 and 25 all fit in a byte, so the cast keeps their value.
        byte sortSeq = (byte) MarketPlateNewFragment.PLATE_REQUEST_PARAMS[paramset][1];
        PacketWriter writer = new PacketWriter(2990);
        writer.writeShort(subType);
        writer.writeInt(1085945);
        writer.writeByte(sortSeq);
        writer.writeByte(sortOrder);
        writer.writeShort(pageNum);
        writer.writeShort(pageSize);
        return writer;
    }

    /**
     * Routes each reply by the identity of its request among five fields, so replies to replaced
     * request objects go unmatched. A 3001 body can arrive on the page requests as well as on
     * abnormalRequest. Any exception while parsing is printed and dropped, and the lists keep
     * their previous contents.
     */
    @Override
    public void handleResponse(RequestHandle request, Response baseResponse) {
        try {
            if (request == autoRefreshRequest || request == oneShotRequest) {
                ResponsePacket response = (ResponsePacket) baseResponse;
                // A null response returns before onRefreshDone is called.
                if (response == null)
                    return;
                ResponsePacket.ResponseBody responseBody = response.body;
                // The request's data is the sortMode it was built under. A mismatch means the user
                // changed the sort after it was sent, so the reply is dropped.
                int reqMode = (int) request.getData();
                if (sortMode != reqMode)
                    return;
                if (responseBody != null) {
                    if (responseBody.type == 2990) {
                        ArrayList<MarketStockVo> list = new ArrayList<>();
                        PacketReader rp = new PacketReader(responseBody.data);
                        Stock2990Vo newStock = new Stock2990Vo();
                        // The reply header is the plate kind as a short, a little-endian int flag
                        // passed on to decode, the total as a short, and the number of rows in
                        // this reply as a short.
                        int stockType = rp.readUnsignedShort();
                        int flag = rp.readIntLE();
                        int total = rp.readUnsignedShort();
                        int pageCount = rp.readUnsignedShort();
                        // A kind mismatch means the reply belongs to a tab the user has left.
                        if (plateType != stockType)
                            return;
                        // Decoding stops at pageSize rows even if the server reports more. A
                        // single row that fails to decode drops the whole reply, without any UI
                        // update apart from calling onRefreshDone.
                        for (int i = 0; i < pageCount && i < pageSize; i++) {
                            // One Stock2990Vo is reused as the decode target for every row, and
                            // its values are copied into a new MarketStockVo each time.
                            MarketStockVo newData = new MarketStockVo();
                            if (newStock.decode(rp, stockType, flag)) {
                                newData.setModuleCode(newStock.code);
                                newData.code = newStock.code;
                                newData.checkModuleIsSelfStock();
                                newData.setStockName(newStock.name);
                                newData.name = newStock.name;
                                // For sort 25, bkZf is formatSpeed's text with "%" appended unless
                                // it is "--". The color compares zsu + 10000 with 10000, so only
                                // the sign of zsu decides: zsu -5 gives 9995 against 10000.
                                if (sortMode == 25) {
                                    String zf = PriceFormatter.formatSpeed(newStock.zsu, PriceFormatter.formatPrice(newStock.zx, newStock.decLen));
                                    if (!"--".equals(zf))
                                        zf += "%";
                                    newData.setBkZf(zf);
                                    newData.setBkColor(PriceFormatter.getCompareColor(newStock.zsu + 10000, 10000));
                                } else if (sortMode == 17) {
                                    // For sort 17, the net value is drzjlr - drzjlc computed in
                                    // int and then widened; 300 - 500 = -200, formatted by
                                    // formatAmount and colored by its sign.
                                    int value = newStock.drzjlr - newStock.drzjlc;
                                    newData.setBkZf(Functions.formatAmount((long) (value)));
                                    newData.setBkColor(PriceFormatter.getColorBySign(value));
                                } else {
                                    // Sort 1 and any other value show the change percent of zx
                                    // against zshou.
                                    newData.setBkZf(PriceFormatter.formatChangePercent(newStock.zx, newStock.zshou));
                                    newData.setBkColor(PriceFormatter.getCompareColor(newStock.zx, newStock.zshou));
                                }
                                // bkZfColor always holds the change percent, whatever the sort. It
                                // drives the cell tints in both adapters and is shown as the plate
                                // value in modes 17 and 25, while bkZf then holds the sort metric.
                                newData.bkZfColor = PriceFormatter.formatChangePercent(newStock.zx, newStock.zshou);
                                // The cfg and up_cfg_* fields feed the second line of a cell in
                                // sort mode 1.
                                newData.setModule_id(newStock.cfg);
                                newData.setCfgName(newStock.up_cfg_name);
                                newData.setCfgZx(PriceFormatter.formatPrice(newStock.up_cfg_zx, newStock.up_cfg_decLen));
                                newData.setCfgZf(PriceFormatter.formatPercent(newStock.up_cfg_zf));
                                list.add(newData);
                            } else {
                                onRefreshDone();
                                return;
                            }
                        }
                        rp.close();
                        if (useTopPage) {
                            // section starts at 1 so that the count-17 branch, which does not set
                            // it, posts message 1.
                            int section = 1;
                            // 按返回条数区分前列(16条)与后列(17条)的结果
                            switch (pageCount) {
                                // A reply of 16 rows is the top list: it replaces sectionLists[0]
                                // and is posted as message 0 for key 0.
                                case 16: {
                                    ArrayList<MarketStockVo> sectionList = sectionLists.get(0);
                                    sectionList.clear();
                                    sectionList.addAll(list);
                                    section = 0;
                                    break;
                                }
                                // A reply of 17 rows is the bottom list and is reversed before
                                // storing. Rows decoded stop at pageSize, so with pageSize 16 only
                                // 16 of the 17 rows reach the list.
                                case 17: {
                                    ArrayList<MarketStockVo> sectionList = sectionLists.get(1);
                                    sectionList.clear();
                                    Collections.reverse(list);
                                    sectionList.addAll(list);
                                    break;
                                }
                                // Any other count, such as 10 rows, sets section to -1: nothing is
                                // stored or posted, but onRefreshDone still runs below.
                                default:
                                    section = -1;
                                    break;
                            }
                            if (section != -1) {
                                ArrayList<MarketStockVo> showList = new ArrayList<>();
                                // showList is a new list of at most 16 rows. The handler stores
                                // this copy, so later changes to sectionLists do not alter what
                                // the adapters show until the next message.
                                for (int i = 0; i < list.size() && i < 16; i++) {
                                    showList.add(i, list.get(i));
                                }
                                Message message = uiHandler.obtainMessage(section, showList);
                                uiHandler.sendMessage(message);
                            }
                        } else {
                            // Without top-page mode the whole reply becomes key 0, and the message
                            // carries sectionLists[0] itself rather than a copy.
                            ArrayList<MarketStockVo> sectionList = sectionLists.get(0);
                            sectionList.clear();
                            sectionList.addAll(list);
                            Message message = uiHandler.obtainMessage(0, sectionList);
                            uiHandler.sendMessage(message);
                            // When the server reports more rows than this reply holds, message 100
                            // starts paging. Any queued 100 is removed first, so only the latest
                            // total is used.
                            if (total > pageCount) {
                                uiHandler.removeMessages(100);
                                Message pageMessage = uiHandler.obtainMessage(100, Integer.valueOf(total));
                                uiHandler.sendMessage(pageMessage);
                            }
                        }
                        // Reached only after every row in the reply decoded, whether or not a
                        // section was posted.
                        onRefreshDone();
                    } else if (responseBody.type == 3001) {
                        // A 3001 body on a page request is parsed exactly as on abnormalRequest.
                        handleAbnormalData(responseBody.data);
                    }
                }
            } else if (request == pagedRequest) {
                // Paged replies pass the same null, sortMode and plate-kind checks as the page
                // requests above.
                ResponsePacket response = (ResponsePacket) baseResponse;
                if (response == null)
                    return;
                ResponsePacket.ResponseBody responseBody = response.body;
                int reqMode = (int) request.getData();
                if (sortMode != reqMode)
                    return;
                if (responseBody != null) {
                    if (responseBody.type == 2990) {
                        ArrayList<MarketStockVo> list = new ArrayList<>();
                        PacketReader rp = new PacketReader(responseBody.data);
                        Stock2990Vo newStock = new Stock2990Vo();
                        int stockType = rp.readUnsignedShort();
                        int flag = rp.readIntLE();
                        int total = rp.readUnsignedShort();
                        int pageCount = rp.readUnsignedShort();
                        if (plateType != stockType)
                            return;
                        // Each page decodes at most 50 rows, the page size message 100 asked for.
                        for (int i = 0; i < pageCount && i < 50; i++) {
                            MarketStockVo newData = new MarketStockVo();
                            if (newStock.decode(rp, stockType, flag)) {
                                newData.setModuleCode(newStock.code);
                                newData.code = newStock.code;
                                newData.checkModuleIsSelfStock();
                                newData.setStockName(newStock.name);
                                newData.name = newStock.name;
                                if (sortMode == 25) {
                                    String zf = PriceFormatter.formatSpeed(newStock.zsu, PriceFormatter.formatPrice(newStock.zx, newStock.decLen));
                                    if (!"--".equals(zf))
                                        zf += "%";
                                    newData.setBkZf(zf);
                                    newData.setBkColor(PriceFormatter.getCompareColor(newStock.zsu + 10000, 10000));
                                } else if (sortMode == 17) {
                                    int value = newStock.drzjlr - newStock.drzjlc;
                                    newData.setBkZf(Functions.formatAmount((long) (value)));
                                    newData.setBkColor(PriceFormatter.getColorBySign(value));
                                } else {
                                    newData.setBkZf(PriceFormatter.formatChangePercent(newStock.zx, newStock.zshou));
                                    newData.setBkColor(PriceFormatter.getCompareColor(newStock.zx, newStock.zshou));
                                }
                                newData.bkZfColor = PriceFormatter.formatChangePercent(newStock.zx, newStock.zshou);
                                newData.setModule_id(newStock.cfg);
                                newData.setCfgName(newStock.up_cfg_name);
                                newData.setCfgZx(PriceFormatter.formatPrice(newStock.up_cfg_zx, newStock.up_cfg_decLen));
                                newData.setCfgZf(PriceFormatter.formatPercent(newStock.up_cfg_zf));
                                list.add(newData);
                            } else {
                                // A row that fails to decode drops this page without storing it or
                                // calling onRefreshDone, so the page count checked below may not
                                // be reached for this request.
                                return;
                            }
                        }
                        rp.close();
                        // The page is stored under its arrival index, and the index then moves on
                        // for the next reply.
                        pagedResults.put(this.pageIndex, list);
                        pageIndex++;
                        // Paging ends on a short page or when the stored count reaches (total - 1)
                        // / 50. A total of 120 ends after 2 pages. Queued 101 messages are removed
                        // so only one is pending.
                        if (pageCount < 50 || pagedResults.size() == (total + 50 - 1 - 50) / 50) {
                            uiHandler.removeMessages(101);
                            uiHandler.sendEmptyMessage(101);
                        }
                    }
                }
            } else if (request == abnormalRequest) {
                // Only 3001 bodies are handled. The sortMode stored in data is not compared here,
                // so abnormal plates are kept across sort changes.
                ResponsePacket packet = (ResponsePacket) baseResponse;
                if (packet == null)
                    return;
                ResponsePacket.ResponseBody responseBody = packet.body;
                if (responseBody != null) {
                    if (responseBody.type == 3001) {
                        handleAbnormalData(responseBody.data);
                    }
                }
            } else if (request == abnormalRankRequest) {
                // The body must be of type 2955 with data, otherwise the reply is ignored.
                ResponsePacket.ResponseBody responseBody =
                        ((ResponsePacket) baseResponse).body;
                if (responseBody != null) {
                    byte[] body = responseBody.data;
                    if (responseBody.type != 2955 || body == null) {
                        return;
                    }
                    PacketReader reader = new PacketReader(body);
                    // The header is the module id, the data type, one short that is skipped and
                    // the row count.
                    int moudleId = reader.readUnsignedShort();
                    int dataType = reader.readUnsignedShort();
                    reader.readUnsignedShort();
                    int totalNum = reader.readUnsignedShort();
                    // Only module 107, the id buildAbnormalRankRequest writes, updates the list.
                    // For any other module the reader is just closed.
                    if (moudleId == 107) {
                        boolean isStop = AppConfig2.getInstance().suspended;
                        // One MarketStockVo is reused for every row. updateAbnormalStock copies
                        // its bkZf into the matching entries before the next decode overwrites it.
                        MarketStockVo vo = new MarketStockVo();
                        for (int i = 0; i < totalNum; i++) {
                            if (vo.decode(reader, moudleId, dataType)) {
                                // The change percent of the latest price against the close
                                // replaces the "--" placeholder that handleAbnormalData set.
                                vo.bkZf = PriceFormatter.formatChangePercent(vo.getLatestPrice(), vo.getClosePrice());
                                updateAbnormalStock(vo);
                            }
                        }
                        // The copy keeps the padding done by message 103 out of sectionLists[2].
                        ArrayList<MarketStockVo> cloneList = new ArrayList<>();
                        cloneList.addAll(sectionLists.get(2));
                        Message rankmessage = uiHandler.obtainMessage(103, cloneList);
                        uiHandler.sendMessage(rankmessage);
                    }
                    reader.close();
                }
            }
        } catch (Exception e) {
            // Parsing errors are only printed, and the request handles, lists and poll keep
            // running.
            e.printStackTrace();
        }
    }

    /**
     * Parses a 3001 body into at most four abnormal plates in sectionLists[2], then posts message
     * 2. Null or empty data returns at once.
     */
    private void handleAbnormalData(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        PacketReader reader = new PacketReader(data);
        int packetType = reader.readByte();
        ArrayList<MarketStockVo> stockArr;

        // Only packet type 2 is parsed. Any other type closes the reader and changes nothing.
        if (packetType == 2) {
            // 编号
            int mCurrentId = reader.readUnsignedShort();
            // 错误
            int mErrorCode = reader.readUnsignedShort();
            // Error code 2 stops parsing before requestId is updated. Other error codes go on.
            if (mErrorCode == 2) {
                reader.close();
                return;
            }
            // flag
            reader.readUnsignedShort();
            // Saved for the next buildAbnormalRequest, which writes it into its 401 sub-packet.
            AppState.getInstance().requestId = reader.readIntLE();
            // Only sub-packet 401, the id the request uses, carries the JSON list of plates.
            if (mCurrentId == 401) {
                int token = reader.readIntLE();
                reader.readIntLE();
                String body = null;
                // When the token has the bit with value 2 set, the body is a length-prefixed byte
                // block decoded by ByteCodec and read as UTF-8. A failure there leaves body null,
                // and nothing is updated.
                if ((token & 2) == 2) {
                    try {
                        int len = reader.readUnsignedShort();
                        byte[] temp = reader.readBytes(len);
                        temp = ByteCodec.decode(temp);
                        body = new String(temp, "UTF-8");
                    } catch (Exception e) {
                        body = null;
                    }
                } else {
                    body = reader.readString();
                }
                // An empty body posts nothing, so the grid keeps the plates it already shows.
                if (!TextUtils.isEmpty(body)) {
                    body = body.trim();
                    AbnormalChangeVo vo = new Gson().fromJson(body, AbnormalChangeVo.class);
                    // sectionLists[2] is cleared and refilled in place, so the 2955 request and
                    // updateAbnormalStock see the new plates. A null vo or data leaves it empty,
                    // which message 2 turns into four placeholders.
                    stockArr = sectionLists.get(2);
                    stockArr.clear();
                    if (vo != null && vo.data != null) {
                        for (int i = 0; i < vo.data.size() && i < 4; i++) {
                            MarketStockVo newData = new MarketStockVo();
                            newData.setModuleCode(vo.data.get(i).code);
                            newData.code = vo.data.get(i).code;
                            newData.setStockName(vo.data.get(i).name);
                            newData.name = vo.data.get(i).name;
                            // "--" holds the change value until the 2955 reply fills it.
                            newData.setBkZf("--");
                            newData.yd_time = vo.data.get(i).time;
                            stockArr.add(newData);
                        }
                    }
                    // The handler reads sectionLists[2] directly. This message only triggers the
                    // rank request or the placeholder reset.
                    Message rankmessage = uiHandler.obtainMessage(2, stockArr);
                    uiHandler.sendMessage(rankmessage);
                }
            }
        }
        reader.close();
    }


    /**
     * Index 2 opens the abnormal-change screen and index 0 the full plate list. Any other index
     * does nothing. The list screen receives a MarketVo named for the current plate kind and the
     * current sortMode as "plate_list_sequence"; a plateType outside the three kinds leaves
     * "market_vo" out of the bundle.
     */
    @Override
    public final void openDetail(int index) {
        if (index == 2) {
            Intent intent = new Intent(getActivity(), PlateAbnormalChangeActivity.class);
            startActivity(intent);
        } else if (index == 0) {
            Bundle bundle = new Bundle();
            if (plateType == 105) {
                bundle.putParcelable("market_vo", new MarketVo("板块综合", false, false, (short) -100));
            } else if (plateType == 113) {
                bundle.putParcelable("market_vo", new MarketVo("行业板块", false, false, (short) -100));
            } else if (plateType == 114) {
                bundle.putParcelable("market_vo", new MarketVo("概念板块", false, false, (short) -100));
            }
            bundle.putInt("plate_list_sequence", sortMode);
            Intent intent = new Intent(getActivity(), MarketListScreenActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Both page requests are built from the current plateType, sortMode and pageSize and tagged
     * with sortMode, so callers must set those fields before calling it, as onClick does.
     */
    @Override
    public final void loadData() {
        super.loadData();
        oneShotRequest = buildPageRequest();
        oneShotRequest.label = "板块市场----单次包 NioRequest";
        oneShotRequest.data = sortMode;
        registRequestListener(oneShotRequest);
        sendRequest(oneShotRequest);
        // 自动刷新
        int refreshSecond = AppState.getInstance().refreshPeriod;
        // A period of 0 falls back to 10 seconds. The value passed on is seconds times 1000: a
        // refreshPeriod of 5 gives 5000.
        if (refreshSecond == 0) {
            refreshSecond = 10;
        }
        setAutoRequestPeriod(refreshSecond * 1000);
        // The auto request is a separate object from the one-shot one, and handleResponse accepts
        // replies from both.
        autoRefreshRequest = buildPageRequest();
        autoRefreshRequest.label = "板块市场----自动包  NioRequest";
        autoRefreshRequest.data = sortMode;
        registRequestListener(autoRefreshRequest);
        setAutoRequest(autoRefreshRequest);

        startExtraRequest();
        // startExtraRequest and requestRankData are called on every load, after the auto request
        // is registered.
        requestRankData();
        // Starts the abnormal poll at once. The handler removes queued 102 messages first, so
        // repeated loads do not stack loops.
        uiHandler.sendEmptyMessage(UPDATE_ABNORMAL);
    }

    /**
     * Reloads every time the page is shown, then reports a visibility change only if the fragment
     * is resumed and not hidden.
     */
    @Override
    public final void onShown() {
        super.onShown();
        loadData();
        if (isResumed() && !this.isHidden()) {
            DzhApplication.onPageVisibilityChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a visibility change only when the fragment is user-visible, not hidden and
        // isPageVisible() returns true.
        if (this.getUserVisibleHint() && !this.isHidden()) {
            if (isPageVisible()) {
                DzhApplication.onPageVisibilityChanged();
            }
        }
    }

    @Override
    public void onPause() {
        // Stops the 20-second abnormal poll before the base pause. It restarts only through
        // loadData.
        if (uiHandler != null) {
            uiHandler.removeMessages(UPDATE_ABNORMAL);
        }
        super.onPause();
        if (this.getUserVisibleHint() && !this.isHidden()) {
            if (isPageVisible()) {
                DzhApplication.onPageVisibilityChanged();
            }
        }
    }


    @Override
    public final void onHiddenChanged() {
        // Hiding the page also stops the abnormal poll. onShown restarts it through loadData.
        if (uiHandler != null) {
            uiHandler.removeMessages(UPDATE_ABNORMAL);
        }
        super.onHiddenChanged();
        if (isResumed() && !this.isHidden()) {
            DzhApplication.onPageVisibilityChanged();
        }
    }

    @Override
    public void netException(RequestHandle request, Exception e) {
        super.netException(request, e);
    }

    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        super.handleTimeout(requestHandle);
    }

    /**
     * Tab and sort branches set the state first, then restyle, then reload, because loadData reads
     * plateType and sortMode to build and tag its requests. Each branch logs its own event id
     * through trackEvent before acting.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.abnormal_moreTv) {
            Functions
                    .trackEvent("", 20457);
            // The abnormal "more" control opens index 2. show_all and rl_more both open index 0.
            openDetail(2);
        } else if (viewId == R.id.show_all) {
            Functions
                    .trackEvent("", 20462);
            openDetail(0);
        } else if (viewId == R.id.rl_plate_all) {
            Functions
                    .trackEvent("", 20458);
            plateType = 105;
            updateTabStyles();
            loadData();
        } else if (viewId == R.id.rl_plate_trade) {
            Functions
                    .trackEvent("", 20459);
            plateType = 113;
            updateTabStyles();
            loadData();
        } else if (viewId == R.id.rl_plate_concept) {
            Functions
                    .trackEvent("", 20460);
            plateType = 114;
            updateTabStyles();
            loadData();
        } else if (viewId == R.id.rl_zf) {
            Functions
                    .trackEvent("", 20475);
            sortMode = 1;
            updateTabStyles();
            loadData();
        } else if (viewId == R.id.rl_zj) {
            Functions
                    .trackEvent("", 20476);
            sortMode = 17;
            updateTabStyles();
            loadData();
        } else if (viewId == R.id.rl_zs) {
            Functions
                    .trackEvent("", 20477);
            sortMode = 25;
            updateTabStyles();
            loadData();
        } else if (viewId == R.id.rl_more) {
            Functions
                    .trackEvent("", 20461);
            openDetail(0);
        }
    }

    /**
     * 根据所要显示的百分数值百分比不同设置不同颜色
     */
    public final int getValueColor(String value) {
        // Index 5 is the default and is kept for "--" and for values of -1000 or less.
        int mColor = lookFace == LookFace.BLACK ? MarketPlateNewFragment.BLACK_VALUE_COLORS[5] : MarketPlateNewFragment.WHITE_VALUE_COLORS[5];
        if (!value.equals("--")) {
            // Removing "." and "%" turns the text into the integer of its digits. "3.50%" gives
            // 350 and index 1, "-0.50%" gives -50 and index 6, and "-2.10%" gives -210 and index
            // 8. With two decimals, 100 therefore stands for 1.00%.
            value = value.replace(".", "");
            value = value.replace("%", "");
            // Integer.valueOf throws NumberFormatException for any text other than digits with an
            // optional leading minus left after stripping.
            int data = Integer.valueOf(value);
            // Bands from the top: above 400 index 0, above 300 index 1, above 200 index 2, above
            // 100 index 3, above 0 index 4, exactly 0 index 5, then above -100, -200, -300, -400
            // and -1000 indexes 6 to 10.
            if (data > 400) {
                mColor = lookFace == LookFace.BLACK ? MarketPlateNewFragment.BLACK_VALUE_COLORS[0] : MarketPlateNewFragment.WHITE_VALUE_COLORS[0];
            } else if (data > 300) {
                mColor = lookFace == LookFace.BLACK ? MarketPlateNewFragment.BLACK_VALUE_COLORS[1] : MarketPlateNewFragment.WHITE_VALUE_COLORS[1];
            } else if (data > 200) {
                mColor = lookFace == LookFace.BLACK ? MarketPlateNewFragment.BLACK_VALUE_COLORS[2] : MarketPlateNewFragment.WHITE_VALUE_COLORS[2];
            } else if (data > 100) {
                mColor = lookFace == LookFace.BLACK ? MarketPlateNewFragment.BLACK_VALUE_COLORS[3] : MarketPlateNewFragment.WHITE_VALUE_COLORS[3];
            } else if (data > 0) {
                mColor = lookFace == LookFace.BLACK ? MarketPlateNewFragment.BLACK_VALUE_COLORS[4] : MarketPlateNewFragment.WHITE_VALUE_COLORS[4];
            } else if (data == 0) {
                mColor = lookFace == LookFace.BLACK ? MarketPlateNewFragment.BLACK_VALUE_COLORS[5] : MarketPlateNewFragment.WHITE_VALUE_COLORS[5];
            } else if (data > -100) {
                mColor = lookFace == LookFace.BLACK ? MarketPlateNewFragment.BLACK_VALUE_COLORS[6] : MarketPlateNewFragment.WHITE_VALUE_COLORS[6];
            } else if (data > -200) {
                mColor = lookFace == LookFace.BLACK ? MarketPlateNewFragment.BLACK_VALUE_COLORS[7] : MarketPlateNewFragment.WHITE_VALUE_COLORS[7];
            } else if (data > -300) {
                mColor = lookFace == LookFace.BLACK ? MarketPlateNewFragment.BLACK_VALUE_COLORS[8] : MarketPlateNewFragment.WHITE_VALUE_COLORS[8];
            } else if (data > -400) {
                mColor = lookFace == LookFace.BLACK ? MarketPlateNewFragment.BLACK_VALUE_COLORS[9] : MarketPlateNewFragment.WHITE_VALUE_COLORS[9];
            } else if (data > -1000) {
                mColor = lookFace == LookFace.BLACK ? MarketPlateNewFragment.BLACK_VALUE_COLORS[10] : MarketPlateNewFragment.WHITE_VALUE_COLORS[10];
            }
        }
        return mColor;
    }

    /**
     * 根据所要显示的百分数值百分比不同设置不同颜色
     */
    public final int getSignColor(String value) {
        // The default comes from the black table at index 2 in both themes and is kept for "--"
        // and for values of -1000 or less.
        int mColor = MarketPlateNewFragment.BLACK_SIGN_COLORS[2];
        if (!value.equals("--")) {
            value = value.replace(".", "");
            value = value.replace("%", "");
            int data = Integer.valueOf(value);
            // The digits are parsed as in getValueColor. Bands: above 100 index 0, above 0 index
            // 1, 0 index 2, above -100 index 3, above -1000 index 4. "0.80%" gives 80 and index 1.
            if (data > 100) {
                mColor = lookFace == LookFace.BLACK ? MarketPlateNewFragment.BLACK_SIGN_COLORS[0] : MarketPlateNewFragment.WHITE_SIGN_COLORS[0];
            } else if (data > 0) {
                mColor = lookFace == LookFace.BLACK ? MarketPlateNewFragment.BLACK_SIGN_COLORS[1] : MarketPlateNewFragment.WHITE_SIGN_COLORS[1];
            } else if (data == 0) {
                mColor = lookFace == LookFace.BLACK ? MarketPlateNewFragment.BLACK_SIGN_COLORS[2] : MarketPlateNewFragment.WHITE_SIGN_COLORS[2];
            } else if (data > -100) {
                mColor = lookFace == LookFace.BLACK ? MarketPlateNewFragment.BLACK_SIGN_COLORS[3] : MarketPlateNewFragment.WHITE_SIGN_COLORS[3];
            } else if (data > -1000) {
                mColor = lookFace == LookFace.BLACK ? MarketPlateNewFragment.BLACK_SIGN_COLORS[4] : MarketPlateNewFragment.WHITE_SIGN_COLORS[4];
            }
        }
        return mColor;
    }

    /**
     * The base theme is applied first. Nothing else runs when theme is null or the fragment has no
     * activity.
     */
    @Override
    public final void applyTheme(LookFace theme) {
        super.applyTheme(theme);
        if (theme == null || getActivity() == null) {
            return;
        }
        // Setting the same adapter again on a grid drops its recycled views, so getView rebuilds
        // every cell with the new theme's colors and backgrounds.
        if (abnormalAdapter != null) {
            abnormalGrid.setAdapter(abnormalAdapter);
            abnormalAdapter.notifyDataSetChanged();
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        if (rankAdapter != null) {
            rankGrid.setAdapter(rankAdapter);
            rankAdapter.notifyDataSetChanged();
        }
        // Only BLACK and WHITE restyle views. Any other theme leaves them as they are but still
        // runs updateTabStyles below.
        switch (theme) {
            case BLACK:
                if (rootView != null) {
                    rootView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_black_market_bg_color));
                }
                if (headerView != null) {
                    abnormalLayout.setBackgroundColor(0xFF181B24);
                    abnormalLabel.setBackgroundResource(R.drawable.theme_black_market_label_bg_2);
                    sortLabelLayout.setBackgroundColor(0xFF151B28);
                    plateTypeLayout.setBackgroundColor(0xFF191F2B);
                    divLine3.setBackgroundColor(0xFF2C3649);
                    orderByText.setTextColor(Color.WHITE);
                    moreText.setTextColor(0xFF468DFF);
                    allTabText.setTextColor(getResources().getColor(R.color.theme_black_white_3));
                    tradeTabText.setTextColor(getResources().getColor(R.color.theme_black_white_3));
                    conceptText.setTextColor(getResources().getColor(R.color.theme_black_white_3));
                    moreArrow.setImageResource(R.drawable.plate_right_arrow);
                    abnormalMoreImage.setColorFilter(getResources().getColor(R.color.theme_black_more_filter));
                    abnormalTitleText.setTextColor(getActivity().getResources().getColor(R.color.theme_black_market_list_label_name));
                    divLine1.setBackgroundResource(R.color.theme_black_market_divider_block);
                    divLine2.setBackgroundResource(R.color.theme_black_market_divider_block);
                }
                if (footerView != null) {
                    showAllText.setBackgroundColor(0xFF1F222D);
                    showAllText.setTextColor(0xFF7C87A1);
                    emptyImage.setImageResource(R.drawable.plate_black_empty);
                }
                if (listView != null) {
                    listView.setDivider(null);
                    listView.setDividerHeight(0);
                    listView.setBackgroundColor(0xFF0F1119);
                }
                // In the black theme the three tab texts are set once more, this time from a color
                // state list.
                allTabText.setTextColor(getResources().getColorStateList(R.color.theme_black_white_3));
                tradeTabText.setTextColor(getResources().getColorStateList(R.color.theme_black_white_3));
                conceptText.setTextColor(getResources().getColorStateList(R.color.theme_black_white_3));
                break;
            case WHITE:
                if (rootView != null) {
                    rootView.setBackgroundColor(0xFFE5E5E5);
                }
                if (headerView != null) {
                    abnormalLayout.setBackgroundColor(0xFFffffff);
                    abnormalLabel.setBackgroundResource(R.drawable.theme_white_market_label_bg_2);
                    sortLabelLayout.setBackgroundColor(getResources().getColor(R.color.theme_white_gray_5));
                    plateTypeLayout.setBackgroundColor(0xFFEFF5FE);
                    divLine3.setBackgroundColor(0xFFd6d6d6);
                    orderByText.setTextColor(0xFF222222);
                    moreText.setTextColor(0xFF3366CC);
                    allTabText.setTextColor(getResources().getColor(R.color.profit_stock_name_text));
                    tradeTabText.setTextColor(getResources().getColor(R.color.profit_stock_name_text));
                    conceptText.setTextColor(getResources().getColor(R.color.profit_stock_name_text));
                    moreArrow.setImageResource(R.drawable.plate_white_right_arrow);
                    abnormalMoreImage.setColorFilter(getResources().getColor(R.color.theme_white_more_filter));
                    abnormalTitleText.setTextColor(0xFF333333);
                    divLine1.setBackgroundResource(R.color.theme_white_market_divider_block);
                    divLine2.setBackgroundResource(R.color.theme_white_market_divider_block);
                }
                if (footerView != null) {
                    showAllText.setBackgroundColor(0xFFF5F5F5);
                    showAllText.setTextColor(0xFF666666);
                    emptyImage.setImageResource(R.drawable.plate_white_empty);
                }
                if (listView != null) {
                    listView.setDivider(null);
                    listView.setDividerHeight(0);
                    listView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_white_market_bg));
                }
                break;
            default:
                break;
        }
        // Runs last because both branches above reset all three tab texts to the unselected color.
        // This call restores the highlight on the selected tab and sort label.
        updateTabStyles();
    }

    /**
     * Each poll builds a new 3001 request with a fresh date and the latest requestId, and replaces
     * the field that handleResponse matches against.
     */
    private void requestAbnormalData() {
        abnormalRequest = new PacketRequest(buildAbnormalRequest());
        abnormalRequest.label = "板块市场----异动板块 3001数据 NioRequest";
        // data holds sortMode like the other requests, but the abnormalRequest branch does not
        // compare it.
        abnormalRequest.data = sortMode;
        registRequestListener(abnormalRequest);
        sendRequest(abnormalRequest);
    }

    /**
     * Built from the codes currently in sectionLists[2]. Its 2955 reply is matched by identity
     * with this field.
     */
    private void requestAbnormalRank() {
        abnormalRankRequest = buildAbnormalRankRequest();
        abnormalRankRequest.label = "板块市场----异动板块最新涨幅 NioRequest";
        abnormalRankRequest.data = sortMode;
        registRequestListener(abnormalRankRequest);
        sendRequest(abnormalRankRequest);
    }

    /**
     * 数据列表适配器
     */
    final class PlateListAdapter extends BaseAdapter {
        /**
         * Set to 0 by the constructor and never changed, so the list always draws key 0, the same
         * key its click listener reads.
         */
        int tabIndex = -1;

        PlateListAdapter() {
            tabIndex = 0;
        }

        /**
         * Rows of four: (size + 3) / 4 gives 4 rows for 16 plates and 3 rows for 10. A missing or
         * empty key 0 gives no rows.
         */
        @Override
        public int getCount() {
            if (plateDataMap.get(tabIndex) == null || plateDataMap.get(tabIndex).size() <= 0) {
                return 0;
            }
            return (plateDataMap.get(tabIndex).size() + 3) / 4;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Cell 1 is always filled. Cells 2 to 4 are filled only when their index is below the list
         * size, otherwise they become INVISIBLE and keep their space so cells stay aligned. With
         * 10 plates, row 2 shows indexes 8 and 9.
         */
        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PlateListHolder holder = null;
            if (convertView == null) {
                holder = new PlateListHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.market_plate_new_list_item_view, null);
                holder.itemOne = convertView.findViewById(R.id.plate_item1);
                holder.plateName1 = (TextView) convertView.findViewById(R.id.plate_name1);
                holder.plateValue1 = (TextView) convertView.findViewById(R.id.plate_value1);
                holder.stockName1 = (TextView) convertView.findViewById(R.id.stock_name1);
                holder.stockValue1 = (TextView) convertView.findViewById(R.id.stock_value1);
                holder.itemTwo = convertView.findViewById(R.id.plate_item2);
                holder.plateName2 = (TextView) convertView.findViewById(R.id.plate_name2);
                holder.plateValue2 = (TextView) convertView.findViewById(R.id.plate_value2);
                holder.stockName2 = (TextView) convertView.findViewById(R.id.stock_name2);
                holder.stockValue2 = (TextView) convertView.findViewById(R.id.stock_value2);
                holder.itemThree = convertView.findViewById(R.id.plate_item3);
                holder.plateName3 = (TextView) convertView.findViewById(R.id.plate_name3);
                holder.plateValue3 = (TextView) convertView.findViewById(R.id.plate_value3);
                holder.stockName3 = (TextView) convertView.findViewById(R.id.stock_name3);
                holder.stockValue3 = (TextView) convertView.findViewById(R.id.stock_value3);
                holder.itemFour = convertView.findViewById(R.id.plate_item4);
                holder.plateName4 = (TextView) convertView.findViewById(R.id.plate_name4);
                holder.plateValue4 = (TextView) convertView.findViewById(R.id.plate_value4);
                holder.stockName4 = (TextView) convertView.findViewById(R.id.stock_name4);
                holder.stockValue4 = (TextView) convertView.findViewById(R.id.stock_value4);
                convertView.setTag(holder);
            } else {
                holder = (PlateListHolder) convertView.getTag();
            }

            // In sort 1 a cell shows the plate's bkZf and its cfg name and percent. In sorts 17
            // and 25 the plate value is bkZfColor and the second line is a fixed label followed by
            // the bkZf metric.
            if (sortMode == 1) {
                holder.plateName1.setText(plateDataMap.get(tabIndex).get(position * 4 + 0).name);
                holder.plateValue1.setText(plateDataMap.get(tabIndex).get(position * 4 + 0).getBkZf());
                holder.stockName1.setText(plateDataMap.get(tabIndex).get(position * 4 + 0).getCfgName());
                holder.stockValue1.setText(plateDataMap.get(tabIndex).get(position * 4 + 0).getCfgZf());
            } else if (sortMode == 17) {
                holder.plateName1.setText(plateDataMap.get(tabIndex).get(position * 4 + 0).name);
                holder.plateValue1.setText(plateDataMap.get(tabIndex).get(position * 4 + 0).bkZfColor);
                holder.stockName1.setText("主力净买");
                holder.stockValue1.setText(plateDataMap.get(tabIndex).get(position * 4 + 0).getBkZf());
            } else {
                holder.plateName1.setText(plateDataMap.get(tabIndex).get(position * 4 + 0).name);
                holder.plateValue1.setText(plateDataMap.get(tabIndex).get(position * 4 + 0).bkZfColor);
                holder.stockName1.setText("5分钟涨速");
                holder.stockValue1.setText(plateDataMap.get(tabIndex).get(position * 4 + 0).getBkZf());
            }
            // The tag holds the plate's index in key 0 for stockClickListener. Every refilled cell
            // gets its own tag.
            holder.itemOne.setTag(position * 4 + 0);
            holder.itemOne.setOnClickListener(stockClickListener);
            holder.itemOne.setVisibility(View.VISIBLE);
            // Background and text colors both come from bkZfColor, the change percent, whichever
            // sort mode is active.
            holder.itemOne.setBackgroundColor(getValueColor(plateDataMap.get(tabIndex).get(position * 4 + 0).bkZfColor));
            int sign_color = getSignColor(plateDataMap.get(tabIndex).get(position * 4 + 0).bkZfColor);
            holder.plateName1.setTextColor(sign_color);
            holder.plateValue1.setTextColor(sign_color);
            holder.stockName1.setTextColor(sign_color);
            holder.stockValue1.setTextColor(sign_color);
            // The same fill, tag and tint steps repeat for cell 2, guarded by the list size so a
            // short last row does not read past the end.
            if (plateDataMap.get(tabIndex).size() > position * 4 + 1) {
                if (sortMode == 1) {
                    holder.plateName2.setText(plateDataMap.get(tabIndex).get(position * 4 + 1).name);
                    holder.plateValue2.setText(plateDataMap.get(tabIndex).get(position * 4 + 1).getBkZf());
                    holder.stockName2.setText(plateDataMap.get(tabIndex).get(position * 4 + 1).getCfgName());
                    holder.stockValue2.setText(plateDataMap.get(tabIndex).get(position * 4 + 1).getCfgZf());
                } else if (sortMode == 17) {
                    holder.plateName2.setText(plateDataMap.get(tabIndex).get(position * 4 + 1).name);
                    holder.plateValue2.setText(plateDataMap.get(tabIndex).get(position * 4 + 1).bkZfColor);
                    holder.stockName2.setText("主力净买");
                    holder.stockValue2.setText(plateDataMap.get(tabIndex).get(position * 4 + 1).getBkZf());
                } else {
                    holder.plateName2.setText(plateDataMap.get(tabIndex).get(position * 4 + 1).name);
                    holder.plateValue2.setText(plateDataMap.get(tabIndex).get(position * 4 + 1).bkZfColor);
                    holder.stockName2.setText("5分钟涨速");
                    holder.stockValue2.setText(plateDataMap.get(tabIndex).get(position * 4 + 1).getBkZf());
                }
                holder.itemTwo.setTag(position * 4 + 1);
                holder.itemTwo.setOnClickListener(stockClickListener);
                holder.itemTwo.setBackgroundColor(getValueColor(plateDataMap.get(tabIndex).get(position * 4 + 1).bkZfColor));
                holder.itemTwo.setVisibility(View.VISIBLE);
                sign_color = getSignColor(plateDataMap.get(tabIndex).get(position * 4 + 1).bkZfColor);
                holder.plateName2.setTextColor(sign_color);
                holder.plateValue2.setTextColor(sign_color);
                holder.stockName2.setTextColor(sign_color);
                holder.stockValue2.setTextColor(sign_color);
            } else {
                // INVISIBLE rather than GONE keeps the empty cell's width, so the cells before it
                // keep their size in the last row.
                holder.itemTwo.setVisibility(View.INVISIBLE);
            }
            if (plateDataMap.get(tabIndex).size() > position * 4 + 2) {
                if (sortMode == 1) {
                    holder.plateName3.setText(plateDataMap.get(tabIndex).get(position * 4 + 2).name);
                    holder.plateValue3.setText(plateDataMap.get(tabIndex).get(position * 4 + 2).getBkZf());
                    holder.stockName3.setText(plateDataMap.get(tabIndex).get(position * 4 + 2).getCfgName());
                    holder.stockValue3.setText(plateDataMap.get(tabIndex).get(position * 4 + 2).getCfgZf());
                } else if (sortMode == 17) {
                    holder.plateName3.setText(plateDataMap.get(tabIndex).get(position * 4 + 2).name);
                    holder.plateValue3.setText(plateDataMap.get(tabIndex).get(position * 4 + 2).bkZfColor);
                    holder.stockName3.setText("主力净买");
                    holder.stockValue3.setText(plateDataMap.get(tabIndex).get(position * 4 + 2).getBkZf());
                } else {
                    holder.plateName3.setText(plateDataMap.get(tabIndex).get(position * 4 + 2).name);
                    holder.plateValue3.setText(plateDataMap.get(tabIndex).get(position * 4 + 2).bkZfColor);
                    holder.stockName3.setText("5分钟涨速");
                    holder.stockValue3.setText(plateDataMap.get(tabIndex).get(position * 4 + 2).getBkZf());
                }
                holder.itemThree.setTag(position * 4 + 2);
                holder.itemThree.setOnClickListener(stockClickListener);
                holder.itemThree.setVisibility(View.VISIBLE);
                holder.itemThree.setBackgroundColor(getValueColor(plateDataMap.get(tabIndex).get(position * 4 + 2).bkZfColor));
                sign_color = getSignColor(plateDataMap.get(tabIndex).get(position * 4 + 2).bkZfColor);
                holder.plateName3.setTextColor(sign_color);
                holder.plateValue3.setTextColor(sign_color);
                holder.stockName3.setTextColor(sign_color);
                holder.stockValue3.setTextColor(sign_color);
            } else {
                holder.itemThree.setVisibility(View.INVISIBLE);
            }
            if (plateDataMap.get(tabIndex).size() > position * 4 + 3) {
                if (sortMode == 1) {
                    holder.plateName4.setText(plateDataMap.get(tabIndex).get(position * 4 + 3).name);
                    holder.plateValue4.setText(plateDataMap.get(tabIndex).get(position * 4 + 3).getBkZf());
                    holder.stockName4.setText(plateDataMap.get(tabIndex).get(position * 4 + 3).getCfgName());
                    holder.stockValue4.setText(plateDataMap.get(tabIndex).get(position * 4 + 3).getCfgZf());
                } else if (sortMode == 17) {
                    holder.plateName4.setText(plateDataMap.get(tabIndex).get(position * 4 + 3).name);
                    holder.plateValue4.setText(plateDataMap.get(tabIndex).get(position * 4 + 3).bkZfColor);
                    holder.stockName4.setText("主力净买");
                    holder.stockValue4.setText(plateDataMap.get(tabIndex).get(position * 4 + 3).getBkZf());
                } else {
                    holder.plateName4.setText(plateDataMap.get(tabIndex).get(position * 4 + 3).name);
                    holder.plateValue4.setText(plateDataMap.get(tabIndex).get(position * 4 + 3).bkZfColor);
                    holder.stockName4.setText("5分钟涨速");
                    holder.stockValue4.setText(plateDataMap.get(tabIndex).get(position * 4 + 3).getBkZf());
                }
                holder.itemFour.setTag(position * 4 + 3);
                holder.itemFour.setOnClickListener(stockClickListener);
                holder.itemFour.setVisibility(View.VISIBLE);
                holder.itemFour.setBackgroundColor(getValueColor(plateDataMap.get(tabIndex).get(position * 4 + 3).bkZfColor));
                sign_color = getSignColor(plateDataMap.get(tabIndex).get(position * 4 + 3).bkZfColor);
                holder.plateName4.setTextColor(sign_color);
                holder.plateValue4.setTextColor(sign_color);
                holder.stockName4.setTextColor(sign_color);
                holder.stockValue4.setTextColor(sign_color);
            } else {
                holder.itemFour.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        /**
         * Shared by every cell. It reads the tagged index from key 0 and opens that plate's detail
         * with a one-element Vector.
         */
        View.OnClickListener stockClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = (Integer) v.getTag();
                MarketStockVo stockVo = plateDataMap.get(0).get(tag);
                Vector<StockVo> muster = new Vector<>();
                muster.add(new StockVo(stockVo.getStockName(), stockVo.getCode(), stockVo.getType(), false));
                Bundle bundle = new Bundle();
                bundle.putParcelable("stock_vo", muster.get(0));
                StockNavigator.openStockDetail(getActivity(), muster, 0, bundle);
            }
        };

        /**
         * Holds the views of the four cells of one row, so that a recycled row skips the lookups.
         */
        final class PlateListHolder {
            // 第一个板块块
            View itemOne;
            TextView plateName1;
            TextView plateValue1;
            TextView stockName1;
            TextView stockValue1;
            // 第二个板块块
            View itemTwo;
            TextView plateName2;
            TextView plateValue2;
            TextView stockName2;
            TextView stockValue2;
            // 第三个板块块
            View itemThree;
            TextView plateName3;
            TextView plateValue3;
            TextView stockName3;
            TextView stockValue3;
            // 第四个板块块
            View itemFour;
            TextView plateName4;
            TextView plateValue4;
            TextView stockName4;
            TextView stockValue4;
        }
    }

    /**
     * 数据rank 表格适配器
     */
    final class PlateGridAdapter extends BaseAdapter {
        /**
         * Set to 1 for the bottom grid or 2 for the abnormal grid. It chooses both the layout and
         * the plateDataMap key.
         */
        int tabIndex = -1;

        PlateGridAdapter(int index) {
            tabIndex = index;
        }

        /**
         * Key 2 always holds four entries, placeholders included. Key 1 holds the decoded bottom
         * rows.
         */
        @Override
        public int getCount() {
            if (plateDataMap.get(tabIndex) == null) {
                return 0;
            }
            return plateDataMap.get(tabIndex).size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * The two layouts fill different holder fields, leaving the other layout's fields null. An
         * adapter therefore keeps one tabIndex for all the views it creates.
         */
        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PlateGridHolder holder = null;
            if (convertView == null) {
                holder = new PlateGridHolder();
                if (tabIndex == 2) {
                    convertView = LayoutInflater.from(getActivity()).inflate(
                            R.layout.market_plate_abnormal_grid, null);
                    holder.contentLayout = (LinearLayout) convertView
                            .findViewById(R.id.content_ll);
                    holder.nameText = (CustomTextView) convertView
                            .findViewById(R.id.plate_name);
                    holder.valueText = (TextView) convertView
                            .findViewById(R.id.plate_value);
                    holder.timeText = (TextView) convertView.findViewById(R.id.time_value);
                } else {
                    convertView = LayoutInflater.from(getActivity()).inflate(
                            R.layout.market_plate_grid, null);
                    holder.itemLayout = (LinearLayout) convertView
                            .findViewById(R.id.plate_item);
                    holder.nameText = (CustomTextView) convertView
                            .findViewById(R.id.plate_name);
                    holder.valueText = (TextView) convertView
                            .findViewById(R.id.plate_value);
                    holder.stockNameText = (TextView) convertView
                            .findViewById(R.id.stock_name);
                    holder.stockValueText = (TextView) convertView
                            .findViewById(R.id.stock_value);
                }
                convertView.setTag(holder);
            } else {
                holder = (PlateGridHolder) convertView.getTag();
            }
            if (tabIndex == 2) {
                // Null placeholders from padding or the constructor show "--" in all three fields.
                if (plateDataMap.get(tabIndex).get(position) != null) {
                    holder.nameText.setText(plateDataMap.get(tabIndex).get(position).name);
                    holder.valueText.setText(plateDataMap.get(tabIndex).get(position).getBkZf());
                    holder.timeText.setText(plateDataMap.get(tabIndex).get(position).yd_time);
                } else {
                    holder.nameText.setText("--");
                    holder.valueText.setText("--");
                    holder.timeText.setText("--");
                }
                if (lookFace == LookFace.WHITE) {
                    holder.contentLayout
                            .setBackgroundResource(R.drawable.theme_white_plate_abnormal_grid_item_bg);
                    holder.nameText.setTextColor(0xFF222222);
                    // The value color is chosen from the text just set: "--" gets the neutral text
                    // color, a leading "-" one color, and anything else another. The same rule
                    // applies in both theme branches.
                    if (holder.valueText.getText().toString().startsWith("--")) {
                        holder.valueText.setTextColor(0xFF222222);
                    } else {
                        if (holder.valueText.getText().toString()
                                .startsWith("-")) {
                            holder.valueText.setTextColor(0xFF01AA3B);
                        } else {
                            holder.valueText.setTextColor(0xFFEF3939);
                        }
                    }
                } else {
                    holder.contentLayout
                            .setBackgroundResource(R.drawable.theme_black_plate_abnormal_grid_item_bg);
                    holder.nameText.setTextColor(Color.WHITE);
                    if (holder.valueText.getText().toString().startsWith("--")) {
                        holder.valueText.setTextColor(Color.WHITE);
                    } else {
                        if (holder.valueText.getText().toString()
                                .startsWith("-")) {
                            holder.valueText.setTextColor(0xFF01AA3B);
                        } else {
                            holder.valueText.setTextColor(0xFFEF3939);
                        }
                    }
                }
            } else {
                // Bottom-grid cells use the same texts and the same bkZfColor tints as
                // listAdapter, one plate per cell.
                holder.itemLayout.setBackgroundColor(getValueColor(plateDataMap.get(tabIndex).get(position).bkZfColor));
                if (sortMode == 1) {
                    holder.nameText.setText(plateDataMap.get(tabIndex).get(position).name);
                    holder.valueText.setText(plateDataMap.get(tabIndex).get(position).getBkZf());
                    holder.stockNameText.setText(plateDataMap.get(tabIndex).get(position).getCfgName());
                    holder.stockValueText.setText(plateDataMap.get(tabIndex).get(position).getCfgZf());
                } else if (sortMode == 17) {
                    holder.nameText.setText(plateDataMap.get(tabIndex).get(position).name);
                    holder.valueText.setText(plateDataMap.get(tabIndex).get(position).bkZfColor);
                    holder.stockNameText.setText("主力净买");
                    holder.stockValueText.setText(plateDataMap.get(tabIndex).get(position).getBkZf());
                } else {
                    holder.nameText.setText(plateDataMap.get(tabIndex).get(position).name);
                    holder.valueText.setText(plateDataMap.get(tabIndex).get(position).bkZfColor);
                    holder.stockNameText.setText("5分钟涨速");
                    holder.stockValueText.setText(plateDataMap.get(tabIndex).get(position).getBkZf());
                }
                // One sign color is applied to all four texts, so a cell's text has a single tint.
                int sign_color = getSignColor(plateDataMap.get(tabIndex).get(position).bkZfColor);
                holder.nameText.setTextColor(sign_color);
                holder.valueText.setTextColor(sign_color);
                holder.stockNameText.setTextColor(sign_color);
                holder.stockValueText.setTextColor(sign_color);
            }
            return convertView;
        }

        /**
         * contentLayout and timeText are filled only for the abnormal layout. itemLayout and the
         * two stock texts are filled only for the rank layout.
         */
        final class PlateGridHolder {
            LinearLayout contentLayout;
            LinearLayout itemLayout;
            CustomTextView nameText;
            TextView valueText;
            TextView stockNameText;
            TextView stockValueText;
            TextView timeText;
        }
    }
}
