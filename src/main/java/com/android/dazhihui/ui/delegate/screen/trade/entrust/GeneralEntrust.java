package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.request.ResponseResult;
import com.android.dazhihui.ui.delegate.account.JsonDictionary;
import com.android.dazhihui.ui.delegate.account.LofFundDialog;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.threetrade.contract.EntrustContract;
import com.android.dazhihui.ui.delegate.screen.threetrade.presenter.EntrustPresenter;
import com.android.dazhihui.ui.delegate.screen.trade.RecordItem;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;
import com.android.dazhihui.ui.delegate.screen.trade.contract.OrderContract;
import com.android.dazhihui.ui.delegate.screen.trade.request.EntrustPresenterImpl;
import com.android.dazhihui.ui.delegate.timing.TradeTimingManager;
import com.android.dazhihui.ui.delegate.view.BuySellFiveWidget;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.delegate.view.minchart.TradeMinChartTreadPrice;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.trade.Bean11102;
import com.android.dazhihui.ui.model.trade.Bean11110;
import com.android.dazhihui.ui.model.trade.Bean11146_12130;
import com.android.dazhihui.ui.model.trade.Bean12124;
import com.android.dazhihui.ui.model.trade.Bean22010;
import com.android.dazhihui.ui.model.trade.Bean22028;
import com.android.dazhihui.ui.model.trade.EntrustBean;
import com.android.dazhihui.ui.screen.ScreenMode;
import com.android.dazhihui.ui.widget.AgreementDialog;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.KeyboardHelper3;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.ui.widget.NumericKeyboard;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * The fragment is its own view for two presenters: the OrderContract presenter created in
 * setupAfterInflate handles ordinary markets, and a lazily built EntrustPresenter handles only the
 * three-board paths.
 */
public class GeneralEntrust extends DelegateBaseFragment<OrderContract.OrderPresenter>
        implements AppropriatenessManager.AppropriatenessListener, EntrustContract.EntrustView,
        OrderContract.OrderView, TradeStockFuzzyQueryView.StockQueryListener {
    /**
     * Lower and upper limit prices as shown text; "--" means unknown, and confirmEntrust and the
     * limit-tap handlers skip "--" and empty values.
     */
    private TextView dtText;
    private TextView ztText;
    private TextView limitTagText;
    TextView availableText;
    TextView tormbText;
    private TextView occupiedDaysText;
    private View content1;
    private Button entrustButton;
    private Button clearButton;
    private ImageView imgPriceUp;
    private ImageView imgPriceDown;
    private ImageView imgNumUp;
    private ImageView imgNumDown;
    private LinearLayout zrfsLayout;
    private TextView zrfsText;
    private TextView cjText;
    private Button tradeTypeButton;
    private RelativeLayout priceLayout;
    private Button allButton;
    private Button halfButton;
    /**
     * Created the first time the minute-chart tab opens in switchTab; it stays null before that,
     * so every use is null-checked.
     */
    EntrustView priceChartHelper;
    private View minChartIndicator;
    private View capitalIndicator;
    private View selfIndicator;
    RecyclerView selfRecycler;
    ImageView selfEmptyImage;
    private SelfStockQuoteUpdater selfQuoteUpdater;
    private LinearLayout tableLayout;
    private RecyclerView ccRecycler;
    private ImageView emptyImage;
    private TableLayoutGroup oldTable;
    private View tabLayout;
    /**
     * One colour per row of rowData, in the same order, picked from the profit column in
     * showCancelResult.
     */
    Vector<Integer> priceColors;
    /**
     * Holding rows whose cells follow indexFieldIds; the adapter shows these rows together with
     * priceColors.
     */
    Vector<String[]> rowData;
    TradeCcAdapter ccAdapter;
    PriceHeartThread priceThread;
    /**
     * Last price formatted from the 2940 reply; only filled when simpleQuote is set.
     */
    private String lastPrice;
    /**
     * Decimal places of the integer prices in packet replies, taken from the 2939 reply;
     * formatQuantity and the price step buttons depend on it, and 0 means not yet known.
     */
    private int decimalLen;
    /**
     * Previous close as a scaled integer from the 2939 reply, turned into text with decimalLen.
     */
    private int prevClose;
    /**
     * Shareholder account picked in showQuote (or preset by the host); queryMaxTradable,
     * queryLimitPrice, sendEntrust and confirmEntrust all stop or warn while it is null.
     */
    String accountCode;
    /**
     * Market type of the current quote (field 1021), set in showQuote after the technology-menu
     * check; used to build the packet code and to look up market order types.
     */
    String boardCode;
    private String market;
    private String stockName;
    private Button threeButton;
    private Button fourButton;
    private LinearLayout buySellTab;
    private LinearLayout minChartTab;
    private LinearLayout capitalTab;
    private LinearLayout selfTab;
    private LinearLayout selfMain;
    private TextView buySellTabText;
    private TextView minChartTabText;
    private TextView capitalTabText;
    private TextView selfTabText;
    private TextView tv1Text;
    private TextView tv2Text;
    private TextView tv3Text;
    private TextView tv4Text;
    private View buySellIndicator;
    TradeMinChartTreadPrice minChart;
    private View tradeContent;
    private boolean fromTechnologyMenu;
    LofFundDialog lofFundDialog;
    private EntrustPresenter entrustRequester;
    /**
     * Market type from the quote; isKcBoard compares it with "22" and isThreeBoard prefers it over
     * boardCode.
     */
    String marketType;
    String accountType;
    String tradeCategory;
    /**
     * Code handed over by the host activity; after the holdings query ends it is written back into
     * the code view so the stock loads.
     */
    private String pendingStockCode;
    /**
     * Price and amount handed over by the host. The amount is applied at once; the price waits for
     * the first quote and is used only if the price field is still empty.
     */
    private String presetPrice;
    private String presetAmount;
    KeyboardHelper3 codeKeyboard;
    private View tradeEntrustLayout;
    private View rootView;
    private int dataFlag;
    /**
     * 64-bit flag word from the 2939 reply. Bits 16 and 19 together force limit orders, bit 20
     * shows the limit tag, and bit 19 alone adds a registration tip in confirmEntrust.
     */
    private long flags;
    private int sortColumn;
    private StockVo stockVo;
    private String settlementDays;
    private int blueColor;
    private int textColor;
    private boolean isLargeScreen;
    private View tradeLargeLayout;
    TradeStockFuzzyQueryView stockQuery;
    EditText priceEdit;
    EditText numEdit;
    SelfStockAdapter selfEntrustAdapter;
    Vector<String[]> extraRows;
    /**
     * 0 builds the buy screen and 1 the sell screen; read from the "type" argument with 0 as
     * default.
     */
    int buySellType;
    public String stockCode;
    String marketPrefix;
    String presetAccount;
    /**
     * Maximum buyable or sellable quantity as sent by the server, or null while unknown;
     * refreshAvailableText shows "_" for null.
     */
    String limitValue;
    /**
     * Quantity keyboard; its quantity field mirrors limitValue as an int and is zeroed whenever
     * limitValue is cleared.
     */
    NumericKeyboard quickPriceHelper;
    private FrameLayout buySellContent;
    private FrameLayout minChartContent;
    DropDownEditTextView accountSpinner;
    DropDownEditTextView entrustTypeSpinner;
    private BuySellFiveWidget buySellWidget;
    private LinearLayout codeLayout;
    private LinearLayout dtLayout;
    private LinearLayout ztLayout;
    /**
     * 1 from sendEntrust until a result or error arrives, otherwise -1; handleTimeout shows the
     * timeout notice only while it is 1.
     */
    private int orderStatus = -1;
    /**
     * Holding-table column titles, paired by index with indexFieldIds; both arrays may be replaced
     * from dictionary section "11147".
     */
    private String[] headerNames = new String[]{"名称", "市值", "盈亏", "收益率", "持仓", "可用", "成本", "现价"};
    /**
     * Field ids read for each holding row; the row with id "1320" gets a "%" suffix, "1065" picks
     * the sort column and "1064" the colour column.
     */
    private String[] indexFieldIds = new String[]{"1037", "1065", "1064", "1320", "1060", "1061", "1062", "1181"};
    /**
     * Field ids kept per holding in extraRows, outside the shown table.
     */
    private String[] extraFieldIds = new String[]{"1036", "1065", "1019", "1021"};
    /**
     * True until a price has been filled in for the current stock; once false, later quotes leave
     * the price field alone.
     */
    boolean autoFillPrice = true;
    String stockUnit = "";
    boolean protocolRequired = false;
    private boolean dataLoaded = false;
    /**
     * Price restored when toggleOrderType returns to limit mode; null or empty clears the field
     * instead.
     */
    String pendingPrice = null;
    int priceDecimals = 3;
    /**
     * Set for one config flag. It skips the quote request in onCodeEntered, takes price filling
     * from the 2940 reply instead of showQuote, and shows limits from the 2939 reply.
     */
    boolean simpleQuote = false;
    /**
     * Tab shown by switchTab: 0 holdings, 1 self-selected stocks, 2 five-level quotes, 3 minute
     * chart; refreshOnConfigChange acts on it.
     */
    private int currentMode = 0;
    private final String codeThree;
    private final String codeTwo;
    /**
     * Byte read from the 2939 reply; it picks the transfer-method text, decides whether the type
     * button is enabled on the three board, and selects odd-lot stepping.
     */
    private int marketTypeCode;
    /**
     * Guards against stacking dialogs: each stays true while its dialog is up and its listeners
     * clear it again.
     */
    boolean warnShown;
    boolean hintShown;
    private TradeRequest2 tradeRequest;
    /**
     * Comparator for TableRow2 rows by the numeric cell at sortColumn, largest first.
     */
    public Comparator<TableLayoutGroup.TableRow2> rowComparator;
    /**
     * Written on the UI thread and read by PriceHeartThread, hence volatile; true means no thread
     * runs or the running one should exit.
     */
    private volatile boolean priceThreadStop;

    /**
     * Static entry for helper classes: reloads holdings and the current quote with the loading
     * indicator.
     */
    static void refreshHoldings(GeneralEntrust entrust) {
        entrust.queryEntrustInfo(true);
    }

    /**
     * Drops the known maximum quantity and always returns null.
     */
    static String clearAvailableCount(GeneralEntrust entrust) {
        entrust.limitValue = null;
        return null;
    }

    /**
     * Only sets defaults; views, presenter and the price thread are created later in onCreateView.
     */
    public GeneralEntrust() {
        codeThree = "3";
        codeTwo = "2";
        marketTypeCode = 0;
        warnShown = false;
        hintShown = false;
        tradeRequest = null;
        // A row with null values or fewer cells than sortColumn is ordered before the other row.
        this.rowComparator = (lhs, rhs) -> {
            if (lhs.values == null || lhs.values.length < sortColumn) {
                return -1;
            }
            if (rhs.values == null || rhs.values.length < sortColumn) {
                return 1;
            }
            // Sorts rows in descending order of sortColumn. A cell that is not numeric throws
            // NumberFormatException.
            return Double.compare(Double.valueOf(rhs.values[sortColumn]), Double.valueOf(lhs.values[sortColumn]));
        };
        // Starting true lets the first setupAfterInflate create and start the price thread.
        priceThreadStop = true;
    }

    /**
     * A missing "type" argument gives buySellType 0, the buy screen.
     */
    @Override
    public final void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            buySellType = arguments.getInt("type", 0);
            fromTechnologyMenu = arguments.getBoolean("isFromTechnologyMenu", false);
        }
    }

    /**
     * Builds the view in a fixed order: bind views for the chosen layout, attach listeners, run
     * setupAfterInflate (presenter, thread, form reset, styling), then setupWidgets, then the
     * first holdings and quote query.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.trade_entrust_layout, container, false);
        // The large layout and the normal one use different view ids; only one of the two is made
        // visible and bound.
        isLargeScreen = AppConfig2.getInstance().screenMode == ScreenMode.LARGE;
        tradeLargeLayout = rootView.findViewById(R.id.trade_large_layout);
        tradeContent = rootView.findViewById(R.id.trade_content);
        // In the large layout the five-level widget and minute chart are built in code and added
        // to tab containers later by switchTab; the tab views exist only here.
        if (isLargeScreen) {
            tradeLargeLayout.setVisibility(View.VISIBLE);
            tradeContent.setVisibility(View.GONE);
            accountSpinner = (DropDownEditTextView) rootView.findViewById(R.id.sp_account_large);
            accountSpinner.setLargeStyle();
            stockQuery = (TradeStockFuzzyQueryView) rootView.findViewById(R.id.tradestock_fuzzyquery_large);
            stockQuery.getmEtCode().setBackgroundColor(Color.TRANSPARENT);
            stockQuery.setLargeStyle();
            codeLayout = (LinearLayout) rootView.findViewById(R.id.llCode_large);
            stockQuery.setAnchorView(codeLayout);
            dtLayout = (LinearLayout) rootView.findViewById(R.id.ll_dt_large);
            ztLayout = (LinearLayout) rootView.findViewById(R.id.ll_zt_large);
            ztText = (TextView) rootView.findViewById(R.id.tv_zt_large);
            dtText = (TextView) rootView.findViewById(R.id.tv_dt_large);
            limitTagText = (TextView) rootView.findViewById(R.id.tv_limit_large);
            priceEdit = (EditText) rootView.findViewById(R.id.et_price_large);
            tormbText = (TextView) rootView.findViewById(R.id.tv_tormb_large);
            occupiedDaysText = (TextView) rootView.findViewById(R.id.tv_Occupied_days_large);
            imgPriceUp = (ImageView) rootView.findViewById(R.id.img_price_up_large);
            imgPriceDown = (ImageView) rootView.findViewById(R.id.img_price_down_large);
            imgNumUp = (ImageView) rootView.findViewById(R.id.iv_num_up_large);
            imgNumDown = (ImageView) rootView.findViewById(R.id.iv_num_down_large);
            numEdit = (EditText) rootView.findViewById(R.id.et_num_large);
            availableText = (TextView) rootView.findViewById(R.id.tv_ava_num_large);
            entrustButton = (Button) rootView.findViewById(R.id.btn_entrust_large);
            buySellWidget = new BuySellFiveWidget(getActivity(), true);
            minChart = new TradeMinChartTreadPrice(getActivity());
            entrustTypeSpinner = (DropDownEditTextView) rootView.findViewById(R.id.sp_wtsf_large);
            entrustTypeSpinner.setLargeStyle();
            tradeTypeButton = (Button) rootView.findViewById(R.id.btnTradeType_large);
            priceLayout = (RelativeLayout) rootView.findViewById(R.id.rlPrice_large);
            allButton = (Button) rootView.findViewById(R.id.btnAll_large);
            halfButton = (Button) rootView.findViewById(R.id.btnHalf_large);
            threeButton = (Button) rootView.findViewById(R.id.btnThree_large);
            fourButton = (Button) rootView.findViewById(R.id.btnFour_large);
            buySellContent = (FrameLayout) rootView.findViewById(R.id.flBuySellContent);
            minChartContent = (FrameLayout) rootView.findViewById(R.id.flMinChartContent);
            buySellTab = (LinearLayout) rootView.findViewById(R.id.llBuySellTab);
            minChartTab = (LinearLayout) rootView.findViewById(R.id.llMinChartTab);
            buySellTabText = (TextView) rootView.findViewById(R.id.tvBuySell);
            minChartTabText = (TextView) rootView.findViewById(R.id.tvMinChart);
            buySellIndicator = rootView.findViewById(R.id.vBuySell);
            minChartIndicator = rootView.findViewById(R.id.vMinChart);
            clearButton = (Button) rootView.findViewById(R.id.btnClear);
            zrfsLayout = (LinearLayout) rootView.findViewById(R.id.ll_zrfs_cj_large);
            zrfsText = (TextView) rootView.findViewById(R.id.tv_zrfs_large);
            cjText = (TextView) rootView.findViewById(R.id.tv_cj_large);
        } else {
            tradeLargeLayout.setVisibility(View.GONE);
            tradeContent.setVisibility(View.VISIBLE);
            content1 = rootView.findViewById(R.id.content1);
            accountSpinner = (DropDownEditTextView) rootView.findViewById(R.id.sp_account);
            stockQuery = (TradeStockFuzzyQueryView) rootView.findViewById(R.id.tradestock_fuzzyquery);
            codeLayout = (LinearLayout) rootView.findViewById(R.id.llCode);
            stockQuery.setAnchorView(codeLayout);
            dtLayout = (LinearLayout) rootView.findViewById(R.id.ll_dt);
            ztLayout = (LinearLayout) rootView.findViewById(R.id.ll_zt);
            ztText = (TextView) rootView.findViewById(R.id.tv_zt);
            dtText = (TextView) rootView.findViewById(R.id.tv_dt);
            limitTagText = (TextView) rootView.findViewById(R.id.tv_limit);
            priceEdit = (EditText) rootView.findViewById(R.id.et_price);
            tormbText = (TextView) rootView.findViewById(R.id.tv_tormb);
            occupiedDaysText = (TextView) rootView.findViewById(R.id.tv_Occupied_days);
            imgPriceUp = (ImageView) rootView.findViewById(R.id.img_price_up);
            imgPriceDown = (ImageView) rootView.findViewById(R.id.img_price_down);
            imgNumUp = (ImageView) rootView.findViewById(R.id.iv_num_up);
            imgNumDown = (ImageView) rootView.findViewById(R.id.iv_num_down);
            numEdit = (EditText) rootView.findViewById(R.id.et_num);
            availableText = (TextView) rootView.findViewById(R.id.tv_ava_num);
            entrustButton = (Button) rootView.findViewById(R.id.btn_entrust);
            buySellWidget = (BuySellFiveWidget) rootView.findViewById(R.id.bsfw);
            entrustTypeSpinner = (DropDownEditTextView) rootView.findViewById(R.id.sp_wtsf);
            tradeTypeButton = (Button) rootView.findViewById(R.id.btnTradeType);
            priceLayout = (RelativeLayout) rootView.findViewById(R.id.rlPrice);
            allButton = (Button) rootView.findViewById(R.id.btnAll);
            halfButton = (Button) rootView.findViewById(R.id.btnHalf);
            threeButton = (Button) rootView.findViewById(R.id.btnThree);
            fourButton = (Button) rootView.findViewById(R.id.btnFour);
            zrfsLayout = (LinearLayout) rootView.findViewById(R.id.ll_zrfs_cj);
            zrfsText = (TextView) rootView.findViewById(R.id.tv_zrfs);
            cjText = (TextView) rootView.findViewById(R.id.tv_cj);
        }
        // Views present in both layouts.
        emptyImage = (ImageView) rootView.findViewById(R.id.img_nothing);
        tradeEntrustLayout = rootView.findViewById(R.id.ll_trade_entrust);
        capitalTab = (LinearLayout) rootView.findViewById(R.id.llCapitalTab);
        selfTab = (LinearLayout) rootView.findViewById(R.id.llSelfTab);
        selfMain = (LinearLayout) rootView.findViewById(R.id.llSelfMain);
        capitalTabText = (TextView) rootView.findViewById(R.id.tvCapital);
        selfTabText = (TextView) rootView.findViewById(R.id.tvSelf);
        tv1Text = (TextView) rootView.findViewById(R.id.tv_1);
        tv2Text = (TextView) rootView.findViewById(R.id.tv_2);
        tv3Text = (TextView) rootView.findViewById(R.id.tv_3);
        tv4Text = (TextView) rootView.findViewById(R.id.tv_4);
        capitalIndicator = rootView.findViewById(R.id.vCapital);
        selfIndicator = rootView.findViewById(R.id.vSelf);
        selfEmptyImage = (ImageView) rootView.findViewById(R.id.ivSelfNothing);
        selfRecycler = (RecyclerView) rootView.findViewById(R.id.rv);
        ccRecycler = (RecyclerView) rootView.findViewById(R.id.rvCc);
        tableLayout = (LinearLayout) rootView.findViewById(R.id.ll_table);
        tabLayout = rootView.findViewById(R.id.lTab);
        oldTable = (TableLayoutGroup) rootView.findViewById(R.id.ll_old_table);

        initCommonViews();
        // One handler serves all plain buttons, dispatching on view id; the large-only tabs and
        // clear button get it only when they exist.
        ViewClickHandler viewClick = new ViewClickHandler();
        entrustButton.setOnClickListener(viewClick);
        imgPriceUp.setOnClickListener(viewClick);
        imgNumUp.setOnClickListener(viewClick);
        imgNumDown.setOnClickListener(viewClick);
        capitalTab.setOnClickListener(viewClick);
        selfTab.setOnClickListener(viewClick);
        if (isLargeScreen) {
            buySellTab.setOnClickListener(viewClick);
            minChartTab.setOnClickListener(viewClick);
            clearButton.setOnClickListener(viewClick);
        }
        imgPriceDown.setOnClickListener(viewClick);
        dtLayout.setOnClickListener(viewClick);
        ztLayout.setOnClickListener(viewClick);
        buySellWidget.setClickListener(new TagTextClickListener(this));
        stockQuery.setTradeStockFuzzyQueryListener(this);
        tradeTypeButton.setOnClickListener(new ClickListener(this));
        allButton.setOnClickListener(new PriceStep1Listener(this));
        halfButton.setOnClickListener(new PriceStep2Listener(this));
        threeButton.setOnClickListener(new PriceStep3Listener(this));
        fourButton.setOnClickListener(new PriceStep4Listener(this));
        accountSpinner.setOnItemChangeListener(new AccountChangeListener(this));
        entrustTypeSpinner.setOnItemChangeListener(new EntrustTypeChangeListener(this));
        // The code field takes the in-app keyboard instead of the system keyboard.
        setupSoftInput(stockQuery.getmEtCode());
        stockQuery.getmEtCode().setOnTouchListener(new CodeTouchListener(this));
        stockQuery.getmEtCode().setOnFocusChangeListener(new CodeFocusListener(this));
        // Under config flag 8678 the price field gets an input filter and the quantity field also
        // uses the in-app keyboard, with a touch listener that consumes touches.
        if (AppConfig.getFlag() == 8678) {
            priceEdit.setFilters(new InputFilter[]{new PriceInputFilter(this)});
        }
        priceEdit.addTextChangedListener(new PriceWatcher(this));
        priceEdit.setOnFocusChangeListener(new PriceFocusListener(this));
        numEdit.addTextChangedListener(new QuantityWatcher(this));
        if (AppConfig.getFlag() == 8678) {
            setupSoftInput(numEdit);
            numEdit.setOnTouchListener(new QuantityTouchConsumer(this));
        } else {
            numEdit.setOnTouchListener(new QuantityTouchListener(this));
        }
        numEdit.setOnFocusChangeListener(new QuantityFocusListener(this));
        // setupAfterInflate runs before setupWidgets, so during its first resetForm the quantity
        // keyboard is still null, which is why resetForm checks for null.
        setupAfterInflate();
        setupWidgets();
        // The first holdings query also sends the first quote request.
        queryEntrustInfo(true);
        return rootView;
    }

    // Hides the system soft keyboard for the field so the in-app keyboard can be used instead.
    /** Both layouts: the code query's drop-down hangs under the code row of the layout in use. */
    private void initCommonViews() {
        if (codeLayout != null) {
            stockQuery.setAnchorView(codeLayout);
        }
    }

    private void setupSoftInput(EditText editText) {
        // Up to API level 10 no show-on-focus switch is looked up; an input type of none is used
        // instead.
        if (Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(InputType.TYPE_NULL);
            return;
        }
        // The system keyboard stays closed while the in-app keyboards are used.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Method method;
        try {
            // The public name is tried first, then the older name. If neither method exists or the
            // invoke fails, the code falls through to setInputType(InputType.TYPE_NULL).
            method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
        } catch (Exception e) {
            try {
                method = EditText.class.getMethod("setSoftInputShownOnFocus", boolean.class);
            } catch (NoSuchMethodException ignored) {
                method = null;
            }
        }
        // A found method is called with false so focus keeps the cursor but does not raise the
        // system keyboard.
        if (method != null) {
            method.setAccessible(false);
            try {
                method.invoke(editText, false);
                return;
            } catch (Exception e) {
            }
        }
        // Reached when reflection finds nothing or the call fails; a null input type also keeps
        // the system keyboard away.
        editText.setInputType(InputType.TYPE_NULL);
    }

    /**
     * Rebuilt on every configuration change; both helpers wrap views owned by rootView.
     */
    private void setupWidgets() {
        codeKeyboard = new KeyboardHelper3(rootView, getActivity(), stockQuery.getmEtCode());
        quickPriceHelper = new NumericKeyboard(rootView, getActivity(), numEdit, tradeEntrustLayout);
    }

    /**
     * Shared by onCreateView and onConfigurationChanged, so everything here must tolerate a second
     * run: the presenter and vectors are replaced, and the price thread is kept.
     */
    private void setupAfterInflate() {
        presenter = new EntrustPresenterImpl();
        presenter.attachView(this);
        // A dictionary section "11147" replaces the default column ids (element 0) and titles
        // (element 1).
        List list = JsonDictionary.InstanceHolder.getInstance().getSection("11147");
        if (list != null) {
            indexFieldIds = (String[]) list.get(0);
            headerNames = (String[]) list.get(1);
        }
        // Flag 8657 relabels three columns; with a dictionary list shorter than 7 entries this
        // would throw.
        if (AppConfig.getFlag() == 8657) {
            headerNames[1] = "参考市值";
            headerNames[2] = "参考盈亏";
            headerNames[6] = "参考成本";
        }
        // Column titles are shown two per header cell, so only exactly eight titles are written.
        if (headerNames.length == 8) {
            tv1Text.setText(headerNames[0] + "/" + headerNames[1]);
            tv2Text.setText(headerNames[2] + "/" + headerNames[3]);
            tv3Text.setText(headerNames[4] + "/" + headerNames[5]);
            tv4Text.setText(headerNames[6] + "/" + headerNames[7]);
        }
        blueColor = getResources().getColor(R.color.bule_color);
        textColor = getResources().getColor(R.color.textColor);
        if (!isLargeScreen) {
            // The left column is set to 4/7 of the screen width, for example 1080 px gives 616.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(((WindowManager) getActivity()
                    .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 7 * 4, RelativeLayout.LayoutParams.WRAP_CONTENT);
            content1.setLayoutParams(params);
        }
        // priceThreadStop starts out true, so the thread is created and started only on the first
        // call. Later calls keep the running thread.
        if (priceThreadStop) {
            priceThreadStop = false;
            priceThread = new PriceHeartThread();
            priceThread.start();
        }
        // resetForm comes before reading the host's values because it clears presetPrice,
        // presetAmount and presetAccount.
        priceDecimals = 3;
        resetForm();
        // Values handed over by the host activity are consumed once and cleared there, so later
        // refreshes do not apply them again; the host must be a TradeCommonStock.
        if (((TradeCommonStock) getActivity()).stockCode != null) {
            pendingStockCode = ((TradeCommonStock) getActivity()).stockCode;
            presetAccount = ((TradeCommonStock) getActivity()).account;
            presetPrice = ((TradeCommonStock) getActivity()).price;
            presetAmount = ((TradeCommonStock) getActivity()).amount;
            ((TradeCommonStock) getActivity()).stockCode = null;
            ((TradeCommonStock) getActivity()).account = null;
            ((TradeCommonStock) getActivity()).price = null;
            ((TradeCommonStock) getActivity()).amount = null;
        }
        // The amount can be shown at once; the preset price is kept until a quote arrives.
        if (presetAmount != null) {
            numEdit.setText(presetAmount);
            presetAmount = null;
        }
        // Both spinners only allow picking from their lists.
        entrustTypeSpinner.setEditable(false);
        tradeTypeButton.setVisibility(View.VISIBLE);
        accountSpinner.setEditable(false);
        loadAccountList();
        buySellWidget.setBuySellType(buySellType);
        // Buy screens use red styling and sell screens blue; the large layout keeps its own frames
        // and only changes the button.
        if (buySellType == 0) {
            priceEdit.setHint("买入价");
            numEdit.setHint("买入量");
            entrustButton.setText("买入");
            entrustTypeSpinner.getEditText().setTextColor(getResources().getColor(R.color.trade_buy_color));
            if (!isLargeScreen) {
                priceEdit.setBackgroundResource(R.drawable.wt_et_frame_red);
                numEdit.setBackgroundResource(R.drawable.wt_et_frame_red);
                entrustTypeSpinner.setBackgroundResource(R.drawable.wt_frame_red);
                stockQuery.setEtFrame(R.drawable.wt_et_frame_red);
                entrustButton.setBackgroundResource(R.drawable.wt_button_buy);
            } else {
                entrustButton.setBackgroundResource(R.drawable.wt_button_buy_large);
            }
            imgPriceUp.setBackgroundResource(R.drawable.wt_price_up_red);
            imgPriceDown.setBackgroundResource(R.drawable.wt_price_down_red);
            imgNumDown.setBackgroundResource(R.drawable.wt_count_down_red);
            imgNumUp.setBackgroundResource(R.drawable.wt_count_up_red);
            tradeTypeButton.setBackgroundColor(getResources().getColor(R.color.trade_buy_color));
            // getResources colour state lists are read only while the fragment is attached.
            if (isAdded()) {
                entrustButton.setTextColor(getResources().getColorStateList(R.color.wt_button_buy_text_color));
            }
            dtLayout.setBackgroundResource(R.drawable.xc_buy);
            ztLayout.setBackgroundResource(R.drawable.xc_buy);
        } else {
            priceEdit.setHint("卖出价");
            numEdit.setHint("卖出量");
            entrustButton.setText("卖出");
            if (!isLargeScreen) {
                entrustTypeSpinner.setBackgroundResource(R.drawable.wt_frame_blue);
                stockQuery.setEtFrame(R.drawable.wt_et_frame_blue);
                priceEdit.setBackgroundResource(R.drawable.wt_et_frame_blue);
                numEdit.setBackgroundResource(R.drawable.wt_et_frame_blue);
                entrustButton.setBackgroundResource(R.drawable.wt_button_sell);
            } else {
                entrustButton.setBackgroundResource(R.drawable.wt_button_sell_large);
            }
            imgPriceUp.setBackgroundResource(R.drawable.wt_price_up_blue);
            imgPriceDown.setBackgroundResource(R.drawable.wt_price_down_blue);
            imgNumDown.setBackgroundResource(R.drawable.wt_count_down_blue);
            imgNumUp.setBackgroundResource(R.drawable.wt_count_up_blue);
            if (isAdded()) {
                entrustButton.setTextColor(getResources().getColorStateList(R.color.wt_button_sell_text_color));
            }
            dtLayout.setBackgroundResource(R.drawable.xc_sell);
            ztLayout.setBackgroundResource(R.drawable.xc_sell);
            entrustTypeSpinner.getEditText().setTextColor(getResources().getColor(R.color.single_stock_diagosis_blue));
            tradeTypeButton.setBackgroundColor(getResources().getColor(R.color.single_stock_diagosis_blue));
        }
        // Flag 8661 turns on simpleQuote.
        if (AppConfig.getFlag() == 8661) {
            simpleQuote = true;
        }
        // The new holding table is used; the old table view stays hidden.
        tableLayout.setVisibility(View.VISIBLE);
        oldTable.setVisibility(View.GONE);
        // Fresh vectors and adapter on each run; holdings arriving later fill these through
        // showCancelResult.
        priceColors = new Vector<>();
        rowData = new Vector<>();
        extraRows = new Vector<>();
        ccAdapter = new TradeCcAdapter(getActivity());
        ccAdapter.setData(rowData, priceColors);
        ccRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        ccRecycler.setAdapter(ccAdapter);
        ccAdapter.onItemClickListener = new GeneralEntrustItemClickListener(this);
        emptyImage.setVisibility(View.GONE);
        // On the sell screen the self-selected tab (large layout) or the whole tab bar (normal
        // layout) is hidden.
        if (isLargeScreen) {
            buySellTab.setVisibility(View.VISIBLE);
            minChartTab.setVisibility(View.VISIBLE);
            if (buySellType == 1) {
                selfTab.setVisibility(View.GONE);
            }
        } else {
            if (buySellType == 1) {
                tabLayout.setVisibility(View.GONE);
            } else {
                tabLayout.setVisibility(View.VISIBLE);
            }
        }
        switchTabByMode();
    }

    /**
     * Each spinner entry is built from one accountList row as market name, a space and account, so
     * spinner position k matches accountList row k; sendEntrust and queryMaxTradable read
     * accountList by the spinner position and rely on this.
     */
    private void loadAccountList() {
        ArrayList<String> list = new ArrayList<>();
        if (TradeSession.accountList != null) {
            for (int i = 0; i < TradeSession.accountList.length; i++) {
                list.add(TradeSession.getMarketName(TradeSession.accountList[i][0]) + " "
                        + TradeSession.accountList[i][1]);
            }
        }
        // The list is always reset to the first entry; showQuote moves the selection to the
        // matching account.
        accountSpinner.setDataList(list, 0, true);
    }

    /**
     * The large layout opens on the five-level tab, the normal one on holdings.
     */
    private void switchTabByMode() {
        if (isLargeScreen) {
            switchTab(2);
            return;
        }
        switchTab(0);
    }

    /**
     * Highlights the chosen tab in blue, greys the others and shows its content; the large-only
     * views are touched in cases 0 and 1 only when isLargeScreen, while cases 2 and 3 always use
     * them.
     */
    private void switchTab(int mode) {
        this.currentMode = mode;
        // Leaving the self-stock tab stops its quote refresh; case 1 starts it again.
        if (mode != 1 && selfQuoteUpdater != null) {
            selfQuoteUpdater.stopPolling();
        }
        switch (mode) {
            case 0:
                capitalTabText.setTextColor(blueColor);
                capitalIndicator.setBackgroundColor(blueColor);
                selfTabText.setTextColor(textColor);
                selfIndicator.setBackground(null);
                if (isLargeScreen) {
                    buySellTabText.setTextColor(textColor);
                    buySellIndicator.setBackground(null);
                    minChartTabText.setTextColor(textColor);
                    minChartIndicator.setBackground(null);
                    buySellContent.setVisibility(View.GONE);
                    minChartContent.setVisibility(View.GONE);
                }
                tableLayout.setVisibility(View.VISIBLE);
                selfMain.setVisibility(View.GONE);
                break;
            case 1:
                capitalTabText.setTextColor(textColor);
                capitalIndicator.setBackground(null);
                selfTabText.setTextColor(blueColor);
                selfIndicator.setBackgroundColor(blueColor);
                if (isLargeScreen) {
                    buySellTabText.setTextColor(textColor);
                    buySellIndicator.setBackground(null);
                    minChartTabText.setTextColor(textColor);
                    minChartIndicator.setBackground(null);
                    buySellContent.setVisibility(View.GONE);
                    minChartContent.setVisibility(View.GONE);
                }
                tableLayout.setVisibility(View.GONE);
                selfMain.setVisibility(View.VISIBLE);
                // The updater is made once and reused; each entry into this tab restarts polling
                // and leaving it stops polling.
                if (selfQuoteUpdater == null) {
                    selfQuoteUpdater = new SelfStockQuoteUpdater(new SelfStockRefreshListener(this));
                }
                // The adapter is built once, and the empty image is chosen from its stock list
                // only at that moment.
                if (selfEntrustAdapter == null) {
                    selfEntrustAdapter = new SelfStockAdapter(getActivity());
                    if (selfEntrustAdapter.stocks != null && !selfEntrustAdapter.stocks.isEmpty()) {
                        selfEmptyImage.setVisibility(View.GONE);
                    } else {
                        selfEmptyImage.setVisibility(View.VISIBLE);
                    }
                    selfRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
                    selfRecycler.setAdapter(selfEntrustAdapter);
                    selfEntrustAdapter.onItemClickListener = new SelfStockItemClickListener(this);
                }
                selfQuoteUpdater.startPolling();
                return;
            case 2:
                selfTabText.setTextColor(textColor);
                selfIndicator.setBackground(null);
                capitalTabText.setTextColor(textColor);
                capitalIndicator.setBackground(null);
                minChartTabText.setTextColor(textColor);
                minChartIndicator.setBackground(null);
                minChartContent.setVisibility(View.GONE);
                tableLayout.setVisibility(View.GONE);
                selfMain.setVisibility(View.GONE);
                buySellTabText.setTextColor(blueColor);
                buySellIndicator.setBackgroundColor(blueColor);
                buySellContent.setVisibility(View.VISIBLE);
                // The widget is added only once; the height cap is posted first so it applies
                // after layout.
                if (buySellContent.getChildCount() == 0) {
                    fixGroupHeight(buySellContent);
                    buySellContent.addView(buySellWidget);
                }
                return;
            case 3:
                selfTabText.setTextColor(textColor);
                selfIndicator.setBackground(null);
                capitalTabText.setTextColor(textColor);
                capitalIndicator.setBackground(null);
                buySellTabText.setTextColor(textColor);
                buySellIndicator.setBackground(null);
                tableLayout.setVisibility(View.GONE);
                selfMain.setVisibility(View.GONE);
                buySellContent.setVisibility(View.GONE);
                minChartContent.setVisibility(View.VISIBLE);
                minChartTabText.setTextColor(blueColor);
                minChartIndicator.setBackgroundColor(blueColor);
                // On the first chart opening the chart is attached, its helper and data listener
                // are wired, and loading starts if a stock is already known; later stock changes
                // reach it through priceChartHelper.onStockChanged.
                if (minChartContent.getChildCount() == 0) {
                    fixGroupHeight(minChartContent);
                    minChartContent.addView(minChart);
                    priceChartHelper = new MinChartEntrustView(this);
                    minChart.setOnGetMinChartData(new MinChartStockListener(this));
                    if (stockVo != null) {
                        minChart.startLoading(stockVo);
                    }
                }
                break;
            default:
                break;
        }
    }

    // Limits the container height to a 17:10 width/height ratio once it has been laid out.
    private static void fixGroupHeight(final ViewGroup group) {
        group.post(() -> {
            // Example: width 1020 and height 700 give 0.686, above 10/17, so the height becomes
            // 1020 / 17 * 10 = 600. A width of 0 means not laid out yet and is skipped.
            if (group.getWidth() > 0 && ((float) group.getHeight()) / ((float) group.getWidth()) > 0.5882353f) {
                ViewGroup.LayoutParams params = group.getLayoutParams();
                params.height = (int) (((float) group.getWidth()) / 17.0f * 10.0f);
                group.setLayoutParams(params);
            }
        });
    }

    /**
     * Switches between limit ("限") and market ("市") orders; market mode is only entered once a
     * code is present. isMarketPriceMode reads the visibility of entrustTypeSpinner, so setting
     * that visibility is what actually changes the order mode.
     */
    final void toggleOrderType() {
        if ("限".equals(tradeTypeButton.getText().toString())) {
            if (!TextUtils.isEmpty(stockQuery.getmEtCode().getText().toString())) {
                tradeTypeButton.setText("市");
                // On ordinary boards market orders carry no price: the price row is hidden and
                // disabled. On the KC and three boards the price stays as the protection limit
                // price, typed with the system keyboard.
                if (!isKcBoard() && !isThreeBoard()) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    priceLayout.setVisibility(View.GONE);
                    entrustTypeSpinner.setVisibility(View.VISIBLE);
                    priceEdit.setEnabled(false);
                    // For buying in market mode the old maximum is dropped; it is requeried with
                    // the market order type only when the config supports market-price counts,
                    // otherwise the count is hidden.
                    if (buySellType == 0) {
                        limitValue = null;
                        quickPriceHelper.quantity = 0;
                        if (AppConfig.isSupportMarketPriceGetCount()) {
                            availableText.setText("可买_股");
                            queryMaxTradable();
                        } else {
                            availableText.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        availableText.setVisibility(View.VISIBLE);
                    }
                    dtLayout.setEnabled(false);
                    ztLayout.setEnabled(false);
                    buySellWidget.setEnable(false);
                } else {
                    priceEdit.setEnabled(true);
                    priceEdit.setHint("保护限价");
                    priceEdit.setText("");
                    priceLayout.setVisibility(View.VISIBLE);
                    entrustTypeSpinner.setVisibility(View.VISIBLE);
                    dtLayout.setEnabled(true);
                    ztLayout.setEnabled(true);
                    buySellWidget.setEnable(true);
                    // Selling keeps showing the sellable count, which does not depend on price.
                    if (buySellType == 1) {
                        availableText.setVisibility(View.VISIBLE);
                    } else {
                        limitValue = null;
                        quickPriceHelper.quantity = 0;
                        if (AppConfig.isSupportMarketPriceGetCount()) {
                            refreshAvailableText();
                        } else {
                            availableText.setVisibility(View.INVISIBLE);
                        }
                    }
                    priceEdit.setFocusable(true);
                    priceEdit.setFocusableInTouchMode(true);
                    priceEdit.requestFocus();
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                // The amount line is hidden in both market-mode variants.
                tormbText.setVisibility(View.INVISIBLE);
                return;
            }
            return;
        }
        // Back to limit mode: price row, limit taps and widget are enabled again and the spinner
        // hidden.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        tradeTypeButton.setText("限");
        priceEdit.setHint(buySellType == 0 ? "买入价" : "卖出价");
        priceLayout.setVisibility(View.VISIBLE);
        entrustTypeSpinner.setVisibility(View.GONE);
        availableText.setVisibility(View.VISIBLE);
        tormbText.setVisibility(View.VISIBLE);
        dtLayout.setEnabled(true);
        ztLayout.setEnabled(true);
        priceEdit.setEnabled(true);
        buySellWidget.setEnable(true);
        // A buy maximum depends on the price, so it is cleared and shown as a placeholder until
        // queried again.
        if (buySellType != 1) {
            limitValue = null;
            quickPriceHelper.quantity = 0;
            availableText.setText("可买_股");
        }
        // Without a saved price the field is cleared and the maximum requeried, except under flag
        // 8647 while the price is still waiting for its first auto-fill.
        if (TextUtils.isEmpty(pendingPrice)) {
            priceEdit.setText("");
            if (AppConfig.getFlag() == 8647) {
                if (autoFillPrice) {
                    return;
                }
            }
            queryMaxTradable();
            return;
        }
        priceEdit.setText(pendingPrice);
    }

    /**
     * Hides the system keyboard and keeps it hidden for the window.
     */
    final void hideSoftKeyboard() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(priceEdit.getWindowToken(), 0);
    }

    /**
     * Called when the host switches stock: clears and reloads holdings, takes any new
     * host-provided code, account, price and amount, and closes the code keyboard. Before
     * setupAfterInflate the vectors are null and the reload is skipped.
     */
    @Override
    public final void refreshAfterStockChange() {
        if (priceColors != null && rowData != null && extraRows != null) {
            priceColors.removeAllElements();
            rowData.removeAllElements();
            extraRows.removeAllElements();
            ccAdapter.setData(rowData, priceColors);
            queryEntrustInfo(true);
        }
        if (stockQuery != null && ((TradeCommonStock) getActivity()).stockCode != null) {
            pendingStockCode = ((TradeCommonStock) getActivity()).stockCode;
            presetAccount = ((TradeCommonStock) getActivity()).account;
            presetPrice = ((TradeCommonStock) getActivity()).price;
            presetAmount = ((TradeCommonStock) getActivity()).amount;
            ((TradeCommonStock) getActivity()).stockCode = null;
            ((TradeCommonStock) getActivity()).account = null;
            ((TradeCommonStock) getActivity()).price = null;
            ((TradeCommonStock) getActivity()).amount = null;
        }
        if (presetAmount != null) {
            numEdit.setText(presetAmount);
            presetAmount = null;
        }
        if (codeKeyboard != null) {
            codeKeyboard.hideKeyboardView();
        }
    }

    /**
     * Resumes an appropriateness flow that left this screen, when the manager is bound to this
     * fragment and waiting for the return.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AppConfig.isNewAppropriateness() && AppropriatenessManager.getInstance().isBoundTo(this)
                && AppropriatenessManager.getInstance().waitingForReturn) {
            AppropriatenessManager.getInstance().proceed();
        }
    }

    @Override
    public final void handleBackPressed() {
        // Back closes the quantity keyboard first, then the code keyboard, and only then finishes
        // the activity.
        if (quickPriceHelper != null && quickPriceHelper.isKeyboardShowing()) {
            quickPriceHelper.hideKeyboard();
            return;
        }
        if (codeKeyboard != null && codeKeyboard.isKeyboardShowing()) {
            codeKeyboard.hideKeyboardView();
            return;
        }
        getActivity().finish();
    }

    /**
     * Empties the code input and puts the tabs back to the starting tab for the screen mode.
     */
    public final void clearEntrustState() {
        stockQuery.clearInput();
        switchTabByMode();
    }

    /**
     * Returns the form to its no-stock state: prices, limits, flags, counts, order-type controls
     * and account list. The same field list is repeated in onStockSelected, which must stay in
     * step with it.
     */
    final void resetForm() {
        pendingPrice = null;
        limitValue = null;
        if (quickPriceHelper != null) {
            quickPriceHelper.quantity = 0;
            quickPriceHelper.useDefaultRounder();
        }
        presetPrice = null;
        presetAmount = null;
        pendingStockCode = null;
        presetAmount = null;
        stockVo = null;
        presetAccount = null;
        stockCode = null;
        marketPrefix = null;
        pendingPrice = null;
        lastPrice = null;
        flags = 0L;
        autoFillPrice = true;
        decimalLen = 0;
        prevClose = 0;
        // Stops the periodic quote requests until a new quote arrives in showQuote.
        priceThread.requestPending = false;
        marketType = null;
        dataLoaded = false;
        ztText.setText("--");
        dtText.setText("--");
        // Puts the upper-limit block back to the right edge and hides the limit tag.
        setLimitLayout(false);
        if (buySellType == 1) {
            availableText.setText("可卖_股");
        } else {
            availableText.setText("可买_股");
        }
        availableText.setVisibility(View.VISIBLE);
        tormbText.setText("");
        tormbText.setVisibility(View.INVISIBLE);
        priceEdit.setText("");
        numEdit.setText("");
        buySellWidget.resetView();
        accountType = null;
        stockUnit = "";
        tradeCategory = null;
        protocolRequired = false;
        settlementDays = "";
        occupiedDaysText.setVisibility(View.GONE);
        tradeTypeButton.setVisibility(View.VISIBLE);
        tradeTypeButton.setText("限");
        tradeTypeButton.setEnabled(true);
        priceLayout.setVisibility(View.VISIBLE);
        entrustTypeSpinner.setVisibility(View.GONE);
        dtLayout.setEnabled(true);
        ztLayout.setEnabled(true);
        priceEdit.setEnabled(true);
        priceEdit.setHint(buySellType == 0 ? "买入价" : "卖出价");
        buySellWidget.setEnable(true);
        if (priceChartHelper != null) {
            priceChartHelper.onRefresh();
        }
        zrfsLayout.setVisibility(View.GONE);
        cjText.setText("");
        zrfsText.setText("");
        marketTypeCode = 0;
        // Rebuilding the list also resets the spinner to its first entry.
        loadAccountList();
        // Without a separate BJ account name the entries read "股转A"; handleResponse swaps the text
        // back to "京A" when a BJ code loads.
        if (AppConfig.isSupportBjStockExchange() && !TradeSession.hasBjAccountName()) {
            accountSpinner.replaceItemText("京A", "股转A");
        }
    }

    /**
     * Shows the given text, then empties the code input except under flag 8678.
     */
    @Override
    public final void showMessage(String result) {
        if (result != null) {
            promptTrade(result);
        }
        if (AppConfig.getFlag() != 8678) {
            stockQuery.clearInput();
        }
    }

    /**
     * The appropriateness check could not finish, so the order is not sent.
     */
    @Override
    public final void onFailure() {
        promptTrade("网络或接口异常，适当性检查中断");
    }

    @Override
    public final void onSuccess(String result) {
        // The appropriateness result string is sent as the order's check result.
        sendEntrust(null, null, result, null);
        if (AppConfig.getFlag() != 8678) {
            stockQuery.clearInput();
        }
    }

    /**
     * forceUpdate clears the per-stock state like resetForm, but keeps the presets and pending
     * code and leaves the type button's visibility alone.
     */
    @Override
    public final void onStockSelected(RecordItem item, boolean forceUpdate) {
        if (forceUpdate) {
            pendingPrice = null;
            limitValue = null;
            if (quickPriceHelper != null) {
                quickPriceHelper.quantity = 0;
                quickPriceHelper.useDefaultRounder();
            }
            stockCode = null;
            stockVo = null;
            marketPrefix = null;
            pendingPrice = null;
            lastPrice = null;
            autoFillPrice = true;
            decimalLen = 0;
            prevClose = 0;
            flags = 0L;
            priceThread.requestPending = false;
            marketType = null;
            dataLoaded = false;
            ztText.setText("--");
            dtText.setText("--");
            if (buySellType == 1) {
                availableText.setText("可卖_股");
            } else {
                availableText.setText("可买_股");
            }
            availableText.setVisibility(View.VISIBLE);
            tormbText.setText("");
            tormbText.setVisibility(View.INVISIBLE);
            priceEdit.setText("");
            numEdit.setText("");
            buySellWidget.resetView();
            accountType = null;
            stockUnit = "";
            tradeCategory = null;
            protocolRequired = false;
            settlementDays = "";
            occupiedDaysText.setVisibility(View.GONE);
            tradeTypeButton.setText("限");
            tradeTypeButton.setEnabled(true);
            priceLayout.setVisibility(View.VISIBLE);
            entrustTypeSpinner.setVisibility(View.GONE);
            dtLayout.setEnabled(true);
            ztLayout.setEnabled(true);
            priceEdit.setEnabled(true);
            priceEdit.setHint(buySellType == 0 ? "买入价" : "卖出价");
            buySellWidget.setEnable(true);
            if (priceChartHelper != null) {
                priceChartHelper.onRefresh();
            }
            zrfsLayout.setVisibility(View.GONE);
            cjText.setText("");
            zrfsText.setText("");
            marketTypeCode = 0;
            hideSoftKeyboard();
            loadAccountList();
            if (AppConfig.isSupportBjStockExchange() && !TradeSession.hasBjAccountName()) {
                accountSpinner.replaceItemText("京A", "股转A");
            }
        }
        // Example: for an item code "SZ000001" the first two characters become marketPrefix; codes
        // of two or fewer characters leave the prefix null.
        stockCode = Functions.removeMarketPrefix(item.code);
        if (item.code.length() > 2) {
            marketPrefix = item.code.substring(0, 2);
        }
        queryStockInfo();
        // Each new stock starts a fresh appropriateness check.
        AppropriatenessManager.getInstance().reset();
    }

    @Override
    public final void onCodeEntered(String text) {
        stockCode = text;
        // In simpleQuote mode no quote record is requested for a typed code.
        if (!simpleQuote) {
            queryStockInfo();
        }
        AppropriatenessManager.getInstance().reset();
    }

    /**
     * A partial code wipes the form so no old stock's data stays visible.
     */
    @Override
    public final void onCodeIncomplete() {
        resetForm();
        AppropriatenessManager.getInstance().reset();
    }

    @Override
    public final void onInputChanged(CharSequence text) {
        // Under the security policy each non-empty change is reported for timing.
        if (AppConfig.isSecurityPolicy() && !TextUtils.isEmpty(text.toString())) {
            TradeTimingManager.getInstance()
                    .onEditTextChanged(TradeTimingManager.EditAction.ACTION_KIND_PUTONG_CODE_EDITTEXT);
        }
    }

    /**
     * Market mode is whatever the entrust-type spinner's visibility says; handleResponse can hide
     * the spinner and so force limit mode.
     */
    final boolean isMarketPriceMode() {
        return entrustTypeSpinner.getVisibility() == View.VISIBLE;
    }

    /**
     * Inserts the decimal point into a scaled integer; the sign is dropped and 0 means no value.
     */
    private static String formatQuantity(int scaledValue, int decimalLen) {
        if (scaledValue == 0) {
            return "--";
        }
        String quantity = String.valueOf(Math.abs(scaledValue));
        // Example: 5 with decimalLen 3 pads to "0005" and returns "0.005"; 1234 with decimalLen 2
        // returns "12.34".
        while (quantity.length() <= decimalLen) {
            quantity = "0" + quantity;
        }
        if (decimalLen == 0) {
            return quantity;
        }
        return quantity.substring(0, quantity.length() - decimalLen) + "."
                + quantity.substring(quantity.length() - decimalLen);
    }

    /**
     * Types 0 to 6 pick a specific message; any other value shows the submitting notice.
     */
    private void showToast(int type) {
        if (type == 0) {
            Toast toast = Toast.makeText(getActivity(), "　　股票代码、价格、数量都必须填写。", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (type == 1) {
            Toast toast = Toast.makeText(getActivity(), "　　股票代码须为完整 6 位。", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (type == 2) {
            Toast toast = Toast.makeText(getActivity(), "　　没有匹配的股东账号，无法交易。", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (type == 3) {
            Toast toast = Toast.makeText(getActivity(), "　　正在获取数据中，请稍候……", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (type == 4) {
            Toast toast = Toast.makeText(getActivity(), "　　请输入委托数量", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (type == 5) {
            Toast toast = Toast.makeText(getActivity(), "请先填写保护限价， 价格区间大于0小于1万", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (type == 6) {
            Toast toast = Toast.makeText(getActivity(), "请先填写保护限价", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            Toast toast = Toast.makeText(getActivity(), "　　委托请求提交中，请稍候……", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    private void queryStockInfo() {
        String stockCode = this.stockCode;
        // Only complete six-character codes are queried, and only while logged in; an unknown
        // prefix is sent as empty.
        if (stockCode != null && stockCode.length() == 6) {
            if (!TradeSession.isLoggedIn()) {
                return;
            }
            presenter.queryStock(Functions.nullToEmpty(marketPrefix), stockCode);
        }
    }

    /**
     * Applies the quote record: stock name, board, account choice and, unless simpleQuote, the
     * limit prices and an initial price, then starts the periodic quote.
     */
    @Override
    public final void showQuote(Bean11102 b) {
        // An empty field 1036 ends the method with nothing applied.
        if (b.getStr1036().equals("")) {
            return;
        }
        String name = b.getStr1037();
        if (name != null) {
            stockQuery.setStockName(name);
        }
        // marketType must be set before isThreeBoard and isKcBoard are used below.
        marketType = b.getStr1021();
        if (isThreeBoard()) {
            zrfsLayout.setVisibility(View.VISIBLE);
        } else {
            zrfsLayout.setVisibility(View.GONE);
        }
        // With fromTechnologyMenu set, codes outside marketType "22" stop here. The warning is
        // shown once at a time (its confirm takes the code off and lets it show again), and the
        // board, account and quote handling below are skipped.
        if (!isKcBoard() && fromTechnologyMenu) {
            if (!warnShown) {
                BaseDialog noticeDialog = new BaseDialog();
                noticeDialog.setTitle("提示信息");
                noticeDialog.content = "该界面仅支持委托科创板股票代码，请慎重！";
                noticeDialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialogListener(this));
                noticeDialog.setCancelable(false);
                noticeDialog.showIfAttached(getActivity());
                warnShown = true;
            }
            return;
        }
        boardCode = b.getStr1021();
        boolean accountFound = false;
        if (TradeSession.accountList != null) {
            // Scans accounts from the last row to the first for the quote's market: a row with
            // default flag "1" wins and stops the scan, otherwise the lowest matching row is kept.
            // Example: rows 0 and 2 match without a default, so row 0's account is used.
            for (int i = TradeSession.accountList.length - 1; i >= 0; i--) {
                if (TradeSession.accountList[i][0].equals(boardCode)) {
                    String defaultFlag = TradeSession.accountList[i][2];
                    if (defaultFlag != null && defaultFlag.equals("1")) {
                        accountCode = TradeSession.accountList[i][1];
                        accountFound = true;
                        break;
                    }
                    accountCode = TradeSession.accountList[i][1];
                    accountFound = true;
                }
            }
        }
        // A host-provided account overrides the scan but does not change accountFound.
        if (presetAccount != null) {
            accountCode = presetAccount;
        }
        // Selects the first spinner entry that contains both the account and the market name.
        ArrayList<String> listAccount = accountSpinner.getDataList();
        for (int k = 0; k < listAccount.size(); k++) {
            if (listAccount.get(k).contains(accountCode)
                    && listAccount.get(k).contains(TradeSession.getMarketName(boardCode))) {
                accountSpinner.setDataList(accountSpinner.getDataList(), k, true);
                break;
            }
        }
        // For a KC code without an account of its own market, the same scan is repeated for rows
        // whose market is "3".
        if (!accountFound && isKcBoard()) {
            if (TradeSession.accountList != null) {
                for (int i = TradeSession.accountList.length - 1; i >= 0; i--) {
                    if ("3".equals(TradeSession.accountList[i][0])) {
                        String defaultFlag = TradeSession.accountList[i][2];
                        if (defaultFlag != null && defaultFlag.equals("1")) {
                            accountCode = TradeSession.accountList[i][1];
                            accountFound = true;
                            break;
                        }
                        accountCode = TradeSession.accountList[i][1];
                        accountFound = true;
                    }
                }
            }
            if (presetAccount != null) {
                accountCode = presetAccount;
            }
            ArrayList<String> spinnerEntries = accountSpinner.getDataList();
            for (int k = 0; k < spinnerEntries.size(); k++) {
                if (spinnerEntries.get(k).contains(accountCode)
                        && spinnerEntries.get(k).contains(TradeSession.getMarketName("3"))) {
                    accountSpinner.setDataList(accountSpinner.getDataList(), k, true);
                    break;
                }
            }
        }
        // The notice is shown once at a time: its dialog's listeners clear hintShown again.
        if (!accountFound && (8704 == AppConfig.getFlag() || 8628 == AppConfig.getFlag()) && !hintShown) {
            BaseDialog noticeDialog = new BaseDialog();
            noticeDialog.setTitle(getResources().getString(R.string.warn));
            String msg = "";
            if (8704 == AppConfig.getFlag()) {
                msg = "未开立相应市场股东账户";
            } else if (8628 == AppConfig.getFlag()) {
                msg = "您尚未开通该股东账户！";
            }
            noticeDialog.content = msg;
            noticeDialog.setConfirmButton(getString(R.string.confirm), new DialogDismissListener(this));
            noticeDialog.dismissListener = new DialogCloseListener(this);
            noticeDialog.showIfAttached(getActivity());
            hintShown = true;
        }
        if (!simpleQuote) {
            // Header 3801 gives the decimal format for all the prices read from the record.
            String decimalInfo = b.getDataHolder().getHeaderValue("3801");
            String closePrice = TradeSession.formatPrice(b.getStr1178(), decimalInfo);
            String latestPrice = TradeSession.formatPrice(b.getStr1181(), decimalInfo);
            String ztPrice = TradeSession.formatPrice(b.getStr1172(), decimalInfo);
            String dtPrice = TradeSession.formatPrice(b.getStr1173(), decimalInfo);
            String buyPriceOne = TradeSession.formatPrice(b.getStr1156(), decimalInfo);
            String sellPriceOne = TradeSession.formatPrice(b.getStr1167(), decimalInfo);
            ztText.setText(ztPrice);
            dtText.setText(dtPrice);
            // A host-provided price only fills an empty enabled field; either way it is consumed
            // and auto-fill ends.
            if (presetPrice != null) {
                if (priceEdit.isEnabled() && priceEdit.getText().toString().length() == 0) {
                    priceEdit.setText(presetPrice);
                }
                presetPrice = null;
                autoFillPrice = false;
            }
            // Auto-fill runs while allowed and the field is disabled, empty or ".". Selling
            // prefers the best bid, buying the best ask; then the latest price; then the close.
            // Example: selling with best bid 0 and latest "10.50" fills "10.50".
            if (autoFillPrice && (!priceEdit.isEnabled() || priceEdit.getText().toString().length() <= 0
                    || priceEdit.getText().toString().equals("."))) {
                if (buySellType == 1) {
                    if ((buyPriceOne != null && !buyPriceOne.equals("") && Functions.parseFloat(buyPriceOne) != 0.0f)
                            || (latestPrice != null && !latestPrice.equals("")
                            && Functions.parseFloat(latestPrice) != 0.0f)) {
                        if (buyPriceOne != null && !buyPriceOne.equals("")
                                && Functions.parseFloat(buyPriceOne) != 0.0f) {
                            priceEdit.setText(buyPriceOne);
                        } else {
                            priceEdit.setText(latestPrice == null ? "" : latestPrice);
                        }
                    } else {
                        priceEdit.setText(closePrice == null ? "" : closePrice);
                    }
                } else if ((sellPriceOne != null && !sellPriceOne.equals("")
                        && Functions.parseFloat(sellPriceOne) != 0.0f)
                        || (latestPrice != null && !latestPrice.equals("")
                        && Functions.parseFloat(latestPrice) != 0.0f)) {
                    if (sellPriceOne != null && !sellPriceOne.equals("")
                            && Functions.parseFloat(sellPriceOne) != 0.0f) {
                        priceEdit.setText(sellPriceOne);
                    } else {
                        priceEdit.setText(latestPrice == null ? "" : latestPrice);
                    }
                } else {
                    priceEdit.setText(closePrice == null ? "" : closePrice);
                }
            }
            // After the first quote later quotes leave the user's price alone.
            autoFillPrice = false;
        }
        // Requests packet data now and arms the heart thread, which repeats it ten ticks later.
        requestQuote(false);
        priceThread.requestTicks = 0;
        priceThread.requestPending = true;
    }

    /**
     * force is passed through to sendRequest; queryEntrustInfo passes its showLoading flag here.
     */
    public final void requestQuote(boolean force) {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        String stockCode = this.stockCode;
        if (stockCode == null) {
            return;
        }
        // With a known prefix the code is prefix plus digits; otherwise Functions builds it from
        // the digits and boardCode.
        String code;
        if (TextUtils.isEmpty(marketPrefix)) {
            code = Functions.buildMarketCode(stockCode, boardCode);
        } else {
            code = marketPrefix + stockCode;
        }
        PacketWriter[] writers;
        // Until a 2939 reply has set dataLoaded both 2939 and 2940 are sent; after that only 2940.
        if (!dataLoaded) {
            writers = new PacketWriter[2];
            writers[0] = new PacketWriter(2939);
            writers[0].writeString(code);
            writers[1] = new PacketWriter(2940);
            writers[1].writeString(code);
        } else {
            writers = new PacketWriter[]{new PacketWriter(2940)};
            writers[0].writeString(code);
        }
        PacketRequest request = new PacketRequest(writers);
        registRequestListener(request);
        sendRequest(request, force);
        // Restarts the heart thread's count, so the next automatic request is ten ticks away.
        priceThread.requestTicks = 0;
    }

    /**
     * Asks for the maximum buyable or sellable quantity for the current code, account, price and
     * order type; results come back to showBuyResult, showCancelList or showBalance.
     */
    public final void queryMaxTradable() {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        // Market mode without market-price count support has no quantity to query.
        if (!AppConfig.isSupportMarketPriceGetCount() && isMarketPriceMode()) {
            return;
        }
        priceThread.queryPending = false;
        // Needs a six-character code and a chosen account.
        if (stockCode != null && stockCode.length() == 6 && accountCode != null) {
            if (buySellType == 0) {
                String price = priceEdit.getText().toString();
                String orderType = null;
                // The market order type is looked up in the board's type table by spinner
                // position; on ordinary boards a non-empty type means the price is sent empty.
                if (AppConfig.isSupportMarketPriceGetCount() && isMarketPriceMode()) {
                    orderType = TradeSession.getMarketOrderTypes(boardCode, marketType)[entrustTypeSpinner.getSelectedItemPosition()];
                    if (!orderType.equals("") && !isKcBoard() && !isThreeBoard()) {
                        price = "";
                    }
                }
                // Three-board codes go through EntrustPresenter with "44" for buying and "45" for
                // selling; the account's market comes from the accountList row at the spinner
                // position.
                if (isThreeBoard()) {
                    getEntrustRequester().queryBalance("44",
                            TradeSession.accountList[accountSpinner.getSelectedItemPosition()][0], accountCode, stockCode,
                            price, orderType);
                    return;
                }
                // Ordinary buy query goes to the presenter; selling uses queryCancel with account
                // and code only.
                presenter.submitBuy(TradeSession.accountList[accountSpinner.getSelectedItemPosition()][0],
                        accountCode, Functions.nullToEmpty(marketType), stockCode, price, orderType);
                return;
            }
            if (isThreeBoard()) {
                getEntrustRequester().queryBalance("45",
                        TradeSession.accountList[accountSpinner.getSelectedItemPosition()][0], accountCode, stockCode,
                        priceEdit.getText().toString(), null);
                return;
            }
            presenter.queryCancel(accountCode, stockCode);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshOnConfigChange();
        // setupAfterInflate runs resetForm here, so the form returns to its empty state; the price
        // thread keeps running.
        setupAfterInflate();
        setupWidgets();
        if (quickPriceHelper.isKeyboardShowing()) {
            quickPriceHelper.showKeyboard();
        } else if (codeKeyboard.isKeyboardShowing()) {
            codeKeyboard.showInput();
        }
        if (!TextUtils.isEmpty(limitValue) && !TextUtils.isEmpty(stockCode)) {
            quickPriceHelper.quantity = NumberUtils.toInt(limitValue);
        }
    }

    @Override
    public final void showBuyResult(Bean11110 b) {
        // Each quantity answer also requests limit prices.
        queryLimitPrice();
        limitValue = b.getStr1061();
        // KC codes use the 200-share rounding on the quantity keyboard, others the default.
        if (limitValue != null) {
            if (isKcBoard()) {
                quickPriceHelper.useTwoHundredRounder();
            } else {
                quickPriceHelper.useDefaultRounder();
            }
            quickPriceHelper.quantity = NumberUtils.toInt(limitValue);
        }
        // Buy quantities are not in exact mode; the sell answer in showCancelList turns it on.
        quickPriceHelper.setExactMode(false);
    }

    @Override
    public final void showCancelList(Bean11146_12130 b) {
        queryLimitPrice();
        limitValue = b.getStr1061();
        if (limitValue != null) {
            if (isKcBoard()) {
                quickPriceHelper.useTwoHundredRounder();
            } else {
                quickPriceHelper.useDefaultRounder();
            }
            quickPriceHelper.quantity = NumberUtils.toInt(limitValue);
        }
        quickPriceHelper.setExactMode(true);
        // On the sell screen field 6001 "1" marks the repo style when national-debt support is on;
        // the step icons change with marketType "3".
        if (buySellType == 1) {
            accountType = Functions.nullToEmpty(b.getStr6001());
            if (AppConfig.isSupportNationalDebt() && !TextUtils.isEmpty(accountType) && accountType.equals("1")) {
                if (marketType != null && marketType.equals("3")) {
                    priceDecimals = 3;
                    imgPriceUp.setBackgroundResource(R.drawable.wt_price_up_blue3);
                    imgPriceDown.setBackgroundResource(R.drawable.wt_price_down_blue3);
                } else {
                    priceDecimals = 3;
                    imgPriceUp.setBackgroundResource(R.drawable.wt_price_up_blue2);
                    imgPriceDown.setBackgroundResource(R.drawable.wt_price_down_blue2);
                }
            }
            // Field 6208 is shown as the occupied days and added to the confirm dialog.
            if (AppConfig.isSupportNationalDebt()) {
                settlementDays = b.getStr6208();
                if (!TextUtils.isEmpty(settlementDays)) {
                    occupiedDaysText.setVisibility(View.VISIBLE);
                    occupiedDaysText.setText("实际占款天数：" + settlementDays + "天");
                }
            }
        }
    }

    /**
     * Three-board quantity answer: field 1462 holds the maximum.
     */
    @Override
    public final void showBalance(Bean12124 b) {
        queryLimitPrice();
        limitValue = b.getStr1462();
        if (limitValue != null) {
            // Odd-lot three-board types round by hundred on the quantity keyboard.
            if (isThreeBoard() && Functions.isOddLotType(marketTypeCode)) {
                quickPriceHelper.useHundredRounder();
            } else {
                quickPriceHelper.useDefaultRounder();
            }
            quickPriceHelper.quantity = NumberUtils.toInt(limitValue);
        }
        // Exact mode follows the side: on for selling, off for buying.
        quickPriceHelper.setExactMode(buySellType == 1);
    }

    @Override
    public final void refresh() {
        queryLimitPrice();
    }

    public final void queryLimitPrice() {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        // Needs the code, account and boardCode; the presenter's submitCancel carries board and
        // code.
        if (stockCode != null && stockCode.length() == 6 && accountCode != null && boardCode != null) {
            presenter.submitCancel(boardCode, stockCode);
        }
    }

    /**
     * Stores unit (6203) and category (6001), refreshes the count text, and for buying marks
     * whether a protocol is needed.
     */
    @Override
    public final void showStockInfo(Bean22028 b) {
        stockUnit = Functions.nullToEmpty(b.getStr6203());
        tradeCategory = Functions.nullToEmpty(b.getStr6001());
        refreshAvailableText();
        // Buy side only: category "2" with field 1123 "1" sets protocolRequired.
        if (buySellType == 0) {
            String category = Functions.nullToEmpty(b.getStr6001());
            String flag1123 = Functions.nullToEmpty(b.getStr1123());
            protocolRequired = "2".equals(category) && "1".equals(flag1123);
        }
    }

    @Override
    public final void onCancelFinished() {
        refreshAvailableText();
    }

    /**
     * Builds the available-count line as prefix, number and unit; "_" stands in for an unknown
     * number.
     */
    final void refreshAvailableText() {
        availableText.setVisibility(View.VISIBLE);
        // Selling uses unit stockUnit if set, otherwise "张" when accountType is "1", otherwise
        // "股". Example: limitValue "500", no unit, accountType "1" gives "可卖500张".
        if (buySellType == 1) {
            if (limitValue != null) {
                if (TextUtils.isEmpty(stockUnit)) {
                    if (TextUtils.isEmpty(accountType) || !accountType.equals("1")) {
                        // Flag 8601 prints the number through NumberUtils.toInt instead of the raw
                        // string.
                        if (AppConfig.getFlag() == 8601) {
                            availableText.setText("可卖" + NumberUtils.toInt(limitValue) + "股");
                        } else {
                            availableText.setText("可卖" + limitValue + "股");
                        }
                    } else if (AppConfig.getFlag() == 8601) {
                        availableText.setText("可卖" + NumberUtils.toInt(limitValue) + "张");
                    } else {
                        availableText.setText("可卖" + limitValue + "张");
                    }
                } else if (AppConfig.getFlag() == 8601) {
                    availableText.setText("可卖" + NumberUtils.toInt(limitValue) + stockUnit);
                } else {
                    availableText.setText("可卖" + limitValue + stockUnit);
                }
            } else if (TextUtils.isEmpty(stockUnit)) {
                if (TextUtils.isEmpty(accountType) || !accountType.equals("1")) {
                    availableText.setText("可卖_股");
                } else {
                    availableText.setText("可卖_张");
                }
            } else {
                availableText.setText("可卖_" + stockUnit);
            }
        } else if (limitValue != null) {
            if (TextUtils.isEmpty(stockUnit)) {
                if (AppConfig.getFlag() == 8601) {
                    availableText.setText("可买" + NumberUtils.toInt(limitValue) + "股");
                } else {
                    availableText.setText("可买" + limitValue + "股");
                }
            } else if (AppConfig.getFlag() == 8601) {
                availableText.setText("可买" + NumberUtils.toInt(limitValue) + stockUnit);
            } else {
                availableText.setText("可买" + limitValue + stockUnit);
            }
        } else if (TextUtils.isEmpty(stockUnit)) {
            availableText.setText("可买_股");
        } else {
            availableText.setText("可买_" + stockUnit);
        }
    }

    /**
     * Picks the order request by mode and board. extraData holds a bean from an earlier answer
     * that is being resent for confirmation; entrustType is its function id.
     */
    public final void sendEntrust(Object extraData, String entrustType, String checkResult, String riskFlag) {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        // A new order needs both code and account; resent orders only need their data.
        if (extraData == null && (stockCode == null || accountCode == null)) {
            return;
        }
        // Marks an order as in flight, so a timeout now reports it.
        orderStatus = 1;
        // Off the three board a resent order carries only its function id, risk flag and data.
        if (extraData != null && !isThreeBoard()) {
            presenter.submitOrder(Functions.parseInt(entrustType), null, null, null, null, null, null, null,
                    null, null, riskFlag, extraData);
            return;
        }
        // Market orders take their type from the board's table at the spinner position.
        if (isMarketPriceMode()) {
            String orderType = TradeSession.getMarketOrderTypes(boardCode, marketType)[entrustTypeSpinner
                    .getSelectedItemPosition()];
            // Three-board market orders use 22080 with the side as "0" or "1".
            if (isThreeBoard()) {
                getEntrustRequester().submitEntrust(22080, String.valueOf(buySellType),
                        TradeSession.accountList[accountSpinner.getSelectedItemPosition()][0], accountCode,
                        Functions.nullToEmpty(marketType), stockCode, numEdit.getText().toString(),
                        priceEdit.getText().toString(), orderType, checkResult);
                return;
            }
            if (extraData != null) {
                presenter.submitOrder(12014, null, null, null, null, null, null, null, null, null, riskFlag,
                        extraData);
                return;
            }
            // Ordinary market orders use 12014 and send a price only on the KC board, where it is
            // the protection limit.
            presenter.submitOrder(12014, String.valueOf(buySellType),
                    TradeSession.accountList[accountSpinner.getSelectedItemPosition()][0], accountCode,
                    Functions.nullToEmpty(marketType), stockCode, numEdit.getText().toString(),
                    isKcBoard() ? priceEdit.getText().toString() : null, orderType, checkResult, riskFlag, extraData);
            return;
        }
        // Three-board limit orders use 12526 with "81" to buy and "82" to sell.
        if (isThreeBoard()) {
            getEntrustRequester().submitEntrust(12526, buySellType == 0 ? "81" : "82",
                    TradeSession.accountList[accountSpinner.getSelectedItemPosition()][0], accountCode,
                    Functions.nullToEmpty(marketType), stockCode, numEdit.getText().toString(),
                    priceEdit.getText().toString(), null, checkResult);
            return;
        }
        if (extraData != null) {
            presenter.submitOrder(11116, null, null, null, null, null, null, null, null, null, riskFlag,
                    extraData);
            return;
        }
        // Ordinary limit orders use 11116.
        presenter.submitOrder(11116, String.valueOf(buySellType),
                TradeSession.accountList[accountSpinner.getSelectedItemPosition()][0], accountCode,
                Functions.nullToEmpty(marketType), stockCode, numEdit.getText().toString(),
                priceEdit.getText().toString(), null, checkResult, riskFlag, extraData);
    }

    @Override
    public final void showEntrustResult(final EntrustBean b) {
        // The order is no longer in flight once any result arrives.
        orderStatus = -1;
        // Flag 8677 checks an agreement first (6220), then a message (1208), then reports the
        // contract number; each dialog ends the method.
        if (AppConfig.getFlag() == 8677) {
            if (!TextUtils.isEmpty(b.getStr6220())) {
                String contentType = b.getStr6224();
                String agreement = b.getStr6220();
                AgreementDialog dialog = new AgreementDialog();
                dialog.showCheckBox = false;
                // Field 6224 "1" loads the agreement as a URL, "2" as HTML text; any other value
                // shows it as plain text.
                if (!contentType.equals("1") && !contentType.equals("2")) {
                    dialog.content = agreement;
                } else {
                    LinearLayout view = (LinearLayout) getActivity().getLayoutInflater()
                            .inflate(R.layout.dialog_webview, null);
                    MyWebVeiw webView = (MyWebVeiw) view.findViewById(R.id.webview);
                    if (contentType.equals("2")) {
                        webView.loadDataWithBaseURL(null, agreement, "text/html", "utf-8", null);
                    } else {
                        webView.loadUrl(agreement);
                    }
                    dialog.customView = view;
                }
                dialog.setTitle(getResources().getString(R.string.tishixinxi));
                dialog.setConfirmButton("确定", new AgreementConfirmListener(this, b));
                dialog.setCancelButton(getString(R.string.cancel), new AgreementCancelListener(this));
                dialog.setCancelable(false);
                dialog.showIfAttached(getActivity());
                return;
            }
            if (!TextUtils.isEmpty(b.getStr1208())) {
                BaseDialog dialog = new BaseDialog();
                dialog.setTitle(getResources().getString(R.string.tishixinxi));
                dialog.content = b.getStr1208();
                dialog.setConfirmButton(getString(R.string.confirm), new MessageConfirmListener(this, b));
                dialog.setCancelButton(getString(R.string.cancel), new MessageCancelListener(this));
                dialog.setCancelable(false);
                dialog.showIfAttached(getActivity());
                return;
            }
            String contractNo = b.getStr1042();
            BaseDialog dialog = new BaseDialog();
            dialog.content = "委托请求提交成功。合同号为：" + contractNo;
            dialog.setConfirmButton(getString(R.string.confirm), new EntrustSubmittedListener(this));
            dialog.setCancelable(false);
            dialog.showIfAttached(getActivity());
            return;
        }
        // A message means the server wants confirmation: confirm resends the returned data under
        // its own request type, and cancel does nothing.
        String message = b.getStr1208();
        if (message != null) {
            BaseDialog dialog = new BaseDialog();
            dialog.setTitle("提示信息");
            dialog.content = message;
            dialog.setConfirmButton(getString(R.string.confirm), () -> {
                sendEntrust(b.getExtraData(), requestTypeOf(b.getDataHolder()),
                        null, null);
            });
            dialog.setCancelButton(getString(R.string.cancel), () -> {
            });
            dialog.setCancelable(false);
            dialog.showIfAttached(getActivity());
            return;
        }
        // Success shows the contract number; confirming clears the code, resets tabs and reloads
        // holdings.
        String contractNo = b.getStr1042();
        BaseDialog dialog = new BaseDialog();
        dialog.content = "委托请求提交成功。合同号为：" + contractNo;
        dialog.setConfirmButton(getString(R.string.confirm), () -> {
            clearEntrustState();
            priceColors.removeAllElements();
            rowData.removeAllElements();
            extraRows.removeAllElements();
            ccAdapter.setData(rowData, priceColors);
            queryEntrustInfo(true);
        });
        dialog.setCancelable(false);
        dialog.showIfAttached(getActivity());
    }

    @Override
    public final void showError(ResponseResult info) {
        orderStatus = -1;
        // Result code 3 goes to the session's error handler with field 6274; other failures are
        // reported as a possible timeout.
        if (info.resultCode == 3) {
            // Under flag 8678 the form is reset and the typed code put back.
            if (AppConfig.getFlag() == 8678) {
                resetForm();
                stockQuery.setStockCode(stockQuery.getmEtCode().getText().toString());
            }
            TradeSession.handleError(info.holder.getValue("6274"), getActivity(), info.holder);
            return;
        }
        showMessageOnUi("请求超时，请查看委托查询，确认是否成功提交 。");
    }

    /**
     * Reloads holdings through queryAll and then asks for the quote.
     */
    private void queryEntrustInfo(boolean showLoading) {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        presenter.queryAll();
        requestQuote(showLoading);
    }

    @Override
    public final void onRequestFinished() {
        // With no holdings the empty image is shown, then the pending code is loaded if complete,
        // otherwise the current quote is requested.
        if (rowData.size() == 0) {
            emptyImage.setVisibility(View.VISIBLE);
            if (pendingStockCode != null && pendingStockCode.length() == 6) {
                stockQuery.setStockCode(pendingStockCode);
                return;
            }
            requestQuote(true);
        }
    }

    /**
     * Rebuilds the holding table from the answer's rows, sorts it, colours each row by profit and
     * then loads the pending code or refreshes the quote.
     */
    @Override
    public final void showCancelResult(Bean11146_12130 b) {
        int rowCount = b.getDataHolder().getRowCount();
        emptyImage.setVisibility(View.INVISIBLE);
        priceColors.removeAllElements();
        rowData.removeAllElements();
        extraRows.removeAllElements();
        int k;
        for (int i = 0; i < rowCount; i++) {
            String[] text = new String[indexFieldIds.length];
            String[] extraText = new String[extraFieldIds.length];
            for (k = 0; k < indexFieldIds.length; k++) {
                // Field "1320" gets a percent sign; missing values become empty strings.
                if (indexFieldIds[k].equals("1320")) {
                    text[k] = b.getDataHolder().getString(i, indexFieldIds[k]) == null ? ""
                            : b.getDataHolder().getString(i, indexFieldIds[k]) + "%";
                } else {
                    text[k] = b.getDataHolder().getString(i, indexFieldIds[k]) == null ? ""
                            : b.getDataHolder().getString(i, indexFieldIds[k]);
                }
            }
            for (k = 0; k < extraFieldIds.length; k++) {
                extraText[k] = b.getDataHolder().getString(i, extraFieldIds[k]) == null ? ""
                        : b.getDataHolder().getString(i, extraFieldIds[k]);
            }
            extraRows.add(extraText);
            rowData.add(text);
        }
        // Sort column: market value, or the second column when it is not configured.
        int valueColumn = 1;
        for (k = 0; k < indexFieldIds.length; k++) {
            if ("1065".equals(indexFieldIds[k])) {
                valueColumn = k;
                break;
            }
        }
        // extraRows and rowData are sorted separately; both keep the same order only when the
        // rowData sort column is field "1065", the value extraRows sorts by.
        Collections.sort(extraRows, (lhs, rhs) -> {
            if (lhs == null || lhs.length < 2) {
                return -1;
            }
            if (rhs == null || rhs.length < 2) {
                return 1;
            }
            // Orders the extra rows by their second cell, largest first.
            return Double.compare(Functions.parseDouble(rhs[1]), Functions.parseDouble(lhs[1]));
        });
        final int sortIndex = valueColumn;
        Collections.sort(rowData, (lhs, rhs) -> {
            if (lhs == null || lhs.length < 2) {
                return -1;
            }
            if (rhs == null || rhs.length < 2) {
                return 1;
            }
            return Double.compare(Functions.parseDouble(rhs[sortIndex]), Functions.parseDouble(lhs[sortIndex]));
        });
        // Colour column: field "1064", or index 2 when it is missing.
        k = 2;
        for (int i = 0; i < indexFieldIds.length; i++) {
            if ("1064".equals(indexFieldIds[i])) {
                k = i;
                break;
            }
        }
        for (int i = 0; i < rowData.size(); i++) {
            String profit = rowData.get(i)[k];
            // Empty and "--" count as zero. Example: "-12.5" gets the market-down colour, "--"
            // black.
            if (TextUtils.isEmpty(profit) || profit.equals("--")) {
                profit = "0";
            }
            double profitValue = NumberUtils.toDouble(profit);
            if (profitValue == 0.0d) {
                // Zero is black, gains are red, and losses use the market-down colour.
                priceColors.add(new Integer(Color.BLACK));
            } else if (profitValue > 0.0d) {
                priceColors.add(new Integer(Color.RED));
            } else {
                priceColors.add(new Integer(getResources().getColor(R.color.market_down_color)));
            }
        }
        ccAdapter.setData(rowData, priceColors);
        // Same tail as onRequestFinished: a complete pending code is loaded, otherwise the current
        // quote is refreshed.
        if (pendingStockCode != null && pendingStockCode.length() == 6) {
            stockQuery.setStockCode(pendingStockCode);
            return;
        }
        requestQuote(true);
    }

    @Override
    public void handleResponse(RequestHandle handle, Response response) {
        super.handleResponse(handle, response);
        if (response == null) {
            return;
        }
        // Only binary packet replies are handled; the reads below follow the reply layout byte for
        // byte, so skipped reads must stay to keep later fields aligned.
        if (response instanceof ResponsePacket) {
            ResponsePacket.ResponseBody body = ((ResponsePacket) response).body;
            if (body != null) {
                if (body.funcId == 2939) {
                    byte[] bytes = body.data;
                    if (bytes != null && bytes.length > 0) {
                        // 2939 reply: static stock data such as market, name, decimals, previous
                        // close and limit prices as scaled integers.
                        PacketReader packet = new PacketReader(bytes);
                        market = packet.readString();
                        stockName = packet.readString();
                        dataFlag = packet.readByte();
                        decimalLen = packet.readByte();
                        packet.readUnsignedShort();
                        prevClose = packet.readIntLE();
                        int ztValue = packet.readIntLE();
                        int dtValue = packet.readIntLE();
                        packet.readIntLE();
                        packet.readIntLE();
                        packet.readByte();
                        packet.readIntLE();
                        // Board level byte: 1, 2 and 3 each map to a level text below.
                        int marketLevel = packet.readByte();
                        // The fields after this point may be missing; a read failure closes the
                        // reader and the method goes on with the values read so far.
                        try {
                            packet.readUnsignedShort();
                            packet.readIntLE();
                            packet.readString();
                            packet.readUnsignedShort();
                            marketTypeCode = packet.readByte();
                            // Three-board and BJ codes show their level and transfer method; the
                            // type button is enabled only for five-level boards.
                            if (isThreeBoard() || market.startsWith("BJ")) {
                                if (marketLevel == 1) {
                                    cjText.setText("基础层");
                                } else if (marketLevel == 2) {
                                    cjText.setText("创新层");
                                } else if (marketLevel == 3 || market.startsWith("BJ")) {
                                    if (AppConfig.isSupportBjStockExchange()) {
                                        cjText.setText("北交所");
                                        if (!TradeSession.hasBjAccountName()) {
                                            accountSpinner.replaceItemText("股转A", "京A");
                                        }
                                    } else {
                                        cjText.setText("精选层");
                                    }
                                }
                                // Each listed byte value picks a transfer-method text; other
                                // values leave the text unchanged.
                                if (marketTypeCode == 84) {
                                    zrfsText.setText("协议");
                                } else if (marketTypeCode == 77) {
                                    zrfsText.setText("做市");
                                } else if (marketTypeCode == 66) {
                                    zrfsText.setText("集合竞价+连续竞价");
                                } else if (marketTypeCode == 67) {
                                    zrfsText.setText("集合竞价");
                                } else if (marketTypeCode == 48) {
                                    zrfsText.setText("其他");
                                }
                                if (Functions.isFiveLevelBoard(marketTypeCode)) {
                                    tradeTypeButton.setEnabled(true);
                                } else {
                                    tradeTypeButton.setEnabled(false);
                                }
                            }
                            setLimitLayout(false);
                            // The flag word is only in the reply under these config modes.
                            if (AppConfig.isCustomDispatchMode() || AppConfig.isShowPriceLimitTag()) {
                                flags = packet.readLongLE();
                                // Example: flags 0x90000 has bits 16 and 19 set, so the order type
                                // is fixed to limit and both the type button and spinner are
                                // hidden.
                                if ((flags >>> 19 & 1L) == 1L && (flags >>> 16 & 1L) == 1L) {
                                    tradeTypeButton.setText("限");
                                    tradeTypeButton.setVisibility(View.GONE);
                                    entrustTypeSpinner.setVisibility(View.GONE);
                                }
                                if (AppConfig.isShowPriceLimitTag() && (flags >> 20 & 1L) > 0L) {
                                    setLimitLayout(true);
                                }
                            }
                        } catch (Exception e) {
                            packet.close();
                        }
                        // The chart model holds scaled prices plus decimalLen; the chart helper
                        // gets it when present.
                        stockQuery.setStockName(stockName);
                        stockVo = new StockVo(stockName, market, 1, false);
                        stockVo.setCp(prevClose);
                        stockVo.setUnit(decimalLen);
                        stockVo.setmDecimalLen(decimalLen);
                        stockVo.setZtTradeValue(ztValue);
                        stockVo.setDtTradeValue(dtValue);
                        if (priceChartHelper != null) {
                            priceChartHelper.onStockChanged(stockVo);
                        }
                        // In simpleQuote mode the limits come from this packet instead of
                        // showQuote.
                        if (simpleQuote) {
                            ztText.setText(formatQuantity(ztValue, decimalLen));
                            dtText.setText(formatQuantity(dtValue, decimalLen));
                        }
                        // From now on requestQuote sends only 2940.
                        dataLoaded = true;
                        // Three decimals give the three-decimal price step icons; other values use
                        // the two-decimal ones.
                        if (buySellType == 0) {
                            if (decimalLen == 3) {
                                priceDecimals = 3;
                                imgPriceUp.setBackgroundResource(R.drawable.wt_price_up_red2);
                                imgPriceDown.setBackgroundResource(R.drawable.wt_price_down_red2);
                            } else {
                                priceDecimals = 2;
                                imgPriceUp.setBackgroundResource(R.drawable.wt_price_up_red);
                                imgPriceDown.setBackgroundResource(R.drawable.wt_price_down_red);
                            }
                        } else if (AppConfig.isSupportNationalDebt() && !TextUtils.isEmpty(accountType)
                                && accountType.equals("1")) {
                            if (marketType != null && marketType.equals("3")) {
                                priceDecimals = 3;
                                imgPriceUp.setBackgroundResource(R.drawable.wt_price_up_blue3);
                                imgPriceDown.setBackgroundResource(R.drawable.wt_price_down_blue3);
                            } else {
                                priceDecimals = 2;
                                imgPriceUp.setBackgroundResource(R.drawable.wt_price_up_blue2);
                                imgPriceDown.setBackgroundResource(R.drawable.wt_price_down_blue2);
                            }
                        } else if (decimalLen == 3) {
                            priceDecimals = 3;
                            imgPriceUp.setBackgroundResource(R.drawable.wt_price_up_blue2);
                            imgPriceDown.setBackgroundResource(R.drawable.wt_price_down_blue2);
                        } else {
                            priceDecimals = 2;
                            imgPriceUp.setBackgroundResource(R.drawable.wt_price_up_blue);
                            imgPriceDown.setBackgroundResource(R.drawable.wt_price_down_blue);
                        }
                        packet.close();
                        return;
                    }
                    // An empty 2939 reply only refreshes the chart helper.
                    if (priceChartHelper != null) {
                        priceChartHelper.onRefresh();
                    }
                    return;
                }
                if (body.funcId == 2940) {
                    byte[] bytes = body.data;
                    if (bytes != null && bytes.length > 0) {
                        PacketReader packet = new PacketReader(bytes);
                        // 2940 reply: a byte telling whether three extra ints follow, the last
                        // price, fixed ints, then a count of trades.
                        int hasExtra = packet.readByte();
                        int last = packet.readIntLE();
                        packet.readIntLE();
                        packet.readIntLE();
                        packet.readIntLE();
                        packet.readIntLE();
                        packet.readIntLE();
                        packet.readIntLE();
                        packet.readIntLE();
                        packet.readIntLE();
                        if (hasExtra == 1) {
                            packet.readIntLE();
                            packet.readIntLE();
                            packet.readIntLE();
                        }
                        packet.readUnsignedShort();
                        int tradeNum = packet.readUnsignedShort();
                        // Each trade is two ints, so 3 trades fill 6 ticks.
                        int[] ticks = new int[2 * tradeNum];
                        for (int i = 0; i < tradeNum; i++) {
                            int index = 2 * i;
                            ticks[index] = packet.readIntLE();
                            ticks[index + 1] = packet.readIntLE();
                        }
                        // A reset while the request was out leaves the code null, and the reply is
                        // then dropped.
                        if (stockCode == null) {
                            return;
                        }
                        if (stockVo != null) {
                            stockVo.set2940DealsData(ticks);
                            buySellWidget.setTechnology(Functions.isKeChuangStatus(flags));
                            buySellWidget.setData(stockVo);
                        }
                        // Without simpleQuote, price filling was already done in showQuote.
                        if (!simpleQuote) {
                            packet.close();
                            return;
                        }
                        lastPrice = formatQuantity(last, decimalLen);
                        // A host-provided price wins once, as in showQuote.
                        if (presetPrice != null) {
                            if (priceEdit.isEnabled() && priceEdit.getText().toString().length() == 0) {
                                priceEdit.setText(presetPrice);
                            }
                            presetPrice = null;
                            autoFillPrice = false;
                            packet.close();
                            return;
                        }
                        if (!autoFillPrice) {
                            packet.close();
                            return;
                        }
                        // A price the user already typed ends auto-fill.
                        if (priceEdit.isEnabled() && priceEdit.getText().toString().length() > 0
                                && !priceEdit.getText().toString().equals(".")) {
                            autoFillPrice = false;
                            packet.close();
                            return;
                        }
                        // Same order as showQuote, taken from the widget: best bid (selling) or
                        // best ask (buying), then last price, then previous close; "--" becomes
                        // empty.
                        if (buySellType == 1) {
                            if (buySellWidget.getBuyPriceOne().equals("--") && lastPrice.equals("--")) {
                                String price = formatQuantity(prevClose, decimalLen);
                                priceEdit.setText(price.equals("--") ? "" : price);
                            } else if (buySellWidget.getBuyPriceOne().equals("--")) {
                                priceEdit.setText(lastPrice.equals("--") ? "" : lastPrice);
                            } else {
                                String buyPriceOne = buySellWidget.getBuyPriceOne();
                                priceEdit.setText(buyPriceOne.equals("--") ? "" : buyPriceOne);
                            }
                        } else if (buySellWidget.getSellPriceOne().equals("--") && lastPrice.equals("--")) {
                            String price = formatQuantity(prevClose, decimalLen);
                            priceEdit.setText(price.equals("--") ? "" : price);
                            Functions.debugLog();
                        } else if (buySellWidget.getSellPriceOne().equals("--")) {
                            priceEdit.setText(lastPrice.equals("--") ? "" : lastPrice);
                            new StringBuilder("买入价格2").append(lastPrice);
                            Functions.debugLog();
                        } else {
                            String sellPriceOne = buySellWidget.getSellPriceOne();
                            priceEdit.setText(sellPriceOne.equals("--") ? "" : sellPriceOne);
                            Functions.debugLog();
                        }
                        autoFillPrice = false;
                        packet.close();
                    }
                }
            }
        }
    }

    private void setLimitLayout(boolean showLimit) {
        if (showLimit) {
            // The rules keep the upper-limit block centred between the lower-limit block and the
            // tag. Without the tag it sits at the parent's right edge.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.ll_dt);
            params.addRule(RelativeLayout.LEFT_OF, R.id.tv_limit);
            ztLayout.setLayoutParams(params);
            ztLayout.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams limitParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            limitParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            limitTagText.setLayoutParams(limitParams);
            limitTagText.setVisibility(View.VISIBLE);
            return;
        }
        // The upper-limit block returns to the right edge.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ztLayout.setLayoutParams(params);
        ztLayout.setGravity(Gravity.RIGHT);
        limitTagText.setVisibility(View.GONE);
    }

    /**
     * Only the holdings tab reloads, and only while visible; the self-selected tab restarts
     * polling.
     */
    public final void refreshOnConfigChange() {
        switch (currentMode) {
            case 0:
                if (!isVisible()) {
                    return;
                }
                priceColors.removeAllElements();
                rowData.removeAllElements();
                extraRows.removeAllElements();
                ccAdapter.setData(rowData, priceColors);
                queryEntrustInfo(false);
                return;
            case 1:
                selfQuoteUpdater.startPolling();
                break;
            default:
                break;
        }
    }

    @Override
    public void handleTimeout(RequestHandle handle) {
        hideLoading();
        // A timeout during an order may still have placed it, so the user is sent to the order
        // query.
        if (orderStatus == 1) {
            showMessageOnUi("请求超时，请查看委托查询，确认是否成功提交 。");
        }
        orderStatus = -1;
    }

    /**
     * Callers may not be on the UI thread, so the prompt is posted there.
     */
    private void showMessageOnUi(final String msg) {
        getActivity().runOnUiThread(() -> promptTrade(msg));
    }

    /**
     * Built on first use and attached to this view; only three-board requests use it.
     */
    private EntrustPresenter getEntrustRequester() {
        if (entrustRequester == null) {
            entrustRequester = new EntrustPresenter();
            entrustRequester.attachView(this);
        }
        return entrustRequester;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (entrustRequester != null) {
            entrustRequester.pause();
        }
    }

    /**
     * Needs config support and a supported three-board market, judged by marketType or, when null,
     * boardCode.
     */
    final boolean isThreeBoard() {
        return AppConfig.isSupportThreeTradeConvenient()
                && Functions.isSupportedThreeBoardMarket(marketType == null ? boardCode : marketType);
    }

    private boolean isKcBoard() {
        return "22".equals(marketType);
    }

    /**
     * True for category "3" when the config supports that tip.
     */
    final boolean needKcbkzzTip() {
        return AppConfig.isSupportKcbkzzTip() && Functions.nullToEmpty(tradeCategory).equals("3");
    }

    /**
     * Step for the quantity buttons. Example: a repo sale with marketType "3" steps by 1000, other
     * repo sales by 10, KC and odd-lot three-board codes by 1, and everything else by 100.
     */
    public final int getQuantityStep() {
        if (isKcBoard()) {
            return 1;
        }
        if (isThreeBoard() && Functions.isOddLotType(marketTypeCode)) {
            return 1;
        }
        if (AppConfig.isSupportNationalDebt() && !TextUtils.isEmpty(accountType) && accountType.equals("1")
                && buySellType == 1) {
            if (marketType != null && marketType.equals("3")) {
                return 1000;
            }
            return 10;
        }
        return 100;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (entrustRequester != null) {
            entrustRequester.detach();
        }
        if (selfQuoteUpdater != null) {
            selfQuoteUpdater.stopPolling();
        }
        // The thread sees the flag after its current sleep and exits, up to 500 ms later.
        priceThreadStop = true;
    }

    /**
     * Resends the inner bean's data under the answer's request type, with field 6225 as check
     * result and the inner bean's 1396 as risk flag.
     */
    @Override
    public final void showEntrustConfirmResult(Bean22010 b) {
        sendEntrust(((EntrustBean) b.getExtraData()).getExtraData(),
                requestTypeOf(b.getDataHolder()), b.getStr6225(),
                ((EntrustBean) b.getExtraData()).getStr1396());
    }

    @Override
    public final void showFailure(ResponseResult info) {
        orderStatus = -1;
        // Same handling as showError without the flag-8678 reset.
        if (info.resultCode == 3) {
            TradeSession.handleError(info.holder.getValue("6274"), getActivity(), info.holder);
            return;
        }
        showMessageOnUi("请求超时，请查看委托查询，确认是否成功提交 。");
    }

    /** The function id of the answered request, sent again to confirm it; "1" when it has none. */
    static String requestTypeOf(TradeResult holder) {
        return holder == null || TextUtils.isEmpty(holder.protocol) ? "1" : holder.protocol;
    }

    /**
     * Amount rounded half-up to cents. Example: price "10.5", quantity "3" gives 31.50, or 315.00
     * when the unit is "手". Non-numeric text throws NumberFormatException.
     */
    static BigDecimal calculateAmount(GeneralEntrust entrust, String price, String quantity) {
        BigDecimal priceDecimal = new BigDecimal(price);
        BigDecimal quantityDecimal = new BigDecimal(quantity);
        if (entrust.stockUnit != null && entrust.stockUnit.equals("手")) {
            return priceDecimal.multiply(quantityDecimal).multiply(new BigDecimal("10")).setScale(2, BigDecimal.ROUND_HALF_UP);
        }
        return priceDecimal.multiply(quantityDecimal).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Amount for one unit: price times 1000 for "手", otherwise times 100. Example: "1.234" gives
     * 123.40. stockUnit must not be null.
     */
    static BigDecimal calculateUnitAmount(GeneralEntrust entrust, String price) {
        BigDecimal priceDecimal = new BigDecimal(price);
        if (entrust.stockUnit.equals("手")) {
            return priceDecimal.multiply(new BigDecimal("1000")).setScale(2, BigDecimal.ROUND_HALF_UP);
        }
        if (entrust.stockUnit.equals("张")) {
            return priceDecimal.multiply(new BigDecimal("100")).setScale(2, BigDecimal.ROUND_HALF_UP);
        }
        return priceDecimal.multiply(new BigDecimal("100")).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    private void confirmEntrust() {
        // In market mode KC and three-board orders need a protection price before anything else is
        // checked.
        if (isKcBoard()) {
            if (isMarketPriceMode() && priceEdit.getText().length() == 0) {
                showToast(5);
                return;
            }
        } else if (isThreeBoard() && isMarketPriceMode() && priceEdit.getText().length() == 0) {
            showToast(6);
            return;
        }
        // While the price field is enabled, code, price and quantity must all be filled and the
        // price must not be only ".".
        if (priceEdit.isEnabled() && (stockCode == null || priceEdit.getText().length() == 0
                || priceEdit.getText().toString().equals(".") || numEdit.getText().length() == 0)) {
            showToast(0);
            return;
        }
        if (stockCode == null) {
            showToast(1);
            return;
        }
        if (accountCode == null) {
            showToast(2);
            return;
        }
        if (numEdit.getText().length() == 0) {
            showToast(4);
            return;
        }
        // The dialog rows are added in display order; BigDecimal parsing throws on malformed price
        // or quantity text.
        DialogModel model = DialogModel.create();
        model.add("股东账号:", accountCode);
        model.add("证券代码:", stockCode);
        model.add("证券名称:", stockQuery.getStockName());
        String extraMessage = "";
        // accountType "1" labels the price as an annual yield.
        if (isMarketPriceMode()) {
            if (!TextUtils.isEmpty(accountType) && accountType.equals("1")) {
                model.add("年化收益率:", entrustTypeSpinner.getCurrentItem());
            } else {
                model.add("委托价格:", entrustTypeSpinner.getCurrentItem());
            }
        } else if (!TextUtils.isEmpty(accountType) && accountType.equals("1")) {
            model.add("年化收益率:", new BigDecimal(priceEdit.getText().toString()).toString());
        } else {
            model.add("委托价格:", new BigDecimal(priceEdit.getText().toString()).toString());
        }
        model.add("委托数量:", new BigDecimal(numEdit.getText().toString()).toString());
        // KC market orders: a sale below the 200-share sellable total must sell it all; otherwise
        // quantities outside 200 to 50000 get a warning. Example: buying 150 warns.
        if (isMarketPriceMode()) {
            if (isKcBoard()) {
                model.add("保护限价:", new BigDecimal(priceEdit.getText().toString()).toString());
                BigDecimal quantityDecimal = new BigDecimal(numEdit.getText().toString());
                if (buySellType == 1 && !TextUtils.isEmpty(limitValue) && NumberUtils.toDouble(limitValue) < 200.0) {
                    if (quantityDecimal.compareTo(new BigDecimal(limitValue)) == -1) {
                        extraMessage = "低于200股，需一次性卖出!\n";
                    }
                } else if (quantityDecimal.compareTo(new BigDecimal(200)) == -1
                        || quantityDecimal.compareTo(new BigDecimal(50000)) == 1) {
                    extraMessage = "超出委托上限/下限!\n";
                }
            } else if (isThreeBoard()) {
                model.add("保护限价:", new BigDecimal(priceEdit.getText().toString()).toString());
            }
        } else {
            // Warnings only; the order can still be confirmed. The lower-limit check runs second
            // and replaces the upper-limit text.
            if (!ztText.getText().toString().equals("") && !ztText.getText().toString().equals("--")
                    && !NumberUtils.isZero(Functions.parseNumber(ztText.getText().toString()))
                    && Functions.parseFloat(priceEdit.getText().toString())
                    > Functions.parseFloat(ztText.getText().toString())) {
                extraMessage = (buySellType == 0 ? "买入" : "卖出") + "的价格高于涨停价,交易可能不会成功!\n";
            }
            if (!dtText.getText().toString().equals("") && !dtText.getText().toString().equals("--")
                    && !NumberUtils.isZero(Functions.parseNumber(dtText.getText().toString()))
                    && Functions.parseFloat(priceEdit.getText().toString())
                    < Functions.parseFloat(dtText.getText().toString())) {
                extraMessage = (buySellType == 0 ? "买入" : "卖出") + "的价格低于跌停价,交易可能不会成功!\n";
            }
            // Quantity beyond the known maximum appends a warning.
            if (limitValue != null && !limitValue.equals("")
                    && Functions.parseInt(numEdit.getText().toString()) > (int) Functions.parseFloat(limitValue)) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(extraMessage);
                stringBuilder.append("\n");
                stringBuilder.append(buySellType == 0 ? "买入" : "卖出");
                stringBuilder.append("数量大于最大");
                stringBuilder.append(buySellType == 0 ? "可买" : "可卖");
                stringBuilder.append(",交易可能不会成功!\n");
                extraMessage = stringBuilder.toString();
            }
            if (buySellType == 1 && !TextUtils.isEmpty(settlementDays)) {
                model.add("实际占款天数:", settlementDays + "天");
            }
            // KC limit orders use the range 200 to 100000.
            if (isKcBoard()) {
                BigDecimal quantityDecimal = new BigDecimal(numEdit.getText().toString());
                if (buySellType == 1 && !TextUtils.isEmpty(limitValue) && NumberUtils.toDouble(limitValue) < 200.0) {
                    if (quantityDecimal.compareTo(new BigDecimal(limitValue)) == -1) {
                        extraMessage = extraMessage + "低于200股，需一次性卖出!\n";
                    }
                } else if (quantityDecimal.compareTo(new BigDecimal(200)) == -1
                        || quantityDecimal.compareTo(new BigDecimal(100000)) == 1) {
                    extraMessage = extraMessage + "超出委托上限/下限!\n";
                }
            }
        }
        if (isKcBoard()) {
            String tip = TradeSession.getKcbTip(getActivity(), buySellType);
            if (!TextUtils.isEmpty(tip)) {
                extraMessage = extraMessage + tip + "\n";
            }
        }
        // Bit 19 of the flag word adds the registration tip.
        if ((this.flags >>> 19 & 1L) == 1L) {
            String tip = TradeSession.getRegistrationTip(getActivity(), buySellType);
            if (!TextUtils.isEmpty(tip)) {
                extraMessage = extraMessage + tip + "\n";
            }
        }
        BaseDialog dialog = new BaseDialog();
        // For buying, the tip is either text added to the message or a four-part protocol set on
        // the dialog.
        if (buySellType == 0 && needKcbkzzTip()) {
            Object kcbkzzTip = TradeSession.getKcbkzzTip(getActivity());
            if ((kcbkzzTip instanceof String) && !TextUtils.isEmpty((String) kcbkzzTip)) {
                extraMessage = extraMessage + "\n" + ((String) kcbkzzTip) + "\n";
            } else if (kcbkzzTip instanceof String[]) {
                String[] protocol = (String[]) kcbkzzTip;
                if (protocol.length == 4) {
                    dialog.setProtocol(protocol[0], protocol[1], protocol[2].equals("1"), protocol[3].equals("1"));
                }
            }
        }
        dialog.setTitle(buySellType == 0 ? "您确认买入吗？" : "您确认卖出吗？");
        dialog.setListItems(model.getTableList());
        dialog.content = extraMessage;
        dialog.warnTextColorEnabled = true;
        // Confirming hands over to EntrustConfirmListener; cancel just closes.
        dialog.setConfirmButton(getString(R.string.confirm), new EntrustConfirmListener(this));
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.setCancelable(false);
        dialog.showIfAttached(getActivity());
    }

    static void submitEntrust(GeneralEntrust entrust, String flag) {
        // Buying under flag 8677 sends at once and clears the code; the server's agreement step
        // follows in showEntrustResult.
        if (entrust.buySellType == 0 && AppConfig.getFlag() == 8677) {
            entrust.sendEntrust(null, null, null, null);
            entrust.stockQuery.clearInput();
            return;
        }
        // Buying with new appropriateness starts the manager's check with this fragment as
        // listener; flag is stored as extraValue and the order is sent later through onSuccess.
        if (entrust.buySellType == 0 && AppConfig.isNewAppropriateness()) {
            // Flag "1" under config 8646 uses one set of check arguments, three-board codes
            // another; the rest use "32" when the KC tip applies, otherwise "1".
            if ("1".equals(flag) && AppConfig.getFlag() == 8646) {
                AppropriatenessManager.getInstance().begin(entrust.getActivity(), entrust,
                        entrust.stockCode,
                        TradeSession.accountList[entrust.accountSpinner.getSelectedItemPosition()][0],
                        entrust.accountCode, "12", "1", "0");
            } else if (entrust.isThreeBoard()) {
                AppropriatenessManager.getInstance().begin(entrust.getActivity(), entrust,
                        entrust.stockCode,
                        TradeSession.accountList[entrust.accountSpinner.getSelectedItemPosition()][0],
                        entrust.accountCode, "11", "21", "0");
            } else {
                AppropriatenessManager.getInstance().begin(entrust.getActivity(), entrust,
                        entrust.stockCode,
                        TradeSession.accountList[entrust.accountSpinner.getSelectedItemPosition()][0],
                        entrust.accountCode, entrust.needKcbkzzTip() ? "32" : "1", "1", "0");
            }
            AppropriatenessManager.getInstance().extraValue = flag;
            return;
        }
        // Selling and other cases send directly and then clear the code, except under flag 8678.
        entrust.sendEntrust(null, null, null, null);
        if (AppConfig.getFlag() != 8678) {
            entrust.stockQuery.setStockCode("");
        }
    }

    /**
     * Sends a prepared bean with its flag through the presenter, only while logged in.
     */
    static void sendEntrustWithData(GeneralEntrust entrust, String flag, EntrustBean bean) {
        if (TradeSession.isLoggedIn()) {
            entrust.presenter.submitEntrust(flag, bean);
        }
    }

    // Polls max tradable quantity and quotes while the page is alive, ticking every 500 ms.
    final class PriceHeartThread extends Thread {
        /**
         * Counters and switches written from the UI thread: queryPending with queryTicks for the
         * maximum query, requestPending with requestTicks for the quote refresh.
         */
        public int queryTicks = 0;
        public boolean queryPending = false;
        public int requestTicks = 0;
        public boolean requestPending = false;

        @Override
        public final void run() {
            Thread.currentThread().setName("PriceheartThread");
            while (!priceThreadStop) {
                // The maximum query fires on the tick that equals 4.
                if (queryPending && queryTicks == 4) {
                    GeneralEntrust.this.queryMaxTradable();
                }
                // Example: requestQuote resets requestTicks to 0, so after ten 500 ms sleeps the
                // quote is requested again, about every 5 seconds.
                if (requestPending && requestTicks == 10) {
                    GeneralEntrust.this.requestQuote(false);
                }
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.toString();
                    Functions.logException();
                }
                queryTicks++;
                requestTicks++;
            }
        }
    }

    final class ViewClickHandler implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            // Dispatches on view id, covering both the normal and large layout ids of each
            // control.
            int id = v.getId();
            // The quantity keyboard is closed before the confirm dialog opens.
            if (id == R.id.btn_entrust || id == R.id.btn_entrust_large) {
                if (quickPriceHelper.isKeyboardShowing()) {
                    quickPriceHelper.hideKeyboard();
                }
                confirmEntrust();
                if (AppConfig.isSecurityPolicy()) {
                    TradeTimingManager.getInstance().dismissCurrentEdit();
                }
            } else if (id == R.id.img_price_down || id == R.id.img_price_down_large) {
                // Price steps apply only to a named stock with a non-empty price.
                if (stockCode != null && !stockQuery.getStockName().equals("")
                        && priceEdit.getText().toString() != null && !priceEdit.getText().toString().equals("")) {
                    double priceDb = DrawUtils.parseDoubleSafe(priceEdit.getText().toString());
                    // Repo sales step down by 0.005 for marketType "3" and 0.001 otherwise, never
                    // below 0.
                    if (AppConfig.isSupportNationalDebt() && !TextUtils.isEmpty(accountType) && accountType.equals("1")
                            && buySellType == 1) {
                        if (priceDb > 0.0d) {
                            if (marketType != null && marketType.equals("3")) {
                                float price = Functions.parseFloat(DrawUtils.formatDecimal(priceDb - 0.005d, "0.000"));
                                priceEdit.setText(price <= 0.0f ? "0" : String.valueOf(price));
                                return;
                            }
                            float price = Functions.parseFloat(DrawUtils.formatDecimal(priceDb - 0.001d, "0.000"));
                            priceEdit.setText(price <= 0.0f ? "0" : String.valueOf(price));
                            return;
                        }
                        priceEdit.setText("0");
                        return;
                    }
                    // Example: "10.00" with decimalLen 2 becomes "9.99". Prices at or below one
                    // step, or a decimalLen other than 2 or 3, become "0".
                    if (priceDb > 0.001d && decimalLen == 3) {
                        priceEdit.setText(DrawUtils.formatDecimal(priceDb - 0.001d, "0.000"));
                        return;
                    }
                    if (priceDb > 0.01d && decimalLen == 2) {
                        priceEdit.setText(DrawUtils.formatDecimal(priceDb - 0.01d, "0.00"));
                        return;
                    }
                    priceEdit.setText("0");
                }
            } else if (id == R.id.img_price_up || id == R.id.img_price_up_large) {
                if (stockCode != null && !stockQuery.getStockName().equals("")) {
                    // Price up mirrors price down; an empty field starts at one step.
                    boolean repo = AppConfig.isSupportNationalDebt() && !TextUtils.isEmpty(accountType)
                            && accountType.equals("1") && buySellType == 1;
                    if (priceEdit.getText().toString() != null && !priceEdit.getText().toString().equals("")) {
                        double priceDb = DrawUtils.parseDoubleSafe(priceEdit.getText().toString());
                        if (repo) {
                            if (marketType != null && marketType.equals("3")) {
                                priceEdit.setText(DrawUtils.formatDecimal(priceDb + 0.005d, "0.000"));
                                return;
                            }
                            priceEdit.setText(DrawUtils.formatDecimal(priceDb + 0.001d, "0.000"));
                            return;
                        }
                        if (decimalLen == 3) {
                            priceEdit.setText(DrawUtils.formatDecimal(priceDb + 0.001d, "0.000"));
                            return;
                        }
                        priceEdit.setText(DrawUtils.formatDecimal(priceDb + 0.01d, "0.00"));
                        return;
                    }
                    if (repo) {
                        if (marketType != null && marketType.equals("3")) {
                            priceEdit.setText("0.005");
                            return;
                        }
                        priceEdit.setText("0.001");
                        return;
                    }
                    if (decimalLen == 3) {
                        priceEdit.setText("0.001");
                        return;
                    }
                    priceEdit.setText("0.01");
                }
            } else if (id == R.id.ll_zt || id == R.id.ll_zt_large) {
                // Tapping a limit block copies its price unless it is "--".
                if (!ztText.getText().toString().equals("--")) {
                    priceEdit.setText(ztText.getText().toString());
                }
            } else if (id == R.id.ll_dt || id == R.id.ll_dt_large) {
                if (!dtText.getText().toString().equals("--")) {
                    priceEdit.setText(dtText.getText().toString());
                }
            } else if (id == R.id.llCapitalTab) {
                switchTab(0);
            } else if (id == R.id.llSelfTab) {
                switchTab(1);
            } else if (id == R.id.iv_num_down || id == R.id.iv_num_down_large) {
                // Quantity steps apply only to a named stock with a non-empty quantity.
                if (stockCode != null && !stockQuery.getStockName().equals("")
                        && numEdit.getText().toString() != null && !numEdit.getText().toString().equals("")) {
                    double num = DrawUtils.parseDoubleSafe(numEdit.getText().toString());
                    double step = getQuantityStep();
                    // Example: step 100 and 300 gives 200. KC: 250 gives 249, while 200 or less
                    // drops to 0 because KC orders start at 200.
                    if (num > step && (!isKcBoard() || !(num <= 200.0d))) {
                        numEdit.setText(DrawUtils.formatDecimal(num - step, "0"));
                    } else {
                        numEdit.setText("0");
                    }
                    numEdit.setSelection(numEdit.getText().toString().length());
                }
            } else if (id == R.id.iv_num_up || id == R.id.iv_num_up_large) {
                if (stockCode != null && !stockQuery.getStockName().equals("")) {
                    int step = getQuantityStep();
                    if (numEdit.getText().toString() != null && !numEdit.getText().toString().equals("")) {
                        double num = DrawUtils.parseDoubleSafe(numEdit.getText().toString());
                        // On KC codes anything below 200 jumps straight to 200.
                        if (isKcBoard() && num < 200.0d) {
                            numEdit.setText("200");
                        } else {
                            numEdit.setText(DrawUtils.formatDecimal(num + step, "0"));
                        }
                    } else if (isKcBoard()) {
                        numEdit.setText("200");
                    } else {
                        // An empty field starts at one step, or 200 on KC.
                        numEdit.setText(String.valueOf(step));
                    }
                    numEdit.setSelection(numEdit.getText().toString().length());
                }
            } else if (id == R.id.llBuySellTab) {
                switchTab(2);
            } else if (id == R.id.llMinChartTab) {
                switchTab(3);
            } else if (id == R.id.btnClear) {
                clearEntrustState();
            }
        }
    }
}
