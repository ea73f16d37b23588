/*
 * Quick cash withdrawal screen with three chained trade requests. On start it sends a 12124 query
 * for the amount that can be taken now. Its reply fills the share text and turns the input and
 * submit button on or off. If serialNo or stockCode is still empty, the reply then triggers a
 * 12310 query, whose first record fills them. The submit button sends a 12888 request carrying
 * those two values and the typed amount. A successful submit clears the inputs and repeats the
 * 12124 query. handleResponse tells replies apart by comparing the handle with the three stored
 * request fields, so each field holds only the latest request of its kind.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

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
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;

public class CashBaoQuickCash extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private DzhHeader header;
    private Button submitButton;
    private TextView shareText;
    private TextView noticeText;

    EditText quickCashEdit;
    TradeRequest2 submitRequest;

    /**
     * Both start empty so the TextUtils.isEmpty check after the 12124 reply fires the 12310 query
     * on first load; they change only when that query returns at least one record.
     */
    String serialNo = "";// 1115编号
    String stockCode = ""; //代码

    /**
     * Trimmed text of key 1462 from the first record of the 12124 reply, or "" when the key is
     * absent.
     */
    private String availableAmount;
    private TradeRequest2 infoRequest;
    private TradeRequest2 queryRequest;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_cashbao_quickcash);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);

        shareText = (TextView) findViewById(R.id.tv_share);// 可快取份额
        quickCashEdit = (EditText) findViewById(R.id.et_quickcash);// 快取金额
        submitButton = (Button) findViewById(R.id.Button01);
        noticeText = (TextView) findViewById(R.id.notce_tip);
        // The layout's own notice stays unless AppConfig.getFlag() returns 8659.
        if (AppConfig.getFlag() == 8659) {
            noticeText
                    .setText("温馨提示：\n\n快速取现申报时间为：交易日9:15-11:30,13:00-15:15。快取金额必须大于或等于1000元且超过部分级差为1元。单日累计上限为50万元。\n\n快速取现成功后资金将转入主托管银行账户，仍需至银证转账页面进行操作。");
        }
        // Disabled until a successful 12124 reply decides whether there is anything to withdraw.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or all-space input stops here; non-numeric text such as "abc" reaches the
                // catch below, which shows the same prompt.
                if (quickCashEdit.getText().toString().trim().equals("")) {
                    promptTrade("快取金额不能为空");
                    return;
                }
                Double quickCash;
                try {
                    quickCash = Double.valueOf(quickCashEdit.getText().toString().trim());
                } catch (NumberFormatException e) {
                    promptTrade("快取金额不能为空");
                    return;
                }
                // The 1000 minimum applies only under flag 8659, e.g. "999.5" is refused there but
                // passes otherwise; nothing here compares the amount with availableAmount.
                if (quickCash < 1000 && AppConfig.getFlag() == 8659) {
                    promptTrade("快取金额最少为1000元");
                    return;
                }
                String info = "您确认吗？快取金额为" + quickCashEdit.getText().toString() + "元，且快速取款请求提交后不可撤销。";
                promptTrade("交易确认", info, "确定", "取消", new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        // The amount goes out in key 1040 as the edit box text, not as the parsed
                        // Double, so "1000.50" is sent exactly as typed.
                        String price = Functions.safeString(quickCashEdit.getText().toString());
                        TradeResult tradeResult = TradeSession.newRequest("12888")
                                .put("1115", serialNo)
                                .put("1090", stockCode)
                                .put("1040", price)
                                .put("1114", "")
                                .put("1041", "")
                                .put("1026", "");

                        Packet2 packet0 = new Packet2(tradeResult.toBytes());
                        Packet2[] req = {packet0};
                        // Keeping the handle in submitRequest is what lets handleResponse match
                        // the reply; a second submit replaces it, so a reply to the earlier one
                        // matches no branch.
                        submitRequest = new TradeRequest2(req);
                        registRequestListener(submitRequest);
                        sendRequest(submitRequest, true);
                    }
                }, null, null);
            }
        });
        // Empties the share text before the query so an old value is not shown while waiting.
        clearInputs();// 初始化
        // 请求可快取份额，返回后按需再请求账号信息
        requestQuickCashInfo();
    }

    // 请求快取信息
    private void requestQuickCashInfo() {
        TradeResult tradeResult = TradeSession.newRequest("12124")
                .put("1026", "76")
                .put("1021", "")
                .put("1019", "")
                .put("1036", "")
                .put("1041", "");

        Packet2 packet0 = new Packet2(tradeResult.toBytes());
        Packet2[] req = {packet0};
        // Stored for the identity check in handleResponse, like the other two requests.
        infoRequest = new TradeRequest2(req);
        registRequestListener(infoRequest);
        sendRequest(infoRequest, true);
    }

    // 请求账号信息（1115编号和代码）
    private void requestAccountInfo() {
        // Sent with no fields; only the first record of its reply is read.
        TradeResult tradeResult = TradeSession.newRequest("12310");

        Packet2 packet0 = new Packet2(tradeResult.toBytes());
        Packet2[] req = {packet0};
        queryRequest = new TradeRequest2(req);
        registRequestListener(queryRequest);
        sendRequest(queryRequest, true);
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        Packet2 packet = ((TradeResponse2) response).packet;
        // When checkConnected fails, no branch runs and the buttons keep their current state.
        if (!Packet2.checkConnected(packet, this)) {
            return;
        }

        if (requestHandle == submitRequest) {/*快取提交返回*/
            TradeResult result = TradeResult.parse(packet.payload);
            if (!result.isSuccess()) {
                promptTrade(result.getError("21009"));
                return;
            }

            // On success the first record's 1208 text is shown, then the screen is reset and
            // re-queried so the share and button reflect the new balance.
            promptTrade(result.getString(0, "1208"));
            clearInputs();
            requestQuickCashInfo();
        } else if (requestHandle == infoRequest) {/*快取查询返回*/
            TradeResult result = TradeResult.parse(packet.payload);
            if (!result.isSuccess()) {
                promptTrade(result.getError("21009"));
                return;
            }

            availableAmount = (result.getString(0, "1462") == null ? "" : result.getString(0, "1462")).trim();
            shareText.setText(availableAmount);
            // Both are enabled first and then switched off in three cases: empty text, text that
            // parses to zero, or text that does not parse. For example, "0.00" gives 0.0,
            // compareTo returns 0 and the button is disabled; "12.5" leaves it enabled.
            submitButton.setEnabled(true);// 可以点击啦
            quickCashEdit.setEnabled(true);
            if (availableAmount == null || availableAmount.equals("")) {
                quickCashEdit.setEnabled(false);
                quickCashEdit.setHint("无可快取金额");
                submitButton.setEnabled(false);
            } else {
                try {
                    double number = Double.parseDouble(availableAmount);
                    if (new BigDecimal(number).compareTo(new BigDecimal(0)) == 0) {
                        quickCashEdit.setEnabled(false);
                        quickCashEdit.setHint("无可快取金额");
                        submitButton.setEnabled(false);
                    }
                } catch (Exception e) {
                    quickCashEdit.setEnabled(false);
                    quickCashEdit.setHint("无可快取金额");
                    submitButton.setEnabled(false);
                }
            }

            // Runs after every successful 12124 reply while either value is empty; once both are
            // set, later re-queries after a submit skip the 12310 request.
            if (TextUtils.isEmpty(serialNo) || TextUtils.isEmpty(stockCode)) {// 查完可用份额后，serialNo或stockCode仍为空，需要再查
                requestAccountInfo();
            }
        } else if (requestHandle == queryRequest) {/*账户信息查询返回*/
            TradeResult result = TradeResult.parse(packet.payload);
            if (!result.isSuccess()) {
                promptTrade(result.getError("21009"));
                return;
            }

            // With zero records both values keep what they held before.
            if (result.getCount() != 0) {
                serialNo = (result.getString(0, "1115") == null ? "" : result.getString(0, "1115")).trim();
                stockCode = (result.getString(0, "1090") == null ? "" : result.getString(0, "1090")).trim();
            }
        }
    }

    /**
     * Leaves the enabled state of the input and button alone; the next 12124 reply sets it.
     */
    private void clearInputs() {
        shareText.setText("");
        quickCashEdit.setText("");
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        header.refreshLookFace();
    }

    @Override
    public void configureHeader(Context ctx, DzhHeader.HeaderConfig headerConfig) {
        headerConfig.title = getResources().getString(R.string.CashBaoMenu_KSQX);
        headerConfig.flags = 40;
        headerConfig.clickListener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    public boolean onHeaderClick(View v) {
        // The tag is cast without a check; tag 0 closes the screen, other tags do nothing, and
        // false is returned in every case.
        int id = (Integer) v.getTag();
        switch (id) {
            case 0: {
                finish();
            }
            break;
        }
        return false;
    }
}
