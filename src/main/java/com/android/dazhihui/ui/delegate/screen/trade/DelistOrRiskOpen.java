/*
 * Loads the accounts and risk conditions for either the delist-board opening (the "delistopen"
 * type) or the risk-warning-board opening, shows them as checkable rows, and sends an opening
 * request for the checked accounts. init reads the type, wires the confirm button and fires
 * requestStatus, and handleResponse turns the query reply into accounts, accountChecks and the tip
 * rows. Confirm either opens showConfirmDialog directly or, when the new appropriateness flow is
 * on, first runs AppropriatenessManager, which calls back into onSuccess. onSuccess keeps the
 * assessment value for the opening request. A successful opening re-runs the status query so the
 * rows refresh, and accounts must stay index-aligned with accountChecks, which showAccounts builds
 * from the same list.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.AgreementDialog;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

/**
 * 退市整理板（ST股份）开通，风险警示板风险揭示书签署和权限开通
 */

public class DelistOrRiskOpen extends DelegateBaseActivity implements
        AppropriatenessManager.AppropriatenessListener, DzhHeader.HeaderClickListener,
        DzhHeader.HeaderConfigListener {

    private DzhHeader header;
    private LinearLayout accountLayout;
    private LinearLayout contentLayout;
    /**
     * 开通状态图片
     */
    private ImageView[] openImages;
    /**
     * 开通帐号
     */
    private TextView[] accountViews;
    /**
     * 开通市场
     */
    private TextView[] marketViews;
    private Button confirmButton;
    /**
     * 开通类型
     */
    private String openType;
    private String title;
    private LinearLayout tipsLayout;
    private LinearLayout tipContentLayout;
    private LinearLayout conditionLayout;
    // 可选可不选的复选框
    CheckBox[] accountChecks;
    /**
     * Holds the same order as accountChecks, because the confirm handler and onSuccess pick
     * entries by checkbox index.
     */
    ArrayList<OpenAccount> accounts;
    String confirmMessage;
    private String selectMode;

    static final class OpenAccount {
        String market; //市场
        String account; //开通帐号
        String openState;//开通状态
    }

    static final class RiskTip {
        String fitFlag;//是否符合
        String tip; // 风险提示
        String cause; // 禁止开通原因
    }

    private TradeRequest2 queryRequest, openRequest;
    String openFlag;
    private String assessmentResult;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.delist_risk_open_activity);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing "type" extra falls back to "delistopen". openFlag is "0" only for that
            // type, and any other value, including "riskopen", gives "1".
            openType = bundle.getString("type", "delistopen");
            openFlag = openType.equals("delistopen") ? "0" : "1";
            title = openType.equals("delistopen") ? "退市整理板开通"
                    : "风险警示板开通";
        }
        header = (DzhHeader) findViewById(R.id.header);
        header.setup(this, this);
        contentLayout = (LinearLayout) findViewById(R.id.llContent);
        accountLayout = (LinearLayout) findViewById(R.id.llAccount);
        tipsLayout = (LinearLayout) findViewById(R.id.llTips);
        tipContentLayout = (LinearLayout) findViewById(R.id.llTipContent);
        conditionLayout = (LinearLayout) findViewById(R.id.ll_Condition);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        // The content stays hidden until showAccounts receives at least one account.
        contentLayout.setVisibility(View.INVISIBLE);
        // 点击确定
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (accounts != null && !accounts.isEmpty()) {
                    ArrayList<OpenAccount> accountsTemp = new ArrayList<OpenAccount>();
                    // Rows whose account is already opened are disabled and unchecked by
                    // showAccounts, so only unopened accounts that the user left ticked reach
                    // accountsTemp.
                    for (int i = 0; i < accountChecks.length; i++) {
                        if (accountChecks[i].isChecked()) {
                            accountsTemp.add(accounts.get(i));
                        }
                    }
                    if (accountsTemp.isEmpty()) {
                        promptTrade("请勾选需要开通的账号！");
                        return;
                    }
                    // The shared manager is reset before each begin, so state from an earlier
                    // check does not leak into this one.
                    AppropriatenessManager.getAltInstance().reset();
                    // 新版适当性
                    if (AppConfig.isNewAppropriateness()) {
                        // The two calls differ only in the middle code argument, "12" for the
                        // delist flow and "13" for the other.
                        if (openFlag.equals("0")) {
                            AppropriatenessManager
                                    .getAltInstance()
                                    .begin(DelistOrRiskOpen.this,
                                            DelistOrRiskOpen.this, null, null,
                                            null, "23", "12", "0");
                        } else {
                            AppropriatenessManager
                                    .getAltInstance()
                                    .begin(DelistOrRiskOpen.this,
                                            DelistOrRiskOpen.this, null, null,
                                            null, "23", "13", "0");
                        }
                        // The dialog is not shown here. AppropriatenessManager reports back
                        // through onSuccess, showMessage or onFailure.
                        return;
                    }

                    showConfirmDialog(confirmMessage, accountsTemp);

                }
            }
        });
        requestStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 新版适当性
        if (AppConfig.isNewAppropriateness()) {
            // The check only resumes when the shared manager is bound to this activity and is
            // waiting for a return, for example after the flow left this screen and the user came
            // back.
            if (AppropriatenessManager.getAltInstance().isBoundTo(this)) {
                if (AppropriatenessManager.getAltInstance().waitingForReturn) {
                    AppropriatenessManager.getAltInstance().proceed();
                }
            }
        }
    }

    @Override
    public final void showMessage(String message) {
        if (message != null)
            promptTrade(message);
    }

    @Override
    public final void onFailure() {
        promptTrade("网络或接口异常，适当性检查中断");
    }

    @Override
    public final void onSuccess(String value) {
        // The checked list is rebuilt from the current checkbox state rather than reused from the
        // click. The returned value is kept so the opening request can carry it as field 6225.
        if (accounts != null && !accounts.isEmpty()) {
            assessmentResult = value;
            ArrayList<OpenAccount> accountsTemp = new ArrayList<OpenAccount>();
            for (int i = 0; i < accountChecks.length; i++) {
                if (accountChecks[i].isChecked()) {
                    accountsTemp.add(accounts.get(i));
                }
            }
            showConfirmDialog(confirmMessage, accountsTemp);
        }
    }

    private void showConfirmDialog(String content,
                                   final ArrayList<OpenAccount> openAccounts) {
        AgreementDialog dialog = new AgreementDialog();
        dialog.setTitle(title);
        dialog.content = content;
        dialog.setCancelable(false);
        dialog.setConfirmButton("确定", new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                StringBuilder markets = new StringBuilder("");
                StringBuilder accounts = new StringBuilder("");
                // Markets and accounts are joined only when the query reported selectMode "1";
                // otherwise both fields go out empty. For two checked rows, markets "2" and "3"
                // with accounts A1 and A2 give "2,3," and "A1,A2,", each with a trailing comma.
                if (selectMode.equals("1")) {
                    String accountTemp;
                    for (OpenAccount account : openAccounts) {
                        accountTemp = account.account;
                        markets.append(account.market);
                        markets.append(",");
                        accounts.append(accountTemp);
                        accounts.append(",");
                    }
                }
                TradeResult tr = TradeSession.createRequest("12334").put("1026", "0")
                        .put("1021", markets.toString())//市场
                        .put("1019", accounts.toString())//帐号
                        .put("1820", openFlag);
                // Only onSuccess sets assessmentResult, so the old flow sends the request without
                // this field.
                if (assessmentResult != null)
                    tr.put("6225", assessmentResult);
                Packet2[] packets = new Packet2[1];
                packets[0] = new Packet2(tr.getData());
                // openRequest is kept in a field because handleResponse tells the two replies
                // apart by handle identity.
                openRequest = new TradeRequest2(packets);
                registRequestListener(openRequest);
                sendRequest(openRequest, true);
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), new BaseDialog.DialogListener() {
            @Override
            public void onListener() {

            }
        });
        dialog.showIfAttached(this);
    }

    private void requestStatus() {
        // Uses the same delist/other flag rule as openFlag, with an empty market field. Each call
        // replaces queryRequest, so only the latest query's reply is matched.
        TradeResult tr = TradeSession.createRequest("12332").put("1820",
                openType.equals("delistopen") ? "0" : "1").put(
                "1021", "");
        Packet2[] packets = new Packet2[1];
        packets[0] = new Packet2(tr.getData());
        queryRequest = new TradeRequest2(packets);
        registRequestListener(queryRequest);
        sendRequest(queryRequest, true);
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        Packet2 pkg = ((TradeResponse2) response).packet;
        if (!Packet2.checkConnected(pkg, this))
            return;// 判断连接是否异常
        TradeResult tr = TradeResult.parse(pkg.payload);
        if (requestHandle == queryRequest) {
            if (tr.isOk()) {
                int count = tr.getRowCount();
                // An OK reply with no rows changes nothing on screen, and the content stays in its
                // previous state.
                if (count > 0) {
                    String confirmSB = Functions.safeString(tr.getValue(0,
                            "1326"));
                    String risks = Functions.safeString(tr.getValue(0,
                            "1947"));
                    confirmMessage = Functions.safeString(tr.getValue(0, "1208"));
                    // A missing 1819 value defaults to "0", which makes the opening request send
                    // empty market and account lists.
                    selectMode = tr.getValue(0, "1819");
                    if (selectMode == null)
                        selectMode = "0";
                    // Records are separated by '|' and fields by ','. For "2,A1,0,1|3,B2,1,0",
                    // delistopen keeps both rows with states "0" and "1" from the third field.
                    // riskopen keeps only the market "3" row, with state "0" from the fourth
                    // field.
                    String[] records = confirmSB.split("\\|");
                    ArrayList<OpenAccount> temp = new ArrayList<OpenAccount>();
                    for (String record : records) {
                        OpenAccount account = new OpenAccount();
                        String[] detailArray = record.split(",");//市场,帐号,退市开通状态,风险警示开通状态
                        if (openType.equals("delistopen")
                                && (detailArray[0].equals("2") || detailArray[0].equals("3"))) {
                            account.market = detailArray[0];
                            account.account = detailArray[1];
                            account.openState = detailArray[2];
                            temp.add(account);
                        } else if (openType.equals("riskopen")
                                && detailArray[0].equals("3")) {
                            account.market = detailArray[0];
                            account.account = detailArray[1];
                            account.openState = detailArray[3];
                            temp.add(account);
                        }
                    }
                    accounts = temp;
                    showAccounts(temp);
                    // With no risk text, showTips is not called and the tip and condition sections
                    // keep their layout visibility.
                    if (!TextUtils.isEmpty(risks)) {
                        String[] riskRecords = risks.split("\\|");
                        ArrayList<RiskTip> listRisk = new ArrayList<RiskTip>();
                        for (String riskRecord : riskRecords) {
                            RiskTip risk = new RiskTip();
                            // The -1 limit keeps trailing empty fields, so "1,tip," still gives
                            // three fields with an empty cause.
                            String[] riskFields = riskRecord.split(",", -1);
                            risk.fitFlag = riskFields[0];
                            risk.tip = riskFields[1];
                            risk.cause = riskFields[2];
                            listRisk.add(risk);
                        }
                        showTips(listRisk);
                    }
                    return;
                }
            } else {
                promptTrade(tr.getField("21009"));
            }
        } else if (requestHandle == openRequest) {
            if (tr.isOk()) {
                // Confirming the success message re-queries the status, so newly opened accounts
                // come back disabled and unchecked.
                promptTrade(null, tr.getValue(0, "1208"), "确定", null, new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        requestStatus();
                    }
                });
            } else {
                promptTrade(tr.getField("21009"));
            }
        }
    }

    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        super.handleTimeout(requestHandle);
    }

    @Override
    public final void configureHeader(Context c, DzhHeader.HeaderConfig headerConfig) {
        headerConfig.flags = 40;
        headerConfig.title = title;
        headerConfig.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    public final boolean onHeaderClick(View v) {
        // Only tag 0 is handled and closes the screen. Every click returns false.
        int tag = (Integer) v.getTag();
        switch (tag) {
            case 0:
                this.finish();
                break;
        }
        return false;
    }

    private void showAccounts(ArrayList<OpenAccount> accounts) {
        // Clearing first lets a refresh after an opening replace the rows instead of appending to
        // them. The view arrays are reallocated to the new size.
        accountLayout.removeAllViews();
        if (accounts.isEmpty()) {
            contentLayout.setVisibility(View.INVISIBLE);
            return;
        }
        accountChecks = new CheckBox[accounts.size()];
        marketViews = new TextView[accounts.size()];
        accountViews = new TextView[accounts.size()];
        openImages = new ImageView[accounts.size()];
        for (int i = 0; i < accounts.size(); i++) {
            View item = getLayoutInflater().inflate(R.layout.delist_risk_main_open_item, null);
            accountChecks[i] = (CheckBox) item.findViewById(R.id.cb);
            marketViews[i] = (TextView) item.findViewById(R.id.tvMarket);
            marketViews[i].setText(TradeSession.getMarketName(accounts.get(i).market));
            accountViews[i] = (TextView) item.findViewById(R.id.tvAccount);
            accountViews[i].setText(accounts.get(i).account);
            openImages[i] = (ImageView) item.findViewById(R.id.ivOpen);
            // State "0" means not opened, so the row is enabled and pre-checked. Any other value,
            // null included, disables the row and leaves it unchecked.
            if ("0".equals(accounts.get(i).openState)) //未开通
            {
                accountChecks[i].setEnabled(true);
                accountChecks[i].setChecked(true);
                openImages[i].setImageResource(R.drawable.trade_cdr_unopen);
            } else {//已开通
                accountChecks[i].setEnabled(false);
                accountChecks[i].setChecked(false);
                openImages[i].setImageResource(R.drawable.trade_cdr_open);
            }
            // The first row hides its separator line, so the list has no divider above it.
            if (i == 0)
                item.findViewById(R.id.vLine).setVisibility(View.GONE);
            accountLayout.addView(item);
        }
        contentLayout.setVisibility(View.VISIBLE);
    }

    private void showTips(ArrayList<RiskTip> tips) {
        tipContentLayout.removeAllViews();
        ImageView[] TipImages = new ImageView[tips.size()];
        TextView[] tipViews = new TextView[tips.size()];
        TextView[] causeViews = new TextView[tips.size()];
        for (int i = 0; i < tips.size(); i++) {
            View item = getLayoutInflater().inflate(R.layout.delist_risk_open_item, null);
            tipViews[i] = (TextView) item.findViewById(R.id.tv_tips);
            tipViews[i].setText(tips.get(i).tip);
            causeViews[i] = (TextView) item.findViewById(R.id.tv_cause);
            causeViews[i].setText(tips.get(i).cause);
            causeViews[i].setTextColor(getResources().getColor(R.color.white_gray));
            TipImages[i] = (ImageView) item.findViewById(R.id.img);

            // A single tip with fitFlag "0" disables confirm. Nothing in this class enables the
            // button again, so a later refresh with all tips met leaves it disabled.
            if ("0".equals(tips.get(i).fitFlag)) {//未符合
                confirmButton.setEnabled(false);
                TipImages[i].setImageResource(R.drawable.disfit);
            } else {
                TipImages[i].setImageResource(R.drawable.fit);
            }
            tipContentLayout.addView(item);
        }
        conditionLayout.setVisibility(View.VISIBLE);
        tipsLayout.setVisibility(View.VISIBLE);
        tipContentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void changeLookFace(LookFace oldFace) {
        super.changeLookFace(oldFace);
        // The header is recoloured along with the rest of the activity when the look changes.
        header.changeLookFace();
    }
}
