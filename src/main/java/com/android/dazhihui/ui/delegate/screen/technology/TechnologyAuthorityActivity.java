/*
 * Drives a permission-opening screen that checks eligibility conditions and lets the user pick
 * shareholder accounts to open. On resume it sends a tips request, merges the returned condition
 * rows with a locally stored JSON list, shows them, and then queries the openable accounts (under
 * flag 8628 it skips the tips and queries accounts directly). The confirm click checks the
 * selection against the conditions, then re-queries, runs an appropriateness check, or starts the
 * agreement flow. Shared fields link these steps: the click sets accountNumber and accountType,
 * the account query fills authorityData, and a passed appropriateness check sets signature, all of
 * which startCommitment reads.
 */
package com.android.dazhihui.ui.delegate.screen.technology;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.android.dazhihui.ui.delegate.account.PageRequest;
import com.android.dazhihui.ui.delegate.account.PageRouter;
import com.android.dazhihui.ui.delegate.domain.FundCommitmentData;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.ApproriatenessTest;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.trade.FundsCommitmentDetail;
import com.android.dazhihui.ui.delegate.screen.trade.FundsSingleCommitmentDetail;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PreferenceStore;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TechnologyAuthorityActivity extends DelegateBaseActivity implements
        AppropriatenessManager.AppropriatenessListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private DzhHeader header;
    private LinearLayout contentLayout;
    private LinearLayout accountLayout;
    /**
     * Built by showAccounts in the same order as accountItems, so index i of this array and of
     * that list refer to the same account.
     */
    CheckBox[] accountCheckBoxes;
    private TextView[] marketViews;
    private TextView[] accountViews;
    private ImageView[] openIcons;
    private LinearLayout tipsLayout;
    private LinearLayout tipContentLayout;
    private LinearLayout conditionLayout;

    /**
     * Kept so handleResponse can tell responses apart by comparing the returned handle by
     * identity; a newer request replaces the handle, so only its reply is matched.
     */
    private TradeRequest2 openRequest;
    private TradeRequest2 tipRequest;

    private Button confirmButton;

    /**
     * Set only by onSuccess once the appropriateness check passes, and sent as "6225" in the
     * commit request or as "str6225" in the agreement bundle.
     */
    private String signature;
    private TradeRequest2 commitRequest = null;

    private String tipJson;

    private String authorityText;

    /**
     * Comma-joined account numbers of the checked rows, set on each confirm click; startCommitment
     * does nothing while this or accountType is empty.
     */
    String accountNumber;
    String accountType;

    /**
     * Reset to true on each successful tips response and cleared when any server row has code "8"
     * with status "0"; when false, confirm re-queries accounts with send set instead of starting
     * the agreement flow.
     */
    boolean allowOpen = true;

    @Override
    protected void init(Bundle savedInstance) {
        setContentView(R.layout.trade_technology_open_layout);
        header = (DzhHeader) findViewById(R.id.header);
        header.setup(this, this);
        contentLayout = (LinearLayout) findViewById(R.id.llContent);
        accountLayout = (LinearLayout) findViewById(R.id.llAccount);
        tipsLayout = (LinearLayout) findViewById(R.id.llTips);
        tipContentLayout = (LinearLayout) findViewById(R.id.llTipContent);
        conditionLayout = (LinearLayout) findViewById(R.id.ll_Condition);
        confirmButton = (Button)findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // Under this flag the click opens the screen that PageRouter resolves for page
                // 5024 and does none of the checks below.
                if (AppConfig.getFlag() == 8628) {
                    Intent intent = PageRouter.resolveIntent(new PageRequest(TechnologyAuthorityActivity.this, null, 0, 5024));
                    startActivity(intent);
                } else {

                    // With no account list loaded the click does nothing, which also keeps
                    // accountCheckBoxes from being read before showAccounts has created it.
                    if (accountItems != null && !accountItems.isEmpty()) {
                        ArrayList<AccountItem> selectedAccounts = new ArrayList<>();
                        for (int i = 0; i < accountCheckBoxes.length; i++) {
                            if (accountCheckBoxes[i].isChecked()) {//勾选未开通
                                selectedAccounts.add(accountItems.get(i));
                            }
                        }//复选框
                        if (!selectedAccounts.isEmpty()) {
                            // Nothing can be checked without loaded conditions, so the click stops
                            // with no prompt.
                            if (tipItems.isEmpty()) {
                                return;
                            }
                            // The first failing condition in list order stops the click with its
                            // own prompt. Codes "1" and "13" block only when
                            // RiskEvaluationNew.accountType is 0, while "14", "3" and "2" block
                            // whenever their status is "0".
                            for (TipItem tip : tipItems) {
                                if (tip.code.equals("1") && tip.status.equals("0")
                                        && RiskEvaluationNew.accountType == 0) {
                                    promptTrade("\u60a8\u7684\u8d44\u4ea7\u4e0d\u8fbe\u6807\uff0c\u65e0\u6cd5\u5f00\u901a!");
                                    return;
                                }
                                if (tip.code.equals("14") && tip.status.equals("0")) {
                                    promptTrade("\u60a8\u6295\u8d44\u7ecf\u9a8c\u4e0d\u6ee1 2 \u5e74\uff0c\u65e0\u6cd5\u5f00\u901a!");
                                    return;
                                }
                                if (tip.code.equals("13") && tip.status.equals("0")
                                        && RiskEvaluationNew.accountType == 0) {
                                    promptTrade("\u60a8\u5b58\u5728\u4e0d\u826f\u8bda\u4fe1\u8bb0\u5f55\uff0c\u65e0\u6cd5\u5f00\u901a\u6b64\u4e1a\u52a1!");
                                    return;
                                }
                                if (tip.code.equals("3") && tip.status.equals("0")) {
                                    promptTrade("\u60a8\u79d1\u521b\u677f\u6d4b\u8bc4\u5206\u6570\u4e0d\u8fbe\u6807\uff0c\u8bf7\u91cd\u65b0\u6d4b\u8bc4\uff01");
                                    return;
                                }
                                if (tip.code.equals("2") && tip.status.equals("0")) {
                                    promptTrade("\u60a8\u7684\u98ce\u9669\u6d4b\u8bc4\u4e0d\u5408\u89c4\uff0c\u8bf7\u91cd\u65b0\u6d4b\u8bc4\uff01");
                                    return;
                                }

                            }

                            // For checked accounts ("3", "A1") and ("3", "A2") this yields
                            // accountType "3,3" and accountNumber "A1,A2", with no comma after the
                            // last item.
                            StringBuilder marketCodesText = new StringBuilder();
                            StringBuilder accountNumbersText = new StringBuilder();
                            for (int i = 0; i < selectedAccounts.size(); i++) {
                                marketCodesText.append(selectedAccounts.get(i).marketCode);
                                accountNumbersText.append(selectedAccounts.get(i).accountNumber);
                                if (i < selectedAccounts.size() - 1) {
                                    marketCodesText.append(",");
                                    accountNumbersText.append(",");
                                }
                            }
                            accountNumber = accountNumbersText.toString();
                            accountType = marketCodesText.toString();
                            // When allowOpen is false, the query is sent again with send set, and
                            // its reply starts the electronic-signature agreement through
                            // startCommitment(openResult, true).
                            if (!allowOpen) {
                                sendOpenRequest(true);
                                return;
                            } else {
                                if (AppConfig.isNewAppropriateness()) {
                                    checkAppropriateness();
                                } else {
                                    startCommitment(authorityData, false);
                                }
                            }
                        } else {
                            showShortToast("\u8bf7\u52fe\u9009\u9700\u8981\u5f00\u901a\u7684\u8d26\u53f7\uff01");
                        }

                    }
                }
            }
        });
        // Hidden until showAccounts has built at least one account row.
        contentLayout.setVisibility(View.INVISIBLE);
        header = (DzhHeader) findViewById(R.id.header);
        header.setup(this, this);
    }

    /**
     * Resets the shared manager before each run so that state from an earlier check is not reused.
     * The outcome comes back through onSuccess, onFailure or showMessage.
     */
    final void checkAppropriateness() {
        AppropriatenessManager.getAltInstance().reset();
        // Only under flag 8618 are the selected markets and accounts passed in; otherwise both are
        // null.
        if (AppConfig.getFlag() == 8618) {
            AppropriatenessManager.getAltInstance().begin(this, this, null, accountType, accountNumber, "23",
                    "32", "0");
        } else {
            AppropriatenessManager.getAltInstance().begin(this, this, null, null, null, "23",
                    "32", "0");
        }

    }

    /**
     * Holds the single row of the last account query made with send false, and is used as the
     * agreement data when the flow continues without the electronic signature.
     */
    Hashtable<String, String> authorityData = null;

    private void sendOpenRequest(boolean send) {
        // The send value goes out as field "1026", either "0" or "16", and is also stored on the
        // handle so the response branch can tell the two uses apart.
        String flag = send ? "0" : "16";
        TradeResult tr = TradeSession.createRequest("12376").put("1026", flag);
        Packet2 packet = new Packet2(tr.toBytes());
        openRequest = new TradeRequest2(new Packet2[]{packet});
        // The listener is registered before sending so that the reply is routed to handleResponse.
        registRequestListener(openRequest);
        openRequest.data = send;
        sendRequest(openRequest, true);
    }



    /**
     * Its successful reply fills tipItems and then always goes on to the account query.
     */
    private void requestTips() {
        TradeResult tr = TradeSession.createRequest("12876").putInt("6738", 2);
        Packet2 packet = new Packet2(tr.toBytes());
        tipRequest = new TradeRequest2(new Packet2[]{packet});
        registRequestListener(tipRequest);
        sendRequest(tipRequest, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any launched screen that returns result code 2, whichever request code it used, starts
        // the appropriateness check again under the new flow.
        if (resultCode == 2) {
            if (AppConfig.isNewAppropriateness()) {
                checkAppropriateness();
            }
        }
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        // The cast assumes that every registered request gets a TradeResponse2 back.
        Packet2 packet2 = ((TradeResponse2) response).packet;
        // Packets are parsed only when checkConnected passes; otherwise the response is dropped
        // here.
        if (Packet2.checkConnected(packet2, this)) {
            TradeResult tr = TradeResult.parse(packet2.payload);
            if (requestHandle == tipRequest) {
                if (tr.isSuccess()) {
                    // nonNull turns a missing field into an empty string, and an empty string
                    // skips the whole tip-building block.
                    authorityText = Functions.nonNull(tr.getString(0, "6202"));
                    allowOpen = true;
                    if (!TextUtils.isEmpty(authorityText)) {
                        // Each row is read as code in column 0, status in column 1 and an optional
                        // detail in column 2.
                        String[][] tipsData = TradeSession.splitRows(authorityText);
                        tipJson = PreferenceStore.getInstance(this).getString("TIP_JSON");
                        JSONArray tipArray = null;
                        try {
                            // The condition list comes from the stored JSON at path
                            // [0].data.kcbkf, and each entry gives a flag_id and an info text.
                            tipArray = new JSONArray(tipJson).getJSONObject(0).getJSONObject("data")
                                    .getJSONArray("kcbkf");
                            // Cleared only after the JSON path resolves, so a parse failure leaves
                            // the previous tips in place and skips showTips.
                            tipItems.clear();
                            int i = 0;
                            for (int k = tipArray.length(); i < k; i++) {
                                boolean noTip = true;
                                TipItem tip = new TipItem();
                                JSONObject jsonObject = tipArray.getJSONObject(i);
                                tip.info = jsonObject.getString("info");
                                // Each server row whose code equals the entry's flag_id fills the
                                // tip, so if several rows match, the last one wins.
                                for (int j = 0; j < tipsData.length; j++) {
                                    if (tipsData[j][0].equals(jsonObject.getString("flag_id"))) {
                                        tip.status = tipsData[j][1];
                                        tip.code = tipsData[j][0];
                                        if (tipsData[j].length >= 3) {
                                            tip.detail = tipsData[j][2];
                                        } else {
                                            tip.detail = "";
                                        }
                                        noTip = false;
                                    }
                                    // This check sits inside the entry loop, so it runs once per
                                    // entry, but it only ever turns allowOpen off.
                                    if (tipsData[j][0].equals("8") && tipsData[j][1].equals("0")) {
                                        allowOpen = false;
                                    }
                                }

                                // An entry with no matching server row counts as unmet (status
                                // "0") and keeps a null detail.
                                if (noTip) {
                                    tip.status = "0";
                                    tip.code = jsonObject.getString("flag_id");
                                }
                                // Only conditions "2" and "3" can be retaken, and only while they
                                // are unmet; this decides whether showTips shows the test button.
                                if (jsonObject.getString("flag_id").equals("3") || jsonObject.getString("flag_id").equals("2")) {
                                    if (tip.status.equals("0")) {
                                        tip.testable = true;
                                    } else {
                                        tip.testable = false;
                                    }
                                } else {
                                    tip.testable = false;
                                }

                                tipItems.add(tip);

                            }



                            showTips(tipItems);
                        } catch (JSONException e) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        }
                    }
                    // Sent even when the tip text is empty or the JSON fails to parse, so a
                    // successful tips reply always leads to the account list.
                    sendOpenRequest(false);
                } else {
                    // 无法开通
                    showMessage(tr.getValue("21009"), true);
                }
            } else if (requestHandle == openRequest) {
                if (tr.isSuccess()) {
                    if (tr.getRowCount() > 0) {
                        final Hashtable<String, String>[] result = tr.rows;
                        Hashtable<String, String> openResult = null;
                        // This reads back the Boolean stored at send time: true continues to the
                        // agreement, false loads the account list.
                        boolean send = (Boolean) requestHandle.getData();
                        // Only a reply with exactly one row is used; otherwise openResult stays
                        // null and authorityData keeps its earlier value.
                        if (result != null && result.length == 1) {
                            if (send) {
                                openResult = result[0];
                            } else {
                                authorityData = result[0];
                            }
                        }
                        if (send) {
                            startCommitment(openResult, true);
                        } else {
                            // Field "1326" holds the account rows, which are split into fields and
                            // handed to buildAccountList.
                            String accountRows = tr.getString(0, "1326");
                            if (!TextUtils.isEmpty(accountRows)) {
                                buildAccountList(TradeSession.splitRows(accountRows));
                            } else {
                                showMessage("\u6ca1\u6709\u53ef\u4ee5\u5f00\u901a\u7684\u80a1\u4e1c\u8d26\u53f7", true);
                            }
                        }
                    }
                } else {
                    // 无法开通
                    showMessage(tr.getValue("21009"), true);
                }
            } else if (requestHandle == commitRequest) {
                // After the user dismisses the server's result text, the screen reloads the same
                // way onResume does, so the account status refreshes.
                if (tr.isSuccess()) {
                    String res = tr.getString(0, "1208");
                    promptTrade(null, Functions.nonNull(res), "确定", null,
                            new BaseDialog.DialogListener() {

                                @Override
                                public final void onListener() {
                                    int flag = AppConfig.getFlag();
                                    if (flag == 8628) {
                                        sendOpenRequest(false);
                                    } else {
                                        requestTips();
                                    }
                                }
                            }
                    );
                } else {
                    promptTrade(tr.getValue("21009"));
                }
            }
        }
    }

    ArrayList<AccountItem> accountItems = new ArrayList<>();

    /**
     * Keeps rows whose column 0 is "3", taking column 1 as the account number and column 2 as the
     * open status.
     */
    private void buildAccountList(String[][] accountsData) {

        ArrayList<AccountItem> allItems = new ArrayList<>();
        ArrayList<AccountItem> accountList = new ArrayList<>();
        for (int i = 0; i < accountsData.length; i++) {
            if (accountsData[i][0].equals("3")) {
                AccountItem item = new AccountItem();
                item.marketCode = accountsData[i][0];
                item.accountNumber = accountsData[i][1];
                // Here checked marks a main account and is used only for ordering; the checkbox
                // state comes from openStatus.
                item.checked = TradeSession.isMainAccount(accountsData[i][1], "3");
                item.openStatus = accountsData[i][2];
                allItems.add(item);
            }
        }
        // Stops with a prompt before accountItems is cleared, so an earlier list remains usable.
        if (allItems.size() <= 0) {
            showMessage("\u6ca1\u6709\u53ef\u4ee5\u5f00\u901a\u7684\u80a1\u4e1c\u8d26\u53f7", true);
            return;
        }
        accountItems.clear();
        ArrayList<AccountItem> mergedItems = new ArrayList<>();
        // Rows are shown only when TradeSession.accountList is non-null; otherwise accountItems
        // stays empty and the confirm click does nothing.
        if (TradeSession.accountList != null) {
            for (AccountItem item1 : allItems) {
                for (AccountItem item2 : accountList) {
                    if (item1.accountNumber.equals(item2.accountNumber)) {
                        item1.openStatus = item2.openStatus;
                    }
                }
                mergedItems.add(item1);
            }
            // main accounts first, then the rest
            for (AccountItem item : mergedItems) {
                if (item.checked) {
                    accountItems.add(item);
                }
            }
            for (AccountItem item : mergedItems) {
                if (!item.checked) {
                    accountItems.add(item);
                }
            }
            showAccounts(accountItems);
        }


    }

    /**
     * One shareholder account row. An openStatus of "0" marks it as not yet opened and selectable.
     */
    static final class AccountItem {
        boolean checked;
        String marketCode;
        String accountNumber;
        String openStatus;
    }
    /**
     * All account rows are rebuilt on each call, and the view arrays are replaced so their indexes
     * match the list passed in.
     */
    private void showAccounts(ArrayList<AccountItem> accountItems) {
        accountLayout.removeAllViews();
        if (accountItems.isEmpty()) {
            contentLayout.setVisibility(View.INVISIBLE);
        } else {
            accountCheckBoxes = new CheckBox[accountItems.size()];
            marketViews = new TextView[accountItems.size()];
            accountViews = new TextView[accountItems.size()];
            openIcons = new ImageView[accountItems.size()];
            for (int i = 0; i < accountItems.size(); i++) {
                View itemView = getLayoutInflater().inflate(R.layout.trade_cdr_account_item_layout, null);
                accountCheckBoxes[i] = (CheckBox) itemView.findViewById(R.id.cb);
                marketViews[i] = (TextView) itemView.findViewById(R.id.tvMarket);
                marketViews[i].setText(TradeSession.getMarketName(accountItems.get(i).marketCode));
                accountViews[i] = (TextView) itemView.findViewById(R.id.tvAccount);
                accountViews[i].setText(accountItems.get(i).accountNumber);
                openIcons[i] = (ImageView) itemView.findViewById(R.id.ivOpen);
                // An unopened account starts enabled and pre-checked, so confirm selects it by
                // default. Any other status is locked unchecked and shows the opened icon.
                if ("0".equals(accountItems.get(i).openStatus)) {
                    accountCheckBoxes[i].setEnabled(true);
                    accountCheckBoxes[i].setChecked(true);
                    openIcons[i].setImageResource(R.drawable.trade_cdr_unopen);
                } else {
                    accountCheckBoxes[i].setEnabled(false);
                    accountCheckBoxes[i].setChecked(false);
                    openIcons[i].setImageResource(R.drawable.trade_cdr_open);
                }
                // The first row hides its divider so no line appears above the list.
                if (i == 0) {
                    itemView.findViewById(R.id.vLine).setVisibility(View.GONE);
                }
                accountLayout.addView(itemView);
            }
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One eligibility condition. code comes from flag_id, status "0" means unmet, info is the
     * label text and detail is the text shown when the detail icon is tapped.
     */
    static final class TipItem {
        String code;
        String status;
        String detail;
        String info;
        boolean testable;
    }

    /**
     * Filled by the tips response and read by the confirm click, including tips that showTips does
     * not add to the layout.
     */
    ArrayList<TipItem> tipItems = new ArrayList<>();

    private void showTips(ArrayList<TipItem> tipItems) {
        tipContentLayout.removeAllViews();
        final ImageView[] imgs = new ImageView[tipItems.size()];
        final ImageView[] detailImgs = new ImageView[tipItems.size()];
        final TextView[] tvs = new TextView[tipItems.size()];
        Button[] buttons = new Button[tipItems.size()];
        for (int j = 0; j < tipItems.size(); j++) {
            final TipItem tip = tipItems.get(j);
            View itemView = getLayoutInflater().inflate(R.layout.ggt_authority_tip_item, null);
            tvs[j] = (TextView) itemView.findViewById(R.id.tv_tips);
            tvs[j].setText(tip.info);
            buttons[j] = (Button) itemView.findViewById(R.id.btn_test);
            // The test button appears only for retakeable unmet conditions.
            if (tip.testable) {
                buttons[j].setVisibility(View.VISIBLE);
                buttons[j].setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(View v) {
                        // Code "2" starts the risk test, and code "3" opens the appropriateness
                        // test with category 11 for a result; any other code does nothing.
                        switch (tip.code) {
                            case "2":
                                TradeSession.startRiskTest((Activity) TechnologyAuthorityActivity.this,
                                        2);
                                break;
                            case "3":
                                Bundle kcbData = new Bundle();
                                kcbData.putInt("category", 11);
                                Intent intent = new Intent();
                                intent.setClass(
                                        TechnologyAuthorityActivity.this,
                                        ApproriatenessTest.class);
                                intent.putExtras(kcbData);
                                startActivityForResult(intent, 0);
                                break;
                        }
                    }
                });
            } else {
                buttons[j].setVisibility(View.GONE);
            }
            imgs[j] = (ImageView) itemView.findViewById(R.id.img);
            detailImgs[j] = (ImageView) itemView
                    .findViewById(R.id.img_detail);
            // An unmet condition shows the failure icon and its detail icon. A met one hides the
            // detail icon, except code "3", which keeps its layout visibility.
            if ("0".equals(tip.status)) {
                imgs[j].setImageResource(R.drawable.disfit);
                detailImgs[j].setVisibility(View.VISIBLE);
            } else {
                imgs[j].setImageResource(R.drawable.fit);
                if (!tip.code.equals("3")) {
                    detailImgs[j].setVisibility(View.GONE);
                }
            }
            detailImgs[j].setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View v) {
                    promptTrade("\u7cfb\u7edf\u63d0\u793a", tip.detail, "确定", null, null);

                }
            });
            // Every row is built, but only code "3" is added unless RiskEvaluationNew.accountType
            // is 0; hidden conditions still count in the confirm checks.
            if (RiskEvaluationNew.accountType == 0 || tip.code.equals("3")) {
                tipContentLayout.addView(itemView);
            }
        }
        // The condition section becomes visible once a tips list has been processed, even if every
        // row was filtered out.
        conditionLayout.setVisibility(View.VISIBLE);
        tipsLayout.setVisibility(View.VISIBLE);
        tipContentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * sh chooses the electronic-signature variant. The method does nothing unless the confirm
     * click has already set accountNumber and accountType. It also does nothing when recordItems is null.
     */
    private void startCommitment(Hashtable<String, String> recordItems, boolean sh) {


        if (recordItems != null && !TextUtils.isEmpty(accountNumber) && !TextUtils.isEmpty(accountType)) {
            // The agreement fields come from the server row; nonNull turns a missing key into an
            // empty string.
            String protocol = Functions.nonNull(recordItems.get("1864"));
            String promptText = Functions.nonNull(recordItems.get("1865"));
            String agreementType = Functions.nonNull(recordItems.get("1866"));
            String document = Functions.nonNull(recordItems.get("1867"));
            String callArg = Functions.nonNull(recordItems.get("1800"));
            Bundle bundle = new Bundle();
            bundle.putInt("id_Mark", 12376);
            bundle.putString("id_document", document);
            bundle.putString("id_callARG", callArg);
            bundle.putString("id_protocol", protocol);
            bundle.putString("id_prompttext", promptText);
            FundCommitmentData dt = new FundCommitmentData();
            dt.setGeneralInfo(document);
            dt.setCallArg(callArg);
            dt.setTips(promptText);

            bundle.putInt("sh_sz_type", 2);

            // Only the electronic variant sets iselectric; the other variant attaches the
            // appropriateness signature when there is one.
            if (sh) {// 电子协议
                bundle.putString("title", "\u7535\u5b50\u7b7e\u540d\u7ea6\u5b9a\u4e66");
                bundle.putBoolean("iselectric", true);
            } else {
                if (!TextUtils.isEmpty(signature)) {
                    bundle.putString("str6225", signature);
                }
                bundle.putString("title", "\u79d1\u521b\u677f\u534f\u8bae\u7b7e\u7f72");
            }


            bundle.putString("id_accounttype", accountType);
            bundle.putString("id_account", accountNumber);

            // Agreement type 0 with sh set opens the single-agreement screen, while 0 without sh
            // asks for confirmation and then sends a commit request. Type 1 always opens the
            // single-agreement screen, and any other value opens the multi-agreement screen with
            // type 1.
            if (Functions.parseInt(agreementType) == 0) {
                if (sh) {
                    bundle.putSerializable("data", dt);
                    Intent intent = new Intent(this,
                            FundsSingleCommitmentDetail.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                } else {
                    promptTrade(null, "\u786e\u8ba4\u63d0\u4ea4\u79d1\u521b\u677f\u6743\u9650\u5f00\u901a\u7533\u8bf7\u3002", "确定", "取消", new BaseDialog.DialogListener() {

                        @Override
                        public final void onListener() {
                            // The commit request sends the protocol, "1026" as "0", the
                            // comma-joined markets and accounts, and the call argument read from
                            // the agreement row.
                            TradeResult tr = TradeSession.createRequest("12380").put("1864",
                                    protocol).put("1026", "0").put("1021", accountType).put("1019", accountNumber)
                                    .put("1800", callArg);
                            // The signature is added only after a passed appropriateness check in
                            // this activity has stored one.
                            if (signature != null) {
                                tr.put("6225", signature);
                            }
                            Packet2 packet = new Packet2(tr.toBytes());
                            // The handle is stored so that handleResponse can recognise the commit
                            // reply.
                            commitRequest = new TradeRequest2(new Packet2[]{packet});
                            registRequestListener(commitRequest);
                            sendRequest(commitRequest, true);
                        }
                    }, null, null);
                }

            } else if (Functions.parseInt(agreementType) == 1) {
                bundle.putSerializable("data", dt);
                Intent intent = new Intent(this,
                        FundsSingleCommitmentDetail.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
            } else {
                bundle.putSerializable("data", dt);
                bundle.putInt("type", 1);
                Intent intent = new Intent(this,
                        FundsCommitmentDetail.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        int flag = AppConfig.getFlag();
        // Data reloads on each resume, including the return from a test or agreement screen, so
        // conditions and account states stay current.
        if (flag == 8628) {
            sendOpenRequest(false);
        } else {
            requestTips();
        }
        // Resumes an appropriateness flow that this activity started and that is waiting for a
        // launched screen to return.
        if (AppConfig.isNewAppropriateness() && AppropriatenessManager.getAltInstance().isBoundTo(this) && AppropriatenessManager.getAltInstance().waitingForReturn) {
            AppropriatenessManager.getAltInstance().proceed();
        }
    }


    @Override
    public final void showMessage(String message) {
        // A null message from the appropriateness flow is ignored.
        if (message != null) {
            promptTrade(message);
        }
    }

    @Override
    public final void onFailure() {
        promptTrade("\u7f51\u7edc\u6216\u63a5\u53e3\u5f02\u5e38\uff0c\u9002\u5f53\u6027\u68c0\u67e5\u4e2d\u65ad");
    }

    @Override
    public final void onSuccess(String signature) {
        this.signature = signature;
        startCommitment(authorityData, false);

    }

    @Override
    public final void configureHeader(Context ctx, DzhHeader.HeaderConfig config) {
        config.flags = 40;
        config.title = "\u79d1\u521b\u677f\u6743\u9650";
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }


    @Override
    public final boolean onHeaderClick(View v) {
        // A header button tagged 0 closes the screen, and the method always returns false.
        if (((Integer) v.getTag()) == 0) {
            finish();
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        // The header is refreshed after the base class has applied the new look.
        header.refreshLookFace();
    }
}
