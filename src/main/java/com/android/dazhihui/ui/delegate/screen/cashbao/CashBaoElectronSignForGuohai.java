/*
 * Shows one or more contract items taken from the launching intent and sends the trade request
 * that signs them or confirms the user's choices. init reads the extras, fills two optional
 * pickers from the limits and capital strings, prepares the embedded WebView and calls
 * showProtocolItems: a single item is acted on at once, while several become clickable titles. The
 * YES button needs the agree box checked and then calls confirmSelection. For 12376 that may open
 * a shareholder-account dialog before submitShareholderSelection; for 12382 it calls
 * queryFundAccount, which can repeat with a higher sequence. handleResponse matches each reply to
 * the request field that sent it.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.android.dazhihui.ui.delegate.screen.otc.TradeBrowser;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Implements both header listeners so the DzhHeader built in init takes its title and back-click
 * handling from this activity.
 */
public class CashBaoElectronSignForGuohai extends DelegateBaseActivity implements DzhHeader.HeaderClickListener,
        DzhHeader.HeaderConfigListener {

    /**
     * Each handle is replaced on every send, and handleResponse compares by identity, so only the
     * latest request of each kind is matched to its reply.
     */
    private TradeRequest2 protocolRequest, shareholderRequest, signRequest, fundQueryRequest;
    /**
     * Chooses the branch in requestSign and confirmSelection; only 12376 and 12382 have cases
     * there, so any other value makes both do nothing.
     */
    private int businessType;  //类型
    private String fundCode;//基金代码
    private String fundCompany;//基金公司
    private String document;//合约内容
    private String callArg;//调用参数 暗传参数
    private String protocol;//协议号
    private String signType;//选择项
    private String accountType;//下发股东类型
    private String promptText;//提示语
    /**
     * Expected as a label, then ';', then comma-separated "code:name" pairs; only the part after
     * the first ';' is read.
     */
    private String limits;//下发合约期限参数
    private String capital;//下发资金服务参数

    private CheckBox agreeCheckBox;
    private Spinner periodSpinner;
    private Spinner serviceSpinner;
    //期限代码和文字
    private String[] periodNames, serviceNames;
    /**
     * Parallel to the name arrays, so a spinner position indexes straight into them when the
     * request is built.
     */
    private String[] periodCodes, serviceCodes;
    private LinearLayout spinnerLayout;
    private TextView promptTextView;
    private LinearLayout bookFrame;//合约Layout
    /**
     * Stays null when the intent has no document extra, in which case showProtocolItems adds
     * nothing.
     */
    private ArrayList<ProtocolItem> protocolItems;

    private DzhHeader header;
    private WebView webView;
    /**
     * Receives the server notice for a signing reply when there is only one contract item.
     */
    TextView statusView;

    /**
     * Maps an account string (accountList[j][1]) to its type (accountList[j][0]); it is rebuilt on
     * each confirm.
     */
    private HashMap<String, String> accountCodes;//股东账号类型转id
    /**
     * Keys of accountCodes that are currently checked in the dialog; all of them start checked.
     */
    private HashSet<String> selectedAccounts;
    /**
     * Sent as field "1396" by queryFundAccount; it rises by one on each confirmed repeat and goes
     * back to 1 on cancel or dismiss.
     */
    int sequence = 1;//交易的序号，默认是1
    /**
     * Decides whether a signing reply goes into statusView (single item) or a prompt (several
     * items).
     */
    private boolean singleProtocol = false;

    @Override
    public void init(Bundle bundle) {
        // Created before the layout because showProtocolItems may add it to bookFrame.
        statusView = new TextView(this);

        Bundle bundle1 = getIntent().getExtras();
        if (bundle1 != null) {
            businessType = bundle1.getInt("id_Mark");
            fundCode = bundle1.getString("id_fundcode");           //基金代码  用于 12382
            fundCompany = bundle1.getString("id_fundcompany");      //基金公司  用于 12382
            document = bundle1.getString("id_document");          //带标题的 合约列表
            callArg = bundle1.getString("id_callARG");            //调用参数
            protocol = bundle1.getString("id_protocol");          //协议号    用于12376
            signType = bundle1.getString("id_signtype");          //选择项        用于12376
            accountType = bundle1.getString("id_accounttype");    //下发股东类型 用于12376
            promptText = bundle1.getString("id_prompttext");      //提示语
            limits = bundle1.getString("id_limits");             //合约期限
            capital = bundle1.getString("id_captial");           //资金服务

            if (document != null) {
                protocolItems = parseProtocolItems(document);   //合约列表数据集合
            }
        }

        setContentView(R.layout.trade_cashbao_electronsign_guohai);
        webView = (WebView) findViewById(R.id.webview);
        // Reloading the URL in the same view keeps link navigation inside this WebView; returning
        // true marks the load as handled here.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
                webview.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The window progress range is 0 to 10000, while WebView reports 0 to 100, hence
                // the factor of 100.
                CashBaoElectronSignForGuohai.this.setProgress(newProgress * 100);
            }
        });
        webView.setScrollBarStyle(0x2000000);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.getSettings().setSavePassword(false);

        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        promptTextView = (TextView) findViewById(R.id.PromptText);
        bookFrame = (LinearLayout) findViewById(R.id.BookFrame);
        agreeCheckBox = (CheckBox) findViewById(R.id.YiJing);
        spinnerLayout = (LinearLayout) findViewById(R.id.ll_sp);
        periodSpinner = (Spinner) findViewById(R.id.sp_khqx);
        serviceSpinner = (Spinner) findViewById(R.id.sp_zjfw);
        // The picker row appears only when both strings are non-empty. A missing ';' or ':' throws
        // an index error that the catch below turns into a hidden row.
        if (limits != null && capital != null && !limits.equals("") && !capital.equals("")) {
            try {
                //获取可供选择的客户期限
                String limits = CashBaoElectronSignForGuohai.this.limits.split("\\;")[1];
                String[] tempPeriods = limits.split("\\,");
                //重新封装一下
                periodNames = new String[tempPeriods.length];
                periodCodes = new String[tempPeriods.length];
                // Fills the arrays in reverse order. For "x;01:A,02:B,03:C" the names become
                // [C,B,A] and the codes [03,02,01], so position 0, the default, maps to the last
                // code listed.
                for (int i = tempPeriods.length - 1, j = 0; i >= 0; i--, j++) {
                    String[] arr = tempPeriods[i].split("\\:");
                    periodNames[j] = arr[1];
                    periodCodes[j] = arr[0];
                }
                //初始化客户期限控件
                ArrayAdapter spinnerAdapter = new ArrayAdapter(CashBaoElectronSignForGuohai.this, android.R.layout.simple_spinner_item, periodNames);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                periodSpinner.setAdapter(spinnerAdapter);

                //获取可供选择的资金服务
                String capital = CashBaoElectronSignForGuohai.this.capital.split("\\;")[1];
                String[] tempServices = capital.split("\\,");
                //重新封装一下
                serviceNames = new String[tempServices.length];
                serviceCodes = new String[tempServices.length];
                for (int i = tempServices.length - 1, j = 0; i >= 0; i--, j++) {
                    String[] arr = tempServices[i].split("\\:");
                    serviceNames[j] = arr[1];
                    serviceCodes[j] = arr[0];
                }
                //初始化资金服务控件
                ArrayAdapter spinnerAdapter2 = new ArrayAdapter(CashBaoElectronSignForGuohai.this, android.R.layout.simple_spinner_item, serviceNames);
                spinnerAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                serviceSpinner.setAdapter(spinnerAdapter2);
            } catch (Exception e) {//发生异常，强制隐藏
                Functions.logException();
                spinnerLayout.setVisibility(View.GONE);
            }
        } else {
            spinnerLayout.setVisibility(View.GONE);
        }
        promptTextView.setText(promptText);

        final Button yes = (Button) findViewById(R.id.YES);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Nothing is sent until the agree box is checked.
                if (!isAgreeChecked()) {
                    promptTrade("\t\t请仔细阅读并接受相关条款");
                } else {
                    confirmSelection();
                }
            }
        });

        Button no = (Button) findViewById(R.id.NO);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        showProtocolItems();
    }

    /**
     * With exactly one item, type "0" sends the signing request at once and type "1" swaps the
     * list for the embedded WebView; other types do nothing, but the single-item flag is still
     * set. With zero or several items, one underlined title is added per item and each click goes
     * to onProtocolItemClicked.
     */
    private void showProtocolItems() {
        if (protocolItems != null) {
            int size = protocolItems.size();
            if (1 == size) {//只有一个合约协议
                // Puts statusView where the list would be, so the signing reply notice has a place
                // to appear.
                bookFrame.addView(statusView);
                promptTextView.setVisibility(View.GONE);
                ProtocolItem item = protocolItems.get(0);
                if (item.type.equals("0")) {
                    requestSign(item);
                } else if (item.type.equals("1")) {//直接请求网页
                    bookFrame.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl(item.url);
                }
                singleProtocol = true;
            } else {
                singleProtocol = false;
                for (int i = 0; i < size; i++) {
                    //动态添加协议
                    TextView textView = new TextView(this);
                    textView.setTextSize(22);
                    textView.setTextColor(getResources().getColor(R.color.contract_color));
                    // The underline flag makes the titles look like links.
                    textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    textView.setClickable(true);
                    textView.setText(protocolItems.get(i).title);
                    // A per-iteration final copy lets each listener keep its own position, since
                    // the loop variable keeps changing.
                    final int index = i;
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            onProtocolItemClicked(protocolItems.get(index));
                        }
                    });
                    bookFrame.addView(textView);
                }
            }
        }
    }

    /**
     * Builds request 12380 from the protocol, callArg and, when multiple selection applies, the
     * selected accounts. Each account adds its type to "1021" and itself to "1019", each followed
     * by a comma. For example, A1 of type 0 and B2 of type 1 give "0,1," and "A1,B2,", in HashSet
     * iteration order, with both strings built in the same pass so they line up.
     */
    private void submitShareholderSelection() {
        //发送交易协议
        String xyh = Functions.nonNull(protocol);
        Functions.nonNull(signType);
        String tyxdm = Functions.nonNull(callArg);

        StringBuilder ghzhbz = new StringBuilder();//选择的股东账号
        StringBuilder ghzhms = new StringBuilder();//选择的股东类型

        if (needsShareholderSelection()) {
            for (String type : selectedAccounts) {
                ghzhms.append(accountCodes.get(type));
                ghzhms.append(",");
                ghzhbz.append(type).append(",");
            }
        }
        TradeResult request = TradeSession.createRequest("12380")
                //协议号
                .put("1864", xyh)
                .put("1026", "0")
                .put("1021", ghzhms.toString())
                .put("1019", ghzhbz.toString())
                //调用参数
                .put("1800", tyxdm);
        // The picker codes are sent only while the row is visible, so a hidden row from a failed
        // parse leaves both fields out.
        if (spinnerLayout.getVisibility() == View.VISIBLE) {
            request.put("6007", periodCodes[periodSpinner.getSelectedItemPosition()])
                    .put("6008", serviceCodes[serviceSpinner.getSelectedItemPosition()]);
        }
        Packet2 packet = new Packet2(request.getData());
        shareholderRequest = new TradeRequest2(new Packet2[]{packet});
        registRequestListener(shareholderRequest);
        sendRequest(shareholderRequest, true);
    }

    /**
     * Sends 12386 with the fund code, company, callArg and the current sequence; the
     * fundQueryRequest branch of handleResponse may call this again with a higher sequence.
     */
    final void queryFundAccount() {
        //发送交易协议
        String fundCode = Functions.nonNull(CashBaoElectronSignForGuohai.this.fundCode);
        String fundCompane = Functions.nonNull(CashBaoElectronSignForGuohai.this.fundCompany);
        String tyxdm = Functions.nonNull(CashBaoElectronSignForGuohai.this.callArg);
        TradeResult request = TradeSession.createRequest("12386")
                .put("1090", fundCode)
                .put("1115", fundCompane)
                .put("1026", "0")
                .put("1800", tyxdm)
                .put("1396", sequence);
        Packet2 packet = new Packet2(request.getData());
        fundQueryRequest = new TradeRequest2(new Packet2[]{packet});

        registRequestListener(fundQueryRequest);
        sendRequest(fundQueryRequest, true);
    }

    /**
     * For 12376 it sends 12378 with the protocol and item id and keeps the handle in
     * protocolRequest. For 12382 it sends 12384 with the fund code, company and item id and keeps
     * it in signRequest. Both replies share one branch in handleResponse.
     */
    private void requestSign(final ProtocolItem selectedItem) {
        switch (businessType) {
            case 12376: {
                //发送交易协议
                String xyh = Functions.nonNull(protocol);
                String protocolId = Functions.nonNull(selectedItem.id);
                String tyxdm = Functions.nonNull(callArg);
                TradeResult request = TradeSession.createRequest("12378")
                        .put("1864", xyh)
                        .put("1868", protocolId)
                        .put("1800", tyxdm);
                Packet2 packet = new Packet2(request.getData());
                protocolRequest = new TradeRequest2(new Packet2[]{packet});
                registRequestListener(protocolRequest);
                sendRequest(protocolRequest, true);
                break;
            }
            case 12382: {
                //发送交易协议
                String fundCode = Functions.nonNull(CashBaoElectronSignForGuohai.this.fundCode);
                String fundCompane = Functions.nonNull(CashBaoElectronSignForGuohai.this.fundCompany);
                String protocolId = Functions.nonNull(selectedItem.id);
                String tyxdm = Functions.nonNull(callArg);
                TradeResult request = TradeSession.createRequest("12384")
                        .put("1090", fundCode)
                        .put("1115", fundCompane)
                        .put("1868", protocolId)
                        .put("1800", tyxdm);
                Packet2 packet = new Packet2(request.getData());
                signRequest = new TradeRequest2(new Packet2[]{packet});
                registRequestListener(signRequest);
                sendRequest(signRequest, true);
                break;
            }
        }
    }

    /**
     * Lists the account strings themselves; ticking adds to and unticking removes from
     * selectedAccounts, which confirmSelection has already filled with every account.
     */
    private void showShareholderDialog(String[] accounts, boolean[] selections) {
        //弹出窗口
        String[] displayedAccounts = new String[accounts.length];
        for (int i = 0; i < displayedAccounts.length; ++i) {
            accountCodes.get(accounts[i]);
            displayedAccounts[i] = accounts[i];
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择股东账号");
        builder.setMultiChoiceItems(displayedAccounts, selections,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public final void onClick(DialogInterface di, int which, boolean isChecked) {
                        if (isChecked) {
                            selectedAccounts.add(accounts[which]);
                        } else {
                            selectedAccounts.remove(accounts[which]);
                        }
                    }
                });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface di, int which) {
                // The dialog closes even when this returns early, so the user must press YES
                // again, which rebuilds the list with every account selected.
                if (selectedAccounts.isEmpty()) {
                    promptTrade("请选择账号");
                    return;
                }
                submitShareholderSelection();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Only the value "1" enables multiple shareholder selection; anything else goes straight to
     * submitShareholderSelection.
     */
    private boolean needsShareholderSelection() {
        //可以选择多个股东账号
        return signType.equals("1");
    }

    /**
     * Replies that fail the connection check are dropped first. Any failed result shows field
     * "21009"; on success the notice comes from "1208" in row 0.
     */
    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        TradeResponse2 tradeResponse = (TradeResponse2) response;
        Packet2 packet = tradeResponse.packet;
        if (!Packet2.checkConnected(packet, this)) {
            return;
        }
        if (requestHandle == protocolRequest || requestHandle == signRequest) {
            TradeResult result = TradeResult.parse(packet.payload);//由返回data解析出来的明细数据对象
            if (!result.isSuccess()) {
                promptTrade(result.getString("21009"));
                return;
            }
            String notice = result.getString(0, "1208");
            if (singleProtocol) {
                statusView.setText(notice);
            } else {
                promptTrade(notice);
            }
        } else if (requestHandle == shareholderRequest) {
            TradeResult result = TradeResult.parse(packet.payload);
            if (!result.isSuccess()) {
                promptTrade(result.getString("21009"));
                return;
            }
            showMessage(result.getString(0, "1208"), true);
        } else if (requestHandle == fundQueryRequest) {
            TradeResult result = TradeResult.parse(packet.payload);
            if (!result.isSuccess()) {
                promptTrade(result.getString("21009"));
                return;
            }
            //合约
            String serviceBak = result.getString(0, "1208");
            //是否需要重复发送
            String againSend = result.getString(0, "1947");

            if (!TextUtils.isEmpty(againSend)) {
                BaseDialog dialog = new BaseDialog();
                dialog.content = againSend;
                dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        //序号加1
                        sequence++;
                        queryFundAccount();
                    }
                });
                dialog.setCancelButton(getString(R.string.cancel), new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        sequence = 1;
                    }
                });
                dialog.dismissListener = new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        sequence = 1;
                    }
                };
                dialog.showIfAttached(this);
            } else {
                showMessage(serviceBak, true);
            }
        }
    }

    /**
     * Splits on the character with code 2, keeping trailing empty fields, and reads every four
     * fields as title, id, type and url. Extra fields that do not complete a group are dropped:
     * nine parts give two items, and the ninth is ignored.
     */
    private static ArrayList<ProtocolItem> parseProtocolItems(String document) {
        ArrayList<ProtocolItem> items = new ArrayList<ProtocolItem>();
        String[] parts = document.split("\\" + (char) 2, -1);
        for (int j = 0; j < parts.length / 4; j++) {
            ProtocolItem item = new ProtocolItem();
            item.title = parts[(j * 4 + 0)];
            item.id = parts[(j * 4 + 1)];
            item.type = parts[(j * 4 + 2)];
            item.url = parts[(j * 4 + 3)];
            items.add(item);
        }
        return items;
    }

    @Override
    public final boolean onHeaderClick(View view) {
        // Only the button tagged 0 closes the screen, but every header click is reported as
        // handled.
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return true;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig headConfig) {
        headConfig.flags = 40;
        headConfig.title = "合约签署";
        // Routes header clicks to onHeaderClick.
        headConfig.clickListener = CashBaoElectronSignForGuohai.this;
    }

    @Override
    public final void setHeader(DzhHeader dzhHeader) {
        // Keeps the header instance that changeLookFace will refresh.
        header = dzhHeader;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        header.refreshLookFace();
    }

    @Override
    public void onOptionMenuSelect(int menuIndex) {
    }

    private boolean isAgreeChecked() {
        if (agreeCheckBox.isChecked()) {
            return true;
        }
        return false;
    }

    /**
     * For 12376, it may build the account choices and open the dialog, or submit directly. For
     * 12382, it always runs the fund query. Other business types do nothing.
     */
    private void confirmSelection() {
        switch (businessType) {
            case 12376: {
                if (needsShareholderSelection()) {
                    //首先拆分所有的账户类型
                    String[] dispatchAccTypes = accountType.split("\\" + (char) 0x2, -1);
                    if (dispatchAccTypes == null || dispatchAccTypes.length == 0) {
                        promptTrade("无下发股东类型");
                    }
                    // Cleared on every confirm, so choices from an earlier dialog do not carry
                    // over.
                    if (selectedAccounts == null) {
                        selectedAccounts = new HashSet<String>();
                    } else {
                        selectedAccounts.clear();
                    }
                    //交易账户类型下拉
                    accountCodes = new HashMap<String, String>();
                    int count1 = dispatchAccTypes.length;
                    int count2 = TradeSession.accountList.length;
                    for (int i = 0; i < count1; i++) {
                        for (int j = 0; j < count2; j++) {
                            //如果股东账户类型存在，就记录下来
                            if (dispatchAccTypes[i].equals(TradeSession.accountList[j][0])) {
                                // Keyed by account, so an account listed under several matching
                                // rows appears once. For example, types "0" and "1" against rows
                                // [0,A1],[1,B2],[2,C3] give {A1=0, B2=1}.
                                accountCodes.put(TradeSession.accountList[j][1], TradeSession.accountList[j][0]);
                            }
                        }
                    }
                    // With no matching account, no dialog opens and no request is sent.
                    if (accountCodes.isEmpty()) {
                        promptTrade("没有匹配的股东账号");
                        return;
                    }
                    //拿到股东账号类型strings
                    Set<String> keySet = accountCodes.keySet();
                    String[] accounts = keySet.toArray(new String[0]);
                    // Every matching account starts selected, which matches the all-true check
                    // states passed to the dialog.
                    selectedAccounts.addAll(keySet);
                    //股东类型全部选择选中类型
                    boolean[] selections = new boolean[accounts.length];
                    for (int i = 0; i < selections.length; ++i) {
                        selections[i] = true;
                    }
                    //弹出对话框
                    showShareholderDialog(accounts, selections);
                } else {
                    submitShareholderSelection();//上送股东账号
                }
                break;
            }
            case 12382: {

                queryFundAccount();

                break;
            }
        }
    }

    /**
     * Handles clicks on the title list. Type "0" requests signing, "1" opens TradeBrowser rather
     * than the embedded WebView, and "5" goes through TradeSession.openUrl; other types are
     * ignored.
     */
    private void onProtocolItemClicked(Object itemObject) {
        ProtocolItem item = (ProtocolItem) itemObject;
        if (item.type.equals("0")) {
            requestSign(item);
        } else if (item.type.equals("1")) {//直接请求网页
            TradeBrowser.open(this, item.url);
        } else if (item.type.equals("5")) {
            TradeSession.openUrl(this, item.url);
        }
    }

    /**
     * Filled by parseProtocolItems in field order; type is compared as the strings "0", "1" and
     * "5".
     */
    public static final class ProtocolItem {
        public String title;
        public String id;
        public String type;
        public String url;
    }
}
