/*
 * Drives the bank-to-securities transfer form: the user picks a bank, enters an amount and
 * whatever passwords that bank needs, confirms in a dialog, and one request 11122 is sent. Bank
 * data lives on the host TransferMenuNew activity in parallel arrays (displayNames, bankListData,
 * currencyIndexes, accountIds, accountCodes), all indexed by the dropdown's selected position.
 * Choosing a bank runs BankItemChangeListener, which reads field 1303 of that row and enables or
 * disables the two password fields. onClick checks the inputs and builds the request.
 * handleResponse matches replies to the stored request by identity and shows the result. Several
 * AppConfig flags switch extra behaviour on or off.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.KeyboardHelper2;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;

import java.lang.reflect.Method;

/**
 * Every getActivity() call here is cast to TransferMenuNew, so the fragment must be hosted by that
 * activity.
 */
public class BankToStockFragment extends DelegateBaseFragment implements View.OnClickListener {
    /**
     * Bound only under flag 8647; it is read only under that same flag.
     */
    EditText accountNameEdit;
    EditText moneyEdit;
    public DropDownEditTextView bankNameView;
    EditText passwordEdit;
    EditText fundPasswordEdit;
    /**
     * Kept so handleResponse can tell the transfer reply from other replies by comparing
     * references.
     */
    TradeRequest2 transferRequest;
    private View rootView;
    private LinearLayout accountLayout;
    private TextView inquiryBalanceView;
    private Button confirmButton;
    private TradeResult transferResult;
    private TradeRequest2 bankListRequest;
    /**
     * Created only under flag 8680; it is a single keyboard shared by both password fields and
     * retargeted with setEditText.
     */
    KeyboardHelper2 secureKeyboard;
    /**
     * Sets the dropdown back to the data list and selected position it already holds, which
     * redraws its shown item. The null check skips the work when the view is not bound.
     */
    final Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (BankToStockFragment.this.bankNameView != null) {
                BankToStockFragment.this.bankNameView.setDataList(BankToStockFragment.this.bankNameView.getDataList(), BankToStockFragment.this.bankNameView.getSelectedItemPosition(), false);
            }
        }
    };

    /**
     * Binds the form views and click handlers, then applies the flag-specific setup: two-decimal
     * amount input, the account row, and the custom password keyboard.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.transfer_layout_one, container, false);
        this.accountLayout = (LinearLayout) this.rootView.findViewById(R.id.page_one_ll_accout);
        this.bankNameView = (DropDownEditTextView) this.rootView.findViewById(R.id.page_one_bankname);
        this.moneyEdit = (EditText) this.rootView.findViewById(R.id.page_one_money);
        this.passwordEdit = (EditText) this.rootView.findViewById(R.id.page_one_pw);
        this.fundPasswordEdit = (EditText) this.rootView.findViewById(R.id.page_one_pw2);
        this.inquiryBalanceView = (TextView) this.rootView.findViewById(R.id.tv_inquiryBalance);
        this.confirmButton = (Button) this.rootView.findViewById(R.id.tf_btn_one);
        this.inquiryBalanceView.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        BankItemChangeListener bankItemChangeListener = new BankItemChangeListener();
        this.bankNameView.setOnItemChangeListener(bankItemChangeListener);
        if (AppConfig.getFlag() == 8678) {
            // Under flag 8678 the amount is held to two decimals. For example, typing "12.345"
            // puts the dot at index 2, and 6 - 1 - 2 = 3 > 2, so the text is cut to index 2 + 3,
            // giving "12.34". The cursor then moves to the end.
            this.moneyEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public final void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Calling setText here fires this watcher again. The second pass leaves the
                    // text alone: "12.34" gives 5 - 1 - 2 = 2, and "" contains no dot.
                    if (s.toString().trim().substring(0).equals(".")) {
                        BankToStockFragment.this.moneyEdit.setText("");
                    } else if (s.toString().contains(".") && ((s.length() - 1) - s.toString().indexOf(".")) > 2) {
                        CharSequence stringBuilder = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        BankToStockFragment.this.moneyEdit.setText(stringBuilder);
                        BankToStockFragment.this.moneyEdit.setSelection(stringBuilder.length());
                    }
                }

                @Override
                public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public final void afterTextChanged(Editable s) {
                }
            });
        }
        // The bank can only be chosen from the list, never typed.
        this.bankNameView.setEditable(false);
        // built by its constructor: this.bankNameView.initView();
        // Under this flag an account row is shown with a fixed, disabled label; its text is sent
        // as field 1017 with the transfer and replaced by the account code when a bank is picked.
        if (AppConfig.getFlag() == 8647) {
            this.accountLayout.setVisibility(View.VISIBLE);
            this.accountNameEdit = (EditText) this.rootView.findViewById(R.id.page_one_accoutname);
            this.accountNameEdit.setText("资金账号");
            this.accountNameEdit.setEnabled(false);
        } else {
            this.accountLayout.setVisibility(View.GONE);
        }
        if (AppConfig.getFlag() == 8680) {
            // Under flag 8680 the system keyboard is suppressed on the password field and the
            // helper keyboard is used instead. The touch handler returns true, consuming the
            // event, so it must show the helper, point it at this field, request focus and pass
            // the touch x position itself.
            disableSoftInput(this.passwordEdit);
            this.secureKeyboard = new KeyboardHelper2(getActivity(), getActivity(), this.passwordEdit, null);
            this.secureKeyboard.hideKeyboard();
            this.passwordEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View v, MotionEvent event) {
                    BankToStockFragment.this.secureKeyboard.showKeyboard();
                    BankToStockFragment.this.secureKeyboard.setEditText(BankToStockFragment.this.passwordEdit);
                    BankToStockFragment.this.passwordEdit.requestFocus();
                    BankToStockFragment.this.secureKeyboard.selectKeyAtX(event.getX());
                    return true;
                }
            });
            // On gaining focus the helper is retargeted and shown, and its done action hides it.
            // Losing focus hides it.
            this.passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public final void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        BankToStockFragment.this.secureKeyboard.setEditText(BankToStockFragment.this.passwordEdit);
                        BankToStockFragment.this.secureKeyboard.showKeyboard();
                        BankToStockFragment.this.secureKeyboard.doneListener = new KeyboardHelper2.InputHelperListener() {
                            @Override
                            public final void onDone() {
                                BankToStockFragment.this.secureKeyboard.hideKeyboard();
                            }
                        };
                        return;
                    }
                    BankToStockFragment.this.secureKeyboard.hideKeyboard();
                }
            });
            // The fund password field gets the same treatment, so focus moving between the two
            // fields retargets the one shared keyboard.
            disableSoftInput(this.fundPasswordEdit);
            this.fundPasswordEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View v, MotionEvent event) {
                    BankToStockFragment.this.secureKeyboard.showKeyboard();
                    BankToStockFragment.this.secureKeyboard.setEditText(BankToStockFragment.this.fundPasswordEdit);
                    BankToStockFragment.this.fundPasswordEdit.requestFocus();
                    BankToStockFragment.this.secureKeyboard.selectKeyAtX(event.getX());
                    return true;
                }
            });
            this.fundPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public final void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        BankToStockFragment.this.secureKeyboard.setEditText(BankToStockFragment.this.fundPasswordEdit);
                        BankToStockFragment.this.secureKeyboard.showKeyboard();
                        BankToStockFragment.this.secureKeyboard.doneListener = new KeyboardHelper2.InputHelperListener() {
                            @Override
                            public final void onDone() {
                                BankToStockFragment.this.secureKeyboard.hideKeyboard();
                            }
                        };
                        return;
                    }
                    BankToStockFragment.this.secureKeyboard.hideKeyboard();
                }
            });
        }
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the dropdown display one second after resume, through messageHandler.
        this.messageHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public final void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (!visible) {
            // When the fragment is hidden, the same refresh is posted after 500 ms.
            this.messageHandler.sendEmptyMessageDelayed(0, 500);
        }
    }

    /**
     * Clears the amount and both passwords. The selected bank and the account field are kept.
     */
    private void clearInputs() {
        this.moneyEdit.setText("");
        this.passwordEdit.setText("");
        this.fundPasswordEdit.setText("");
    }

    /** Prompt of the transfer form by code: 10, a password to send is empty. */
    void showError(int code) {
        if (code == 10) {
            promptTrade("\u3000\u3000请输入密码。");
        }
    }

    /**
     * The confirm button runs these checks in order: bank list loaded, then amount valid, then
     * required passwords present. Only after all three does it show the confirmation dialog. The
     * balance link opens BalanceInquire.
     */
    @Override
    public void onClick(View v) {
        boolean flag;
        switch (v.getId()) {
            case R.id.tf_btn_one:
                TransferMenuNew transferMenuNew = (TransferMenuNew) getActivity();
                // A null displayNames means the bank list was never loaded; the user is told to
                // retry and nothing more happens.
                if (transferMenuNew.displayNames == null) {
                    flag = false;
                } else {
                    flag = true;
                }
                if (!flag) {
                    Toast toast = Toast.makeText(getActivity(), "　　没能获取可用的银行列表信息，请重试。", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                } else if ((AppConfig.getFlag() == 8678 && this.moneyEdit.getText().length() == 0) || this.moneyEdit.getText().toString().equals(".") || NumberUtils.toDouble(this.moneyEdit.getText().toString()) == 0.0d) {
                    Toast toast = Toast.makeText(getActivity(), "　　您输入的金额错误，必须大于0", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                } else {
                    final Dialog dialog = new Dialog(getActivity());
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.transfer_dialog, null);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setContentView(view);
                    dialog.setTitle("提示信息");
                    TextView textView1 = (TextView) view.findViewById(R.id.transfer_banker_name);
                    TextView textView2 = (TextView) view.findViewById(R.id.transfer_banker_number);
                    TextView textView3 = (TextView) view.findViewById(R.id.transfer_banker_tips);
                    // These password values serve only the empty-field check. The send path reads
                    // the fields again when the positive button is pressed.
                    final String msg1 = this.passwordEdit.getText().toString();
                    final String msg2 = this.fundPasswordEdit.getText().toString();
                    final String bankAccount = "转账金额：" + this.moneyEdit.getText().toString();
                    final String bankName = this.bankNameView.getCurrentItem().toString();
                    if (this.moneyEdit.getText().toString().length() == 0) {
                        showToast("   请输入转账金额");
                        return;
                    } else if ((this.passwordEdit.isEnabled() && msg1.equals("")) || (this.fundPasswordEdit.isEnabled() && msg2.equals(""))) {
                        showError(10);
                        return;
                    } else {
                        textView2.setText(bankAccount);
                        textView1.setText("银行名称：" + bankName);
                        Button negativeButton = (Button) view.findViewById(R.id.transfer_negativeButton);
                        Button positiveButton = (Button) view.findViewById(R.id.transfer_positiveButton);
                        negativeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        positiveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                // If bankListData is null, the user is told the feature is closed.
                                // If the user is not logged in, nothing is sent. The dialog is
                                // dismissed on every path.
                                TransferMenuNew transferMenuNew = (TransferMenuNew) BankToStockFragment.this.getActivity();
                                if (transferMenuNew.bankListData == null) {
                                    BankToStockFragment.this.showMessage("此功能已经关闭.");
                                } else if (TradeSession.isLoggedIn()) {
                                    TransferMenuNew transferMenuNew2;
                                    String passwordAccount = BankToStockFragment.this.passwordEdit.getText().toString();
                                    String fundAccount = BankToStockFragment.this.fundPasswordEdit.getText().toString();
                                    String inputAmount = BankToStockFragment.this.moneyEdit.getText().toString();
                                    transferMenuNew = (TransferMenuNew) BankToStockFragment.this.getActivity();
                                    transferMenuNew2 = (TransferMenuNew) BankToStockFragment.this.getActivity();
                                    // If the index arrays are missing, the activity is asked to
                                    // load the bank list again and nothing is sent, so the user
                                    // must confirm again afterwards.
                                    if (transferMenuNew.currencyIndexes == null || transferMenuNew.accountIds == null) {
                                        transferMenuNew.requestBankList();
                                    } else {
                                        // The selected position indexes currencyIndexes and
                                        // accountIds in step, so both arrays must follow the
                                        // dropdown's order and length.
                                        int currencyType = transferMenuNew2.currencyIndexes[BankToStockFragment.this.bankNameView.getSelectedItemPosition()];
                                        String selectedBank = transferMenuNew.accountIds[BankToStockFragment.this.bankNameView.getSelectedItemPosition()];
                                        // The request carries 0 under 1193, the selected account
                                        // id under 1186, the two password texts under 1189 and
                                        // 1031, the amount text under 1192 and the currency index
                                        // under 1028.
                                        TradeResult request = TradeSession.createRequest("11122").put("1193", 0).put("1186", selectedBank).put("1189", passwordAccount).put("1031", fundAccount).put("1192", inputAmount).put("1028", currencyType);
                                        if (AppConfig.getFlag() == 8647) {
                                            request.put("1017", BankToStockFragment.this.accountNameEdit.getText().toString());
                                        }
                                        // The request goes out as one packet. Registering the
                                        // listener first routes its reply and any timeout back to
                                        // this fragment.
                                        Packet2[] packetArr = new Packet2[1];
                                        packetArr[0] = new Packet2(request.toBytes());
                                        BankToStockFragment.this.transferRequest = new TradeRequest2(packetArr);
                                        BankToStockFragment.this.registRequestListener(BankToStockFragment.this.transferRequest);
                                        BankToStockFragment.this.sendRequest(BankToStockFragment.this.transferRequest, true);
                                    }
                                }
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        return;
                    }
                }
            case R.id.tv_inquiryBalance:
                startActivity(BalanceInquire.class, null);
                return;
            default:
                return;
        }
    }

    /**
     * Any request that times out gets the same toast, after the base handling.
     */
    @Override
    public void handleTimeout(RequestHandle request) {
        super.handleTimeout(request);
        Toast.makeText(getActivity(), "请求超时......", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void handleResponse(RequestHandle request, Response response) {
        super.handleResponse(request, response);
        // Responses are expected to be TradeResponse2.
        Packet2 responsePacket = ((TradeResponse2) response).packet;
        if (responsePacket == null) {
            // A null packet is reported according to which stored request it answers.
            if (request == this.bankListRequest) {
                showMessage("获取可转账银行列表失败，请返回重试。");
            } else if (request == this.transferRequest) {
                showMessage("　　网络连接异常，未收到转账请求的返回信息。");
            }
        }
        // Only the transfer reply is parsed here; replies to other requests stop after the base
        // handler.
        if (Packet2.checkConnected(responsePacket, getActivity()) && request == this.transferRequest) {
            this.transferResult = TradeResult.parse(responsePacket.payload);
            if (this.transferResult.isSuccess()) {
                // On success, field 1208 of row 0 is shown, and under flag 8704 a hint to check
                // the transfer record query is added. The inputs are then cleared for the next
                // transfer.
                showMessage(this.transferResult.getField(0, "1208") + (AppConfig.getFlag() == 8704 ? "\n请在转账流水查询菜单查询结果。" : ""));
                clearInputs();
                return;
            }
            // On failure the inputs are cleared only under flags 8678 and 8661, and field 21009 is
            // toasted as the error text.
            if (AppConfig.getFlag() == 8678 || AppConfig.getFlag() == 8661) {
                clearInputs();
            }
            showToast(this.transferResult.getField("21009"));
        }
    }

    /**
     * Stops the system keyboard from opening when the field gains focus. API 16+ uses
     * setShowSoftInputOnFocus and API 14–15 uses setSoftInputShownOnFocus, both called through
     * reflection with false. Below API 14 the field's input type is set to TYPE_NULL instead.
     */
    private void disableSoftInput(EditText editText) {
        String methodName = null;
        if (Build.VERSION.SDK_INT >= 16) {
            methodName = "setShowSoftInputOnFocus";
        } else if (Build.VERSION.SDK_INT >= 14) {
            methodName = "setSoftInputShownOnFocus";
        }
        if (methodName == null) {
            editText.setInputType(InputType.TYPE_NULL);
            return;
        }
        // The window's soft input mode is set to always hidden before the reflective call. If that
        // call throws, the error is logged and the field keeps its default behaviour.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        try {
            Method m = EditText.class.getMethod(methodName, new Class[]{Boolean.TYPE});
            m.setAccessible(true);
            m.invoke(editText, new Object[]{Boolean.valueOf(false)});
        } catch (Exception e) {
            Functions.logError();
        }
    }

    /**
     * Applies the selected bank's password rules, read from field 1303 of that row in
     * bankListData, to the two password fields.
     */
    final class BankItemChangeListener implements DropDownEditTextView.OnItemChangeListener {
        BankItemChangeListener() {
        }

        @Override
        public final void onItemChange(String item, int position) {
            // The position is stored on the dropdown first, because onClick later reads
            // getSelectedItemPosition to index the activity's arrays.
            BankToStockFragment.this.bankNameView.setCurrentPositon(position);
            TransferMenuNew transferMenuNew = (TransferMenuNew) BankToStockFragment.this.getActivity();
            // With no bank list, or an empty one, both password fields are left as they were.
            if (!(transferMenuNew.bankListData == null || transferMenuNew.bankListData.getCount() == 0)) {
                String bankAccessMode = transferMenuNew.bankListData.getField(position, "1303");
                String passwordDescription = transferMenuNew.bankListData.getField(position, "1339");
                String fundPasswordDescription = transferMenuNew.bankListData.getField(position, "1340");
                // A missing or empty mode counts as "1".
                if (bankAccessMode == null || bankAccessMode.equals("")) {
                    bankAccessMode = "1";
                }
                if (passwordDescription != null && passwordDescription.equals("")) {
                    passwordDescription = null;
                }
                if (fundPasswordDescription != null && fundPasswordDescription.equals("")) {
                    fundPasswordDescription = null;
                }
                // Mode "0" needs neither password, "1" only the bank password, "2" only the fund
                // password and "3" both. For example, "2" disables the bank password here and
                // enables the fund password below. Any other value leaves both fields unchanged.
                if (bankAccessMode.equals("0") || bankAccessMode.equals("2")) {
                    // A field that is not needed is cleared, shown as plain text, marked as not
                    // required and disabled, so the empty check in onClick skips it. Raw input
                    // type 2 is numeric.
                    BankToStockFragment.this.passwordEdit.setTransformationMethod(new HideReturnsTransformationMethod());
                    BankToStockFragment.this.passwordEdit.setRawInputType(2);
                    BankToStockFragment.this.passwordEdit.setText("");
                    BankToStockFragment.this.passwordEdit.setHint("无需填写");
                    BankToStockFragment.this.passwordEdit.setEnabled(false);
                }
                if (bankAccessMode.equals("1") || bankAccessMode.equals("3")) {
                    // A needed field is cleared, masked, given its prompt and enabled, so a
                    // password typed for the previous bank is never reused.
                    BankToStockFragment.this.passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
                    BankToStockFragment.this.passwordEdit.setRawInputType(2);
                    BankToStockFragment.this.passwordEdit.setText("");
                    BankToStockFragment.this.passwordEdit.setHint("输入银行密码");
                    BankToStockFragment.this.passwordEdit.setEnabled(true);
                }
                if (bankAccessMode.equals("0") || bankAccessMode.equals("1")) {
                    BankToStockFragment.this.fundPasswordEdit.setTransformationMethod(new HideReturnsTransformationMethod());
                    BankToStockFragment.this.fundPasswordEdit.setRawInputType(2);
                    BankToStockFragment.this.fundPasswordEdit.setText("");
                    BankToStockFragment.this.fundPasswordEdit.setHint("无需填写");
                    BankToStockFragment.this.fundPasswordEdit.setEnabled(false);
                }
                if (bankAccessMode.equals("2") || bankAccessMode.equals("3")) {
                    BankToStockFragment.this.fundPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());
                    BankToStockFragment.this.fundPasswordEdit.setRawInputType(2);
                    BankToStockFragment.this.fundPasswordEdit.setText("");
                    BankToStockFragment.this.fundPasswordEdit.setHint("输入资金密码");
                    BankToStockFragment.this.fundPasswordEdit.setEnabled(true);
                }
            }
            if (AppConfig.getFlag() == 8647) {
                // Under flag 8647 the account field shows the accountCodes entry at the same
                // position, replacing the fixed label.
                BankToStockFragment.this.accountNameEdit.setText((CharSequence) ((TransferMenuNew) BankToStockFragment.this.getActivity()).accountCodes.get(position));
            }
        }
    }
}
