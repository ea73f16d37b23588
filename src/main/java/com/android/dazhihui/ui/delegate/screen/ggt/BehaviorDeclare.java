/*
 * A trading screen builds and sends a corporate-action declaration for a five-digit stock code:
 * the user picks a shareholder account, a business type and a declaration type, then fills in an
 * action code and, unless querying, a quantity. init wires the views, trims or reorders the option
 * arrays by broker flag and market type, and fills the account spinner either from GgtTradeMenu or
 * from a server request. Typing five digits or returning from BehaviorInfo runs queryStock, whose
 * reply fills the stock name and picks a matching account. OK shows a confirmation dialog whose
 * confirm button sends the submit request, and handleResponse tells the three replies apart by
 * comparing the handle with initRequest, queryRequest and submitRequest.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.ggtnew.GgtEntrustNew;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.lang.reflect.Array;

/**
 * Acts as its own header click and header config listener; the header is set up in init with this
 * instance for both roles.
 */
public class BehaviorDeclare extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    Spinner accountSpinner;
    EditText codeInput;
    private Button searchButton;
    EditText nameInput;
    Spinner businessSpinner;
    Spinner declareTypeSpinner;
    EditText behaviorCodeInput;
    EditText declareNumInput;
    private Button okButton;
    private Button clearButton;
    LinearLayout declareNumLayout;
    private DzhHeader header;
    /**
     * Each row holds the account type in column 0 (shown through TradeSession.getAccountTypeName)
     * and the account number in column 1; rows built from the server reply also carry a flag in
     * column 2. It stays null until accounts are loaded, and every submit path checks it first.
     */
    String[][] accountList;
    /**
     * The three request handles are compared by identity in handleResponse, so each must be
     * reassigned before its request is sent.
     */
    private TradeRequest2 queryRequest;
    private TradeRequest2 initRequest;
    TradeRequest2 submitRequest;
    /**
     * Read from the "sh_sz_type" extra; 1 selects account type "21", and any other value selects
     * "17" in queries and account filtering.
     */
    int marketType = 0;
    /**
     * businessTypes and businessCodes are parallel: label i is sent as code i, so any change must
     * keep both arrays the same length and in step.
     */
    String[] businessTypes = {"H63-公司收购", "H64-公开招股", "H65-供股行权", "H66-红利现金选择权"};
    /**
     * declareTypes and declareTypeCodes are parallel too; code "2" marks a query, which hides and
     * skips the quantity.
     */
    String[] declareTypes = {"申报", "撤销", "查询"};
    String[] businessCodes = {"H63", "H64", "H65", "H66"};
    String[] declareTypeCodes = {"0", "1", "2"};
    /**
     * The last code acted on; set by the text watcher, the search button and the BehaviorInfo
     * result before queryStock reads it.
     */
    String stockCode = "";

    @Override
    public void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.hgt_behaviordeclare_layout);
        this.header = (DzhHeader) findViewById(R.id.behaviordeclare_mainmenu_upbar);
        this.header.setup(this, this);
        this.accountSpinner = (Spinner) findViewById(R.id.behavior_sp_account);
        this.codeInput = (EditText) findViewById(R.id.behavior_code);
        this.nameInput = (EditText) findViewById(R.id.behavior_codeName);
        this.searchButton = (Button) findViewById(R.id.behavior_search);
        if (AppConfig.getFlag() == 8615) {
            this.searchButton.setText("通知信息");
        }
        this.declareNumLayout = (LinearLayout) findViewById(R.id.behavior_declareNumLayout);
        this.businessSpinner = (Spinner) findViewById(R.id.behavior_bussiness_type);
        this.declareTypeSpinner = (Spinner) findViewById(R.id.behavior_declare_type);
        this.behaviorCodeInput = (EditText) findViewById(R.id.behavior_behaviorCode);
        this.declareNumInput = (EditText) findViewById(R.id.behavior_declareNum);
        this.okButton = (Button) findViewById(R.id.behavior_ok);
        this.clearButton = (Button) findViewById(R.id.behavior_clear);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.marketType = extras.getInt("sh_sz_type");
        }
        // Both clears run before the text watcher is attached further down, so they do not trigger
        // a stock query.
        clearCodeInput();
        clearDetailInputs();
        // For these broker flags the middle option is dropped; the codes stay "0" and "2" so
        // position 1 still maps to the query code and hides the quantity.
        if (AppConfig.getFlag() == 8661 || AppConfig.getFlag() == 8626 || AppConfig.getFlag() == 8659 || AppConfig.getFlag() == 8646 || AppConfig.getFlag() == 8662) {
            this.declareTypes = new String[2];
            this.declareTypeCodes = new String[2];
            this.declareTypes[0] = "申报";
            this.declareTypes[1] = "查询";
            this.declareTypeCodes[0] = "0";
            this.declareTypeCodes[1] = "2";
        }
        // For market 1 with GtFlag 10 or 11 there are still four entries, but the codes are
        // reordered to match the new labels, for example position 3 sends "H64". Any other GtFlag
        // gets three entries and no "H65".
        if (this.marketType == 1) {
            if (AppConfig.getGtFlag() == 10 || AppConfig.getGtFlag() == 11) {
                this.businessTypes[0] = "收购保管";
                this.businessTypes[1] = "供股申报业务";
                this.businessTypes[2] = "红利选择权申报";
                this.businessTypes[3] = "公开配售申报业务";
                this.businessCodes[0] = "H63";
                this.businessCodes[1] = "H65";
                this.businessCodes[2] = "H66";
                this.businessCodes[3] = "H64";
            } else {
                this.businessTypes = new String[3];
                this.businessCodes = new String[3];
                this.businessTypes[0] = "收购保管";
                this.businessTypes[1] = "配股认购";
                this.businessTypes[2] = "红利选择权申报";
                this.businessCodes[0] = "H63";
                this.businessCodes[1] = "H64";
                this.businessCodes[2] = "H66";
            }
        }
        // With this flag the account list arrives asynchronously through initRequest; until that
        // reply is handled, accountList is null and the spinner has no adapter.
        if (AppConfig.getFlag() == 8659) {
            // Accounts are loaded from the server for this broker
            TradeResult accountQuery = TradeSession.createRequest("11154");
            Packet2[] packets = {new Packet2(accountQuery.getData())};
            this.initRequest = new TradeRequest2(packets);
            registRequestListener(this.initRequest);
            sendRequest(this.initRequest);
        } else {
            // A null result triggers classifyItems and one retry; if it is still null,
            // fillAccountSpinner disables the spinner.
            this.accountList = GgtTradeMenu.getAccounts(this.marketType);
            if (this.accountList == null) {
                GgtTradeMenu.classifyItems();
                this.accountList = GgtTradeMenu.getAccounts(this.marketType);
            }
            fillAccountSpinner(this.accountList);
        }
        // The adapters are built only after the arrays above are final, because each spinner
        // position indexes those same arrays later.
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, this.businessTypes);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.businessSpinner.setAdapter(arrayAdapter);
        this.businessSpinner.setSelection(0);
        ArrayAdapter arrayAdapter2 = new ArrayAdapter(this, android.R.layout.simple_spinner_item, this.declareTypes);
        arrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.declareTypeSpinner.setAdapter(arrayAdapter2);
        this.declareTypeSpinner.setSelection(0);
        this.declareTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // A query declaration needs no quantity
                if (BehaviorDeclare.this.declareTypeCodes[position].equals("2")) {
                    BehaviorDeclare.this.declareNumLayout.setVisibility(View.GONE);
                } else {
                    BehaviorDeclare.this.declareNumLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public final void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // The five-character cap means a full code reaches length 5 exactly once per edit, and
        // that is the watcher's trigger.
        this.codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        this.codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // At five characters the code is stored, the keyboard hidden and the query sent.
                // Any other length clears the name, action code and quantity so details from an
                // earlier stock do not stay on screen.
                if (charSequence.length() == 5) {
                    BehaviorDeclare.this.stockCode = charSequence.toString();
                    InputMethodManager inputMethodManager = (InputMethodManager) BehaviorDeclare.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(BehaviorDeclare.this.codeInput.getWindowToken(), 0);
                    BehaviorDeclare.this.queryStock();
                    return;
                }
                BehaviorDeclare.this.clearDetailInputs();
            }

            @Override
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public final void afterTextChanged(Editable editable) {
            }
        });
        // Opens BehaviorInfo with the typed code, market type and the selected account's type and
        // number (when accounts exist), using request code 100; its result comes back through
        // onActivityResult.
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(BehaviorDeclare.this, BehaviorInfo.class);
                Bundle bundle = new Bundle();
                BehaviorDeclare.this.stockCode = BehaviorDeclare.this.codeInput.getText().toString();
                bundle.putString("code", BehaviorDeclare.this.stockCode);
                bundle.putInt("sh_sz_type", BehaviorDeclare.this.marketType);
                if (BehaviorDeclare.this.accountList != null && BehaviorDeclare.this.accountList.length > 0) {
                    bundle.putString("AccountType", BehaviorDeclare.this.accountList[BehaviorDeclare.this.accountSpinner.getSelectedItemPosition()][0]);
                    bundle.putString("AccountCode", BehaviorDeclare.this.accountList[BehaviorDeclare.this.accountSpinner.getSelectedItemPosition()][1]);
                }
                intent.putExtras(bundle);
                BehaviorDeclare.this.startActivityForResult(intent, 100);
            }
        });
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The checks run in order and the first failure shows a toast and stops. A query
                // needs only code and action code; other types also need a quantity.
                if (BehaviorDeclare.this.codeInput.getText().length() < 5) {
                    showShortToast("请输入5位股票代码。");
                    return;
                }
                if (BehaviorDeclare.this.declareTypeCodes[BehaviorDeclare.this.declareTypeSpinner.getSelectedItemPosition()].equals("2")) {
                    if (BehaviorDeclare.this.codeInput.getText().toString().equals("") || BehaviorDeclare.this.behaviorCodeInput.getText().toString().equals("")) {
                        showShortToast("请输入股票代码、行为代码。");
                        return;
                    }
                } else if (BehaviorDeclare.this.codeInput.getText().toString().equals("") || BehaviorDeclare.this.behaviorCodeInput.getText().toString().equals("") || BehaviorDeclare.this.declareNumInput.getText().toString().equals("")) {
                    showShortToast("请输入股票代码、行为代码、申报数量。");
                    return;
                }
                // Accounts are required because the request takes its account type and number from
                // the selected row.
                if (BehaviorDeclare.this.accountList == null || BehaviorDeclare.this.accountList.length == 0) {
                    showShortToast("没有股东账号，无法完成委托。");
                    return;
                }
                // The confirmation lists the chosen values; the quantity row is left out when the
                // declaration type code is "2".
                DialogModel dialogModel = DialogModel.create();
                if (BehaviorDeclare.this.accountList != null) {
                    dialogModel.add("股东账号:", BehaviorDeclare.this.accountList[BehaviorDeclare.this.accountSpinner.getSelectedItemPosition()][1]);
                }
                dialogModel.add("证券代码:", BehaviorDeclare.this.codeInput.getText().toString());
                dialogModel.add("证券名称:", BehaviorDeclare.this.nameInput.getText().toString());
                dialogModel.add("业务类型:", BehaviorDeclare.this.businessTypes[BehaviorDeclare.this.businessSpinner.getSelectedItemPosition()]);
                dialogModel.add("申报类型:", BehaviorDeclare.this.declareTypes[BehaviorDeclare.this.declareTypeSpinner.getSelectedItemPosition()]);
                dialogModel.add("公司行为代码:", BehaviorDeclare.this.behaviorCodeInput.getText().toString());
                if (!BehaviorDeclare.this.declareTypeCodes[BehaviorDeclare.this.declareTypeSpinner.getSelectedItemPosition()].equals("2")) {
                    dialogModel.add("申报数量:", BehaviorDeclare.this.declareNumInput.getText().toString());
                }
                BaseDialog baseDialog = new BaseDialog();
                baseDialog.setTitle("委托确认");
                baseDialog.setListItems(dialogModel.getTableList());
                baseDialog.content = "是否确认申报？";
                baseDialog.setConfirmButton("确认", new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        // The account list is checked again when the user confirms; with no
                        // accounts the code field is cleared and nothing is sent.
                        if (BehaviorDeclare.this.accountList == null || BehaviorDeclare.this.accountList.length == 0) {
                            BehaviorDeclare.this.clearCodeInput();
                            return;
                        }
                        // A query sends an empty quantity even if the hidden field still holds
                        // text.
                        String strEntrustQuantity = !BehaviorDeclare.this.declareTypeCodes[BehaviorDeclare.this.declareTypeSpinner.getSelectedItemPosition()].equals("2") ? BehaviorDeclare.this.declareNumInput.getText().toString() : "";
                        String strConvertEntrustCode = BehaviorDeclare.this.codeInput.getText().toString();
                        // Request "12772" carries the selected row's column 0 and column 1, the
                        // code, the action code, the business code, the declaration type code and
                        // the quantity, plus "2315" set to "3", which queryStock sends as well.
                        TradeResult request = TradeSession.createRequest("12772").put("1021", BehaviorDeclare.this.accountList[BehaviorDeclare.this.accountSpinner.getSelectedItemPosition()][0]).put("1019", BehaviorDeclare.this.accountList[BehaviorDeclare.this.accountSpinner.getSelectedItemPosition()][1]).put("1036", strConvertEntrustCode).put("6034", BehaviorDeclare.this.behaviorCodeInput.getText().toString()).put("1738", BehaviorDeclare.this.businessCodes[BehaviorDeclare.this.businessSpinner.getSelectedItemPosition()]).put("6035", BehaviorDeclare.this.declareTypeCodes[BehaviorDeclare.this.declareTypeSpinner.getSelectedItemPosition()]).put("6036", strEntrustQuantity).put("2315", "3");
                        // Market-specific parameters are added by GgtEntrustNew.putMarketParam
                        // before the request is packed into a Packet2.
                        GgtEntrustNew.putMarketParam(BehaviorDeclare.this.marketType, request);
                        Packet2[] packets = {new Packet2(request.getData())};
                        BehaviorDeclare.this.submitRequest = new TradeRequest2(packets);
                        BehaviorDeclare.this.registRequestListener(BehaviorDeclare.this.submitRequest);
                        BehaviorDeclare.this.sendRequest(BehaviorDeclare.this.submitRequest);
                        // The form is cleared right after sending; through the text watcher this
                        // also empties the name, action code and quantity, and the outcome is
                        // shown later from the submit branch of handleResponse.
                        BehaviorDeclare.this.clearCodeInput();
                    }
                });
                baseDialog.setCancelButton("取消", null);
                baseDialog.showIfAttached(BehaviorDeclare.this);
            }
        });
        // Clearing only the code is enough, because the watcher then clears the detail fields too.
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BehaviorDeclare.this.clearCodeInput();
            }
        });
    }

    /**
     * Builds labels as type name, a space and the account number, for example "<type name>
     * 123456". A null list disables the spinner instead; an empty array gives an empty adapter.
     */
    private void fillAccountSpinner(String[][] accountList) {
        if (accountList != null) {
            String[] labels = new String[accountList.length];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = TradeSession.getAccountTypeName(accountList[i][0]) + " " + accountList[i][1];
            }
            ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, labels);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.accountSpinner.setAdapter(arrayAdapter);
            this.accountSpinner.setSelection(0);
            return;
        }
        this.accountSpinner.setEnabled(false);
    }

    // Looks up the stock name and matching account for the entered code
    final void queryStock() {
        // Only null is rejected; an empty code is still sent.
        if (this.stockCode == null) {
            return;
        }
        // Request "12670" asks for the code's details under the market's account type, "21" for
        // market 1 and "17" otherwise; the reply is handled in the queryRequest branch.
        TradeResult request = TradeSession.createRequest("12670").put("1036", this.stockCode).put("1021", this.marketType == 1 ? "21" : "17").put("2315", "3");
        GgtEntrustNew.putMarketParam(this.marketType, request);
        Packet2[] packets = {new Packet2(request.getData())};
        this.queryRequest = new TradeRequest2(packets);
        registRequestListener(this.queryRequest);
        sendRequest(this.queryRequest);
    }

    /**
     * Because the watcher is attached after init, setting empty text (length 0, not 5) also clears
     * the detail fields.
     */
    final void clearCodeInput() {
        this.codeInput.setText("");
    }

    final void clearDetailInputs() {
        this.nameInput.setText("");
        this.behaviorCodeInput.setText("");
        this.declareNumInput.setText("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The check is on resultCode 100, not on requestCode; the code and action code come from
        // the returned extras.
        if (resultCode == 100) {
            this.stockCode = intent.getExtras().getString("code");
            queryStock();
            // The action code is set after the code text, because the watcher clears details
            // whenever the new code is not five characters; with five characters the watcher also
            // sends another query.
            this.codeInput.setText(this.stockCode);
            this.behaviorCodeInput.setText(intent.getExtras().getString("behaviorCode"));
            String businessCode = intent.getExtras().getString("bussType");
            int selectedIndex = -1;
            // Keeps the last matching position; for example, with market 1 and GtFlag 10, "H64"
            // gives index 3. No match leaves the business spinner unchanged.
            for (int i = 0; i < this.businessCodes.length; i++) {
                if (this.businessCodes[i].equals(businessCode)) {
                    selectedIndex = i;
                }
            }
            if (selectedIndex != -1) {
                this.businessSpinner.setSelection(selectedIndex);
            }
        }
    }

    @Override
    public void handleResponse(RequestHandle handle, Response response) {
        super.handleResponse(handle, response);
        // Every reply is treated as a TradeResponse2; Packet2.checkConnected must pass before any
        // branch runs.
        Packet2 packet2 = ((TradeResponse2) response).packet;
        if (Packet2.checkConnected(packet2, this)) {
            if (handle != this.initRequest) {
                if (handle != this.queryRequest) {
                    if (handle == this.submitRequest) {
                        // An error shows value "21009". On success a message in "1208" is
                        // preferred over the entrust number in "1042"; if neither is present
                        // nothing is shown and the form is not cleared.
                        TradeResult result = TradeResult.parse(packet2.payload);
                        if (!result.isOk()) {
                            promptTrade(result.getValue("21009"));
                            return;
                        }
                        String message = result.getString(0, "1208");
                        String entrustNo = result.getString(0, "1042");
                        if (message != null) {
                            promptTrade(message);
                            clearCodeInput();
                            return;
                        } else if (entrustNo != null) {
                            promptTrade("委托成功，委托编号：" + entrustNo + "。");
                            clearCodeInput();
                            return;
                        } else {
                            return;
                        }
                    }
                    return;
                }
                // A failed stock query returns silently and leaves the name and account selection
                // as they were.
                TradeResult result = TradeResult.parse(packet2.payload);
                if (!result.isOk()) {
                    return;
                }
                String accountType = result.getString(0, "1021");
                if (accountType != null && this.accountList != null) {
                    int length = this.accountList.length;
                    boolean foundFlagged = false;
                    // Prefer the matching account flagged "1", else the first matching one
                    for (int i = 0; i < length; i++) {
                        if (this.accountList[i][0].equals(accountType)) {
                            String flag = this.accountList[i][2];
                            if (flag != null && flag.equals("1")) {
                                this.accountSpinner.setSelection(i);
                                foundFlagged = true;
                                break;
                            } else {
                                this.accountSpinner.setSelection(i);
                            }
                        }
                    }
                    if (!foundFlagged) {
                        for (int i = 0; i < length; i++) {
                            if (this.accountList[i][0].equals(accountType)) {
                                this.accountSpinner.setSelection(i);
                                break;
                            }
                        }
                    }
                }
                // The name is filled even when no account type matched or the account list is
                // null.
                this.nameInput.setText(result.getString(0, "1037"));
                return;
            }
            // This is the initRequest reply; an error shows value "21009" and leaves accountList
            // null.
            TradeResult result = TradeResult.parse(packet2.payload);
            if (!result.isOk()) {
                promptTrade(result.getValue("21009"));
                return;
            }
            int rowCount = result.getRowCount();
            int matchCount = 0;
            // The first pass only counts rows whose type matches the market, so the array below
            // can be sized exactly; the second pass then fills it in the same order.
            for (int i = 0; i < rowCount; i++) {
                String type = Functions.safeString(result.getString(i, "1021"));
                if ((this.marketType == 0 && type.equals("17")) || (this.marketType == 1 && type.equals("21"))) {
                    matchCount++;
                }
            }
            // With no matching account the screen cannot trade, so the dialog either opens
            // GhGgtAuthorityActivity for this market or simply closes; both buttons finish this
            // activity.
            if (matchCount == 0) {
                String message = "";
                if (this.marketType == 0) {
                    message = "您还未开通沪港通权限！请先去开通权限。";
                } else if (this.marketType == 1) {
                    message = "您还未开通深港通权限！请先去开通权限。";
                }
                promptTrade("信息提示", message, "去开通", "取消", new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        GhGgtAuthorityActivity.start(BehaviorDeclare.this, BehaviorDeclare.this.marketType);
                        BehaviorDeclare.this.finish();
                    }
                }, new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        BehaviorDeclare.this.finish();
                    }
                }, null);
                return;
            }
            // Creates a matchCount by 3 array: type, account number and the "1394" flag that the
            // stock-query branch checks for "1".
            String[][] accounts = (String[][]) Array.newInstance(String.class, matchCount, 3);
            int index = 0;
            for (int i = 0; i < rowCount; i++) {
                String type = Functions.safeString(result.getString(i, "1021"));
                if ((this.marketType == 0 && type.equals("17")) || (this.marketType == 1 && type.equals("21"))) {
                    accounts[index][0] = result.getString(i, "1021");
                    accounts[index][1] = result.getString(i, "1019");
                    accounts[index][2] = result.getString(i, "1394");
                    index++;
                }
            }
            // Replaces the list and rebuilds the spinner, which selects position 0.
            this.accountList = accounts;
            fillAccountSpinner(this.accountList);
        }
    }

    @Override
    public final boolean onHeaderClick(View view) {
        // Only the view tagged 0 closes the screen; returning false for every tag leaves the click
        // unconsumed.
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        // Title comes from the string resource, and this activity receives the header clicks.
        String string = getResources().getString(R.string.SH_AND_HK_BEHAVIOR_DECLARE);
        headerConfig.flags = 40;
        headerConfig.title = string;
        headerConfig.clickListener = this;
    }

    /**
     * Replaces the header reference that changeLookFace refreshes.
     */
    @Override
    public final void setHeader(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        // The header is refreshed after the base class applies the new look.
        this.header.refreshLookFace();
    }

    /**
     * No option menu items are handled on this screen.
     */
    @Override
    public void onOptionMenuSelect(int itemId) {
    }
}
