/*
 * Lets the user sign one of two trading protocols for an exchange chosen from a list. init takes
 * the title and type from the "Protocol" intent extra, lists the exchanges, and on a tap sends a
 * 12332 query for that type and market. handleResponse then shows the protocol text at once when
 * the returned flag is "0". Otherwise it first asks the user to tick matching session accounts.
 * Confirming the text either signs straight away or, with new appropriateness enabled, runs
 * AppropriatenessManager first; its onSuccess result goes into the 12334 sign request, and
 * pendingAccount carries the flag across that round trip.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.adapter.ExpandableChildAdapter;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SignProtocol extends DelegateBaseActivity implements AppropriatenessManager.AppropriatenessListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    /**
     * Despite its name this holds the flag returned by the query (set in showSignDialog), which
     * submitSign reads after the appropriateness check calls back.
     */
    String pendingAccount;
    private String protocolTitle;
    private String protocolType;
    /**
     * Account numbers currently ticked in the selection dialog, always a subset of accountMap's
     * keys; both are emptied on every exchange tap.
     */
    HashSet<String> selectedAccounts;
    private DzhHeader header;
    // Account type code -> short market name
    private HashMap<String, String> marketNames = new HashMap();
    // Shareholder account number -> account type code
    private HashMap<String, String> accountMap;
    /**
     * The click handler maps exchanges to market codes by comparing these exact texts, so changing
     * a label also requires changing those comparisons.
     */
    private String[] exchangesAll = new String[]{"上海证券交易所", "深圳证券交易所"};
    private String[] exchangesSh = new String[]{"上海证券交易所"};
    /**
     * Both handles are compared by identity in handleResponse to tell a query reply from a sign
     * reply.
     */
    private TradeRequest2 queryRequest;
    private TradeRequest2 signRequest;

    @Override
    public void init(Bundle bundle) {
        super.init(bundle);

        this.marketNames.put("3", "沪A");
        this.marketNames.put("2", "深A");
        this.marketNames.put("5", "沪B");
        this.marketNames.put("4", "深B");
        this.selectedAccounts = new HashSet();
        this.accountMap = new HashMap();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing extra (-1) or any value other than 1 falls back to type "0"; with no
            // extras at all, both title and type stay null.
            switch (extras.getInt("Protocol", -1)) {
                case 0:
                    this.protocolTitle = "退市整理板开通";
                    this.protocolType = "0";
                    break;
                case 1:
                    this.protocolTitle = "风险警示板开通";
                    this.protocolType = "1";
                    break;
                default:
                    this.protocolTitle = "退市整理板开通";
                    this.protocolType = "0";
                    break;
            }
        }
        setContentView(R.layout.trade_signprotocol);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        ListView listView = (ListView) findViewById(R.id.TradeMenu_ListView);
        // When AppConfig.getFlag() returns 8606, only the Shanghai entry is offered.
        if (AppConfig.getFlag() == 8606) {
            listView.setAdapter(new ExpandableChildAdapter(this, this.exchangesSh));
        } else {
            listView.setAdapter(new ExpandableChildAdapter(this, this.exchangesAll));
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The market code comes from the tapped row's displayed text: Shanghai gives "3"
                // and Shenzhen "2", the same keys marketNames uses for the A-share names. Any
                // other text leaves it null, so no query is sent, although the previous selection
                // is still cleared.
                String exchangeName = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
                String marketCode = null;
                if (exchangeName.equals("上海证券交易所")) {
                    marketCode = "3";
                } else if (exchangeName.equals("深圳证券交易所")) {
                    marketCode = "2";
                }
                // Earlier choices are dropped so accounts picked for another exchange cannot leak
                // into this signing.
                SignProtocol.this.selectedAccounts.removeAll(SignProtocol.this.selectedAccounts);
                SignProtocol.this.accountMap.clear();
                if (marketCode != null) {
                    TradeResult request = TradeSession.createRequest("12332").put("1820", SignProtocol.this.protocolType).put("1021", marketCode);
                    Packet2[] packets = new Packet2[]{new Packet2(request.build())};
                    SignProtocol.this.queryRequest = new TradeRequest2(packets);
                    // Registering before sending lets the reply reach handleResponse.
                    registRequestListener(SignProtocol.this.queryRequest);
                    sendRequest(SignProtocol.this.queryRequest, true);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes an appropriateness flow only when it is bound to this activity and waiting for
        // the user to come back to it.
        if (AppConfig.isNewAppropriateness() && AppropriatenessManager.getAltInstance().isBoundTo(this) && AppropriatenessManager.getAltInstance().waitingForReturn) {
            AppropriatenessManager.getAltInstance().proceed();
        }
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        // A reply without a packet is ignored after the base class has handled it.
        Packet2 packet = ((TradeResponse2) response).packet;
        if (packet == null) {
            return;
        }
        TradeResult result = TradeResult.parse(packet.payload);
        String flag;
        if (requestHandle == this.queryRequest) {
            if (result.isSuccess()) {
                String content = result.getRowValue(0, "1208");
                flag = result.getRowValue(0, "1819");
                String accountTypeList = result.getRowValue(0, "1021");
                String[] accountTypes = new String[0];
                // A missing flag is treated as "0", which shows the protocol text with no account
                // selection.
                if (flag == null) {
                    flag = "0";
                }
                if (accountTypeList != null) {
                    accountTypes = accountTypeList.split(",");
                }
                if (flag.equals("0")) {
                    showSignDialog(content, flag);
                    return;
                } else if (TradeSession.accountList == null) {
                    promptTrade("无股东账号");
                    return;
                } else {
                    if (accountTypes == null) {
                        promptTrade("下发账号类型出错");
                    }
                    int typeCount = accountTypes.length;
                    int accountCount = TradeSession.accountList.length;
                    // Each returned type is compared with the type of every session account, and
                    // matches are keyed by account number. Example: types "3,2" with accounts
                    // [3,A1], [5,B1], [2,D1] give A1→3 and D1→2, leaving out B1. An account number
                    // that appears twice keeps a single entry.
                    for (int i = 0; i < typeCount; i++) {
                        for (int j = 0; j < accountCount; j++) {
                            if (accountTypes[i].equals(TradeSession.accountList[j][0])) {
                                this.accountMap.put(TradeSession.accountList[j][1], TradeSession.accountList[j][0]);
                            }
                        }
                    }
                    if (this.accountMap.isEmpty()) {
                        promptTrade("没有匹配的股东账号");
                        return;
                    }
                    Set<String> keySet = this.accountMap.keySet();
                    // This array fixes one order shared by labels, checked and the dialog's which
                    // index, so a tick maps back to the right account.
                    final String[] accounts = keySet.toArray(new String[0]);
                    // Every match starts selected, in step with the all-true checked array.
                    this.selectedAccounts.addAll(keySet);
                    boolean[] checked = new boolean[accounts.length];
                    for (int i = 0; i < checked.length; i++) {
                        checked[i] = true;
                    }
                    int labelCount = accounts.length;
                    String[] labels = new String[labelCount];
                    for (int i = 0; i < labelCount; i++) {
                        String accountType = this.accountMap.get(accounts[i]);
                        // Labels read like "沪A: A1"; a type missing from marketNames is
                        // concatenated as the text "null".
                        labels[i] = this.marketNames.get(accountType) + ": " + accounts[i];
                    }
                    // Final copies so the button listener can pass them on to showSignDialog.
                    final String dialogContent = content;
                    final String dialogFlag = flag;
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));
                    builder.setTitle("请选择股东账号");
                    builder.setMultiChoiceItems(labels, checked, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                            if (isChecked) {
                                SignProtocol.this.selectedAccounts.add(accounts[which]);
                            } else {
                                SignProtocol.this.selectedAccounts.remove(accounts[which]);
                            }
                        }
                    });
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int which) {
                            // Confirming with nothing ticked only shows a prompt and never opens
                            // the signing dialog.
                            if (SignProtocol.this.selectedAccounts.isEmpty()) {
                                SignProtocol.this.promptTrade("请选择账号");
                            } else {
                                showSignDialog(dialogContent, dialogFlag);
                            }
                        }
                    });
                    // A null listener means Cancel just dismisses the dialog without signing.
                    builder.setNegativeButton("取消", null);
                    builder.show();
                    return;
                }
            }
            // Reached only when the query failed; the error text comes from field 21009.
            promptTrade(result.getField("21009"));
        } else if (requestHandle == this.signRequest) {
            if (result.isSuccess()) {
                // On a successful signing, the row's 1208 text is shown as the result.
                promptTrade(result.getRowValue(0, "1208"));
                return;
            }
            promptTrade(result.getField("21009"));
        }
    }

    private void submitSign(String flag, String checkResult) {
        StringBuilder typeBuilder = new StringBuilder("");
        StringBuilder accountBuilder = new StringBuilder("");
        // Selected accounts are only sent when the server asked for account selection
        if (flag.equals("1")) {
            // Each selected account appends its type and number with a trailing comma, so A1→3 and
            // D1→2 give "3,2," and "A1,D1,". Both strings grow in the same loop, so they stay
            // aligned in HashSet iteration order. For flag "0" both are empty strings.
            Iterator<String> it = this.selectedAccounts.iterator();
            while (it.hasNext()) {
                String account = it.next();
                typeBuilder.append(this.accountMap.get(account));
                typeBuilder.append(",");
                accountBuilder.append(account);
                accountBuilder.append(",");
            }
        }
        TradeResult request = TradeSession.createRequest("12334").put("1026", "0").put("1021", typeBuilder.toString()).put("1019", accountBuilder.toString()).put("1820", this.protocolType);
        // Only the appropriateness onSuccess path supplies a check result; a direct signing passes
        // null, so field 6225 is omitted.
        if (checkResult != null) {
            request.put("6225", checkResult);
        }
        Packet2[] packets = new Packet2[]{new Packet2(request.build())};
        this.signRequest = new TradeRequest2(packets);
        registRequestListener(this.signRequest);
        sendRequest(this.signRequest, true);
    }

    private void showSignDialog(String content, String flag) {
        // Stored so submitSign can still get the flag after the appropriateness flow calls back
        // asynchronously.
        this.pendingAccount = flag;
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle(this.protocolTitle);
        dialog.content = content;
        dialog.setConfirmButton("签署", new BaseDialog.DialogListener() {
            @Override
            public final void onListener() {
                // The manager is reset on every confirm, before either path, so no earlier run's
                // state carries over.
                AppropriatenessManager.getAltInstance().reset();
                if (AppConfig.isNewAppropriateness()) {
                    if (SignProtocol.this.protocolType.equals("0")) {
                        // Type "0" passes "12" and type "1" passes "13"; the outcome comes back
                        // through onSuccess, onFailure or showMessage.
                        AppropriatenessManager.getAltInstance().begin(SignProtocol.this, SignProtocol.this, null, null, null, "23", "12", "0");
                        return;
                    } else {
                        AppropriatenessManager.getAltInstance().begin(SignProtocol.this, SignProtocol.this, null, null, null, "23", "13", "0");
                        return;
                    }
                }
                // With new appropriateness off, signing goes ahead immediately without a check
                // result.
                submitSign(SignProtocol.this.pendingAccount, null);
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), new BaseDialog.DialogListener() {
            @Override
            public final void onListener() {
            }
        });
        dialog.showIfAttached(this);
    }

    @Override
    public final boolean onHeaderClick(View view) {
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        headerConfig.flags = 40;
        headerConfig.title = this.protocolTitle;
        headerConfig.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader dzhHeader) {
        // Replaces the header reference that init obtained from the layout.
        this.header = dzhHeader;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        this.header.changeLookFace();
    }

    @Override
    public final void showMessage(String message) {
        // Null messages from the appropriateness flow are ignored rather than prompted.
        if (message != null) {
            promptTrade(message);
        }
    }

    @Override
    public final void onFailure() {
        // Failure only informs the user; no sign request is sent.
        promptTrade("网络或接口异常，适当性检查中断");
    }

    @Override
    public final void onSuccess(String result) {
        // Completes the deferred signing with the flag saved in showSignDialog and the check
        // result from the manager.
        submitSign(this.pendingAccount, result);
    }
}
