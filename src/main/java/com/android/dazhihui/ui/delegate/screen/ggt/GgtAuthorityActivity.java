/*
 * Shows whether the account may trade in the market picked by the "type" extra and runs the steps
 * to open or cancel that permission. An authority query fills one account row and a list of
 * condition rows. Confirm checks those conditions, then either requests a signature record
 * directly or first runs an appropriateness flow whose success callback requests it. Cancel reuses
 * the same signature request to fetch the protocol and call argument that the cancel request
 * needs. handleResponse tells the three requests apart by comparing the handle with the stored
 * request fields.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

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
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.ApproriatenessTest;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityQuery;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GgtAuthorityActivity extends DelegateBaseActivity implements android.view.View.OnClickListener, AppropriatenessManager.AppropriatenessListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private LinearLayout accountLayout;
    /**
     * Holds at most one entry, built from the authority reply. It is null until that reply
     * arrives, and both button handlers check for null before reading entry 0.
     */
    private ArrayList<AccountItem> accountItems;
    private String accountInfo;
    private TextView[] accountViews;
    private CheckBox[] accountCheckBoxes;
    private Button confirmButton;
    private LinearLayout contentLayout;

    private DzhHeader header;
    private LinearLayout conditionLayout;
    private Button cancelButton;

    private LinearLayout tipsLayout;
    private LinearLayout tipContentLayout;
    /**
     * Condition rows from the latest authority reply, in the fixed order of the JSON template in
     * handleResponse; the confirm handler scans them before allowing a request.
     */
    private ArrayList<TipItem> tipItems;
    private ImageView[] statusImages;

    /**
     * Text passed back by the appropriateness flow's onSuccess; openSignActivity forwards it to
     * the non-electronic signing screen only when it is non-empty.
     */
    private String signText;
    private TextView[] marketViews;
    /**
     * 0 or 1 from the "type" extra. It picks the market code ("3" for 0, "2" otherwise), the
     * signature operation code, the header title, the appropriateness arguments and the test
     * category.
     */
    private int marketType;

    /**
     * handleResponse compares the signature and authority handles by identity, so sending a new
     * request of the same kind replaces the field and a late reply to the older one matches no
     * branch.
     */
    private TradeRequest2 signRequest;
    private TradeRequest2 authorityRequest;
    /**
     * Reset to true on each authority reply and cleared when a reply row has id "8" with result
     * "0". When it is false, confirm asks for the electronic signature record instead of running
     * the appropriateness flow.
     */
    private boolean needsSign = true;

    /**
     * Replaced only when a signature reply has exactly one row; any other row count leaves the
     * previous value in place.
     */
    private Hashtable<String, String> signData = null;

    private TradeRequest2 cancelRequest = null;

    /**
     * openStatus is "1" when the authority reply marks the permission as open and "0" in every
     * other case.
     */
    static final class AccountItem {
        String marketCode;
        String accountNumber;
        String openStatus;
    }

    /**
     * result "0" means the condition is unmet. testable is true only for ids "3" and "2" while
     * unmet. detail is the reply row's third column, or empty, and stays null when the id is
     * missing from the reply.
     */
    static final class TipItem {
        String result;
        String info;
        boolean testable;
        String flagId;
        String detail;
    }

    /**
     * The content area stays invisible until showAccounts fills it. The authority request goes out
     * last, so its reply finds every view field already bound. Reading "type" assumes an extras
     * bundle, which start always supplies.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.ggt_authority_activity);
        this.header = (DzhHeader) findViewById(R.id.header);
        this.header.setup(this, this);
        this.contentLayout = (LinearLayout) findViewById(R.id.llContent);
        this.accountLayout = (LinearLayout) findViewById(R.id.llAccount);
        this.tipsLayout = (LinearLayout) findViewById(R.id.llTips);
        this.tipContentLayout = (LinearLayout) findViewById(R.id.llTipContent);
        this.conditionLayout = (LinearLayout) findViewById(R.id.ll_Condition);
        this.confirmButton = (Button) findViewById(R.id.btn_confirm);
        this.cancelButton = (Button) findViewById(R.id.btn_cancel);
        this.contentLayout.setVisibility(View.INVISIBLE);
        this.marketType = getIntent().getExtras().getInt("type");
        this.confirmButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.header = (DzhHeader) findViewById(R.id.header);
        this.header.setup(this, this);
        // The cancel button is hidden when AppConfig reports this particular flag value.
        if (AppConfig.getFlag() == 8650) {
            this.cancelButton.setVisibility(View.GONE);
        }
        requestAuthority();
    }

    /**
     * Sends request "12376". Field "1026" is "0" for an electronic signature, otherwise "4" for
     * marketType 0, "9" for 1 and empty for any other value. Both flags are stored on the handle,
     * and handleResponse reads them back to choose the next step. For example, confirm with
     * needsSign false calls (true, false), sends "0", and the reply opens the electronic signing
     * screen.
     */
    private void requestSignature(boolean electronicSign, boolean forOpen) {
        String operation;
        if (electronicSign) {
            operation = "0";
        } else if (this.marketType == 0) {
            operation = "4";
        } else if (this.marketType == 1) {
            operation = "9";
        } else {
            operation = "";
        }
        TradeResult result = TradeSession.newRequest("12376").putString("1026", operation);
        Packet2[] packet2Arr = new Packet2[1];
        packet2Arr[0] = new Packet2(result.getBytes());
        this.signRequest = new TradeRequest2(packet2Arr);
        registRequestListener(this.signRequest);
        this.signRequest.data = electronicSign;
        this.signRequest.extra = forOpen;
        sendRequest(this.signRequest, true);
    }

    /**
     * Sends "12380" with "1026" set to 1, the protocol and call argument taken from the signature
     * reply, and the market and account of entry 0. It therefore needs accountItems to be
     * non-empty.
     */
    private void requestCancelAuthority(String protocol, String callArg) {
        TradeResult result = TradeSession.newRequest("12380").putInt("1026", 1).putString("1864", protocol).putString("1021", this.accountItems.get(0).marketCode).putString("1019", this.accountItems.get(0).accountNumber).putString("1800", callArg);
        Packet2[] packet2Arr = new Packet2[1];
        packet2Arr[0] = new Packet2(result.getBytes());
        this.cancelRequest = new TradeRequest2(packet2Arr);
        registRequestListener(this.cancelRequest);
        sendRequest(this.cancelRequest, true);
    }

    /**
     * i works as a go flag. It stays 0 when there are no accounts or the permission is already
     * open. It becomes 1 for a closed account and drops back to 0 at the first unmet condition.
     * Conditions are checked only when accountType is 0, so any other type proceeds whenever the
     * account is closed.
     */
    @Override
    public void onClick(View view) {
        int i = 0;
        switch (view.getId()) {
            case R.id.btn_cancel:
                if (this.accountItems == null) {
                    return;
                }
                // Cancelling needs an open permission. The confirmation dialog sends a signature
                // request with both flags false, and that reply then triggers
                // requestCancelAuthority.
                if (this.accountItems.get(0).openStatus.equals("0")) {
                    promptTrade("\u60a8\u5c1a\u672a\u5f00\u901a\u6b64\u6743\u9650\uff0c\u8bf7\u5148\u5f00\u901a\uff01");
                    return;
                } else {
                    promptTrade("\u63d0\u793a", this.marketType == 0 ? "\u662f\u5426\u6ce8\u9500\u6caa\u6e2f\u901a\u901a\u6743\u9650" : "\u662f\u5426\u6ce8\u9500\u6df1\u6e2f\u901a\u901a\u6743\u9650", "\u662f", "\u5426", new BaseDialog.DialogListener() {
                        @Override
                        public final void onListener() {
                            GgtAuthorityActivity.this.requestSignature(false, false);
                        }
                    }, null, null);
                    return;
                }
            case R.id.btn_confirm:
                if (this.accountItems != null) {
                    if (this.accountItems.get(0).openStatus.equals("0")) {
                        i = 1;
                        // each unmet opening condition stops the request with its own prompt
                        if (RiskEvaluationNew.accountType == 0) {
                            for (TipItem tipItem : this.tipItems) {
                                if (tipItem.flagId.equals("1") && tipItem.result.equals("0")) {
                                    promptTrade("\u60a8\u7684\u8d44\u4ea7\u4e0d\u8fbe\u6807\uff0c\u65e0\u6cd5\u5f00\u901a!");
                                    i = 0;
                                    break;
                                }
                                if (tipItem.flagId.equals("13") && tipItem.result.equals("0")) {
                                    promptTrade("\u60a8\u5b58\u5728\u4e0d\u826f\u8bda\u4fe1\u8bb0\u5f55\uff0c\u65e0\u6cd5\u5f00\u901a\u6b64\u4e1a\u52a1!");
                                    i = 0;
                                    break;
                                }
                                if (tipItem.flagId.equals("3") && tipItem.result.equals("0")) {
                                    promptTrade("\u60a8\u6e2f\u80a1\u901a\u6d4b\u8bc4\u5206\u6570\u4e0d\u8fbe\u6807\uff0c\u8bf7\u91cd\u65b0\u6d4b\u8bc4\uff01");
                                    i = 0;
                                    break;
                                }
                                if (tipItem.flagId.equals("2") && tipItem.result.equals("0")) {
                                    promptTrade("\u60a8\u98ce\u9669\u7b49\u7ea7\u4e0d\u8fbe\u6807\uff0c\u8bf7\u91cd\u65b0\u6d4b\u8bc4\uff01");
                                    i = 0;
                                    break;
                                }
                            }
                        }
                    } else {
                        promptTrade("\u60a8\u5df2\u5f00\u901a\u6b64\u6743\u9650!");
                    }
                }
                if (i == 0) {
                    return;
                }
                // The routes are tried in order. A non-zero accountType goes straight to agreement
                // signing. needsSign false goes to the electronic signature. Otherwise the
                // appropriateness flow runs and its onSuccess requests signing.
                if (RiskEvaluationNew.accountType != 0) {
                    requestSignature(false, true);
                    return;
                } else if (!this.needsSign) {
                    requestSignature(true, false);
                    return;
                } else if (AppConfig.isNewAppropriateness()) {
                    // The shared manager is reset before each begin. The fifth argument is "14"
                    // for market 0 and "15" otherwise, with the current account's market code and
                    // number.
                    AppropriatenessManager.getAltInstance().reset();
                    if (this.marketType == 0) {
                        AppropriatenessManager.getAltInstance().begin(this, this, null, this.accountItems.get(0).marketCode, this.accountItems.get(0).accountNumber, "23", "14", "3");
                        return;
                    } else {
                        AppropriatenessManager.getAltInstance().begin(this, this, null, this.accountItems.get(0).marketCode, this.accountItems.get(0).accountNumber, "23", "15", "3");
                        return;
                    }
                } else {
                    // With the new appropriateness mode off and signing still needed, the click
                    // ends without sending anything.
                    return;
                }
            default:
                return;
        }
    }

    /**
     * The test and signing screens are both started with request code 0. Result code 2 restarts
     * the appropriateness flow for entry 0, and only when the new mode is on. Any other result
     * shows the loading dialog and queries authority again, so the rows reflect a finished test or
     * signature.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == 2) {
            if (AppConfig.isNewAppropriateness()) {
                AppropriatenessManager.getAltInstance().reset();
                if (this.marketType == 0) {
                    AppropriatenessManager.getAltInstance().begin(this, this, null, this.accountItems.get(0).marketCode, this.accountItems.get(0).accountNumber, "23", "14", "3");
                    return;
                } else {
                    AppropriatenessManager.getAltInstance().begin(this, this, null, this.accountItems.get(0).marketCode, this.accountItems.get(0).accountNumber, "23", "15", "0");
                    return;
                }
            }
        } else {
            getLoadingDialog().show();
            requestAuthority();
        }
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        this.header.refreshLookFace();
    }

    /**
     * Launch helper; i becomes marketType, so callers pass 0 or 1.
     */
    public static void start(Context context, int i) {
        Intent intent = new Intent(context, GgtAuthorityActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", i);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Sends "12876" with the market type in "6738" and "2315" fixed to "3". The reply rebuilds the
     * account and condition lists.
     */
    private void requestAuthority() {
        TradeResult result = TradeSession.newRequest("12876").putInt("6738", this.marketType).putString("2315", "3");
        Packet2[] packet2Arr = new Packet2[1];
        packet2Arr[0] = new Packet2(result.getBytes());
        this.authorityRequest = new TradeRequest2(packet2Arr);
        registRequestListener(this.authorityRequest);
        sendRequest(this.authorityRequest, true);
    }

    /**
     * Nothing runs unless Packet2.checkConnected passes. A failed result only shows field "21009"
     * as a toast, and a successful reply for a handle not stored here is ignored.
     */
    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        Packet2 packet2 = ((TradeResponse2) response).packet;
        if (Packet2.checkConnected(packet2, this)) {
            TradeResult result = TradeResult.parse(packet2.payload);
            if (result.isSuccess()) {
                if (requestHandle == this.authorityRequest) {
                    // Only "1" in field "6069" marks the permission open; any other value,
                    // including a missing one turned into a non-null value, gives status "0".
                    String openFlag = Functions.nonNull(result.getValue(0, "6069"));
                    // The account list is rebuilt only when TradeSession.accountList is non-null;
                    // otherwise the previous list, possibly null, stays and the buttons keep
                    // acting on it.
                    if (TradeSession.accountList != null) {
                        this.accountItems = new ArrayList<>();
                        AccountItem accountItem = new AccountItem();
                        if (this.marketType == 0) {
                            accountItem.marketCode = "3";
                            accountItem.accountNumber = TradeSession.getAccountNumber("3");
                        } else {
                            accountItem.marketCode = "2";
                            accountItem.accountNumber = TradeSession.getAccountNumber("2");
                        }
                        if (openFlag.equals("1")) {
                            accountItem.openStatus = "1";
                        } else {
                            accountItem.openStatus = "0";
                        }
                        this.accountItems.add(accountItem);
                        showAccounts(this.accountItems);
                    }
                    this.accountInfo = Functions.nonNull(result.getValue(0, "6202"));
                    this.needsSign = true;
                    // rows of flag id, result and optional detail
                    String[][] fields = TradeSession.splitRows(this.accountInfo);
                    try {
                        // Fixed template of four conditions in display order, ids "13", "1", "3"
                        // and "2". Each row's text comes from the template and its result from the
                        // reply.
                        JSONArray jSONArray = new JSONArray("[{'flag_id':'13', 'info':'\u65e0\u4e0d\u826f\u8bda\u4fe1\u8bb0\u5f55'},{'flag_id':'1', 'info':'\u524d20\u65e5\u65e5\u5747\u8d44\u4ea7\u4e0d\u5c11\u4e8e50\u4e07\u5143'},{'flag_id':'3', 'info':'\u6e2f\u80a1\u901a\u6d4b\u8bc4\u5f97\u5206\u8fbe70'},{'flag_id':'2', 'info':'\u98ce\u9669\u7b49\u7ea7\u5728C4\u79ef\u6781\u578b\u53ca\u4ee5\u4e0a'}]");
                        this.tipItems = new ArrayList<>();
                        for (int i = 0; i < jSONArray.length(); i++) {
                            TipItem tipItem = new TipItem();
                            JSONObject jSONObject = jSONArray.getJSONObject(i);
                            tipItem.info = jSONObject.getString("info");
                            boolean found = false;
                            // Each template entry scans every reply row. A row whose first column
                            // equals the id supplies the result and detail, and a later duplicate
                            // overwrites an earlier one. The id "8" check sits inside this loop,
                            // so it runs once per template entry with the same outcome.
                            for (String[] row : fields) {
                                String value = jSONObject.getString("flag_id");
                                String fieldId = row[0];
                                if (fieldId.equals(value)) {
                                    tipItem.result = row[1];
                                    tipItem.flagId = row[0];
                                    // A two-column row such as "1|1" gets an empty detail; a row
                                    // such as "1|0|text" gets "text".
                                    if (row.length < 3) {
                                        value = "";
                                    } else {
                                        value = row[2];
                                    }
                                    tipItem.detail = value;
                                    found = true;
                                }
                                if (row[0].equals("8") && row[1].equals("0")) {
                                    this.needsSign = false;
                                }
                            }
                            // An id absent from the reply counts as unmet, so its row shows as
                            // failing and blocks confirm when accountType is 0.
                            if (!found) {
                                tipItem.result = "0";
                                tipItem.flagId = jSONObject.getString("flag_id");
                            }
                            // Example: row "3|0" gives a testable entry with a test button; row
                            // "1|0" stays untestable even though it is unmet.
                            if ((jSONObject.getString("flag_id").equals("3") || jSONObject.getString("flag_id").equals("2")) && tipItem.result.equals("0")) {
                                tipItem.testable = true;
                            } else {
                                tipItem.testable = false;
                            }
                            this.tipItems.add(tipItem);
                        }
                        // The rows are always rebuilt, so confirm can still read them, but they
                        // are shown only when accountType is 0.
                        if (RiskEvaluationNew.accountType != 0) {
                            return;
                        }
                        showTips(this.tipItems);
                        return;
                    } catch (JSONException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        return;
                    }
                } else if (requestHandle == this.signRequest) {
                    // A signature reply with no rows ends here without any screen or prompt.
                    if (result.getRowCount() <= 0) {
                        return;
                    }
                    if (result.rows != null && result.rows.length == 1) {
                        this.signData = result.rows[0];
                    }
                    // The electronic flag opens the electronic signing screen. Otherwise the open
                    // flag opens the agreement screen. With both false, the cancel path sends the
                    // cancel request using "1864" and "1800" from row 0.
                    boolean booleanValue = ((Boolean) requestHandle.getData()).booleanValue();
                    boolean booleanValue2 = ((Boolean) requestHandle.getTag()).booleanValue();
                    if (booleanValue) {
                        openSignActivity(this.signData, true);
                    } else if (booleanValue2) {
                        openSignActivity(this.signData, false);
                    } else {
                        requestCancelAuthority(Functions.nonNull(result.getValue(0, "1864")), Functions.nonNull(result.getValue(0, "1800")));
                    }
                    return;
                } else if (requestHandle == this.cancelRequest) {
                    // The dialog shows field "1208". Confirming it queries authority again, so the
                    // account row switches to the new status.
                    if (result.isSuccess()) {
                        promptTrade(null, Functions.nonNull(result.getValue(0, "1208")), "确定", null, new BaseDialog.DialogListener() {
                            @Override
                            public final void onListener() {
                                GgtAuthorityActivity.this.requestAuthority();
                            }
                        });
                        return;
                    } else {
                        promptTrade(result.getString("21009"));
                        return;
                    }
                } else {
                    return;
                }
            }
            // Reached only when the reply's isSuccess check fails.
            showShortToast(result.getString("21009"));
        }
    }

    /**
     * Builds one row per item. A closed account gets an enabled, checked box and the unopened
     * icon; an open one gets a disabled, unchecked box. The first row's divider is hidden. An
     * empty list hides the content area instead. The view arrays are replaced on every call.
     */
    private void showAccounts(ArrayList<AccountItem> arrayList) {
        this.accountLayout.removeAllViews();
        if (arrayList.isEmpty()) {
            this.contentLayout.setVisibility(View.INVISIBLE);
            return;
        }
        this.accountCheckBoxes = new CheckBox[arrayList.size()];
        this.marketViews = new TextView[arrayList.size()];
        this.accountViews = new TextView[arrayList.size()];
        this.statusImages = new ImageView[arrayList.size()];
        for (int i = 0; i < arrayList.size(); i++) {
            View inflate = getLayoutInflater().inflate(R.layout.ggt_authority_account_item, null);
            this.accountCheckBoxes[i] = (CheckBox) inflate.findViewById(R.id.cb);
            this.marketViews[i] = (TextView) inflate.findViewById(R.id.tvMarket);
            this.marketViews[i].setText(TradeSession.getMarketName(arrayList.get(i).marketCode));
            this.accountViews[i] = (TextView) inflate.findViewById(R.id.tvAccount);
            this.accountViews[i].setText(arrayList.get(i).accountNumber);
            this.statusImages[i] = (ImageView) inflate.findViewById(R.id.ivOpen);
            if ("0".equals(arrayList.get(i).openStatus)) {
                this.accountCheckBoxes[i].setEnabled(true);
                this.accountCheckBoxes[i].setChecked(true);
                this.statusImages[i].setImageResource(R.drawable.trade_cdr_unopen);
            } else {
                this.accountCheckBoxes[i].setEnabled(false);
                this.accountCheckBoxes[i].setChecked(false);
                this.statusImages[i].setImageResource(R.drawable.trade_cdr_open);
            }
            if (i == 0) {
                inflate.findViewById(R.id.vLine).setVisibility(View.GONE);
            }
            this.accountLayout.addView(inflate);
        }
        this.contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds one row per condition. A testable row shows a test button: id "2" opens
     * RiskAbilityQuery, and other ids open ApproriatenessTest for a result, with category 3 for
     * market 0 or 4 otherwise. An unmet row gets the failing icon and, except for id "2", a detail
     * icon that opens a dialog with the row's detail text. The last row's divider is hidden.
     */
    private void showTips(ArrayList<TipItem> arrayList) {
        this.tipContentLayout.removeAllViews();
        ImageView[] statusIcons = new ImageView[arrayList.size()];
        ImageView[] detailIcons = new ImageView[arrayList.size()];
        TextView[] textViewArr = new TextView[arrayList.size()];
        Button[] buttonArr = new Button[arrayList.size()];
        for (int i = 0; i < arrayList.size(); i++) {
            final TipItem tipItem = arrayList.get(i);
            View inflate = getLayoutInflater().inflate(R.layout.ggt_authority_tip_item, null);
            textViewArr[i] = (TextView) inflate.findViewById(R.id.tv_tips);
            textViewArr[i].setText(arrayList.get(i).info);
            buttonArr[i] = (Button) inflate.findViewById(R.id.btn_test);
            if (tipItem.testable) {
                buttonArr[i].setVisibility(View.VISIBLE);
                buttonArr[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (tipItem.flagId.equals("2")) {
                            GgtAuthorityActivity.this.startActivity(RiskAbilityQuery.class);
                            return;
                        }
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        if (GgtAuthorityActivity.this.marketType == 0) {
                            bundle.putInt("category", 3);
                        } else {
                            bundle.putInt("category", 4);
                        }
                        bundle.putBoolean("isnewggtopen", true);
                        intent.setClass(GgtAuthorityActivity.this, ApproriatenessTest.class);
                        intent.putExtras(bundle);
                        GgtAuthorityActivity.this.startActivityForResult(intent, 0);
                    }
                });
            } else {
                buttonArr[i].setVisibility(View.GONE);
            }
            statusIcons[i] = (ImageView) inflate.findViewById(R.id.img);
            detailIcons[i] = (ImageView) inflate.findViewById(R.id.img_detail);
            if ("0".equals(arrayList.get(i).result)) {
                statusIcons[i].setImageResource(R.drawable.disfit);
                if (!tipItem.flagId.equals("2")) {
                    detailIcons[i].setVisibility(View.VISIBLE);
                    detailIcons[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            GgtAuthorityActivity.this.promptTrade("系统提示", tipItem.detail, "确定", null, null);
                        }
                    });
                } else {
                    detailIcons[i].setVisibility(View.GONE);
                }
            } else {
                statusIcons[i].setImageResource(R.drawable.fit);
                detailIcons[i].setVisibility(View.GONE);
            }
            if (arrayList.size() - 1 == i) {
                inflate.findViewById(R.id.line).setVisibility(View.GONE);
            }
            this.tipContentLayout.addView(inflate);
        }
        this.conditionLayout.setVisibility(View.VISIBLE);
        this.tipsLayout.setVisibility(View.VISIBLE);
        this.tipContentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reads from the table directly, so it needs a signature reply that has set signData. "1863"
     * equal to "1" or "1871" equal to "0" stops with a prompt before any screen opens.
     */
    private void openSignActivity(Hashtable<String, String> hashtable, boolean electronic) {
        String signedFlag = Functions.nonNull(hashtable.get("1863"));
        if (signedFlag.equals("1")) {
            promptTrade("\t\t\u5df2\u7b7e\u7f72");
            return;
        }
        if (Functions.nonNull(hashtable.get("1871")).equals("0")) {
            promptTrade("\u4e0d\u5141\u8bb8\u7b7e\u7ea6");
            return;
        }
        String accountType = Functions.nonNull(hashtable.get("1021"));
        Functions.nonNull(hashtable.get("1862"));
        Functions.nonNull(hashtable.get("1043"));
        String signType = Functions.nonNull(hashtable.get("1819"));
        String fundCode = Functions.nonNull(hashtable.get("1090"));
        String fundCompany = Functions.nonNull(hashtable.get("1115"));
        String protocol = Functions.nonNull(hashtable.get("1864"));
        String promptText = Functions.nonNull(hashtable.get("1865"));
        Functions.nonNull(hashtable.get("1866"));
        String document = Functions.nonNull(hashtable.get("1867"));
        String callArg = Functions.nonNull(hashtable.get("1800"));
        // The bundle tags the screen with mark 12376 and carries the reply's fund, protocol,
        // prompt, document, call argument, sign type and account type, plus marketType as
        // sh_sz_type.
        Bundle bundle = new Bundle();
        bundle.putInt("id_Mark", 12376);
        bundle.putString("id_fundcode", fundCode);
        bundle.putString("id_fundcompany", fundCompany);
        bundle.putString("id_document", document);
        bundle.putString("id_callARG", callArg);
        bundle.putString("id_protocol", protocol);
        bundle.putString("id_prompttext", promptText);
        bundle.putString("id_signtype", signType);
        bundle.putString("id_accounttype", accountType);
        bundle.putInt("sh_sz_type", this.marketType);
        // The electronic variant sets iselectric and a fixed title. The agreement variant adds
        // signText when present and a title chosen by marketType, 1 or any other value.
        if (electronic) {
            bundle.putString("name_Mark", "电子签名约定书");
            bundle.putBoolean("iselectric", true);
        } else {
            if (!TextUtils.isEmpty(this.signText)) {
                bundle.putString("str6225", this.signText);
            }
            if (this.marketType == 1) {
                bundle.putString("name_Mark", "深港通协议签署");
            } else {
                bundle.putString("name_Mark", "沪港通协议签署");
            }
        }
        bundle.putBoolean("isnewggtopen", true);
        Intent intent = new Intent(this, CashBaoElectronSign.class);
        intent.putExtras(bundle);
        // Started with request code 0, so onActivityResult queries authority again when this
        // screen returns with any result code except 2.
        startActivityForResult(intent, 0);
    }

    /**
     * When the shared appropriateness manager is bound to this activity and waiting for a child
     * screen, returning here resumes its flow.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppConfig.isNewAppropriateness() && AppropriatenessManager.getAltInstance().isBoundTo((AppropriatenessManager.AppropriatenessListener) this) && AppropriatenessManager.getAltInstance().waitingForReturn) {
            AppropriatenessManager.getAltInstance().proceed();
        }
    }

    /**
     * Null messages from the appropriateness flow are dropped instead of opening an empty prompt.
     */
    @Override
    public final void showMessage(String message) {
        if (message != null) {
            promptTrade(message);
        }
    }

    @Override
    public final void onFailure() {
        promptTrade("网络或接口异常，适当性检查中断");
    }

    /**
     * Keeps the flow's text for openSignActivity, then requests the agreement signature record
     * with the open flag set.
     */
    @Override
    public final void onSuccess(String text) {
        this.signText = text;
        requestSignature(false, true);
    }

    /**
     * The title follows marketType, and taps are sent to onHeaderClick.
     */
    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        headerConfig.flags = 40;
        headerConfig.title = this.marketType == 0 ? "沪港通权限" : "深港通权限";
        headerConfig.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }

    /**
     * A tap whose view tag is the Integer 0 closes the activity. Every tap returns false, and the
     * tag must be an Integer or the cast fails.
     */
    @Override
    public final boolean onHeaderClick(View view) {
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }
}
