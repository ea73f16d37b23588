/*
 * Shows the trade login prompts kept in the static accountRecords table as a list, where each row
 * is {tip text, type code} and the type code decides which action buttons the row offers, such as
 * password change, risk evaluation or signing. Static helpers fill and query that table before the
 * screen opens: addRecord prepends plain tips, and hasAccountRecords and getTypeNineRecord inspect
 * it. Signing runs through requestSignState and handleResponse. A "0"-tagged query decides whether
 * to warn and open the electronic signing screen; a "1"-tagged query, sent after a signed answer
 * or when a started screen returns result code 2, fetches the signing row again. The enter button
 * only closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.margin.AccountPass;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.Hashtable;

public class TradeLoginInfoScreen extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    public static String accountTip = "";
    /**
     * Login prompt rows, each {tip text, type code}, with the type code at index 1. The adapter,
     * addRecord, hasAccountRecords and getTypeNineRecord all read this table, so a row with fewer
     * than two entries breaks the type lookups.
     */
    public static String[][] accountRecords = null;
    /** Shareholder accounts of the login: {market, account, default flag}. */
    public static String[][] accountRows;
    /** The client may trade funds (1796 of the login). */
    public static boolean isFund;
    /**
     * Row from a "0"-tagged signing response. It is kept in a field because the warning dialog's
     * confirm callback reads it later.
     */
    Hashtable<String, String> unsignedParams;
    /**
     * Row from a "1"-tagged signing response. It is replaced only when that response has exactly
     * one row; otherwise the earlier value stays.
     */
    Hashtable<String, String> signedParams;
    /**
     * Latest signing request. handleResponse matches responses by identity, so each call to
     * requestSignState replaces it, and answers to older requests no longer reach the signing
     * branch.
     */
    private TradeRequest2 signRequest;
    /**
     * Latest "accept evaluation" request, created by the second button of a type "3" row and
     * matched by identity in handleResponse.
     */
    private TradeRequest2 assessRequest;
    public static String lastSignType;
    private DzhHeader header;

    private ListView listView;

    public static boolean hasSignedAgreement = false;

    public static boolean tipShown;

    private Button enterButton;

    private LoginInfoAdapter adapter;
    @Override
    protected void init(Bundle savedInstanceState) {

        setContentView(R.layout.tradeloginifo);
        header = (DzhHeader) findViewById(R.id.title);
        listView = (ListView) findViewById(R.id.lv);
        enterButton = (Button) findViewById(R.id.btn_enter);
        // Only when the app flag equals 8661 does the enter button get the "ignore prompt,
        // continue trading" label; otherwise it keeps the text from the layout.
        if(AppConfig.getFlag() == 8661){
            enterButton.setText("忽略提示，继续交易");
        }
        header.setup(this, this);
        // The adapter keeps the array that exists at this moment. addRecord always builds a new
        // array, so rows added while this screen is open do not appear in the list.
        adapter = new LoginInfoAdapter(this, accountRecords);
        listView.setAdapter(adapter);
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Entering trading just closes this prompt screen.
                finish();
            }
        });
    }

    @Override
    public void handleResponse(RequestHandle handle, Response r) {
        super.handleResponse(handle, r);
        // Assumes every response delivered here is a TradeResponse2; a response without a packet
        // is ignored.
        Packet2 packet2 = ((TradeResponse2) r).packet;
        if (packet2 == null) {
            return;
        }
        TradeResult tradeResult = TradeResult.parse(packet2.payload);
        // Assessment answer: on failure the message under key 21009 is shown; on success the first
        // row's key 1208 is shown, and an empty result shows nothing.
        if (handle == assessRequest) {//风险评测
            if (!tradeResult.isSuccess()) {
                promptTrade(tradeResult.getValue("21009"));
                return;
            }
            int rowCount = tradeResult.getRowCount();
            if (rowCount == 0) {
                return;
            }
            promptTrade(tradeResult.getString(0, "1208"));
        } else if (handle == signRequest) { // 签署
            if (!tradeResult.isSuccess()) {
                promptTrade(tradeResult.getValue("21009"));
                return;
            }
            int rowCount = tradeResult.getRowCount();
            if (rowCount == 0) {
                return;
            }
            // Tag set by requestSignState, "0" or "1", which chooses how the signing answer is
            // handled.
            final String type = (String) handle.getData();
            if (type.equals("1")) {
                if (rowCount > 0) {
                    Hashtable<String, String>[] result = tradeResult.rows;
                    if (result!=null&&result.length == 1) {
                        signedParams = result[0];
                    }
                }
                int IsSignedStr = tradeResult.getInt(0, "1863");
                String SignedDetailsStr = tradeResult.getString(0, "1864");
                String SignMsgStr = tradeResult.getString(0, "1865");
                // With key 1863 equal to 0, the signing screen opens directly with the row just
                // stored.
                if (IsSignedStr == 0) {// 未签署
                    startElectronSign(signedParams);
                }
            } else if (type.equals("0")) {
                if (rowCount > 0) {
                    Hashtable<String, String>[] result = tradeResult.rows;
                    if (result!=null&&result.length == 1) {
                        unsignedParams = result[0];
                    }
                }

                int IsSignedStr = tradeResult.getInt(0, "1863");
                String SignedDetailsStr = tradeResult.getString(0, "1864");
                String SignMsgStr = tradeResult.getString(0, "1865");

                // Any value of 1863 other than 0 or 1 does nothing. With 0, the server text is
                // replaced by the fixed warning whenever it differs, so the dialog always shows
                // that fixed text.
                if (IsSignedStr == 0) {
                    if (!SignMsgStr.equals("您尚未签署《电子签名约定书》，因此无法签署《客户参与首次公开发行股票网上发行相关事项约定书》，请先行签署《电子签约定书》！")) {
                        SignMsgStr = "您尚未签署《电子签名约定书》，因此无法签署《客户参与首次公开发行股票网上发行相关事项约定书》，请先行签署《电子签约定书》！";
                    }
                    BaseDialog dialog = new BaseDialog();
                    dialog.setTitle(getString(R.string.warn));
                    dialog.content = SignMsgStr;
                    // In this branch the tag is "0", so confirming opens signing with
                    // unsignedParams.
                    dialog.setConfirmButton("马上签署", new BaseDialog.DialogListener() {

                        @Override
                        public void onListener() {

                            if (type.equals("8")) {
                                startElectronSign(signedParams);
                            } else if (type.equals("0")) {
                                startElectronSign(unsignedParams);
                            }
                        }
                    });
                    // Choosing "sign later" closes the whole prompt screen. Because the dialog is
                    // not cancelable, the user must pick one of the two buttons.
                    dialog.setCancelButton("稍后签署", new BaseDialog.DialogListener() {
                        @Override
                        public final void onListener() {
                            finish();
                        }
                    });
                    dialog.setCancelable(false);
                    dialog.showIfAttached(TradeLoginInfoScreen.this);

                } else if (IsSignedStr == 1) {
                    // Already signed: chain a "1"-tagged query with status 8, whose answer is
                    // handled in the branch above.
                    requestSignState("1", 8);// 请求签署
                }
            }
        }

    }

    /**
     * 签署请求
     */
    public final void requestSignState(String type, int status) {
        // Builds a request for function 12376 with key 1026 set to status, for example
        // requestSignState("0", 0) from a type "5" row, or ("1", 8) after a signed answer or
        // result code 2.
        TradeResult TradeResult = TradeSession.newRequest("12376");
        TradeResult = TradeResult.put("1026", status);
        Packet2[] request = new Packet2[1];
        request[0] = new Packet2(TradeResult.build());
        signRequest = new TradeRequest2(request);
        registRequestListener(signRequest);
        // The tag must be attached before sending so that handleResponse can read it back from the
        // handle.
        signRequest.data = type;
        sendRequest(signRequest,
                true);

    }

    /**
     * 判断是否有登录提示
     */
    public static boolean hasAccountRecords() {
        // False for both a null and an empty table, so callers can use this as the single check
        // for whether the prompt screen has anything to show.
        if (accountRecords == null) {
            return false;
        } else {
            return (accountRecords.length != 0);

        }
    }

    /**
     * Prepends a plain tip with type "4", which shows no buttons, so the newest tip is listed
     * first. For example, with two rows a new array of length 3 is built, the new row goes to
     * index 0 and the old rows are copied to indexes 1 and 2.
     */
    public static void addRecord(String dataString) {
        String[] addrecord = {dataString, "4"};
        if (accountRecords == null || accountRecords.length == 0) {
            accountRecords = new String[1][];
            accountRecords[0] = addrecord;
        } else {
            String[][] old = accountRecords;
            accountRecords = new String[accountRecords.length + 1][];
            accountRecords[0] = addrecord;
            System.arraycopy(old, 0, accountRecords, 1,
                    old.length);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch uses the result code, not the request code, so any activity started for a
        // result that returns 2 triggers a fresh "1"-tagged signing query.
        switch (resultCode) {
            case 2:
                requestSignState("1", 8);// 请求签署
                break;
        }

    }

    private void startElectronSign(Hashtable<String, String> signParams) {
        // Key 1863 equal to "1" means only an "already signed" prompt; key 1871 equal to "0"
        // refuses signing. In every other case the signing fields are passed on.
        String IssignSuc = Functions.nonNull(signParams.get("1863"));
        if (IssignSuc.equals("1")) {
            promptTrade("\t\t已签署");
        } else {
            String isAbleToSign = Functions.nonNull(signParams.get("1871"));
            if (isAbleToSign.equals("0")) {// ：不可以签署
                promptTrade("不允许签约");
                return;
            }
            String accounttype = Functions.nonNull(signParams.get("1021"));
            String account = Functions.nonNull(signParams.get("1862"));
            String signcode = Functions.nonNull(signParams.get("1043"));
            String signtype = Functions.nonNull(signParams.get("1819"));//签约类型
            String fundcode = Functions.nonNull(signParams.get("1090"));//基金代码
            String fundcompany = Functions.nonNull(signParams.get("1115"));//公司名称
            String protocol = Functions.nonNull(signParams.get("1864"));//协议详情
            String prompttext = Functions.nonNull(signParams.get("1865"));//签署文字
            String iPr = Functions.nonNull(signParams.get("1866"));
            String document = Functions.nonNull(signParams.get("1867"));// 文件
            String callArg = Functions.nonNull(signParams.get("1800"));
            String limits = Functions.nonNull(signParams.get("6007"));// 产品限额
            String captial = Functions.nonNull(signParams.get("6008"));
            // The target screen reads these id_* extras; id_Mark 12376 names the signing function
            // whose data they carry.
            Bundle bundle = new Bundle();
            bundle.putInt("id_Mark", 12376);
            bundle.putString("id_fundcode", fundcode);
            bundle.putString("id_fundcompany", fundcompany);
            bundle.putString("id_document", document);
            bundle.putString("id_callARG", callArg);
            bundle.putString("id_protocol", protocol);
            bundle.putString("id_prompttext", prompttext);
            bundle.putString("id_signtype", signtype);
            bundle.putString("id_accounttype", accounttype);
            bundle.putString("id_limits", limits);
            bundle.putString("id_captial", captial);
            Intent intent = new Intent(TradeLoginInfoScreen.this, CashBaoElectronSign.class);
            intent.putExtras(bundle);
            // Request code 0; the outcome is handled in onActivityResult by result code only.
            startActivityForResult(intent, 0);
        }
    }

    /**
     * 获取类型为9的记录
     */
    public static String[] getTypeNineRecord() {
        // Returns the first row whose type code is "9", or null when the table is null, empty or
        // has no such row.
        if (accountRecords != null && accountRecords.length > 0) {
            for (int i = 0; i < accountRecords.length; i++) {
                if (accountRecords[i][1].equals("9")) {
                    return accountRecords[i];
                }
            }
        }

        return null;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // Header flag 32, the "login prompt" title, and this screen as click listener.
        config.flags = 32;
        config.title = "登录提示";
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        // Replaces the header found in init; changeLookFace uses whichever header was set last.
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace lookface) {
        super.changeLookFace(lookface);
        this.header.changeLookFace();
    }

    @Override
    public final boolean onHeaderClick(View view) {
        // Header clicks are not handled here; every click returns false.
        return false;
    }

    /**
     * Binds each {tip text, type code} row to a text line and up to two action buttons chosen by
     * the type code.
     */
    final class LoginInfoAdapter extends BaseAdapter {
        private Activity activity;
        private String[][] records;

        public LoginInfoAdapter(Activity activity, String[][] records) {
            this.activity = activity;
            this.records = records;
        }

        @Override
        public final int getCount() {
            // A null table counts as zero rows, so the list is simply empty.
            return records != null ? records.length : 0;
        }

        @Override
        public final Object getItem(int position) {
            return records != null ? records[position] : null;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses the holder stored in the view's tag, so the three child views are looked up
            // only once per inflated row.
            final LoginInfoItemHolder holder;
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.tradeloginifo_item, null);
                holder = new LoginInfoItemHolder();
                // 提示
                holder.tipView = (TextView) convertView.findViewById(R.id.tv_tip);
                // 功能按钮1
                holder.firstButton = (Button) convertView.findViewById(R.id.btn_func1);
                // 功能按钮2
                holder.secondButton = (Button) convertView.findViewById(R.id.btn_func2);
                convertView.setTag(holder);
            } else {
                holder = (LoginInfoItemHolder) convertView.getTag();
            }
            if (!(records == null && records.length <= position)) {
                // Each branch sets the visibility and the listener of the buttons it uses, because
                // a recycled row keeps the previous row's button state.
                String[] t = records[position];
                String con = t[0];
                String type = t[1];
                holder.tipView.setText(con);
                // Type "1": a single "change password" button that opens AccountPass with type 0.
                if (type.equals("1")) {
                    holder.firstButton.setVisibility(View.VISIBLE);
                    holder.secondButton.setVisibility(View.GONE);
                    holder.firstButton.setText("修改密码");
                    holder.firstButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {// 修改密码
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 0);
                            startActivity(AccountPass.class, bundle);
                        }
                    });
                } else if (type.equals("2")) {
                    holder.firstButton.setVisibility(View.VISIBLE);
                    holder.secondButton.setVisibility(View.GONE);
                    holder.firstButton.setText("风险评测");
                    // When risk testing is disabled the button is hidden, but its listener is
                    // still attached.
                    if(!AppConfig.isRiskTestEnabled()){//隐藏风险评测
                        holder.firstButton.setVisibility(View.GONE);
                    }

                    holder.firstButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            TradeSession.startRiskEvaluation(TradeLoginInfoScreen.this, 2);
                        }
                    });
                } else if (type.equals("3")) { // 风险评测
                    // Type "3": "accept evaluation" sends function 12362 with key 1322 set to
                    // AppropriatenessMenu.riskName, and the answer is handled in the assessRequest
                    // branch; "evaluate myself" starts a new evaluation.
                    holder.firstButton.setVisibility(View.VISIBLE);
                    holder.secondButton.setVisibility(View.VISIBLE);
                    holder.secondButton.setText("认可测评");
                    holder.secondButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            String levelStr = Functions
                                    .nonNull(AppropriatenessMenu.riskName);
                            TradeResult tradeResult = TradeSession
                                    .newRequest("12362");
                            tradeResult = tradeResult.put("1322", levelStr);
                            Packet2[] request = new Packet2[1];
                            request[0] = new Packet2(tradeResult.build());
                            assessRequest = new TradeRequest2(request);
                            registRequestListener(assessRequest);
                            sendRequest(assessRequest, true);

                        }
                    });
                    holder.firstButton.setText("自行评测");
                    if(!AppConfig.isRiskTestEnabled()){//隐藏风险评测
                        holder.firstButton.setVisibility(View.GONE);
                    }
                    holder.firstButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            TradeSession.startRiskEvaluation(TradeLoginInfoScreen.this, 2);
                        }
                    });
                } else if (type.equals("4")) { // 提示
                    holder.firstButton.setVisibility(View.GONE);
                    holder.secondButton.setVisibility(View.GONE);
                } else if (type.equals("5")) {
                    holder.firstButton.setVisibility(View.VISIBLE);
                    holder.secondButton.setVisibility(View.GONE);
                    holder.firstButton.setText("签署");
                    holder.firstButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            requestSignState("0", 0);// 签署请求
                        }
                    });
                } else if (type.equals("6")) {
                    holder.firstButton.setVisibility(View.VISIBLE);
                    holder.secondButton.setVisibility(View.GONE);
                    holder.firstButton.setText("风险评测");
                    holder.firstButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            // Type "6" chooses the evaluation screen by configuration: the shared
                            // evaluation flow when new appropriateness is on, otherwise
                            // RiskEvaluationNew with type 1.
                            if (AppConfig.isNewAppropriateness()) {
                                TradeSession.startRiskEvaluation(TradeLoginInfoScreen.this, 2);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putInt("type", 1);
                                startActivity(RiskEvaluationNew.class, bundle);
                            }
                        }
                    });
                } else {//不存在的类型
                    holder.firstButton.setVisibility(View.GONE);
                    holder.secondButton.setVisibility(View.GONE);
                }

            }

            return convertView;
        }

        /**
         * Views of one list row, cached in the row's tag.
         */
        final class LoginInfoItemHolder {
            TextView tipView;
            Button firstButton;
            Button secondButton;
        }
    }
}
