/*
 * Runs an order entry page for three-board stocks. Screens 0 and 2 are buy screens and any other
 * screen id is a sell screen. Picking or typing a code sends trade query 11102, whose reply
 * chooses the account, fills the name, the limits and a default price, and then asks the quote
 * server for packets 2939 and 2940, which give the limits and the bid and ask levels. A timer
 * thread counts half-second ticks and a worker thread checks its flags every 100 ms, so it can
 * resend the quote request and the maximum-quantity query 12124 once price edits settle or a tick
 * threshold passes. The confirm button checks the inputs and shows a summary, runs the
 * appropriateness check on buy screens when that check is enabled, and then sends order 12526.
 * Fields such as stockCode, priceInput and needRefresh, and the timer counters, are shared by the
 * UI thread and both background threads.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.DataBuffer;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.trade.RecordItem;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.NumericKeyboard;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * description : 三板委托界面
 */

public class ThreeTradeEntrust extends TradeTableBaseFragment implements AppropriatenessManager.AppropriatenessListener,
        TradeStockFuzzyQueryView.StockQueryListener {

    /**
     * Drop-down of shareholder accounts. Its items are built from TradeSession.accountList in the
     * same order, so a selected position indexes straight into that array.
     */
    DropDownEditTextView accountSpinner;
    EditText priceEdit;
    EditText countEdit;
    TextView upLimitText;
    TextView downLimitText;
    TradeStockFuzzyQueryView stockQueryView;
    private TextView sell1NumText;
    private TextView sell2NumText;
    private TextView sell3NumText;
    private TextView sell4NumText;
    private TextView sell5NumText;
    private LinearLayout buy1Layout;
    private LinearLayout buy2Layout;
    private LinearLayout buy3Layout;
    private LinearLayout buy4Layout;
    private LinearLayout buy5Layout;
    private LinearLayout sell1Layout;
    private LinearLayout sell2Layout;
    private LinearLayout sell3Layout;
    private LinearLayout sell4Layout;
    private LinearLayout sell5Layout;
    private LinearLayout latestLayout;
    private LinearLayout fiveLevelLayout;
    private LinearLayout priceLayout;
    private LinearLayout countLayout;
    private ImageView numMinusBtn;
    private ImageView numAddBtn;
    private ImageView priceMinusBtn;
    private ImageView priceAddBtn;
    private Button operateBtn;
    NumericKeyboard pricePopup;
    private LinearLayout zjLayout;
    TextView canNumText;
    TextView buy1PriceText;
    TextView sell1PriceText;
    TextView buy2PriceText;
    TextView sell2PriceText;
    TextView buy3PriceText;
    TextView sell3PriceText;
    TextView buy4PriceText;
    TextView sell4PriceText;
    TextView buy5PriceText;
    TextView sell5PriceText;
    private TextView buy1NumText;
    private TextView buy2NumText;
    private TextView buy3NumText;
    private TextView buy4NumText;
    private TextView buy5NumText;
    TextView zjText;
    /**
     * Row of TradeSession.accountList for the selected account. Index 0 is the trading market and
     * index 1 the shareholder code, and both are sent with the quantity query and the order. When
     * the session holds no accounts it is three empty strings, which the confirm button refuses.
     */
    String[] accountInfo;


    /**
     * Counts half-second ticks that the worker thread reads. onDestroy sets it to null, and the
     * worker then skips every action.
     */
    TimerThread timerThread;
    /**
     * Polls the timer's flags and sends the queries. It stops once onDestroy clears its running
     * flag.
     */
    private WorkerThread workerThread;

    /**
     * 市场
     */
    private String marketCode;
    /**
     * 股票名称
     */
    private String stockName;
    /**
     * 行情价格的小数位数
     */
    private int quoteDecimals;
    /**
     * 股票代码
     */
    String stockCode = "";
    /**
     * 市场代码
     */
    private String marketPrefix;
    /**
     * 价格升降趋势
     */
    private int priceTrend = -1;
    /**
     * 股票价格
     */
    private String priceStr = "";
    /**
     * 窗口类型
     */
    int screenId;
    /**
     * 股票代码
     */
    private String initStockCode = null;
    /**
     * 股东代码
     */
    private String initAccount = null;
    /**
     * 是否禁止自动填入价格
     */
    private boolean autoFillDisabled = false;
    /**
     * 需要刷新可委托数量
     */
    boolean needRefresh = false;
    /**
     * 可用资金
     */
    double availableFund = 0d;
    /**
     * 操作类型 ，买入/卖出
     */
    String actionText = "";
    /**
     * 委托区最多可买/最多可卖文字区分
     */
    String maxLabel = "";
    /**
     * 最多可委托数量
     */
    String maxCanQty;
    /**
     * 股票名称
     */
    private String initStockName = null;

    /**
     * 等待响应包的请求号
     */
    private int pendingRequest = -1;

    /**
     * 价格的小数位数
     */
    int priceScale = 2;
    /**
     * 输入的价格
     */
    String priceInput = "";
    /**
     * 保存输入的价格
     */
    private String priceInputSnapshot = "";

    /**
     * 自动填入价格时根据价格小数位数补零，默认两位小数
     */
    String priceFormat = "0.00";
    /**
     * 是否收到行情
     */
    private boolean quoteReceived = false;
    /**
     * 是否使用行情包中的价格信息
     */
    private boolean specialAccount = false;


    /**
     * 是否北交所交易类型
     */
    private boolean bjsType = false;

    // 北交所A股转让的市场类型
    private static final int MARKET_TYPE_BJSA = 3;

    /**
     * 是否销毁
     */
    private volatile boolean destroyed = false;

    /**
     * 请求操作响应
     */
    private TradeRequest2 quoteRequest = null;
    /**
     * Like quoteRequest above, this is compared by identity in handleResponse. Each new send
     * overwrites the field, so a reply to an older request of the same kind matches no branch and
     * is ignored.
     */
    private TradeRequest2 maxQtyRequest = null;
    /**
     * Order request. Its reply reloads the table and shows either the contract number from field
     * 1042 or the error text from field 21009.
     */
    private TradeRequest2 entrustRequest = null;

    /**
     * 行情请求
     */
    PacketRequest stockDetailRequest;

    /**
     * 自动填入价格计数
     */
    int autoFillCount = 0;
    /**
     * Reference price from packet 2939 as a raw integer with quoteDecimals implied decimal places.
     * Every level and the latest price are colored against it, and onCodeIncomplete resets it to
     * 0.
     */
    private int refPrice;
    /**
     * Latest price from packet 2940, already formatted. On the special-account path it also
     * becomes priceStr.
     */
    private String lastPrice;

    /**
     * Inflates the layout, reads the screen arguments, starts both background threads and wires
     * every listener. The arguments carry the screen id, an initial code, a price, a shareholder
     * code, a name and the BJS flag. Listeners are attached before the initial code and price are
     * filled in at the end, so setting the price here already runs the price watcher.
     */
    @Override
    public final void initTableView() {
        View contentView = layoutInflater.inflate(R.layout.three_trade_entrust, null);
        setContentView(contentView);
        stockQueryView = (TradeStockFuzzyQueryView) contentView.findViewById(R.id.tradestock_fuzzyquery);
        accountSpinner = (DropDownEditTextView) contentView.findViewById(R.id.account_spinner1);
        operateBtn = (Button) contentView.findViewById(R.id.operate_btn);
        priceEdit = (EditText) contentView.findViewById(R.id.stock_price_et);
        downLimitText = (TextView) contentView.findViewById(R.id.tv_dt);
        countEdit = (EditText) contentView.findViewById(R.id.stock_operate_et);
        canNumText = (TextView) contentView.findViewById(R.id.can_num_value_text);
        upLimitText = (TextView) contentView.findViewById(R.id.tv_zt);
        zjLayout = (LinearLayout) contentView.findViewById(R.id.ll_zj);
        zjText = (TextView) contentView.findViewById(R.id.tv_zj);

        buy1PriceText = (TextView) contentView.findViewById(R.id.buy01_price_text);
        sell1PriceText = (TextView) contentView.findViewById(R.id.sell01_price_text);
        buy2PriceText = (TextView) contentView.findViewById(R.id.buy02_price_text);
        sell2PriceText = (TextView) contentView.findViewById(R.id.sell02_price_text);
        buy3PriceText = (TextView) contentView.findViewById(R.id.buy03_price_text);
        sell3PriceText = (TextView) contentView.findViewById(R.id.sell03_price_text);
        buy4PriceText = (TextView) contentView.findViewById(R.id.buy04_price_text);
        sell4PriceText = (TextView) contentView.findViewById(R.id.sell04_price_text);
        buy5PriceText = (TextView) contentView.findViewById(R.id.buy05_price_text);
        sell5PriceText = (TextView) contentView.findViewById(R.id.sell05_price_text);

        buy1NumText = (TextView) contentView.findViewById(R.id.buy01_num_text);
        buy2NumText = (TextView) contentView.findViewById(R.id.buy02_num_text);
        buy3NumText = (TextView) contentView.findViewById(R.id.buy03_num_text);
        buy4NumText = (TextView) contentView.findViewById(R.id.buy04_num_text);
        buy5NumText = (TextView) contentView.findViewById(R.id.buy05_num_text);

        sell1NumText = (TextView) contentView.findViewById(R.id.sell01_num_text);
        sell2NumText = (TextView) contentView.findViewById(R.id.sell02_num_text);
        sell3NumText = (TextView) contentView.findViewById(R.id.sell03_num_text);
        sell4NumText = (TextView) contentView.findViewById(R.id.sell04_num_text);
        sell5NumText = (TextView) contentView.findViewById(R.id.sell05_num_text);

        numMinusBtn = (ImageView) contentView.findViewById(R.id.num_plus_btn);
        numAddBtn = (ImageView) contentView.findViewById(R.id.num_add_btn);
        priceMinusBtn = (ImageView) contentView.findViewById(R.id.price_plus_btn);
        priceAddBtn = (ImageView) contentView.findViewById(R.id.price_add_btn);

        buy1Layout = (LinearLayout) contentView.findViewById(R.id.buy_1);
        buy2Layout = (LinearLayout) contentView.findViewById(R.id.buy_2);
        buy3Layout = (LinearLayout) contentView.findViewById(R.id.buy_3);
        buy4Layout = (LinearLayout) contentView.findViewById(R.id.buy_4);
        buy5Layout = (LinearLayout) contentView.findViewById(R.id.buy_5);
        sell1Layout = (LinearLayout) contentView.findViewById(R.id.sall_1);
        sell2Layout = (LinearLayout) contentView.findViewById(R.id.sall_2);
        sell3Layout = (LinearLayout) contentView.findViewById(R.id.sall_3);
        sell4Layout = (LinearLayout) contentView.findViewById(R.id.sall_4);
        sell5Layout = (LinearLayout) contentView.findViewById(R.id.sall_5);
        latestLayout = (LinearLayout) contentView.findViewById(R.id.zuixin_1);
        fiveLevelLayout = (LinearLayout) contentView.findViewById(R.id.five_buyorsell);
        priceLayout = (LinearLayout) contentView.findViewById(R.id.ll_price);
        countLayout = (LinearLayout) contentView.findViewById(R.id.ll_count);
        Bundle bundle = getArguments();
        if (bundle != null) {
            screenId = bundle.getInt("screenId");
            initStockCode = bundle.getString("scode");
            priceStr = bundle.getString("price");
            initAccount = bundle.getString("saccount");
            initStockName = bundle.getString("name");
            bjsType = bundle.getBoolean("bjs_type");
        }
        // A config flag of 8661 selects the special-account path. On that path the limits, the
        // decimals and the default price come from the quote packets instead of the 11102 reply.
        if (AppConfig.getFlag() == 8661) {
            specialAccount = true;
        }
        timerThread = new TimerThread();
        // A new TimerThread starts with checkPrice false, so this test passes and the thread is
        // started.
        if (!timerThread.checkPrice) {
            timerThread.start();
        }

        // running is already true on a new WorkerThread. Setting it again before start keeps the
        // loop alive from its first check.
        workerThread = new WorkerThread();
        workerThread.running = true;
        workerThread.start();

        // The button label, the maximum-quantity label and the red or blue frames further down all
        // follow this buy/sell split.
        actionText = screenId == 0 || screenId == 2 ? "买入" : "卖出";
        maxLabel = screenId == 0 || screenId == 2 ? "最多可买" : "最多可卖";
        // The latest-price row is shown only under the newer three-board rules. Clicking it copies
        // that price into the price field.
        if (AppConfig.isSupportNewThreeMarketAfterRuleChange20180501()) {
            zjLayout.setVisibility(View.VISIBLE);
        } else {
            zjLayout.setVisibility(View.GONE);
        }
        stockQueryView.setTradeStockFuzzyQueryListener(ThreeTradeEntrust.this);
        arrangeVarietyColumn();
        // 选择股东账号下拉列表
        ArrayList<String> spinnerDataList = new ArrayList<String>();
        // Each item reads as the market name, a space, then the shareholder code, in the order of
        // TradeSession.accountList.
        if (TradeSession.accountList != null) {
            for (int i = 0; i < TradeSession.accountList.length; i++) {
                spinnerDataList.add(TradeSession.getMarketName(TradeSession.accountList[i][0])
                        + " " + TradeSession.accountList[i][1]);
            }
        }
        accountSpinner.setVisibility(View.VISIBLE);
        accountSpinner.setEditable(false);
        accountSpinner.setDataList(spinnerDataList, 0, true);
        accountSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public void onItemChange(String item, int position) {
                if (item == null) {
                    return;
                }
                // The spinner position is used as an index into TradeSession.accountList, which is
                // valid because the items were built in that order.
                accountInfo = TradeSession.accountList.length == 0 ? new String[]{"", "", ""} : TradeSession.accountList[position];
            }
        });
        // Sets accountInfo for the initial selection in the same way the change listener does.
        int position = accountSpinner.getSelectedItemPosition();
        accountInfo = TradeSession.accountList.length == 0 ? new String[]{"", "", ""} : TradeSession.accountList[position];
        if (actionText != null) {
            operateBtn.setText(actionText);
        }
        operateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any open keypad is hidden first. The checks then run in order: shareholder
                // account, empty fields, then code length. The first failure shows a tip without
                // clearing the inputs, and only a full pass opens the confirm dialog.
                if (pricePopup.isKeyboardShowing()) {
                    pricePopup.hideKeyboard();
                }
                if (accountInfo == null || accountInfo[0] == null || accountInfo[1] == null || accountInfo[0].equals("") || accountInfo[1].equals("")) {
                    showTip("　　没有股东账号，无法完成交易。");
                } else if (stockQueryView.getmEtCode().getText().length() == 0 || priceEdit.getText().length() == 0 || countEdit.getText().length() == 0) {
                    showTip("　　股票代码、价格、数量都必须填写。");
                } else if (stockQueryView.getmEtCode().getText().length() != 6) {
                    showTip("　　股票代码须为完整 6 位。");
                } else {
                    showConfirmDialog();
                }
            }
        });
        // 数量输入框
        countEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the quantity field opens the custom numeric keypad and moves the cursor
                // to the end. Returning true consumes the event, so the field's own touch handling
                // does not run.
                pricePopup.showKeyboard();
                countEdit.requestFocus();
                countEdit.setSelection(countEdit.getText()
                        .length());
                return true;
            }
        });
        countEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pricePopup.showKeyboard();
                } else {
                    pricePopup.hideKeyboard();
                }
            }
        });
        // 减少数量
        numMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The step buttons do nothing until a six-digit code is present, which also keeps
                // substring(0, 2) below in range.
                if (stockCode.length() != 6) {
                    return;
                }
                if (Functions.nonNull(stockQueryView.getStockName()).length() > 0 && countEdit.getText()
                        .toString() != null && !countEdit.getText()
                        .toString().equals("")) {
                    // Codes starting with 83, 43, 82 or 87 step by 1000 shares and other codes by
                    // 100, and screen ids outside 0 to 3 use 100 for every code. For example, 1500
                    // becomes 1400 with a step of 100. A count smaller than one step, such as 50,
                    // is left unchanged.
                    int count = DrawUtils.parseIntSafe(countEdit.getText().toString());
                    if (screenId == 0 || screenId == 2 || screenId == 1
                            || screenId == 3) {
                        if (stockCode.substring(0, 2).equals("83") || stockCode.substring(0, 2).equals("43") || stockCode.substring(0, 2).equals("82") || stockCode.substring(0, 2).equals("87")) {
                            if (count >= 1000) {
                                countEdit.setText(count - 1000 + "");
                            }
                        } else if (count >= 100) {
                            countEdit.setText(count - 100 + "");
                        }
                    } else if (count >= 100) {
                        countEdit.setText(count - 100 + "");
                    }
                    countEdit.setSelection(countEdit.getText()
                            .length());
                    countEdit.requestFocus();
                }
            }
        });
        // 增加数量
        numAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stockCode.length() != 6) {
                    return;
                }
                if (Functions.nonNull(stockQueryView.getStockName()).length() > 0) {
                    if (countEdit.getText().toString() != null && !countEdit.getText()
                            .toString().equals("")) {
                        int count = DrawUtils.parseIntSafe(countEdit.getText().toString());
                        if (screenId == 0 || screenId == 2 || screenId == 1
                                || screenId == 3) {
                            // Adds one step with the same 1000-or-100 rule as the minus button.
                            // For example, 1000 plus 1000 gives 2000 for a code starting with 83.
                            if (stockCode.substring(0, 2).equals("83") || stockCode.substring(0, 2).equals("43") || stockCode.substring(0, 2).equals("82") || stockCode.substring(0, 2).equals("87")) {
                                countEdit.setText((count + 1000) + "");
                            } else {
                                countEdit.setText((count + 100) + "");
                            }
                        } else {
                            countEdit.setText((count + 100) + "");
                        }
                    } else if (screenId == 0 || screenId == 2 || screenId == 1
                            || screenId == 3) {
                        // With an empty field, the count starts at one step, either 1000 or 100.
                        if (stockCode.substring(0, 2).equals("83") || stockCode.substring(0, 2).equals("43") || stockCode.substring(0, 2).equals("82") || stockCode.substring(0, 2).equals("87")) {
                            countEdit.setText((1000) + "");
                        } else {
                            countEdit.setText((100) + "");
                        }
                    } else {
                        countEdit.setText((100) + "");
                    }
                    countEdit.setSelection(countEdit.getText()
                            .length());
                    countEdit.requestFocus();
                }
            }
        });
        // 降低价格
        priceMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stockCode.length() != 6) {
                    return;
                }
                if (Functions.nonNull(stockQueryView.getStockName()).length() > 0 && priceEdit.getText()
                        .toString() != null && !priceEdit.getText()
                        .toString().equals("")) {
                    // The price moves by one tick of the trading decimals: 0.01 for two places,
                    // 0.001 for three, and 0.01 formatted with priceFormat for any other
                    // priceScale. A price of zero or less is not stepped down.
                    double priceTmp = DrawUtils.parseDoubleSafe(priceEdit.getText().toString());
                    if (priceTmp > 0) {
                        switch (priceScale) {
                            case 2:
                                priceEdit.setText(DrawUtils.formatDecimal((priceTmp - 0.01), "0.00"));
                                break;
                            case 3:
                                priceEdit.setText(DrawUtils.formatDecimal((priceTmp - 0.001), "0.000"));
                                break;
                            default:
                                priceEdit.setText(DrawUtils.formatDecimal((priceTmp - 0.01), priceFormat));
                        }
                    }
                    if (availableFund > 0 && DrawUtils.parseDoubleSafe(priceEdit.getText().toString()) > 0) {
                        // The maximum quantity is re-estimated locally from availableFund and
                        // rounded down to a whole 100. For example, a fund of 10000 at 3.30 gives
                        // 3030.3, which is 30.303 hundreds, truncated to 30, so 3000 shares.
                        // Nothing changes unless the fund and the price are both above zero.
                        maxCanQty = (int) (availableFund / DrawUtils.parseDoubleSafe(priceEdit.getText().toString()) / 100d) * 100 + "";
                        String info = maxLabel + maxCanQty + "股";
                        canNumText.setText(info);
                    }
                }
            }
        });
        // 提高价格
        priceAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stockCode.length() != 6) {
                    return;
                }
                if (Functions.nonNull(stockQueryView.getStockName()).length() > 0) {
                    if (priceEdit.getText().toString() != null && !priceEdit.getText()
                            .toString().equals("")) {
                        // Uses the same tick rule as the minus button, but with no lower bound.
                        double priceTmp = DrawUtils.parseDoubleSafe(priceEdit.getText().toString());
                        switch (priceScale) {
                            case 2:
                                priceEdit.setText(DrawUtils.formatDecimal((priceTmp + 0.01), "0.00"));
                                break;
                            case 3:
                                priceEdit.setText(DrawUtils.formatDecimal((priceTmp + 0.001), "0.000"));
                                break;
                            default:
                                priceEdit.setText(DrawUtils.formatDecimal((priceTmp + 0.01), priceFormat));
                        }
                    } else {
                        // An empty field starts at 0.01 whatever the decimals are.
                        priceEdit.setText("0.01");
                    }
                    if (availableFund > 0 && DrawUtils.parseDoubleSafe(priceEdit.getText().toString()) > 0) {
                        maxCanQty = (int) (availableFund / DrawUtils.parseDoubleSafe(priceEdit.getText().toString()) / 100d) * 100 + "";
                        String info = maxLabel + maxCanQty + "股";
                        canNumText.setText(info);
                    }
                }
            }
        });
        // 涨停
        upLimitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "--" marks an unknown limit, as onCodeIncomplete sets it, so only a real price
                // is copied into the price field.
                if (!upLimitText.getText().toString().equals("--")) {
                    priceEdit.setText(upLimitText.getText().toString());
                }
            }
        });
        // 跌停
        downLimitText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!downLimitText.getText().toString().equals("--")) {
                    priceEdit.setText(downLimitText.getText().toString());
                }
            }
        });
        zjLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!zjText.getText().toString().equals("--")) {
                    priceEdit.setText(zjText.getText().toString());
                }
            }
        });
        // 回车
        priceEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Pressing Done recomputes the maximum quantity the same way as the price
                    // buttons, here truncating through long. This happens only when a stock name
                    // is shown and the fund and price are positive. Returning false lets the
                    // editor's default Done handling go on.
                    if (Functions.nonNull(stockQueryView.getStockName()).length() > 0 && availableFund > 0 && DrawUtils.parseDoubleSafe(priceEdit.getText()
                            .toString()) > 0) {
                        maxCanQty = (long) (availableFund / DrawUtils.parseDoubleSafe(priceEdit.getText()
                                .toString()) / 100d) * 100 + "";
                        String info = maxLabel + maxCanQty + "股";
                        canNumText.setText(info);
                    }
                }
                return false;
            }
        });
        // 价格输入框
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // priceInput is the value TimerThread compares with its snapshot. Before the first
                // automatic fill, any change with a six-digit code sets needRefresh, and the
                // worker then queries the maximum quantity on its next 100 ms pass. After that
                // fill, each change restarts a debounce: elapsed goes back to 0 and checkPrice is
                // armed, so the query waits until the text has been still for about two seconds.
                priceInput = priceEdit.getText().toString();
                // Emptying the field disarms the price check. The block below re-arms it when the
                // code is complete and an automatic fill has already happened.
                if (priceEdit.getText().toString().length() == 0) {
                    timerThread.elapsed = 0;
                    timerThread.checkPrice = false;
                }
                if (stockQueryView.getmEtCode().getText().toString().length() == 6) {
                    if (autoFillCount == 0) {
                        needRefresh = true;
                    } else {
                        timerThread.elapsed = 0;
                        timerThread.checkPrice = true;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        buy1Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each level row copies its price into the price field unless the price is empty
                // or the "--" placeholder. The other nine rows below work the same way.
                if (!TextUtils.isEmpty(buy1PriceText.getText().toString()) && !"--".equals(buy1PriceText.getText().toString())) {
                    priceEdit.setText(buy1PriceText.getText().toString());
                }
            }
        });
        buy2Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(buy2PriceText.getText().toString()) && !"--".equals(buy2PriceText.getText().toString())) {
                    priceEdit.setText(buy2PriceText.getText().toString());
                }
            }
        });
        buy3Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(buy3PriceText.getText().toString()) && !"--".equals(buy3PriceText.getText().toString())) {
                    priceEdit.setText(buy3PriceText.getText().toString());
                }
            }
        });
        buy4Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(buy4PriceText.getText().toString()) && !"--".equals(buy4PriceText.getText().toString())) {
                    priceEdit.setText(buy4PriceText.getText().toString());
                }
            }
        });
        buy5Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(buy5PriceText.getText().toString()) && !"--".equals(buy5PriceText.getText().toString())) {
                    priceEdit.setText(buy5PriceText.getText().toString());
                }
            }
        });
        sell1Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(sell1PriceText.getText().toString()) && !"--".equals(sell1PriceText.getText().toString())) {
                    priceEdit.setText(sell1PriceText.getText().toString());
                }
            }
        });
        sell2Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(sell2PriceText.getText().toString()) && !"--".equals(sell2PriceText.getText().toString())) {
                    priceEdit.setText(sell2PriceText.getText().toString());
                }
            }
        });
        sell3Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(sell3PriceText.getText().toString()) && !"--".equals(sell3PriceText.getText().toString())) {
                    priceEdit.setText(sell3PriceText.getText().toString());
                }
            }
        });
        sell4Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(sell4PriceText.getText().toString()) && !"--".equals(sell4PriceText.getText().toString())) {
                    priceEdit.setText(sell4PriceText.getText().toString());
                }
            }
        });
        sell5Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(sell5PriceText.getText().toString()) && !"--".equals(sell5PriceText.getText().toString())) {
                    priceEdit.setText(sell5PriceText.getText().toString());
                }
            }
        });
        // Buy screens use red frames, buttons and level backgrounds, and every other screen uses
        // blue.
        if (screenId == 0 || screenId == 2) {
            accountSpinner.setBackgroundResource(R.drawable.wt_frame_red);
            fiveLevelLayout.setBackgroundResource(R.drawable.trade_et_red_frame);
            stockQueryView.setEtFrame(R.drawable.trade_et_red_frame);
            priceLayout.setBackgroundResource(R.drawable.trade_et_red_frame);
            countLayout.setBackgroundResource(R.drawable.trade_et_red_frame);
            priceMinusBtn.setBackgroundResource(R.drawable.trade_three_ban_minus_red_selector);
            priceAddBtn.setBackgroundResource(R.drawable.trade_three_ban_add_red_selector);
            numMinusBtn.setBackgroundResource(R.drawable.trade_three_ban_minus_red_selector);
            numAddBtn.setBackgroundResource(R.drawable.trade_three_ban_add_red_selector);
            operateBtn.setBackgroundResource(R.drawable.wt_button_buy);
            operateBtn.setTextColor(getResources().getColorStateList(R.color.wt_button_buy_text_color));
            latestLayout.setBackgroundResource(R.drawable.xc_buy);
            buy1Layout.setBackgroundResource(R.drawable.xc_buy);
            buy2Layout.setBackgroundResource(R.drawable.xc_buy);
            buy3Layout.setBackgroundResource(R.drawable.xc_buy);
            buy4Layout.setBackgroundResource(R.drawable.xc_buy);
            buy5Layout.setBackgroundResource(R.drawable.xc_buy);

            sell1Layout.setBackgroundResource(R.drawable.xc_buy);
            sell2Layout.setBackgroundResource(R.drawable.xc_buy);
            sell3Layout.setBackgroundResource(R.drawable.xc_buy);
            sell4Layout.setBackgroundResource(R.drawable.xc_buy);
            sell5Layout.setBackgroundResource(R.drawable.xc_buy);
        } else {// 卖出
            accountSpinner.setBackgroundResource(R.drawable.wt_frame_blue);

            fiveLevelLayout.setBackgroundResource(R.drawable.trade_et_blue_frame);
            stockQueryView.setEtFrame(R.drawable.trade_et_blue_frame);
            priceLayout.setBackgroundResource(R.drawable.trade_et_blue_frame);
            countLayout.setBackgroundResource(R.drawable.trade_et_blue_frame);
            priceMinusBtn.setBackgroundResource(R.drawable.trade_three_ban_minus_blue_selector);
            priceAddBtn.setBackgroundResource(R.drawable.trade_three_ban_add_blue_selector);
            numMinusBtn.setBackgroundResource(R.drawable.trade_three_ban_minus_blue_selector);
            numAddBtn.setBackgroundResource(R.drawable.trade_three_ban_add_blue_selector);
            operateBtn.setBackgroundResource(R.drawable.wt_button_sell);
            operateBtn.setTextColor(getResources().getColorStateList(R.color.wt_button_sell_text_color));
            latestLayout.setBackgroundResource(R.drawable.xc_sell);
            buy1Layout.setBackgroundResource(R.drawable.xc_sell);
            buy2Layout.setBackgroundResource(R.drawable.xc_sell);
            buy3Layout.setBackgroundResource(R.drawable.xc_sell);
            buy4Layout.setBackgroundResource(R.drawable.xc_sell);
            buy5Layout.setBackgroundResource(R.drawable.xc_sell);
            sell1Layout.setBackgroundResource(R.drawable.xc_sell);
            sell2Layout.setBackgroundResource(R.drawable.xc_sell);
            sell3Layout.setBackgroundResource(R.drawable.xc_sell);
            sell4Layout.setBackgroundResource(R.drawable.xc_sell);
            sell5Layout.setBackgroundResource(R.drawable.xc_sell);
        }

        // After clearing, a passed code is placed in the query view, the passed price goes into
        // the price field, and arrangeKeyColumn sends the 11102 lookup. marketPrefix is still null
        // at this point, so that query carries an empty market.
        stockQueryView.clearInput();
        if (initStockCode != null) {
            stockQueryView.setStockCode(initStockCode);
            stockCode = initStockCode;
            priceEdit.setText(priceStr);
            arrangeKeyColumn();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the appropriateness manager is bound to this fragment and is waiting for a return
        // from another screen, coming back lets it continue its check.
        if (AppConfig.isNewAppropriateness() && AppropriatenessManager.getInstance().isBoundTo(this) && AppropriatenessManager.getInstance().waitingForReturn) {
            AppropriatenessManager.getInstance().proceed();
        }
    }

    @Override
    public final void onInitTop() {
        isSpecialMode = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding the page closes the fuzzy-query popup. The null test covers calls made before the
        // views exist.
        if (!getUserVisibleHint() && stockQueryView != null) {
            stockQueryView.dismissPopup();
        }
    }

    private void arrangeVarietyColumn() {
        // The keypad is bound to the host activity's root view and to countEdit, so this fragment
        // must run inside ThreeTradeFragmentActivity for the cast to succeed.
        View v = ((ThreeTradeFragmentActivity) getActivity()).rootView;
        pricePopup = new NumericKeyboard(v, getActivity(), countEdit, v.findViewById(R.id.tradeBase_content));
    }

    @Override
    public final void fetchData() {
        requestData(true);
    }

    @Override
    public final TradeResult prepareRequest(TradeResult request) {
        // Adds four empty fields to the base table's query: 1019 and 1036, which other code here
        // uses for the shareholder and security code, plus 1206 and 1277.
        return request.set("1019", "")
                .set("1036", "")
                .set("1206", "")
                .set("1277", "");
    }

    @Override
    public final void onRowClick(TableLayoutGroup.TableRow2 row, int position, String[] contentValues, String[] headers) {
        // A tapped row fills the code and selects an account on the row's market, field 1021.
        // Among matching accounts, the first with "1" in its third column is selected and the loop
        // stops; otherwise each match is selected in turn, so the last one stays chosen. For
        // example, with accounts A, B and C all on market 9 and only B flagged "1", B wins;
        // without B, C wins.
        stockQueryView.clearInput();
        Hashtable stock = getRowData(position);
        String stockCode = (String) stock.get("1036");
        if (!TextUtils.isEmpty(stockCode)) {
            stockQueryView.setStockCode(stockCode);
        }
        String excgId = (String) stock.get("1021");
        int count = TradeSession.accountList.length;
        for (int i = 0; i < count; i++) {
            if (TradeSession.accountList[i][0].equals(excgId)) {
                String bizNum = TradeSession.accountList[i][2];
                if (bizNum != null && bizNum.equals("1")) {
                    accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
                    break;
                } else {
                    accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
                }
            }
        }
    }

    @Override
    public final TradeResult preprocessResponse(TradeResult result) {
        // Keeps only rows whose market, field 1021, is "9" or "10". Rows are removed from the end,
        // so the indexes not yet visited stay valid. For example, markets 9, 1 and 10 leave two
        // rows in their original order. An empty result becomes null rows, not an empty array.
        if (result == null) return null;
        if (result.rows == null) return result;
        List thList = Arrays.asList(result.rows);
        List list = new ArrayList();
        list.addAll(thList);
        if (list.size() > 0) {
            for (int i = list.size() - 1; i >= 0; i--) {
                String market = (String) ((Hashtable) list.get(i)).get("1021");// 交易市场
                if (!market.equals("9") && !market.equals("10")) {
                    list.remove(i);
                }
            }
        }
        if (list.size() > 0) {
            Hashtable[] newArr = new Hashtable[list.size()];
            for (int i = list.size() - 1; i >= 0; i--) {
                newArr[i] = (Hashtable) list.get(i);
            }
            result.rows = newArr;
        } else {
            result.rows = null;
        }
        return result;
    }

    @Override
    public final void showMessage(String msg) {
        // A null message skips the dialog, but the stock input is cleared in every case, unlike
        // showTip.
        if (msg != null) {
            super.showMessage(msg);
        }
        stockQueryView.clearInput();
    }

    @Override
    public final void onFailure() {
        // Reports a failed appropriateness check. showMessage also clears the stock input.
        showMessage("网络或接口异常，适当性检查中断");
    }

    @Override
    public final void onSuccess(String msg) {
        // The appropriateness check passed, and its message goes into the order as field 6225.
        submitEntrust(msg);
    }

    @Override
    public final void onStockSelected(RecordItem record, boolean changed) {
        // The first two characters of record.code are kept as the market prefix for the 11102 and
        // quote requests. Any earlier appropriateness result is reset because it belonged to
        // another stock.
        stockCode = Functions.stripMarketPrefix(record.code);// 股票代码
        if (record.code.length() > 2) {
            marketPrefix = record.code.substring(0, 2);
        }
        arrangeKeyColumn();
        AppropriatenessManager.getInstance().reset();
    }

    /**
     * 股票代码改变
     */
    @Override
    public final void onCodeEntered(String stockCode) {
        // A typed code keeps whatever marketPrefix was set before. On the special-account path no
        // 11102 lookup is sent from here.
        this.stockCode = stockCode;// 股票代码
        if (!specialAccount) {
            arrangeKeyColumn();
        }
        AppropriatenessManager.getInstance().reset();
    }

    /**
     * 清空所有的股票信息
     */
    @Override
    public final void onCodeIncomplete() {
        // Clears everything tied to the old code: the keypad's quantity, the inputs, the limits,
        // all ten levels and the latest price. quoteReceived goes false, so the next quote request
        // asks for packet 2939 again, and refPrice and quoteDecimals return to 0.
        if (pricePopup != null) {
            pricePopup.quantity = 0;
        }
        stockCode = "";
        marketPrefix = null;
        priceEdit.setText("");
        countEdit.setText("");
        String info = maxLabel + "--股";
        canNumText.setText(info);
        maxCanQty = "";
        downLimitText.setText("--");
        upLimitText.setText("--");

        buy1PriceText.setText("--");
        buy1PriceText.setTextColor(Color.BLACK);
        sell1PriceText.setText("--");
        sell1PriceText.setTextColor(Color.BLACK);

        buy2PriceText.setText("--");
        buy2PriceText.setTextColor(Color.BLACK);
        sell2PriceText.setText("--");
        sell2PriceText.setTextColor(Color.BLACK);

        buy3PriceText.setText("--");
        buy3PriceText.setTextColor(Color.BLACK);
        sell3PriceText.setText("--");
        sell3PriceText.setTextColor(Color.BLACK);

        buy4PriceText.setText("--");
        buy4PriceText.setTextColor(Color.BLACK);
        sell4PriceText.setText("--");
        sell4PriceText.setTextColor(Color.BLACK);

        buy5PriceText.setText("--");
        buy5PriceText.setTextColor(Color.BLACK);
        sell5PriceText.setText("--");
        sell5PriceText.setTextColor(Color.BLACK);

        buy1NumText.setText("--");
        buy1NumText.setTextColor(Color.BLACK);
        buy2NumText.setText("--");
        buy2NumText.setTextColor(Color.BLACK);
        buy3NumText.setText("--");
        buy3NumText.setTextColor(Color.BLACK);
        buy4NumText.setText("--");
        buy4NumText.setTextColor(Color.BLACK);
        buy5NumText.setText("--");
        buy5NumText.setTextColor(Color.BLACK);

        sell1NumText.setText("--");
        sell1NumText.setTextColor(Color.BLACK);
        sell2NumText.setText("--");
        sell2NumText.setTextColor(Color.BLACK);
        sell3NumText.setText("--");
        sell3NumText.setTextColor(Color.BLACK);
        sell4NumText.setText("--");
        sell4NumText.setTextColor(Color.BLACK);
        sell5NumText.setText("--");
        sell5NumText.setTextColor(Color.BLACK);
        quoteReceived = false;
        lastPrice = null;
        quoteDecimals = 0;
        refPrice = 0;
        zjText.setText("--");
        zjText.setTextColor(Color.GRAY);
        // 北交所交易类型下恢复账号显示
        if (bjsType && AppConfig.isSupportBjStockExchange() && !TradeSession.hasBjAccountName()) {
            accountSpinner.replaceItemText("京A", "股转A");
        }

        AppropriatenessManager.getInstance().reset();
    }

    /**
     * 查询股票的委托信息
     */
    private void arrangeKeyColumn() {
        // Nothing is sent for an empty code. pendingRequest is set to 11102, so a network failure
        // shows the connection message.
        if (stockCode != null && !stockCode.equals("")) {
            pendingRequest = 11102;
            TradeResult tRes = TradeSession.newRequest("11102")
                    .set("1003", Functions.nonNull(marketPrefix))
                    .set("1036", stockCode);// 证券代码
            Packet2[] packet = new Packet2[1];
            packet[0] = new Packet2(tRes.getBytes());

            quoteRequest = new TradeRequest2(packet);
            registRequestListener(quoteRequest);
            sendRequest(quoteRequest, false);
        }
    }

    /**
     * 请求行情与五档数据
     */
    public final void arrangeDualColumns() {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        if (stockCode == null) {
            return;
        }
        // Without a prefix, the full code is built from stockCode and the market taken from the
        // 11102 reply; otherwise it is the prefix followed by the code. A null stockCode returns
        // above, but an empty one is still sent.
        String fullCode = TextUtils.isEmpty(marketPrefix) ? Functions.buildMarketCode(stockCode, marketCode) : marketPrefix + stockCode;
        PacketWriter[] writer;
        // Packet 2939 carries the name, decimals and limits, so it is requested only until one
        // reply has been parsed. After that, only 2940 with the levels is sent.
        if (quoteReceived) {
            writer = new PacketWriter[1];
            writer[0] = new PacketWriter(2940);
            writer[0].writeString(fullCode);
        } else {
            writer = new PacketWriter[2];
            writer[0] = new PacketWriter(2939);
            writer[0].writeString(fullCode);
            writer[1] = new PacketWriter(2940);
            writer[1].writeString(fullCode);
        }

        stockDetailRequest = new PacketRequest(writer);
        registRequestListener(stockDetailRequest);
        sendRequest(stockDetailRequest, false);

        // Resetting tick restarts the timer's refresh countdown, so the next periodic refresh
        // counts from this request.
        timerThread.tick = 0;
    }

    /**
     * 查询最多可委托数量
     */
    public final void replaceWithBusinessName() {
        // Sends query 12124 for the largest quantity that can be ordered. The price is the field's
        // text, or priceStr when the field is empty. The business type is 44 to 47 for screen ids
        // 0 to 3, and any other id sends a null type.
        if (accountInfo == null) {
            return;
        }
        // pendingRequest 11110 makes a network failure show the connection message.
        pendingRequest = 11110;
        String productPrice = priceEdit.getText().toString().length() > 0 ? priceEdit.getText().toString() : priceStr;
        String businessType = null;
        switch (screenId) {
            case 0:
                businessType = "44";
                break;
            case 1:
                businessType = "45";
                break;
            case 2:
                businessType = "46";
                break;
            case 3:
                businessType = "47";
                break;
        }
        TradeResult tRes = TradeSession.newRequest("12124")
                .set("1026", businessType)// 业务类型
                .set("1021", accountInfo[0])// 交易市场
                .set("1019", accountInfo[1])// 股东代码
                .set("1036", stockCode)// 证券代码
                .set("1041", productPrice);// 委托价格

        Packet2[] packet = new Packet2[1];
        packet[0] = new Packet2(tRes.getBytes());

        maxQtyRequest = new TradeRequest2(packet);
        registRequestListener(maxQtyRequest);
        sendRequest(maxQtyRequest, false);
    }

    /**
     * 委托下单
     */
    public final void submitEntrust(String proofCode) {
        // Sends order 12526 with business type 81 to 84 for screen ids 0 to 3. The code, price and
        // count are taken straight from the fields, and five more fields are sent empty.
        if (accountInfo == null) {
            return;
        }
        // pendingRequest 12526 makes a network failure show the timeout message that asks the user
        // to check the day's orders.
        pendingRequest = 12526;
        String productCode = stockQueryView.getmEtCode().getText().toString();
        String productPrice = priceEdit.getText().toString();
        String productCount = countEdit.getText().toString();
        String businessType = null;
        switch (screenId) {
            case 0:
                businessType = "81";
                break;
            case 1:
                businessType = "82";
                break;
            case 2:
                businessType = "83";
                break;
            case 3:
                businessType = "84";
                break;
        }
        TradeResult order = TradeSession.newRequest("12526")
                .set("1026", businessType)
                .set("1021", accountInfo[0])
                .set("1019", accountInfo[1])
                .set("1036", productCode)
                .set("1041", productPrice)
                .set("1040", productCount)
                .set("1059", "")
                .set("1347", "")
                .set("2324", "")
                .set("2325", "")
                .set("1024", "");
        // Set only when the appropriateness check returned a result, so sell screens and the
        // disabled-check path send no field 6225.
        if (proofCode != null) {
            order.set("6225", proofCode);
        }
        Packet2[] packet = new Packet2[1];
        packet[0] = new Packet2(order.getBytes());

        entrustRequest = new TradeRequest2(packet);
        registRequestListener(entrustRequest);
        sendRequest(entrustRequest, true);
        // The stock input is cleared right after sending, before the reply arrives.
        stockQueryView.clearInput();
    }

    @Override
    public void handleResponse(RequestHandle request, Response response) {
        if (response == null) {
            return;
        }
        // Quote-server replies arrive as ResponsePacket and are told apart by function id.
        // Trade-server replies arrive as TradeResponse2 and are told apart further down by the
        // request object.
        if (response instanceof ResponsePacket) {
            ResponsePacket.ResponseBody httpResponseBody = ((ResponsePacket) response).body;
            if (httpResponseBody != null) {
                if (httpResponseBody.funcId == 2939) {
                    // A reply that lands after the code field was cleared is dropped, so it cannot
                    // refill an empty page.
                    if (TextUtils.isEmpty(stockQueryView.getmEtCode().getText().toString())) {
                        return;
                    }
                    byte[] data = httpResponseBody.data;
                    if (data != null && data.length > 0) {
                        // Fields are read in a fixed order: market code, name, a skipped byte, the
                        // decimals, a skipped short, then the reference, upper and lower limits as
                        // little-endian ints, several skipped values, and finally the market type
                        // byte. Each skipped read must stay so that the later offsets line up.
                        PacketReader reader = new PacketReader(data);
                        // This local shadows the marketCode field, which the 11102 reply sets. The
                        // checks below use both.
                        String marketCode = reader.readString();// 市场代码
                        stockName = reader.readString();// 股票名称
                        reader.readByte();
                        quoteDecimals = reader.readByte();// 小数点
                        reader.readUnsignedShort();
                        refPrice = reader.readIntLE();
                        int upLimitPrice = reader.readIntLE();// 涨停
                        int downLimitPrice = reader.readIntLE();// 跌停
                        reader.readIntLE();
                        reader.readIntLE();
                        reader.readByte();
                        reader.readIntLE();
                        int marketType = reader.readByte();
                        reader.close();

                        // A Beijing market type or a market string starting with BJ relabels the
                        // account item from "股转A" to "京A". This happens only on the BJS screen,
                        // and only when the session has no Beijing account name.
                        if (marketType == MARKET_TYPE_BJSA || marketCode.startsWith("BJ")) {
                            if (AppConfig.isSupportBjStockExchange() && !TradeSession.hasBjAccountName()
                                    && bjsType) {
                                accountSpinner.replaceItemText("股转A", "京A");
                            }
                        }
                        stockQueryView.setStockName(stockName);
                        // On the special-account path, the quote decimals become the trading
                        // decimals and the limits come from this packet. For example, an upper
                        // limit of 1234 with two decimals shows as 12.34.
                        if (specialAccount) {
                            this.priceScale = quoteDecimals;
                            upLimitText.setText(formatPrice(upLimitPrice, quoteDecimals));
                            downLimitText.setText(formatPrice(downLimitPrice, quoteDecimals));
                        }
                        // Set before the market checks, so even a refused stock stops later
                        // requests from asking for 2939 again. Outside the BJS screen, a stock on
                        // market "23" from the 11102 reply, or a Beijing stock, gets the refusal
                        // dialog, whose button clears the input.
                        quoteReceived = true;
                        if (!bjsType && (Functions.nonNull(this.marketCode).equals("23") ||
                                (marketType == MARKET_TYPE_BJSA) || marketCode.startsWith("BJ"))) {
                            showOtherTypeTip();
                            return;
                        }
                        // On the BJS screen, the opposite check applies. The negated condition
                        // reduces to: the BJS screen, not market "23", not BJ, not market type 3,
                        // and a market string starting with "SO". Only such a stock gets the
                        // refusal.
                        if (!(!bjsType || Functions.nonNull(this.marketCode).equals("23") ||
                                marketCode.startsWith("BJ") || !marketCode.startsWith("SO")
                                || marketType == MARKET_TYPE_BJSA)) {
                            // 北交所交易类型下输入了新三板代码
                            showOtherTypeTip();
                            return;
                        }
                    }
                    return;
                } else if (httpResponseBody.funcId == 2940) {
                    byte[] data = httpResponseBody.data;
                    if (data != null && data.length > 0) {
                        PacketReader reader = new PacketReader(data);
                        // Version 1 packets carry three extra ints after the nine skipped ones,
                        // and reading them keeps the level data aligned. Then come a skipped
                        // short, the level count, and for each level a price and a volume.
                        int version = reader.readByte();
                        int lastPrice = reader.readIntLE();
                        reader.readIntLE();
                        reader.readIntLE();
                        reader.readIntLE();
                        reader.readIntLE();
                        reader.readIntLE();
                        reader.readIntLE();
                        reader.readIntLE();
                        reader.readIntLE();
                        if (version == 1) {
                            reader.readIntLE();
                            reader.readIntLE();
                            reader.readIntLE();
                        }
                        reader.readUnsignedShort();
                        int priceCount = reader.readUnsignedShort();// 档位数
                        String[] prices = new String[priceCount];
                        String[] nums = new String[priceCount];
                        int[] priceColor = new int[priceCount];
                        for (int i = 0; i < priceCount; i++) {
                            int price = reader.readIntLE();
                            int num = reader.readIntLE();
                            // Prices use the quote decimals from packet 2939, which stay 0 if that
                            // packet has not been parsed for this code.
                            prices[i] = formatPrice(price, quoteDecimals);
                            nums[i] = String.valueOf(num);
                            priceColor[i] = priceColor(price, refPrice);
                        }
                        reader.close();
                        // Reading finishes before this check, so the reader is closed either way.
                        // A cleared code leaves the level rows untouched.
                        if (stockCode == null || TextUtils.isEmpty(stockQueryView.getmEtCode().getText().toString())) {
                            return;
                        }
                        // 前一半为卖盘（倒序），后一半为买盘
                        for (int i = 0; i < priceCount / 2; i++) {
                            // The array holds the ask side first, in reverse, then the bid side.
                            // With ten levels half is 5, so sell1 reads index 4 and buy1 index 5,
                            // down to sell5 at index 0 and buy5 at index 9. Only five rows exist,
                            // so extra levels are ignored, and a shorter array leaves the outer
                            // rows as they were.
                            switch (i) {
                                case 0:
                                    sell1PriceText.setText(prices[priceCount / 2 - 1 - i]);
                                    sell1NumText.setText(nums[priceCount / 2 - 1 - i]);
                                    sell1PriceText.setTextColor(priceColor[priceCount / 2 - 1 - i]);

                                    buy1PriceText.setText(prices[priceCount / 2 + i]);
                                    buy1NumText.setText(nums[priceCount / 2 + i]);
                                    buy1PriceText.setTextColor(priceColor[priceCount / 2 + i]);
                                    break;
                                case 1:
                                    sell2PriceText.setText(prices[priceCount / 2 - 1 - i]);
                                    sell2NumText.setText(nums[priceCount / 2 - 1 - i]);
                                    sell2PriceText.setTextColor(priceColor[priceCount / 2 - 1 - i]);

                                    buy2PriceText.setText(prices[priceCount / 2 + i]);
                                    buy2NumText.setText(nums[priceCount / 2 + i]);
                                    buy2PriceText.setTextColor(priceColor[priceCount / 2 + i]);
                                    break;
                                case 2:
                                    sell3PriceText.setText(prices[priceCount / 2 - 1 - i]);
                                    sell3NumText.setText(nums[priceCount / 2 - 1 - i]);
                                    sell3PriceText.setTextColor(priceColor[priceCount / 2 - 1 - i]);

                                    buy3PriceText.setText(prices[priceCount / 2 + i]);
                                    buy3NumText.setText(nums[priceCount / 2 + i]);
                                    buy3PriceText.setTextColor(priceColor[priceCount / 2 + i]);
                                    break;
                                case 3:
                                    sell4PriceText.setText(prices[priceCount / 2 - 1 - i]);
                                    sell4NumText.setText(nums[priceCount / 2 - 1 - i]);
                                    sell4PriceText.setTextColor(priceColor[priceCount / 2 - 1 - i]);

                                    buy4PriceText.setText(prices[priceCount / 2 + i]);
                                    buy4NumText.setText(nums[priceCount / 2 + i]);
                                    buy4PriceText.setTextColor(priceColor[priceCount / 2 + i]);
                                    break;
                                case 4:
                                    sell5PriceText.setText(prices[priceCount / 2 - 1 - i]);
                                    sell5NumText.setText(nums[priceCount / 2 - 1 - i]);
                                    sell5PriceText.setTextColor(priceColor[priceCount / 2 - 1 - i]);

                                    buy5PriceText.setText(prices[priceCount / 2 + i]);
                                    buy5NumText.setText(nums[priceCount / 2 + i]);
                                    buy5PriceText.setTextColor(priceColor[priceCount / 2 + i]);
                                    break;
                            }
                        }
                        // A latest price of 0 shows "--". Its color compares the raw integer with
                        // refPrice: red above, gray equal, green below.
                        this.lastPrice = formatPrice(lastPrice, quoteDecimals);
                        zjText.setText(this.lastPrice);
                        zjText.setTextColor(priceColor(lastPrice, refPrice));

                        // On the special-account path, the 2940 reply fills an empty price field
                        // with a default from TradeSession.getDefaultPrice. It passes the first
                        // buy and sell levels, the latest price and the reference. autoFillCount
                        // then becomes 1, so later replies leave the field alone and the price
                        // watcher switches to its debounce.
                        if (specialAccount) {
                            priceStr = this.lastPrice;
                            if (!autoFillDisabled && autoFillCount == 0) {
                                if (priceEdit.getText()
                                        .toString().length() == 0) {
                                    String priceStr1 = TradeSession.formatDecimal(buy1PriceText.getText()
                                            .toString(), quoteDecimals);
                                    String priceStr2 = TradeSession.formatDecimal(sell1PriceText.getText()
                                            .toString(), quoteDecimals);

                                    String decimalPoint = TradeSession.getDefaultPrice(actionText, priceStr1, priceStr2, this.lastPrice, formatPrice(refPrice, quoteDecimals));
                                    // priceFormat gets one zero for each digit after the point.
                                    // For example, "12.345" has its point at index 2, so 6 - 2 - 1
                                    // = 3 and the format is 0.000. A missing point, a point in
                                    // first place or no digits after it falls back to 0.00.
                                    int pointPos = decimalPoint.indexOf(".");
                                    if (pointPos > 0) {
                                        int len = decimalPoint.length() - pointPos - 1;
                                        if (len > 0) {
                                            priceFormat = "0.";
                                            for (int j = 0; j < len; j++) {
                                                priceFormat += "0";
                                            }
                                        } else {
                                            priceFormat = "0.00";
                                        }
                                    } else {
                                        priceFormat = "0.00";
                                    }
                                    priceEdit.setText(decimalPoint);
                                    autoFillCount++;
                                }
                            }
                        }
                    }
                    return;
                }
            }
        }
        if (response instanceof TradeResponse2) {
            // The base class handles the reply first, and checkConnected decides whether the
            // packet is used at all.
            super.handleResponse(request, response);
            Packet2 httpResponseBody = ((TradeResponse2) response).packet;
            if (Packet2.checkConnected(httpResponseBody, getActivity())) {
                if (request == quoteRequest) {// 获取委托价
                    TradeResult result = TradeResult.parse(httpResponseBody.payload);
                    String pktStr = DataBuffer.decodeBytes(httpResponseBody.payload);
                    // A failed reply, a reply with no rows, or an empty code in row 0 ends here
                    // without requesting quotes.
                    if (!result.isSuccess()) {
                        return;
                    }
                    if (result.getRowCount() == 0) {
                        return;
                    }
                    if (result.getString(0, "1036").equals("")) {
                        return;
                    }

                    String bzValue = result.getString(0, "1021");// 交易市场
                    bzValue = Functions.nonNull(bzValue).trim();
                    // Under the newer rules, a market that Functions.isSupportedThreeBoardMarket
                    // rejects gets the refusal dialog. It stops before marketCode is stored or any
                    // quote is requested.
                    if (AppConfig.isSupportNewThreeMarketAfterRuleChange20180501() && !Functions.isSupportedThreeBoardMarket(bzValue)) {
                        // 新三板规则下不支持该市场，不能交易
                        showOtherTypeTip();
                        return;
                    }
                    marketCode = bzValue;
                    // Account selection works as in onRowClick. found is set only when an account
                    // flagged "1" was picked; otherwise the fallback loop below selects the first
                    // match, replacing the last match this loop left chosen.
                    boolean found = false;
                    for (int i = 0, length = TradeSession.accountList.length; i < length; i++) {
                        if (TradeSession.accountList[i][0].equals(bzValue)) {
                            String bizNum = TradeSession.accountList[i][2];
                            if (bizNum != null && bizNum.equals("1")) {
                                accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
                                found = true;
                                break;
                            } else {
                                accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
                            }
                        }
                    }
                    if (!found) {
                        int len = TradeSession.accountList.length;
                        for (int i = 0; i < len; i++) {
                            if (TradeSession.accountList[i][0].equals(bzValue)) {
                                accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
                                break;
                            }
                        }
                    }
                    // A shareholder code passed in the arguments wins, but only if its account is
                    // on the same market.
                    if (initAccount != null && !initAccount.equals("")) {
                        for (int i = 0; i < TradeSession.accountList.length; i++) {

                            if (initAccount.equals(TradeSession.accountList[i][1])) {
                                if (TradeSession.accountList[i][0].equals(bzValue)) {
                                    accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
                                    break;
                                }
                            }
                        }
                    }
                    stockQueryView.setStockName(result.getString(0, "1037"));// 股票名称
                    if (!specialAccount) {
                        // Field 3801 is read from the raw packet text. A missing or unparsable
                        // value leaves priceScale at -1, which the price buttons handle with their
                        // default 0.01 step and priceFormat.
                        String decimalStr = TradeResult.extractField(pktStr, "3801");
                        int decimalNum = -1;
                        if (decimalStr != null) {
                            try {
                                decimalNum = Integer.parseInt(decimalStr);
                            } catch (Exception e) {
                            }
                        }
                        priceScale = decimalNum;// 交易小数点位数
                        // The price from field 1181 becomes sellPrice1 and the price from 1178
                        // becomes buyPrice1. Together they set priceTrend and priceStr and feed
                        // the default price.
                        String rawBuyPrice = TradeSession.formatDecimal(result.getString(0, "1181"), priceScale);
                        String rawSellPrice = TradeSession.formatDecimal(result.getString(0, "1178"), priceScale);
                        String sellPrice1 = TradeSession.normalizePrice(rawBuyPrice);
                        String buyPrice1 = TradeSession.normalizePrice(rawSellPrice);
                        priceTrend = PriceFormatter.compareTrend(sellPrice1, buyPrice1);
                        priceStr = sellPrice1;

                        String upperLimit = TradeSession.formatDecimal(result.getString(0, "1172"), priceScale);// 涨停
                        String downLimit = TradeSession.formatDecimal(result.getString(0, "1173"), priceScale);// 跌停

                        upLimitText.setText(upperLimit);
                        downLimitText.setText(downLimit);

                        String upLimit = TradeSession.formatDecimal(result.getString(0, "1172"), priceScale);// 涨停
                        String downLimit1 = TradeSession.formatDecimal(result.getString(0, "1173"), priceScale);// 跌停

                        // Runs the same automatic fill as the special-account path, here with
                        // fields 1156 and 1167 as the first-level prices. It fills only an empty
                        // price field and only while autoFillCount is 0. The 2939 and 2940 request
                        // is sent after this block in every successful case.
                        if (!autoFillDisabled && autoFillCount == 0) {
                            if (priceEdit.getText()
                                    .toString().length() == 0) {
                                String priceStr1 = TradeSession.formatDecimal(result.getString(0, "1156"), priceScale);
                                String priceStr2 = TradeSession.formatDecimal(result.getString(0, "1167"), priceScale);
                                String decimalPoint = TradeSession.getDefaultPrice(actionText, priceStr1, priceStr2, sellPrice1, buyPrice1);
                                int pointPos = decimalPoint.indexOf(".");
                                if (pointPos > 0) {
                                    int len = decimalPoint.length() - pointPos - 1;
                                    if (len > 0) {
                                        priceFormat = "0.";
                                        for (int j = 0; j < len; j++) {
                                            priceFormat += "0";
                                        }
                                    } else {
                                        priceFormat = "0.00";
                                    }
                                } else {
                                    priceFormat = "0.00";
                                }
                                // setText runs before autoFillCount is incremented, so the price
                                // watcher still sees 0 and sets needRefresh. The worker then
                                // queries the maximum quantity for the filled price.
                                priceEdit.setText(decimalPoint);
                                autoFillCount++;
                            }
                        }
                    }
                    // 请求行情与五档
                    arrangeDualColumns();
                } else if (request == maxQtyRequest) {// 可买
                    TradeResult result = TradeResult.parse(httpResponseBody.payload);
                    // A failed or empty reply resets the label to "--股" and clears maxCanQty,
                    // which the confirm dialog then counts as 0.
                    if (!result.isSuccess()) {
                        canNumText.setText(maxLabel + "--股");
                        maxCanQty = "";
                        return;
                    }
                    if (result.getRowCount() == 0) {
                        canNumText.setText(maxLabel + "--股");
                        maxCanQty = "";
                        return;
                    }
                    // Field 1462 holds the largest quantity. It becomes the keypad's quantity,
                    // with exact mode off on buy screens and on elsewhere, and is shown and stored
                    // as maxCanQty.
                    String stockPrivilege = Functions.nonNull(result.getString(0, "1462"));
                    if (!TextUtils.isEmpty(stockPrivilege)) {
                        pricePopup.quantity = Integer.valueOf(stockPrivilege);
                        if (screenId == 0 || screenId == 2) {
                            pricePopup.setExactMode(false);
                        } else {
                            pricePopup.setExactMode(true);
                        }
                    }
                    String info = maxLabel + stockPrivilege + "股";
                    canNumText.setText(info);
                    maxCanQty = stockPrivilege;
                } else if (request == entrustRequest) {// 委托
                    TradeResult result = TradeResult.parse(httpResponseBody.payload);
                    // The input is cleared and the table reloaded whether or not the order
                    // succeeded.
                    stockQueryView.clearInput();
                    refreshTable();
                    if (result.isSuccess()) {
                        showMessage("委托请求提交成功。合同号为：" + result.getString(0, "1042"));
                    } else {
                        showMessage(result.getValue("21009"));
                    }
                }
            }
        }
    }

    private void showOtherTypeTip() {
        // Shows the BJS text on the BJS screen and the three-board text otherwise. The dialog
        // cannot be cancelled, and its button clears the stock input.
        BaseDialog dialog = new BaseDialog();
        dialog.content = bjsType ? getResources().getString(R.string.bjs_disable_other_trade_type_tip)
                : getResources().getString(R.string.threeban_disable_other_trade_type_tip);
        dialog.setConfirmButton("确定", new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                stockQueryView.clearInput();
            }
        });
        dialog.setCancelable(false);
        dialog.showIfAttached(getActivity());
    }

    /**
     * 委托确认对话框
     */
    private void showConfirmDialog() {
        // The summary lists the account, name, code, quantity and price exactly as they stand in
        // the fields.
        DialogModel model = DialogModel.create();
        model.add("股东账号:", accountSpinner.getCurrentItem());
        model.add("股票名称:", stockQueryView.getStockName());
        model.add("股票代码:", stockQueryView.getmEtCode().getText().toString());
        model.add("委托数量:", countEdit.getText().toString());
        model.add("委托价格:", priceEdit.getText().toString());
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle(actionText + "确认");
        dialog.setListItems(model.getTableList());
        StringBuffer buffer = new StringBuffer();
        String count = countEdit.getText().toString();
        boolean overMax;
        // An empty quantity or maximum counts as 0, so an unknown maximum flags any nonzero
        // quantity as too large. A maximum that is not yet set also counts as 0.
        if ((!count.equals("") ? DrawUtils.parseDoubleSafe(count) : 0.0)
                > (!TextUtils.isEmpty(maxCanQty) ? DrawUtils.parseDoubleSafe(maxCanQty) : 0.0)) {
            // For example, 2000 shares against a maximum of 1500 adds both warning lines. The
            // order can still be confirmed.
            buffer.append(actionText + "的数量大于最大" + maxLabel + "，\n");
            overMax = true;
        } else {
            overMax = false;
        }
        if (overMax) {
            buffer.append("交易可能不会成功。");
        }
        dialog.content = buffer.toString();
        dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                // On sell screens, or on any screen when the new appropriateness check is off, the
                // order is sent at once without a proof code. Buy screens reset the manager and
                // start its check, whose result comes back through this fragment's onSuccess or
                // onFailure.
                if (screenId != 0 && screenId != 2 || !AppConfig.isNewAppropriateness()) {
                    submitEntrust(null);
                    return;
                }
                AppropriatenessManager.getInstance().reset();
                AppropriatenessManager.getInstance().begin(getActivity(), ThreeTradeEntrust.this,
                        stockQueryView.getmEtCode().getText().toString(), accountInfo[0], accountInfo[1],
                        "11", screenId == 0 ? "21" : "22", "0");
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIfAttached(getActivity());
    }

    @Override
    public void onDestroy() {
        // destroyed ends TimerThread's loop after its current sleep, and running stops the worker.
        // Clearing timerThread makes a worker in the middle of a pass skip its remaining actions.
        super.onDestroy();
        destroyed = true;
        timerThread = null;
        workerThread.running = false;
        workerThread = null;
    }

    /**
     * 网络异常
     */
    @Override
    public void netException(RequestHandle request, Exception error) {
        super.netException(request, error);
        // Only the request type that was pending picks the message, and it is cleared after.
        // The order request sets 12526.
        switch (pendingRequest) {
            // Both lookups share the connection message, while the order gets the timeout message.
            case 11102:
            case 11110:
                postMessage("网络中断，请设置网络连接");
                break;
            case 12526:
                postMessage("请求超时，请查询当日委托，确认是否成功提交 ");
                break;
        }
        pendingRequest = -1;
    }

    /**
     * 在主线程显示消息
     */
    private void postMessage(final String message) {
        // Runs showMessage on the UI thread, so the stock input is cleared there as well.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessage(message);
            }
        });
    }

    @Override
    public final void setActivityCallback(LookFace screen) {
        super.setActivityCallback(screen);
    }

    /**
     * 线程负责设置定时请求
     *
     */
    final class TimerThread extends Thread {
        /**
         * 价格输入后经过的计数
         */
        public int elapsed = 0;
        /**
         * 检查价格
         */
        public boolean checkPrice = false;
        /**
         * 价格改变
         */
        public boolean priceChanged = false;
        /**
         * 行情刷新计数
         */
        public int tick = 0;
        /**
         * 需要刷新行情
         */
        public boolean ready = false;

        /**
         * Ticks every 500 ms until the fragment is destroyed and only raises flags; WorkerThread
         * acts on them. Once checkPrice is armed, at elapsed 4 (about two seconds) a price text
         * that differs from the last snapshot sets priceChanged and updates the snapshot. ready
         * rises at tick 10, five seconds, on screens 0 and 1, and at tick 24, twelve seconds, on
         * screens 2 and 3. It stays raised until the worker resets it with a six-digit code
         * present.
         */
        @Override
        public final void run() {
            while (!destroyed) {
                if (checkPrice && elapsed == 4) {
                    if (!priceInput.equals(priceInputSnapshot)) {
                        priceChanged = true;
                        priceInputSnapshot = priceInput;
                    }
                }

                if (screenId == 0 || screenId == 1) {
                    if (tick == 10) {// 5秒后发出刷新五档请求
                        ready = true;
                    }
                } else if (screenId == 2 || screenId == 3) {
                    if (tick == 24) {
                        ready = true;
                    }
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    ex.toString();
                    Functions.trace();
                }
                elapsed++;
                tick++;
            }
        }
    }

    /**
     * 根据计时结果发起查询请求
     *
     */
    final class WorkerThread extends Thread {
        /**
         * 循环
         */
        public volatile boolean running = true;

        /**
         * Every 100 ms it sends the maximum-quantity query when needRefresh is set or the timer
         * reports a changed price. It resends the quote request when the timer is ready and the
         * code has six digits, then resets the tick count. The timer is read into a local once per
         * pass, so onDestroy nulling the field cannot break a pass partway through.
         */
        @Override
        public final void run() {
            while (running) {
                final TimerThread timer = timerThread;
                if (timer != null && needRefresh) {
                    replaceWithBusinessName();
                    needRefresh = false;
                }
                if (timer != null && timer.priceChanged) {
                    replaceWithBusinessName();
                    timer.elapsed = 0;
                    timer.checkPrice = false;
                    timer.priceChanged = false;
                }
                if (timer != null && timer.ready) {
                    if (stockQueryView.getmEtCode().getText().toString().length() == 6) {
                        arrangeDualColumns();
                        timer.tick = 0;
                        timer.ready = false;
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                }
            }
            super.run();
        }
    }

    /**
     * Turns a raw integer with implied decimals into text, and 0 gives "--". Otherwise the digits
     * are zero-padded until at least one sits before the point: 5 with two decimals becomes 005
     * and then 0.05, and 1234 becomes 12.34. The absolute value is used, so no sign is printed.
     */
    private static String formatPrice(int price, final int priceScale) {
        if (price == 0) {
            return "--";
        }

        String priceStr = String.valueOf(Math.abs(price));
        while (priceStr.length() <= priceScale) {
            priceStr = "0" + priceStr;
        }
        if (priceScale == 0) {
            return priceStr;
        } else {
            return priceStr.substring(0, priceStr.length() - priceScale) + "."
                    + priceStr.substring(priceStr.length() - priceScale);
        }
    }

    /**
     * 价格颜色处理
     */
    private int priceColor(final int price, final int refPrice) {
        // Compares raw integers. For example, with a reference of 1000, a level of 1010 is red,
        // 1000 gray and 990 green.
        if (price > refPrice) {
            return Color.RED;
        } else if (price == refPrice) {
            return Color.GRAY;
        } else {
            return getResources().getColor(R.color.dzh_green);
        }
    }

    @Override
    public final int getRowColor(final TradeResult res, final int rowIndex, final int realRowIndex) {
        final String yingkui = res.getString(rowIndex, "1064");
        if (yingkui != null && Double.parseDouble(yingkui) > 0) {
            return Color.RED;
        } else if (yingkui != null && Double.parseDouble(yingkui) < 0) {
            return getResources().getColor(R.color.bule_color);
        } else {
            return Color.BLACK;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NumericKeyboard oldPopup = pricePopup;
        resetContentLayout();
        // The keypad is rebuilt after a layout reset because it holds the old root view, keeps
        // the old one's quantity and rounder, then is shown again if it was open.
        arrangeVarietyColumn();
        pricePopup.quantity = oldPopup.quantity;
        pricePopup.rounder = oldPopup.rounder;
        if (pricePopup.isKeyboardShowing()) {
            pricePopup.showKeyboard();
        }
    }

    @Override
    public final void onInputChanged(CharSequence errorInfo) {

    }

    /** A plain message dialog (an input the code refuses); the inputs stay as they are. */
    private void showTip(String msg) {
        super.showMessage(msg);
    }

    /** Lays the page out again for the new screen size (after a rotation). */
    private void resetContentLayout() {
        if (getView() != null) {
            getView().requestLayout();
        }
    }
}
