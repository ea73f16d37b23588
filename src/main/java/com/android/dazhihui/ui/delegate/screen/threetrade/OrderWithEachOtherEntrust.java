/*
 * Runs a form for an agreed trade, where the user enters a stock code, a contract number, the
 * counterparty's seat, the counterparty's shareholder account, a price and a quantity, and the
 * screen submits them as one 12526 entrust. Entering a code sends an 11102 lookup. Its reply picks
 * the shareholder account, fills the stock name and a default price, and may chain 2939/2940 quote
 * packets that show the latest price and one middle level of the quote depth. On screens 8 and 9,
 * editing the price sends a 12124 query for the available quantity, debounced through
 * delayHandler. The confirm button opens a summary dialog, and buy screens may first pass the
 * appropriateness check. requestId records the last request sent, and netException and the back
 * key read it to pick their messages.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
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
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.RecordItem;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the appropriateness callbacks, the fuzzy stock query callbacks and the header
 * callbacks. The screenId extra picks the side and which extra requests run: 6 and 8 buy, and only
 * 8 and 9 query the available quantity.
 */
public class OrderWithEachOtherEntrust extends DelegateBaseActivity
        implements AppropriatenessManager.AppropriatenessListener, TradeStockFuzzyQueryView.StockQueryListener,
        DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    /**
     * Shown only on screens 8 and 9, where it holds the quantity returned by the 12124 query.
     */
    private LinearLayout avaCountLayout = null;
    /**
     * Row of TradeSession.accountList for the selected spinner item. Index 0 is sent as field 1021
     * and index 1 as field 1019.
     */
    String[] accountRow = null;
    private EditText contractNumEdit = null;
    private DropDownEditTextView accountSpinner = null;
    TradeStockFuzzyQueryView stockQuery = null;
    private EditText avaCountEdit = null;
    private ImageView numAddBtn = null;
    private EditText otherAccountEdit = null;
    private EditText otherSeatEdit = null;
    EditText priceEdit = null;
    private EditText quantityEdit = null;
    private ImageView numReduceBtn = null;
    private ImageView priceReduceBtn = null;
    private ImageView priceAddBtn = null;
    private DzhHeader header;

    private TextView zjcjjText;
    private TextView zyjText;
    private LinearLayout zjcjjLayout;
    private LinearLayout zyjLayout;

    private String titleName;
    /**
     * Six-character code after any market prefix is removed. It gates the quantity and price step
     * buttons, which do nothing until it is exactly six characters long.
     */
    String stockCode = "";
    /**
     * First two characters of a code picked from the fuzzy list. It is sent as field 1003 and,
     * when present, is placed before the code in quote packet names.
     */
    private String marketPrefix;
    /**
     * Quote request carrying packet 2940, and also packet 2939 until the static info has loaded
     * once.
     */
    PacketRequest stockInfoRequest;
    private String shareholderCode;

    private String stockMarketCode;
    private TextView avaCountNameText;
    /**
     * Latest price formatted from packet 2940, or "--" when the server sends zero.
     */
    private String latestPrice;
    /**
     * Message code that delayHandler uses for the available-quantity query.
     */
    private final int refreshWhat = 1;
    private String tradeCode = "";
    private String operateLabel = "";
    /**
     * 最新成交价
     */
    private String priceNew = "";

    /**
     * 请求ID
     */
    int requestId = -1;
    /**
     * Stock name read from packet 2939. It replaces the name shown in the query view.
     */
    private String fetchedName;
    /**
     * Read from packet 2939 and not used again in the code shown.
     */
    private int fetchedUnit;
    /**
     * Number of decimal places that packet 2939 reports. formatPrice uses it to place the decimal
     * point in the raw quote integers.
     */
    private int priceDigits;
    /**
     * Reference price from packet 2939. colorFor compares quote values against it, and it is
     * formatted as the last argument of the default price.
     */
    private int basePrice;
    /**
     * Decimal places used by the price step buttons. Only 3 steps by 0.001, and any other value
     * steps by 0.01. It is set from field 3801 of the lookup reply, or from priceDigits when
     * specialFlag is set.
     */
    private int priceScale = 2;
    private String currentKey = "";
    private String lastKey = "";
    private boolean pendingFlag = false;
    /**
     * Screen mode from the intent extras. Every branch tests it for 6, 7, 8 or 9.
     */
    int screenId;
    /**
     * The three trade requests are told apart in handleResponse by the identity of each handle, so
     * every send replaces the matching field.
     */
    private TradeRequest2 stockQueryRequest;
    private TradeRequest2 entrustRequest;
    TradeRequest2 availableRequest;
    /**
     * True once packet 2939 has been parsed. Later quote requests then ask only for 2940, and
     * onCodeIncomplete resets it for the next code.
     */
    private boolean stockInfoLoaded = false;
    /**
     * Set when AppConfig.getFlag() returns 8661. It makes priceScale follow the 2939 digits and
     * lets packet 2940 fill an empty price field. It also skips the 3801 scale parsing in the
     * lookup reply.
     */
    private boolean specialFlag = false;
    /**
     * Lets the first qualifying price edit trigger the available-quantity query at once. After
     * that, edits are debounced until onCodeIncomplete sets it back to true.
     */
    private boolean priceTriggerEnabled = true;
    /**
     * Loop condition of PriceRefreshThread, which exits once this becomes true.
     */
    private boolean stopRefresh = false;
    /**
     * Created in init on the UI thread, so messages for the available-quantity query are handled
     * there.
     */
    private Handler delayHandler;
    PriceRefreshThread refreshThread;
    /**
     * Extra "bjs_type". It selects which disable tip is shown and controls the account label swap
     * between "股转A" and "京A".
     */
    private boolean bjsType = false;
    private LinearLayout priceShowLayout;

    /**
     * Optional code and account passed in the extras. The code starts a lookup in init, and the
     * account overrides the spinner choice when the lookup returns.
     */
    private String initialStockCode;
    private String initialAccount;

    /**
     * Reads the extras and wires every view in the layout. A stock code passed in the extras
     * starts its lookup at once. The new-three-market price panel is enabled only when AppConfig
     * supports it.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        // specialFlag changes how the price scale and the default price are chosen. See its field.
        if (AppConfig.getFlag() == 8661) {
            this.specialFlag = true;
        }
        // Builds and sends the 12124 available-quantity query from the current account row, the
        // code and the price text. An empty price field sends an empty field 1041.
        this.delayHandler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                if (msg.what == OrderWithEachOtherEntrust.this.refreshWhat) {
                    String s;
                    OrderWithEachOtherEntrust.this.requestId = 12124;
                    OrderWithEachOtherEntrust.this.accountRow = OrderWithEachOtherEntrust.this.getSelectedAccount();
                    s = "";
                    if (OrderWithEachOtherEntrust.this.priceEdit.getText().toString().length() > 0) {
                        s = OrderWithEachOtherEntrust.this.priceEdit.getText().toString();
                    }
                    String marketFlag;
                    // Only screens 8 and 9 have a market flag for this query. On other screens the
                    // handler returns with nothing sent, although requestId and accountRow are
                    // already set.
                    if (screenId == 8) {
                        marketFlag = "78";
                    } else if (screenId == 9) {
                        marketFlag = "79";
                    } else {
                        return;
                    }
                    TradeResult builder = TradeSession.createRequest("12124").put("1026", marketFlag)
                            .put("1021", OrderWithEachOtherEntrust.this.accountRow[0])
                            .put("1019", OrderWithEachOtherEntrust.this.accountRow[1]).put("1036", OrderWithEachOtherEntrust.this.stockCode)
                            .put("1041", s);
                    Packet2[] packets = new Packet2[1];
                    packets[0] = new Packet2(builder.toBytes());
                    availableRequest = new TradeRequest2(packets);
                    OrderWithEachOtherEntrust.this.registRequestListener(availableRequest);
                    OrderWithEachOtherEntrust.this.sendRequest(availableRequest, true);
                }
            }
        };
        // The thread object is created here, and its elapsedTicks counter is reset after each
        // quote request.
        this.refreshThread = new PriceRefreshThread();
        Bundle extra = getIntent().getExtras();
        this.screenId = extra.getInt("screenId");
        this.initialStockCode = extra.getString("scode");
        this.initialAccount = extra.getString("saccount");
        this.titleName = extra.getString("name");
        this.bjsType = extra.getBoolean("bjs_type");
        // Screens 6 and 8 are the buy side and every other screenId is the sell side. The label
        // feeds the button text, the quantity caption, the dialog title and getDefaultPrice.
        this.operateLabel = this.screenId == 6 || this.screenId == 8 ? "买入" : "卖出";
        setContentView(R.layout.order_eachother_layout);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        ((TextView) findViewById(R.id.operate_num_text)).setText(this.operateLabel + "数量");
        // The names are added in the same order as TradeSession.accountList, so a spinner position
        // can index accountList directly in getSelectedAccount.
        List<String> accountNames = new ArrayList<>();
        if (TradeSession.accountList != null) {
            for (int i = 0; i < TradeSession.accountList.length; i++) {
                accountNames.add(TradeSession.getAccountTypeName(TradeSession.accountList[i][0]) + " "
                        + TradeSession.accountList[i][1]);
            }
        }
        this.accountSpinner = (DropDownEditTextView) findViewById(R.id.account_spinner1);
        this.accountSpinner.setVisibility(View.VISIBLE);
        this.accountSpinner.setEditable(false);
        this.accountSpinner.setDataList(new ArrayList<String>(accountNames), 0, true);
        Button btn = (Button) findViewById(R.id.operate_btn);
        if (this.operateLabel != null) {
            btn.setText(this.operateLabel);
        }
        this.stockQuery = (TradeStockFuzzyQueryView) findViewById(R.id.fuzzy_query_code);
        this.stockQuery.getmEtCode().setBackgroundResource(R.color.transparent);
        this.stockQuery.setTradeStockFuzzyQueryListener(this);
        // Buy screens get the buy button style and all other screens get the sell style.
        if (screenId == 6 || screenId == 8) {
            btn.setBackgroundResource(R.drawable.wt_button_buy);
        } else {
            btn.setBackgroundResource(R.drawable.wt_button_sell);
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                {
                    // Five fields must be non-empty. Price is not checked here, so an empty price
                    // can reach the confirm dialog and the entrust.
                    if (stockQuery.getmEtCode().getText().length() == 0
                            || contractNumEdit.getText().length() == 0 || quantityEdit.getText().length() == 0
                            || otherSeatEdit.getText().length() == 0
                            || otherAccountEdit.getText().length() == 0) {
                        showShortToast("　　股票代码、成交约定号、对方席位、对方股东号、数量都必须填写。");
                        return;
                    } else if (stockQuery.getmEtCode().getText().length() != 6) {
                        showShortToast("　　股票代码须为完整 6 位。");
                        return;
                    }
                    // Builds the confirmation table from the current inputs. Nothing is sent until
                    // the confirm button in the dialog is pressed.
                    DialogModel model = DialogModel.create();
                    model.add("股东账号:", accountSpinner.getCurrentItem());
                    model.add("股票名称:", stockQuery.getStockName());
                    model.add("股票代码:", stockQuery.getmEtCode().getText().toString());
                    model.add("委托数量:", quantityEdit.getText().toString());
                    model.add("委托价格:", priceEdit.getText().toString());
                    BaseDialog baseDialog = new BaseDialog();
                    baseDialog.setTitle(operateLabel + "确认");
                    baseDialog.setListItems(model.getTableList());
                    baseDialog.setConfirmButton(OrderWithEachOtherEntrust.this.getString(R.string.confirm), new BaseDialog.DialogListener() {
                        @Override
                        public final void onListener() {
                            // Only buy entrusts go through the appropriateness check
                            if (screenId != 6 && screenId != 8 || !AppConfig.isNewAppropriateness()) {
                                sendEntrust((String) null);
                                return;
                            }
                            // Refreshes accountRow so the appropriateness check uses the account
                            // selected now. The manager is reset first so state from an earlier
                            // stock does not carry over.
                            accountRow = getSelectedAccount();
                            AppropriatenessManager.getInstance().reset();
                            AppropriatenessManager.getInstance().begin(
                                    OrderWithEachOtherEntrust.this,
                                    OrderWithEachOtherEntrust.this,
                                    stockQuery.getmEtCode().getText().toString(),
                                    accountRow[0],
                                    accountRow[1],
                                    "11", "28", "0");
                        }
                    });
                    // A null listener on cancel just closes the dialog, and all inputs are kept.
                    baseDialog.setCancelButton(getString(R.string.cancel), null);
                    baseDialog.showIfAttached(OrderWithEachOtherEntrust.this);
                }
            }
        });
        this.avaCountEdit = (EditText) findViewById(R.id.et_ava_count);
        this.avaCountNameText = (TextView) findViewById(R.id.tv_ava_count_name);
        this.avaCountLayout = (LinearLayout) findViewById(R.id.ll_ava_count);
        // The available-quantity row is shown only on screens 8 and 9, which are the screens that
        // send the 12124 query.
        if (this.screenId == 8) {
            this.avaCountLayout.setVisibility(View.VISIBLE);
            this.avaCountNameText.setText("可买数量");
        } else if (this.screenId == 9) {
            this.avaCountLayout.setVisibility(View.VISIBLE);
            this.avaCountNameText.setText("可卖数量");
        }
        this.quantityEdit = (EditText) findViewById(R.id.stock_operate_et);
        this.priceEdit = (EditText) findViewById(R.id.price_et);
        this.numReduceBtn = (ImageView) findViewById(R.id.num_reduce_btn);
        this.numAddBtn = (ImageView) findViewById(R.id.num_add_btn);
        this.priceReduceBtn = (ImageView) findViewById(R.id.price_reduce_btn);
        this.priceAddBtn = (ImageView) findViewById(R.id.price_add_btn);
        this.contractNumEdit = (EditText) findViewById(R.id.contract_num_et);
        this.otherSeatEdit = (EditText) findViewById(R.id.other_xiwei_et);
        this.otherAccountEdit = (EditText) findViewById(R.id.other_account_et);
        // Watches price edits and drives the available-quantity query. It acts only once the code
        // lookup has filled a stock name.
        this.priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The first qualifying change fires at once and turns the immediate path off.
                // Later changes follow the else branch.
                if (priceTriggerEnabled
                        && (screenId == 8 || screenId == 9) && s.length() > 0
                        && Functions.nullToEmpty(stockQuery.getStockName()).length() > 0) {
                    delayHandler.sendEmptyMessage(refreshWhat);
                    priceTriggerEnabled = false;
                } else if ((screenId == 8 || screenId == 9) && s.length() > 0
                        && Functions.nullToEmpty(stockQuery.getStockName()).length() > 0) {
                    // Debounce: each later edit cancels any pending query and schedules a new one
                    // 2000 ms ahead. Typing "1", "1.", "1.5" within two seconds therefore sends a
                    // single query with "1.5".
                    delayHandler.removeMessages(refreshWhat);
                    delayHandler.sendEmptyMessageDelayed(refreshWhat, 2000);
                }
            }
        });
        Button clearBtn = (Button) findViewById(R.id.clear_btn);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                clearInputs();
            }
        });
        // Steps the quantity down by one lot. Nothing happens until a six-character code with a
        // looked-up name is present.
        this.numReduceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (stockCode.length() == 6) {
                    int bs = 100;
                    if (Functions.nullToEmpty(stockQuery.getStockName()).length() > 0 && quantityEdit.getText().toString() != null
                            && !quantityEdit.getText().toString().equals("")) {
                        int number = DrawUtils.parseIntSafe(quantityEdit.getText().toString());
                        // Codes starting with 83, 43, 82 or 87 step by 1000 and all others by 100.
                        if (stockCode.substring(0, 2).equals("83") || stockCode.substring(0, 2).equals("43")
                                || stockCode.substring(0, 2).equals("82") || stockCode.substring(0, 2).equals("87")) {
                            bs = 1000;
                        }
                        // The quantity never goes below zero. With a step of 100, 250 becomes 150,
                        // while 50 stays 50.
                        if (number >= bs) {
                            quantityEdit.setText("" + (number - bs));
                        }
                    }
                }
            }
        });
        // Steps the quantity up. An empty field starts at one lot (1000 or 100, using the same
        // prefix rule), and any other value adds one lot to it.
        this.numAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (stockCode.length() == 6) {
                    if (Functions.nullToEmpty(stockQuery.getStockName()).length() > 0) {
                        int bs = 100;
                        if (quantityEdit.getText().toString() == null
                                || quantityEdit.getText().toString().equals("")) {
                            if (stockCode.substring(0, 2).equals("83") || stockCode.substring(0, 2).equals("43")
                                    || stockCode.substring(0, 2).equals("82") || stockCode.substring(0, 2).equals("87")) {
                                quantityEdit.setText("1000");
                            } else {
                                quantityEdit.setText("100");
                            }
                        } else {
                            // parseIntSafe handles the existing text. With the 83 prefix, 2000
                            // becomes 3000.
                            int number = DrawUtils.parseIntSafe(quantityEdit.getText().toString());
                            if (stockCode.substring(0, 2).equals("83") || stockCode.substring(0, 2).equals("43")
                                    || stockCode.substring(0, 2).equals("82") || stockCode.substring(0, 2).equals("87")) {
                                bs = 1000;
                            }
                            quantityEdit.setText("" + (number + bs));
                        }
                    }
                }
            }
        });
        // Lowers the price by one tick of priceScale and reformats it. For example, 10.00 becomes
        // 9.99 at scale 2 and 1.234 becomes 1.233 at scale 3.
        this.priceReduceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (stockCode.length() == 6) {
                    if (Functions.nullToEmpty(stockQuery.getStockName()).length() > 0) {
                        String priceStr = priceEdit.getText().toString();
                        if (priceStr != null && !priceStr.equals("")) {
                            double price = DrawUtils.parseDoubleSafe(priceStr);
                            // A price that is zero or unparsable is left as it is.
                            if (price > 0.0d) {
                                switch (priceScale) {
                                    case 2:
                                        priceEdit.setText(DrawUtils.formatDecimal(price - 0.01d, "0.00"));
                                        return;
                                    case 3:
                                        priceEdit.setText(DrawUtils.formatDecimal(price - 0.001d, "0.000"));
                                        return;
                                    default:
                                        priceEdit.setText(DrawUtils.formatDecimal(price - 0.01d, "0.00"));
                                        return;
                                }
                            }
                        }
                    }
                }
            }
        });
        // Raises the price by one tick. An empty field becomes "0.01" whatever priceScale is. At
        // scale 3, 1.234 becomes 1.235.
        this.priceAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (stockCode.length() == 6) {
                    if (Functions.nullToEmpty(stockQuery.getStockName()).length() > 0) {
                        String priceStr = priceEdit.getText().toString();
                        if (priceStr == null || priceStr.equals("")) {
                            priceEdit.setText("0.01");
                            return;
                        }
                        double price = DrawUtils.parseDoubleSafe(priceEdit.getText().toString());
                        switch (priceScale) {
                            case 2:
                                priceEdit.setText(DrawUtils.formatDecimal(price + 0.01d, "0.00"));
                                return;
                            case 3:
                                priceEdit.setText(DrawUtils.formatDecimal(price + 0.001d, "0.000"));
                                return;
                            default:
                                priceEdit.setText(DrawUtils.formatDecimal(price + 0.01d, "0.00"));
                                return;
                        }
                    }
                }
            }
        });
        // A code passed in the extras is shown and looked up at once, as if it had been typed.
        if (initialStockCode != null) {
            stockQuery.setStockName(initialStockCode);
            stockCode = initialStockCode;
            queryStockInfo();
        }

        priceShowLayout = (LinearLayout) findViewById(R.id.ll_price_show);
        zjcjjLayout = (LinearLayout) findViewById(R.id.ll_zjcjj);
        zyjLayout = (LinearLayout) findViewById(R.id.ll_zyj);

        zjcjjText = (TextView) findViewById(R.id.tv_zjcjj);
        zyjText = (TextView) findViewById(R.id.tv_zyj);
        // The two price rows can be tapped to copy their price into the price field. Empty text
        // and "--" are ignored, so a missing quote never overwrites the user's price.
        if (AppConfig.isSupportNewThreeMarketAfterRuleChange20180501()) {
            priceShowLayout.setVisibility(View.VISIBLE);
            zjcjjLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(zjcjjText.getText().toString())
                            && !"--".equals(zjcjjText.getText().toString())) {
                        priceEdit.setText(zjcjjText.getText().toString());
                    }
                }
            });

            zyjLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(zyjText.getText().toString())
                            && !"--".equals(zyjText.getText().toString())) {
                        priceEdit.setText(zyjText.getText().toString());
                    }
                }
            });
        }
        clearInputs();
    }

    /**
     * When the user comes back from a screen that the appropriateness flow opened, the flow
     * continues. This happens only if the manager is bound to this screen and waiting for that
     * return.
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
    public final void showMessage(String message) {
        if (message != null) {
            promptTrade(message);
        }
        clearInputs();
    }

    @Override
    public final void onFailure() {
        promptTrade("网络或接口异常，适当性检查中断");
    }

    @Override
    public final void onSuccess(String appropriateness) {
        sendEntrust(appropriateness);
    }

    @Override
    public final void onStockSelected(RecordItem item, boolean byCode) {
        stockCode = Functions.stripMarketPrefix(item.code);
        if (item.code.length() > 2) {
            marketPrefix = item.code.substring(0, 2);
        }
        queryStockInfo();
    }

    @Override
    public final void onInputChanged(CharSequence t) {
    }

    @Override
    public final void onCodeEntered(String code) {
        stockCode = code;
        queryStockInfo();
    }

    @Override
    public final void onCodeIncomplete() {
        stockCode = "";
        marketPrefix = "";
        priceEdit.setText("");
        quantityEdit.setText("");
        stockInfoLoaded = false;
        latestPrice = null;
        basePrice = 0;
        priceDigits = 0;
        avaCountEdit.setText("");
        priceTriggerEnabled = true;
        zjcjjText.setText("");
        zjcjjText.setTextColor(Color.GRAY);
        zyjText.setText("");
        zyjText.setTextColor(Color.GRAY);
        // Undoes the account label swap that packet 2939 makes, under the same BJ conditions.
        if (bjsType && AppConfig.isSupportBjStockExchange() && !TradeSession.hasBjAccountName()) {
            accountSpinner.replaceItemText("京A", "股转A");
        }
        AppropriatenessManager.getInstance().reset();
    }

    /**
     * Clears the code, counterparty seat, counterparty account and contract number. Price and
     * quantity are left as they are.
     */
    private void clearInputs() {
        stockQuery.clearInput();
        otherSeatEdit.setText("");
        otherAccountEdit.setText("");
        contractNumEdit.setText("");
    }

    /**
     * 获取选择的股东账号和股东代码
     */
    final String[] getSelectedAccount() {
        // Maps the spinner position to its accountList row. When the list is empty, it returns
        // three empty strings so callers can still read indices 0 and 1.
        int num = accountSpinner.getSelectedItemPosition();
        if (TradeSession.accountList.length == 0) {
            return new String[]{"", "", ""};
        }
        return TradeSession.accountList[num];
    }

    /**
     * 查询交易代码
     */
    public final void queryStockInfo() {
        // Sends the 11102 lookup for stockCode, with an empty market field when marketPrefix is
        // null. The reply drives account selection, the name and the default price.
        if (stockCode == null) {
            return;
        }
        this.requestId = 11102;
        TradeResult t = TradeSession.createRequest("11102").put("1003", Functions.nullToEmpty(marketPrefix)).put("1036", stockCode);
        Packet2[] packets = new Packet2[1];
        packets[0] = new Packet2(t.toBytes());
        stockQueryRequest = new TradeRequest2(packets);
        registRequestListener(stockQueryRequest);
        sendRequest(stockQueryRequest, false);
    }

    /**
     * Requests quote packets for the current stock. It does nothing when the session is not logged
     * in or before the lookup has filled a stock name.
     */
    private void sendStockInfoRequest() {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        String code = stockCode;
        if (code == null) {
            return;
        }
        String stockName = stockQuery.getStockName();
        if (Functions.nullToEmpty(stockName).length() != 0) {
            PacketWriter[] writerArr;
            String name;
            // The packet name is the prefix plus the code. Without a prefix,
            // Functions.buildMarketCode builds the name from the code and the shareholder type
            // returned by the lookup.
            if (Functions.nullToEmpty(marketPrefix).length() > 0) {
                name = marketPrefix + code;
            } else {
                name = Functions.buildMarketCode(code, shareholderCode);
            }
            // Static stock info (2939) is only requested until it has been loaded once
            if (!this.stockInfoLoaded) {
                writerArr = new PacketWriter[2];
                writerArr[0] = new PacketWriter(2939);
                writerArr[0].writeString(name);
                writerArr[1] = new PacketWriter(2940);
                writerArr[1].writeString(name);
            } else {
                writerArr = new PacketWriter[1];
                writerArr[0] = new PacketWriter(2940);
                writerArr[0].writeString(name);
            }
            this.stockInfoRequest = new PacketRequest(writerArr);
            registRequestListener(this.stockInfoRequest);
            sendRequest(this.stockInfoRequest, false);
            // Sending a quote request resets the refresh thread's elapsed counter.
            this.refreshThread.elapsedTicks = 0;
        }
    }

    /**
     * Sends the 12526 entrust built from the current inputs. The argument is the appropriateness
     * result, or null when the check was skipped.
     */
    public final void sendEntrust(String string) {
        this.requestId = 12526;
        this.accountRow = getSelectedAccount();
        String code = this.stockQuery.getmEtCode().getText().toString();
        String price = this.priceEdit.getText().toString();
        String number = this.quantityEdit.getText().toString();
        String buess = "";
        // Each screen has its own business code: 6 sends 87, 7 sends 88, 8 sends 89 and 9 sends
        // 90. Any other screenId sends an empty field 1026.
        switch (screenId) {
            case 6:
                buess = "87";
                break;
            case 7:
                buess = "88";
                break;
            case 8:
                buess = "89";
                break;
            case 9:
                buess = "90";
                break;
        }
        TradeResult t = TradeSession.createRequest("12526").
                put("1026", buess).
                put("1021", accountRow[0])
                .put("1019", accountRow[1]).put("1036", code)
                .put("1041", price)
                .put("1040", number)// 数量
                .put("1059", otherSeatEdit.getText().toString()) //对方席位
                .put("1347", contractNumEdit.getText().toString()) //成交约定号
                .put("2324", otherAccountEdit.getText().toString()) //对方股东账号
                .put("2325", "").put("1024", "");
        if (string != null) {
            t.put("6225", string);
        }
        Packet2[] packets = new Packet2[1];
        packets[0] = new Packet2(t.toBytes());
        entrustRequest = new TradeRequest2(packets);
        registRequestListener(entrustRequest);
        sendRequest(entrustRequest, true);
        // The request already holds the values, so clearing the form here does not change what is
        // sent.
        clearInputs();
    }

    /**
     * Sends each reply to its branch. ResponsePacket replies are matched by packet id (2939 or
     * 2940), and TradeResponse2 replies by the identity of their request handle.
     */
    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        // Holds 2 in every branch except the lookup reply. There it is reused as the price scale
        // parsed from field 3801, and in the 2940 branch it is the divisor for the middle of the
        // depth.
        int errorCode = 2;
        int i;
        // Any reply clears the pending request id, so netException and the back key treat nothing
        // as still in flight.
        this.requestId = -1;
        super.handleResponse(requestHandle, response);
        if (response == null) {
            return;
        }
        if (response instanceof ResponsePacket) {
            ResponsePacket.ResponseBody responseBody = ((ResponsePacket) response).body;
            if (responseBody != null) {
                int marketType;
                // Static stock info. The fields are read in wire order, and the skipped reads only
                // move the reader past values this screen does not use.
                if (responseBody.funcId == 2939) {
                    byte[] data = responseBody.data;
                    if (data != null && data.length > 0) {
                        PacketReader reader = new PacketReader(data);
                        this.stockMarketCode = reader.readString();
                        this.fetchedName = reader.readString();
                        this.fetchedUnit = reader.readByte();
                        this.priceDigits = reader.readByte();
                        reader.readUnsignedShort();
                        basePrice = reader.readIntLE();
                        reader.readIntLE();
                        reader.readIntLE();
                        reader.readIntLE();
                        reader.readIntLE();
                        reader.readByte();
                        reader.readIntLE();
                        marketType = reader.readByte();
                        reader.close();
                        // For a BJ stock (market type 3 or a code starting with "BJ"), the account
                        // label "股转A" is shown as "京A". This applies only on bjs screens when the
                        // session has no BJ account name.
                        if ((marketType == 3 || stockMarketCode.startsWith("BJ")) && AppConfig.isSupportBjStockExchange() && !TradeSession.hasBjAccountName() && this.bjsType) {
                            accountSpinner.replaceItemText("股转A", "京A");
                        }

                        stockQuery.setStockName(fetchedName);
                        // With specialFlag set, the price buttons step at the server's own number
                        // of decimals.
                        if (this.specialFlag) {
                            priceScale = priceDigits;
                        }
                        stockInfoLoaded = true;
                        // A non-bjs screen rejects shareholder type "23", market type 3 and codes
                        // starting with "BJ". A bjs screen rejects codes starting with "SO" when
                        // none of those hold. Both cases show the same disable tip.
                        if (!bjsType && (Functions.nullToEmpty(shareholderCode).equals("23") || marketType == 3 || stockMarketCode.startsWith("BJ"))) {
                            showDisableTip();
                            return;
                        }
                        if (bjsType && !Functions.nullToEmpty(shareholderCode).equals("23") && !stockMarketCode.startsWith("BJ")
                                && stockMarketCode.startsWith("SO") && marketType != 3) {
                            showDisableTip();
                        }
                    }
                    return;
                }
                // Live quote packet. It holds the latest price followed by a block of price and
                // volume pairs.
                if (responseBody.funcId == 2940) {
                    byte[] data = responseBody.data;
                    if (data != null && data.length > 0) {
                        PacketReader reader = new PacketReader(data);
                        marketType = reader.readByte();
                        int latestValue = reader.readIntLE();
                        reader.readIntLE();
                        reader.readIntLE();
                        reader.readIntLE();
                        reader.readIntLE();
                        reader.readIntLE();
                        reader.readIntLE();
                        reader.readIntLE();
                        reader.readIntLE();
                        // Market type 1 carries three more integers before the depth block, and
                        // they must be skipped to stay aligned.
                        if (marketType == 1) {
                            reader.readIntLE();
                            reader.readIntLE();
                            reader.readIntLE();
                        }
                        reader.readUnsignedShort();
                        // Number of price and volume pairs. The arrays named buy* hold all the
                        // levels in wire order, each formatted with priceDigits and colored
                        // against basePrice.
                        int tmp = reader.readUnsignedShort();
                        String[] buyPrices = new String[tmp];
                        String[] buyCounts = new String[tmp];
                        int[] buyColors = new int[tmp];
                        for (i = 0; i < tmp; i++) {
                            int priceValue = reader.readIntLE();
                            int countValue = reader.readIntLE();
                            buyPrices[i] = formatPrice(priceValue, priceDigits);
                            buyCounts[i] = String.valueOf(countValue);
                            buyColors[i] = colorFor(priceValue, basePrice);
                        }
                        reader.close();
                        if (stockCode == null) {
                            return;
                        }
                        String sellPrice = "";
                        String buyPrice = "";
                        i = 0;
                        int buyColor = 0;
                        int sellColor = 0;
                        // Only the first pass does anything, and it takes the two entries either
                        // side of the middle. With 10 levels, buyPrice is index 4 and sellPrice is
                        // index 5.
                        while (i < tmp / errorCode) {
                            if (i == 0) {
                                buyPrice = buyPrices[(tmp / errorCode) - 1 - i];
                                buyColor = buyColors[(tmp / errorCode) - 1 - i];
                                sellPrice = buyPrices[(tmp / errorCode) + i];
                                sellColor = buyColors[(tmp / errorCode) + i];
                            }
                            i++;
                        }
                        // A raw value of 0 becomes "--", which the tap handlers on the price rows
                        // ignore.
                        latestPrice = formatPrice(latestValue, priceDigits);
                        if (AppConfig.isSupportNewThreeMarketAfterRuleChange20180501()) {
                            zjcjjText.setText(latestPrice);
                            zjcjjText.setTextColor(colorFor(latestValue, basePrice));
                            // Screen 6 shows buyPrice in the second price row, and every other
                            // screen shows sellPrice.
                            if (screenId == 6) {
                                zyjText.setText(buyPrice);
                                zyjText.setTextColor(buyColor);
                            } else {
                                zyjText.setText(sellPrice);
                                zyjText.setTextColor(sellColor);
                            }
                        }
                        // With specialFlag set, an empty price field is filled from the quote:
                        // getDefaultPrice picks a price from the side label, the two middle
                        // prices, the latest price and the formatted base price.
                        if (this.specialFlag && priceEdit.getText().toString().length() == 0) {
                            priceNew = latestPrice;
                            String defaultPrice = TradeSession.getDefaultPrice(operateLabel,
                                    sellPrice, buyPrice,
                                    priceNew,
                                    formatPrice(basePrice, priceDigits)
                            );
                            priceEdit.setText(defaultPrice);
                        }
                    }
                    return;
                }
            }
        }
        if (response instanceof TradeResponse2) {
            Packet2 responsePacket = ((TradeResponse2) response).packet;
            // Packet2.checkConnected guards all three trade replies. Each reply is then matched by
            // its request handle.
            if (Packet2.checkConnected(responsePacket, this)) {
                // Lookup reply: it selects the account, fills the name and default price, then may
                // chain the quote request.
                if (requestHandle == stockQueryRequest) {
                    TradeResult ret = TradeResult.parse(responsePacket.payload);
                    // The raw payload is kept so field 3801, the price scale, can be pulled out
                    // directly.
                    String orignalContent = DataBuffer.decodeBytes(responsePacket.payload);
                    // A failed lookup clears the shown name. That blocks the step buttons, the
                    // price trigger and the quote request until a lookup succeeds.
                    if (!ret.isOk()) {
                        stockQuery.setStockName("");
                        return;
                    }
                    if (ret.getRowCount() == 0) {
                        return;
                    }
                    if (ret.getValue(0, "1036").equals("")) {
                        return;
                    }
                    String accountType = ret.getValue(0, "1021");
                    // When the new three-market rules apply, an account type that
                    // Functions.isSupportedThreeBoardMarket rejects shows the disable tip and
                    // stops.
                    if (AppConfig.isSupportNewThreeMarketAfterRuleChange20180501() && !Functions.isSupportedThreeBoardMarket(accountType)) {
                        showDisableTip();
                        return;
                    }
                    String marketCode;
                    // Selects the spinner row whose type matches field 1021, preferring one whose
                    // third column is "1". For example, with rows [A,x,"0"] and [A,y,"1"] index 1
                    // wins. With rows [A,x,"0"] and [A,y,"0"], the first loop ends on index 1 and
                    // the fallback below resets it to index 0.
                    int k = TradeSession.accountList.length;
                    boolean found = false;
                    // Prefer the matching account whose third column is "1"
                    for (i = 0; i < k; i++) {
                        if (TradeSession.accountList[i][0].equals(accountType)) {
                            marketCode = TradeSession.accountList[i][2];
                            if (marketCode != null && marketCode.equals("1")) {
                                accountSpinner.setDataList(accountSpinner.getDataList(), i, false);
                                found = true;
                                break;
                            }
                            accountSpinner.setDataList(accountSpinner.getDataList(), i, false);
                        }
                    }
                    if (!found) {
                        for (i = 0; i < k; i++) {
                            if (TradeSession.accountList[i][0].equals(accountType)) {
                                accountSpinner.setDataList(accountSpinner.getDataList(), i, false);
                                break;
                            }
                        }
                    }
                    // An account passed in the extras overrides the automatic choice when it
                    // matches column 1 of some row.
                    if (initialAccount != null && !initialAccount.equals("")) {
                        for (i = 0; i < TradeSession.accountList.length; i++) {
                            if (initialAccount.equals(TradeSession.accountList[i][1])) {
                                accountSpinner.setDataList(accountSpinner.getDataList(), i, false);
                                break;
                            }
                        }
                    }
                    // Kept for sendStockInfoRequest, where it builds the packet name when there is
                    // no prefix, and for the type "23" test on packet 2939.
                    shareholderCode = ret.getValue(0, "1021");
                    stockQuery.setStockName(ret.getValue(0, "1037"));
                    if (!specialFlag) {
                        // The scale is read from field 3801 and falls back to 2 when that field is
                        // missing or not a number. Its value sets both priceScale and the
                        // formatting of the default price.
                        marketCode = TradeResult.extractValue(orignalContent, "3801");
                        if (marketCode != null) {
                            try {
                                errorCode = Integer.parseInt(marketCode);
                            } catch (Exception e) {
                                errorCode = 2;
                            }
                        }
                        priceScale = errorCode;
                        // A price the user has already typed is kept. Only an empty field gets a
                        // default, computed from fields 1181 and 1178 (normalized) and fields 1156
                        // and 1167.
                        if (priceEdit.getText().toString().length() == 0) {
                            String priceStr = TradeSession.formatDecimal(ret.getValue(0, "1181"), errorCode);
                            String riseStr = TradeSession.formatDecimal(ret.getValue(0, "1178"), errorCode);
                            priceStr = TradeSession.normalizePrice(priceStr);
                            riseStr = TradeSession.normalizePrice(riseStr);
                            priceNew = priceStr;
                            String buy1 = TradeSession.formatDecimal(ret.getValue(0, "1156"), errorCode);
                            String sell1 = TradeSession.formatDecimal(ret.getValue(0, "1167"), errorCode);
                            String defaultPrice = TradeSession.getDefaultPrice(operateLabel, buy1, sell1, priceStr, riseStr);
                            priceEdit.setText(defaultPrice);
                        }
                        // Without specialFlag, quotes are requested only under the new
                        // three-market rules. With specialFlag set, they are always requested.
                        if (AppConfig.isSupportNewThreeMarketAfterRuleChange20180501()) {
                            sendStockInfoRequest();
                            return;
                        }
                        return;
                    }
                    sendStockInfoRequest();
                    return;
                }
                // Available-quantity reply. Field 1462 of the first row, or "" when it is missing,
                // fills the read-only count field.
                if (requestHandle == availableRequest) {
                    TradeResult ret = TradeResult.parse(responsePacket.payload);
                    if (!ret.isOk()) {
                        return;
                    }
                    if (ret.getRowCount() > 0) {
                        String string = ret.getValueOrDefault(0, "1462", "");
                        avaCountEdit.setText(string);
                    }
                    return;
                }
                // Entrust reply. The form is cleared whatever the outcome, and then either the
                // server error from header 21009 or the contract number from field 1042 is shown.
                if (requestHandle == this.entrustRequest) {
                    clearInputs();
                    TradeResult ret = TradeResult.parse(responsePacket.payload);
                    if (!ret.isOk()) {
                        promptTrade(ret.getHeaderValue("21009"));
                        return;
                    }
                    promptTrade("委托请求提交成功。合同号为：" + ret.getValue(0, "1042"));
                }
            }
        }
    }


    /**
     * Returns red above the base, gray when equal and the app green below. For example, with a
     * base of 1000, 1010 is red and 990 is green.
     */
    private int colorFor(int price, int base) {
        if (price > base) {
            return Color.RED;
        } else {
            if (price == base) {
                return Color.GRAY;
            } else {
                return getResources().getColor(R.color.dzh_green);
            }
        }
    }

    /**
     * Shows the tip matching bjsType in a dialog that cannot be cancelled. Its only button clears
     * the code, which forces a new stock choice.
     */
    private void showDisableTip() {
        BaseDialog dialog = new BaseDialog();
        if (bjsType) {
            dialog.content = getResources().getString(R.string.bjs_disable_other_trade_type_tip);
        } else {
            dialog.content = getResources().getString(R.string.threeban_disable_other_trade_type_tip);
        }

        dialog.setConfirmButton("确定", new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                stockQuery.clearInput();
            }
        });
        dialog.setCancelable(false);
        dialog.showIfAttached(this);
    }

    /**
     * Picks the message from the request that was pending. Lookups and quantity queries report a
     * network break, while an entrust tells the user to check today's orders because it may have
     * gone through.
     */
    @Override
    public void netException(RequestHandle requestHandle, Exception exception) {
        super.netException(requestHandle, exception);
        switch (this.requestId) {
            case 11102:
            case 12124:
                promptTradeOnUi("网络中断，请设置网络连接");
                break;
            case 12526:
                promptTradeOnUi("请求超时，请查询当日委托，确认是否成功提交 ");
            default:
        }
        this.requestId = -1;
    }

    /**
     * Runs promptTrade on the main thread, whatever thread reports the error.
     */
    private void promptTradeOnUi(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                promptTrade(msg);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        String query = "委托请求已发送，请查询当日委托，确认是否成功提交";
        // The search key opens the stock search and then still goes through the checks below.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            startActivity(SearchStockScreen.class);
        }
        // While an entrust is pending, back shows a notice and returns false without calling
        // super, so the default back handling in super does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.requestId == 12526) {
            showMessage(query,
                    true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onHeaderClick(View item) {
        // The header item tagged 0 closes the screen. The click is never reported as consumed.
        if (((Integer) item.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        String titleStr = titleName;
        config.flags = 40;
        config.title = titleStr;
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        this.header.refreshLookFace();
    }

    /**
     * Turns a raw integer into a price with the given number of decimals, and 0 becomes "--". The
     * text is left-padded with zeros so it has more characters than digits. For example, 5 with 2
     * digits becomes "005" and then "0.05", and 1234 becomes "12.34". Math.abs means negative
     * inputs lose their sign.
     */
    private static String formatPrice(int value, int digits) {
        String text;
        if (value == 0) {
            return "--";
        }
        for (text = String.valueOf(Math.abs(value)); text.length() <= digits; ) {
            text = "0" + text;
        }
        if (digits == 0) {
            return text;
        } else {
            return text.substring(0, text.length() - digits) + "." + text.substring(text.length() - digits);
        }
    }

    /**
     * Background loop that ticks every 100 ms. It compares currentKey with lastKey once tickCount
     * reaches 20. When refreshRequested is set and the typed code has six characters, it resends
     * the lookup from this thread and resets its counters.
     */
    final class PriceRefreshThread extends Thread {
        /**
         * Tick counter, incremented every 100 ms.
         */
        public int tickCount;
        /**
         * Whether input-change detection is active.
         */
        public boolean armed;
        /**
         * Whether input text underwent a new change.
         */
        public boolean changed;
        /**
         * Elapsed tick count since last price refresh.
         */
        public int elapsedTicks;
        /**
         * Flag requesting the next stock info query.
         */
        public boolean refreshRequested;

        PriceRefreshThread() {
            tickCount = 0;
            armed = false;
            changed = false;
            elapsedTicks = 0;
            refreshRequested = false;
        }

        @Override
        public final void run() {
            while (!stopRefresh) {
                // tickCount only grows, so the key comparison can match only on the pass when it
                // equals exactly 20, which is about two seconds after the loop starts.
                if (armed && tickCount == 20) {
                    if (!currentKey.equals(lastKey)) {
                        changed = true;
                        lastKey = currentKey;
                    }
                }
                // Clearing refreshRequested after the call means each request causes one lookup.
                if (refreshThread != null && refreshThread.refreshRequested && stockQuery.getmEtCode().getText().toString().length() == 6) {
                    queryStockInfo();
                    refreshThread.elapsedTicks = 0;
                    refreshThread.refreshRequested = false;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Functions.logException();
                }
                // Both counters advance once per 100 ms sleep, including after an interrupted
                // sleep.
                tickCount++;
                elapsedTicks++;
            }
        }
    }
}
