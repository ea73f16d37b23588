/*
 * Lets the user request a change to a credit quota, with the quota kind taken from the "type"
 * argument (0, 1 or 3), and AppConfig.getFlag() deciding which rows show and which checks apply.
 * On lazy load, dispatchLoadIfReady sends one of two queries depending on the flag. handleResponse
 * tells the replies apart by comparing the handle with the stored request fields, fills the
 * read-only fields and keeps the limits that the confirm button checks. Confirm validates the new
 * amount, shows a summary dialog and, once the user accepts, sends the change request and clears
 * the inputs. The reply to that request shows the result and starts the load again.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

public class MarginCreditChangeEntrust extends TradeTabViewBaseFragment {

    private TextView ptZhLabel;
    EditText ptZhEdit;

    private TableRow ptZhRow;

    private TextView xyLabel;
    EditText xyEdit;

    private TableRow xyRow;

    private TextView currentQuotaLabel;
    EditText currentQuotaEdit;

    private TableRow currentQuotaRow;

    EditText usedQuotaEdit;

    private TextView usedQuotaLabel;

    private TableRow usedQuotaRow;

    private TableRow sxckxsRow;
    private TextView sxckxsLabel;
    private EditText sxckxsEdit;

    private TableRow ksRow;
    private TextView ksLabel;
    EditText ksEdit;//申请额度上限
    int type;//0:融资 1：融券 3：总
    String typeName;
    private TextView changeLabel;
    EditText changeEdit;
    private Button confirmBtn;

    /**
     * The three request fields exist so handleResponse can match a reply by identity. Each send
     * replaces its field, so a late reply to an earlier request of the same kind no longer matches
     * and falls through every branch.
     */
    private TradeRequest2 altQueryRequest = null;
    private TradeRequest2 queryRequest = null;
    TradeRequest2 submitRequest = null;
    String exerciseCode;
    String lowerLimit;//额度调整下限
    /**
     * upperLimit is filled from field 1476 by the queryRequest reply for types 0 and 3. Until then
     * it is null, and the checks that read it are skipped.
     */
    String upperLimit;
    /**
     * limitValue is field 6235 from the type 3 query reply. On confirm it is the upper bound for
     * type 3 unless the flag is 8660, which uses upperLimit instead.
     */
    String limitValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing "type" key gives 0, and without arguments at all the field keeps its
            // default of 0, so the screen then behaves as type 0.
            type = bundle.getInt("type", 0);
        }
        View controlView = inflater.inflate(R.layout.margin_credit_change_entrust, null);
        ptZhLabel = (TextView) controlView.findViewById(R.id.tv_ptzhzc);
        ptZhEdit = (EditText) controlView.findViewById(R.id.et_ptzhzc);
        ptZhRow = (TableRow) controlView.findViewById(R.id.tr_ptzhzc);

        xyLabel = (TextView) controlView.findViewById(R.id.tv_xyzhzc);
        xyEdit = (EditText) controlView.findViewById(R.id.et_xyzhzc);
        xyRow = (TableRow) controlView.findViewById(R.id.tr_xyzhzc);

        currentQuotaLabel = (TextView) controlView.findViewById(R.id.tv_dqed);
        currentQuotaEdit = (EditText) controlView.findViewById(R.id.et_dqed);
        currentQuotaRow = (TableRow) controlView.findViewById(R.id.tr_dqed);

        usedQuotaEdit = (EditText) controlView.findViewById(R.id.et_yyed);
        usedQuotaLabel = (TextView) controlView.findViewById(R.id.tv_yyed);
        usedQuotaRow = (TableRow) controlView.findViewById(R.id.tr_yyed);

        sxckxsRow = (TableRow) controlView.findViewById(R.id.tr_sxckxs);
        sxckxsEdit = (EditText) controlView.findViewById(R.id.et_sxckxs);
        sxckxsLabel = (TextView) controlView.findViewById(R.id.tv_sxckxs);

        ksRow = (TableRow) controlView.findViewById(R.id.tr_ksqedsx);
        ksEdit = (EditText) controlView.findViewById(R.id.et_ksqedsx);
        ksLabel = (TextView) controlView.findViewById(R.id.tv_ksqedsx);

        changeEdit = (EditText) controlView.findViewById(R.id.et_edbg);
        changeLabel = (TextView) controlView.findViewById(R.id.tv_edbg);
        confirmBtn = (Button) controlView.findViewById(R.id.btn);

        // exerciseCode comes from the hosting activity's intent, not the fragment arguments. It is
        // sent later as field 6225 only when it is not null.
        Bundle exerciseBundle = getActivity().getIntent().getExtras();
        if (exerciseBundle != null) {
            exerciseCode = exerciseBundle.getString("sdxjym");
        }

        switch (type) {
            case 0:
                typeName = "融资";
                // With flag 8650 the type name becomes empty, so the labels below read without the
                // kind of quota, and the dialog title line does too.
                if (AppConfig.getFlag() == 8650) {
                    typeName = "";
                }
                break;
            case 1:
                typeName = "融券";
                break;
            case 3:
                typeName = "总";
                break;
        }
        currentQuotaLabel.setText("当前" + typeName + "额度");
        usedQuotaLabel.setText("已用" + typeName + "额度");
        changeLabel.setText(typeName + "额度变更");
        // Runs after the generic label was set, so with flag 8650 this text replaces it.
        if (AppConfig.getFlag() == 8650) {
            changeLabel.setText("申请额度调整");
            changeEdit.setHint("请输入新额度");
        }
        // The chain is checked in order: type 3 is handled first whatever the flag, so the
        // flag-only branch below applies only to types 0 and 1. In the last branch ksRow is
        // hidden, and rows set to visible here were presumably hidden in the layout.
        if (this.type == 3) {
            xyRow.setVisibility(View.VISIBLE);
            if (AppConfig.getFlag() == 8626) {
                ksLabel.setText("申请额度上限");
            } else {
                ksLabel.setText("申请总额度上限");
            }
            usedQuotaRow.setVisibility(View.GONE);
            if (AppConfig.getFlag() == 8660) {
                sxckxsRow.setVisibility(View.VISIBLE);
            }
        } else if (AppConfig.getFlag() == 8661 || AppConfig.getFlag() == 8621 || AppConfig.getFlag() == 8662 || AppConfig.getFlag() == 8651) {
            ksRow.setVisibility(View.VISIBLE);
        } else if (AppConfig.getFlag() == 8626 && this.type == 0) {
            xyRow.setVisibility(View.VISIBLE);
            ksLabel.setText("申请额度上限");
            ksRow.setVisibility(View.VISIBLE);
            usedQuotaRow.setVisibility(View.GONE);
        } else {
            ksRow.setVisibility(View.GONE);
        }
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty amount stops here, before any limit check. Any non-empty text, even
                // zero, goes on to the checks below.
                if (changeEdit.getText().toString().length() == 0) {
                    promptTrade("请输入变更后新额度！");
                    return;
                }
                if (3 == type) {
                    String item_amount = changeEdit.getText().toString();
                    String compare;
                    if (AppConfig.getFlag() == 8660) {
                        compare = upperLimit;
                    } else {
                        compare = limitValue;
                    }
                    // The upper check runs only when both the bound and the amount parse to more
                    // than zero, and it rejects when amount minus bound has a positive sign. With
                    // a bound of 500000, an amount of 600000 gives +100000 and is rejected, while
                    // 500000 gives 0 and passes.
                    if (compare != null && Functions.parseFloat(compare) > 0) {
                        if (Functions.parseFloat(item_amount) > 0) {
                            if (Functions.subtract(item_amount, compare).signum() > 0) {
                                promptTrade("申请额度超过额度调整上限！");
                                return;
                            }
                        }
                    }
                    // The lower check mirrors the upper one with the operands swapped. With a
                    // lowerLimit of 100000, an amount of 50000 gives 100000 − 50000 = +50000 and
                    // is rejected. An empty lowerLimit (the reply default) is skipped like null
                    // only if it parses to 0 or less.
                    if (lowerLimit != null && Functions.parseFloat(lowerLimit) > 0) {
                        if (Functions.parseFloat(item_amount) > 0) {
                            if (Functions.subtract(lowerLimit, item_amount).signum() > 0) {
                                promptTrade("申请额度低于额度调整下限！");
                                return;
                            }
                        }
                    }
                    // This check runs even when the bounds were skipped. 1230000 % 10000 = 0
                    // passes, 1235000 leaves 5000 and is rejected, and an amount of 0 passes.
                    if (Functions.parseDouble(item_amount) % 10000 > 0) {
                        promptTrade("申请额度必须为万的整数倍！");
                        return;
                    }
                } else {
                    // Flag 8651 compares against whatever text the limit field shows, which comes
                    // from field 1486 or the formatted field 1476 of the query reply, and it does
                    // nothing while that field is blank. Types 0 and 1 under other flags, apart
                    // from 8626 with type 0, get no check beyond the non-empty test.
                    if (AppConfig.getFlag() == 8651) {
                        if (ksEdit.getText().toString().trim().length() > 0) {
                            if (Functions.parseDouble(changeEdit.getText().toString()) > Functions.parseDouble(ksEdit.getText().toString().trim())) {
                                promptTrade("申请额度超过额度调整上限！");
                                return;
                            }
                        }
                    } else if (AppConfig.getFlag() == 8626 && MarginCreditChangeEntrust.this.type == 0) {
                        String item_amount = changeEdit.getText().toString();
                        if (upperLimit != null && Functions.parseFloat(upperLimit) > 0) {
                            if (Functions.parseFloat(item_amount) > 0) {
                                if (Functions.subtract(item_amount, upperLimit).signum() > 0) {
                                    promptTrade("申请额度超过额度调整上限！");
                                    return;
                                }
                            }
                        }
                        if (lowerLimit != null && Functions.parseFloat(lowerLimit) > 0) {
                            if (Functions.parseFloat(item_amount) > 0) {
                                if (Functions.subtract(lowerLimit, item_amount).signum() > 0) {
                                    promptTrade("申请额度低于额度调整下限！");
                                    return;
                                }
                            }
                        }
                        if (Functions.parseFloat(item_amount) % 10000 > 0) {
                            promptTrade("申请额度必须为万的整数倍！");
                            return;
                        }
                    }
                }

                // Nothing is sent yet: the dialog shows the current and new quota, and the request
                // is built only inside the confirm listener below.
                DialogModel dialog_model = DialogModel.create();
                dialog_model.add("当前" + typeName + "额度:", currentQuotaEdit.getText().toString());
                dialog_model.add("变更后新额度:", changeEdit.getText().toString());
                BaseDialog dialog = new BaseDialog();
                dialog.setTitle("授信变更");
                dialog.setListItems(dialog_model.getTableList());
                dialog.setConfirmButton("申请", new BaseDialog.DialogListener() {

                    @Override
                    public void onListener() {
                        String checkCode = exerciseCode;
                        // Field 1026 carries 1 for type 0, 2 for type 1 and 3 for type 3. The
                        // amount goes into 1475, 1485 or 1876 according to type, and the fields
                        // not used stay empty strings but are still sent.
                        int changeTypeCode = 1;
                        String item_1475 = "";
                        String item_1485 = "";
                        String item_1876 = "";
                        switch (type) {
                            case 0:
                                item_1475 = changeEdit.getText().toString();
                                // For type 0 the amount is always in 1475. Flag 8662 also copies
                                // it into 1876, and flag 8650 copies it into both 1485 and 1876.
                                if (AppConfig.getFlag() == 8662) {
                                    item_1876 = item_1475;
                                } else if (AppConfig.getFlag() == 8650) {
                                    item_1485 = item_1475;
                                    item_1876 = item_1475;
                                }
                                break;
                            case 1:
                                item_1485 = changeEdit.getText().toString();
                                changeTypeCode = 2;
                                break;
                            case 3:
                                item_1876 = changeEdit.getText().toString();
                                changeTypeCode = 3;
                                break;
                        }
                        TradeResult tradeResult = TradeSession.create("12420").putInt("1026", changeTypeCode).put("1475", item_1475).put("1485", item_1485).put("1876", item_1876);
                        if (checkCode != null) {
                            tradeResult.put("6225", checkCode);
                        }
                        Packet2[] packet2s = new Packet2[1];
                        packet2s[0] = new Packet2(tradeResult.encode());
                        submitRequest = new TradeRequest2(packet2s);
                        submitRequest.setListener(MarginCreditChangeEntrust.this);
                        MarginCreditChangeEntrust.this.sendRequest(submitRequest, true);
                        // The inputs are cleared right after sending, without waiting for the
                        // reply. The kept limits are not cleared, and the reload after the submit
                        // reply fills the fields again.
                        ptZhEdit.setText("");
                        xyEdit.setText("");
                        currentQuotaEdit.setText("");
                        usedQuotaEdit.setText("");
                        ksEdit.setText("");
                        changeEdit.setText("");
                    }
                });
                dialog.setCancelButton(getString(R.string.cancel), null);
                dialog.showIfAttached(MarginCreditChangeEntrust.this.getActivity());
            }
        });
        super.notifyViewCreated();
        return controlView;
    }

    @Override
    public final void onLazyLoad() {
        dispatchLoadIfReady();
    }

    private void dispatchLoadIfReady() {
        // Flags 8661, 8621 and 8662 use the 12326 query with field 1028 set to 0. Its reply only
        // fills types 0 and 1 and stores no limits. Every other flag uses 12352, whose reply also
        // sets the limits used on confirm.
        if (AppConfig.getFlag() == 8661 || AppConfig.getFlag() == 8621 || AppConfig.getFlag() == 8662) {
            TradeResult tradeResult = TradeSession.create("12326").putInt("1028", 0);
            Packet2[] packet2s = new Packet2[1];
            packet2s[0] = new Packet2(tradeResult.encode());
            altQueryRequest = new TradeRequest2(packet2s);
            altQueryRequest.setListener(this);
            sendRequest(altQueryRequest, true);
        } else {
            TradeResult tradeResult = TradeSession.create("12352");
            Packet2[] packet2s = new Packet2[1];
            packet2s[0] = new Packet2(tradeResult.encode());
            queryRequest = new TradeRequest2(packet2s);
            queryRequest.setListener(this);
            sendRequest(queryRequest, true);
        }
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        // The base class sees the reply first. A reply without a packet is dropped before any
        // matching, so no field changes.
        super.handleResponse(requestHandle, response);
        Packet2 packet2 = ((TradeResponse2) response).packet;
        if (packet2 == null) {
            return;
        }
        TradeResult tradeResult = TradeResult.parse(packet2.payload);
        if (requestHandle == altQueryRequest) {
            if (!tradeResult.isSuccess()) {
                promptTrade(tradeResult.getString("21009"));
                return;
            }
            switch (type) {
                case 0:
                    // The alternate query fills current, used and limit fields from 1475/1542/1713
                    // for type 0 and 1485/1543/1714 for type 1. A missing value shows as an empty
                    // string.
                    currentQuotaEdit.setText(tradeResult.getValueOrDefault(0, "1475", ""));
                    usedQuotaEdit.setText(tradeResult.getValueOrDefault(0, "1542", ""));
                    ksEdit.setText(tradeResult.getValueOrDefault(0, "1713", ""));
                    break;
                case 1:
                    currentQuotaEdit.setText(tradeResult.getValueOrDefault(0, "1485", ""));
                    usedQuotaEdit.setText(tradeResult.getValueOrDefault(0, "1543", ""));
                    ksEdit.setText(tradeResult.getValueOrDefault(0, "1714", ""));
                    break;
            }
        } else if (requestHandle == queryRequest) {
            if (!tradeResult.isSuccess()) {
                promptTrade(tradeResult.getString("21009"));
                return;
            }
            switch (type) {
                case 0:
                    // For type 0, field 1238 and the upper limit are shown through
                    // Functions.formatAmount, while upperLimit itself keeps the raw text that the
                    // confirm checks parse.
                    xyEdit.setText(Functions.formatAmount(tradeResult.getValueOrDefault(0, "1238", "")));
                    lowerLimit = tradeResult.getValueOrDefault(0, "6236", "");
                    currentQuotaEdit.setText(tradeResult.getValueOrDefault(0, "1475", ""));
                    usedQuotaEdit.setText(tradeResult.getValueOrDefault(0, "1836", ""));
                    upperLimit = tradeResult.getValueOrDefault(0, "1476", "");
                    ksEdit.setText(Functions.formatAmount(upperLimit));
                    break;
                case 1:
                    currentQuotaEdit.setText(tradeResult.getValueOrDefault(0, "1485", ""));
                    usedQuotaEdit.setText(tradeResult.getValueOrDefault(0, "1835", ""));
                    ksEdit.setText(tradeResult.getValueOrDefault(0, "1486", ""));
                    break;
                case 3:
                    String item_6237 = tradeResult.getValueOrDefault(0, "6237", "");
                    // The row for field 6237 is made visible only when the reply has a value. With
                    // an empty value the row keeps the visibility set earlier.
                    if (item_6237.length() > 0) {
                        ptZhRow.setVisibility(View.VISIBLE);
                        ptZhEdit.setText(item_6237);
                    }
                    upperLimit = tradeResult.getValueOrDefault(0, "1476", "");
                    limitValue = tradeResult.getValueOrDefault(0, "6235", "");
                    lowerLimit = tradeResult.getValueOrDefault(0, "6236", "");//最低变更值
                    xyEdit.setText(tradeResult.getValueOrDefault(0, "1238", ""));
                    currentQuotaEdit.setText(tradeResult.getValueOrDefault(0, "1705", ""));
                    // The limit shown matches the bound checked on confirm: upperLimit with flag
                    // 8660, which also fills field 2440, and limitValue for every other flag.
                    if (AppConfig.getFlag() == 8660) {
                        ksEdit.setText(upperLimit);
                        sxckxsEdit.setText(tradeResult.getValueOrDefault(0, "2440", ""));
                    } else {
                        ksEdit.setText(limitValue);
                    }
                    break;
            }
        } else if (requestHandle == submitRequest) {
            if (!tradeResult.isSuccess()) {
                promptTrade(tradeResult.getString("21009"));
            } else {
                // The entrust number from field 1042 is added to the message only when it is
                // non-empty.
                String entrustNo = tradeResult.getValue(0, "1042");
                String message;
                if (!TextUtils.isEmpty(entrustNo)) {
                    message = "　　委托请求提交成功。\n委托编号为：" + entrustNo;
                } else {
                    message = "　　委托请求提交成功。";
                }
                showMessage(message, true);
            }
            // The load runs again whether the submit succeeded or failed, so the fields cleared at
            // send time and the kept limits are refreshed.
            dispatchLoadIfReady(); // 重新请求
        }
    }
}
