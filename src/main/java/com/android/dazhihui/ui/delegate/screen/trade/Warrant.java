/*
 * Screen for entering an exercise order, working in the mode chosen by the TYPE extra: 0 or 2.
 * Every step builds a TradeSession request, wraps it in a TradeRequest2, registers it and sends
 * it. handleResponse then routes each reply by comparing its handle with the stored request
 * fields. Typing a full six-character code sends an 11102 lookup, and its reply fills the name and
 * branch. It then chains on to an 11110 check for type 0, or a 22008 availability query for type
 * 2. For type 2, editing the count schedules a delayed 22000 tax query through handler. The
 * confirm button validates the form, shows a summary dialog, and on confirmation sends a 12020
 * order for type 0 or a 22002 order for type 2.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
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
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

public class Warrant extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    /**
     * Branch value from field 1003 of the 11102 reply. It is null until then and set back to null
     * whenever the code is not six characters, in which case requests send "0" instead.
     */
    String branchCode;
    EditText codeInput;
    EditText countInput;
    /**
     * Account row read at the time of the latest request: index 0 goes out under key 1021 and
     * index 1 under key 1019.
     */
    String[] accountParams;
    private DzhHeader header;
    private TextView nameText;
    /**
     * Each request field keeps the handle last sent for its step, and handleResponse compares
     * handles by identity to route replies, so replacing a field makes replies to the older
     * request fall through unmatched.
     */
    TradeRequest2 orderRequest;
    EditText priceInput;
    TradeRequest2 queryRequest;
    /**
     * Last complete six-character code typed; the 11110 check reuses it.
     */
    String securityCode = "";
    /**
     * Rows offered in the drop-down, in the same order as its labels, so a drop-down position
     * indexes this array directly; column 0 is matched against the reply's 1021 value, column 1
     * against 1019, and column 2 is compared with "1".
     */
    private String[][] accountList = null;
    private TextView availableText;
    private TradeRequest2 priceQueryRequest;
    private TableRow taxRow;
    EditText taxInput;
    TradeRequest2 warrantInfoRequest;
    TradeRequest2 submitRequest;
    private TradeRequest2 checkRequest;
    /**
     * Holds the function id of the request in flight, or -1 when none; handleTimeout warns
     * about an uncertain order when it is 12020 (a 22002 order is told by submitRequest).
     */
    int currentFunctionId = -1;
    private DropDownEditTextView accountDropDown;
    private TradeRequest2 availableRequest;
    /**
     * Price last taken from the 11102 or 12444 reply; the 11110 check sends it.
     */
    private String price = "";
    /**
     * Read from the TYPE extra. 0 and 2 select the two flows; any other value still shows the
     * screen, but confirming sends nothing.
     */
    int type = 0;
    // Message 1 queries the tax due once the count input has settled
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The account, code and count are read when the message fires, not when it was
                // scheduled, so the query reflects the latest input.
                Warrant.this.accountParams = Warrant.this.getSelectedAccount();
                String countStr = Warrant.this.countInput.getText().toString();
                String securityCode = Warrant.this.codeInput.getText().toString();
                // Sends 22000 with the code, account index 0 and count; its reply fills the tax
                // input.
                TradeResult result = TradeSession.createRequest("22000").put("1036", securityCode).put("1021", Warrant.this.accountParams[0]).put("1040", countStr).put("1552", "").put("9006", "").putInt("2315", 0);
                Warrant.this.warrantInfoRequest = new TradeRequest2(new Packet2[]{new Packet2(result.toBytes())});
                Warrant.this.registRequestListener(Warrant.this.warrantInfoRequest);
                Warrant.this.sendRequest(Warrant.this.warrantInfoRequest, false);
            }
        }
    };

    @Override
    public void init(Bundle extras) {
        super.init(extras);
        setContentView(R.layout.trade_warrant);
        // TYPE falls back to 0 when the intent has no extras or lacks the key.
        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            this.type = intentExtras.getInt("TYPE", 0);
        }
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        // Under this flag, accounts whose column 0 is 9, 10, 17 or 21 are left out. The kept
        // indexes are gathered first so the array can be sized exactly: for example, column-0
        // values [1, 9, 2] keep indexes 0 and 2, giving a two-row list.
        if (AppConfig.getFlag() == 8617) {
            List<Integer> list = new ArrayList();
            for (int i = 0; i < TradeSession.accountList.length; i++) {
                String[] account = TradeSession.accountList[i];
                if (!("9".equals(account[0]) || "10".equals(account[0]) || "17".equals(account[0]) || "21".equals(account[0]))) {
                    list.add(Integer.valueOf(i));
                }
            }
            this.accountList = new String[list.size()][];
            for (int i = 0; i < list.size(); i++) {
                this.accountList[i] = TradeSession.accountList[list.get(i).intValue()];
            }
        } else {
            this.accountList = TradeSession.accountList;
        }
        // Each label is the type name for column 0, a space, then column 1.
        ArrayList<String> listAccount = new ArrayList<String>();
        if (this.accountList != null) {
            for (int i = 0; i < this.accountList.length; i++) {
                listAccount.add(TradeSession.getAccountTypeName(this.accountList[i][0]) + " " + this.accountList[i][1]);
            }
        }
        this.accountDropDown = (DropDownEditTextView) findViewById(R.id.sp_account);
        this.accountDropDown.setEditable(false);
        // The drop-down starts on the first entry.
        this.accountDropDown.setDataList(listAccount, 0, true);
        this.accountDropDown.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public final void onItemChange(String value, int position) {
                if (value != null) {
                }
            }
        });
        ((Button) findViewById(R.id.btn_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The checks run in order and stop at the first failure: both code and count
                // filled, then a six-character code, then a price. Since the length filter caps
                // the code at six, the second check only catches shorter codes.
                if (Warrant.this.codeInput.getText().length() == 0 || Warrant.this.countInput.getText().length() == 0) {
                    Warrant.this.showShortToast("　　行权代码、数量都必须填写。");
                } else if (Warrant.this.codeInput.getText().length() != 6) {
                    Warrant.this.showShortToast("　　行权代码须为完整 6 位。");
                } else if (Warrant.this.priceInput.getText().length() == 0) {
                    Warrant.this.showShortToast("　　请输入行权价格。");
                } else {
                    DialogModel dm = DialogModel.create();
                    dm.add("账号:", Warrant.this.accountDropDown.getCurrentItem());
                    dm.add("代码:", Warrant.this.codeInput.getText().toString());
                    dm.add("名称:", Warrant.this.nameText.getText().toString());
                    dm.add("价格:", Warrant.this.priceInput.getText().toString());
                    dm.add("数量:", Warrant.this.countInput.getText().toString());
                    // The tax line appears only for type 2, the only type whose tax input is
                    // looked up.
                    if (Warrant.this.type == 2) {
                        dm.add("应缴税额:", Warrant.this.taxInput.getText().toString());
                    }
                    BaseDialog dialog = new BaseDialog();
                    dialog.setTitle("是否行权?");
                    dialog.setListItems(dm.getTableList());
                    dialog.setConfirmButton(Warrant.this.getString(R.string.confirm), new BaseDialog.DialogListener() {
                        @Override
                        public final void onListener() {
                            String priceStr;
                            String countStr;
                            // Account, code, price and count are read again at confirm time, not
                            // taken from the summary shown above. currentFunctionId is set only
                            // for this order.
                            if (Warrant.this.type == 0) {
                                Warrant.this.currentFunctionId = 12020;
                                Warrant.this.accountParams = Warrant.this.getSelectedAccount();
                                String securityCode = Warrant.this.codeInput.getText().toString();
                                priceStr = Warrant.this.priceInput.getText().toString();
                                countStr = Warrant.this.countInput.getText().toString();
                                // A null branchCode goes out as "0"; the 22002 request below also
                                // sends "0" for an empty one.
                                TradeResult result = TradeSession.createRequest("12020").put("1021", Warrant.this.accountParams[0]).put("1019", Warrant.this.accountParams[1]).put("1003", Warrant.this.branchCode == null ? "0" : Warrant.this.branchCode).put("1036", securityCode).put("1041", priceStr).put("1040", countStr);
                                Warrant.this.orderRequest = new TradeRequest2(new Packet2[]{new Packet2(result.toBytes())});
                                Warrant.this.registRequestListener(Warrant.this.orderRequest);
                                Warrant.this.sendRequest(Warrant.this.orderRequest, true);
                            } else if (Warrant.this.type == 2) {
                                Warrant.this.accountParams = Warrant.this.getSelectedAccount();
                                String code = Warrant.this.codeInput.getText().toString();
                                countStr = Warrant.this.countInput.getText().toString();
                                priceStr = Warrant.this.priceInput.getText().toString();
                                // Keys 1552 and 9006 go out empty and 2315 as 0, matching the
                                // 22000 and 22008 requests.
                                TradeResult result = TradeSession.createRequest("22002").put("1021", Warrant.this.accountParams[0]).put("1019", Warrant.this.accountParams[1]).put("1036", code).put("1040", countStr).put("1041", priceStr).put("1552", "").put("9006", "").put("1003", TextUtils.isEmpty(Warrant.this.branchCode) ? "0" : Warrant.this.branchCode).putInt("2315", 0);
                                Warrant.this.submitRequest = new TradeRequest2(new Packet2[]{new Packet2(result.toBytes())});
                                Warrant.this.registRequestListener(Warrant.this.submitRequest);
                                Warrant.this.sendRequest(Warrant.this.submitRequest, true);
                            }
                        }
                    });
                    dialog.setCancelButton(Warrant.this.getString(R.string.cancel), new BaseDialog.DialogListener() {
                        @Override
                        public final void onListener() {
                            // Cancelling keeps the code and price but clears the count and tax, so
                            // the count must be entered again; for type 2, retyping it schedules a
                            // new tax query.
                            Warrant.this.countInput.setText("");
                            // taxInput is looked up only for type 2 and stays null for other
                            // types.
                            if (Warrant.this.taxInput != null) {
                                Warrant.this.taxInput.setText("");
                            }
                        }
                    });
                    dialog.showIfAttached(Warrant.this);
                }
            }
        });
        this.codeInput = (EditText) findViewById(R.id.et_code);
        this.priceInput = (EditText) findViewById(R.id.et_price);
        this.countInput = (EditText) findViewById(R.id.et_ava_count);
        this.nameText = (TextView) findViewById(R.id.tv_name);
        this.availableText = (TextView) findViewById(R.id.tv_can);
        if (this.type == 2) {
            this.taxRow = (TableRow) findViewById(R.id.tableRow_tax);
            this.taxInput = (EditText) findViewById(R.id.warrant_et6);
            this.taxRow.setVisibility(View.VISIBLE);
            this.countInput.addTextChangedListener(new TextWatcher() {
                @Override
                public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public final void onTextChanged(CharSequence s, int start, int before, int count) {
                    String code = Warrant.this.codeInput.getText().toString();
                    // Schedules only when the code is complete and the count is not empty.
                    // Removing message 1 first restarts the wait, so a burst of typing sends a
                    // single query 2000 ms after the last qualifying change.
                    if (!TextUtils.isEmpty(code) && code.length() == 6 && s.length() > 0) {
                        Warrant.this.handler.removeMessages(1);
                        Warrant.this.handler.sendEmptyMessageDelayed(1, 2000);
                    }
                }

                @Override
                public final void afterTextChanged(Editable s) {
                }
            });
        }
        // Caps the code at six characters, so the watcher below sees length 6 only for a complete
        // code.
        this.codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        this.codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable s) {
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each time the text reaches six characters, a new 11102 lookup is sent with
                // branch "0" and the typed code.
                if (s.length() == 6) {
                    Warrant.this.securityCode = s.toString();
                    Warrant.this.currentFunctionId = 11102;
                    TradeResult result = TradeSession.createRequest("11102").put("1003", "0").put("1036", Warrant.this.securityCode);
                    Warrant.this.queryRequest = new TradeRequest2(new Packet2[]{new Packet2(result.toBytes())});
                    Warrant.this.registRequestListener(Warrant.this.queryRequest);
                    Warrant.this.sendRequest(Warrant.this.queryRequest, true);
                    return;
                }
                // Any other length drops the branch and the fields the lookup filled, so they do
                // not carry over to a different code; the count is kept.
                Warrant.this.branchCode = null;
                Warrant.this.priceInput.setText("");
                Warrant.this.nameText.setText("");
                Warrant.this.availableText.setText("");
                if (Warrant.this.taxInput != null) {
                    Warrant.this.taxInput.setText("");
                }
            }
        });
    }

    /**
     * Runs after every order reply, whatever its outcome. Clearing the code also fires the code
     * watcher above, which resets branchCode as well.
     */
    private void clearInputs() {
        this.codeInput.setText("");
        this.priceInput.setText("");
        this.countInput.setText("");
        this.nameText.setText("");
        this.availableText.setText("");
        if (this.taxInput != null) {
            this.taxInput.setText("");
        }
    }

    /**
     * Returns the accountList row at the drop-down position, or two empty strings when the list
     * has no rows.
     */
    final String[] getSelectedAccount() {
        int position = this.accountDropDown.getSelectedItemPosition();
        if (this.accountList.length == 0) {
            return new String[]{"", ""};
        }
        return this.accountList[position];
    }

    /**
     * Sends 12444 with accountParams as last set before the 11110 check, plus the current code; a
     * successful reply's field 1041 becomes price.
     */
    private void queryPrice() {
        TradeResult result = TradeSession.createRequest("12444").put("1021", this.accountParams[0]).put("1019", this.accountParams[1]).put("1036", this.codeInput.getText().toString());
        this.priceQueryRequest = new TradeRequest2(new Packet2[]{new Packet2(result.toBytes())});
        registRequestListener(this.priceQueryRequest);
        sendRequest(this.priceQueryRequest, true);
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        // Any reply clears the in-flight marker before it is routed, so a timeout after this point
        // does not see the earlier id.
        this.currentFunctionId = -1;
        Packet2 packet = ((TradeResponse2) response).packet;
        // A reply without a packet is reported only for the 12020 order, whose outcome is then
        // unknown; for every other request it is dropped without a message.
        if (packet == null) {
            if (requestHandle == this.orderRequest) {
                promptTrade("　　网络连接异常，请查询今日委托，检查本次委托是否提交成功。");
            }
            return;
        }
        TradeResult result = TradeResult.parse(packet.payload);
        String account;
        int i;
        if (requestHandle == this.queryRequest) {
            result.isSuccess();
            // No rows means nothing is filled and no follow-up request is sent.
            if (result.getRowCount() == 0) {
                return;
            }
            account = result.getString(0, "1021");
            // Selects the drop-down entry whose column 0 equals the reply's 1021 value. The loop
            // stops at the first matching row whose column 2 is "1"; otherwise it keeps going, so
            // the last match wins. For example, matches at rows 1 and 3, neither flagged, leave
            // row 3 selected.
            for (i = 0; i < this.accountList.length; i++) {
                if (this.accountList[i][0].equals(account)) {
                    String canTransfer = this.accountList[i][2];
                    if (canTransfer != null && canTransfer.equals("1")) {
                        this.accountDropDown.setDataList(this.accountDropDown.getDataList(), i, true);
                        break;
                    }
                    this.accountDropDown.setDataList(this.accountDropDown.getDataList(), i, true);
                }
            }
            this.branchCode = result.getString(0, "1003");
            this.nameText.setText(result.getString(0, "1037"));
            if (this.type == 0) {
                // Under these two flags, the price field is not filled from this reply: 8647 fills
                // it from the 11110 reply, and 8662 may fill it from 12444.
                if (!(AppConfig.getFlag() == 8662 || AppConfig.getFlag() == 8647)) {
                    // Field 1181 is used when it parses above zero, otherwise 1178; for example,
                    // 1181 = "0" and 1178 = "1.25" give 1.25.
                    if (Functions.toFloat(result.getString(0, "1181")) > 0.0f) {
                        this.price = result.getString(0, "1181");
                    } else {
                        this.price = result.getString(0, "1178");
                    }
                    this.priceInput.setText(this.price);
                }
                // The marker is set before sending, so a timeout of this check is seen as 11110
                // and raises no order warning.
                this.currentFunctionId = 11110;
                this.accountParams = getSelectedAccount();
                // When the two flags above skip the price update, price still holds its earlier
                // value, which is "" on a fresh screen.
                TradeResult request = TradeSession.createRequest("11110").put("1021", this.accountParams[0]).put("1019", this.accountParams[1]).put("1003", this.branchCode == null ? "0" : this.branchCode).put("1036", this.securityCode).put("1041", this.price == null ? "" : this.price).put("1026", "12").put("1078", "0").put("1247", "0");
                this.checkRequest = new TradeRequest2(new Packet2[]{new Packet2(request.toBytes())});
                registRequestListener(this.checkRequest);
                sendRequest(this.checkRequest, true);
                return;
            } else if (this.type == 2) {
                this.accountParams = getSelectedAccount();
                // The variable account is reused here to hold the typed code, not an account.
                account = this.codeInput.getText().toString();
                result = TradeSession.createRequest("22008").put("1021", this.accountParams[0]).put("1019", this.accountParams[1]).put("1036", account).put("1552", "").put("9006", "").putInt("2315", 0);
                this.availableRequest = new TradeRequest2(new Packet2[]{new Packet2(result.toBytes())});
                registRequestListener(this.availableRequest);
                sendRequest(this.availableRequest, true);
                return;
            } else {
                return;
            }
        } else if (requestHandle == this.warrantInfoRequest) {
            // Only type 2 schedules this query, so taxInput exists here. Failure shows the 21009
            // text; success fills the tax from field 3249 of the first row.
            if (!result.isSuccess()) {
                promptTrade(result.getValue("21009"));
                return;
            } else if (result.getRowCount() > 0) {
                this.taxInput.setText(result.getString(0, "3249"));
                return;
            } else {
                return;
            }
        } else if (requestHandle == this.submitRequest) {
            // The form is cleared before the outcome is checked, so both success and failure leave
            // it empty. Success shows the contract number from field 1042 of the first row.
            clearInputs();
            if (result.isSuccess()) {
                showMessage("委托请求提交成功。合同号为：" + result.getString(0, "1042"), true);
                return;
            }
            promptTrade(result.getValue("21009"));
            return;
        } else if (requestHandle == this.availableRequest) {
            if (!result.isSuccess()) {
                promptTrade(result.getValue("21009"));
                return;
            } else if (result.getRowCount() > 0) {
                // Fills the price from 2294, the name from 1037 and the available amount from
                // 1462.
                this.priceInput.setText(result.getString(0, "2294"));
                this.nameText.setText(result.getString(0, "1037"));
                this.availableText.setText(result.getString(0, "1462"));
                return;
            } else {
                return;
            }
        } else if (requestHandle == this.checkRequest) {
            // The available amount comes from field 1061; a reply with no rows blanks it.
            if (result.getRowCount() == 0) {
                this.availableText.setText("");
            } else {
                this.availableText.setText(result.getString(0, "1061"));
                account = result.getString(0, "1019");
                if (AppConfig.getFlag() == 8647) {
                    String price = result.getString(0, "2294");
                    EditText editText = this.priceInput;
                    if (price == null) {
                        price = "";
                    }
                    editText.setText(price);
                }
                // If the reply names an account in field 1019 that differs from the selected row's
                // column 1, the first row holding that account is selected; with no match, the
                // selection stays. A null value or an empty list skips this step.
                if (!(account == null || this.accountList.length <= 0 || account.equals(this.accountList[this.accountDropDown.getSelectedItemPosition()][1]))) {
                    i = 0;
                    while (i < this.accountList.length) {
                        if (account.equals(this.accountList[i][1])) {
                            this.accountDropDown.setDataList(this.accountDropDown.getDataList(), i, true);
                            break;
                        }
                        i++;
                    }
                }
            }
            // Only under this flag with lastLoginType 1 does the check chain on to the 12444 price
            // query, whether or not the reply had rows.
            if (AppConfig.getFlag() == 8662 && TradeLogin.lastLoginType == 1) {
                queryPrice();
                return;
            }
            return;
        } else if (requestHandle == this.orderRequest) {
            // Same handling as the 22002 reply: clear the form, then show the contract number or
            // the 21009 error text.
            clearInputs();
            if (result.isSuccess()) {
                showMessage("委托请求提交成功。合同号为：" + result.getString(0, "1042"), true);
                return;
            }
            promptTrade(result.getValue("21009"));
            return;
        } else if (requestHandle != this.priceQueryRequest) {
            return;
        } else {
            // Success puts field 1041 into both price and the price input; failure shows the 21009
            // text.
            if (result.isSuccess()) {
                this.price = result.getString(0, "1041");
                this.priceInput.setText(this.price);
                return;
            }
            promptTrade(result.getValue("21009"));
            return;
        }
    }

    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        // The loading dialog is dismissed for every timeout, but only a timed-out 12020 or 22002
        // order warns the user, since it may have been accepted anyway.
        getLoadingDialog().dismiss();
        // The marker is read before the reset below. A 12020 order that times out still has
        // currentFunctionId at 12020, because no reply arrived to clear it.
        if (this.currentFunctionId == 12020 || requestHandle == this.submitRequest) {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    Warrant.this.promptTrade("请求超时，请查看委托查询，确认是否成功提交 ");
                }
            });
        }
        // Reset after every timeout so a later timeout does not see this id.
        this.currentFunctionId = -1;
    }

    @Override
    public void onOptionMenuSelect(int resId) {
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        // The base class applies the new look first, then the header is redrawn to match.
        super.changeLookFace(lookFace);
        this.header.changeLookFace();
    }

    @Override
    public final boolean onHeaderClick(View view) {
        // The view's tag must be an Integer; tag 0 closes the screen, and false is returned for
        // every tag.
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public final void setHeader(DzhHeader view) {
        this.header = view;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // Type 0 gets the TradeMenu_Warrant title, and every other type gets
        // TradeMenu_Independent.
        config.flags = 40;
        config.title = getResources().getString(this.type == 0 ? R.string.TradeMenu_Warrant : R.string.TradeMenu_Independent);
        config.clickListener = this;
    }
}
