/*
 * Changes the trade authentication password. The screen shows the current account masked and
 * read-only, validates three masked inputs locally, and sends a single change request. The click
 * handler builds the request, keeps it in pendingRequest, registers this activity as its listener
 * and sends it. The result then arrives through handleResponse, handleTimeout or netException.
 * currentState is static, so all instances share it. Together with the UPDATE_FORCE extra it
 * decides whether leaving the screen tears down the trade session and returns to login.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 交易认证口令修改
 */
public class AuthenticationPass extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private EditText accountInput;
    EditText oldPwdInput; // 旧密码显示
    EditText newPwdInput; // 新密码显示
    EditText confirmPwdInput; // 确认密码
    /**
     * These state values are public, static and not final, so other classes can read or reassign
     * them, and currentState keeps its value across instances of this screen.
     */
    public static int STATE_NORMAL = 0;
    public static int STATE_PENDING = 1;
    public static int STATE_DONE = 2;
    public static int currentState = STATE_NORMAL;
    private DzhHeader header;
    /**
     * Set from the intent extra UPDATE_FORCE, defaulting to false; it only matters in
     * onBackPressed.
     */
    private boolean updateForce = false;
    TradeRequest2 pendingRequest = null;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_authenticationpass); // 设置布局

        // getExtras returns null when the intent carries no extras, so the guard keeps updateForce
        // false in that case.
        if (getIntent().getExtras() != null) {
            updateForce = getIntent().getExtras().getBoolean("UPDATE_FORCE", false);
        }
        accountInput = (EditText) findViewById(R.id.et_account);
        oldPwdInput = (EditText) findViewById(R.id.et_old_authentication);
        // The text class with the password variation masks the old password; the same value is
        // used for the other two fields.
        oldPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPwdInput = (EditText) findViewById(R.id.et_new_authentication);
        newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPwdInput = (EditText) findViewById(R.id.et_confirm);
        confirmPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // The account is masked for display, and setFocusable(false) stops the user from editing
        // it.
        accountInput.setText(NumberUtils.maskString(Functions.nonNull(TradeConstants.currentAccount))); // 获取交易帐号
        accountInput.setFocusable(false);

        Button btn = (Button) findViewById(R.id.btn);
        header = (DzhHeader) findViewById(R.id.header);
        header.setup(this, this);

        //确认按钮
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, and the first one that fails shows a toast and sends
                // nothing. For example, new "abc" with confirm "abd" passes the three empty checks
                // and stops at the mismatch. A new password equal to the old one is also rejected.
                if (oldPwdInput.getText().toString().length() == 0) {
                    showToast("  没有填写“旧的密码”！");
                    return;
                } else if (newPwdInput.getText().toString().length() == 0) {
                    showToast("  没有填写“新的密码”！");
                    return;
                } else if (confirmPwdInput.getText().toString().length() == 0) {
                    showToast("  没有填写“确认密码”！");
                    return;
                } else if (!newPwdInput.getText().toString().equals(confirmPwdInput.getText().toString())) {
                    showToast("  “确认密码”与“新的密码”填写不一致！");
                    return;
                } else if (newPwdInput.getText().toString().equals(oldPwdInput.getText().toString())) {
                    showToast("  “旧的密码”与“新的密码”一致！");
                    return;
                }
                showToast("　　委托请求提交中，请稍候……");
                // The arguments go in as (new, old), matching the parameter order of
                // getTradeRequest_ChangePwd.
                AuthenticationPass.this.pendingRequest = getTradeRequest_ChangePwd(newPwdInput.getText()
                        .toString(), oldPwdInput.getText().toString());
                AuthenticationPass.this.pendingRequest.setListener(AuthenticationPass.this);
                sendRequest(AuthenticationPass.this.pendingRequest, true);
            }
        });
    }


    /**
     * Builds the request keyed "13070" from TradeSession. It puts the old password under "1324"
     * and the new one under "1208", serialises the result and wraps the bytes in a single Packet2
     * inside a TradeRequest2.
     */
    private TradeRequest2 getTradeRequest_ChangePwd(String strPwd2, String strPwdEithor) {
        TradeResult tradeResult = TradeSession.createRequest("13070")
                .addParam("1324", strPwdEithor)
                .addParam("1208", strPwd2);

        Packet2[] packets = {new Packet2(tradeResult.toBytes())};
        return new TradeRequest2(packets);
    }

    /**
     * 显示提示框
     *
     */
    public final void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        // The toast is centred on screen with zero x and y offsets.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    /**
     * 处理交易密码修改返回数据
     */
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);

        // A missing packet means no reply data. The user is asked to retry, and the typed fields
        // are kept.
        Packet2 packet = ((TradeResponse2) response).packet;
        if (packet == null) {
            showToast("　　连接失败，请重试!");
            return;
        }
        // The payload is parsed only when checkConnected accepts the packet; otherwise this method
        // does nothing further.
        if (Packet2.checkConnected(packet, AppContext.getInstance().getContext())) {
            TradeResult tradeResult = TradeResult.parse(packet.payload);

            // The fields are cleared on both success and failure, so a rejected attempt needs all
            // three values typed again.
            oldPwdInput.setText("");  // 清空被填写的数据
            newPwdInput.setText("");  // 清空被填写的数据
            confirmPwdInput.setText(""); // 清空被填写的数据
            if (tradeResult.isSuccess()) {
                // The success text is read from field "1208" of the reply, and a failure's text
                // comes from "21009".
                String errMsg = tradeResult.getValue("1208"); // 获取返回的提示信息
                promptTrade(errMsg); // 弹出提示框
                // Resetting to STATE_NORMAL means a later back press no longer clears the session,
                // even on a forced update.
                currentState = STATE_NORMAL;
            } else {
                String errString = tradeResult.getValue("21009");
                promptTrade(errString); // 弹出的错误提示
            }
        }
    }

    public void handleTimeout(RequestHandle requestHandle) {
        super.handleTimeout(requestHandle);
        // Timeouts and network exceptions each show the network error dialog, with codes 1 and 9
        // respectively. Neither changes currentState or the inputs.
        showNetErrorDialog(1);
    }

    public void netException(RequestHandle requestHandle, Exception exception) {
        super.netException(requestHandle, exception);
        showNetErrorDialog(9);
    }

    @Override
    public void onBackPressed() {
        // The session is torn down only when the screen was opened with UPDATE_FORCE true and the
        // shared state is not STATE_NORMAL. In that case the session is cleared, the login manager
        // is reset and the user is sent to login. finish runs either way.
        if (updateForce && currentState != STATE_NORMAL) {
            TradeSession.clearSession();
            AccountLoginManager.getInstance().reset();
            TradeSession.backToLogin(this);
        }
        finish();
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.title = getString(R.string.TradeAuthenticationPass);
        config.flags = 40;
        config.clickListener = this;
    }


    @Override
    public final void setHeader(DzhHeader header) {
    }


    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        header.refreshLookFace();
    }

    @Override
    public final boolean onHeaderClick(View view) {
        switch (((Integer) view.getTag()).intValue()) {
            case 0:
                // The header's tag 0 goes through onBackPressed, so the forced-logout rule applies
                // to header back and the system back key alike.
                onBackPressed();
                break;
            default:
                break;
        }
        return false;
    }
}
