/*
 * A margin-account screen that repays a debt in one of two modes, chosen by entrustType: 0 repays
 * money and 1 returns securities by stock code and quantity. Each mode binds its own half of one
 * layout, sends trade queries to fill the available and due amounts, and ends in a confirm dialog
 * that submits an entrust request. All four request handles are stored in fields, and
 * handleResponse tells replies apart by comparing the returned handle with each stored one. Some
 * setups add a method spinner that switches contractMode between automatic order (-1) and a
 * designated contract (-2). In designated mode the user opens MarginQueryActivity, and the pick
 * returns through onActivityResult, either in extras or in the static record lists. readArguments
 * must run before initTableView, because entrustType decides which views exist.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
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
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DropDownEditTextView3;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * Views from the mode that is not active are never bound and stay null, so shared methods check
 * entrustType before touching any mode-specific widget.
 */
@SuppressLint("ValidFragment")
public class MarginDirectEntrust extends TradeTableBaseFragment {
    /**
     * Currency choices for the money-mode spinner. The static block seeds it with one entry, and
     * because the field is not final it can be replaced before initTableView copies it into the
     * spinner, whose selected index is sent as key 1028.
     */
    public static String[] currencyNames;
    /**
     * Labels for the repay-method spinner. The selected position is passed straight to
     * fillRepayAmount and queryRepayList, so the order here has to match their index switches: 0
     * is total and 1 is interest.
     */
    public static final String[] repayTotalNames;
    /**
     * Second label set, used only under flag 8662 in designated mode. fillRepayAmount maps its
     * positions to interest (0) and principal (1).
     */
    public static final String[] repayInterestNames;
    /**
     * Method-type labels for money mode. Position 0 sets contractMode to -1 (automatic order) and
     * position 1 sets it to -2 (designated contract).
     */
    public static final String[] autoRepayNames;
    /**
     * Replaces autoRepayNames under flag 8613, with the same two positions and the same mode
     * mapping.
     */
    public static final String[] amountRepayNames;
    /**
     * Method-type labels for securities mode, with the same position-to-contractMode mapping as
     * autoRepayNames.
     */
    public static final String[] autoCouponNames;
    /**
     * Shared static state. The contract button sets it to null before launching the query screen,
     * and onActivityResult abandons a result-index-0 pick when the list is null or empty.
     */
    public static List<TableLayoutGroup.TableRow2> tableGroups;
    /**
     * Records picked on the query screen, read for result index 0. Each hashtable gives principal
     * (1830), interest (1921), amount due (1463, or 1611 under flag 8613), a contract id (1911 or
     * 1042) and a serial (1990).
     */
    public static List<Hashtable<String, String>> alsoRecords;
    EditText availableCapitalEdit;
    DropDownEditTextView currencySpinner;
    /**
     * Amount or quantity due on the designated contract. It comes from table row key 1463 with
     * 1469 as fallback, or from the result extras, and onResume shows it again.
     */
    String alsoNeedValue;
    Button contractButton;
    /**
     * Designated contract number. An empty value makes the contract button show the placeholder
     * text instead.
     */
    String contractNum;
    TextView stockNameView;
    EditText captialEdit;
    EditText needEdit;
    LinearLayout needLayout;
    /**
     * Serial of the designated contract. submitEntrust sends it as key 1221 only while the
     * contract button shows something other than the placeholder.
     */
    String alsoSerialNum;
    EditText maxRepayEdit;
    private Button maxButton;
    /**
     * Shareholder account for securities mode, taken from column 1 of TradeSession.accountList. It
     * is set by the account spinner or by the stock lookup reply.
     */
    String shareAccount;
    EditText repayNeedEdit;
    private LinearLayout repayLayout;
    DropDownEditTextView repayMethodSpinner;
    String stockCode;
    EditText repayAmountEdit;
    EditText stockCodeEdit;
    /**
     * Repay figures kept as decimal strings. A null value means unknown, and fillRepayAmount then
     * shows an empty due amount.
     */
    String totalRepay;
    String interestRepay;
    String principalRepay;
    /**
     * Market code taken from column 0 of TradeSession.accountList, or from key 1021 of the stock
     * lookup reply.
     */
    String marketCode;
    private Button repayButton;
    DropDownEditTextView3 spinnerType;
    private DropDownEditTextView accountspinner;
    private Button allButton;
    private Button borrowButton;
    private LinearLayout borrowLayout;
    /**
     * Set only by replaceWithBusinessName. It decides whether the confirm dialog lists the repay
     * method and the contract number.
     */
    boolean hasRepayMethod = false;
    /**
     * Swallows the first item change on the method-type spinner, so the initial selection does not
     * wipe the inputs.
     */
    private boolean suppressSelect;
    private TextView categoryView;
    /**
     * Handle for the balance query sent by arrangeDualColumns. Its reply fills the available
     * amount and, in some modes, the due amount.
     */
    private TradeRequest2 repayRequest;
    /**
     * Handle for the last submitted entrust. Its reply triggers a refresh and the success or error
     * prompt.
     */
    TradeRequest2 submitRequest;
    /**
     * Handle for the per-method due query sent by queryRepayList. Its reply only sets the due
     * field.
     */
    private TradeRequest2 balanceRequest;
    /**
     * Handle for the six-digit stock lookup. Its reply picks the account and then chains into
     * arrangeDualColumns.
     */
    TradeRequest2 stockQueryRequest;
    private int pendingMode = -1;
    private LinearLayout repayMethodLayout;
    /**
     * -1 means automatic order and -2 means designated contract. It stays -1 when no method
     * spinner is shown, so arrangeKeyColumn is then true.
     */
    int contractMode = -1;
    private String contractText = "";
    /**
     * Due amount last derived from picked records. It is kept empty instead of "0" so the amount
     * fields stay blank when nothing is owed.
     */
    private String lastRepayAmount = "";
    private String[] emptyNamesA = new String[]{""};
    private String[] emptyNamesB = new String[]{""};
    private LinearLayout alsoTypeLayout;
    String specialType;
    /**
     * Comma-joined contract ids and serials of all records picked for result index 0.
     * submitEntrust sends them as key 1990.
     */
    String contractNums = "";
    String serialNums = "";
    /**
     * 0 is money repayment and 1 is securities return. Any other value binds neither half and most
     * requests return without sending.
     */
    int entrustType = 0;
    /**
     * When true, most requests add key 6207 with "2". Under flag 8650 that key is overwritten with
     * specialType whenever it is non-empty.
     */
    boolean specialFlag;

    static {
        String[] defaultNames = new String[1];
        defaultNames[0] = "人民币";
        currencyNames = defaultNames;
        repayTotalNames = new String[]{"还款总额", "还款利息"};
        repayInterestNames = new String[]{"还款利息", "还款本金"};
        autoRepayNames = new String[]{"自动顺序还款", "指定合约还款"};
        amountRepayNames = new String[]{"按金额还款", "按笔还款"};
        autoCouponNames = new String[]{"自动顺序还券", "指定合约还券"};
    }

    @Override
    public final void readArguments() {
        // Without a bundle the defaults stay in place, so the screen opens in money mode with no
        // special flag.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.category = bundle.getInt("category", 0);
            this.entrustType = bundle.getInt("type", 0);
            this.specialFlag = bundle.getBoolean("special_flag", false);
        }
    }

    @Override
    public final void onInitTop() {
        // Category 12370 only switches on the base class's special mode here.
        if (this.category == 12370) {
            this.isSpecialMode = true;
        }
    }

    @Override
    public final void fetchData() {
        // Sends the balance query first. In securities mode that query returns silently until a
        // stock, an account and a market are known, and the trade table is also loaded.
        arrangeDualColumns();
        if (1 == this.entrustType) {
            requestData(true);
        }
    }

    @Override
    public final void initTableView() {
        // One layout holds both modes. Only the views for the current entrustType are looked up
        // below, and the other mode's fields stay null.
        LinearLayout layout = (LinearLayout) this.layoutInflater.inflate(R.layout.margin_entrust2_fragment, null);
        setTopView(layout);
        this.alsoTypeLayout = (LinearLayout) layout.findViewById(R.id.AlsoType);
        if (1 == this.entrustType) {
            this.borrowLayout = (LinearLayout) layout.findViewById(R.id.ll_zjhq);
            this.accountspinner = (DropDownEditTextView) layout.findViewById(R.id.sp_account);
            this.stockCodeEdit = (EditText) layout.findViewById(R.id.et_code);
            this.stockNameView = (TextView) layout.findViewById(R.id.tv_name);
            this.maxRepayEdit = (EditText) layout.findViewById(R.id.et_ava_back);
            // Under these flags the maximum-returnable field cannot be typed in, so it holds only
            // the balance reply's value.
            if (AppConfig.getFlag() == 8606 || AppConfig.getFlag() == 8650) {
                this.maxRepayEdit.setEnabled(false);
            }
            this.needEdit = (EditText) layout.findViewById(R.id.et_need);
            this.captialEdit = (EditText) layout.findViewById(R.id.et_captial);
            this.maxButton = (Button) layout.findViewById(R.id.btn_max);
            this.borrowButton = (Button) layout.findViewById(R.id.btn_zjhq);
            this.needLayout = (LinearLayout) layout.findViewById(R.id.ll_need);
        } else {
            this.repayLayout = (LinearLayout) layout.findViewById(R.id.ll_zjhk);
            this.currencySpinner = (DropDownEditTextView) layout.findViewById(R.id.sp_bz);
            this.availableCapitalEdit = (EditText) layout.findViewById(R.id.et_ava_captial);
            this.repayMethodLayout = (LinearLayout) layout.findViewById(R.id.marginDirectEntrust_RepaymentMethodLayout);
            this.repayMethodSpinner = (DropDownEditTextView) layout.findViewById(R.id.marginDirectEntrust_RepaymentMethodDropDown);
            this.repayNeedEdit = (EditText) layout.findViewById(R.id.et_need_back);
            // Under flag 8606 in money mode the due field is read-only, so it only shows what
            // replies or fillRepayAmount put in it.
            if (AppConfig.getFlag() == 8606 && this.entrustType == 0) {
                this.repayNeedEdit.setEnabled(false);
            }
            this.repayAmountEdit = (EditText) layout.findViewById(R.id.et_hkje);
            this.allButton = (Button) layout.findViewById(R.id.btn_all);
            this.repayButton = (Button) layout.findViewById(R.id.btn_zjhk);
            this.categoryView = (TextView) layout.findViewById(R.id.tv_category);
            // Under flag 8662 the full-amount shortcut is hidden, so the repay amount is typed in
            // or copied by fillRepayAmount.
            if (AppConfig.getFlag() == 8662) {
                this.allButton.setVisibility(View.GONE);
            }
        }
        if (this.entrustType == 0) {
            this.allButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Copies only a non-empty due amount, so pressing the button with nothing due
                    // does not wipe what was typed.
                    if (MarginDirectEntrust.this.repayNeedEdit.getText().toString().length() > 0) {
                        MarginDirectEntrust.this.repayAmountEdit.setText(MarginDirectEntrust.this.repayNeedEdit.getText().toString());
                    }
                }
            });
            this.repayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    MarginDirectEntrust.this.showConfirmDialog();
                }
            });
        } else if (1 == this.entrustType) {
            this.stockCodeEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public final void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public final void afterTextChanged(Editable s) {
                    TradeResult request;
                    // Only exactly six characters start a lookup. Any other length, including
                    // deleting one digit, clears the name, the limits and the quantity. Six
                    // characters while logged out change nothing but stockCode.
                    if (s.length() == 6) {
                        MarginDirectEntrust.this.stockCode = s.toString();
                        if (TradeSession.isLoggedIn() && MarginDirectEntrust.this.stockCode != null) {
                            // Lookup request 11102 with the code under key 1036. The reply is
                            // handled in the stockQueryRequest branch of handleResponse.
                            request = TradeSession.createRequest("11102").put("1003", "0").put("1036", MarginDirectEntrust.this.stockCode);
                            Packet2[] packets = new Packet2[]{new Packet2(request.getData())};
                            MarginDirectEntrust.this.stockQueryRequest = new TradeRequest2(packets);
                            // Registering before sending lets the reply reach handleResponse,
                            // where it is matched by handle identity.
                            MarginDirectEntrust.this.registRequestListener(MarginDirectEntrust.this.stockQueryRequest);
                            MarginDirectEntrust.this.sendRequest(MarginDirectEntrust.this.stockQueryRequest, true);
                            return;
                        }
                        return;
                    }
                    MarginDirectEntrust.this.clearStockInfo();
                }
            });
            this.accountspinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
                @Override
                public final void onItemChange(String selected, int position) {
                    if (selected != null) {
                        // The position indexes TradeSession.accountList directly. This works
                        // because the spinner labels are built from that array in the same order.
                        MarginDirectEntrust.this.marketCode = TradeSession.accountList[position][0];
                        MarginDirectEntrust.this.shareAccount = TradeSession.accountList[position][1];
                    }
                }
            });
            this.maxButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Copies the maximum returnable quantity into the quantity field, and only
                    // when it is non-empty.
                    if (MarginDirectEntrust.this.maxRepayEdit.getText().toString().length() > 0) {
                        MarginDirectEntrust.this.captialEdit.setText(MarginDirectEntrust.this.maxRepayEdit.getText().toString());
                    }
                }
            });
            this.borrowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    MarginDirectEntrust.this.showConfirmDialog();
                }
            });
        }
        if (this.entrustType == 0) {
            this.repayLayout.setVisibility(View.VISIBLE);
            // Arrays.asList gives a fixed-size list, so the names are copied into an ArrayList,
            // which is the type setDataList takes.
            List items = new ArrayList();
            items.addAll(Arrays.asList(currencyNames));
            this.currencySpinner.setEditable(false);
            this.currencySpinner.setDataList((ArrayList) items, 0, true);
            // The repay-method row exists only when the margin flag is 10 or the flag is 8662 or
            // 8626. This same three-way test recurs in onFragmentShow, handleResponse and
            // onActivityResult.
            if (((AppConfig.getMarginGtFlag() == 10 || AppConfig.getFlag() == 8662) || AppConfig.getFlag() == 8626)) {
                items = new ArrayList();
                items.addAll(Arrays.asList(repayTotalNames));
                this.repayMethodLayout.setVisibility(View.VISIBLE);
                if (AppConfig.getFlag() == 8626) {
                    this.categoryView.setText("还款类别");
                }
                // Can be true here only when the margin flag is 10, since these flags are neither
                // 8662 nor 8626. The row is then hidden but its spinner is still filled and still
                // drives the queries.
                if (AppConfig.getFlag() == 8613 || AppConfig.getFlag() == 8621 || AppConfig.getFlag() == 8602) {
                    this.repayMethodLayout.setVisibility(View.GONE);
                }
                this.repayMethodSpinner.setDataList((ArrayList) items, 0, true);
                // Under 8662 the method list is fixed to the two total/interest labels and cannot
                // be opened until designated mode swaps in another set.
                if (AppConfig.getFlag() == 8662) {
                    setRepayMethodItems(repayTotalNames);
                    this.repayMethodSpinner.setCanDropDown(false);
                    this.repayMethodSpinner.setEditable(false);
                }
                // In automatic mode a method change asks the server for that method's due amount.
                // In designated mode it picks from the totals summed locally from the chosen
                // contracts.
                this.repayMethodSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
                    @Override
                    public final void onItemChange(String selected, int position) {
                        if (MarginDirectEntrust.this.arrangeKeyColumn()) {
                            MarginDirectEntrust.this.queryRepayList(position);
                        } else {
                            MarginDirectEntrust.this.fillRepayAmount(position);
                        }
                    }
                });
                // Fetches the due amount for the first method straight away, so the field is
                // filled when the screen opens.
                queryRepayList(0);
            }
        } else if (1 == this.entrustType) {
            this.borrowLayout.setVisibility(View.VISIBLE);
            if (AppConfig.getFlag() == 8661) {
                this.needLayout.setVisibility(View.GONE);
            }
            this.accountspinner.setEditable(false);
            // Each label is the market name, a space, then the account. The list keeps accountList
            // order so the change listener can index back into it.
            ArrayList accountLabels = new ArrayList();
            if (TradeSession.accountList != null) {
                for (int i = 0; i < TradeSession.accountList.length; i++) {
                    accountLabels.add(TradeSession.getMarketName(TradeSession.accountList[i][0]) + " " + TradeSession.accountList[i][1]);
                }
            }
            this.accountspinner.setDataList(accountLabels, 0, true);
        }
        // The method-type row starts hidden and is shown only when replaceWithBusinessName runs
        // for one of the combinations below.
        this.alsoTypeLayout.setVisibility(View.GONE);
        // Flags 8602 and 8654 never get the method-type row, whatever the margin flag.
        if (!(AppConfig.getFlag() == 8602 || AppConfig.getFlag() == 8654)) {
            if (1 == this.entrustType && AppConfig.getMarginGtFlag() == 30) {
                replaceWithBusinessName();
            } else if (this.entrustType == 0 && (AppConfig.getMarginGtFlag() == 30 || AppConfig.getMarginGtFlag() == 10)) {
                replaceWithBusinessName();
            } else if (AppConfig.getFlag() == 8623 || AppConfig.getFlag() == 8624 || AppConfig.getFlag() == 8627 || AppConfig.getFlag() == 8646 || AppConfig.getFlag() == 8650 ||  AppConfig.getFlag() == 8653 ||  AppConfig.getFlag() == 8660 || AppConfig.getFlag() == 8612) {
                replaceWithBusinessName();
            } else if ((AppConfig.getFlag() == 8626 || AppConfig.getFlag() == 8635 || AppConfig.getFlag() == 8662) && this.entrustType == 0) {
                replaceWithBusinessName();
            }
        }
    }

    @Override
    public final void onTableReady(TableLayoutGroup table) {
        // Money mode shows no table. Securities mode shows the debt table whose rows fill the
        // stock code.
        if (this.entrustType == 0) {
            table.setVisibility(View.GONE);
        } else if (1 == this.entrustType) {
            table.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onRowClick(TableLayoutGroup.TableRow2 rows, int curIndex, String[] keys, String[] columnsNames) {
        // Ignores clicks outside the loaded rows.
        if (curIndex >= 0 && curIndex < this.tableLayout.getDataModel().size()) {
            // A stock already loaded is cleared first. In automatic mode the need field shows "--"
            // until the new balance reply replaces it.
            if (this.stockCode != null) {
                clearStockInfo();
                if (!arrangeVarietyColumn()) {
                    this.needEdit.setText("--");
                }
            }
            if (1 == this.entrustType) {
                Hashtable hashtable = getRowData(curIndex);
                String code = Functions.nonNull((String) hashtable.get("1036"));
                this.specialType = Functions.nonNull((String) hashtable.get("6207"));
                // In designated mode the clicked row supplies the contract, serial and quantity
                // due. Key 1463 is read first, and when it is empty 1469 is the fallback.
                if (arrangeVarietyColumn()) {
                    this.contractNum = Functions.nonNull((String) hashtable.get("1911"));
                    this.alsoSerialNum = Functions.nonNull((String) hashtable.get("1221"));
                    switch (this.contractMode) {
                        case -2:
                            this.alsoNeedValue = Functions.nonNull((String) hashtable.get("1463"));
                            break;
                        default:
                            break;
                    }
                    if (TextUtils.isEmpty(this.alsoNeedValue)) {
                        this.alsoNeedValue = Functions.nonNull((String) hashtable.get("1469"));
                    }
                    this.contractButton.setText("合约号:" + this.contractNum);
                    this.needEdit.setText(this.alsoNeedValue);
                }
                // Setting the code runs the text watcher, which for a six-character code starts
                // the stock lookup.
                this.stockCodeEdit.setText(code);
            }
        }
    }

    /**
     * Replaces the method spinner's labels and resets its selection to position 0.
     */
    private void setRepayMethodItems(String[] names) {
        List items = new ArrayList();
        items.addAll(Arrays.asList(names));
        this.repayMethodSpinner.setDataList((ArrayList) items, 0, true);
    }

    @Override
    public final TradeResult prepareRequest(TradeResult request) {
        if (this.entrustType == 1 && this.specialFlag) {
            request.put("6207", "2");
        } else {
            request.put("1019", "").put("1036", "").put("1026", "0");
        }
        return request;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 1 with extras counts. Index 0 means records picked into the static
        // lists, and index 1 means one contract passed in the extras.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1 && data != null && data.getExtras() != null) {
            Bundle bundle = data.getExtras();
            switch (bundle.getInt("also_assi_back_index")) {
                case 0:
                    // Totals restart at "0" so the loop sums only this pick. An early return below
                    // leaves them at "0".
                    this.totalRepay = "0";
                    this.principalRepay = "0";
                    this.interestRepay = "0";
                    String total;
                    try {
                        String serialNumber;
                        // No picked rows: the button text and the amount fields keep their old
                        // values.
                        if (tableGroups == null || tableGroups.size() == 0) {
                            return;
                        }
                        serialNumber = "合约号：";
                        this.contractNums = "";
                        this.serialNums = "";
                        // The label can grow with many contract ids, so it is kept to one line and
                        // truncated at the end.
                        this.contractButton.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                        this.contractButton.setSingleLine(true);
                        List<Hashtable<String, String>> records = alsoRecords;
                        total = "0";
                        // Principal, interest and amount due are summed over every picked record,
                        // each rounded to two decimals half-up. Missing
                        // principal or interest counts as "0".
                        for (int i = 0; i < records.size(); i++) {
                            String principal = Functions.nonNull((String) ((Hashtable) records.get(i)).get("1830"));
                            String interest = Functions.nonNull((String) ((Hashtable) records.get(i)).get("1921"));
                            if (principal.isEmpty()) {
                                principal = "0";
                            }
                            if (interest.isEmpty()) {
                                interest = "0";
                            }
                            this.principalRepay = Functions.add(this.principalRepay, principal).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                            this.interestRepay = Functions.add(this.interestRepay, interest).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                            // Example: records owing 100.005 and 50 give 100.01 after the first
                            // step and 150.01 after the second, because every step rounds half-up
                            // to two places.
                            String needKey = AppConfig.getFlag() == 8613 ? "1611" : "1463";
                            total = Functions.add(total, Functions.nonNull((String) ((Hashtable) records.get(i)).get(needKey))).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                            // Under flag 8626 the contract id is taken from 1911, and elsewhere
                            // from 1042. Both the label and contractNums use the same key.
                            if (AppConfig.getFlag() == 8626) {
                                serialNumber = serialNumber + Functions.nonNull((String) ((Hashtable) records.get(i)).get("1911"));
                                this.contractNums += Functions.nonNull((String) ((Hashtable) records.get(i)).get("1911"));
                            } else {
                                serialNumber = serialNumber + Functions.nonNull((String) ((Hashtable) records.get(i)).get("1042"));
                                this.contractNums += Functions.nonNull((String) ((Hashtable) records.get(i)).get("1042"));
                            }
                            this.serialNums += Functions.nonNull((String) ((Hashtable) records.get(i)).get("1990"));
                            // Commas go between items and never after the last one. Ids A and B
                            // make the label end in "A,B" and contractNums "A,B".
                            if (i != records.size() - 1) {
                                this.contractNums += ",";
                                this.serialNums += ",";
                                serialNumber = serialNumber + ",";
                            }
                        }
                        this.contractButton.setText(serialNumber);
                    } catch (Exception e) {
                        return;
                    }
                    this.totalRepay = total;
                    // A zero total shows as empty fields rather than "0".
                    if (total.equals("0")) {
                        this.lastRepayAmount = "";
                    } else {
                        this.lastRepayAmount = total;
                    }
                    this.repayNeedEdit.setText(this.lastRepayAmount);
                    // The due amount now comes from the picked records, so the field is locked and
                    // the method spinner goes back to position 0 (total).
                    this.repayNeedEdit.setEnabled(false);
                    this.repayMethodSpinner.setCurrentPositon(0);
                    this.repayAmountEdit.setText(this.lastRepayAmount);
                    return;
                case 1:
                    // Values come straight from the extras and may be null. fillRepayAmount shows
                    // null as empty.
                    this.totalRepay = bundle.getString("total_repayment");
                    this.principalRepay = bundle.getString("principal_repayment");
                    this.interestRepay = bundle.getString("interest_repayment");
                    this.contractNum = bundle.getString("alsocontractnum_repayment");
                    this.alsoSerialNum = bundle.getString("alsoserialnum_repayment");
                    this.alsoNeedValue = bundle.getString("aslsosssineed_repayment");
                    this.stockCode = bundle.getString("code_repayment");
                    // Refills the due and repay amounts only in designated mode with a method row.
                    // Otherwise onResume shows alsoNeedValue.
                    if (arrangeVarietyColumn() && (((AppConfig.getMarginGtFlag() == 10 || AppConfig.getFlag() == 8662) || AppConfig.getFlag() == 8626))) {
                        fillRepayAmount(this.repayMethodSpinner.getSelectedItemPosition());
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Copies one stored figure into the due field and then into the repay amount, with the cursor
     * at the end. Under 8662, 0 is interest and 1 is principal; otherwise 0 is total, 1 interest
     * and 2 principal. Example: index 1 with interestRepay "12.50" puts "12.50" in both fields. An
     * unmatched index leaves the due field as it was, but that value is still copied into the
     * repay amount.
     */
    final void fillRepayAmount(int index) {
        String dueAmount = "";
        if (AppConfig.getFlag() == 8662) {
            switch (index) {
                case 0:
                    if (this.interestRepay != null) {
                        dueAmount = this.interestRepay;
                    }
                    this.repayNeedEdit.setText(dueAmount);
                    break;
                case 1:
                    if (this.principalRepay != null) {
                        dueAmount = this.principalRepay;
                    }
                    this.repayNeedEdit.setText(dueAmount);
                    break;
                default:
                    break;
            }
            this.repayAmountEdit.setText(this.repayNeedEdit.getText().toString());
            this.repayAmountEdit.setSelection(this.repayAmountEdit.getText().toString().length());
            return;
        }
        switch (index) {
            case 0:
                if (this.totalRepay != null) {
                    dueAmount = this.totalRepay;
                }
                this.repayNeedEdit.setText(dueAmount);
                break;
            case 1:
                if (this.interestRepay != null) {
                    dueAmount = this.interestRepay;
                }
                this.repayNeedEdit.setText(dueAmount);
                break;
            case 2:
                if (this.principalRepay != null) {
                    dueAmount = this.principalRepay;
                }
                this.repayNeedEdit.setText(dueAmount);
                break;
            default:
                break;
        }
        this.repayAmountEdit.setText(this.repayNeedEdit.getText().toString());
        this.repayAmountEdit.setSelection(this.repayAmountEdit.getText().toString().length());
    }

    /**
     * Shows the method-type row, chooses its labels, wires its listener and the contract button,
     * then restores the spinner to the current contractMode. The listener null-checks
     * contractButton because it may fire before the button is bound.
     */
    private void replaceWithBusinessName() {
        this.hasRepayMethod = true;
        this.suppressSelect = true;
        this.alsoTypeLayout.setVisibility(View.VISIBLE);
        this.spinnerType = (DropDownEditTextView3) this.alsoTypeLayout.findViewById(R.id.spinner1);
        String[] names;
        // Money mode uses the automatic/designated labels, or the by-amount/by-count set under
        // 8613. Securities mode uses the coupon labels.
        if (this.entrustType == 0) {
            names = autoRepayNames;
            if (AppConfig.getFlag() == 8613) {
                names = amountRepayNames;
            }
        } else {
            names = autoCouponNames;
        }
        ArrayList<String> items = new ArrayList<>();
        int i = 0;
        while (i < names.length) {
            items.add(names[i]);
            i++;
        }
        this.spinnerType.setOnItemChangeListener(new DropDownEditTextView3.ItemChangeListener() {
            @Override
            public final void onItemChanged(int position) {
                // Position 0 switches to automatic order and hides the contract button; INVISIBLE
                // keeps its space. In securities mode the code field becomes typeable again and
                // takes focus. contractMode changes only once contractButton is bound.
                switch (position) {
                    case 0:
                        if (MarginDirectEntrust.this.contractButton != null) {
                            MarginDirectEntrust.this.contractMode = -1;
                            MarginDirectEntrust.this.contractButton.setVisibility(View.INVISIBLE);
                            if (AppConfig.getFlag() == 8662) {
                                MarginDirectEntrust.this.setRepayMethodItems(MarginDirectEntrust.repayTotalNames);
                                MarginDirectEntrust.this.repayMethodSpinner.setCanDropDown(false);
                            }
                        }
                        if (MarginDirectEntrust.this.entrustType == 1) {
                            MarginDirectEntrust.this.stockCodeEdit.setFocusable(true);
                            MarginDirectEntrust.this.stockCodeEdit.setFocusableInTouchMode(true);
                            MarginDirectEntrust.this.stockCodeEdit.requestFocus();
                        }
                        break;
                    // Position 1 switches to designated mode, shows the button with the chosen
                    // contract or the placeholder, and in securities mode stops the code field
                    // from taking focus, so the code comes from the table row.
                    case 1:
                        if (MarginDirectEntrust.this.contractButton != null) {
                            MarginDirectEntrust.this.contractMode = -2;
                            MarginDirectEntrust.this.contractButton.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(MarginDirectEntrust.this.contractNum)) {
                                MarginDirectEntrust.this.contractButton.setText(MarginDirectEntrust.this.contractNum);
                            } else {
                                MarginDirectEntrust.this.contractButton.setText("选择合约编号");
                            }
                            if (AppConfig.getFlag() == 8662) {
                                MarginDirectEntrust.this.setRepayMethodItems(MarginDirectEntrust.repayInterestNames);
                                MarginDirectEntrust.this.repayMethodSpinner.setCanDropDown(true);
                            }
                        }
                        if (MarginDirectEntrust.this.entrustType == 1) {
                            MarginDirectEntrust.this.stockCodeEdit.setFocusable(false);
                        }
                        break;
                    default:
                        break;
                }
                // The first change comes from the initial selection, so inputs are kept.
                if (MarginDirectEntrust.this.suppressSelect) {
                    MarginDirectEntrust.this.suppressSelect = false;
                    return;
                }
                // A real user switch wipes all inputs. In money mode the due field is also
                // emptied, and going back to automatic mode re-queries the balance and, with a
                // method row, the per-method due.
                MarginDirectEntrust.this.clearInputs();
                if (MarginDirectEntrust.this.entrustType == 0) {
                    MarginDirectEntrust.this.repayNeedEdit.setText("");
                    if (position == 0) {
                        MarginDirectEntrust.this.arrangeDualColumns();
                        if ((AppConfig.getMarginGtFlag() == 10 || AppConfig.getFlag() == 8662) || AppConfig.getFlag() == 8626) {
                            MarginDirectEntrust.this.queryRepayList(MarginDirectEntrust.this.repayMethodSpinner.getSelectedItemPosition());
                        }
                    }
                }
            }
        });
        this.spinnerType.setDropDownListData(items);
        this.spinnerType.setEditable(false);
        this.contractButton = (Button) this.alsoTypeLayout.findViewById(R.id.button1);
        this.contractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Builds the arguments for the contract picker. Money mode lists debts under
                // 12368, or 12892 with another title under 8626, and securities mode lists owed
                // securities under 12370. The pick returns to onActivityResult, which acts only on
                // resultCode 1.
                Bundle bundle = new Bundle();
                if (MarginDirectEntrust.this.entrustType == 0) {
                    MarginDirectEntrust.this.lastRepayAmount = "";
                    // Drops the previous pick, so a return without a new selection is ignored
                    // instead of reusing stale records.
                    MarginDirectEntrust.tableGroups = null;
                    int markName = 12368;
                    String name = "欠款查询";
                    if (AppConfig.getFlag() == 8626) {
                        markName = 12892;
                        name = "未指定偿还负债订单明细";
                    }
                    bundle.putInt("id_Mark", markName);
                    bundle.putInt("mark_type", 1);
                    bundle.putString("name_Mark", name);
                    bundle.putInt("hk_type", 0);
                } else {
                    bundle.putInt("id_Mark", 12370);
                    bundle.putInt("mark_type", 1);
                    bundle.putString("name_Mark", "欠券查询");
                    bundle.putInt("hk_type", 0);
                }
                bundle.putBoolean("special_flag", MarginDirectEntrust.this.specialFlag);
                Intent intent = new Intent(MarginDirectEntrust.this.getActivity(), MarginQueryActivity.class);
                intent.putExtras(bundle);
                MarginDirectEntrust.this.startActivityForResult(intent, 0);
            }
        });
        // Restores the spinner to the current contractMode, so a rebuilt view keeps designated
        // mode. The default -1 selects position 0.
        switch (this.contractMode) {
            case -2:
                this.spinnerType.setCurrentPositon(1);
                return;
            case -1:
                this.spinnerType.setCurrentPositon(0);
                return;
            default:
                return;
        }
    }

    /**
     * True in designated-contract mode.
     */
    final boolean arrangeVarietyColumn() {
        return this.contractMode == -2;
    }

    /**
     * True in automatic mode, and also when no method-type row was ever shown, since contractMode
     * starts at -1.
     */
    final boolean arrangeKeyColumn() {
        return this.contractMode == -1;
    }

    /**
     * Securities-mode reset of the lookup results. It touches views that exist only when
     * entrustType is 1.
     */
    final void clearStockInfo() {
        this.stockCode = null;
        this.stockNameView.setText("股票名称");
        this.maxRepayEdit.setText("");
        this.needEdit.setText("");
        this.captialEdit.setText("");
    }

    /**
     * A null contentView means the view is not built yet, so there is nothing to refresh. Money
     * mode re-queries the balances, and securities mode reloads the table.
     */
    @Override
    public final void onFragmentShow() {
        super.onFragmentShow();
        if (this.contentView != null) {
            if (this.entrustType == 0) {
                arrangeDualColumns();
                if (arrangeKeyColumn() && ((AppConfig.getMarginGtFlag() == 10 || AppConfig.getFlag() == 8662) || AppConfig.getFlag() == 8626)) {
                    queryRepayList(this.repayMethodSpinner.getSelectedItemPosition());
                }
            } else if (1 == this.entrustType) {
                refreshTable();
            }
        }
    }

    /**
     * Same query as the money-mode balance query, plus key 1558 derived from the method position:
     * 0 sends "0", 1 sends "2" and 2 sends "1". Example: position 1 (interest) sends "2". The
     * reply sets only the due field, from key 1568.
     */
    public final void queryRepayList(int repayType) {
        if (TradeSession.isLoggedIn()) {
            TradeResult request = TradeSession.createRequest("12124").put("1019", "").put("1021", "").put("1036", "").put("1041", "0").put("1026", "5");
            if (this.specialFlag) {
                request.put("6207", "2");
            }
            // Under flag 8650 key 6207 is always sent: the row's specialType if set, else "2".
            // This replaces any value put there by specialFlag.
            if (AppConfig.getFlag() == 8650) {
                if (!TextUtils.isEmpty(this.specialType)) {
                    request.put("6207", this.specialType);
                } else {
                    request.put("6207", "2");
                }
            }
            switch (repayType) {
                case 0:
                    request.put("1558", "0");
                    break;
                case 1:
                    request.put("1558", "2");
                    break;
                case 2:
                    request.put("1558", "1");
                    break;
                default:
                    break;
            }
            Packet2[] packets = new Packet2[]{new Packet2(request.getData())};
            this.balanceRequest = new TradeRequest2(packets);
            registRequestListener(this.balanceRequest);
            sendRequest(this.balanceRequest, true);
        }
    }

    /**
     * Balance query 12124. Money mode sends a blank account and code with 1026 "5". Securities
     * mode needs stock, account and market, sends 1026 "6", and otherwise returns without sending.
     * The reply fills the available and due fields.
     */
    public final void arrangeDualColumns() {
        TradeResult request;
        if (TradeSession.isLoggedIn()) {
            switch (this.entrustType) {
                case 0:
                    request = TradeSession.createRequest("12124").put("1019", "").put("1021", "").put("1036", "")
                            .put("1041", "0").put("1026", "5");
                    if (this.specialFlag) {
                        request.put("6207", "2");
                    }
                    break;
                case 1:
                    if (!(this.stockCode == null || this.shareAccount == null || this.marketCode == null)) {
                        request = TradeSession.createRequest("12124").put("1019", this.shareAccount).put("1021", this.marketCode).put("1036", this.stockCode)
                                .put("1041", "0").put("1026", "6");
                        if (this.specialFlag) {
                            request.put("6207", "2");
                        }
                        if (AppConfig.getFlag() == 8650) {
                            if (!TextUtils.isEmpty(this.specialType)) {
                                request.put("6207", this.specialType);
                                break;
                            } else {
                                request.put("6207", "2");
                            }
                        }
                        break;
                    }
                    return;
                default:
                    return;
            }
            Packet2[] packets = new Packet2[]{new Packet2(request.getData())};
            this.repayRequest = new TradeRequest2(packets);
            registRequestListener(this.repayRequest);
            sendRequest(this.repayRequest, true);
        }
    }

    /**
     * In designated mode a reset also forgets the chosen contract and puts the placeholder back on
     * the button. The due field of the active mode is emptied.
     */
    @Override
    public final void onResetStart() {
        super.onResetStart();
        if (arrangeVarietyColumn()) {
            this.contractNum = "";
            this.alsoSerialNum = "";
            this.alsoNeedValue = "";
            this.contractButton.setText("选择合约编号");
            if (1 == this.entrustType) {
                this.needEdit.setText(this.alsoNeedValue);
            } else {
                this.repayNeedEdit.setText(this.alsoNeedValue);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On return from the picker the chosen contract shows on the button. Under flag 8621 a
        // notice explains that any excess is not applied to other contracts.
        if (!(this.contractButton == null || TextUtils.isEmpty(this.contractNum))) {
            this.contractButton.setText("合约号:" + this.contractNum);
            if (AppConfig.getFlag() == 8621) {
                if (this.entrustType == 0) {
                    promptTrade("您已选择指定偿还委托编号为" + this.contractNum + "的合约进行偿还，如您输入的还款金额大于本笔合约的需还款额，偿还本笔合约后的剩余还款金额将不偿还其他未了结合约，请知晓！");
                } else if (1 == this.entrustType) {
                    promptTrade("您已选择指定偿还委托编号为" + this.contractNum + "的合约进行偿还，如您输入的证券数量大于本笔合约的需还数量，偿还本笔合约后的剩余数量将不偿还其他未了结合约，请知晓！");
                }
            }
        }
        // Shows the contract's due value, except in money-mode setups with a method row, where
        // fillRepayAmount already fills the due field.
        if (!TextUtils.isEmpty(this.alsoNeedValue)) {
            if (1 == this.entrustType) {
                this.needEdit.setText(this.alsoNeedValue);
            } else if (AppConfig.getMarginGtFlag() != 10 && AppConfig.getFlag() != 8662 && AppConfig.getFlag() != 8626) {
                this.repayNeedEdit.setText(this.alsoNeedValue);
            }
        }
        // Putting the code back in designated securities mode runs the text watcher again, which
        // looks the stock up and refreshes the limits.
        if (this.stockCode != null && !this.stockCode.equals("") && 1 == this.entrustType && arrangeVarietyColumn()) {
            this.stockCodeEdit.setText(this.stockCode);
        }
    }

    /**
     * Rows whose key 1026 is "0" are red, any other value uses the blue color resource, and rows
     * without the key are black.
     */
    @Override
    public final int getRowColor(TradeResult result, int rowIndex, int colIndex) {
        String status = result.getString(rowIndex, "1026");
        return status == null ? Color.BLACK : status.equals("0") ? Color.RED : getResources().getColor(R.color.bule_color);
    }

    @Override
    public void handleResponse(RequestHandle handle, Response result) {
        // The base class runs first. Here each reply is matched to its request by comparing handle
        // identity, and unknown handles are ignored.
        super.handleResponse(handle, result);
        if (result != null) {
            Packet2 response = ((TradeResponse2) result).packet;
            if (Packet2.checkConnected(response, getActivity())) {
                if (handle == this.stockQueryRequest) {
                    TradeResult r = TradeResult.parse(response.payload);
                    if (r.isOk() && r.getRowCount() != 0) {
                        // The stock's market comes from key 1021 of the first row, and it decides
                        // which shareholder account is used.
                        this.marketCode = r.getString(0, "1021");
                        // Selecting an account below may change marketCode through the spinner listener.
                        String market = this.marketCode;
                        boolean found = false;
                        if (TradeSession.accountList != null) {
                            // Scans from the end. An account flagged "1" in column 2 wins and
                            // stops the scan; otherwise the lowest-index match stays. Example:
                            // matches at indexes 3 and 1, neither flagged, leave index 1.
                            for (int i = TradeSession.accountList.length - 1; i >= 0; i--) {
                                if (TradeSession.accountList[i][0].equals(this.marketCode)) {
                                    String isDefaultAccount = TradeSession.accountList[i][2];
                                    if (isDefaultAccount != null && isDefaultAccount.equals("1")) {
                                        this.shareAccount = TradeSession.accountList[i][1];
                                        found = true;
                                        break;
                                    }
                                    this.shareAccount = TradeSession.accountList[i][1];
                                    found = true;
                                }
                            }
                        }
                        // Selects the first spinner label that contains the chosen account.
                        ArrayList<String> data = this.accountspinner.getDataList();
                        for (int i = 0; i < data.size(); i++) {
                            if (data.get(i).contains(this.shareAccount)) {
                                this.accountspinner.setDataList(this.accountspinner.getDataList(), i, true);
                                break;
                            }
                        }
                        // No account exists for market "22", so an account of market "3" is used
                        // with the same default rule. The spinner match then needs both that
                        // account and that market's name.
                        if (!found && "22".equals(market)) {
                            if (TradeSession.accountList != null) {
                                for (int i = TradeSession.accountList.length - 1; i >= 0; i--) {
                                    if ("3".equals(TradeSession.accountList[i][0])) {
                                        String isDefaultAccount = TradeSession.accountList[i][2];
                                        if (isDefaultAccount != null && isDefaultAccount.equals("1")) {
                                            this.shareAccount = TradeSession.accountList[i][1];
                                            break;
                                        }
                                        this.shareAccount = TradeSession.accountList[i][1];
                                    }
                                }
                            }
                            ArrayList<String> spinnerItems = this.accountspinner.getDataList();
                            for (int i = 0; i < spinnerItems.size(); i++) {
                                if (spinnerItems.get(i).contains(this.shareAccount)
                                        && spinnerItems.get(i).contains(TradeSession.getMarketName("3"))) {
                                    this.accountspinner.setDataList(this.accountspinner.getDataList(), i, true);
                                    break;
                                }
                            }
                        }
                        // With code, account and market all set, the balance query can now be
                        // sent.
                        this.stockNameView.setText(r.getString(0, "1037"));
                        arrangeDualColumns();
                        return;
                    }
                    return;
                } else if (handle == this.repayRequest) {
                    TradeResult r = TradeResult.parse(response.payload);
                    if (!r.isOk()) {
                        // A failed balance reply shows the message from key 21009.
                        promptTrade(r.getValue("21009"));
                        return;
                    }
                    // Both figures come from the first row: 1462 is the available amount and 1568
                    // the amount due.
                    String availableMoney = r.getString(0, "1462");
                    String needMoney = r.getString(0, "1568");
                    switch (this.entrustType) {
                        case 0:
                            this.availableCapitalEdit.setText(availableMoney == null ? "" : availableMoney);
                            // In money mode the due amount from this reply is shown only in
                            // automatic mode without a method row. The other setups take it from
                            // the per-method query or the picked contracts.
                            if (!(arrangeVarietyColumn() || AppConfig.getMarginGtFlag() == 10 || AppConfig.getFlag() == 8662 ||  AppConfig.getFlag() == 8626)) {
                                this.repayNeedEdit.setText(needMoney == null ? "" : needMoney);
                                return;
                            }
                            break;
                        case 1:
                            this.maxRepayEdit.setText(availableMoney == null ? "" : availableMoney);
                            // In securities mode a designated contract keeps its own quantity due
                            // from the table row.
                            if (!arrangeVarietyColumn()) {
                                this.needEdit.setText(needMoney == null ? "" : needMoney);
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                } else if (handle == this.balanceRequest) {
                    TradeResult r = TradeResult.parse(response.payload);
                    // A failed per-method due query is ignored silently and leaves the due field
                    // as it was.
                    if (r.isOk()) {
                        String dueAmount;
                        String needMoney = r.getString(0, "1568");
                        if (needMoney == null) {
                            dueAmount = "";
                        } else {
                            dueAmount = r.getString(0, "1568");
                        }
                        this.repayNeedEdit.setText(dueAmount);
                        return;
                    }
                    return;
                } else if (handle == this.submitRequest) {
                    TradeResult r = TradeResult.parse(response.payload);
                    // Balances and the table are refreshed whether or not the submit succeeded,
                    // before the prompt is shown.
                    if (this.entrustType == 0) {
                        arrangeDualColumns();
                        if ((AppConfig.getMarginGtFlag() == 10 || AppConfig.getFlag() == 8662) || AppConfig.getFlag() == 8626) {
                            if (arrangeKeyColumn()) {
                                queryRepayList(this.repayMethodSpinner.getSelectedItemPosition());
                            }
                        }
                    } else {
                        refreshTable();
                    }
                    if (r.isOk()) {
                        String serialNumber = r.getString(0, "1042");
                        if (this.entrustType == 0) {
                            // A money-mode success without a contract number gets a shorter
                            // message. Securities mode always shows the number, even when it is
                            // null.
                            if (TextUtils.isEmpty(serialNumber)) {
                                promptTrade("　　委托请求提交成功。");
                                return;
                            } else {
                                promptTrade("委托请求提交成功。合同号为：" + serialNumber);
                                return;
                            }
                        }
                        promptTrade("委托请求提交成功。合同号为：" + serialNumber);
                        return;
                    }
                    // A failed submit shows the message from key 21009.
                    promptTrade(r.getValue("21009"));
                    return;
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Validates the active mode's inputs, then lists them in a confirm dialog. Only the confirm
     * button submits, and it then clears the inputs.
     */
    private void showConfirmDialog() {
        String message = "";
        DialogModel model = DialogModel.create();
        if (this.entrustType == 0) {
            if (this.repayAmountEdit.getText().toString().equals("")) {
                promptTrade("　　还款金额必须填写。");
                return;
            }
            // The placeholder text still on the button means no contract was picked.
            if (this.contractMode == -2 && this.contractButton.getText().toString().equals("选择合约编号")) {
                promptTrade("　　流水号不能为空。");
                return;
            }
            model.add("币        种:", this.currencySpinner.getCurrentItem());
            model.add("可用金额:", this.availableCapitalEdit.getText().toString());
            // The method row gets one label when the margin flag is 10 or the flag is 8662, and
            // another under 8626. Otherwise the row is left out.
            if (AppConfig.getMarginGtFlag() != 10 && AppConfig.getFlag() != 8662) {
                if (AppConfig.getFlag() == 8626) {
                    model.add("还款类别：", this.repayMethodSpinner.getCurrentItem());
                }
            } else {
                model.add("款        项:", this.repayMethodSpinner.getCurrentItem());
            }
            model.add("需还款额:", this.repayNeedEdit.getText().toString());
            model.add("还款金额:", this.repayAmountEdit.getText().toString());
            if (this.hasRepayMethod) {
                model.add("还款方式:", this.spinnerType.getCurrentItem());
                if (this.contractMode == -2) {
                    // Flags 8613 and 8626 show the comma-joined ids from the multi-record pick,
                    // and others show the single contract number.
                    if (AppConfig.getFlag() != 8613 && AppConfig.getFlag() != 8626) {
                        model.add("合  约  号:", this.contractNum);
                    } else {
                        model.add("合  约  号:", this.contractNums);
                    }
                }
            }
            message = "您确认委托么？";
        } else if (this.entrustType == 1) {
            // stockCode is set only after a six-character code is entered, and cleared by
            // clearStockInfo.
            if (this.stockCode == null || this.captialEdit.getText().toString().equals("")) {
                promptTrade("　　股票代码跟还券数量都必须填写。");
                return;
            }
            if (this.contractMode == -2 && this.contractButton.getText().toString().equals("选择合约编号")) {
                promptTrade("　　流水号不能为空。");
                return;
            }
            // With a method row the dialog also shows the return method and, in designated mode,
            // the contract.
            if (this.hasRepayMethod) {
                model.add("股东账号:", this.shareAccount);
                model.add("证券代码:", this.stockCode);
                model.add("证券名称:", this.stockNameView.getText().toString());
                model.add("最大可还:", this.maxRepayEdit.getText().toString());
                if (this.needLayout.getVisibility() == View.VISIBLE) {
                    model.add("需还券量:", this.needEdit.getText().toString());
                }
                model.add("还券数量:", this.captialEdit.getText().toString());
                model.add("还券方式:", this.spinnerType.getCurrentItem());
                if (this.contractMode == -2) {
                    model.add("合  约  号:", this.contractNum);
                }
            } else {
                model.add("股东账号:", this.shareAccount);
                model.add("证券代码:", this.stockCode);
                model.add("证券名称:", this.stockNameView.getText().toString());
                model.add("最大可还:", this.maxRepayEdit.getText().toString());
                if (this.needLayout.getVisibility() == View.VISIBLE) {
                    model.add("需还券量:", this.needEdit.getText().toString());
                }
                model.add("还券数量:", this.captialEdit.getText().toString());
            }
            message = "您确认委托么？";
        }
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle(message);
        dialog.setListItems(model.getTableList());
        dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
            @Override
            public final void onListener() {
                // submitEntrust reads the fields before clearInputs empties them, so this order
                // must stay.
                MarginDirectEntrust.this.submitEntrust();
                MarginDirectEntrust.this.clearInputs();
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIfAttached(getActivity());
    }

    /**
     * Empties the active mode's inputs and forgets the designated contract. The button shows the
     * placeholder again only in designated mode.
     */
    private void clearInputs() {
        switch (this.entrustType) {
            case 0:
                this.repayAmountEdit.setText("");
                this.contractNum = "";
                this.alsoSerialNum = "";
                this.alsoNeedValue = "";
                this.totalRepay = null;
                this.interestRepay = null;
                this.principalRepay = null;
                this.repayNeedEdit.setText("");
                if (this.contractButton != null && arrangeVarietyColumn()) {
                    this.contractButton.setText("选择合约编号");
                }
                return;
            case 1:
                this.stockNameView.setText("");
                this.captialEdit.setText("");
                this.maxRepayEdit.setText("");
                this.needEdit.setText("");
                this.stockCodeEdit.setText("");
                if (this.contractButton != null && arrangeVarietyColumn()) {
                    this.contractButton.setText("选择合约编号");
                }
                this.contractNum = "";
                this.alsoSerialNum = "";
                this.alsoNeedValue = "";
                break;
            default:
                break;
        }
    }

    /**
     * Builds entrust request 12026 for the active mode and sends it. Nothing is sent when logged
     * out or when securities mode lacks account, market or code.
     */
    private void submitEntrust() {
        if (TradeSession.isLoggedIn()) {
            // The serial is sent only while the button shows a picked contract. Otherwise key 1221
            // is empty.
            String serialNum = Functions.nonNull(this.contractButton != null
                    && !this.contractButton.getText().toString().equals("选择合约编号") ? this.alsoSerialNum : "");
            TradeResult request;
            switch (this.entrustType) {
                case 0: {
                    request = TradeSession.createRequest("12026").put("1019", "").put("1021", "")
                            .put("1003", "").put("1036", "").put("1041", this.repayAmountEdit.getText().toString()).put("1040", "")
                            .putInt("1028", this.currencySpinner.getSelectedItemPosition()).put("1221", serialNum).putInt("1026", 5);
                    if (this.specialFlag) {
                        request.put("6207", "2");
                    }
                    // Designated money mode under 8626: several serials go in 1990 with a trailing
                    // comma and 1221 is blanked, for example "S1,S2" becomes "S1,S2,"; a single
                    // serial goes in 1221. Other setups send contractNums in 1990.
                    if (this.contractMode == -2) {
                        if (AppConfig.getFlag() == 8626) {
                            if (this.serialNums.split(",").length > 1) {
                                request.put("1990", this.serialNums + ",");
                                request.put("1221", "");
                            } else {
                                request.put("1221", this.serialNums);
                            }
                        } else {
                            request.put("1990", this.contractNums == null ? "" : this.contractNums);
                        }
                    }
                    // Key 1558 carries the repay kind. Without a method row the default is 0, and
                    // under margin flag 20 the first account with both market and number also
                    // fills 1019 and 1021.
                    int marginFlag = AppConfig.getMarginGtFlag();
                    int repayKind = 2;
                    if (marginFlag != 10 && AppConfig.getFlag() != 8626) {
                        if (AppConfig.getMarginGtFlag() == 20) {
                            for (int i = 0; TradeSession.accountList.length > i; i++) {
                                if (TradeSession.accountList[i][0] != null
                                        && TradeSession.accountList[i][1] != null) {
                                    request.put("1019", TradeSession.accountList[i][1])
                                            .put("1021", TradeSession.accountList[i][0]);
                                    break;
                                }
                            }
                            request.putInt("1558", 0);
                            break;
                        }
                        // Under 8662, position 0 sends 0 in automatic mode but keeps 2 in
                        // designated mode, position 1 sends 1, and any other position sends 0.
                        if (AppConfig.getFlag() == 8662) {
                            switch (this.repayMethodSpinner.getSelectedItemPosition()) {
                                case 0:
                                    if (arrangeKeyColumn()) {
                                        repayKind = 0;
                                    }
                                    break;
                                case 1:
                                    repayKind = 1;
                                    break;
                                default:
                                    repayKind = 0;
                                    break;
                            }
                            request.putInt("1558", repayKind);
                            break;
                        }
                        request.putInt("1558", 0);
                        break;
                    }
                    // With a method row the mapping matches queryRepayList: position 0 sends 0, 1
                    // sends 2 and 2 sends 1.
                    switch (this.repayMethodSpinner.getSelectedItemPosition()) {
                        case 1:
                            break;
                        case 2:
                            repayKind = 1;
                            break;
                        default:
                            repayKind = 0;
                            break;
                    }
                    request.putInt("1558", repayKind);
                    break;
                }
                case 1:
                    // All three identifiers are required. The quantity goes under 1040 and the
                    // amount under 1041 is "0".
                    if (this.shareAccount != null && this.marketCode != null && this.stockCode != null) {
                        request = TradeSession.createRequest("12026").put("1026", "6").put("1019", this.shareAccount)
                                .put("1021", this.marketCode).put("1036", this.stockCode).put("1041", "0")
                                .put("1040", this.captialEdit.getText().toString()).putInt("1558", 0).put("1221", serialNum);
                        if (this.specialFlag) {
                            request.put("6207", "2");
                        }
                        if (AppConfig.getFlag() == 8650) {
                            if (!TextUtils.isEmpty(this.specialType)) {
                                request.put("6207", this.specialType);
                                break;
                            }
                            request.put("6207", "2");
                        }
                        break;
                    }
                    return;
                default:
                    return;
            }
            // The handle is kept in submitRequest so handleResponse can recognise the reply.
            Packet2[] packets = new Packet2[]{new Packet2(request.getData())};
            this.submitRequest = new TradeRequest2(packets);
            registRequestListener(this.submitRequest);
            sendRequest(this.submitRequest, true);
        }
    }
}
