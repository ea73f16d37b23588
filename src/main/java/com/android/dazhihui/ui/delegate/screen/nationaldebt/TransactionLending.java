/*
 * Lets the user lend money through a debt order for one instrument, chosen either from a passed-in
 * NationalDebtStock or by typing a six-digit code with a suggestion list. On a code, the screen
 * requests a quote; the quote response starts a five-second depth refresh loop and usually asks
 * for the lending limit, whose response sets lotSize, minQty and the date labels. A single Handler
 * orders the UI work: message 1 recalculates profit and fee after a 700 ms typing pause, message 2
 * re-subscribes the depth every five seconds, and message 3 runs the code search. Fields such as
 * stockCode, lendType, lotSize, minQty, lendDays and accountNo are written by responses and read
 * by the watchers, step buttons and order submission. Confirming the dialog sends the order, and a
 * successful reply re-quotes or resets the screen.
 */
package com.android.dazhihui.ui.delegate.screen.nationaldebt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestBase;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.domain.NationalDebtStock;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener for the four step icons, the ten order-book rows and the
 * submit button, and its own header click and header config listener, so onClick and onHeaderClick
 * dispatch on view id or tag.
 */
public class TransactionLending extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    /**
     * The order book uses a price text, a volume text and a clickable row for each of five buy and
     * five sell levels. They are filled from the depth response and put back to "--" in black by
     * resetView.
     */
    private TextView buy1Num;
    private TextView buy1Price;
    private LinearLayout buy1Layout;
    private TextView buy2Num;
    private TextView buy2Price;
    private LinearLayout buy2Layout;
    private TextView buy3Num;
    private TextView buy3Price;
    private LinearLayout buy3Layout;
    private TextView buy4Num;
    private TextView buy4Price;
    private LinearLayout buy4Layout;
    private TextView buy5Num;
    private TextView buy5Price;
    private LinearLayout buy5Layout;
    private TextView sell1Num;
    private TextView sell1Price;
    private LinearLayout sell1Layout;
    private TextView sell2Num;
    private TextView sell2Price;
    private LinearLayout sell2Layout;
    private TextView sell3Num;
    private TextView sell3Price;
    private LinearLayout sell3Layout;
    private TextView sell4Num;
    private TextView sell4Price;
    private LinearLayout sell4Layout;
    private TextView sell5Num;
    private TextView sell5Price;
    private LinearLayout sell5Layout;
    /**
     * This row and spinner are shown only when AppConfig.getFlag() returns 8661, and the spinner
     * is then filled from TradeSession.accountList in initData.
     */
    private LinearLayout accountListLayout;
    private DropDownEditTextView accountSpinner;
    private TextView actualDaysText;
    /**
     * accountCode and accountNo come from the spinner or from the quote response. accountNo starts
     * empty, so submission is refused until one of those paths sets it.
     */
    String accountCode;
    String accountNo = "";
    private Button operateButton;
    private DebtCodeAdapter codeAdapter;
    EditText codeEdit;
    private RelativeLayout codeLayout;
    /**
     * dayValues and rateValues are read as pairs by index in setDaysFromName. For a day count of
     * 7, index 4 matches and lendDays becomes rateValues[4], which is 5.
     */
    private int[] dayValues = {1, 2, 3, 4, 7, 14, 28, 91, 182};
    private int[] rateValues = {1, 2, 3, 4, 5, 10, 20, 30, 30};
    /**
     * debtCodes and debtNames are parallel, so index i of one belongs to index i of the other. The
     * codeWatcher sets lendType to 3 for indexes 0 to 8, the GC names, and to 2 for the rest.
     */
    private String[] debtCodes = {"204001", "204002", "204003", "204004", "204007", "204014", "204028", "204091", "204182", "131800", "131801", "131802", "131803", "131805", "131806", "131809", "131810", "131811"};
    private String[] debtNames = {"GC001", "GC002", "GC003", "GC004", "GC007", "GC014", "GC028", "GC091", "GC182", "R-003", "R-007", "R-014", "R-028", "R-091", "R-182", "R-004", "R-001", "R-002"};
    /**
     * stockCode is the six-digit code in use. It is null until a code is given and is nulled again
     * by resetView, and requestQuote does nothing while it is null.
     */
    String stockCode;
    EditText rateEdit;
    EditText amountEdit;
    private String currentDate;
    private TextView currentText;
    private TextView expectProfitText;
    private TextView canBorrowText;
    private TextView useAmountText;
    private TextView receiveAmountText;
    ListView suggestList;
    /**
     * These parallel lists hold the current search matches. They are created only in typing mode,
     * where inletType is 0, and the handler's message 3 and the adapter read them.
     */
    List<String> matchedCodes;
    List<String> matchedNames;
    private TextView feeText;
    private ImageView moneyReduceIcon;
    private ImageView moneyAddIcon;
    private ImageView rateReduceIcon;
    private ImageView rateAddIcon;
    private DzhHeader header;
    private TextView moneyText;
    private NationalDebtStock stock;
    /**
     * lotSize is the per-unit money taken from field 6211 of the lending-limit reply. It stays 0
     * until then and after resetView, and every money, fee and profit calculation is skipped while
     * it is not positive.
     */
    private int lotSize;
    private String unitText;
    /**
     * canBorrowAmount is the raw text of field 1061, shown after "可借" in the lending-limit label.
     */
    private String canBorrowAmount;
    /**
     * lendType selects the step sizes in getStep and the minimum-quantity hint. It comes from the
     * extras, from the codeWatcher (3 or 2), or from the numeric value of the quote reply's
     * account code.
     */
    private int lendType;
    /**
     * lendDays is the multiplier used in the fee formula. It stays at 30 unless setDaysFromName
     * finds the instrument's day count in dayValues.
     */
    private int lendDays = 30;
    /**
     * minQty is the minimum lending quantity and the amount step when lendType is 3. It is
     * recomputed as 100000 divided by lotSize when the lending-limit reply arrives.
     */
    private int minQty = 100;
    /**
     * inletType 1 means a fixed instrument passed in as stock, and 0 means the user types the
     * code. The field starts at 0, while the extras default to 1 when the key is missing.
     */
    private int inletType;
    TextView stockNameText;
    private LayoutInflater inflater;
    /**
     * decimalDigits and prevClose come from the funcId 2939 depth reply. formatPrice uses
     * decimalDigits to place the decimal point, and each level's colour is chosen by comparing its
     * price with prevClose.
     */
    private int decimalDigits;
    private int prevClose;
    /**
     * The handler runs on the main thread, so the watchers and responses can touch views from
     * here. Messages are posted with delays so that bursts of typing fold into one piece of work.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Recalculate the expected profit and the fee
                    TransactionLending.this.updateProfit();
                    // The fee needs a quantity and a known lotSize; without them the fee label
                    // keeps its last text.
                    if (!TransactionLending.this.amountEdit.getText().toString().equals("") && TransactionLending.this.lotSize > 0) {
                        DecimalFormat df = new DecimalFormat("0.00");
                        BigDecimal buyQty = new BigDecimal(TransactionLending.this.amountEdit.getText().toString());
                        BigDecimal lentMoney = buyQty.multiply(new BigDecimal(TransactionLending.this.lotSize));
                        BigDecimal divisor = new BigDecimal(100000);
                        BigDecimal days = new BigDecimal(TransactionLending.this.lendDays);
                        // Fee = qty * lotSize / 100000 * lendDays, rounded to 2 places for
                        // display, rounding half-up. For example, qty 100 with lotSize
                        // 1000 gives 100000 yuan, and 100000 / 100000 * lendDays 1 = 1.00 yuan.
                        BigDecimal fee = lentMoney.divide(divisor, 15, BigDecimal.ROUND_HALF_UP).multiply(days);
                        String feeText = df.format(fee);
                        TransactionLending.this.feeText.setText(feeText + "元");
                        return;
                    }
                    return;
                case 2:
                    // Periodically refresh the order book
                    TransactionLending.this.subscribeDepth(true);
                    // Removing any queued message 2 before posting the next keeps exactly one
                    // refresh pending, so the loop cannot multiply if subscribeDepth is triggered
                    // from elsewhere.
                    TransactionLending.this.handler.removeMessages(2);
                    TransactionLending.this.handler.sendEmptyMessageDelayed(2, 5000L);
                    return;
                case 3:
                    // Search the code list for the typed prefix
                    TransactionLending.this.handler.removeMessages(1);
                    TransactionLending.this.handler.removeMessages(2);
                    if (TransactionLending.this.codeEdit.getText().toString().length() != 6) {
                        TransactionLending.this.resetView();
                    }
                    // suppressSearch is true only while a tapped suggestion is being written into
                    // codeEdit.
                    if (!TransactionLending.this.suppressSearch) {
                        String input = TransactionLending.this.codeEdit.getText().toString();
                        TransactionLending.this.matchedCodes.clear();
                        TransactionLending.this.matchedNames.clear();
                        // contains matches the typed text anywhere in the code, not only at its
                        // start. For example, "01" matches 204001, 204014 and 131801.
                        for (int i = 0; i < TransactionLending.this.debtCodes.length; i++) {
                            if (TransactionLending.this.debtCodes[i].contains(input)) {
                                TransactionLending.this.matchedCodes.add(TransactionLending.this.debtCodes[i]);
                                TransactionLending.this.matchedNames.add(TransactionLending.this.debtNames[i]);
                            }
                        }
                        // The list stays hidden for empty input, for a full six-digit code
                        // (handled by the codeWatcher instead), and when nothing matches.
                        if (TransactionLending.this.matchedCodes.size() > 0 && !input.equals("") && input.length() != 6) {
                            ViewGroup.LayoutParams params = TransactionLending.this.suggestList.getLayoutParams();
                            // With more than four matches the list is capped at 120 dp and
                            // scrolls. Typing "2040" matches eight GC codes and gets the cap,
                            // while three matches use WRAP_CONTENT, which is -2.
                            if (TransactionLending.this.matchedCodes.size() > 4) {
                                params.height = Functions.dip2px(TransactionLending.this, 120.0f);
                            } else {
                                params.height = -2;
                            }
                            TransactionLending.this.suggestList.setLayoutParams(params);
                            TransactionLending.this.suggestList.setVisibility(View.VISIBLE);
                            TransactionLending.this.codeAdapter.notifyDataSetChanged();
                            return;
                        }
                        TransactionLending.this.suggestList.setVisibility(View.GONE);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Any change to the rate cancels the pending recalculation. A non-zero rate posts message 1
     * after 700 ms, and an empty or zero rate blanks the expected profit at once.
     */
    private TextWatcher rateWatcher = new TextWatcher() {
        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            TransactionLending.this.handler.removeMessages(1);
            if (s.length() != 0 && Functions.parseFloat(s.toString()) != 0.0f) {
                if (Functions.parseFloat(s.toString()) != 0.0f) {
                    TransactionLending.this.handler.sendEmptyMessageDelayed(1, 700L);
                    return;
                }
                return;
            }
            TransactionLending.this.expectProfitText.setText("--元");
        }

        @Override
        public final void afterTextChanged(Editable s) {
        }
    };
    /**
     * Amount changes debounce the same way as the rate. An empty or zero amount clears the money,
     * profit and fee labels at once; otherwise the money label is shown right away and profit and
     * fee follow after 700 ms.
     */
    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            TransactionLending.this.handler.removeMessages(1);
            if (s.length() == 0 || Functions.parseFloat(s.toString()) == 0.0f) {
                TransactionLending.this.expectProfitText.setText("--元");
                TransactionLending.this.moneyText.setText("");
                TransactionLending.this.moneyText.setVisibility(View.GONE);
                TransactionLending.this.feeText.setText("--元");
                return;
            }
            String moneyLabel = "";
            if (Functions.parseFloat(s.toString()) != 0.0f) {
                // Before the lending-limit reply sets lotSize, the money label is hidden. With
                // lotSize 100, an amount of 200 shows "20000元".
                if (TransactionLending.this.lotSize <= 0) {
                    moneyLabel = "";
                } else {
                    BigDecimal buyQty = new BigDecimal(s.toString());
                    BigDecimal lentMoney = buyQty.multiply(new BigDecimal(TransactionLending.this.lotSize));
                    moneyLabel = lentMoney.toString() + "元";
                }
                if (TextUtils.isEmpty(moneyLabel)) {
                    TransactionLending.this.moneyText.setVisibility(View.GONE);
                } else {
                    TransactionLending.this.moneyText.setVisibility(View.VISIBLE);
                    TransactionLending.this.moneyText.setText(moneyLabel);
                }
                TransactionLending.this.handler.sendEmptyMessageDelayed(1, 700L);
            }
        }

        @Override
        public final void afterTextChanged(Editable s) {
        }
    };
    /**
     * suppressSearch guards the handler's search while the suggestion click handler sets the code
     * text itself.
     */
    boolean suppressSearch = false;
    /**
     * Six characters mean a complete code, which is looked up in debtCodes to set lendType and the
     * name and then quoted. Shorter non-empty text schedules a search 250 ms later, and empty text
     * just hides the list.
     */
    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().length() == 6) {
                TransactionLending.this.suggestList.setVisibility(View.GONE);
                TransactionLending.this.stockCode = s.toString();
                int posMatch = -1;
                for (int i = 0; i < TransactionLending.this.debtCodes.length; i++) {
                    if (TransactionLending.this.debtCodes[i].equals(TransactionLending.this.stockCode)) {
                        posMatch = i;
                        if (i <= 8) {
                            TransactionLending.this.lendType = 3;
                        } else {
                            TransactionLending.this.lendType = 2;
                        }
                        break;
                    }
                }
                // A six-character code missing from debtCodes still sets stockCode, but no name is
                // shown and no quote is requested.
                if (posMatch != -1) {
                    TransactionLending.this.stockNameText.setText(TransactionLending.this.debtNames[posMatch]);
                    TransactionLending.this.requestQuote();
                    return;
                }
                return;
            }
            if (s.toString().length() == 0) {
                TransactionLending.this.suggestList.setVisibility(View.GONE);
                return;
            }
            TransactionLending.this.handler.sendEmptyMessageDelayed(3, 250L);
        }

        @Override
        public final void afterTextChanged(Editable s) {
        }
    };
    /**
     * These request handles are kept so handleResponse can tell replies apart by identity. A new
     * send replaces the handle, and a reply to an older request of the same kind then falls
     * through to the depth-packet branch.
     */
    private TradeRequest2 quoteRequest;
    private TradeRequest2 lendLimitRequest;
    TradeRequest2 orderRequest = null;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.transaction_lending);
        // Without extras, stock stays null and inletType keeps its field value 0, which puts the
        // screen in typing mode.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.stock = (NationalDebtStock) extras.getSerializable("stock");
            this.lendType = extras.getInt("type", 3);
            this.inletType = extras.getInt("inletType", 1);
        }
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        this.feeText = (TextView) findViewById(R.id.tv_fee);
        this.receiveAmountText = (TextView) findViewById(R.id.tv_get);
        this.useAmountText = (TextView) findViewById(R.id.tv_use);
        this.canBorrowText = (TextView) findViewById(R.id.tv_can);
        this.stockNameText = (TextView) findViewById(R.id.tv_name);
        this.moneyText = (TextView) findViewById(R.id.tv_money);
        this.currentText = (TextView) findViewById(R.id.tv_current);
        this.actualDaysText = (TextView) findViewById(R.id.tv_actual_day);
        this.expectProfitText = (TextView) findViewById(R.id.tv_expectProfit);
        this.codeLayout = (RelativeLayout) findViewById(R.id.rel_code);
        this.rateAddIcon = (ImageView) findViewById(R.id.btn_rate_add);
        this.rateReduceIcon = (ImageView) findViewById(R.id.btn_rate_reduce);
        this.moneyAddIcon = (ImageView) findViewById(R.id.btn_money_add);
        this.moneyReduceIcon = (ImageView) findViewById(R.id.btn_money_reduce);
        this.accountListLayout = (LinearLayout) findViewById(R.id.ll_account_list);
        this.accountSpinner = (DropDownEditTextView) findViewById(R.id.sp_account);
        this.suggestList = (ListView) findViewById(R.id.listView);
        this.rateEdit = (EditText) findViewById(R.id.et_rate);
        this.amountEdit = (EditText) findViewById(R.id.et_num);
        this.codeEdit = (EditText) findViewById(R.id.et_code);
        this.operateButton = (Button) findViewById(R.id.operate_btn);
        this.sell5Layout = (LinearLayout) findViewById(R.id.sall_5);
        this.sell5Price = (TextView) findViewById(R.id.tv_sell5_price);
        this.sell5Num = (TextView) findViewById(R.id.tv_sell5_num);
        this.sell4Layout = (LinearLayout) findViewById(R.id.sall_4);
        this.sell4Price = (TextView) findViewById(R.id.tv_sell4_price);
        this.sell4Num = (TextView) findViewById(R.id.tv_sell4_num);
        this.sell3Layout = (LinearLayout) findViewById(R.id.sall_3);
        this.sell3Price = (TextView) findViewById(R.id.tv_sell3_price);
        this.sell3Num = (TextView) findViewById(R.id.tv_sell3_num);
        this.sell2Layout = (LinearLayout) findViewById(R.id.sall_2);
        this.sell2Price = (TextView) findViewById(R.id.tv_sell2_price);
        this.sell2Num = (TextView) findViewById(R.id.tv_sell2_num);
        this.sell1Layout = (LinearLayout) findViewById(R.id.sall_1);
        this.sell1Price = (TextView) findViewById(R.id.tv_sell1_price);
        this.sell1Num = (TextView) findViewById(R.id.tv_sell1_num);
        this.buy1Layout = (LinearLayout) findViewById(R.id.buy_1);
        this.buy1Price = (TextView) findViewById(R.id.tv_buy1_price);
        this.buy1Num = (TextView) findViewById(R.id.tv_buy1_num);
        this.buy2Layout = (LinearLayout) findViewById(R.id.buy_2);
        this.buy2Price = (TextView) findViewById(R.id.tv_buy2_price);
        this.buy2Num = (TextView) findViewById(R.id.tv_buy2_num);
        this.buy3Layout = (LinearLayout) findViewById(R.id.buy_3);
        this.buy3Price = (TextView) findViewById(R.id.tv_buy3_price);
        this.buy3Num = (TextView) findViewById(R.id.tv_buy3_num);
        this.buy4Layout = (LinearLayout) findViewById(R.id.buy_4);
        this.buy4Price = (TextView) findViewById(R.id.tv_buy4_price);
        this.buy4Num = (TextView) findViewById(R.id.tv_buy4_num);
        this.buy5Layout = (LinearLayout) findViewById(R.id.buy_5);
        this.buy5Price = (TextView) findViewById(R.id.tv_buy5_price);
        this.buy5Num = (TextView) findViewById(R.id.tv_buy5_num);
        this.rateAddIcon.setOnClickListener(this);
        this.rateReduceIcon.setOnClickListener(this);
        this.moneyAddIcon.setOnClickListener(this);
        this.moneyReduceIcon.setOnClickListener(this);
        this.operateButton.setOnClickListener(this);
        this.sell5Layout.setOnClickListener(this);
        this.sell4Layout.setOnClickListener(this);
        this.sell3Layout.setOnClickListener(this);
        this.sell2Layout.setOnClickListener(this);
        this.sell1Layout.setOnClickListener(this);
        this.buy1Layout.setOnClickListener(this);
        this.buy2Layout.setOnClickListener(this);
        this.buy3Layout.setOnClickListener(this);
        this.buy4Layout.setOnClickListener(this);
        this.buy5Layout.setOnClickListener(this);
        this.rateEdit.addTextChangedListener(this.rateWatcher);
        this.amountEdit.addTextChangedListener(this.amountWatcher);
        this.codeEdit.addTextChangedListener(this.codeWatcher);
        // A tapped suggestion writes the full code into codeEdit, whose watcher then sees six
        // characters and requests the quote. The name is set first so it is already on screen.
        this.suggestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TransactionLending.this.suggestList.setVisibility(View.GONE);
                TransactionLending.this.suppressSearch = true;
                TransactionLending.this.stockNameText.setText(TransactionLending.this.matchedNames.get(position));
                TransactionLending.this.codeEdit.setText(TransactionLending.this.matchedCodes.get(position));
                TransactionLending.this.suppressSearch = false;
            }
        });
        // Spinner positions line up with TradeSession.accountList rows, because initData builds
        // the list in that row order. Column 0 of a row is the account type code and column 1 is
        // the account number.
        this.accountSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public final void onItemChange(String item, int position) {
                if (item == null) {
                    return;
                }
                TransactionLending.this.accountCode = TradeSession.accountList[position][0];
                TransactionLending.this.accountNo = TradeSession.accountList[position][1];
            }
        });
        initData();
    }

    /**
     * initData picks the entry mode. In typing mode it shows the code field and builds the
     * suggestion adapter; otherwise it takes the code and day count from stock and asks for a
     * quote at once. Both modes show today's date formatted.
     */
    private void initData() {
        if (AppConfig.getFlag() == 8661) {
            this.accountListLayout.setVisibility(View.VISIBLE);
            this.accountSpinner.setEditable(false);
            ArrayList<String> list = new ArrayList<>();
            if (TradeSession.accountList != null) {
                for (int i = 0; i < TradeSession.accountList.length; i++) {
                    list.add(TradeSession.getAccountTypeName(TradeSession.accountList[i][0]) + " " + TradeSession.accountList[i][1]);
                }
            }
            // The spinner gets one entry per account, as type name, a space and the number, with
            // index 0 selected.
            this.accountSpinner.setDataList(list, 0, true);
        }
        if (this.inletType == 0) {
            this.codeLayout.setVisibility(View.VISIBLE);
            this.inflater = LayoutInflater.from(this);
            this.matchedCodes = new ArrayList<>();
            this.matchedNames = new ArrayList<>();
            this.codeAdapter = new DebtCodeAdapter();
            this.suggestList.setAdapter(this.codeAdapter);
        } else {
            this.codeLayout.setVisibility(View.GONE);
            this.stockCode = this.stock.getStockCode();
            setDaysFromName(this.stock.getStockName());
            // This hint is provisional: the lending-limit reply replaces it with the computed
            // minimum when lendType is 3.
            if (this.lendType == 3) {
                this.amountEdit.setHint("大于等于100");
            } else {
                this.amountEdit.setHint("大于等于10");
            }
            requestQuote();
        }
        this.currentDate = TradeSession.getDate(0);
        this.currentText.setText(formatDate(this.currentDate));
    }

    /**
     * setDaysFromName reads the last three characters of the name as a day count and, if that
     * count is in dayValues, sets lendDays from the paired rateValues entry. For "R-014", "014"
     * gives 14, index 5, and lendDays 10. Names shorter than three characters and counts not in
     * the table leave lendDays unchanged.
     */
    private void setDaysFromName(String name) {
        if (name.length() < 3) {
            return;
        }
        String strDays = name.substring(name.length() - 3, name.length());
        for (int i = 0; i < this.dayValues.length; i++) {
            int day = Functions.parseInt(strDays);
            if (day == this.dayValues[i]) {
                this.lendDays = this.rateValues[i];
            }
        }
    }

    @Override
    protected void onPause() {
        // Hiding the suggestions on pause keeps a stale list from showing over the form when the
        // screen returns.
        if (this.suggestList != null) {
            this.suggestList.setVisibility(View.GONE);
        }
        super.onPause();
    }

    /**
     * The quote request carries the code in field 1036. It is skipped silently without a code or a
     * trade login, so nothing downstream runs either.
     */
    private void requestQuote() {
        String code = this.stockCode;
        if (code == null) {
            return;
        }
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        TradeResult result = TradeSession.createRequest("11102").put("1003", "0").put("1036", code);
        Packet2[] packets = {new Packet2(result.build())};
        this.quoteRequest = new TradeRequest2(packets);
        registRequestListener(this.quoteRequest);
        sendRequest(this.quoteRequest, true);
    }

    /**
     * The lending-limit request needs a full six-character code. accountNo starts as "" rather
     * than null, so the request can go out before an account is matched.
     */
    private void requestLendLimit() {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        if (this.stockCode != null && this.stockCode.length() == 6 && this.accountNo != null) {
            TradeResult result = TradeSession.createRequest("11146").put("1019", this.accountNo).put("1036", this.stockCode).put("1206", "0").put("1277", "1");
            Packet2[] packets = {new Packet2(result.build())};
            this.lendLimitRequest = new TradeRequest2(packets);
            registRequestListener(this.lendLimitRequest);
            sendRequest(this.lendLimitRequest, false);
        }
    }

    /**
     * The depth request bundles two packets for the same code, funcIds 2939 and 2940. The
     * subscribe flag rides on the request as data and comes back as autoSet in the 2940 branch,
     * where it decides whether the best buy price may overwrite the rate.
     */
    public final void subscribeDepth(boolean subscribe) {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        String code = this.stockCode;
        PacketWriter[] reqs = new PacketWriter[2];
        reqs[0] = new PacketWriter(2939);
        reqs[0].writeString(code);
        reqs[1] = new PacketWriter(2940);
        reqs[1].writeString(code);
        RequestBase chRequest = new PacketRequest(reqs);
        chRequest.data = subscribe;
        registRequestListener(chRequest);
        sendRequest(chRequest, false);
    }

    /**
     * handleResponse routes replies by comparing the request with the three stored trade requests.
     * Anything else is treated as a depth packet and routed by funcId. Replies after onDestroy are
     * dropped because handler is then null.
     */
    @Override
    public void handleResponse(RequestHandle request, Response response) {
        super.handleResponse(request, response);
        if (response == null || this.handler == null) {
            return;
        }
        if (request == this.quoteRequest) {
            Packet2 packet = ((TradeResponse2) response).packet;
            if (Packet2.checkConnected(packet, this)) {
                TradeResult result = TradeResult.parse(packet.payload);
                // The first depth fetch passes false so its best buy price can seed the rate
                // field, and then the five-second refresh loop starts, where later fetches pass
                // true.
                subscribeDepth(false);
                this.handler.sendEmptyMessageDelayed(2, 5000L);
                // In typing mode the day count comes from the displayed name, which the
                // codeWatcher or a suggestion click has already set.
                if (this.inletType == 0) {
                    String name = this.stockNameText.getText().toString();
                    setDaysFromName(name);
                }
                // A failed quote still asks for the lending limit. A successful quote that returns
                // no code in its first row stops here, and no limit is requested.
                if (!result.isSuccess()) {
                    requestLendLimit();
                    return;
                }
                if (result.getString(0, "1036").equals("")) {
                    return;
                }
                this.accountCode = result.getString(0, "1021");
                this.lendType = Functions.parseInt(this.accountCode);
                if (TradeSession.accountList != null) {
                    // The scan runs from the last account row to the first and overwrites
                    // accountNo for each row with a matching type. It stops at the first row,
                    // counted from the end, whose column 2 is "1". So with matching rows 1 and 3
                    // and neither flagged, accountNo ends as row 1's number; if row 3 is flagged,
                    // it is row 3's.
                    for (int i = TradeSession.accountList.length - 1; i >= 0; i--) {
                        if (TradeSession.accountList[i][0].equals(this.accountCode)) {
                            String split = TradeSession.accountList[i][2];
                            if (split != null && split.equals("1")) {
                                this.accountNo = TradeSession.accountList[i][1];
                                break;
                            }
                            this.accountNo = TradeSession.accountList[i][1];
                        }
                    }
                }
                // The spinner is moved to the first entry whose text holds both the chosen number
                // and the account type name, so it agrees with the account that will be used.
                if (this.accountListLayout.getVisibility() == View.VISIBLE) {
                    ArrayList<String> list = this.accountSpinner.getDataList();
                    int pos = 0;
                    while (true) {
                        if (pos >= list.size()) {
                            break;
                        } else if (list.get(pos).contains(this.accountNo) && list.get(pos).contains(TradeSession.getAccountTypeName(this.accountCode))) {
                            this.accountSpinner.setDataList(this.accountSpinner.getDataList(), pos, true);
                            break;
                        } else {
                            pos++;
                        }
                    }
                }
                requestLendLimit();
                return;
            }
            return;
        }
        if (request == this.lendLimitRequest) {
            Packet2 packet = ((TradeResponse2) response).packet;
            if (Packet2.checkConnected(packet, this)) {
                TradeResult result = TradeResult.parse(packet.payload);
                if (!result.isSuccess()) {
                    return;
                }
                if (result.getRowCount() == 0) {
                    return;
                }
                // Fields 6208, 6209 and 6210 feed the actual-days, receive-date and use-date
                // labels. They are turned from null to empty here so each can fall back to "--"
                // below.
                String displayActualDays = Functions.nonNull(result.getString(0, "6208"));
                String displayReceiveDate = Functions.nonNull(result.getString(0, "6209"));
                String displayUseDate = Functions.nonNull(result.getString(0, "6210"));
                this.canBorrowAmount = result.getString(0, "1061");
                this.unitText = Functions.nonNull(result.getString(0, "6203"));
                this.lotSize = result.getInt(0, "6211");
                // Guard for the minimum calculation. When lendType is not 3 and lotSize is 0, only
                // the hint is set and the divide is skipped.
                if (this.lotSize > 0 || this.lendType != 3) {
                    if (this.lotSize > 0) {
                        // The division keeps five decimals, and intValue then truncates. lotSize
                        // 1000 gives 100, and lotSize 300 gives 333.33333, so minQty becomes 333.
                        this.minQty = new BigDecimal(100000).divide(new BigDecimal(this.lotSize), 5, BigDecimal.ROUND_HALF_UP).intValue();
                    }
                    if (this.lendType == 3) {
                        this.amountEdit.setHint("大于等于" + this.minQty);
                    } else {
                        this.amountEdit.setHint("大于等于10");
                    }
                }
                // For example, an amount of "5000" with no unit text shows "可借5000张".
                this.canBorrowText.setText(new StringBuilder("可借").append(this.canBorrowAmount).append(TextUtils.isEmpty(this.unitText) ? "张" : this.unitText).toString());
                if (TextUtils.isEmpty(displayActualDays)) {
                    displayActualDays = "--";
                }
                this.actualDaysText.setText(displayActualDays);
                this.receiveAmountText.setText(TextUtils.isEmpty(displayReceiveDate) ? "--" : formatDate(displayReceiveDate));
                this.useAmountText.setText(TextUtils.isEmpty(displayUseDate) ? "--" : formatDate(displayUseDate));
                // The profit is filled in only when its label text is truly empty, not "--元", and
                // both rate and amount have been entered. By now the actual-days label is set,
                // which updateProfit needs.
                if (TextUtils.isEmpty(this.expectProfitText.getText().toString()) && !TextUtils.isEmpty(this.rateEdit.getText().toString()) && !TextUtils.isEmpty(this.amountEdit.getText().toString())) {
                    updateProfit();
                    return;
                }
                return;
            }
            return;
        }
        if (request == this.orderRequest) {
            Packet2 packet = ((TradeResponse2) response).packet;
            if (Packet2.checkConnected(packet, this)) {
                TradeResult result = TradeResult.parse(packet.payload);
                if (result.isSuccess()) {
                    // After a successful order a fixed instrument is re-quoted with the amount
                    // cleared. In typing mode the code is cleared, which fires the codeWatcher
                    // with empty text, and the whole form is reset.
                    if (this.inletType == 1) {
                        clearAmount();
                        requestQuote();
                    } else {
                        this.codeEdit.setText("");
                        resetView();
                    }
                    // The order id from field 1042 is shown in a dialog that cannot be cancelled;
                    // its confirm button does nothing more.
                    String orderId = result.getString(0, "1042");
                    BaseDialog dialog = new BaseDialog();
                    dialog.content = "委托请求提交成功。合同号为：" + orderId;
                    dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
                        @Override
                        public final void onListener() {
                        }
                    });
                    dialog.setCancelable(false);
                    dialog.showIfAttached(this);
                    return;
                }
                // On failure the text of field 21009 is shown as the message.
                showMessage(result.getValue("21009"));
                return;
            }
            return;
        }
        if (response instanceof ResponsePacket) {
            ResponsePacket.ResponseBody body = ((ResponsePacket) response).body;
            if (body.funcId == 2939) {
                // The fields are read in wire order: two strings and a byte are skipped, then the
                // price decimal count, a skipped short, and the previous close as a little-endian
                // int.
                byte[] buffer = body.data;
                if (buffer != null && buffer.length > 0) {
                    PacketReader reader = new PacketReader(buffer);
                    reader.readString();
                    reader.readString();
                    reader.readByte();
                    this.decimalDigits = reader.readByte();
                    reader.readUnsignedShort();
                    this.prevClose = reader.readIntLE();
                    reader.close();
                    return;
                }
                return;
            }
            if (body.funcId == 2940) {
                byte[] buffer = body.data;
                if (buffer == null || buffer.length <= 0) {
                    return;
                }
                PacketReader reader = new PacketReader(buffer);
                // The leading type byte decides the header length: nine ints are skipped, and
                // three more when type is 1, before the level count.
                int type = reader.readByte();
                reader.readIntLE();
                reader.readIntLE();
                reader.readIntLE();
                reader.readIntLE();
                reader.readIntLE();
                reader.readIntLE();
                reader.readIntLE();
                reader.readIntLE();
                reader.readIntLE();
                if (type == 1) {
                    reader.readIntLE();
                    reader.readIntLE();
                    reader.readIntLE();
                }
                reader.readUnsignedShort();
                // count is the total number of price and volume pairs that follow, each pair two
                // little-endian ints.
                int count = reader.readUnsignedShort();
                String[] pList = new String[count];
                String[] vList = new String[count];
                // Colour rule: above the previous close is red, equal is gray,
                // and below is the theme green.
                int[] colorPrices = new int[count];
                for (int i = 0; i < count; i++) {
                    int price = reader.readIntLE();
                    int vol = reader.readIntLE();
                    pList[i] = formatPrice(price, this.decimalDigits);
                    vList[i] = String.valueOf(vol);
                    if (price > this.prevClose) {
                        colorPrices[i] = Color.RED;
                    } else if (price == this.prevClose) {
                        colorPrices[i] = Color.GRAY;
                    } else {
                        colorPrices[i] = getResources().getColor(R.color.dzh_green);
                    }
                }
                // The first half of the levels are sell levels (best last), the second half buy levels
                for (int i = 0; i < count / 2; i++) {
                    // With count 10, sell1 reads index 4 and sell5 reads index 0, while buy1 reads
                    // index 5 and buy5 reads index 9. Only the first five i values have cases, so
                    // deeper levels are ignored, and an odd count leaves the last pair unused.
                    switch (i) {
                        case 0:
                            int sell1Index = ((count / 2) - 1) - i;
                            this.sell1Price.setText(pList[sell1Index]);
                            this.sell1Num.setText(vList[sell1Index]);
                            this.sell1Price.setTextColor(colorPrices[sell1Index]);
                            int buy1Index = (count / 2) + i;
                            this.buy1Price.setText(pList[buy1Index]);
                            this.buy1Num.setText(vList[buy1Index]);
                            this.buy1Price.setTextColor(colorPrices[buy1Index]);
                            break;
                        case 1:
                            int sell2Index = ((count / 2) - 1) - i;
                            this.sell2Price.setText(pList[sell2Index]);
                            this.sell2Num.setText(vList[sell2Index]);
                            this.sell2Price.setTextColor(colorPrices[sell2Index]);
                            int buy2Index = (count / 2) + i;
                            this.buy2Price.setText(pList[buy2Index]);
                            this.buy2Num.setText(vList[buy2Index]);
                            this.buy2Price.setTextColor(colorPrices[buy2Index]);
                            break;
                        case 2:
                            int sell3Index = ((count / 2) - 1) - i;
                            this.sell3Price.setText(pList[sell3Index]);
                            this.sell3Num.setText(vList[sell3Index]);
                            this.sell3Price.setTextColor(colorPrices[sell3Index]);
                            int buy3Index = (count / 2) + i;
                            this.buy3Price.setText(pList[buy3Index]);
                            this.buy3Num.setText(vList[buy3Index]);
                            this.buy3Price.setTextColor(colorPrices[buy3Index]);
                            break;
                        case 3:
                            int sell4Index = ((count / 2) - 1) - i;
                            this.sell4Price.setText(pList[sell4Index]);
                            this.sell4Num.setText(vList[sell4Index]);
                            this.sell4Price.setTextColor(colorPrices[sell4Index]);
                            int buy4Index = (count / 2) + i;
                            this.buy4Price.setText(pList[buy4Index]);
                            this.buy4Num.setText(vList[buy4Index]);
                            this.buy4Price.setTextColor(colorPrices[buy4Index]);
                            break;
                        case 4:
                            int sell5Index = ((count / 2) - 1) - i;
                            this.sell5Price.setText(pList[sell5Index]);
                            this.sell5Num.setText(vList[sell5Index]);
                            this.sell5Price.setTextColor(colorPrices[sell5Index]);
                            int buy5Index = (count / 2) + i;
                            this.buy5Price.setText(pList[buy5Index]);
                            this.buy5Num.setText(vList[buy5Index]);
                            this.buy5Price.setTextColor(colorPrices[buy5Index]);
                            break;
                    }
                }
                // Only the quote-triggered fetch passes false, so only the first depth reply after
                // a quote copies the best buy price into the rate. The refresh loop leaves the
                // user's rate alone.
                boolean autoSet = ((Boolean) request.getData()).booleanValue();
                if (!this.buy1Price.getText().toString().equals("--") && !autoSet) {
                    String rate = this.buy1Price.getText().toString();
                    this.rateEdit.setText(rate.equals("--") ? "" : rate);
                }
                reader.close();
            }
        }
    }

    /**
     * onClick dispatches on view id. The amount and rate steppers use getStep, order-book rows
     * copy their price into the rate field, and the submit button opens the confirmation dialog.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_money_add) {
            String money = this.amountEdit.getText().toString();
            double value = DrawUtils.parseDoubleSafe(money);
            // The amount step is minQty when lendType is 3 and 10 otherwise. With minQty 100, an
            // amount of 300 becomes "400".
            double step = getStep(2);
            this.amountEdit.setText(DrawUtils.formatDecimal(value + step, "0"));
        } else {
            if (id == R.id.btn_money_reduce) {
                String money = this.amountEdit.getText().toString();
                double value = DrawUtils.parseDoubleSafe(money);
                if (value > 0.0d) {
                    double step = getStep(2);
                    // The result is rounded to a whole number and clamped at zero. With step 100,
                    // an amount of 50 gives -50, which is written as "0".
                    int newValue = (int) Functions.parseFloat(DrawUtils.formatDecimal(value - step, "0"));
                    this.amountEdit.setText(newValue < 0 ? "0" : String.valueOf(newValue));
                } else {
                    this.amountEdit.setText("0");
                }
            } else {
                if (id == R.id.btn_rate_add) {
                    // In typing mode the rate steppers do nothing until a code with a known name
                    // is in place. A fixed instrument, where inletType is 1, is always allowed.
                    if ((this.stockCode == null || this.stockNameText.getText().toString().equals("")) && this.inletType != 1) {
                        return;
                    }
                    String rate = this.rateEdit.getText().toString();
                    double ratevalue = DrawUtils.parseDoubleSafe(rate);
                    double step = getStep(1);
                    // The rate step is 0.005 when lendType is 3 and 0.001 otherwise, formatted to
                    // three decimals. A rate of 2.5 becomes "2.505".
                    this.rateEdit.setText(DrawUtils.formatDecimal(ratevalue + step, "0.000"));
                    return;
                }
                if (id == R.id.btn_rate_reduce) {
                    if ((this.stockCode == null || this.stockNameText.getText().toString().equals("")) && this.inletType != 1) {
                        return;
                    }
                    String rate = this.rateEdit.getText().toString();
                    double ratevalue = DrawUtils.parseDoubleSafe(rate);
                    if (ratevalue > 0.0d) {
                        // The reduced rate is clamped at zero. 0.003 minus 0.005 would go below
                        // zero and is written as "0".
                        String newrate = DrawUtils.formatDecimal(ratevalue - getStep(1), "0.000");
                        this.rateEdit.setText(Functions.parseFloat(newrate) < 0.0f ? "0" : newrate);
                    } else {
                        this.rateEdit.setText("0");
                    }
                } else {
                    // Each order-book row copies its displayed price into the rate field, which
                    // fires the rate watcher; an empty level showing "--" is ignored.
                    if (id == R.id.sall_5) {
                        if (this.sell5Price.getText().toString().equals("--")) {
                            return;
                        }
                        this.rateEdit.setText(this.sell5Price.getText().toString());
                        return;
                    }
                    if (id == R.id.sall_4) {
                        if (this.sell4Price.getText().toString().equals("--")) {
                            return;
                        }
                        this.rateEdit.setText(this.sell4Price.getText().toString());
                        return;
                    }
                    if (id == R.id.sall_3) {
                        if (this.sell3Price.getText().toString().equals("--")) {
                            return;
                        }
                        this.rateEdit.setText(this.sell3Price.getText().toString());
                        return;
                    }
                    if (id == R.id.sall_2) {
                        if (this.sell2Price.getText().toString().equals("--")) {
                            return;
                        }
                        this.rateEdit.setText(this.sell2Price.getText().toString());
                        return;
                    }
                    if (id == R.id.sall_1) {
                        if (this.sell1Price.getText().toString().equals("--")) {
                            return;
                        }
                        this.rateEdit.setText(this.sell1Price.getText().toString());
                        return;
                    }
                    if (id == R.id.buy_1) {
                        if (this.buy1Price.getText().toString().equals("--")) {
                            return;
                        }
                        this.rateEdit.setText(this.buy1Price.getText().toString());
                        return;
                    }
                    if (id == R.id.buy_2) {
                        if (this.buy2Price.getText().toString().equals("--")) {
                            return;
                        }
                        this.rateEdit.setText(this.buy2Price.getText().toString());
                        return;
                    }
                    if (id == R.id.buy_3) {
                        if (this.buy3Price.getText().toString().equals("--")) {
                            return;
                        }
                        this.rateEdit.setText(this.buy3Price.getText().toString());
                        return;
                    }
                    if (id == R.id.buy_4) {
                        if (this.buy4Price.getText().toString().equals("--")) {
                            return;
                        }
                        this.rateEdit.setText(this.buy4Price.getText().toString());
                        return;
                    }
                    if (id == R.id.buy_5) {
                        if (this.buy5Price.getText().toString().equals("--")) {
                            return;
                        }
                        this.rateEdit.setText(this.buy5Price.getText().toString());
                        return;
                    } else {
                        if (id == R.id.operate_btn) {
                            // Submission needs a matched account, a rate and an amount; each
                            // missing value stops here with its own toast before any dialog
                            // appears.
                            if (TextUtils.isEmpty(this.accountNo)) {
                                showShortToast("没有匹配的股东账号，无法交易。");
                                return;
                            }
                            if (TextUtils.isEmpty(this.rateEdit.getText().toString())) {
                                showShortToast("请输入年化收益率");
                                return;
                            }
                            if (TextUtils.isEmpty(this.amountEdit.getText().toString())) {
                                showShortToast("请输入借出数量");
                                return;
                            }
                            DialogModel dialogModel = DialogModel.create();
                            dialogModel.add("股东账号:", this.accountNo);
                            // The money line reuses the amount watcher's label, which is empty
                            // when lotSize is not yet known.
                            dialogModel.add("出借资金:", this.moneyText.getText().toString());
                            // A passed-in instrument uses its own display fields. A typed one
                            // builds the line from the day count in its name, the name and the
                            // code.
                            if (this.stock != null) {
                                dialogModel.add("交易品种:", this.stock.getShowName() + "\t" + this.stock.getStockName() + "  " + this.stock.getStockCode());
                            } else {
                                dialogModel.add("交易品种:", formatDays(this.stockNameText.getText().toString()) + "  " + this.stockNameText.getText().toString() + "\t" + this.stockCode);
                            }
                            dialogModel.add("年化收益率:", this.rateEdit.getText().toString() + "%");
                            dialogModel.add("实际占款天数:", this.actualDaysText.getText().toString());
                            BaseDialog dialog = new BaseDialog();
                            dialog.setTitle("确认借出资金");
                            dialog.setListItems(dialogModel.getTableList());
                            dialog.setConfirmButton("确认借出资金", new BaseDialog.DialogListener() {
                                @Override
                                public final void onListener() {
                                    // The login is checked again at confirm time, since the dialog
                                    // can stay open while the session ends.
                                    if (!TradeSession.isLoggedIn()) {
                                        return;
                                    }
                                    // Field 1003 falls back to "0" when no account code is known,
                                    // while 1021 takes accountCode as it is. Rate and amount are
                                    // sent as the raw text of the two edit fields.
                                    TradeResult request = TradeSession.createRequest("11116").put("1026", "1").put("1021", TransactionLending.this.accountCode).put("1019", TransactionLending.this.accountNo).put("1003", TransactionLending.this.accountCode == null ? "0" : TransactionLending.this.accountCode).put("1036", TransactionLending.this.stockCode).put("1041", TransactionLending.this.rateEdit.getText().toString()).put("1029", "1").put("1040", TransactionLending.this.amountEdit.getText().toString());
                                    Packet2[] reqs = {new Packet2(request.build())};
                                    TransactionLending.this.orderRequest = new TradeRequest2(reqs);
                                    // The built request is stored as the order request's data, and
                                    // the reply is matched by the orderRequest handle.
                                    TransactionLending.this.orderRequest.data = request;
                                    TransactionLending.this.registRequestListener(TransactionLending.this.orderRequest);
                                    TransactionLending.this.sendRequest(TransactionLending.this.orderRequest, true);
                                }
                            });
                            dialog.setCancelButton(getString(R.string.cancel), null);
                            dialog.showIfAttached(this);
                        }
                    }
                }
            }
        }
    }

    /**
     * updateProfit computes profit = quantity × lotSize × rate × actual days ÷ 36500, shown to two
     * places. Quantity 10 with lotSize 1000 gives 10000; at rate 3.5 for 7 days that is 245000 ÷
     * 36500 = 6.71元. It does nothing unless rate, days and amount are present, the rate and days
     * are non-zero and lotSize is positive.
     */
    private void updateProfit() {
        String rate = this.rateEdit.getText().toString();
        String strDays = this.actualDaysText.getText().toString();
        if (!TextUtils.isEmpty(rate) && !TextUtils.isEmpty(strDays) && !TextUtils.isEmpty(this.amountEdit.getText().toString()) && Functions.parseFloat(rate) != 0.0f && Functions.parseFloat(strDays) != 0.0f && this.lotSize > 0) {
            DecimalFormat df = new DecimalFormat("0.00");
            BigDecimal interestRate = new BigDecimal(rate);
            BigDecimal buyQty = new BigDecimal(this.amountEdit.getText().toString());
            BigDecimal lentMoney = buyQty.multiply(new BigDecimal(this.lotSize));
            BigDecimal moneyTimesRate = lentMoney.multiply(interestRate);
            BigDecimal actualDays = new BigDecimal(strDays);
            // Rate is a percentage per year: divide by 365 * 100
            BigDecimal yearDivisor = new BigDecimal(36500);
            BigDecimal profit = moneyTimesRate.multiply(actualDays).divide(yearDivisor, 15, BigDecimal.ROUND_HALF_UP);
            String profitText = df.format(profit);
            this.expectProfitText.setText(profitText + "元");
        }
    }

    /**
     * formatDate takes four year characters and then a one- or two-digit month: a fifth character
     * of 0 or 1 starts a two-digit month, and any other character a one-digit month. The rest is
     * the day, joined with slashes. Strings shorter than six characters are returned unchanged.
     */
    private static String formatDate(String date) {
        if (date.length() < 6) {
            return date;
        }
        String year = date.substring(0, 4);
        String monthFirstDigit = "" + date.charAt(4);
        int monthEnd;
        if (monthFirstDigit.equals("0") || monthFirstDigit.equals("1")) {
            monthEnd = 2 + 4;
        } else {
            monthEnd = 1 + 4;
        }
        String month = date.substring(4, monthEnd);
        String day = date.substring(monthEnd);
        return year + "/" + month + "/" + day;
    }

    /**
     * formatDays turns a name ending in a three-digit count into a label, so "GC007" gives "7天期".
     * A count of 0, or a name too short to cut, returns the name itself.
     */
    private static String formatDays(String name) {
        try {
            String strDays = name.substring(name.length() - 3, name.length());
            int day = Functions.parseInt(strDays);
            if (day == 0) {
                return name;
            }
            return day + "天期";
        } catch (Exception e) {
            return name;
        }
    }

    /**
     * Clearing the text fires the amount watcher, which blanks the money, profit and fee labels.
     */
    private void clearAmount() {
        this.amountEdit.setText("");
    }

    /**
     * Clears all per-instrument state and restores the empty depth display, with "--" and black.
     * It also clears the amount and rate, which fires their watchers.
     */
    private void resetView() {
        // Removing queued message 2 stops the loop from re-subscribing with the now-null code.
        this.handler.removeMessages(2);
        this.canBorrowAmount = null;
        this.stockCode = null;
        this.decimalDigits = 0;
        this.prevClose = 0;
        this.lotSize = 0;
        this.stockNameText.setText("");
        this.receiveAmountText.setText("--");
        this.useAmountText.setText("--");
        this.canBorrowText.setText("");
        this.actualDaysText.setText("--");
        this.amountEdit.setText("");
        this.rateEdit.setText("");
        this.sell5Price.setText("--");
        this.sell5Price.setTextColor(Color.BLACK);
        this.sell5Num.setText("--");
        this.sell4Price.setText("--");
        this.sell4Price.setTextColor(Color.BLACK);
        this.sell4Num.setText("--");
        this.sell3Price.setText("--");
        this.sell3Price.setTextColor(Color.BLACK);
        this.sell3Num.setText("--");
        this.sell2Price.setText("--");
        this.sell2Price.setTextColor(Color.BLACK);
        this.sell2Num.setText("--");
        this.sell1Price.setText("--");
        this.sell1Price.setTextColor(Color.BLACK);
        this.sell1Num.setText("--");
        this.buy1Price.setText("--");
        this.buy1Price.setTextColor(Color.BLACK);
        this.buy1Num.setText("--");
        this.buy2Price.setText("--");
        this.buy2Price.setTextColor(Color.BLACK);
        this.buy2Num.setText("--");
        this.buy3Price.setText("--");
        this.buy3Price.setTextColor(Color.BLACK);
        this.buy3Num.setText("--");
        this.buy4Price.setText("--");
        this.buy4Price.setTextColor(Color.BLACK);
        this.buy4Num.setText("--");
        this.buy5Price.setText("--");
        this.buy5Price.setTextColor(Color.BLACK);
        this.buy5Num.setText("--");
    }

    /**
     * getStep returns the rate step for type 1 and the amount step for any other type. Both depend
     * on lendType: 0.005 or 0.001 for the rate, and minQty or 10 for the amount.
     */
    private double getStep(int type) {
        if (type == 1) {
            return this.lendType == 3 ? 0.005d : 0.001d;
        }
        return this.lendType == 3 ? this.minQty : 10.0d;
    }

    /**
     * formatPrice shifts an integer price by decimal places after padding with zeros. With 3
     * digits, 2345 gives "2.345" and 45 is padded to "0045", giving "0.045". Zero becomes "--",
     * and the sign is dropped by Math.abs.
     */
    private static String formatPrice(int priceInt, int decimal) {
        if (priceInt == 0) {
            return "--";
        }
        String priceStr = String.valueOf(Math.abs(priceInt));
        while (priceStr.length() <= decimal) {
            priceStr = "0" + priceStr;
        }
        if (decimal == 0) {
            return priceStr;
        }
        String integerPart = priceStr.substring(0, priceStr.length() - decimal);
        String fractionPart = priceStr.substring(priceStr.length() - decimal);
        return integerPart + "." + fractionPart;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.handler.removeCallbacksAndMessages(null);
        // All pending messages are removed beforehand, and responses arriving after this are
        // ignored.
        this.handler = null;
    }

    @Override
    public final boolean onHeaderClick(View button) {
        int id = ((Integer) button.getTag()).intValue();
        if (id == 0) {
            finish();
        } else if (id == 3) {
            Intent intent = new Intent();
            intent.putExtra("lend", true);
            intent.setClass(this, NationalDebtTradingVariety.class);
            startActivityForResult(intent, 1);
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (data == null) {
                return;
            }
            Bundle extras = data.getExtras();
            if (extras != null) {
                clearAmount();
                resetView();
                this.stock = (NationalDebtStock) extras.getSerializable("stock");
                this.lendType = extras.getInt("type", 3);
                this.inletType = extras.getInt("inletType", 1);
                initData();
                this.header.setup(this, this);
            }
        }
    }

    @Override
    public final void configureHeader(Context ctx, DzhHeader.HeaderConfig header) {
        String title;
        if (this.inletType == 1) {
            String debtName = this.stock.getStockName();
            title = "借出" + (debtName.length() > 3 ? "" + Functions.parseInt(debtName.substring(debtName.length() - 3, debtName.length())) : "") + "天\n" + this.stock.getStockCode();
            header.flags = 40;
        } else {
            if (AppConfig.getFlag() == 8661) {
                title = "开始理财";
            } else {
                title = getResources().getString(R.string.TradeMenu_NationalDebtReverseRepurchase);
            }
            header.flags = 16424;
            header.rightText = "品种列表";
        }
        header.title = title;
        header.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace style) {
        super.changeLookFace(style);
        this.header.refreshLookFace();
    }

    /**
     * The adapter reads matchedCodes and matchedNames directly, so notifyDataSetChanged after the
     * handler's search is enough to show new matches.
     */
    private final class DebtCodeAdapter extends BaseAdapter {
        private DebtCodeAdapter() {
        }

        @Override
        public final int getCount() {
            return TransactionLending.this.matchedCodes.size();
        }

        @Override
        public final Object getItem(int position) {
            // getItem is not used; the suggestion click handler reads the matched lists by
            // position instead.
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return 0L;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View v;
            CodeViewHolder holder;
            // Rows are recycled through a view holder, so only new rows are inflated; recycled
            // ones just get new code and name text.
            if (convertView == null) {
                v = TransactionLending.this.inflater.inflate(R.layout.debtcode_item, (ViewGroup) null);
                holder = new CodeViewHolder();
                holder.codeText = (TextView) v.findViewById(R.id.tv_code);
                holder.nameText = (TextView) v.findViewById(R.id.tv_codeName);
                v.setTag(holder);
            } else {
                holder = (CodeViewHolder) convertView.getTag();
                v = convertView;
            }
            holder.codeText.setText(TransactionLending.this.matchedCodes.get(position));
            holder.nameText.setText(TransactionLending.this.matchedNames.get(position));
            return v;
        }

        private final class CodeViewHolder {
            TextView codeText;
            TextView nameText;

            private CodeViewHolder() {
            }
        }
    }
}
