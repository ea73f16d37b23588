/*
 * Runs the SMS one-time-code step of a trade-account login: it asks the server to send a code to a
 * phone number, checks the code the user types, and on success caches the account, starts a
 * stock-list sync and hands off to the trade module. init reads the intent extras, builds the
 * resend countdown and, if the local rate limit allows, sends the first code. Finishing the code
 * boxes calls a(), which verifies. Sending and verifying both pass through ensureSession, which
 * opens a session first when no current account exists and replays the action from its callback. A
 * per-phone preference record "phone,count,timestamp" limits resends and is removed after a
 * successful verify.
 */
package com.android.dazhihui.ui.delegate.screen.jzlogin;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.account.AccountInfo;
import com.android.dazhihui.ui.delegate.screen.MobileLogin;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.mall.MallManager;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupCallback;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupManager;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.VoiceCodeDialog;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PreferenceStore;
import com.android.dazhihui.util.StockNavigator;
import com.jyn.vcview.VerificationCodeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * 交易账号动态密码登录页
 */
public class MobileVerifyJz extends BaseActivity implements View.OnClickListener, VerificationCodeView.a_2 {

    private VerificationCodeView codeView;
    private ImageView backButton;
    private ImageView closeButton;

    private TextView smsTipText;
    private TextView wrongTipText;
    TextView resendText;
    private TextView questionText;

    private String phone;
    private String smsCode;

    /**
     * Entry mode from the extras. 3 skips the trade-module hand-off after a successful verify; any
     * other value is passed on as entrust_mode.
     */
    private int type = 0;
    private int shShzType;
    private boolean xcLoginProcedure;

    private String gotoFlag;  //从积账号登录中处理事件  跳转到哪个文件
    /**
     * When non-empty, success enters trade directly instead of opening the trade module.
     */
    private String data;

    //输错了验证码
    private boolean codeError = false;

    /**
     * Kept so handleResponse can match replies by reference. Each send replaces the field, so a
     * reply to an earlier request matches neither branch and is ignored.
     */
    private TradeRequest2 sendCodeRequest = null;
    private TradeRequest2 verifyRequest = null;

    /**
     * Set to null in onDestroy; the session callback checks for null so it does nothing once the
     * screen is gone.
     */
    Handler handler;
    /**
     * Remaining countdown in milliseconds. Each tick lowers it by countdownStepMillis, and
     * resetResendButton restores it to 60 s.
     */
    int countdownMillis = 60 * 1000;
    int countdownStepMillis = 1000;
    private Runnable countdownTask;

    public void startCountdown() {
        // Posts the first tick with no delay, so the text switches to the disabled countdown at
        // once; the task then reposts itself every countdownStepMillis.
        handler.postDelayed(countdownTask, 0);
    }

    public void resetResendButton() {
        // Cancels any pending tick before restoring the counter, so a stale tick cannot disable
        // the button again.
        handler.removeCallbacks(countdownTask);
        countdownMillis = 60 * 1000;
        resendText.setTextColor(0xff487fe6);
        resendText.setText("重新发送");
        resendText.setEnabled(true);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.mobile_verify_jz);
        codeView = (VerificationCodeView)findViewById(R.id.verify_code);
        backButton = (ImageView)findViewById(R.id.img_back);
        closeButton = (ImageView)findViewById(R.id.img_close);
        smsTipText = (TextView)findViewById(R.id.tv_sms_tip);
        wrongTipText = (TextView)findViewById(R.id.tv_wrong_tip);
        resendText = (TextView)findViewById(R.id.tv_resend);
        questionText = (TextView)findViewById(R.id.tv_getQuestion);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        resendText.setOnClickListener(this);
        questionText.setOnClickListener(this);


        // Extras are optional; without them phone stays null and type stays 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            phone = bundle.getString("phone");
            type = bundle.getInt("type", 0);
            gotoFlag = bundle.getString("gotoFlag");
            xcLoginProcedure = bundle.getBoolean("xcLoginProcedure");
            shShzType = bundle.getInt("sh_sz_type", 0);
            data = bundle.getString("data");
        }
        if (!TextUtils.isEmpty(phone)) {
            smsTipText.setText("短信验证码已发送至   " + phone);
        }

        handler = new Handler();
        countdownTask = new Runnable() {
            @Override
            public void run() {
                // Trace: with 60000 left the text shows 60 and the counter drops to 59000. The
                // last value shown is 1. The tick after that finds 0 and resets the button, so the
                // link reopens about 61 s after the start.
                if (countdownMillis > 0) {
                    resendText.setText(countdownMillis / 1000 + "秒后重新发送");
                    resendText.setTextColor(0xff999999);
                    resendText.setEnabled(false);
                    handler.postDelayed(this, countdownStepMillis);
                    countdownMillis -= countdownStepMillis;
                } else {
                    resetResendButton();
                }
            }
        };

        codeView.setOnCodeFinishListener(this);
        // Puts the cursor in the first code box.
        codeView.getChildAt(0).requestFocus();
        // The first code is sent only if the local limit allows; otherwise the resend link is
        // enabled right away.
        if (checkResendLimit()) {
            resendCode();
        } else {
            resetResendButton();
        }

    }

    /**
     * Called when the user edits the code again. It restores the normal box backgrounds only while
     * an error is shown, so the loop runs once per failed verify.
     */
    @Override
    public void c() {
        //重新输入时清除错误状态
        if (codeError) {
            for (int i = 0; i < codeView.getChildCount(); i++) {
                codeView.getChildAt(i).setBackgroundResource(R.drawable.et_login_code);
            }
            wrongTipText.setVisibility(View.GONE);
            codeError = false;
        }
    }

    @Override
    public void a(String code) {
        //验证码输入完成
        this.smsCode = code;
        // ensureSession returns true when it had to start a session, and its callback then runs
        // verifySmsCode, so the call is skipped here to avoid verifying twice.
        if (!ensureSession(1)) {
            verifySmsCode();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                //返回
                finish();
                break;
            case R.id.img_close:
                // Close reports result 1, the same as a successful verify; back finishes without
                // setting a result.
                setResult(1);
                finish();
                break;
            case R.id.tv_resend:
                //重新发送
                if (checkResendLimit()) {
                    resendCode();
                }
                break;
            case R.id.tv_getQuestion:
                StockNavigator.openUrl(this, " https://sms.broker.example/sysstatic/sms-info", null);
                break;
        }
    }

    /**
     * Decides whether another SMS may be sent, reading the stored record but not writing it
     * (sendSmsCode writes it). If Functions.timeDiff between now and the stored time is under
     * 2000, the stored count goes up by one; otherwise counting restarts at 1. Example: a stored 2
     * inside the window gives 3, which opens the voice-code dialog instead of sending. A stored 4
     * gives 5, which shows the too-frequent dialog. Both cases return false.
     */
    private boolean checkResendLimit() {
        String format = "yyyyMMddHHmmss";
        //0. 检查本地是否存过手机号发验证码的时间和次数
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = new Date(System.currentTimeMillis());
        String str = sdf.format(date);

        int times = 0;
        String temp = PreferenceStore.getInstance(this).getString(phone);
        if (!TextUtils.isEmpty(temp)) {
            String[] history = temp.split(",");
            // Assumes the record has three comma-separated fields, as written by sendSmsCode.
            long gap = Functions.timeDiff(str, history[2]);
            if (gap < 2000) {
                times = Functions.toInt(history[1]);
                times++;
                if (times == 5) {
                    BaseDialog dialog = new BaseDialog();
                    dialog.content = "您的操作太频繁，如需帮助，请拨打客服电话： 00000 .";
                    dialog.setCancelable(false);
                    dialog.setConfirmButton("确定", null);
                    dialog.showIfAttached(this);
                    return false;
                }
            } else {
                times = 1;
            }
        } else {
            times = 1;
        }
        // Counts 3 and 4 send the user to the voice-code dialog, which gets the phone number,
        // instead of sending another SMS.
        if (times >= 3 && times < 5) {
            //弹出验证对话框
            VoiceCodeDialog dialog = new VoiceCodeDialog();
            dialog.setCancelable(false);
            dialog.phoneNumber = this.phone;
            dialog.showForActivity(this);
            return false;
        }

        return true;
    }

    private void resendCode() {
        // Starts the countdown and sends only when a session already exists; otherwise the
        // ensureSession callback does both.
        if (!ensureSession(0)) {
            startCountdown();
            sendSmsCode();
        }
    }

    /**
     * action 0 means send a code and 1 means verify. The return value re-reads the current account
     * after the session request is issued, and callers take true to mean the callback will run the
     * action. The loading dialog stays up until the callback succeeds or fails.
     */
    private boolean ensureSession(final int action) {
        if (AccountInfo.getCurrent() == null) {
            getLoadingDialog().show();
            AccountLoginManager.getInstance().establishSession(new AccountLoginManager.SessionCallback() {
                @Override
                public void onSuccess() {
                    // handler is null only after onDestroy, so no request is sent for a closed
                    // screen.
                    if (handler == null) {
                        return;
                    }
                    if (action == 0) {
                        startCountdown();
                        sendSmsCode();
                    } else if (action == 1) {
                        verifySmsCode();
                    }
                    getLoadingDialog().dismiss();
                }

                @Override
                public void onFailure() {
                    getLoadingDialog().dismiss();
                }
            }, false);
        }
        return AccountInfo.getCurrent() == null;
    }

    /**
     * Updates the record before sending. It uses the same 2000 window as checkResendLimit but also
     * requires the stored phone to match. Example: a record "p,2,t" inside the window becomes
     * "p,3,now", and outside it becomes "p,1,now".
     */
    private void sendSmsCode() {
        //1. 更新本地的手机号发验证码的时间和次数
        String format = "yyyyMMddHHmmss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = new Date(System.currentTimeMillis());
        String str = sdf.format(date);
        int times = 1;
        String temp = PreferenceStore.getInstance(this).getString(phone);
        if (!TextUtils.isEmpty(temp)) {
            String[] history = temp.split(",");
            long gap = Functions.timeDiff(str, history[2]);
            if (gap < 2000 && phone.equals(history[0])) {
                times = Functions.toInt(history[1]);
                times++;

            }
        }

        temp = phone + "," + times + "," + str;
        PreferenceStore.getInstance(this).putString(phone, temp);

        //2. 向服务器发送发往该手机号的短信验证码
        TradeResult send = new TradeResult("13028").put("2002", phone).put("1205", "13").put("1750", com.android.dazhihui.ui.delegate.model.TradeSession.getDeviceId());
        // The request is wrapped as a single packet of type 172, the same wrapping verifySmsCode
        // uses.
        Packet2[] send2 = {new Packet2(172, send.build())};
        sendCodeRequest = new TradeRequest2(send2);
        registRequestListener(sendCodeRequest);
        sendRequest(sendCodeRequest);
    }

    private void verifySmsCode() {
        //2. 向服务器校验验证码
        TradeResult send = new TradeResult("13016").put("2002", phone).put("2007", smsCode).put("1750", com.android.dazhihui.ui.delegate.model.TradeSession.getDeviceId()).put("3904", com.android.dazhihui.ui.delegate.model.TradeSession.getClientKey());
        Packet2[] send2 = {new Packet2(172, send.build())};
        verifyRequest = new TradeRequest2(send2);
        // The typed code rides on the request; handleResponse reads it back through getData and
        // caches it as the second account entry.
        verifyRequest.data = smsCode;
        registRequestListener(verifyRequest);
        sendRequest(verifyRequest);
        // The dialog is dismissed by the verify reply or by handleTimeout.
        getLoadingDialog().show();
    }

    @Override
    public void handleResponse(RequestHandle httpRequest, Response response) {
        super.handleResponse(httpRequest, response);
        if (httpRequest == sendCodeRequest) {
            // The cast assumes both tracked requests are TradeRequest2, whose replies are
            // TradeResponse2.
            Packet2 pkt = ((TradeResponse2)response).packet;
            // A packet is parsed only after Packet2.checkConnected passes.
            if (Packet2.checkConnected(pkt, this)) {
                TradeResult tr = TradeResult.parse(pkt.payload);
                if (tr.isSuccess()) {
                    Toast.makeText(this, "短信已发送,请查收密钥。", Toast.LENGTH_LONG).show();
                } else { //  服务端返回错误信息
                    // A failed send only clears the trade result; the countdown keeps running, so
                    // the user waits before resending.
                    com.android.dazhihui.ui.delegate.model.TradeSession.clearTradeResult(null );
                }
            }
        } else if (httpRequest == verifyRequest) {
            // Dismissed before any checks, so the dialog closes on every verify reply.
            getLoadingDialog().dismiss();
            Packet2 pkt2 = ((TradeResponse2)response).packet;
            if (Packet2.checkConnected(pkt2, this)) {
                TradeResult tr = TradeResult.parse(pkt2.payload);
                // On failure the boxes turn red and codeError is set, so the next edit (c())
                // restores them. Returning here keeps the screen open for another try.
                if (!tr.isSuccess()) {
                    //  服务端返回错误信息
                    com.android.dazhihui.ui.delegate.model.TradeSession.clearTradeResult(null);

                    for (int i = 0; i < codeView.getChildCount(); i++) {
                        codeView.getChildAt(i).setBackgroundResource(R.drawable.shape_error_jz);
                    }
                    wrongTipText.setVisibility(View.VISIBLE);
                    codeError = true;
                    return;

                } else {
                    showShortToast(Functions.toDisplayText(tr.getString("1208").trim()));
                    String clientKey = (String) httpRequest.getData();

                    //缓存账号
                    String account = this.phone;
                    AccountCache accountCache = AccountCache.getInstance();
                    // The cache holds [account, key]. A missing or short array is replaced. A
                    // cached account that differs from this phone clears session state before it
                    // is overwritten.
                    if (AccountCache.cachedAccount == null || AccountCache.cachedAccount.length < 2) {
                        AccountCache.cachedAccount = new String[2];
                    } else {
                        if (!account.equals(AccountCache.cachedAccount[0])) {
                            com.android.dazhihui.ui.delegate.model.TradeSession.clearSessionState();
                        }
                    }
                    AccountCache.cachedAccount[0] = account;
                    AccountCache.cachedAccount[1] = clientKey;

                    accountCache.saveData(43);
                    com.android.dazhihui.ui.delegate.model.TradeSession.saveLoginState(this);

                    // Sync is picked by config: a full reset, a grouped query through
                    // SelfGroupManager, or the union sync otherwise.
                    if (AppConfig.isXiangcaiSelfStockMode()) {
                        AppConfig2.getInstance().resetAll();
                    } else if (AppConfig.isSelfGrouping()) {
                        SelfGroupManager.Holder.getInstance().queryGroups(new SelfGroupCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                //查询所有自选股
                                SelfGroupManager manager = SelfGroupManager.Holder.getInstance();
                                Vector browseStockCodes = manager.stockManager.getBrowseStockCodeVector(0, 4);
                                int size = SelfSelectedStockManager.getInstance().getRealSelfStockVecByShallowCopy().size();
                                // With no self-selected or recently browsed stocks there is
                                // nothing to send, and any earlier pendingRequest is dropped.
                                if (size <= 0 && (browseStockCodes == null || browseStockCodes.size() <= 0)) {
                                    manager.pendingRequest = null;
                                    return;
                                }

                                List<PacketWriter> packetWriters = new ArrayList<>();
                                // 自选股每50个一组分包请求
                                if (size > 0) {
                                    int start = 0;
                                    while (true) {
                                        PacketWriter writer = new PacketWriter(2990);
                                        writer.writeShort(107);
                                        writer.writeInt(536904185);
                                        writer.writeStringVector(manager.stockManager.getRealSelfStockCodeVector(start, start + 50 - 1));
                                        writer.label = "2955-107-自选-我的自选-index=" + start + " total=" + size;
                                        packetWriters.add(writer);
                                        if (start + 50 >= size) {
                                            break;
                                        }
                                        start += 50;
                                    }
                                }

                                // Recently browsed codes follow as one extra packet after the
                                // batches.
                                if (browseStockCodes != null && browseStockCodes.size() > 0) {
                                    PacketWriter writer = new PacketWriter(2990);
                                    writer.writeShort(106);
                                    writer.writeInt(536904185);
                                    writer.writeStringVector(browseStockCodes);
                                    writer.label = "2955-106-自选-最新浏览-" + browseStockCodes;
                                    packetWriters.add(writer);
                                }

                                // All packets travel in one PacketRequest kept on the manager,
                                // which is also its data.
                                manager.pendingRequest = new PacketRequest();
                                manager.pendingRequest.label = "2955--自选--自动包 NioRequest";
                                manager.pendingRequest.setMode(PacketRequest.SendMode.UNSET);
                                manager.pendingRequest.setData(manager);
                                manager.pendingRequest.setPacketList(packetWriters);
                                NetworkManager.getInstance().send(manager.pendingRequest);
                            }
                        });
                    } else {
                        AppState.getInstance().stockSyncHelper.autoSyncSelectedStks_3003_Union();
                    }
                }

                // Reached only after a successful verify, since failure returns above. Type 3
                // skips the hand-off but still clears the pending flag and the record and
                // finishes.
                if (type != 3) {
                    Bundle bundle;
                    // Reuses any bundle already in MallManager, so its other keys survive while
                    // the keys below are overwritten.
                    if (MallManager.getInstance().navBundle != null) {
                        bundle = MallManager.getInstance().navBundle;
                    } else {
                        bundle = new Bundle();
                    }
                    bundle.putBoolean("accobool", false);
                    if (gotoFlag != null) {
                        bundle.putString("gotoFlag", gotoFlag);
                    }
                    bundle.putBoolean("xcLoginProcedure", xcLoginProcedure);
                    bundle.putInt("sh_sz_type", shShzType);
                    bundle.putString("data", data);
                    bundle.putInt("entrust_mode", type);

                    TradeLogin.isTradeAutoLogin = false;
                    MallManager.getInstance().navBundle = bundle;
                    //data为空且gotoFlag不是jz_special_no_deal时打开交易模块
                    //否则直接进入
                    if (TextUtils.isEmpty(data) && !"jz_special_no_deal".equals(bundle.getString("gotoFlag"))) {
                        com.android.dazhihui.ui.delegate.model.TradeSession.openTradeModule(this, type);
                    } else {
                        com.android.dazhihui.ui.delegate.model.TradeSession.enterTradeDirect(type);
                    }
                    com.android.dazhihui.ui.delegate.model.TradeSession.onLoginComplete();

                    // Clears login-manager state now that the session has been handed to the trade
                    // module.
                    AccountLoginManager.getInstance().reset();
                    AccountLoginManager.getInstance().clearCache();

                    AccountCache.savedLoginInfo = null;
                    AccountCache.getInstance().saveData(39);
                }
                MobileLogin.isLoginPending = false;
                //清除验证码的发送记录
                PreferenceStore.getInstance(this).preferences.edit().remove(this.phone).commit();
                this.setResult(1);
                finish();
            }
        }
    }

    /**
     * Only a verify timeout dismisses the loading dialog; a send timeout leaves the countdown
     * running.
     */
    @Override
    public void handleTimeout(RequestHandle httpRequest) {
        super.handleTimeout(httpRequest);
        if (httpRequest == verifyRequest) {
            getLoadingDialog().dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending tick and clearing handler stops the countdown and makes any later
        // session callback return early.
        handler.removeCallbacks(countdownTask);
        handler = null;
        countdownTask = null;
    }

}
