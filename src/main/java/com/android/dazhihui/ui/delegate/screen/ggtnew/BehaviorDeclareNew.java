/*
 * Lets the user file or query a company-action declaration for one stock, on the market chosen by
 * the sh_sz_type extra. init reads the stock, behavior code, business type and a header/field
 * table from the intent extras. It then fills the account and declare-type pickers, draws a
 * two-column info table and, when a stock code was passed, sends a query whose reply preselects an
 * account. OK validates the inputs and opens a confirmation dialog, and confirming calls
 * sendDeclare, which builds the submit request from the same picker positions. handleResponse
 * tells the two replies apart by comparing the handle with the stored queryRequest and
 * submitRequest fields, so each is assigned before its send.
 */
package com.android.dazhihui.ui.delegate.screen.ggtnew;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;
import java.util.Hashtable;

public class BehaviorDeclareNew extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    /**
     * Parallel with businessCodes: the name at index i is shown for the code at index i, and init
     * may replace both arrays together for market 1.
     */
    String[] businessNames = {"H63-公司收购", "H64-公开招股", "H65-供股行权", "H66-红利现金选择权"};
    String[] declareTypeNames = {"申报", "查询"};
    String[] businessCodes = {"H63", "H64", "H65", "H66"};
    /**
     * Parallel with declareTypeNames and with the declare-type picker's positions; the code "2" is
     * the one that needs no quantity.
     */
    String[] declareTypeCodes = {"0", "2"};
    DropDownEditTextView accountSpinner;
    DropDownEditTextView declareTypeSpinner;
    EditText declareNumEdit;
    LinearLayout declareNumLayout;
    EditText behaviorCodeEdit;
    String stockCode;
    String stockName;
    int marketType;
    private String behaviorCode;
    private String[] headers;
    private String[] fields;
    String businessType;
    /**
     * One row per shareholder account: column 0 is the account type, column 1 the account number
     * and column 2 a flag that handleResponse checks for "1".
     */
    String[][] accounts;
    TradeRequest2 submitRequest;
    private TradeRequest2 queryRequest;
    private Button okButton;
    private TableLayout infoTable;
    /**
     * Values for the info table, looked up by the entries of fields.
     */
    private Hashtable<String, String> keyMap;
    private DzhHeader header;

    public BehaviorDeclareNew() {
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        this.setContentView(R.layout.hgt_behaviordeclare_layout_new);
        this.header = (DzhHeader) this.findViewById(R.id.behaviordeclare_mainmenu_upbar);
        this.header.setup(this, this);
        this.accountSpinner = (DropDownEditTextView) this.findViewById(R.id.behavior_sp_account);
        this.declareTypeSpinner = (DropDownEditTextView) this.findViewById(R.id.behavior_declare_type);
        this.declareNumEdit = (EditText) this.findViewById(R.id.behavior_declareNum);
        this.declareNumLayout = (LinearLayout) this.findViewById(R.id.behavior_declareNumLayout);
        this.behaviorCodeEdit = (EditText) this.findViewById(R.id.et_behavior_code);
        this.infoTable = (TableLayout) this.findViewById(R.id.auto_table);
        this.okButton = (Button) this.findViewById(R.id.behavior_ok);
        this.accountSpinner.setEditable(false);
        this.declareTypeSpinner.setEditable(false);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            this.stockCode = bundle.getString("code");
            this.stockName = bundle.getString("name");
            this.behaviorCode = bundle.getString("behaviorCode");
            // The keymap extra is cast to ParamMapHolder and its values map is taken, so it must
            // be present whenever any extras are passed.
            ParamMapHolder hashtable = (ParamMapHolder) bundle.get("keymap");
            this.keyMap = hashtable.values;
            this.headers = bundle.getStringArray("headers");
            this.fields = bundle.getStringArray("fields");
            this.businessType = bundle.getString("bussType");
            this.marketType = bundle.getInt("sh_sz_type");
        }
        // A behavior code passed in is shown and locked; without one the user must type it.
        if (!TextUtils.isEmpty(this.behaviorCode)) {
            this.behaviorCodeEdit.setText(this.behaviorCode);
            this.behaviorCodeEdit.setFocusable(false);
        }
        this.accounts = GgtTradeMenu.getAccounts(this.marketType);
        if (AppConfig.getFlag() == 8661 || AppConfig.getFlag() == 8626 || AppConfig.getFlag() == 8659 || AppConfig.getFlag() == 8646) {
            this.declareTypeNames = new String[2];
            this.declareTypeCodes = new String[2];
            this.declareTypeNames[0] = "申报";
            this.declareTypeNames[1] = "查询";
            this.declareTypeCodes[0] = "0";
            this.declareTypeCodes[1] = "2";
        }

        // On market 1 the business lists change: for GtFlag 10 or 11 the four existing slots are
        // relabelled with H64 moved last, otherwise both arrays shrink to three entries with no
        // H64.
        if (this.marketType == 1) {
            if (AppConfig.getGtFlag() != 10 && AppConfig.getGtFlag() != 11) {
                this.businessNames = new String[3];
                this.businessCodes = new String[3];
                this.businessNames[0] = "收购保管";
                this.businessNames[1] = "配股认购";
                this.businessNames[2] = "红利选择权申报";
                this.businessCodes[0] = "H63";
                this.businessCodes[1] = "H65";
                this.businessCodes[2] = "H66";
            } else {
                this.businessNames[0] = "收购保管";
                this.businessNames[1] = "供股申报业务";
                this.businessNames[2] = "红利选择权申报";
                this.businessNames[3] = "公开配售申报业务 ";
                this.businessCodes[0] = "H63";
                this.businessCodes[1] = "H65";
                this.businessCodes[2] = "H66";
                this.businessCodes[3] = "H64";
            }
        }

        // If the account lists are not yet built, classifyItems is run once and the lookup is
        // retried.
        if (this.accounts == null) {
            GgtTradeMenu.classifyItems();
            this.accounts = GgtTradeMenu.getAccounts(this.marketType);
        }

        if (this.accounts != null) {
            ArrayList<String> accountList = new ArrayList<>();

            // Labels are added in accounts order, so a picker position is also a row index into
            // accounts, which showDeclareConfirm and sendDeclare rely on.
            for (int index = 0; index < this.accounts.length; ++index) {
                accountList.add(TradeSession.getAccountTypeName(this.accounts[index][0]) + " " + this.accounts[index][1]);
            }

            this.accountSpinner.setDataList(accountList, 0, true);
        } else {
            // With no accounts the picker still gets an empty list, and showDeclareConfirm later
            // blocks submission.
            ArrayList<String> emptyList = new ArrayList<>();
            this.accountSpinner.setDataList(emptyList, 0, true);
        }

        ArrayList<String> typeList = new ArrayList<>();

        for (int index = 0; index < this.declareTypeNames.length; ++index) {
            typeList.add(this.declareTypeNames[index]);
        }

        this.declareTypeSpinner.setDataList(typeList, 0, true);
        // headers and fields are parallel: row i shows headers[i] as its title and the keyMap
        // value under fields[i] as its value.
        CustomTextView[] titleViews = new CustomTextView[this.headers.length];
        TableRow[] rows = new TableRow[this.headers.length];
        CustomTextView[] valueViews = new CustomTextView[this.headers.length];

        for (int i = 0; i < this.headers.length; ++i) {
            rows[i] = new TableRow(this);
            // Width 0 with weight 1 and WRAP_CONTENT splits each row evenly between title and
            // value.
            rows[i].setGravity(Gravity.CENTER);
            titleViews[i] = new CustomTextView(this);
            titleViews[i].setWidth(0);
            TableRow.LayoutParams titleParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0F);
            titleViews[i].setLayoutParams(titleParams);
            titleViews[i].setTextColor(-10192715);
            titleViews[i].setGravity(Gravity.LEFT);
            titleViews[i].setMaxSize(50);
            titleViews[i].setPadding(50, 5, 10, 5);
            rows[i].addView(titleViews[i]);
            titleViews[i].setText(this.headers[i]);
            valueViews[i] = new CustomTextView(this);
            valueViews[i].setWidth(0);
            TableRow.LayoutParams valueParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0F);
            valueViews[i].setLayoutParams(valueParams);
            valueViews[i].setTextColor(this.getResources().getColor(R.color.black));
            valueViews[i].setGravity(Gravity.LEFT);
            valueViews[i].setMaxSize(50);
            valueViews[i].setPadding(50, 5, 50, 5);
            rows[i].addView(valueViews[i]);
            valueViews[i].setText((CharSequence) this.keyMap.get(this.fields[i]));
            this.infoTable.addView(rows[i]);
        }

        // Shows the quantity field for a declare type and hides it for code "2", matching the
        // checks in showDeclareConfirm.
        this.declareTypeSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public final void onItemChange(String text, int position) {
                if (text == null) {
                    return;
                }
                // The query type needs no declare quantity
                if (BehaviorDeclareNew.this.declareTypeCodes[position].equals("2")) {
                    BehaviorDeclareNew.this.declareNumLayout.setVisibility(View.GONE);
                    return;
                }
                BehaviorDeclareNew.this.declareNumLayout.setVisibility(View.VISIBLE);
            }
        });
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BehaviorDeclareNew.this.showDeclareConfirm();
            }
        });
        Boolean.valueOf(false);
        // The lookup query runs only when a stock code was passed; its account type is "21" for
        // market 1 and "17" otherwise.
        if (this.stockCode != null) {
            String accountType;
            if (this.marketType == 1) {
                accountType = "21";
            } else {
                accountType = "17";
            }

            TradeResult queryData = TradeSession.create("12670").put("1036", this.stockCode).put("1021", accountType).put("2315", "3");
            // Adds the market-specific parameters for marketType to the request before it is
            // packed.
            GgtEntrustNew.putMarketParam(this.marketType, queryData);
            Packet2[] packets = new Packet2[]{new Packet2(queryData.getData())};
            this.queryRequest = new TradeRequest2(packets);
            // queryRequest is stored before sending so handleResponse can match the reply to it.
            this.registRequestListener(this.queryRequest);
            this.sendRequest(this.queryRequest);
        }
    }

    @Override
    public void handleResponse(RequestHandle handle, Response response) {
        super.handleResponse(handle, response);
        Packet2 packet = ((TradeResponse2) response).packet;
        // Replies are handled only when checkConnected accepts the packet.
        if (Packet2.checkConnected(packet, this)) {
            if (handle == this.queryRequest) {
                TradeResult result = TradeResult.parse(packet.payload);
                result.isSuccess();
                // An empty result leaves the account picker on its first entry.
                if (result.getRowCount() == 0) {
                    return;
                }

                // The name from the reply fills stockName only when none came in the extras.
                if (TextUtils.isEmpty(this.stockName)) {
                    this.stockName = result.getString(0, "1037");
                }

                String accountType = result.getString(0, "1021");
                // Without an account type in the reply, or with no local accounts, the selection
                // is left as it is.
                if (accountType == null || this.accounts == null || this.accounts.length == 0) {
                    return;
                }

                String[][] accountArray = this.accounts;
                int count = accountArray.length;
                boolean found = false;

                // Select the matching account, preferring one marked with "1"
                int index;
                // Ends on the first matching row flagged "1", else the first matching row.
                // Example: account types [A, B, A] with only row 2 flagged and reply type A
                // selects row 0, then row 2 and stops; with no flag the loop ends on row 2 and the
                // second loop resets to row 0.
                for (index = 0; index < count; ++index) {
                    if (accountArray[index][0].equals(accountType)) {
                        String flag = accountArray[index][2];
                        if (flag != null && flag.equals("1")) {
                            this.accountSpinner.setDataList(this.accountSpinner.getDataList(), index, true);
                            found = true;
                            break;
                        }

                        this.accountSpinner.setDataList(this.accountSpinner.getDataList(), index, true);
                    }
                }

                if (!found) {
                    for (index = 0; index < count; ++index) {
                        if (accountArray[index][0].equals(accountType)) {
                            this.accountSpinner.setDataList(this.accountSpinner.getDataList(), index, true);
                            return;
                        }
                    }
                }

            } else if (handle == this.submitRequest) {
                TradeResult result = TradeResult.parse(packet.payload);
                // A failed submit shows the text under key 21009 and leaves the screen open.
                if (!result.isSuccess()) {
                    this.promptTrade(result.getValue("21009"));
                    return;
                }

                // A message under 1208 takes precedence over the entrust number under 1042; either
                // dialog closes the screen on OK, and with neither nothing is shown.
                final String message = result.getString(0, "1208");
                String entrustNo = result.getString(0, "1042");
                if (message != null) {
                    this.promptTrade(null, message, "确定", null, new BaseDialog.DialogListener() {
                        @Override
                        public final void onListener() {
                            BehaviorDeclareNew.this.finish();
                        }
                    });
                } else if (entrustNo != null) {
                    this.promptTrade(null, "委托成功，委托编号：" + entrustNo + "。", "确定", null, new BaseDialog.DialogListener() {
                        @Override
                        public final void onListener() {
                            BehaviorDeclareNew.this.finish();
                        }
                    });
                }

            }
        }
    }

    /**
     * Validates in order (quantity unless the type is "2", behavior code, accounts), showing a
     * toast and stopping at the first failure, then shows a summary dialog.
     */
    private void showDeclareConfirm() {
        if (!this.declareTypeCodes[this.declareTypeSpinner.getSelectedItemPosition()].equals("2") && this.declareNumEdit.getText().toString().equals("")) {
            this.showShortToast("请输入申报数量。");
            return;
        }
        if (TextUtils.isEmpty(this.behaviorCodeEdit.getText().toString())) {
            this.showShortToast("请输入公司行为代码。");
            return;
        }
        if (this.accounts == null || this.accounts.length == 0) {
            this.showShortToast("没有股东账号，无法完成委托。");
            return;
        }

        // Finds the display name for businessType; with no match the index stays 0, so e.g. "H64"
        // on market 1 with the three-entry list shows the first name.
        int businessIndex = 0;
        for (int index = 0; index < this.businessCodes.length; ++index) {
            if (this.businessCodes[index].equals(this.businessType)) {
                businessIndex = index;
                break;
            }
        }

        DialogModel model = DialogModel.create();
        if (this.accounts != null) {
            model.add("股东账号:", this.accounts[this.accountSpinner.getSelectedItemPosition()][1]);
        }
        model.add("证券代码:", this.stockCode);
        model.add("证券名称:", this.stockName);
        model.add("业务类型:", this.businessNames[businessIndex]);
        model.add("申报类型:", this.declareTypeNames[this.declareTypeSpinner.getSelectedItemPosition()]);
        model.add("公司行为代码:", this.behaviorCodeEdit.getText().toString());
        // The quantity row is listed only for declare types other than "2", as in sendDeclare.
        if (!this.declareTypeCodes[this.declareTypeSpinner.getSelectedItemPosition()].equals("2")) {
            model.add("申报数量:", this.declareNumEdit.getText().toString());
        }

        BaseDialog dialog = new BaseDialog();
        dialog.setTitle("委托确认");
        dialog.setListItems(model.getTableList());
        dialog.content = "是否确认申报？";
        // Only the confirm button sends; cancel just closes the dialog.
        dialog.setConfirmButton("确认", new BaseDialog.DialogListener() {
            @Override
            public final void onListener() {
                BehaviorDeclareNew.this.sendDeclare();
            }
        });
        dialog.setCancelButton("取消", null);
        dialog.showIfAttached(this);
    }

    private void sendDeclare() {
        // Rechecks the accounts before building the request; the query type sends an empty
        // quantity.
        if (this.accounts != null && this.accounts.length != 0) {
            String declareNum;
            if (!this.declareTypeCodes[this.declareTypeSpinner.getSelectedItemPosition()].equals("2")) {
                declareNum = this.declareNumEdit.getText().toString();
            } else {
                declareNum = "";
            }

            String code = this.stockCode;
            // The account type and number come from the selected accounts row, with the behavior
            // code, businessType, declare code and quantity under their own keys.
            TradeResult submitData = TradeSession.create("12772")
                    .put("1021", this.accounts[this.accountSpinner.getSelectedItemPosition()][0])
                    .put("1019", this.accounts[this.accountSpinner.getSelectedItemPosition()][1]).put("1036", code)
                    .put("6034", this.behaviorCodeEdit.getText().toString()).put("1738", this.businessType)
                    .put("6035", this.declareTypeCodes[this.declareTypeSpinner.getSelectedItemPosition()])
                    .put("6036", declareNum).put("2315", "3").put("1800", "");
            GgtEntrustNew.putMarketParam(this.marketType, submitData);
            Packet2[] packets = new Packet2[]{new Packet2(submitData.getData())};
            // submitRequest is stored before sending so handleResponse routes the reply to the
            // submit branch.
            this.submitRequest = new TradeRequest2(packets);
            this.registRequestListener(this.submitRequest);
            this.sendRequest(this.submitRequest);
        }
    }

    @Override
    public final boolean onHeaderClick(View view) {
        // Tag 0 closes the screen; every tag returns false.
        int tag = (Integer) view.getTag();
        switch (tag) {
            case 0:
                this.finish();
            default:
                return false;
        }
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        String title;
        // Flag 8615 gets a different title; all other flags use the default.
        if (AppConfig.getFlag() == 8615) {
            title = "公司通知信息";
        } else {
            title = "公司行为申报";
        }

        headerConfig.flags = 40;
        headerConfig.title = title;
        headerConfig.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader dzhHeader) {
        // Replaces the header that init found, and changeLookFace later refreshes this one.
        this.header = dzhHeader;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        // The header is refreshed after the base class applies the new look.
        super.changeLookFace(lookFace);
        this.header.refreshLookFace();
    }
}
