/*
 * Shows one offer-repurchase product passed in the "product" extra, loads the balance of the
 * chosen shareholder account, and submits an entrust request for that product. init copies the
 * product's fields and draws the form, picks a default account from the product's "1021" value,
 * then sends one balance query. handleResponse later matches that query's handle to fill in the
 * balance. The constructor fixes quantity or amount mode from AppConfig.getFlag() before init
 * runs, and those flags decide the hints, the labels and whether the expected-profit watcher is
 * attached. onClick validates the input, shows a confirmation dialog and sends the 12192 request
 * only when the dialog is confirmed; a failed result clears the input and the profit text.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.BirthdayPickerPopup;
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
import com.android.dazhihui.util.NumberUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class OfferRepurchaseEntrustActivity extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private DzhHeader header;
    private TextView tradeNameView;
    private TextView productView;
    private TextView maturityRateView;
    private TextView availableCreditView;
    /**
     * Read-only drop-down of shareholder accounts; its selected position indexes accountList in
     * getSelectedAccount.
     */
    private DropDownEditTextView accountSelector;
    private TextView balanceView;
    private TextView expectedProfitLabel;
    TextView expectedProfitView;
    private TextView entrustAmountLabel;
    EditText entrustInput;
    private RelativeLayout continueLayout;
    private RelativeLayout selectLayout;
    private ImageView checkImage;
    private LinearLayout dateLayout;
    TextView endDateView;
    private TextView tipView;
    private Button confirmButton;
    String productCode;
    String maturityRate;
    String yieldRate;
    String termDays;
    private String productName;
    private String tradeName;
    private String availableCredit;
    private String continueFlag;
    private String minAmount;
    private String holdingAmount;
    private String maxHolding;
    private String continueStatus;
    private String productLimit;
    private String title;
    String businessType;
    private View stepView;
    private TextView dayView;
    private TextView loanDayView;
    private TextView availableDayView;
    private TextView desirableDayView;
    private String entrustLabel = "";
    private boolean quantityMode;
    private boolean amountMode;
    /**
     * Rows from OfferRepurchaseListBuilder.fillAccounts. Element 0 is compared with the product's
     * "1021" value and sent as "1021", and element 1 is sent as "1019". In selectAccount, an
     * element 2 equal to "1" marks a main account.
     */
    private ArrayList<String[]> accountList;
    /**
     * Whether renewal is requested; it drives the date row's visibility, the confirmation dialog
     * and the "1688" and "1023" fields of the entrust request.
     */
    boolean continueChecked;
    /**
     * Assigned only when the product's continue flag is "1". The date picker re-parses the shown
     * text into it and uses it as the minimum date.
     */
    private Calendar endDate;
    /**
     * The request handles are kept so handleResponse can tell by identity which reply arrived;
     * each stays null until its request is sent.
     */
    private TradeRequest2 productRequest;
    private TradeRequest2 accountRequest;
    TradeRequest2 entrustRequest;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.offerrepurchase_entrust_layout);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.tradeNameView = (TextView) findViewById(R.id.trade_name_tv);
        this.productView = (TextView) findViewById(R.id.product_tv);
        this.maturityRateView = (TextView) findViewById(R.id.maturity_rate_tv);
        this.availableCreditView = (TextView) findViewById(R.id.available_credit_tv);
        this.accountSelector = (DropDownEditTextView) findViewById(R.id.sp_account);
        this.balanceView = (TextView) findViewById(R.id.kyye_tv);
        this.expectedProfitLabel = (TextView) findViewById(R.id.yqsy_tv0);
        this.expectedProfitView = (TextView) findViewById(R.id.yqsy_tv);
        this.entrustAmountLabel = (TextView) findViewById(R.id.wtje_tv0);
        this.entrustInput = (EditText) findViewById(R.id.entrust_et);
        this.continueLayout = (RelativeLayout) findViewById(R.id.continue_rl);
        this.selectLayout = (RelativeLayout) findViewById(R.id.select_rl);
        this.checkImage = (ImageView) findViewById(R.id.check_iv);
        this.dateLayout = (LinearLayout) findViewById(R.id.date_ll);
        this.endDateView = (TextView) findViewById(R.id.end_date_tv);
        this.tipView = (TextView) findViewById(R.id.show_tip_tv);
        this.confirmButton = (Button) findViewById(R.id.confirm_btn);
        this.stepView = findViewById(R.id.stepView);
        this.dayView = (TextView) findViewById(R.id.tvDay);
        this.loanDayView = (TextView) findViewById(R.id.tvLoanDay);
        this.availableDayView = (TextView) findViewById(R.id.tvAvaDay);
        this.desirableDayView = (TextView) findViewById(R.id.tvDesirableDay);
        this.accountSelector.setSelectIcon(R.drawable.arrow_right_contract);
        this.accountSelector.setEditable(false);
        // Accounts are filled before the extras are read because selectAccount below needs
        // accountList.
        this.accountList = OfferRepurchaseListBuilder.fillAccounts(this.accountSelector);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.title = bundle.getString("name_Mark", getResources().getString(R.string.OfferRepurchaseMenu_HGSB));
            Map<String, String> row = (Map) bundle.getSerializable("product");
            if (row != null) {
                this.productCode = Functions.toSafeString(row.get("1036"));
                this.continueFlag = Functions.toSafeString(row.get("1688"));
                this.tradeName = Functions.toSafeString(row.get("1004"));
                this.productName = Functions.toSafeString(row.get("1037"));
                this.maturityRate = Functions.toSafeString(row.get("1683"));
                this.yieldRate = Functions.toSafeString(row.get("1684"));
                this.termDays = Functions.toSafeString(row.get("1686"));
                // An empty term becomes "0" so the profit formula and the picker's maximum date
                // both get a number.
                if (TextUtils.isEmpty(this.termDays)) {
                    this.termDays = "0";
                }
                this.availableCredit = Functions.toSafeString(row.get("1687"));
                this.continueStatus = Functions.toSafeString(row.get("1688"));
                this.minAmount = Functions.toSafeString(row.get("1869"));
                if (AppConfig.getGtFlag() == 20) {
                    this.holdingAmount = Functions.toSafeString(row.get("1870"));
                } else {
                    this.holdingAmount = Functions.toSafeString(row.get("1383"));
                }
                this.maxHolding = Functions.toSafeString(row.get("1996"));
                this.productLimit = Functions.toSafeString(row.get("6174"));
                this.businessType = Functions.toSafeString(row.get("6002"));
                this.tradeNameView.setText(this.tradeName);
                StringBuilder sb = new StringBuilder();
                sb.append(this.productName);
                sb.append("(");
                sb.append(this.productCode);
                sb.append(")");
                this.productView.setText(sb);
                this.maturityRateView.setText(NumberUtils.formatPercent(this.maturityRate));
                this.availableCreditView.setText(this.availableCredit);
                String text = "";
                // quantityMode is already set by the constructor. Flag 8635 asks for lots in steps
                // of the minimum. A minimum that already contains "元" is not given the "元" suffix
                // again.
                if (this.quantityMode) {
                    if (8635 == AppConfig.getFlag()) {
                        this.entrustInput.setHint("最少委托" + this.minAmount + "手，以" + this.minAmount + "手递增");
                        text = getResources().getString(R.string.investment_notice_bohai);
                    } else {
                        this.entrustInput.setHint("最少买入" + this.minAmount);
                        text = getResources().getString(R.string.investment_notice3);
                    }
                } else if (!TextUtils.isEmpty(this.minAmount) && this.minAmount.contains("元")) {
                    this.entrustInput.setHint("最少买入" + this.minAmount);
                    text = getResources().getString(R.string.investment_notice2);
                } else {
                    this.entrustInput.setHint("最少买入" + this.minAmount + "元");
                    text = getResources().getString(R.string.investment_notice);
                }
                // Both format arguments are the minimum, so the notice text may use it once or
                // twice.
                this.tipView.setText(String.format(text, this.minAmount, this.minAmount));
                String availableDate = Functions.toSafeString(row.get("6210"));
                String nextPaid = Functions.toSafeString(row.get("6209"));
                // The step row shows only when both the "6210" and "6209" dates are present; a
                // missing "6208" day count is shown as "--天".
                if (!TextUtils.isEmpty(availableDate) && !TextUtils.isEmpty(nextPaid)) {
                    this.stepView.setVisibility(View.VISIBLE);
                    String countDays = Functions.toSafeString(row.get("6208"));
                    TextView textView = this.dayView;
                    StringBuilder daysText = new StringBuilder();
                    if (TextUtils.isEmpty(countDays)) {
                        countDays = "--";
                    }
                    daysText.append(countDays);
                    daysText.append("天");
                    textView.setText(daysText.toString());
                    // All three dates pass through formatDateText; for example, "20240315" becomes
                    // "2024/03/15".
                    this.loanDayView.setText(formatDateText(TradeSession.getDate(0)));
                    this.availableDayView.setText(formatDateText(availableDate));
                    this.desirableDayView.setText(formatDateText(nextPaid));
                } else {
                    this.stepView.setVisibility(View.GONE);
                }
            }
            // The product's "1021" value chooses the default account before getSelectedAccount
            // reads the selected position.
            selectAccount(row.get("1021"));
            String[] account = getSelectedAccount();
            // Only one balance query is sent. With GT flag 20 it is 12124, carrying the account
            // and the product code; otherwise it is 12328 with only the account's element 0. Both
            // replies reach showBalance.
            if (AppConfig.getGtFlag() == 20) {
                TradeResult result = TradeSession.newRequest("12124");
                result.set("1026", "9").set("1021", account[0]).set("1019", account[1]).set("1036", this.productCode).set("1041", "");
                Packet2[] packets = {new Packet2(result.build())};
                this.productRequest = new TradeRequest2(packets);
                registRequestListener(this.productRequest);
                sendRequest(this.productRequest, true);
            } else {
                TradeResult result = TradeSession.newRequest("12328");
                result.set("1021", account[0]);
                Packet2[] packets = {new Packet2(result.build())};
                this.accountRequest = new TradeRequest2(packets);
                registRequestListener(this.accountRequest);
                sendRequest(this.accountRequest, true);
            }
        }
        this.header.setup(this, this);
        // With continue flag "1" the renewal row is shown and pre-checked, and refreshCheckIcon
        // then reveals the date row.
        if (this.continueFlag.equals("1")) {
            this.continueLayout.setVisibility(View.VISIBLE);
            this.continueChecked = true;
            refreshCheckIcon();
            this.endDate = NumberUtils.toCalendar("", 359);
            // MONTH is zero-based (hence +1). The text is unpadded, for example "2025-3-7", and the
            // date picker branch splits it back on "-".
            this.endDateView.setText(this.endDate.get(Calendar.YEAR) + "-" + (this.endDate.get(Calendar.MONTH) + 1) + "-" + this.endDate.get(Calendar.DAY_OF_MONTH));
        } else {
            this.continueLayout.setVisibility(View.GONE);
            this.continueChecked = false;
        }
        this.continueLayout.setOnClickListener(this);
        this.selectLayout.setOnClickListener(this);
        this.dateLayout.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        // Only amount mode shows the expected profit and attaches the watcher that recomputes it
        // on every edit.
        if (this.amountMode) {
            this.expectedProfitLabel.setVisibility(View.VISIBLE);
            this.expectedProfitView.setVisibility(View.VISIBLE);
            this.entrustInput.addTextChangedListener(new TextWatcher() {
                @Override
                public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public final void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public final void afterTextChanged(Editable s) {
                    String amount = OfferRepurchaseEntrustActivity.this.entrustInput.getText().toString();
                    // An empty field skips the arithmetic and shows "0.00元".
                    if (!TextUtils.isEmpty(amount)) {
                        BigDecimal entrustAmount = new BigDecimal(amount);
                        // maturityRate must parse as a decimal; termDays was already defaulted to
                        // "0" in init when it was empty.
                        BigDecimal rate = new BigDecimal(OfferRepurchaseEntrustActivity.this.maturityRate);
                        BigDecimal term = new BigDecimal(OfferRepurchaseEntrustActivity.this.termDays);
                        BigDecimal div = new BigDecimal(365);
                        // The result is amount × rate × term ÷ 365. divide(div, 2) keeps the
                        // dividend's scale and rounds up (ceiling), then setScale(2, 1) truncates
                        // to two decimals; the rate is a fraction. Example: 10000 × 0.0350 × 7 =
                        // 2450.0000, ÷ 365 gives 6.7124, shown as "6.71元".
                        OfferRepurchaseEntrustActivity.this.expectedProfitView.setText(entrustAmount.multiply(rate).multiply(term).divide(div, 2).setScale(2, 1) + "元");
                        return;
                    }
                    OfferRepurchaseEntrustActivity.this.expectedProfitView.setText("0.00元");
                }
            });
        } else {
            this.expectedProfitLabel.setVisibility(View.GONE);
            this.expectedProfitView.setVisibility(View.GONE);
        }
        // Quantity mode relabels the input; the hint was already set above.
        if (this.quantityMode) {
            this.entrustAmountLabel.setText("委托数量：");
        }
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        this.header.refreshLookFace();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The check box flips the flag, while tapping the renewal row only ever turns it on.
        if (id == R.id.select_rl) {
            this.continueChecked = !this.continueChecked;
            refreshCheckIcon();
            return;
        }
        if (id == R.id.continue_rl) {
            if (!this.continueChecked) {
                this.continueChecked = true;
                refreshCheckIcon();
            }
        } else if (id == R.id.date_ll) {
            // The picker's bounds come from the shown text. When the text splits on "-" into at
            // least three parts, it is written back into endDate with the month minus one, so
            // "2025-3-7" sets March 7. That date becomes the minimum, and the maximum is derived
            // from termDays.
            final BirthdayPickerPopup birthdayPicker = new BirthdayPickerPopup(this);
            birthdayPicker.setTips("设置日期");
            birthdayPicker.enableDim();
            String txt = this.endDateView.getText().toString();
            if (!TextUtils.isEmpty(txt)) {
                String[] times = txt.split("-");
                if (times.length >= 3) {
                    this.endDate.set(NumberUtils.toInt(times[0]), NumberUtils.toInt(times[1]) - 1, NumberUtils.toInt(times[2]));
                }
            }
            birthdayPicker.setMinDate(this.endDate);
            birthdayPicker.setMaxDate(NumberUtils.toCalendar("", NumberUtils.toInt(this.termDays)));
            // Dismissing the picker resets the window alpha to 1.0 after enableDim.
            birthdayPicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public final void onDismiss() {
                    birthdayPicker.setWindowAlpha(1.0f);
                }
            });
            birthdayPicker.listener = new BirthdayPickerPopup.OnDateSelectedListener() {
                @Override
                public final void onDateSelected(String date) {
                    OfferRepurchaseEntrustActivity.this.endDateView.setText(date);
                }
            };
            birthdayPicker.show(this.endDateView);
        } else if (id == R.id.confirm_btn) {
            // Empty input is checked first, with a prompt that matches the mode; a missing end
            // date is checked only when renewal is on.
            if (TextUtils.isEmpty(this.entrustInput.getText().toString())) {
                if (this.quantityMode) {
                    showShortToast("请输入委托数量");
                    return;
                } else {
                    showShortToast("请输入委托金额");
                    return;
                }
            } else if (this.continueChecked && TextUtils.isEmpty(this.endDateView.getText().toString())) {
                showShortToast("请设置终止日期");
            } else {
                // The dialog only summarises the order; nothing is sent until its confirm button
                // runs.
                DialogModel model = DialogModel.create();
                model.add("股东账户:", this.accountSelector.getCurrentItem());
                model.add("名称:", this.productName + "(" + this.productCode + ")");
                model.add("预到期利率:", NumberUtils.formatPercent(this.maturityRate));
                model.add(this.entrustLabel + ":", this.entrustInput.getText().toString());
                if (this.continueChecked) {
                    model.add("是否续作:", "是");
                    model.add("操作终止日期:", this.endDateView.getText().toString());
                } else {
                    model.add("是否续作:", "否");
                }
                BaseDialog dialog = new BaseDialog();
                dialog.setTitle("申报确认");
                dialog.setListItems(model.getTableList());
                dialog.content = "你确认吗？";
                dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        String period;
                        // The account and the input are read again at confirmation time, so the
                        // request carries the values current at that moment.
                        String[] account = OfferRepurchaseEntrustActivity.this.getSelectedAccount();
                        String inputAmount = OfferRepurchaseEntrustActivity.this.entrustInput.getText().toString();
                        String isAutomatic = "0";
                        if (OfferRepurchaseEntrustActivity.this.continueChecked) {
                            // The "-" parts of the shown date are reformatted as yyyyMMdd for
                            // "1023". Without renewal, "1023" is sent empty and "1688" is "0".
                            period = NumberUtils.formatDateParts(OfferRepurchaseEntrustActivity.this.endDateView.getText().toString().split("-"), "yyyyMMdd");
                            isAutomatic = "1";
                        } else {
                            period = "";
                        }
                        TradeResult result = TradeSession.newRequest("12192").set("1021", account[0]).set("1019", account[1]).set("1036", OfferRepurchaseEntrustActivity.this.productCode).set("1683", OfferRepurchaseEntrustActivity.this.maturityRate).set("1684", OfferRepurchaseEntrustActivity.this.yieldRate).set("1040", inputAmount).set("1688", isAutomatic).set("6002", OfferRepurchaseEntrustActivity.this.businessType);
                        if (Functions.toSafeString(isAutomatic).equals("1") && !TextUtils.isEmpty(period)) {
                            result.set("1023", period);
                        } else {
                            result.set("1023", "");
                        }
                        Packet2[] packets = {new Packet2(result.build())};
                        // Stored so that handleResponse recognises the reply as the entrust
                        // result.
                        OfferRepurchaseEntrustActivity.this.entrustRequest = new TradeRequest2(packets);
                        OfferRepurchaseEntrustActivity.this.registRequestListener(OfferRepurchaseEntrustActivity.this.entrustRequest);
                        OfferRepurchaseEntrustActivity.this.sendRequest(OfferRepurchaseEntrustActivity.this.entrustRequest, true);
                    }
                });
                dialog.setCancelButton(getString(R.string.cancel), null);
                dialog.showIfAttached(this);
            }
        }
    }

    /**
     * Keeps the check image and the end-date row in step with continueChecked; call it after every
     * change to that flag.
     */
    private void refreshCheckIcon() {
        if (this.continueChecked) {
            this.checkImage.setImageResource(R.drawable.check_select);
            this.dateLayout.setVisibility(View.VISIBLE);
            return;
        }
        this.checkImage.setImageResource(R.drawable.check_unselect);
        this.dateLayout.setVisibility(View.GONE);
    }

    /**
     * Falls back to three empty strings when there are no accounts, so callers' reads of elements
     * 0 and 1 don't fail on an empty list.
     */
    final String[] getSelectedAccount() {
        String[] account;
        int pos = this.accountSelector.getSelectedItemPosition();
        if (this.accountList == null || this.accountList.size() == 0) {
            account = new String[]{"", "", ""};
        } else {
            account = this.accountList.get(pos);
        }
        return account;
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        // Every response is cast to TradeResponse2, and it is parsed only when checkConnected
        // accepts the packet.
        Packet2 packet = ((TradeResponse2) response).packet;
        if (Packet2.checkConnected(packet, this)) {
            TradeResult result = TradeResult.parse(packet.payload);
            // A failed result shows its "21009" message whichever request it answers, and the
            // dialog then clears the input and the profit.
            if (!result.isSuccess()) {
                promptTrade(null, result.getField("21009"), "确定", null, new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        OfferRepurchaseEntrustActivity.this.entrustInput.setText("");
                        OfferRepurchaseEntrustActivity.this.expectedProfitView.setText("0.00元");
                    }
                });
            } else if (requestHandle == this.entrustRequest) {
                promptTrade(null, "委托请求提交成功。合同号为：" + result.getValue(0, "1042"), "确定", null, new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        OfferRepurchaseEntrustActivity.this.entrustInput.setText("");
                        OfferRepurchaseEntrustActivity.this.expectedProfitView.setText("0.00元");
                    }
                });
            } else if (requestHandle == this.accountRequest) {
                showBalance(result);
            } else if (requestHandle == this.productRequest) {
                showBalance(result);
            }
        }
    }

    @Override
    public void netException(RequestHandle requestHandle, Exception e) {
        super.netException(requestHandle, e);
    }

    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        super.handleTimeout(requestHandle);
    }

    private void selectAccount(String exchangeId) {
        // Nothing changes when the id is empty or no accounts exist, and setDataList is called
        // only for a matching row; otherwise the selector is left as it was.
        if (!TextUtils.isEmpty(exchangeId) && this.accountList != null && !this.accountList.isEmpty()) {
            int length = this.accountList.size();
            ArrayList<String> accounts = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                // Each label is the type name of element 0, a space, then element 1.
                accounts.add(TradeSession.getAccountTypeName(this.accountList.get(i)[0]) + " " + this.accountList.get(i)[1]);
            }
            // A main account ("1") stops the search; otherwise the last matching account stays selected.
            for (int i = 0; i < length; i++) {
                if (this.accountList.get(i)[0] != null && this.accountList.get(i)[0].equals(exchangeId)) {
                    String mainFlag = this.accountList.get(i)[2];
                    if (mainFlag == null || !mainFlag.equals("1")) {
                        this.accountSelector.setDataList(accounts, i, true);
                    } else {
                        this.accountSelector.setDataList(accounts, i, true);
                        return;
                    }
                }
            }
        }
    }

    // Inserts slashes into a compact date; a month digit other than 0 or 1 is read as a one-digit month.
    private static String formatDateText(String date) {
        if (date.length() < 6) {
            return date;
        }
        // For example, "20240315" gives "2024/03/15", while "2024315" has '3' at index 4 and gives
        // "2024/3/15".
        String year = date.substring(0, 4);
        String mon = "" + date.charAt(4);
        String month = "";
        String day = "";
        if (mon.equals("0") || mon.equals("1")) {
            month = date.substring(4, 6);
            day = date.substring(6);
        } else {
            month = date.substring(4, 5);
            day = date.substring(5);
        }
        return year + "/" + month + "/" + day;
    }

    private void showBalance(TradeResult r) {
        // Only the first row's "1078" value is shown; an empty result leaves the previous text in
        // place.
        if (r.getRowCount() > 0) {
            String kyje = r.getValue(0, "1078");
            this.balanceView.setText(Functions.toSafeString(kyje));
        }
    }

    @Override
    public final boolean onHeaderClick(View v) {
        // Tag 0 closes the screen; the handler returns false in every case.
        if (((Integer) v.getTag()).intValue() != 0) {
            return false;
        }
        finish();
        return false;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // The title comes from the "name_Mark" extra and stays null when no extras were passed.
        config.title = this.title;
        config.flags = 40;
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }

    /**
     * Runs before init, so quantityMode, amountMode and entrustLabel are fixed by then. Flags 8661
     * and 8635 enter a quantity; every other flag enters an amount and shows the expected profit.
     */
    public OfferRepurchaseEntrustActivity() {
        if (AppConfig.getFlag() == 8661 || AppConfig.getFlag() == 8635) {
            this.entrustLabel = "委托数量";
            this.quantityMode = true;
            this.amountMode = false;
        } else {
            this.entrustLabel = "委托金额";
            this.quantityMode = false;
            this.amountMode = true;
        }
        this.accountRequest = null;
        this.productRequest = null;
        this.entrustRequest = null;
    }
}
