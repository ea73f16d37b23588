/*
 * Runs a fund order form that works in one of three modes chosen by the "mark_id" argument:
 * purchase amount (0), redemption shares (1) or subscription amount (2). Typing a six-character
 * fund code sends an account query; its response selects the matching shareholder account, shows
 * the fund name and may chain a detail query that fills the available and maximum fields. In
 * purchase and subscription modes, a funds query at startup fills the available-funds text.
 * Confirm opens a summary dialog and then sends the order either directly or after an
 * appropriateness check, whose listener callbacks send the order or report why it stopped. All
 * responses arrive in handleResponse and are told apart by comparing the handle with the stored
 * request fields.
 */
package com.android.dazhihui.ui.delegate.screen.tianfufund;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

public class TianfuFundEntrust extends DelegateBaseFragment implements AppropriatenessManager.AppropriatenessListener {
    /**
     * Code and display name of the account currently chosen in the spinner, taken from columns 0
     * and 1 of TradeSession.accountList by onItemChange.
     */
    private String accountCode;
    private String accountName;
    private TradeRequest2 accountRequest;
    private DropDownEditTextView accountSpinner;
    private Button allBackButton;
    private TextView availableText;
    private TableRow availableRow;
    private EditText availableInput;
    private TextView canNameText;
    private TextView canText;
    private Button confirmButton;
    /**
     * Fund code passed in the arguments; when present it is put into the code field, which starts
     * the account query.
     */
    private String codes;
    private EditText codeInput;
    private TextView countText;
    private EditText countInput;
    private TradeRequest2 balanceRequest;
    private TradeRequest2 fundListRequest;
    private TradeRequest2 quoteRequest;
    private TradeRequest2 entrustRequest;
    private TextView nameText;
    /**
     * Mode from the arguments: 0 purchase, 1 redemption, 2 subscription; it stays 0 when there are
     * no arguments.
     */
    private int markId;
    private String markName;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.trade_tianfufund_entrust, null, false);
        accountSpinner = (DropDownEditTextView) rootView.findViewById(R.id.sp_account);
        codeInput = (EditText) rootView.findViewById(R.id.et_code);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        availableRow = (TableRow) rootView.findViewById(R.id.tr_ava_count);
        availableInput = (EditText) rootView.findViewById(R.id.et_ava_count);
        availableText = (TextView) rootView.findViewById(R.id.tv_ava_count);
        countInput = (EditText) rootView.findViewById(R.id.et_count);
        countText = (TextView) rootView.findViewById(R.id.tv_count);
        canText = (TextView) rootView.findViewById(R.id.tv_can);
        canNameText = (TextView) rootView.findViewById(R.id.tv_canName);
        allBackButton = (Button)rootView.findViewById(R.id.btn_allBack);
        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
        codeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a six-character code starts a lookup. Because setText also fires this
                // listener, clearCodeInput lands in the else branch and resets the form.
                if (s.length() == 6) {
                    String code = codeInput.getText().toString();
                    TradeResult request = TradeSession.newRequest("11102").addParam("1003", "0").addParam(
                            "1036", code);
                    Packet2[] pack = {new Packet2(request.build())};
                    accountRequest = new TradeRequest2(pack);
                    registRequestListener(accountRequest);
                    sendRequest(accountRequest, true);
                } else {
                    // Any other length discards the pending appropriateness state and clears the
                    // fields that the previous code filled.
                    AppropriatenessManager.getInstance().reset();
                    nameText.setText("\t\t\t\t");
                    availableInput.setText("");
                    countInput.setText("");
                    // canText is kept in purchase and subscription modes because there it holds
                    // available funds from the startup query, which do not depend on the code; in
                    // redemption mode it holds the redeemable shares of the old code.
                    if (markId != 0 && markId != 2) {
                        canText.setText("");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        allBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills the amount with the redeemable shares shown in canText; the button is
                // visible only in redemption mode.
                countInput.setText(canText.getText().toString());
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 校验
                if (codeInput.getText().toString().length() < 6) {
                    promptTrade("请输入完整代码");
                    return;
                }
                // An empty amount gets a prompt worded for the current mode; any other markId
                // returns without a prompt.
                if (countInput.getText().toString().equals("")) {
                    if (markId == 0) {
                        promptTrade("请输入申购金额");
                        return;
                    } else if (markId == 1) {
                        promptTrade("请输入赎回份额");
                        return;
                    } else if (markId == 2) {
                        promptTrade("请输入认购金额");
                        return;
                    }
                    return;
                }
                // The seat label uses accountCode and accountName, so it reflects the last spinner
                // change seen by onItemChange.
                String seat = TradeSession.getMarketName(accountCode) + " " + accountName;
                String code = codeInput.getText().toString();
                DialogModel model = DialogModel.create();
                model.add("股东账号:", seat);
                model.add("基金代码:", code);
                if (markId == 0) {
                    model.add("申购金额:", countInput.getText().toString());
                } else if (markId == 1) {
                    model.add("赎回份额:", countInput.getText().toString());
                } else if (markId == 2) {
                    model.add("认购金额:", countInput.getText().toString());
                }
                ArrayList list = model.getTableList();
                BaseDialog dialog = new BaseDialog();
                dialog.setTitle(markName);
                dialog.setListItems(list);

                dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        // Redemption skips the new appropriateness check. Otherwise the manager is
                        // given the code, the account code and column 1, "20", and "3" for
                        // purchase or "4" for subscription; the outcome comes back through
                        // showMessage, onFailure or onSuccess.
                        if (AppConfig.isNewAppropriateness() && markId !=1) {
                            AppropriatenessManager.getInstance().begin(getActivity(), TianfuFundEntrust.this,
                                    codeInput.getText().toString(), getSelectedAccount()[0], getSelectedAccount()[1], "20",
                                    markId == 0 ? "3" : "4", "0");
                        } else {
                            // The direct path sends no bank card number, so sendEntrust leaves
                            // "6225" out.
                            sendEntrust(null);
                            clearCodeInput();
                        }
                    }
                });
                dialog.setCancelButton(getString(R.string.cancel), null);
                dialog.showIfAttached(getActivity());
            }
        });
        // The arguments are read before the code is prefilled at the end, so the responses to that
        // lookup see the right mode.
        Bundle intent = getArguments();
        if (intent != null) {
            this.markId = intent.getInt("mark_id");
            this.markName = intent.getString("mark_name");
            this.codes = intent.getString("codes");
        }
        ArrayList<String> list = new ArrayList<String>();
        // Labels are built in the same order as TradeSession.accountList, so a spinner position
        // indexes the matching account row in onItemChange and getSelectedAccount.
        if (TradeSession.accountList != null) {
            for (int i = 0; i < TradeSession.accountList.length; i++) {
                String label = TradeSession.getMarketName(TradeSession.accountList[i][0]) + " " + TradeSession.accountList[i][1];
                list.add(label);
            }
        }
        accountSpinner.setEditable(false);
        accountSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {

            @Override
            public void onItemChange(String item, int position) {
                if (item == null) {
                    return;
                }
                accountCode = TradeSession.accountList[position][0];
                accountName = TradeSession.accountList[position][1];
            }
        });
        // The item listener is registered before the list is set, and the list is set before the
        // code is prefilled, so a response to the prefilled lookup can reselect a row.
        accountSpinner.setDataList(list, 0, true);
        if (!TextUtils.isEmpty(codes)) {
            codeInput.setText(codes);
        }
        if (markId == 0) {
            // The maximum-amount row is shown only when the app flag is 8659; handleResponse uses
            // the same flag to decide whether to fetch the detail that fills it.
            if (AppConfig.getFlag() == 8659) {
                availableRow.setVisibility(View.VISIBLE);
            } else {
                availableRow.setVisibility(View.GONE);
            }
            countText.setText("申购金额");
            availableText.setText("申购上限");
            confirmButton.setText("申购");
            countInput.setHint("请输入申购金额");
            canNameText.setText("可用资金");
            confirmButton.setBackgroundResource(R.drawable.btn_new_red_selector);
            allBackButton.setVisibility(View.GONE);
        } else if (markId == 1) {
            availableRow.setVisibility(View.GONE);
            countText.setText("赎回份额");
            confirmButton.setText("赎回");
            canNameText.setText("可赎份额");
            countInput.setHint("请输入赎回份额");
            confirmButton.setBackgroundResource(R.drawable.btn_new_blue_selector);
            allBackButton.setVisibility(View.VISIBLE);
        } else if (markId == 2) {
            if (AppConfig.getFlag() == 8659) {
                availableRow.setVisibility(View.VISIBLE);
            } else {
                availableRow.setVisibility(View.GONE);
            }
            countText.setText("认购金额");
            availableText.setText("认购上限");
            confirmButton.setText("认购");
            countInput.setHint("请输入认购金额");
            canNameText.setText("可用资金");
            confirmButton.setBackgroundResource(R.drawable.btn_new_red_selector);
            allBackButton.setVisibility(View.GONE);
        }
        // 申购、认购时查询可用资金
        if (markId == 0 || markId == 2) {
            TradeResult request = TradeSession.newRequest("11104").addParam("1028", "0").addParam(
                    "1234", "0");
            Packet2[] pack = {new Packet2(request.build())};
            fundListRequest = new TradeRequest2(pack);
            registRequestListener(fundListRequest);
            sendRequest(fundListRequest, true);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppConfig.isNewAppropriateness() && AppropriatenessManager.getInstance().isBoundTo(TianfuFundEntrust.this)) {
            if (AppropriatenessManager.getInstance().waitingForReturn) {
                AppropriatenessManager.getInstance().proceed();
            }
        }
    }

    void clearCodeInput() {
        codeInput.setText("");
    }

    /**
     * Sends a type 12124 query for the chosen account and code; the response is handled in the
     * balanceRequest branch of handleResponse.
     */
    private void queryFundDetail() {
        String[] account = getSelectedAccount();
        String code = codeInput.getText().toString();
        String EntrustType = "";
        // The entrust type is "34" for purchase, "35" for redemption and "41" for subscription;
        // any other markId sends an empty string.
        if (markId == 0) {
            EntrustType = "34";
        } else if (markId == 1) {
            EntrustType = "35";
        } else if (markId == 2) {
            EntrustType = "41";
        }
        TradeResult request = TradeSession.newRequest("12124").addParam("1026", EntrustType).addParam(
                "1021", account[0]).addParam("1019", account[1]).addParam(
                        "1036", code).addParam("1041", "").addParam("1221", "").addParam(
                                "1028", "0").addParam("1906", "");
        Packet2[] pack = {new Packet2(request.build())};
        balanceRequest = new TradeRequest2(pack);
        registRequestListener(balanceRequest);
        sendRequest(balanceRequest, true);
    }

    /**
     * Sends the type 12342 order for the chosen account, code and amount; bankCardNo is null on
     * the direct path and comes from the appropriateness check otherwise.
     */
    private void sendEntrust(String bankCardNo) {
        String[] account = getSelectedAccount();
        String code = codeInput.getText().toString();// 基金代码
        String entrustType = Functions.formatValue(markId + "");
        String entrustAmount = countInput.getText().toString();
        String unlimitedflag;
        TradeResult request;
        // The flag is "0" for purchase and "1" for every other mode; for example, markId 2 gives
        // "1".
        unlimitedflag = markId == 0 ? "0" : markId == 2 ? "1" : "1";
        request = TradeSession.newRequest("12342").addParam("1906", "1").addParam(
                "1026", entrustType).addParam("1021", account[0]).addParam(
                        "1019", account[1]).addParam("1036", code).addParam(
                                "1040", entrustAmount).addParam("1945", unlimitedflag);
        if (bankCardNo != null) {
            request.addParam("6225", bankCardNo);
        }
        Packet2[] pack = {new Packet2(request.build())};
        entrustRequest = new TradeRequest2(pack);
        registRequestListener(entrustRequest);
        sendRequest(entrustRequest, true);
    }

    /**
     * Returns the accountList row at the spinner position: column 0 is sent as "1021", column 1 as
     * "1019", and column 2 is the flag that handleResponse checks for "1". An empty list yields
     * three empty strings.
     */
    String[] getSelectedAccount() {
        int pos = accountSpinner.getSelectedItemPosition();
        if (TradeSession.accountList.length == 0) {
            return new String[]{"", "", ""};
        }
        return TradeSession.accountList[pos];
    }

    @Override
    public void handleResponse(RequestHandle h, Response response) {
        super.handleResponse(h, response);
        Packet2 packet = ((TradeResponse2) response).packet;
        // A response without a packet is ignored.
        if (packet == null) {
            return;
        }
        String flag = null;
        TradeResult result = TradeResult.parse(packet.payload);
        // Among rows whose account code equals the returned "1021", the first loop selects each in
        // turn and stops at the first whose flag is "1". If none has that flag, the second loop
        // reselects the first match. For example, rows [A,0] and [A,1] end at index 1, while [A,0]
        // and [A,0] end back at index 0.
        if (h == accountRequest) {
            if (result.isSuccess() && result.getCount() > 0) {
                String account = result.getString(0, "1021");
                for (int i = 0, length = TradeSession.accountList.length; i < length; i++) {
                    if (TradeSession.accountList[i][0].equals(account)) {
                        String sFlag = TradeSession.accountList[i][2];
                        if (sFlag != null && sFlag.equals("1")) {
                            flag = TradeSession.accountList[i][2];
                            accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
                            break;
                        } else {
                            accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
                            continue;
                        }
                    }
                }
                if (flag == null || !flag.equals("1")) {
                    for (int i = 0, length = TradeSession.accountList.length; i < length; i++) {
                        if (TradeSession.accountList[i][0].equals(account)) {
                            accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
                            break;
                        }
                    }
                }
                nameText.setText(result.getString(0, "1037"));
                // Redemption always fetches the detail because it supplies the redeemable shares;
                // the other modes fetch it only when the maximum row is visible under flag 8659.
                if (markId == 1) {
                    queryFundDetail();
                } else if (markId == 0 || markId == 2) {
                    if (AppConfig.getFlag() == 8659) {
                        queryFundDetail();
                    }
                }
            }
        } else if (h == balanceRequest) {
            if (result.isSuccess() && result.getCount() > 0) {
                // "1462" fills the maximum field and, in redemption mode, the redeemable shares;
                // the other modes show "1078" in canText instead.
                availableInput.setText(Functions.formatValue(result.getString(0, "1462")));
                if (markId == 1) {
                    canText.setText(Functions.formatValue(result.getString(0, "1462")));
                } else {
                    canText.setText(Functions.formatValue(result.getString(0, "1078")));
                }
            }
        } else if (h == entrustRequest) {
            if (result.isSuccess()) {
                // On success the prompt shows the contract number read from "1042", and the code
                // is cleared, which resets the form through the text listener.
                String msg = "委托请求提交成功。合同号为：" + result.getString(0, "1042");
                promptTrade(msg);
                clearCodeInput();
            } else {
                promptTrade(result.getString("21009"));
            }
        } else if (h == fundListRequest) {
            // Uses the first row whose "1415" is "1", or row 0 when none is; for example, values
            // "0","1","1" select row 1.
            int selectedIndex = 0;
            int rowCount = result.getCount();
            if (rowCount > 0) {
                for (int i = 0; i < rowCount; i++) {
                    String enable = result.getString(i, "1415");
                    if (enable != null && enable.equals("1")) {
                        selectedIndex = i;
                        break;
                    }
                }
            }
            if (result.isSuccess() && result.getCount() > 0) {
                canText.setText(result.getString(selectedIndex, "1078"));
            }
        } else if (h == quoteRequest) {
            if (result.isSuccess() && result.getCount() > 0) {
                availableInput.setText(result.getString(0, "1061"));
            }
        }
    }

    // AppropriatenessListener
    @Override
    public void showMessage(String msg) {
        if (msg != null) {
            promptTrade(msg);
        }
        clearCodeInput();
    }

    @Override
    public void onFailure() {
        promptTrade("网络或接口异常，适当性检查中断");
    }

    @Override
    public void onSuccess(String bankCardNo) {
        sendEntrust(bankCardNo);
        clearCodeInput();
    }

}
