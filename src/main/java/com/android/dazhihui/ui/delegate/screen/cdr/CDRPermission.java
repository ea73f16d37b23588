/*
 * Fragment that lets the user open a CDR-related permission on chosen trading accounts. On
 * creation it sends a query (request "12376", field "1026" picked from type). handleResponse
 * splits the returned account string into AccountGroup entries, and renderAccounts shows one
 * checkbox row per group. The confirm button collects the checked groups. It then either starts
 * the appropriateness flow, whose onSuccess saves a password and continues, or goes straight to
 * requestAgreement. requestAgreement either fetches agreement text (request "12378") or shows the
 * agreement dialog at once, and confirming that dialog sends the opening request "12380". groups
 * and cbs share indexes, and the three request fields route each response.
 */
package com.android.dazhihui.ui.delegate.screen.cdr;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.trade.TradeMenuGpNew;
import com.android.dazhihui.ui.screen.stock.PDFView;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.HtmlAgreementDialog;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

public class CDRPermission extends DelegateBaseFragment implements AppropriatenessManager.AppropriatenessListener {
    private LinearLayout contentLayout, accountLayout; //内容区域layout
    private Button confirmButton; //底部确定开通按钮
    private LayoutInflater inflater;
    private TextView[] tvMarket, tvAccount; //交易市场字段
    private ImageView[] ivOpen; //交易开通字段
    /**
     * Holds 0 when no arguments are given; with arguments it defaults to 4097.
     */
    int type; //类别
    /**
     * cbs[i] is the checkbox for groups.get(i); renderAccounts builds both from the same list.
     */
    CheckBox[] cbs; //账号
    ArrayList<AccountGroup> groups; //账号列表
    /**
     * handleResponse compares the handle by identity with these fields, so each send overwrites
     * the matching field before the response arrives.
     */
    private TradeRequest2 queryRequest, checkRequest, submitRequest = null; //请求
    /**
     * Set only by onSuccess; added to the submit request as field "6225" only when non-empty.
     */
    private String pwd;
    /**
     * One entry per valid account segment. code, account and openStatus come from that segment,
     * while productCode, mark and items are copied from the same result row for every group.
     */
    static final class AccountGroup {
        String mark;
        String productCode;
        ArrayList<AccountItem> items;
        String account;
        String code;
        String openStatus;
    }
    /**
     * One four-cell agreement record; state decides whether text must be fetched and which viewer
     * shows it.
     */
    static final class AccountItem {
        String id;
        String name;
        String state;
        String extra;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.trade_cdr_permission_layout, container, false);
        if (getArguments() != null) { //读取类别
            type = getArguments().getInt("type", 4097);
        }
        contentLayout = (LinearLayout) view.findViewById(R.id.llContent); //内容ID
        accountLayout = (LinearLayout) view.findViewById(R.id.llAccount); //账号ID
        confirmButton = (Button) view.findViewById(R.id.btn_confirm); //确认开通
        // Stays hidden until renderAccounts receives at least one account.
        contentLayout.setVisibility(View.INVISIBLE); //设置不可见之在queryhandle设置可见并填充数据
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // groups is null until the query response arrives, so early taps do nothing.
                if (groups == null || groups.isEmpty()) {
                    return;
                }
                // 选择有账号的集合
                ArrayList<AccountGroup> ags = new ArrayList<CDRPermission.AccountGroup>();
                // Works because cbs is built from the same list that was stored in groups, index
                // for index.
                for (int i = 0; i < cbs.length; i++) {
                    if (cbs[i].isChecked()) {
                        ags.add(groups.get(i));
                    }
                }
                if (ags.isEmpty()) { //没有选择账户
                    showDialogMessage("\u8bf7\u52fe\u9009\u9700\u8981\u5f00\u901a\u7684\u8d26\u53f7\uff01");
                    return;
                }
                // Branch order matters: types 4100 and 4101 take the first path even when CDR
                // appropriateness is also supported.
                if (AppConfig.isNewAppropriateness() && (type == 4100 || type == 4101)) {
                    //新的适当性管理，类别为4100或4101时传入所选账号
                    StringBuilder goods = new StringBuilder();
                    StringBuilder accounts = new StringBuilder();
                    // Joins values in selection order, for example codes "1","2" with accounts
                    // "A1","A2" give "1,2" and "A1,A2".
                    for (int i = 0; i < ags.size(); i++) {
                        goods.append(ags.get(i).code);
                        accounts.append(ags.get(i).account);
                        if (i < ags.size() - 1) {
                            goods.append(",");
                            accounts.append(",");
                        }
                    }
                    //初始化适当性管理单例
                    AppropriatenessManager.getInstance().reset();
                    String scene = "";  // 应用场景
                    String goodscode = goods.toString();
                    String userscode = accounts.toString();
                    String market = "23";
                    // 4100 gives list type "36"; 4101 gives "37".
                    String listtype = (type == 4100 ? "36" : "37"); //类型
                    String subject = "0";
                    AppropriatenessManager.getInstance().begin(getActivity(), CDRPermission.this, scene, goodscode, userscode, market, listtype, subject);
                } else if (AppConfig.isNewAppropriateness() && AppConfig.isSupportCdrAppropriateness()) { //新的适当性管理 存托凭证
                    AppropriatenessManager.getInstance().reset();
                    String scene = ""; // 应用场景
                    String goodscode = null;
                    String userscode = null;
                    String market = "23";
                    // 4097 gives "29"; any other type, 4098 included, gives "30".
                    String listtype = (type == 4097 ? "29" : "30"); //类型
                    String subject = "0";
                    // Unlike the first branch, no goods or account codes are sent; the result
                    // comes back through showMessage, onFailure or onSuccess.
                    AppropriatenessManager.getInstance().begin(getActivity(), CDRPermission.this, scene, goodscode, userscode, market, listtype, subject);
                } else { //其他老的适当性管理方式
                    // The old path skips the appropriateness check, so pwd stays unset and no
                    // "6225" field is sent.
                    requestAgreement(ags);
                }
            }
        });
        // 查询账号
        String sub = "13";
        // Types outside 4097, 4098, 4100 and 4101 keep the default "13".
        if (type == 4097) {
            sub = "13";
        } else if (type == 4098) {
            sub = "14";
        } else if (type == 4100) {
            sub = "18";
        } else if (type == 4101) {
            sub = "20";
        }
        TradeResult result = TradeSession.newRequest("12376").put("1026", sub);
        Packet2[] p = new Packet2[1];
        p[0] = new Packet2(result.build());
        queryRequest = new TradeRequest2(p);
        registRequestListener(queryRequest);
        // The reply is matched to queryRequest in handleResponse.
        sendRequestWithLoading(queryRequest, true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flow continues only when this fragment owns the singleton's session and the manager
        // is waiting for a return, such as after the user comes back from another screen.
        if (AppConfig.isNewAppropriateness() && AppConfig.isSupportCdrAppropriateness() && AppropriatenessManager.getInstance().isBoundTo(this) && AppropriatenessManager.getInstance().waitingForReturn) { //切换了 waitingForReturn true
            AppropriatenessManager.getInstance().proceed();
        }
    }

    @Override
    public final void showMessage(String msg) { //评测结果
        if (msg != null) {
            // A null message is ignored.
            promptTrade(msg);
        }
    }

    @Override
    public final void onFailure() { //评测结果
        // 失败
        promptTrade("\u7f51\u7edc\u6216\u63a5\u53e3\u5f02\u5e38\uff0c\u9002\u5f53\u6027\u68c0\u67e5\u4e2d\u65ad");
    }

    @Override
    public final void onSuccess(String pwd) { //评测结果
        // 成功
        this.pwd = pwd;
        if (groups == null || groups.isEmpty()) {
            return;
        }
        // 选择有账号的集合
        ArrayList<AccountGroup> ags = new ArrayList<CDRPermission.AccountGroup>();
        // The selection is rebuilt from the current checkbox state, because the list made in the
        // confirm click was not kept.
        for (int i = 0; i < cbs.length; i++) {
            if (cbs[i].isChecked()) {
                ags.add(groups.get(i));
            }
        }
        requestAgreement(ags);
    }

    private void requestAgreement(ArrayList<AccountGroup> ags) {//获取协议
        // Only the first group's items are checked. Every group gets items parsed from the same
        // row string, so the first group stands for all.
        if (ags.get(0).items.isEmpty()) {
            showAgreementDialog("", "", "", ags);
            return;
        }
        // State "0" means the agreement text must first be fetched with "12378", sending the
        // product code, the item name and the mark; the reply carries the text in field "1208".
        if ("0".equals(ags.get(0).items.get(0).state)) {
            String sub = ags.get(0).items.get(0).name;
            TradeResult result = TradeSession.newRequest("12378").put("1864", ags.get(0).productCode).put("1868", sub).put("1800", ags.get(0).mark);
            Packet2[] p = new Packet2[1];
            p[0] = new Packet2(result.build());
            checkRequest = new TradeRequest2(p);
            // The selection rides on the request so the check response can recover it through
            // getData().
            checkRequest.data = ags;
            registRequestListener(checkRequest);
            sendRequestWithLoading(checkRequest, true);
        } else {
            // For any other state, the item's extra cell is used directly as the dialog content.
            showAgreementDialog(ags.get(0).items.get(0).id, ags.get(0).items.get(0).extra, "", ags);
        }
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        Packet2 packet = ((TradeResponse2) response).packet;
        // When checkConnected returns false, the response is dropped.
        if (!Packet2.checkConnected(packet, getActivity())) {
            return;
        } else {
            TradeResult result = TradeResult.parse(packet.payload);
            if (requestHandle == queryRequest) { //查询
                if (!result.isSuccess()) {
                    showDialogMessage(result.getField("21009"));
                    return;
                } else {
                    // Only row 0 is read. With zero rows, groups keeps its earlier value and the
                    // content stays as it was.
                    if (result.getRowCount() > 0) {
                        int pos = 0;
                        String accounts = Functions.safeString(result.getValue(pos, "1326"));
                        String code = Functions.safeString(result.getValue(pos, "1864"));
                        String accAgreement = Functions.safeString(result.getValue(pos, "1867"));
                        String mark = Functions.safeString(result.getValue(pos, "1800"));
                        // Expected form is "code,account,status|code,account,status"; a segment
                        // with fewer than three comma fields is skipped.
                        String[] accArray = accounts.split("\\|"); //分割账户
                        ArrayList<AccountGroup> ags = new ArrayList<CDRPermission.AccountGroup>();
                        for (String account : accArray) {
                            AccountGroup ag = new AccountGroup();
                            if (!TextUtils.isEmpty(account)) {
                                // 市场，账号，账号开通状态
                                String[] item = account.split(",");
                                // For example "A,123,0" gives code "A", account "123", openStatus
                                // "0"; "A,123" is skipped.
                                if (item.length < 3) {
                                    continue;
                                }
                                ag.code = item[0];
                                ag.account = item[1];
                                ag.openStatus = item[2];
                                ag.productCode = code;
                                // Each group parses its own list, so the groups do not share one
                                // list object.
                                ag.items = parseAccountItems(accAgreement);
                                ag.mark = mark;
                                ags.add(ag);
                            }
                        }
                        groups = ags; //保存账号并显示
                        renderAccounts(groups);
                        return;
                    } else {
                        return;
                    }
                }
            } else if (requestHandle == checkRequest) { //检查
                if (result.isSuccess()) {
                    @SuppressWarnings("unchecked")
                    ArrayList<AccountGroup> ags = (ArrayList<AccountGroup>) requestHandle.getData();
                    // The title comes from the first item's id and the content from reply field
                    // "1208"; name is empty, so the hint shows only the fixed text.
                    showAgreementDialog(ags.get(0).items.get(0).id, Functions.safeString(result.getValue(0, "1208")), "", ags);
                    return;
                } else {
                    showDialogMessage(result.getField("21009"));
                    return;
                }
            } else if (requestHandle == submitRequest) { //提交
                if (!result.isSuccess()) {
                    promptTrade(result.getField("21009"));
                    return;
                } else {
                    // Only type 4101 sets the static flag on TradeMenuGpNew, after a successful
                    // submit.
                    if (type == 4101) {
                        TradeMenuGpNew.blockTradeFlag = "1";
                    }
                    ((DelegateBaseActivity) getActivity()).showMessage(Functions.safeString(result.getValue(0, "1208")), true);
                    return;
                }
            } else {
                return;
            }
        }
    }

    private void showAgreementDialog(String id, String content, String name, final ArrayList<AccountGroup> ags) { //显示协议对话框
        HtmlAgreementDialog dialog = new HtmlAgreementDialog();
        // Item state picks the viewer: "1" loads content as a web URL, "5" as a PDF URL, and
        // anything else shows it as text.
        if (!ags.get(0).items.isEmpty()) {
            if ("1".equals(ags.get(0).items.get(0).state)) {
                // Inflated with a null parent because the view is handed to the dialog as its
                // custom view.
                @SuppressLint("InflateParams") LinearLayout dview = (LinearLayout) inflater.inflate(R.layout.dialog_webview, null);
                MyWebVeiw webview = (MyWebVeiw) dview.findViewById(R.id.webview);
                webview.loadUrl(content);
                dialog.customView = dview;
            } else if ("5".equals(ags.get(0).items.get(0).state)) {
                @SuppressLint("InflateParams") LinearLayout dview = (LinearLayout) inflater.inflate(R.layout.dialog_pdfview, null);
                PDFView pdfview = (PDFView) dview.findViewById(R.id.mypdfview);
                pdfview.setPdfUrl(content);
                dialog.customView = dview;
            } else {
                dialog.content = content;
            }
        } else {
            dialog.content = content;
        }
        dialog.setTitle(id);
        // The hint is HTML: fixed text in one color followed by name in another; every caller here
        // passes an empty name.
        dialog.setHint("<font color='#FFC382'>" + "\u6211\u5df2\u9605\u8bfb\u5e76\u540c\u610f" + "</font>" + "<font color='#4992F7'>" + name + "</font>");
        dialog.setConfirmButton("\u786e\u5b9a", new BaseDialog.DialogListener() {
            @Override
            public final void onListener() {
                StringBuilder codes = new StringBuilder();
                StringBuilder accounts = new StringBuilder();
                StringBuilder marks = new StringBuilder();
                // Codes, accounts and marks are joined in the same order, so position i in each
                // list refers to the same group.
                for (int i = 0; i < ags.size(); i++) {
                    codes.append(ags.get(i).code);
                    accounts.append(ags.get(i).account);
                    marks.append(ags.get(i).mark);
                    if (i < ags.size() - 1) {
                        codes.append(",");
                        accounts.append(",");
                        marks.append(",");
                    }
                }
                // The product code comes from the first group only; every group holds the same
                // value from row 0.
                TradeResult result = TradeSession.newRequest("12380").putInt("1026", 0).put("1864", ags.get(0).productCode)
                        .put("1021", codes.toString()).put("1019", accounts.toString()).put("1800", marks.toString());
                if (!TextUtils.isEmpty(pwd)) {
                    result.put("6225", pwd);
                }
                Packet2[] p = new Packet2[1];
                p[0] = new Packet2(result.build());
                submitRequest = new TradeRequest2(p);
                registRequestListener(submitRequest);
                sendRequestWithLoading(submitRequest, true);
            }
        });
        dialog.setCancelButton("\u53d6\u6d88", null);
        // Not cancelable, so the dialog closes only through the confirm or cancel button.
        dialog.setCancelable(false);
        dialog.showIfAttached(getActivity());
    }

    private static ArrayList<AccountItem> parseAccountItems(String raw) {
        ArrayList<AccountItem> items = new ArrayList<CDRPermission.AccountItem>();
        // Cells are split on the character with code 2, which is escaped for the regex; a limit of
        // -1 keeps trailing empty cells so the four-cell records stay aligned.
        String[] cells = raw.split(new StringBuilder("\\").append((char) 2).toString(), -1);
        // Leftover cells are dropped. For example, 9 cells give 2 items, and an empty string gives
        // one cell and no items, which leads requestAgreement to show an empty dialog.
        int rowNum = cells.length / 4;
        for (int i = 0; i < rowNum; i++) {
            AccountItem item = new AccountItem();
            item.id = cells[0 + (i * 4)];
            item.name = cells[1 + (i * 4)];
            item.state = cells[2 + (i * 4)];
            item.extra = cells[3 + (i * 4)];
            items.add(item);
        }
        return items;
    }
    private void renderAccounts(ArrayList<AccountGroup> items) {
        // Old rows are cleared first, so rendering again does not duplicate them.
        accountLayout.removeAllViews();
        if (items.isEmpty()) {
            contentLayout.setVisibility(View.INVISIBLE);
            return;
        } else { //为每个账号生成控件
            cbs = new CheckBox[items.size()];
            tvMarket = new TextView[items.size()];
            tvAccount = new TextView[items.size()];
            ivOpen = new ImageView[items.size()];
            for (int i = 0; i < items.size(); i++) {
                @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.trade_cdr_account_item_layout, null);
                cbs[i] = (CheckBox) view.findViewById(R.id.cb); //复选框
                tvMarket[i] = (TextView) view.findViewById(R.id.tvMarket); //交易市场
                tvMarket[i].setText(TradeSession.getMarketName(items.get(i).code)); //市场名称
                tvAccount[i] = (TextView) view.findViewById(R.id.tvAccount); //账号
                tvAccount[i].setText(items.get(i).account); //帐号
                ivOpen[i] = (ImageView) view.findViewById(R.id.ivOpen); //开通状态图标
                //开通状态 "0"为未开通
                if ("0".equals(items.get(i).openStatus)) { //未开通
                    cbs[i].setEnabled(true); //允许勾选
                    cbs[i].setChecked(true); //默认勾选
                    ivOpen[i].setImageResource(R.drawable.trade_cdr_unopen); //开通按钮旁边附加图片 未开通
                } else { //开通了
                    cbs[i].setEnabled(false); //不允许点击
                    cbs[i].setChecked(false); //不勾选
                    ivOpen[i].setImageResource(R.drawable.trade_cdr_open); //开通按钮旁边附图片 已开通
                }
                if (i == 0) { //第一项不显示分隔线
                    view.findViewById(R.id.vLine).setVisibility(View.GONE);
                }
                accountLayout.addView(view);
            }
            // The content is shown only after every row has been added.
            contentLayout.setVisibility(View.VISIBLE); //开始显示
        }
    }
}
