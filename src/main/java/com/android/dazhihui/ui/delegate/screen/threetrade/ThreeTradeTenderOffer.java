/*
 * Runs one screen for sending a tender offer order in one of two modes, chosen by the "type"
 * argument: 4099 by default, or 4100. Typing a six-character offer code sends a quote request
 * (function 3333). Its reply fills in the name, subject code, offer price and end date, picks a
 * shareholder account, and chains a subject request (function 2939) that can relabel the account
 * list. Choosing an account in mode 4099 then asks trade request 22032 for the available quantity,
 * and the quantity buttons derive their amounts from that figure. The confirm button shows a
 * summary dialog before sending trade request 22088. handleResponse routes each reply by comparing
 * its handle with the stored request fields, and only the subject request is retried after network
 * errors and timeouts.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ThreeTradeTenderOffer extends DelegateBaseFragment implements View.OnClickListener {
    /**
     * The hosting activity sets only 4099 or 4100. The view setup tests for 4100, while the
     * account listener, the dialog title and the order builder test for 4099.
     */
    int operationType = 4099;
    /**
     * Holds the array reference that TradeSession.accountList had when the fragment was
     * constructed. Each row is read as [0] market code, [1] shareholder account and [2] a flag
     * where "1" marks the preferred row, so every row needs at least three entries.
     */
    String[][] accountList = TradeSession.accountList;
    /**
     * The account and market sent with each order. They are set by selectAccount, by the account
     * spinner listener and by the stock info reply, and a value stays until one of these
     * overwrites it.
     */
    String shareholderAccount = "";
    String marketCode = "";
    /**
     * Retries left for the subject request. It is reset to 2 on each quote reply, so one subject
     * lookup makes at most three attempts.
     */
    private int retryCount = 2;
    /**
     * Comes from the "bjs_type" argument. Together with exchange support and no BJ account name,
     * it lets the account list switch between the "京A" and "股转A" labels.
     */
    private boolean bjsType = false;
    /**
     * Handles are kept so that handleResponse can tell replies apart by identity. Each new send
     * replaces the stored handle, so a late reply to an older request of the same kind matches no
     * branch and is ignored.
     */
    private TradeRequest2 submitRequest = null;
    TradeRequest2 availableRequest = null;
    private TradeRequest2 stockInfoRequest = null;
    /**
     * Carries the subject code as its data so that netException and handleTimeout can resend the
     * same code.
     */
    private PacketRequest subjectRequest = null;
    private View rootView;
    private DropDownEditTextView accountSpinner;
    private EditText codeInput;
    private EditText priceInput;
    private EditText quantityInput;
    private TextView nameText;
    private TextView availableText;
    private TextView quantityLabel;
    private TextView priceLabel;
    private TextView subjectText;
    TextView subjectCodeText;
    private TextView offerPriceText;
    private TextView endDateText;
    private Button minusButton;
    private Button plusButton;
    private Button allButton;
    private Button halfButton;
    private Button thirdButton;
    private Button confirmButton;
    private Button chooseButton;
    private DropDownEditTextView natureSpinner;
    private View priceLayout;
    private View priceDivider;
    private View infoLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.three_trade_tender_offer_entrust_layout, container, false);
        // Arguments are optional; without them the fragment keeps mode 4099 and bjsType stays
        // false.
        Bundle extras = getArguments();
        if (extras != null) {
            this.operationType = extras.getInt("type", 4099);
            this.bjsType = extras.getBoolean("bjs_type");
        }
        this.accountSpinner = (DropDownEditTextView) this.rootView.findViewById(R.id.sp_account);
        this.codeInput = (EditText) this.rootView.findViewById(R.id.et_code);
        this.priceInput = (EditText) this.rootView.findViewById(R.id.etPrice);
        this.quantityInput = (EditText) this.rootView.findViewById(R.id.et_number);
        this.quantityInput.setFocusable(true);
        this.quantityInput.setFocusableInTouchMode(true);
        this.nameText = (TextView) this.rootView.findViewById(R.id.tv_name);
        this.availableText = (TextView) this.rootView.findViewById(R.id.tv_ava_count);
        this.quantityLabel = (TextView) this.rootView.findViewById(R.id.tv_number);
        this.priceLabel = (TextView) this.rootView.findViewById(R.id.tvPrice);
        this.subjectText = (TextView) this.rootView.findViewById(R.id.tvSubject);
        this.subjectCodeText = (TextView) this.rootView.findViewById(R.id.tvSubjectCode);
        this.offerPriceText = (TextView) this.rootView.findViewById(R.id.tvOfferPrice);
        this.endDateText = (TextView) this.rootView.findViewById(R.id.tvEndData);
        this.minusButton = (Button) this.rootView.findViewById(R.id.btn_minus);
        this.plusButton = (Button) this.rootView.findViewById(R.id.btn_plus);
        this.allButton = (Button) this.rootView.findViewById(R.id.btn_all);
        this.halfButton = (Button) this.rootView.findViewById(R.id.btn_half);
        this.thirdButton = (Button) this.rootView.findViewById(R.id.btn_third);
        this.confirmButton = (Button) this.rootView.findViewById(R.id.btn_confirm);
        this.chooseButton = (Button) this.rootView.findViewById(R.id.btn_choose);
        this.natureSpinner = (DropDownEditTextView) this.rootView.findViewById(R.id.spNature);
        this.priceLayout = this.rootView.findViewById(R.id.ll_price);
        this.priceDivider = this.rootView.findViewById(R.id.v_price);
        this.infoLayout = this.rootView.findViewById(R.id.flInfo);
        // Mode 4100 relabels the quantity field and confirm button and hides the bottom bar. It
        // makes the choose button invisible, which keeps its layout space. Every other value gets
        // the declaration labels.
        if (this.operationType == 4100) {
            this.quantityInput.setHint("请输入解除数量");
            this.quantityLabel.setText("解除数量");
            this.confirmButton.setText("要约解除");
            this.rootView.findViewById(R.id.ll_bottom).setVisibility(View.GONE);
            this.chooseButton.setVisibility(View.INVISIBLE);
        } else {
            this.quantityInput.setHint("请输入预售数量");
            this.quantityLabel.setText("预售数量");
            this.confirmButton.setText("要约申报");
        }
        // The price row is shown only for GT flags 10 and 11. Its visibility later decides whether
        // the confirm check, the dialog and the order include a price.
        if (AppConfig.getGtFlag() == 10 || AppConfig.getGtFlag() == 11) {
            this.priceLayout.setVisibility(View.VISIBLE);
            this.priceDivider.setVisibility(View.VISIBLE);
        } else {
            this.priceLayout.setVisibility(View.GONE);
            this.priceDivider.setVisibility(View.GONE);
        }
        // resetForm also fills the nature spinner and may relabel the account list, so it must run
        // after every view has been looked up.
        resetForm();
        this.accountSpinner.setEditable(false);
        this.accountSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public final void onItemChange(String item, int position) {
                ThreeTradeTenderOffer.this.marketCode = ThreeTradeTenderOffer.this.accountList[position][0];
                ThreeTradeTenderOffer.this.shareholderAccount = ThreeTradeTenderOffer.this.accountList[position][1];
                // Only mode 4099 fetches an available quantity. It uses the subject code filled in
                // by the quote reply, not the typed offer code, so nothing is sent until that
                // reply has arrived and an account is known.
                if (ThreeTradeTenderOffer.this.operationType == 4099) {
                    String securityCode = ThreeTradeTenderOffer.this.subjectCodeText.getText().toString();
                    String shareholderAccount = ThreeTradeTenderOffer.this.shareholderAccount;
                    // Query the available quantity for the selected account
                    if (TradeSession.isLoggedIn() && !TextUtils.isEmpty(securityCode) && !TextUtils.isEmpty(shareholderAccount)) {
                        TradeResult result = TradeSession.buildRequest("22032").put("1026", "1").put("1019", shareholderAccount).put("1036", securityCode).put("1206", "0").put("1277", "1").put("1972", "");
                        ThreeTradeTenderOffer.this.availableRequest = new TradeRequest2(new Packet2[]{new Packet2(result.toBytes())});
                        ThreeTradeTenderOffer.this.availableRequest.data = result;
                        ThreeTradeTenderOffer.this.registRequestListener(ThreeTradeTenderOffer.this.availableRequest);
                        ThreeTradeTenderOffer.this.sendRequestWithLoading(ThreeTradeTenderOffer.this.availableRequest, true);
                    }
                }
            }
        });
        selectAccount();
        this.natureSpinner.setEditable(false);
        initNatureOptions();
        this.codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable s) {
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any length other than six, including deleting one character, clears everything
                // the previous quote filled in. Exactly six characters sends a quote request for
                // "SO" followed by the code.
                if (s.length() != 6) {
                    ThreeTradeTenderOffer.this.resetForm();
                } else {
                    String securityCode = s.toString();
                    if (!TextUtils.isEmpty(securityCode)) {
                        PacketWriter writer = new PacketWriter(3333);
                        writer.writeString("SO" + securityCode);
                        writer.writeLong(511L);
                        PacketRequest request = new PacketRequest(writer);
                        ThreeTradeTenderOffer.this.registRequestListener(request);
                        ThreeTradeTenderOffer.this.sendRequestWithLoading(request, true);
                    }
                }
            }
        });
        this.minusButton.setOnClickListener(this);
        this.plusButton.setOnClickListener(this);
        this.allButton.setOnClickListener(this);
        this.halfButton.setOnClickListener(this);
        this.thirdButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        this.chooseButton.setOnClickListener(this);
        return this.rootView;
    }

    /**
     * Sends function 2939 for the subject code with a five-second timeout, without a loading
     * indicator. It stores the code on the handle for retries; an empty code sends nothing.
     */
    private void requestSubject(String subjectCode) {
        if (!TextUtils.isEmpty(subjectCode)) {
            PacketWriter writer = new PacketWriter(2939);
            writer.writeString("SO" + subjectCode);
            this.subjectRequest = new PacketRequest(writer);
            this.subjectRequest.data = subjectCode;
            this.subjectRequest.setTimeout(5000L);
            registRequestListener(this.subjectRequest);
            sendRequest(this.subjectRequest);
        }
    }

    /**
     * Emptying the code goes through the text watcher, so it also runs resetForm.
     */
    private void clearCode() {
        this.codeInput.setText("");
    }

    /**
     * Returns every field filled by the quote, subject and availability replies to its blank
     * state, showing "--" as the available quantity. It also resets the nature options to the
     * first entry. Under the same conditions the subject reply checks, it turns a "京A" account
     * label back into "股转A".
     */
    final void resetForm() {
        this.priceInput.setText("");
        this.quantityInput.setText("");
        this.availableText.setText("--");
        this.nameText.setText("");
        this.endDateText.setText("");
        this.offerPriceText.setText("");
        this.subjectText.setText("");
        this.subjectCodeText.setText("");
        this.infoLayout.setVisibility(View.GONE);
        initNatureOptions();
        if (this.bjsType && AppConfig.isSupportBjStockExchange() && !TradeSession.hasBjAccountName()) {
            this.accountSpinner.replaceItemText("京A", "股转A");
        }
    }

    /**
     * Picks the default account for market "9" by scanning rows from last to first: the first
     * flagged row found wins, and otherwise the lowest-indexed market "9" row is kept. For rows
     * [9,A,0], [9,B,1], [9,C,0], the scan sets C and then stops at B. shareholderAccount is not
     * cleared first, so an account chosen earlier survives when no market "9" row exists. The
     * first row and its market are used only when the account is still empty.
     */
    private void selectAccount() {
        String marketNo = "9";
        if (this.accountList != null) {
            for (int i = this.accountList.length - 1; i >= 0; i--) {
                if (this.accountList[i][0].equals("9")) {
                    String val = this.accountList[i][2];
                    if (val != null && val.equals("1")) {
                        this.shareholderAccount = this.accountList[i][1];
                        break;
                    }
                    this.shareholderAccount = this.accountList[i][1];
                }
            }
            if (TextUtils.isEmpty(this.shareholderAccount) && this.accountList.length > 0) {
                this.shareholderAccount = Functions.safeString(this.accountList[0][1]);
                marketNo = Functions.safeString(this.accountList[0][0]);
            }
        }
        // Reuses the spinner's own item list when it has one. Otherwise it builds one item per
        // row, as the market name, a space and the account, in accountList order.
        ArrayList<String> dataList = this.accountSpinner.getDataList();
        if (dataList == null || dataList.isEmpty()) {
            dataList = new ArrayList<>();
            if (this.accountList != null) {
                for (int i = 0; i < this.accountList.length; i++) {
                    dataList.add(TradeSession.getMarketName(this.accountList[i][0]) + " " + this.accountList[i][1]);
                }
            }
        }
        // Selects the first item that contains both the account and the market name. If none
        // matches, the spinner is left as it was, and a list built just above is not installed.
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).contains(this.shareholderAccount) && dataList.get(i).contains(TradeSession.getMarketName(marketNo))) {
                this.accountSpinner.setDataList(dataList, i, true);
                return;
            }
        }
    }

    /**
     * Refills the nature spinner from StockTypes.stockTypeNames with the first entry selected. The
     * order builder reads StockTypes.stockTypeCodes at the same position, so both arrays must be
     * in the same order.
     */
    private void initNatureOptions() {
        ArrayList<String> arrayList = new ArrayList<>();
        for (String typeName : StockTypes.stockTypeNames) {
            arrayList.add(typeName);
        }
        this.natureSpinner.setDataList(arrayList, 0, false);
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        if (response != null) {
            if (response instanceof TradeResponse2) {
                Packet2 packet2 = ((TradeResponse2) response).packet;
                // The payload is parsed before the connection check, but nothing on screen changes
                // unless the check passes.
                boolean checkConnected = Packet2.checkConnected(packet2, getActivity());
                TradeResult result = TradeResult.parse(packet2.payload);
                if (checkConnected) {
                    // Stock info reply: a failure clears the name and shows header field 21009. On
                    // success, the first row is used only when field 1036 is not empty. Its field
                    // 1021 becomes the market, and the account is chosen with the same backward
                    // scan as selectAccount, restricted to that market.
                    if (requestHandle == this.stockInfoRequest) {
                        if (!result.isSuccess()) {
                            this.nameText.setText("");
                            showMessage(result.getHeaderValue("21009"));
                        } else if (result.getRowCount() > 0) {
                            if (TextUtils.isEmpty(result.getValue(0, "1036"))) {
                                return;
                            }
                            this.marketCode = Functions.safeString(result.getValue(0, "1021"));
                            if (this.accountList != null) {
                                for (int i = this.accountList.length - 1; i >= 0; i--) {
                                    if (this.accountList[i][0].equals(this.marketCode)) {
                                        String val = this.accountList[i][2];
                                        if (val != null && val.equals("1")) {
                                            this.shareholderAccount = this.accountList[i][1];
                                            break;
                                        }
                                        this.shareholderAccount = this.accountList[i][1];
                                    }
                                }
                            }
                            // The spinner's current item list is searched as it is, and the first
                            // item naming both the account and the market becomes the selection.
                            ArrayList<String> dataList = this.accountSpinner.getDataList();
                            for (int i = 0; i < dataList.size(); i++) {
                                if (dataList.get(i).contains(this.shareholderAccount) && dataList.get(i).contains(TradeSession.getMarketName(this.marketCode))) {
                                    this.accountSpinner.setDataList(this.accountSpinner.getDataList(), i, true);
                                    break;
                                }
                            }
                            this.nameText.setText(Functions.safeString(result.getValue(0, "1037")));
                        }
                    } else if (requestHandle == this.availableRequest) {
                        if (!result.isSuccess()) {
                            showMessage(result.getHeaderValue("21009"));
                            return;
                        }
                        if (result.getRowCount() > 0) {
                            // The available quantity comes from field 1061 of the first row, with
                            // any decimal part cut off as text: "1500.00" becomes "1500". An empty
                            // value shows "--", which the quantity buttons treat as zero.
                            String available = Functions.safeString(result.getValue(0, "1061"));
                            if (TextUtils.isEmpty(available)) {
                                available = "--";
                            }
                            if (available.contains(".")) {
                                available = available.substring(0, available.indexOf("."));
                            }
                            this.availableText.setText(available);
                            return;
                        }
                        return;
                    } else if (requestHandle == this.submitRequest) {
                        if (result.isSuccess()) {
                            showMessage("委托请求提交成功。合同号为：" + result.getValue(0, "1042"));
                            return;
                        } else {
                            showMessage(result.getHeaderValue("21009"));
                            return;
                        }
                    }
                }
            } else {
                // Any reply that is not a TradeResponse2 is cast to ResponsePacket; only function
                // ids 3333 and 2939 are acted on.
                ResponsePacket.ResponseBody responseBody = ((ResponsePacket) response).body;
                if (responseBody != null) {
                    // Quote of the tender offer code: name, subject code, prices and end date
                    if (responseBody.funcId == 3333) {
                        byte[] quoteBytes = responseBody.data;
                        if (quoteBytes != null && quoteBytes.length > 0) {
                            // The reads must follow the reply layout exactly: a decimals byte
                            // first, then fields that are read only to move past them, then the
                            // name. Dropping any read would shift every later value.
                            PacketReader packetReader = new PacketReader(quoteBytes);
                            int decimals = packetReader.readByte();
                            packetReader.readByte();
                            packetReader.readLongLE();
                            packetReader.readString();
                            String stockName = packetReader.readString();
                            // An empty name, or "--", leaves the form as the text watcher reset
                            // it.
                            if (!TextUtils.isEmpty(stockName)) {
                                if (!"--".equals(stockName)) {
                                    String subjectCode = packetReader.readString();
                                    packetReader.readByte();
                                    packetReader.readLongLE();
                                    int priceType = packetReader.readByte();
                                    packetReader.readCompactLong();
                                    long endDate = packetReader.readCompactLong();
                                    long firstPrice = packetReader.readCompactLong();
                                    long secondPrice = packetReader.readCompactLong();
                                    packetReader.readCompactLong();
                                    packetReader.close();
                                    this.nameText.setText(stockName);
                                    this.subjectCodeText.setText(subjectCode);
                                    selectAccount();
                                    // Price type 1 shows the first price and any other type the
                                    // second. The same text, scaled by the decimals byte, fills
                                    // both the offer price label and the price input.
                                    if (priceType == 1) {
                                        this.offerPriceText.setText(PriceFormatter.formatPrice((int) firstPrice, decimals));
                                        this.priceInput.setText(PriceFormatter.formatPrice((int) firstPrice, decimals));
                                    } else {
                                        this.offerPriceText.setText(PriceFormatter.formatPrice((int) secondPrice, decimals));
                                        this.priceInput.setText(PriceFormatter.formatPrice((int) secondPrice, decimals));
                                    }
                                    this.endDateText.setText(formatDate(endDate));
                                    this.infoLayout.setVisibility(View.VISIBLE);
                                    // The retry budget is restored before the chained subject
                                    // request, so each new quote gets a fresh set of retries.
                                    this.retryCount = 2;
                                    requestSubject(subjectCode);
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    } else if (responseBody.funcId == 2939) {
                        // Subject stock info; type 3 switches the account label
                        byte[] subjectBytes = responseBody.data;
                        // Subject reply: the name is the second string, and the type byte comes
                        // after a run of fixed-size fields. A non-empty name is shown. Type 3,
                        // with exchange support, no BJ account name and bjsType, turns "股转A" into
                        // "京A", the reverse of resetForm.
                        if (subjectBytes != null && subjectBytes.length > 0) {
                            PacketReader subjectReader = new PacketReader(subjectBytes);
                            subjectReader.readString();
                            String subjectName = subjectReader.readString();
                            subjectReader.readByte();
                            subjectReader.readByte();
                            subjectReader.readUnsignedShort();
                            subjectReader.readIntLE();
                            subjectReader.readIntLE();
                            subjectReader.readIntLE();
                            subjectReader.readIntLE();
                            subjectReader.readIntLE();
                            subjectReader.readByte();
                            subjectReader.readIntLE();
                            int subjectType = subjectReader.readByte();
                            subjectReader.close();
                            if (!TextUtils.isEmpty(subjectName)) {
                                this.subjectText.setText(subjectName);
                            }
                            if (subjectType == 3 && AppConfig.isSupportBjStockExchange() && !TradeSession.hasBjAccountName() && this.bjsType) {
                                this.accountSpinner.replaceItemText("股转A", "京A");
                                return;
                            }
                            return;
                        }
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Zero gives "--". Other values are read as yyyyMMdd digits and rewritten as yyyy/MM/dd. If
     * parsing fails, the stack trace is printed and the plain digits are returned.
     */
    private static String formatDate(long value) {
        String valueOf = String.valueOf(value);
        if (value == 0) {
            return "--";
        }
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
            Date parse = simpleDateFormat.parse(valueOf);
            simpleDateFormat.applyLocalizedPattern("yyyy/MM/dd");
            valueOf = simpleDateFormat.format(parse);
        } catch (ParseException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return valueOf;
    }

    @Override
    public void netException(RequestHandle requestHandle, Exception exception) {
        super.netException(requestHandle, exception);
        if (this.subjectRequest != requestHandle || this.retryCount <= 0) {
            showMessage("网络请求异常，请稍候再试。");
            return;
        }
        this.retryCount--;
        requestSubject((String) requestHandle.getData());
    }

    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        super.handleTimeout(requestHandle);
        if (this.subjectRequest != requestHandle || this.retryCount <= 0) {
            showMessage("网络请求超时，请稍候再试。");
            return;
        }
        this.retryCount--;
        requestSubject((String) requestHandle.getData());
    }

    @Override
    public void onClick(View v) {
        // Lowers the quantity by 100 and clamps it at zero, so 50 becomes 0. Empty text does
        // nothing, and the text must parse as a long. Each quantity button moves focus to the
        // field with the cursor at the end.
        if (v.getId() == R.id.btn_minus) {
            String num = this.quantityInput.getText().toString();
            if (!TextUtils.isEmpty(num)) {
                long number = Long.parseLong(num) - 100;
                if (number < 0) {
                    number = 0;
                }
                this.quantityInput.setText(String.valueOf(number));
                this.quantityInput.requestFocus();
                this.quantityInput.setSelection(String.valueOf(number).length());
            }
        } else if (v.getId() == R.id.btn_plus) {
            String num2 = this.quantityInput.getText().toString();
            // Empty text counts as 0, so the first press gives 100.
            long number2 = Long.parseLong(TextUtils.isEmpty(num2) ? "0" : num2) + 100;
            this.quantityInput.setText(String.valueOf(number2));
            this.quantityInput.requestFocus();
            this.quantityInput.setSelection(String.valueOf(number2).length());
        } else if (v.getId() == R.id.btn_all) {
            // Copies the available text as it is; empty or "--" gives 0.
            String available = this.availableText.getText().toString();
            this.quantityInput.requestFocus();
            if (available.isEmpty() || "--".equals(available)) {
                this.quantityInput.setText("0");
                this.quantityInput.setSelection(1);
                return;
            }
            this.quantityInput.setText(available);
            this.quantityInput.setSelection(available.length());
        } else if (v.getId() == R.id.btn_half) {
            String available2 = this.availableText.getText().toString();
            this.quantityInput.requestFocus();
            if (available2.isEmpty() || "--".equals(available2)) {
                this.quantityInput.setText("0");
                this.quantityInput.setSelection(1);
                return;
            }
            // Halves the available quantity and rounds down to a multiple of 100: 1250 gives 625,
            // then 6 lots, so 600.
            long halfLots = (Long.parseLong(available2) / 2) / 100;
            this.quantityInput.setText(String.valueOf(halfLots * 100));
            this.quantityInput.setSelection(String.valueOf(halfLots * 100).length());
        } else if (v.getId() == R.id.btn_third) {
            String available3 = this.availableText.getText().toString();
            this.quantityInput.requestFocus();
            if (available3.isEmpty() || "--".equals(available3)) {
                this.quantityInput.setText("0");
                this.quantityInput.setSelection(1);
                return;
            }
            // Thirds the available quantity and rounds down the same way: 1250 gives 416, then 4
            // lots, so 400. Anything under 300 gives 0.
            long thirdLots = (Long.parseLong(available3) / 3) / 100;
            this.quantityInput.setText(String.valueOf(thirdLots * 100));
            this.quantityInput.setSelection(String.valueOf(thirdLots * 100).length());
        } else if (v.getId() == R.id.btn_confirm) {
            // Checks the code, then the price only when the price row is shown, then the quantity
            // with a mode-specific message. Each check tests only for empty text.
            String code = this.codeInput.getText().toString();
            if (TextUtils.isEmpty(code)) {
                showMessage("请输入要约代码。");
                return;
            }
            String txtPrice = this.priceInput.getText().toString();
            if (this.priceLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(txtPrice)) {
                showMessage("请输入委托价格。");
                return;
            }
            String txtVolume = this.quantityInput.getText().toString();
            if (TextUtils.isEmpty(txtVolume)) {
                if (this.operationType == 4099) {
                    showMessage("请输入预售数量");
                } else {
                    showMessage("请输入解除数量");
                }
            } else {
                // The dialog lists the account, code, name, price only when the price row is
                // visible, and the quantity under the current label.
                DialogModel add = DialogModel.create(); add.add("股东账号:", this.shareholderAccount); add.add("要约代码:", code); add.add("要约名称:", this.nameText.getText().toString());
                if (this.priceLayout.getVisibility() == View.VISIBLE) {
                    add.add("委托价格:", txtPrice);
                }
                add.add(this.quantityLabel.getText().toString() + ":", txtVolume);
                BaseDialog dialog = new BaseDialog();
                dialog.setTitle("确认" + (this.operationType == 4099 ? "申报" : "解除"));
                dialog.setListItems(add.getTableList());
                dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        // Nothing is sent when the session is not logged in. Code and quantity are
                        // re-read when confirm is pressed, not taken from the dialog rows.
                        if (TradeSession.isLoggedIn()) {
                            String stockCode = codeInput.getText().toString();
                            String volume = quantityInput.getText().toString();
                            // Field 2477 takes the code at the nature spinner's position. Field
                            // 1026 is "0" for mode 4099 and "1" otherwise. Field 1041 carries the
                            // price only while the price row is visible.
                            TradeResult result = TradeSession.buildRequest("22088").put("1021", marketCode).put("1019", shareholderAccount).put("1036", stockCode).put("1040", volume).put("2477", StockTypes.stockTypeCodes[natureSpinner.getSelectedItemPosition()]);
                            if (operationType == 4099) {
                                result.put("1026", "0");
                            } else {
                                result.put("1026", "1");
                            }
                            if (priceLayout.getVisibility() == View.VISIBLE) {
                                result.put("1041", priceInput.getText().toString());
                            }
                            submitRequest = new TradeRequest2(new Packet2[]{new Packet2(result.toBytes())});
                            submitRequest.data = result;
                            registRequestListener(submitRequest);
                            sendRequestWithLoading(submitRequest, true);
                            // Clearing the code after sending resets the form through the text
                            // watcher, so the next order starts blank.
                            clearCode();
                        }
                    }
                });
                dialog.setCancelButton(getResources().getString(R.string.cancel), null);
                dialog.showIfAttached(getActivity());
            }
        } else if (v.getId() == R.id.btn_choose) {
            // Opens the market list for "三板要约" with isThreeTrade set, using request code 0. The
            // picked stock comes back through onActivityResult.
            MarketVo marketVo = new MarketVo("三板要约", true, false, 0);
            marketVo.setCurrentChild(0);
            Bundle bundle = new Bundle();
            bundle.putParcelable("market_vo", marketVo);
            bundle.putBoolean("isThreeTrade", true);
            Intent intent = new Intent(getActivity(), MarketListScreenActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            StockVo stockVo = (StockVo) data.getParcelableExtra("stock_vo");
            if (stockVo != null) {
                clearCode();
                this.codeInput.setText(stockVo.getCode().substring(2));
            }
        }
    }
}
