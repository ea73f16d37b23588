/*
 * Lets the user move funds between two of their capital accounts in one currency. On start it
 * sends a "12092" account query. handleResponse turns each returned row into a BankAccountInfo,
 * groups the rows by currency code "0", "1" or "2" into paired item and label lists, fills the
 * currency spinner, and preselects the first account of the leading currency on both sides. The
 * pickers and the spinner then move outIndex and inIndex, which index displayItems and
 * displayLabels together; updateValidAmount shows the out account's amount. Confirming shows a
 * summary dialog, then sends a "12094" request whose reply comes back through the same
 * handleResponse, while pendingRequestId holds the back key until any reply arrives.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.OnePickerPopup;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.HashSet;

public class BankCapitalTransfer extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    /**
     * Written to pendingRequestId just before a transfer request is sent; onKeyDown compares
     * against this value to hold the back key.
     */
    private static final int ID_COMBINE = 12094;
    /**
     * Written to pendingRequestId just before the account query is sent in init.
     */
    private static final int ID_QUERY = 12092;
    TextView accountInView;
    TextView accountOutView;
    TextView bankInView;
    TextView bankOutView;
    /**
     * The most recent transfer request, or null before the first one; handleResponse compares the
     * reply handle with it to recognise a transfer reply.
     */
    TradeRequest2 transferRequest;
    private TextView transferAllView;
    private RelativeLayout transferInLayout;
    private RelativeLayout transferOutLayout;
    DropDownEditTextView moneyTypeSpinner;
    private TextView validAmountView;
    EditText outAmountEdit;
    EditText passwordEdit;
    private Button confirmButton;
    private DzhHeader header;
    /**
     * Currency code put into the transfer request; the spinner listener sets it, and the confirm
     * step reads it again from typeCodes at the spinner's position.
     */
    String currencyCode;
    private String currencyName;
    /**
     * Distinct currency codes among the returned rows, limited to "0", "1" and "2"; being a set,
     * each currency reaches the spinner once.
     */
    private HashSet<String> accountTypes;
    /**
     * Accounts of the currency now shown, in the same order as displayLabels, so outIndex and
     * inIndex address both lists.
     */
    ArrayList<TransferConfig.BankAccountInfo> displayItems;
    /**
     * Every row of the last successful account reply, whatever its currency; it is scanned in row
     * order for the first enabled account.
     */
    private ArrayList<TransferConfig.BankAccountInfo> allItems;
    /**
     * Picker for the out side; it is given displayLabels each time it opens.
     */
    private OnePickerPopup transferOutDialog;
    private OnePickerPopup transferInDialog;
    private LinearLayout rootLayout;
    /**
     * Currency codes in spinner order, kept parallel to currencyNames so one spinner position
     * indexes both lists.
     */
    ArrayList<String> typeCodes;
    ArrayList<String> currencyNames;
    /**
     * Labels of the form "bankName(capitalAccount)" for displayItems, in the same order;
     * splitAccountLabel takes them apart again.
     */
    ArrayList<String> displayLabels;
    /**
     * Rows with currency "0", paired by position with labelsType0; the Type1 and Type2 lists below
     * do the same for "1" and "2".
     */
    ArrayList<TransferConfig.BankAccountInfo> itemsType0;
    ArrayList<TransferConfig.BankAccountInfo> itemsType1;
    ArrayList<TransferConfig.BankAccountInfo> itemsType2;
    ArrayList<String> labelsType0;
    ArrayList<String> labelsType1;
    ArrayList<String> labelsType2;
    /**
     * The account query request; handleResponse compares the reply handle with it.
     */
    private TradeRequest2 accountRequest;
    /**
     * Position of the out account in displayItems and displayLabels. Each use first checks it
     * against the list size, because the lists can be refilled without this index being reset.
     */
    int outIndex = 0;
    int inIndex = 0;
    /**
     * -1 while no request is outstanding; set to ID_QUERY or ID_COMBINE before a send and reset on
     * any reply.
     */
    int pendingRequestId = -1;

    // Splits a label "bank(account)" into "(bank)" and "account".
    private static String[] splitAccountLabel(String accountLabel) {
        // The label must contain "(" and end with one closing character. Example: "Bank(123)"
        // gives idx 4, so result[0] is "(Bank)" and result[1] is substring(5, 8), "123". Null or
        // empty input returns null, and callers skip on null.
        String[] result = null;
        if (!TextUtils.isEmpty(accountLabel)) {
            result = new String[2];
            int idx = accountLabel.indexOf("(");
            result[0] = "(" + accountLabel.substring(0, idx) + ")";
            result[1] = accountLabel.substring(idx + 1, accountLabel.length() - 1);
        }
        return result;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.trade_capital_transfer);
        this.rootLayout = (LinearLayout) findViewById(R.id.linear_layout);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        // This screen acts as both the header's config listener and its click listener.
        this.header.setup(this, this);
        // A single listener serves both account rows, the confirm button and the transfer-all
        // link; it dispatches on the view id.
        ButtonClickListener clickListener = new ButtonClickListener();
        this.transferInLayout = (RelativeLayout) findViewById(R.id.rl_transfer_in);
        this.transferInLayout.setOnClickListener(clickListener);
        this.transferOutLayout = (RelativeLayout) findViewById(R.id.rl_transfer_out);
        this.transferOutLayout.setOnClickListener(clickListener);
        this.moneyTypeSpinner = (DropDownEditTextView) findViewById(R.id.spinner_money_type);
        this.moneyTypeSpinner.setEditable(false);
        // built by its constructor: this.moneyTypeSpinner.initDropDown();
        this.validAmountView = (TextView) findViewById(R.id.tv_valid_amount);
        this.outAmountEdit = (EditText) findViewById(R.id.et_out_amount);
        this.confirmButton = (Button) findViewById(R.id.btn_confirm);
        this.confirmButton.setOnClickListener(clickListener);
        this.transferAllView = (TextView) findViewById(R.id.tv_transferAll);
        this.transferAllView.setOnClickListener(clickListener);
        this.accountOutView = (TextView) findViewById(R.id.tv_account_out);
        this.bankOutView = (TextView) findViewById(R.id.tv_bank_out);
        this.accountInView = (TextView) findViewById(R.id.tv_account_in);
        this.bankInView = (TextView) findViewById(R.id.tv_bank_in);
        this.passwordEdit = (EditText) findViewById(R.id.et_pass);
        this.passwordEdit.setVisibility(View.VISIBLE);
        // With TransferConfig.enabled false the password field stays visible but cannot take
        // focus, and its hint says it need not be filled; the confirm handler then skips the
        // empty-password check.
        if (!TransferConfig.enabled) {
            this.passwordEdit.setFocusable(false);
            this.passwordEdit.setHint("无需填写");
        }
        // The out picker's listener copies the split label into the out views, stores the picked
        // position as outIndex, and refreshes the shown amount, which depends only on the out
        // account.
        this.transferOutDialog = new OnePickerPopup(this);
        this.transferOutDialog.confirmText = "转出账户";
        OnePickerPopup onePickerPopup = this.transferOutDialog;
        OnePickerPopup.OnItemPickedListener onItemPickedListener = new OnePickerPopup.OnItemPickedListener() {
            @Override
            public final void onItemPicked(String item, int position) {
                // The position refers to displayLabels, the list the picker was given just before
                // it opened, so it also indexes displayItems.
                String[] result = BankCapitalTransfer.splitAccountLabel(item);
                if (result != null) {
                    BankCapitalTransfer.this.accountOutView.setText(result[1]);
                    BankCapitalTransfer.this.bankOutView.setText(result[0]);
                    BankCapitalTransfer.this.outIndex = position;
                    BankCapitalTransfer.this.updateValidAmount();
                }
            }
        };
        onePickerPopup.listener = onItemPickedListener;
        // The in picker does the same for the in side but leaves the amount alone, since
        // updateValidAmount reads only the out account.
        this.transferInDialog = new OnePickerPopup(this);
        this.transferInDialog.confirmText = "转入账户";
        OnePickerPopup onePickerPopup2 = this.transferInDialog;
        OnePickerPopup.OnItemPickedListener onItemPickedListener2 = new OnePickerPopup.OnItemPickedListener() {
            @Override
            public final void onItemPicked(String item, int position) {
                String[] result = BankCapitalTransfer.splitAccountLabel(item);
                if (result != null) {
                    BankCapitalTransfer.this.accountInView.setText(result[1]);
                    BankCapitalTransfer.this.bankInView.setText(result[0]);
                    BankCapitalTransfer.this.inIndex = position;
                }
            }
        };
        onePickerPopup2.listener = onItemPickedListener2;
        // All lists exist before the query is sent, so the reply and the listeners never find them
        // null.
        this.displayItems = new ArrayList<>();
        this.displayLabels = new ArrayList<>();
        this.allItems = new ArrayList<>();
        this.accountTypes = new HashSet<>();
        this.typeCodes = new ArrayList<>();
        this.currencyNames = new ArrayList<>();
        this.itemsType0 = new ArrayList<>();
        this.labelsType0 = new ArrayList<>();
        this.itemsType1 = new ArrayList<>();
        this.labelsType1 = new ArrayList<>();
        this.itemsType2 = new ArrayList<>();
        this.labelsType2 = new ArrayList<>();
        // Maps the picked position to a code and a name through the parallel lists, then picks the
        // per-currency lists by comparing the name with the session's names for "0", "1" and "2".
        // If no name matches, the display lists keep their old content.
        this.moneyTypeSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public final void onItemChange(String item, int position) {
                BankCapitalTransfer.this.currencyCode = BankCapitalTransfer.this.typeCodes.get(position);
                String selectedCurrency = BankCapitalTransfer.this.currencyNames.get(position);
                if (selectedCurrency.equals(TradeSession.getCurrencyName("0"))) {
                    BankCapitalTransfer.this.clearDisplayItems();
                    BankCapitalTransfer.this.displayItems.addAll(BankCapitalTransfer.this.itemsType0);
                    BankCapitalTransfer.this.displayLabels.addAll(BankCapitalTransfer.this.labelsType0);
                    // With no accounts in this currency, the views and both indices keep their old
                    // values. The size checks in updateValidAmount and in the confirm handler keep
                    // the stale indices from being used on the empty lists.
                    if (BankCapitalTransfer.this.displayLabels.size() > 0) {
                        String[] outParts = BankCapitalTransfer.splitAccountLabel(BankCapitalTransfer.this.displayLabels.get(0));
                        if (outParts != null) {
                            BankCapitalTransfer.this.accountOutView.setText(outParts[1]);
                            BankCapitalTransfer.this.bankOutView.setText(outParts[0]);
                            BankCapitalTransfer.this.outIndex = 0;
                        }
                        // Both sides start on the same first account, so the user must change one
                        // of them before the transfer means anything.
                        String[] inParts = BankCapitalTransfer.splitAccountLabel(BankCapitalTransfer.this.displayLabels.get(0));
                        if (inParts != null) {
                            BankCapitalTransfer.this.accountInView.setText(inParts[1]);
                            BankCapitalTransfer.this.bankInView.setText(inParts[0]);
                            BankCapitalTransfer.this.inIndex = 0;
                        }
                    }
                } else if (selectedCurrency.equals(TradeSession.getCurrencyName("1"))) {
                    BankCapitalTransfer.this.clearDisplayItems();
                    BankCapitalTransfer.this.displayItems.addAll(BankCapitalTransfer.this.itemsType1);
                    BankCapitalTransfer.this.displayLabels.addAll(BankCapitalTransfer.this.labelsType1);
                    if (BankCapitalTransfer.this.displayLabels.size() > 0) {
                        String[] outParts = BankCapitalTransfer.splitAccountLabel(BankCapitalTransfer.this.displayLabels.get(0));
                        if (outParts != null) {
                            BankCapitalTransfer.this.accountOutView.setText(outParts[1]);
                            BankCapitalTransfer.this.bankOutView.setText(outParts[0]);
                            BankCapitalTransfer.this.outIndex = 0;
                        }
                        String[] inParts = BankCapitalTransfer.splitAccountLabel(BankCapitalTransfer.this.displayLabels.get(0));
                        if (inParts != null) {
                            BankCapitalTransfer.this.accountInView.setText(inParts[1]);
                            BankCapitalTransfer.this.bankInView.setText(inParts[0]);
                            BankCapitalTransfer.this.inIndex = 0;
                        }
                    }
                } else if (selectedCurrency.equals(TradeSession.getCurrencyName("2"))) {
                    BankCapitalTransfer.this.clearDisplayItems();
                    BankCapitalTransfer.this.displayItems.addAll(BankCapitalTransfer.this.itemsType2);
                    BankCapitalTransfer.this.displayLabels.addAll(BankCapitalTransfer.this.labelsType2);
                    if (BankCapitalTransfer.this.displayLabels.size() > 0) {
                        String[] outParts = BankCapitalTransfer.splitAccountLabel(BankCapitalTransfer.this.displayLabels.get(0));
                        if (outParts != null) {
                            BankCapitalTransfer.this.accountOutView.setText(outParts[1]);
                            BankCapitalTransfer.this.bankOutView.setText(outParts[0]);
                            BankCapitalTransfer.this.outIndex = 0;
                        }
                        String[] inParts = BankCapitalTransfer.splitAccountLabel(BankCapitalTransfer.this.displayLabels.get(0));
                        if (inParts != null) {
                            BankCapitalTransfer.this.accountInView.setText(inParts[1]);
                            BankCapitalTransfer.this.bankInView.setText(inParts[0]);
                            BankCapitalTransfer.this.inIndex = 0;
                        }
                    }
                }
                // The shown amount is refreshed for the new out account, and any typed amount and
                // password are cleared after every currency change.
                BankCapitalTransfer.this.updateValidAmount();
                BankCapitalTransfer.this.clearInputs();
            }
        });
        // The query is registered with this screen before it is sent; handleResponse later
        // recognises its reply by comparing the handle with accountRequest.
        this.pendingRequestId = ID_QUERY;
        TradeResult result = TradeSession.newRequest("12092");
        Packet2[] requestPacket = {new Packet2(result.toBytes())};
        this.accountRequest = new TradeRequest2(requestPacket);
        registRequestListener(this.accountRequest);
        sendRequest(this.accountRequest, true);
    }

    @Override
    public void handleResponse(RequestHandle handle, Response response) {
        // Holds the first enabled account from the reply, or stays null when none is enabled.
        TransferConfig.BankAccountInfo bankAccountInfo = null;
        super.handleResponse(handle, response);
        // Any reply, even a failed one, clears the pending id, and that frees the back key in
        // onKeyDown.
        this.pendingRequestId = -1;
        Packet2 packet = ((TradeResponse2) response).packet;
        // A reply without a packet changes nothing on screen.
        if (packet != null) {
            byte[] payload = packet.payload;
            if (handle == this.accountRequest) {
                TradeResult result = TradeResult.parse(payload);
                // On failure the message in field "21009" is shown and the previous lists stay as
                // they were.
                if (!result.isSuccess()) {
                    promptTrade(result.getString("21009"));
                    return;
                }
                // removeAll with the list itself empties it, so a repeated reply replaces the data
                // rather than adding to it. The lists are emptied before the row count is checked,
                // so a zero-row reply leaves them all empty.
                this.allItems.removeAll(this.allItems);
                this.itemsType0.removeAll(this.itemsType0);
                this.labelsType0.removeAll(this.labelsType0);
                this.itemsType1.removeAll(this.itemsType1);
                this.labelsType1.removeAll(this.labelsType1);
                this.itemsType2.removeAll(this.itemsType2);
                this.labelsType2.removeAll(this.labelsType2);
                this.accountTypes.removeAll(this.accountTypes);
                this.typeCodes.removeAll(this.typeCodes);
                this.currencyNames.removeAll(this.currencyNames);
                this.displayItems.removeAll(this.displayItems);
                this.displayLabels.removeAll(this.displayLabels);
                int length = result.getRowCount();
                // With zero rows only the message appears; the spinner and account views are not
                // touched.
                if (length == 0) {
                    showMessage("未取到资金账号", true);
                    return;
                }
                // Each row's fields are read by numeric field code. Rows whose currency is not
                // "0", "1" or "2" go only into allItems, so they can still be picked as the first
                // enabled account below.
                for (int i = 0; i < length; i++) {
                    TransferConfig.BankAccountInfo bank = new TransferConfig.BankAccountInfo();
                    bank.capitalAccount = result.getValue(i, "1017");
                    bank.capitalBalance = result.getValue(i, "1077");
                    bank.accountStatus = Functions.normalize(result.getValue(i, "1564"));
                    bank.bankCode = result.getValue(i, "1186");
                    // The bank name is normalised and trimmed before it becomes part of the label,
                    // so the "(" that splitAccountLabel looks for directly follows the name.
                    bank.bankName = Functions.normalize(result.getValue(i, "1187")).trim();
                    bank.bankTransferPassword = result.getValue(i, "1303");
                    bank.withdrawableFunds = result.getValue(i, "1079");
                    bank.availableFunds = result.getValue(i, "1078");
                    bank.currency = result.getValue(i, "1028");
                    bank.level = result.getValue(i, "1413");
                    bank.enabledFlag = result.getValue(i, "1415");
                    bank.queryPassword = result.getValue(i, "1340");
                    bank.stockTransferPassword = result.getValue(i, "1339");
                    this.allItems.add(bank);
                    if (bank.currency.equals("0")) {
                        this.itemsType0.add(bank);
                        this.labelsType0.add(bank.bankName + "(" + bank.capitalAccount + ")");
                        this.accountTypes.add(bank.currency);
                    } else if (bank.currency.equals("1")) {
                        this.itemsType1.add(bank);
                        this.labelsType1.add(bank.bankName + "(" + bank.capitalAccount + ")");
                        this.accountTypes.add(bank.currency);
                    } else if (bank.currency.equals("2")) {
                        this.itemsType2.add(bank);
                        this.labelsType2.add(bank.bankName + "(" + bank.capitalAccount + ")");
                        this.accountTypes.add(bank.currency);
                    }
                }
                // The currency of the first enabled account is listed first; without one, currency "0" is.
                int allCount = this.allItems.size();
                // If the first enabled account has a currency outside the three groups, no
                // currency matches it below and the display lists stay empty.
                String currency = "0";
                int index = 0;
                while (true) {
                    if (index >= allCount) {
                        break;
                    }
                    TransferConfig.BankAccountInfo bank2 = this.allItems.get(index);
                    if (bank2.isEnabled()) {
                        bankAccountInfo = bank2;
                        break;
                    }
                    index++;
                }
                if (bankAccountInfo != null) {
                    currency = bankAccountInfo.currency;
                }
                // The codes arrive in HashSet iteration order, not in row order; the swaps below
                // decide which code comes first.
                this.typeCodes.addAll(this.accountTypes);
                int size = this.typeCodes.size();
                // currencyNames is filled in step with typeCodes, so each index names the code at
                // the same index.
                for (int i = 0; i < size; i++) {
                    String code = this.typeCodes.get(i);
                    String name = TradeSession.getCurrencyName(code);
                    this.currencyNames.add(name);
                }
                if (bankAccountInfo != null) {
                    int size2 = this.typeCodes.size();
                    // Example: typeCodes ["1","0"] with the first enabled account in "0": at i = 1
                    // the codes become ["0","1"] and the names are swapped the same way. Because
                    // the set holds no duplicates, only one index can match.
                    for (int i = 0; i < size2; i++) {
                        String code2 = this.typeCodes.get(i);
                        // This swaps the chosen currency into slot 0 of both parallel lists. The
                        // name for slot 0 is looked up fresh rather than taken from index i.
                        if (code2.equals(currency)) {
                            String code3 = this.typeCodes.get(0);
                            this.typeCodes.set(0, currency);
                            this.typeCodes.set(i, code3);
                            String name2 = TradeSession.getCurrencyName(currency);
                            String name3 = this.currencyNames.get(0);
                            this.currencyNames.set(0, name2);
                            this.currencyNames.set(i, name3);
                        }
                    }
                    // The display lists take the accounts of the currency now in slot 0.
                    if (currency.equals("0")) {
                        this.displayItems.addAll(this.itemsType0);
                        this.displayLabels.addAll(this.labelsType0);
                    } else if (currency.equals("1")) {
                        this.displayItems.addAll(this.itemsType1);
                        this.displayLabels.addAll(this.labelsType1);
                    } else if (currency.equals("2")) {
                        this.displayItems.addAll(this.itemsType2);
                        this.displayLabels.addAll(this.labelsType2);
                    }
                } else {
                    // No account is enabled, so "0" is moved to the front if it exists; otherwise
                    // index 0 stays where it is. The accounts for currency "0" are shown either
                    // way, so this list can be empty while the spinner shows another currency. If
                    // typeCodes is empty, no swap is made.
                    int size3 = this.typeCodes.size();
                    // Stays 0 when "0" is absent, so the swap below exchanges slot 0 with itself.
                    int defaultCurrencyIndex = 0;
                    for (int i = 0; i < size3; i++) {
                        if (this.typeCodes.get(i).equals("0")) {
                            defaultCurrencyIndex = i;
                        }
                    }
                    if (size3 > 0) {
                        String defaultCurrency = this.typeCodes.get(defaultCurrencyIndex);
                        String firstDefaultCurrency = this.typeCodes.get(0);
                        this.typeCodes.set(0, defaultCurrency);
                        this.typeCodes.set(defaultCurrencyIndex, firstDefaultCurrency);
                        String defaultCurrencyName = this.currencyNames.get(defaultCurrencyIndex);
                        String firstDefaultCurrencyName = this.currencyNames.get(0);
                        this.currencyNames.set(0, defaultCurrencyName);
                        this.currencyNames.set(defaultCurrencyIndex, firstDefaultCurrencyName);
                    }
                    this.displayItems.addAll(this.itemsType0);
                    this.displayLabels.addAll(this.labelsType0);
                }
                // The spinner starts at position 0, which after the swaps is the currency whose
                // accounts were loaded.
                this.moneyTypeSpinner.setDataList(this.currencyNames, 0, true);
                // Both sides preset to the first account. The indices are reset only when the list
                // is not empty.
                if (this.displayLabels.size() > 0) {
                    String[] parts = splitAccountLabel(this.displayLabels.get(0));
                    if (parts != null) {
                        this.accountOutView.setText(parts[1]);
                        this.bankOutView.setText(parts[0]);
                        this.outIndex = 0;
                        this.accountInView.setText(parts[1]);
                        this.bankInView.setText(parts[0]);
                        this.inIndex = 0;
                    }
                }
                // The amount shown follows the out account just preset.
                updateValidAmount();
            }
            // Checked separately from the account query; a handle can equal only one of the two
            // requests. On success the transfer message comes from field "1208" of row 0.
            if (handle == this.transferRequest) {
                TradeResult transferResult = TradeResult.parse(payload);
                if (transferResult.isSuccess()) {
                    showMessage(transferResult.getValue(0, "1208"), true);
                } else {
                    promptTrade(transferResult.getString("21009"));
                }
            }
        }
    }

    final class ButtonClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            BaseDialog dialog;
            int size;
            switch (v.getId()) {
                case R.id.rl_transfer_out:
                    // The picker receives the current displayLabels each time it opens, so the
                    // position it reports matches the lists at that moment.
                    BankCapitalTransfer.this.transferOutDialog.setItems(BankCapitalTransfer.this.displayLabels);
                    BankCapitalTransfer.this.transferOutDialog.show(BankCapitalTransfer.this.rootLayout);
                    return;
                case R.id.tv_transferAll:
                    // Transfer-all copies the shown available amount into the amount field and
                    // puts the cursor at its end; an empty amount skips the setSelection call.
                    String text = BankCapitalTransfer.this.validAmountView.getText().toString();
                    BankCapitalTransfer.this.outAmountEdit.setText(text);
                    if (!TextUtils.isEmpty(text)) {
                        BankCapitalTransfer.this.outAmountEdit.setSelection(text.length());
                        return;
                    }
                    return;
                case R.id.rl_transfer_in:
                    BankCapitalTransfer.this.transferInDialog.setItems(BankCapitalTransfer.this.displayLabels);
                    BankCapitalTransfer.this.transferInDialog.show(BankCapitalTransfer.this.rootLayout);
                    return;
                case R.id.btn_confirm:
                    // Both indices must fall inside displayLabels, otherwise the tap does nothing,
                    // as happens when the selected currency has no accounts.
                    size = BankCapitalTransfer.this.displayLabels.size();
                    if (BankCapitalTransfer.this.outIndex < size && BankCapitalTransfer.this.inIndex < size) {
                        String pass = BankCapitalTransfer.this.passwordEdit.getText().toString();
                        // An empty password is rejected only when TransferConfig.enabled is true.
                        if (TransferConfig.enabled && pass.length() == 0) {
                            BankCapitalTransfer.this.promptTrade("　　请输入资金密码。");
                            return;
                        }
                        String outAmount = BankCapitalTransfer.this.outAmountEdit.getText().toString();
                        if (outAmount.length() == 0) {
                            BankCapitalTransfer.this.promptTrade("　　请输入转出金额。");
                            return;
                        }
                        // The currency name for the dialog is read from the parallel list at the
                        // spinner's current position.
                        BankCapitalTransfer.this.currencyName = BankCapitalTransfer.this.currencyNames.get(BankCapitalTransfer.this.moneyTypeSpinner.getSelectedItemPosition());
                        // The summary lists the currency, the out and in labels, and the typed
                        // amount.
                        DialogModel model = DialogModel.create();
                        model.add("币种:", BankCapitalTransfer.this.currencyName);
                        model.add("转出账号:", BankCapitalTransfer.this.displayLabels.get(BankCapitalTransfer.this.outIndex));
                        model.add("转入账号:", BankCapitalTransfer.this.displayLabels.get(BankCapitalTransfer.this.inIndex));
                        model.add("转出金额:", BankCapitalTransfer.this.outAmountEdit.getText().toString());
                        dialog = new BaseDialog();
                        dialog.setTitle(BankCapitalTransfer.this.getResources().getString(R.string.HZ_ZJDB));
                        dialog.setListItems(model.getTableList());
                        dialog.setConfirmButton(BankCapitalTransfer.this.getString(R.string.confirm), new BaseDialog.DialogListener() {
                            @Override
                            public final void onListener() {
                                // At confirm time the indices are checked again, this time against
                                // displayItems, the list the account numbers are read from.
                                int size3 = BankCapitalTransfer.this.displayItems.size();
                                if (BankCapitalTransfer.this.outIndex < size3 && BankCapitalTransfer.this.inIndex < size3) {
                                    // The currency code is re-read from typeCodes at the spinner's
                                    // position, so it agrees with the name shown in the dialog.
                                    BankCapitalTransfer.this.currencyCode = BankCapitalTransfer.this.typeCodes.get(BankCapitalTransfer.this.moneyTypeSpinner.getSelectedItemPosition());
                                    String outCode = BankCapitalTransfer.this.displayItems.get(BankCapitalTransfer.this.outIndex).capitalAccount;
                                    String inCode = BankCapitalTransfer.this.displayItems.get(BankCapitalTransfer.this.inIndex).capitalAccount;
                                    // Set before sending, so the back key is held from here until
                                    // the reply arrives.
                                    BankCapitalTransfer.this.pendingRequestId = BankCapitalTransfer.ID_COMBINE;
                                    // The request carries the out account under "1405", the in
                                    // account under "1406", the currency under "1028", the amount
                                    // under "1192" and the password under "1031".
                                    TradeResult request = TradeSession.newRequest("12094").put("1405", outCode).put("1406", inCode).put("1028", BankCapitalTransfer.this.currencyCode).put("1192", BankCapitalTransfer.this.outAmountEdit.getText().toString()).put("1031", BankCapitalTransfer.this.passwordEdit.getText().toString());
                                    Packet2[] requestPacket = {new Packet2(request.toBytes())};
                                    BankCapitalTransfer.this.transferRequest = new TradeRequest2(requestPacket);
                                    BankCapitalTransfer.this.registRequestListener(BankCapitalTransfer.this.transferRequest);
                                    BankCapitalTransfer.this.sendRequest(BankCapitalTransfer.this.transferRequest, true);
                                    // The inputs are cleared right after the send; the request was
                                    // already built from their values.
                                    BankCapitalTransfer.this.clearInputs();
                                }
                            }
                        });
                        dialog.setCancelButton(BankCapitalTransfer.this.getResources().getString(R.string.cancel), null);
                        // The dialog is shown only while this screen is attached.
                        dialog.showIfAttached(BankCapitalTransfer.this);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Both display lists are emptied together, which keeps their positions aligned.
     */
    final void clearDisplayItems() {
        this.displayItems.removeAll(this.displayItems);
        this.displayLabels.removeAll(this.displayLabels);
    }

    final void clearInputs() {
        this.outAmountEdit.setText("");
        this.passwordEdit.setText("");
    }

    /**
     * Does nothing when outIndex is outside displayItems. When AppConfig.getFlag() returns 8650,
     * an enabled account shows accountStatus and any other shows availableFunds. Otherwise
     * TransferConfig.defaultType picks the field: 0 shows withdrawableFunds, 1 shows
     * availableFunds, and any other value leaves the text as it was.
     */
    final void updateValidAmount() {
        int count = this.displayItems.size();
        if (this.outIndex < count) {
            TransferConfig.BankAccountInfo selectedItem = this.displayItems.get(this.outIndex);
            if (AppConfig.getFlag() == 8650) {
                if (selectedItem.isEnabled()) {
                    this.validAmountView.setText(selectedItem.accountStatus);
                } else {
                    this.validAmountView.setText(selectedItem.availableFunds);
                }
            } else if (TransferConfig.defaultType.intValue() == 0) {
                this.validAmountView.setText(selectedItem.withdrawableFunds);
            } else if (TransferConfig.defaultType.intValue() == 1) {
                this.validAmountView.setText(selectedItem.availableFunds);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a transfer is pending, back is consumed and the user
        // is told to check the transfer query. Once any reply arrives, back works again.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.pendingRequestId == ID_COMBINE) {
            showMessage("委托请求已发送，请查看转账查询，确认是否成功提交", true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Tag 0 closes the screen; every tag returns false.
     */
    @Override
    public final boolean onHeaderClick(View v) {
        switch (((Integer) v.getTag()).intValue()) {
            case 0:
                finish();
                return false;
            default:
                return false;
        }
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig header) {
        // The title is the same HZ_ZJDB string that titles the confirm dialog and that the menu
        // matches to open this screen.
        String title = getString(R.string.HZ_ZJDB);
        header.flags = 40;
        header.title = title;
        header.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace lookface) {
        super.changeLookFace(lookface);
        this.header.refreshLookFace();
    }

    @Override
    public void onOptionMenuSelect(int item) {
    }
}
