/*
 * Runs an options order-entry screen. The user supplies an 8-character contract code by typing it,
 * by picking it in a search activity, or by tapping a table row. Once the code is complete, a
 * quote request fills the contract name, five bid and ask levels and a default price, and then
 * chains a request for the available quantity. The confirm dialog sends one of two order requests,
 * and handleResponse tells replies apart by comparing the handle with the stored request fields.
 * orderTypeIndex, through arrangeDualColumns, decides validation, which request is built and
 * whether the price can be edited, while a background TimerThread counts half-second ticks that
 * the price watcher resets.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter;

import java.util.ArrayList;
import java.util.Arrays;

public class StockOptionsEntrustFragment extends TradeTableBaseFragment {
    /**
     * Derived in initTableView: postType 0 maps operateType 0, 1, 2 to "1", "3", "5", and any
     * other postType maps them to "2", "4", "6". For any other operateType it stays null, and then
     * neither the order requests nor the available-quantity request are sent.
     */
    String businessCode;
    EditText codeEdit;
    public static String sharedTag;
    /**
     * Handle of the order request sent in the market modes; handleResponse compares against it by
     * identity to route the reply.
     */
    TradeRequest2 openCloseRequest;
    /**
     * Handle of the order request sent in the limit modes, which carries a price; it is matched by
     * identity in handleResponse.
     */
    TradeRequest2 orderRequest;
    TextView buy01PriceText;
    TextView sell01PriceText;
    TextView buy02PriceText;
    TextView sell02PriceText;
    TextView buy03PriceText;
    TextView sell03PriceText;
    TextView buy04PriceText;
    TextView sell04PriceText;
    TextView buy05PriceText;
    TextView sell05PriceText;
    EditText nameEdit;
    EditText priceEdit;
    EditText quantityEdit;
    TextView canNumValue;
    private Button operateBtn;
    private TextView canNumLabel;
    private ImageView searchBtn;
    private LinearLayout buyLayout;
    private LinearLayout fiveLevelLayout;
    /**
     * Read from the "type" argument. Value 0 selects the red styling, and together with postType
     * it fixes businessCode and whether the table is loaded.
     */
    private int operateType;
    private DropDownEditTextView orderTypeSpinner;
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
    private TextView buy01NumText;
    private TextView buy02NumText;
    private TextView buy03NumText;
    private TextView buy04NumText;
    private TextView buy05NumText;
    private TextView sell01NumText;
    private TextView sell02NumText;
    private TextView sell03NumText;
    private TextView sell04NumText;
    private TextView sell05NumText;
    private ImageView numMinusBtn;
    private ImageView numPlusBtn;
    ImageView priceMinusBtn;
    ImageView pricePlusBtn;
    /**
     * Copied from the edit fields when the operate button is tapped; the dialog's confirm listener
     * sends these copies, not the live field text.
     */
    String price;
    String quantity;
    /**
     * Set when the code field reaches 8 characters and set to null by clearQuoteViews, so
     * arrangeKeyColumn sends nothing until a full code is entered again.
     */
    String contractCode = "";
    /**
     * When true, quote replies leave the price field alone; a code shorter than 8 characters sets
     * it back to false.
     */
    boolean autoFillPrice = false;
    /**
     * Index shared by three parallel arrays: orderPriceModes, submitOrderTypeCodes and
     * quoteOrderTypeCodes. All three hold five entries and must stay aligned, because each index
     * is read from every one of them.
     */
    int orderTypeIndex = 0;
    /**
     * Set to 11116, 11110 or 11102 just before the order, available-quantity and quote requests
     * are sent.
     */
    int requestCode = -1;
    /**
     * Basis for recomputing the available quantity when the price editor reports Done; the result
     * is rounded down to a multiple of 100.
     */
    double maxAmount = 0;
    /**
     * Taken from the settlement price in each quote reply. It picks the step of the price buttons:
     * 2 gives 0.01, 3 gives 0.001, 4 gives 0.0001, and any other value falls back to 0.01.
     */
    int priceDecimals = 2;
    private TradeRequest2 quoteRequest;
    private TradeRequest2 canNumRequest;
    /**
     * Read from the "postype" argument. Value 0 gives the "开仓" (open) labels and shows the search
     * button; any other value gives "平仓" (close) and hides it.
     */
    private int postType;
    TimerThread quoteTimer;
    /**
     * Set in onDestroy; it is the flag that ends the TimerThread loop.
     */
    private boolean stopped = false;
    /**
     * The price is auto-filled from a quote only while this is 0; after the first fill it is
     * incremented. It is reset on a code change, a row tap and a switch back to a limit mode.
     */
    int quoteFetchCount = 0;

    /**
     * Labels for the pricing modes. Indices 0 and 1 are limit modes (限价). Indices 2 to 4 are
     * market modes (市价), which is exactly when arrangeDualColumns returns true.
     */
    String[] orderPriceModes = {"限价委托", "限价即时全部成交否则撤单", "市价剩余转限价",
            "市价即时成交剩余撤单", "市价即时全部成交否则撤单"};
    /**
     * Order-type values sent with an order. Indices 1 and 3 both hold "1", but index 1 goes out in
     * the limit request under "2314" and index 3 in the market request under "1213".
     */
    String[] submitOrderTypeCodes = {"0", "1", "3", "1", "2"};
    /**
     * Order-type values sent under "1213" with the available-quantity request.
     */
    private String[] quoteOrderTypeCodes = {"4", "5", "3", "1", "2"};
    /**
     * Set to true by a successful quote reply that has rows and to false by a failed one; an empty
     * reply leaves it unchanged.
     */
    private boolean hasQuote = false;

    /**
     * Reads the arguments, inflates and binds the views, wires every listener, starts the quote
     * timer, applies the buy or sell styling and derives businessCode. It then loads the table for
     * every case except postType 0 with operateType 0 or 1.
     */
    @Override
    public final void initTableView() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
        	// Missing arguments leave both values at 0, which means open, red styling and
        	// businessCode "1".
        	postType = bundle.getInt("postype", 0);
        	operateType = bundle.getInt("type", 0);
        }
        RelativeLayout relativeLayout = (RelativeLayout) layoutInflater.inflate(R.layout.stockoptions_entrustfragment, null);
        // The margins change the layout params of the base table view that already sits in
        // contentView; they are not applied to the newly inflated layout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((RelativeLayout) this.contentView.findViewById(R.id.trade_base_table)).getLayoutParams();
        params.leftMargin = 20;
        params.topMargin = 20;
        setContentView(relativeLayout);
        searchBtn = (ImageView) relativeLayout.findViewById(R.id.img_stock_search);
        canNumLabel = (TextView) relativeLayout.findViewById(R.id.can_num_text);
        nameEdit = (EditText) relativeLayout.findViewById(R.id.stock_name_et);
        operateBtn = (Button) relativeLayout.findViewById(R.id.operate_btn);
        codeEdit = (EditText) relativeLayout.findViewById(R.id.stock_code_et);
        priceEdit = (EditText) relativeLayout.findViewById(R.id.stock_price_et);
        quantityEdit = (EditText) relativeLayout.findViewById(R.id.stock_operate_et);
        canNumValue = (TextView) relativeLayout.findViewById(R.id.can_num_value_text);
        buy01PriceText = (TextView) relativeLayout.findViewById(R.id.buy01_price_text);
        sell01PriceText = (TextView) relativeLayout.findViewById(R.id.sell01_price_text);
        buy02PriceText = (TextView) relativeLayout.findViewById(R.id.buy02_price_text);
        sell02PriceText = (TextView) relativeLayout.findViewById(R.id.sell02_price_text);
        buy03PriceText = (TextView) relativeLayout.findViewById(R.id.buy03_price_text);
        sell03PriceText = (TextView) relativeLayout.findViewById(R.id.sell03_price_text);
        buy04PriceText = (TextView) relativeLayout.findViewById(R.id.buy04_price_text);
        sell04PriceText = (TextView) relativeLayout.findViewById(R.id.sell04_price_text);
        buy05PriceText = (TextView) relativeLayout.findViewById(R.id.buy05_price_text);
        sell05PriceText = (TextView) relativeLayout.findViewById(R.id.sell05_price_text);
        buy01NumText = (TextView) relativeLayout.findViewById(R.id.buy01_num_text);
        buy02NumText = (TextView) relativeLayout.findViewById(R.id.buy02_num_text);
        buy03NumText = (TextView) relativeLayout.findViewById(R.id.buy03_num_text);
        buy04NumText = (TextView) relativeLayout.findViewById(R.id.buy04_num_text);
        buy05NumText = (TextView) relativeLayout.findViewById(R.id.buy05_num_text);
        sell01NumText = (TextView) relativeLayout.findViewById(R.id.sell01_num_text);
        sell02NumText = (TextView) relativeLayout.findViewById(R.id.sell02_num_text);
        sell03NumText = (TextView) relativeLayout.findViewById(R.id.sell03_num_text);
        sell04NumText = (TextView) relativeLayout.findViewById(R.id.sell04_num_text);
        sell05NumText = (TextView) relativeLayout.findViewById(R.id.sell05_num_text);
        numMinusBtn = (ImageView) relativeLayout.findViewById(R.id.num_plus_btn);
        numPlusBtn = (ImageView) relativeLayout.findViewById(R.id.num_add_btn);
        priceMinusBtn = (ImageView) relativeLayout.findViewById(R.id.price_plus_btn);
        pricePlusBtn = (ImageView) relativeLayout.findViewById(R.id.price_add_btn);
        buyLayout = (LinearLayout) relativeLayout.findViewById(R.id.tradebuy_layout01);
        fiveLevelLayout = (LinearLayout) relativeLayout.findViewById(R.id.five_buyorsell);
        // Looked up in contentView rather than in the inflated layout, unlike the other views.
        orderTypeSpinner = (DropDownEditTextView) this.contentView.findViewById(R.id.sp_wtsf);
        buy1Layout = (LinearLayout) relativeLayout.findViewById(R.id.buy_1);
        buy2Layout = (LinearLayout) relativeLayout.findViewById(R.id.buy_2);
        buy3Layout = (LinearLayout) relativeLayout.findViewById(R.id.buy_3);
        buy4Layout = (LinearLayout) relativeLayout.findViewById(R.id.buy_4);
        buy5Layout = (LinearLayout) relativeLayout.findViewById(R.id.buy_5);
        sell1Layout = (LinearLayout) relativeLayout.findViewById(R.id.sall_1);
        sell2Layout = (LinearLayout) relativeLayout.findViewById(R.id.sall_2);
        sell3Layout = (LinearLayout) relativeLayout.findViewById(R.id.sall_3);
        sell4Layout = (LinearLayout) relativeLayout.findViewById(R.id.sall_4);
        sell5Layout = (LinearLayout) relativeLayout.findViewById(R.id.sall_5);
        // Each of the ten bid/ask rows copies its displayed price into the price field, but only
        // in the limit modes. In the market modes the price field holds a label and is disabled. A
        // copied price also fires the price watcher, which restarts the timer ticks.
        buy1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!arrangeDualColumns()) {
                    priceEdit.setText(buy01PriceText.getText().toString());
                }
            }
        });
        buy2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!arrangeDualColumns()) {
                    priceEdit.setText(buy02PriceText.getText().toString());
                }
            }
        });
        buy3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!arrangeDualColumns()) {
                    priceEdit.setText(buy03PriceText.getText().toString());
                }
            }
        });
        buy4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!arrangeDualColumns()) {
                    priceEdit.setText(buy04PriceText.getText().toString());
                }
            }
        });
        buy5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!arrangeDualColumns()) {
                    priceEdit.setText(buy05PriceText.getText().toString());
                }
            }
        });
        sell1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!arrangeDualColumns()) {
                    priceEdit.setText(sell01PriceText.getText().toString());
                }
            }
        });
        sell2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!arrangeDualColumns()) {
                    priceEdit.setText(sell02PriceText.getText().toString());
                }
            }
        });
        sell3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!arrangeDualColumns()) {
                    priceEdit.setText(sell03PriceText.getText().toString());
                }
            }
        });
        sell4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!arrangeDualColumns()) {
                    priceEdit.setText(sell04PriceText.getText().toString());
                }
            }
        });
        sell5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!arrangeDualColumns()) {
                    priceEdit.setText(sell05PriceText.getText().toString());
                }
            }
        });
        quoteTimer = new TimerThread();
        // A new thread starts with codeReady false, so this check always passes here and the timer
        // is started.
        if (!quoteTimer.codeReady) {
            quoteTimer.start();
        }
        // Opens the code search screen with request code 0; onActivityResult puts the chosen code
        // into the code field, and the text watcher then requests the quote.
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("id_Mark", 12568);
                bundle.putInt("mark_type", 4099);
                // The title shown on the search screen means "option code query".
                bundle.putString("name_Mark", "期权代码查询");
                intent.putExtras(bundle);
                intent.setClass(getActivity(), StockOptionsQuiryNew.class);
                StockOptionsEntrustFragment.this.startActivityForResult(intent, 0);
            }
        });
        operateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Market modes skip the price check because the price field then holds the text
                // "市价委托" instead of a number. Both branches require the code to be exactly 8
                // characters, since the length filter only caps it at 8 and cannot reject shorter
                // codes.
                if (arrangeDualColumns()) {
                    if (codeEdit.getText().length() == 0 || quantityEdit.getText().length() == 0) {
                        promptTrade("  合约代码、价格、数量必须填写。");
                        return;
                    }
                    if (codeEdit.getText().length() != 8) {
                        promptTrade("  合约代码必须为完整的8位。");
                        return;
                    }
                } else {
                    if (codeEdit.getText().length() == 0 || priceEdit.getText().length() == 0
                            || quantityEdit.getText().length() == 0) {
                        promptTrade("  合约代码、价格、数量必须填写。");
                        return;
                    }
                    if (codeEdit.getText().length() != 8) {
                        promptTrade("  合约代码必须为完整的8位。");
                        return;
                    }
                }
                contractCode = codeEdit.getText().toString();
                price = priceEdit.getText().toString();
                quantity = quantityEdit.getText().toString();
                // Builds the rows of the confirmation dialog: code, name, price (limit modes
                // only), quantity and the label of the selected pricing mode.
                DialogModel model = DialogModel.create();
                model.add("合约编号:", contractCode);
                model.add("合约名称:", nameEdit.getText().toString());
                if (!arrangeDualColumns()) {
                    model.add("委托价格:", priceEdit.getText().toString());
                }
                model.add("委托数量:", quantity);
                model.add("报价方式:", orderPriceModes[orderTypeIndex]);
                // The message ends with "是否交易?" (trade?); a warning line comes before it only in
                // limit modes.
                String message = "";
                if (!arrangeDualColumns()) {
                    StringBuffer warning = new StringBuffer("\t\t");
                    boolean exceeded = false;
                    String priceText = priceEdit.getText().toString();
                    String quantityText = quantityEdit.getText().toString();
                    String canNumText = canNumValue.getText().toString();
                    if (!priceText.equals("")) {
                        // the parsed price is not used
                        DrawUtils.parseDoubleSafe(priceText);
                    }
                    // Compares the quantity with the displayed available quantity, counting an
                    // empty string as 0. For example, a quantity of 12 against an available 10
                    // adds "委托数量超出上限，交易可能不成功。", meaning the quantity exceeds the limit and the
                    // trade may fail.
                    if ((!quantityText.equals("") ? DrawUtils.parseDoubleSafe(quantityText) : 0.0)
                            > (!canNumText.equals("") ? DrawUtils.parseDoubleSafe(canNumText) : 0.0)) {
                        warning.append("委托数量超出上限，");
                        exceeded = true;
                    }
                    if (exceeded) {
                        warning.append("交易可能不成功。\n");
                    }
                    message += warning.toString();
                }
                message += "\t\t是否交易?";
                BaseDialog dialog = new BaseDialog();
                dialog.setTitle("交易确认");
                dialog.setListItems(model.getTableList());
                dialog.content = message;
                dialog.setConfirmButton(getString(R.string.confirm),
                        new BaseDialog.DialogListener() {
                            @Override
                            public void onListener() {
                                // Market modes send request "12584" with the order type under
                                // "1213" and no price. Limit modes send "12560" with the price
                                // under "1041" and the order type under "2314". Both read only the
                                // first row of TradeSession.accountList and need businessCode to
                                // be non-null. If a precondition fails, nothing is sent, but the
                                // form is still reset below.
                                requestCode = 11116;
                                if (arrangeDualColumns()) {
                                    if (contractCode != null && quantity != null && businessCode != null) {
                                        if (TradeSession.accountList != null && TradeSession.accountList.length > 0) {
                                            if (arrangeDualColumns()) {
                                                TradeResult entrust = TradeSession.createRequest("12584");
                                                entrust.put("1026", businessCode);
                                                entrust.put("1021", TradeSession.accountList[0][0]);
                                                entrust.put("1019", TradeSession.accountList[0][1]);
                                                entrust.put("2285", contractCode);
                                                entrust.put("1040", quantity);
                                                entrust.put("1213", submitOrderTypeCodes[orderTypeIndex]);
                                                Packet2 packet = new Packet2(entrust.getData());
                                                Packet2[] requestData = new Packet2[1];
                                                requestData[0] = packet;
                                                openCloseRequest = new TradeRequest2(requestData);
                                                registRequestListener(openCloseRequest);
                                                sendRequest(openCloseRequest, false);
                                            }
                                        }
                                    }
                                } else if (contractCode != null && quantity != null && businessCode != null
                                        && price != null && TradeSession.accountList != null) {
                                    if (!arrangeDualColumns()) {
                                        TradeResult entrust = TradeSession.createRequest("12560");
                                        entrust.put("1026", businessCode);
                                        entrust.put("1021", TradeSession.accountList[0][0]);
                                        entrust.put("1019", TradeSession.accountList[0][1]);
                                        entrust.put("2285", contractCode);
                                        entrust.put("1041", price);
                                        entrust.put("1040", quantity);
                                        entrust.put("2314", submitOrderTypeCodes[orderTypeIndex]);
                                        Packet2 packet = new Packet2(entrust.getData());
                                        Packet2[] requestData = new Packet2[1];
                                        requestData[0] = packet;
                                        orderRequest = new TradeRequest2(requestData);
                                        registRequestListener(orderRequest);
                                        sendRequest(orderRequest, false);
                                    }
                                }
                                // The form is reset right after the request is sent, before any
                                // reply arrives, and this also returns the pricing mode to limit
                                // order.
                                replaceWithBusinessName();
                            }
                        });
                dialog.setCancelButton(getString(R.string.cancel), null);
                dialog.showIfAttached(StockOptionsEntrustFragment.this.getActivity());
            }
        });
        // quantity minus btn
        numMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty quantity does nothing, and the value never goes below 0. For example,
                // "1" becomes "0", and a further tap leaves it at "0".
                if (quantityEdit.getText().toString() == null
                        || quantityEdit.getText().toString().equals("")) {
                } else {
                    int price = DrawUtils.parseIntSafe(quantityEdit.getText().toString());
                    if (price > 0) {
                        price--;
                        quantityEdit.setText(price + "");
                    }
                }
            }
        });
        // quantity plus btn
        numPlusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty quantity becomes "1"; otherwise the parsed integer is increased by one,
                // so "9" becomes "10".
                if (!quantityEdit.getText().toString().equals("")) {
                    int price = DrawUtils.parseIntSafe(quantityEdit.getText().toString());
                    price++;
                    quantityEdit.setText(price + "");
                } else {
                    quantityEdit.setText("1");
                }
            }
        });
        // price minus btn
        priceMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works only on a non-empty price above 0, stepping by priceDecimals. For example,
                // "0.050" with priceDecimals 3 becomes 0.049, formatted "0.049".
                if (!priceEdit.getText().toString().equals("")) {
                    double price = DrawUtils.parseDoubleSafe(priceEdit.getText().toString());
                    if (price > 0) {
                        switch (priceDecimals) {
                            case 2:
                                price -= 0.01;
                                priceEdit.setText(DrawUtils.formatDecimal(price, "0.00"));
                                break;
                            case 3:
                                price -= 0.001;
                                priceEdit.setText(DrawUtils.formatDecimal(price, "0.000"));
                                break;
                            case 4:
                                price -= 0.0001;
                                priceEdit.setText(DrawUtils.formatDecimal(price, "0.0000"));
                                break;
                            default:
                                price -= 0.01;
                                priceEdit.setText(DrawUtils.formatDecimal(price, "0.00"));
                                break;
                        }
                    }
                }
            }
        });
        // price plus btn
        pricePlusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty price becomes "0.01" whatever priceDecimals is; otherwise the price
                // goes up by one step and is reformatted to that many decimals.
                if (priceEdit.getText().toString() == null
                        || priceEdit.getText().toString().equals("")) {
                    priceEdit.setText("0.01");
                } else {
                    double price = DrawUtils.parseDoubleSafe(priceEdit.getText().toString());
                    switch (priceDecimals) {
                        case 2:
                            price += 0.01;
                            priceEdit.setText(DrawUtils.formatDecimal(price, "0.00"));
                            break;
                        case 3:
                            price += 0.001;
                            priceEdit.setText(DrawUtils.formatDecimal(price, "0.000"));
                            break;
                        case 4:
                            price += 0.0001;
                            priceEdit.setText(DrawUtils.formatDecimal(price, "0.0000"));
                            break;
                        default:
                            price += 0.01;
                            priceEdit.setText(DrawUtils.formatDecimal(price, "0.00"));
                            break;
                    }
                }
            }
        });
        priceEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i,
                                          KeyEvent keyEvent) {
                // On Done, if a contract name is shown and maxAmount is above 0, the available
                // quantity is recomputed. For example, maxAmount 10000 at price 0.35 gives 10000 /
                // 0.35 = 28571.4, divided by 100 is 285.7, truncated to 285, times 100 is 28500.
                // The listener returns false, so the default Done handling still runs.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    if (nameEdit.getText().toString() == null
                            || nameEdit.getText().toString().equals("")) {
                        // contract name not filled in
                    } else if (maxAmount > 0) {
                        double price = DrawUtils.parseDoubleSafe(priceEdit.getText().toString());
                        if (price > 0) {
                            canNumValue.setText(((long) (maxAmount
                                    / DrawUtils.parseDoubleSafe(priceEdit.getText().toString()) / 100) * 100)
                                    + "");
                        }
                    }
                }
                return false;
            }
        });
        // Caps the code at 8 characters, the length that triggers the quote in the watcher below.
        codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reaching 8 characters stores the code, requests the quote and hides the
                // keyboard. Any other length clears the quote area, the name, price and quantity,
                // and sets contractCode to null. It also resets quoteFetchCount so that the next
                // quote fills the price again.
                if (s.length() == 8) {
                    contractCode = s.toString();
                    arrangeKeyColumn();
                    InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
                } else {
                    autoFillPrice = false;
                    clearQuoteViews();
                    quoteFetchCount = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // An empty price restarts the ticks and clears codeReady. A complete code then
                // sets codeReady again, so with 8 characters in the code field codeReady ends up
                // true even when the price is empty. Each edit restarts elapsedTicks at 0.
                if (priceEdit.getText().toString().length() == 0) {
                    quoteTimer.elapsedTicks = 0;
                    quoteTimer.codeReady = false;
                }
                if (codeEdit.getText().toString().length() == 8) {
                    quoteTimer.elapsedTicks = 0;
                    quoteTimer.codeReady = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        orderTypeSpinner.setOnItemChangeListener(
                new DropDownEditTextView.OnItemChangeListener() {
                    @Override
                    public void onItemChange(String label,
                                  int selectedIndex) {
                        // Selections with a null label are ignored, and orderTypeIndex keeps its
                        // previous value.
                        if (label == null) {
                            return;
                        }
                        orderTypeIndex = selectedIndex;
                        // Market modes disable the price controls and show the label "市价委托"
                        // (market order). With a full code they ask for the available quantity
                        // directly, without a new quote, because no price is needed.
                        if (arrangeDualColumns()) {
                            priceMinusBtn.setEnabled(false);
                            pricePlusBtn.setEnabled(false);
                            priceEdit.setEnabled(false);
                            priceEdit.setText("市价委托");
                            canNumValue.setText("--");
                            if (codeEdit.getText().length() == 8) {
                                arrangeVarietyColumn();
                            }
                        } else {
                            priceMinusBtn.setEnabled(true);
                            pricePlusBtn.setEnabled(true);
                            priceEdit.setEnabled(true);
                            canNumValue.setText("--");
                            // Back in a limit mode, a full code triggers a fresh quote with
                            // quoteFetchCount at 0, so the default price is filled in again and
                            // the available quantity follows. Without a full code the market label
                            // is simply cleared from the price field.
                            if (codeEdit.getText().length() == 8) {
                                quoteFetchCount = 0;
                                arrangeKeyColumn();
                            } else {
                                priceEdit.setText("");
                            }
                        }
                    }
                });
        applyTradeStyle();
        // Must run before the table request and before any order, since both the order requests
        // and the available-quantity request read the field.
        if (postType == 0) {
            if (operateType == 0) {
                businessCode = "1";
            } else if (operateType == 1) {
                businessCode = "3";
            } else if (operateType == 2) {
                businessCode = "5";
            }
        } else {
            if (operateType == 0) {
                businessCode = "2";
            } else if (operateType == 1) {
                businessCode = "4";
            } else if (operateType == 2) {
                businessCode = "6";
            }
        }
        // The nested conditions skip the table load only for postType 0 with operateType 0 or 1,
        // the same case in which fetchData hides the table.
        if (postType != 0 || operateType != 0) {
            if (postType != 0 || operateType != 1) {
            	requestData(false);
            }
        }
    }

    /**
     * Sizes and themes the form. Everything depends on postType and operateType, which
     * initTableView reads before calling this method.
     */
    private void applyTradeStyle() {
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Uses integer division: a display 1080 wide gives 1080 / 7 = 154, times 4 is 616 pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(display.getWidth() / 7 * 4,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        buyLayout.setLayoutParams(params);
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < orderPriceModes.length; i++) {
            list.add(orderPriceModes[i]);
        }
        // Fills the drop-down with all five pricing modes and selects index 0, limit order.
        orderTypeSpinner.setDataList(list, 0, true);
        if (postType == 0) {
            searchBtn.setVisibility(View.VISIBLE);
            operateBtn.setText("开仓");
            canNumLabel.setText("可开仓量");
        } else {
            canNumLabel.setText("可平仓量");
            operateBtn.setText("平仓");
            searchBtn.setVisibility(View.GONE);
        }
        // operateType 0 gets the red drawables and the buy button; every other value gets the blue
        // drawables and the sell button.
        if (operateType == 0) {
            orderTypeSpinner.setBackgroundResource(R.drawable.wt_frame_red);
            codeEdit.setBackgroundResource(R.drawable.wt_et_frame_red);
            nameEdit.setBackgroundResource(R.drawable.wt_et_frame_red);
            priceEdit.setBackgroundResource(R.drawable.wt_et_frame_red);
            quantityEdit.setBackgroundResource(R.drawable.wt_et_frame_red);
            fiveLevelLayout.setBackgroundResource(R.drawable.wt_frame_red);
            searchBtn.setBackgroundResource(R.drawable.stockoptions_search_red);
            numPlusBtn.setBackgroundResource(R.drawable.stockoptions_price_up_red);
            numMinusBtn.setBackgroundResource(R.drawable.stockoptions_price_down_red);
            pricePlusBtn.setBackgroundResource(R.drawable.stockoptions_price_up_red);
            priceMinusBtn.setBackgroundResource(R.drawable.stockoptions_price_down_red);
            sell1Layout.setBackgroundResource(R.drawable.xc_buy);
            sell2Layout.setBackgroundResource(R.drawable.xc_buy);
            sell3Layout.setBackgroundResource(R.drawable.xc_buy);
            sell4Layout.setBackgroundResource(R.drawable.xc_buy);
            sell5Layout.setBackgroundResource(R.drawable.xc_buy);
            buy1Layout.setBackgroundResource(R.drawable.xc_buy);
            buy2Layout.setBackgroundResource(R.drawable.xc_buy);
            buy3Layout.setBackgroundResource(R.drawable.xc_buy);
            buy4Layout.setBackgroundResource(R.drawable.xc_buy);
            buy5Layout.setBackgroundResource(R.drawable.xc_buy);
            operateBtn.setBackgroundResource(R.drawable.wt_button_buy);
            // getResources needs the fragment to be attached, so the text colour is set only when
            // isAdded is true.
            if (isAdded()) {
                operateBtn.setTextColor(getResources().getColorStateList(R.color.wt_button_buy_text_color));
            }
        } else {
            orderTypeSpinner.setBackgroundResource(R.drawable.wt_frame_blue);
            codeEdit.setBackgroundResource(R.drawable.wt_et_frame_blue);
            nameEdit.setBackgroundResource(R.drawable.wt_et_frame_blue);
            priceEdit.setBackgroundResource(R.drawable.wt_et_frame_blue);
            quantityEdit.setBackgroundResource(R.drawable.wt_et_frame_blue);
            fiveLevelLayout.setBackgroundResource(R.drawable.wt_frame_blue);
            searchBtn.setBackgroundResource(R.drawable.stockoptions_search_blue);
            numPlusBtn.setBackgroundResource(R.drawable.stockoptions_price_up_blue);
            numMinusBtn.setBackgroundResource(R.drawable.stockoptions_price_down_blue);
            pricePlusBtn.setBackgroundResource(R.drawable.stockoptions_price_up_blue);
            priceMinusBtn.setBackgroundResource(R.drawable.stockoptions_price_down_blue);
            operateBtn.setBackgroundResource(R.drawable.wt_button_sell);
            if (isAdded()) {
                operateBtn.setTextColor(getResources().getColorStateList(R.color.wt_button_sell_text_color));
            }
            sell1Layout.setBackgroundResource(R.drawable.xc_sell);
            sell2Layout.setBackgroundResource(R.drawable.xc_sell);
            sell3Layout.setBackgroundResource(R.drawable.xc_sell);
            sell4Layout.setBackgroundResource(R.drawable.xc_sell);
            sell5Layout.setBackgroundResource(R.drawable.xc_sell);
            buy1Layout.setBackgroundResource(R.drawable.xc_sell);
            buy2Layout.setBackgroundResource(R.drawable.xc_sell);
            buy3Layout.setBackgroundResource(R.drawable.xc_sell);
            buy4Layout.setBackgroundResource(R.drawable.xc_sell);
            buy5Layout.setBackgroundResource(R.drawable.xc_sell);
        }
    }

    /**
     * Handles only the search result (request code 0) that carries a "code" extra. The old quote
     * is cleared first, and then setText fires the code watcher, which requests the new quote once
     * the code is 8 characters. The cursor is moved to the end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String code = bundle.getString("code");
                if (code != null) {
                    clearQuoteViews();
                    codeEdit.setText(code);
                    codeEdit.setSelection(code.length());
                }
            }
        }
    }

    /**
     * True for pricing-mode indices 2, 3 and 4, the market modes, and false for 0 and 1, the limit
     * modes. Validation, the dialog rows, the request type and the price field state all branch on
     * this.
     */
    final boolean arrangeDualColumns() {
        return (orderTypeIndex != 0 && 1 != orderTypeIndex);
    }

    /**
     * Blanks the quote display and the name, price and quantity fields, showing "--" where a value
     * is missing. It leaves the code field unchanged.
     */
    final void clearQuoteViews() {
        nameEdit.setText("");
        priceEdit.setText("");
        quantityEdit.setText("");
        canNumValue.setText("--");
        buy01PriceText.setText("--");
        sell01PriceText.setText("--");
        buy02PriceText.setText("--");
        sell02PriceText.setText("--");
        buy03PriceText.setText("--");
        sell03PriceText.setText("--");
        buy04PriceText.setText("--");
        sell04PriceText.setText("--");
        buy05PriceText.setText("--");
        sell05PriceText.setText("--");
        buy01NumText.setText("--");
        buy02NumText.setText("--");
        buy03NumText.setText("--");
        buy04NumText.setText("--");
        buy05NumText.setText("--");
        sell01NumText.setText("--");
        sell02NumText.setText("--");
        sell03NumText.setText("--");
        sell04NumText.setText("--");
        sell05NumText.setText("--");
        // Setting contractCode to null stops arrangeKeyColumn until the code field again reaches 8
        // characters.
        contractCode = null;
    }

    /**
     * Resets the whole form after an order, including the code field; here the available quantity
     * is blanked to "" rather than "--".
     */
    final void replaceWithBusinessName() {
        // Clearing the code fires its watcher synchronously, which runs clearQuoteViews and sets
        // contractCode to null before the remaining lines run.
        codeEdit.setText("");
        nameEdit.setText("");
        priceEdit.setText("");
        quantityEdit.setText("");
        canNumValue.setText("");
        buy01PriceText.setText("--");
        sell01PriceText.setText("--");
        buy02PriceText.setText("--");
        sell02PriceText.setText("--");
        buy03PriceText.setText("--");
        sell03PriceText.setText("--");
        buy04PriceText.setText("--");
        sell04PriceText.setText("--");
        buy05PriceText.setText("--");
        sell05PriceText.setText("--");
        buy01NumText.setText("--");
        buy02NumText.setText("--");
        buy03NumText.setText("--");
        buy04NumText.setText("--");
        buy05NumText.setText("--");
        sell01NumText.setText("--");
        sell02NumText.setText("--");
        sell03NumText.setText("--");
        sell04NumText.setText("--");
        sell05NumText.setText("--");
        price = null;
        // The mode is reset to 0 together with the drop-down's displayed selection and the
        // enabled state of the price controls.
        orderTypeIndex = 0;
        orderTypeSpinner.setDataList(new ArrayList<>(Arrays.asList(orderPriceModes)), 0, true);
        priceMinusBtn.setEnabled(true);
        pricePlusBtn.setEnabled(true);
        priceEdit.setEnabled(true);
    }

    /**
     * Sends the available-quantity request "12570", but only for an 8-character code and a
     * non-null businessCode. It sends the contractCode field, not the field text, and reads the
     * first account row, so TradeSession.accountList must already hold one. The reply sets
     * canNumValue in handleResponse.
     */
    public final void arrangeVarietyColumn() {
        if (codeEdit.getText().toString().length() == 8 && businessCode != null) {
            requestCode = 11110;
            TradeResult canNum = TradeSession.createRequest("12570");
            canNum.put("1026", businessCode);
            canNum.put("1021", TradeSession.accountList[0][0]);
            canNum.put("1019", TradeSession.accountList[0][1]);
            canNum.put("2285", contractCode);
            // The market modes send an empty price; the limit modes send the current price text.
            canNum.put("1041", arrangeDualColumns() ? "" : priceEdit.getText().toString());
            canNum.put("1213", quoteOrderTypeCodes[orderTypeIndex]);
            canNum.put("2287", "");
            Packet2 packet = new Packet2(canNum.getData());
            Packet2[] requestData = new Packet2[1];
            requestData[0] = packet;
            canNumRequest = new TradeRequest2(requestData);
            registRequestListener(canNumRequest);
            sendRequest(canNumRequest, false);
        }
    }

    /**
     * Sends the quote request "12566" for contractCode using the first account row, provided both
     * are present. The reply fills the five levels and, once per code, the price.
     */
    public final void arrangeKeyColumn() {
        if (contractCode != null && TradeSession.accountList != null
                && TradeSession.accountList.length > 0) {
            requestCode = 11102;
            TradeResult quote = TradeSession.createRequest("12566");
            quote.put("2285", contractCode);
            quote.put("1021", TradeSession.accountList[0][0]);
            Packet2 packet = new Packet2(quote.getData());
            Packet2[] requestData = new Packet2[1];
            requestData[0] = packet;
            quoteRequest = new TradeRequest2(requestData);
            registRequestListener(quoteRequest);
            sendRequest(quoteRequest, true);
        }
    }

    /**
     * A row inside the model's bounds that has a code puts that code into the code field.
     * Resetting quoteFetchCount lets the quote triggered by the watcher fill in the price.
     */
    @Override
    public final void onRowClick(TableLayoutGroup.TableRow2 row, int position, String[] columnKeys, String[] cellValues) {
        if (position >= 0 && position < tableLayout.getDataModel().size()) {
            if (!TextUtils.isEmpty(row.stockCode)) {
                codeEdit.setText(row.stockCode);
                codeEdit.setSelection(row.stockCode.length());
                quoteFetchCount = 0;
            }
        }
    }

    /**
     * Shows and loads the table unless postType is 0 with operateType 0 or 1, in which case the
     * table is hidden.
     */
    @Override
    public final void fetchData() {
        if (postType != 0 || (operateType != 0 && operateType != 1)) {
        	tableLayout.setVisibility(View.VISIBLE);
        	requestData(false);
        } else {
        	tableLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Adds query fields to the table request. postType 0 with operateType 2 gets the first account
     * row, when one exists, plus "2287" empty and "1026" "2". Every other case gets "2285" empty
     * and "2286" with the local code.
     */
    @Override
    public final TradeResult prepareRequest(TradeResult result) {
        // This local hides the businessCode field and only has a value for postType 1, where
        // operateType 0, 1, 2 give "1", "0", "2". For example, postType 0 with operateType 1 sends
        // an empty "2286".
        String businessCode = "";
        if (postType == 1) {
            if (operateType == 0) {
                businessCode = "1";
            } else if (operateType == 1) {
                businessCode = "0";
            } else if (operateType == 2) {
                businessCode = "2";
            }
        }
        if (postType == 0 && operateType == 2) {
            if (TradeSession.accountList != null && TradeSession.accountList.length > 0) {
                result.put("1021", TradeSession.accountList[0][0]);
                result.put("1019", TradeSession.accountList[0][1]);
                result.put("2287", "");
                result.put("1026", "2");
            } else {
                result.put("2287", "");
                result.put("1026", "2");
            }
        } else {
            result.put("2285", "");
            result.put("2286", businessCode);
        }
        return result;
    }

    @Override
    public final void onInitBottom() {
        isOptionsMode = true;
    }

    /**
     * Calls super first, then routes each reply by comparing the handle with the stored request
     * fields, so only the latest request of each kind is recognised.
     */
    @Override
    public void handleResponse(RequestHandle handle, Response response) {
        super.handleResponse(handle, response);
        Packet2 packet = ((TradeResponse2) response).packet;
        // A reply without a packet shows a message only for orders: the network failed, so check
        // today's orders to see whether this one was submitted.
        if (packet == null) {
            if (handle == orderRequest || handle == openCloseRequest) {
                showMessage("  网络连接异常，请查询今日委托，检查本次委托是否成功提交。");
            }
        } else if (handle == quoteRequest) {
            TradeResult result = TradeResult.parse(packet.payload);
            if (!result.isOk()) {
                hasQuote = false;
            } else if (result.getRowCount() == 0) {
                // empty response
            } else {
                hasQuote = true;
                // Reads the settlement price ("1181") and the closed price ("1178"). priceDecimals
                // comes from the settlement text before normalizing, and each level's colour is
                // judged against the closed price.
                String strSettlement = result.getValue(0, "1181");
                String strClosedPrice = result.getValue(0, "1178");
                priceDecimals = StockOptionTableConfig.decimalDigits(strSettlement);
                strSettlement = TradeSession.normalizePrice(strSettlement);
                strClosedPrice = TradeSession.normalizePrice(strClosedPrice);
                nameEdit.setText(result.getValue(0, "1037"));
                String buy01PriceStr = result.getValue(0, "1156");
                buy01PriceText.setText(buy01PriceStr);
                buy01PriceText.setTextColor(PriceFormatter.getPriceColor(buy01PriceStr, strClosedPrice));
                String sell01PriceStr = result.getValue(0, "1167");
                sell01PriceText.setText(sell01PriceStr);
                sell01PriceText.setTextColor(PriceFormatter.getPriceColor(sell01PriceStr, strClosedPrice));
                buy01PriceStr = result.getValue(0, "1157");
                buy02PriceText.setText(buy01PriceStr);
                buy02PriceText.setTextColor(PriceFormatter.getPriceColor(buy01PriceStr, strClosedPrice));
                sell01PriceStr = result.getValue(0, "1168");
                sell02PriceText.setText(sell01PriceStr);
                sell02PriceText.setTextColor(PriceFormatter.getPriceColor(sell01PriceStr, strClosedPrice));
                buy01PriceStr = result.getValue(0, "1158");
                buy03PriceText.setText(buy01PriceStr);
                buy03PriceText.setTextColor(PriceFormatter.getPriceColor(buy01PriceStr, strClosedPrice));
                sell01PriceStr = result.getValue(0, "1169");
                sell03PriceText.setText(sell01PriceStr);
                sell03PriceText.setTextColor(PriceFormatter.getPriceColor(sell01PriceStr, strClosedPrice));
                buy01PriceStr = result.getValue(0, "1160");
                buy04PriceText.setText(buy01PriceStr);
                buy04PriceText.setTextColor(PriceFormatter.getPriceColor(buy01PriceStr, strClosedPrice));
                sell01PriceStr = result.getValue(0, "1170");
                sell04PriceText.setText(sell01PriceStr);
                sell04PriceText.setTextColor(PriceFormatter.getPriceColor(sell01PriceStr, strClosedPrice));
                buy01PriceStr = result.getValue(0, "1161");
                buy05PriceText.setText(buy01PriceStr);
                buy05PriceText.setTextColor(PriceFormatter.getPriceColor(buy01PriceStr, strClosedPrice));
                sell01PriceStr = result.getValue(0, "1171");
                sell05PriceText.setText(sell01PriceStr);
                sell05PriceText.setTextColor(PriceFormatter.getPriceColor(sell01PriceStr, strClosedPrice));
                // Bid volumes are read from "1151" to "1155" and ask volumes from "1162" to
                // "1166", level 1 first.
                buy01NumText.setText(result.getValue(0, "1151"));
                buy02NumText.setText(result.getValue(0, "1152"));
                buy03NumText.setText(result.getValue(0, "1153"));
                buy04NumText.setText(result.getValue(0, "1154"));
                buy05NumText.setText(result.getValue(0, "1155"));
                sell01NumText.setText(result.getValue(0, "1162"));
                sell02NumText.setText(result.getValue(0, "1163"));
                sell03NumText.setText(result.getValue(0, "1164"));
                sell04NumText.setText(result.getValue(0, "1165"));
                sell05NumText.setText(result.getValue(0, "1166"));
                // Fills the price only on the first quote since the last reset, in a limit mode,
                // with autoFillPrice false. postType 0 uses ask 1 ("1167"), postType 1 uses bid 1
                // ("1156"), and any other postType uses "0.00".
                if (!autoFillPrice && !arrangeDualColumns()) {
                    if (quoteFetchCount == 0) {
                        buy01PriceStr = result.getValue(0, "1156");
                        sell01PriceStr = result.getValue(0, "1167");
                        if (postType == 0) {
                            buy01PriceStr = sell01PriceStr;
                        } else if (postType != 1) {
                        	buy01PriceStr = "0.00";
                        }
                        // An empty or zero price falls back to the settlement price, then to the
                        // closed price, then to "0.00". For example, postType 0 with ask 1
                        // "0.0000" and settlement "0.2500" fills in 0.2500.
                        if (buy01PriceStr == null || buy01PriceStr.equals("")
                                || Double.parseDouble(buy01PriceStr) == 0) {
                            if (strSettlement == null || strSettlement.equals("") || Double.parseDouble(strSettlement) == 0) {
                                if (strClosedPrice == null || strClosedPrice.equals("") || Double.parseDouble(strClosedPrice) == 0) {
                                	buy01PriceStr = "0.00";
                                } else {
                                	buy01PriceStr = strClosedPrice;
                                }
                            } else {
                            	buy01PriceStr = strSettlement;
                            }
                        }
                        // Setting the price fires the price watcher, and the available-quantity
                        // request then uses this new price.
                        priceEdit.setText(buy01PriceStr);
                        arrangeVarietyColumn();
                        // The count now stands above 0, so later quote replies no longer overwrite
                        // a price the user has edited.
                        ++quoteFetchCount;
                    }
                }
            }
        } else if (handle == canNumRequest) {
            TradeResult result = TradeResult.parse(packet.payload);
            // A failed reply leaves the available quantity text unchanged, an empty reply shows
            // "0", and otherwise field "1462" is shown.
            if (!result.isOk()) {
            } else if (result.getRowCount() == 0) {
                canNumValue.setText("0");
            } else {
                canNumValue.setText(result.getValue(0, "1462"));
            }
        } else if (handle == openCloseRequest || handle == orderRequest) {
            TradeResult result = TradeResult.parse(packet.payload);
            // The form is reset before the result is checked, so it is cleared on both success and
            // failure.
            replaceWithBusinessName();
            if (result.isOk()) {
                // On success the order number ("1042") is shown and the table is reset and
                // reloaded; on failure the message in field "21009" is shown.
                showMessage("  委托请求提交成功，委托号为：" + result.getValue(0, "1042"));
                resetTable();
                requestData(false);
            } else {
                showMessage(result.getField("21009"));
            }
        }
    }

    /**
     * Setting stopped before super lets the timer loop exit after its current 500 ms sleep.
     */
    @Override
    public void onDestroy() {
        stopped = true;
        super.onDestroy();
    }

    /**
     * Counts 500 ms ticks. refreshDue becomes true when codeReady holds and elapsedTicks equals
     * exactly 4, about 2 s after the last restart. idleTimeout becomes true when idleTicks equals
     * 10, about 5 s after start. Because both checks use equality, each flag can only be set on
     * the tick where the count matches, and the loop itself never clears either flag.
     */
    final class TimerThread extends Thread {
        public int elapsedTicks = 0;
        public boolean codeReady = false;
        public boolean refreshDue = false;
        public int idleTicks = 0;
        public boolean idleTimeout = false;

        @Override
        public final void run() {
            // The loop ends when stopped becomes true at destroy, or when a newer timer has
            // replaced this one in quoteTimer.
            while (!StockOptionsEntrustFragment.this.stopped
                    && StockOptionsEntrustFragment.this.quoteTimer == this) {
                if (codeReady && elapsedTicks == 4) {
                    refreshDue = true;
                }
                if (idleTicks == 10) {
                    idleTimeout = true;
                }
                // An interrupt only logs and the thread keeps counting.
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException ex) {
                    ex.toString();
                    Functions.logError();
                }
                // Both counters go up after every sleep. The price watcher sets elapsedTicks back
                // to 0, but nothing in this class resets idleTicks.
                elapsedTicks++;
                idleTicks++;
            }
        }
    }
}
