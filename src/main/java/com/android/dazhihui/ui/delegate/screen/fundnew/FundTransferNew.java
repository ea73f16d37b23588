/*
 * Drives a fund conversion (switching shares from one fund code to another) on a trading screen.
 * Entering a six-digit source code starts a chained lookup (name or info, then balance or
 * available shares), and entering a target code looks up its name; the results fill the form.
 * Submitting validates the fields and shows a confirmation; depending on AppConfig flags it then
 * downloads a risk notice, runs an appropriateness check through AppropriatenessManager (which
 * calls back into onSuccess, onFailure or showMessage), or sends the order directly.
 * handleResponse routes every reply by comparing the handle with the stored request fields, and
 * pendingRequestId picks the error text when a request fails or times out.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.ParamRequest;
import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.LofFundDialog;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.fund.FundFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundMenu;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.AgreementDialog;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.KeyboardHelper2;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the AppropriatenessManager listener, so a passed check comes back through onSuccess and
 * sends the order that matches the active interface.
 */
public class FundTransferNew extends DelegateBaseFragment implements AppropriatenessManager.AppropriatenessListener {
    private TradeRequest2 queryBalanceRequest;
    private ParamRequest jsonRequest;
    private TradeRequest2 availableSharesRequest;
    TradeRequest2 transferInNameRequest;
    TradeRequest2 transferInInfoRequest;
    private TradeRequest2 transferRequest;
    private TradeRequest2 entrustRequest;
    public KeyboardHelper2 keyboardHelper;
    TableRow transferOutRow;
    View divideLine;
    EditText transferOutCodeEdit;
    TextView transferOutNameView;
    TextView transferOutFundNameView;
    EditText transferInCodeEdit;
    TextView transferInNameView;
    TextView balanceView;
    EditText amountEdit;
    private Button submitButton;
    /**
     * lastInCode and lastAmount keep the target code and amount of the last submitEntrust, so a
     * confirmed server warning can resend with the same amount after the field was cleared.
     */
    private String lastInCode;
    private String lastAmount;
    LofFundDialog verifyDialog;
    private View rootView;
    private TextView allAmountView;
    private ImageView gotoImageView;
    TradeRequest2 transferOutNameRequest;
    TradeRequest2 transferOutInfoRequest;
    String outCode;
    String inCode;
    /**
     * Id of the last request sent, or -1 when none is awaited; only the latest send is tracked,
     * and netException and handleTimeout read it to choose their message.
     */
    int pendingRequestId;
    /**
     * Set from field 6003 of the source-fund info reply and sent again as 6003 in submitEntrust;
     * cleared whenever the source code is not six digits.
     */
    String bizType;
    /**
     * Filled from field 1115 of the target-name reply and passed to submitEvaluation in the LOF
     * confirmation path.
     */
    String feeText;
    /**
     * Sent as field 1396 with each order; it starts at 1, goes up by one for each server warning
     * the user confirms, and is reset to 1 whenever a code field loses its full six digits.
     */
    int retryCount;
    private TradeRequest2 initRequest;
    private String initialAmount;

    /**
     * pendingRequestId -1 means nothing is outstanding, and retryCount 1 marks a first submission.
     */
    public FundTransferNew() {
        outCode = "";
        inCode = "";
        pendingRequestId = -1;
        bizType = "";
        feeText = "";
        retryCount = 1;
        initRequest = null;
        initialAmount = "0";
    }

    @Override
    public View onCreateView(LayoutInflater viewLayoutInflater, ViewGroup viewRoot, Bundle mainState) {
         // Views are looked up from this layout, and the listeners below close over these fields,
         // so the lookups must come before any of them can fire.
         rootView = viewLayoutInflater.inflate(R.layout.trade_fundtransfer_new, viewRoot, false);
        // 所有
        allAmountView = (TextView) rootView.findViewById(R.id.tv_all);
        allAmountView.setOnClickListener(new android.view.View.OnClickListener() {
            public final void onClick(View v) {
                // Copies the shown balance into the amount field; a balance of "1500.00" gives an
                // amount of "1500.00" with the cursor at position 7, while an empty or "--"
                // balance gives "0".
                String balance = balanceView.getText().toString();
                amountEdit.requestFocus();
                if (balance.isEmpty() || "--".equals(balance)) {
                    amountEdit.setText("0");
                    amountEdit.setSelection(1);
                } else {
                    amountEdit.setText(balance);
                    amountEdit.setSelection(balance.length());
                }
            }
        });
        // 转出转入基金
        gotoImageView = (ImageView) rootView.findViewById(R.id.img_goto);
        gotoImageView.setOnClickListener(new android.view.View.OnClickListener() {
            public final void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Opens FundFragmentActivity with request code 1 and these extras;
                // onActivityResult takes a code from a reply whose result code is 2.
                bundle.putInt("id_Mark", 8);
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", "可转换基金");
                intent.putExtras(bundle);
                intent.setClass(getActivity(), FundFragmentActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        transferOutRow = (TableRow) rootView.findViewById(R.id.row_transferOut);
        divideLine = rootView.findViewById(R.id.divide_line);
        transferOutCodeEdit = (EditText) rootView.findViewById(R.id.fe_tx1);
        transferOutNameView = (TextView) rootView.findViewById(R.id.fe_name2);
        transferOutFundNameView = (TextView) rootView.findViewById(R.id.fe_name3);
        transferInCodeEdit = (EditText) rootView.findViewById(R.id.fe_tx4);
        transferInNameView = (TextView) rootView.findViewById(R.id.fe_name5);
        balanceView = (TextView) rootView.findViewById(R.id.fe_tx6);
        amountEdit = (EditText) rootView.findViewById(R.id.fe_tx7);

        // The balance is only ever written by the query replies, so it cannot take focus.
        balanceView.setFocusable(false);
        transferOutCodeEdit.addTextChangedListener(new TextWatcher() {
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a complete six-character code starts a lookup; any other length, including
                // clearing the field in resetForm, runs the reset branch below.
                if (s.length() == 6) {
                    String code = s.toString();
                    outCode = code;
                    // inCode also takes the source code, and submitTransfer and submitEntrust
                    // later send it as the fund being converted out of.
                    inCode = code;
                    // New interface: request 12692, whose reply is handled as
                    // transferOutInfoRequest and then chains into queryAvailableShares. Old
                    // interface: request 11916, whose reply chains into queryBalance.
                    if (AppConfig.isSupportFundNewInterface()) {
                        if (TradeSession.isLoggedIn()) {
                                pendingRequestId = 12692;
                                TradeResult tradeResult= TradeSession.createRequest("12692").put("1206",0).put("1277",1).put("6002",outCode).put("2315","2");
                                Packet2[] pks={new Packet2(tradeResult.toBytes())};
                                transferOutInfoRequest=new TradeRequest2(pks);
                                registRequestListener(transferOutInfoRequest);
                                sendRequest(transferOutInfoRequest,true);
                            }
                        return;
                    }
                    if (TradeSession.isLoggedIn()) {
                        pendingRequestId = 11916;
                        TradeResult tradeResult= TradeSession.createRequest("11916").put("1090",outCode).put("1206","0").put("1277","1");
                        Packet2[] pks={new Packet2(tradeResult.toBytes())};
                        transferOutNameRequest=new TradeRequest2(pks);
                        registRequestListener(transferOutNameRequest);
                        sendRequest(transferOutNameRequest,true);
                    }
                    return;
                }
                // A changed source fund invalidates any appropriateness state, the business type,
                // the shown names and balance, and restarts the retry counter at 1.
                AppropriatenessManager.getInstance().reset();
                bizType = "";
                transferOutRow.setVisibility(View.GONE);
                divideLine.setVisibility(View.GONE);
                transferOutNameView.setText("");
                transferOutFundNameView.setText("");
                balanceView.setText("");
                retryCount = 1;
            }

            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public final void afterTextChanged(Editable s) {
            }
        });
        transferInCodeEdit.addTextChangedListener(new TextWatcher() {
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same six-character rule as the source field; the lookup only fills in the target
                // fund name, and a shorter code clears it.
                if (s.length() == 6) {
                    String code = s.toString();
                    outCode = code;
                    if (AppConfig.isSupportFundNewInterface()) {
                        if (TradeSession.isLoggedIn()) {
                                pendingRequestId = 12692;
                                TradeResult tradeResult = TradeSession.createRequest("12692").put("1206", 0).put("1277", 1).put("6002", outCode).put("2315", "2");
                                Packet2[] pks = {new Packet2(tradeResult.toBytes())};
                                transferInInfoRequest = new TradeRequest2(pks);
                                registRequestListener(transferInInfoRequest);
                                sendRequest(transferInInfoRequest, true);
                            }
                        return;
                    }
                    if(TradeSession.isLoggedIn()){
                    pendingRequestId=11916;
                        TradeResult tradeResult= TradeSession.createRequest("11916").put("1090",outCode).put("1206","0").put("1277","1");
                        Packet2[] pks={new Packet2(tradeResult.toBytes())};
                       transferInNameRequest=new TradeRequest2(pks);
                        registRequestListener(transferInNameRequest);
                        sendRequest(transferInNameRequest,true);
                    }
                    return;
                }
                transferInNameView.setText("");
                retryCount = 1;
            }

            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public final void afterTextChanged(Editable s) {
            }
        });
        this.amountEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The unspecified IME action hides the system keyboard and consumes the event.
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });
        this.submitButton = (Button) rootView.findViewById(R.id.fe_btn);
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                String outFundCode = FundTransferNew.this.transferOutCodeEdit.getText().toString();
                String inFundCode = FundTransferNew.this.transferInCodeEdit.getText().toString();
                String amount = FundTransferNew.this.amountEdit.getText().toString();
                // Checks run in order and stop at the first failure: source code present, source
                // code six digits, target code present, target code six digits, amount present;
                // the amount itself is not checked for a value.
                if (outFundCode.length() == 0) {
                    showAlert("　　转出基金代码必须填写。");
                } else if (outFundCode.length() != 6) {
                    showAlert("　　转出基金代码必须为完整的6位。");
                } else if (inFundCode.length() == 0) {
                    showAlert("　　转入基金代码必须填写。");
                } else if (inFundCode.length() != 6) {
                    showAlert("　　转入基金代码必须为完整的6位。");
                } else if (amount.length() == 0) {
                    showAlert("　　转换份额必须填写。");
                } else {
                    // Builds the confirmation table from the current field texts; the order is
                    // only sent from the confirm button's listener.
                    DialogModel model = DialogModel.create();
                    model.add("操作类别:", "基金转换");
                    model.add("转出代码:", FundTransferNew.this.transferOutCodeEdit.getText().toString());
                    model.add("基金名称:", FundTransferNew.this.transferOutFundNameView.getText().toString());
                    model.add("转入代码:", FundTransferNew.this.transferInCodeEdit.getText().toString());
                    model.add("基金名称:", FundTransferNew.this.transferInNameView.getText().toString());
                    model.add("转换份额:", FundTransferNew.this.amountEdit.getText().toString());

                    BaseDialog _storeTransferDialog = new BaseDialog();
                    _storeTransferDialog.setTitle("基金转换提示");
                    _storeTransferDialog.setListItems(model.getTableList());
                    _storeTransferDialog.content = "是否转换?";
                    _storeTransferDialog.setConfirmButton(FundTransferNew.this.getString(R.string.confirm), new BaseDialog.DialogListener() {

                        public final void onListener() {
                            // New interface: with the new appropriateness flow the check starts on
                            // the target code, and its success callback calls submitEntrust;
                            // without it the entrust goes out at once with no verify code.
                            if (AppConfig.isSupportFundNewInterface()) {
                                if (AppConfig.isNewAppropriateness()) {
                                    // With this flag the risk notice JSON is downloaded first, and
                                    // the appropriateness check only starts after the user accepts
                                    // that notice in handleResponse.
                                    if (AppConfig.getFlag() == 8675) {
                                        downloadFundJson(null);
                                        return;
                                    }

                                    //适当性
                                    AppropriatenessManager.getInstance().begin(FundTransferNew.this.getActivity(),
                                            FundTransferNew.this,
                                            FundTransferNew.this.transferInCodeEdit.getText().toString(),
                                            null,
                                            null,
                                            "2",
                                            "6",
                                            "0");

                                } else {
                                    submitEntrust(null);
                                }
                                return;
                            }
                            // Old interface with LOF details: the user first confirms in
                            // LofFundDialog, then the evaluation is recorded with feeText and the
                            // check runs with extra value "1"; otherwise the check runs with no
                            // extra value.
                            if (AppConfig.isSupportLofFundDetails()) {
                                if (verifyDialog == null) {
                                    verifyDialog = new LofFundDialog(getActivity());
                                }
                                String defaultName = transferInNameView.getText().toString();
                                String defaultCode = transferInCodeEdit.getText().toString();
                                verifyDialog.show(defaultName, defaultCode, new BaseDialog.DialogListener() {
                                    public void onListener() {
                                        AppropriatenessManager.getInstance().submitEvaluation(transferInCodeEdit.getText().toString(),
                                                transferInNameView.getText().toString(), "2", "6", feeText,
                                                TradeConstants.value1, TradeConstants.clientName);
                                        checkAppropriateness("1");
                                    }
                                });
                            } else {
                                checkAppropriateness(null);
                            }
                        }
                    });
                    _storeTransferDialog.setCancelButton(FundTransferNew.this.getString(R.string.cancel), null);
                    _storeTransferDialog.showIfAttached(FundTransferNew.this.getActivity());
                }
            }
        });



        // Only under this flag an init query 12796 is sent, and FundEntrustNew.sFinishFlag is
        // reset; its reply is handled in the initRequest branch of handleResponse.
        if (AppConfig.getFlag() == 8647) {
            FundEntrustNew.sFinishFlag = 0;
            TradeResult tradeResult = TradeSession.createRequest("12796");
            tradeResult.put("1026", "3");
            Packet2[] packets = new Packet2[]{new Packet2(tradeResult.toBytes())};
            this.initRequest = new TradeRequest2(packets);
            registRequestListener(this.initRequest);
            sendRequest(this.initRequest, true);
        }
        // Both code fields take input from KeyboardHelper2 instead of the system keyboard, which
        // starts bound to the source field and hidden.
        disableSoftInput(this.transferOutCodeEdit);
        this.keyboardHelper = new KeyboardHelper2(getActivity(), getActivity(), this.transferOutCodeEdit, null);
        this.keyboardHelper.hideKeyboard();
        this.transferOutCodeEdit.setOnTouchListener(new View.OnTouchListener() {
            public final boolean onTouch(View v, MotionEvent event) {
                FundTransferNew.this.keyboardHelper.showKeyboard();
                FundTransferNew.this.keyboardHelper.setEditText(FundTransferNew.this.transferOutCodeEdit);
                FundTransferNew.this.transferOutCodeEdit.requestFocus();
                // The touch is consumed (true), so the field never gets the default touch
                // handling; the helper is moved to this field and the key under the touch position
                // is selected.
                FundTransferNew.this.keyboardHelper.selectKeyAtX(event.getX());
                return true;
            }
        });
        // On focus the helper is rebound to this field and its done key just hides it; losing
        // focus hides it as well.
        this.transferOutCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public final void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    FundTransferNew.this.keyboardHelper.setEditText(FundTransferNew.this.transferOutCodeEdit);
                    FundTransferNew.this.keyboardHelper.showKeyboard();
                    FundTransferNew.this.keyboardHelper.doneListener = new KeyboardHelper2.InputHelperListener() {
                        public void onDone() {
                            FundTransferNew.this.keyboardHelper.hideKeyboard();
                        }
                    };
                    return;
                }
                FundTransferNew.this.keyboardHelper.hideKeyboard();
            }
        });
        disableSoftInput(this.transferInCodeEdit);
        this.transferInCodeEdit.setOnTouchListener(new View.OnTouchListener() {
            public final boolean onTouch(View v, MotionEvent event) {
                FundTransferNew.this.keyboardHelper.showKeyboard();
                FundTransferNew.this.keyboardHelper.setEditText(FundTransferNew.this.transferInCodeEdit);
                FundTransferNew.this.transferInCodeEdit.requestFocus();
                FundTransferNew.this.keyboardHelper.selectKeyAtX(event.getX());
                return true;
            }
        });
        this.transferInCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public final void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    FundTransferNew.this.keyboardHelper.setEditText(FundTransferNew.this.transferInCodeEdit);
                    FundTransferNew.this.keyboardHelper.showKeyboard();
                    FundTransferNew.this.keyboardHelper.doneListener = new KeyboardHelper2.InputHelperListener() {
                        public void onDone() {
                            FundTransferNew.this.keyboardHelper.hideKeyboard();
                        }
                    };
                    return;
                }
                FundTransferNew.this.keyboardHelper.hideKeyboard();
            }
        });
        // A code passed in as "outcode" is put into the source field, which fires its watcher and
        // starts the same lookup as typing it.
        Bundle bdl=getArguments();
        if (bdl!=null){
            String code=bdl.getString("outcode");
            if(!TextUtils.isEmpty(code)){
                transferOutCodeEdit.setText(code);
                transferOutCodeEdit.setSelection(code.length());
            }
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the appropriateness flow left this screen and is waiting to come back, proceed
        // resumes it once this fragment is visible again, but only if the manager is still bound
        // to this fragment.
        if(AppConfig.isNewAppropriateness()&&
                AppropriatenessManager.getInstance().isBoundTo(this)){
            if(AppropriatenessManager.getInstance().waitingForReturn){
                AppropriatenessManager.getInstance().proceed();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 carries the picked code under "code"; writing it into the source field
        // fires the watcher and runs the usual lookup.
        if (resultCode == 2) {
            String code = data.getExtras().getString("code");
            if (code != null) {
                this.transferOutCodeEdit.setText(code);
                this.transferOutCodeEdit.setSelection(code.length());
            }
        }
    }

    private void disableSoftInput(EditText editText) {
        // On API 10 and below, TYPE_NULL stops the system keyboard. Later versions set the
        // window soft-input state to always hidden and switch off setShowSoftInputOnFocus (setSoftInputShownOnFocus
        // before API 16) through reflection.
        // If the reflection fails it is logged, and the field keeps its default keyboard behavior.
        if (Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(InputType.TYPE_NULL);
            return;
        }
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        try {
            Method method = EditText.class.getMethod(Build.VERSION.SDK_INT >= 16 ? "setShowSoftInputOnFocus" : "setSoftInputShownOnFocus", new Class[]{Boolean.TYPE});
            method.setAccessible(true);
            method.invoke(editText, new Object[]{Boolean.valueOf(false)});
        } catch (Exception e) {
            Functions.logError();
        }
    }

    /**
     * True only when a helper exists and its keyboard is showing; before onCreateView sets it up
     * the answer is false.
     */
    public final boolean isKeyboardActive() {
        return this.keyboardHelper != null && this.keyboardHelper.isShowing();
    }

    @Override
    public final void handleBackPressed() {
        if (isKeyboardActive()) {
            this.keyboardHelper.hideKeyboard();
        } else {
            super.handleBackPressed();
        }
    }

    private void clearAmount() {
        this.amountEdit.setText("");
    }

    /**
     * Emptying the source code field also fires its watcher with length 0, which resets
     * appropriateness and retryCount; bizType and feeText are cleared here directly.
     */
    private void resetForm() {
        this.transferOutCodeEdit.setText("");
        this.transferOutNameView.setText("");
        this.transferOutRow.setVisibility(View.GONE);
        this.divideLine.setVisibility(View.GONE);
        this.transferOutFundNameView.setText("");
        this.transferInCodeEdit.setText("");
        this.transferInNameView.setText("");
        this.balanceView.setText("");
        this.amountEdit.setText("");
        this.bizType = "";
        this.feeText = "";
    }

    /**
     * Forgets the inputs kept for resending a warned entrust once that order has finished or
     * failed.
     */
    private void clearLastInput() {
        this.lastInCode = "";
        this.lastAmount = "";
    }

    /**
     * Old-interface balance query 11906 keyed on outCode; the reply writes field 1098 into the
     * balance view, or "0" when there is no row or the reply fails.
     */
    private void queryBalance() {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        pendingRequestId = 11906;
        TradeResult tradeResult = TradeSession.createRequest("11906").put("1090", outCode).put("1206", "0").put("1277", "1");
        Packet2[] packets = new Packet2[]{new Packet2(tradeResult.toBytes())};
        this.queryBalanceRequest = new TradeRequest2(packets);
        registRequestListener(this.queryBalanceRequest);
        sendRequest(this.queryBalanceRequest, true);
    }

    /**
     * The extraValue is stored on the request so the notice's confirm handler can pass it on to
     * AppropriatenessManager after the reply arrives.
     */
    private void downloadFundJson(String extraValue) {
        jsonRequest = new ParamRequest();
        jsonRequest.path = "https://fund-info.example:8411/api/downloadJsonByName/8675.json";
        jsonRequest.setListener(this);
        jsonRequest.data = extraValue;
        sendRequest(jsonRequest);
    }

    // Runs the appropriateness check before an old-interface transfer, or submits directly.
    private void checkAppropriateness(String extraValue) {
        if (AppConfig.isNewAppropriateness()) {
            if (AppConfig.getFlag() == 8675) {
                downloadFundJson(extraValue);
                return;
            }
            //适当性
            AppropriatenessManager.getInstance().begin(getActivity(),
                    this,
                    transferInCodeEdit.getText().toString(),
                    null,
                    null,
                    "2",
                    "6",
                    "0");
            // extraValue is set on the manager after begin, so it is in place when the check's
            // callbacks run.
            AppropriatenessManager.getInstance().extraValue = extraValue;
            return;
        }
        submitTransfer(null);
    }

    /**
     * New-interface counterpart of queryBalance (request 12696, sent after the source info reply);
     * its reply fills the balance view from field 1098 in the same way.
     */
    private void queryAvailableShares() {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        pendingRequestId = 12696;
        TradeResult tradeResult = TradeSession.createRequest("12696").put("6002", outCode).put("1206", "0").put("1277", "1").put("2315", "2");
        Packet2[] packets = new Packet2[]{new Packet2(tradeResult.toBytes())};
        this.availableSharesRequest = new TradeRequest2(packets);
        registRequestListener(this.availableSharesRequest);
        sendRequest(this.availableSharesRequest, true);
    }

    /**
     * Old-interface conversion order 11904; the same amount text is sent in both 1093 and 1092,
     * retryCount goes in 1396, and a verify code, when given, goes in 6225.
     */
    private void submitTransfer(String verifyCode) {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        pendingRequestId = 11904;
        TradeResult tradeResult = TradeSession.createRequest("11904").put("1090", inCode).put("1095", transferInCodeEdit.getText().toString()).put("1396", "1").put("1515", "0").put("1093", amountEdit.getText().toString()).put("1092", amountEdit.getText().toString());
        if (verifyCode != null) {
            tradeResult.put("6225", verifyCode);
        }
        Packet2[] packets = new Packet2[]{new Packet2(tradeResult.toBytes())};
        this.transferRequest = new TradeRequest2(packets);
        // The built TradeResult is kept on the request so a server warning can resend it with only
        // 1515 and 1396 changed.
        this.transferRequest.data = tradeResult;
        registRequestListener(this.transferRequest);
        sendRequest(this.transferRequest, true);
        // The amount field is cleared right after sending, before any reply.
        clearAmount();
    }

    /**
     * New-interface conversion order 12866, sending the source code, bizType, target code, amount
     * and retryCount.
     */
    private void submitEntrust(String verifyCode) {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        pendingRequestId = 12866;
        // The target code and amount are kept before clearAmount empties the field, so the
        // warning-confirm path can put the amount back and resend.
        lastInCode = transferInCodeEdit.getText().toString();
        lastAmount = amountEdit.getText().toString();
        TradeResult tradeResult = TradeSession.createRequest("12866").put("6002", inCode).put("6003", bizType).put("6067", lastInCode).put("1040", lastAmount).put("1396", retryCount).put("2315", "2");
        if (verifyCode != null) {
            tradeResult.put("6225", verifyCode);
        }
        Packet2[] packets = new Packet2[]{new Packet2(tradeResult.toBytes())};
        this.entrustRequest = new TradeRequest2(packets);
        this.entrustRequest.data = tradeResult;
        registRequestListener(this.entrustRequest);
        sendRequest(this.entrustRequest, true);
        clearAmount();
    }


    @Override
    public void handleResponse(final RequestHandle requestBase, Response response) {
        super.handleResponse(requestBase, response);
        // The risk notice reply is raw bytes, decoded with the platform charset; the first array
        // element's data.fxts[0] gives flag_id as the dialog title and info as its text.
        if (requestBase == jsonRequest) {
            byte[] bytes=((RawResponse) response).data;
            String json=new String(bytes);
            try {
                JSONArray jsonArray = new JSONArray(json);
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                JSONObject dataObject = jsonObject.getJSONObject("data");
                JSONArray fxsArray = dataObject.getJSONArray("fxts");
                JSONObject fxsObj = fxsArray.getJSONObject(0);
                String flagId = fxsObj.getString("flag_id");
                String info = fxsObj.getString("info");
                AgreementDialog agreementDialog = new AgreementDialog();
                agreementDialog.setTitle(flagId);
                agreementDialog.content = info;
                agreementDialog.setConfirmButton("确定", new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        //重设extraValue值
                        AppropriatenessManager.getInstance().begin(FundTransferNew.this.getActivity(),
                                FundTransferNew.this,
                                FundTransferNew.this.transferInCodeEdit.getText().toString(),
                                null,
                                null,
                                "2",
                                "6",
                                "0");
                        // Accepting the notice starts the appropriateness check and hands it the
                        // extraValue that downloadFundJson stored on the request.
                        AppropriatenessManager.getInstance().extraValue = (String)requestBase.getData();
                    }
                });
                agreementDialog.setCancelButton("取消", new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        // Declining the notice drops the whole form, so the order is not sent.
                        resetForm();
                    }
                });
                agreementDialog.showIfAttached(FundTransferNew.this.getActivity());
            } catch (Exception e) {
                Functions.logError();
            }
            return;
        }

        Packet2 pk = ((TradeResponse2) response).packet;

        // Trade replies without a packet are ignored and leave pendingRequestId as it was.
        if (pk == null) {
            return;
        }
        pendingRequestId = -1;
        // Init reply: on failure the field 21009 message is shown; on success field 1863 is stored
        // in FundMenu.riskCategory, and the value "0" shows a warning that cannot be dismissed.
        if (requestBase == initRequest) {
            if (Packet2.checkConnected(pk, getActivity())) {
                TradeResult result = TradeResult.parse(pk.payload);
                if (!result.isOk()) {
                    // On a failed init query the message is shown as a centered toast and no risk
                    // dialog follows.
                    Toast toast = Toast.makeText(getActivity(), result.getField("21009"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                FundMenu.riskCategory = result.getString(0, "1863");
                // Confirming starts the risk evaluation screen; cancelling closes the whole
                // activity.
                if (FundMenu.riskCategory != null && FundMenu.riskCategory.equals("0")) {
                    String content = result.getString(0, "1208");
                    BaseDialog dialog = new BaseDialog();
                    dialog.setTitle(getString(R.string.warn));
                    dialog.content = content;
                    dialog.setConfirmButton(getResources().getString(R.string.confirm), new BaseDialog.DialogListener() {
                        public void onListener() {
                            TradeSession.startRiskEvaluation(getActivity(), 2);
                        }
                    });
                    dialog.setCancelButton(getResources().getString(R.string.cancel), new BaseDialog.DialogListener() {

                        public void onListener() {
                            getActivity().finish();
                        }
                    });
                    dialog.setCancelable(false);
                    dialog.showIfAttached(getActivity());
                }
            }
        } else if (requestBase == transferOutNameRequest) {
            TradeResult result = TradeResult.parse(pk.payload);
            if (result.isOk() && result.getRowCount() > 0) {
                this.transferOutRow.setVisibility(View.VISIBLE);
                this.divideLine.setVisibility(View.VISIBLE);
                this.transferOutNameView.setText(result.getString(0, "1089"));
                this.transferOutFundNameView.setText(result.getString(0, "1091"));
            } else {
                this.transferOutRow.setVisibility(View.GONE);
                this.divideLine.setVisibility(View.GONE);
            }
            queryBalance();
        } else if (requestBase == this.queryBalanceRequest) {
            TradeResult result = TradeResult.parse(pk.payload);
            if (result.isOk() && result.getRowCount() > 0) {
                this.balanceView.setText(result.getString(0, "1098"));
            } else {
                this.balanceView.setText("0");
            }
        }
        if (requestBase == this.transferInNameRequest) {
            TradeResult result = TradeResult.parse(pk.payload);
            if (result.isOk() && result.getRowCount() > 0) {
                this.transferInNameView.setText(result.getString(0, "1091"));
                // The fee text is only replaced when the reply has a row, so a failed lookup keeps
                // the previous value.
                this.feeText = Functions.nullToEmpty(result.getString(0, "1115"));
            }
            return;
        }
        // A successful old-interface order whose field 1396 equals 1 is a warning that needs
        // confirming; any other value, or an exception while reading it, falls through to the
        // result dialog.
        if (requestBase == this.transferRequest) {
            TradeResult result = TradeResult.parse(pk.payload);
            if (result.isOk()) {
                try {
                    String warnMsg = result.getString(0, "1208");
                    if (result.getInt(0, "1396") == 1) {
                        BaseDialog dialog = new BaseDialog();
                        dialog.setTitle(getString(R.string.tishixinxi));
                        if (warnMsg == null) {
                            warnMsg = "";
                        }
                        dialog.content = warnMsg;
                        dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
                            public void onListener() {
                                FundTransferNew fundTransferNew = FundTransferNew.this;
                                // Confirming raises retryCount, so after a first send with 1396=1
                                // the resend carries 1396=2 on the same stored request data.
                                fundTransferNew.retryCount++;
                                TradeResult tradeResult = (TradeResult) transferRequest.data;
                                if (TradeSession.isLoggedIn()) {
                                    FundTransferNew.this.pendingRequestId = 11904;
                                    tradeResult.put("1515", "0").put("1396", retryCount);
                                    Packet2[] packets = new Packet2[]{new Packet2(tradeResult.toBytes())};
                                    FundTransferNew.this.transferRequest = new TradeRequest2(packets);
                                    FundTransferNew.this.transferRequest.data = tradeResult;
                                    FundTransferNew.this.registRequestListener(transferRequest);
                                    FundTransferNew.this.sendRequest(transferRequest, true);
                                    clearAmount();
                                }
                            }
                        });
                        dialog.setCancelButton(getString(R.string.cancel), new BaseDialog.DialogListener() {
                            public void onListener() {
                            }
                        });
                        dialog.showIfAttached(getActivity());
                        return;
                    }
                } catch (Exception e) {
                }
                // Success and failure both clear the kept inputs and then reset the form; the
                // warning path returned earlier and keeps everything.
                clearLastInput();
                showResultDialog(result.getString(0, "1208"), true);
            } else {
                clearLastInput();
                showAlert(result.getField("21009"));
            }
            resetForm();
            return;
        }
        // New-interface source info: a row fills both name views from fields 2364 and 2363 and
        // sets bizType from 6003; the available-shares query always follows.
        if (requestBase == this.transferOutInfoRequest) {
            TradeResult result = TradeResult.parse(pk.payload);
            if (result.isOk() && result.getRowCount() > 0) {
                this.transferOutNameView.setText(Functions.nullToEmpty(result.getString(0, "2364")));
                this.transferOutFundNameView.setText(Functions.nullToEmpty(result.getString(0, "2363")));
                this.bizType = Functions.nullToEmpty(result.getString(0, "6003"));
            }
            queryAvailableShares();
            return;
        }
        if (requestBase == this.queryBalanceRequest) {
            TradeResult result = TradeResult.parse(pk.payload);
            if (result.isOk() && result.getRowCount() > 0) {
                this.balanceView.setText(result.getString(0, "1098"));
                return;
            }
            this.balanceView.setText("0");
            return;
        }
        // Available-shares reply: field 1098 from the first row becomes the balance, or "0" when
        // the reply fails or has no row.
        if (requestBase == this.availableSharesRequest) {
            TradeResult tradeResult = TradeResult.parse(pk.payload);
            if (tradeResult.isOk() && tradeResult.getRowCount() > 0) {
                this.balanceView.setText(tradeResult.getString(0, "1098"));
                return;
            }
            this.balanceView.setText("0");
            return;
        }
        // New-interface target lookup only sets the target name from field 2363; feeText stays as
        // it was.
        if (requestBase == this.transferInInfoRequest) {
            TradeResult tradeResult = TradeResult.parse(pk.payload);
            if (tradeResult.isOk() && tradeResult.getRowCount() > 0) {
                this.transferInNameView.setText(Functions.nullToEmpty(tradeResult.getString(0, "2363")));
            }
            return;
        }
        // For a successful entrust a non-null field 1208 is a warning to confirm; when it is null
        // the contract number from field 1042 is shown.
        if (requestBase == this.entrustRequest) {
            TradeResult tradeResult = TradeResult.parse(pk.payload);
            if (tradeResult.isOk()) {
                try {
                    String warnMsg = tradeResult.getString(0, "1208");
                    String code = Functions.nullToEmpty(tradeResult.getString(0, "1042"));

                    if (warnMsg != null) {
                        BaseDialog _reTransferDialog = new BaseDialog();
                        _reTransferDialog.setTitle(FundTransferNew.this.getString(R.string.tishixinxi));
                        _reTransferDialog.content = warnMsg;
                        _reTransferDialog.setConfirmButton(FundTransferNew.this.getString(R.string.confirm), new BaseDialog.DialogListener() {

                            public final void onListener() {
                                FundTransferNew.this.retryCount++;
                                // lastAmount is written back into the amount field because
                                // submitEntrust reads the amount from that field.
                                amountEdit.setText(lastAmount);
                                submitEntrust(null);
                                clearAmount();
                            }
                        });
                        _reTransferDialog.setCancelButton(FundTransferNew.this.getString(R.string.cancel), new BaseDialog.DialogListener() {

                            public final void onListener() {
                            }
                        });
                        _reTransferDialog.showIfAttached(FundTransferNew.this.getActivity());
                        return;
                    } else {
                        // The success dialog also resets the form when confirmed, but resetForm
                        // below already runs right away.
                        clearLastInput();
                        showResultDialog("委托请求提交成功。合同号为：" + code, true);
                    }
                } catch (Exception e) {
                }
            } else {
                clearLastInput();
                showAlert(tradeResult.getField("21009"));
            }
            // Runs for both success and failure.
            resetForm();
        }
    }

    @Override
    public void netException(RequestHandle requestBase, Exception e) {
        getLoadingDialog().dismiss();
        // Lookup failures ask the user to check the network; order failures (11904, 12866) tell
        // them to look up the order, since it may have been accepted.
        switch (this.pendingRequestId) {

            case 11906:
            case 11916:
            case 12692:
            case 12696:
                showErrorOnUiThread("网络中断，请设置网络连接");
                break;
            case 11904:
                showErrorOnUiThread("请求超时，请查看委托查询，确认是否成功提交 ");
                break;
            case 12866:
                showErrorOnUiThread("请求超时，请查看委托查询，确认是否成功提交 ");
                break;
        }
        // Cleared afterwards so a later error is not matched to this request.
        this.pendingRequestId = -1;
    }

    @Override
    public void handleTimeout(RequestHandle requestBase) {
        getLoadingDialog().dismiss();
        switch (this.pendingRequestId) {

            case 11906:
            case 11916:
            case 12692:
            case 12696:
                showErrorOnUiThread("网络中断，请设置网络连接");
                break;
            case 11904:
                showErrorOnUiThread("请求超时，请查看委托查询，确认是否成功提交 ");
                break;
            case 12866:
                showErrorOnUiThread("请求超时，请查看委托查询，确认是否成功提交 ");
                break;
        }
        this.pendingRequestId = -1;
    }

    /**
     * Posts the alert to the UI thread, so the dialog is built there whichever thread the failure
     * callback came on.
     */
    private void showErrorOnUiThread(final String errorMessage) {
        getActivity().runOnUiThread(new Runnable() {
            public final void run() {
                showAlert(errorMessage);
            }
        });
    }

    @Override
    public final void setActivityCallback(LookFace screenBase) {
        if (screenBase != null && screenBase != this.activityCallback) {
            this.activityCallback = screenBase;
        }
    }

    @Override
    public final void showMessage(String msg) {
        if (msg != null) {
            showAlert(msg);
        }
        resetForm();
    }

    @Override
    public final void onFailure() {
        showAlert("网络或接口异常，适当性检查中断");
    }

    @Override
    public final void onSuccess(String extraValue) {
        if (AppConfig.isSupportFundNewInterface()) {
            submitEntrust(extraValue);
        } else {
            submitTransfer(extraValue);
        }
    }

    /** A message in a plain dialog; unlike showMessage it leaves the form as it is. */
    private void showAlert(String msg) {
        super.showMessage(msg);
    }

    /** The server's answer in a dialog; with clear the form is emptied once it is confirmed. */
    private void showResultDialog(String msg, boolean clear) {
        BaseDialog dialog = new BaseDialog();
        dialog.content = msg;
        dialog.setConfirmButton("确定", clear ? new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                resetForm();
            }
        } : null);
        dialog.showIfAttached(getActivity());
    }
}
