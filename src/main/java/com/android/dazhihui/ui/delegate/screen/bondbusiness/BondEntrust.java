/*
 * Builds a bond order-entry screen whose mode comes from the "type" argument (0 to 3), which sets
 * the side flag, the business code and the field labels. Typing a six-character code sends a query
 * request, and its response fills the name, price and account selection. That response then sends
 * a check request, whose response fills the maximum quantity and, for type 3, the days row. The
 * fraction buttons derive a quantity from that maximum, and confirming the dialog sends a single
 * or batch order depending on the type. The fields bondCode, bondAccount and shareholderCode carry
 * state between these steps and are reset whenever the code field is not six characters long.
 */
package com.android.dazhihui.ui.delegate.screen.bondbusiness;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

public class BondEntrust extends DelegateBaseFragment implements View.OnClickListener {
    /**
     * Handle of the last single order; handleResponse recognises its reply by reference equality,
     * so each new send replaces it.
     */
    private TradeRequest2 orderRequest;
    /**
     * Handle of the last batch order, matched by reference in handleResponse in the same way as
     * orderRequest.
     */
    private TradeRequest2 batchOrderRequest;
    private View rootView;
    private EditText codeInput;
    EditText numInput;
    EditText priceInput;
    private DropDownEditTextView accountSpinner;
    private TextView availableLabel;
    private TextView priceLabel;
    private TextView numLabel;
    TextView nameLabel;
    TextView countLabel;
    private TextView dayLabel;
    private Button allButton;
    private Button halfButton;
    private Button thirdButton;
    private Button fourthButton;
    private Button confirmButton;
    private Button cancelButton;
    LinearLayout daysLayout;
    /**
     * True for types 0 and 1; resolvePrice uses it to choose which price field to try first.
     */
    private boolean isBuy;
    /**
     * Sent as "1026" in the check request; it stays null if the type argument is outside 0 to 3.
     */
    private String businessCode;
    String shareholderCode;
    /**
     * Filled from the spinner choice or from the query response, and reset to empty when the code
     * is incomplete; the check request is skipped while it is empty.
     */
    String bondAccount = "";
    String bondCode = "";
    /**
     * Read once when the fragment is created; each row is used as [0] market code, [1] account and
     * [2] a flag compared with "1".
     */
    private String[][] bondTable = TradeSession.accountList;
    /**
     * Defaults to 0 when there are no arguments; any other value outside 0 to 3 leaves the labels
     * unset and makes confirm send nothing.
     */
    private int entrustType = 0;
    TradeRequest2 stockQueryRequest = null;
    /**
     * Reference kept so that handleResponse can tell the check reply apart from the other replies.
     */
    private TradeRequest2 checkRequest = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        rootView = inflater.inflate(R.layout.trade_bond_entrust, container, false);
        Bundle args = getArguments();
        if (args != null) {
            // This must be read before the branches below, which pick the labels and codes from
            // it.
            entrustType = args.getInt("type", 0);
        }

        accountSpinner = (DropDownEditTextView) rootView.findViewById(R.id.sp_account);
        codeInput = (EditText) rootView.findViewById(R.id.et_code);
        numInput = (EditText) rootView.findViewById(R.id.et_num);
        priceInput = (EditText) rootView.findViewById(R.id.et_price);
        availableLabel = (TextView) rootView.findViewById(R.id.tv_ava_count);
        priceLabel = (TextView) rootView.findViewById(R.id.tv_price);
        numLabel = (TextView) rootView.findViewById(R.id.tv_num);
        countLabel = (TextView) rootView.findViewById(R.id.tv_count);
        nameLabel = (TextView) rootView.findViewById(R.id.tv_name);
        allButton = (Button) rootView.findViewById(R.id.btn_all);
        halfButton = (Button) rootView.findViewById(R.id.btn_half);
        thirdButton = (Button) rootView.findViewById(R.id.btn_third);
        fourthButton = (Button) rootView.findViewById(R.id.btn_fourth);
        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        daysLayout = (LinearLayout) rootView.findViewById(R.id.ll_days);
        dayLabel = (TextView) rootView.findViewById(R.id.tv_day);

        if (entrustType == 0) {
            isBuy = true;
            businessCode = "80";
            priceLabel.setText("融资价格");
            numLabel.setText("融资数量");
            availableLabel.setText("最大可融");
        } else if (entrustType == 3) {
            isBuy = false;
            businessCode = "81";
            priceLabel.setText("融券价格");
            numLabel.setText("融券数量");
            availableLabel.setText("最大可融");
        } else if (entrustType == 2) {
            isBuy = false;
            businessCode = "39";
            priceLabel.setText("出库价格");
            numLabel.setText("出库数量");
            availableLabel.setText("最大可出");
        } else if (entrustType == 1) {
            isBuy = true;
            businessCode = "38";
            priceLabel.setText("入库价格");
            numLabel.setText("入库数量");
            availableLabel.setText("最大可入");
        }

        accountSpinner.setEditable(false);
        // Picking an entry copies the market code and account of the same row index into the
        // shared fields used by the requests.
        accountSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public final void onItemChange(String text, int index) {
                if (text == null) {
                    return;
                }
                bondCode = TradeSession.accountList[index][0];
                bondAccount = TradeSession.accountList[index][1];
            }
        });

        // Each entry is "market name + space + account"; handleResponse later finds the entry to
        // select by matching both parts.
        ArrayList<String> accountList = new ArrayList<String>();
        if (bondTable != null) {
            for (int i = 0; i < bondTable.length; i++) {
                accountList.add(TradeSession.getMarketName(bondTable[i][0]) + " " + bondTable[i][1]);
            }
        }
        // Selects index 0 first, so bondCode and bondAccount start from the first row when the
        // listener fires on selection.
        accountSpinner.setDataList(accountList, 0, true);

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // a complete 6-digit code triggers a lookup; anything else resets the form
                if (s.length() == 6) {
                    String code = s.toString();
                    // The query is only sent while logged in; otherwise the code stays typed and
                    // nothing else changes.
                    if (code != null && TradeSession.isLoggedIn()) {
                        TradeResult request = TradeSession.newRequest("11102")
                                .put("1003", "0")
                                .put("1036", code);
                        Packet2[] pks = {new Packet2(request.toBytes())};
                        stockQueryRequest = new TradeRequest2(pks);
                        registRequestListener(stockQueryRequest);
                        sendRequest(stockQueryRequest, true);
                    }
                } else {
                    // The reset also clears the shared codes and hides the days row, so a later
                    // confirm sends no stale account.
                    numInput.setText("");
                    priceInput.setText("");
                    countLabel.setText("--");
                    bondAccount = "";
                    shareholderCode = null;
                    bondCode = "";
                    nameLabel.setText("");
                    daysLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public final void afterTextChanged(Editable s) {
            }
        });

        allButton.setOnClickListener(this);
        halfButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
        fourthButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        return rootView;
    }

    /**
     * Emptying the field runs the watcher with length 0, which also clears the quantity, price,
     * name and shared state.
     */
    private void clearCodeInput() {
        codeInput.setText("");
    }

    /**
     * tradeType goes into "1026"; if no query has set shareholderCode yet, "0" is sent in its
     * place.
     */
    private void submitOrder(int tradeType) {
        TradeResult request = TradeSession.newRequest("11116")
                .put("1026", tradeType)
                .put("1021", bondCode)
                .put("1019", bondAccount)
                .put("1003", shareholderCode == null ? "0" : shareholderCode)
                .put("1036", Functions.nonNull(codeInput.getText().toString()))
                .put("1041", Functions.nonNull(priceInput.getText().toString()))
                .put("1029", "1")
                .put("1040", Functions.nonNull(numInput.getText().toString()));
        Packet2[] pks = {new Packet2(request.toBytes())};
        orderRequest = new TradeRequest2(pks);
        registRequestListener(orderRequest);
        sendRequest(orderRequest, true);
        // The request bytes are built before this call, so clearing the form afterwards does not
        // change what was sent.
        clearCodeInput();
    }

    /**
     * Same as submitOrder but uses request "12462" and sends neither "1003" nor "1029".
     */
    private void submitBatchOrder(int tradeType) {
        TradeResult request = TradeSession.newRequest("12462")
                .put("1026", tradeType)
                .put("1021", bondCode)
                .put("1019", bondAccount)
                .put("1036", Functions.nonNull(codeInput.getText().toString()))
                .put("1041", Functions.nonNull(priceInput.getText().toString()))
                .put("1040", Functions.nonNull(numInput.getText().toString()));
        Packet2[] pks = {new Packet2(request.toBytes())};
        batchOrderRequest = new TradeRequest2(pks);
        registRequestListener(batchOrderRequest);
        sendRequest(batchOrderRequest, true);
        clearCodeInput();
    }

    /**
     * Sends each reply to its own branch by comparing the request handle by reference; replies to
     * unknown handles are ignored.
     */
    @Override
    public void handleResponse(RequestHandle request, Response response) {
        super.handleResponse(request, response);
        if (response == null) return;
        Packet2 pk = ((TradeResponse2) response).packet;
        // A reply that fails this connection check is skipped in every branch.
        boolean connected = Packet2.checkConnected(pk, getActivity());
        TradeResult result = TradeResult.parse(pk.payload);
        if (connected) {
            if (request == stockQueryRequest) {
                if (!result.isSuccess()) {
                    showToast(result.getField("21009"));
                    return;
                }
                // Example of the loop: with rows [A, acc1, "0"] and [A, acc2, "0"], i=1 sets acc2
                // and then i=0 sets acc1, so acc1 is kept; a row flagged "1" ends the loop at
                // once.
                if (result.getRowCount() > 0) {
                    bondCode = Functions.nonNull(result.getValue(0, "1021"));
                    if (bondTable != null) {
                        // prefer the last matching account whose third column is "1"
                        for (int i = bondTable.length - 1; i >= 0; i--) {
                            if (bondTable[i][0].equals(bondCode)) {
                                String marketType = bondTable[i][2];
                                if (marketType != null && marketType.equals("1")) {
                                    bondAccount = bondTable[i][1];
                                    break;
                                }
                                bondAccount = bondTable[i][1];
                            }
                        }
                    }
                }
                // Only the first entry containing both the account and the market name is
                // selected; if none matches, the current selection stays.
                ArrayList<String> items = accountSpinner.getDataList();
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).contains(bondAccount) && items.get(i).contains(TradeSession.getMarketName(bondCode))) {
                        accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
                        break;
                    }
                }
                nameLabel.setText(Functions.nonNull(result.getValue(0, "1037")));
                // Reads the same field "1021" that bondCode was taken from above.
                shareholderCode = result.getValue(0, "1021");
                priceInput.setText(Functions.nonNull(resolvePrice(result)));
                String account = bondAccount;
                String code = codeInput.getText().toString();
                String price = resolvePrice(result);
                // The check request needs a non-empty code and account; the price may be the "0"
                // fallback from resolvePrice.
                if (TradeSession.isLoggedIn() && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(account)) {
                    TradeResult checkReq = TradeSession.newRequest("12124")
                            .put("1021", bondCode)
                            .put("1019", account)
                            .put("1036", code)
                            .put("1041", price)
                            .put("1026", businessCode)
                            .put("1221", "")
                            .put("1028", "");
                    Packet2[] pks = {new Packet2(checkReq.toBytes())};
                    checkRequest = new TradeRequest2(pks);
                    checkRequest.requestData = checkReq;
                    registRequestListener(checkRequest);
                    sendRequest(checkRequest, true);
                }
            } else if (request == checkRequest) {
                // A failed or empty check reply leaves the count at "--", so the fraction buttons
                // fill in "0".
                if (result.isSuccess() && result.getRowCount() > 0) {
                    countLabel.setText(Functions.nonNull(result.getValue(0, "1462")));
                    // Only type 3 shows the days row; the watcher hides it again when the code
                    // changes.
                    if (entrustType == 3) {
                        daysLayout.setVisibility(View.VISIBLE);
                        dayLabel.setText(Functions.nonNull(result.getValue(0, "6208")));
                    }
                }
            } else if (request == orderRequest || request == batchOrderRequest) {
                if (result.isSuccess()) {
                    // Appends the value of "1042" from the first row of the reply to the success
                    // text.
                    showMessage("委托请求提交成功。合同号为：" + result.getValue(0, "1042"));
                } else {
                    showErrorMessage(result.getField("21009"));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The "all" button copies the maximum as it is; "--" or an empty label means there is no
        // maximum yet.
        if (v.getId() == R.id.btn_all) {
            String max = countLabel.getText().toString();
            numInput.requestFocus();
            if (!max.isEmpty() && !"--".equals(max)) {
                numInput.setText(max);
                numInput.setSelection(max.length());
            } else {
                numInput.setText("0");
                numInput.setSelection(1);
            }
        } else if (v.getId() == R.id.btn_half) {
            String max = countLabel.getText().toString();
            numInput.requestFocus();
            if (!max.isEmpty() && !"--".equals(max)) {
                // Rounds down to whole hundreds; for example 1550 / 2 = 775, then 775 / 100 * 100
                // = 700.
                long half = Long.parseLong(max) / 2L / 100 * 100;
                numInput.setText(String.valueOf(half));
                numInput.setSelection(String.valueOf(half).length());
            } else {
                numInput.setText("0");
                numInput.setSelection(1);
            }
        } else if (v.getId() == R.id.btn_third) {
            String max = countLabel.getText().toString();
            numInput.requestFocus();
            if (!max.isEmpty() && !"--".equals(max)) {
                // Example: 1000 / 3 = 333, which rounds down to 300.
                long third = Long.parseLong(max) / 3L / 100 * 100;
                numInput.setText(String.valueOf(third));
                numInput.setSelection(String.valueOf(third).length());
            } else {
                numInput.setText("0");
                numInput.setSelection(1);
            }
        } else if (v.getId() == R.id.btn_fourth) {
            String max = countLabel.getText().toString();
            numInput.requestFocus();
            if (!max.isEmpty() && !"--".equals(max)) {
                // Example: 250 / 4 = 62, which rounds down to 0.
                long fourth = Long.parseLong(max) / 4L / 100 * 100;
                numInput.setText(String.valueOf(fourth));
                numInput.setSelection(String.valueOf(fourth).length());
            } else {
                numInput.setText("0");
                numInput.setSelection(1);
            }
        } else if (v.getId() == R.id.btn_confirm) {
            // Only the code and the quantity are checked here; the price is sent as it is, and
            // nonNull in the submit methods handles an empty field.
            String code = codeInput.getText().toString();
            if (TextUtils.isEmpty(code)) {
                showToast("请输入证券代码。");
                return;
            }
            String num = numInput.getText().toString();
            if (TextUtils.isEmpty(num)) {
                showToast("请输入数量。");
                return;
            }
            // The dialog repeats the current labels, so the wording follows the mode set in
            // onCreateView.
            String msg = "股东账号:" + accountSpinner.getCurrentItem() + "\n" +
                    "证券代码:" + code + "\n" +
                    priceLabel.getText() + ":" + priceInput.getText().toString() + "\n" +
                    numLabel.getText() + ":" + num + "\n";
            showConfirmDialog("确认", msg, getString(R.string.confirm), getString(R.string.cancel), new BaseDialog.DialogListener() {
                @Override
                public final void onListener() {
                    // Types 0 and 3 send a single order with trade type 2 or 3; types 1 and 2 send
                    // a batch order with 0 or 1.
                    switch (entrustType) {
                        case 0:
                            submitOrder(2);
                            return;
                        case 1:
                            submitBatchOrder(0);
                            return;
                        case 2:
                            submitBatchOrder(1);
                            return;
                        case 3:
                            submitOrder(3);
                            return;
                        default:
                            return;
                    }
                }
            }, null);
        } else if (v.getId() == R.id.btn_cancel) {
            // Cancel only clears the code; through the watcher this resets the rest of the form.
            clearCodeInput();
        }
    }

    // first non-empty of the side-specific price field, then 1181, then 1178; "0" if none
    private String resolvePrice(TradeResult result) {
        String value = "0";
        List<String> fields = new ArrayList<String>();
        // Only row 0 of the reply is read, and the three fields are tried in the order they are
        // added here.
        fields.add(isBuy ? "1167" : "1156");
        fields.add("1181");
        fields.add("1178");
        for (int i = 0; i < 3; i++) {
            String v = result.getValue(0, fields.get(i));
            if (!TextUtils.isEmpty(v)) {
                value = v;
                break;
            }
        }
        return value;
    }
}
