/*
 * Lets the user replace the phone number bound to the trading account by requesting an SMS code
 * and then submitting the new number with that code. The submit path depends on
 * AppConfig.getTradeFlag(). When the flag is set, a verify request is built from TradeResult
 * fields, after ensureLoggedIn has made sure AccountInfo holds a key. Otherwise sendModifyRequest
 * sends a binary packet with a fresh randomKey, which handleResponse later needs to check the code
 * and derive a session key. handleResponse tells replies apart by comparing the handle with the
 * smsRequest, modifyRequest and verifyRequest fields; on success it stores the number and code in
 * AccountCache.mobileInfo and shows a dialog that logs out and closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.account.PageRequest;
import com.android.dazhihui.ui.delegate.account.PageRouter;
import com.android.dazhihui.ui.delegate.model.AesCipher;
import com.android.dazhihui.ui.delegate.model.DataBuffer;
import com.android.dazhihui.ui.delegate.model.Md5Digest;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.crypto.AccountInfo;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupManager;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public class MobileModifyScreen extends BaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    Button sendCodeButton;
    Handler handler;
    Runnable countdownRunnable;
    /**
     * Modes passed to ensureLoggedIn, telling its success callback whether to send the SMS request
     * or the verify request.
     */
    final int modeSendSms = 0;
    final int modeVerify = 1;
    private DzhHeader header;
    EditText mobileEdit;
    EditText codeEdit;
    ImageView clearImage;
    private Button submitButton;
    /**
     * Fresh bytes from sendModifyRequest that handleResponse reuses to derive the key for the
     * modify reply. Each modify request replaces them, so only the latest reply can be checked.
     */
    byte[] randomKey;
    TradeRequest2 smsRequest;
    /**
     * Countdown length in milliseconds: 60 seconds under one app flag, otherwise 30 seconds.
     */
    final int countdownTotal = AppConfig.getFlag() == 8618 ? 60000 : 30000;
    /**
     * Milliseconds still to show. It drops by countdownStep per tick and is reset to
     * countdownTotal once it reaches zero.
     */
    int countdownLeft = this.countdownTotal;
    int countdownStep = 1000;
    /**
     * Latest handle of each request kind. handleResponse compares by identity, so a reply to a
     * request that has since been replaced matches none of these fields.
     */
    TradeRequest2 verifyRequest = null;
    TradeRequest2 modifyRequest = null;

    @Override
    protected void init(Bundle bundle) {
        setContentView(R.layout.mobile_modify_layout);
        this.header = (DzhHeader) findViewById(R.id.header);
        this.mobileEdit = (EditText) findViewById(R.id.et_mobile);
        this.codeEdit = (EditText) findViewById(R.id.et_yzm);
        this.clearImage = (ImageView) findViewById(R.id.img_clear);
        this.sendCodeButton = (Button) findViewById(R.id.btn_get_yzm);
        this.submitButton = (Button) findViewById(R.id.btn);

        // The clear icon is visible only while the code field holds text.
        codeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public final void onTextChanged(CharSequence text, int start, int before, int count) {
                if (text.toString().length() > 0) {
                    MobileModifyScreen.this.clearImage.setVisibility(View.VISIBLE);
                } else {
                    MobileModifyScreen.this.clearImage.setVisibility(View.GONE);
                }

            }


            @Override
            public final void afterTextChanged(Editable editable) {

            }


            @Override
            public final void beforeTextChanged(CharSequence text, int start, int count, int after) {

            }
        });

        this.clearImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                MobileModifyScreen.this.codeEdit.setText("");
            }
        });

        this.sendCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // Only requires at least 11 characters here; the submit button checks for exactly
                // 11.
                if (mobileEdit.getText().toString().length() < 11) {
                    showShortToast("\u3000\u3000请输入11位手机号！");
                } else if (AccountCache.mobileInfo == null || AccountCache.mobileInfo.length < 2 || AccountCache.mobileInfo[0].length() != 11 || AccountCache.mobileInfo[1].length() <= 0 || !AccountCache.mobileInfo[0].equals(mobileEdit.getText().toString())) {
                    // Without the trade flag the request goes out at once. With it, ensureLoggedIn
                    // returning true means a key check has started and its callback will send the
                    // request, so nothing is sent here.
                    if (!AppConfig.getTradeFlag() || !ensureLoggedIn(0)) {
                        startCountdown();
                        // Packet type 172 when the trade flag is set, else 15; the callback in
                        // ensureLoggedIn picks it the same way.
                        int flagType = AppConfig.getTradeFlag() ? 172 : 15;
                        String mobile = mobileEdit.getText().toString();
                        TradeResult tradeRequest = new TradeResult("13028").set("2002", mobile).set("1205", "13").set("1750", TradeSession.getSessionId());
                        Packet2[] packetArr = new Packet2[1];
                        // packetArr2 aliases packetArr, so the element set here is the one the
                        // request carries.
                        Packet2[] packetArr2 = packetArr;
                        packetArr2[0] = new Packet2(flagType, tradeRequest.toBytes());
                        smsRequest = new TradeRequest2(packetArr);
                        // Registering before sending lets handleResponse receive the reply for
                        // this handle.
                        registRequestListener(smsRequest);
                        sendRequest(smsRequest);
                        getLoadingDialog().show();
                    }
                } else {
                    showShortToast("\u3000\u3000请输入新手机号！");
                }
            }
        });

        this.submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                String mobile = mobileEdit.getText().toString();
                String verifyCode = codeEdit.getText().toString();
                // Both fields must be non-empty and the number exactly 11 characters; then the
                // same cached-number check as the send button applies.
                if (mobile.length() == 0 || verifyCode.length() == 0) {
                    showShortToast("\u3000\u3000手机号码、通信密码都必须填写。");
                    return;
                } else if (mobile.length() != 11) {
                    showShortToast("\u3000\u3000请输入11位手机号！");
                    return;
                } else if (AccountCache.mobileInfo == null || AccountCache.mobileInfo.length < 2 || AccountCache.mobileInfo[0].length() != 11 || AccountCache.mobileInfo[1].length() <= 0 || !AccountCache.mobileInfo[0].equals(mobileEdit.getText().toString())) {
                    BaseDialog dialog = new BaseDialog();

                    dialog.setTitle("温馨提示");
                    dialog.content = "确认修改手机号吗？";
                    dialog.setConfirmButton(getResources().getString(R.string.confirm), new BaseDialog.DialogListener() {
                        @Override
                        public final void onListener() {
                            // Without the trade flag the binary modify request is sent. With it,
                            // the verify request is built here only when a key already exists;
                            // otherwise ensureLoggedIn's callback builds it.
                            if (!AppConfig.getTradeFlag()) {
                                sendModifyRequest();
                            } else if (!MobileModifyScreen.this.ensureLoggedIn(1)) {
                                String mobile = mobileEdit.getText().toString();
                                String verifyCode = codeEdit.getText().toString();
                                TradeResult tradeRequest = new TradeResult("13016").set("2002", mobile).set("2007", verifyCode).set("1750", TradeSession.getSessionId());
                                Packet2[] packetArr = new Packet2[1];
                                Packet2[] packetArr2 = packetArr;
                                packetArr2[0] = new Packet2(172, tradeRequest.toBytes());
                                verifyRequest = new TradeRequest2(packetArr);
                                // The code travels on the request, so handleResponse stores the
                                // code that was actually sent rather than whatever the field holds
                                // when the reply arrives.
                                verifyRequest.data = verifyCode;
                                registRequestListener(verifyRequest);
                                sendRequest(verifyRequest);
                                getLoadingDialog().show();
                            }
                        }
                    });
                    dialog.setCancelButton(getResources().getString(R.string.cancel), null);
                    // Not cancelable, so the user must pick confirm or cancel.
                    dialog.setCancelable(false);
                    dialog.showIfAttached(MobileModifyScreen.this);
                } else {
                    showShortToast("\u3000\u3000请输入新手机号！");
                    return;
                }

            }
        });

        this.header.setup(this, this);
        handler = new Handler();
        // While time remains, each run shows the seconds left, disables the button and reposts
        // itself after countdownStep. With 30000 it shows 30 down to 1 over 30 runs; the 31st run
        // finds zero, restores the button and resets the counter.
        countdownRunnable = new Runnable() {
            @Override
            public final void run() {
                if (countdownLeft > 0) {
                    sendCodeButton.setBackgroundResource(R.drawable.btn_gray_gray);
                    sendCodeButton.setTextColor(-5658199);
                    sendCodeButton.setText(countdownLeft / 1000 + "秒后重发");
                    sendCodeButton.setEnabled(false);
                    handler.postDelayed(this, (long) countdownStep);
                    countdownLeft -= countdownStep;
                    return;
                }
                // Drops any other queued run before the button is restored and the counter
                // refilled.
                handler.removeCallbacks(countdownRunnable);
                countdownLeft = countdownTotal;
                sendCodeButton.setBackgroundResource(R.drawable.yzm_frame);
                sendCodeButton.setTextColor(-12563843);
                sendCodeButton.setText("获取验证码");
                sendCodeButton.setEnabled(true);
            }
        };
    }

    /**
     * A zero delay runs the first tick on the handler's next pass; the button is then disabled for
     * the rest of the countdown.
     */
    public final void startCountdown() {
        this.handler.postDelayed(this.countdownRunnable, 0);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so the runnable no longer touches views after the screen is
        // destroyed.
        this.handler.removeCallbacks(this.countdownRunnable);
        super.onDestroy();
    }

    /**
     * The dialog is not cancelable, so confirm is its only exit. Confirming clears the local login
     * state, reloads the stock lists and finishes the screen.
     */
    private void showModifySuccessDialog() {
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle("温馨提示");
        dialog.content = "修改手机号成功";
        dialog.setConfirmButton(getResources().getString(R.string.confirm), new BaseDialog.DialogListener() {
            @Override
            public final void onListener() {
                // Under one app flag, two extra pages are resolved through PageRouter before the
                // logout steps.
                if (AppConfig.getFlag() == 8653) {
                    PageRequest request = new PageRequest(MobileModifyScreen.this, null, 5018);
                    PageRouter.resolveIntent(request);
                    PageRequest request2 = new PageRequest(MobileModifyScreen.this, null, 5033);
                    PageRouter.resolveIntent(request2);
                }
                // Clears the trade session, the login manager and its cache, then saves a
                // logged-out state through AccountCache.
                TradeSession.clearSession();
                AccountLoginManager.getInstance().reset();
                AccountLoginManager.getInstance();
                AccountLoginManager.clearCache();
                AccountCache.loginState = 0;
                AccountCache.getInstance().save(48);
                // Reloads the self-selected stocks through groups or the sync call, depending on
                // configuration.
                if (AppConfig.isSelfGrouping()) {
                    SelfGroupManager.InstanceHolder.getInstance().queryGroups(null);
                } else {
                    SelfSelectedStockManager.getInstance().syncSelfStockByProtocol_3003_110();
                }
                MobileModifyScreen.this.finish();
            }
        });
        dialog.setCancelable(false);
        dialog.showIfAttached(this);
    }

    /**
     * Returns false at once when AccountInfo already has a key. Otherwise it shows the loading
     * dialog, starts verifySmcert and returns true if the key is still missing when that call
     * returns. The success callback then sends the SMS request (modeSendSms) or the verify request
     * (modeVerify), repeating the click-handler code. Callers send their own request only on
     * false.
     */
    private boolean ensureLoggedIn(final int mode) {
        if (AccountInfo.getKey() == null) {
            getLoadingDialog().show();
            AccountLoginManager.getInstance().verifySmcert(new AccountLoginManager.SessionCallback() {
                @Override
                public final void onSuccess() {
                    getLoadingDialog().dismiss();
                    if (mode == modeSendSms) {
                        startCountdown();
                        int flagType = AppConfig.getTradeFlag() ? 172 : 15;
                        String mobile = mobileEdit.getText().toString();
                        TradeResult tradeRequest = new TradeResult("13028").set("2002", mobile).set("1205", "13").set("1750", TradeSession.getSessionId());
                        Packet2[] packetArr = new Packet2[1];
                        Packet2[] packetArr2 = packetArr;
                        packetArr2[0] = new Packet2(flagType, tradeRequest.toBytes());
                        smsRequest = new TradeRequest2(packetArr);
                        registRequestListener(smsRequest);
                        sendRequest(smsRequest);
                        getLoadingDialog().show();
                    } else if (mode == modeVerify) {
                        String mobile = mobileEdit.getText().toString();
                        String verifyCode = codeEdit.getText().toString();
                        TradeResult tradeRequest = new TradeResult("13016").set("2002", mobile).set("2007", verifyCode).set("1750", TradeSession.getSessionId());
                        Packet2[] packetArr = new Packet2[1];
                        Packet2[] packetArr2 = packetArr;
                        packetArr2[0] = new Packet2(172, tradeRequest.toBytes());
                        verifyRequest = new TradeRequest2(packetArr);
                        verifyRequest.data = verifyCode;
                        registRequestListener(verifyRequest);
                        sendRequest(verifyRequest);
                        getLoadingDialog().show();
                    }
                }

                @Override
                public final void onFailure() {
                    // On failure only the dialog is dismissed and no request is sent.
                    getLoadingDialog().dismiss();
                }
            }, false);
        }
        return AccountInfo.getKey() == null;
    }

    /**
     * Clears the trade session, then writes a buffer in this order: the qs flag as key bytes, a
     * zero int, the typed number as key bytes, a fresh randomKey and a salt int. It is sent as
     * packet type 13. randomKey must stay unchanged until the reply arrives, because
     * handleResponse uses it to check the code.
     */
    private void sendModifyRequest() {
        TradeSession.clearSession();
        this.randomKey = Packet2.randomBytes();
        DataBuffer buffer = new DataBuffer();
        buffer.writeBytes(Packet2.keyFromString(AppConfig.getQsFlag()));
        buffer.writeInt(0);
        buffer.writeBytes(Packet2.keyFromString(mobileEdit.getText().toString()));
        buffer.writeBytes(this.randomKey);
        int seed = Packet2.randomId();
        int salt = 2139062143;
        // Rebuild the random value with every zero byte replaced by 1
        try {
            // Example: seed 0x00120034 splits, low byte first, into 0x34, 0x00, 0x12, 0x00. The
            // zero bytes become 1, giving salt 0x01120134. The initial salt remains only if this
            // block throws.
            byte[] seedBytes = {(byte) (0xff & seed), (byte) ((0xff00 & seed) >> 8), (byte) ((0xff0000 & seed) >> 16),
                    (byte) ((seed & ~0xffffff) >> 24)};
            for (int i = 0; i < 4; i++) {
                if (seedBytes[i] == 0) {
                    seedBytes[i] = 1;
                }
            }
            salt = seedBytes[0] & 0xff | seedBytes[1] << 8 & 0xff00 | seedBytes[2] << 16 & 0xff0000 | seedBytes[3] << 24 & ~0xffffff;
        } catch (Exception e) {
        }
        buffer.writeInt(salt);
        Packet2[] packetArr = {new Packet2(13, buffer.toByteArray())};
        modifyRequest = new TradeRequest2(packetArr);
        registRequestListener(modifyRequest);
        sendRequest(modifyRequest);
        getLoadingDialog().show();
    }

    /**
     * Only hides the loading dialog; unlike netException, the base handler is not called.
     */
    @Override
    public void handleTimeout(RequestHandle request) {
        if (getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss();
        }
    }

    @Override
    public void netException(RequestHandle request, Exception exception) {
        super.netException(request, exception);
        if (getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss();
        }
    }


    @Override
    public void handleResponse(RequestHandle request, Response response) {
        // Every reply dismisses the loading dialog first, including one that matches none of the
        // stored handles.
        getLoadingDialog().dismiss();
        if (request == this.smsRequest) {
            Packet2 packet = ((TradeResponse2) response).packet;
            // checkConnected gates each branch; when it returns false, nothing more happens here.
            if (Packet2.checkConnected(packet, this)) {
                TradeResult result = TradeResult.parse(packet.payload);
                if (!result.isSuccess()) {
                    // On failure the session result is cleared and the server's message from field
                    // 21009 is shown.
                    TradeSession.setResult(null);
                    Toast.makeText(this, result.getValue("21009"), Toast.LENGTH_LONG).show();
                    return;
                }
                showShortToast("短信已发送,请查收密钥。");
                return;
            }
        } else if (request == this.modifyRequest) {
            Packet2 packet = ((TradeResponse2) response).packet;
            if (Packet2.checkConnected(packet, this)) {
                // The payload is read twice. TradeResult gives the error message. The DataBuffer
                // gives, in order, a success flag, two 16-byte blocks and an int timeout.
                DataBuffer buffer = new DataBuffer(packet.payload);
                TradeResult result = TradeResult.parse(packet.payload);
                boolean success = buffer.readBoolean();
                byte[] checkBytes = buffer.readBytes(16);
                byte[] encryptedCheck = buffer.readBytes(16);
                int timeout = buffer.readInt();
                if (success) {

                    // The key is the MD5 of checkBytes, then the typed code's bytes in the
                    // platform default charset, then randomKey. For example, a 6-digit code gives
                    // 16 + 6 bytes followed by randomKey.
                    byte[] codeBytes = codeEdit.getText().toString().getBytes();
                    byte[] keySource = new byte[((checkBytes.length + codeBytes.length) + this.randomKey.length)];
                    System.arraycopy(checkBytes, 0, keySource, 0, checkBytes.length);
                    System.arraycopy(codeBytes, 0, keySource, checkBytes.length, codeBytes.length);
                    System.arraycopy(this.randomKey, 0, keySource, checkBytes.length + codeBytes.length, this.randomKey.length);
                    byte[] password = Md5Digest.digest(keySource);
                    byte[] decryptedCheck = AesCipher.decrypt(encryptedCheck, password);
                    // The code counts as correct only when decrypting the second block with that
                    // key reproduces the first. The code is read from the field at reply time, so
                    // editing it while waiting changes the outcome.
                    if (!Packet2.equalBytes(checkBytes, decryptedCheck)) {

                        showShortToast("\u3000\u3000验证码错误。");
                        return;
                    }

                    AccountCache.getInstance().clearLogin();
                    // The same digest becomes the session key, valid for the timeout the server
                    // returned.
                    Packet2.setSessionKey(password, timeout);
                    String mobile = mobileEdit.getText().toString();
                    String verifyCode = codeEdit.getText().toString();
                    AccountCache cache = AccountCache.getInstance();
                    // mobileInfo is replaced with two slots if it is missing or too short; it then
                    // holds the new number and code, and save(43) persists them.
                    if (AccountCache.mobileInfo == null || AccountCache.mobileInfo.length < 2) {
                        AccountCache.mobileInfo = new String[2];
                    }
                    AccountCache.mobileInfo[0] = mobile;
                    AccountCache.mobileInfo[1] = verifyCode;
                    cache.save(43);
                    showModifySuccessDialog();
                    return;
                }

                // Falls back to a generic failure text when no message was parsed.
                showShortToast(result == null || TextUtils.isEmpty(result.getValue("21009")) ? "\u3000\u3000修改失败。" : result.getValue("21009"));
                return;
            }
        } else if (request == this.verifyRequest) {
            Packet2 packet = ((TradeResponse2) response).packet;
            if (Packet2.checkConnected(packet, this)) {
                TradeResult result = TradeResult.parse(packet.payload);
                if (!result.isSuccess()) {
                    TradeSession.setResult(null);
                    showShortToast("验证失败！");
                    return;
                }
                AccountCache.getInstance().clearLogin();
                // The code comes from the request data set when sending, while the number is still
                // read from the field now.
                String verifyCode = (String) request.getData();
                String mobile = mobileEdit.getText().toString();
                AccountCache cache = AccountCache.getInstance();
                if (AccountCache.mobileInfo == null || AccountCache.mobileInfo.length < 2) {
                    AccountCache.mobileInfo = new String[2];
                }
                AccountCache.mobileInfo[0] = mobile;
                AccountCache.mobileInfo[1] = verifyCode;
                cache.save(43);
                showModifySuccessDialog();
                return;
            }
        }
    }

    @Override
    public final boolean onHeaderClick(View view) {
        // Tag 0 closes the screen; the method returns false in every case.
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.title = "修改手机号";
        // Sets the title, header flags and this screen as the click listener, so header taps reach
        // onHeaderClick.
        config.flags = 40;
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace mLF) {
        super.changeLookFace(mLF);
        // Re-skins the header along with the base screen whenever the look changes.
        this.header.changeLookFace();
    }
}
