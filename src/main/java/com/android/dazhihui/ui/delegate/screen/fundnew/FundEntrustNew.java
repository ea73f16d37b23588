/*
 * Runs a fund subscription or purchase order screen. The user enters a six-character fund code and
 * an amount, and the activity queries the trading server for the fund's details, then leads the
 * user through confirmation dialogs and an appropriateness check before it sends the order.
 * AppConfig.isSupportFundNewInterface() picks one of two server interfaces: the classic one looks
 * funds up with 11916 and submits with 11900, and the new one uses 12692 and 12694. Every reply
 * arrives in handleResponse, which routes it by comparing the handle with the stored request
 * fields. pendingRequestId, the input snapshot and confirmFlag or confirmCount tie the steps
 * together across dialogs and resends.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.LofFundDialog;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundMenu;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.fundnew.menu.ChargeTypeDialog;
import com.android.dazhihui.ui.delegate.screen.fundnew.menu.MenuItem;
import com.android.dazhihui.ui.delegate.screen.fundnew.menu.MenuItemClickListener;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.ui.widget.AgreementDialog;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.KeyboardHelper2;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PreferenceStore;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own appropriateness listener and header listener.
 * AppropriatenessManager.begin() is given this activity, and its outcome returns through
 * onResultWithMessage, onFailure and showMessage. Many branches switch on AppConfig.getFlag() or
 * getGtFlag(), so one build of the screen behaves differently for different flag values.
 */
public class FundEntrustNew extends DelegateBaseActivity implements AppropriatenessManager.ExtendedListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private Button submitButton;
    /**
     * fundCodeInput is driven by the app's own KeyboardHelper2 rather than the system keyboard.
     * Each edit is seen by the TextWatcher set in init(), which starts a lookup at six characters
     * and resets the screen at any other length.
     */
    EditText fundCodeInput, amountInput;
    /**
     * Holds the available amount. The classic path fills it from row field 1078 of the 11104
     * reply, and the new path fills it from the same field of the 12124 reply. The "all" link
     * copies this text into the amount field.
     */
    private TextView availableView;
    TextView fundNameView;
    TextView netValueView, riskLevelView;
    private TextView holdNumView;
    private LinearLayout detailLayout;
    private ImageView gotoProductImage;
    private DzhHeader header;
    private KeyboardHelper2 keyboardHelper;
    /**
     * Bound only when hasChargeType is true and otherwise stays null. Every use therefore checks
     * hasChargeType or null first. Its enabled state also marks whether charge types were loaded
     * for the current code.
     */
    TextView chargeTypeView;
    private TextView allView;

    /**
     * Set from the quote reply's risk code (field 1323) when that code is non-empty. The watcher
     * does not reset it when the code changes.
     */
    private int riskLevel = -1;
    // 为1时在onResume中关闭本页面
    public static int sFinishFlag = 0;
    /**
     * The last six-character code typed. The hold query and the fee request read it, while
     * submissions use the inputCode snapshot instead.
     */
    private String fundCode = "";
    /**
     * Business code from field 1250 of the 12692 reply. It is cleared when the code field leaves
     * six characters and copied into inputBizCode on a first new-interface submission.
     */
    private String bizCode;
    /**
     * Fund company code from field 1115 of the quote reply, or from field 6003 of the 12692 reply.
     * The account and product checks refuse to run while it is empty.
     */
    String companyCode;
    /**
     * Parallel arrays split from comma-separated reply fields 1255 and 1256. The same index pairs
     * a code with its display name.
     */
    private String[] chargeTypeCodes, chargeTypeNames;
    /**
     * Menu items built from the two arrays for the charge-type dialog. Replies only append to this
     * list, and it is emptied by clearInputs() or when the code field leaves six characters.
     */
    private List<MenuItem> chargeTypes = new ArrayList<>();
    /**
     * The user's pick in the charge-type dialog. When it is null while the charge-type view is
     * enabled, submissions send an empty charge code.
     */
    private MenuItem selectedChargeType;
    /**
     * Round marker for the classic submission: "0" for a first send and "1" for a confirmation
     * resend. Cancelling a server prompt and editing the code both set it back to "0".
     */
    String confirmFlag;
    /**
     * Id of the request most recently sent, or -1 once any reply, network error or timeout
     * arrives. handleTimeout, netException and onKeyDown use it to choose their message. 11900 and
     * 12694 mean an order may be in flight.
     */
    int pendingRequestId;
    /**
     * Set together by applyBusinessType() from screenId. tradeType goes into the 12692 lookup,
     * businessCode into the fee request, and businessSubCode into the new-interface order.
     */
    private String businessCode, tradeType, businessSubCode;
    /**
     * 0 selects subscription and any other value selects purchase. It comes from the intent, from
     * the quote reply's field 1338, or from the product picker's result.
     */
    int screenId;
    /**
     * Code passed in through the intent's "codes" extra. It is typed into the code field at
     * start-up and compared with the quote reply to decide whether the reply's business type
     * replaces screenId.
     */
    private String initialCodes;
    /**
     * New-interface check sent with id 12898 after the confirm dialog. Its reply decides between
     * offering a company account and going on to submit.
     */
    TradeRequest2 openAccountRequest;
    /**
     * Round counter for new-interface submissions. It is sent as field 1396 and must survive the
     * clearInputs() call that follows each send.
     */
    int confirmCount;
    /**
     * Classic-path check sent with id 11924. Its reply decides between offering a company account,
     * showing LofFundDialog, and going on to checkThenSubmit().
     */
    TradeRequest2 productInfoRequest;
    /**
     * Snapshot of the order taken on the first send of either interface. Confirmation resends read
     * it, because the input fields are empty by then.
     */
    private String inputCode, inputAmount, inputBizCode, inputChargeType;
    /**
     * Company name copied from field 1089 when the user agrees to open an account. It is passed
     * on, or "" when null, to the account-opening screen.
     */
    private String companyName;

    /**
     * Each handle is replaced on every send. handleResponse matches replies by identity, so a
     * reply to an earlier request of the same kind matches no branch and is dropped.
     */
    private TradeRequest2 riskRequest, quoteRequest;
    private TradeRequest2 fundInfoRequest, stockQueryRequest, feeRequest;
    private TradeRequest2 submitRequest, submitFundRequest, holdRequest;
    /**
     * Created on first use and then reused for every later product-info reply.
     */
    private LofFundDialog helper;
    /**
     * False for two particular flag values set in init(). In that case the charge-type row is
     * hidden and no charge code field (1255) is sent.
     */
    private boolean hasChargeType = true;

    /**
     * Gives the fields their starting round state: no request pending, first confirmation round,
     * classic flag "0", and an empty sub-code until applyBusinessType() runs.
     */
    public FundEntrustNew() {
        pendingRequestId = -1;
        confirmCount = 1;
        businessSubCode = "";
        this.riskRequest = null;
        confirmFlag = "0";
    }

    /**
     * Builds the screen, wires the listeners and applies the buy or subscribe mode. It then types
     * any passed-in code, which starts the first lookup, and for one flag value starts a
     * risk-category query.
     */
    @Override
    public void init(final Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // With no extras, screenId stays 0, so the screen opens in subscription mode, and
        // initialCodes stays null.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.screenId = extras.getInt("screenId");
            this.initialCodes = extras.getString("codes");
        }
        // Both flag checks must run before setContentView and the charge-row setup below, which
        // read hasChargeType to decide whether to bind chargeTypeView at all.
        if (AppConfig.getGtFlag() == 10) {
            hasChargeType = false;
        }

        if (AppConfig.getFlag() == 8634) {
            hasChargeType = false;
        }
        this.setContentView(R.layout.trade_fundentrust_new);
        this.findViewById(R.id.fe_name2);
        this.header = (DzhHeader) this.findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        this.fundCodeInput = (EditText) this.findViewById(R.id.fe_tx1);
        this.amountInput = (EditText) this.findViewById(R.id.fe_tx2);
        this.availableView = (TextView) this.findViewById(R.id.fe_tx3);
        this.fundNameView = (TextView) this.findViewById(R.id.fe_tx4);
        this.netValueView = (TextView) this.findViewById(R.id.tv_value);
        this.riskLevelView = (TextView) this.findViewById(R.id.tv_level);
        this.holdNumView = (TextView) this.findViewById(R.id.tv_holdnum);
        this.detailLayout = (LinearLayout) this.findViewById(R.id.ll_detail);
        (this.gotoProductImage = (ImageView)this.findViewById(R.id.img_goto_product)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // Request code 1 pairs with onActivityResult, which acts only on that code
                // together with result code 2.
                final Intent intent = new Intent(FundEntrustNew.this, FundProductInfoActivity.class);
                intent.putExtra("flag", true);
                FundEntrustNew.this.startActivityForResult(intent, 1);
            }
        });
        this.allView = (TextView) this.findViewById(R.id.tv_all);
        this.allView.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // Copies the displayed available amount into the amount field and puts the cursor
                // at its end. When nothing is shown, or the placeholder "--" is shown, it enters
                // "0" instead.
                final String available = FundEntrustNew.this.availableView.getText().toString();
                FundEntrustNew.this.amountInput.requestFocus();
                if (available.isEmpty() || "--".equals(available)) {
                    FundEntrustNew.this.amountInput.setText("0");
                    FundEntrustNew.this.amountInput.setSelection(1);
                    return;
                }
                FundEntrustNew.this.amountInput.setText(available);
                FundEntrustNew.this.amountInput.setSelection(available.length());
            }
        });
        final TableRow uiCanUseMoney = (TableRow) this.findViewById(R.id.tab_canUseMoney);
        final TableRow uiChargeLayout = (TableRow) this.findViewById(R.id.FundEntrust_chargeTypeLayout);
        // With the row hidden, chargeTypeView is never looked up. This is why later code tests
        // hasChargeType before touching it.
        if (!hasChargeType) {
            uiChargeLayout.setVisibility(View.GONE);
        } else {
            this.chargeTypeView = (TextView) this.findViewById(R.id.charge_type);
            this.chargeTypeView.setEnabled(false);
            // Disabled until a lookup reply fills chargeTypes, so the dialog cannot open with an
            // empty or stale list.
            this.chargeTypeView.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    // Every opening builds a new dialog and rebinds each item's listener to it. A
                    // pick stores the item and shows its title, and the code it carries is sent
                    // later as field 1255.
                    final ChargeTypeDialog chargeTypeDialog = new ChargeTypeDialog();
                    for (final MenuItem item : FundEntrustNew.this.chargeTypes) {
                        item.listener = new MenuItemClickListener(chargeTypeDialog, item) {
                            @Override
                            public void onSelect(final MenuItem menuItem) {
                                FundEntrustNew.this.selectedChargeType = menuItem;
                                FundEntrustNew.this.chargeTypeView.setText(menuItem.title);
                            }
                        };
                    }
                    chargeTypeDialog.items = FundEntrustNew.this.chargeTypes;
                    chargeTypeDialog.show(FundEntrustNew.this.getFragmentManager(), "BottomMenuFragment");
                }
            });
        }
        if (AppConfig.getFlag() == 8651) {
            uiCanUseMoney.setVisibility(View.GONE);
        }
        // These views only show server data, so they cannot take focus.
        this.availableView.setFocusable(false);
        this.fundNameView.setFocusable(false);
        this.fundCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(final Editable editable) {
            }

            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
                // Exactly six characters starts a lookup through the interface the configuration
                // selects. The classic quote reply later chains the hold and funds queries, and
                // the new-interface reply chains the fee request.
                if (charSequence.length() == 6) {
                    FundEntrustNew.this.confirmFlag = "0";
                    FundEntrustNew.this.fundCode = charSequence.toString();
                    if (AppConfig.isSupportFundNewInterface()) {
                        if (TradeSession.isLoggedIn()) {
                            FundEntrustNew.this.pendingRequestId = 12692;
                            final TradeResult fundInfoQuery = TradeSession.newRequest("12692");
                            fundInfoQuery.putInt("1206", 0);
                            fundInfoQuery.putInt("1277", 1);
                            fundInfoQuery.put("6002", FundEntrustNew.this.fundCode);
                            // Reads tradeType, so applyBusinessType() must have run before the
                            // first six-character text reaches this watcher.
                            fundInfoQuery.put("1395", FundEntrustNew.this.tradeType);
                            fundInfoQuery.put("2315", "2");
                            final Packet2[] requestData = {new Packet2(fundInfoQuery.getData())};
                            FundEntrustNew.this.fundInfoRequest = new TradeRequest2(requestData);
                            FundEntrustNew.this.registRequestListener(FundEntrustNew.this.fundInfoRequest);
                            FundEntrustNew.this.sendRequest(FundEntrustNew.this.fundInfoRequest, true);
                        }
                    } else if (TradeSession.isLoggedIn()) {
                        FundEntrustNew.this.pendingRequestId = 11916;
                        final TradeResult quoteQuery = TradeSession.newRequest("11916");
                        quoteQuery.put("1090", FundEntrustNew.this.fundCode);
                        quoteQuery.put("1206", "0");
                        quoteQuery.put("1277", "1");
                        final Packet2[] requestData2 = {new Packet2(quoteQuery.getData())};
                        FundEntrustNew.this.quoteRequest = new TradeRequest2(requestData2);
                        FundEntrustNew.this.registRequestListener(FundEntrustNew.this.quoteRequest);
                        FundEntrustNew.this.sendRequest(FundEntrustNew.this.quoteRequest, true);
                    }
                }
                else {
                    // Any length other than six wipes the fund details, the charge-type choice and
                    // the appropriateness state, and resets both round markers. clearInputs()
                    // reaches this branch too, because it empties the code field.
                    FundEntrustNew.this.chargeTypes.clear();
					AppropriatenessManager.getInstance().reset();
                    FundEntrustNew.this.availableView.setText("");
                    FundEntrustNew.this.fundNameView.setText("");
                    FundEntrustNew.this.netValueView.setText("");
                    FundEntrustNew.this.riskLevelView.setText("");
                    FundEntrustNew.this.holdNumView.setText("");
                    FundEntrustNew.this.detailLayout.setVisibility(View.GONE);
                    FundEntrustNew.this.confirmCount = 1;
                    FundEntrustNew.this.bizCode = "";
                    if (hasChargeType) {
                        FundEntrustNew.this.selectedChargeType = null;
                        // Restores the default label, shown when no charge type has been chosen.
                        FundEntrustNew.this.chargeTypeView.setText("前端收费");
                        FundEntrustNew.this.chargeTypeNames = new String[0];
                        FundEntrustNew.this.chargeTypeCodes = new String[0];
                        FundEntrustNew.this.chargeTypeView.setEnabled(false);
                    }
                    FundEntrustNew.this.confirmFlag = "0";
                }
            }

        });
        (this.submitButton = (Button) this.findViewById(R.id.fe_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // Both fields must be non-empty before any dialog is shown. The field contents are
                // not otherwise validated here.
                final String code = FundEntrustNew.this.fundCodeInput.getText().toString();
                final String amount = FundEntrustNew.this.amountInput.getText().toString();
                if (code.length() == 0 || amount.length() == 0) {
                    FundEntrustNew.this.showShortToast("　　基金代码和" + ((FundEntrustNew.this.screenId == 0) ? "认购" : "申购") + "金额都必须填写。");
                    return;
                }
                // A tap starts a new order, never a confirmation resend.
                FundEntrustNew.this.confirmCount = 1;
                // For one flag value, the screenId check sends codes other than 0 and 1 straight
                // to the stored tip, while 0 and 1 first get the buy prompt. Every other flag
                // value goes directly to the order-summary dialog.
                if (AppConfig.getFlag() == 8661) {
                    if (FundEntrustNew.this.screenId != 0 && FundEntrustNew.this.screenId != 1) {
                        FundEntrustNew.this.showTipCall();
                        return;
                    }
                    FundEntrustNew.this.showBuyPrompt();
                }
                else {
                    FundEntrustNew.this.showConfirmTitleDialog();
                }
            }
        });
        // The mode must be applied before the code is typed in, because typing six characters
        // fires the lookup, and that lookup reads tradeType.
        this.applyBusinessType();
        if (!TextUtils.isEmpty(this.initialCodes)) {
            this.fundCodeInput.setText(this.initialCodes);
        }
        this.setupKeyboard();
        // Only for this flag value, it resets sFinishFlag and asks the server for the risk
        // category with query 12796. The reply is handled in the riskRequest branch of
        // handleResponse.
        if (AppConfig.getFlag() == 8647) {
            FundEntrustNew.sFinishFlag = 0;
            final TradeResult riskQuery = TradeSession.newRequest("12796");
            riskQuery.put("1026", "3");
            final Packet2[] array2 = {new Packet2(riskQuery.getData())};
            this.riskRequest = new TradeRequest2(array2);
            this.registRequestListener(this.riskRequest);
            this.sendRequest(this.riskRequest, true);
        }
    }

    /**
     * Keeps the title, button text and the three business codes in step with screenId. Mode 0 uses
     * "1", "65" and "100". Any other value uses "2", "66" and "101".
     */
    private void applyBusinessType() {
        if (screenId == 0) {
            header.setTitle("基金认购");
            tradeType = "1";
            businessCode = "65";
            businessSubCode = "100";
            submitButton.setText("认购");
        }
        else {
            header.setTitle("基金申购");
            tradeType = "2";
            businessCode = "66";
            businessSubCode = "101";
            submitButton.setText("申购");
        }
    }
    /**
     * Setting the code to "" fires the watcher's reset branch. That also clears bizCode, resets
     * the appropriateness manager and sets confirmCount back to 1. Callers that need the round
     * count must restore it afterwards.
     */
    private void clearInputs() {
        fundCodeInput.setText("");
        amountInput.setText("");
        availableView.setText("");
        fundNameView.setText("");
        netValueView.setText("");
        riskLevelView.setText("");
        holdNumView.setText("");
        detailLayout.setVisibility(View.GONE);
        chargeTypes.clear();
        if (hasChargeType) {
            selectedChargeType = null;
            chargeTypeView.setEnabled(false);
        }
    }
    /**
     * Only the code and amount are cleared. inputBizCode and inputChargeType keep their values
     * until the next first send overwrites them.
     */
    private void clearPendingInputs() {
        inputCode = "";
        inputAmount = "";
    }
    /**
     * Returns null when charge types are unused or not loaded, which means "omit field 1255". It
     * returns "" when they are loaded but none is picked, and otherwise the picked item's code.
     */
    private String currentChargeType() {
        if (hasChargeType && chargeTypeView.isEnabled()) {
            return (selectedChargeType != null) ? selectedChargeType.code : "";
        }
        return null;
    }
    /**
     * New-interface follow-up to the 12692 lookup. It sends businessCode and fundCode with id
     * 12124, and the reply's field 1078 is shown as the available amount.
     */
    private void requestFee() {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        pendingRequestId = 12124;
        final TradeResult resultByID = TradeSession.newRequest("12124");
        resultByID.put("1026", businessCode);
        resultByID.put("1021", "");
        resultByID.put("1019", "");
        resultByID.put("1036", "");
        resultByID.put("1041", "");
        resultByID.put("6002", fundCode);
        resultByID.put("2315", "2");
        final Packet2[] requestData = {new Packet2(resultByID.getData())};
        feeRequest = new TradeRequest2(requestData);
        registRequestListener(feeRequest);
        sendRequest(feeRequest, false);
    }
    /**
     * Sends a classic 11900 order and then empties the form. extraValue is the appropriateness
     * result passed on from onResultWithMessage, and it is sent only on a first attempt.
     */
    private void submitEntrust(final String extraValue) {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        pendingRequestId = 11900;
        TradeResult resultByID;
        // confirmFlag chooses between two message shapes. "0" is the first attempt: it snapshots
        // the typed code and amount into inputCode and inputAmount and may carry the
        // appropriateness value extraValue. Any other value is a confirmation resend. It reuses the
        // snapshot, because clearInputs() has already emptied the fields after the first send.
        if (!"0".equals(confirmFlag)) {
            resultByID = TradeSession.newRequest("11900");
            resultByID.putInt("1088", screenId);
            resultByID.put("1090", inputCode);
            resultByID.put("1093", inputAmount);
            resultByID.put("1515", "1");
            resultByID.put("1092", "");
            resultByID.put("1097", "");
            if (inputChargeType != null) {
                resultByID.put("1255", inputChargeType);
            }
        }
        else {
            inputCode = fundCodeInput.getText().toString();
            inputAmount = amountInput.getText().toString();
            inputChargeType = currentChargeType();
            resultByID = TradeSession.newRequest("11900");
            resultByID.putInt("1088", screenId);
            resultByID.put("1090", inputCode);
            resultByID.put("1093", inputAmount);
            resultByID.put("1396", "1");
            resultByID.put("1515", confirmFlag);
            resultByID.put("1092", "");
            resultByID.put("1097", "");
            // Same test as currentChargeType(), so field 1255 here always matches the
            // inputChargeType just stored.
            if (hasChargeType && chargeTypeView.isEnabled()) {
                resultByID.put("1255", (this.selectedChargeType != null) ? this.selectedChargeType.code : "");
            }
            if (extraValue != null) {
                resultByID.put("6225", extraValue);
            }
        }
        final Packet2[] requestData = {new Packet2(resultByID.getData())};
        submitRequest = new TradeRequest2(requestData);
        registRequestListener(submitRequest);
        sendRequest(submitRequest, true);
        // Clearing after the send resets confirmFlag to "0" through the watcher. The server-prompt
        // dialog sets it to "1" again just before a resend.
        clearInputs();
    }
    /**
     * Sends a new-interface 12694 order. In round 1 it first snapshots the fields. Later rounds
     * send the snapshot with the higher confirmCount. The submitFundRequest branch of
     * handleResponse handles the reply.
     */
    final void submitFundEntrust(final String extraValue) {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        pendingRequestId = 12694;
        // confirmCount is 1 only on a first send, because the submit button resets it and the
        // confirmation dialogs raise it before calling again.
        if (confirmCount == 1) {
            inputCode = fundCodeInput.getText().toString();
            inputAmount = amountInput.getText().toString();
            inputBizCode = bizCode;
            inputChargeType = currentChargeType();
        }
        final TradeResult resultByID = TradeSession.newRequest("12694");
        resultByID.put("6002", inputCode);
        resultByID.put("1040", inputAmount);
        resultByID.put("1026", businessSubCode);
        resultByID.put("1021", "");
        resultByID.put("1019", "");
        resultByID.put("1041", inputBizCode);
        // confirmCount starts at 1 and goes up by one for each confirmation the user accepts. For
        // example, a second server prompt that is accepted resends with 2. It is reset to 1 by a
        // tap on the submit button and when the fund code is edited to anything other than 6
        // characters.
        resultByID.putInt("1396", confirmCount);
        resultByID.put("2315", "2");
        if (inputChargeType != null) {
            resultByID.put("1255", inputChargeType);
        }
        if (extraValue != null) {
            resultByID.put("6225", extraValue);
        }
        final Packet2[] requestData = {new Packet2(resultByID.getData())};
        submitFundRequest = new TradeRequest2(requestData);
        registRequestListener(submitFundRequest);
        sendRequest(submitFundRequest, true);
        // This clears the fields after sending, as the classic path does. A confirmation resend
        // reuses the stored code, amount, business code and charge type instead of the fields.
        final int count = confirmCount;
        clearInputs();
        confirmCount = count;
    }
    /**
     * Rebuilt from init() and onConfigurationChanged. Each call replaces keyboardHelper with a
     * new, hidden KeyboardHelper2 attached to the code field.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupKeyboard() {
        EditText editText = fundCodeInput;
        // API 10 and below cannot suppress the system keyboard on focus, so TYPE_NULL blocks
        // it. Later versions hide the soft input through the window mode and the reflective
        // setShowSoftInputOnFocus call (setSoftInputShownOnFocus before API 16). A failed lookup
        // only logs, and the system keyboard may then appear.
        if (Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(InputType.TYPE_NULL);
        }
        else {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                final Method method = EditText.class.getMethod(Build.VERSION.SDK_INT >= 16 ? "setShowSoftInputOnFocus" : "setSoftInputShownOnFocus", Boolean.TYPE);
                method.setAccessible(true);
                method.invoke(editText, false);
            }
            catch (Exception ex) {
                Functions.logError();
            }
        }
        // The helper starts hidden. It appears only on touch or focus.
        this.keyboardHelper = new KeyboardHelper2(this, this, this.fundCodeInput, null);
        this.keyboardHelper.hideKeyboard();
        // Returning true consumes the touch. The helper therefore focuses the field itself and
        // places the cursor from the touch's x position.
        this.fundCodeInput.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                FundEntrustNew.this.keyboardHelper.showKeyboard();
                FundEntrustNew.this.keyboardHelper.setEditText(FundEntrustNew.this.fundCodeInput);
                FundEntrustNew.this.fundCodeInput.requestFocus();
                FundEntrustNew.this.keyboardHelper.selectKeyAtX(motionEvent.getX());
                return true;
            }
        });
        // Each time the field gains focus, a done listener is installed that only hides the
        // keyboard. Losing focus also hides it.
        this.fundCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                if (hasFocus) {
                    FundEntrustNew.this.keyboardHelper.setEditText(FundEntrustNew.this.fundCodeInput);
                    FundEntrustNew.this.keyboardHelper.showKeyboard();
                    FundEntrustNew.this.keyboardHelper.doneListener = new KeyboardHelper2.InputHelperListener() {
                        @Override
                        public void onDone() {
                            FundEntrustNew.this.keyboardHelper.hideKeyboard();
                        }
                    };
                }
                else {
                    FundEntrustNew.this.keyboardHelper.hideKeyboard();
                }

            }
        });
    }

    /**
     * Back first closes an open custom keyboard and only leaves the screen when the keyboard is
     * not showing.
     */
    @Override
    public void onBackPressed() {
        boolean keyboardShown;
        if (this.keyboardHelper != null && this.keyboardHelper.isShowing()) {
            keyboardShown = true;
        }
        else {
            keyboardShown = false;
        }
        if (keyboardShown) {
            this.keyboardHelper.hideKeyboard();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Routes a reply by comparing its handle with each stored request in turn, and each branch
     * returns or ends the chain. The lookup replies fill the fund details and start more queries.
     * The check replies lead toward submission, and the submit replies show a server prompt, the
     * contract number or the error text from field 21009.
     */
    @Override
    public void handleResponse(final RequestHandle requestHandle, final Response response) {
		super.handleResponse(requestHandle, response);
        // Any reply clears the pending id, even one for a query other than the one last sent.
        pendingRequestId = -1;
        final Packet2 packet = ((TradeResponse2) response).packet;
        // A missing packet is reported only for a classic order, whose fate is then unknown. Every
        // other request fails silently.
        if (packet == null) {
            if (requestHandle == submitRequest) {
                this.promptTrade("　　网络连接异常，请查询今日委托，检查本次委托是否提交成功。");
            }
            return;
        }
        // A failed query shows the error centred and stops. When field 1863 is "0", a dialog that
        // cannot be dismissed offers risk evaluation and finishes the screen on cancel.
        if (requestHandle == riskRequest) {
            if (Packet2.checkConnected(packet, this)) {
                final TradeResult result = TradeResult.parse(packet.payload);
                if (!result.isSuccess()) {
                    final Toast toast = Toast.makeText(this, result.getField("21009"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                // Stored in the static FundMenu.riskCategory, so other screens see this value too.
                FundMenu.riskCategory = result.getString(0, "1863");
                if (FundMenu.riskCategory != null && FundMenu.riskCategory.equals("0")) {
                    final String riskWarning = Functions.nonNull(result.getString(0, "1208"));
                    final BaseDialog dialog = new BaseDialog();
                    dialog.setTitle(getString(R.string.warn));
                    dialog.content = riskWarning;
                    dialog.setConfirmButton(getResources().getString(R.string.confirm), new BaseDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            TradeSession.startRiskEvaluation(FundEntrustNew.this, 2);
                        }
                    });
                    dialog.setCancelButton(getResources().getString(R.string.cancel), new BaseDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            FundEntrustNew.this.finish();
                        }
                    });
                    dialog.setCancelable(false);
                    dialog.showIfAttached(this);
                }
            }
            return;
        }
        if (requestHandle == quoteRequest) {
            // Details are shown only for a successful reply with at least one row. The hold and
            // funds queries below are sent whatever the reply contained.
            final TradeResult quote = TradeResult.parse(packet.payload);
            if (quote.isSuccess() && quote.getRowCount() > 0) {
                this.fundNameView.setText(quote.getString(0, "1091"));
                this.detailLayout.setVisibility(View.VISIBLE);
                this.netValueView.setText(Functions.nonNull(quote.getString(0, "1094")));
                final String riskLevelCode = Functions.nonNull(quote.getString(0, "1323"));
                final String riskLevelText = Functions.nonNull(quote.getString(0, "1336"));
                // For these flag values, numeric risk codes 1 and 2 share one colour, 3 and 4
                // another, and 5 and 6 are red. Any other code leaves the current colour. An empty
                // risk text hides the view.
                if (AppConfig.getFlag() == 8646 || AppConfig.getFlag() == 8661 || AppConfig.getFlag() == 8642 || AppConfig.getFlag() == 8628 || AppConfig.getFlag() == 8624 || AppConfig.getFlag() == 8635 || AppConfig.getFlag() == 8650 || AppConfig.getFlag() == 8657 || AppConfig.getFlag() == 8606) {
                    if (!TextUtils.isEmpty(riskLevelText)) {
                        if (riskLevelCode.equals("1")) {
                            this.riskLevelView.setTextColor(-10300749);
                        }
                        else if (riskLevelCode.equals("2")) {
                            this.riskLevelView.setTextColor(-10300749);
                        }
                        else if (riskLevelCode.equals("3")) {
                            this.riskLevelView.setTextColor(-487886);
                        }
                        else if (riskLevelCode.equals("4")) {
                            this.riskLevelView.setTextColor(-487886);
                        }
                        else if (riskLevelCode.equals("5")) {
                            this.riskLevelView.setTextColor(Color.RED);
                        }
                        else if (riskLevelCode.equals("6")) {
                            this.riskLevelView.setTextColor(Color.RED);
                        }
                        this.riskLevelView.setVisibility(View.VISIBLE);
                        this.riskLevelView.setText(riskLevelText);
                    }
                    else {
                        this.riskLevelView.setVisibility(View.GONE);
                        this.riskLevelView.setText("");
                    }
                }
                else if (riskLevelText.length() > 3) {
                    // Other flag values colour by the first two characters of the risk text and
                    // show only the characters from index 3 up to the last one. For example, a
                    // 7-character text shows characters 3 to 5. Texts of 3 characters or fewer are
                    // blanked.
                    final String substring = riskLevelText.substring(0, 2);
                    if (substring.equals("R1")) {
                        this.riskLevelView.setTextColor(-10300749);
                    }
                    else if (substring.equals("R2")) {
                        this.riskLevelView.setTextColor(-10300749);
                    }
                    else if (substring.equals("R3")) {
                        this.riskLevelView.setTextColor(-487886);
                    }
                    else if (substring.equals("R4")) {
                        this.riskLevelView.setTextColor(-487886);
                    }
                    else if (substring.equals("R5")) {
                        this.riskLevelView.setTextColor(Color.RED);
                    }
                    this.riskLevelView.setText(riskLevelText.substring(3, riskLevelText.length() - 1));
                }
                else {
                    this.riskLevelView.setText("");
                }
                // Functions.nonNull guards the text fields above. This extra null check keeps
                // parseInt from being reached with an empty code.
                if (riskLevelCode != null && !riskLevelCode.equals("")) {
                    this.riskLevel = Integer.parseInt(riskLevelCode);
                }
                // If the returned code differs from the code passed in through the intent, the
                // buy/subscribe mode is taken from field 1338: "01" gives screenId 0, and "10" or
                // "11" give 1. Other values keep the current mode, but the titles and codes are
                // still reapplied. initialCodes is null when the intent had no "codes" extra.
                if (!TextUtils.equals(this.initialCodes, quote.getString(0, "1090"))) {
                    final String businessTypeCode = Functions.nonNull(quote.getString(0, "1338"));
                    if (businessTypeCode.equals("01")) {
                        this.screenId = 0;
                    }
                    else if (businessTypeCode.equals("10")) {
                        this.screenId = 1;
                    }
                    else if (businessTypeCode.equals("11")) {
                        this.screenId = 1;
                    }
                    this.applyBusinessType();
                }
                // Saved for the account and product checks that run when the order is confirmed.
                this.companyCode = Functions.nonNull(quote.getString(0, "1115"));
                // The split arrays are paired by index, and items are appended to chargeTypes,
                // which the watcher emptied when the code last left six characters. Enabling the
                // view lets the dialog open and makes submissions include field 1255.
                if (hasChargeType) {
                    final String chargeTypeCodeText = quote.getString(0, "1255");
                    final String chargeTypeNameText = quote.getString(0, "1256");
                    String[] chargeTypeCodes;
                    if (!TextUtils.isEmpty(chargeTypeCodeText)) {
                        chargeTypeCodes = chargeTypeCodeText.split(",");
                    }
                    else {
                        chargeTypeCodes = new String[0];
                    }
                    this.chargeTypeCodes = chargeTypeCodes;
                    String[] chargeTypeNames;
                    if (!TextUtils.isEmpty(chargeTypeNameText)) {
                        chargeTypeNames = chargeTypeNameText.split(",");
                    }
                    else {
                        chargeTypeNames = new String[0];
                    }
                    this.chargeTypeNames = chargeTypeNames;
                    for (int i = 0; i < this.chargeTypeCodes.length; ++i) {
                        final MenuItem menuItem = new MenuItem();
                        menuItem.title = this.chargeTypeNames[i];
                        menuItem.code = this.chargeTypeCodes[i];
                        this.chargeTypes.add(menuItem);
                    }
                    this.chargeTypeView.setEnabled(true);
                }
            }
            // Both follow-up queries are sent one after the other, so pendingRequestId ends at
            // 11104. A timeout then shows the network message.
            if (TradeSession.isLoggedIn()) {
                this.pendingRequestId = 11906;
                final TradeResult resultByID = TradeSession.newRequest("11906");
                resultByID.put("1090", this.fundCode);
                resultByID.put("1206", "0");
                resultByID.put("1277", "1");
                final Packet2[] requestData = { new Packet2(resultByID.getData()) };
                this.holdRequest = new TradeRequest2(requestData);
                this.registRequestListener(this.holdRequest);
                this.sendRequest(this.holdRequest, true);
            }
            // Queries the funds table with id 11104. Its reply is handled in the stockQueryRequest
            // branch, which fills the available amount.
            if (TradeSession.isLoggedIn()) {
                this.pendingRequestId = 11104;
                final TradeResult fundsQuery = TradeSession.newRequest("11104");
                fundsQuery.put("1028", "0");
                fundsQuery.put("1234", "0");
                final Packet2[] requestData2 = { new Packet2(fundsQuery.getData()) };
                this.stockQueryRequest = new TradeRequest2(requestData2);
                this.registRequestListener(this.stockQueryRequest);
                this.sendRequest(this.stockQueryRequest, false);
            }
            return;
        }
        if (requestHandle == stockQueryRequest) {
            final TradeResult resultById = TradeResult.parse(packet.payload);
            if (resultById.isSuccess() && resultById.getRowCount() > 0) {
                // Finds the first row whose field 1415 is "1" and falls back to row 0 when none
                // matches. For example, with rows "0" and "1" the second row's field 1078 is
                // shown.
                int i = 0;
                while (true) {
                    if (i >= resultById.getRowCount()) {
                        i = 0;
                        break;
                    } else {
                        String moneyType = resultById.getString(i, "1415");
                        if (moneyType != null && moneyType.equals("1")) {
                            break;
                        } else {
                            ++i;
                        }
                    }
                }
                this.availableView.setText(resultById.getString(i, "1078"));
            }
            return;
        }
        // New-interface account check. A failed reply shows its error. Field 1944 equal to "0"
        // means no company account, so opening one is offered. Any other value goes on to
        // appropriateness, or straight to submitFundEntrust when that is off.
        if (requestHandle == this.openAccountRequest) {
            final TradeResult result = TradeResult.parse(packet.payload);
            if (!result.isSuccess()) {
                this.promptTrade(result.getField("21009"));
                return;
            }
            if (result.isSuccess() && result.getRowCount() > 0) {
                if ("0".equals(result.getString(0, "1944"))) {
                    this.promptTrade(this.getResources().getString(R.string.warn), "您购买的基金尚未开通基金公司账号，是否开通？", "开户", this.getString(R.string.cancel), new BaseDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            FundEntrustNew.this.companyName = Functions.nonNull(result.getString(0, "1089"));
                            FundEntrustNew.this.companyCode = Functions.nonNull(result.getString(0, "1115"));
                            if (AppConfig.isNewAppropriateness() && (AppConfig.getFlag() == 8606 || (AppConfig.getFlag() == 8635 && RiskEvaluationNew.accountType == 1))) {
                                AppropriatenessManager.getInstance().begin(FundEntrustNew.this, FundEntrustNew.this, null, null, null, "25", "18", "0");
                                return;
                            }
                            // For this flag value, account opening goes through TradeSession
                            // instead of the account-opening screen below.
                            if (AppConfig.getFlag() == 8634) {
                                TradeSession.openFundAccount(FundEntrustNew.this, "2");
                                return;
                            }
                            final Bundle bundle = new Bundle();
                            bundle.putInt("type", 6);
                            bundle.putBoolean("directopen", true);
                            bundle.putString("fundcompanycode", FundEntrustNew.this.companyCode);
                            String fundcompanyname;
                            if (FundEntrustNew.this.companyName == null) {
                                fundcompanyname = "";
                            }
                            else {
                                fundcompanyname = FundEntrustNew.this.companyName;
                            }
                            bundle.putString("fundcompanyname", fundcompanyname);
                            FundEntrustNew.this.startActivity(TipActivity.class, bundle);
                        }
                    }, null, null);
                } else {
                    // With flag 8675, the confirm dialog appears only when getRiskLogEx returns at
                    // least a title and content. Otherwise nothing further happens. Other flag
                    // values begin the check with business type "4", which onResultWithMessage
                    // later turns into submitFundEntrust.
                    if (AppConfig.isNewAppropriateness()) {
                        if (AppConfig.getFlag() == 8675) {
                            final String[] parseTipFlags = AppropriatenessManager.getRiskLogEx(this);
                            if (parseTipFlags != null && parseTipFlags.length >= 2) {
                                this.showConfirmDialog(parseTipFlags, null);
                            }
                        } else {
                            String businessCode;
                            if (this.screenId == 0) {
                                businessCode = "4";
                            } else {
                                businessCode = "3";
                            }
                            AppropriatenessManager.getInstance().begin(this, this, this.fundCodeInput.getText().toString(), null, null, "4", businessCode, "0");
                        }
                    } else {
                        this.submitFundEntrust(null);
                    }
                }
            }
            return;
        }
        // Classic-path equivalent of the account check. When the account exists, it either shows
        // LofFundDialog with a listener bound to the company code, or runs checkThenSubmit(null).
        if (requestHandle == productInfoRequest) {
            final TradeResult result = TradeResult.parse(packet.payload);
            if (!result.isSuccess()) {
                this.promptTrade(result.getField("21009"));
                return;
            }
            if (result.isSuccess() && result.getRowCount() > 0) {
                if ("0".equals(result.getString(0, "1944"))) {
                    this.promptTrade(this.getResources().getString(R.string.warn), "您购买的基金尚未开通基金公司账号，是否开通？", "开户", this.getString(R.string.cancel), new BaseDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            FundEntrustNew.this.companyName = Functions.nonNull(result.getString(0, "1089"));
                            FundEntrustNew.this.companyCode = Functions.nonNull(result.getString(0, "1115"));
                            if (AppConfig.isNewAppropriateness() && (AppConfig.getFlag() == 8606 || (AppConfig.getFlag() == 8635 && RiskEvaluationNew.accountType == 1))) {
                                AppropriatenessManager.getInstance().begin(FundEntrustNew.this, FundEntrustNew.this, null, null, null, "25", "18", "0");
                                return;
                            }
                            final Bundle bundle = new Bundle();
                            bundle.putInt("type", 6);
                            bundle.putBoolean("directopen", true);
                            bundle.putString("fundcompanycode", FundEntrustNew.this.companyCode);
                            String fundcompanyname;
                            if (FundEntrustNew.this.companyName == null) {
                                fundcompanyname = "";
                            } else {
                                fundcompanyname = FundEntrustNew.this.companyName;
                            }
                            bundle.putString("fundcompanyname", fundcompanyname);
                            FundEntrustNew.this.startActivity(TipActivity.class, bundle);
                        }
                    }, null, null);
                    return;
                }
                if (AppConfig.isSupportLofFundDetails()) {
                    final String fundCompanyCode = Functions.nonNull(result.getString(0, "1115"));
                    if (helper == null) {
                        helper = new LofFundDialog(this);
                    }

                    helper.show(fundNameView.getText().toString(), fundCodeInput.getText().toString(), new EntrustConfirmListener(this, fundCompanyCode));
                }
                else {
                    this.checkThenSubmit(null);
                }
            }
            return;
        }
        else if (requestHandle == submitRequest) {
            // Success with a prompt in field 1208 shows it. Confirming resends through the
            // snapshot, and for flag 8623 the risk statement comes first. Success without a prompt
            // shows the contract number from field 1042. Failure clears everything and shows field
            // 21009.
            final TradeResult result = TradeResult.parse(packet.payload);
            if (result.isSuccess()) {
                try {
                    final String message = result.getString(0, "1208");
                    if (message != null) {
                        final BaseDialog dlg = new BaseDialog();
                        dlg.setTitle(this.getString(R.string.tishixinxi));
                        dlg.content = message;
                        dlg.setConfirmButton(this.getString(R.string.confirm), new BaseDialog.DialogListener() {
                            @Override
                            public void onListener() {
                                if (AppConfig.getFlag() == 8623) {
                                    FundEntrustNew.this.showRiskWarning();
                                } else {
                                    // The flag must be "1" before the call, so submitEntrust
                                    // builds a resend from the stored snapshot instead of the
                                    // emptied fields.
                                    FundEntrustNew.this.confirmFlag = "1";
                                    FundEntrustNew.this.submitEntrust(null);
                                    FundEntrustNew.this.amountInput.setText(("" + ""));
                                }
                            }
                        });
                        dlg.setCancelButton(this.getString(R.string.cancel), new BaseDialog.DialogListener() {
                            @Override
                            public void onListener() {
                                FundEntrustNew.this.confirmFlag = "0";
                            }
                        });
                        dlg.showIfAttached(this);
                        return;
                    }
                } catch (Exception ignored) {
                }

                // The snapshot is cleared on both sides of showMessage(String, boolean). That
                // two-argument overload is not the single-argument override further down.
                this.clearPendingInputs();
                this.showMessage("委托请求提交成功。合同号为：" + Functions.nonNull(result.getString(0, "1042")), true);
                this.clearPendingInputs();
                return;
            }
            this.clearPendingInputs();
            this.clearInputs();
            this.promptTrade(result.getField("21009"));
        }
        else if (requestHandle == fundInfoRequest) {
            // New-interface lookup reply. Whether it succeeds or fails, requestFee() runs next to
            // fetch the available amount.
            final TradeResult result = TradeResult.parse(packet.payload);
            if (result.isSuccess() && result.getRowCount() > 0) {
                // The new interface fills the code and name arrays and builds chargeTypes from
                // them for the charge dialog.
                this.fundNameView.setText(Functions.nonNull(result.getString(0, "2363")));
                this.bizCode = Functions.nonNull(result.getString(0, "1250"));
                this.companyCode = Functions.nonNull(result.getString(0, "6003"));
                // Unlike the quote branch, the text fields are tested only against null before
                // splitting. Items are appended to chargeTypes, and the view is then enabled.
                if (hasChargeType) {
                    final String chargeTypeCodeText = result.getString(0, "1255");
                    final String chargeTypeNameText = result.getString(0, "1256");
                    String[] chargeTypeCodes;
                    if (chargeTypeCodeText != null) {
                        chargeTypeCodes = chargeTypeCodeText.split(",");
                    }
                    else {
                        chargeTypeCodes = new String[0];
                    }
                    this.chargeTypeCodes = chargeTypeCodes;
                    String[] chargeTypeNames;
                    if (chargeTypeNameText != null) {
                        chargeTypeNames = chargeTypeNameText.split(",");
                    }
                    else {
                        chargeTypeNames = new String[0];
                    }
                    this.chargeTypeNames = chargeTypeNames;
                    for (int i = 0; i < this.chargeTypeCodes.length; ++i) {
                        final MenuItem menuItem = new MenuItem();
                        menuItem.title = this.chargeTypeNames[i];
                        menuItem.code = this.chargeTypeCodes[i];
                        this.chargeTypes.add(menuItem);
                    }
                    this.chargeTypeView.setEnabled(true);
                }
            }
            this.requestFee();
            return;
        }
        else if (requestHandle == feeRequest) {
            // Shows the amount only when the reply has a row. Otherwise the field keeps whatever
            // text it had.
            final TradeResult feeResult = TradeResult.parse(packet.payload);
            if (feeResult.isSuccess() && feeResult.getRowCount() > 0) {
                this.availableView.setText(Functions.nonNull(feeResult.getString(0, "1078")));
            }
            return;
        }
        else if (requestHandle == submitFundRequest) {
            // Mirrors the classic reply. Here each accepted prompt raises confirmCount for the
            // next round. A prompt-free success shows the contract number without clearing the
            // snapshot, and a failure clears the snapshot and the form.
            final TradeResult result = TradeResult.parse(packet.payload);
            if (result.isSuccess()) {
                try {
                    final String message = result.getString(0, "1208");
                    final String contractNo = Functions.nonNull(result.getString(0, "1042"));
                    if (message != null) {
                        final BaseDialog dlg = new BaseDialog();
                        dlg.setTitle(this.getString(R.string.tishixinxi));
                        dlg.content = message;
                        dlg.setConfirmButton(this.getString(R.string.confirm), new BaseDialog.DialogListener() {
                            @Override
                            public void onListener() {
                                if (AppConfig.getFlag() == 8623) {
                                    FundEntrustNew.this.showRiskWarning();
                                } else {
                                    // Raising the count first makes submitFundEntrust skip the
                                    // snapshot step and send this higher round in field 1396. For
                                    // example, round 1 becomes 2.
                                    ++FundEntrustNew.this.confirmCount;
                                    FundEntrustNew.this.submitFundEntrust(null);
                                    FundEntrustNew.this.amountInput.setText(("" + ""));
                                }
                            }
                        });
                        // Cancel does nothing, so the snapshot and round count stay. The next tap
                        // on submit resets confirmCount to 1 anyway.
                        final String cancel = this.getString(R.string.cancel);
                        dlg.setCancelButton(cancel, new BaseDialog.DialogListener() {
                            @Override
                            public void onListener() {
                            }
                        });
                        dlg.showIfAttached(this);
                        return;
                    }
                    this.promptTrade("委托请求提交成功。合同号为：" + contractNo);
                } catch (Exception ignored) {
                }
                return;
            }
            this.clearPendingInputs();
            this.clearInputs();
            this.promptTrade(result.getField("21009"));
        }
        else if (requestHandle == this.holdRequest) {
            // A failed or empty hold reply shows "0.00", so the row never keeps an earlier fund's
            // figure.
            final TradeResult result = TradeResult.parse(packet.payload);
            if (result.isSuccess() && result.getRowCount() > 0) {
                this.holdNumView.setText(result.getString(0, "1092"));
            }
            else {
                this.holdNumView.setText("0.00");
            }
        }
    }

    /**
     * Shows a fixed notice before purchase. It is called only under the flag and screenId test in
     * the submit listener, and confirming applies the same test again to choose between the stored
     * tip and the order summary.
     */
    private void showBuyPrompt() {
        final BaseDialog dialog = new BaseDialog();
        dialog.setTitle(getResources().getString(R.string.tishixinxi));
        dialog.content = "购买产品前，请您通过示例公司官网阅读基金合同、招募说明书、风险揭示书、产品公告等文件，并确认知悉产品的资料概要及存在的风险。";
        dialog.setConfirmButton(getResources().getString(R.string.confirm), new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                if (AppConfig.getFlag() == 8661 && (FundEntrustNew.this.screenId == 0 || FundEntrustNew.this.screenId == 1)) {
                    FundEntrustNew.this.showTipCall();
                    return;
                }
                FundEntrustNew.this.showConfirmTitleDialog();
            }
        });
        dialog.showIfAttached(this);
    }

    // 显示本地保存的基金提示（TIP_JSON）
    private void showTipCall() {
        // Nothing is shown when no tip is stored, or when it cannot be parsed, and the order flow
        // stops there. Parse errors are only logged.
        final String tipJson = PreferenceStore.getInstance(this).getString("TIP_JSON");
        if (!TextUtils.isEmpty(tipJson)) {
            try {
                // Takes the first element, then "data", then the first entry of "jjts". "flag_id"
                // becomes the title and "info" the body.
                final JSONObject tip = new JSONArray(tipJson).getJSONObject(0).getJSONObject("data").getJSONArray("jjts").getJSONObject(0);
                final BaseDialog dialog = new BaseDialog();
                dialog.setTitle(tip.getString("flag_id"));
                dialog.content = tip.getString("info");
                dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        FundEntrustNew.this.showConfirmTitleDialog();
                    }
                });
                // A null listener on cancel just closes the dialog and ends the order flow.
                dialog.setCancelButton(getResources().getString(R.string.cancel), null);
                dialog.setCancelable(false);
                dialog.showIfAttached(this);
            } catch (Exception ex) {
                Functions.logError();
            }
        }
    }

    /**
     * Builds the order summary from the text currently on screen. The labels for the amount and
     * the prompt say subscription for screenId 0 and purchase otherwise. Confirming starts the
     * company-account check through whichever interface is configured.
     */
    private void showConfirmTitleDialog() {
        final DialogModel model = DialogModel.create();
        model.add("基金名称", fundNameView.getText().toString());
        model.add("基金代码", fundCodeInput.getText().toString());
        String message;
        String title;
        if (screenId == 0) {
            model.add("认购金额", amountInput.getText().toString());
            message = "是否认购?";
            title = "认购提示";
        } else {
            model.add("申购金额", amountInput.getText().toString());
            message = "是否申购?";
            title = "申购提示";
        }
        model.add("风险等级", riskLevelView.getText().toString());
        model.add("当前净值", netValueView.getText().toString());
        // The charge row is listed only when chargeTypeView was bound, that is, when hasChargeType
        // was true during init().
        if (chargeTypeView != null) {
            model.add("收费方式", chargeTypeView.getText().toString());
        }
        final BaseDialog dialog = new BaseDialog();
        dialog.setTitle(title);
        dialog.setListItems(model.getTableList());
        dialog.content = message;
        dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                // When the session is not logged in, confirming does nothing on the new interface,
                // and requestProductInfo likewise sends nothing.
                if (AppConfig.isSupportFundNewInterface()) {
                    if (TradeSession.isLoggedIn()) {
                        if (TextUtils.isEmpty(FundEntrustNew.this.companyCode)) {
                            FundEntrustNew.this.promptTrade("未获取到基金公司代码！");
                            return;
                        }
                        // Marked 11900 even though the request is 12898. A timeout or the back key
                        // during the check is therefore treated as a pending order.
                        FundEntrustNew.this.pendingRequestId = 11900;
                        final TradeResult resultByID = TradeSession.newRequest("12898");
                        resultByID.put("1011", "");
                        resultByID.put("6110", FundEntrustNew.this.companyCode);
                        resultByID.put("2315", "2");
                        final Packet2[] requestData = {new Packet2(resultByID.getData())};
                        FundEntrustNew.this.openAccountRequest = new TradeRequest2(requestData);
                        FundEntrustNew.this.registRequestListener(FundEntrustNew.this.openAccountRequest);
                        FundEntrustNew.this.sendRequest(FundEntrustNew.this.openAccountRequest, true);
                    }
                    return;
                }
                FundEntrustNew.this.requestProductInfo();
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIfAttached(this);
    }

    /**
     * Classic account check with id 11924, which sends the company code in field 1115. Like the
     * new-interface check, it stops with a prompt when no company code was received, and it marks
     * itself as 11900.
     */
    private void requestProductInfo() {
        if (TradeSession.isLoggedIn()) {
            if (TextUtils.isEmpty(companyCode)) {
                promptTrade("未获取到基金公司代码！");
                return;
            }
            pendingRequestId = 11900;
            final TradeResult resultByID = TradeSession.newRequest("11924");
            resultByID.put("1011", "0");
            resultByID.put("1115", companyCode);
            final Packet2[] requestData = {new Packet2(resultByID.getData())};
            productInfoRequest = new TradeRequest2(requestData);
            registRequestListener(productInfoRequest);
            sendRequest(productInfoRequest, true);
        }
    }

    /**
     * Extra confirmation used for flag 8623 before a resend. Confirming resends through the
     * configured interface and empties the amount field. Cancelling only resets confirmFlag.
     */
    private void showRiskWarning() {
        final BaseDialog dialog = new BaseDialog();
        dialog.setTitle(getString(R.string.tishixinxi));
        dialog.content = "\u672c\u6295\u8d44\u8005\uff0c \u8ba4\u771f\u9605\u8bfb\u4e86\u4ea7\u54c1\u6216\u670d\u52a1\u5408\u540c\u7684\u76f8\u5173\u63d0\u793a\u540e\uff0c\u5df2\u5145\u5206\u4e86\u89e3 \u8be5\u4ea7\u54c1\u6216\u670d\u52a1\u7684\u7279\u5f81\u548c\u98ce\u9669\uff0c\u7ecf\u5ba1\u614e\u8003\u8651\uff0c\u4ecd\u575a\u6301\u6295\u8d44 \u8be5\u4ea7\u54c1\uff0c\u5e76\u613f\u610f\u627f\u62c5\u8be5\u9879\u6295\u8d44\u53ef\u80fd\u5f15\u8d77\u7684\u635f\u5931\u548c\u5176\u4ed6\u540e \u679c\u3002";
        dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                // The count is raised here for the same reason as in the server-prompt dialog, so
                // the resend is sent as the next round.
                if (AppConfig.isSupportFundNewInterface()) {
                    ++FundEntrustNew.this.confirmCount;
                    FundEntrustNew.this.submitFundEntrust(null);
                } else {
                    FundEntrustNew.this.confirmFlag = "1";
                    FundEntrustNew.this.submitEntrust(null);
                }
                FundEntrustNew.this.amountInput.setText("" + "");
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                FundEntrustNew.this.confirmFlag = "0";
            }
        });
        dialog.showIfAttached(this);
    }

    /**
     * Two cases are handled on return. For flag 8647 with the flag at 1, the screen closes.
     * Otherwise, an appropriateness check that this activity began and that is waiting for another
     * screen to return goes on with proceed().
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppConfig.getFlag() == 8647 && sFinishFlag == 1) {
            this.finish();
        }
        else if (AppConfig.isNewAppropriateness() && AppropriatenessManager.getInstance().isBoundTo(this) && AppropriatenessManager.getInstance().waitingForReturn) {
            AppropriatenessManager.getInstance().proceed();
        }
    }

    /**
     * Resetting the static flag after finishing keeps a later instance of this screen from closing
     * itself on resume.
     */
    @Override
    public void finish() {
        super.finish();
        FundEntrustNew.sFinishFlag = 0;
    }

    /**
     * Only a pending order, whether 11900 or 12694, produces a prompt, because its result is
     * unknown. Other failed requests are dropped silently.
     */
    @Override
    public void netException(final RequestHandle requestHandle, final Exception ex) {
        this.getLoadingDialog().dismiss();
        final int pendingRequestId = this.pendingRequestId;
        if (pendingRequestId == 11900 || pendingRequestId == 12694) {
            this.promptOnUiThread("请求超时，请查看委托查询，确认是否成功提交 ");
        }
        this.pendingRequestId = -1;
    }
    /**
     * Chooses the message from pendingRequestId. Lookup and funds ids 11104, 11916, 12124 and
     * 12692 give the network message. Order ids 11900 and 12694 ask the user to check the order
     * list. Any other id, such as 11906 or -1, shows nothing.
     */
    @Override
    public void handleTimeout(final RequestHandle requestHandle) {
        this.getLoadingDialog().dismiss();
        final int pendingRequestId = this.pendingRequestId;
        if (pendingRequestId != 11104) {
            if (pendingRequestId != 11900) {
                if (pendingRequestId != 11916 && pendingRequestId != 12124 && pendingRequestId != 12692) {
                    if (pendingRequestId == 12694) {
                        this.promptOnUiThread("请求超时，请查看委托查询，确认是否成功提交 ");
                    }
                }
                else {
                    this.promptOnUiThread("网络中断，请设置网络连接");
                }
            }
            else {
                this.promptOnUiThread("请求超时，请查看委托查询，确认是否成功提交 ");
            }
        }
        else {
            this.promptOnUiThread("网络中断，请设置网络连接");
        }
        this.pendingRequestId = -1;
    }
    /**
     * Callbacks may arrive off the main thread, so the dialog is posted to the UI thread.
     */
    private void promptOnUiThread(final String message) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FundEntrustNew.this.promptTrade(message);
            }
        });
    }
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // While a submission is pending, the back key does not leave the screen, and the user is
        // told to check the order list instead.
        if (keyCode == KeyEvent.KEYCODE_BACK && (this.pendingRequestId == 11900 || this.pendingRequestId == 12694)) {
            this.showMessage("委托请求已发送，请查看委托查询，确认是否成功提交", true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * A header button with tag 0 closes the screen. The click is never reported as consumed.
     */
    @Override
    public final boolean onHeaderClick(final View view) {
        if ((int) view.getTag() == 0) {
            this.finish();
        }
        return false;
    }

    /**
     * Sets the default header configuration. init() then overrides the title through
     * applyBusinessType().
     */
    @Override
    public final void configureHeader(final Context context, final DzhHeader.HeaderConfig config) {
        config.flags = 40;
        config.title = "基金认购";
        config.clickListener = this;
    }

    /**
     * Lets the header setup hand back its instance, which later title changes and theme changes
     * are applied to.
     */
    @Override
    public final void setHeader(final DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void changeLookFace(final LookFace screenLookType) {
        super.changeLookFace(screenLookType);
        this.header.changeLookFace(screenLookType);
    }

    /**
     * Classic submission gate. With new appropriateness on, flag 8675 first shows the risk-log
     * dialog, and other flags begin the check with business type "2" and level "4" or "3" by
     * screenId. Otherwise the order is sent straight away.
     */
    final void checkThenSubmit(String extra) {
        if (AppConfig.isNewAppropriateness()) {
            if (AppConfig.getFlag() == 8675) {
                String[] tipFlags = AppropriatenessManager.getRiskLogEx(this);
                if (tipFlags != null && tipFlags.length >= 2) {
                    this.showConfirmDialog(tipFlags, extra);
                }
            } else {
                String level;
                if (this.screenId == 0) {
                    level = "4";
                } else {
                    level = "3";
                }

                AppropriatenessManager.getInstance().begin(this, this, this.fundCodeInput.getText().toString(), null, null, "2", level, "0");
                // extraValue is stored on the shared manager after begin(), so any earlier value
                // is overwritten before the check completes.
                AppropriatenessManager.getInstance().extraValue = extra;
            }
        } else {
            this.submitEntrust(null);
        }
    }
    /**
     * Shows the title and content from the risk log in an agreement dialog. Confirming starts the
     * same appropriateness check as checkThenSubmit. Cancelling clears the form, which also resets
     * the round markers through the watcher.
     */
    private void showConfirmDialog(final String[] tip, final String extraValue) {
        final AgreementDialog dialog = new AgreementDialog();
        dialog.setTitle(tip[0]);
        dialog.content = tip[1];
        dialog.setConfirmButton("确定", new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                AppropriatenessManager.getInstance().begin(FundEntrustNew.this, FundEntrustNew.this, FundEntrustNew.this.fundCodeInput.getText().toString(), null, null, "2", (FundEntrustNew.this.screenId == 0) ? "4" : "3", "0");
                AppropriatenessManager.getInstance().extraValue = extraValue;
            }
        });
        dialog.setCancelButton("取消", new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                FundEntrustNew.this.clearInputs();
            }
        });
        dialog.showIfAttached(this);
    }

    /**
     * Any message is shown, and the snapshot and the form are always cleared, so the next order
     * starts from a clean first round.
     */
    @Override
    public final void showMessage(final String message) {
        if (message != null) {
            this.promptTrade(message);
        }
        this.clearPendingInputs();
        this.clearInputs();
    }

    /**
     * A failed appropriateness check only reports the interruption. The form and snapshot stay as
     * they are.
     */
    @Override
    public final void onFailure() {
        this.promptTrade("网络或接口异常，适当性检查中断");
    }

    @Override
    public final void onResultWithMessage(final String extraValue, final String businessType) {
        // Only the "2" and "4" results go on to submit, carrying extraValue as the extra value. That
        // matches the business codes passed to begin() from the submit paths. "25" is the code
        // passed when opening a company account, so it goes to the account-opening screen. Any
        // other result does nothing here.
        if (!"2".equals(businessType) && !"4".equals(businessType)) {
            if ("25".equals(businessType)) {
                final Bundle bundle = new Bundle();
                bundle.putInt("type", 6);
                bundle.putBoolean("directopen", true);
                bundle.putString("fundcompanycode", this.companyCode);
                String fundcompanyname;
                if (this.companyName == null) {
                    fundcompanyname = "";
                } else {
                    fundcompanyname = this.companyName;
                }
                bundle.putString("fundcompanyname", fundcompanyname);
                this.startActivity(TipActivity.class, bundle);
            }
        } else if (AppConfig.isSupportFundNewInterface()) {
            this.submitFundEntrust(extraValue);
        } else {
            this.submitEntrust(extraValue);
        }
    }

    /**
     * This callback does nothing on this screen.
     */
    @Override
    public final void onSuccess(final String result) {
    }

    /**
     * Handles only the product picker started from the goto image. It adopts the returned mode (0
     * when absent), clears the form, and types the returned code, which starts a fresh lookup when
     * the code is six characters.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2 && requestCode == 1) {
            final String stringExtra = data.getStringExtra("fund_code");
            this.screenId = data.getIntExtra("screenId", 0);
            this.applyBusinessType();
            this.clearInputs();
            this.fundCodeInput.setText(stringExtra);
        }
    }

    /**
     * isShowing() is read from the old helper before setupKeyboard() replaces it. A keyboard that
     * was open is then shown again on the new, hidden helper.
     */
    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (this.keyboardHelper.isShowing()) {
            this.setupKeyboard();
            this.keyboardHelper.showKeyboard();
        }
        else {
            this.setupKeyboard();
        }
    }
}
