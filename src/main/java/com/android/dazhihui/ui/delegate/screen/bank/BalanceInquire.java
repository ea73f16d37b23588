/*
 * Loads the accounts that can be used for bank transfers with request 11130 when the screen opens,
 * shows them in a drop-down, and sends request 11126 for the chosen entry to fetch and show its
 * balance. handleResponse tells replies apart by comparing the handle with queryRequest or
 * balanceRequest. The list reply fills balanceResult, accountNumbers and currencyTypes, which
 * share the drop-down position as their index. SpinnerItemListener reads each row's password mode
 * to enable or disable the two password fields, and the submit dialog checks those fields before
 * it builds the balance request, so a balance query needs the list reply first.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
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
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

public class BalanceInquire extends DelegateBaseActivity implements
        DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    /**
     * Read-only picker whose selected position indexes accountNumbers, currencyTypes, accountCodes
     * and the rows of balanceResult.
     */
    DropDownEditTextView bankDropDown;
    private DzhHeader header;
    private Button submitButton;
    /**
     * Indexed by the currency code of a row; handleResponse forces codes outside 0..2 to 0, so the
     * lookups stay in range.
     */
    String[] currencyNames = { "人民币", "美元", "港币" };
    private int count;
    private ArrayList<String> displayItems;
    EditText accountNameEdit;
    /**
     * Created only when AppConfig.getFlag() returns 8647, and then filled with one entry per list
     * row, parallel to displayItems.
     */
    private ArrayList<String> accountCodes;
    /**
     * Stays null until a list reply succeeds with at least one row; while null, the dialog shows
     * "--" and the positive button only reports that the function is closed.
     */
    int[] currencyTypes = null;
    EditText passwordEdit, fundPasswordEdit;
    private LinearLayout accountLayout;
    private TextView balanceText;
    /**
     * Filled per row by SpinnerItemListener, defaulting to "1"; fundFlag defaults to "2" and
     * passwordMode to "1" when the row leaves them empty.
     */
    private String bankFlag = null;
    private String fundFlag = null;
    private String passwordMode = null;
    private View dividerLine;
    /**
     * The last successful list reply; null means no list has arrived yet.
     */
    TradeResult balanceResult;
    private TradeResult result;
    /**
     * Kept so that handleResponse can tell the list reply from the balance reply by reference
     * comparison.
     */
    private TradeRequest2 queryRequest;
    TradeRequest2 balanceRequest;
    String accountNumbers[];

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        this.setContentView(R.layout.banlance_inquire_activity);
        header = (DzhHeader) findViewById(R.id.addTitle);
        accountNameEdit = (EditText) findViewById(R.id.page_one_accoutname);
        accountLayout = (LinearLayout) findViewById(R.id.page_one_ll_accout);
        balanceText = (TextView) findViewById(R.id.tv_balance);
        bankDropDown = (DropDownEditTextView) findViewById(R.id.page_one_bankname);
        bankDropDown.setEditable(false);
        // built by its constructor: bankDropDown.initDropDown();
        passwordEdit = (EditText) findViewById(R.id.page_one_password_cx);
        fundPasswordEdit = (EditText) findViewById(R.id.page_one_password_cx2);
        dividerLine = findViewById(R.id.divide_line1);
        submitButton = (Button) findViewById(R.id.btn_submit);
        SpinnerItemListener spinnerItemListener = new SpinnerItemListener();
        bankDropDown.setOnItemChangeListener(spinnerItemListener);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                final Dialog dialog = new Dialog(BalanceInquire.this);
                // 为确认框设置内容,根据layout文件来生成view视图
                View view = LayoutInflater.from(BalanceInquire.this)
                        .inflate(R.layout.transfer_dialog, null);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setContentView(view); // 设置显示的View

                dialog.setTitle("提示信息");
                TextView bankerText = (TextView) view
                        .findViewById(R.id.transfer_banker_name);
                TextView bankerNum = (TextView) view
                        .findViewById(R.id.transfer_banker_number);
                TextView bankerTV = (TextView) view
                        .findViewById(R.id.transfer_banker_tips);
                String bankName = bankDropDown.getCurrentItem().toString();
                String tradePswd = passwordEdit.getText().toString();
                String fundPswd = fundPasswordEdit.getText().toString();
                // Example: if the selected row has currency code 1, the label is "币种类型：美元"; before
                // the list arrives it is "币种类型：--".
                int status = 0;
                String currencyType = "--";
                if (currencyTypes != null) {
                    status = bankDropDown.getSelectedItemPosition();
                    int currencyIndex = currencyTypes[status];
                    currencyType = "币种类型：" + currencyNames[currencyIndex];
                } else {
                    currencyType = "币种类型：" + currencyType;
                }
                bankerTV.setText("是否确认查询？");
                // Because && binds tighter than ||, the alert fires only when an enabled field is
                // empty, so fields disabled by the row's password mode are never required; with
                // mode 2, an empty fund password triggers alert 10.
                if ((passwordEdit.isEnabled()) && (tradePswd.equals(""))
                        || (fundPasswordEdit.isEnabled())
                        && (fundPswd.equals(""))) {
                    showAlert(10);
                    return;
                } else {
                    bankerNum.setText(currencyType);
                    bankerText.setText("银行名称：" + bankName);
                    Button negativeButton = (Button) view
                            .findViewById(R.id.transfer_negativeButton);
                    Button positiveButton = (Button) view
                            .findViewById(R.id.transfer_positiveButton);
                    // 取消按钮响应
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                        }
                    });
                    // 确定按钮
                    positiveButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Both are set by the list reply; without it there is no row to query.
                            if (balanceResult == null || currencyTypes == null) {
                                showMessage("此功能已经关闭.");
                            } else {
                                TradeResult tradeCommand = null;
                                // When the session is not logged in, nothing is sent but the
                                // dialog is still closed below.
                                if (TradeSession.isLoggedIn()) {
                                    int flag = bankDropDown
                                            .getSelectedItemPosition();
                                    // The same drop-down position picks both the account and the
                                    // currency code that the list reply stored for that row.
                                    String accountNumber = accountNumbers[flag];
                                    int currencyIndex = currencyTypes[flag];
                                    tradeCommand = TradeSession
                                            .buildRequest("11126")
                                            .put("1186", accountNumber)
                                            .put("1189",
                                                    passwordEdit.getText()
                                                            .toString())
                                            .put("1031",
                                                    fundPasswordEdit.getText()
                                                            .toString())
                                            .putInt("1028", currencyIndex);
                                    // The 8647 build also sends the account shown in
                                    // accountNameEdit, which SpinnerItemListener keeps in step
                                    // with the selection.
                                    if (AppConfig.getFlag() == 8647) {
                                        tradeCommand.put("1017", accountNameEdit
                                                .getText().toString());
                                    }
                                    Packet2[] packets2 = { new Packet2(
                                            tradeCommand.toBytes()) };
                                    balanceRequest = new TradeRequest2(packets2);
                                    // Registered before sending so that the reply is routed back
                                    // to handleResponse.
                                    registRequestListener(balanceRequest);
                                    sendRequest(balanceRequest, true);
                                }
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }

            }
        });
        header.setup(this, this);
        // 特定券商版本列表显示资金账号
        if (AppConfig.getFlag() == 8647) {
            if (accountCodes == null) {
                accountCodes = new ArrayList<String>();
            }
            accountLayout.setVisibility(View.VISIBLE);
            accountNameEdit.setText("资金账号");
            accountNameEdit.setEnabled(false);
            dividerLine.setVisibility(View.VISIBLE);
        } else {
            accountLayout.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        }
        // The list request is sent once here; the drop-down stays empty until its reply is
        // handled.
        if (TradeSession.isLoggedIn()) {
            TradeResult queryCommand = TradeSession
                    .buildRequest("11130");
            Packet2[] packets2 = { new Packet2(queryCommand.toBytes()) };
            queryRequest = new TradeRequest2(packets2);
            registRequestListener(queryRequest);
            sendRequest(queryRequest, true);
        }

    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        Packet2 packet2 = ((TradeResponse2) response).packet;
        // An empty packet is reported only for the list request; a failed balance request is
        // dropped without a message.
        if (packet2 == null) {
            if (requestHandle == queryRequest) {
                showMessage("获取可转账银行列表失败，请返回重试。");
            }
            return;
        }
        // Stops when checkConnected returns false for the packet.
        if (!Packet2.checkConnected(packet2, this)) {
            return;
        }
        // 点击查询按钮返回信息
        if (requestHandle == balanceRequest) {
            TradeResult irrelevantResult = TradeResult.parse(packet2.payload);
            if (irrelevantResult.isSuccess()) {
                String balance = irrelevantResult.getString(0, "1194");
                // The balance is shown only when present, so an empty value leaves the balance
                // text as it was.
                if (balance != null && !balance.equals("")) {
                    this.balanceText.setVisibility(View.VISIBLE);
                    this.balanceText.setText("当前余额为： " + balance + "元");
                }
                // Only the bank password is cleared after a successful query; the fund password
                // field keeps its text.
                this.passwordEdit.setText("");
            } else {
                showMessage(irrelevantResult.getMessage("21009"));
            }
        }
        if (requestHandle == queryRequest) {
            this.result = TradeResult.parse(packet2.payload);
            // On success the reply is kept in balanceResult even with zero rows, so the positive
            // button can pass its null check while currencyTypes may still be null.
            if (result.isSuccess()) {
                this.balanceResult = result;
                this.count = result.getCount();
                if (this.count > 0) {
                    displayItems = new ArrayList<String>();
                    currencyTypes = new int[count];
                    accountNumbers = new String[count];
                    // Emptied so that a repeated list reply does not add its accounts after the
                    // old ones and shift them against the drop-down positions.
                    if (accountCodes != null) {
                        accountCodes.removeAll(accountCodes);
                    }
                    for (int i = 0; i < count; ++i) {
                        String account = Functions.nullToEmpty(result.getString(i, "1017")); // account
                        // number
                        String bank = Functions.nullToEmpty(result.getString(i, "1187"))
                                .trim(); // bank name
                        String fund = Functions.nullToEmpty(result.getString(i, "1415"));
                        this.accountNumbers[i] = result.getString(i, "1186"); // 转账银行账号
                        currencyTypes[i] = result.getInt(i, "1028"); // currency
                        // An out-of-range code is forced to 0 and logged, which keeps the
                        // currencyNames lookups below and in the dialog from failing.
                        if (currencyTypes[i] < 0
                                || currencyTypes[i] >= currencyNames.length) {
                            currencyTypes[i] = 0;
                            Functions.logError();
                        }

                        if ((AppConfig.getFlag() == 8647)) {
                            // 截取资金账户的后两位
                            String reprot = account.substring(
                                    Math.max(0, account.length() - 2), account.length());
                            displayItems.add(bank + " (" + reprot
                                    + currencyNames[currencyTypes[i]] + ")");
                            accountCodes.add(account);
                            // Set on every pass, so after the loop the field shows the first row's
                            // account, which matches drop-down position 0.
                            accountNameEdit.setText(accountCodes.get(0));
                        } else {
                            displayItems.add(bank + " (" + currencyNames[currencyTypes[i]]
                                    + ")");
                        }
                    }
                    // Selects position 0, so the first row becomes the starting selection.
                    bankDropDown.setDataList(displayItems, 0, true);
                } else {
                    // With no rows, the picker text is cleared and the arrays keep whatever they
                    // held before.
                    bankDropDown.setText("");
                }
            } else {
                showMessage(result.getMessage("21009"));
            }
        }

    }

    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        super.handleTimeout(requestHandle);
        Toast.makeText(BalanceInquire.this, "请求超时......", Toast.LENGTH_SHORT).show();

    }

    @Override
    public final void configureHeader(Context context,
            DzhHeader.HeaderConfig headerConfig) {
        String title = context.getResources().getString(
                R.string.balanceinquiry); // page title
        headerConfig.flags = 40;
        headerConfig.title = title;
        headerConfig.clickListener = this;
    }

    /** Prompt of the balance query form by code: 10, the password to send is empty. */
    void showAlert(int code) {
        if (code == 10) {
            promptTrade("\u3000\u3000请输入密码。");
        }
    }

    @Override
    public final boolean onHeaderClick(View v) {
        int id = (Integer) v.getTag();
        switch (id) {
        case 0:
            finish();
            break;
        }
        return false;
    }

    @Override
    public final void setHeader(DzhHeader dzhHeader) {
        header = dzhHeader;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        header.changeLookFace();
    }

    /**
     * Reacts to a new drop-down selection by setting up the password fields for that row and
     * clearing the shown balance.
     */
    final class SpinnerItemListener implements
            DropDownEditTextView.OnItemChangeListener {

        @Override
        public final void onItemChange(String item, int position) {
            bankDropDown.setCurrentPositon(position);
            // Without list rows, the password fields keep their current state and only the balance
            // text is hidden.
            if ((balanceResult != null) && (balanceResult.getCount() != 0)) {
                bankFlag = balanceResult.getString(position, "1303");
                fundFlag = balanceResult.getString(position, "1339");
                passwordMode = balanceResult.getString(position, "1340"); // 模式1输入银行密码
                // 2输入资金密码
                // 3都要输入
                // 0都不输
                if ((bankFlag == null) || (bankFlag.equals(""))) {
                    bankFlag = "1";
                }
                if ((fundFlag == null) || (fundFlag.equals(""))) {
                    fundFlag = "2";
                }

                if ((passwordMode == null) || (passwordMode.equals(""))) {
                    passwordMode = "1";
                }
                // Every mode clears both fields, so a typed password never carries over to another
                // row; required fields get masked input and disabled ones show plain hint text. A
                // value other than 0 to 3 leaves both fields as they were.
                if (passwordMode.equals("0")) {
                    passwordEdit
                            .setTransformationMethod(new HideReturnsTransformationMethod());
                    passwordEdit.setText("");
                    passwordEdit.setHint("无需填写");
                    passwordEdit.setEnabled(false);
                    fundPasswordEdit
                            .setTransformationMethod(new HideReturnsTransformationMethod());
                    fundPasswordEdit.setText("");
                    fundPasswordEdit.setHint("无需填写");
                    fundPasswordEdit.setEnabled(false);
                } else if (passwordMode.equals("1")) {
                    passwordEdit
                            .setTransformationMethod(new PasswordTransformationMethod());
                    passwordEdit.setText("");
                    passwordEdit.setHint("请输入银行密码");
                    passwordEdit.setEnabled(true);
                    fundPasswordEdit
                            .setTransformationMethod(new HideReturnsTransformationMethod());
                    fundPasswordEdit.setText("");
                    fundPasswordEdit.setHint("无需填写");
                    fundPasswordEdit.setEnabled(false);
                } else if (passwordMode.equals("2")) {
                    passwordEdit
                            .setTransformationMethod(new HideReturnsTransformationMethod());
                    passwordEdit.setText("");
                    passwordEdit.setHint("无需填写");
                    passwordEdit.setEnabled(false);
                    fundPasswordEdit
                            .setTransformationMethod(new PasswordTransformationMethod());
                    fundPasswordEdit.setText("");
                    fundPasswordEdit.setHint("请输入资金密码");
                    fundPasswordEdit.setEnabled(true);
                } else if (passwordMode.equals("3")) {
                    passwordEdit
                            .setTransformationMethod(new PasswordTransformationMethod());
                    passwordEdit.setText("");
                    passwordEdit.setHint("请输入银行密码");
                    passwordEdit.setEnabled(true);
                    fundPasswordEdit
                            .setTransformationMethod(new PasswordTransformationMethod());
                    fundPasswordEdit.setText("");
                    fundPasswordEdit.setHint("请输入资金密码");
                    fundPasswordEdit.setEnabled(true);
                }
            }
            // Hidden because a balance on screen belongs to the previous selection.
            balanceText.setVisibility(View.GONE);
            if (AppConfig.getFlag() == 8647) {
                // Shows the account stored for the new position; accountCodes follows the same
                // order as the drop-down entries.
                accountNameEdit.setText(accountCodes.get(position));
            }
        }
    }
}
