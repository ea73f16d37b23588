/*
 * Checks an ordinary account and its trade password with the trade server before a margin
 * collateral business. submit checks the inputs and sends the request with the business type, and
 * handleResponse matches the reply to verifyRequest. On success it stores the account and password
 * in the static fields and sets verified for later screens. Only business type 24 then opens
 * MarginCreditChangeMain with this screen's extras; every success closes this screen.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 普通账户验证: before a margin business that moves collateral (extra "str1738" the business type,
 * e.g. "24" 授信额度变更), the user's ordinary account and its trade password are checked with the
 * trade server's account check ({@value #PROTOCOL_VERIFY}: 1016 account, 1030 password). On success
 * they are kept in {@link #account} / {@link #password} for the collateral requests, {@link #verified}
 * is set so the check is not asked again, and the business screen opens with this screen's extras.
 */
public class MarColVerify extends DelegateBaseActivity
        implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    public static final String PROTOCOL_VERIFY = "11100";
    /**
     * Process-wide state read by the collateral screens; nothing here resets it, so it stays set
     * until other code changes it.
     */
    public static boolean verified;
    public static String account;
    public static String password;

    private EditText accountInput;
    private EditText passwordInput;
    /**
     * The value of extra str1738, sent as field 1738 when present; null when the extra is missing.
     */
    private String businessType;
    private TradeRequest2 verifyRequest;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        businessType = extras == null ? null : extras.getString("str1738");
        setContentView(R.layout.margin_col_verify);
        DzhHeader header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        accountInput = (EditText) findViewById(R.id.editText1);
        passwordInput = (EditText) findViewById(R.id.editText2);
        Button button = (Button) findViewById(R.id.button1);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    void submit() {
        // The account is trimmed, but the password is sent as typed, spaces included.
        String accountText = accountInput.getText().toString().trim();
        String passwordText = passwordInput.getText().toString();
        if (accountText.length() == 0) {
            showShortToast("请输入普通账户");
            return;
        }
        if (passwordText.length() == 0) {
            showShortToast("请输入交易密码");
            return;
        }
        TradeResult request = TradeSession.createRequest(PROTOCOL_VERIFY).put("1016", accountText).put("1030", passwordText);
        // Without a business type the request goes out without field 1738.
        if (businessType != null) {
            request.put("1738", businessType);
        }
        verifyRequest = new TradeRequest2(new Packet2[]{new Packet2(request.toBytes())});
        registRequestListener(verifyRequest);
        sendRequest(verifyRequest, true);
    }

    @Override
    public void handleResponse(RequestHandle request, Response response) {
        super.handleResponse(request, response);
        if (request != verifyRequest || !(response instanceof TradeResponse2)) {
            return;
        }
        Packet2 packet = ((TradeResponse2) response).packet;
        if (!Packet2.checkConnected(packet, this)) {
            return;
        }
        TradeResult result = TradeResult.parse(packet.payload);
        if (!result.isSuccess()) {
            // A rejection clears only the password, leaving the account for a retry, and shows the
            // error text of field 21009.
            passwordInput.setText("");
            promptTrade(result.getString("21009"));
            return;
        }
        // Reads the inputs again when the reply arrives; the account is trimmed the same way as in
        // submit.
        account = accountInput.getText().toString().trim();
        password = passwordInput.getText().toString();
        verified = true;
        // Any other business type, or none, just closes this screen after the values are stored.
        if ("24".equals(businessType)) {
            startActivity(MarginCreditChangeMain.class, getIntent().getExtras());
        }
        finish();
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = DzhHeader.FLAG_LEFT_BACK | DzhHeader.FLAG_TITLE;
        config.title = "普通账户验证";
        config.clickListener = this;
    }

    @Override
    public boolean onHeaderClick(View view) {
        // Back closes the screen without storing anything; other header clicks fall through.
        if (view.getTag() instanceof Integer && (Integer) view.getTag() == DzhHeader.TAG_LEFT) {
            finish();
            return true;
        }
        return false;
    }
}
