package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.PageRequest;
import com.android.dazhihui.ui.delegate.account.PageRouter;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.domain.GGTOpenDialogTip;
import com.android.dazhihui.ui.delegate.model.DataBuffer;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.trade.FundsCommitment;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.delegate.screen.xwr.XwrZxsx;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.stock.PDFView;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.HtmlAgreementDialog;
import com.android.dazhihui.ui.widget.MultiChoiceDialog;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.PermissionRequester;
import com.android.dazhihui.util.PreferenceStore;

import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppropriatenessManager implements ResponseListener, PhoneVerifier.VerifyCallback {

    private static AppropriatenessManager instance;
    private static AppropriatenessManager altInstance;

    private String fxcsnlFlag;
    private String tzpzFlag;
    private String tzqxFlag;
    private String zdkslFlag;
    private String yqsyFlag;
    private String tzpzText;
    private String tzqxText;
    private String fxcsnlText;
    private String zdkslText;
    private String yqsyText;
    private String customerNameText; // 客户名称
    private String customerAccountText; // 客户资金账号
    private String summaryText;
    private String yqsyLabel;
    private String productNameText; // 产品名称
    private String productCodeText; // 产品代码
    String otcInstitutionCode;
    private String productRiskLevelText;
    private String productVarietyText; // 产品品种
    private String investTermText; // 投资期限
    private String innerResult;
    private String sceneType;
    String message;
    private String orderType;
    private String riskLevelParam;
    private String branchCode;
    private String businessCode;
    AppropriatenessListener listener;
    private String channelCode;
    private int tipStatus;
    private ArrayList<AgreementItem> aList;
    private TradeRequest2 checkRequest;
    private TradeRequest2 submitRequest;
    private Runnable tickTask;
    PendingHost pendingHost;
    public Activity activity;
    String optionIds;
    String optionLabels;
    String optionTypes;
    String flowType;
    String stage;
    int dialogType;
    String retestUrl;
    String dialogTitle; // 弹窗标题
    String appropriatenessCode;
    String businessType;
    String callNumber;
    boolean checkboxChecked;
    boolean[] isRead;
    BaseDialog currentDialog;
    CountdownHandler countdownHandler;
    int countdownSeconds;
    private PhoneVerifier subDialog;
    private ResultReceiver callback;
    private String requestCategory = "1";
    private String thresholds = "";
    public String extraValue = null;
    public boolean waitingForReturn = false;
    int tickMillis = 1000;

    private AppropriatenessManager() {
    }

    public static AppropriatenessManager getInstance() {
        if (instance == null) {
            instance = new AppropriatenessManager();
        }

        return instance;
    }

    public static AppropriatenessManager getAltInstance() {
        if (altInstance == null) {
            altInstance = new AppropriatenessManager();
        }

        return altInstance;
    }

    public final void begin(Activity activity, AppropriatenessListener listener, String appropriatenessCode, String riskLevelParam,
                            String branchCode, String businessType, String businessCode, String channelCode) {

        if (listener == null) {
            return;
        }

        if (!isBoundTo(listener)) {
            reset();
        }

        this.activity = activity;

        this.listener = listener;

        this.appropriatenessCode = Functions.nonNull(appropriatenessCode);
        this.riskLevelParam = Functions.nonNull(riskLevelParam);
        this.branchCode = Functions.nonNull(branchCode);
        this.businessType = Functions.nonNull(businessType);
        this.businessCode = Functions.nonNull(businessCode);
        this.channelCode = Functions.nonNull(channelCode);

        // no flow in progress yet: query the risk information first
        if (stage == null) {
            requestRiskInfo();
        } else {
            proceed();
        }
    }

    public final void reset() {
        callback = null;
        waitingForReturn = false;
        pendingHost = null;
        fxcsnlFlag = null;
        tzpzFlag = null;
        tzqxFlag = null;
        zdkslFlag = null;
        yqsyFlag = null;
        tzpzText = null;
        tzqxText = null;
        fxcsnlText = null;
        zdkslText = null;
        yqsyText = null;
        customerNameText = null;
        customerAccountText = null;
        summaryText = null;
        yqsyLabel = null;
        productNameText = null;
        productCodeText = null;
        productRiskLevelText = null;
        productVarietyText = null;
        investTermText = null;
        optionIds = null;
        optionLabels = null;
        optionTypes = null;
        stage = null;
        sceneType = null;
        message = null;
        orderType = null;
        innerResult = null;
        requestCategory = "1";
        thresholds = "";
        callNumber = null;
        tipStatus = 0;
        aList = null;
        extraValue = null;
    }

    public final void release() {
        activity = null;
        listener = null;

        reset();
    }

    public final boolean isBoundTo(final AppropriatenessListener candidate) {
        return candidate == listener;
    }

    private static GGTOpenDialogTip.DialogInfo getRiskLog(Context activity) {
        String var = PreferenceStore.getInstance(activity).getString("TIP_JSON");
        if (TextUtils.isEmpty(var)) {
            return null;
        }

        try {
            GGTOpenDialogTip dialogTip = GGTOpenDialogTip.Util.getDialogType(var, "FXBPPQRS");
            if (dialogTip != null) {
                String[] ids = dialogTip.getFlags();
                String indexflag = "";
                if (TradeSession.tradeType == 0) {
                    indexflag = "PTQRS";
                } else if (TradeSession.tradeType == 1) {
                    indexflag = "LRQRS";
                }

                int index = -1;
                for (int i = 0; i < ids.length; i++) {
                    if (ids[i].equals(indexflag)) {
                        index = i;
                        break;
                    }
                }

                String[] values = dialogTip.getValues();
                String[] msgs = dialogTip.getInfos();
                String[] lbtns = dialogTip.getLbs();
                String[] rbtns = dialogTip.getRbs();
                String[] config = dialogTip.getConfigs();

                if (index != -1) {
                    GGTOpenDialogTip.DialogInfo info = new GGTOpenDialogTip().new DialogInfo();

                    info.id = ids[index];
                    info.value = values[index];
                    info.msg = msgs[index];
                    info.lbtn = lbtns[index];
                    info.rbtn = rbtns[index];
                    info.config = config[index];

                    return info;
                }
                return null;
            }
        } catch (Exception e) {
            Functions.logError();
        }

        return null;
    }

    public final void showTipDialog(final Activity activity, final String readSelections, final String businessCode, final String businessType, final String channelCode) {
        GGTOpenDialogTip.DialogInfo dialogInfo = getRiskLog(activity);
        if (dialogInfo == null) {
            return;
        }

        final MultiChoiceDialog dialog = new MultiChoiceDialog();

        dialog.keepOpenOnce();

        int posName = dialogInfo.msg.indexOf("姓名/名称：");
        int posNo = dialogInfo.msg.indexOf("资金账号：");

        StringBuilder msg = new StringBuilder(dialogInfo.msg);

        if (posName != -1) {
            posName = posName + 7;
            msg.insert(posName, TradeConstants.clientName);
        }
        if (posNo != -1) {
            posNo = posNo + 6;
            // shifted by the text inserted above
            int shift = (posName != -1 && posName < posNo) ? TradeConstants.clientName.length() : 0;
            msg.insert(posNo + shift, TradeConstants.fundAccount);
        }

        dialog.content = msg.toString();

        String[] items = dialogInfo.value.split(";");
        ArrayList<String> arrays = new ArrayList<String>();
        for (int i = 0; i < items.length; i++) {
            arrays.add(items[i]);
        }
        dialog.setItems(arrays);
        if (AppConfig.getFlag() == 8631) {
            if (TradeSession.tradeType == 0) {
                dialog.options = new String[] { "中低风险", "中风险" };
            } else if (TradeSession.tradeType == 1 && !TextUtils.isEmpty(AppropriatenessMenu.riskName)) {
                if (AppropriatenessMenu.riskName.equals("1") || AppropriatenessMenu.riskName.equals("2")) {
                    dialog.options = new String[] { "中低风险", "中风险", "中高风险" };
                } else if (AppropriatenessMenu.riskName.equals("3")) {
                    dialog.options = new String[] { "中风险", "中高风险" };
                }
            }
        }

        dialog.setConfirmButton(dialogInfo.lbtn, new BaseDialog.DialogListener() {

            @Override
            public void onListener() {
                if (!dialog.getSelectedValues().equals("")) {
                    dialog.dismiss();
                    AppropriatenessManager.getInstance().submitDecision(readSelections, businessCode, businessType, channelCode, dialog.getSelectedValues());
                } else {
                    final BaseDialog choicerDialog = new BaseDialog();
                    choicerDialog.setTitle("提示");
                    choicerDialog.content = "请选择风险等级";
                    choicerDialog.setConfirmButton("确定", null);
                    choicerDialog.showIfAttached(activity);
                    return;
                }
            }
        });
        dialog.setCancelButton(dialogInfo.rbtn, new BaseDialog.DialogListener() {

            @Override
            public void onListener() {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);

        if (!TextUtils.isEmpty(dialogInfo.value)) {
            dialog.showIfAttached(activity);
        }
    }

    /**
     * 风险揭示信息数组
     */
    public static String[] getRiskLogEx(final Context activity) {
        String var = PreferenceStore.getInstance(activity).getString("TIP_JSON");
        if (TextUtils.isEmpty(var)) {
            return null;
        }

        try {
            JSONArray json = new JSONArray(var);
            JSONObject dataObject = json.getJSONObject(0);
            dataObject = dataObject.getJSONObject("data");

            JSONArray fxfapArray = dataObject.getJSONArray("fxts");
            JSONObject fxfapObject = fxfapArray.getJSONObject(0);

            String[] riskLogEx = new String[2];
            riskLogEx[0] = fxfapObject.getString("flag_id");
            riskLogEx[1] = fxfapObject.getString("info");

            return riskLogEx;

        } catch (Exception e) {
            Functions.logError();
            return null;
        }
    }

    public final void submitEvaluation(String branch, String business, String customertextfield, String channelcode, String chenghaowenti,
                                       String bussinesscodeinformation, String channelinformation) {
        if (!TradeSession.isLoggedIn()) {
            return;
        }

        listener = null;
        activity = null;

        StringBuilder customerAnswers = new StringBuilder();
        String splitCharactor = "|";
        customerAnswers.append(branch).append(splitCharactor);
        customerAnswers.append(business).append(splitCharactor);
        customerAnswers.append(customertextfield).append(splitCharactor);
        customerAnswers.append(channelcode).append(splitCharactor);
        customerAnswers.append(chenghaowenti).append(splitCharactor);
        customerAnswers.append(bussinesscodeinformation).append(splitCharactor);
        customerAnswers.append(channelinformation).append(splitCharactor);
        final TradeResult request = TradeSession.createRequest("22010");
        request.put("1026", "10");
        request.put("1273", customerAnswers.toString());
        request.put("1010", "1");
        request.put("2315", "0");

        final Packet2[] params = { new Packet2(request.toBytes()) };

        submitRequest = new TradeRequest2(params);
        submitRequest.setListener(this);
        submitRequest.showProgress = true;
        NetworkManager.getInstance().sendRequest(submitRequest);
    }

    public final void submitDecision(String customertextfield, String chenghaowenti, String bussinesscodeinformation, String channelinformation, String sendPhoneCheckFlag) {
        if (!TradeSession.isLoggedIn()) {
            return;
        }

        listener = null;
        activity = null;

        sendAnswers(customertextfield, chenghaowenti, bussinesscodeinformation, channelinformation, sendPhoneCheckFlag);
    }

    public final void queryProduct(String businessCode) {
        if (!TradeSession.isLoggedIn()) {
            return;
        }

        listener = null;
        activity = null;

        channelCode = "0";
        sendTradeRequest(businessCode, true, null);
    }

    public final void queryProductWithLevel(String businessCode, String orderCode) {
        if (!TradeSession.isLoggedIn()) {
            return;
        }

        listener = null;
        activity = null;

        channelCode = "0";
        this.orderType = orderCode;
        sendTradeRequest(businessCode, true, null);
    }

    public final void continueWithResult(ResultReceiver resultTarget, ExtraParams params) {
        callback = resultTarget;

        if (sceneType.equals("1")) {
            sendTradeRequest("3", false, params);
        } else if (sceneType.equals("2")) {
            sendTradeRequest("4", false, params);
        } else if (sceneType.equals("3")) {
            sendTradeRequest("5", false, params);
        } else if (sceneType.equals("4")) {
            sendTradeRequest("7", false, params);
        } else if ("5".equals(sceneType)) {
            sendTradeRequest("9", false, params);
        } else if (callback != null) {
            callback.receiveResult(innerResult);
        } else if (listener != null && listener instanceof ExtendedListener) {
            ((ExtendedListener) listener).onResultWithMessage(innerResult, businessType);
        } else if (listener != null) {
            listener.onSuccess(innerResult);
        }
    }

    private void requestRiskInfo() {
        final TradeResult request = TradeSession.createRequest("22012")
                .put("1036", appropriatenessCode)
                .put("1021", riskLevelParam)
                .put("1019", branchCode)
                .put("1396", requestCategory)
                .put("1738", businessType)
                .put("1026", businessCode)
                .put("2315", channelCode)
                .put("9006", "");
        final Packet2[] requestParams = new Packet2[] { new Packet2(request.toBytes()) };

        checkRequest = new TradeRequest2(requestParams);
        checkRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(checkRequest);

        if (listener != null && activity != null && !activity.isFinishing()) {
            showLoading();
        }
    }

    void sendAnswers(final String customertextfield, final String chenghaowenti, final String bussinesscodeinformation, final String channelinformation, final String sendPhoneCheckFlag) {
        final TradeResult request = TradeSession.createRequest("22010").put("9006", "");

        if (customertextfield != null) {
            businessCode = customertextfield;
            request.put("1026", customertextfield);
        }
        if (chenghaowenti != null) {
            request.put("1800", chenghaowenti);
        }
        if (bussinesscodeinformation != null) {
            request.put("1552", bussinesscodeinformation);
        }
        if (channelinformation != null) {
            request.put("2315", channelinformation);
        }
        if (sendPhoneCheckFlag != null) {
            request.put("1864", sendPhoneCheckFlag);
        }

        final Packet2[] params = new Packet2[] { new Packet2(request.toBytes()) };

        submitRequest = new TradeRequest2(params);
        submitRequest.setListener(this);
        submitRequest.showProgress = true;
        NetworkManager.getInstance().sendRequest(submitRequest);
    }

    final void sendTradeRequest(final String call, final boolean showProgress, final ExtraParams extra) {
        final TradeResult request = TradeSession.createRequest("22010")
                .put("1026", call)
                .put("9006", "")
                .put("2315", channelCode);

        request.put("1800", TextUtils.isEmpty(orderType) ? "" : orderType);
        if (showProgress && AppConfig.getFlag() == 8679) {
            request.put("1800", "");
        }

        if (extraValue != null) {
            request.put("1010", extraValue);
        }

        if (extra != null) {
            if (extra.code != null) {
                request.put("6225", extra.code);
            }
            if (extra.payload != null) {
                request.put("1273", extra.payload);
            }
        }

        final Packet2[] params = new Packet2[] { new Packet2(request.toBytes()) };

        submitRequest = new TradeRequest2(params);
        submitRequest.setListener(this);
        submitRequest.showProgress = showProgress;
        NetworkManager.getInstance().sendRequest(submitRequest);

        if (listener != null && activity != null && !activity.isFinishing()) {
            showLoading();
        }
    }

    public final void proceed() {
        waitingForReturn = false;
        if (stage == null || listener == null) {
            return;
        }

        if (sceneType != null && !sceneType.equals("0") && tipStatus != 1) {
            if (sceneType.equals("1")) {
                sendTradeRequest("3", false, null);
            } else if (sceneType.equals("2")) {
                sendTradeRequest("4", false, null);
            } else if (sceneType.equals("3")) {
                sendTradeRequest("5", false, null);
            } else if (sceneType.equals("4")) {
                sendTradeRequest("7", false, null);
            } else if ("5".equals(sceneType)) {
                sendTradeRequest("9", false, null);
            } else {
                reset();

                if (listener != null) {
                    listener.showMessage(null);
                }
            }

            return;
        }

        if (stage.equals("0")) {
            reset();

            if (listener != null) {
                listener.showMessage(null);
            }
        } else if (stage.equals("1")) {
            requestRiskInfo();
        } else if (stage.equals("2")) {
            proceedIfPermitted();
        } else if (stage.equals("3")) {
            proceedIfPermitted();
        }
    }

    @Override
    public final void handleResponse(final RequestHandle openUrl, final Response response) {
        final Packet2 packet = ((TradeResponse2) response).packet;
        if (!Packet2.checkConnected(packet, AppContext.getInstance().getCurrentActivity())) {
            return;
        }
        DataBuffer.decodeBytes(packet.payload);
        final TradeResult result = TradeResult.parse(packet.payload);

        if (this.listener != null && activity != null && !activity.isFinishing()) {
            hideLoading();
        }

        if (openUrl == checkRequest) {
            if (!result.isSuccess()) {
                if (listener != null && activity != null && !activity.isFinishing()) {
                    listener.showMessage(result.getString("21009"));
                }
                reset();
                return;
            }

            requestCategory = Functions.nonNull(result.getString(0, "1396")).trim();
            stage = Functions.nonNull(result.getString(0, "1796")).trim();
            flowType = Functions.nonNull(result.getString(0, "6226")).trim();
            sceneType = Functions.nonNull(result.getStringOrDefault(0, "6221", "0")).trim();
            orderType = result.getString(0, "1800");
            message = Functions.nonNull(result.getString(0, "1208"));

            fxcsnlFlag = result.getString(0, "6212");
            tzpzFlag = result.getString(0, "6214");
            tzqxFlag = result.getString(0, "6215");
            zdkslFlag = result.getString(0, "6216");
            yqsyFlag = result.getString(0, "6223");

            tzpzText = Functions.nonNull(result.getString(0, "6080"));
            tzqxText = Functions.nonNull(result.getString(0, "6079"));
            fxcsnlText = Functions.nonNull(result.getString(0, "1336"));
            zdkslText = Functions.nonNull(result.getString(0, "6217"));
            yqsyText = Functions.nonNull(result.getString(0, "6222"));
            customerNameText = Functions.nonNull(result.getString(0, "1018"));
            customerAccountText = Functions.nonNull(result.getString(0, "1017"));
            summaryText = Functions.nonNull(result.getString(0, "1322"));
            yqsyLabel = Functions.nonNull(result.getString(0, "6231"));
            productNameText = Functions.nonNull(result.getString(0, "2363"));
            productCodeText = Functions.nonNull(result.getString(0, "6002"));
            otcInstitutionCode = Functions.nonNull(result.getString(0, "6110"));
            productRiskLevelText = Functions.nonNull(result.getString(0, "6213"));
            productVarietyText = Functions.nonNull(result.getString(0, "6229"));
            investTermText = Functions.nonNull(result.getString(0, "6230"));

            optionIds = Functions.nonNull(result.getString(0, "6219"));
            optionLabels = Functions.nonNull(result.getString(0, "6220"));
            optionTypes = Functions.nonNull(result.getString(0, "6224"));

            dialogTitle = Functions.nonNull(result.getString(0, "1358"));
            callNumber = Functions.nonNull(result.getString(0, "1290"));

            tipStatus = result.getInt(0, "1010");
            dialogType = result.getInt(0, "6040");
            retestUrl = result.getString(0, "6227");
            thresholds = result.getString(0, "6232");

            if (stage.equals("3")) {
                if (tipStatus == 1) {
                    proceedIfPermitted();
                    return;
                }

                if (sceneType.equals("1")) {
                    sendTradeRequest("3", false, null);
                } else if (sceneType.equals("2")) {
                    sendTradeRequest("4", false, null);
                } else if (sceneType.equals("3")) {
                    sendTradeRequest("5", false, null);
                } else if (sceneType.equals("4")) {
                    sendTradeRequest("7", false, null);
                } else if ("5".equals(sceneType)) {
                    sendTradeRequest("9", false, null);
                } else {
                    proceedIfPermitted();
                }
                return;
            }

            if (dialogType == 2 || dialogType == 3 || dialogType == 13 || dialogType == 14) {
                if (dialogType == 2 && (AppConfig.getFlag() == 8617 || AppConfig.getFlag() == 8659)) {
                    showUnadaptDialog(false);
                } else {
                    showRiskDialog();
                }
            } else if (dialogType == 1) {
                if (AppConfig.getFlag() == 8661) {
                    showRiskDialog();
                } else {
                    showUnadaptDialog(true);
                }
            } else if (dialogType == 5 || dialogType == 7 || dialogType == 0 || dialogType == 10 || dialogType == 12) {
                BaseDialog dialog = new BaseDialog();
                dialog.setTitle("提示信息");
                dialog.content = Functions.nonNull(message);

                if (Functions.nonNull(retestUrl).trim().length() == 0 && (dialogType == 5 && !AppConfig.canSignAgreementType5()
                        || dialogType == 7 && !AppConfig.canSignAgreementType7() || (dialogType == 0 || dialogType == 10) && !needsRetest()
                        || dialogType == 12 && !AppConfig.canSignAgreementType12())) {
                    dialog.setConfirmButton("确定", new BaseDialog.DialogListener() {

                        @Override
                        public void onListener() {
                            if (listener != null && activity != null && !activity.isFinishing()) {
                                listener.showMessage(null);
                            }
                            reset();
                        }
                    });
                } else {
                    dialog.setConfirmButton(dialogType != 0 && dialogType != 10 ? "去签署" : "去测评", new SignProtocolListener(AppropriatenessManager.this));
                    dialog.setCancelButton("取消", new BaseDialog.DialogListener() {

                        @Override
                        public void onListener() {
                            if (listener != null && activity != null && !activity.isFinishing()) {
                                listener.showMessage(null);
                            }
                            reset();
                        }
                    });
                }
                dialog.setCancelable(false);
                dialog.showIfAttached(activity);
            } else if (dialogType == 4) {
                showSimpleDialogWithText("提示信息", message, false);
            } else if (dialogType == 6 || dialogType == 8 || dialogType == 9) {
                showSimpleDialogWithText("提示信息", message, true);
            } else if (dialogType == 11) {
                showContractDialog(TextUtils.isEmpty(dialogTitle) ? "提示" : dialogTitle, message, false);
            } else if (dialogType == 15) {
                showContractDialog(TextUtils.isEmpty(dialogTitle) ? "提示" : dialogTitle, message, true);
            } else if (dialogType == 16) {
                showContractDialog(TextUtils.isEmpty(dialogTitle) ? "电子合同签署" : dialogTitle, message, true);
            } else if (dialogType == 17) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent();

                bundle.putInt("type", 2);
                bundle.putBoolean("isPermission", true);
                intent.setClass(activity, XwrZxsx.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                waitingForReturn = true;
            } else if (dialogType == 18) {
                String title = TextUtils.isEmpty(dialogTitle) ? "提示信息" : dialogTitle;
                String message = this.message;

                BaseDialog succesDialog = new BaseDialog();

                succesDialog.setTitle(Functions.nonNull(title));
                succesDialog.content = Functions.nonNull(message);
                succesDialog.setConfirmButton("重新授信", new BaseDialog.DialogListener() {

                    @Override
                    public void onListener() {
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent();
                        bundle.putInt("type", 2);
                        bundle.putBoolean("isPermission", true);
                        intent.setClass(activity, XwrZxsx.class);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                        waitingForReturn = true;
                    }
                });
                succesDialog.setCancelable(false);
                succesDialog.setCancelButton("跳过授信", new BaseDialog.DialogListener() {

                    @Override
                    public void onListener() {
                        proceed();
                    }
                });
                succesDialog.showIfAttached(activity);
            } else if (dialogType == 19) {
                String title = TextUtils.isEmpty(dialogTitle) ? "提示" : dialogTitle;
                String message = this.message;

                BaseDialog succesDialog = new BaseDialog();

                succesDialog.setTitle(Functions.nonNull(title));
                succesDialog.content = Functions.nonNull(message);
                succesDialog.setConfirmButton("现在就去", new BaseDialog.DialogListener() {

                    @Override
                    public void onListener() {
                        if (!TextUtils.isEmpty(retestUrl) && activity != null) {
                            Bundle bundle = new Bundle();
                            Intent intent = new Intent();
                            bundle.putString("nexturl", retestUrl);
                            intent.setClass(activity, BrowserActivity.class);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                            waitingForReturn = true;
                            return;
                        }
                        waitingForReturn = true;
                        openRiskEvaluation(AppropriatenessManager.this);
                    }
                });
                succesDialog.setCancelable(false);
                succesDialog.setCancelButton("取消", new BaseDialog.DialogListener() {

                    @Override
                    public void onListener() {
                        if (listener != null && activity != null && !activity.isFinishing()) {
                            listener.showMessage(null);
                        }
                        reset();
                    }
                });
                succesDialog.showIfAttached(activity);
            } else if (dialogType == 20) {
                showAgreementDialog(TextUtils.isEmpty(dialogTitle) ? "提示" : dialogTitle, optionLabels, Functions.nonNull(optionIds), optionTypes, parseFlagAt(0));
            } else if (dialogType == 21 || dialogType == 22) {
                showCallDialog(dialogType == 21);
            } else if (dialogType == 23) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                bundle.putString("str1026", "6");
                bundle.putString("title", "资金承诺书签署");
                bundle.putString("approriateness_code_mark", appropriatenessCode);
                intent.setClass(activity, FundsCommitment.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                waitingForReturn = true;
            } else if (dialogType == 25) {
                BaseDialog dialog = new BaseDialog();
                dialog.setTitle("提示信息");
                dialog.content = message;

                dialog.setCancelButton("取消", null);
                dialog.setConfirmButton("确定", new BaseDialog.DialogListener() {

                    @Override
                    public void onListener() {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();

                        bundle.putInt("type", 6);
                        intent.setClass(activity, TipActivity.class);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                });
                dialog.showIfAttached(activity);
                waitingForReturn = true;
            } else if (dialogType == 26) {
                if (TextUtils.isEmpty(message)) {
                    proceed();
                    return;
                }
                BaseDialog dialog = new BaseDialog();
                dialog.setTitle(TextUtils.isEmpty(dialogTitle) ? "提示信息" : dialogTitle);
                dialog.content = message;

                dialog.setCancelButton("取消", null);
                dialog.setConfirmButton("确定", new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        proceed();
                    }
                });
                dialog.showIfAttached(activity);
            } else if (dialogType == 27) {
                BaseDialog dialog = new BaseDialog();
                dialog.setTitle(TextUtils.isEmpty(dialogTitle) ? "提示信息" : dialogTitle);
                dialog.content = message;

                dialog.setCancelButton("取消", null);
                dialog.setConfirmButton("确定", new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 10);
                        PageRouter.resolveIntent(new PageRequest(activity, bundle, 0, 5027));
                    }
                });
                dialog.showIfAttached(activity);
                waitingForReturn = false;
            } else if (dialogType == -1) {
                proceed();
            } else {
                if (listener != null && activity != null && !activity.isFinishing()) {
                    listener.showMessage("该产品暂不支持交易");
                }
                reset();
            }
        } else if (openUrl == submitRequest) {
            if ((Boolean) submitRequest.showProgress) {
                if (businessCode != null && businessCode.equals("8") && AppContext.getInstance().getCurrentActivity() != null && !AppContext.getInstance().getCurrentActivity().isFinishing()) {
                    String strMessage;
                    if (!result.isSuccess()) {
                        strMessage = result.getString("21009");
                    } else {
                        strMessage = result.getString(0, "1208");
                    }

                    final BaseDialog dialog = new BaseDialog();
                    dialog.setTitle("提示");
                    dialog.content = strMessage;
                    dialog.setCancelable(false);
                    dialog.setConfirmButton("确定", new BaseDialog.DialogListener() {

                        @Override
                        public void onListener() {
                            dialog.dismiss();
                        }
                    });
                    dialog.showIfAttached(AppContext.getInstance().getCurrentActivity());
                    return;
                }
                if (!result.isSuccess() && TradeLoginInfoScreen.getTypeNineRecord() != null
                        && AppContext.getInstance().getCurrentActivity() != null && !AppContext.getInstance().getCurrentActivity().isFinishing()) {
                    BaseDialog dialog = new BaseDialog();

                    dialog.setTitle("提示");
                    dialog.content = result.getString("21009");
                    dialog.setConfirmButton("确定", null);
                    dialog.showIfAttached(AppContext.getInstance().getCurrentActivity());
                }
                return;
            }

            if (!result.isSuccess()) {
                if (listener != null && activity != null && !activity.isFinishing()) {
                    listener.showMessage(result.getString("21009"));
                }

                reset();
                return;
            }

            String value = result.getString(0, "6225");
            if (!TextUtils.isEmpty(value)) {
                innerResult = value;
            }

            if (tipStatus == 1 && activity != null && !activity.isFinishing()) {
                if (callback != null) {
                    callback.receiveResult(innerResult);
                } else if (listener instanceof ExtendedListener) {
                    ((ExtendedListener) listener).onResultWithMessage(innerResult, businessType);
                } else {
                    listener.onSuccess(innerResult);
                }
                return;
            }

            if (dialogType == 13) {
                proceedIfPermitted();
                return;
            }

            if (stage.equals("0")) {
                if (listener != null && activity != null && !activity.isFinishing()) {
                    listener.showMessage(null);
                    reset();
                }
            } else if (stage.equals("2") || stage.equals("3")) {
                proceedIfPermitted();
            } else if (stage.equals("1")) {
                requestRiskInfo();
            } else {
                if (listener != null && activity != null && !activity.isFinishing()) {
                    listener.showMessage(null);
                    reset();
                }
            }
        }
    }

    /**
     * 动态密码验证、短信验证
     */
    private void proceedIfPermitted() {
        if (Functions.nonNull(flowType).equals("1")) {
            if (listener != null && activity != null && !activity.isFinishing()) {
                if (isActiveFor(listener) && !"28".equals(businessType)) {
                    if (subDialog == null) {
                        subDialog = new PhoneVerifier();
                        subDialog.callback = this;
                    }
                    subDialog.presetPhone = getWarningText();
                    subDialog.phone = orderType;
                    subDialog.account = innerResult;
                    subDialog.showDialog();
                    return;
                }
                if (listener instanceof ExtendedListener) {
                    ((ExtendedListener) listener).onResultWithMessage(innerResult, businessType);
                    return;
                }
                listener.onSuccess(innerResult);
            }
        } else if (Functions.nonNull(flowType).equals("0")) {
            if (listener != null && activity != null && !activity.isFinishing()) {
                listener.showMessage("该产品暂不支持交易");
            }

            reset();
        }
    }

    final int parseFlagAt(final int index) {
        if (TextUtils.isEmpty(thresholds)) {
            return 0;
        }

        String split = "\u0002";
        if (thresholds.indexOf(split) > 0) {
            String[] arr = thresholds.split("\\" + split);
            if (index < arr.length) {
                return NumberUtils.toInt(arr[index]);
            }
            return 0;
        }
        return NumberUtils.toInt(thresholds);
    }

    private void showRiskDialog() {
        if (activity == null) {
            return;
        }

        if (listener == null) {
            return;
        }

        LinearLayout logoutLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.approriateness_risk_dialog1, null);

        TextView tipView = (TextView) logoutLayout.findViewById(R.id.tv_tip);

        LinearLayout fxcsnlLayout = (LinearLayout) logoutLayout.findViewById(R.id.ll_fxcsnl);
        TextView fxcslxView = (TextView) logoutLayout.findViewById(R.id.tv_fxcslx);
        ImageView fxcslxImg = (ImageView) logoutLayout.findViewById(R.id.img_fxcslx);

        LinearLayout tzpzLayout = (LinearLayout) logoutLayout.findViewById(R.id.ll_tzpz);
        TextView tzpzView = (TextView) logoutLayout.findViewById(R.id.tv_tzpz);
        ImageView tzpzImg = (ImageView) logoutLayout.findViewById(R.id.img_tzpz);

        LinearLayout tzqxLayout = (LinearLayout) logoutLayout.findViewById(R.id.ll_tzqx);
        TextView tzqxView = (TextView) logoutLayout.findViewById(R.id.tv_tzqx);
        ImageView tzqxImg = (ImageView) logoutLayout.findViewById(R.id.img_tzqx);

        LinearLayout yqsyLayout = (LinearLayout) logoutLayout.findViewById(R.id.ll_yqsy);
        TextView yqsyNameView = (TextView) logoutLayout.findViewById(R.id.ctv_yqsy);
        TextView yqsyView = (TextView) logoutLayout.findViewById(R.id.tv_yqsy);
        ImageView yqsyImg = (ImageView) logoutLayout.findViewById(R.id.img_yqsy);

        LinearLayout zdkslLayout = (LinearLayout) logoutLayout.findViewById(R.id.ll_zdksl);
        TextView zdkslView = (TextView) logoutLayout.findViewById(R.id.tv_zdksl);
        ImageView zdkslImg = (ImageView) logoutLayout.findViewById(R.id.img_zdksl);
        TextView yxksNameView = (TextView) logoutLayout.findViewById(R.id.tv_yxks_name);

        if (AppConfig.getFlag() == 8647 || AppConfig.getFlag() == 8601) {
            yqsyNameView.setText("期望收益");
        } else if (AppConfig.getFlag() == 8635) {
            yqsyLayout.setGravity(Gravity.TOP);
            TextView yqsyBohaiNameView = (TextView) logoutLayout.findViewById(R.id.tv_yqsy_name_bohai);
            yqsyBohaiNameView.setVisibility(View.VISIBLE);
            yqsyNameView.setVisibility(View.GONE);

            Resources resources = logoutLayout.getResources();
            int smallFontSize = resources.getDimensionPixelOffset(R.dimen.font_smaller1);
            int mFontSize = resources.getDimensionPixelOffset(R.dimen.font12);

            String temp = "期望收益\n（可承受的最大投资损失）";
            SpannableString spannableString = new SpannableString(temp);

            spannableString.setSpan(new AbsoluteSizeSpan(smallFontSize), 0, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(mFontSize), 5, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            yqsyBohaiNameView.setText(spannableString);
        }

        tipView.setText(message);

        if (Functions.nonNull(fxcsnlText).length() == 0 || Functions.nonNull(fxcsnlFlag).equals("")) {
            fxcsnlLayout.setVisibility(View.GONE);
        } else {
            fxcsnlLayout.setVisibility(View.VISIBLE);
            fxcslxView.setText(fxcsnlText);

            if (Functions.nonNull(fxcsnlFlag).equals("0")) {
                fxcslxImg.setImageDrawable(logoutLayout.getResources().getDrawable(R.drawable.not_adapt));
                fxcslxView.setTextColor(logoutLayout.getResources().getColor(R.color.not_adapt));
            } else if (Functions.nonNull(fxcsnlFlag).equals("1")) {
                fxcslxImg.setImageDrawable(logoutLayout.getResources().getDrawable(R.drawable.adapt));
                fxcslxView.setTextColor(logoutLayout.getResources().getColor(R.color.adapt));
            } else {
                fxcslxImg.setVisibility(View.GONE);
            }
        }

        if (Functions.nonNull(tzpzText).length() != 0 && !Functions.nonNull(tzpzFlag).equals("")) {
            tzpzLayout.setVisibility(View.VISIBLE);
            tzpzView.setText(this.tzpzText);

            if (Functions.nonNull(tzpzFlag).equals("0")) {
                tzpzImg.setImageDrawable(logoutLayout.getResources().getDrawable(R.drawable.not_adapt));
                tzpzView.setTextColor(logoutLayout.getResources().getColor(R.color.not_adapt));
            } else if (Functions.nonNull(tzpzFlag).equals("1")) {
                tzpzImg.setImageDrawable(logoutLayout.getResources().getDrawable(R.drawable.adapt));
                tzpzView.setTextColor(logoutLayout.getResources().getColor(R.color.adapt));
            } else {
                tzpzImg.setVisibility(View.GONE);
            }
        } else {
            tzpzLayout.setVisibility(View.GONE);
        }

        if (Functions.nonNull(tzqxText).length() == 0 || Functions.nonNull(tzqxFlag).equals("")) {
            tzqxLayout.setVisibility(View.GONE);
        } else {
            tzqxLayout.setVisibility(View.VISIBLE);
            tzqxView.setText(this.tzqxText);
            if (Functions.nonNull(tzqxFlag).equals("0")) {
                tzqxImg.setImageDrawable(logoutLayout.getResources().getDrawable(R.drawable.not_adapt));
                tzqxView.setTextColor(logoutLayout.getResources().getColor(R.color.not_adapt));
            } else if (Functions.nonNull(tzqxFlag).equals("1")) {
                tzqxImg.setImageDrawable(logoutLayout.getResources().getDrawable(R.drawable.adapt));
                tzqxView.setTextColor(logoutLayout.getResources().getColor(R.color.adapt));
            } else {
                tzqxImg.setVisibility(View.GONE);
            }
        }

        if (Functions.nonNull(yqsyLabel).length() == 0 || Functions.nonNull(yqsyFlag).equals("")) {
            yqsyLayout.setVisibility(View.GONE);
        } else {
            yqsyLayout.setVisibility(View.VISIBLE);
            yqsyView.setText(Functions.nonNull(yqsyLabel));
            if (Functions.nonNull(yqsyFlag).equals("0")) {
                yqsyImg.setImageDrawable(logoutLayout.getResources().getDrawable(R.drawable.not_adapt));
                yqsyView.setTextColor(logoutLayout.getResources().getColor(R.color.not_adapt));
            } else if (Functions.nonNull(yqsyFlag).equals("1")) {
                yqsyImg.setImageDrawable(logoutLayout.getResources().getDrawable(R.drawable.adapt));
                yqsyView.setTextColor(logoutLayout.getResources().getColor(R.color.adapt));
            } else {
                yqsyImg.setVisibility(View.GONE);
            }
        }

        if (Functions.nonNull(zdkslText).length() == 0 || Functions.nonNull(zdkslFlag).equals("")) {
            zdkslLayout.setVisibility(View.GONE);
        } else {
            if (AppConfig.getFlag() == 8634) {
                yxksNameView.setText("预期收益");
            }
            zdkslLayout.setVisibility(View.VISIBLE);
            NumberFormat nf = NumberFormat.getPercentInstance();
            nf.setMaximumFractionDigits(2);
            zdkslView.setText(Functions.nonNull(zdkslText));

            if (Functions.nonNull(zdkslFlag).equals("0")) {
                zdkslImg.setImageDrawable(logoutLayout.getResources().getDrawable(R.drawable.not_adapt));
                zdkslView.setTextColor(logoutLayout.getResources().getColor(R.color.not_adapt));
            } else if (Functions.nonNull(zdkslFlag).equals("1")) {
                zdkslImg.setImageDrawable(logoutLayout.getResources().getDrawable(R.drawable.adapt));
                zdkslView.setTextColor(logoutLayout.getResources().getColor(R.color.adapt));
            } else {
                zdkslImg.setVisibility(View.GONE);
            }
        }

        final BaseDialog logoutDialog = new BaseDialog();

        logoutDialog.setTitle("风险警示");
        logoutDialog.customView = logoutLayout;

        if (dialogType == 3) {
            if (needsRetest() || Functions.nonNull(retestUrl).trim().length() > 0) {
                logoutDialog.setConfirmButton("重新测评", new BaseDialog.DialogListener() {

                    @Override
                    public void onListener() {
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent();
                        if (Functions.nonNull(retestUrl).trim().length() > 0 && activity != null) {
                            bundle.putString("nexturl", retestUrl);
                            intent.setClass(activity, BrowserActivity.class);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                            waitingForReturn = true;
                            return;
                        }
                        waitingForReturn = true;
                        openRiskEvaluation(AppropriatenessManager.this);
                    }
                });
                logoutDialog.setCancelButton("取消", new BaseDialog.DialogListener() {

                    @Override
                    public void onListener() {
                        if (listener != null && activity != null && !activity.isFinishing()) {
                            listener.showMessage(null);
                        }
                        reset();
                    }
                });
            } else {
                logoutDialog.setConfirmButton("确定", new BaseDialog.DialogListener() {

                    @Override
                    public void onListener() {
                        if (listener != null && activity != null && !activity.isFinishing()) {
                            listener.showMessage(null);
                        }
                        reset();
                    }
                });
            }
        } else if (dialogType == 13) {
            if (needsRetest() || Functions.nonNull(retestUrl).trim().length() > 0) {
                logoutDialog.setConfirmButton("重新测评", new BaseDialog.DialogListener() {

                    @Override
                    public void onListener() {
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent();
                        if (Functions.nonNull(retestUrl).trim().length() > 0 && activity != null) {
                            bundle.putString("nexturl", retestUrl);
                            intent.setClass(activity, BrowserActivity.class);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                            waitingForReturn = true;
                            return;
                        }
                        waitingForReturn = true;
                        openRiskEvaluation(AppropriatenessManager.this);
                    }
                });
                logoutDialog.setCancelButton("继续交易", new BaseDialog.DialogListener() {

                    @Override
                    public void onListener() {
                        if (Functions.nonNull(flowType).equals("1")) {
                            sendTradeRequest("5", false, null);
                        } else {
                            if (listener != null && activity != null && !activity.isFinishing()) {
                                listener.showMessage("该产品暂不支持交易");
                            }
                            reset();
                        }
                    }
                });
            } else {
                logoutDialog.setConfirmButton("继续交易", new BaseDialog.DialogListener() {

                    @Override
                    public void onListener() {
                        if (Functions.nonNull(flowType).equals("1")) {
                            sendTradeRequest("5", false, null);
                        } else {
                            if (listener != null && activity != null && !activity.isFinishing()) {
                                listener.showMessage("该产品暂不支持交易");
                            }
                            reset();
                        }
                    }
                });
            }
        } else if (dialogType == 14) {
            logoutDialog.setConfirmButton("继续交易", new BaseDialog.DialogListener() {

                @Override
                public void onListener() {
                    proceed();
                }
            });
            logoutDialog.setCancelButton("取消", new BaseDialog.DialogListener() {

                @Override
                public void onListener() {
                    if (listener != null && activity != null && !activity.isFinishing()) {
                        listener.showMessage(null);
                    }
                    reset();
                }
            });
        } else {
            logoutDialog.setConfirmButton(AppConfig.getFlag() == 8618 ? "继续" : "继续交易", new BaseDialog.DialogListener() {

                @Override
                public void onListener() {
                    showUnadaptDialog(dialogType == 1);
                }
            });
            logoutDialog.setCancelButton("取消", new BaseDialog.DialogListener() {

                @Override
                public void onListener() {
                    if (listener != null && activity != null && !activity.isFinishing()) {
                        listener.showMessage(null);
                    }
                    reset();
                }
            });
        }

        logoutDialog.setCancelable(false);
        logoutDialog.showIfAttached(activity);
    }

    /**
     * 需要重新测评的业务类型
     */
    private boolean needsRetest() {
        if (businessType.equals("6") && AppConfig.getFlag() == 8626) {
            return AppConfig.isOtcRetestEnabled();
        }
        return AppConfig.isRetestEnabled();
    }

    final void showAgreementDialog(String title, String btnTexts, String keys, String values, final int countdown) {
        if (activity == null) {
            return;
        }
        if (listener == null || TextUtils.isEmpty(btnTexts) || TextUtils.isEmpty(keys) || TextUtils.isEmpty(values)) {
            return;
        }

        String splitStr = "\u0002";
        String[] keyArr = Functions.nonNull(keys).split("\\" + splitStr, -1);
        String[] valArr = Functions.nonNull(values).split("\\" + splitStr, -1);
        String[] mssArr = Functions.nonNull(btnTexts).split("\\" + splitStr, -1);

        final String msgStr = mssArr[0];
        final String keyStr = keyArr[0];
        final String valStr = valArr[0];

        final HtmlAgreementDialog dialog = new HtmlAgreementDialog();

        // "1": content is a URL, "2": content is HTML, otherwise plain text
        if (valStr.equals("1") || valStr.equals("2")) {
            LinearLayout logoutLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_webview, null);
            MyWebVeiw webView = (MyWebVeiw) logoutLayout.findViewById(R.id.webview);
            if (valStr.equals("2")) {
                webView.loadDataWithBaseURL(null, msgStr, "text/html", "utf-8", null);
            } else {
                webView.loadUrl(msgStr);
            }

            dialog.customView = logoutLayout;
        } else {
            dialog.content = msgStr;
        }

        dialog.setTitle(title);

        if (countdown > 0) {
            dialog.skipCheck = true;
        } else {
            dialog.skipCheck = false;
        }

        dialog.setHtmlContent("<font color='#FFC382'>我已阅读并同意</font>" + "<font color='#4992F7'>" + keyStr + "</font>");
        dialog.setConfirmButton("确定", new BaseDialog.DialogListener() {

            @Override
            public void onListener() {
                if (countdown > 0 && countdownSeconds >= 0) {
                    dialog.keepOpenOnce();
                    return;
                }
                proceed();
            }
        });
        dialog.setCancelButton("取消", new BaseDialog.DialogListener() {

            @Override
            public void onListener() {
                if (countdown > 0 && countdownSeconds >= 0) {
                    stopCountdown();
                }

                if (listener != null && activity != null && !activity.isFinishing()) {
                    listener.showMessage(null);
                }

                reset();
            }
        });

        if (countdown > 0) {
            countdownHandler = new CountdownHandler(dialog);

            startCountdown(countdown);
        }
        dialog.setCancelable(false);
        dialog.showIfAttached(activity);
    }

    private void showContractDialog(String title, final String contents, final boolean needBack) {
        if (activity == null) {
            return;
        }
        if (listener == null) {
            return;
        }

        checkboxChecked = false;
        RelativeLayout logoutLayout = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.approriateness_dzht_layout, null);

        LinearLayout checkLayout = (LinearLayout) logoutLayout.findViewById(R.id.ll_checkbox_confirm);
        String confirmText = "同意";
        String cancelText = "不同意";
        if (AppConfig.getFlag() == 8635 && dialogType == 16) {
            checkLayout.setVisibility(View.GONE);
            checkboxChecked = true;
            confirmText = activity.getResources().getString(R.string.confirm);
            cancelText = activity.getResources().getString(R.string.cancel);
        }
        if (dialogType == 11 || dialogType == 15) {
            if (TextUtils.isEmpty(optionIds) || TextUtils.isEmpty(optionLabels) || TextUtils.isEmpty(optionTypes)) {
                checkLayout.setVisibility(View.GONE);
                checkboxChecked = true;
            }
            confirmText = "确定";
            cancelText = "取消";
        }

        TextView contentTv = (TextView) logoutLayout.findViewById(R.id.tv_content);
        LinearLayout qrsLayout = (LinearLayout) logoutLayout.findViewById(R.id.ll_qrs);
        final ImageView checkboxImg = (ImageView) logoutLayout.findViewById(R.id.img_checkbox);
        TextView confirmTv = (TextView) logoutLayout.findViewById(R.id.tv_confirm);
        contentTv.setText(contents);
        checkboxImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean allHasRead = true;
                if (isRead != null) {
                    for (int i = 0; i < isRead.length; i++) {
                        if (!isRead[i]) {
                            allHasRead = false;
                            break;
                        }
                    }
                }
                if (!allHasRead) {
                    Toast.makeText(activity, "请先仔细阅读确认书。", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (checkboxChecked) {
                    checkboxImg.setImageDrawable(v.getResources().getDrawable(R.drawable.approriateness_blue_point_multi_shape));
                    checkboxChecked = false;
                } else {
                    checkboxImg.setImageDrawable(v.getResources().getDrawable(R.drawable.approriateness_blue_point_shape_multi_selected));
                    checkboxChecked = true;
                }
            }
        });

        buildItemList();
        for (int i = 0; i < aList.size(); i++) {
            final AgreementItem item = aList.get(i);
            final int itemIndex = i;
            TextView qrText = new TextView(activity);
            qrText.setText(Functions.nonNull(aList.get(i).title));
            qrText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            qrText.setTextColor(logoutLayout.getResources().getColor(R.color.approriateness_blue));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 5, 0, 0);
            qrsLayout.addView(qrText, layoutParams);
            qrText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    if (item.kind != null && (item.kind.equals("1") || item.kind.equals("2"))) {
                        if (item.url != null && item.url.length() > 0) {
                            showWebAgreement(AppropriatenessManager.this, v, checkboxImg, item.title, item.url, itemIndex, item.kind.equals("2"), parseFlagAt(itemIndex));
                        }
                    } else if (item.kind != null && item.kind.equals("5")) {
                        if (item.url != null && item.url.length() > 0) {
                            showPdfAgreement(AppropriatenessManager.this, v, checkboxImg, item.title, item.url, itemIndex, parseFlagAt(itemIndex));
                        }
                    } else if (item.url != null && item.url.length() > 0) {
                        showTextAgreement(AppropriatenessManager.this, v, checkboxImg, item.title, item.url, itemIndex, parseFlagAt(itemIndex));
                    }
                }
            });
        }
        if (AppConfig.getFlag() == 8659) {
            if (aList.size() == 1) {
                confirmTv.setText("我已阅读并接受上述《" + aList.get(0).title + "》");
            } else if (aList.size() > 1) {
                confirmTv.setText("我已阅读并接受上述《相关协议》");
            }
        }
        final BaseDialog dialog = new BaseDialog();
        dialog.setTitle(title);
        dialog.customView = logoutLayout;
        dialog.setCancelable(false);

        if (needBack) {
            if (AppConfig.getFlag() == 8635 && dialogType == 16) {
                dialog.setCancelButton(cancelText, new BaseDialog.DialogListener() {

                    @Override
                    public void onListener() {
                        if (dialogType == 24) {
                            proceed();
                        } else {
                            if (listener != null && activity != null && !activity.isFinishing()) {
                                listener.showMessage(null);
                            }
                            reset();
                        }
                    }
                });
            } else {
                dialog.setCancelButton(cancelText, new BaseDialog.DialogListener() {

                    @Override
                    public void onListener() {
                        if (listener != null && activity != null && !activity.isFinishing()) {
                            listener.showMessage(null);
                        }
                        reset();
                    }
                });
            }
        }
        if (AppConfig.getFlag() == 8635 && dialogType == 16) {
            dialog.setConfirmButton(confirmText, new BaseDialog.DialogListener() {

                @Override
                public void onListener() {
                    if (checkboxChecked) {
                        if (!TextUtils.isEmpty(retestUrl) && activity != null) {
                            Bundle bundle = new Bundle();
                            Intent intent = new Intent();
                            bundle.putString("nexturl", retestUrl);
                            intent.setClass(activity, BrowserActivity.class);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                            waitingForReturn = true;
                        } else {
                            proceed();
                        }
                    } else {
                        dialog.keepOpenOnce();
                        Toast.makeText(activity, "请先阅读并接受《交易协议》", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            dialog.setConfirmButton(confirmText, new BaseDialog.DialogListener() {

                @Override
                public void onListener() {
                    if (checkboxChecked) {
                        proceed();
                    } else {
                        dialog.keepOpenOnce();
                        Toast.makeText(activity, "请先阅读并接受《交易协议》", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        dialog.showIfAttached(activity);
    }

    final void showUnadaptDialog(final boolean type) {
        if (activity == null) {
            return;
        }
        if (listener == null) {
            return;
        }

        checkboxChecked = false;

        final RelativeLayout logoutLayout = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.approriateness_unadapt_layout, null);

        TextView customerNameView = (TextView) logoutLayout.findViewById(R.id.tv_customer_name);
        LinearLayout customerNameLayout = (LinearLayout) logoutLayout.findViewById(R.id.ll_customer_name);

        TextView customerAccountView = (TextView) logoutLayout.findViewById(R.id.tv_customer_account);
        LinearLayout customerAccountLayout = (LinearLayout) logoutLayout.findViewById(R.id.ll_customer_account);

        TextView customerRiskView = (TextView) logoutLayout.findViewById(R.id.tv_customer_risklevel);
        LinearLayout customerRiskLayout = (LinearLayout) logoutLayout.findViewById(R.id.ll_customer_risklevel);

        TextView productNameView = (TextView) logoutLayout.findViewById(R.id.tv_product_name);
        TextView productLabelView = (TextView) logoutLayout.findViewById(R.id.tv_product);
        LinearLayout productNameLayout = (LinearLayout) logoutLayout.findViewById(R.id.ll_product_name);

        TextView productCodeView = (TextView) logoutLayout.findViewById(R.id.tv_product_code);
        LinearLayout productCodeLayout = (LinearLayout) logoutLayout.findViewById(R.id.ll_product_code);

        TextView productVarietyView = (TextView) logoutLayout.findViewById(R.id.tv_product_variety);
        LinearLayout productVarietyLayout = (LinearLayout) logoutLayout.findViewById(R.id.ll_product_variety);

        TextView productRiskView = (TextView) logoutLayout.findViewById(R.id.tv_product_risklevel);
        LinearLayout productRiskLayout = (LinearLayout) logoutLayout.findViewById(R.id.ll_product_risklevel);

        TextView investTermView = (TextView) logoutLayout.findViewById(R.id.tv_product_invest_term);
        LinearLayout investTermLayout = (LinearLayout) logoutLayout.findViewById(R.id.ll_product_invest_term);

        final TextView yqsyLabelView = (TextView) logoutLayout.findViewById(R.id.tv_yqsy);
        LinearLayout yqsyLayout = (LinearLayout) logoutLayout.findViewById(R.id.ll_product_yqsy);
        if (AppConfig.getFlag() == 8647) {
            yqsyLabelView.setText("收益特征：");
        }
        if (AppConfig.getFlag() == 8601) {
            yqsyLabelView.setText("期望收益：");
        } else if (AppConfig.getFlag() == 8635) {
            TextView varietyNameView = (TextView) logoutLayout.findViewById(R.id.tv__product_variety_name);
            varietyNameView.setText("投资品种：");
            yqsyLayout.setGravity(Gravity.TOP);
            logoutLayout.post(new Runnable() {

                @Override
                public void run() {
                    int labelWidth = yqsyLabelView.getWidth();
                    Resources resources = logoutLayout.getResources();
                    int mFontSize = resources.getDimensionPixelOffset(R.dimen.font_medium);
                    int smallFontSize = resources.getDimensionPixelOffset(R.dimen.font13);

                    String temp = "期望收益：\n（可承受的最大投资损失）";
                    SpannableString spannableString = new SpannableString(temp);

                    spannableString.setSpan(new AbsoluteSizeSpan(mFontSize), 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new AbsoluteSizeSpan(smallFontSize), 6, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    yqsyLabelView.setText(spannableString);
                    yqsyLabelView.setWidth(labelWidth);
                }
            });
        }
        TextView yqsyView = (TextView) logoutLayout.findViewById(R.id.tv_product_yqsy);

        TextView approrianessView = (TextView) logoutLayout.findViewById(R.id.tv_approriateness);
        LinearLayout approrianessLayout = (LinearLayout) logoutLayout.findViewById(R.id.ll_approriateness);

        LinearLayout qrsLayout = (LinearLayout) logoutLayout.findViewById(R.id.ll_qrs);
        final ImageView checkboxImg = (ImageView) logoutLayout.findViewById(R.id.img_checkbox);
        TextView titleTv = (TextView) logoutLayout.findViewById(R.id.tv_title);
        TextView confirmTv = (TextView) logoutLayout.findViewById(R.id.tv_confirm);

        if (AppConfig.getFlag() == 8617) {
            titleTv.setText("三、确认书：");
            confirmTv.setText("我已阅读并接受上述《确认书》");
        }

        if ("8".equals(businessType) && "3".equals(businessCode) || "23".equals(businessType)) {
            productLabelView.setText("业务简称：");
        }
        if (Functions.nonNull(customerNameText).trim().length() == 0) {
            customerNameLayout.setVisibility(View.GONE);
        } else {
            customerNameView.setText(Functions.nonNull(customerNameText));
        }
        if (Functions.nonNull(customerAccountText).trim().length() == 0) {
            customerAccountLayout.setVisibility(View.GONE);
        } else {
            customerAccountView.setText(Functions.nonNull(customerAccountText));
        }
        if (Functions.nonNull(fxcsnlText).trim().length() == 0) {
            customerRiskLayout.setVisibility(View.GONE);
        } else {
            customerRiskView.setText(Functions.nonNull(fxcsnlText));
        }
        if (Functions.nonNull(productNameText).trim().length() == 0) {
            productNameLayout.setVisibility(View.GONE);
        } else {
            productNameView.setText(Functions.nonNull(productNameText));
        }
        if (Functions.nonNull(productCodeText).trim().length() == 0) {
            productCodeLayout.setVisibility(View.GONE);
        } else {
            productCodeView.setText(Functions.nonNull(productCodeText));
        }
        if (Functions.nonNull(productVarietyText).trim().length() == 0) {
            productVarietyLayout.setVisibility(View.GONE);
        } else {
            productVarietyView.setText(Functions.nonNull(productVarietyText));
        }
        if (Functions.nonNull(productRiskLevelText).trim().length() == 0) {
            productRiskLayout.setVisibility(View.GONE);
        } else {
            productRiskView.setText(Functions.nonNull(productRiskLevelText));
        }
        if (Functions.nonNull(investTermText).trim().length() == 0) {
            investTermLayout.setVisibility(View.GONE);
        } else {
            investTermView.setText(Functions.nonNull(investTermText));
        }
        if (Functions.nonNull(yqsyText).trim().length() == 0) {
            yqsyLayout.setVisibility(View.GONE);
        } else {
            yqsyView.setText(Functions.nonNull(yqsyText));
        }
        if (TextUtils.isEmpty("" + dialogType)) {
            approrianessLayout.setVisibility(View.GONE);
        } else {
            if (dialogType != 1) {
                approrianessView.setText("不匹配");
                approrianessView.setTextColor(logoutLayout.getResources().getColor(R.color.approriateness_orange));
            } else if (dialogType == 1) {
                approrianessView.setText("匹配");
                approrianessView.setTextColor(logoutLayout.getResources().getColor(R.color.approriateness_blue));
            }
        }

        checkboxImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean allHasRead = true;
                if (isRead != null) {
                    for (int i = 0; i < isRead.length; i++) {
                        if (!isRead[i]) {
                            allHasRead = false;
                            break;
                        }
                    }
                }
                if (!allHasRead) {
                    Toast.makeText(activity, "请先仔细阅读确认书。", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (checkboxChecked) {
                    checkboxImg.setImageDrawable(v.getResources().getDrawable(R.drawable.approriateness_blue_point_multi_shape));
                    checkboxChecked = false;
                } else {
                    checkboxImg.setImageDrawable(v.getResources().getDrawable(R.drawable.approriateness_blue_point_shape_multi_selected));
                    checkboxChecked = true;
                }
            }
        });

        buildItemList();
        for (int i = 0; i < aList.size(); i++) {
            final AgreementItem item = aList.get(i);
            final int itemIndex = i;
            TextView qrText = new TextView(activity);
            qrText.setText(Functions.nonNull(aList.get(i).title));
            qrText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
            qrText.setTextColor(logoutLayout.getResources().getColor(R.color.approriateness_blue));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 5, 0, 0);
            qrsLayout.addView(qrText, layoutParams);
            qrText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    if (item.kind != null && (item.kind.equals("1") || item.kind.equals("2"))) {
                        if (item.url != null && item.url.length() > 0) {
                            showWebAgreement(AppropriatenessManager.this, v, checkboxImg, item.title, item.url, itemIndex, item.kind.equals("2"), parseFlagAt(itemIndex));
                        }
                    } else if (item.kind != null && item.kind.equals("5")) {
                        if (item.url != null && item.url.length() > 0) {
                            showPdfAgreement(AppropriatenessManager.this, v, checkboxImg, item.title, item.url, itemIndex, parseFlagAt(itemIndex));
                        }
                    } else if (item.url != null && item.url.length() > 0) {
                        showTextAgreement(AppropriatenessManager.this, v, checkboxImg, item.title, item.url, itemIndex, parseFlagAt(itemIndex));
                    }
                }
            });
        }
        if (AppConfig.getFlag() == 8659) {
            if (aList.size() == 1) {
                confirmTv.setText("我已阅读并接受上述《" + aList.get(0).title + "》");
            } else if (aList.size() > 1) {
                confirmTv.setText("我已阅读并接受上述《相关协议》");
            }
        }
        final BaseDialog dialog = new BaseDialog();
        dialog.setTitle(type ? "适当性确认" : "不适当性确认");
        dialog.customView = logoutLayout;
        dialog.setCancelable(false);

        dialog.setCancelButton("取消", new BaseDialog.DialogListener() {

            @Override
            public void onListener() {
                if (listener != null && activity != null && !activity.isFinishing()) {
                    listener.showMessage(null);
                }
                reset();
            }
        });

        dialog.setConfirmButton("8".equals(businessType) && "3".equals(businessCode) || "23".equals(businessType) ? "继续" : "继续购买", new BaseDialog.DialogListener() {

            @Override
            public void onListener() {
                if (checkboxChecked) {
                    proceed();
                } else {
                    dialog.keepOpenOnce();
                    Toast.makeText(activity, "请先阅读并接受《交易协议》", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.showIfAttached(activity);
    }

    private void showSimpleDialogWithText(String title, String tips, final boolean hasCancleBtn) {
        final BaseDialog dialog = new BaseDialog();

        dialog.setTitle(Functions.nonNull(title));
        dialog.content = Functions.nonNull(tips);
        dialog.setConfirmButton("确定", new BaseDialog.DialogListener() {

            @Override
            public void onListener() {
                proceed();
            }
        });
        dialog.setCancelable(false);
        if (hasCancleBtn) {
            dialog.setCancelButton("取消", new BaseDialog.DialogListener() {

                @Override
                public void onListener() {
                    if (listener != null && activity != null && !activity.isFinishing()) {
                        listener.showMessage(null);
                        reset();
                    }
                }
            });
        }
        dialog.showIfAttached(activity);
    }

    private void showCallDialog(final boolean types) {
        final BaseDialog callDialog = new BaseDialog();
        callDialog.setTitle("温馨提示");
        callDialog.content = message;
        callDialog.setConfirmButton("拨打", new BaseDialog.DialogListener() {

            @Override
            public void onListener() {
                waitingForReturn = true;

                final DelegateBaseActivity act = ((DelegateBaseActivity) activity);
                final String cNumber = callNumber;
                final PermissionRequester.PermissionCallback permissionCallback = new PermissionRequester.PermissionCallback() {

                    @Override
                    public void onGranted(boolean requestSucc, int requestCode) {
                        act.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + cNumber)));
                    }

                    @Override
                    public void onDenied(java.util.List<String> deniedPermissionList) {
                    }
                };

                act.setPermissionUtil(new PermissionRequester(act, new String[] { Manifest.permission.CALL_PHONE }, permissionCallback));
                act.getPermissionUtil().requestPermissions();
            }
        });
        callDialog.setCancelable(false);
        if (types) {
            callDialog.setCancelButton("取消", new BaseDialog.DialogListener() {

                @Override
                public void onListener() {
                    if (listener != null && activity != null && !activity.isFinishing()) {
                        listener.showMessage(null);
                    }
                    reset();
                }
            });
        } else {
            callDialog.setCancelButton("25".equals(businessType) || "28".equals(businessType) ? "继续" : "继续交易", new BaseDialog.DialogListener() {

                @Override
                public void onListener() {
                    if (!"25".equals(businessType) && !"28".equals(businessType)) {
                        stage = "2";
                        flowType = "1";
                        showAgreementDialog(TextUtils.isEmpty(dialogTitle) ? "提示" : dialogTitle, optionLabels, Functions.nonNull(optionIds), optionTypes, parseFlagAt(0));
                        return;
                    }
                    stage = "2";
                    flowType = "1";
                    proceed();
                }
            });
        }
        callDialog.showIfAttached(activity);
    }

    // 执行倒计时
    private void startCountdown(final int countdown) {
        countdownSeconds = countdown * 1000;
        if (tickTask == null) {
            tickTask = new Runnable() {

                @Override
                public final void run() {
                    if (countdownSeconds >= 0) {
                        countdownHandler.sendEmptyMessage(countdownSeconds / 1000);
                        countdownHandler.postDelayed(this, tickMillis);
                        countdownSeconds -= tickMillis;
                    } else {
                        stopCountdown();
                    }
                }
            };
        }
        countdownHandler.postDelayed(tickTask, 0L);
    }

    // 关闭倒计时
    public final void stopCountdown() {
        countdownHandler.removeCallbacks(tickTask);
    }

    @Override
    public final void onSuccess(final String code, final String payload) {
        final ExtraParams ep = new ExtraParams();
        ep.code = code;
        ep.payload = payload;
        continueWithResult(null, ep);
    }

    @Override
    public final void onFailure(final String message) {
        if (listener != null && activity != null && !activity.isFinishing()) {
            listener.showMessage(message);
        }
    }

    @Override
    public final void netException(final RequestHandle openUrl, final Exception e) {
        if ((openUrl == submitRequest || openUrl == checkRequest) && listener != null && activity != null && !activity.isFinishing()) {
            hideLoading();
            listener.onFailure();
        }
    }

    @Override
    public final void handleTimeout(final RequestHandle openUrl) {
        if ((openUrl == submitRequest || openUrl == checkRequest) && listener != null && activity != null && !activity.isFinishing()) {
            hideLoading();
            try {
                listener.onFailure();
            } catch (Exception e) {
                return;
            }
        }
    }

    private void buildItemList() {
        if (aList == null) {
            aList = new ArrayList<AgreementItem>();
        } else {
            aList.clear();
        }
        if (dialogType != 11 && dialogType != 15
                || !TextUtils.isEmpty(optionIds) && !TextUtils.isEmpty(optionLabels) && !TextUtils.isEmpty(optionTypes)) {
            if (optionIds != null && optionIds.length() != 0) {
                String splitStr = "\u0002";
                if (optionIds.endsWith(splitStr)) {
                    optionIds = optionIds.substring(0, optionIds.length() - 1);
                }
                String[] titles = Functions.nonNull(optionIds).split("\\" + splitStr, -1);
                String[] kinds = Functions.nonNull(optionTypes).split("\\" + splitStr, -1);
                String[] urls = Functions.nonNull(optionLabels).split("\\" + splitStr, -1);
                isRead = new boolean[titles.length];
                for (int i = 0; i < titles.length; i++) {
                    isRead[i] = false;
                    String title = titles[i];
                    String kind = i >= kinds.length ? "0" : kinds[i];
                    String url = i >= urls.length ? "" : urls[i];
                    aList.add(new AgreementItem(title, kind, url));
                }
            }
        }
    }

    public final boolean isActiveFor(final AppropriatenessListener candidate) {
        return listener == candidate && tipStatus == 1;
    }

    public final String getWarningText() {
        return tipStatus == 1 ? message : null;
    }

    private void hideLoading() {
        if (activity != null && activity instanceof BaseActivity) {
            Dialog loadingDialog = ((BaseActivity) activity).getLoadingDialog();
            loadingDialog.setCancelable(true);
            loadingDialog.dismiss();
        }
    }

    private void showLoading() {
        if (activity != null && activity instanceof BaseActivity) {
            Dialog loadingDialog = ((BaseActivity) activity).getLoadingDialog();
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
    }

    static void openRiskEvaluation(AppropriatenessManager manager) {
        if (("4".equals(manager.businessType) || "6".equals(manager.businessType)) && AppConfig.getFlag() == 8626) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent();
            if (!TextUtils.isEmpty(manager.otcInstitutionCode)) {
                bundle.putString("otcinstitutioncode", manager.otcInstitutionCode);
                bundle.putInt("type", 7);
                intent.setClass(manager.activity, RiskEvaluationNew.class);
                intent.putExtras(bundle);
                manager.activity.startActivity(intent);
            } else {
                TradeSession.startRiskTest(manager.activity, 7);
            }
            return;
        }
        TradeSession.startRiskTest(manager.activity, 2);
    }

    private static void showWebAgreement(final AppropriatenessManager manager, final View view, final ImageView checkboxImg, String title, String url,
                                         final int index, boolean isHtml, final int countdown) {
        LinearLayout logoutLayout = (LinearLayout) manager.activity.getLayoutInflater().inflate(R.layout.dialog_webview, null);
        MyWebVeiw webView = (MyWebVeiw) logoutLayout.findViewById(R.id.webview);
        if (isHtml) {
            webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
        } else {
            webView.loadUrl(url);
        }
        manager.currentDialog = new BaseDialog();
        manager.currentDialog.setTitle(Functions.nonNull(title));
        manager.currentDialog.customView = logoutLayout;
        manager.currentDialog.setCancelable(false);
        manager.currentDialog.setConfirmButton("确认", new OptionSelectListener(manager, countdown, index, view, checkboxImg));
        if (countdown > 0) {
            manager.countdownHandler = manager.new CountdownHandler(manager.currentDialog);
            manager.currentDialog.setCancelButton("取消", new BaseDialog.DialogListener() {

                @Override
                public void onListener() {
                    manager.stopCountdown();
                }
            });
            manager.startCountdown(countdown);
        }
        manager.currentDialog.showIfAttached(manager.activity);
    }

    private static void showPdfAgreement(final AppropriatenessManager manager, final View view, final ImageView checkboxImg, String title, String url,
                                         final int index, final int countdown) {
        LinearLayout logoutLayout = (LinearLayout) manager.activity.getLayoutInflater().inflate(R.layout.dialog_pdfview, null);
        ((PDFView) logoutLayout.findViewById(R.id.mypdfview)).setPdfUrl(url);
        manager.currentDialog = new BaseDialog();
        manager.currentDialog.setTitle(Functions.nonNull(title));
        manager.currentDialog.customView = logoutLayout;
        manager.currentDialog.setCancelable(false);
        manager.currentDialog.setConfirmButton("确认", new OptionSelectAltListener(manager, countdown, index, view, checkboxImg));
        if (countdown > 0) {
            manager.countdownHandler = manager.new CountdownHandler(manager.currentDialog);
            manager.currentDialog.setCancelButton("取消", new BaseDialog.DialogListener() {

                @Override
                public void onListener() {
                    manager.stopCountdown();
                }
            });
            manager.startCountdown(countdown);
        }
        manager.currentDialog.showIfAttached(manager.activity);
    }

    private static void showTextAgreement(final AppropriatenessManager manager, final View view, final ImageView checkboxImg, String title, String text,
                                          final int index, final int countdown) {
        manager.currentDialog = new BaseDialog();
        manager.currentDialog.setTitle(Functions.nonNull(title));
        manager.currentDialog.content = Functions.nonNull(text);
        manager.currentDialog.setCancelable(false);
        manager.currentDialog.setConfirmButton("确认", new OptionSelectThirdListener(manager, countdown, index, view, checkboxImg));
        if (countdown > 0) {
            manager.countdownHandler = manager.new CountdownHandler(manager.currentDialog);
            manager.currentDialog.setCancelButton("取消", new BaseDialog.DialogListener() {

                @Override
                public void onListener() {
                    manager.stopCountdown();
                }
            });
            manager.startCountdown(countdown);
        }
        manager.currentDialog.showIfAttached(manager.activity);
    }

    public interface PendingHost {
    }

    public interface ResultReceiver {
        void receiveResult(String result);
    }

    public interface ExtendedListener extends AppropriatenessListener {
        void onResultWithMessage(String result, String businessType);
    }

    public interface AppropriatenessListener {
        void showMessage(String message);

        void onSuccess(String result);

        void onFailure();
    }

    public final class AgreementItem {

        public String title, kind, url;

        public AgreementItem(String title, String kind, String url) {
            this.title = title;
            this.kind = kind;
            this.url = url;
        }
    }

    final class CountdownHandler extends Handler {

        BaseDialog dialog = null;

        public CountdownHandler(BaseDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public final void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (dialog != null && !dialog.isHidden()) {
                int countdown = msg.what;
                if (countdown > 0) {
                    dialog.setConfirmText("确认" + "（" + countdown + "）");
                    dialog.setConfirmButtonTextColor(dialog.getResources().getColor(R.color.dialog_gray));
                    return;
                }
                if (dialog instanceof HtmlAgreementDialog) {
                    ((HtmlAgreementDialog) dialog).skipCheck = false;
                }
                dialog.setConfirmText("确认");
                dialog.setConfirmButtonTextColor(dialog.getResources().getColor(R.color.dialog_blue));
            }
        }
    }

    static final class ExtraParams {
        String code;
        String payload;
    }
}
