/*
 * Runs one LOF fund order screen in one of three modes taken from the "id_Mark" argument: 0
 * purchase, 1 redeem, 2 subscribe. Typing a six-character code sends query 11102. Its reply
 * selects the matching shareholder account, shows the fund name and sends limit query 12124. Under
 * flag 8635 the limit reply then triggers check 22028, which stores pendingCode. Submit checks the
 * input and shows a confirmation dialog. It may then show the LOF detail dialog and run the
 * appropriateness flow before sendEntrust posts order 12896. Each reply is routed by comparing its
 * handle with the request field of its kind, so only the latest request of each kind is
 * recognised.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.LofFundDialog;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

/**
 * LOF基金委托（申购、赎回、认购）
 */
public class LOFFundEntrust extends DelegateBaseFragment implements
        AppropriatenessManager.AppropriatenessListener {
    // 0 申购，1 赎回，2 认购
    int mode;
    /**
     * Title of the confirmation dialog, taken from the "name_Mark" argument; it stays null when no
     * arguments are given.
     */
    String fundName;
    private View rootView;
    /**
     * Entries are built from TradeSession.accountList in the same order, so the selected position
     * indexes straight into accountList.
     */
    DropDownEditTextView accountSpinner;
    TextView fundNameView;
    private Button allBackButton;
    EditText codeEdit;
    TextView availableView;
    /**
     * Filled from field 1462 of the limit reply; the redeem-only all-back button copies this text
     * into the amount box.
     */
    TextView limitView;
    EditText amountEdit;
    private Button submitButton;

    private TextView limitLabel;
    private TextView amountLabel;

    /**
     * Replies are matched by identity against these fields, so a reply to a request that has since
     * been replaced matches no branch and is ignored.
     */
    TradeRequest2 queryRequest;
    private TradeRequest2 limitRequest;
    private TradeRequest2 availableRequest;
    private TradeRequest2 entrustRequest;
    private TradeRequest2 checkRequest = null;

    /**
     * Created on first use and reused for later submits.
     */
    LofFundDialog dialogHelper;
    /**
     * Optional code from the "codes" argument, written into the code box at the end of
     * onCreateView.
     */
    private String fundCodes;
    /**
     * Field 1021 of the code query reply; compared with column 0 of each accountList row and used
     * to choose the business type under flag 8650.
     */
    String shareholderCode;
    /**
     * Field 6001 of the check reply; cleared whenever the code is not six characters, so a result
     * for an old code does not reach the next submit.
     */
    String pendingCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.trade_loffund_entrust, null,
                false);
        accountSpinner = (DropDownEditTextView) rootView
                .findViewById(R.id.sp_account);
        fundNameView = (TextView) rootView.findViewById(R.id.tv_fundName);
        allBackButton = (Button) rootView.findViewById(R.id.btn_allBack);
        allBackButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(View v) {
                        // Redeem-all: copies the displayed limit into the amount, so the order
                        // uses whatever the last limit reply showed.
                        amountEdit.setText(limitView
                                .getText().toString());
                    }
                });
        codeEdit = (EditText) rootView
                .findViewById(R.id.if_tx2);
        availableView = (TextView) rootView.findViewById(R.id.tv_can);
        limitView = (TextView) rootView.findViewById(R.id.tv_limit);
        limitLabel = (TextView) rootView.findViewById(R.id.limitText);
        amountEdit = (EditText) rootView
                .findViewById(R.id.if_tx3);
        amountLabel = (TextView) rootView.findViewById(R.id.if_name3);
        submitButton = (Button) rootView.findViewById(R.id.if_btn);

        Bundle extras = getArguments();
        // Without arguments mode keeps its default 0 (purchase) and fundName stays null.
        if (extras != null) {
            mode = extras.getInt("id_Mark");
            fundName = extras.getString("name_Mark");
            fundCodes = extras.getString("codes");
        }

        // Any mode outside 0-2 keeps the layout's own labels and button.
        switch (mode) {
            case 0:
                limitLabel.setText("申购上限");
                amountLabel.setText("申购金额");
                submitButton.setText("申购");
                amountEdit.setHint("请输入申购金额");
                submitButton.setBackgroundResource(R.drawable.btn_new_red_selector);
                allBackButton.setVisibility(View.GONE);
                break;
            case 1:
                limitLabel.setText("赎回上限");
                amountLabel.setText("赎回份额");
                submitButton.setText("赎回");
                amountEdit.setHint("请输入赎回份额");
                submitButton.setBackgroundResource(R.drawable.btn_new_blue_selector);
                allBackButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                limitLabel.setText("认购上限");
                amountLabel.setText("认购金额");
                submitButton.setText("认购");
                amountEdit.setHint("请输入认购金额");
                submitButton.setBackgroundResource(R.drawable.btn_new_red_selector);
                allBackButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        ArrayList<String> data = new ArrayList<>();
        if (TradeSession.accountList != null) {
            // Each entry is the type name of column 0, a space, then the account number in column
            // 1.
            for (int index = 0; index < TradeSession.accountList.length; index++) {
                data.add(TradeSession.getAccountTypeName(TradeSession.accountList[index][0])
                        + ' ' + TradeSession.accountList[index][1]);
            }

        }

        accountSpinner.setEditable(false);
        // Selects entry 0 by default; a code query reply may reselect the account later.
        accountSpinner.setDataList(data, 0, true);

        codeEdit
                .addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s,
                                              int start, int before, int count) {
                        // The query fires only at exactly six characters, so each complete code
                        // typed or pasted sends one new query.
                        if (s.length() == 6) {
                            getAccountInfo();
                            String stockCode = codeEdit.getText()
                                    .toString();

                            TradeResult tr = TradeSession.newRequest("11102")
                                    .put("1003", "0")
                                    .put("1036", stockCode);
                            Packet2[] packets = {new Packet2(tr.getBytes())};
                            queryRequest = new TradeRequest2(packets);
                            registRequestListener(queryRequest);
                            sendRequest(queryRequest, true);

                        } else {
                            // Any other length clears the name, limit, available and amount views,
                            // so partial codes show no stale data.
                            limitView.setText("");
                            fundNameView.setText("");
                            amountEdit.setText("");
                            availableView.setText("");
                            pendingCode = null;
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s,
                                                  int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // Codes shorter than six characters are rejected before the amount is checked.
                if (codeEdit.getText().toString().length() < 6) {
                    promptTrade("请输入完整代码");
                } else if (amountEdit.getText().toString().equals("")) {
                    // Redeem asks for a share count; every other mode asks for an amount.
                    switch (mode) {
                        case 0:
                            promptTrade("请输入金额");
                            break;
                        case 1:
                            promptTrade("请输入份额");
                            break;
                        case 2:
                            promptTrade("请输入金额");
                            break;
                        default:
                            promptTrade("请输入金额");
                            break;
                    }

                } else {
                    // Stays null for a mode outside 0-2, so the dialog then gets no rows.
                    ArrayList entries = null;

                    if (mode == 0) {
                        String account = accountSpinner.getCurrentItem();
                        String stockCode = codeEdit.getText().toString();
                        String amount = amountEdit.getText().toString();
                        DialogModel dialogModel = DialogModel.create();
                        dialogModel.add("股东账号:", account);
                        dialogModel.add("基金代码:", stockCode);
                        dialogModel.add("申购金额:", amount);
                        entries = dialogModel.getTableList();
                    } else if (mode == 1) {
                        String account = accountSpinner.getCurrentItem();
                        String stockCode = codeEdit.getText().toString();
                        String amount = amountEdit.getText().toString();
                        DialogModel dialogModel = DialogModel.create();
                        dialogModel.add("股东账号:", account);
                        dialogModel.add("基金代码:", stockCode);
                        dialogModel.add("赎回份额:", amount);
                        entries = dialogModel.getTableList();
                    } else if (mode == 2) {
                        String account = accountSpinner.getCurrentItem();
                        String stockCode = codeEdit.getText().toString();
                        String amount = amountEdit.getText().toString();
                        DialogModel dialogModel = DialogModel.create();
                        dialogModel.add("股东账号:", account);
                        dialogModel.add("基金代码:", stockCode);
                        dialogModel.add("认购金额:", amount);
                        entries = dialogModel.getTableList();
                    }

                    BaseDialog dialog = new BaseDialog();
                    dialog.setTitle(fundName);
                    dialog.setListItems(entries);
                    dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {

                        @Override
                        public final void onListener() {

                            // The detail dialog applies only to purchase and subscribe, and only
                            // when AppConfig enables it; redeem goes directly to the
                            // appropriateness branch or to sendEntrust below.
                            if(AppConfig.isSupportLofFundDetails()&&(mode == 0 || mode == 2)){

                                boolean flag = true;
                                // Under flag 8635, a pendingCode of "5" from the check reply skips
                                // the detail dialog.
                                if(AppConfig.getFlag()== 8635 && "5".equals(pendingCode)){
                                    flag = false;
                                }
                                if(flag){
                                    if(dialogHelper == null) {
                                        dialogHelper = new LofFundDialog(getActivity());
                                    }
                                    dialogHelper.show(fundNameView.getText().toString(), codeEdit.getText().toString(), new BaseDialog.DialogListener() {

                                        @Override
                                        public void onListener() {
                                            // Business type "27" is the default; under flag 8650 a
                                            // shareholderCode of "2" changes it to "29".
                                            String busin = "27";
                                            if (AppConfig.getFlag() == 8650) {
                                                // shareholderCode is set only by a successful code
                                                // query; until that reply arrives the default
                                                // business type is kept.
                                                if ("2".equals(shareholderCode)) {
                                                    busin = "29";
                                                } else if ("3".equals(shareholderCode)) {
                                                    busin = "27";
                                                }
                                            }
                                            // Mode 2 sends "4" and every other mode sends "3",
                                            // matching the values passed to begin.
                                            AppropriatenessManager.getInstance().submitEvaluation(codeEdit.getText().toString(),
                                                    fundNameView.getText().toString(), busin, mode == 2?"4":"3", getAccountInfo()[0], TradeConstants.value1, TradeConstants.clientName);
                                            if (AppConfig.isNewAppropriateness() && (mode == 0 || mode == 2)) {
                                                AppropriatenessManager.getInstance().reset();
                                                // Binds the shared manager to this fragment; its
                                                // result comes back through onSuccess, onFailure or
                                                // showMessage below. extraValue "1" marks this
                                                // detail-dialog path, while the other two paths set
                                                // null.
                                                AppropriatenessManager.getInstance().begin(getActivity(), LOFFundEntrust.this, codeEdit.getText().toString(), getAccountInfo()[0], getAccountInfo()[1], "27", mode==0? "3":"4", "0");
                                                AppropriatenessManager.getInstance().extraValue = "1";
                                            } else sendEntrust(null);
                                        }
                                    });
                                }else{
                                    if (AppConfig.isNewAppropriateness() && (mode == 0 || mode == 2)) {
                                        // The manager is reset before begin on every path, so
                                        // state from an earlier order does not carry over.
                                        AppropriatenessManager.getInstance().reset();
                                        AppropriatenessManager.getInstance().begin(getActivity(), LOFFundEntrust.this, codeEdit.getText().toString(), getAccountInfo()[0], getAccountInfo()[1], "27", mode==0? "3":"4", "0");
                                        AppropriatenessManager.getInstance().extraValue = null;
                                    }else{
                                        sendEntrust(null);
                                    }
                                }

                            }else if (AppConfig.isNewAppropriateness() && (mode == 0 || mode == 2)) {
                                AppropriatenessManager.getInstance().reset();
                                AppropriatenessManager.getInstance().begin(getActivity(), LOFFundEntrust.this, codeEdit.getText().toString(), getAccountInfo()[0], getAccountInfo()[1], "27", mode==0? "3":"4", "0");
                                AppropriatenessManager.getInstance().extraValue = null;
                            }
                            else
                                sendEntrust(null);
                        }
                    });
                    dialog.setCancelButton(getString(R.string.cancel),null );
                    dialog.showIfAttached(getActivity());
                }
            }
        });

        // Setting the text fires the watcher, so a six-character preset code starts the query at
        // once.
        if (!TextUtils.isEmpty(fundCodes)) {
            codeEdit.setText(fundCodes);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes an appropriateness flow that this fragment began and that is still waiting, once
        // the fragment is shown again.
        if (AppConfig.isNewAppropriateness() && AppropriatenessManager.getInstance().isBoundTo(this) && AppropriatenessManager.getInstance().waitingForReturn) {
            AppropriatenessManager.getInstance().proceed();
        }
    }

    /**
     * code is the appropriateness result from onSuccess, or null on the direct paths. The mode
     * maps to field 1026 as 0→"2", 1→"3", 2→"1", and any other mode sends "0".
     */
    private void sendEntrust(String code) {
        String[] accountInfo = getAccountInfo();
        String buyType = "0";
        String stockCode = codeEdit.getText().toString();

        switch (mode) {
            case 0:
                buyType = "2";
                break;
            case 1:
                buyType = "3";
                break;
            case 2:
                buyType = "1";
                break;
            default:
                break;
        }

        String stockQuantity = amountEdit.getText().toString();
        TradeResult tr = TradeSession.newRequest("12896")
                .put("1026", buyType)
                .put("1021", accountInfo[0])
                .put("1019", accountInfo[1])
                .put("1036", stockCode)
                .put("1040", stockQuantity)
                .put("1041", "")
                .put("2315", "");
        // Field 6225 is added only when the appropriateness flow supplied a code.
        if (code != null)
            tr.put("6225", code);
        Packet2[] packets = {new Packet2(tr.getBytes())};
        entrustRequest = new TradeRequest2(packets);
        registRequestListener(entrustRequest);
        sendRequest(entrustRequest, true);

    }

    /**
     * Returns the accountList row at the spinner's position: type, account number and state. It is
     * the shared row itself, not a copy, so callers must not change it. An empty list gives three
     * empty strings.
     */
    final String[] getAccountInfo() {
        int index = accountSpinner.getSelectedItemPosition();
        if (TradeSession.accountList.length == 0) {
            return new String[]{"", "", ""};
        }
        return TradeSession.accountList[index];
    }

    @Override
    public void handleResponse(RequestHandle handle, Response baseResponse) {
        super.handleResponse(handle, baseResponse);
        TradeResponse2 response = (TradeResponse2) baseResponse;
        Packet2 packet = response.packet;

        // A reply without a packet is dropped for every request kind.
        if (packet == null) {
            return;
        }

        if (handle == queryRequest) {
            TradeResult tr = TradeResult.parse(packet.payload);
            if (tr.isSuccess() && tr.getCount() > 0) {
                shareholderCode = tr.getValue(0,
                        "1021");
                int len = TradeSession.accountList.length;
                // Selects every row whose type equals shareholderCode but stops at the first one
                // whose state is "1". Example: rows 0 and 2 match and only row 2 has state "1", so
                // row 2 is chosen. If neither has state "1", the last match, row 2, stays
                // selected.
                for (int index = 0; index < len; index++) {
                    if (TradeSession.accountList[index][0]
                            .equals(shareholderCode)) {
                        String accountState = TradeSession.accountList[index][2];
                        if (accountState != null
                                && accountState.equals("1")) {
                            accountSpinner
                                    .setDataList(
                                            accountSpinner.getDataList(), index, true);
                            break;
                        } else {
                            accountSpinner
                                    .setDataList(
                                            accountSpinner.getDataList(), index, true);
                        }
                    }
                }
                fundNameView.setText(tr.getValue(0,
                        "1037"));
                // Read after the reselection above, so the limit query uses the account matched to
                // this fund.
                String[] accountInfo = getAccountInfo();
                String stockCode = codeEdit.getText().toString();

                // The mode maps to field 1026 as 0→"74", 1→"75", 2→"73"; any other mode keeps
                // "74".
                String busiContract = "74";
                switch (mode) {
                    case 0:
                        busiContract = "74";
                        break;
                    case 1:
                        busiContract = "75";
                        break;
                    case 2:
                        busiContract = "73";
                        break;
                    default:
                        break;
                }

                // 查询委托上限
                TradeResult ret = TradeSession.newRequest("12124")
                        .put("1026", busiContract)
                        .put("1021",
                                accountInfo[0])
                        .put("1019",
                                accountInfo[1])
                        .put("1036", stockCode)
                        .put("1041", "")
                        .put("1221", "")
                        .put("1028", "");
                Packet2[] packets = {new Packet2(ret.getBytes())};
                limitRequest = new TradeRequest2(packets);
                registRequestListener(limitRequest);
                sendRequest(limitRequest, true);
            }
        } else if (handle == availableRequest) {
            TradeResult tr = TradeResult.parse(packet.payload);
            if (tr.isSuccess()) {
                if (tr.getCount() > 0) {
                    availableView.setText(tr.getValue(0,
                            "1078"));
                }
            }
        } else if (handle == limitRequest) {
            TradeResult ret = TradeResult.parse(packet.payload);
            // Field 1462 is the limit and 1078 the available amount; a failed or empty reply
            // leaves both views unchanged.
            if (ret.isSuccess() && ret.getCount() > 0) {
                limitView.setText(ret.getValue(0,
                        "1462"));
                availableView.setText(ret.getValue(0,
                        "1078"));
            }

            // Sent whether or not the limit reply succeeded; shareholderCode goes through
            // Functions.nonNull because it is only set by a successful code query.
            if(AppConfig.getFlag() == 8635 && TradeSession.isLoggedIn()){
                String code = codeEdit.getText().toString();
                TradeResult tr = TradeSession.newRequest("22028")
                        .put("1021", Functions.nonNull(shareholderCode))
                        .put("1036", code)
                        .put("1026", "1")
                        .put("2315", "");
                Packet2[] packets = {new Packet2(tr.getBytes())};
                checkRequest = new TradeRequest2(packets);
                registRequestListener(checkRequest);
                sendRequest(checkRequest, false);
            }
        } else if (handle == checkRequest){
            TradeResult ret = TradeResult.parse(packet.payload);
            if (ret.isSuccess()) {
                // Read at confirm time in the flag 8635 check that decides whether the detail
                // dialog is shown.
                pendingCode = Functions.nonNull(ret.getValue(0, "6001"));
            }

        } else if (handle == entrustRequest) {
            TradeResult ret = TradeResult.parse(packet.payload);
            if (ret.isSuccess()) {
                // The contract number comes from field 1042.
                String message = "委托请求提交成功。合同号为：" + ret.getValue(0, "1042");
                promptTrade(message);
                // Clearing the code fires the watcher, which also clears the name, limit,
                // available, amount and pendingCode.
                codeEdit.setText("");
            } else {
                // On failure the reply's field 21009 is shown as the message.
                promptTrade(ret.getValue("21009"));
            }
        }
    }

    @Override
    public final void showMessage(String content) {
        // A null message from the appropriateness manager shows nothing.
        if(content != null)
            promptTrade(content);
    }

    @Override
    public final void onFailure() {
        promptTrade("网络或接口异常，适当性检查中断");
    }

    /**
     * Sends the order with the code from the appropriateness flow, which goes into field 6225.
     */
    @Override
    public final void onSuccess(String code) {
        sendEntrust(code);
    }
}
