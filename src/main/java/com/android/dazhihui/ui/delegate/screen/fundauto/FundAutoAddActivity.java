/*
 * Runs a form for creating or editing a recurring fund investment plan: the amount, a weekly or
 * monthly cycle, the deduction day and an end condition. On start it fills the form either from a
 * parcelable plan model (extra "type" 1, edit) or from product extras (new plan), then sends a
 * query whose reply sets the minimum amount hint. Confirm checks the input and shows a summary
 * dialog; accepting it sends an account-check request, and handleResponse tells the three replies
 * apart by comparing the handle with the stored request fields. When the account exists, the flow
 * goes through LofFundDialog or checkAppropriatenessThenSubmit, and onResultWithMessage calls
 * submitFundAuto, which encodes periodType, periodIndex, endConditionType and endConditionValue
 * into the submit request. On success an edit returns an updated model to the caller, while a new
 * plan posts a refresh flag through EventBusHelper.
 */
package com.android.dazhihui.ui.delegate.screen.fundauto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.DateOptions;
import com.android.dazhihui.ui.delegate.account.EventBusHelper;
import com.android.dazhihui.ui.delegate.account.LofFundDialog;
import com.android.dazhihui.ui.delegate.account.OnePickerPopup;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.CustomMaxWidthTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

public class FundAutoAddActivity extends DelegateBaseActivity implements View.OnClickListener, AppropriatenessManager.ExtendedListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private TextView conditionView;
    private EditText moneyInput;
    TextView rateView;
    TextView dateView;
    /**
     * Also picks which day list the picker shows, and is sent inverted in field "1398", so monthly
     * (1) goes out as "0".
     */
    int periodType; // 0: 每周, 1: 每月
    /**
     * Zero-based index of the deduction day; it is submitted as periodIndex + 1, so 0 means Monday
     * for weekly plans or day 1 for monthly ones, and it resets to 0 whenever the period type
     * changes.
     */
    int periodIndex; // value: 0, text: 周一
    private OnePickerPopup periodTypeDialog;
    private OnePickerPopup dayPickerDialog;
    /**
     * endConditionType is 0 for an amount cap, 1 for a success count and 2 for an end date,
     * matching the branches in submitFundAuto; actionType is 1 for edit and otherwise a new plan.
     */
    private int endConditionType, actionType;
    private Button confirmButton;
    /**
     * recordId and entrustNo are filled only in edit mode and are sent only when actionType is 1.
     */
    private String recordId, entrustNo, fundName;
    /**
     * Its meaning follows endConditionType (amount, count or date); while it is empty,
     * confirmation is refused.
     */
    private String endConditionValue;
    /**
     * The three request handles are compared by reference in handleResponse, so each must be
     * stored in its field before it is sent.
     */
    TradeRequest2 accountOpenRequest;
    private TradeRequest2 minAmountRequest;
    private TradeRequest2 submitRequest;
    CustomMaxWidthTextView fundNameView;
    private TextView fundCodeView;
    private TextView stateView;
    private RelativeLayout topMessageLayout;
    private View divideLine;
    private View divideLine2;
    /**
     * companyId must be non-empty before the account check is sent; it is overwritten from the
     * account reply when the user chooses to open an account.
     */
    String companyId, fundCode;
    private String companyName;
    private LofFundDialog fundDialog;
    private DzhHeader header;

    /**
     * Set once the user switches period type, so the date click reloads the day list instead of
     * restoring the old selection.
     */
    boolean periodChanged = false;

    /**
     * Binds the views, builds both pickers, fills the form from the intent extras and finally
     * requests the fund's minimum amount.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.fund_auto_add_activity);
        header = (DzhHeader) findViewById(R.id.dzh_header);
        topMessageLayout = (RelativeLayout) findViewById(R.id.rl_top_msg);
        divideLine = findViewById(R.id.divide_line);
        divideLine2 = findViewById(R.id.divide_line1);
        fundNameView = (CustomMaxWidthTextView) findViewById(R.id.tv_fundName);
        fundCodeView = (TextView) findViewById(R.id.tv_fundCode);
        stateView = (TextView) findViewById(R.id.tv_state);
        moneyInput = (EditText) findViewById(R.id.et_money_amount);
        rateView = (TextView) findViewById(R.id.tv_rate);
        dateView = (TextView) findViewById(R.id.tv_date);
        conditionView = (TextView) findViewById(R.id.tv_condition);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        rateView.setOnClickListener(this);
        dateView.setOnClickListener(this);
        conditionView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // The type picker is built once. Picking a different type resets the day to the first
        // entry of the new list; for example, switching weekly to monthly shows "1日" with index 0,
        // which is submitted as day 1.
        if (periodTypeDialog == null) {
            // 周期
            periodTypeDialog = new OnePickerPopup(this);
            List<String> list = new ArrayList<String>();
            list.add("每周");
            list.add("每月");
            periodTypeDialog.setItems(list);
            periodTypeDialog.listener = new OnePickerPopup.OnItemPickedListener() {
                @Override
                public void onItemPicked(String selectedItem, int index) {
                    // Picking the same type again keeps the current day.
                    if (periodType != index) {
                        periodIndex = 0;
                        periodChanged = true;
                        periodType = index;
                        rateView.setText(selectedItem);
                        if (periodType == 0) {
                            dateView.setText("周一");
                        } else {
                            dateView.setText("1日");
                        }
                    }
                }
            };
        }
        // The starting day list follows the current periodType: weekday names for weekly, 28 month
        // days for monthly.
        List<String> dateList = null;
        // 周期的值，0是每周/1是每月
        if (periodType == 0) {
            dateList = DateOptions.weekdayNames();
        } else {
            dateList = buildDayList();
        }
        if (dayPickerDialog == null) {
            // 扣款日期
            dayPickerDialog = new OnePickerPopup(this);
            dayPickerDialog.setItems(dateList);
            dayPickerDialog.listener = new OnePickerPopup.OnItemPickedListener() {
                @Override
                public void onItemPicked(String selectedItem, int index) {
                    // Only a different index is stored, together with its label for display.
                    if (periodIndex != index) {
                        periodIndex = index;
                        dateView.setText(selectedItem);
                    }
                }
            };
        }
        Bundle data = getIntent().getExtras();
        if (data != null) {
            actionType = data.getInt("type");
            // Edit mode copies the plan's identifiers and values, then maps its text cycle and end
            // condition back onto the numeric state the submit code uses.
            if (actionType == 1) {
                // 修改
                FundAutoModel model = data.getParcelable("data");
                entrustNo = model.planNo;
                recordId = model.recordId;
                fundCode = model.fundCode;
                fundName = model.fundName;
                companyId = model.companyCode;
                moneyInput.setText(model.investValue);
                // Puts the cursor after the prefilled amount.
                moneyInput.setSelection(model.investValue.length());
                String rate = model.cycleType;
                String date = model.cycleDay;
                if ("周".equals(rate)) {
                    periodTypeDialog.setSelectedIndex(0);
                    periodType = 0;
                    rateView.setText("每周");
                    // cycleDay is one-based, so "3" gives dayIndex 2 and the label "周三"; only
                    // indexes 0 to 4 get a label here.
                    int dayIndex = Functions.toInt(date) - 1;
                    dayPickerDialog.setSelectedIndex(dayIndex);
                    periodIndex = dayIndex;
                    switch (dayIndex) {
                        case 0:
                            dateView.setText("周一");
                            break;
                        case 1:
                            dateView.setText("周二");
                            break;
                        case 2:
                            dateView.setText("周三");
                            break;
                        case 3:
                            dateView.setText("周四");
                            break;
                        case 4:
                            dateView.setText("周五");
                            break;
                    }
                } else if ("月".equals(rate)) {
                    periodTypeDialog.setSelectedIndex(1);
                    periodType = 1;
                    rateView.setText("每月");
                    // A monthly plan swaps in the 28-day list; cycleDay "15" gives index 14 and
                    // the label "15日".
                    int dayIndex = Functions.toInt(date) - 1;
                    dayPickerDialog.setSelectedIndex(dayIndex);
                    List<String> monthList = buildDayList();
                    dayPickerDialog.setItems(monthList);
                    periodIndex = dayIndex;
                    dateView.setText(date + "日");
                }

                String endCondition = model.endCondition;
                String endConditionText = "";
                if ("设定结束日期".equals(endCondition)) {
                    endConditionType = 2;
                    endConditionValue = model.endDate;
                    String date1 = endConditionValue;
                    // An end date of at least eight characters, stored as YYYYMMDD, is shown as
                    // YYYY-MM-DD; a shorter value is shown as it is.
                    if (endConditionValue.length() >= 8) {
                        date1 = date1.substring(0, 4) + "-" + date1.substring(4, 6) + "-" + date1.substring(6, 8);
                    }
                    endConditionText = "至" + date1 + "期满终止计划";
                } else if ("累计金额上限".equals(endCondition)) {
                    endConditionType = 0;
                    endConditionValue = model.moneyLimit;
                    endConditionText = "累计定投" + endConditionValue + "元，终止计划";
                } else if ("累计成功次数".equals(endCondition)) {
                    endConditionType = 1;
                    endConditionValue = model.successLimit;
                    endConditionText = "累计定投" + endConditionValue + "期，终止计划";
                }
                conditionView.setText(endConditionText);

                // Edit mode relabels the button and hides the product header block and its
                // dividers.
                confirmButton.setText("确认修改");
                topMessageLayout.setVisibility(View.GONE);
                divideLine.setVisibility(View.GONE);
                divideLine2.setVisibility(View.GONE);
            } else {
                // A new plan reads the product extras with nulls turned into empty strings; the
                // state line is status + "期/" + level + "/" + charge ways.
                fundName = Functions.nullToEmpty(data.getString("productName"));
                fundNameView.setText(fundName);
                fundCode = Functions.nullToEmpty(data.getString("productCode"));
                companyId = Functions.nullToEmpty(data.getString("productCompanyId"));
                fundCodeView.setText(fundCode);
                String stateText = Functions.nullToEmpty(data.getString("productStatus")) + "期/"
                        + Functions.nullToEmpty(data.getString("productLevel")) + "/" + Functions.nullToEmpty(data.getString("productChargeWays"));
                stateView.setText(stateText);
            }
        }
        header.setup(this, this);
        // Sent in both modes with fundCode; the success branch in handleResponse turns field
        // "1251" of the reply into the amount hint.
        TradeResult result = TradeSession.newRequest("11916")
                .put("1090", fundCode)
                .put("1321", "")
                .put("1395", "")
                .put("1115", "")
                .put("1412", "");
        Packet2 packet = new Packet2(result.toBytes());
        minAmountRequest = new TradeRequest2(new Packet2[]{packet});
        registRequestListener(minAmountRequest);
        sendRequest(minAmountRequest, true);
    }

    /**
     * Returns "1日" to "28日"; list index i stands for day i + 1, which matches the periodIndex + 1
     * sent on submit.
     */
    private static List<String> buildDayList() {
        List<String> list = new ArrayList<String>();
        for (int i = 1; i <= 28; i++) {
            list.add(i + "日");
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Opens the type picker with the current type preselected, anchored to the confirm button.
        if (id == R.id.tv_rate) {
            periodTypeDialog.setSelectedIndex(periodType);
            periodTypeDialog.show(confirmButton);
        } else if (id == R.id.tv_date) {
            List<String> dateList = null;
            if (periodType == 0) {
                dateList = DateOptions.weekdayNames();
            } else {
                dateList = buildDayList();
            }
            // After a type change the picker gets the list for the new type; otherwise it reopens
            // at the stored index.
            if (periodChanged) {
                // 用户改变了定投周期
                dayPickerDialog.setItems(dateList);
            } else {
                dayPickerDialog.setSelectedIndex(periodIndex);
            }

            dayPickerDialog.show(confirmButton);
        } else if (id == R.id.tv_condition) {
            // Request code 1; onActivityResult reads the chosen end condition when the result code
            // is 1.
            Intent intent = new Intent();
            intent.setClass(this, SettingReachActivity.class);
            startActivityForResult(intent, 1);
        } else if (id == R.id.btn_confirm) {
            // Confirmation needs a non-empty amount and an end condition value; nothing else is
            // checked before the summary.
            if (TextUtils.isEmpty(moneyInput.getText().toString())) {
                promptTrade("请输入定投金额");
                return;
            }
            if (TextUtils.isEmpty(endConditionValue)) {
                promptTrade("请设置期满条件");
                return;
            }
            DialogModel model = DialogModel.create();
            model.add("基金名称:", fundName);
            model.add("定投金额:", moneyInput.getText().toString());
            // The cycle is shown as day/period, for example "周三/每周".
            model.add("定投周期:", dateView.getText().toString() + "/" + rateView.getText().toString());
            model.add("期满设置:", conditionView.getText().toString());
            BaseDialog dialog = new BaseDialog();
            dialog.setTitle("定投计划确认");
            dialog.setListItems(model.getTableList());
            dialog.setConfirmButton("确定", new BaseDialog.DialogListener() {
                @Override
                public void onListener() {
                    // The account check is sent only for a logged-in session with a known company
                    // code; its reply is handled in the accountOpenRequest branch.
                    if (TradeSession.isLoggedIn()) {
                        if (TextUtils.isEmpty(companyId)) {
                            promptTrade("未获取到基金公司代码！");
                            return;
                        }
                        TradeResult result = TradeSession.newRequest("11924")
                                .put("1011", "0")
                                .put("1115", companyId);
                        Packet2 packet = new Packet2(result.toBytes());
                        accountOpenRequest = new TradeRequest2(new Packet2[]{packet});
                        registRequestListener(accountOpenRequest);
                        sendRequest(accountOpenRequest, true);
                    }
                }
            });
            dialog.setCancelButton("取消", null);
            dialog.showIfAttached(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 carries the display text in "data", the condition type in "position" and
        // the raw value in "content".
        if (resultCode == 1) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String result = bundle.getString("data");
                conditionView.setText(result);
                endConditionType = bundle.getInt("position");
                endConditionValue = bundle.getString("content");
            }
        }
    }

    /**
     * Builds and sends the create or modify request; appropriateToken is non-null only when it
     * comes from the appropriateness callback.
     */
    private void submitFundAuto(String appropriateToken) {
        TradeResult result = TradeSession.newRequest("12082")
                .put("1115", companyId) // 基金公司
                .put("1090", fundCode)
                .put("1093", moneyInput.getText().toString())
                .put("1022", TradeSession.getDate(0))
                .put("1023", "");
        // Modify adds the flag "1411" = "1" together with the plan number and the record id of the
        // edited plan.
        if (actionType == 1) {
            // 修改
            result.put("1411", "1").put("1042", entrustNo).put("1028", recordId);
        }
        if (periodType == 0) {
            result.put("1398", "1");// 1 为每周，0 为每月
        } else {
            result.put("1398", "0");// 1 为每周，0 为每月
        }
        // For example, monthly index 27 is sent as "28", and weekly index 4 as "5".
        result.put("1397", (periodIndex + 1) + "");// 每周填1-5（周一到周五），每月填1-28
        // The end-condition code sent in "6317" differs from the local type: type 0 goes as "1"
        // with the amount in "6318", type 1 as "2" with the count in "6319", and type 2 as "0"
        // with the date put over the empty "1023".
        if (endConditionType == 0) {// 0，累计金额上限/1，累计成功次数/2，设定结束日期
            result.put("6317", "1");
            result.put("6318", endConditionValue);
        } else if (endConditionType == 1) {
            result.put("6317", "2");
            result.put("6319", endConditionValue);
        } else if (endConditionType == 2) {
            result.put("6317", "0");
            result.put("1023", endConditionValue);
        }
        // The appropriateness token is added only when present.
        if (appropriateToken != null) {
            result.put("6225", appropriateToken);
        }
        Packet2 packet = new Packet2(result.toBytes());
        submitRequest = new TradeRequest2(new Packet2[]{packet});
        registRequestListener(submitRequest);
        sendRequest(submitRequest, true);
    }

    @Override
    protected void changeLookFace(LookFace face) {
        // The base class applies the theme first, then the header redraws with it.
        super.changeLookFace(face);
        header.refreshLookFace();
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        TradeResponse2 r = (TradeResponse2) response;
        Packet2 packet = r.packet;
        // Replies go on only when checkConnected passes; the payload is parsed once and dispatched
        // by which stored request produced it.
        if (Packet2.checkConnected(packet, this)) {
            final TradeResult result = TradeResult.parse(packet.payload);
            if (requestHandle == minAmountRequest) {
                if (result.isSuccess()) {
                    // The hint reads "最低" + the value + "元起"; a missing value becomes an empty
                    // string.
                    moneyInput.setHint("最低" + Functions.nullToEmpty(result.getField(0, "1251")) + "元起");
                } else {
                    promptTrade(result.getMessage("21009"));
                }
            } else if (requestHandle == submitRequest) {
                if (result.isSuccess()) {
                    // The success text includes the plan number from field "1042" and changes
                    // wording for edits.
                    String msg1 = "新增定投成功，委托编号" + Functions.nullToEmpty(result.getField(0, "1042"));
                    if (actionType == 1) {
                        msg1 = "修改定投成功，委托编号" + Functions.nullToEmpty(result.getField(0, "1042"));
                    }
                    final String msg = msg1;
                    promptTrade(null, msg, "确定", null, new BaseDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            // An edit returns a model built with the same mappings init reads
                            // (cycleType "周"/"月", one-based cycleDay, end-condition text and its
                            // value), so the caller can update its row from result code 1; only
                            // these fields and investValue are set.
                            if (actionType == 1) {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                FundAutoModel model = new FundAutoModel();
                                model.investValue = moneyInput.getText().toString();
                                if (periodType == 0) {
                                    model.cycleType = "周";
                                } else {
                                    model.cycleType = "月";
                                }
                                model.cycleDay = (periodIndex + 1) + "";
                                if (endConditionType == 0) {
                                    model.endCondition = "累计金额上限";
                                    model.moneyLimit = endConditionValue;
                                } else if (endConditionType == 1) {
                                    model.endCondition = "累计成功次数";
                                    model.successLimit = endConditionValue;
                                } else if (endConditionType == 2) {
                                    model.endCondition = "设定结束日期";
                                    model.endDate = endConditionValue;
                                }
                                bundle.putParcelable("data", model);
                                intent.putExtras(bundle);
                                setResult(1, intent);
                                finish();
                            } else {
                                // A new plan posts a FlagHolder with enabled set for any
                                // subscriber, then closes.
                                FlagHolder refresh = new FlagHolder();
                                refresh.enabled = true;
                                EventBusHelper.post(refresh);
                                finish();
                            }
                        }
                    });
                } else {
                    promptTrade(result.getMessage("21009"));
                }
            } else if (requestHandle == accountOpenRequest) {
                if (result.isSuccess()) {
                    // Besides success, the reply needs at least one row before field "1944" is
                    // read.
                    if (result.isSuccess() && result.getCount() > 0) {
                        if ("0".equals(result.getField(0, "1944"))) {
                            // 此基金公司未开户
                            promptTrade(this.getResources().getString(R.string.warn),
                                    "您购买的基金尚未开通基金公司账号，是否开通？", "开户",
                                    getString(R.string.cancel), new BaseDialog.DialogListener() {
                                        @Override
                                        public void onListener() {
                                            // Opening an account uses the company code and name
                                            // from the reply row and starts TipActivity with type
                                            // 6 and directopen.
                                            companyName = Functions.nullToEmpty(result.getField(0, "1089"));
                                            companyId = Functions.nullToEmpty(result.getField(0, "1115"));
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("type", 6);
                                            bundle.putBoolean("directopen", true);
                                            bundle.putString("fundcompanycode", companyId);
                                            bundle.putString("fundcompanyname", companyName == null ? "" : companyName);
                                            startActivity(TipActivity.class, bundle);
                                        }
                                    }, null, null);
                        } else {
                            // The dialog is created once and reused, and it receives the company
                            // code from the reply.
                            if (AppConfig.isSupportLofFundDetails()) {
                                String fundcompanycode = Functions.nullToEmpty(result.getField(0, "1115"));
                                // 已开通基金公司账户
                                if (fundDialog == null) {
                                    fundDialog = new LofFundDialog(this);
                                }
                                fundDialog.show(fundNameView.getText().toString(), fundCode, new ConfirmListener(this, fundcompanycode));
                            } else {
                                // Without the LOF details option the appropriateness path starts
                                // with no token.
                                checkAppropriatenessThenSubmit(null);
                            }
                        }
                    }
                } else {
                    promptTrade(result.getMessage("21009"));
                }
            }
        }
    }

    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        // Only delegates to the base class.
        super.handleTimeout(requestHandle);
    }

    /*
     * 监听适当性检查是否通过的回调
     */
    @Override
    public void showMessage(String message) {
        // Empty messages are not shown.
        if (!TextUtils.isEmpty(message))
            promptTrade(message);
    }

    /**
     * Submission is started only from onResultWithMessage, not here.
     */
    @Override
    public void onSuccess(String extraValue) {
    }

    @Override
    public void onFailure() {
        // Reports that the appropriateness check stopped because of a network or interface error.
        promptTrade("网络或接口异常，适当性检查中断");
    }

    @Override
    public void onResultWithMessage(String extraValue, String messageType) {
        // Message types "2" and "4" submit with extraValue as the token sent in "6225"; type "25"
        // opens the account flow; any other type does nothing.
        if ("2".equals(messageType) || "4".equals(messageType)) {
            submitFundAuto(extraValue);
        } else if ("25".equals(messageType)) {
            // 开通指定基金
            Bundle bundle = new Bundle();
            bundle.putInt("type", 6);
            bundle.putBoolean("directopen", true);
            bundle.putString("fundcompanycode", companyId);
            // companyName is null until an account reply has set it, so an empty name is sent in
            // that case.
            bundle.putString("fundcompanyname", companyName == null ? "" : companyName);
            startActivity(TipActivity.class, bundle);
        }
    }

    /**
     * Only new plans (actionType 0) with the new appropriateness setting go through the manager;
     * an edit, or the other setting, submits at once without a token.
     */
    final void checkAppropriatenessThenSubmit(final String appropriateToken) {
        if (AppConfig.isNewAppropriateness() && actionType == 0) {
            // 修改不需要适当性
            AppropriatenessManager.getInstance().begin(this, this, fundCode, null, null, "2", "31", "0");
            AppropriatenessManager.getInstance().extraValue = appropriateToken;
        } else {
            submitFundAuto(null);
        }
    }

    @Override
    public void setHeader(DzhHeader mHeader) {
        // Replaces the header reference with the one the header hands back.
        this.header = mHeader;
    }

    @Override
    public boolean onHeaderClick(View v) {
        // Only a button tagged 0 closes the screen; the method always returns false.
        if ((Integer) v.getTag() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void configureHeader(Context mContent, DzhHeader.HeaderConfig config) {
        // Sets the header flags, the title and this activity as the click listener.
        config.flags = 40;
        config.title = "基金定投";
        config.clickListener = this;
    }
}
