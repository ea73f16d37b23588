package com.android.dazhihui.ui.delegate.screen.margin;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.AppSettings;
import com.android.dazhihui.R;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.trade.RecordItem;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.EntrustView;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.SelfStockAdapter;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.SelfStockQuoteUpdater;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.TradeCcAdapter;
import com.android.dazhihui.ui.delegate.view.BuySellFiveWidget;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.delegate.view.minchart.TradeMinChartTreadPrice;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.KeyboardHelper3;
import com.android.dazhihui.ui.widget.NumericKeyboard;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The order form of a credit (margin) account, hosted by TradeEntrustMain (the buy and sell tabs of
 * MarginCommonScreen) under its minute chart; MarginCommonEntrust is the form as MarginCommonScreen2 hosts it.
 * The "type" argument is the margin entrust kind, sent as field 1026: 0 collateral buy (担保品买入),
 * 1 collateral sell (担保品卖出), 2 financing buy (融资买入), 3 short sell (融券卖出), 4 buy to return
 * stock (买券还券), 5 sell to repay (卖券还款). A code asks the trade server for its quote (11102) and the
 * quote server for its five price levels (2939, 2940), the quote for the quantity the account can trade
 * (12124), and the confirmed order goes out as 12026. Below the form the credit holdings (12130; in a buy to
 * return stock the contracts, 12416) show as a table, or as cards in the card view mode, and in the buy kinds
 * the self-selected stocks; a row puts its stock on the form. The form's listeners are the classes beside it
 * (MarginGeneralEntrust*, MarginQuantity*, MarginPriceTagClickListener, MarginStockItemClickListener).
 */
public class MarginGeneralEntrust extends DelegateBaseFragment
        implements TradeStockFuzzyQueryView.StockQueryListener, AppropriatenessManager.AppropriatenessListener {
    private static final String[] MODE_NAMES = {"担保品买入", "担保品卖出", "融资买入", "融券卖出", "买券还券", "卖券还款"};
    /** The table's columns: the holdings (12130), and the contracts a buy to return stock picks from (12416). */
    static final String[] HOLDING_KEYS = {"1037", "1060", "1061", "1062", "1036", "1181", "1065", "1064", "1021", "1019"};
    private static final String[] HOLDING_NAMES = {"证券名称", "持仓", "可用", "成本价", "证券代码", "最新价", "市值", "盈亏", "交易市场", "股东代码"};
    private static final String[] CONTRACT_KEYS = {"1911", "1037", "1036", "1568", "1921"};
    private static final String[] CONTRACT_NAMES = {"合约编号", "证券名称", "证券代码", "未还负债", "利息费用"};
    /** The cards' fields, two to a line: name and value, profit and yield, held and available, cost and latest. */
    private static final String[] CARD_KEYS = {"1037", "1065", "1064", "1320", "1060", "1061", "1062", "1181"};

    /** The code on the form once six digits are entered, else null. */
    public String stockCode;
    /** The host's minute chart: it follows the stock on the form and gets out of the way while a field is used. */
    public EntrustView entrustView;
    int entrustMode;
    /** The trade market (1021) and shareholder account (1019) of the account picked. */
    String accountCode;
    String accountName;
    /** The trade market the quote gives the stock (1021), whose market order types the entrust types list. */
    String queryType;
    /** The quote-code prefix ("SH", "SZ") of a stock picked from a list or the search. */
    String marketType;
    /** The shareholder account of a holding picked from a list: the quote picks that account. */
    String marketCode;
    /** The position kind (6207) of the table row picked, sent with the order. */
    String selectedValue;
    /** What the account can trade at the price (12124's 1462), which the quantity buttons share out. */
    String amountEdit;
    /** The last limit price typed, put back when the order goes from a market order type back to the limit price. */
    String lastPrice;
    /** The entrust type picked: 0 the limit price, else a market order type of the stock's market. */
    int selectedBranchIndex;
    /** Set once the entrust types' list is there: a new account then lists its market's types. */
    boolean loaded;
    /** Broker 8647: each price typed asks the tradable quantity at once rather than after pollState's pause. */
    final boolean autoQuote = AppConfig.getFlag() == 8647;
    /** Broker 8661: a code picked from a list is taken as typed rather than looked up by the search. */
    final boolean quickMode = AppConfig.getFlag() == 8661;
    final PollState pollState = new PollState();
    /** The fields of the table's columns, and of the rows of the cards (stockRows) that their listener reads. */
    String[] columnKeys = HOLDING_KEYS;
    String[] stockRowKeys = {"1036", "1065", "1019", "1021"};
    final Vector<String[]> stockRows = new Vector<>();

    TradeStockFuzzyQueryView stockInput;
    DropDownEditTextView accountSpinner;
    /** The entrust types (委托方式) of the account's market. */
    DropDownEditTextView branchDropDown;
    EditText priceInput;
    EditText countInput;
    TextView availableView;
    TextView amountText;
    TextView contractLabel;
    TextView remarkView;
    View priceMinusButton;
    View pricePlusButton;
    View priceMinusLayout;
    View pricePlusLayout;
    /** The rows of the five sell (1 to 5) and five buy (6 to 10) levels; a row's tag is the view of its price. */
    View quoteView1;
    View quoteView2;
    View quoteView3;
    View quoteView4;
    View quoteView5;
    View quoteView6;
    View quoteView7;
    View quoteView8;
    View quoteView9;
    View quoteView10;
    TableLayoutGroup tableGroup;
    /** The self-selected stocks: their list, its empty sign, its adapter and the quotes that fill it. */
    View stockListBackground;
    View stockListView;
    SelfStockAdapter stockList;
    SelfStockQuoteUpdater selfStockUpdater;
    /** The form's own minute chart, shown when no host chart is there (MarginCommonScreen2). */
    TradeMinChartTreadPrice stockChart;
    KeyboardHelper3 keyboardHelper;
    NumericKeyboard quantityKeypad;
    private BuySellFiveWidget levels;
    TradeCcAdapter cardAdapter;
    private final Vector<String[]> cardRows = new Vector<>();
    private final Vector<Integer> cardColors = new Vector<>();
    private TextView holdingsTab;
    private TextView selfTab;
    private View selfMain;
    private View root;
    private StockVo stockVo;
    private TradeRequest2 quoteRequest;
    private TradeRequest2 countRequest;
    private TradeRequest2 entrustRequest;
    private TradeRequest2 listRequest;

    @Override
    public void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            entrustMode = args.getInt("type", 0);
        }
    }

    final String modeName() {
        return MODE_NAMES[entrustMode >= 0 && entrustMode < MODE_NAMES.length ? entrustMode : 0];
    }

    /** Collateral buy, financing buy and buy to return stock buy; the others sell. */
    final boolean isBuyMode() {
        return entrustMode == 0 || entrustMode == 2 || entrustMode == 4;
    }

    /** Buy to return stock and sell to repay pay a debt back. */
    final boolean isRepayMode() {
        return entrustMode == 4 || entrustMode == 5;
    }

    /** A market order type is picked: the price is not typed. */
    final boolean isReadOnlyMode() {
        return selectedBranchIndex > 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.margin_general_entrust, container, false);
        ((TextView) root.findViewById(R.id.tv_title)).setText(modeName());
        stockInput = (TradeStockFuzzyQueryView) root.findViewById(R.id.tradestock_fuzzyquery);
        stockInput.setAnchorView(root.findViewById(R.id.llCode));
        stockInput.setTradeStockFuzzyQueryListener(this);
        accountSpinner = (DropDownEditTextView) root.findViewById(R.id.sp_account);
        accountSpinner.setEditable(false);
        branchDropDown = (DropDownEditTextView) root.findViewById(R.id.sp_wtsf);
        branchDropDown.setEditable(false);
        loaded = true;
        priceInput = (EditText) root.findViewById(R.id.et_price);
        countInput = (EditText) root.findViewById(R.id.et_num);
        priceInput.setHint(isBuyMode() ? "买入价" : "卖出价");
        countInput.setHint(isBuyMode() ? "买入量" : "卖出量");
        availableView = (TextView) root.findViewById(R.id.tv_ava_num);
        amountText = (TextView) root.findViewById(R.id.tv_tormb);
        contractLabel = (TextView) root.findViewById(R.id.tv_contract);
        remarkView = (TextView) root.findViewById(R.id.tv_remark);
        root.findViewById(R.id.ll_contract).setVisibility(entrustMode == 4 ? View.VISIBLE : View.GONE);
        priceMinusButton = root.findViewById(R.id.img_price_down);
        pricePlusButton = root.findViewById(R.id.img_price_up);
        priceMinusLayout = root.findViewById(R.id.ll_price_down);
        pricePlusLayout = root.findViewById(R.id.ll_price_up);
        levels = (BuySellFiveWidget) root.findViewById(R.id.bsfw);
        levels.setBuySellType(isBuyMode() ? 0 : 1);
        quoteView1 = levels.findViewById(R.id.llSell_1);
        quoteView2 = levels.findViewById(R.id.llSell_2);
        quoteView3 = levels.findViewById(R.id.llSell_3);
        quoteView4 = levels.findViewById(R.id.llSell_4);
        quoteView5 = levels.findViewById(R.id.llSell_5);
        quoteView6 = levels.findViewById(R.id.llBuy_1);
        quoteView7 = levels.findViewById(R.id.llBuy_2);
        quoteView8 = levels.findViewById(R.id.llBuy_3);
        quoteView9 = levels.findViewById(R.id.llBuy_4);
        quoteView10 = levels.findViewById(R.id.llBuy_5);
        tableGroup = (TableLayoutGroup) root.findViewById(R.id.ll_old_table);
        stockListBackground = root.findViewById(R.id.rv);
        stockListView = root.findViewById(R.id.ivSelfNothing);
        selfMain = root.findViewById(R.id.llSelfMain);
        holdingsTab = (TextView) root.findViewById(R.id.tvCapital);
        selfTab = (TextView) root.findViewById(R.id.tvSelf);
        stockChart = (TradeMinChartTreadPrice) root.findViewById(R.id.tmctr);
        stockChart.setVisibility(entrustView == null ? View.VISIBLE : View.GONE);
        keyboardHelper = new KeyboardHelper3(root, getActivity(), stockInput.getmEtCode());
        quantityKeypad = new NumericKeyboard(root, getActivity(), countInput, root.findViewById(R.id.ll_trade_entrust));

        cardAdapter = new TradeCcAdapter(getActivity());
        cardAdapter.setData(cardRows, cardColors);
        RecyclerView cardList = (RecyclerView) root.findViewById(R.id.rvCc);
        cardList.setLayoutManager(new LinearLayoutManager(getActivity()));
        cardList.setAdapter(cardAdapter);
        stockList = new SelfStockAdapter(getActivity());
        stockList.onItemClickListener = new MarginStockItemClickListener(this);
        ((RecyclerView) stockListBackground).setLayoutManager(new LinearLayoutManager(getActivity()));
        ((RecyclerView) stockListBackground).setAdapter(stockList);
        selfStockUpdater = new SelfStockQuoteUpdater(new MarginGeneralEntrustRefreshListener(this));
        stockChart.setOnGetMinChartData(new MarginGeneralEntrustChartListener(this));
        levels.setClickListener(new MarginPriceTagClickListener(this));
        priceInput.setOnFocusChangeListener(new MarginGeneralEntrustPriceFocusListener(this));
        root.findViewById(R.id.btnFour).setOnClickListener(new MarginQuantityOneClickListener(this));
        root.findViewById(R.id.btnHalf).setOnClickListener(new MarginQuantityTwoClickListener(this));
        root.findViewById(R.id.btnThree).setOnClickListener(new MarginQuantityThreeClickListener(this));
        root.findViewById(R.id.btnAll).setOnClickListener(new MarginQuantityFourClickListener(this));
        bindListeners();
        priceMinusLayout.setOnClickListener(v -> stepPrice(-1));
        pricePlusLayout.setOnClickListener(v -> stepPrice(1));
        root.findViewById(R.id.llCapitalTab).setOnClickListener(v -> showTab(false));
        root.findViewById(R.id.llSelfTab).setOnClickListener(v -> showTab(true));
        // as on the stock form, only the buy kinds offer the self-selected stocks beside the holdings
        root.findViewById(R.id.lTab).setVisibility(isBuyMode() ? View.VISIBLE : View.GONE);
        holdingsTab.setText(entrustMode == 4 ? "合约" : "持仓");
        Button entrustButton = (Button) root.findViewById(R.id.btn_entrust);
        entrustButton.setText(modeName());
        entrustButton.setOnClickListener(v -> confirmEntrust());
        clearFields();
        loadAccounts();
        showTab(false);
        requestData();
        return root;
    }

    /**
     * A MarginCommonScreen opened for one stock ("scode" and "saccount", which it keeps in stockCode and account: a
     * credit order's 撤单并买入 / 撤单并卖出) starts with that stock on the form, in that shareholder account, once.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof MarginCommonScreen && !TextUtils.isEmpty(((MarginCommonScreen) getActivity()).stockCode)) {
            MarginCommonScreen host = (MarginCommonScreen) getActivity();
            marketCode = host.account;
            stockInput.setStockCode(host.stockCode);
            host.stockCode = null;
        }
    }

    /** The listeners of this form's fields; MarginCommonEntrust puts its own on the same fields. */
    void bindListeners() {
        accountSpinner.setOnItemChangeListener(new MarginGeneralEntrustBranchChangeListener(this));
        branchDropDown.setOnItemChangeListener(new MarginGeneralEntrustDropDownListener(this));
        stockInput.getmEtCode().setOnTouchListener(new MarginGeneralEntrustCodeTouchListener(this));
        stockInput.getmEtCode().setOnFocusChangeListener(new MarginGeneralEntrustCodeFocusListener(this));
        priceInput.addTextChangedListener(new MarginGeneralEntrustPriceWatcher(this));
        countInput.addTextChangedListener(new MarginGeneralEntrustCountWatcher(this));
        countInput.setOnTouchListener(new MarginGeneralEntrustCountTouchListener(this));
        countInput.setOnFocusChangeListener(new MarginGeneralEntrustCountFocusListener(this));
        tableGroup.setOnTableLayoutClickListener(new MarginGeneralEntrustTableClickListener(this));
        cardAdapter.onItemClickListener = new MarginGeneralEntrustItemClickListener(this);
    }

    /** The listener of the order's confirmation. */
    BaseDialog.DialogListener confirmListener() {
        return new MarginGeneralEntrustConfirmListener(this);
    }

    private void loadAccounts() {
        ArrayList<String> list = new ArrayList<>();
        if (TradeSession.accountList != null) {
            for (String[] account : TradeSession.accountList) {
                list.add(TradeSession.getMarketName(account[0]) + " " + account[1]);
            }
        }
        accountSpinner.setDataList(list, list.isEmpty() ? -1 : 0, true);
    }

    /** The entrust types of a trade market: the limit price, then the market's market order types. */
    final ArrayList<String> entrustTypeNames(String market) {
        ArrayList<String> names = new ArrayList<>();
        names.add("限价委托");
        for (String name : TradeSession.getMarketOrderTypeNames(market, queryType)) {
            names.add(name);
        }
        return names;
    }

    /** The holdings (table or cards, as the view mode has it), or the self-selected stocks of the buy kinds. */
    private void showTab(boolean self) {
        boolean cards = AppSettings.getInstance().viewMode == ViewMode.NEW;
        tableGroup.setVisibility(!self && !cards ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.ll_table).setVisibility(!self && cards ? View.VISIBLE : View.GONE);
        selfMain.setVisibility(self ? View.VISIBLE : View.GONE);
        int blue = getResources().getColor(R.color.bule_color);
        int text = getResources().getColor(R.color.textColor);
        holdingsTab.setTextColor(self ? text : blue);
        selfTab.setTextColor(self ? blue : text);
        if (self) {
            selfStockUpdater.startPolling();
        } else {
            selfStockUpdater.stopPolling();
        }
    }

    /** A stock picked from the search list: its code, and the market of its quote code. */
    @Override
    public void onStockSelected(RecordItem item, boolean selectThroughClick) {
        marketType = item.code.length() > 2 ? item.code.substring(0, 2) : null;
        stockCode = Functions.removeMarketPrefix(item.code);
        AppropriatenessManager.getInstance().reset();
        queryQuote();
    }

    @Override
    public void onCodeEntered(String code) {
        stockCode = code;
        AppropriatenessManager.getInstance().reset();
        queryQuote();
    }

    @Override
    public void onCodeIncomplete() {
        clearInputs();
        AppropriatenessManager.getInstance().reset();
    }

    @Override
    public void onInputChanged(CharSequence s) {
    }

    /** Empties the form: code, price, quantity and what comes with the stock. */
    public void clearEntrust() {
        stockInput.clearInput();
        clearInputs();
    }

    /** Takes the stock off the form (the code field stays as it is). */
    void clearInputs() {
        stockCode = null;
        stockVo = null;
        queryType = null;
        marketType = null;
        marketCode = null;
        selectedValue = null;
        lastPrice = null;
        priceInput.setText("");
        countInput.setText("");
        resetInputs();
        clearFields();
        levels.resetView();
        if (entrustMode == 4) {
            MarginCommonEntrust.contractNo = null;
            MarginCommonEntrust.entrustNo = null;
            MarginCommonEntrust.remark = null;
            contractLabel.setText("合约号:");
            remarkView.setText("");
        }
        if (entrustView != null) {
            entrustView.onRefresh();
        }
    }

    /** Forgets the tradable quantity. */
    void resetInputs() {
        amountEdit = null;
        quantityKeypad.quantity = 0;
    }

    /** The tradable quantity's line before it is known. */
    void clearFields() {
        availableView.setText(availableLabel() + "_股");
    }

    private String availableLabel() {
        return isBuyMode() ? entrustMode == 2 ? "可融" : "可买" : "可卖";
    }

    /** Closes the system keyboard: the form's fields type on its own keyboards. */
    void prepareInput() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Functions.hideSoftKeyboard();
    }

    /** The amount of an order, price times quantity, to the cent. */
    final BigDecimal calculateAmount(String price, String count) {
        return new BigDecimal(price).multiply(new BigDecimal(count)).setScale(2, RoundingMode.HALF_UP);
    }

    /** The price one tick (0.01, or 0.001 for a stock quoted to three places) up or down. */
    private void stepPrice(int direction) {
        if (stockCode == null || isReadOnlyMode()) {
            return;
        }
        boolean fine = stockVo != null && stockVo.getmDecimalLen() == 3;
        double price = Functions.parseDouble(priceInput.getText().toString()) + direction * (fine ? 0.001 : 0.01);
        priceInput.setText(DrawUtils.formatDecimal(Math.max(0, price), fine ? "0.000" : "0.00"));
    }

    /** The host's refresh: the quote of the stock on the form and the holdings again. */
    @Override
    public void refresh() {
        super.refresh();
        queryQuote();
        requestData();
    }

    /** The host set another stock (or came back): the form starts over. */
    @Override
    public void refreshAfterStockChange() {
        if (stockInput != null) {
            clearEntrust();
        }
    }

    /** Back closes the quantity keyboard, then the code keyboard, and only then the screen. */
    @Override
    public void handleBackPressed() {
        if (quantityKeypad != null && quantityKeypad.isKeyboardShowing()) {
            quantityKeypad.hideKeyboard();
        } else if (keyboardHelper != null && keyboardHelper.isKeyboardShowing()) {
            keyboardHelper.hideKeyboardView();
        } else {
            super.handleBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        pollState.count = 0;
        root.postDelayed(pollState, 500);
        // an appropriateness check that left the screen (to sign or test) goes on when it comes back
        if (AppConfig.isNewAppropriateness() && AppropriatenessManager.getInstance().isBoundTo(this)
                && AppropriatenessManager.getInstance().waitingForReturn) {
            AppropriatenessManager.getInstance().proceed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        root.removeCallbacks(pollState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        selfStockUpdater.stopPolling();
    }

    private void queryQuote() {
        if (!TradeSession.isLoggedIn() || stockCode == null || stockCode.length() != 6) {
            return;
        }
        TradeResult request = TradeSession.createRequest("11102").put("1003", TextUtils.isEmpty(marketType) ? "0" : marketType)
                .put("1036", stockCode);
        quoteRequest = new TradeRequest2(new Packet2[] {new Packet2(request.getBytes())});
        registRequestListener(quoteRequest);
        sendRequest(quoteRequest, true);
    }

    /** The quantity the account can trade at the price (or at the market). */
    void refreshQuote() {
        pollState.active = false;
        if (!TradeSession.isLoggedIn() || stockCode == null || accountName == null || accountCode == null) {
            return;
        }
        TradeResult request = TradeSession.createRequest("12124").put("1019", accountName).put("1021", accountCode)
                .put("1036", stockCode).put("1041", isReadOnlyMode() ? "" : priceInput.getText().toString())
                .put("1026", String.valueOf(entrustMode));
        countRequest = new TradeRequest2(new Packet2[] {new Packet2(request.getBytes())});
        registRequestListener(countRequest);
        sendRequest(countRequest, false);
    }

    /** The five sell and buy levels of the stock (2939 for its name and decimals, 2940 for the levels). */
    private void requestLevels() {
        String code = TextUtils.isEmpty(marketType) ? Functions.buildMarketCode(stockCode, queryType) : marketType + stockCode;
        PacketWriter[] writers = {new PacketWriter(2939), new PacketWriter(2940)};
        writers[0].writeString(code);
        writers[1].writeString(code);
        PacketRequest request = new PacketRequest(writers);
        registRequestListener(request);
        sendRequest(request, false);
    }

    /** The list below the form: the holdings, or the contracts that a buy to return stock repays. */
    void requestData() {
        if (!TradeSession.isLoggedIn() || tableGroup == null) {
            return;
        }
        boolean contracts = entrustMode == 4 && AppSettings.getInstance().viewMode != ViewMode.NEW;
        columnKeys = contracts ? CONTRACT_KEYS : HOLDING_KEYS;
        tableGroup.setHeaderColumn(contracts ? CONTRACT_NAMES : HOLDING_NAMES);
        listRequest = new TradeRequest2(new Packet2[] {new Packet2(TradeSession.createRequest(contracts ? "12416" : "12130").getBytes())});
        registRequestListener(listRequest);
        sendRequest(listRequest, false);
    }

    /** Checks the form (code, price and quantity are all needed) and asks the user to confirm. */
    final void confirmEntrust() {
        if (quantityKeypad.isKeyboardShowing()) {
            quantityKeypad.hideKeyboard();
        }
        if (stockCode == null || stockCode.length() != 6 || (!isReadOnlyMode() && priceInput.length() == 0)
                || countInput.length() == 0 || accountName == null) {
            Toast.makeText(getActivity(), "　　股票代码、价格、数量都必须填写。", Toast.LENGTH_SHORT).show();
            return;
        }
        DialogModel model = DialogModel.create();
        model.add("股东账号:", accountName);
        model.add("证券代码:", stockCode);
        model.add("证券名称:", stockInput.getStockName());
        model.add("委托价格:", isReadOnlyMode() ? branchDropDown.getCurrentItem() : priceInput.getText().toString());
        model.add("委托数量:", countInput.getText().toString());
        if (entrustMode == 4 && !TextUtils.isEmpty(MarginCommonEntrust.contractNo)) {
            model.add("合约编号:", MarginCommonEntrust.contractNo);
        }
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle("您确认" + modeName() + "吗？");
        dialog.setListItems(model.getTableList());
        dialog.setConfirmButton(getString(R.string.confirm), confirmListener());
        dialog.setCancelButton(getString(R.string.cancel), cancelListener());
        dialog.showIfAttached(getActivity());
    }

    /** The listener of the confirmation's cancel, which only closes it. */
    BaseDialog.DialogListener cancelListener() {
        return null;
    }

    /**
     * Sends the order on the form, with fields (those of an order sent again) and the number of the
     * appropriateness check it passed (6225), where given.
     */
    final void submitOrder(HashMap<String, String> fields, String checkResult) {
        if (!TradeSession.isLoggedIn() || stockCode == null || accountName == null) {
            return;
        }
        TradeResult request = TradeSession.createRequest("12026").put("1019", accountName).put("1021", accountCode)
                .put("1036", stockCode).put("1041", isReadOnlyMode() ? "" : priceInput.getText().toString())
                .put("1040", countInput.getText().toString()).put("1026", String.valueOf(entrustMode));
        if (isReadOnlyMode()) {
            request.put("1213", TradeSession.getMarketOrderTypes(accountCode, queryType)[selectedBranchIndex - 1]);
        }
        if (!TextUtils.isEmpty(selectedValue)) {
            request.put("6207", selectedValue);
        }
        if (entrustMode == 4 && !TextUtils.isEmpty(MarginCommonEntrust.entrustNo)) {
            request.put("1221", MarginCommonEntrust.entrustNo);
        }
        if (checkResult != null) {
            request.put("6225", checkResult);
        }
        if (fields != null) {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                request.put(field.getKey(), field.getValue());
            }
        }
        entrustRequest = new TradeRequest2(new Packet2[] {new Packet2(request.getBytes())});
        registRequestListener(entrustRequest);
        sendRequest(entrustRequest, true);
    }

    /** The appropriateness check passed: the order goes with its number. */
    @Override
    public void onSuccess(String result) {
        submitOrder(null, result);
        stockInput.clearInput();
    }

    @Override
    public void onFailure() {
        promptTrade("网络或接口异常，适当性检查中断");
    }

    @Override
    public void handleResponse(RequestHandle request, Response response) {
        super.handleResponse(request, response);
        if (getActivity() == null) {
            return;
        }
        if (!(response instanceof TradeResponse2)) {
            if (response instanceof ResponsePacket) {
                showLevels(((ResponsePacket) response).body);
            }
            return;
        }
        Packet2 packet = ((TradeResponse2) response).packet;
        if (!Packet2.checkConnected(packet, getActivity())) {
            return;
        }
        TradeResult result = TradeResult.parse(packet.payload);
        if (!result.isSuccess()) {
            promptTrade(result.getMessage());
            return;
        }
        if (request == quoteRequest) {
            showQuote(result);
        } else if (request == countRequest) {
            amountEdit = result.getString(0, "1462");
            quantityKeypad.quantity = NumberUtils.toInt(amountEdit);
            availableView.setText(availableLabel() + (TextUtils.isEmpty(amountEdit) ? "_" : amountEdit) + "股");
        } else if (request == entrustRequest) {
            BaseDialog dialog = new BaseDialog();
            dialog.content = "委托请求提交成功。合同号为：" + Functions.nonNull(result.getString(0, "1042"));
            dialog.setConfirmButton(getString(R.string.confirm), null);
            dialog.showIfAttached(getActivity());
            clearEntrust();
            requestData();
        } else if (request == listRequest) {
            showList(result);
        }
    }

    /** The quote: the stock's name and market, that market's account, and the latest price if none is typed. */
    private void showQuote(TradeResult result) {
        String name = result.getString(0, "1037");
        if (name != null) {
            stockInput.setStockName(name);
        }
        queryType = result.getString(0, "1021");
        int pick = -1;
        for (int i = 0; TradeSession.accountList != null && i < TradeSession.accountList.length; i++) {
            if (TradeSession.accountList[i][0].equals(queryType) && (pick < 0 || TradeSession.accountList[i][1].equals(marketCode))) {
                pick = i;
            }
        }
        if (pick >= 0) {
            // the account's listener takes the account and lists its market's entrust types
            accountSpinner.setDataList(accountSpinner.getDataList(), pick, true);
        }
        String price = result.getString(0, "1181");
        if (!isReadOnlyMode() && priceInput.length() == 0 && !TextUtils.isEmpty(price)) {
            priceInput.setText(price);
        }
        if (entrustView != null) {
            entrustView.onShow();
        }
        requestLevels();
        refreshQuote();
    }

    /** A packet of the quote server: the stock (2939) for the charts, or its five levels (2940). */
    private void showLevels(ResponsePacket.ResponseBody body) {
        if (body == null || body.data == null || body.data.length == 0 || stockCode == null) {
            return;
        }
        PacketReader reader = new PacketReader(body.data);
        if (body.funcId == 2939) {
            String market = reader.readString();
            String name = reader.readString();
            reader.readByte();
            int decimals = reader.readByte();
            reader.readUnsignedShort();
            stockVo = new StockVo(name, market, 1, false);
            stockVo.setCp(reader.readIntLE());
            stockVo.setZtTradeValue(reader.readIntLE());
            stockVo.setDtTradeValue(reader.readIntLE());
            stockVo.setUnit(decimals);
            stockVo.setmDecimalLen(decimals);
            if (entrustView != null) {
                entrustView.onStockChanged(stockVo);
            } else {
                stockChart.startLoading(stockVo);
            }
        } else if (body.funcId == 2940 && stockVo != null) {
            // the latest price and eight more values (three more after a 1), then the levels' prices and volumes
            int skip = reader.readByte() == 1 ? 12 : 9;
            for (int i = 0; i < skip; i++) {
                reader.readIntLE();
            }
            reader.readUnsignedShort();
            int[] levelData = new int[2 * reader.readUnsignedShort()];
            for (int i = 0; i < levelData.length; i++) {
                levelData[i] = reader.readIntLE();
            }
            stockVo.set2940DealsData(levelData);
            levels.setData(stockVo);
        }
        reader.close();
    }

    /** The holdings (or contracts) in the table, the cards and stockRows. */
    private void showList(TradeResult result) {
        saveResult(result, 0);
        List<TableLayoutGroup.TableRow2> rows = new ArrayList<>();
        stockRows.clear();
        cardRows.clear();
        cardColors.clear();
        for (int i = 0; i < result.getRowCount(); i++) {
            TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
            row.values = fields(result, i, columnKeys);
            row.colors = new int[columnKeys.length];
            for (int j = 0; j < columnKeys.length; j++) {
                row.colors[j] = Color.BLACK;
                if (columnKeys[j].equals("1021")) {
                    row.values[j] = TradeSession.getMarketName(row.values[j]);
                }
            }
            row.stockCode = result.getString(i, "1036");
            rows.add(row);
            stockRows.add(fields(result, i, stockRowKeys));
            cardRows.add(fields(result, i, CARD_KEYS));
            double profit = Functions.parseDouble(result.getString(i, "1064"));
            cardColors.add(profit > 0 ? getResources().getColor(R.color.trade_buy_color)
                    : profit < 0 ? getResources().getColor(R.color.market_down_color) : Color.BLACK);
        }
        tableGroup.refreshData(rows, 0);
        cardAdapter.setData(cardRows, cardColors);
    }

    private static String[] fields(TradeResult result, int row, String[] keys) {
        String[] values = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            values[i] = Functions.nonNull(result.getString(row, keys[i]));
        }
        return values;
    }

    /**
     * The pause before the tradable quantity is asked again after a price is typed: it ticks every
     * 500 ms while the form is shown, and once active, its fourth tick (about 2 s) asks.
     */
    final class PollState implements Runnable {
        int count;
        boolean active;

        @Override
        public void run() {
            count++;
            if (active && count >= 4) {
                refreshQuote();
            }
            root.postDelayed(this, 500);
        }
    }
}
