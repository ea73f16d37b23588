/*
 * Shows a modal dialog that asks for an SMS code sent to a phone number, runs a 60-second
 * countdown on its resend button, and sends two kinds of trade request: type "1" asks for a code
 * and type "2" submits the typed code. showDialog builds the Handler and countdown task once,
 * creates a new dialog on every call, wires its resend, confirm and cancel buttons, then starts
 * the countdown and sends the first type "1" request. Each request registers this object as
 * listener and stores a boolean on the request, so handleResponse can tell the two replies apart.
 * A send reply stores serialNo and token. A verify reply hands both to the callback.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.Dialogs;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

/**
 * 手机验证
 */
public final class PhoneVerifier implements ResponseListener {
    /**
     * Countdown length; remainingMs is reset to this each time the dialog opens and when the
     * countdown runs out.
     */
    private final int timeoutMs = 60000; // 倒计时时间，单位毫秒
    int remainingMs = timeoutMs;         // 剩余时间
    /**
     * Step per tick: 60000 ms in 1000 ms steps shows "60'" down to "1'", and the button is
     * re-enabled on the tick after that.
     */
    int tickMs = 1000;                   // 时间单位
    Handler handler;
    Runnable countdownTask;
    String account;
    String phone;
    String presetPhone;
    VerifyCallback callback;
    private TradeRequest2 request = null;
    PhoneVerifyDialog dialog;
    /**
     * Value the send reply returns under key 6225; cleared before every new send and, under flag
     * 8657, compared locally with the typed code.
     */
    String serialNo;
    /**
     * Taken from the send reply under key 1273 and passed with serialNo to onSuccess.
     */
    private String token;

    public PhoneVerifier() {
    }

    /**
     * Leaves presetPhone and callback null; they are package-visible fields.
     */
    public PhoneVerifier(String account, String phone) {
        this.account = account;
        this.phone = phone;
    }

    /**
     * 显示对话框
     */
    public final void showDialog() {
        //倒计时句柄
        if (handler == null) {
            // new Handler() binds to the calling thread's Looper, so showDialog must run on a
            // thread that has one.
            handler = new Handler();
        }
        //倒计时任务，控制更新按钮样式
        if (countdownTask == null) {
            // The task is built once and reused, so removeCallbacks can find ticks posted by an
            // earlier dialog.
            countdownTask = new Runnable() {
                @Override
                public final void run() {
                    if (remainingMs > 0) { //倒计时中
                        // Integer division gives whole seconds, for example 59000 / 1000 = 59.
                        dialog.updateResendButton(R.drawable.btn_gray_gray, -5658199, false, "请稍候" + remainingMs / 1000 + "'");
                        // The next tick is posted before the decrement, so the label shows the
                        // value from before subtracting.
                        handler.postDelayed(countdownTask, tickMs);
                        remainingMs -= tickMs;
                    } else { //倒计时完毕
                        handler.removeCallbacks(countdownTask);
                        // Reset so that the next startCountdown runs the full 60 seconds.
                        remainingMs = timeoutMs;
                        dialog.updateResendButton(R.drawable.btn_white_white, -12563843, true, "重新发送");
                    }
                }
            };
        }
        // Cancels any tick still pending from an earlier dialog; the task reads the dialog field,
        // so after the next line it updates the new dialog.
        handler.removeCallbacks(countdownTask);
        remainingMs = timeoutMs;
        dialog = new PhoneVerifyDialog();
        dialog.setTitle("手机号验证");
        dialog.showInput = true;
        //初始化提示文字
        if (AppConfig.getFlag() == 8635) {
            //判断预留手机号是否为空
            if (presetPhone == null || presetPhone.length() == 0) {
                // Under flag 8635 the text is the preset phone exactly as given, or a notice when
                // it is empty; otherwise the bound phone is shown formatted.
                dialog.content = "短信验证码将发送至您开户时预留的手机号，请及时查收。";
            } else {
                dialog.content = presetPhone;
            }
        } else {
            //判断当前绑定手机号是否为空
            if (TextUtils.isEmpty(phone)) {
                dialog.content = "您当前绑定的手机号码";
            } else {
                dialog.content = "您当前绑定的手机号码为：" + Functions.formatPhone(phone);
            }
        }
        // Resend does nothing but a toast while offline; otherwise it restarts the countdown and
        // sends type "1", which clears the old serialNo and token.
        dialog.resendListener = new BaseDialog.DialogListener() {
            @Override
            public final void onListener() {
                if (!NetworkManager.getInstance().connected) {
                    Toast.makeText(AppContext.getInstance().getCurrentActivity(), "网络不给力请重试！", Toast.LENGTH_LONG).show();
                    return;
                }
                //发送请求
                startCountdown();
                sendRequest("1");
            }
        };
        dialog.setConfirmButton("确认", new BaseDialog.DialogListener() {
            @Override
            public final void onListener() {
                // Under flag 8657 the typed code must equal serialNo before any verify request
                // goes out; on a mismatch the input is cleared and keepOpenOnce keeps the dialog
                // open.
                if (AppConfig.getFlag() == 8657) {
                    if (dialog.inputText == null || !dialog.inputText.equals(serialNo)) {
                        if (dialog.inputView != null) {
                            dialog.inputView.setText("");
                        }
                        Dialogs.showToast("请输入正确的短信验证码。", AppContext.getInstance().getCurrentActivity());
                        dialog.keepOpenOnce();
                        return;
                    }
                }
                //发送请求
                sendRequest("2");
                // The dialog closes at once; the verify result only arrives later in
                // handleResponse.
                dialog.dismiss();
            }
        });
        dialog.setCancelButton("取消", new BaseDialog.DialogListener() {
            @Override
            public final void onListener() {
                // Cancel reports failure with a null message.
                callback.onFailure(null);
                dialog.dismiss();
            }
        });
        // Not cancelable, so the dialog closes only through its buttons or a server failure.
        dialog.setCancelable(false);
        dialog.showIfAttached(AppContext.getInstance().getCurrentActivity());
        // The first code is requested as soon as the dialog appears.
        startCountdown();
        sendRequest("1");
    }

    public final void startCountdown() {
        // A delay of zero makes the first label appear immediately.
        handler.postDelayed(countdownTask, 0);
    }

    /**
     * 发送请求
     * 
     * @param type 1发送验证码, 2校验验证码
     */
    final void sendRequest(String type) {
        // Clearing here stops a verify from reporting a serialNo or token left over from an
        // earlier send.
        if ("1".equals(type)) {
            serialNo = null;
            token = null;
        }
        TradeResult tr = TradeSession.newRequest("22014").put("1026", type).put("2315", "0").put("9006", "").put("1800", Functions.safeString(phone));
        boolean isVerify = false;
        if (type.equals("2")) {
            // 验证输入手机收到短信码
            tr.put("6225", dialog.inputText);
            // Stored as request data, which handleResponse reads back through h.getData() to know
            // which request replied.
            isVerify = true;
        }
        Packet2[] packets = new Packet2[] { new Packet2(tr.build()) };
        // Only the latest request is kept; handleResponse drops replies whose handle is not this
        // one.
        request = new TradeRequest2(packets);
        request.data = isVerify;
        request.setListener(this);
        NetworkManager.getInstance().send(request);
        // Each of the three listener methods below hides this loading dialog again.
        AppContext.getInstance().getCurrentActivity().getLoadingDialog().show();
    }

    @Override
    public final void handleResponse(RequestHandle h, Response r) {
        if (AppContext.getInstance().getCurrentActivity().getLoadingDialog().isShowing()) {
            AppContext.getInstance().getCurrentActivity().getLoadingDialog().dismiss();
        }
        Packet2 packet = ((TradeResponse2) r).packet;
        // When checkConnected fails, nothing further happens and the callback is not called.
        if (!Packet2.checkConnected(packet, AppContext.getInstance().getCurrentActivity())) {
            return;
        }
        TradeResult tr = TradeResult.parse(packet.payload);
        if (h == request) {
            boolean flag = (Boolean) h.getData();
            if (tr.isSuccess()) {
                if (!flag) {// 发送短信验证码
                    // Shows the server's message under key 1208 when it is non-empty, otherwise a
                    // default text.
                    if (!TextUtils.isEmpty(Functions.safeString(tr.getString(0, "1208")))) {
                        AppContext.getInstance().getCurrentActivity().showShortToast(Functions.safeString(tr.getString(0, "1208")));
                    } else {
                        AppContext.getInstance().getCurrentActivity().showShortToast("验证码已发指定手机");
                    }
                    serialNo = tr.getString(0, "6225");
                    // 1273 token
                    token = tr.getString(0, "1273");
                } else {// 验证短信验证码
                    if (callback != null) {
                        callback.onSuccess(serialNo, token);
                    }
                }
            } else {
                // A failure of either request closes the dialog and passes the message under key
                // 21009; with no callback set, the dialog stays open.
                if (callback != null) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    callback.onFailure(tr.getValue("21009"));
                }
            }
        }
    }

    @Override
    public final void netException(RequestHandle h, Exception e) {
        // A network error only hides the loading dialog; the callback is not told, and the user
        // can resend once the countdown ends.
        if (AppContext.getInstance().getCurrentActivity().getLoadingDialog().isShowing()) {
            AppContext.getInstance().getCurrentActivity().getLoadingDialog().dismiss();
        }
    }

    @Override
    public final void handleTimeout(RequestHandle h) {
        if (AppContext.getInstance().getCurrentActivity().getLoadingDialog().isShowing()) {
            AppContext.getInstance().getCurrentActivity().getLoadingDialog().dismiss();
        }
    }

    /**
     * 手机号验证回调
     */
    public interface VerifyCallback {
        /**
         * 成功
         *
         * @param serialNo
         * @param token
         */
        void onSuccess(String serialNo, String token);

        /**
         * Receives the server's failure message, or null when the user cancels.
         */
        void onFailure(String s);
    }
}
