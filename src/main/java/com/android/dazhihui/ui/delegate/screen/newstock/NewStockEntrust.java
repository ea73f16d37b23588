package com.android.dazhihui.ui.delegate.screen.newstock;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign;
import com.android.dazhihui.ui.mall.MallManager;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.KeyboardHelper2;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PreferenceStore;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 新股申购
 */
public class NewStockEntrust extends TradeTableBaseFragment {

    TradeRequest2 queryRequest, submitRequest, priceRequest;
    private TextView tvMaxHint;
    EditText etCode;
    EditText etPrice;
    EditText etCount;
    private Button btnSubmit;
    KeyboardHelper2 keyboard;


    private TradeRequest2 checkRequest = null, signRequest = null, signSubmitRequest;

    private ArrayList<CashBaoElectronSign.SignDocument> signItems;



    private TextView tvAnalyse;


    private TextView tvAgreement;


    private boolean newShareSubscription = false;

    private TradeRequest2 confirmRequest = null;

    @Override
    public final void onInitTop() {
        isSpecialMode = true;
    }

    @Override
    public final void initTableView() {
        newShareSubscription = getResources().getBoolean(R.bool.NEWSHARESUBSCRIPTION);
        LinearLayout v = (LinearLayout) layoutInflater.inflate(R.layout.trade_new_stock_entrust, null);
        setContentView(v);
        if (v != null) {
            tvMaxHint = (TextView) v.findViewById(R.id.tv_sged);
            etCode = (EditText) v.findViewById(R.id.et_code);
            tvName = (TextView) v.findViewById(R.id.tv_name);
            etPrice = (EditText) v.findViewById(R.id.et_price);
            etCount = (EditText) v.findViewById(R.id.et_count);
            tvAvaCount = (TextView) v.findViewById(R.id.tv_ava_count);
            btnSubmit = (Button) v.findViewById(R.id.btn);
            tvAnalyse = (TextView) v.findViewById(R.id.tv_analyse);
            tvTip = (TextView) v.findViewById(R.id.tv_tip);
            tvAgreement = (TextView) v.findViewById(R.id.tv_agreement);
            if (newShareSubscription) {
                tvAgreement.setVisibility(View.VISIBLE);
            }
        }
        EditText et = etCode;
        if (Build.VERSION.SDK_INT <= 10) {
            et.setInputType(InputType.TYPE_NULL);
        } else {
            Activity activity = getActivity();
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod(Build.VERSION.SDK_INT >= 16 ? "setShowSoftInputOnFocus" : "setSoftInputShownOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(et, false);
            } catch (Exception e) {
                Functions.logError();
            }
        }
        keyboard = new KeyboardHelper2(getActivity(), getActivity(), etCode, null);
        keyboard.hideKeyboard();
        etCode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyboard.showKeyboard();
                keyboard.setEditText(etCode);
                etCode.requestFocus();
                keyboard.selectKeyAtX(event.getX());
                return true;
            }
        });
        etCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    keyboard.setEditText(etCode);
                    keyboard.showKeyboard();
                    keyboard.doneListener = new KeyboardHelper2.InputHelperListener() {
                        @Override
                        public final void onDone() {
                            keyboard.hideKeyboard();
                        }
                    };
                } else {
                    keyboard.hideKeyboard();
                }
            }
        });
        tvAnalyse.setOnClickListener(new View.OnClickListener() { // 新股分析
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                Intent i = new Intent();
                String url = PreferenceStore.getInstance(getActivity())
                        .getString("NEW_STOCK_URL");
                if (TextUtils.isEmpty(url)) {
                    b.putString("nexturl",
                            getResources().getString(R.string.TRADE_NEW_STOCK_ANALYSE_URL));
                } else {
                    b.putString("nexturl", url);
                }

                b.putString("names", getResources().getString(R.string.new_stock_analyse));
                i.putExtras(b);
                i.setClass(getActivity(), NewStockBrowerActivity.class);
                startActivity(i);
            }
        });

        tvTip.setOnClickListener(new View.OnClickListener() { // 温馨提示
            @Override
            public void onClick(View v) {
                if (tipPopwin == null) {
                    tipPopwin = new SelfPopwindow(getActivity());
                    View view = LayoutInflater.from(getActivity()).inflate(
                            R.layout.newstock_tip_popwin, null);
                    tipPopwin.setContentView(view);
                    tipPopwin.setTitle("温馨提示");
                    tipPopwin.show(contentView);
                } else {
                    tipPopwin.show(contentView);
                }
            }
        });
        tvAgreement.setOnClickListener(new View.OnClickListener() { // 查询协议签署
            @Override
            public void onClick(View v) {
                querySign("2", 8);
            }
        });


        etCode.addTextChangedListener(new TextWatcher() { // 输入新股代码的监听
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() == 6) {
                    stockCode = s.toString();
                    if (isRowSelected) {
                        isRowSelected = false;
                    } else if (TradeSession.isLoggedIn() && stockCode != null && stockCode.length() >= 6) {

                        TradeResult tradeResult = TradeSession.createRequest(
                                TradeSession.tradeType == 1 ? "12938" : "12924")
                                .put("1036", stockCode) // "1036", 证券代码
                                .put("1022", "")
                                .put("1023", "")
                                .put("1206", "0")
                                .put("1277", "1")
                                .put("2315", "4")
                                .put("1972", "");
                        Packet2[] pas = {new Packet2(tradeResult.toBytes())};
                        priceRequest = new TradeRequest2(pas);
                        registRequestListener(priceRequest);
                        sendRequest(priceRequest, true);
                    }
                } else {
                    etPrice.setText("");
                    etCount.setText("");
                    tvName.setText("");
                    tvAvaCount.setText(getResources().getString(
                            R.string.new_stock_apply_max_amount, "-"));
                    accountType = "3";
                    shareholderAccount = null;
                    stockCode = null;
                    maxAmount = null;
                    isRowSelected = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() { // 确认申购
            @Override
            public void onClick(View v) {
                showSubmitDialog();
            }
        });
    }

    private void showSubmitDialog() {
        if (stockCode == null || etPrice.getText().toString().equals("")
                || etCount.getText().toString().equals("")) {
            showMessage("  申购代码、申购价格、申购数量都必须填写。");
            return;
        }
        for (int i = TradeSession.accountList.length - 1; i >= 0; i--) {
            if (TradeSession.accountList[i][0].equals(accountType)) {
                if ("1".equals(TradeSession.accountList[i][2])) {
                    shareholderAccount = TradeSession.accountList[i][1];
                    break;
                } else {
                    shareholderAccount = TradeSession.accountList[i][1];
                }

            }
        }

        if (shareholderAccount == null) {
            showMessage("  未匹配到对应的股东账号");
            return;
        }

        String err = "";
        if (maxAmount != null && !maxAmount.equals("") && !maxAmount.equals("-")) { // 可申购数量不为空
            if (Functions.subtract(etCount.getText().toString(), maxAmount).intValue() > 0) { // 申购数量大于可申购数量
                err = "申购数量大于可申购上限，申购可能不成功。\n";
            }
        }
        DialogModel model = DialogModel.create();
        model.add("股东账号:", shareholderAccount);
        model.add("申购代码:", stockCode);
        model.add("股票名称:", tvName.getText().toString());
        model.add("委托数量:", etCount.getText().toString());
        model.add("委托价格:", etPrice.getText().toString());
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle("申购");
        dialog.setListItems(model.getTableList());
        dialog.content = err + "是否交易？";
        dialog.setConfirmButton("申购", new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                // 申购
                if (TradeSession.isLoggedIn() && stockCode != null && stockCode.length() >= 6
                        && shareholderAccount != null) {
                    TradeResult tradeResult = TradeSession.createRequest(
                            TradeSession.tradeType == 1 ? "12512" : "12508")
                            .put("1021", accountType) // *账号类别
                            .put("1019", shareholderAccount) // *股东账号
                            .put("1036", stockCode) // *证券代码
                            .put("1041", etPrice.getText().toString()) // *委托价格
                            .put("1040", etCount.getText().toString()); // *委托数量
                    Packet2[] pas = {new Packet2(tradeResult.toBytes())};
                    submitRequest = new TradeRequest2(pas);
                    registRequestListener(submitRequest);
                    sendRequest(submitRequest, true);
                }
                etCode.setText("");
            }
        });
        dialog.setCancelButton(getString(R.string.cancel),
                null);
        dialog.showIfAttached(getActivity());
    }

    @Override
    public final void refresh() {
        super.refresh();
        if (contentView != null) {
            etCode.setText("");
            tvMaxHint.setText("");
            tableLayout.clearData();
            tableLayout.resetPosition();
            replaceWithBusinessName();
        }
    }

    private void replaceWithBusinessName() {
        TradeResult tradeResult = TradeSession.createRequest(
                TradeSession.tradeType == 1 ? "12558" : "12556");
        Packet2[] pas = {new Packet2(tradeResult.toBytes())};
        queryRequest = new TradeRequest2(pas);
        registRequestListener(queryRequest);
        sendRequest(queryRequest, true);
    }

    @Override
    public final void fetchData() {
        if (newShareSubscription) {
            // 查询电子签署状态
            TradeResult tradeResult = TradeSession.createRequest("12796")
                    .put("1026", 2);
            Packet2[] pas = {new Packet2(tradeResult.toBytes())};
            checkRequest = new TradeRequest2(pas);
            registRequestListener(checkRequest);
            sendRequest(checkRequest, true);
        } else {
            replaceWithBusinessName();
        }
    }

    @Override
    public final void onResponseParsed(TradeResult tr, RequestHandle requestHandle) {
        String stockCode = MallManager.getInstance().fundAccount;
        if (stockCode != null) {
            etCode.setText(stockCode);
            MallManager.getInstance().fundAccount = null; // 置为null,避免二次赋值
        }
        String stockName = MallManager.getInstance().tradeAccount;
        if (stockName != null) {
            tvName.setText(stockName);
            MallManager.getInstance().tradeAccount = null;
        }
        String mPriceS = MallManager.getInstance().accountType;
        if (mPriceS != null) {
            etPrice.setText(mPriceS);
            MallManager.getInstance().accountType = null;
        }
    }

    @Override
    public final TradeResult prepareRequest(TradeResult tradeResult) {
        tradeResult.put("1036", "") // "1036", 证券代码
                .put("1022", "")
                .put("1023", "")
                .put("1206", "")
                .put("1277", "")
                .put("2315", "4")
                .put("1972", "");
        return tradeResult;
    }

    @Override
    public final void onRowClick(TableLayoutGroup.TableRow2 clickedRow, int row, String[] header, String[] data) {
        String stkCode = clickedRow.key;
        isRowSelected = true;
        shareholderAccount = null;
        etCode.setText(stkCode == null ? "" : stkCode);
        Hashtable<String, String> htItem = getRowData(row);
        String availableStkQty = htItem.get("2323");
        String availableRepo = htItem.get("6138");
        accountType = htItem.get("1021");
        String repoStkName = htItem.get("1037");
        tvName.setText(repoStkName == null ? "" : repoStkName);
        String mPriceR = htItem.get("1116");
        etPrice.setText(mPriceR == null ? "" : mPriceR);
        String availCount = minValue(availableStkQty, availableRepo);
        if (availCount != null) {
            if (availCount.contains(".")) {
                availCount = availCount.split("\\.")[0];
            }
            this.maxAmount = availCount;
            etCount.setText(availCount);
        } else {
            this.maxAmount = "-";
            etCount.setText("0");
        }
        tvAvaCount.setText(getResources().getString(
                R.string.new_stock_apply_max_amount, maxAmount));
    }

    @Override
    public final void onTableReady(TableLayoutGroup tableLayout) {
        tableLayout
                .setContentRowHeight((tableLayout.getContentHeight() / 5) * 4);
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        TradeResponse2 tradeResponse = (TradeResponse2) response;
        Packet2 outPacket = tradeResponse.packet;
        if (!Packet2.checkConnected(outPacket, getActivity())) {
            return;
        }
        if (requestHandle == queryRequest) {
            requestData(true);
            TradeResult tradeResult = TradeResult.parse(outPacket.payload);
            if (tradeResult.isSuccess()) {
                int rowCount = tradeResult.getRowCount();
                String opRepoLimitString = ""; // 6288
                String repBuyHugQty = ""; // 1060
                String repBuyOddQty = ""; // 1060
                for (int i = 0; i < rowCount; i++) {
                    String accountType;
                    if (tradeResult.getString(i, "1021") == null) {
                        accountType = "";
                    } else {
                        accountType = tradeResult.getString(i, "1021").trim();
                    }
                    String repBuyHugOrOddQty;
                    if (tradeResult.getString(i, "1060") == null) {
                        repBuyHugOrOddQty = "";
                    } else {
                        repBuyHugOrOddQty = tradeResult.getString(i, "1060").trim();
                    }
                    if (accountType.equals("3")) {
                        repBuyHugQty = repBuyHugOrOddQty;
                        opRepoLimitString = Functions.nonNull(
                                tradeResult.getString(i, "6288")).trim();
                    } else if (accountType.equals("2")) {
                        repBuyOddQty = repBuyHugOrOddQty;
                    }
                }
                if (AppConfig.isSupportTechnology()) {
                    tvMaxHint.setText(getResources()
                            .getString(
                                    R.string.new_stock_apply_max_hint_with_technology,
                                    TextUtils.isEmpty(repBuyHugQty) ? "0" : repBuyHugQty,
                                    TextUtils.isEmpty(repBuyOddQty) ? "0" : repBuyOddQty,
                                    TextUtils.isEmpty(opRepoLimitString) ? "0" : opRepoLimitString));
                } else {
                    tvMaxHint
                            .setText(getResources()
                                    .getString(
                                            R.string.new_stock_apply_max_hint,
                                            TextUtils.isEmpty(repBuyHugQty) ? "0" : repBuyHugQty,
                                            TextUtils.isEmpty(repBuyOddQty) ? "0" : repBuyOddQty));
                }
            } else {
                Toast toast = Toast.makeText(getActivity(),
                        tradeResult.getString("21009"), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else if (requestHandle == priceRequest) {
            TradeResult tradeResult = TradeResult.parse(outPacket.payload);
            if (tradeResult.isSuccess()) {
                int rowCount = tradeResult.getRowCount();
                if (rowCount == 0) {
                    tvAvaCount.setText(getResources().getString(
                            R.string.new_stock_apply_max_amount, "-"));
                }
                if (rowCount > 0) {
                    String availableStkQty = tradeResult.getString(0, "2323");
                    String availableRepo = tradeResult.getString(0, "6138");
                    accountType = tradeResult.getString(0, "1021");
                    String repoStkName = tradeResult.getString(0, "1037");
                    tvName.setText(repoStkName == null ? "" : repoStkName);
                    String mPriceR = tradeResult.getString(0, "1116");
                    etPrice.setText(mPriceR == null ? "" : mPriceR);

                    Functions.nonNull(tradeResult.getString(0, "6281"));

                    String availCount = minValue(availableStkQty, availableRepo);
                    if (availCount != null) {
                        if (availCount.contains(".")) {
                            availCount = availCount.split("\\.")[0];
                        }
                        this.maxAmount = availCount;
                        etCount.setText(availCount);
                    } else {
                        this.maxAmount = "-";
                        etCount.setText("0");
                    }
                    tvAvaCount.setText(getResources().getString(
                            R.string.new_stock_apply_max_amount,
                            maxAmount));
                }
            } else {
                Toast toast = Toast.makeText(getActivity(),
                        tradeResult.getString("21009"), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else if (requestHandle == submitRequest) {
            TradeResult tradeResult = TradeResult.parse(outPacket.payload);
            if (tradeResult.isSuccess()) {
                int rowCount = tradeResult.getRowCount();
                if (rowCount > 0) {
                    String repCode = tradeResult.getString(0, "1042");
                    showMessage("申购成功，委托编号：" + repCode);
                }
            } else {
                String code = tradeResult.getString("6274");
                TradeSession.handleError(code, getActivity(), tradeResult);
            }
        } else if (requestHandle == checkRequest) { // 电子签署状态
            TradeResult tradeResult = TradeResult.parse(outPacket.payload);
            if (!tradeResult.isSuccess()) {
                promptTrade(tradeResult.getString("21009"));
                return;
            }
            int json = tradeResult.getInt(0, "1863");
            String error = tradeResult.getString(0, "1208");
            if (json == 0) {
                //未签署 status=0 显示电子标确认对话框，设置为 取消 的话直接退出新股申购页面
                BaseDialog dialog = new BaseDialog();
                dialog.setTitle(getString(R.string.warn));
                dialog.content = error;
                dialog.setConfirmButton("马上签署", new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        querySign("0", 0);
                    }
                });
                dialog.setCancelButton("稍后签署", new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        getActivity().finish();
                    }
                });
                dialog.setCancelable(false);
                dialog.showIfAttached(getActivity());
            } else if (json == 1) {
                replaceWithBusinessName();
            }
        } else if (requestHandle == signRequest) {
            //查询电子标协议列表
            TradeResult tradeResult = TradeResult.parse(outPacket.payload);
            if (!tradeResult.isSuccess()) {
                promptTrade(tradeResult.getString("21009"));
                return;
            }
            final String status = (String) requestHandle.getData();
            int rowCount = tradeResult.getRowCount();
            if (status.equals("1") || status.equals("2")) {
                if (rowCount > 0 && tradeResult.rows != null && tradeResult.rows.length == 1) {
                    signData = tradeResult.rows[0];
                }
                if (signData == null) {
                    return;
                }
                int signStatus = tradeResult.getInt(0, "1863");
                tradeResult.getString(0, "1864");
                tradeResult.getString(0, "1865");
                if (status.equals("1")) {
                    if (signStatus == 0) { //未签署
                        goToSign(signData);
                    } else if (signStatus == 1) { //已签署

                    }
                } else if (status.equals("2")) {
                    Hashtable<String, String> requestMap = signData;
                    String mDocumentID = Functions.nonNull(requestMap.get("1864"));
                    String mCallArg = Functions.nonNull(requestMap.get("1867"));
                    String mDocument = Functions.nonNull(requestMap.get("1800"));
                    if (mCallArg != null)
                        signItems = onSuccess(mCallArg); // 解析
                    if (signItems == null || signItems.isEmpty()) {
                        return;
                    }
                    CashBaoElectronSign.SignDocument signItem = signItems.get(0);
                    if (signItem.status.equals("0")) {
                        String processID = Functions.nonNull(mDocumentID);
                        String callARG = Functions.nonNull(signItem.url);
                        String document = Functions.nonNull(mDocument);
                        TradeResult resultEntity = TradeSession.createRequest("12378")
                                .put("1864", processID)
                                .put("1868", callARG)
                                .put("1800", document);
                        Packet2[] pas = {new Packet2(
                                resultEntity.toBytes())};
                        signSubmitRequest = new TradeRequest2(pas);
                        registRequestListener(signSubmitRequest);
                        sendRequest(signSubmitRequest, true);
                    } else if (signItem.status.equals("1")) {

                    }
                }
            } else if (status.equals("0")) {
                if (rowCount > 0 && tradeResult.rows != null && tradeResult.rows.length == 1) {
                    signResult = tradeResult.rows[0];
                }
                if (signResult == null) {
                    return;
                }
                int signStatus = tradeResult.getInt(0, "1863");

                tradeResult.getString(0, "1864");
                String signProtocolType = tradeResult.getString(0, "1865");
                if (signStatus == 0) { // 0-未签署
                    if (!signProtocolType.equals("您尚未签署《电子签名约定书》，因此无法签署《客户参与首次公开发行股票网上发行相关事项约定书》，请先行签署《电子签约约定书》！")) {
                        signProtocolType = "您尚未签署《电子签名约定书》，因此无法签署《客户参与首次公开发行股票网上发行相关事项约定书》，请先行签署《电子签约约定书》！";
                    }
                    final String dialogStatus = status;
                    BaseDialog dialog = new BaseDialog();
                    dialog.setTitle(getString(R.string.warn));
                    dialog.content = signProtocolType;
                    dialog.setConfirmButton("马上签署", new BaseDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            if (dialogStatus.equals("8")) {
                                goToSign(signData);
                            } else if (dialogStatus.equals("0")) {
                                goToSign(signResult);
                            }
                        }
                    });
                    dialog.setCancelButton("稍后签署", new BaseDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            getActivity().finish();
                        }
                    });
                    dialog.setCancelable(false);
                    dialog.showIfAttached(getActivity());
                } else if (signStatus == 1) { // 已签署
                    querySign("1", 8);
                }
            }
        } else if (requestHandle == confirmRequest) {
            TradeResult tradeResult = TradeResult.parse(outPacket.payload);
            if (!tradeResult.isSuccess()) {
                promptTrade(tradeResult.getString("21009"));
                return;
            }
            String error = tradeResult.getString(0, "1208");
            BaseDialog dialog = new BaseDialog();
            dialog.setTitle(getString(R.string.warn));
            dialog.content = error;
            dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
                @Override
                public void onListener() {
                    showSubmitDialog();
                }
            });
            dialog.showIfAttached(getActivity());
        } else if (requestHandle == signSubmitRequest) {
            TradeResult tradeResult = TradeResult.parse(outPacket.payload);
            if (!tradeResult.isSuccess()) {
                promptTrade(tradeResult.getString("21009"));
                return;
            }
            String errorStr = tradeResult.getString(0, "1208");
            promptTrade(errorStr);
        }
    }

    private TextView tvTip;
    SelfPopwindow tipPopwin;

    private void querySign(String status, int mark) {
        TradeResult tradeResult = TradeSession.createRequest("12376")
                .put("1026", mark);
        Packet2[] pas = {new Packet2(tradeResult.toBytes())};
        signRequest = new TradeRequest2(pas);
        registRequestListener(signRequest);
        signRequest.data = status;
        sendRequest(signRequest, true);
    }

    private void goToSign(Hashtable<String, String> repoStkName) {

        String singStatus = Functions.nonNull(repoStkName.get("1863"));

        if (singStatus.equals("1")) {
            promptTrade("\t\t已签署");
            return;
        }
        String checkFlag = Functions.nonNull(repoStkName.get("1871"));
        if (checkFlag.equals("0")) {
            promptTrade("不允许签约");
            return;
        }
        String accountType = Functions.nonNull(repoStkName.get("1021"));
        Functions.nonNull(repoStkName.get("1862"));

        Functions.nonNull(repoStkName.get("1043"));

        String signFlag = Functions.nonNull(repoStkName.get("1819"));
        String fundCode = Functions.nonNull(repoStkName.get("1090"));
        String fundCompany = Functions.nonNull(repoStkName.get("1115"));
        String processID = Functions.nonNull(repoStkName.get("1864"));
        String promptText = Functions.nonNull(repoStkName.get("1865"));
        Functions.nonNull(repoStkName.get("1866"));
        String callARG = Functions.nonNull(repoStkName.get("1867"));
        String document = Functions.nonNull(repoStkName.get("1800"));
        String lowerLimits = Functions.nonNull(repoStkName.get("6007"));
        String capital = Functions.nonNull(repoStkName.get("6008"));
        Bundle bundle = new Bundle();
        bundle.putInt("id_Mark", 12376);
        bundle.putString("id_fundcode", fundCode);
        bundle.putString("id_fundcompany", fundCompany);
        bundle.putString("id_document", callARG);
        bundle.putString("id_callARG", document);
        bundle.putString("id_protocol", processID);
        bundle.putString("id_prompttext", promptText);
        bundle.putString("id_signtype", signFlag);
        bundle.putString("id_accounttype", accountType);
        bundle.putString("id_limits", lowerLimits);
        bundle.putString("id_captial", capital);
        Intent intent = new Intent(getActivity(), CashBaoElectronSign.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 1:
                getActivity().finish();
                break;
            case 2:
                if (newShareSubscription) {
                    querySign("1", 8);
                }
                break;

        }
    }

    private static String minValue(String amount, String maxAmount) {
        if (amount == null || amount.equals("")) {
            return null;
        }
        if (maxAmount == null || maxAmount.equals("")) {
            return null;
        }
        double a, b;
        try {
            a = Double.parseDouble(amount);
            b = Double.parseDouble(maxAmount);
        } catch (Exception e) {
            return null;
        }
        return a > b ? maxAmount : amount;
    }

    private static ArrayList<CashBaoElectronSign.SignDocument> onSuccess(String json) {
        ArrayList<CashBaoElectronSign.SignDocument> list = new ArrayList<CashBaoElectronSign.SignDocument>();
        // 以 \u0002 分隔，每 4 项为一个协议文档
        String[] datas = json.split("\\" + "\u0002", -1);
        int n = datas.length / 4;
        for (int i = 0; i < n; i++) {
            CashBaoElectronSign.SignDocument bean = new CashBaoElectronSign.SignDocument();
            int start = i * 4;
            bean.name = datas[start + 0];
            bean.url = datas[start + 1];
            bean.status = datas[start + 2];
            bean.type = datas[start + 3];
            list.add(bean);
        }
        return list;
    }

    public final boolean arrangeDualColumns() {
        return keyboard != null && keyboard.isShowing();
    }

    Hashtable<String, String> signResult;
    Hashtable<String, String> signData;
    TextView tvAvaCount;
    String accountType = "3";
    String maxAmount;
    String shareholderAccount;
    String stockCode;
    boolean isRowSelected = false;// 禁止自动查询股票名称
    TextView tvName;
}
