/*
 * Drives a buy or sell order screen for five-digit stock codes traded through Shanghai or Shenzhen
 * connect accounts and priced in HKD, with a position table and a watch-list tab below the form.
 * readArguments fixes the side and market; onCreateView wires the views, loads shareholder
 * accounts and tick rules, and asks for positions. Typing the fifth code digit sends a code check
 * whose reply fills the name, lot size and rate, auto-fills the price and starts a quote loop that
 * re-posts itself through quoteHandler. Price edits recompute the tick from priceRules and
 * re-query the available quantity, and confirming snapshots the order, may run an appropriateness
 * check, then sends it. Every reply returns through handleResponse, which tells requests apart by
 * comparing them with the stored request fields, and emptying the code box resets the whole form
 * through its text watcher.
 */
package com.android.dazhihui.ui.delegate.screen.ggtnew;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.delegate.screen.ggt.GhGgtAuthorityActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock2;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.EntrustView;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.SelfStockAdapter;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.SelfStockQuoteUpdater;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.TradeCcAdapter;
import com.android.dazhihui.ui.delegate.view.MarketPriceListWidget;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.KeyboardHelper3;
import com.android.dazhihui.ui.widget.NumericKeyboard;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class GgtEntrustNew extends DelegateBaseFragment {
    /** Hands the appropriateness check's outcome to onCheckFailed, onCheckPassed and onCheckError. */
    final AppropriatenessManager.AppropriatenessListener appropriatenessListener = new AppropriatenessManager.AppropriatenessListener() {
        @Override
        public void showMessage(String message) {
            // A message from the check ends the attempt: onCheckFailed shows it and clears the
            // code box, which resets the whole form through the code watcher.
            onCheckFailed(message);
        }

        @Override
        public void onSuccess(String result) {
            // The check's result string is handed on as the key id that sendEntrustRequest
            // attaches under field 6225.
            onCheckPassed(result);
        }

        @Override
        public void onFailure() {
            // A network or interface failure only shows a message; the form and the order snapshot
            // are left as they are.
            onCheckError();
        }
    };

    /**
     * Custom keypad bound to numEdit. clearInput zeroes its quantity and the balance reply sets it
     * from the available amount, switching on exact mode for selling. It is created at the very
     * end of onCreateView, after clearInput has already run once, which is why clearInput and
     * onBackPressed check it for null.
     */
    NumericKeyboard numericKeyboard;
    /**
     * Custom keyboard for codeEdit; onCreateView turns the system soft keyboard off for that box,
     * so this helper is how codes get typed.
     */
    KeyboardHelper3 keyboardHelper;
    /**
     * Assigned from outside this class; every use here checks it for null and forwards chart
     * expansion, form refresh and the loaded stock to it.
     */
    public EntrustView entrustView;
    private View leftPanel;

    /**
     * refresh and onStart branch on it; it becomes 1 only inside switchTab(1), which creates
     * selfStockUpdater before setting it.
     */
    private int currentTab = 0; // 0=资金, 1=自选
    private int blueColor;
    private int textColor;

    // === Views ===
    private View rootView;
    private View tradeContent;
    private View entrustLayout;
    /**
     * Quote panel whose text views double as inputs: the quantity steppers read its lot size,
     * updateTotalAmount reads its rate, and the 2940 auto-fill reads back its best buy and sell
     * prices.
     */
    MarketPriceListWidget priceListWidget;
    DropDownEditTextView accountSpinner;

    // === Code input ===
    private LinearLayout codeLayout;
    EditText codeEdit;
    TextView stockNameText;

    // === Order panel ===
    EditText priceEdit;
    private ImageView priceUpButton;
    private ImageView priceDownButton;
    private ImageView numUpButton;
    private ImageView numDownButton;
    EditText numEdit;
    TextView availableText;
    private Button entrustButton;
    DropDownEditTextView entrustTypeSpinner;
    private Button allButton;
    private Button halfButton;
    private Button thirdButton;
    private Button quarterButton;
    private TextView totalAmountText;

    // === Bottom area ===
    private ImageView emptyImage;
    private View selfIndicator;
    /**
     * Adapter and updater are both built lazily on the first switch to the watch-list tab and kept
     * for later switches.
     */
    SelfStockAdapter selfStockAdapter;
    RecyclerView selfStockRecycler;
    ImageView selfEmptyImage;
    private SelfStockQuoteUpdater selfStockUpdater;

    // === Position table ===
    private LinearLayout tableLayout;
    private View tableHeader;
    private View capitalIndicator;
    private RecyclerView ccRecycler;
    private LinearLayout capitalTabLayout;
    private LinearLayout selfTabLayout;
    private LinearLayout selfMainLayout;
    private TextView capitalTabText;
    private TextView selfTabText;
    private TextView headerText1;
    private TextView headerText2;
    private TextView headerText3;
    private TextView headerText4;
    /**
     * Display rows for the position table, one string per rowFieldIds entry; colorList holds one
     * text colour per row in the same order, and both are handed to tableAdapter together.
     */
    private Vector<String[]> tableRows;
    /**
     * Per-row values for sideFieldIds, rebuilt with tableRows from each position reply and sorted
     * separately by the value at index 1.
     */
    Vector<String[]> sideRows;
    private TradeCcAdapter tableAdapter;

    // === Trade state ===
    int buySellType = 0; // 0=买入, 1=卖出
    /**
     * Also written as the market int by putMarketParam, and mapped to market codes "17" and "21"
     * when filtering accounts and checking codes.
     */
    int shSzType; // 0=沪, 1=深
    /**
     * Rows are read as [0] market code, [1] shareholder account and [2] a flag compared with "1".
     * Row order matches the account spinner, so getSelectedItemPosition indexes this array
     * directly.
     */
    String[][] accountList;
    /**
     * Text handed over by the host activity. fillAccounts selects the first label containing it,
     * and while it is set the code check reply leaves the account choice alone; clearInput nulls
     * it.
     */
    String accountFilter;
    /**
     * Labels pair with rowFieldIds by index; onCreateView may replace both from the "12655"
     * dictionary section, and the header shows them two per cell.
     */
    private String[] headerLabels = {"名称", "市值", "盈亏", "收益率", "持仓", "可用", "成本",
            "现价"};
    private String[] rowFieldIds = {"1037", "1065", "1064", "1320", "1060",
            "1061", "1062", "1181"};
    /**
     * Values kept per position row in sideRows; index 1 holds the same field the table is sorted
     * by.
     */
    private String[] sideFieldIds = {"1036", "1065", "1019", "1021"};
    /**
     * While true, the code check reply starts the quote loop and requestQuotePacket keeps polling
     * after the static info has arrived.
     */
    private boolean realtimeQuote = true;

    // === Stock quote ===
    private int decimalLen; // 小数位数
    private int stockKind;
    private String stockCodeResult;// 股票代码
    private String stockNameResult;// 股票名称
    /**
     * Raw, unscaled integer from the 2939 reply; 2940 level prices are compared with it directly,
     * before any formatting.
     */
    private int prevClose; // 昨收价
    private String prevCloseText; // 格式化后的昨收价文本
    private String limitUpText;
    String stockCode;
    private StockVo selectedStock;
    /**
     * Price handed over by the host activity; it is put into priceEdit only when tick rules were
     * already cached during onCreateView.
     */
    private String pendingPrice;

    // === Handlers ===
    QuoteHandler quoteHandler;

    // === Requests ===
    PacketRequest quoteRequest;
    private TradeRequest2 accountListRequest;
    TradeRequest2 codeCheckRequest;
    private TradeRequest2 accountCheckRequest;
    private TradeRequest2 balanceRequest;
    private TradeRequest2 tradeModeRequest;
    private TradeRequest2 entrustRequest;

    // === Price rules ===
    String[][] priceRules;
    /**
     * Counts trade-mode replies; handlePriceRules stops at the third, so the fallback between
     * markets cannot bounce requests forever. Nothing in this class resets it.
     */
    private int pricePollCount;

    // === Misc ===
    private Vector<Integer> colorList;
    /**
     * Market code from the code check reply; requestQuotePacket calls trim on it, which relies on
     * the quote loop being started from that reply.
     */
    private String accountMarket;

    // === Flags ===
    boolean priceEdited = false;
    /**
     * Last price written by auto-fill; it is assigned before each setText so the price watcher can
     * tell its own writes from the user's typing.
     */
    String lastAutoPrice = "";
    /**
     * False until a 2939 reply is parsed; it decides whether requestQuotePacket asks for the
     * static info packet again.
     */
    private boolean stockInfoLoaded = false;

    // === Entrust state ===
    private int orderDirection = 0; // 0=买入, 1=卖出
    private String orderPriceText = "";
    private String orderQtyText = "";
    String orderStockCode = "";
    /**
     * Incremented before each send and sent as field 1396. clearInput zeroes it, so onCheckPassed
     * and the confirm dialog save and restore it around the clear that follows sending; after any
     * other reset the next order sends 1.
     */
    int orderSeq = 0;
    String lastPriceText = "";
    private String cachedText = "";
    /**
     * The first price change after a reset queries the available quantity at once; later buy-side
     * changes go through the two-second debounce.
     */
    boolean firstPriceInput = true;

    // === Price step ===
    String zxjcValue = "0";
    String priceStep = "0";

    // === Available quantity timer ===
    Handler priceQueryHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            GgtEntrustNew.this.queryAvailableQty();
        }
    };

    /**
     * Last quantity from the balance reply, null after clearInput. The confirm dialog warns when
     * the order exceeds it, and sell-side auto-fill queries it while it is still empty.
     */
    String availableQty;

    /**
     * One instance serves the price and quantity steppers, the order button and both tabs; ids it
     * does not handle fall to default and do nothing.
     */
    final class ClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_entrust: {
                    //点击下单
                    if (GgtEntrustNew.this.numericKeyboard.isKeyboardShowing()) {
                        GgtEntrustNew.this.numericKeyboard.hideKeyboard();
                    }
                    GgtEntrustNew.this.confirmEntrust();
                    return;
                }
                case R.id.btn_clear: {
                    //清空输入框
                    GgtEntrustNew.this.clearCodeInput();
                    return;
                }
                case R.id.img_price_down: {
                    // Both values come from the last updatePriceStep run by the price watcher;
                    // with no matching rule the button breaks out to default and does nothing.
                    if (GgtEntrustNew.this.zxjcValue.equals("0")) {
                        break;
                    }
                    if (GgtEntrustNew.this.priceStep.equals("0")) {
                        break;
                    }

                    // An empty box or "--" counts as 0, so the BigDecimal helpers always receive a
                    // number here.
                    String priceText = "0";
                    if (!GgtEntrustNew.this.priceEdit.getText().toString().equals("")
                            && !GgtEntrustNew.this.priceEdit.getText().toString().equals("--")) {
                        priceText = GgtEntrustNew.this.priceEdit.getText().toString();
                    }

                    // Operation 2 makes a price sitting exactly on a band boundary take the lower
                    // band's tick. With bands 0.25–0.50 at 0.005 and 0.50–10.00 at 0.010, a price
                    // of 0.50 steps down to 0.495.
                    GgtEntrustNew.this.updatePriceStep(2);
                    String priceReduced = subtractDecimal(priceText, GgtEntrustNew.this.priceStep).toString();
                    // Clamped so stepping down from less than one tick shows 0 instead of a
                    // negative price; e.g. 0.003 minus 0.005 gives 0.
                    if (Float.parseFloat(priceReduced) < 0f) {
                        priceReduced = "0";
                    }
                    GgtEntrustNew.this.priceEdit.setText(priceReduced);
                    GgtEntrustNew.this.priceEdit.setSelection(priceReduced.length());
                    return;
                }
                case R.id.img_price_up: {
                    if (GgtEntrustNew.this.zxjcValue.equals("0")) {
                        break;
                    }
                    if (GgtEntrustNew.this.priceStep.equals("0")) {
                        break;
                    }

                    String priceText = "0";
                    if (!GgtEntrustNew.this.priceEdit.getText().toString().equals("")
                            && !GgtEntrustNew.this.priceEdit.getText().toString().equals("--")) {
                        priceText = GgtEntrustNew.this.priceEdit.getText().toString();
                    }

                    // Operation 1 takes the upper band's tick at a boundary: with the bands above,
                    // 0.50 steps up by 0.010 to 0.51. There is no upper clamp.
                    GgtEntrustNew.this.updatePriceStep(1);
                    String priceIncreased = addDecimal(priceText, GgtEntrustNew.this.priceStep).toString();
                    GgtEntrustNew.this.priceEdit.setText(priceIncreased);
                    GgtEntrustNew.this.priceEdit.setSelection(priceIncreased.length());
                    return;
                }
                case R.id.iv_num_down: {
                    //委托数量减
                    if (GgtEntrustNew.this.priceListWidget.getmMbgsTv().getText().toString().equals("")) {
                        return;
                    }

                    int currentQty = 0;
                    if (!GgtEntrustNew.this.numEdit.getText().toString().equals("")) {
                        currentQty = Integer.parseInt(GgtEntrustNew.this.numEdit.getText().toString());
                    }

                    // Steps down by one lot and clamps at 0: 500 with a lot of 200 gives 300,
                    // while 100 gives 0.
                    int lotSize = Integer.parseInt(GgtEntrustNew.this.priceListWidget.getmMbgsTv().getText().toString());
                    int newQty = currentQty - lotSize;
                    if (newQty < 0) {
                        newQty = 0;
                    }

                    GgtEntrustNew.this.numEdit.setText(String.valueOf(newQty));
                    GgtEntrustNew.this.numEdit.setSelection(String.valueOf(newQty).length());
                    return;
                }
                case R.id.iv_num_up: {
                    // Adds one lot with no upper limit; an empty box plus a lot of 200 gives 200.
                    if (!GgtEntrustNew.this.priceListWidget.getmMbgsTv().getText().toString().equals("")) {
                        int currentQty = 0;
                        if (!GgtEntrustNew.this.numEdit.getText().toString().equals("")) {
                            currentQty = Integer.parseInt(GgtEntrustNew.this.numEdit.getText().toString());
                        }
                        int lotSize = Integer.parseInt(GgtEntrustNew.this.priceListWidget.getmMbgsTv().getText().toString());
                        int newQty = currentQty + lotSize;
                        GgtEntrustNew.this.numEdit.setText(String.valueOf(newQty));
                        GgtEntrustNew.this.numEdit.setSelection(String.valueOf(newQty).length());
                        return;
                    }
                    return;
                }
                case R.id.llCapitalTab: {
                    //资金选项卡
                    GgtEntrustNew.this.switchTab(0);
                    return;
                }
                case R.id.llSelfTab: {
                    //自选选项卡
                    GgtEntrustNew.this.switchTab(1);
                    return;
                }
                default:
                    break;
            }
        }
    }


    /**
     * Per-show setup: clears the code box, reloads positions, then takes any code, account and
     * price handed over by the host activity. The reload happens only once onCreateView has
     * created the three table vectors.
     */
    @Override
    public final void startRequests() {
        super.startRequests();
        // Clearing runs before the hand-off is read because the code watcher's reset nulls
        // stockCode and accountFilter.
        this.clearCodeInput();
        if (this.colorList != null) {
            if (this.tableRows != null) {
                if (this.sideRows != null) {
                    this.colorList.removeAllElements();
                    this.tableRows.removeAllElements();
                    this.sideRows.removeAllElements();
                    this.tableAdapter.setData(this.tableRows, this.colorList);
                    // The position reply writes stockCode back into codeEdit, which is how a
                    // handed-over code reaches the form and triggers its code check.
                    this.requestAccountList();
                }
            }
        }

        TradeCommonStock2 activity = (TradeCommonStock2) this.getActivity();
        if (activity.stockCode != null) {
            this.stockCode = activity.stockCode;
            this.accountFilter = activity.account;
            this.pendingPrice = activity.price;

            // 清除父Activity传入的交易参数
            activity.stockCode = null;
            activity.account = null;
            activity.price = null;
            activity.amount = null;
        }

        if (this.keyboardHelper != null) {
            this.keyboardHelper.hideKeyboardView();
        }

    }

    /**
     * 清空交易输入
     */
    final void clearInput() {
        // Resets every per-stock value so the next code starts from scratch: priceEdited and
        // firstPriceInput go back to their start values so auto-fill and the immediate balance
        // query run again. orderSeq is zeroed here too, which is why the send paths restore it.
        if (this.numericKeyboard != null) {
            this.numericKeyboard.quantity = 0;
        }
        this.selectedStock = null;
        this.availableQty = null;
        this.stockNameText.setText("");
        this.priceEdit.setText("");
        this.numEdit.setText("");
        this.availableText.setText("");
        this.totalAmountText.setText("");
        this.totalAmountText.setVisibility(View.INVISIBLE);
        this.priceListWidget.clearValues();
        this.stockCode = null;
        this.lastPriceText = "";
        this.cachedText = "";
        this.lastAutoPrice = "";
        this.priceEdited = false;
        this.orderSeq = 0;
        this.accountFilter = null;
        this.firstPriceInput = true;
        this.stockInfoLoaded = false;
        this.limitUpText = null;
        this.decimalLen = 0;
        this.prevClose = 0;
        this.prevCloseText = null;
        if (this.entrustView != null) {
            this.entrustView.onRefresh();
        }

        // The placeholder label matches the side until the balance reply fills in the real amount.
        if (this.buySellType == 1) {
            this.availableText.setText("可卖_股");
        } else {
            this.availableText.setText("可买_股");
        }

        this.availableText.setVisibility(View.VISIBLE);
    }

    /**
     * 查询可交易数量（可买/可卖）
     */
    final void queryAvailableQty() {
        // Needs a shareholder account, a complete five-character code and a logged-in session;
        // otherwise the label keeps its placeholder.
        if (this.accountList == null || this.accountList.length == 0) {
            return;
        }
        if (this.stockCode == null || this.stockCode.length() != 5) {
            return;
        }

        if (!TradeSession.isLoggedIn()) {
            return;
        }

        // Side codes "54" and "55" select the buy or sell quantity; the current price text goes
        // into field 1041, so the answer depends on the price and is re-asked when it changes.
        String direction = this.buySellType == 0 ? "54" : "55";
        // Account and shareholder come from the spinner row, which lines up with accountList
        // because fillAccounts builds the labels in the same order.
        String account = this.accountList[this.accountSpinner.getSelectedItemPosition()][0];
        String shareholder = this.accountList[this.accountSpinner.getSelectedItemPosition()][1];

        TradeResult request = TradeSession.create("12124");
        request.put("1026", direction).put("1021", account).put("1019", shareholder)
                .put("1036", this.stockCode).put("1041", this.priceEdit.getText().toString())
                .put("2315", "3");

        this.balanceRequest = new TradeRequest2(new Packet2[]{new Packet2(request.build())});
        this.registRequestListener(this.balanceRequest);
        this.sendRequest(this.balanceRequest);
    }

    /**
     * Writes the screen's market int (shSzType, 0 or 1) under field 6738; shared by the tick rule
     * request and the code check.
     */
    public static void putMarketParam(int i, TradeResult tradeResult) {
        tradeResult.putInt("6738", i);
    }

    /**
     * 获取价格档位规则
     */
    final void requestTradeMode(int marketType) {
        // Skipped when not logged in; the code watcher asks again on the next complete code while
        // priceRules is still null.
        if (!TradeSession.isLoggedIn()) {
            return;
        }

        TradeResult request = TradeSession.create("12678");
        request.put("6028", "2").put("2315", "3");
        putMarketParam(marketType, request);

        this.tradeModeRequest = new TradeRequest2(new Packet2[]{new Packet2(request.build())});
        // The market rides on the request so the reply handler knows which market's rules came
        // back, even after a fallback request for the other market.
        this.tradeModeRequest.data = marketType;
        this.registRequestListener(this.tradeModeRequest);
        this.sendRequest(this.tradeModeRequest);
    }

    /**
     * Only message 0 matters. requestQuotePacket posts it after every send, giving a poll every
     * AppState refresh interval; the loop ends when removeMessages(0) runs or requestQuotePacket
     * returns before sending.
     */
    final class QuoteHandler extends Handler {

        QuoteHandler() {
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                GgtEntrustNew.this.requestQuotePacket();
            }
        }
    }

    /**
     * Builds spinner labels as market name plus shareholder account in the same order as accounts,
     * so spinner positions index accountList. With an account filter the first label containing it
     * is selected, e.g. filter "654321" over accounts 123456 and 654321 selects index 1; no match
     * keeps 0. A null array empties the spinner.
     */
    private void fillAccounts(String[][] accounts) {
        int selectedIndex = 0;
        if (accounts != null) {
            ArrayList<String> accountNames = new ArrayList<>();
            int i = 0;
            while (i < accounts.length) {
                String marketName = TradeSession.marketName(accounts[i][0]);
                String holder = marketName + " " + accounts[i][1];
                accountNames.add(holder);
                ++i;
            }
            this.accountSpinner.setDataList(accountNames, 0, true);
            if (this.accountFilter != null) {
                for (int j = 0; j < accounts.length; ++j) {
                    if (accountNames.get(j).contains(this.accountFilter)) {
                        selectedIndex = j;
                        break;
                    }
                }
                this.accountSpinner.setDataList(this.accountSpinner.getDataList(), selectedIndex, true);
            }
        } else {
            this.accountSpinner.setDataList(new ArrayList<String>(), 0, true);
        }
    }

    /**
     * 请求持仓列表
     */
    private void requestAccountList() {
        // Despite the account wording, the reply is the position list that fills the table below
        // the form; it is also re-sent after each successful order.
        TradeResult request = TradeSession.create("12654");
        request.put("1206", "").put("1277", "");
        // The market int is 4 on the Shenzhen screen and 1 otherwise, a different encoding from
        // putMarketParam.
        int market = this.shSzType == 1 ? 4 : 1;
        request.putInt("1026", market).put("2315", "3");
        this.accountListRequest = new TradeRequest2(new Packet2[]{new Packet2(request.build())});
        this.registRequestListener(this.accountListRequest);
        this.sendRequest(this.accountListRequest);
    }

    /**
     * 显示警告提示
     * 0：请输入代码、委托价格、数量
     * 1：请输入代码
     * 2：没有股东信息
     */
    private void showWarning(int warningCode) {
        // Unknown codes show nothing.
        switch (warningCode) {
            case 0:
                Toast.makeText(getActivity(), "请输入股票代码、价格和数量。", Toast.LENGTH_SHORT).show();
                return;
            case 1:
                Toast.makeText(getActivity(), "请输入5位股票代码。", Toast.LENGTH_SHORT).show();
                return;
            case 2:
                Toast.makeText(getActivity(), "没有股东账号，无法完成委托。", Toast.LENGTH_SHORT).show();
                return;
            default:
                return;
        }
    }

    /**
     * 切换选项卡
     */
    private void switchTab(int tabIndex) {
        // Tab 0 shows the position table and stops watch-list polling; tab 1 shows the watch list
        // and starts it.
        this.currentTab = tabIndex;
        switch (tabIndex) {
            case 0:
                //点击资金选项
                this.capitalTabText.setTextColor(this.blueColor);
                this.capitalIndicator.setBackgroundColor(this.blueColor);
                this.selfTabText.setTextColor(this.textColor);
                this.selfIndicator.setBackground(null);
                this.tableLayout.setVisibility(View.VISIBLE);
                this.selfMainLayout.setVisibility(View.GONE);
                if (this.selfStockUpdater != null) {
                    this.selfStockUpdater.stopPolling();
                    return;
                }
                return;
            case 1:
                //点击自选选项
                this.capitalTabText.setTextColor(this.textColor);
                this.capitalIndicator.setBackground(null);
                this.selfTabText.setTextColor(this.blueColor);
                this.selfIndicator.setBackgroundColor(this.blueColor);
                this.tableLayout.setVisibility(View.GONE);
                this.selfMainLayout.setVisibility(View.VISIBLE);

                // The updater is filtered to this screen's market and built once; its callbacks
                // swap between the list and the empty-list image.
                if (this.selfStockUpdater == null) {
                    this.selfStockUpdater = new SelfStockQuoteUpdater(
                            new SelfStockQuoteUpdater.RefreshListener() {

                                @Override
                                public final void onStocksUpdated() {
                                    GgtEntrustNew.this.selfStockRecycler.setBackground(null);
                                    GgtEntrustNew.this.selfStockAdapter.refreshStocks();
                                    GgtEntrustNew.this.selfEmptyImage.setVisibility(
                                            View.GONE);
                                }

                                @Override
                                public final void onNoStocks() {
                                    //自选股列表为空时显示提示图片
                                    GgtEntrustNew.this.selfEmptyImage.setVisibility(View.VISIBLE);
                                }
                            });
                    this.selfStockUpdater.filterByMarket = true;
                    this.selfStockUpdater.marketType = this.shSzType;
                }

                // Created once and reused on later switches; item clicks go to
                // SelfStockItemClickListener.
                if (this.selfStockAdapter == null) {
                    this.selfStockAdapter = new SelfStockAdapter(this.getActivity(), this.shSzType);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
                    this.selfStockRecycler.setLayoutManager(layoutManager);
                    this.selfStockRecycler.setAdapter(this.selfStockAdapter);
                    this.selfStockAdapter.onItemClickListener = new SelfStockItemClickListener(this);
                }

                // Polling restarts on every switch to this tab, and onStop or a switch back to tab
                // 0 stops it.
                this.selfStockUpdater.startPolling();
                return;
        }

    }

    /**
     * No guard for empty or "--" input, so callers pass numeric text; the price stepper
     * substitutes "0" first. BigDecimal keeps ticks exact, e.g. 0.1 plus 0.2 is 0.3.
     */
    public static BigDecimal addDecimal(String first, String second) {
        return new BigDecimal(first).add(new BigDecimal(second));
    }

    public static BigDecimal subtractDecimal(String first, String second) {
        // An empty or "--" operand is taken as 1.00: subtractDecimal("--", "0.01") gives 0.99 and
        // subtractDecimal("2.5", "") gives 1.5. updatePriceStep relies on this when a rule bound
        // is missing.
        BigDecimal minuend;
        if (!TextUtils.isEmpty(first) && !first.equals("--")) {
            minuend = new BigDecimal(first);
        } else {
            minuend = new BigDecimal("1.00");
        }

        if (!TextUtils.isEmpty(second) && !second.equals("--")) {
            return minuend.subtract(new BigDecimal(second));
        }
        return minuend.subtract(new BigDecimal("1.00"));
    }

    /**
     * 请求最新行情
     */
    public final void requestQuotePacket() {
        // Sends the quote packets for the current code and schedules the next poll; returning
        // early before the schedule is what lets the loop stop.
        if (!TradeSession.isLoggedIn()) {
            return;
        }

        String qualifiedCode = this.stockCode;
        if (qualifiedCode == null) {
            return;
        }

        // The code is prefixed by the market the code check reported: "17" gives "HH01234", "21"
        // gives "HZ01234", anything else sends the bare code.
        String quoteCode = this.accountMarket.trim().equals("17") ? "HH" + qualifiedCode : this.accountMarket.trim().equals("21") ? "HZ" + qualifiedCode : qualifiedCode;

        PacketWriter[] arrPacket;
        // Until a 2939 reply has been parsed both the static info (2939) and the live levels
        // (2940) are asked for; afterwards only 2940, and only while realtimeQuote is set.
        if (!this.stockInfoLoaded) {
            arrPacket = new PacketWriter[2];
            arrPacket[0] = new PacketWriter(2939);
            arrPacket[0].writeString(quoteCode);
            arrPacket[1] = new PacketWriter(2940);
            arrPacket[1].writeString(quoteCode);
        } else {
            if (!this.realtimeQuote) {
                return;
            }

            arrPacket = new PacketWriter[1];
            arrPacket[0] = new PacketWriter(2940);
            arrPacket[0].writeString(quoteCode);
        }

        this.quoteRequest = new PacketRequest(arrPacket);
        this.registRequestListener(this.quoteRequest);
        this.sendRequest(this.quoteRequest);
        // Scheduled after every send, so the loop keeps running until the code changes or the
        // fragment stops.
        this.quoteHandler.sendEmptyMessageDelayed(0, AppState.getInstance().getRefreshSeconds() * 1000);
    }

    /**
     * 清除股票代码输入
     */
    final void clearCodeInput() {
        // Emptying the box fires the code watcher, which nulls stockCode, calls clearInput and
        // stops the quote loop, so many callers use this as the full form reset.
        this.codeEdit.setText("");
    }

    private void updatePriceStep(int operation) {
        // Finds the tick for the current price. Operation 0 comes from the price watcher, 1 from
        // the up button and 2 from the down button; 0 and 1 behave the same, and the operation
        // only matters when the price sits on an inner band boundary.
        this.zxjcValue = "0";
        if (this.priceEdit.getText().toString().equals("")) {
            return;
        }

        String currentPrice = this.priceEdit.getText().toString();
        String zxjcFlag = "0";
        String resultStep = "0";
        int lowestIndex = 0;
        int highestIndex = 0;

        // 第一步：查找价格所在区间 (下限, 上限)
        if (this.priceRules != null) {
            for (int i = 0; i < this.priceRules.length; ++i) {
                BigDecimal diffLower = subtractDecimal(currentPrice, this.priceRules[i][0]);
                BigDecimal diffUpper = subtractDecimal(currentPrice, this.priceRules[i][1]);
                // Strictly inside a band wins at once: with bands 0.25–0.50 and 0.50–10.00, a
                // price of 0.30 takes the first band's tick whatever the operation.
                if (diffLower.doubleValue() > 0.0 && diffUpper.doubleValue() < 0.0) {
                    zxjcFlag = this.priceRules[i][2];
                    break;
                }
            }
        }

        // 如果找到匹配的价格区间
        if (!zxjcFlag.equals("0")) {
            this.zxjcValue = zxjcFlag;
            this.priceStep = this.zxjcValue;
            return;
        }

        // 第二步：查找最低的区间下限和最高的区间上限
        String lowestBound = "";
        String highestBound = "";
        if (this.priceRules != null) {
            for (int j = 0; j < this.priceRules.length; ++j) {
                if (j == 0) {
                    lowestBound = this.priceRules[j][0];
                    highestBound = this.priceRules[j][1];
                }
                // Tracks the smallest lower bound and largest upper bound across all bands with
                // their row indexes; the first row seeds both values.
                if (subtractDecimal(lowestBound, this.priceRules[j][0]).doubleValue() > 0.0) {
                    lowestBound = this.priceRules[j][0];
                    lowestIndex = j;
                }
                if (subtractDecimal(highestBound, this.priceRules[j][1]).doubleValue() < 0.0) {
                    highestBound = this.priceRules[j][1];
                    highestIndex = j;
                }
            }
        }

        // 第三步：检查价格是否等于整体边界
        if (subtractDecimal(currentPrice, lowestBound).doubleValue() == 0.0) {
            if (this.priceRules != null && this.priceRules.length > 0) {
                zxjcFlag = this.priceRules[lowestIndex][2];
            }
        } else if (subtractDecimal(currentPrice, highestBound).doubleValue() == 0.0) {
            if (this.priceRules != null && this.priceRules.length > 0) {
                zxjcFlag = this.priceRules[highestIndex][2];
            }
        }

        // 如果在边界找到匹配
        if (!zxjcFlag.equals("0")) {
            this.zxjcValue = zxjcFlag;
            this.priceStep = this.zxjcValue;
            return;
        }

        // 第四步：根据操作类型查找步长
        if (this.priceRules != null) {
            int upperMatched = 0;
            int lowerMatched = 0;
            // Reached only for an inner boundary or a price outside every band. The first test
            // matches the band where the price is the lower bound, the second the band where it is
            // the upper bound.
            for (int k = 0; k < this.priceRules.length; ++k) {
                BigDecimal diffLower = subtractDecimal(currentPrice, this.priceRules[k][0]);
                BigDecimal diffUpper = subtractDecimal(currentPrice, this.priceRules[k][1]);
                if (diffLower.doubleValue() >= 0.0
                        && diffUpper.doubleValue() < 0.0) {
                    // For a step down the lower-bound match only fills zxjcValue; priceStep comes
                    // from the band where the price is the upper bound. At 0.50 zxjcValue becomes
                    // 0.010 and priceStep 0.005.
                    if (operation != 0 && operation != 1) {
                        this.zxjcValue = this.priceRules[k][2];
                        if (upperMatched != 0) {
                            break;
                        }
                        lowerMatched = 1;
                    } else {
                        resultStep = this.priceRules[k][2];
                        this.zxjcValue = resultStep;
                        break;
                    }
                }
                diffLower = subtractDecimal(currentPrice, this.priceRules[k][0]);
                diffUpper = subtractDecimal(currentPrice, this.priceRules[k][1]);
                // For operations 0 and 1 the loop has already broken at the lower-bound match, so
                // this upper-bound match matters mainly for step-down.
                if (diffLower.doubleValue() > 0.0
                        && diffUpper.doubleValue() <= 0.0) {
                    resultStep = this.priceRules[k][2];
                    if (lowerMatched != 0) {
                        break;
                    }
                    upperMatched = 1;
                }
            }
        }

        // 最后返回找到的步长
        if (!resultStep.equals("0")) {
            this.priceStep = resultStep;
        }
    }

    /**
     * Determines if the string is empty or "--", returning true or false
     *
     * @param value String to be tested
     * @return Returns true or false depending on whether or not the
     * string is empty or "--"
     */
    private static boolean isEmptyOrDash(String value) {
        if (TextUtils.isEmpty(value) || value.equals("--")) {
            return true;
        }
        return false;
    }

    /**
     * Wires the screen once: finds the views, disables the system keyboard for the code box,
     * attaches watchers and listeners, styles for the side, then loads accounts, order types, tick
     * rules and positions.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.trade_entrust_layout, container, false);
        this.tradeContent = this.rootView.findViewById(R.id.trade_content);
        this.entrustLayout = this.rootView.findViewById(R.id.ll_trade_entrust);
        this.leftPanel = this.rootView.findViewById(R.id.content1);
        this.priceListWidget = (MarketPriceListWidget) this.rootView.findViewById(R.id.mplw);
        ((LinearLayout) this.rootView.findViewById(R.id.content2)).setVisibility(View.GONE);
        ((LinearLayout) this.rootView.findViewById(R.id.content3)).setVisibility(View.VISIBLE);
        ((RelativeLayout) this.rootView.findViewById(R.id.rl_zdt)).setVisibility(View.GONE);

        //初始化views，获取控件的引用
        {
            //初始化views
            this.accountSpinner = (DropDownEditTextView) this.rootView.findViewById(R.id.sp_account);
            ((LinearLayout) this.rootView.findViewById(R.id.llCode)).setVisibility(View.GONE);
            this.codeLayout = (LinearLayout) this.rootView.findViewById(R.id.ggt_code_layout);
            this.codeLayout.setVisibility(View.VISIBLE);
            this.codeEdit = (EditText) this.rootView.findViewById(R.id.ggt_et_code);
            this.stockNameText = (TextView) this.rootView.findViewById(R.id.ggt_tv_name);
            this.priceEdit = (EditText) this.rootView.findViewById(R.id.et_price);
            this.priceUpButton = (ImageView) this.rootView.findViewById(R.id.img_price_up);
            this.priceDownButton = (ImageView) this.rootView.findViewById(R.id.img_price_down);
            this.numUpButton = (ImageView) this.rootView.findViewById(R.id.iv_num_up);
            this.numDownButton = (ImageView) this.rootView.findViewById(R.id.iv_num_down);
            this.numEdit = (EditText) this.rootView.findViewById(R.id.et_num);
            this.availableText = (TextView) this.rootView.findViewById(R.id.tv_ava_num);
            this.entrustButton = (Button) this.rootView.findViewById(R.id.btn_entrust);
            this.entrustTypeSpinner = (DropDownEditTextView) this.rootView.findViewById(R.id.sp_ggt_wtsf);
            this.allButton = (Button) this.rootView.findViewById(R.id.btnAll);
            this.halfButton = (Button) this.rootView.findViewById(R.id.btnHalf);
            this.thirdButton = (Button) this.rootView.findViewById(R.id.btnThree);
            this.quarterButton = (Button) this.rootView.findViewById(R.id.btnFour);
            this.totalAmountText = (TextView) this.rootView.findViewById(R.id.tv_tormb);
            this.allButton = (Button) this.rootView.findViewById(R.id.btnAll);
            this.halfButton = (Button) this.rootView.findViewById(R.id.btnHalf);
            this.thirdButton = (Button) this.rootView.findViewById(R.id.btnThree);
            this.quarterButton = (Button) this.rootView.findViewById(R.id.btnFour);
            this.emptyImage = (ImageView) this.rootView.findViewById(R.id.img_nothing);
            this.entrustLayout = this.rootView.findViewById(R.id.ll_trade_entrust);
            this.capitalTabLayout = (LinearLayout) this.rootView.findViewById(R.id.llCapitalTab);
            this.selfTabLayout = (LinearLayout) this.rootView.findViewById(R.id.llSelfTab);
            this.selfMainLayout = (LinearLayout) this.rootView.findViewById(R.id.llSelfMain);
            this.capitalTabText = (TextView) this.rootView.findViewById(R.id.tvCapital);
            this.selfTabText = (TextView) this.rootView.findViewById(R.id.tvSelf);
            this.headerText1 = (TextView) this.rootView.findViewById(R.id.tv_1);
            this.headerText2 = (TextView) this.rootView.findViewById(R.id.tv_2);
            this.headerText3 = (TextView) this.rootView.findViewById(R.id.tv_3);
            this.headerText4 = (TextView) this.rootView.findViewById(R.id.tv_4);
            this.capitalIndicator = this.rootView.findViewById(R.id.vCapital);
            this.selfIndicator = this.rootView.findViewById(R.id.vSelf);
            this.selfEmptyImage = (ImageView) this.rootView.findViewById(R.id.ivSelfNothing);
            this.selfStockRecycler = (RecyclerView) this.rootView.findViewById(R.id.rv);
            this.ccRecycler = (RecyclerView) this.rootView.findViewById(R.id.rvCc);
            this.tableLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_table);
            this.tableHeader = this.rootView.findViewById(R.id.lTab);
            // 禁用代码输入框的系统软键盘
            if (Build.VERSION.SDK_INT <= 10) {
                this.codeEdit.setInputType(InputType.TYPE_NULL);
            } else {
                this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                Method method = null;
                try {
                    method = EditText.class.getMethod("setShowSoftInputOnFocus",
                            Boolean.TYPE);
                } catch (Exception ex) {
                    try {
                        method = EditText.class.getMethod("setSoftInputShownOnFocus",
                                Boolean.TYPE);
                    } catch (NoSuchMethodException e) {

                    }
                }

                if (method != null) {
                    method.setAccessible(false);
                    try {
                        method.invoke(this.codeEdit, Boolean.valueOf(false));
                    } catch (Exception ex) {
                        this.codeEdit.setInputType(InputType.TYPE_NULL);
                    }
                } else {
                    this.codeEdit.setInputType(InputType.TYPE_NULL);
                }
            }

        }

        this.accountSpinner.setOnItemChangeListener(
                new DropDownEditTextView.OnItemChangeListener() {

                    @Override
                    public final void onItemChange(String item, int position) {
                        if (item == null) {
                            return;
                        }
                    }
                });

        //输入框限制5个字符
        this.codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        this.codeEdit.addTextChangedListener(
                new TextWatcher() {

                    @Override
                    public final void afterTextChanged(Editable s) {
                    }

                    @Override
                    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public final void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Any length other than five clears the stock, resets the form and stops
                        // the quote loop, so deleting one digit drops all stock data.
                        if (s.length() != 5) {
                            GgtEntrustNew.this.stockCode = null;
                            GgtEntrustNew.this.clearInput();
                            GgtEntrustNew.this.quoteHandler.removeMessages(0);
                            return;
                        }

                        // The system keyboard is closed as soon as the code is complete.
                        GgtEntrustNew.this.stockCode = s.toString();
                        ((InputMethodManager) GgtEntrustNew.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(GgtEntrustNew.this.codeEdit.getWindowToken(), 0);
                        if (GgtEntrustNew.this.stockCode == null) {
                            return;
                        }

                        if (!TradeSession.isLoggedIn()) {
                            return;
                        }

                        // Asks for the tick rules if none are cached yet; that reply re-writes the
                        // code box, which repeats this check.
                        if (GgtEntrustNew.this.priceRules == null) {
                            GgtEntrustNew.this.requestTradeMode(GgtEntrustNew.this.shSzType);
                        }

                        // Market code "21" on the Shenzhen screen and "17" otherwise; the reply's
                        // field 1021 later drives the quote prefix and account choice.
                        String codeMarket = GgtEntrustNew.this.shSzType == 1 ? "21" : "17";
                        TradeResult builder = TradeSession.create("12670");
                        builder.put("1036", GgtEntrustNew.this.stockCode).put("1021", codeMarket).put("2315", "3");
                        GgtEntrustNew.putMarketParam(GgtEntrustNew.this.shSzType, builder);

                        GgtEntrustNew.this.codeCheckRequest = new TradeRequest2(
                                new Packet2[]{new Packet2(builder.build())});
                        GgtEntrustNew.this.registRequestListener(
                                GgtEntrustNew.this.codeCheckRequest);
                        GgtEntrustNew.this.sendRequest(GgtEntrustNew.this.codeCheckRequest);
                    }
                });
        // Touch expands the chart and opens the code keyboard; returning false lets the box still
        // handle the touch itself.
        this.codeEdit.setOnTouchListener(
                new View.OnTouchListener() {

                    @Override
                    public final boolean onTouch(View v, MotionEvent event) {
                        if (GgtEntrustNew.this.entrustView != null) {
                            GgtEntrustNew.this.entrustView.expandChart();
                        }

                        if (GgtEntrustNew.this.keyboardHelper != null) {
                            GgtEntrustNew.this.keyboardHelper.showInput();
                        }

                        GgtEntrustNew.this.codeEdit.requestFocus();
                        return false;
                    }
                });
        this.codeEdit.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {

                    @Override
                    public final void onFocusChange(View v, boolean hasFocus) {
                        // Gaining focus only expands the chart; the keyboard is opened by the
                        // touch listener, and losing focus hides it.
                        if (hasFocus) {
                            if (GgtEntrustNew.this.entrustView != null) {
                                GgtEntrustNew.this.entrustView.expandChart();
                            }

                            if (GgtEntrustNew.this.keyboardHelper != null) {
                                return;
                            }
                            return;
                        }

                        if (GgtEntrustNew.this.keyboardHelper != null) {
                            GgtEntrustNew.this.keyboardHelper.hideKeyboardView();
                        }

                    }
                });
        this.priceEdit.addTextChangedListener(
                new TextWatcher() {

                    @Override
                    public final void afterTextChanged(Editable editable) {

                        // An empty price cancels any pending debounced balance query.
                        if (GgtEntrustNew.this.priceEdit.getText().toString().length() == 0) {
                            GgtEntrustNew.this.priceQueryHandler.removeMessages(0);
                        }

                        // A leading "." is rejected by clearing the box, which fires this watcher
                        // again with empty text.
                        if (GgtEntrustNew.this.priceEdit.getText().toString().length() > 0 && GgtEntrustNew.this.priceEdit.getText().toString().startsWith(".")) {
                            GgtEntrustNew.this.priceEdit.setText("");
                            return;
                        }

                        // The rest runs only once a five-digit code has been resolved to a name by
                        // the code check or 2939 reply.
                        if (GgtEntrustNew.this.codeEdit.getText().toString().length() != 5) {
                            return;
                        }

                        if (GgtEntrustNew.this.stockNameText.getText().equals("")) {
                            return;
                        }

                        // Any text differing from the last auto-filled value counts as a user
                        // edit; e.g. auto "3.50" edited to "3.5" sets the flag because strings are
                        // compared.
                        if (!GgtEntrustNew.this.priceEdited) {
                            if (!GgtEntrustNew.this.lastAutoPrice.equals(
                                    GgtEntrustNew.this.priceEdit.getText().toString())) {
                                GgtEntrustNew.this.priceEdited = true;
                            }
                        }

                        GgtEntrustNew.this.lastPriceText = GgtEntrustNew.this.priceEdit.getText().toString();
                        // Recomputes the tick for the new price and shows it in the panel, or a
                        // blank when no rule matched.
                        GgtEntrustNew.this.updatePriceStep(0);
                        if (GgtEntrustNew.this.zxjcValue.equals("0")) {
                            GgtEntrustNew.this.priceListWidget.setmZxjc(" ");
                        } else {
                            GgtEntrustNew.this.priceListWidget.setmZxjc(GgtEntrustNew.this.zxjcValue);
                        }

                        // The first change after a reset queries the available quantity at once;
                        // later changes on the buy side restart a 2000 ms debounce, and sell-side
                        // price changes do not re-query.
                        if (GgtEntrustNew.this.firstPriceInput) {
                            GgtEntrustNew.this.queryAvailableQty();
                            GgtEntrustNew.this.firstPriceInput = false;
                        } else if (GgtEntrustNew.this.buySellType == 0) {
                            GgtEntrustNew.this.priceQueryHandler.removeMessages(0);
                            GgtEntrustNew.this.priceQueryHandler.sendEmptyMessageDelayed(0, 2000);
                        }

                        GgtEntrustNew.this.updateTotalAmount();
                    }

                    @Override
                    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public final void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });

        //填写委托数量
        this.numEdit.addTextChangedListener(
                new TextWatcher() {

                    @Override
                    public final void afterTextChanged(Editable s) {
                        GgtEntrustNew.this.updateTotalAmount();
                    }

                    @Override
                    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public final void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });
        // Consumes the touch so the box's own handling never runs, opens the numeric keypad and
        // closes the system keyboard.
        this.numEdit.setOnTouchListener(
                new View.OnTouchListener() {

                    @Override
                    public final boolean onTouch(View v, MotionEvent event) {
                        if (GgtEntrustNew.this.entrustView != null) {
                            GgtEntrustNew.this.entrustView.expandChart();
                        }
                        GgtEntrustNew.this.numericKeyboard.showKeyboard();
                        GgtEntrustNew.this.numEdit.requestFocus();
                        Functions.hideSoftKeyboard();
                        return true;
                    }
                });
        // Focus alone also opens or hides the keypad, e.g. when focus moves in from another field.
        this.numEdit.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {

                    @Override
                    public final void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            GgtEntrustNew.this.numericKeyboard.showKeyboard();
                            return;
                        }

                        GgtEntrustNew.this.numericKeyboard.hideKeyboard();
                    }
                });

        //委托类型
        this.entrustTypeSpinner.setOnItemChangeListener(
                new DropDownEditTextView.OnItemChangeListener() {

                    @Override
                    public final void onItemChange(String item, int position) {
                        if (item == null) {
                            return;
                        }

                        // On the sell side an order type change re-queries, because the balance
                        // reply reads a different field when position 2 is selected.
                        if (GgtEntrustNew.this.buySellType == 1) {
                            GgtEntrustNew.this.availableText.setText("可卖_股");
                            GgtEntrustNew.this.queryAvailableQty();
                        }
                    }
                });

        //按钮点击
        ClickListener listener = new ClickListener();
        this.numDownButton.setOnClickListener(listener);
        this.numUpButton.setOnClickListener(listener);
        this.priceDownButton.setOnClickListener(listener);

        this.priceUpButton.setOnClickListener(listener);

        this.entrustButton.setOnClickListener(listener);
        this.capitalTabLayout.setOnClickListener(listener);
        this.selfTabLayout.setOnClickListener(listener);

        //全仓按钮
        this.allButton.setOnClickListener(new RoundDownLotClickListener(this));

        //半仓按钮
        this.halfButton.setOnClickListener(new HalfLotClickListener(this));

        //1/3仓按钮
        this.thirdButton.setOnClickListener(new ThirdLotClickListener(this));

        //1/4仓按钮
        this.quarterButton.setOnClickListener(new QuarterLotClickListener(this));

        if (AppConfig.getFlag() == 8661 || AppConfig.getFlag() == 8664) {
            this.realtimeQuote = true;
        }
        // Created before clearCodeInput because the code watcher it triggers calls
        // quoteHandler.removeMessages.
        this.quoteHandler = new QuoteHandler();
        this.clearCodeInput();
        this.clearInput();
        // Same one-time hand-off as in startRequests, with the activity's fields nulled after
        // copying.
        if (((TradeCommonStock2) this.getActivity()).stockCode != null) {
            this.stockCode = ((TradeCommonStock2) this.getActivity()).stockCode;
            this.accountFilter = ((TradeCommonStock2) this.getActivity()).account;
            this.pendingPrice = ((TradeCommonStock2) this.getActivity()).price;

            // 清除父Activity传入的交易参数
            ((TradeCommonStock2) this.getActivity()).stockCode = null;
            ((TradeCommonStock2) this.getActivity()).account = null;
            ((TradeCommonStock2) this.getActivity()).price = null;
            ((TradeCommonStock2) this.getActivity()).amount = null;
        }

        // A server dictionary section can replace the field ids (first entry) and the labels
        // (second entry) of the position table.
        List<String[]> dictData = JsonDictionary.InstanceHolder.getInstance().getSection("12655");
        if (dictData != null) {
            this.rowFieldIds = dictData.get(0);
            this.headerLabels = dictData.get(1);
        }

        if (AppConfig.getFlag() == 8657) {
            this.headerLabels[1] = "参考市值";
            this.headerLabels[2] = "参考盈亏";
            this.headerLabels[6] = "参考成本";
        }

        // The four header cells show labels in pairs, e.g. "名称/市值" for the first, and are set only
        // when exactly eight labels exist.
        if (this.headerLabels.length == 8) {
            this.headerText1.setText(headerLabels[0] + "/" + headerLabels[1]);
            this.headerText2.setText(headerLabels[2] + "/" + headerLabels[3]);
            this.headerText3.setText(headerLabels[4] + "/" + headerLabels[5]);
            this.headerText4.setText(headerLabels[6] + "/" + headerLabels[7]);
        }

        this.blueColor = this.getResources().getColor(R.color.bule_color);
        this.textColor = this.getResources().getColor(R.color.textColor);

        //设置leftpanel的宽度
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(((WindowManager) this.getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 7 * 4, -2);
        this.leftPanel.setLayoutParams(layoutParams);

        // Buy styling uses red frames and buttons, sell styling blue, matching the hints and
        // button text.
        if (this.buySellType == 0) {
            this.entrustTypeSpinner.getEditText().setTextColor(
                    this.getResources().getColor(R.color.trade_buy_color));
            this.priceEdit.setHint("买入价");
            this.numEdit.setHint("买入量");
            this.entrustButton.setText("买入");
            this.codeEdit.setBackgroundResource(R.drawable.wt_et_frame_red);
            this.priceEdit.setBackgroundResource(R.drawable.wt_et_frame_red);
            this.numEdit.setBackgroundResource(R.drawable.wt_et_frame_red);
            this.entrustTypeSpinner.setBackgroundResource(R.drawable.wt_frame_red);
            this.entrustButton.setBackgroundResource(R.drawable.wt_button_buy);
            this.priceUpButton.setBackgroundResource(R.drawable.wt_count_up_red);
            this.priceDownButton.setBackgroundResource(R.drawable.wt_count_down_red);
            this.numDownButton.setBackgroundResource(R.drawable.wt_count_down_red);
            this.numUpButton.setBackgroundResource(R.drawable.wt_count_up_red);
            if (this.isAdded()) {
                this.entrustButton.setTextColor(this.getResources().getColorStateList(
                        R.color.wt_button_buy_text_color));
            }
        } else {
            this.priceEdit.setHint("卖出价");
            this.numEdit.setHint("卖出量");
            this.entrustButton.setText("卖出");
            this.codeEdit.setBackgroundResource(R.drawable.wt_et_frame_blue);
            this.entrustTypeSpinner.setBackgroundResource(R.drawable.wt_frame_blue);
            this.priceEdit.setBackgroundResource(R.drawable.wt_et_frame_blue);
            this.numEdit.setBackgroundResource(R.drawable.wt_et_frame_blue);
            this.entrustButton.setBackgroundResource(R.drawable.wt_button_sell);
            this.priceUpButton.setBackgroundResource(R.drawable.wt_count_up_blue);
            this.priceDownButton.setBackgroundResource(R.drawable.wt_count_down_blue);
            this.numDownButton.setBackgroundResource(R.drawable.wt_count_down_blue);
            this.numUpButton.setBackgroundResource(R.drawable.wt_count_up_blue);
            if (this.isAdded()) {
                this.entrustButton.setTextColor(this.getResources().getColorStateList(
                        R.color.wt_button_sell_text_color));
            }

            this.entrustTypeSpinner.getEditText().setTextColor(
                    this.getResources().getColor(R.color.single_stock_diagosis_blue));
        }


        this.priceListWidget.setBuySellType(this.buySellType);
        // For this build flag the accounts come from a 11154 request answered in handleResponse,
        // with a loading dialog until it returns; otherwise they come from the GgtTradeMenu cache,
        // classified once if still missing.
        if (AppConfig.getFlag() == 8659) {
            TradeResult builder = TradeSession.create("11154");
            this.accountCheckRequest = new TradeRequest2(
                    new Packet2[]{new Packet2(builder.build())});
            this.registRequestListener(this.accountCheckRequest);
            this.sendRequest(this.accountCheckRequest);
            this.getLoadingDialog().show();
        } else {
            this.accountList = GgtTradeMenu.getAccounts(this.shSzType);
            if (this.accountList == null) {
                GgtTradeMenu.classifyItems();
                this.accountList = GgtTradeMenu.getAccounts(this.shSzType);
            }
            this.fillAccounts(this.accountList);
        }

        // Both spinners allow selection only, not typing.
        this.accountSpinner.setEditable(false);
        this.entrustTypeSpinner.setEditable(false);

        String[] dataList;

        // Buying offers two order types and selling three; the position plus one is sent as field
        // 6014 with the order, and index 1 is selected at start.
        if (this.buySellType == 0) {
            dataList = new String[]{"竞价限价", "增强限价"};
        } else {
            dataList = new String[]{"竞价限价", "增强限价", "零股限价"};
        }

        ArrayList<String> dataArray = new ArrayList<String>();

        for (int index = 0; index < dataList.length; ++index) {
            dataArray.add(dataList[index]);
        }
        this.entrustTypeSpinner.setDataList(dataArray, 1, true);

        // Tick rules come from the static cache; when missing they are requested and the reply
        // writes the handed-over code, while pendingPrice is applied only on the cached branch.
        this.priceRules = this.shSzType == 1 ? GgtTradeMenu.szPriceRules : GgtTradeMenu.shPriceRules;

        if (this.priceRules == null) {
            this.requestTradeMode(this.shSzType);
        } else {
            if (this.stockCode != null) {
                this.codeEdit.setText(this.stockCode);
                this.codeEdit.setSelection(this.stockCode.length());
            }
            if (this.pendingPrice != null) {
                this.priceEdit.setText(this.pendingPrice);
            }

        }

        // The table vectors are created here; startRequests and the position reply expect them to
        // exist.
        this.colorList = new Vector<>();
        this.tableRows = new Vector<>();
        this.sideRows = new Vector<>();
        this.tableAdapter = new TradeCcAdapter(this.getActivity());
        this.tableAdapter.setData(this.tableRows, this.colorList);

        this.ccRecycler.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        this.ccRecycler.setAdapter(this.tableAdapter);

        this.tableAdapter.onItemClickListener = new StockCodeSelectListener(this);

        this.emptyImage.setVisibility(View.GONE);
        // The position table header is hidden on the sell screen.
        if (this.buySellType == 1) {
            this.tableHeader.setVisibility(View.GONE);
        } else {
            this.tableHeader.setVisibility(View.VISIBLE);
        }

        this.switchTab(0);
        // Keyboards are created last; the code listeners check keyboardHelper for null, while the
        // numEdit listeners use numericKeyboard directly and run only after this returns.
        this.keyboardHelper = new KeyboardHelper3(this.rootView, this.getActivity(), this.codeEdit);
        this.numericKeyboard = new NumericKeyboard(this.rootView, this.getActivity(), this.numEdit, this.entrustLayout);
        // First position request; its reply also writes any handed-over code into the code box.
        this.requestAccountList();
        return this.rootView;

    }

    @Override
    public final void readArguments() {
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            this.buySellType = arguments.getInt("type", 0);
            this.shSzType = arguments.getInt("sh_sz_type");
        }
    }

    /**
     * A null message skips the toast, but the form is cleared either way.
     */
    public final void onCheckFailed(String message) {
        if (message != null) {
            this.showMessage(message);
        }

        this.clearCodeInput();
    }

    /**
     * The form and the order snapshot are kept, so the user can confirm again.
     */
    public final void onCheckError() {
        this.showMessage("网络或接口异常，适当性检查中断");
    }

    /**
     * The order is built from the snapshot before the clear, and orderSeq is restored so the next
     * order continues the sequence instead of restarting at 1.
     */
    public final void onCheckPassed(String additionalData) {
        this.sendEntrustRequest(additionalData);

        int seq = this.orderSeq;
        this.clearCodeInput();
        this.orderSeq = seq;
    }

    /**
     * Replies are matched by identity against the stored request fields in turn: account check,
     * code check, tick rules, balance, order, positions, then quote packets by function id.
     */
    @Override
    public void handleResponse(RequestHandle request, Response response) {
        super.handleResponse(request, response);

        // Account check reply: counts this market's shareholder accounts, then copies them into
        // accountList.
        if (request == this.accountCheckRequest) {
            this.getLoadingDialog().dismiss();

            TradeResponse2 tradeResponse2 = (TradeResponse2) response;
            TradeResult result = TradeResult.parse(tradeResponse2.packet.payload);
            if (result.isOk()) {
                int total = result.rowCount();
                int available = 0;

                for (int index = 0; index < total; ++index) {
                    String marketType = result.get(index, "1021");
                    String marketCode = Functions.nonNull(marketType);
                    // A row counts when its market code is "17" on shSzType 0 or "21" on shSzType
                    // 1; e.g. on shSzType 1 with codes 17, 21, 21 the count is 2.
                    if (this.shSzType != 0 || !marketCode.equals("17")) {
                        if (this.shSzType != 1 || !marketCode.equals("21")) {
                            continue;
                        }
                        ++available;
                        continue;
                    }
                    ++available;
                }

                // With no account for this market a non-cancelable dialog asks the user to open
                // the right; confirm starts the authority screen for this market and both buttons
                // finish the activity.
                if (available == 0) {
                    BaseDialog.DialogListener openListener = new BaseDialog.DialogListener() {

                        @Override
                        public final void onListener() {
                            GhGgtAuthorityActivity.start(GgtEntrustNew.this.getActivity(), GgtEntrustNew.this.shSzType);
                            GgtEntrustNew.this.getActivity().finish();
                        }
                    };
                    BaseDialog.DialogListener cancelListener = new BaseDialog.DialogListener() {

                        @Override
                        public final void onListener() {
                            GgtEntrustNew.this.getActivity().finish();
                        }
                    };
                    String title = "";
                    if (this.shSzType == 0) {
                        title = "您还未开通沪港通权限！请先去开通权限。";
                    } else if (this.shSzType == 1) {
                        title = "您还未开通深港通权限！请先去开通权限。";
                    }

                    BaseDialog dialog = new BaseDialog();
                    dialog.setTitle(this.getResources().getString(R.string.warn));
                    dialog.content = title;
                    dialog.setCancelable(false);
                    dialog.setConfirmButton(this.getResources().getString(R.string.confirm),
                            openListener);
                    dialog.setCancelButton(this.getResources().getString(R.string.cancel),
                            cancelListener);
                    dialog.showIfAttached(this.getActivity());
                    return;
                }

                // Second pass with the same filter fills an array sized by the first count,
                // keeping market code, shareholder account and the field 1394 flag that the code
                // check reply prefers.
                String[][] accounts = new String[available][3];
                available = 0;

                for (int index = 0; index < total; ++index) {
                    String marketType = result.get(index, "1021");
                    String marketCode = Functions.nonNull(marketType);

                    //沪港通
                    if (this.shSzType != 0 || !marketCode.equals("17")) {
                        //深港通
                        if (this.shSzType != 1 || !marketCode.equals("21")) {
                            continue;
                        }
                    }

                    accounts[available][0] = result.get(index, "1021");
                    accounts[available][1] = result.get(index, "1019");
                    accounts[available][2] = result.get(index, "1394");
                    ++available;
                }
                this.accountList = accounts;
                this.fillAccounts(this.accountList);
                return;
            }

            // Failures show the server text from field 21009, as the other handlers do.
            this.showMessage(result.getValue("21009"));
            return;
        }

        // Code check reply: picks the account, fills the quote panel, auto-fills the price and
        // starts the quote loop.
        if (request == this.codeCheckRequest) {
            Packet2 packet = ((TradeResponse2) response).packet;
            if (!Packet2.checkConnected(packet, this.getActivity())) {
                return;
            }

            TradeResult result = TradeResult.parse(packet.payload);
            // The status is not acted on; the reply is used whenever it has at least one row.
            result.isOk();
            if (result.rowCount() == 0) {
                return;
            }

            String market = result.get(0, "1021");
            this.accountMarket = market;

            int matched;

            // Unless a handed-over account filter is in force, the spinner moves to an account of
            // the stock's market. The first loop selects each match as it goes and stops at one
            // flagged "1"; with none flagged the second loop settles on the first match. Markets
            // 17,17,17 with flags 0,1,0 select index 1; flags 0,0,0 select index 0.
            if (market != null) {
                //自动选中对应市场的股东账号
                if (this.accountList != null) {
                    if (this.accountList.length != 0) {
                        if (this.accountFilter == null) {
                            int length = this.accountList.length;
                            int index = 0;
                            matched = 0;
                            while (index < length) {
                                if (this.accountList[index][0].equals(market)) {
                                    String mainFlag = this.accountList[index][2];
                                    if (mainFlag != null && mainFlag.equals("1")) {
                                        this.accountSpinner.setDataList(this.accountSpinner.getDataList(), index, true);
                                        matched = 1;
                                        break;
                                    } else {
                                        this.accountSpinner.setDataList(this.accountSpinner.getDataList(), index, true);
                                    }
                                }
                                ++index;
                            }

                            if (matched == 0) {
                                for (index = 0; index < length; ++index) {
                                    if (this.accountList[index][0].equals(market)) {
                                        this.accountSpinner.setDataList(this.accountSpinner.getDataList(), index, true);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            MarketPriceListWidget marketPriceListWidget = this.priceListWidget;
            int buysellType = this.buySellType;
            // Lot size shown here is what the quantity steppers add and subtract.
            marketPriceListWidget.mbgsTv.setText(result.get(0, "1224"));

            // A missing or non-numeric field 6023 shows "--" instead of failing the whole reply.
            try {
                marketPriceListWidget.edyeTv.setText(
                        MarketPriceListWidget.formatAmount(
                                Double.parseDouble(result.get(0, "6023"))));
            } catch (Exception e) {
                marketPriceListWidget.edyeTv.setText("--");
            }

            // Field 6068, taken as "2" when absent, picks which of fields 6024 and 6025 is shown
            // as the rate, with the choice reversed between buy and sell; updateTotalAmount
            // multiplies by this text.
            String rateFlag = (result.get(0, "6068") == null)
                    ? "2" : result.get(0, "6068");

            if (buysellType == 0) { //买入
                if (!rateFlag.equals("2")) {
                    marketPriceListWidget.rateTv.setText(result.get(0, "6025"));
                } else {
                    marketPriceListWidget.rateTv.setText(result.get(0, "6024"));
                }
            } else if (rateFlag.equals("2")) { //卖出
                marketPriceListWidget.rateTv.setText(result.get(0, "6025"));
            } else {
                marketPriceListWidget.rateTv.setText(result.get(0, "6024"));
            }

            this.stockNameText.setText(result.get(0, "1037"));
            String buyPriceText = result.get(0, "1156");
            String sellPriceText = result.get(0, "1167");
            String latestPriceText = result.get(0, "1181");
            String closePriceText = result.get(0, "1178");

            //自动填入委托价格
            if (!this.priceEdited && this.priceEdit.getText().toString().length() == 0) {
                if (this.buySellType == 0) { //买入
                    if (sellPriceText != null && !sellPriceText.equals("")
                            && Functions.toFloat(sellPriceText) != 0f
                            || latestPriceText != null && !latestPriceText.equals("")
                            && Functions.toFloat(latestPriceText) != 0f) {
                        if (sellPriceText != null && !sellPriceText.equals("")
                                && Float.parseFloat(sellPriceText) != 0f) {
                            this.lastAutoPrice = sellPriceText;
                        } else {
                            this.lastAutoPrice = GgtEntrustNew.isEmptyOrDash(latestPriceText) ? "" : latestPriceText;
                        }
                    } else {
                        this.lastAutoPrice = GgtEntrustNew.isEmptyOrDash(closePriceText) ? "" : closePriceText;
                    }
                    this.priceEdit.setText(this.lastAutoPrice);
                } else { //卖出
                    if (buyPriceText != null && !buyPriceText.equals("")
                            && Functions.toFloat(buyPriceText) != 0f
                            || latestPriceText != null && !latestPriceText.equals("")
                            && Functions.toFloat(latestPriceText) != 0f) {
                        if (buyPriceText != null && !buyPriceText.equals("")
                                && Float.parseFloat(buyPriceText) != 0f) {
                            this.lastAutoPrice = buyPriceText;
                        } else {
                            this.lastAutoPrice = GgtEntrustNew.isEmptyOrDash(latestPriceText) ? "" : latestPriceText;
                        }
                    } else {
                        this.lastAutoPrice = GgtEntrustNew.isEmptyOrDash(closePriceText) ? "" : closePriceText;
                    }
                    this.priceEdit.setText(this.lastAutoPrice);
                    // On the sell side a non-zero auto price triggers the balance query when no
                    // quantity is known yet; on the buy side the price watcher's first-change
                    // query does this.
                    if (Functions.toFloat(this.lastAutoPrice) != 0f
                            && TextUtils.isEmpty(this.availableQty)) {
                        this.queryAvailableQty();
                    }
                }
            }

            //最新行情
            MarketPriceListWidget marketPriceListWidget2 = this.priceListWidget;
            String latestText = result.get(0, "1181");

            if (latestText != null && !latestText.equals("")) {
                marketPriceListWidget2.currentPriceTv.setText(latestText);
            } else {
                marketPriceListWidget2.currentPriceTv.setText("--");
            }

            if (latestText != null && !latestText.equals("")
                    && latestText.split("\\.").length != 1) {
                latestText.split("\\.")[1].length();
            }

            // A missing close becomes "0" so the change and colour helpers get a number, and the
            // ratio then shows "--%" instead of being computed.
            String closeText = result.get(0, "1178");//昨收
            if (closeText == null || closeText.equals("")) {
                closeText = "0";
            }

            //涨跌 涨跌幅
            if (latestText != null && !latestText.equals("")
                    && Functions.toFloat(latestText) != 0f) {
                BigDecimal change = MarketPriceListWidget.priceDiff(latestText, closeText);
                if (Functions.toFloat(change.toString()) > 0f) {
                    marketPriceListWidget2.changeTv.setText("+" + change.toString());
                } else {
                    marketPriceListWidget2.changeTv.setText(change.toString());
                }

                if (Functions.toFloat(closeText) == 0f) {
                    marketPriceListWidget2.amplitudeTv.setText("--%");
                } else {
                    BigDecimal changeRatio = MarketPriceListWidget.changeRatio(change.toString(),
                            closeText);
                    // The percent pattern multiplies by 100 and keeps at most two decimals, so a
                    // ratio of 0.0512 prints as 5.12%, with a plus sign when positive.
                    DecimalFormat format = (DecimalFormat) DecimalFormat.getInstance();
                    format.applyPattern("##.##%");
                    if (Functions.toFloat(changeRatio.toString()) > 0f) {
                        marketPriceListWidget2.amplitudeTv.setText("+" + format.format(changeRatio));
                    } else {
                        marketPriceListWidget2.amplitudeTv.setText(format.format(changeRatio));
                    }
                }
            } else {
                marketPriceListWidget2.changeTv.setText("--");
                marketPriceListWidget2.amplitudeTv.setText("--");
                // Without a usable latest price the colour helpers compare "0" with the close.
                latestText = "0";
            }

            marketPriceListWidget2.currentPriceTv.setTextColor(
                    MarketPriceListWidget.changeColor(latestText, closeText));
            marketPriceListWidget2.changeTv.setTextColor(
                    MarketPriceListWidget.changeColor(latestText, closeText));
            marketPriceListWidget2.amplitudeTv.setTextColor(
                    MarketPriceListWidget.changeColor(latestText, closeText));

            MarketPriceListWidget marketPriceListWidget3 = this.priceListWidget;
            String buyQuote = result.get(0, "1156");

            // Bid and ask prices show "--" when missing or zero and are coloured against the
            // close; volumes show "--" only when absent.
            if (buyQuote != null && !buyQuote.equals("")
                    && Float.parseFloat(buyQuote) != 0f) {
                marketPriceListWidget3.buyPriceTv.setText(buyQuote);
                marketPriceListWidget3.buyPriceTv.setTextColor(
                        MarketPriceListWidget.changeColor(buyQuote, closeText));
            } else {
                marketPriceListWidget3.buyPriceTv.setText("--");
            }

            String buyVolume = result.get(0, "1151");
            marketPriceListWidget3.buyCountTv.setText(buyVolume == null ? "--" : buyVolume);

            String sellQuote = result.get(0, "1167");
            if (sellQuote != null && !sellQuote.equals("")
                    && Float.parseFloat(sellQuote) != 0f) {
                marketPriceListWidget3.sellPriceTv.setText(sellQuote);
                marketPriceListWidget3.sellPriceTv.setTextColor(MarketPriceListWidget.changeColor(sellQuote, closeText));
            } else {
                marketPriceListWidget3.sellPriceTv.setText("--");
            }
            String sellVolume = result.get(0, "1162");
            marketPriceListWidget3.sellCountTv.setText(sellVolume == null ? "--" : sellVolume);

            // With realtimeQuote set this reply is what starts the quote loop; otherwise the form
            // is wiped if the code vanished meanwhile and the total is recomputed.
            if (this.realtimeQuote) {
                this.requestQuotePacket();
            } else {
                if (this.stockCode == null) {
                    this.clearInput();
                }

                this.updateTotalAmount();
            }
            return;
        }

        if (request == this.tradeModeRequest) {
            Packet2 packet = ((TradeResponse2) response).packet;
            if (!Packet2.checkConnected(packet, this.getActivity())) {
                return;
            }

            TradeResult result = TradeResult.parse(packet.payload);
            if (!result.isOk()) {
                this.showMessage(result.getValue("21009"));
                return;
            }

            // The market stored on the request routes the rows into the right cache; the counter
            // is raised first so handlePriceRules counts this reply against its limit.
            int marketType = (Integer) request.getData();
            ++this.pricePollCount;
            this.handlePriceRules(result, marketType);
            // Writing the code again re-runs the code watcher, so a code entered before the rules
            // arrived is checked now that ticks can be computed.
            if (this.stockCode != null) {
                this.codeEdit.setText(this.stockCode);
                this.codeEdit.setSelection(this.stockCode.length());
            }
            return;
        }

        // Balance reply: a sell at order type position 2 reads field 6066, every other case field
        // 1462, giving labels such as "可卖300股". Failed replies leave the label unchanged.
        if (request == this.balanceRequest) {
            Packet2 packet = ((TradeResponse2) response).packet;
            if (!Packet2.checkConnected(packet, this.getActivity())) {
                return;
            }

            TradeResult result = TradeResult.parse(packet.payload);
            if (!result.isOk()) {
                return;
            }

            if (this.entrustTypeSpinner.getSelectedItemPosition() == 2 && this.buySellType == 1) {
                String balance = result.get(0, "6066");
                this.availableText.setText("可卖" + balance + "股");
                this.availableQty = balance;
            } else {
                String buySellText = this.buySellType == 0
                        ? "可买" : "可卖";

                String quantity = result.get(0, "1462");
                this.availableText.setText(buySellText + quantity + "股");
                this.availableQty = quantity;
            }

            // The keypad's quantity becomes the parsed available amount, and exact mode is
            // switched on only for selling.
            if (this.availableQty != null) {
                this.numericKeyboard.quantity = NumberUtils.toInt(this.availableQty);
            }
            this.numericKeyboard.setExactMode(this.buySellType == 1);
            return;
        }

        // Order reply: a failure shows the server message and clears the form, keeping no retry
        // state besides the snapshot.
        if (request == this.entrustRequest) {
            Packet2 packet = ((TradeResponse2) response).packet;
            if (!Packet2.checkConnected(packet, this.getActivity())) {
                return;
            }

            TradeResult result = TradeResult.parse(packet.payload);
            if (!result.isOk()) {
                this.showMessage(result.getValue("21009"));
                this.clearCodeInput();
                return;
            }

            // No contract number in field 1042 means the server sent a notice in field 1208
            // instead. Confirming resends the same snapshot without a key id and with the next
            // sequence number; cancelling clears the form.
            String contractNo = result.get(0, "1042");
            if (contractNo == null) {
                String notice = result.get(0, "1208");
                BaseDialog dialog = new BaseDialog();
                dialog.setTitle("提示");
                dialog.content = notice;
                dialog.setConfirmButton("确定", new BaseDialog.DialogListener() {

                    @Override
                    public final void onListener() {
                        GgtEntrustNew.this.sendEntrustRequest(null);
                    }
                });
                dialog.setCancelButton("取消", new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        GgtEntrustNew.this.clearCodeInput();
                    }
                });
                dialog.showIfAttached(this.getActivity());
                return;
            }

            // On success the contract number is shown, positions are reloaded and the form is
            // cleared; this clear also zeroes orderSeq.
            this.showMessage("委托请求提交成功。合同号为：" + contractNo);
            this.requestAccountList();
            this.clearCodeInput();
            return;
        }

        // Requests other than the quote and position requests end here; the position reply is
        // handled inside this block and quote packets below it.
        if (request != this.quoteRequest) {
            if (request != this.accountListRequest) {
                return;
            }

            Packet2 packet = ((TradeResponse2) response).packet;
            if (!Packet2.checkConnected(packet, this.getActivity())) {
                return;
            }

            TradeResult result = TradeResult.parse(packet.payload);
            if (!result.isOk()) {
                this.showMessage(result.getValue("21009"));
                return;
            }

            int num = result.rowCount();
            // An empty list clears the table, shows the empty image and still re-writes the
            // pending code so its lookup runs.
            if (num == 0) {
                this.colorList.clear();
                this.sideRows.clear();
                this.tableRows.clear();
                this.tableAdapter.setData(this.tableRows, this.colorList);
                this.emptyImage.setVisibility(View.VISIBLE);
                if (this.stockCode != null && this.stockCode.length() == 5) {
                    this.codeEdit.setText(this.stockCode);
                    this.codeEdit.setSelection(this.stockCode.length());
                }
                return;
            }

            this.colorList.clear();
            this.sideRows.clear();
            this.tableRows.clear();

            int index = 0;
            for (; index < num; ++index) {
                // Each row gets one display value per rowFieldIds entry and one hidden value per
                // sideFieldIds entry, with missing fields as empty strings.
                String[] rowFieldDataDisplay = new String[this.rowFieldIds.length];
                String[] rowFieldDataHidden = new String[this.sideFieldIds.length];
                int fieldIndex = 0;
                for (; fieldIndex < this.rowFieldIds.length; ++fieldIndex) {
                    // Field 1320 gets a "%" appended, e.g. "12.5" becomes "12.5%"; an absent value
                    // stays empty.
                    if (this.rowFieldIds[fieldIndex].equals("1320")) {
                        rowFieldDataDisplay[fieldIndex] = result.get(index, this.rowFieldIds[fieldIndex]) == null
                                ? "" : result.get(index, this.rowFieldIds[fieldIndex]) + "%";
                    } else {
                        rowFieldDataDisplay[fieldIndex] = result.get(index, this.rowFieldIds[fieldIndex]) == null
                                ? "" : result.get(index, this.rowFieldIds[fieldIndex]);
                    }
                }

                for (fieldIndex = 0; fieldIndex < this.sideFieldIds.length; fieldIndex++) {
                    rowFieldDataHidden[fieldIndex] = result.get(index,
                            this.sideFieldIds[fieldIndex]) == null ? ""
                            : result.get(index, this.sideFieldIds[fieldIndex]);
                }

                this.sideRows.add(rowFieldDataHidden);
                this.tableRows.add(rowFieldDataDisplay);
            }

            // 市值所在列，找不到时默认第1列
            index = 0;
            while (true) {
                if (index >= this.rowFieldIds.length) {
                    index = 1;
                } else if (!"1065".equals(this.rowFieldIds[index])) {
                    ++index;
                    continue;
                }
                break;
            }

            // Rows sort largest value first because o2 is compared with o1; a null or one-element
            // array is ordered ahead of a valid one.
            Collections.sort(this.sideRows,
                    new Comparator<String[]>() {
                        @Override
                        public final int compare(String[] o1, String[] o2) {
                            if (o1 != null && o1.length >= 2) {
                                if (o2 != null && o2.length >= 2) {
                                    return Double.compare(NumberUtils.toDouble(o2[1]), NumberUtils.toDouble(o1[1]));
                                }
                                return 1;
                            }
                            return -1;
                        }
                    });
            final int position = index;
            Collections.sort(this.tableRows,
                    new Comparator<String[]>() {
                        @Override
                        public final int compare(String[] o1, String[] o2) {
                            if (o1 != null && o1.length >= 2) {
                                if (o2 != null && o2.length >= 2) {
                                    return Double.compare(NumberUtils.toDouble(o2[position]), NumberUtils.toDouble(o1[position]));
                                }
                                return 1;
                            }
                            return -1;
                        }
                    });

            // 盈亏所在列，找不到时默认第2列
            index = 0;
            while (true) {
                if (index < this.rowFieldIds.length) {
                    if ("1064".equals(this.rowFieldIds[index])) {
                        break;
                    }
                    ++index;
                    continue;
                }
                index = 2;
                break;
            }

            // One colour per row in table order: a fixed colour for zero, another for profit and
            // market_down_color for loss; empty or "--" counts as zero.
            int rowIndex = 0;
            while (rowIndex < this.tableRows.size()) {
                //盈亏
                String ykText = this.tableRows.get(rowIndex)[index];
                if (TextUtils.isEmpty(ykText) || ykText.equals("--")) {
                    ykText = "0";
                }

                double profit = NumberUtils.toDouble(ykText);
                int color = profit == 0.0 ? -16777216
                        : (profit > 0.0 ? -65536 : this.getResources().getColor(R.color.market_down_color));
                this.colorList.add(new Integer(color));
                ++rowIndex;
            }

            this.emptyImage.setVisibility(View.GONE);
            this.tableAdapter.setData(this.tableRows, this.colorList);
            // Re-writing the code fires the code watcher, so a handed-over or current code gets
            // its lookup after every position refresh.
            if (this.stockCode != null && this.stockCode.length() == 5) {
                this.codeEdit.setText(this.stockCode);
                this.codeEdit.setSelection(this.stockCode.length());
            }
            return;
        }

        // Quote replies arrive as ResponsePacket bodies and are told apart by function id: 2939
        // carries static stock info, 2940 the live levels, anything else is dropped.
        ResponsePacket.ResponseBody entry = null;
        if (response instanceof ResponsePacket) {
            entry = ((ResponsePacket) response).body;
        }

        if (entry == null) {
            return;
        }

        if (entry.funcId == 2939) {
            byte[] bodyBuffer = entry.data;
            if (bodyBuffer != null && bodyBuffer.length > 0) {
                PacketReader reader = new PacketReader(bodyBuffer);
                // Fields are read strictly in wire order: code, name, a kind byte, the
                // decimal-count byte, a skipped short, then previous close, limit-up and
                // limit-down as little-endian ints in raw units.
                this.stockCodeResult = reader.readString();//股票代码
                this.stockNameResult = reader.readString();//股票名称
                this.stockKind = reader.readByte();
                this.decimalLen = reader.readByte();  //小数位数
                reader.readUnsignedShort();
                int prevCloseVal = reader.readIntLE();//昨收
                int limitUpValue = reader.readIntLE();
                int limitDownValue = reader.readIntLE();

                this.stockNameText.setText(this.stockNameResult);
                this.prevClose = prevCloseVal;
                // The close is formatted with the decimal count just read; a zero close becomes
                // "--".
                this.prevCloseText = GgtEntrustNew.formatPrice(this.prevClose,
                        this.decimalLen);
                if (this.prevCloseText == null || this.prevCloseText.equals("")) {
                    this.prevCloseText = "0";
                }

                // The stock object carries raw close and limit values plus the decimal count, and
                // is handed to entrustView for its chart.
                this.selectedStock = new StockVo(this.stockNameResult,
                        this.stockCodeResult, 1, false);
                this.selectedStock.setCp(this.prevClose);
                this.selectedStock.setUnit(this.decimalLen);
                this.selectedStock.setmDecimalLen(this.decimalLen);
                this.selectedStock.setZtTradeValue(limitUpValue);
                this.selectedStock.setDtTradeValue(limitDownValue);
                if (this.entrustView != null) {
                    this.entrustView.onStockChanged(this.selectedStock);
                }

                // From now on requestQuotePacket asks for 2940 only.
                this.stockInfoLoaded = true;
                reader.close();
                return;
            }

            // An empty body tells entrustView there is no stock.
            if (this.entrustView != null) {
                this.entrustView.onStockChanged(null);
                return;
            }

            return;
        }

        if (entry.funcId != 2940) {
            return;
        }

        byte[] bodyBuffer = entry.data;
        if (bodyBuffer == null || bodyBuffer.length <= 0) {
            return;
        }

        // Ignored while decimalLen is 0, which is the case until a 2939 reply has set it.
        if (this.decimalLen == 0) {
            return;
        }

        PacketReader reader = new PacketReader(bodyBuffer);

        // Body layout: a flag byte, the int kept as maxPrice, eight skipped ints, three more when
        // the flag is 1, a skipped short, then the level count and that many price and volume int
        // pairs.
        int extendedFlag = reader.readByte();

        int maxPrice = reader.readIntLE();
        reader.readIntLE();
        reader.readIntLE();
        reader.readIntLE();
        reader.readIntLE();
        reader.readIntLE();
        reader.readIntLE();
        reader.readIntLE();
        reader.readIntLE();

        if (extendedFlag == 1) {
            reader.readIntLE();
            reader.readIntLE();
            reader.readIntLE();
        }

        reader.readUnsignedShort();
        int count = reader.readUnsignedShort();//档位条数

        //记录委买委卖档的数据
        String[] price = new String[count];
        String[] volume = new String[count];
        int[] col = new int[count];

        int index = 0;
        while (index < count) {
            int priceValue = reader.readIntLE();//委托价格
            int volumeValue = reader.readIntLE();//数量
            price[index] = GgtEntrustNew.formatPrice(priceValue, this.decimalLen);
            volume[index] = String.valueOf(volumeValue);

            // Each level is coloured by comparing its raw price with the raw previous close: a
            // fixed colour above, another when equal, dzh_green below.
            if (priceValue > this.prevClose) {
                col[index] = -65536;
            } else if (priceValue == this.prevClose) {
                col[index] = -7829368;
            } else {
                col[index] = this.getResources().getColor(R.color.dzh_green);
            }

            ++index;
        }

        // limitUpText is maxPrice formatted, shown with the previous close in the panel; bindQuote
        // fills the level rows that the auto-fill below reads back.
        this.limitUpText = GgtEntrustNew.formatPrice(maxPrice, this.decimalLen);
        this.priceListWidget.bindQuote(this.limitUpText, this.prevCloseText, count, price, volume, col);

        // Same auto-fill rule as the code check reply but read from the panel: a buyer takes the
        // panel's sell price, a seller its buy price, each falling back to limitUpText and then
        // the previous close, with "--" treated as missing.
        if (!this.priceEdited && this.priceEdit.getText().toString().length() == 0) {
            if (this.buySellType == 0) { //买入
                if (this.priceListWidget.getmSellPriceTv().getText().toString() != null
                        && !this.priceListWidget.getmSellPriceTv().getText().toString().equals("")
                        && !this.priceListWidget.getmSellPriceTv().getText().toString().equals("--")
                        || this.limitUpText != null && !this.limitUpText.equals("")
                        && Functions.toFloat(this.limitUpText) != 0f) {
                    if (this.priceListWidget.getmSellPriceTv()
                            .getText()
                            .toString() != null
                            && !this.priceListWidget.getmSellPriceTv()
                            .getText()
                            .toString()
                            .equals("")
                            && !this.priceListWidget.getmSellPriceTv()
                            .getText()
                            .toString()
                            .equals("--")) {
                        this.lastAutoPrice = this.priceListWidget.getmSellPriceTv()
                                .getText()
                                .toString();
                    } else {
                        this.lastAutoPrice = GgtEntrustNew.isEmptyOrDash(this.limitUpText) ? "" : this.limitUpText;
                    }
                } else {
                    this.lastAutoPrice = GgtEntrustNew.isEmptyOrDash(this.prevCloseText) ? "" : this.prevCloseText;
                }
                this.priceEdit.setText(this.lastAutoPrice);
            } else {       //卖出
                if (this.priceListWidget.getmBuyPriceTv().getText().toString() != null
                        && !this.priceListWidget.getmBuyPriceTv().getText().toString().equals("")
                        && !this.priceListWidget.getmBuyPriceTv().getText().toString().equals("--")
                        || this.limitUpText != null && !this.limitUpText.equals("")
                        && Functions.toFloat(this.limitUpText) != 0f) {
                    if (this.priceListWidget.getmBuyPriceTv()
                            .getText()
                            .toString() != null
                            && !this.priceListWidget.getmBuyPriceTv()
                            .getText()
                            .toString()
                            .equals("")
                            && !this.priceListWidget.getmBuyPriceTv()
                            .getText()
                            .toString()
                            .equals("--")) {
                        this.lastAutoPrice = this.priceListWidget.getmBuyPriceTv()
                                .getText()
                                .toString();
                    } else {
                        this.lastAutoPrice = GgtEntrustNew.isEmptyOrDash(this.limitUpText) ? "" : this.limitUpText;
                    }
                } else {
                    this.lastAutoPrice = GgtEntrustNew.isEmptyOrDash(this.prevCloseText) ? "" : this.prevCloseText;
                }

                this.priceEdit.setText(this.lastAutoPrice);
                if (Functions.toFloat(this.lastAutoPrice) != 0f
                        && TextUtils.isEmpty(this.availableQty)) {
                    this.queryAvailableQty();
                }
            }
        }

        // If the code was cleared while this reply was in flight, the values just written are
        // wiped again.
        if (this.stockCode == null) {
            this.clearInput();
        }

        this.updateTotalAmount();
        reader.close();
    }

    /**
     * 响应超时
     */
    @Override
    public void handleTimeout(RequestHandle request) {
        // Shows the base class's error dialog of kind 1; the quote loop was scheduled at send time
        // and keeps running.
        super.handleTimeout(request);

        this.showNetErrorDialog(1);
    }

    /**
     * 网络或接口异常
     */
    @Override
    public void netException(RequestHandle request, Exception ex) {
        // Same handling as a timeout but with dialog kind 9.
        super.netException(request, ex);

        this.showNetErrorDialog(9);
    }

    public final void onBackPressed() {
        // Each press closes one layer: the quantity keypad first, then the code keyboard, and only
        // then the activity.
        if (this.numericKeyboard != null && this.numericKeyboard.isKeyboardShowing()) {
            this.numericKeyboard.hideKeyboard();

        } else if (this.keyboardHelper != null && this.keyboardHelper.isKeyboardShowing()) {
            this.keyboardHelper.hideKeyboardView();
        } else {
            this.getActivity().finish();
        }
    }

    @Override
    public final void refresh() {
        // Tab 0 reloads positions only while the fragment is visible to the user; tab 1 restarts
        // watch-list polling.
        switch (this.currentTab) {
            case 0: {
                if (!this.getUserVisibleHint()) {
                    return;
                }

                this.colorList.removeAllElements();
                this.tableRows.removeAllElements();
                this.sideRows.removeAllElements();
                this.tableAdapter.setData(this.tableRows, this.colorList);
                this.requestAccountList();
                return;
            }

            case 1: {
                // selfStockUpdater exists here because currentTab reaches 1 only through
                // switchTab(1), which creates it.
                this.selfStockUpdater.startPolling();
                return;
            }
        }

    }


    @Override
    public void onStart() {
        super.onStart();
        // Watch-list polling resumes only if that tab was showing when the fragment stopped.
        if (this.currentTab == 1 && this.selfStockUpdater != null) {
            this.selfStockUpdater.startPolling();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping ends the quote loop and watch-list polling; the loop restarts with the next
        // code check reply.
        this.quoteHandler.removeMessages(0);
        if (this.selfStockUpdater != null) {
            this.selfStockUpdater.stopPolling();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same cleanup as onStop, in case a message was posted after it.
        this.quoteHandler.removeMessages(0);
        if (this.selfStockUpdater != null) {
            this.selfStockUpdater.stopPolling();
        }
    }

    private static String formatPrice(int value, int digit) {
        // Turns a raw integer into text with digit decimals: (12345, 2) gives "123.45"; (5, 3)
        // pads to "0005" and gives "0.005"; 0 gives "--".
        if (value == 0) {
            return "--";
        }

        StringBuilder digits = new StringBuilder(
                String.valueOf(Math.abs(value)));
        // Left-padding to more than digit characters leaves at least one digit before the point.
        while (digits.length() <= digit) {
            digits.insert(0, "0");
        }

        if (digit == 0) {
            return digits.toString();
        }

        String text = digits.toString();
        return text.substring(0, text.length() - digit) + "." + text.substring(
                text.length() - digit);
    }


    /**
     * 确认委托
     */
    private void confirmEntrust() {
        // Checks the code length, then that no box is empty, then that a shareholder account
        // exists, showing warning 1, 0 or 2 respectively.
        if (this.codeEdit.getText().length() < 5) {
            showWarning(1);
            return;
        }

        if (this.codeEdit.getText().toString().equals("")
                || this.priceEdit.getText().toString().equals("")
                || this.numEdit.getText().toString().equals("")) {
            showWarning(0);
            return;
        }

        if (this.accountList == null || this.accountList.length == 0) {
            showWarning(2);
            return;
        }

        String dialogTitle = "";
        if (this.buySellType == 0) { //买入
            dialogTitle = "你确认买入吗？";
        } else {
            dialogTitle = "你确认卖出吗？";
        }

        // The dialog lists code, name, shareholder account, price in HKD and quantity from the
        // boxes as they are now.
        DialogModel model = DialogModel.create();
        model.add("证券代码:", codeEdit.getText().toString());
        model.add("证券名称:", this.stockNameText.getText().toString());
        if (accountList != null) {
            model.add("股东账号:", accountList[this.accountSpinner.getSelectedItemPosition()][1]);
        }

        model.add("委托价格:", this.priceEdit.getText().toString() + "HKD");
        model.add("委托数量:", this.numEdit.getText().toString());

        // Snapshot used by sendEntrustRequest, since the form is cleared right after sending.
        this.orderPriceText = this.priceEdit.getText().toString();
        this.orderQtyText = this.numEdit.getText().toString();
        this.orderStockCode = this.stockCode;
        this.orderDirection = this.buySellType;

        String warningText = "";
        BaseDialog baseDialog = new BaseDialog();
        baseDialog.setTitle(dialogTitle);
        baseDialog.setListItems(model.getTableList());

        String available = this.availableQty;
        String entrustQty = this.numEdit.getText().toString();
        // Warns without blocking when the order exceeds the last known available amount: 1000
        // available and 1200 entered leaves -200, so the warning is shown; with no known amount
        // nothing is checked.
        if (!TextUtils.isEmpty(available)) {
            double availableValue = NumberUtils.toDouble(available);
            double entrustValue = Double.parseDouble(entrustQty);
            double remaining = availableValue - entrustValue;
            if (remaining < 0.0) {
                warningText = "\n\t委托数量超过最大可委托数量，交易可能不成功。";
            }
        }

        baseDialog.content = warningText;

        baseDialog.setConfirmButton("确认", new BaseDialog.DialogListener() {

            @Override
            public final void onListener() {
                // Buys under the new appropriateness rule go through the check first, and the
                // order is sent from onCheckPassed; sells and the old rule send at once.
                if (GgtEntrustNew.this.buySellType == 0 && AppConfig.isNewAppropriateness()) {
                    AppropriatenessManager.getInstance()
                            .reset();
                    String entrustProp = "";
                    // Order type positions 0, 1 and 2 map to "25", "26" and "27", and the screen's
                    // market to "13" or "14", for the check request.
                    switch (GgtEntrustNew.this.entrustTypeSpinner.getSelectedItemPosition()) {

                        case 0: {
                            entrustProp = "25";
                            break;
                        }
                        case 1: {
                            entrustProp = "26";
                            break;
                        }
                        case 2: {
                            entrustProp = "27";
                            break;
                        }
                    }

                    String exchangeType = "";
                    if (GgtEntrustNew.this.shSzType == 0) {
                        exchangeType = "13";
                    } else if (GgtEntrustNew.this.shSzType == 1) {
                        exchangeType = "14";
                    }
                    AppropriatenessManager.getInstance()
                            .begin(GgtEntrustNew.this.getActivity(),
                                    GgtEntrustNew.this.appropriatenessListener,
                                    GgtEntrustNew.this.orderStockCode,
                                    GgtEntrustNew.this.accountList[GgtEntrustNew.this.accountSpinner.getSelectedItemPosition()][0],
                                    GgtEntrustNew.this.accountList[GgtEntrustNew.this.accountSpinner.getSelectedItemPosition()][1],
                                    exchangeType, entrustProp, "3");
                    return;
                }

                // orderSeq survives the clear so the next order continues the sequence.
                GgtEntrustNew.this.sendEntrustRequest(null);
                int seq = GgtEntrustNew.this.orderSeq;
                GgtEntrustNew.this.clearCodeInput();
                GgtEntrustNew.this.orderSeq = seq;
                return;
            }
        });
        baseDialog.setCancelButton("取消", null);
        baseDialog.showIfAttached(this.getActivity());
    }

    /**
     * 请求委托
     */
    private void sendEntrustRequest(String keyId) {
        // Sends the snapshot taken by confirmEntrust; returns quietly without accounts or a login.
        if (this.accountList == null || this.accountList.length == 0) {
            return;
        }

        if (!TradeSession.isLoggedIn()) {
            return;
        }

        // Side "0" or "1" comes from the snapshot, while the account row and order type come from
        // the spinners' current positions.
        String direction = this.orderDirection == 0 ? "0" : "1";
        String account = this.accountList[this.accountSpinner.getSelectedItemPosition()][0];
        String subAccount = this.accountList[this.accountSpinner.getSelectedItemPosition()][1];
        TradeResult request = TradeSession.create("12650");

        // The sequence is incremented before being written, so after a reset the first order sends
        // 1 as field 1396.
        request.put("1026", direction).put("1021", account).put("1019", subAccount).put("1036",
                this.orderStockCode).put("1041", this.orderPriceText)
                .put("1040", this.orderQtyText).putInt("6014",
                this.entrustTypeSpinner.getSelectedItemPosition() + 1)
                .put("6015", "1").putInt("1396", ++this.orderSeq).put("2315", "3");
        // The appropriateness key id is attached only when the check supplied one.
        if (keyId != null) {
            request.put("6225", keyId);
        }

        this.entrustRequest = new TradeRequest2(
                new Packet2[]{new Packet2(request.build())});
        this.registRequestListener(this.entrustRequest);
        this.sendRequest(this.entrustRequest);
    }

    /**
     * 更新总金额
     */
    final void updateTotalAmount() {
        // Shows price times quantity times the panel rate, e.g. 10.5 × 200 × 0.5 prints "¥1050"
        // without grouping; any empty or zero input hides the total.
        if (this.numEdit.getText().length() == 0 || this.priceEdit.getText().length() == 0
                || this.priceListWidget.getRateTv().getText().length() == 0 || Float.parseFloat(this.priceEdit.getText().toString()) == 0f
                || Float.parseFloat(this.numEdit.getText().toString()) == 0f || Float.parseFloat(this.priceListWidget.getRateTv().getText().toString()) == 0f) {
            this.totalAmountText.setText("");
            this.totalAmountText.setVisibility(View.INVISIBLE);
            return;
        }

        float total = Float.parseFloat(this.priceEdit.getText().toString()) * Float.parseFloat(this.numEdit.getText().toString()) * Float.parseFloat(this.priceListWidget.getRateTv().getText().toString());
        NumberFormat instance = NumberFormat.getInstance();
        instance.setGroupingUsed(false);
        this.totalAmountText.setText("¥" + instance.format(total));
        this.totalAmountText.setVisibility(View.VISIBLE);

    }

    /**
     * 处理价格档位规则
     */
    private void handlePriceRules(TradeResult priceRulesResult, int pricemode) {
        // Called for each successful trade-mode reply. After the counter passes 2, replies are
        // ignored.
        int rowCount = priceRulesResult.rowCount();
        if (this.pricePollCount > 2) {
            return;
        }

        // An empty reply borrows the other market's cached rules if present, else asks for the
        // other market. Tracing Shenzhen first with nothing cached: reply 1 asks for Shanghai,
        // reply 2 asks for Shenzhen again, reply 3 hits the limit and stops.
        if (rowCount == 0) {
            if (pricemode == 1) {
                if (GgtTradeMenu.shPriceRules != null && GgtTradeMenu.shPriceRules.length > 0) {
                    GgtTradeMenu.szPriceRules = GgtTradeMenu.shPriceRules;
                    this.priceRules = GgtTradeMenu.shPriceRules;
                    return;
                }

                this.requestTradeMode(0);
                return;
            } else if (pricemode == 0) {
                if (GgtTradeMenu.szPriceRules != null && GgtTradeMenu.szPriceRules.length > 0) {
                    GgtTradeMenu.shPriceRules = GgtTradeMenu.szPriceRules;
                    this.priceRules = GgtTradeMenu.szPriceRules;
                } else {
                    this.requestTradeMode(1);
                    return;
                }
            } else {
                return;
            }
        } else if (pricemode == 0) {
            // Rows copy fields 1175, 1174, 6027 and 6028 into columns 0 to 3 of the static cache;
            // updatePriceStep reads column 2 as the tick.
            GgtTradeMenu.shPriceRules = new String[rowCount][];

            for (int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
                GgtTradeMenu.shPriceRules[rowIndex] = new String[4];
                String priceBegin = priceRulesResult.get(rowIndex, "1175");
                String priceStop = priceRulesResult.get(rowIndex, "1174");
                String levelType = priceRulesResult.get(rowIndex, "6027");
                String priceStep = priceRulesResult.get(rowIndex, "6028");

                GgtTradeMenu.shPriceRules[rowIndex][0] = priceBegin;
                GgtTradeMenu.shPriceRules[rowIndex][1] = priceStop;
                GgtTradeMenu.shPriceRules[rowIndex][2] = levelType;
                GgtTradeMenu.shPriceRules[rowIndex][3] = priceStep;
            }

            this.priceRules = GgtTradeMenu.shPriceRules;
        } else {
            if (pricemode != 1) {
                return;
            }

            GgtTradeMenu.szPriceRules = new String[rowCount][];

            for (int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
                GgtTradeMenu.szPriceRules[rowIndex] = new String[4];
                String priceBegin = priceRulesResult.get(rowIndex, "1175");
                String priceEnd = priceRulesResult.get(rowIndex, "1174");
                String levelType = priceRulesResult.get(rowIndex, "6027");
                String priceStep = priceRulesResult.get(rowIndex, "6028");

                GgtTradeMenu.szPriceRules[rowIndex][0] = priceBegin;
                GgtTradeMenu.szPriceRules[rowIndex][1] = priceEnd;
                GgtTradeMenu.szPriceRules[rowIndex][2] = levelType;
                GgtTradeMenu.szPriceRules[rowIndex][3] = priceStep;
            }

            this.priceRules = GgtTradeMenu.szPriceRules;
        }

    }
}
