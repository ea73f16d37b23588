/*
 * Lets the user place an HK connect buy or sell order. init fills the shareholder account spinner
 * from GgtTradeMenu's accounts for the chosen market and preselects the passed account. The button
 * runs confirmEntrust, which checks the inputs and shows a confirm dialog whose confirm runs
 * sendEntrust. The reply reaches handleResponse, which matches it to entrustRequest, clears the
 * form on success and shows the contract number when the reply has one.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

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
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

/**
 * 港股通委托 (HK connect buy or sell, the screen of the menus and query lists before the new trade
 * screen). Extras: "type" 0 buy / 1 sell, "sh_sz_type" 0 Shanghai (shareholder accounts of type 17)
 * / 1 Shenzhen (type 21), "codes" the stock code and "saccount" the shareholder account to preselect.
 * The order goes out as function 12650, the same request the new entrust form sends.
 */
public class GgtEntrust extends DelegateBaseActivity implements DzhHeader.HeaderConfigListener {
    /**
     * 0 is buy and any other value is sell; it picks the button label, the title and the value of
     * field 1026.
     */
    private int type;
    private int shSzType;
    /**
     * Rows of the market's shareholder accounts: index 0 is the market code (sent as 1021 and
     * named through TradeSession.getMarketName), index 1 the account number (sent as 1019).
     */
    private String[][] accounts;
    private EditText codeEdit;
    private EditText priceEdit;
    private EditText amountEdit;
    private Spinner accountSpinner;
    /**
     * The order in flight; handleResponse ignores replies to any other request.
     */
    private TradeRequest2 entrustRequest;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.ggt_entrust_layout);
        Bundle extras = getIntent().getExtras();
        String code = null;
        String account = null;
        if (extras != null) {
            type = extras.getInt("type", 0);
            shSzType = extras.getInt("sh_sz_type", 0);
            code = extras.getString("codes");
            account = extras.getString("saccount");
        }
        DzhHeader header = (DzhHeader) findViewById(R.id.addTitle);
        header.setup(this, this);
        codeEdit = (EditText) findViewById(R.id.ggt_et_code);
        priceEdit = (EditText) findViewById(R.id.et_price);
        amountEdit = (EditText) findViewById(R.id.et_num);
        accountSpinner = (Spinner) findViewById(R.id.sp_account);
        if (code != null) {
            codeEdit.setText(code);
        }
        // When no accounts are cached for the market but the session has its account list,
        // classifyItems sorts that list first and the lookup is tried again.
        accounts = GgtTradeMenu.getAccounts(shSzType);
        if (accounts == null && TradeSession.accountList != null) {
            GgtTradeMenu.classifyItems();
            accounts = GgtTradeMenu.getAccounts(shSzType);
        }
        // An empty array instead of null keeps the loop and the check in confirmEntrust from
        // failing; with no accounts the spinner stays empty and no order can be sent.
        if (accounts == null) {
            accounts = new String[0][];
        }
        List<String> names = new ArrayList<String>();
        int selected = 0;
        for (int i = 0; i < accounts.length; i++) {
            names.add(Functions.nonNull(TradeSession.getMarketName(accounts[i][0])) + " " + accounts[i][1]);
            // Preselects the row whose account number equals the extra; with duplicates the last
            // match wins, and with no match the first row stays chosen.
            if (account != null && account.equals(accounts[i][1])) {
                selected = i;
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accountSpinner.setAdapter(adapter);
        if (!names.isEmpty()) {
            accountSpinner.setSelection(selected);
        }
        Button entrust = (Button) findViewById(R.id.btn_entrust);
        entrust.setText(type == 0 ? "买入" : "卖出");
        entrust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmEntrust();
            }
        });
    }

    /** Checks the inputs, then asks the user to confirm the order. */
    void confirmEntrust() {
        final String code = codeEdit.getText().toString().trim();
        final String price = priceEdit.getText().toString().trim();
        final String amount = amountEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(price) || TextUtils.isEmpty(amount)) {
            showShortToast("请输入股票代码、价格和数量。");
            return;
        }
        // The code must be exactly five characters; a four- or six-character code is rejected
        // before the dialog opens.
        if (code.length() != 5) {
            showShortToast("请输入5位股票代码。");
            return;
        }
        if (accounts.length == 0) {
            showShortToast("没有股东账号，无法完成委托。");
            return;
        }
        // getSelectedItemPosition gives -1 when nothing is selected, so the max falls back to the
        // first account.
        final String[] account = accounts[Math.max(0, accountSpinner.getSelectedItemPosition())];
        String message = "股东账号：" + account[1] + "\n证券代码：" + code + "\n委托价格：" + price
                + "\n委托数量：" + amount + "\n是否" + (type == 0 ? "买入" : "卖出") + "？";
        promptTrade(type == 0 ? "买入确认" : "卖出确认", message, "确定", "取消", new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                sendEntrust(account, code, price, amount);
            }
        });
    }

    void sendEntrust(String[] account, String code, String price, String amount) {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        // Field 1026 is 0 for buy and 1 for sell; the code (1036), price (1041) and amount (1040)
        // go as the user typed them, with no numeric check here.
        TradeResult request = TradeSession.create("12650");
        request.put("1026", type == 0 ? "0" : "1").put("1021", account[0]).put("1019", account[1])
                .put("1036", code).put("1041", price).put("1040", amount).put("6014", "1")
                .put("6015", "1").put("2315", "3");
        entrustRequest = new TradeRequest2(new Packet2[]{new Packet2(request.build())});
        registRequestListener(entrustRequest);
        sendRequest(entrustRequest, true);
    }

    @Override
    public void handleResponse(RequestHandle request, Response response) {
        super.handleResponse(request, response);
        if (request != entrustRequest) {
            return;
        }
        Packet2 packet = ((TradeResponse2) response).packet;
        // A false result from Packet2.checkConnected ends the handling without touching the form.
        if (!Packet2.checkConnected(packet, this)) {
            return;
        }
        TradeResult result = TradeResult.parse(packet.payload);
        if (!result.isSuccess()) {
            promptTrade(result.getMessage());
            return;
        }
        // The form is cleared only on success, so after a rejection the user can correct the order
        // and send it again.
        codeEdit.setText("");
        priceEdit.setText("");
        amountEdit.setText("");
        // The contract number is field 1042 of the first row; with no rows or an empty value the
        // message leaves it out.
        String number = result.getRowCount() > 0 ? result.getString(0, "1042") : null;
        promptTrade("委托请求提交成功。" + (TextUtils.isEmpty(number) ? "" : "合同号为：" + number));
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = DzhHeader.FLAG_LEFT_BACK | DzhHeader.FLAG_TITLE;
        config.title = getString(type == 0 ? R.string.SH_AND_HK_ENTRUST_BUY : R.string.SH_AND_HK_ENTRUST_SELL);
    }
}
