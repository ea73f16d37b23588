/*
 * Lets the user replace the phone number on the trading account through a two-step SMS check. init
 * sends a query (function "12364"); the first row of its reply fills the current-number label and
 * caches eight account fields. Both buttons call requestSmsCode, which sends function "22014" with
 * mode "1" to request a code or mode "2" to verify the entered code, and stores the mode on the
 * request handle. handleResponse routes each reply by comparing its handle with the three request
 * fields. A successful mode-2 reply calls submitPhoneChange, which sends function "12366" with the
 * cached fields and the new number, so the change goes out only after the code check passes.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

public class ModifyPhoneNum extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private TextView curPhoneText;
    private EditText newPhoneInput;
    private EditText verifyCodeInput;
    private Button sendCodeButton;
    private Button confirmButton;
    /**
     * These account fields come from the first row of the query reply and are sent back unchanged
     * in the submit request; they stay null until a reply with at least one row arrives.
     */
    private String assetId;
    private String customerType;
    private String shareholderCode;
    private String secAccount;
    private String marketCode;
    private String exchangeType;
    private String accountNo;
    private String clientCode;
    /**
     * Seconds left before the send button works again; it is set to countdownSeconds when a code
     * is sent and lowered by one each second by the posted Runnable.
     */
    private int countdown;
    private final int countdownSeconds = 30;
    /**
     * handleResponse matches replies to these handles by identity; each send replaces
     * sendCodeRequest, so a reply to an earlier send no longer matches any branch and is dropped.
     */
    private TradeRequest2 queryRequest = null;
    private TradeRequest2 sendCodeRequest = null;
    private TradeRequest2 submitRequest = null;
    private String title;
    private DzhHeader header;

    @Override
    protected void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.modify_phone_layout);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The default title applies only when the intent has extras; without extras, title
            // stays null and the header is configured with a null title.
            title = extras.getString("name_Mark", "修改手机号");
        }
        header = (DzhHeader) findViewById(R.id.title);
        header.setup(this, this);
        curPhoneText = (TextView) findViewById(R.id.cur_phone_tv2);
        newPhoneInput = (EditText) findViewById(R.id.new_phone_et);
        verifyCodeInput = (EditText) findViewById(R.id.yzm_et);
        sendCodeButton = (Button) findViewById(R.id.send_btn);
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        sendCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        TradeResult session = TradeSession.createRequest("12364");
        Packet2[] sessionPackets = {new Packet2(session.build())};
        queryRequest = new TradeRequest2(sessionPackets);
        registRequestListener(queryRequest);
        sendRequest(queryRequest, true);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The value is not trimmed, so a leading or trailing space counts toward the 11-character
        // length check.
        String phone = newPhoneInput.getText().toString();
        if (id == R.id.send_btn) {
            // The send button checks only the phone number; the code field is not looked at in
            // this step.
            if (TextUtils.isEmpty(phone)) {
                showShortToast("手机号码不能为空!");
                return;
            } else if (phone.length() != 11) {
                showShortToast("手机号码长度不正确!");
                return;
            } else {
                requestSmsCode("1");
                return;
            }
        }
        if (id == R.id.confirm_btn) {
            // On confirm, the code must be exactly 6 characters long; only its length is checked
            // here, and the server decides whether it is correct.
            String verifyCode = verifyCodeInput.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                showShortToast("手机号码不能为空!");
            } else if (phone.length() != 11) {
                showShortToast("手机号码长度不正确!");
            } else if (TextUtils.isEmpty(verifyCode)) {
                showShortToast("验证码不能为空!");
            } else if (verifyCode.length() != 6) {
                showShortToast("验证码不正确!");
            } else {
                // Mode "2" only verifies the code; the number is changed later, in
                // submitPhoneChange, once the server accepts the code.
                requestSmsCode("2");
            }
        }
    }

    /**
     * Builds function "22014": field 1026 carries the mode, 1800 carries the new number, and 2315
     * and 9006 carry fixed values; in mode "2" the entered code is added under 6225.
     */
    private void requestSmsCode(String mode) {
        TradeResult session;
        session = TradeSession.createRequest("22014").put("1026", mode).put("2315", "0").put("9006", "").put("1800", Functions.safeString(newPhoneInput.getText().toString()));
        if (mode.equals("2")) {
            session.put("6225", Functions.safeString(verifyCodeInput.getText().toString()));
        }
        Packet2[] sessionPackets = {new Packet2(session.build())};
        sendCodeRequest = new TradeRequest2(sessionPackets);
        // The mode travels on the handle because sends and verifies share sendCodeRequest, and
        // handleResponse needs it to tell them apart.
        sendCodeRequest.data = mode;
        registRequestListener(sendCodeRequest);
        sendRequest(sendCodeRequest, true);
    }

    private void submitPhoneChange() {
        // Sends the account fields cached from the query reply, with the new number under 2002,
        // the same field the query's current number is read from.
        Packet2[] sessionPackets = {new Packet2(TradeSession.createRequest("12366").put("1016", accountNo).put("1183", exchangeType).put("1024", secAccount).put("3147", clientCode).put("1025", shareholderCode).put("1185", customerType).put("1182", assetId).put("1853", marketCode).put("2002", Functions.safeString(newPhoneInput.getText().toString())).build())};
        submitRequest = new TradeRequest2(sessionPackets);
        registRequestListener(submitRequest);
        sendRequest(submitRequest, true);
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        // A null response is dropped before any cast, so every branch below can read the packet
        // directly.
        if (response == null) {
            return;
        }
        if (requestHandle == queryRequest) {
            Packet2 packet = ((TradeResponse2) response).packet;
            if (Packet2.checkConnected(packet, this)) {
                TradeResult parse = TradeResult.parse(packet.payload);
                // Only row 0 is read; on failure or an empty result, the label and the cached
                // fields keep their earlier values.
                if (parse.isSuccess() && parse.getRowCount() > 0) {
                    curPhoneText.setText(Functions.safeString(parse.getString(0, "2002")));
                    accountNo = Functions.safeString(parse.getString(0, "1016"));
                    exchangeType = Functions.safeString(parse.getString(0, "1183"));
                    secAccount = Functions.safeString(parse.getString(0, "1024"));
                    clientCode = Functions.safeString(parse.getString(0, "3147"));
                    shareholderCode = Functions.safeString(parse.getString(0, "1025"));
                    customerType = Functions.safeString(parse.getString(0, "1185"));
                    assetId = Functions.safeString(parse.getString(0, "1182"));
                    marketCode = Functions.safeString(parse.getString(0, "1853"));
                    return;
                }
                return;
            }
            return;
        }
        String message;
        if (requestHandle == submitRequest) {
            Packet2 packet = ((TradeResponse2) response).packet;
            if (Packet2.checkConnected(packet, this)) {
                TradeResult result = TradeResult.parse(packet.payload);
                // On success, the text in field 1208 of row 0 is shown, or an empty message if
                // that field is absent; on failure, promptTrade gets field 21009.
                if (result.isSuccess()) {
                    message = result.getString(0, "1208");
                    if (message == null) {
                        message = "";
                    }
                    showMessage(message, true);
                    return;
                }
                promptTrade(result.getField("21009"));
                return;
            }
            return;
        }
        if (requestHandle == sendCodeRequest) {
            Packet2 packet = ((TradeResponse2) response).packet;
            if (Packet2.checkConnected(packet, this)) {
                TradeResult result = TradeResult.parse(packet.payload);
                if (result.isSuccess()) {
                    // requestSmsCode stores "1" or "2" as the data, so this yields 1 or 2; any
                    // other value returns without action.
                    int mode = Integer.valueOf((String) requestHandle.getData()).intValue();
                    if (mode == 1) {
                        // If the server sent text in 1208, that text is shown and the button is
                        // both disabled and made unclickable; otherwise a fixed toast is shown and
                        // only clickability is removed.
                        if (!TextUtils.isEmpty(Functions.safeString(result.getString(0, "1208")))) {
                            showShortToast(Functions.safeString(result.getString(0, "1208")));
                            sendCodeButton.setClickable(false);
                            countdown = countdownSeconds;
                            sendCodeButton.setEnabled(false);
                            sendCodeButton.setText("等待重试(" + countdown + ")");
                            // The Runnable reposts itself every 1000 ms. Starting from 30, the
                            // label reads 29 after one second, and so on; on the tick that reaches
                            // 0 it restores the button, so it comes back after 30 seconds.
                            sendCodeButton.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    countdown--;
                                    sendCodeButton.setText("等待重试(" + countdown + ")");
                                    if (countdown != 0) {
                                        sendCodeButton.postDelayed(this, 1000L);
                                        return;
                                    }
                                    sendCodeButton.setEnabled(true);
                                    sendCodeButton.setText("获取验证码");
                                    sendCodeButton.setClickable(true);
                                }
                            }, 1000L);
                            return;
                        }
                        showShortToast("验证码已发送,请查收!");
                        sendCodeButton.setClickable(false);
                        countdown = countdownSeconds;
                        sendCodeButton.setText("等待重试(" + countdown + ")");
                        // The same 30-second countdown, but it ends by restoring only the label
                        // and clickability, since this branch never disabled the button.
                        sendCodeButton.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                countdown--;
                                sendCodeButton.setText("等待重试(" + countdown + ")");
                                if (countdown != 0) {
                                    sendCodeButton.postDelayed(this, 1000L);
                                    return;
                                }
                                sendCodeButton.setText("获取验证码");
                                sendCodeButton.setClickable(true);
                            }
                        }, 1000L);
                        return;
                    } else if (mode == 2) {
                        submitPhoneChange();
                        return;
                    } else {
                        return;
                    }
                }
                // A failed send or verify shows the server's message from field 21009, and no
                // countdown starts.
                showShortToast(result.getField("21009"));
            }
        }
    }

    @Override
    public final boolean onHeaderClick(View view) {
        // A header click on a view tagged 0 closes the screen; false is returned for every tag.
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        headerConfig.flags = 40;
        headerConfig.title = title;
        headerConfig.clickListener = this;
    }

    @Override
    protected void changeLookFace(LookFace value) {
        super.changeLookFace(value);
        header.changeLookFace();
    }
}
