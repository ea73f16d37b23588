/*
 * Runs a stock order form, buy when entrustType is 0 and sell otherwise, beside a quote chart and
 * a holdings or self-chosen stock list. A chosen code usually goes to requestStockInfo, whose
 * reply sets market, account, decimals and first price and starts requestQuote; handleResponse
 * decodes the binary replies into a TechnologyMarket pushed to the chart through dataObservable.
 * PriceRefreshThread ticks every 500 ms, refreshing quotes and sending the order check, whose
 * reply sets availableVolume and chains requestSellable. The order button validates, confirms,
 * then runs the appropriateness check or submitEntrust. Per-stock fields, shared with the poll
 * thread, are cleared before each new stock.
 */
package com.android.dazhihui.ui.delegate.screen.technology;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.JsonDictionary;
import com.android.dazhihui.ui.delegate.model.DataBuffer;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.trade.RecordItem;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.SelfStockAdapter;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.SelfStockQuoteUpdater;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.TradeCcAdapter;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.KeyboardHelper3;
import com.android.dazhihui.ui.widget.NumericKeyboard;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.PriceFormatter;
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
import java.util.Observable;
import java.util.Vector;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.MotionEvent;

/**
 * Implements AppropriatenessListener so onSuccess and onFailure receive the outcome of the pre-buy
 * appropriateness check, and StockQueryListener so the fuzzy code view can report chosen items,
 * typed codes, incomplete codes and messages. Which side is built is fixed by readArguments from
 * the "type" argument: 0 builds the buy form, any other value the sell form, and only 1 hides the
 * tab bar.
 */
public class TechnologyEntrust extends DelegateBaseFragment implements AppropriatenessManager.AppropriatenessListener, TradeStockFuzzyQueryView.StockQueryListener {
    /**
     * Sorts rows by their second column, descending. A null or short row sorts before any full
     * row. A column that doesn't parse as a number reads as 0.
     */
    public static final Comparator<String[]> valueDescComparator = new Comparator<String[]>() {
        @Override
        public final int compare(String[] objLeft, String[] objRight) {
            if (objLeft == null || objLeft.length < 2) {
                return -1;
            }
            if (objRight == null || objRight.length < 2) {
                return 1;
            }
            // Arguments are swapped to get descending order: a row with "30" in its second cell
            // against one with "12.5" gives Double.compare(12.5, 30)... reversed, so compare(left
            // "12.5", right "30") returns 1 and the "30" row comes first.
            return Double.compare(Functions.parseDouble(objRight[1]), Functions.parseDouble(objLeft[1]));
        }
    };
    private LinearLayout tableLayout;
    private TableLayoutGroup oldTableGroup;
    private ImageView numUpImage;
    private ImageView numDownImage;
    private Button allButton;
    private Button halfButton;
    private Button thirdButton;
    private Button quarterButton;
    private LinearLayout capitalTab;
    private LinearLayout selfTab;
    private LinearLayout selfMainLayout;
    private TextView capitalTabText;
    private TextView selfTabText;
    private TextView labelText1;
    private TextView labelText2;
    private TextView labelText3;
    private TextView labelText4;
    private View capitalIndicator;
    private View selfIndicator;
    public TradeStockFuzzyQueryView stockQueryView;
    /**
     * Holdings rows for the first tab, one String[] per position with one cell per columnFieldIds
     * entry. The vectors are handed to entrustAdapter by reference, so they are cleared and
     * refilled in place and setData is called again afterwards.
     */
    private Vector<String[]> entrustRows;
    /**
     * Created in initContent; its counters and flags are set from the UI thread and from the reply
     * paths to schedule quote refreshes and order checks.
     */
    PriceRefreshThread priceThread;
    /**
     * Code of the current stock without a market prefix; null when no stock is chosen, and the
     * order check, sellable query and order button all require it to be exactly 6 characters.
     */
    String stockCode;
    private String lastQuery;
    /**
     * Decimals of the raw integer prices, from the 2939 packet or field 3801 of the stock info
     * reply. It is 0 until either arrives, in which case the price down button sets 0 and price up
     * steps by 0.01.
     */
    private int priceDecimals;
    /**
     * Raw integer previous close from the 2939 packet, on the same scale as the level prices in
     * the 2940 packet, which are coloured by comparing against it.
     */
    private int prevClosePrice;
    /**
     * Account number sent with orders; set from TradeSession.accountList by market on stock info
     * replies, overridden by presetShareholder when that is set, and changed by the spinner
     * through AccountChangeListener.
     */
    String shareholderAccount;
    /**
     * Market id from field 1021 of the stock info reply or from the chosen spinner entry;
     * requestSellable needs it, and requestQuote builds the market code with it once marketType is
     * set.
     */
    String marketCode;
    private String stockCodeText;
    private String stockNameText;
    /**
     * Also from field 1021 but not changed by the spinner; "22" makes isCreditAccount true, and
     * "3" selects the wider price and quantity steps of the national debt sell mode.
     */
    private String marketType;
    /**
     * Set from field 6001 of the sell order check; "1" switches to the national debt mode, where
     * the price is labelled a yield and the amount is computed from the quantity alone.
     */
    String securityType;
    /**
     * Field 6001 of the sellable reply; "3" enables the extra tip in the buy confirm dialog when
     * the app supports it.
     */
    private String availableNum;
    /**
     * When a holdings reply arrives and this holds 6 characters, it is put into the query view
     * instead of refreshing the quote.
     */
    private String targetStockCode;
    private String stockCodeCache;
    KeyboardHelper3 codeKeyboard;
    private View entrustLayout;
    private View rootView;
    private int tradeUnit;
    /**
     * Long read at the end of the 2939 packet, 0 when that tail is absent; every chart update
     * passes it through Functions.getShowUnit.
     */
    private long timeStamp;
    /**
     * Cell index read by tableRowComparator.
     */
    private int sortColumn;
    private String occupiedDays;
    RecyclerView positionRecycler;
    ImageView selfNothingImage;
    private SelfStockQuoteUpdater selfController;
    private TradeCcAdapter entrustAdapter;
    private RecyclerView ccRecycler;
    private View tabLayout;
    private int blueColor;
    private int textColor;
    private ImageView nothingImage;
    private Vector<Integer> rowColors;
    EditText quantityEdit;
    private TechnologyMarketView chartView;
    private Observable dataObservable;
    SelfStockAdapter selfEntrustAdapter;
    /**
     * Rows built from extraFieldIds, one per holding, kept beside entrustRows.
     */
    Vector<String[]> detailRows;
    int entrustType;
    /**
     * First two characters of a code chosen from the fuzzy list; sent with the stock info request,
     * and when set it is put before the code in quote packets instead of building a market code.
     */
    String marketPrefix;
    /**
     * When not null it overrides the account picked by market on every stock info reply.
     */
    String presetShareholder;
    /**
     * Maximum buy or sell volume from field 1061 of the order check; drives the confirm warnings,
     * the keyboard quantity and the available text, and stays null until the check answers.
     */
    String availableVolume;
    NumericKeyboard quantityKeyboard;
    DropDownEditTextView accountSpinner;
    private LinearLayout limitDownLayout;
    private LinearLayout limitUpLayout;
    private TextView limitDownText;
    private TextView limitUpText;
    EditText priceEdit;
    private TextView availableText;
    TextView availableAmountText;
    private TextView occupiedDaysText;
    private View contentView1;
    private Button entrustButton;
    private ImageView priceUpImage;
    private ImageView priceDownImage;
    private LinearLayout chartContainer;
    /**
     * 1 while a submitted order is unanswered, -1 otherwise; netException and handleTimeout only
     * warn about a possibly placed order while it is 1.
     */
    private int requestState = -1;
    /**
     * 0 for the holdings tab, 1 for the self-chosen stock tab; refresh dispatches on it.
     */
    private int currentTab = 0;
    private String[] defaultTitles = {"名称", "市值", "盈亏", "收益率", "持仓", "可用", "成本", "现价"};
    private String[] defaultFieldIds = {"1037", "1065", "1064", "1320", "1060", "1061", "1062", "1181"};
    /**
     * initContent replaces both arrays with items 1 and 0 of a JsonDictionary section when one
     * exists; the four header labels show the titles in pairs only when there are exactly 8 of
     * them.
     */
    private String[] columnTitles = {"名称", "市值", "盈亏", "收益率", "持仓", "可用", "成本", "现价"};
    private String[] columnFieldIds = {"1037", "1065", "1064", "1320", "1060", "1061", "1062", "1181"};
    private String[] extraFieldIds = {"1036", "1065", "1019", "1021"};
    /**
     * True until a price is filled in automatically for the current stock, from field 1181 of the
     * stock info reply or from the quote; later quotes leave the price field alone.
     */
    boolean priceNeedsInit = true;
    /**
     * Unit from field 6203 of the sellable reply; "手" and "张" change how calcAmount and
     * calcUnitAmount scale the amount.
     */
    String unitName = "";
    private boolean stockInfoLoaded = false;
    /**
     * Decimals allowed after the point by PriceInputFilter; set to 3 or 2 from priceDecimals and
     * the national debt mode.
     */
    int priceDigits = 3;
    /**
     * Set for app flag 8661; then a typed code does not request stock info and the stock info
     * reply does not fill the price.
     */
    boolean isSpecialBroker = false;
    private final String defaultMarketType = "3";
    private final String altMarketType = "2";
    /**
     * Handles of the latest request of each kind. handleResponse matches replies to these by
     * identity, so after a newer request of the same kind, a reply to the older one matches none.
     */
    private TradeRequest2 stockCodeRequest = null;
    private TradeRequest2 orderRequest = null;
    private TradeRequest2 sellableRequest = null;
    private TradeRequest2 submitRequest = null;
    private TradeRequest2 holdingsRequest = null;
    /**
     * Orders TableRow2 values at sortColumn, descending. Cells there go through Double.valueOf,
     * which throws NumberFormatException on text such as "" or "--".
     */
    public Comparator<TableLayoutGroup.TableRow2> tableRowComparator = new Comparator<TableLayoutGroup.TableRow2>() {
        @Override
        public final int compare(TableLayoutGroup.TableRow2 row1, TableLayoutGroup.TableRow2 row2) {
            // Rows whose cells are null, or fewer than sortColumn, sort first. The check uses >=
            // rather than >, so length == sortColumn passes and then indexes out of range.
            if (row1.values != null && row1.values.length >= TechnologyEntrust.this.sortColumn) {
                if (row2.values != null && row2.values.length >= TechnologyEntrust.this.sortColumn) {
                    return Double.compare(Double.valueOf(row2.values[TechnologyEntrust.this.sortColumn]),
                            Double.valueOf(row1.values[TechnologyEntrust.this.sortColumn]));
                }
                return 1;
            }
            return -1;
        }
    };
    /**
     * Starts true so the first initContent launches the thread; volatile because the poll thread
     * reads it in its loop while onDestroy writes it on the UI thread.
     */
    private volatile boolean threadStopped = true;

    @Override
    public final void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.entrustType = arguments.getInt("type", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The shared layout also holds a large-screen variant and a trade type button, which this
        // screen hides, keeping only the trade_content area.
        this.rootView = inflater.inflate(R.layout.trade_entrust_layout, container, false);
        this.rootView.findViewById(R.id.trade_large_layout).setVisibility(View.GONE);
        this.rootView.findViewById(R.id.trade_content).setVisibility(View.VISIBLE);
        this.rootView.findViewById(R.id.btnTradeType).setVisibility(View.GONE);
        this.contentView1 = this.rootView.findViewById(R.id.content1);
        this.accountSpinner = (DropDownEditTextView) this.rootView.findViewById(R.id.sp_account);
        this.stockQueryView = (TradeStockFuzzyQueryView) this.rootView.findViewById(R.id.tradestock_fuzzyquery);
        this.limitDownLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_dt);
        this.limitUpLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_zt);
        this.limitUpText = (TextView) this.rootView.findViewById(R.id.tv_zt);
        this.limitDownText = (TextView) this.rootView.findViewById(R.id.tv_dt);
        this.priceEdit = (EditText) this.rootView.findViewById(R.id.et_price);
        this.availableAmountText = (TextView) this.rootView.findViewById(R.id.tv_tormb);
        this.occupiedDaysText = (TextView) this.rootView.findViewById(R.id.tv_Occupied_days);
        this.priceUpImage = (ImageView) this.rootView.findViewById(R.id.img_price_up);
        this.priceDownImage = (ImageView) this.rootView.findViewById(R.id.img_price_down);
        this.quantityEdit = (EditText) this.rootView.findViewById(R.id.et_num);
        this.availableText = (TextView) this.rootView.findViewById(R.id.tv_ava_num);
        this.entrustButton = (Button) this.rootView.findViewById(R.id.btn_entrust);
        this.nothingImage = (ImageView) this.rootView.findViewById(R.id.img_nothing);
        this.chartContainer = (LinearLayout) this.rootView.findViewById(R.id.content2);
        this.numUpImage = (ImageView) this.rootView.findViewById(R.id.iv_num_up);
        this.numDownImage = (ImageView) this.rootView.findViewById(R.id.iv_num_down);
        this.entrustLayout = this.rootView.findViewById(R.id.ll_trade_entrust);
        // The 10dp top margin is converted to pixels for the current density.
        RelativeLayout.LayoutParams entrustLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        entrustLayoutParams.setMargins(0, Functions.dip2px(getContext(), 10.0f), 0, 0);
        this.entrustLayout.setLayoutParams(entrustLayoutParams);
        this.tableLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_table);
        this.oldTableGroup = (TableLayoutGroup) this.rootView.findViewById(R.id.ll_old_table);
        this.allButton = (Button) this.rootView.findViewById(R.id.btnAll);
        this.halfButton = (Button) this.rootView.findViewById(R.id.btnHalf);
        this.thirdButton = (Button) this.rootView.findViewById(R.id.btnThree);
        this.quarterButton = (Button) this.rootView.findViewById(R.id.btnFour);
        this.capitalTab = (LinearLayout) this.rootView.findViewById(R.id.llCapitalTab);
        this.selfTab = (LinearLayout) this.rootView.findViewById(R.id.llSelfTab);
        this.selfMainLayout = (LinearLayout) this.rootView.findViewById(R.id.llSelfMain);
        this.capitalTabText = (TextView) this.rootView.findViewById(R.id.tvCapital);
        this.selfTabText = (TextView) this.rootView.findViewById(R.id.tvSelf);
        this.labelText1 = (TextView) this.rootView.findViewById(R.id.tv_1);
        this.labelText2 = (TextView) this.rootView.findViewById(R.id.tv_2);
        this.labelText3 = (TextView) this.rootView.findViewById(R.id.tv_3);
        this.labelText4 = (TextView) this.rootView.findViewById(R.id.tv_4);
        this.capitalIndicator = this.rootView.findViewById(R.id.vCapital);
        this.selfIndicator = this.rootView.findViewById(R.id.vSelf);
        this.selfNothingImage = (ImageView) this.rootView.findViewById(R.id.ivSelfNothing);
        this.positionRecycler = (RecyclerView) this.rootView.findViewById(R.id.rv);
        this.ccRecycler = (RecyclerView) this.rootView.findViewById(R.id.rvCc);
        this.tabLayout = this.rootView.findViewById(R.id.lTab);
        // A fresh TechnologyMarketView is added each time the view is created; initContent
        // registers it with dataObservable, so the chart has to exist before that call.
        this.chartContainer.removeAllViews();
        this.chartView = new TechnologyMarketView(getActivity());
        this.chartView.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
        this.chartContainer.addView(this.chartView);
        // Needs rootView and stockQueryView, both assigned above.
        setupBaseView();
        EntrustClickListener clickListener = new EntrustClickListener();
        this.entrustButton.setOnClickListener(clickListener);
        this.priceUpImage.setOnClickListener(clickListener);
        this.priceDownImage.setOnClickListener(clickListener);
        this.numUpImage.setOnClickListener(clickListener);
        this.numDownImage.setOnClickListener(clickListener);
        this.limitDownLayout.setOnClickListener(clickListener);
        this.limitUpLayout.setOnClickListener(clickListener);
        this.capitalTab.setOnClickListener(clickListener);
        this.selfTab.setOnClickListener(clickListener);
        this.stockQueryView.setTradeStockFuzzyQueryListener(this);
        this.accountSpinner.setOnItemChangeListener(new AccountChangeListener(this));
        // The code field takes input from the KeyboardHelper3 keyboard, so the system keyboard is
        // kept from opening on focus.
        disableSoftInput(this.stockQueryView.getmEtCode());
        this.stockQueryView.getmEtCode().setOnTouchListener(new CodeTouchListener(this));
        this.stockQueryView.getmEtCode().setOnFocusChangeListener(new CodeFocusListener(this));
        // Only app flag 8678 adds the price length filter; the same flag decides below whether the
        // quantity field also blocks the system keyboard.
        if (AppConfig.getFlag() == 8678) {
            this.priceEdit.setFilters(new InputFilter[]{new PriceInputFilter(this)});
        }
        this.priceEdit.addTextChangedListener(new PriceTextWatcher(this));
        this.quantityEdit.addTextChangedListener(new QuantityTextWatcher(this));
        if (AppConfig.getFlag() == 8678) {
            disableSoftInput(this.quantityEdit);
            // The two quantity touch listeners differ in their return value: this one returns
            // false so the EditText still handles the touch, while QuantityTouchListener returns
            // true and consumes it.
            this.quantityEdit.setOnTouchListener(new QuantityKeyboardTouchListener(this));
        } else {
            this.quantityEdit.setOnTouchListener(new QuantityTouchListener(this));
        }
        this.quantityEdit.setOnFocusChangeListener(new QuantityFocusListener(this));
        this.allButton.setOnClickListener(new PriceAddClickListener(this));
        this.halfButton.setOnClickListener(new PriceSubtractClickListener(this));
        this.thirdButton.setOnClickListener(new PriceThirdClickListener(this));
        this.quarterButton.setOnClickListener(new PriceQuarterClickListener(this));
        // Order matters: initContent needs chartView and the bound views and starts priceThread
        // before its own resetState touches it, initKeyboards then builds the keyboards, and
        // requestHoldings fills the first tab under a loading dialog.
        initContent();
        initKeyboards();
        requestHoldings(true);
        return this.rootView;
    }

    /**
     * Keeps the EditText focusable while stopping the soft keyboard from opening. On API 10 and
     * below, and whenever reflection fails, it falls back to setInputType(InputType.TYPE_NULL),
     * which drops the text cursor behaviour as well.
     */
    private void disableSoftInput(EditText editText) {
        if (Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(InputType.TYPE_NULL);
            return;
        }
        Method method = null;
        // Applied to the whole activity window, not just this field, so the soft keyboard stays
        // hidden when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        try {
            // Tries the first method name, then the second when lookup throws; getMethod only
            // finds public methods.
            method = EditText.class.getMethod("setShowSoftInputOnFocus", Boolean.TYPE);
        } catch (Exception e) {
            try {
                method = EditText.class.getMethod("setSoftInputShownOnFocus", Boolean.TYPE);
            } catch (NoSuchMethodException ignored) {
            }
        }
        if (method != null) {
            // setAccessible(false) keeps normal access checks; invoke still works because
            // getMethod returned a public method.
            method.setAccessible(false);
            try {
                method.invoke(editText, false);
            } catch (Exception e) {
                editText.setInputType(InputType.TYPE_NULL);
            }
        } else {
            editText.setInputType(InputType.TYPE_NULL);
        }
    }

    /**
     * Each call makes new keyboards bound to the current rootView and fields, replacing any from
     * an earlier call; the quantity keyboard also receives entrustLayout.
     */
    private void initKeyboards() {
        this.codeKeyboard = new KeyboardHelper3(this.rootView, getActivity(), this.stockQueryView.getmEtCode());
        this.quantityKeyboard = new NumericKeyboard(this.rootView, getActivity(), this.quantityEdit, this.entrustLayout);
    }

    private void initContent() {
        // java.util.Observable only notifies after setChanged, so this override marks every call
        // as a change and each update, null included, reaches the chart.
        this.dataObservable = new Observable() {
            @Override
            public final void notifyObservers(Object data) {
                setChanged();
                super.notifyObservers(data);
            }
        };
        this.dataObservable.addObserver(this.chartView);
        // The left column takes four sevenths of the display width in integer pixels: a 1080 px
        // display gives 1080 / 7 = 154, times 4 = 616 px.
        this.contentView1.setLayoutParams(new RelativeLayout.LayoutParams((((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 7) * 4, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Section 11147 holds the holdings columns, or 12131 when TradeSession.loginType is 1; the
        // same login type picks function 12130 over 11146 in the holdings and sell check requests.
        String tableKey = "11147";
        if (TradeSession.loginType == 1) {
            tableKey = "12131";
        }
        List config = JsonDictionary.InstanceHolder.getInstance().getSection(tableKey);
        if (config != null) {
            this.columnFieldIds = (String[]) config.get(0);
            this.columnTitles = (String[]) config.get(1);
        }
        // Flag 8657 renames titles 1, 2 and 6 in whichever array is in use, so that array needs at
        // least 7 entries.
        if (AppConfig.getFlag() == 8657) {
            this.columnTitles[1] = "参考市值";
            this.columnTitles[2] = "参考盈亏";
            this.columnTitles[6] = "参考成本";
        }
        if (this.columnTitles.length == 8) {
            this.labelText1.setText(this.columnTitles[0] + "/" + this.columnTitles[1]);
            this.labelText2.setText(this.columnTitles[2] + "/" + this.columnTitles[3]);
            this.labelText3.setText(this.columnTitles[4] + "/" + this.columnTitles[5]);
            this.labelText4.setText(this.columnTitles[6] + "/" + this.columnTitles[7]);
        }
        this.blueColor = getResources().getColor(R.color.bule_color);
        this.textColor = getResources().getColor(R.color.textColor);
        // The thread is created and started only while threadStopped is true, so a repeat call
        // (configuration change) keeps the running thread.
        if (this.threadStopped) {
            this.threadStopped = false;
            this.priceThread = new PriceRefreshThread();
            this.priceThread.start();
        }
        this.priceDigits = 3;
        resetState();
        this.accountSpinner.setEditable(false);
        // Entries are built in accountList order as market name plus account number, so a spinner
        // position is also an accountList index; AccountChangeListener, requestOrderCheck and
        // submitEntrust rely on that.
        ArrayList<String> accountNumbers = new ArrayList<>();
        if (TradeSession.accountList != null) {
            int len = TradeSession.accountList.length;
            for (int i = 0; i < len; i++) {
                accountNumbers.add(TradeSession.getMarketName(TradeSession.accountList[i][0]) + " " + TradeSession.accountList[i][1]);
            }
            // Scans market "3" accounts from the end: one with status "1" wins and stops the scan;
            // without one, the lowest-index market "3" account remains, being the last visited.
            // Entries (3, A, 0) and (3, B, 0) give A; with B's status "1" it would be B.
            for (int i = len - 1; i >= 0; i--) {
                if ("3".equals(TradeSession.accountList[i][0])) {
                    String status = TradeSession.accountList[i][2];
                    if (status == null || !status.equals("1")) {
                        this.shareholderAccount = TradeSession.accountList[i][1];
                    } else {
                        this.shareholderAccount = TradeSession.accountList[i][1];
                        break;
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(this.shareholderAccount)) {
            // Selects the first entry containing both the account and the market name of "3";
            // reaching the last entry without a match selects entry 0.
            int index = 0;
            while (true) {
                if (index < accountNumbers.size()) {
                    if (accountNumbers.get(index).contains(this.shareholderAccount) && accountNumbers.get(index).contains(TradeSession.getMarketName("3"))) {
                        this.accountSpinner.setDataList(accountNumbers, index, true);
                        break;
                    } else if (index == accountNumbers.size() - 1) {
                        this.accountSpinner.setDataList(accountNumbers, 0, true);
                    }
                    index++;
                } else {
                    break;
                }
            }
        } else if (accountNumbers.size() > 0) {
            this.accountSpinner.setDataList(accountNumbers, 0, true);
        }
        TechnologyMarketView marketView = this.chartView;
        // Buy and sell differ here only in hints, labels and red or blue artwork; the order logic
        // reads entrustType itself.
        if (this.entrustType == 0) {
            marketView.curPriceView.setBackgroundResource(R.drawable.xc_buy);
        } else {
            marketView.curPriceView.setBackgroundResource(R.drawable.xc_sell);
        }
        marketView.curPriceView.setOnClickListener(new CurPriceClickListener(marketView, this.priceEdit));
        if (this.entrustType == 0) {
            this.priceEdit.setHint("买入价");
            this.quantityEdit.setHint("买入量");
            this.entrustButton.setText("买入");
            this.accountSpinner.setBackgroundResource(R.drawable.wt_frame_red);
            this.chartContainer.setBackgroundResource(R.drawable.wt_frame_red);
            this.stockQueryView.setEtFrame(R.drawable.wt_et_frame_red);
            this.priceEdit.setBackgroundResource(R.drawable.wt_et_frame_red);
            this.quantityEdit.setBackgroundResource(R.drawable.wt_et_frame_red);
            this.priceUpImage.setBackgroundResource(R.drawable.wt_price_up_red);
            this.priceDownImage.setBackgroundResource(R.drawable.wt_price_down_red);
            this.entrustButton.setBackgroundResource(R.drawable.wt_button_buy);
            this.numDownImage.setBackgroundResource(R.drawable.wt_count_down_red);
            this.numUpImage.setBackgroundResource(R.drawable.wt_count_up_red);
            // getResources is only safe to call while the fragment is attached, so the text colour
            // is skipped otherwise.
            if (isAdded()) {
                this.entrustButton.setTextColor(getResources().getColorStateList(R.color.wt_button_buy_text_color));
            }
            this.limitDownLayout.setBackgroundResource(R.drawable.xc_buy);
            this.limitUpLayout.setBackgroundResource(R.drawable.xc_buy);
        } else {
            this.priceEdit.setHint("卖出价");
            this.quantityEdit.setHint("卖出量");
            this.entrustButton.setText("卖出");
            this.accountSpinner.setBackgroundResource(R.drawable.wt_frame_blue);
            this.chartContainer.setBackgroundResource(R.drawable.wt_frame_blue);
            this.stockQueryView.setEtFrame(R.drawable.wt_et_frame_blue);
            this.priceEdit.setBackgroundResource(R.drawable.wt_et_frame_blue);
            this.quantityEdit.setBackgroundResource(R.drawable.wt_et_frame_blue);
            this.priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue);
            this.priceDownImage.setBackgroundResource(R.drawable.wt_price_down_blue);
            this.entrustButton.setBackgroundResource(R.drawable.wt_button_sell);
            this.numDownImage.setBackgroundResource(R.drawable.wt_count_down_blue);
            this.numUpImage.setBackgroundResource(R.drawable.wt_count_up_blue);
            if (isAdded()) {
                this.entrustButton.setTextColor(getResources().getColorStateList(R.color.wt_button_sell_text_color));
            }
            this.limitDownLayout.setBackgroundResource(R.drawable.xc_sell);
            this.limitUpLayout.setBackgroundResource(R.drawable.xc_sell);
        }
        if (AppConfig.getFlag() == 8661) {
            this.isSpecialBroker = true;
        }
        // The holdings list uses ll_table with a RecyclerView; the TableLayoutGroup stays hidden.
        this.tableLayout.setVisibility(View.VISIBLE);
        this.oldTableGroup.setVisibility(View.GONE);
        this.rowColors = new Vector<>();
        this.entrustRows = new Vector<>();
        this.detailRows = new Vector<>();
        // New vectors and a new adapter are made on every call, so after a configuration change
        // the rows come back when the holdings reply arrives.
        this.entrustAdapter = new TradeCcAdapter(getActivity());
        this.entrustAdapter.setData(this.entrustRows, this.rowColors);
        this.ccRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.ccRecycler.setAdapter(this.entrustAdapter);
        this.entrustAdapter.onItemClickListener = new StockListItemClickListener(this);
        this.nothingImage.setVisibility(View.GONE);
        // Only entrustType 1 hides the tab bar, so the self-chosen stock tab is offered on the buy
        // form.
        if (this.entrustType == 1) {
            this.tabLayout.setVisibility(View.GONE);
        } else {
            this.tabLayout.setVisibility(View.VISIBLE);
        }
        // Starting on tab 0 also stops self-stock polling left from an earlier call.
        switchTab(0);
    }

    @Override
    public final void refreshAfterStockChange() {
        if (!(this.rowColors == null || this.entrustRows == null || this.detailRows == null)) {
            this.rowColors.removeAllElements();
            this.entrustRows.removeAllElements();
            this.detailRows.removeAllElements();
            this.entrustAdapter.setData(this.entrustRows, this.rowColors);
            requestHoldings(true);
        }
        if (this.codeKeyboard != null) {
            this.codeKeyboard.hideKeyboardView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppConfig.isNewAppropriateness() && AppropriatenessManager.getInstance().isBoundTo(this) && AppropriatenessManager.getInstance().waitingForReturn) {
            AppropriatenessManager.getInstance().proceed();
        }
    }

    @Override
    public final void handleBackPressed() {
        if (this.quantityKeyboard != null && this.quantityKeyboard.isKeyboardShowing()) {
            this.quantityKeyboard.hideKeyboard();
        } else if (this.codeKeyboard == null || !this.codeKeyboard.isKeyboardShowing()) {
            getActivity().finish();
        } else {
            this.codeKeyboard.hideKeyboardView();
        }
    }

    /**
     * Clears every per-stock value and field, so the next stock starts clean. Unlike onStockSelected's
     * inline reset, this also clears stockCodeCache, targetStockCode and presetShareholder, and
     * hides availableText.
     */
    final void resetState() {
        this.availableVolume = null;
        if (this.quantityKeyboard != null) {
            this.quantityKeyboard.quantity = 0;
            this.quantityKeyboard.useDefaultRounder();
        }
        this.stockCodeCache = null;
        this.targetStockCode = null;
        this.presetShareholder = null;
        this.stockCode = null;
        this.marketPrefix = null;
        this.lastQuery = null;
        this.priceNeedsInit = true;
        this.priceDecimals = 0;
        this.prevClosePrice = 0;
        // Stops quote refreshes until a stock info reply sets the flag again; the thread itself
        // keeps running.
        this.priceThread.quoteRequestPending = false;
        this.marketType = null;
        this.stockInfoLoaded = false;
        this.limitUpText.setText("--");
        this.limitDownText.setText("--");
        this.availableText.setText("");
        this.availableText.setVisibility(View.GONE);
        this.availableAmountText.setText("");
        this.availableAmountText.setVisibility(View.INVISIBLE);
        // Clearing the price runs PriceTextWatcher, which arms the order check; requestOrderCheck
        // then returns early because stockCode is already null.
        this.priceEdit.setText("");
        this.quantityEdit.setText("");
        this.securityType = null;
        this.availableNum = null;
        this.unitName = "";
        this.occupiedDays = "";
        this.occupiedDaysText.setVisibility(View.GONE);
        this.chartView.clearDisplay();
        this.timeStamp = 0;
    }

    /**
     * One listener for the order button, the price and quantity steppers, the two limit price
     * boxes and both tabs, dispatched on the view id.
     */
    private class EntrustClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_entrust) {
                if (TechnologyEntrust.this.quantityKeyboard.isKeyboardShowing()) {
                    TechnologyEntrust.this.quantityKeyboard.hideKeyboard();
                }
                // Checks run in this order and the first failure shows its hint: with an enabled
                // price field, a missing code, empty price, a lone "." or empty quantity give hint
                // 0; then a code not 6 long gives 1; no account gives 2; the empty-quantity hint 4
                // is only reachable when the price field is disabled.
                if (TechnologyEntrust.this.priceEdit.isEnabled() && (TechnologyEntrust.this.stockCode == null || TechnologyEntrust.this.priceEdit.getText().length() == 0 || TechnologyEntrust.this.priceEdit.getText().toString().equals(".") || TechnologyEntrust.this.quantityEdit.getText().length() == 0)) {
                    TechnologyEntrust.this.showEntrustHint(0);
                } else if (TechnologyEntrust.this.stockCode == null || TechnologyEntrust.this.stockCode.length() != 6) {
                    TechnologyEntrust.this.showEntrustHint(1);
                } else if (TechnologyEntrust.this.shareholderAccount == null) {
                    TechnologyEntrust.this.showEntrustHint(2);
                } else if (TechnologyEntrust.this.quantityEdit.getText().length() == 0) {
                    TechnologyEntrust.this.showEntrustHint(4);
                } else {
                    String message = "";
                    DialogModel dm = DialogModel.create();
                    dm.add("股东账号:", TechnologyEntrust.this.shareholderAccount);
                    dm.add("证券代码:", TechnologyEntrust.this.stockCode);
                    dm.add("证券名称:", TechnologyEntrust.this.stockQueryView.getStockName());
                    // securityType "1" labels the price as an annualized yield instead of an order
                    // price.
                    if (TextUtils.isEmpty(TechnologyEntrust.this.securityType) || !TechnologyEntrust.this.securityType.equals("1")) {
                        dm.add("委托价格:", new BigDecimal(TechnologyEntrust.this.priceEdit.getText().toString()).toString().trim());
                    } else {
                        dm.add("年化收益率:", new BigDecimal(TechnologyEntrust.this.priceEdit.getText().toString()).toString().trim());
                    }
                    dm.add("委托数量:", new BigDecimal(TechnologyEntrust.this.quantityEdit.getText().toString()).toString());
                    // Warnings gather into one message and never block the order. A limit check is
                    // skipped when its text is empty or "--"; a price of 10.50 against a limit-up
                    // text of 10.00 gives 10.5 > 10.0 and adds the above-limit line.
                    if (!(TechnologyEntrust.this.limitUpText.getText().toString().equals("") || TechnologyEntrust.this.limitUpText.getText().toString().equals("--") || Functions.parseFloat(TechnologyEntrust.this.priceEdit.getText().toString()) <= Functions.parseFloat(TechnologyEntrust.this.limitUpText.getText().toString()))) {
                        message = message + (TechnologyEntrust.this.entrustType == 0 ? "买入" : "卖出") + "的价格高于涨停价,交易可能不会成功!\n";
                    }
                    if (!(TechnologyEntrust.this.limitDownText.getText().toString().equals("") || TechnologyEntrust.this.limitDownText.getText().toString().equals("--") || Functions.parseFloat(TechnologyEntrust.this.priceEdit.getText().toString()) >= Functions.parseFloat(TechnologyEntrust.this.limitDownText.getText().toString()))) {
                        message = message + (TechnologyEntrust.this.entrustType == 0 ? "买入" : "卖出") + "的价格低于跌停价,交易可能不会成功!\n";
                    }
                    // availableVolume is read as a float and truncated: with "1200.00" available,
                    // entering 1300 gives 1300 > 1200 and adds the over-maximum line; null or
                    // empty skips the check.
                    if (!(TechnologyEntrust.this.availableVolume == null || TechnologyEntrust.this.availableVolume.equals("") || Functions.parseInt(TechnologyEntrust.this.quantityEdit.getText().toString()) <= ((int) Functions.parseFloat(TechnologyEntrust.this.availableVolume)))) {
                        message = message + (TechnologyEntrust.this.entrustType == 0 ? "买入" : "卖出") + "数量大于最大" + (TechnologyEntrust.this.entrustType == 0 ? "可买" : "可卖") + ",交易可能不会成功!\n";
                    }
                    if (TechnologyEntrust.this.entrustType == 1 && !TextUtils.isEmpty(TechnologyEntrust.this.occupiedDays)) {
                        message = message + "实际占款天数：" + TechnologyEntrust.this.occupiedDays + "天\n";
                    }
                    // Credit accounts get range warnings: outside 200 to 100000 warns, except on a
                    // sell whose available volume is under 200, where any quantity below that
                    // volume warns to sell all at once. Selling with 150 available, 100 warns and
                    // 150 does not; buying 150 warns as under 200.
                    if (TechnologyEntrust.this.isCreditAccount()) {
                        BigDecimal currentEntrustAmount = new BigDecimal(TechnologyEntrust.this.quantityEdit.getText().toString());
                        if (TechnologyEntrust.this.entrustType != 1 || TextUtils.isEmpty(TechnologyEntrust.this.availableVolume) || NumberUtils.toDouble(TechnologyEntrust.this.availableVolume) >= 200.0d) {
                            if (currentEntrustAmount.compareTo(new BigDecimal(200)) == -1 || currentEntrustAmount.compareTo(new BigDecimal(100000)) == 1) {
                                message = message + "超出委托上限/下限!\n";
                            }
                        } else if (currentEntrustAmount.compareTo(new BigDecimal(TechnologyEntrust.this.availableVolume)) == -1) {
                            message = message + "低于200股，需一次性卖出!\n";
                        }
                    }
                    BaseDialog confirmDialog = new BaseDialog();
                    if (TechnologyEntrust.this.entrustType == 0) {
                        boolean isSpecialTipStock = false;
                        // Only buys can add the tip, and only when the app supports it and the
                        // sellable reply gave availableNum "3". getKcbkzzTip returns either a
                        // non-empty String, appended to the message, or a four-item String[]
                        // passed to setProtocol, whose last two items are tested against "1".
                        if (AppConfig.isSupportKcbkzzTip() && Functions.nonNull(TechnologyEntrust.this.availableNum).equals("3")) {
                            isSpecialTipStock = true;
                        }
                        if (isSpecialTipStock) {
                            Object kcbState = TradeSession.getKcbkzzTip(TechnologyEntrust.this.getActivity());
                            if ((kcbState instanceof String) && !TextUtils.isEmpty((String) kcbState)) {
                                message = message + "\n" + ((String) kcbState) + "\n";
                            } else if (kcbState instanceof String[]) {
                                String[] kcbInfo = (String[]) kcbState;
                                if (kcbInfo.length == 4) {
                                    confirmDialog.setProtocol(kcbInfo[0], kcbInfo[1], kcbInfo[2].equals("1"), kcbInfo[3].equals("1"));
                                }
                            }
                        }
                    }
                    confirmDialog.setTitle(TechnologyEntrust.this.entrustType == 0 ? "您确认买入吗？" : "您确认卖出吗？");
                    confirmDialog.setListItems(dm.getTableList());
                    confirmDialog.content = message;
                    confirmDialog.warnTextColorEnabled = true;
                    // Confirm goes on through EntrustConfirmListener; cancel takes no action.
                    confirmDialog.setConfirmButton(TechnologyEntrust.this.getString(R.string.confirm), new EntrustConfirmListener(TechnologyEntrust.this));
                    confirmDialog.setCancelButton(TechnologyEntrust.this.getString(R.string.cancel), new EntrustCancelListener(TechnologyEntrust.this));
                    confirmDialog.showIfAttached(TechnologyEntrust.this.getActivity());
                }
            } else if (id == R.id.img_price_down) {
                // Price down does nothing while the stock name is empty, except under flag 8663
                // with a code set; an empty price field is also left alone.
                if ((TechnologyEntrust.this.stockCode == null || AppConfig.getFlag() != 8663) && TechnologyEntrust.this.stockQueryView.getStockName().equals("")) {
                    return;
                }
                if (TechnologyEntrust.this.priceEdit.getText().toString() == null || TechnologyEntrust.this.priceEdit.getText().toString().equals("")) {
                    return;
                }
                double price = DrawUtils.parseDoubleSafe(TechnologyEntrust.this.priceEdit.getText().toString());
                // The national debt sell mode steps by 0.005 in market "3" and 0.001 elsewhere,
                // rounds to three places and stops at "0": 0.003 in market 3 gives -0.002, shown
                // as 0.
                if (AppConfig.isSupportNationalDebt() && !TextUtils.isEmpty(TechnologyEntrust.this.securityType) && TechnologyEntrust.this.securityType.equals("1") && TechnologyEntrust.this.entrustType == 1) {
                    if (price > 0.0d) {
                        if (TechnologyEntrust.this.marketType.equals("3")) {
                            float p_sz = Functions.parseFloat(DrawUtils.formatDecimal(price - 0.005d, "0.000"));
                            TechnologyEntrust.this.priceEdit.setText(p_sz <= 0.0f ? "0" : String.valueOf(p_sz));
                            return;
                        }
                        float p_h = Functions.parseFloat(DrawUtils.formatDecimal(price - 0.001d, "0.000"));
                        TechnologyEntrust.this.priceEdit.setText(p_h <= 0.0f ? "0" : String.valueOf(p_h));
                        return;
                    }
                    TechnologyEntrust.this.priceEdit.setText("0");
                } else if (price > 0.001d && TechnologyEntrust.this.priceDecimals == 3) {
                    TechnologyEntrust.this.priceEdit.setText(DrawUtils.formatDecimal(price - 0.001d, "0.000"));
                } else if (price <= 0.01d || TechnologyEntrust.this.priceDecimals != 2) {
                    TechnologyEntrust.this.priceEdit.setText("0");
                } else {
                    TechnologyEntrust.this.priceEdit.setText(DrawUtils.formatDecimal(price - 0.01d, "0.00"));
                }
            } else if (id == R.id.img_price_up) {
                if ((TechnologyEntrust.this.stockCode == null || AppConfig.getFlag() != 8663) && TechnologyEntrust.this.stockQueryView.getStockName().equals("")) {
                    return;
                }
                // An empty price starts at one step: 0.005 or 0.001 in the national debt mode,
                // 0.001 for three decimals, 0.01 otherwise.
                if (TechnologyEntrust.this.priceEdit.getText().toString() == null || TechnologyEntrust.this.priceEdit.getText().toString().equals("")) {
                    if (AppConfig.isSupportNationalDebt() && !TextUtils.isEmpty(TechnologyEntrust.this.securityType) && TechnologyEntrust.this.securityType.equals("1") && TechnologyEntrust.this.entrustType == 1) {
                        if (TechnologyEntrust.this.marketType.equals("3")) {
                            TechnologyEntrust.this.priceEdit.setText("0.005");
                        } else {
                            TechnologyEntrust.this.priceEdit.setText("0.001");
                        }
                    } else if (TechnologyEntrust.this.priceDecimals == 3) {
                        TechnologyEntrust.this.priceEdit.setText("0.001");
                    } else {
                        TechnologyEntrust.this.priceEdit.setText("0.01");
                    }
                } else {
                    // A price rises by the same steps and rounding: 9.99 at two decimals becomes
                    // 10.00, 1.234 at three becomes 1.235.
                    double price = DrawUtils.parseDoubleSafe(TechnologyEntrust.this.priceEdit.getText().toString());
                    if (AppConfig.isSupportNationalDebt() && !TextUtils.isEmpty(TechnologyEntrust.this.securityType) && TechnologyEntrust.this.securityType.equals("1") && TechnologyEntrust.this.entrustType == 1) {
                        if (TechnologyEntrust.this.marketType.equals("3")) {
                            TechnologyEntrust.this.priceEdit.setText(DrawUtils.formatDecimal(price + 0.005d, "0.000"));
                        } else {
                            TechnologyEntrust.this.priceEdit.setText(DrawUtils.formatDecimal(price + 0.001d, "0.000"));
                        }
                    } else if (TechnologyEntrust.this.priceDecimals == 3) {
                        TechnologyEntrust.this.priceEdit.setText(DrawUtils.formatDecimal(price + 0.001d, "0.000"));
                    } else {
                        TechnologyEntrust.this.priceEdit.setText(DrawUtils.formatDecimal(price + 0.01d, "0.00"));
                    }
                }
            } else if (id == R.id.ll_zt) {
                // Copies the limit-up box text into the price unless it shows the "--"
                // placeholder; the limit-down box below works the same way.
                if (!TechnologyEntrust.this.limitUpText.getText().toString().equals("--")) {
                    TechnologyEntrust.this.priceEdit.setText(TechnologyEntrust.this.limitUpText.getText().toString());
                }
            } else if (id == R.id.ll_dt) {
                if (!TechnologyEntrust.this.limitDownText.getText().toString().equals("--")) {
                    TechnologyEntrust.this.priceEdit.setText(TechnologyEntrust.this.limitDownText.getText().toString());
                }
            } else if (id != R.id.iv_num_down && id != R.id.iv_num_down_large) {
                if (id == R.id.iv_num_up || id == R.id.iv_num_up_large) {
                    if (TechnologyEntrust.this.stockCode != null && !TechnologyEntrust.this.stockQueryView.getStockName().equals("")) {
                        // Quantity up needs a stock with a name. A credit account below 200 jumps
                        // to 200 and then steps by 1; others add getQuantityStep, so 300 becomes
                        // 400, a credit 250 becomes 251, and an empty field becomes one step or
                        // 200.
                        int quantityStep = TechnologyEntrust.this.getQuantityStep();
                        if (TechnologyEntrust.this.quantityEdit.getText().toString() != null && !TechnologyEntrust.this.quantityEdit.getText().toString().equals("")) {
                            double currentQuantity = DrawUtils.parseDoubleSafe(TechnologyEntrust.this.quantityEdit.getText().toString());
                            if (TechnologyEntrust.this.isCreditAccount() && currentQuantity < 200.0d) {
                                TechnologyEntrust.this.quantityEdit.setText("200");
                            } else {
                                TechnologyEntrust.this.quantityEdit.setText(DrawUtils.formatDecimal(currentQuantity + quantityStep, "0"));
                            }
                        } else if (TechnologyEntrust.this.isCreditAccount()) {
                            TechnologyEntrust.this.quantityEdit.setText("200");
                        } else {
                            TechnologyEntrust.this.quantityEdit.setText(String.valueOf(quantityStep));
                        }
                        // Puts the cursor after the last digit of the new text.
                        TechnologyEntrust.this.quantityEdit.setSelection(TechnologyEntrust.this.quantityEdit.getText().toString().length());
                    }
                } else if (id == R.id.llCapitalTab) {
                    TechnologyEntrust.this.switchTab(0);
                } else if (id == R.id.llSelfTab) {
                    TechnologyEntrust.this.switchTab(1);
                }
            } else if (TechnologyEntrust.this.stockCode != null && !TechnologyEntrust.this.stockQueryView.getStockName().equals("") && TechnologyEntrust.this.quantityEdit.getText().toString() != null && !TechnologyEntrust.this.quantityEdit.getText().toString().equals("")) {
                // Subtracts a step only while the quantity is above it and, for credit accounts,
                // above 200; otherwise sets 0. With step 100, 300 becomes 200 but 100 becomes 0; a
                // credit 200 becomes 0.
                double currentQuantity = DrawUtils.parseDoubleSafe(TechnologyEntrust.this.quantityEdit.getText().toString());
                double step = (double) TechnologyEntrust.this.getQuantityStep();
                if (currentQuantity > step && (!TechnologyEntrust.this.isCreditAccount() || currentQuantity > 200.0d)) {
                    TechnologyEntrust.this.quantityEdit.setText(DrawUtils.formatDecimal(currentQuantity - step, "0"));
                } else {
                    TechnologyEntrust.this.quantityEdit.setText("0");
                }
                TechnologyEntrust.this.quantityEdit.setSelection(TechnologyEntrust.this.quantityEdit.getText().toString().length());
            }
        }
    }

    /**
     * Each tick, both counters grow by one. The order check fires when stepCounter is exactly 4,
     * about 2 s after onPriceChanged resets it, and clears its own flag, so it runs once per
     * arming. The quote refresh fires when quoteTickCount reaches 10; requestQuote resets that
     * counter, so it repeats about every 5 s while quoteRequestPending stays true. Both requests
     * are sent from this thread.
     */
    final class PriceRefreshThread extends Thread {
        public int stepCounter = 0;
        public boolean orderCheckPending = false;
        public int quoteTickCount = 0;
        public boolean quoteRequestPending = false;

        @Override
        public final void run() {
            Thread.currentThread().setName("PriceheartThread");
            while (!TechnologyEntrust.this.threadStopped) {
                if (this.orderCheckPending && this.stepCounter == 4) {
                    TechnologyEntrust.this.requestOrderCheck();
                }
                if (this.quoteRequestPending && this.quoteTickCount == 10) {
                    TechnologyEntrust.this.requestQuote(false);
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop runs on until threadStopped is set.
                    e.toString();
                    Functions.logError();
                }
                this.stepCounter++;
                this.quoteTickCount++;
            }
        }
    }

    /**
     * The price was filled in for a new stock (the first quote): the order check (how many can be
     * bought or sold at it) runs on the price thread's next round.
     */
    final void onPriceChanged() {
        this.priceThread.stepCounter = 0;
        this.priceThread.orderCheckPending = true;
    }

    /** The fuzzy code search drops its list of matches below the whole code row. */
    private void setupBaseView() {
        View codeRow = this.rootView.findViewById(R.id.llCode);
        if (codeRow != null) {
            this.stockQueryView.setAnchorView(codeRow);
        }
    }

    /**
     * Returns 1 for credit accounts, 1000 or 10 for a national debt sell in market "3" or another
     * market, and 100 for everything else.
     */
    public final int getQuantityStep() {
        if (isCreditAccount()) {
            return 1;
        }
        if (AppConfig.isSupportNationalDebt() && !TextUtils.isEmpty(this.securityType) && this.securityType.equals("1") && this.entrustType == 1) {
            if (this.marketType.equals("3")) {
                return 1000;
            }
            return 10;
        }
        return 100;
    }

    @Override
    public final void onInputChanged(CharSequence message) {
    }

    @Override
    public final void showMessage(String message) {
        if (message != null) {
            showToast(message);
        }
        if (AppConfig.getFlag() != 8678) {
            this.stockQueryView.clearInput();
        }
    }

    @Override
    public final void onFailure() {
        showToast("网络或接口异常，适当性检查中断");
    }

    @Override
    public final void onSuccess(String riskLevel) {
        submitEntrust(null, riskLevel);
        if (AppConfig.getFlag() != 8678) {
            this.stockQueryView.clearInput();
        }
    }

    @Override
    public final void onStockSelected(RecordItem item, boolean fromInput) {
        if (fromInput) {
            this.availableVolume = null;
            if (this.quantityKeyboard != null) {
                this.quantityKeyboard.quantity = 0;
                this.quantityKeyboard.useDefaultRounder();
            }
            this.stockCode = null;
            this.marketPrefix = null;
            this.lastQuery = null;
            this.priceNeedsInit = true;
            this.priceDecimals = 0;
            this.prevClosePrice = 0;
            this.priceThread.quoteRequestPending = false;
            this.marketType = null;
            this.stockInfoLoaded = false;
            this.limitUpText.setText("--");
            this.limitDownText.setText("--");
            this.availableText.setText("");
            this.availableAmountText.setText("");
            this.availableAmountText.setVisibility(View.INVISIBLE);
            this.priceEdit.setText("");
            this.quantityEdit.setText("");
            this.securityType = null;
            this.availableNum = null;
            this.unitName = "";
            this.occupiedDays = "";
            this.occupiedDaysText.setVisibility(View.GONE);
            this.chartView.clearDisplay();
            this.timeStamp = 0;
        }
        this.stockCode = Functions.removeMarketPrefix(item.code);
        if (item.code.length() > 2) {
            this.marketPrefix = item.code.substring(0, 2);
        }
        requestStockInfo();
        AppropriatenessManager.getInstance().reset();
    }

    @Override
    public final void onCodeEntered(String code) {
        this.stockCode = code;
        if (!this.isSpecialBroker) {
            requestStockInfo();
        }
        AppropriatenessManager.getInstance().reset();
    }

    @Override
    public final void onCodeIncomplete() {
        resetState();
        AppropriatenessManager.getInstance().reset();
    }

    /**
     * Tab 0 shows holdings and stops self-stock polling; tab 1 shows the self-chosen list, making
     * its updater and adapter on first use, and starts polling each time it is chosen.
     */
    private void switchTab(int index) {
        this.currentTab = index;
        switch (index) {
            case 0:
                this.capitalTabText.setTextColor(this.blueColor);
                this.capitalIndicator.setBackgroundColor(this.blueColor);
                this.selfTabText.setTextColor(this.textColor);
                this.selfIndicator.setBackground(null);
                this.tableLayout.setVisibility(View.VISIBLE);
                this.selfMainLayout.setVisibility(View.GONE);
                if (this.selfController != null) {
                    this.selfController.stopPolling();
                    return;
                }
                return;
            case 1:
                this.capitalTabText.setTextColor(this.textColor);
                this.capitalIndicator.setBackground(null);
                this.selfTabText.setTextColor(this.blueColor);
                this.selfIndicator.setBackgroundColor(this.blueColor);
                this.tableLayout.setVisibility(View.GONE);
                this.selfMainLayout.setVisibility(View.VISIBLE);
                if (this.selfController == null) {
                    this.selfController = new SelfStockQuoteUpdater(new SelfStockUpdateListener(this));
                }
                if (this.selfEntrustAdapter == null) {
                    this.selfEntrustAdapter = new SelfStockAdapter(getActivity());
                    // The empty image reflects the adapter only at creation;
                    // SelfStockUpdateListener toggles it later as polling reports.
                    if (this.selfEntrustAdapter.stocks == null || this.selfEntrustAdapter.stocks.isEmpty()) {
                        this.selfNothingImage.setVisibility(View.VISIBLE);
                    } else {
                        this.selfNothingImage.setVisibility(View.GONE);
                    }
                    this.positionRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
                    this.positionRecycler.setAdapter(this.selfEntrustAdapter);
                    this.selfEntrustAdapter.onItemClickListener = new SelfStockItemClickListener(this);
                }
                this.selfController.startPolling();
                return;
            default:
                return;
        }
    }

    /**
     * Centred toasts by code: 0 missing fields, 1 code not 6 digits (other wording under flag
     * 8684), 2 no matching account, 3 loading, 4 missing quantity, and any other value a
     * submission in progress.
     */
    private void showEntrustHint(int type) {
        if (type == 0) {
            Toast toast = Toast.makeText(getActivity(), "　　股票代码、价格、数量都必须填写。", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if (type == 1) {
            String message = "　　股票代码须为完整 6 位。";
            if (AppConfig.getFlag() == 8684) {
                message = "您的输入股票代码格式错误，请重新输入！";
            }
            Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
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
        } else if (type != 4) {
            Toast toast = Toast.makeText(getActivity(), "　　委托请求提交中，请稍候……", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            Toast toast = Toast.makeText(getActivity(), "　　请输入委托数量", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Sends function 11102 with marketPrefix, or "" without one, and the code under a loading
     * dialog; the reply is handled as stockCodeRequest. Nothing is sent without a code or a login.
     */
    private void requestStockInfo() {
        if (this.stockCode != null && TradeSession.isLoggedIn()) {
            TradeResult request = TradeSession.newRequest("11102");
            Packet2[] packets = {new Packet2(request.put("1003", TextUtils.isEmpty(this.marketPrefix) ? "" : this.marketPrefix).put("1036", this.stockCode).build())};
            this.stockCodeRequest = new TradeRequest2(packets);
            registRequestListener(this.stockCodeRequest);
            sendRequest(this.stockCodeRequest, true);
        }
    }

    /**
     * The market code comes from marketPrefix when present, else from Functions.buildMarketCode
     * with "3" while marketType is empty and marketCode once it is set. Until info has been
     * decoded the request also carries 2939; every call carries 2940 and 2941 asking five trades
     * from offset 0, and resets the poll counter.
     */
    public final void requestQuote(boolean hasDialog) {
        if (TradeSession.isLoggedIn()) {
            String code = this.stockCode;
            if (code != null) {
                String prefix = TextUtils.isEmpty(this.marketPrefix) ? Functions.buildMarketCode(code, TextUtils.isEmpty(this.marketType) ? "3" : this.marketCode) : this.marketPrefix + code;
                if (!this.stockInfoLoaded) {
                    PacketWriter infoWriter = new PacketWriter(2939);
                    infoWriter.writeString(prefix);
                    PacketWriter quoteWriter = new PacketWriter(2940);
                    quoteWriter.writeString(prefix);
                    PacketWriter tradesWriter = new PacketWriter(2941);
                    tradesWriter.writeString(prefix);
                    tradesWriter.setOffset(0);
                    tradesWriter.setCount(5);
                    // Before the first fetch for a stock, observers receive null.
                    this.dataObservable.notifyObservers(null);
                    PacketRequest packetRequest = new PacketRequest(new PacketWriter[]{infoWriter, quoteWriter, tradesWriter});
                    registRequestListener(packetRequest);
                    sendRequest(packetRequest, hasDialog);
                    this.priceThread.quoteTickCount = 0;
                    return;
                }
                PacketWriter quoteWriter = new PacketWriter(2940);
                quoteWriter.writeString(prefix);
                PacketWriter tradesWriter = new PacketWriter(2941);
                tradesWriter.writeString(prefix);
                tradesWriter.setOffset(0);
                tradesWriter.setCount(5);
                PacketRequest packetRequest = new PacketRequest(new PacketWriter[]{quoteWriter, tradesWriter});
                registRequestListener(packetRequest);
                sendRequest(packetRequest, hasDialog);
                this.priceThread.quoteTickCount = 0;
            }
        }
    }

    /**
     * The pending flag is cleared first, so a check skipped for lack of a 6-digit code or an
     * account is not retried until armed again. Buys send 11110 with the spinner's market,
     * account, marketType or "0", code and current price text; sells send 12130 or 11146 for this
     * account and code. Both replies land in the orderRequest branch.
     */
    public final void requestOrderCheck() {
        if (TradeSession.isLoggedIn()) {
            this.priceThread.orderCheckPending = false;
            if (this.stockCode == null || this.stockCode.length() != 6 || this.shareholderAccount == null) {
                return;
            }
            if (this.entrustType == 0) {
                TradeResult request = TradeSession.newRequest("11110");
                Packet2[] packets = {new Packet2(request.put("1021", TradeSession.accountList[this.accountSpinner.getSelectedItemPosition()][0]).put("1019", this.shareholderAccount).put("1003", this.marketType == null ? "0" : this.marketType).put("1036", this.stockCode).put("1041", this.priceEdit.getText().toString()).put("1078", "0").put("1247", "0").put("1026", "109").build())};
                this.orderRequest = new TradeRequest2(packets);
                registRequestListener(this.orderRequest);
                sendRequest(this.orderRequest, false);
                return;
            }
            TradeResult request = TradeSession.newRequest(TradeSession.loginType == 1 ? "12130" : "11146");
            Packet2[] packets = {new Packet2(request.put("1019", this.shareholderAccount).put("1036", this.stockCode).put("1206", "0").put("1277", "1").build())};
            this.orderRequest = new TradeRequest2(packets);
            registRequestListener(this.orderRequest);
            sendRequest(this.orderRequest, false);
        }
    }

    private void requestSellable() {
        // Sent after each order check reply; needs a 6-digit code, an account and marketCode. Its
        // reply supplies unitName and availableNum and shows the available text.
        if (TradeSession.isLoggedIn() && this.stockCode != null && this.stockCode.length() == 6 && this.shareholderAccount != null && this.marketCode != null) {
            TradeResult request = TradeSession.newRequest("22028");
            Packet2[] packets = {new Packet2(request.put("1021", this.marketCode).put("1036", this.stockCode).put("1026", "1").put("2315", "").build())};
            this.sellableRequest = new TradeRequest2(packets);
            registRequestListener(this.sellableRequest);
            sendRequest(this.sellableRequest, false);
        }
    }

    /**
     * With no precheckResult a new 22038 order is built from the form with 1396 "1" and 1515 "0",
     * plus 6225 when fxfh is given; with one, that earlier request is resent with the two flags
     * flipped. requestState becomes 1 so a timeout warns, and the request is attached as
     * tradeData.
     */
    public final void submitEntrust(TradeResult precheckResult, String fxfh) {
        if (TradeSession.isLoggedIn()) {
            if (precheckResult != null || (this.stockCode != null && this.shareholderAccount != null)) {
                this.requestState = 1;
                TradeResult result = precheckResult;
                if (precheckResult == null) {
                    // The market comes from accountList at the spinner position, which matches
                    // because the spinner was built in accountList order.
                    TradeResult request = TradeSession.newRequest("22038").put("1026", String.valueOf(this.entrustType)).put("1021", TradeSession.accountList[this.accountSpinner.getSelectedItemPosition()][0]).put("1019", this.shareholderAccount).put("1003", this.marketType == null ? "0" : this.marketType).put("1036", this.stockCode).put("1041", this.priceEdit.getText().toString()).put("1029", "1").put("1040", this.quantityEdit.getText().toString()).put("1396", "1").put("1515", "0");
                    if (fxfh != null) {
                        request.put("6225", fxfh);
                    }
                    result = request;
                } else {
                    result.put("1396", "0").put("1515", "1");
                }
                Packet2[] packets = {new Packet2(result.build())};
                this.submitRequest = new TradeRequest2(packets);
                this.submitRequest.tradeData = result;
                registRequestListener(this.submitRequest);
                sendRequest(this.submitRequest, true);
            }
        }
    }

    /**
     * Asks for all holdings with the four filter fields empty; the reply rebuilds the first tab,
     * then either loads targetStockCode or refreshes the quote.
     */
    private void requestHoldings(boolean hasDialog) {
        if (TradeSession.isLoggedIn()) {
            TradeResult request = TradeSession.newRequest(TradeSession.loginType == 1 ? "12130" : "11146");
            Packet2[] packets = {new Packet2(request.put("1019", "").put("1036", "").put("1206", "").put("1277", "").build())};
            this.holdingsRequest = new TradeRequest2(packets);
            registRequestListener(this.holdingsRequest);
            sendRequest(this.holdingsRequest, hasDialog);
        }
    }

    @Override
    public void handleResponse(final RequestHandle handle, Response response) {
        super.handleResponse(handle, response);
        if (response == null) {
            return;
        }
        if (response instanceof ResponsePacket) {
            ResponsePacket.ResponseBody body = ((ResponsePacket) response).body;
            if (body != null) {
                // Quote and trade data are dropped while the chart's TechnologyMarket is null or
                // has 0 decimal digits.
                TechnologyMarket technologyMarket = this.chartView.getTechnologyMarket();
                if (body.funcId == 2939) {
                    byte[] data = body.data;
                    if (data != null && data.length > 0) {
                        // Fields are read in a fixed order; values read and discarded keep the
                        // reader aligned with the packet layout.
                        PacketReader reader = new PacketReader(data);
                        this.stockCodeText = reader.readString();
                        this.stockNameText = reader.readString();
                        this.tradeUnit = reader.readByte();
                        this.priceDecimals = reader.readByte();
                        reader.readUnsignedShort();
                        this.prevClosePrice = reader.readIntLE();
                        int openPrice = reader.readIntLE();
                        int highPrice = reader.readIntLE();
                        reader.readIntLE();
                        reader.readIntLE();
                        reader.readByte();
                        reader.readIntLE();
                        reader.readByte();
                        // The tail up to the time stamp is read inside try: if the packet ends
                        // early the reader is closed and timeStamp keeps its value.
                        try {
                            reader.readUnsignedShort();
                            reader.readIntLE();
                            reader.readString();
                            reader.readUnsignedShort();
                            reader.readByte();
                            this.timeStamp = reader.readLongLE();
                        } catch (Exception e) {
                            reader.close();
                        }
                        this.stockQueryView.setStockName(this.stockNameText);
                        this.stockInfoLoaded = true;
                        // Buys use red artwork, the 2 variant for three decimals; sells use blue3
                        // or blue2 in the national debt mode by market, else blue2 for three
                        // decimals and plain blue otherwise. priceDigits follows the same split.
                        if (this.entrustType == 0) {
                            if (this.priceDecimals == 3) {
                                this.priceDigits = 3;
                                this.priceUpImage.setBackgroundResource(R.drawable.wt_price_up_red2);
                                this.priceDownImage.setBackgroundResource(R.drawable.wt_price_down_red2);
                            } else {
                                this.priceDigits = 2;
                                this.priceUpImage.setBackgroundResource(R.drawable.wt_price_up_red);
                                this.priceDownImage.setBackgroundResource(R.drawable.wt_price_down_red);
                            }
                        } else if (AppConfig.isSupportNationalDebt() && !TextUtils.isEmpty(this.securityType) && this.securityType.equals("1")) {
                            if (this.marketType.equals("3")) {
                                this.priceDigits = 3;
                                this.priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue3);
                                this.priceDownImage.setBackgroundResource(R.drawable.wt_price_down_blue3);
                            } else {
                                this.priceDigits = 2;
                                this.priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue2);
                                this.priceDownImage.setBackgroundResource(R.drawable.wt_price_down_blue2);
                            }
                        } else if (this.priceDecimals == 3) {
                            this.priceDigits = 3;
                            this.priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue2);
                            this.priceDownImage.setBackgroundResource(R.drawable.wt_price_down_blue2);
                        } else {
                            this.priceDigits = 2;
                            this.priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue);
                            this.priceDownImage.setBackgroundResource(R.drawable.wt_price_down_blue);
                        }
                        reader.close();
                        // A new TechnologyMarket carries decimals, the two prices put in the limit
                        // boxes and the previous close to the chart; a raw 0 shows "--".
                        TechnologyMarket extendData = new TechnologyMarket();
                        extendData.decimalDigits = this.priceDecimals;
                        extendData.openPrice = openPrice;
                        extendData.highPrice = highPrice;
                        this.limitUpText.setText(extendData.openPrice == 0 ? "--" : PriceFormatter.formatPrice(extendData.openPrice, extendData.decimalDigits));
                        this.limitDownText.setText(extendData.highPrice == 0 ? "--" : PriceFormatter.formatPrice(extendData.highPrice, extendData.decimalDigits));
                        extendData.preClose = this.prevClosePrice;
                        extendData.showUnit = Functions.getShowUnit(this.timeStamp);
                        this.dataObservable.notifyObservers(extendData);
                    }
                } else if (body.funcId == 2940) {
                    byte[] data = body.data;
                    if (data != null && data.length > 0) {
                        PacketReader reader = new PacketReader(data);
                        // Layout: a type byte, the last price, eight ignored ints, three more for
                        // type 1, an ignored short, then the level count followed by a price and a
                        // volume int for each level.
                        int secType = reader.readByte();
                        int lastPrice = reader.readIntLE();
                        reader.readIntLE();
                        reader.readIntLE();
                        reader.readIntLE();
                        reader.readIntLE();
                        reader.readIntLE();
                        reader.readIntLE();
                        reader.readIntLE();
                        reader.readIntLE();
                        if (secType == 1) {
                            reader.readIntLE();
                            reader.readIntLE();
                            reader.readIntLE();
                        }
                        reader.readUnsignedShort();
                        int dataCount = reader.readUnsignedShort();
                        String[] buyPrices = new String[dataCount];
                        String[] buyVolumes = new String[dataCount];
                        int[] overLocalNum = new int[dataCount];
                        for (int i = 0; i < dataCount; i++) {
                            int priceInt = reader.readIntLE();
                            int volumeInt = reader.readIntLE();
                            int decimals = this.priceDecimals;
                            String priceText;
                            // Raw prices are scaled integers: 1050 with 2 decimals is already long
                            // enough and becomes "10.50"; 5 with 3 decimals pads to "0005" and
                            // becomes "0.005". Math.abs drops the sign, and a raw 0 shows "--".
                            if (priceInt == 0) {
                                priceText = "--";
                            } else {
                                String digits;
                                // pad with leading zeros until there is a digit before the decimal point
                                for (digits = String.valueOf(Math.abs(priceInt)); digits.length() <= decimals; digits = "0" + digits) {
                                }
                                priceText = decimals == 0 ? digits
                                        : digits.substring(0, digits.length() - decimals) + "." + digits.substring(digits.length() - decimals);
                            }
                            buyPrices[i] = priceText;
                            buyVolumes[i] = String.valueOf(volumeInt);
                            // Red above the previous close, gray equal, down green below; when the
                            // fragment is not attached a lower level keeps 0.
                            if (priceInt > this.prevClosePrice) {
                                overLocalNum[i] = Color.RED;
                            } else if (priceInt == this.prevClosePrice) {
                                overLocalNum[i] = Color.GRAY;
                            } else if (isAdded()) {
                                overLocalNum[i] = getResources().getColor(R.color.dzh_green);
                            }
                        }
                        reader.close();
                        // A stock cleared while the reply was in flight discards the data.
                        if (this.stockCode == null) {
                            return;
                        }
                        if (technologyMarket == null || technologyMarket.decimalDigits == 0) {
                            return;
                        }
                        technologyMarket.lastPrice = lastPrice;
                        // The middle of the level array splits sell side from buy side. With 10
                        // levels, index 4 is taken as sell and 5 as buy. These fields get the
                        // volume strings, not buyPrices; with no levels they stay as they were.
                        if (buyVolumes.length >= 2) {
                            technologyMarket.sellPrice = buyVolumes[(buyVolumes.length / 2) - 1];
                            technologyMarket.buyPrice = buyVolumes[buyVolumes.length / 2];
                        }
                        // The first usable price text fills the field; setText runs
                        // PriceTextWatcher while priceNeedsInit is still true, so the order check
                        // is armed through onPriceChanged.
                        if (this.priceNeedsInit && !"--".equals(technologyMarket.getPriceText())) {
                            this.priceEdit.setText(technologyMarket.getPriceText());
                            this.priceNeedsInit = false;
                        }
                        technologyMarket.showUnit = Functions.getShowUnit(this.timeStamp);
                        this.dataObservable.notifyObservers(technologyMarket);
                    }
                } else if (body.funcId == 2941) {
                    byte[] data = body.data;
                    if (data != null && data.length > 0) {
                        PacketReader reader = new PacketReader(data);
                        // Layout: a type byte, an ignored int, the trade count, then per trade a
                        // time, a direction int, the price and, for type 1, one more int. The
                        // chart's existing list is cleared and refilled rather than replaced.
                        int secType = reader.readByte();
                        reader.readIntLE();
                        int transactionCount = reader.readUnsignedShort();
                        if (technologyMarket == null || technologyMarket.decimalDigits == 0) {
                            return;
                        }
                        List<int[]> transactionList = technologyMarket.tradeList;
                        if (transactionList == null) {
                            transactionList = new ArrayList<>();
                        } else {
                            transactionList.clear();
                        }
                        for (int i = 0; i < transactionCount; i++) {
                            int[] arrayOfInt = new int[3];
                            int deal_time = reader.readIntLE();
                            // An arithmetic shift by 31 keeps only the sign: 5 >> 31 is 0, and
                            // 0x80000005 >> 31 is -1.
                            int type = reader.readIntLE() >> 31;
                            int currentPrice = reader.readIntLE();
                            if (secType == 1) {
                                reader.readIntLE();
                            }
                            arrayOfInt[0] = deal_time;
                            arrayOfInt[1] = currentPrice;
                            arrayOfInt[2] = type;
                            transactionList.add(arrayOfInt);
                        }
                        reader.close();
                        if (this.stockCode == null) {
                            return;
                        }
                        technologyMarket.tradeList = transactionList;
                        technologyMarket.showUnit = Functions.getShowUnit(this.timeStamp);
                        this.dataObservable.notifyObservers(technologyMarket);
                    }
                }
            }
        }
        if (handle == this.stockCodeRequest) {
            Packet2 packet = ((TradeResponse2) response).packet;
            // A failed reply, or one without a code in field 1036, still requests the quote and
            // turns quote polling on.
            if (Packet2.checkConnected(packet, getActivity())) {
                TradeResult result = TradeResult.parse(packet.payload);
                String responseText = DataBuffer.decodeBytes(packet.payload);
                if (!result.isSuccess()) {
                    requestQuote(false);
                    this.priceThread.quoteTickCount = 0;
                    this.priceThread.quoteRequestPending = true;
                    return;
                }
                if (TextUtils.isEmpty(result.getString(0, "1036"))) {
                    requestQuote(false);
                    this.priceThread.quoteTickCount = 0;
                    this.priceThread.quoteRequestPending = true;
                    return;
                }
                String stockName = result.getString(0, "1037");
                if (!TextUtils.isEmpty(stockName)) {
                    this.stockQueryView.setStockName(stockName);
                }
                // Both fields come from 1021 here; only marketCode later follows the spinner.
                this.marketType = result.getString(0, "1021");
                this.marketCode = result.getString(0, "1021");
                boolean isAccountMatched = false;
                if (TradeSession.accountList != null) {
                    // Same backward scan as initContent for this market: a status "1" account
                    // wins, otherwise the lowest-index one remains; isAccountMatched records
                    // whether the market has any account.
                    for (int i = TradeSession.accountList.length - 1; i >= 0; i--) {
                        if (TradeSession.accountList[i][0].equals(this.marketCode)) {
                            String status = TradeSession.accountList[i][2];
                            if (status != null && status.equals("1")) {
                                isAccountMatched = true;
                                this.shareholderAccount = TradeSession.accountList[i][1];
                                break;
                            }
                            this.shareholderAccount = TradeSession.accountList[i][1];
                            isAccountMatched = true;
                        }
                    }
                }
                if (this.presetShareholder != null) {
                    this.shareholderAccount = this.presetShareholder;
                }
                // The spinner moves to the first entry containing the account and this market's
                // name; without one its selection stays.
                ArrayList<String> accountList = this.accountSpinner.getDataList();
                if (!TextUtils.isEmpty(this.shareholderAccount)) {
                    for (int i = 0; i < accountList.size(); i++) {
                        if (accountList.get(i).contains(this.shareholderAccount) && accountList.get(i).contains(TradeSession.getMarketName(this.marketCode))) {
                            this.accountSpinner.setDataList(this.accountSpinner.getDataList(), i, true);
                            break;
                        }
                    }
                }
                // No account for the market while marketType is "22": falls back to a market "3"
                // account by the same scan and selects its entry by the market "3" name.
                if (!isAccountMatched && isCreditAccount()) {
                    if (TradeSession.accountList != null) {
                        for (int i = TradeSession.accountList.length - 1; i >= 0; i--) {
                            if ("3".equals(TradeSession.accountList[i][0])) {
                                String status = TradeSession.accountList[i][2];
                                if (status != null && status.equals("1")) {
                                    this.shareholderAccount = TradeSession.accountList[i][1];
                                    isAccountMatched = true;
                                    break;
                                }
                                this.shareholderAccount = TradeSession.accountList[i][1];
                                isAccountMatched = true;
                            }
                        }
                    }
                    if (this.presetShareholder != null) {
                        this.shareholderAccount = this.presetShareholder;
                    }
                    ArrayList<String> spinnerItems = this.accountSpinner.getDataList();
                    if (!TextUtils.isEmpty(this.shareholderAccount)) {
                        for (int i = 0; i < spinnerItems.size(); i++) {
                            if (spinnerItems.get(i).contains(this.shareholderAccount) && spinnerItems.get(i).contains(TradeSession.getMarketName("3"))) {
                                this.accountSpinner.setDataList(this.accountSpinner.getDataList(), i, true);
                                break;
                            }
                        }
                    }
                }
                if (8704 == AppConfig.getFlag() && !isAccountMatched) {
                    showToast("未开立相应市场股东账户");
                }
                // Decimals come from field 3801 in the raw reply text; the artwork then follows
                // the same rules as for the 2939 packet.
                this.priceDecimals = Functions.parseInt(TradeResult.getField(responseText, "3801"));
                if (this.entrustType == 0) {
                    if (this.priceDecimals == 3) {
                        this.priceDigits = 3;
                        this.priceUpImage.setBackgroundResource(R.drawable.wt_price_up_red2);
                        this.priceDownImage.setBackgroundResource(R.drawable.wt_price_down_red2);
                    } else {
                        this.priceDigits = 2;
                        this.priceUpImage.setBackgroundResource(R.drawable.wt_price_up_red);
                        this.priceDownImage.setBackgroundResource(R.drawable.wt_price_down_red);
                    }
                } else if (AppConfig.isSupportNationalDebt() && !TextUtils.isEmpty(this.securityType) && this.securityType.equals("1")) {
                    if (this.marketType.equals("3")) {
                        this.priceDigits = 3;
                        this.priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue3);
                        this.priceDownImage.setBackgroundResource(R.drawable.wt_price_down_blue3);
                    } else {
                        this.priceDigits = 2;
                        this.priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue2);
                        this.priceDownImage.setBackgroundResource(R.drawable.wt_price_down_blue2);
                    }
                } else if (this.priceDecimals == 3) {
                    this.priceDigits = 3;
                    this.priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue2);
                    this.priceDownImage.setBackgroundResource(R.drawable.wt_price_down_blue2);
                } else {
                    this.priceDigits = 2;
                    this.priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue);
                    this.priceDownImage.setBackgroundResource(R.drawable.wt_price_down_blue);
                }
                // Unless isSpecialBroker is set, field 1181 formatted with those decimals becomes
                // the first price, only when it is positive and no price was filled yet; zero or
                // "--" leaves the field for the quote.
                if (!this.isSpecialBroker) {
                    String newPrice = TradeSession.formatPrice(result.getString(0, "1181"), TradeResult.getField(responseText, "3801"));
                    if (this.priceNeedsInit && !TextUtils.isEmpty(newPrice) && !"--".equals(newPrice) && NumberUtils.signum(NumberUtils.toDouble(newPrice)) == 1) {
                        this.priceEdit.setText(newPrice);
                        this.priceNeedsInit = false;
                    }
                }
                // Quote polling starts here, as in the failure paths above.
                requestQuote(false);
                this.priceThread.quoteTickCount = 0;
                this.priceThread.quoteRequestPending = true;
            }
        }
        if (handle == this.orderRequest) {
            // requestSellable is sent before this reply is checked, so the available text is
            // refreshed even when the check fails.
            requestSellable();
            Packet2 packet = ((TradeResponse2) response).packet;
            if (Packet2.checkConnected(packet, getActivity())) {
                TradeResult result = TradeResult.parse(packet.payload);
                if (!result.isSuccess()) {
                    return;
                }
                if (result.getRowCount() == 0) {
                    return;
                }
                // Field 1061 of the first row is the maximum; the quantity keyboard gets it, with
                // the 200 rounder for credit accounts and the default one otherwise.
                this.availableVolume = result.getString(0, "1061");
                if (this.availableVolume != null) {
                    if (isCreditAccount()) {
                        this.quantityKeyboard.useTwoHundredRounder();
                    } else {
                        this.quantityKeyboard.useDefaultRounder();
                    }
                    this.quantityKeyboard.quantity = NumberUtils.toInt(this.availableVolume);
                }
                // Sells put the keyboard in exact mode and read securityType from field 6001; in
                // the national debt mode both markets set priceDigits to 3 with blue3 or blue2
                // art, and field 6208 gives the occupied days shown beside the price.
                if (this.entrustType == 1) {
                    this.quantityKeyboard.setExactMode(true);
                    this.securityType = Functions.nonNull(result.getString(0, "6001"));
                    if (AppConfig.isSupportNationalDebt() && !TextUtils.isEmpty(this.securityType) && this.securityType.equals("1")) {
                        if (this.marketType.equals("3")) {
                            this.priceDigits = 3;
                            this.priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue3);
                            this.priceDownImage.setBackgroundResource(R.drawable.wt_price_down_blue3);
                        } else {
                            this.priceDigits = 3;
                            this.priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue2);
                            this.priceDownImage.setBackgroundResource(R.drawable.wt_price_down_blue2);
                        }
                    }
                    if (AppConfig.isSupportNationalDebt()) {
                        this.occupiedDays = result.getString(0, "6208");
                        if (!TextUtils.isEmpty(this.occupiedDays)) {
                            this.occupiedDaysText.setVisibility(View.VISIBLE);
                            this.occupiedDaysText.setText("实际占款天数：" + this.occupiedDays + "天");
                        }
                    }
                } else {
                    this.quantityKeyboard.setExactMode(false);
                }
            }
        } else if (handle == this.sellableRequest) {
            // The text is the sell or buy label, the volume and a unit: unitName when given, else
            // "股", or "张" for a sell with securityType "1". Flag 8601 shows the volume through
            // NumberUtils.toInt; a null volume shows "_" in its place.
            Packet2 packet = ((TradeResponse2) response).packet;
            if (Packet2.checkConnected(packet, getActivity())) {
                TradeResult result = TradeResult.parse(packet.payload);
                this.unitName = Functions.nonNull(result.getString(0, "6203"));
                this.availableNum = Functions.nonNull(result.getString(0, "6001"));
                this.availableText.setVisibility(View.VISIBLE);
                if (this.entrustType == 1) {
                    if (this.availableVolume != null) {
                        if (!TextUtils.isEmpty(this.unitName)) {
                            if (AppConfig.getFlag() == 8601) {
                                this.availableText.setText("可卖" + NumberUtils.toInt(this.availableVolume) + this.unitName);
                            } else {
                                this.availableText.setText("可卖" + this.availableVolume + this.unitName);
                            }
                        } else if (TextUtils.isEmpty(this.securityType) || !this.securityType.equals("1")) {
                            if (AppConfig.getFlag() == 8601) {
                                this.availableText.setText("可卖" + NumberUtils.toInt(this.availableVolume) + "股");
                            } else {
                                this.availableText.setText("可卖" + this.availableVolume + "股");
                            }
                        } else if (AppConfig.getFlag() == 8601) {
                            this.availableText.setText("可卖" + NumberUtils.toInt(this.availableVolume) + "张");
                        } else {
                            this.availableText.setText("可卖" + this.availableVolume + "张");
                        }
                    } else if (!TextUtils.isEmpty(this.unitName)) {
                        this.availableText.setText("可卖_" + this.unitName);
                    } else if (TextUtils.isEmpty(this.securityType) || !this.securityType.equals("1")) {
                        this.availableText.setText("可卖_股");
                    } else {
                        this.availableText.setText("可卖_张");
                    }
                } else if (this.availableVolume != null) {
                    if (!TextUtils.isEmpty(this.unitName)) {
                        if (AppConfig.getFlag() == 8601) {
                            this.availableText.setText("可买" + NumberUtils.toInt(this.availableVolume) + this.unitName);
                        } else {
                            this.availableText.setText("可买" + this.availableVolume + this.unitName);
                        }
                    } else if (AppConfig.getFlag() == 8601) {
                        this.availableText.setText("可买" + NumberUtils.toInt(this.availableVolume) + "股");
                    } else {
                        this.availableText.setText("可买" + this.availableVolume + "股");
                    }
                } else if (!TextUtils.isEmpty(this.unitName)) {
                    this.availableText.setText("可买_" + this.unitName);
                } else {
                    this.availableText.setText("可买_股");
                }
            }
        }
        if (handle == this.submitRequest) {
            Packet2 packet = ((TradeResponse2) response).packet;
            if (Packet2.checkConnected(packet, getActivity())) {
                // The submit has been answered, so timeouts no longer warn.
                this.requestState = -1;
                TradeResult result = TradeResult.parse(packet.payload);
                if (result.isSuccess()) {
                    // A success carrying field 1208 is a server prompt: confirming resends the
                    // handle's request data through submitEntrust's second mode, cancelling drops
                    // it.
                    String ret_msg = result.getString(0, "1208");
                    if (ret_msg != null) {
                        BaseDialog confirmDialog = new BaseDialog();
                        confirmDialog.setTitle("提示信息");
                        confirmDialog.content = ret_msg;
                        confirmDialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
                            @Override
                            public final void onListener() {
                                TechnologyEntrust.this.submitEntrust((TradeResult) handle.getData(), null);
                            }
                        });
                        confirmDialog.setCancelButton(getString(R.string.cancel), new BaseDialog.DialogListener() {
                            @Override
                            public final void onListener() {
                            }
                        });
                        confirmDialog.setCancelable(false);
                        confirmDialog.showIfAttached(getActivity());
                        return;
                    }
                    // A plain success shows contract number 1042; confirming clears the code and
                    // reloads holdings.
                    String entrustNo = result.getString(0, "1042");
                    BaseDialog entrustDialog = new BaseDialog();
                    entrustDialog.content = "委托请求提交成功。合同号为：" + entrustNo;
                    entrustDialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
                        @Override
                        public final void onListener() {
                            TechnologyEntrust.this.stockQueryView.clearInput();
                            TechnologyEntrust.this.rowColors.removeAllElements();
                            TechnologyEntrust.this.entrustRows.removeAllElements();
                            TechnologyEntrust.this.detailRows.removeAllElements();
                            TechnologyEntrust.this.entrustAdapter.setData(TechnologyEntrust.this.entrustRows, TechnologyEntrust.this.rowColors);
                            TechnologyEntrust.this.requestHoldings(true);
                        }
                    });
                    entrustDialog.setCancelable(false);
                    entrustDialog.showIfAttached(getActivity());
                    return;
                }
                // On failure, flag 8678 resets the form and puts the typed code back into the
                // query view; then the error goes to TradeSession.handleError with header 6274.
                if (AppConfig.getFlag() == 8678) {
                    resetState();
                    this.stockQueryView.setStockCode(this.stockQueryView.getmEtCode().getText().toString());
                }
                TradeSession.handleError(result.getHeader("6274"), getActivity(), result);
            }
        }
        if (handle == this.holdingsRequest) {
            Packet2 packet = ((TradeResponse2) response).packet;
            if (Packet2.checkConnected(packet, getActivity())) {
                TradeResult result = TradeResult.parse(packet.payload);
                // A failure shows header 21009 as a toast and stops; with no rows the empty image
                // shows and the old rows stay.
                if (!result.isSuccess()) {
                    Toast toast = Toast.makeText(getActivity(), result.getHeader("21009"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                int recordCount = result.getRowCount();
                if (recordCount > 0) {
                    this.nothingImage.setVisibility(View.INVISIBLE);
                    this.rowColors.removeAllElements();
                    this.entrustRows.removeAllElements();
                    this.detailRows.removeAllElements();
                    for (int i = 0; i < recordCount; i++) {
                        // Each row holds one cell per field id, so the adapter sees as many cells
                        // as columnFieldIds has entries.
                        String[] columnValues = new String[this.columnFieldIds.length];
                        String[] detailValues = new String[this.extraFieldIds.length];
                        for (int j = 0; j < this.columnFieldIds.length; j++) {
                            // Field 1320 is a rate and is shown with "%" appended. Missing values
                            // become "", which the sort comparators read as 0.
                            if (this.columnFieldIds[j].equals("1320")) {
                                columnValues[j] = result.getString(i, this.columnFieldIds[j]) == null ? "" : result.getString(i, this.columnFieldIds[j]) + "%";
                            } else {
                                columnValues[j] = result.getString(i, this.columnFieldIds[j]) == null ? "" : result.getString(i, this.columnFieldIds[j]);
                            }
                        }
                        for (int j = 0; j < this.extraFieldIds.length; j++) {
                            detailValues[j] = result.getString(i, this.extraFieldIds[j]) == null ? "" : result.getString(i, this.extraFieldIds[j]);
                        }
                        this.detailRows.add(detailValues);
                        this.entrustRows.add(columnValues);
                    }
                    // Sort column is the 1065 field, falling back to column 1 if absent. As in
                    // valueDescComparator, values are compared as doubles, descending.
                    int rowSortColumn = 1;
                    for (int j = 0; j < this.columnFieldIds.length; j++) {
                        if ("1065".equals(this.columnFieldIds[j])) {
                            rowSortColumn = j;
                            break;
                        }
                    }
                    // detailRows is sorted by its second cell, 1065 in extraFieldIds; when
                    // columnFieldIds also holds 1065, both lists sort on the same values and,
                    // Collections.sort being stable, stay index-aligned.
                    Collections.sort(this.detailRows, valueDescComparator);
                    final int keyColumn = rowSortColumn;
                    Collections.sort(this.entrustRows, new Comparator<String[]>() {
                        @Override
                        public final int compare(String[] left, String[] right) {
                            if (left == null || left.length < 2) {
                                return -1;
                            }
                            if (right == null || right.length < 2) {
                                return 1;
                            }
                            return Double.compare(Functions.parseDouble(right[keyColumn]), Functions.parseDouble(left[keyColumn]));
                        }
                    });
                    // The profit column is where 1064 sits, or 2 if absent; colours are added in
                    // sorted order so rowColors lines up with entrustRows.
                    int profitColumn = 2;
                    for (int i = 0; i < this.columnFieldIds.length; i++) {
                        if ("1064".equals(this.columnFieldIds[i])) {
                            profitColumn = i;
                            break;
                        }
                    }
                    for (int i = 0; i < this.entrustRows.size(); i++) {
                        String profitText = this.entrustRows.get(i)[profitColumn];
                        if (TextUtils.isEmpty(profitText) || profitText.equals("--")) {
                            profitText = "0";
                        }
                        // Empty and "--" read as 0 and show black; "12" is red and "-35.2" gets
                        // market_down_color.
                        double profit = NumberUtils.toDouble(profitText);
                        this.rowColors.add(new Integer(profit == 0.0d ? Color.BLACK : profit > 0.0d ? Color.RED : getResources().getColor(R.color.market_down_color)));
                    }
                    this.entrustAdapter.setData(this.entrustRows, this.rowColors);
                } else {
                    this.nothingImage.setVisibility(View.VISIBLE);
                }
                // Without a 6-digit target the quote is refreshed with a dialog, which sends
                // nothing while no stock is chosen; otherwise the target goes into the query view.
                if (this.targetStockCode == null || this.targetStockCode.length() != 6) {
                    requestQuote(true);
                    return;
                }
                this.stockQueryView.setStockCode(this.targetStockCode);
            }
        }
    }

    @Override
    public void netException(RequestHandle handle, Exception e) {
        // Closes the loading dialog; when the failed request was a submit, the toast asks the user
        // to check the order query, since the order may have been placed.
        getLoadingDialog().dismiss();
        if (this.requestState == 1) {
            postMessage("请求超时，请查看委托查询，确认是否成功提交 。");
        }
        this.requestState = -1;
    }

    @Override
    public final void refresh() {
        switch (this.currentTab) {
            case 0:
                if (!isVisible()) {
                    return;
                }
                this.rowColors.removeAllElements();
                this.entrustRows.removeAllElements();
                this.detailRows.removeAllElements();
                this.entrustAdapter.setData(this.entrustRows, this.rowColors);
                requestHoldings(false);
                return;
            case 1:
                this.selfController.startPolling();
                return;
            default:
                return;
        }
    }

    @Override
    public void handleTimeout(RequestHandle handle) {
        // Handled the same way as netException.
        getLoadingDialog().dismiss();
        if (this.requestState == 1) {
            postMessage("请求超时，请查看委托查询，确认是否成功提交 。");
        }
        this.requestState = -1;
    }

    private void postMessage(final String msg) {
        // runOnUiThread puts the toast on the UI thread whichever thread calls this.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                TechnologyEntrust.this.showToast(msg);
            }
        });
    }

    private boolean isCreditAccount() {
        // Keyed on marketType from the stock info reply, so it is false until that reply arrives.
        return "22".equals(this.marketType);
    }

    @Override
    public void onDestroy() {
        // Self-stock polling is stopped if it was ever started.
        super.onDestroy();
        if (this.selfController != null) {
            this.selfController.stopPolling();
        }
        // Signals the poll thread to exit after its current sleep.
        this.threadStopped = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refresh();
        initContent();
        initKeyboards();
        if (this.quantityKeyboard.isKeyboardShowing()) {
            this.quantityKeyboard.showKeyboard();
        } else if (this.codeKeyboard.isKeyboardShowing()) {
            this.codeKeyboard.showInput();
        }
        if (!TextUtils.isEmpty(this.availableVolume) && !TextUtils.isEmpty(this.stockCode)) {
            this.quantityKeyboard.quantity = NumberUtils.toInt(this.availableVolume);
        }
    }

    // Entrust amount: price times quantity, times 10 when the unit is "手".
    BigDecimal calcAmount(String price, String quantity) {
        // Price "10.50" and quantity "3" give 31.50; with unit "手" the result is 315.00. Callers
        // skip empty text and a lone ".".
        BigDecimal priceValue = new BigDecimal(price.trim());
        BigDecimal quantityValue = new BigDecimal(quantity.trim());
        if (this.unitName != null && this.unitName.equals("手")) {
            return priceValue.multiply(quantityValue).multiply(new BigDecimal("10")).setScale(2, BigDecimal.ROUND_HALF_UP);
        }
        return priceValue.multiply(quantityValue).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    // Converts a value to its base amount according to the trading unit.
    BigDecimal calcUnitAmount(String value) {
        // Only the quantity is used: "5" gives 5000.00 with "手" and 500.00 with "张" or any other
        // unit.
        BigDecimal amount = new BigDecimal(value.trim());
        if (this.unitName.equals("手")) {
            return amount.multiply(new BigDecimal("1000")).setScale(2, BigDecimal.ROUND_HALF_UP);
        }
        if (this.unitName.equals("张")) {
            return amount.multiply(new BigDecimal("100")).setScale(2, BigDecimal.ROUND_HALF_UP);
        }
        return amount.multiply(new BigDecimal("100")).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * The spinner position indexes TradeSession.accountList directly, as the entries were built in
     * that order; null text changes nothing, and marketType is left as is.
     */
    static final class AccountChangeListener implements DropDownEditTextView.OnItemChangeListener {
        final TechnologyEntrust entrust;

        AccountChangeListener(TechnologyEntrust entrust) {
            this.entrust = entrust;
        }

        @Override
        public final void onItemChange(String text, int position) {
            if(text == null) {
            } else {
                this.entrust.marketCode = TradeSession.accountList[position][0];
                this.entrust.shareholderAccount = TradeSession.accountList[position][1];
            }
        }
    }

    static final class CodeTouchListener implements View.OnTouchListener {
        final TechnologyEntrust entrust;

        CodeTouchListener(TechnologyEntrust entrust) {
            this.entrust = entrust;
        }

        /**
         * Shows the custom keyboard, focuses the field and hides the system one; returning false
         * lets the EditText handle the touch too.
         */
        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            if(this.entrust.codeKeyboard != null) {
                this.entrust.codeKeyboard.showInput();
            }

            this.entrust.stockQueryView.getmEtCode().requestFocus();
            Functions.hideSoftKeyboard();
            return false;
        }
    }

    static final class CodeFocusListener implements View.OnFocusChangeListener {
        final TechnologyEntrust entrust;

        CodeFocusListener(TechnologyEntrust entrust) {
            this.entrust = entrust;
        }

        /**
         * Losing focus hides the custom code keyboard; gaining focus does nothing, as the touch
         * listener already shows it.
         */
        @Override
        public final void onFocusChange(View view, boolean hasFocus) {
            if(hasFocus) {
                if(this.entrust.codeKeyboard != null) {
                    return;
                }
            } else if(this.entrust.codeKeyboard != null) {
                this.entrust.codeKeyboard.hideKeyboardView();
            }

        }
    }

    static final class PriceInputFilter implements InputFilter {
        final TechnologyEntrust entrust;

        PriceInputFilter(TechnologyEntrust entrust) {
            this.entrust = entrust;
        }

        /**
         * Returning "" rejects the insertion and null keeps it. With a point, edits before it are
         * refused once five or more digits precede it, and edits after it once priceDigits
         * decimals exist: priceDigits 2 and "12.34" give 5 - 2 = 3 >= 3. Without a point, only "."
         * may go at position 5, so "12345" takes "." but not "6".
         */
        @Override
        public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int dotIndex;
            if((dotIndex = dest.toString().indexOf(".")) >= 0) {
                if(dstart <= dotIndex) {
                    if(dotIndex >= 5) {
                        return "";
                    }
                } else if(dest.length() - dotIndex >= this.entrust.priceDigits + 1) {
                    return "";
                }
            } else if(dstart == 5 && !source.equals(".")) {
                return "";
            }

            return null;
        }
    }

    static final class PriceTextWatcher implements TextWatcher {
        final TechnologyEntrust entrust;

        PriceTextWatcher(TechnologyEntrust entrust) {
            this.entrust = entrust;
        }

        @Override
        public final void afterTextChanged(Editable editable) {
        }

        @Override
        public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        /**
         * Outside the national debt mode the amount follows price times quantity, hidden while
         * either is empty or the price is ".". The order check is then armed whenever
         * priceNeedsInit is true, and afterwards only for buys, whose check sends the price.
         */
        @Override
        public final void onTextChanged(CharSequence text, int start, int before, int count) {
            if(TextUtils.isEmpty(this.entrust.securityType) || !this.entrust.securityType.equals("1")) {
                if(text.length() == 0 || text.toString().equals(".") || this.entrust.quantityEdit.length() == 0) {
                    // INVISIBLE rather than GONE, so it keeps the layout space.
                    this.entrust.availableAmountText.setVisibility(View.INVISIBLE);
                } else {
                    String amount = this.entrust.calcAmount(text.toString(), this.entrust.quantityEdit.getText().toString()).toString();
                    this.entrust.availableAmountText.setVisibility(View.VISIBLE);
                    this.entrust.availableAmountText.setText("\u00a5" + amount);
                }
            }

            if(this.entrust.priceNeedsInit) {
                this.entrust.onPriceChanged();
            } else if(this.entrust.entrustType == 0) {
                this.entrust.priceThread.stepCounter = 0;
                this.entrust.priceThread.orderCheckPending = true;
            }

        }
    }

    static final class QuantityTextWatcher implements TextWatcher {
        final TechnologyEntrust entrust;

        QuantityTextWatcher(TechnologyEntrust entrust) {
            this.entrust = entrust;
        }

        @Override
        public final void afterTextChanged(Editable editable) {
        }

        @Override
        public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        /**
         * Mirrors PriceTextWatcher from the quantity side; in the national debt mode the amount
         * uses the quantity alone, so "10" in "张" shows 1000.00. Quantity edits never arm the
         * order check.
         */
        @Override
        public final void onTextChanged(CharSequence text, int start, int before, int count) {
            String amount;
            if(text.length() == 0 || this.entrust.priceEdit.length() == 0 || this.entrust.priceEdit.getText().toString().equals(".")) {
                this.entrust.availableAmountText.setVisibility(View.INVISIBLE);
            } else {
                if(TextUtils.isEmpty(this.entrust.securityType) || !this.entrust.securityType.equals("1")) {
                    amount = this.entrust.calcAmount(this.entrust.priceEdit.getText().toString(), text.toString()).toString();
                } else {
                    amount = this.entrust.calcUnitAmount(text.toString()).toString();
                }

                this.entrust.availableAmountText.setVisibility(View.VISIBLE);
                this.entrust.availableAmountText.setText("\u00a5" + amount);
            }

        }
    }

    static final class QuantityKeyboardTouchListener implements View.OnTouchListener {
        final TechnologyEntrust entrust;

        QuantityKeyboardTouchListener(TechnologyEntrust entrust) {
            this.entrust = entrust;
        }

        /**
         * Used under flag 8678: shows the numeric keyboard, focuses the field, hides the system
         * keyboard and returns false so the field also gets the touch.
         */
        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            this.entrust.quantityKeyboard.showKeyboard();
            this.entrust.quantityEdit.requestFocus();
            Functions.hideSoftKeyboard();
            return false;
        }
    }

    static final class QuantityTouchListener implements View.OnTouchListener {
        final TechnologyEntrust entrust;

        QuantityTouchListener(TechnologyEntrust entrust) {
            this.entrust = entrust;
        }

        /**
         * Same steps as the flag 8678 listener, but returns true and consumes the touch.
         */
        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            this.entrust.quantityKeyboard.showKeyboard();
            this.entrust.quantityEdit.requestFocus();
            Functions.hideSoftKeyboard();
            return true;
        }
    }

    static final class QuantityFocusListener implements View.OnFocusChangeListener {
        final TechnologyEntrust entrust;

        QuantityFocusListener(TechnologyEntrust entrust) {
            this.entrust = entrust;
        }

        /**
         * Keeps the numeric keyboard in step with the field's focus.
         */
        @Override
        public final void onFocusChange(View view, boolean hasFocus) {
            if(hasFocus) {
                this.entrust.quantityKeyboard.showKeyboard();
            } else {
                this.entrust.quantityKeyboard.hideKeyboard();
            }

        }
    }

    static final class SelfStockUpdateListener implements SelfStockQuoteUpdater.RefreshListener {
        final TechnologyEntrust entrust;

        SelfStockUpdateListener(TechnologyEntrust entrust) {
            this.entrust = entrust;
        }

        @Override
        public final void onNoStocks() {
            this.entrust.selfNothingImage.setVisibility(View.VISIBLE);
        }

        @Override
        public final void onStocksUpdated() {
            this.entrust.positionRecycler.setBackground(null);
            this.entrust.selfEntrustAdapter.notifyDataSetChanged();
            this.entrust.selfNothingImage.setVisibility(View.GONE);
        }
    }

    static final class EntrustConfirmListener implements BaseDialog.DialogListener {
        final TechnologyEntrust entrust;

        EntrustConfirmListener(TechnologyEntrust entrust) {
            this.entrust = entrust;
        }

        @Override
        public final void onListener() {
            if(this.entrust.entrustType == 0 && AppConfig.isNewAppropriateness()) {
                if(AppConfig.getFlag() == 8654) {
                    AppropriatenessManager.getInstance().begin(this.entrust.getActivity(), this.entrust, this.entrust.stockCode, TradeSession.accountList[this.entrust.accountSpinner.getSelectedItemPosition()][0], this.entrust.shareholderAccount, TradeSession.loginType == 1?"22":"1", "33", "0");
                } else {
                    AppropriatenessManager.getInstance().begin(this.entrust.getActivity(), this.entrust, this.entrust.stockCode, TradeSession.accountList[this.entrust.accountSpinner.getSelectedItemPosition()][0], this.entrust.shareholderAccount, TradeSession.loginType == 1?"22":"1", "1", "0");
                }
            } else {
                this.entrust.submitEntrust((TradeResult)null, (String)null);
                if(AppConfig.getFlag() != 8678) {
                    this.entrust.stockQueryView.setStockCode("");
                }
            }

        }
    }

    static final class EntrustCancelListener implements BaseDialog.DialogListener {
        final TechnologyEntrust entrust;

        EntrustCancelListener(TechnologyEntrust entrust) {
            this.entrust = entrust;
        }

        @Override
        public final void onListener() {
        }
    }
}
