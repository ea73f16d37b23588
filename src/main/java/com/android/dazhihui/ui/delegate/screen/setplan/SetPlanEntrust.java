/*
 * Order screen for a plan product. init fixes the title and business type from the screen id and
 * wires the views. Each 6-character code typed sends an info lookup whose reply fills the name and
 * net value, and the button validates the inputs and asks for confirmation before the order goes
 * out. Both replies arrive in handleResponse, which tells them apart by comparing the handle with
 * the infoRequest and orderRequest fields, the only state linking the steps.
 */
package com.android.dazhihui.ui.delegate.screen.setplan;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * The plan order of the set-plan menu, chosen by extra "screenId": 20481 subscription (认购),
 * 20482 purchase (申购), 20483 redemption (赎回). A typed 6-digit code is looked up in the plan
 * information (12848); the order (12850, business 1026 100/101/102) goes out after confirmation.
 */
public class SetPlanEntrust extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private DzhHeader header;
    private EditText codeEdit;
    private TextView nameText;
    private TextView netText;
    private TextView amountLabel;
    private EditText amountEdit;
    private String title;
    private String businessType;
    /**
     * Hold the latest lookup and order. Replies are matched against them by identity, so a reply
     * to an earlier lookup, whose handle has since been overwritten, matches neither branch and is
     * dropped after the base handling.
     */
    private TradeRequest2 infoRequest;
    private TradeRequest2 orderRequest;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Any screen id other than 20482 or 20483, including 0 when the key is absent, falls
        // through to subscription with business type "100".
        int screenId = getIntent().getExtras().getInt("screenId");
        if (screenId == 20482) {
            title = getString(R.string.SP_SG);
            businessType = "101";
        } else if (screenId == 20483) {
            title = getString(R.string.SP_SH);
            businessType = "102";
        } else {
            title = getString(R.string.SP_RG);
            businessType = "100";
        }
        setContentView(R.layout.setplan_entrust);
        header = (DzhHeader) findViewById(R.id.addTitle);
        header.setup(this, this);
        codeEdit = (EditText) findViewById(R.id.et_code);
        nameText = (TextView) findViewById(R.id.tv_name);
        netText = (TextView) findViewById(R.id.tv_net);
        amountLabel = (TextView) findViewById(R.id.tv_amount_label);
        amountEdit = (EditText) findViewById(R.id.et_amount);
        // Redemption asks for shares and the other two for an amount. The label's text is reused
        // in the empty-amount toast and the confirmation message.
        amountLabel.setText(title + ("102".equals(businessType) ? "份额" : "金额"));
        Button button = (Button) findViewById(R.id.btn_entrust);
        button.setText(title);
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Name and net are cleared on every edit, so they never show the values of an
                // earlier code. Each edit that leaves exactly 6 characters sends a fresh lookup.
                nameText.setText("");
                netText.setText("");
                if (s.length() == 6) {
                    requestInfo(s.toString());
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmOrder();
            }
        });
    }

    private void requestInfo(String code) {
        TradeResult request = TradeSession.createRequest("12848").set("6002", code).set("6003", "").set("1552", "").set("2315", "2");
        infoRequest = new TradeRequest2(new Packet2[] {new Packet2(request.getData())});
        registRequestListener(infoRequest);
        sendRequest(infoRequest, true);
    }

    /**
     * Only the code length and a non-empty amount are checked. The name in the message is blank if
     * no lookup has succeeded for this code.
     */
    private void confirmOrder() {
        final String code = codeEdit.getText().toString();
        final String amount = amountEdit.getText().toString();
        if (code.length() != 6) {
            showShortToast("请输入6位产品代码。");
            return;
        }
        if (amount.length() == 0) {
            showShortToast("请输入" + amountLabel.getText() + "。");
            return;
        }
        String message = "产品代码: " + code + "\n产品名称: " + nameText.getText() + "\n" + amountLabel.getText() + ": " + amount
                + "\n是否确认" + title + "?";
        promptTrade(title, message, getString(R.string.confirm), getString(R.string.cancel), new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                // Code and amount are the values captured when the button was pressed, so edits
                // made while the dialog is open do not change the order.
                TradeResult request = TradeSession.createRequest("12850").set("6002", code).set("1040", amount)
                        .set("1026", businessType).set("2315", "2");
                orderRequest = new TradeRequest2(new Packet2[] {new Packet2(request.getData())});
                registRequestListener(orderRequest);
                sendRequest(orderRequest, true);
            }
        });
    }

    @Override
    public void handleResponse(RequestHandle request, Response response) {
        super.handleResponse(request, response);
        TradeResult result = TradeResult.parse(((TradeResponse2) response).packet.payload);
        if (request == infoRequest) {
            // A successful reply with no rows means the code is unknown; a failed reply shows the
            // server text from field "21009". In both cases name and net stay blank.
            if (!result.isSuccess() || result.getRowCount() == 0) {
                showMessage(result.isSuccess() ? "产品代码不存在" : result.getMessage("21009"));
                return;
            }
            nameText.setText(result.getCell(0, "2363"));
            netText.setText(result.getCell(0, "2421"));
        } else if (request == orderRequest) {
            if (!result.isSuccess()) {
                showMessage(result.getMessage("21009"));
                return;
            }
            // After a successful order only the amount is cleared; code, name and net stay filled.
            amountEdit.setText("");
            showMessage("委托请求提交成功。合同号为：" + result.getCell(0, "1042"));
        }
    }

    @Override
    public boolean onHeaderClick(View v) {
        // Only the header button tagged 0 finishes the activity; other buttons do nothing here.
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = 40;
        config.title = title;
        config.clickListener = this;
    }

    @Override
    public void setHeader(DzhHeader dzhHeader) {
        // Replaces the header found in init with the one the header hands back.
        header = dzhHeader;
    }
}
