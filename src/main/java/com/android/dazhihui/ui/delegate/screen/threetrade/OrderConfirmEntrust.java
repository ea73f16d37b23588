/*
 * An Android screen for entering matched-agreement buy or sell orders: the user gives a stock
 * code, an agreement number, a quantity and a price, sees quotes, and submits after a confirmation
 * dialog. Choosing or typing a code sends a 11102 trade request. Its reply picks the shareholder
 * account, fills the name and, in the normal mode, the prices, then asks for the 2939/2940 quote
 * packets. Every edit of the price sends a 12124 request whose reply is shown as the available
 * quantity. pendingRequestId records the latest request so network errors and the back key can
 * react. fillingFromRow keeps a price copied from a table row from being replaced by the default
 * price.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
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
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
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
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.PriceFormatter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Handles stock-code events from the fuzzy query view and header clicks and setup, and routes
 * every reply through handleResponse, which tells requests apart by comparing the handle with the
 * stored request objects.
 */
public class OrderConfirmEntrust extends DelegateBaseActivity implements TradeStockFuzzyQueryView.StockQueryListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private ImageView priceReduceBtn;
    private ImageView priceAddBtn;
    /**
     * Two-character prefix cut from the code of a stock picked in the fuzzy list. It is sent with
     * the 11102 request, used to build the quote code, and emptied by onCodeIncomplete.
     */
    private String stockMarketPrefix;
    private String shareholderCode;
    private DzhHeader header;
    /**
     * Exchange type taken from field 1021 of the 11102 reply. It is set to null before each name
     * request so requestQuotes never builds a code from the previous stock's type.
     */
    private String exchangeType;
    private TableLayoutGroup entrustTable;
    private String[] headerNames;
    private String[] columnKeys;
    /**
     * Position and row object of the last tapped table row; showSelectedRow reads the position.
     */
    private int selectedRow;
    private TableLayoutGroup.TableRow2 selectedRowModel;
    private String marketCode;
    private String stockName;
    private int tradeUnit;
    /**
     * Number of decimal digits reported by the 2939 quote; formatPrice uses it to place the
     * decimal point in the raw integer prices.
     */
    private int quotePrecision;
    /**
     * Raw pre-close price from the 2939 quote, in the same scaled integer form as the 2940 prices,
     * so they can be compared directly.
     */
    private int preClosePrice;
    private String latestPrice;
    /**
     * Screen id from the intent extras: 4 makes this a buy screen, and any other value makes it a
     * sell screen.
     */
    int screenId;
    TradeStockFuzzyQueryView fuzzyQueryView;
    EditText stockOperateEdit;
    EditText contractNumEdit;
    TextView tradePriceEdit;
    /**
     * Selected row of TradeSession.accountList. Element 0 is the market/exchange type, element 1
     * is the account shown and matched against the saccount extra, and element 2 is a flag that
     * the 11102 reply checks for "1".
     */
    String[] accountInfo;
    PacketRequest quoteRequest;
    private DropDownEditTextView accountSpinner;
    private TextView priceNowText;
    private TextView tradeAmountText;
    private TextView priceRiseText;
    private TextView priceDropText;
    private TextView priceBeforeText;
    private ImageView numReduceBtn;
    private ImageView numAddBtn;
    protected int recordCount = 0;
    public int[][] rowColorMatrix = null;
    public String[][] cellValues = null;
    protected int totalCount = 0;
    String stockCode = "";
    private int textColor = -1;
    /**
     * Latest price as last displayed. The price watcher sends it in place of an empty price box.
     */
    String lastPrice = "";
    /**
     * Values handed in through the intent extras. initialPrice is applied once, when a quote first
     * fills in the price, and is then set to null.
     */
    private String initialCode = null;
    private String initialVolume = null;
    private String initialPrice = null;
    private String initialAccount = null;
    /**
     * quotesEnabled, priceInput and volumeInput are written but not read in this class.
     */
    private boolean quotesEnabled = false;
    private String actionLabel = "";
    private String availableLabel = "";
    private String titleText = null;
    /**
     * Id of the request in flight, or -1. handleResponse and netException reset it. 12526 (order
     * submit) makes the back key show a reminder instead of leaving.
     */
    int pendingRequestId = -1;
    /**
     * Decimal places used by the price step buttons. Only 3 gives a 0.001 step; 2 and every other
     * value step by 0.01.
     */
    private int priceScale = 2;
    private String priceInput = "";
    private String volumeInput = "";
    private String defaultTradeText = "";
    /**
     * True once a 2939 static quote has been handled for the current stock. Later quote requests
     * then carry only the 2940 packet. onCodeIncomplete sets it back to false.
     */
    private boolean quoteRequested = false;
    /**
     * True when AppConfig.getFlag() returns 8661. In that mode prices, precision and the default
     * price come from the 2939/2940 quotes; otherwise they come from the 11102 trade reply.
     */
    private boolean isSpecialVersion = false;
    private boolean isBjsType = false;
    /**
     * Set while a tapped table row is filling the form, so that the replies that follow do not
     * overwrite the row's price with the default price. The replies clear it once they have run.
     */
    private boolean fillingFromRow = false;
    /**
     * Each request is kept so handleResponse can tell whose reply arrived by comparing the handle
     * with these objects.
     */
    private TradeRequest2 stockNameRequest = null;
    TradeRequest2 priceRequest = null;
    TradeRequest2 orderRequest = null;
    private TradeRequest2 tableRequest = null;
    private boolean timeoutFlag = false;
    private boolean awaitingOrder = false;

    /**
     * Turns a scaled integer price into text with precision decimals. Zero gives "--" and the sign
     * is dropped. For example, 1234 with precision 2 gives "12.34". The value 5 with precision 2
     * is left-padded to "005" and gives "0.05". With precision 0 the padded digits are returned
     * unchanged.
     */
    private static String formatPrice(int price, int precision) {
        if (price == 0) {
            return "--";
        }
        String val = String.valueOf(Math.abs(price));
        // Padding until the length exceeds precision leaves at least one digit in front of the
        // point.
        while (val.length() <= precision) {
            val = "0" + val;
        }
        if (precision == 0) {
            return val;
        }
        return val.substring(0, val.length() - precision) + "." + val.substring(val.length() - precision);
    }

    @Override
    public void init(Bundle bundle) {
        final OrderConfirmEntrust entrust = this;
        if (AppConfig.getFlag() == 8661) {
            entrust.isSpecialVersion = true;
        }
        Bundle extras = entrust.getIntent().getExtras();
        entrust.screenId = extras.getInt("screenId");
        entrust.initialCode = extras.getString("scode");
        entrust.initialAccount = extras.getString("saccount");
        entrust.initialVolume = extras.getString("snum");
        entrust.initialPrice = extras.getString("sPrice");
        entrust.isBjsType = extras.getBoolean("bjs_type");
        // Picks the buy or sell labels (买入/可买 or 卖出/可卖) and the title. These labels are reused in
        // the field captions, the button, the confirm dialog and getDefaultPrice.
        if (entrust.screenId == 4) {
            entrust.actionLabel = "买入";
            entrust.availableLabel = "可买";
            entrust.titleText = entrust.getResources().getString(R.string.ThreeTradeMenu_CJQRMR);
        } else {
            entrust.actionLabel = "卖出";
            entrust.availableLabel = "可卖";
            entrust.titleText = entrust.getResources().getString(R.string.ThreeTradeMenu_CJQRMC);
        }

        entrust.setContentView(R.layout.order_confirm_layout);
        entrust.header = (DzhHeader) entrust.findViewById(R.id.mainmenu_upbar);
        entrust.header.setup(entrust, entrust);
        TextView operateNumLabel = (TextView) entrust.findViewById(R.id.operate_num_text);
        TextView tradeAmountLabel = (TextView) entrust.findViewById(R.id.trade_amount_tv);
        operateNumLabel.setText(entrust.actionLabel + "数量");
        tradeAmountLabel.setText(entrust.availableLabel + "数量");
        // One spinner entry per account, "market name + space + account", in the same order as
        // TradeSession.accountList. This lets getAccountInfo index the list with the spinner
        // position.
        ArrayList accountItems = new ArrayList();
        if (TradeSession.accountList != null) {
            int index = 0;
            while (index < TradeSession.accountList.length) {
                accountItems.add(TradeSession.getMarketName(TradeSession.accountList[index][0]) + " " + TradeSession.accountList[index][1]);
                ++index;
            }
        }

        entrust.accountSpinner = (DropDownEditTextView) entrust.findViewById(R.id.account_spinner1);
        entrust.accountSpinner.setVisibility(View.VISIBLE);
        entrust.accountSpinner.setEditable(false);
        // Starts with the first account selected. The 11102 reply may later move the selection to
        // an account of the stock's exchange type.
        entrust.accountSpinner.setDataList(accountItems, 0, true);
        Button operateButton = (Button) entrust.findViewById(R.id.operate_btn);
        if (entrust.actionLabel != null) {
            operateButton.setText(entrust.actionLabel);
        }

        if (entrust.screenId == 4) {
            operateButton.setBackgroundResource(R.drawable.wt_button_buy);
        } else {
            operateButton.setBackgroundResource(R.drawable.wt_button_sell);
        }

        entrust.fuzzyQueryView = (TradeStockFuzzyQueryView) entrust.findViewById(R.id.fuzzy_query_code);
        entrust.fuzzyQueryView.getmEtCode().setBackgroundResource(R.color.transparent);
        entrust.fuzzyQueryView.setTradeStockFuzzyQueryListener(entrust);
        // Checks the fields in order: code and agreement number must both be filled, then
        // quantity, and then the code must be exactly 6 characters. Only then does it open the
        // confirm dialog. The price box is not checked here.
        operateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (entrust.fuzzyQueryView.getmEtCode().getText().length() != 0 && entrust.contractNumEdit.getText().length() != 0) {
                    if (entrust.stockOperateEdit.getText().length() != 0) {
                        if (entrust.fuzzyQueryView.getmEtCode().getText().length() != 6) {
                            entrust.showShortToast("　　股票代码须为完整 6 位。");
                            return;
                        }

                        entrust.showConfirmDialog();
                        return;
                    }

                    entrust.showShortToast("　　股票代码、成交约定号、数量都必须填写。");
                    return;
                }

                entrust.showShortToast("　　股票代码、成交约定号、数量都必须填写。");
            }
        });
        // These views are looked up after the button listener is created. That works because the
        // listener reads them only when clicked, after init has finished.
        entrust.stockOperateEdit = (EditText) entrust.findViewById(R.id.stock_operate_et);
        entrust.tradeAmountText = (TextView) entrust.findViewById(R.id.trade_amount_text);
        entrust.tradePriceEdit = (EditText) entrust.findViewById(R.id.trade_price_text);
        entrust.priceNowText = (TextView) entrust.findViewById(R.id.price_now_text);
        entrust.priceBeforeText = (TextView) entrust.findViewById(R.id.price_before_text);
        entrust.priceRiseText = (TextView) entrust.findViewById(R.id.price_rise_text);
        entrust.priceDropText = (TextView) entrust.findViewById(R.id.price_drop_text);
        entrust.priceReduceBtn = (ImageView) entrust.findViewById(R.id.price_reduce_btn);
        entrust.priceAddBtn = (ImageView) entrust.findViewById(R.id.price_add_btn);
        entrust.numReduceBtn = (ImageView) entrust.findViewById(R.id.num_reduce_btn);
        entrust.numAddBtn = (ImageView) entrust.findViewById(R.id.num_add_btn);
        entrust.contractNumEdit = (EditText) entrust.findViewById(R.id.contract_num_et);
        // When AppConfig.getFlag() returns 8624, the tradebuy_layout02 row is hidden.
        if (AppConfig.getFlag() == 8624) {
            entrust.findViewById(R.id.tradebuy_layout02).setVisibility(View.GONE);
        }

        ((Button) entrust.findViewById(R.id.clear_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                entrust.clearForm();
            }
        });
        // Lowers the quantity by one lot: 1000 for codes starting 83, 43, 82 or 87, and 100 for
        // others. It only subtracts when the quantity is at least one lot, so it never goes
        // negative. For example, 1500 on an 83 code becomes 500, while 50 on another code stays
        // 50. Nothing happens until a 6-digit code has a name.
        entrust.numReduceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (entrust.stockCode.length() != 6) {
                    return;
                }

                if (Functions.safeString(entrust.fuzzyQueryView.getStockName()).length() <= 0) {
                    return;
                }

                if (entrust.stockOperateEdit.getText().toString() != null && !entrust.stockOperateEdit.getText().toString().equals("")) {
                    int volume = NumberUtils.toInt(entrust.stockOperateEdit.getText().toString());
                    if (entrust.stockCode.substring(0, 2).equals("83") || entrust.stockCode.substring(0, 2).equals("43") || entrust.stockCode.substring(0, 2).equals("82") || entrust.stockCode.substring(0, 2).equals("87")) {
                        if (volume >= 1000) {
                            entrust.stockOperateEdit.setText("" + (volume - 1000));
                        }
                    } else if (volume >= 100) {
                        entrust.stockOperateEdit.setText("" + (volume - 100));
                    }
                }
            }
        });
        // Raises the quantity by one lot, using the same prefix rule as the minus button. An empty
        // box starts at a single lot: "1000" for 83/43/82/87 codes and "100" otherwise.
        entrust.numAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (entrust.stockCode.length() != 6) {
                    return;
                }

                if (Functions.safeString(entrust.fuzzyQueryView.getStockName()).length() > 0) {
                    if (entrust.stockOperateEdit.getText().toString() != null && !entrust.stockOperateEdit.getText().toString().equals("")) {
                        int volume = NumberUtils.toInt(entrust.stockOperateEdit.getText().toString());
                        if (entrust.stockCode.substring(0, 2).equals("83") || entrust.stockCode.substring(0, 2).equals("43") || entrust.stockCode.substring(0, 2).equals("82") || entrust.stockCode.substring(0, 2).equals("87")) {
                            entrust.stockOperateEdit.setText("" + (volume + 1000));
                        } else {
                            entrust.stockOperateEdit.setText("" + (volume + 100));
                        }

                        return;
                    }
                    if (!entrust.stockCode.substring(0, 2).equals("83") && !entrust.stockCode.substring(0, 2).equals("43") && !entrust.stockCode.substring(0, 2).equals("82") && !entrust.stockCode.substring(0, 2).equals("87")) {
                        entrust.stockOperateEdit.setText("100");
                    } else {
                        entrust.stockOperateEdit.setText("1000");
                    }
                }
            }
        });
        // Lowers the price by one tick based on priceScale, for example 10.00 becomes 9.99 with
        // scale 2. It needs a named 6-digit code and a price above zero, so it stops once the box
        // shows zero.
        entrust.priceReduceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (entrust.stockCode.length() != 6) {
                    return;
                }

                if (Functions.safeString(entrust.fuzzyQueryView.getStockName()).length() <= 0) {
                    return;
                }

                if (entrust.tradePriceEdit.getText().toString() == null || entrust.tradePriceEdit.getText().toString().equals("")) {
                    return;
                }

                double price = NumberUtils.toDouble(entrust.tradePriceEdit.getText().toString());
                if (price > 0) {
                    switch (entrust.priceScale) {
                        case 2: {
                            entrust.tradePriceEdit.setText(DrawUtils.formatDecimal(price - 0.01, "0.00"));
                            break;
                        }
                        case 3: {
                            entrust.tradePriceEdit.setText(DrawUtils.formatDecimal(price - 0.001, "0.000"));
                            break;
                        }
                        default: {
                            entrust.tradePriceEdit.setText(DrawUtils.formatDecimal(price - 0.01, "0.00"));
                        }
                    }
                }
            }
        });
        // Raises the price by one tick. An empty box becomes "0.01" whatever priceScale is.
        entrust.priceAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (entrust.stockCode.length() != 6) {
                    return;
                }

                if (Functions.safeString(entrust.fuzzyQueryView.getStockName()).length() > 0) {
                    double price;
                    if (entrust.tradePriceEdit.getText().toString() == null || entrust.tradePriceEdit.getText().toString().equals("")) {
                        entrust.tradePriceEdit.setText("0.01");
                    } else {
                        price = NumberUtils.toDouble(entrust.tradePriceEdit.getText().toString());
                        switch (entrust.priceScale) {
                            case 2: {
                                entrust.tradePriceEdit.setText(DrawUtils.formatDecimal(price + 0.01, "0.00"));
                                break;
                            }
                            case 3: {
                                entrust.tradePriceEdit.setText(DrawUtils.formatDecimal(price + 0.001, "0.000"));
                                break;
                            }
                            default: {
                                entrust.tradePriceEdit.setText(DrawUtils.formatDecimal(price + 0.01, "0.00"));
                            }
                        }
                    }
                }
            }
        });
        // Every change to the price box sends a 12124 query, including changes made by code such
        // as default-price fills, row taps and clearing. Its reply fills the available-quantity
        // text. No query is sent unless the code box holds exactly 6 characters.
        entrust.tradePriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                entrust.priceInput = entrust.tradePriceEdit.getText().toString();

                if (entrust.fuzzyQueryView.getmEtCode().getText().toString().length() != 6) {
                    return;
                }

                entrust.pendingRequestId = 12124;
                entrust.accountInfo = entrust.getAccountInfo();
                // If the box is empty, the query uses the last displayed price instead.
                String price = entrust.tradePriceEdit.getText().toString().length() > 0 ? entrust.tradePriceEdit.getText().toString() : entrust.lastPrice;
                TradeResult request = TradeSession.createRequest("12124");
                // Trade type "48" for the buy screen and "49" for the sell screen. The order
                // request uses "85"/"86" instead.
                String tradeType = "49";
                if (entrust.screenId == 4) {
                    tradeType = "48";
                }

                request.put("1026", tradeType).put("1021", entrust.accountInfo[0]).put("1019", entrust.accountInfo[1]).put("1036", entrust.stockCode).put("1041", price);
                entrust.priceRequest = new TradeRequest2(new Packet2[]{new Packet2(request.toBytes())});
                entrust.registRequestListener(entrust.priceRequest);
                entrust.sendRequest(entrust.priceRequest, false);
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        entrust.priceRiseText.setFocusable(false);
        entrust.priceDropText.setFocusable(false);

        // The agreement-number box accepts at most 8 characters.
        entrust.contractNumEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8) });
        LinearLayout nowRow = (LinearLayout) entrust.findViewById(R.id.zuixin_1);
        LinearLayout preCloseRow = (LinearLayout) entrust.findViewById(R.id.zuoshou_1);
        LinearLayout riseLimitRow = (LinearLayout) entrust.findViewById(R.id.zhangting_1);
        LinearLayout dropLimitRow = (LinearLayout) entrust.findViewById(R.id.dieting_1);
        // Tapping the latest, pre-close, limit-up or limit-down row copies that row's current text
        // into the price box, which in turn triggers a 12124 query.
        nowRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                entrust.tradePriceEdit.setText(entrust.priceNowText.getText().toString());
            }
        });
        preCloseRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                entrust.tradePriceEdit.setText(entrust.priceBeforeText.getText().toString());
            }
        });
        riseLimitRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                entrust.tradePriceEdit.setText(entrust.priceRiseText.getText().toString());
            }
        });
        dropLimitRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                entrust.tradePriceEdit.setText(entrust.priceDropText.getText().toString());
            }
        });
        entrust.entrustTable = (TableLayoutGroup) entrust.findViewById(R.id.entrustable_tableLayout);
        // Dictionary "12519" supplies two parallel arrays: index 0 holds the column headers and
        // index 1 holds the reply field keys, in the same column order.
        String[][] dictionary = DictionaryLoader.loadDictionary("12519");
        entrust.headerNames = dictionary[0];
        entrust.columnKeys = dictionary[1];
        entrust.entrustTable.setHeaderColumn(entrust.headerNames);
        entrust.entrustTable.setBackgroundResource(R.drawable.norecord);
        entrust.entrustTable.setPullDownLoading(false);
        entrust.entrustTable.setColumnClickable(null);
        entrust.entrustTable.setContinuousLoading(true);
        entrust.entrustTable.setHeaderBackgroundColor(entrust.getResources().getColor(R.color.white));
        entrust.entrustTable.setHeaderDivideDrawable(entrust.getResources().getDrawable(R.drawable.list_trade_division));
        entrust.entrustTable.setDrawHeaderSeparateLine(false);
        entrust.entrustTable.setHeaderTextColor(entrust.getResources().getColor(R.color.gray));
        entrust.entrustTable.setHeaderFontSize(entrust.getResources().getDimension(R.dimen.font_smaller));
        entrust.entrustTable.setHeaderHeight((int) entrust.getResources().getDimension(R.dimen.dip30));
        entrust.entrustTable.setLeftPadding(25);
        entrust.entrustTable.setListDivideDrawable(entrust.getResources().getDrawable(R.drawable.list_trade_division));
        entrust.entrustTable.setRowHighLightBackgroudDrawable(entrust.getResources().getDrawable(R.drawable.highlight_pressed_trade));
        entrust.entrustTable.setStockNameColor(entrust.getResources().getColor(R.color.list_header_text_color));
        entrust.entrustTable.setFirstColumnColorDifferent(true);
        // A row tap stores the position and row, then copies the row into the form.
        entrust.entrustTable.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public void onRowClick(TableLayoutGroup.TableRow2 row, int pos) {
                entrust.selectedRow = pos;
                entrust.selectedRowModel = row;
                entrust.showSelectedRow();
            }

            @Override
            public void onColumnClick(int col) {
            }

            @Override
            public void onRowLongClick(TableLayoutGroup.TableRow2 row, int pos) {
            }

            public void onRowSecondaryClick(TableLayoutGroup.TableRow2 row, int pos) {
            }
        });
        // An incoming code is put both in the query view and in stockCode, so the step buttons and
        // the order work before any selection event.
        if (entrust.initialCode != null) {
            entrust.fuzzyQueryView.setStockCode(entrust.initialCode);
            entrust.stockCode = entrust.initialCode;
        }

        // The snum extra goes into the agreement-number box, not the quantity box.
        if (entrust.initialVolume != null) {
            entrust.contractNumEdit.setText(entrust.initialVolume);
        }
    }

    /**
     * Copies price (1041), agreement number (1347) and code (1036) from the stored row data into
     * the form. It does nothing while there are no records.
     */
    public final void showSelectedRow() {
        if (this.recordCount == 0) {
            return;
        }

        Hashtable rowData = this.getRowData(this.selectedRow);
        String price = Functions.safeString((String) rowData.get("1041"));
        String contractNum = Functions.safeString((String) rowData.get("1347"));
        String code = Functions.safeString((String) rowData.get("1036"));
        // The flag is set before the code is changed, so that the replies started by the new code
        // do not replace the row's price with the default price.
        this.fillingFromRow = true;
        this.fuzzyQueryView.setStockCode(code);
        this.tradePriceEdit.setText(price);
        this.contractNumEdit.setText(contractNum);
    }

    /**
     * Empties the inputs, the quote texts and the table, and clears stockCode. Unlike
     * onCodeIncomplete, it leaves the quote state (quoteRequested, precision, pre-close) and the
     * account selection as they are.
     */
    final void clearForm() {
        this.fillingFromRow = false;
        this.fuzzyQueryView.clearInput();
        this.tradePriceEdit.setText("");
        this.stockOperateEdit.setText("");
        this.tradeAmountText.setText("--");
        this.contractNumEdit.setText("");
        this.priceNowText.setText("");
        this.priceBeforeText.setText("");
        this.priceRiseText.setText("");
        this.priceDropText.setText("");
        this.entrustTable.clearData();
        this.entrustTable.resetPosition();
        this.entrustTable.postInvalidate();
        this.priceInput = "";
        this.volumeInput = "";
        this.stockCode = "";
        this.entrustTable.setBackgroundResource(R.drawable.norecord);
    }

    /**
     * Returns the account row under the spinner's current position. The index is valid because the
     * spinner was filled in accountList order. An empty list gives three empty strings.
     */
    final String[] getAccountInfo() {
        int position = this.accountSpinner.getSelectedItemPosition();
        if (TradeSession.accountList.length == 0) {
            return new String[]{"", "", ""};
        }

        return TradeSession.accountList[position];
    }

    /**
     * Sends the 11102 request for the current code with the stored prefix, or an empty string if
     * there is none. The reply is handled in the stockNameRequest branch of handleResponse, which
     * then calls requestQuotes.
     */
    private void requestStockName() {
        if (this.stockCode == null) {
            return;
        }

        this.exchangeType = null;
        this.pendingRequestId = 11102;
        TradeResult request = TradeSession.createRequest("11102");
        request.put("1003", Functions.safeString(this.stockMarketPrefix)).put("1036", this.stockCode);
        this.stockNameRequest = new TradeRequest2(new Packet2[]{new Packet2(request.toBytes())});
        this.registRequestListener(this.stockNameRequest);
        this.sendRequest(this.stockNameRequest, false);
    }

    /**
     * Asks for quotes only when logged in and after a stock name has been shown. The code sent is
     * prefix + code when a prefix is known; otherwise buildMarketCode derives it from the code and
     * exchange type.
     */
    private void requestQuotes() {
        if (!TradeSession.isLoggedIn()) {
            return;
        }

        if (this.stockCode != null && !this.fuzzyQueryView.getStockName().equals("")) {
            String fullCode = Functions.safeString(this.stockMarketPrefix).length() <= 0 ? Functions.buildMarketCode(this.stockCode, this.exchangeType) : this.stockMarketPrefix + this.stockCode;
            // the static quote (2939) is only requested once per stock
            PacketWriter[] writers = this.quoteRequested ? new PacketWriter[]{new PacketWriter(2940)} : new PacketWriter[]{new PacketWriter(2939), new PacketWriter(2940)};
            // Each packet carries the same full code.
            int index = 0;
            while (index < writers.length) {
                writers[index].writeString(fullCode);
                ++index;
            }

            this.quoteRequest = new PacketRequest(writers);
            this.registRequestListener(this.quoteRequest);
            this.sendRequest(this.quoteRequest, false);
        }
    }

    @Override
    public void handleResponse(RequestHandle h, Response res) {
        this.pendingRequestId = -1;
        super.handleResponse(h, res);
        if (res == null) {
            return;
        }

        if (res instanceof ResponsePacket) {
            ResponsePacket.ResponseBody body = ((ResponsePacket) res).body;
            if (body != null) {
                if (body.funcId == 2939) {
                    if (body.data != null && body.data.length > 0) {
                        // Reads the 2939 fields in wire order. The values that are read and
                        // dropped still have to be consumed to keep the offsets right for the
                        // pre-close price and the trailing market byte.
                        PacketReader reader = new PacketReader(body.data);
                        this.marketCode = reader.readString();
                        this.stockName = reader.readString();
                        this.tradeUnit = reader.readByte();
                        this.quotePrecision = reader.readByte();
                        reader.readUnsignedShort();
                        this.preClosePrice = reader.readIntLE();
                        reader.readIntLE();
                        reader.readIntLE();
                        reader.readIntLE();
                        reader.readIntLE();
                        reader.readByte();
                        reader.readIntLE();
                        int market = reader.readByte();
                        reader.close();
                        // On a bjs-type screen with Beijing support and no Beijing account name,
                        // the account label "股转A" is shown as "京A" when the quote reports market 3
                        // or a BJ code. onCodeIncomplete reverses this.
                        if ((market == 3 || this.marketCode.startsWith("BJ")) && AppConfig.isSupportBjStockExchange() && !TradeSession.hasBjAccountName() && this.isBjsType) {
                            this.accountSpinner.replaceItemText("股转A", "京A");
                        }

                        this.fuzzyQueryView.setStockName(this.stockName);
                        // In the 8661 mode, the quote precision also drives the price step
                        // buttons, and the pre-close price is shown from this quote.
                        if (this.isSpecialVersion) {
                            this.priceScale = this.quotePrecision;
                            this.priceBeforeText.setText(OrderConfirmEntrust.formatPrice(this.preClosePrice, this.quotePrecision));
                        }
                        this.quoteRequested = true;
                        // Blocks a stock the screen does not trade. A non-bjs screen rejects
                        // exchange type "23", market 3 or BJ codes. A bjs screen rejects
                        // SO-prefixed codes that are none of those. The dialog's button then
                        // empties the code box.
                        if (!this.isBjsType && (Functions.safeString(this.exchangeType).equals("23") || market == 3 || this.marketCode.startsWith("BJ"))) {
                            this.showBjsDisableDialog();
                        } else if (this.isBjsType && !Functions.safeString(this.exchangeType).equals("23") && !this.marketCode.startsWith("BJ") && this.marketCode.startsWith("SO") && market != 3) {
                            this.showBjsDisableDialog();
                        }
                    }
                } else if (body.funcId == 2940) {
                    if (body.data != null && body.data.length > 0) {
                        PacketReader reader = new PacketReader(body.data);
                        // A quote type of 1 carries three extra integers before the order-book
                        // count; these are skipped so the book entries line up.
                        int quoteType = reader.readByte();
                        int latest = reader.readIntLE();
                        reader.readIntLE();
                        int upLimit = reader.readIntLE();
                        int downLimit = reader.readIntLE();
                        reader.readIntLE();
                        reader.readIntLE();
                        reader.readIntLE();
                        reader.readIntLE();
                        reader.readIntLE();
                        if (quoteType == 1) {
                            reader.readIntLE();
                            reader.readIntLE();
                            reader.readIntLE();
                        }

                        reader.readUnsignedShort();
                        int count = reader.readUnsignedShort();
                        String[] prices = new String[count];
                        String[] volumes = new String[count];
                        int[] colors = new int[count];
                        // Reads count price/volume pairs. Each price is colored against the
                        // pre-close price: one color above it, another equal to it, and the
                        // dzh_green resource below it.
                        for (int index = 0; index < count; ++index) {
                            int price = reader.readIntLE();
                            int volume = reader.readIntLE();
                            prices[index] = OrderConfirmEntrust.formatPrice(price, this.quotePrecision);
                            volumes[index] = String.valueOf(volume);
                            if (price > this.preClosePrice) {
                                colors[index] = -65536;
                            } else if (price == this.preClosePrice) {
                                colors[index] = -7829368;
                            } else {
                                colors[index] = this.getResources().getColor(R.color.dzh_green);
                            }
                        }

                        reader.close();
                        if (this.stockCode == null)
                            return;
                        String sell1 = "";
                        String buy1 = "";
                        // Only index 0 counts: the best sell is the entry just before the middle
                        // and the best buy is the middle one. For example, with count 10, sell1 =
                        // prices[4] and buy1 = prices[5]. A count below 2 leaves both empty.
                        for (int index = 0; index < count / 2; ++index) {
                            if (index == 0) {
                                sell1 = prices[count / 2 - 1 - index];
                                buy1 = prices[count / 2 + index];
                            }
                        }

                        this.latestPrice = OrderConfirmEntrust.formatPrice(latest, this.quotePrecision);
                        this.priceRiseText.setText(OrderConfirmEntrust.formatPrice(upLimit, this.quotePrecision));
                        this.priceDropText.setText(OrderConfirmEntrust.formatPrice(downLimit, this.quotePrecision));
                        // Limit prices are colored by comparing them with the pre-close text. In
                        // the normal mode, that text was filled by the 11102 reply.
                        this.textColor = PriceFormatter.getPriceColor(this.priceRiseText.getText().toString(), this.priceBeforeText.getText().toString());
                        this.priceRiseText.setTextColor(this.textColor);
                        this.textColor = PriceFormatter.getPriceColor(this.priceDropText.getText().toString(), this.priceBeforeText.getText().toString());
                        this.priceDropText.setTextColor(this.textColor);
                        if (this.isSpecialVersion) {
                            this.textColor = PriceFormatter.getPriceColor(this.latestPrice, this.priceBeforeText.getText().toString());
                            this.priceNowText.setText(this.latestPrice);
                            this.priceNowText.setTextColor(this.textColor);
                            this.priceBeforeText.setTextColor(this.textColor);
                            this.lastPrice = this.latestPrice;
                            // The default price comes from TradeSession.getDefaultPrice using the
                            // side label, best buy, best sell, latest price and pre-close price.
                            // It is written only when the box is empty and no table row is filling
                            // the form. An initial price passed in then applies once, and only if
                            // the box is still empty.
                            this.defaultTradeText = TradeSession.getDefaultPrice(this.actionLabel, buy1, sell1, this.lastPrice, OrderConfirmEntrust.formatPrice(this.preClosePrice, this.quotePrecision));
                            if (!this.fillingFromRow && this.tradePriceEdit.getText().toString().length() == 0) {
                                this.tradePriceEdit.setText(this.defaultTradeText);
                            }

                            if (this.initialPrice != null) {
                                if (this.tradePriceEdit.getText().toString().length() == 0) {
                                    this.tradePriceEdit.setText(this.initialPrice);
                                }

                                this.initialPrice = null;
                            }
                        }

                        // The quote reply is the last step of a row fill, so the flag is cleared
                        // here.
                        this.fillingFromRow = false;
                    }
                }
            }
        }

        if (res instanceof TradeResponse2) {
            Packet2 packet = ((TradeResponse2) res).packet;
            // Goes on only when checkConnected accepts the packet. The decoded text is kept so
            // field 3801 can be read from it.
            if (Packet2.checkConnected(packet, this)) {
                String rawText = DataBuffer.decodeBytes(packet.payload);
                if (h == this.stockNameRequest) {
                    TradeResult result = TradeResult.parse(packet.payload);
                    if (result.isSuccess()) {
                        // A reply with no rows or an empty code ends the lookup and clears the
                        // row-fill flag.
                        if (result.getRowCount() == 0) {
                            this.fillingFromRow = false;
                            return;
                        }

                        if (result.getValue(0, "1036").equals("")) {
                            this.fillingFromRow = false;
                            return;
                        }

                        String exchangeType = result.getValue(0, "1021");
                        // When the post-rule-change new-third-board setting is on, an exchange
                        // type that isThreeBoardMarket rejects stops here with the blocking
                        // dialog.
                        if (AppConfig.isSupportNewThreeMarketAfterRuleChange20180501() && !Functions.isSupportedThreeBoardMarket(exchangeType)) {
                            this.showBjsDisableDialog();
                            return;
                        }

                        this.exchangeType = exchangeType;
                        // Walks the accounts whose type matches and selects each one it meets. It
                        // stops at the first one whose flag is "1". If none is flagged, the second
                        // loop goes back to the first match. For example, with matches at 2 and 5
                        // and neither flagged, the result is 2; if 5 is flagged, the result is 5.
                        int length = TradeSession.accountList.length;
                        int index = 0;
                        int special = 0;
                        while (index < length) {
                            if (!TradeSession.accountList[index][0].equals(exchangeType)) {
                                ++index;
                                continue;
                            }

                            String[] account = TradeSession.accountList[index];
                            String accountFlag = account[2];
                            if (accountFlag != null && accountFlag.equals("1")) {
                                this.accountSpinner.setDataList(this.accountSpinner.getDataList(), index, false);
                                special = 1;
                                break;
                            }

                            this.accountSpinner.setDataList(this.accountSpinner.getDataList(), index, false);
                            ++index;
                        }

                        if (special == 0) {
                            for (index = 0; index < length; ++index) {
                                if (TradeSession.accountList[index][0].equals(exchangeType)) {
                                    this.accountSpinner.setDataList(this.accountSpinner.getDataList(), index, false);
                                    break;
                                }
                            }
                        }

                        // An account number passed in with the intent takes priority over the
                        // type-based choice when it is found in the list.
                        if (this.initialAccount != null && !this.initialAccount.equals("")) {
                            for (int accountIndex = 0; accountIndex < TradeSession.accountList.length; ++accountIndex) {
                                if (this.initialAccount.equals(TradeSession.accountList[accountIndex][1])) {
                                    this.accountSpinner.setDataList(this.accountSpinner.getDataList(), accountIndex, false);
                                    break;
                                }
                            }
                        }

                        this.shareholderCode = result.getValue(0, "1021");
                        this.fuzzyQueryView.setStockName(result.getValue(0, "1037"));
                        if (!this.isSpecialVersion) {
                            // Precision comes from field 3801 of the raw reply. It defaults to 2
                            // when the field is missing or does not parse.
                            int precision = 2;
                            String field = TradeResult.getField(rawText, "3801");

                            if (field != null) {
                                try {
                                    precision = Integer.parseInt(field);
                                } catch (Exception ignored) {
                                }
                            }

                            this.priceScale = precision;
                            String rawLatest = TradeSession.formatDecimal(result.getValue(0, "1181"), precision);
                            String rawPreClose = TradeSession.formatDecimal(result.getValue(0, "1178"), precision);
                            String latestText = TradeSession.normalizePrice(rawLatest);
                            String preCloseText = TradeSession.normalizePrice(rawPreClose);
                            this.textColor = PriceFormatter.getPriceColor(latestText, preCloseText);
                            this.lastPrice = latestText;
                            this.priceNowText.setText(latestText);
                            this.priceNowText.setTextColor(this.textColor);
                            this.priceBeforeText.setText(preCloseText);
                            this.priceBeforeText.setTextColor(this.textColor);
                            String buy1 = TradeSession.formatDecimal(result.getValue(0, "1156"), precision);
                            String sell1 = TradeSession.formatDecimal(result.getValue(0, "1167"), precision);
                            // Same default-price rule as the quote path, but using this reply's
                            // best buy (1156), best sell (1167), latest (1181) and pre-close
                            // (1178) prices.
                            this.defaultTradeText = TradeSession.getDefaultPrice(this.actionLabel, buy1, sell1, latestText, preCloseText);
                            if (!this.fillingFromRow && this.tradePriceEdit.getText().toString().length() == 0) {
                                this.tradePriceEdit.setText(this.defaultTradeText);
                            }

                            if (this.initialPrice != null) {

                                if (this.tradePriceEdit.getText().toString().length() == 0) {
                                    this.tradePriceEdit.setText(this.initialPrice);
                                }

                                this.initialPrice = null;
                            }

                            this.requestQuotes();
                        } else {
                            this.requestQuotes();
                            return;
                        }
                    } else {
                        this.fillingFromRow = false;
                    }
                    this.fillingFromRow = false;
                } else {
                    // Shows field 1462 of the 12124 reply as the available quantity, or "--" on
                    // failure or an empty result.
                    if (h == this.priceRequest) {
                        TradeResult result = TradeResult.parse(packet.payload);
                        if (!result.isSuccess()) {
                            this.tradeAmountText.setText("--");
                            return;
                        }

                        if (result.getRowCount() == 0) {
                            this.tradeAmountText.setText("--");
                        } else {
                            String temp = Functions.safeString(result.getValue(0, "1462"));
                            if (TextUtils.isEmpty(temp)) {
                                temp = "--";
                            }

                            this.tradeAmountText.setText(temp);
                        }
                    } else if (h == this.orderRequest) {
                        TradeResult result = TradeResult.parse(packet.payload);
                        this.clearForm();
                        if (!result.isSuccess()) {
                            this.promptTrade(result.getValue("21009"));
                            return;
                        }

                        this.promptTrade("委托请求提交成功。合同号为：" + result.getValue(0, "1042"));
                    } else if (h == this.tableRequest) {
                        TradeResult result = TradeResult.parse(packet.payload);
                        if (!result.isSuccess()) {
                            return;
                        }

                        this.totalCount = result.getInt("1289");
                        this.recordCount = result.getRowCount();
                        if (this.recordCount == 0 && this.entrustTable.getDataModel().size() <= 0) {
                            this.entrustTable.setBackgroundResource(R.drawable.norecord);
                            return;
                        }

                        this.entrustTable.setBackgroundResource(R.drawable.white_shadow_bg);
                        List<TableLayoutGroup.TableRow2> rows = new ArrayList<>();
                        new StringBuilder();
                        if (this.recordCount > 0) {
                            for (int rowIndex = 0; rowIndex < this.recordCount; ++rowIndex) {
                                TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
                                String[] texts = new String[this.headerNames.length];
                                int[] cellColors = new int[this.headerNames.length];
                                for (int column = 0; column < this.headerNames.length; ++column) {

                                    try {
                                        texts[column] = result.getValue(rowIndex, this.columnKeys[column]).trim();
                                    } catch (Exception ignored) {
                                        texts[column] = "-";
                                    }

                                    texts[column] = TradeSession.formatValue(this.columnKeys[column], texts[column]);
                                    cellColors[column] = this.getResources().getColor(R.color.list_header_text_color);
                                }

                                row.values = texts;
                                row.colors = cellColors;
                                rows.add(row);
                            }

                            this.saveResult(result, 0);
                            this.entrustTable.refreshData(rows, 0);
                        }
                    }

                }
            }
        }

        this.awaitingOrder = false;
    }

    private void showBjsDisableDialog() {
        // The message depends on the screen type. The dialog cannot be cancelled, and its only
        // button empties the code box, so the rejected stock cannot remain entered.
        BaseDialog baseDialog = new BaseDialog();
        if (isBjsType) {
            baseDialog.content = getResources().getString(R.string.bjs_disable_other_trade_type_tip);
        } else {
            baseDialog.content = getResources().getString(R.string.threeban_disable_other_trade_type_tip);
        }
        baseDialog.setConfirmButton("确定", new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                fuzzyQueryView.clearInput();
            }
        });
        baseDialog.setCancelable(false);
        baseDialog.showIfAttached(this);
    }

    @Override
    public void netException(RequestHandle handle, Exception error) {
        super.netException(handle, error);
        if (this.pendingRequestId == 11102 || this.pendingRequestId == 12124) {
            this.showPrompt("网络中断，请设置网络连接");
        } else if (this.pendingRequestId == 12526) {
            this.showPrompt("请求超时，请查询当日委托，确认是否成功提交 ");
        }

        if (this.awaitingOrder) {
            this.timeoutFlag = true;
            this.awaitingOrder = false;
        }

        this.pendingRequestId = -1;
    }

    /**
     * Shows promptTrade through runOnUiThread so the prompt appears on the UI thread whichever
     * thread calls this.
     */
    private void showPrompt(final String msg) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                promptTrade(msg);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            this.startActivity(SearchStockScreen.class);
        }

        // While an order is pending, back is swallowed and a reminder is shown.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.pendingRequestId == 12526) {
            this.showMessage("委托请求已发送，请查询当日委托，确认是否成功提交", true);
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onHeaderClick(View v) {
        if (((Integer) v.getTag()).intValue() == 0) {
            this.finish();
        }

        return false;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        String title = this.titleText;
        config.flags = 40;
        config.title = title;
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        this.header.refreshLookFace();
    }

    @Override
    public final void onStockSelected(RecordItem item, boolean sameStock) {
        this.stockCode = Functions.stripMarketPrefix(item.code);

        if (item.code.length() > 2) {
            this.stockMarketPrefix = item.code.substring(0, 2);
        }

        requestStockName();
    }

    @Override
    public final void onCodeEntered(String stockCode) {
        this.stockCode = stockCode;
        this.requestStockName();
    }

    @Override
    public final void onCodeIncomplete() {
        this.fillingFromRow = false;
        this.stockCode = "";
        this.stockMarketPrefix = "";
        this.tradePriceEdit.setText("");
        this.stockOperateEdit.setText("");
        this.tradeAmountText.setText("--");
        this.contractNumEdit.setText("");
        this.priceNowText.setText("");
        this.priceBeforeText.setText("");
        this.priceRiseText.setText("");
        this.priceDropText.setText("");
        this.entrustTable.clearData();
        this.entrustTable.resetPosition();
        this.entrustTable.postInvalidate();
        this.quoteRequested = false;
        this.latestPrice = null;
        this.quotePrecision = 0;
        this.preClosePrice = 0;
        this.entrustTable.setBackgroundResource(R.drawable.norecord);

        // 恢复切换前的账号显示
        if (isBjsType && AppConfig.isSupportBjStockExchange() && !TradeSession.hasBjAccountName()) {
            accountSpinner.replaceItemText("京A", "股转A");
        }
        AppropriatenessManager.getInstance().reset();
    }

    /**
     * Lists account, name, code, quantity and price for review. It warns "quantity exceeds the
     * maximum available; the trade may not succeed" only when the quantity is above the available
     * figure. An empty available text counts as 0, so any positive quantity triggers the warning.
     * For example, 2000 against 1500 warns.
     */
    private void showConfirmDialog() {
        DialogModel model = DialogModel.create();
        model.add("股东账号:", this.accountSpinner.getCurrentItem());
        model.add("股票名称:", this.fuzzyQueryView.getStockName());
        model.add("股票代码:", this.fuzzyQueryView.getmEtCode().getText().toString());
        model.add("委托数量:", this.stockOperateEdit.getText().toString());
        model.add("委托价格:", this.tradePriceEdit.getText().toString());
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle(this.actionLabel + "确认");
        dialog.setListItems(model.getTableList());
        StringBuffer message = new StringBuffer();
        String priceText = this.tradePriceEdit.getText().toString();
        String volumeText = this.stockOperateEdit.getText().toString();
        String availableText = this.tradeAmountText.getText().toString();
        String riseText = this.priceRiseText.getText().toString();
        String dropText = this.priceDropText.getText().toString();
        if (!priceText.equals("")) {
            NumberUtils.toDouble(priceText);
        }

        double volume = 0;
        if (!volumeText.equals("")) {
            volume = NumberUtils.toDouble(volumeText);
        }

        double available = 0;
        if (!availableText.equals("")) {
            available = NumberUtils.toDouble(availableText);
        }

        if (!riseText.equals("")) {
            NumberUtils.toDouble(riseText);
        }

        if (!dropText.equals("")) {
            NumberUtils.toDouble(dropText);
        }

        int overLimit = 0;
        if (volume > available) {
            message.append(this.actionLabel + "的数量大于最大" + this.availableLabel + "，\n");
            overLimit = 1;
        }

        if (overLimit != 0) {
            message.append("交易可能不会成功。");
        }

        dialog.content = message.toString();
        dialog.setConfirmButton(this.getString(R.string.confirm), new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                // Marks 12526 as in flight, so the back key and network errors treat it as an
                // order. It sends the order with type "85" for buy or "86" for sell, including the
                // agreement number (1347), then clears the form without waiting for the reply.
                pendingRequestId = 12526;
                accountInfo = getAccountInfo();
                String code = fuzzyQueryView.getmEtCode().getText().toString();
                String price = tradePriceEdit.getText().toString();
                String amount = stockOperateEdit.getText().toString();
                String contractNum = contractNumEdit.getText().toString();
                String entrustType = screenId == 4 ? "85" : "86";
                TradeResult request = TradeSession.createRequest("12526");
                request.put("1026", entrustType).put("1021", accountInfo[0]).put("1019", accountInfo[1]).put("1036", code).put("1041", price).put("1040", amount).put("1059", "").put("1347", contractNum).put("2324", "").put("2325", "").put("1024", "");
                orderRequest = new TradeRequest2(new Packet2[]{new Packet2(request.toBytes())});
                registRequestListener(orderRequest);
                sendRequest(orderRequest, true);
                clearForm();
            }
        });
        dialog.setCancelButton(this.getString(R.string.cancel), null);
        dialog.showIfAttached(this);
    }

    @Override
    public final void onInputChanged(CharSequence text) {
    }
}
