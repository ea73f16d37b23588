/*
 * Changes one of the logged-in account's passwords. init picks the kind from the "type" extra and
 * shows the account read-only, and submit checks the three inputs with checkInput and sends the
 * change request. handleResponse matches the reply to changeRequest, clears the inputs either way,
 * and on success sets result 1 and shows the server's message or a default one.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 修改密码: the account logged in changes one of its passwords. Extra "type" names which:
 * 0 交易密码, 1 资金密码, 2 认证口令, 3 通讯密码. The old password, the new one and its repeat are
 * checked here (all filled in, the two new ones equal, the new one not the old one) before the
 * request goes out; a success closes the screen with result 1 so the menu that opened it can close
 * too. The authentication password goes by the server's request of its own (13070, like
 * trade.AuthenticationPass), the others by request {@value #PROTOCOL_CHANGE_PASSWORD} with the
 * kind of password in field 1209.
 */
public class AccountPass extends DelegateBaseActivity
        implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    public static final String PROTOCOL_CHANGE_PASSWORD = "11118";
    public static final String PROTOCOL_CHANGE_AUTHENTICATION = "13070";
    /**
     * Screen titles indexed by type, so type must stay within 0..3; init resets anything outside
     * that to 0.
     */
    private static final String[] TITLES = {"修改交易密码", "修改资金密码", "修改认证口令", "修改通讯密码"};

    private int type;
    private EditText oldInput;
    private EditText newInput;
    private EditText confirmInput;
    private TradeRequest2 changeRequest;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        type = extras == null ? 0 : extras.getInt("type", 0);
        // Guards the TITLES lookup in configureHeader; for example type 5 or -1 becomes 0, the
        // trade password.
        if (type < 0 || type >= TITLES.length) {
            type = 0;
        }
        setContentView(R.layout.trade_authenticationpass);
        DzhHeader header = (DzhHeader) findViewById(R.id.header);
        header.setup(this, this);
        EditText accountInput = (EditText) findViewById(R.id.et_account);
        // Shows TradeConstants.value1 when it is set, otherwise the current account; the field is
        // only for display.
        accountInput.setText(TradeConstants.value1 != null ? TradeConstants.value1 : TradeConstants.currentAccount);
        accountInput.setFocusable(false);
        oldInput = (EditText) findViewById(R.id.et_old_authentication);
        newInput = (EditText) findViewById(R.id.et_new_authentication);
        confirmInput = (EditText) findViewById(R.id.et_confirm);
        // Masks all three inputs as passwords, whatever the layout declares.
        int password = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        oldInput.setInputType(password);
        newInput.setInputType(password);
        confirmInput.setInputType(password);
        Button button = (Button) findViewById(R.id.btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /** The message of the first thing wrong with the input, or null when it can be sent. */
    static String checkInput(String oldPwd, String newPwd, String confirm) {
        // Checks in a fixed order and reports only the first failure: for example old "a", new
        // "b", confirm "c" gives the mismatch message, while old "a" with new and confirm both "a"
        // gives the same-as-old message.
        if (oldPwd.length() == 0) {
            return "没有填写“旧的密码”！";
        } else if (newPwd.length() == 0) {
            return "没有填写“新的密码”！";
        } else if (confirm.length() == 0) {
            return "没有填写“确认密码”！";
        } else if (!newPwd.equals(confirm)) {
            return "“确认密码”与“新的密码”填写不一致！";
        } else if (newPwd.equals(oldPwd)) {
            return "“旧的密码”与“新的密码”一致！";
        }
        return null;
    }

    void submit() {
        String oldPwd = oldInput.getText().toString();
        String newPwd = newInput.getText().toString();
        String error = checkInput(oldPwd, newPwd, confirmInput.getText().toString());
        if (error != null) {
            showShortToast(error);
            return;
        }
        TradeResult request;
        // Type 2 uses its own request and sends no 1209; the other types share one request with
        // the type itself (0, 1 or 3) in field 1209.
        if (type == 2) {
            request = TradeSession.createRequest(PROTOCOL_CHANGE_AUTHENTICATION);
        } else {
            request = TradeSession.createRequest(PROTOCOL_CHANGE_PASSWORD).put("1209", type);
        }
        // Both requests carry the old password as 1324 and the new one as 1208; the repeat is only
        // checked on the device.
        request.put("1324", oldPwd).put("1208", newPwd);
        changeRequest = new TradeRequest2(new Packet2[]{new Packet2(request.toBytes())});
        registRequestListener(changeRequest);
        sendRequest(changeRequest, true);
    }

    @Override
    public void handleResponse(RequestHandle request, Response response) {
        super.handleResponse(request, response);
        if (request != changeRequest || !(response instanceof TradeResponse2)) {
            return;
        }
        Packet2 packet = ((TradeResponse2) response).packet;
        if (!Packet2.checkConnected(packet, this)) {
            return;
        }
        TradeResult result = TradeResult.parse(packet.payload);
        // The inputs are emptied on failure too, so a retry starts from blank fields.
        oldInput.setText("");
        newInput.setText("");
        confirmInput.setText("");
        if (result.isSuccess()) {
            // Result 1 lets the screen that opened this one know the change went through.
            setResult(1);
            // Field 1208 of the first row is read as the server's message; when it is absent or
            // empty the default text is shown.
            String message = result.getString(0, "1208");
            showMessage(message == null || message.length() == 0 ? "密码修改成功。" : message, true);
        } else {
            // A failure shows the error text from field 21009.
            promptTrade(result.getString("21009"));
        }
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = DzhHeader.FLAG_LEFT_BACK | DzhHeader.FLAG_TITLE;
        config.title = TITLES[type];
        config.clickListener = this;
    }

    @Override
    public boolean onHeaderClick(View view) {
        // Only the left back button is handled here; other header clicks return false for default
        // handling.
        if (view.getTag() instanceof Integer && (Integer) view.getTag() == DzhHeader.TAG_LEFT) {
            finish();
            return true;
        }
        return false;
    }
}
