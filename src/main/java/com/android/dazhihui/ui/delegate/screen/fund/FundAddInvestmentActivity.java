/*
 * Lets the user build a recurring fund investment plan and send it as one trade request. Typing a
 * six-character fund code sends a lookup request, and its response fills fundCode and the fund
 * name. The cycle pickers fill cycleType and cycleDay, the date popups fill the start and end
 * fields, and the add button checks the form and shows a confirmation dialog. On confirm, the
 * order goes straight to submitOrder, or first through LofFundDialog or the appropriateness flow,
 * whose onSuccess result is passed on to submitOrder. handleResponse tells the two replies apart
 * by comparing against nameRequest and orderRequest, and clears the form after a successful order.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.BirthdayPickerPopup;
import com.android.dazhihui.ui.delegate.account.DateOptions;
import com.android.dazhihui.ui.delegate.account.LofFundDialog;
import com.android.dazhihui.ui.delegate.account.OnePickerPopup;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.KeyboardHelper2;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.lang.reflect.Method;

/**
 * Acts as the screen, the appropriateness callback target and its own header listener, so
 * DzhHeader and AppropriatenessManager both call back into this instance.
 */
public class FundAddInvestmentActivity extends DelegateBaseActivity implements AppropriatenessManager.AppropriatenessListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private DzhHeader header;
    EditText fundCodeInput;
    private TextView cycleText, startDateText, endDateText, singleDayText, singleWeekText,
            doubleWeekText, singleMonthText;
    TextView fundNameText;
    private ImageView circleImage, startDateImage, endDateImage;
    private LinearLayout circleLayout;
    private View dividerView;
    private EditText amountInput;
    private Button submitButton;
    /**
     * Optional fund code from the "codes" intent extra, copied into the code field at start so the
     * name lookup can begin without typing.
     */
    private String initialCodes;
    /**
     * Day within the cycle sent as field 1397: "1" to "5" for a weekday pick, the picked
     * day-of-month text for monthly, and empty for the single-day option or any weekday item
     * outside Monday to Friday.
     */
    private String cycleDay;
    /**
     * Cycle kind sent as field 1398, set only by the pickers: "0" monthly, "1" weekly, "2" every
     * two weeks, "3" single day, and empty again after a successful order.
     */
    private String cycleType;
    /**
     * Custom keyboard bound to the code field; it stays null until late in init, which is why
     * isPopupShowing null-checks it.
     */
    KeyboardHelper2 inputPopup;
    /**
     * Created on first need when LofFundDialog support is on and reused for later confirmations.
     */
    LofFundDialog fundNameQuery;
    /**
     * Picks which way the next arrow tap animates the cycle panel; every cycle pick forces it to
     * true, so the next arrow tap takes the other branch.
     */
    boolean expanded = false;
    /**
     * Fund identifier taken from field 1115 of the name lookup reply and sent back as field 1115
     * of the order; empty means no lookup has succeeded for the current text.
     */
    String fundCode;
    /**
     * Handle of the latest order request; handleResponse matches replies against it by reference.
     */
    private TradeRequest2 orderRequest;
    /**
     * Handle of the latest name lookup; it is replaced on every six-character edit, so a reply to
     * an earlier lookup no longer matches and is ignored.
     */
    TradeRequest2 nameRequest;

    /**
     * Binds views and listeners, applies the optional initial code, and sets up the custom
     * keyboard. The text watcher is added before the initial code is set, so a six-character extra
     * starts the name lookup at once.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.fund_add_investment_activity);
        this.header = (DzhHeader) this.findViewById(R.id.header);
        this.header.setup(this, this);
        fundCodeInput = (EditText) findViewById(R.id.et_fundCode);
        cycleText = (TextView) findViewById(R.id.tv_circle);
        circleImage = (ImageView) findViewById(R.id.img_circle);
        fundNameText = (TextView) findViewById(R.id.tv_fundName);
        startDateText = (TextView) findViewById(R.id.tv_startDate);
        endDateText = (TextView) findViewById(R.id.tv_endDate);
        startDateImage = (ImageView) findViewById(R.id.img_startDate);
        endDateImage = (ImageView) findViewById(R.id.img_endDate);
        amountInput = (EditText) findViewById(R.id.et_input);
        singleDayText = (TextView) findViewById(R.id.tv_singleDay);
        singleWeekText = (TextView) findViewById(R.id.tv_singleWeek);
        doubleWeekText = (TextView) findViewById(R.id.tv_doubleWeek);
        singleMonthText = (TextView) findViewById(R.id.tv_singleMonth);
        circleLayout = (LinearLayout) findViewById(R.id.linear_circle);
        dividerView = findViewById(R.id.divider1);
        submitButton = (Button) findViewById(R.id.btn_add);
        circleImage.setOnClickListener(clickListener);
        startDateImage.setOnClickListener(clickListener);
        endDateImage.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        singleDayText.setOnClickListener(clickListener);
        singleWeekText.setOnClickListener(clickListener);
        doubleWeekText.setOnClickListener(clickListener);
        singleMonthText.setOnClickListener(clickListener);
        // Recomputes fund state on every edit: exactly six characters starts a lookup, and any
        // other length clears the shown name and fundCode.
        fundCodeInput.addTextChangedListener(new TextWatcher() {
            public final void afterTextChanged(Editable editable) {
                if (editable.toString().length() == 6) {
                    // Query the fund name for a complete six-digit code
                    TradeResult params = TradeSession.newRequest("11916");
                    params.put("1090", editable.toString());
                    params.put("1321", "");
                    params.put("1395", "");
                    params.put("1115", "");
                    params.put("1412", "");
                    // The encoded parameters travel as a single Packet2 inside the TradeRequest2.
                    Packet2[] packets = new Packet2[1];
                    packets[0] = new Packet2(params.encode());
                    nameRequest = new TradeRequest2(packets);
                    // Registering before sending lets this activity's handleResponse receive the
                    // reply for this handle.
                    FundAddInvestmentActivity.this.registRequestListener(nameRequest);
                    FundAddInvestmentActivity.this.sendRequest(nameRequest, true);
                    // When the initial code is set during init, inputPopup does not exist yet;
                    // isPopupShowing returns false then, so this line cannot hit a null keyboard.
                    if (FundAddInvestmentActivity.this.isPopupShowing()) {
                        inputPopup.hideKeyboard();
                    }
                } else {
                    fundNameText.setText("");
                    // fundCode is filled only by the name response in handleResponse. If the order
                    // is submitted before that response arrives, submitOrder refuses to send while
                    // fundCode is empty.
                    fundCode = "";
                }
            }

            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
        // The extras bundle can be null when the screen starts without arguments, so it is checked
        // before reading "codes".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.initialCodes = extras.getString("codes");
        }
        // An empty or missing extra leaves the field blank, and no lookup is sent.
        if (!TextUtils.isEmpty(this.initialCodes)) {
            fundCodeInput.setText(this.initialCodes);
        }
        EditText editText = fundCodeInput;
        // Keep the system soft keyboard hidden; the custom keyboard is used instead
        if (Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // The method is looked up by name through reflection, with setShowSoftInputOnFocus
            // from API 16 and setSoftInputShownOnFocus below it; if the call fails, the error is
            // only logged and the window-level hidden mode set above still applies.
            try {
                Method method = EditText.class.getMethod(Build.VERSION.SDK_INT >= 16 ? "setShowSoftInputOnFocus" : "setSoftInputShownOnFocus", new Class[]{Boolean.TYPE});
                method.setAccessible(true);
                method.invoke(editText, new Object[]{false});
            } catch (Exception e) {
                Functions.logError();
            }
        }
        // Created after the initial setText on purpose; hiding it right away keeps the custom
        // keyboard closed until the field is touched or focused.
        this.inputPopup = new KeyboardHelper2(this, this, fundCodeInput, null);
        this.inputPopup.hideKeyboard();
        // Any touch on the code field opens the custom keyboard, points it at this field and takes
        // focus.
        fundCodeInput.setOnTouchListener(new View.OnTouchListener() {
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                inputPopup.showKeyboard();
                inputPopup.setEditText(fundCodeInput);
                fundCodeInput.requestFocus();
                inputPopup.selectKeyAtX(motionEvent.getX());
                // Returning true consumes the touch, so the EditText does not run its own touch
                // handling, such as cursor placement or opening the system keyboard.
                return true;
            }
        });
        // Gaining focus opens the keyboard and installs a done listener that closes it; losing
        // focus closes it.
        this.fundCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public final void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    inputPopup.setEditText(fundCodeInput);
                    inputPopup.showKeyboard();
                    inputPopup.doneListener = new KeyboardHelper2.InputHelperListener() {
                        @Override
                        public final void onDone() {
                            FundAddInvestmentActivity.this.inputPopup.hideKeyboard();
                        }
                    };
                    return;
                }
                inputPopup.hideKeyboard();
            }
        });
    }

    /**
     * True only when the keyboard has been created and reports that it is showing.
     */
    public final boolean isPopupShowing() {
        return this.inputPopup != null && this.inputPopup.isShowing();
    }

    /**
     * The first back press while the custom keyboard is open only closes it; leaving the screen
     * takes a further press.
     */
    public void onBackPressed() {
        if (isPopupShowing()) {
            this.inputPopup.hideKeyboard();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Single click handler shared by the cycle arrow, the four cycle options, both date icons and
     * the add button, dispatched on view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public final void onClick(View view) {
            int id = view.getId();
            if (id == R.id.img_circle) {
                // With expanded false, the panel animates from its height down to 0 and the arrow
                // shows the down image; otherwise it animates back up from 0 and the divider
                // reappears.
                if (!FundAddInvestmentActivity.this.expanded) {
                    FundAddInvestmentActivity.this.expanded = true;
                    FundAddInvestmentActivity.this.circleImage.setImageResource(R.drawable.down);
                    if (circleLayout != null) {
                        // A panel that has not been laid out reports 0. It is then measured with
                        // unspecified specs and the result is doubled, so a measured 120 px gives
                        // an animation from 240 to 0.
                        int measuredHeight = circleLayout.getMeasuredHeight();
                        if (measuredHeight == 0) {
                            circleLayout.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
                            measuredHeight = circleLayout.getMeasuredHeight() * 2;
                        }
                        // Each animation frame writes the animated int into the panel's layout
                        // height, so the panel shrinks over 500 ms.
                        ValueAnimator animator = ValueAnimator.ofInt(new int[]{measuredHeight, 0});
                        animator.setDuration(500);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                                ViewGroup.LayoutParams layoutParams = circleLayout.getLayoutParams();
                                layoutParams.height = Functions.parseInt(valueAnimator.getAnimatedValue().toString());
                                circleLayout.setLayoutParams(layoutParams);
                            }
                        });
                        animator.start();
                    }
                    // The divider is hidden while the panel is collapsed and shown again in the
                    // other branch.
                    FundAddInvestmentActivity.this.dividerView.setVisibility(View.GONE);
                    return;
                }
                // Reverse branch: the same height rule applies, but the animation runs from 0 up
                // to the height.
                FundAddInvestmentActivity.this.expanded = false;
                FundAddInvestmentActivity.this.circleImage.setImageResource(R.drawable.up);
                if (circleLayout != null) {
                    int measuredHeight = circleLayout.getMeasuredHeight();
                    if (measuredHeight == 0) {
                        circleLayout.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
                        measuredHeight = circleLayout.getMeasuredHeight() * 2;
                    }
                    ValueAnimator animator = ValueAnimator.ofInt(new int[]{0, measuredHeight});
                    animator.setDuration(500);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                            ViewGroup.LayoutParams layoutParams = circleLayout.getLayoutParams();
                            layoutParams.height = Functions.parseInt(valueAnimator.getAnimatedValue().toString());
                            circleLayout.setLayoutParams(layoutParams);
                        }
                    });
                    animator.start();
                }
                FundAddInvestmentActivity.this.dividerView.setVisibility(View.VISIBLE);
            } else if (id == R.id.tv_singleDay) {
                // "Single day" needs no day value, so cycleDay is emptied and the panel collapses
                // exactly as in the arrow branch.
                FundAddInvestmentActivity.this.cycleText.setText("单日");
                FundAddInvestmentActivity.this.expanded = true;
                FundAddInvestmentActivity.this.cycleType = "3";
                FundAddInvestmentActivity.this.cycleDay = "";
                FundAddInvestmentActivity.this.circleImage.setImageResource(R.drawable.down);
                if (circleLayout != null) {
                    int measuredHeight = circleLayout.getMeasuredHeight();
                    if (measuredHeight == 0) {
                        circleLayout.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
                        measuredHeight = circleLayout.getMeasuredHeight() * 2;
                    }
                    ValueAnimator animator = ValueAnimator.ofInt(new int[]{measuredHeight, 0});
                    animator.setDuration(500);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                            ViewGroup.LayoutParams layoutParams = circleLayout.getLayoutParams();
                            layoutParams.height = Functions.parseInt(valueAnimator.getAnimatedValue().toString());
                            circleLayout.setLayoutParams(layoutParams);
                        }
                    });
                    animator.start();
                }
                FundAddInvestmentActivity.this.dividerView.setVisibility(View.GONE);
            } else if (id == R.id.tv_singleWeek) {
                // The weekly option opens a one-column picker of weekday names; the cycle fields
                // change only when an item is picked.
                OnePickerPopup picker = new OnePickerPopup(FundAddInvestmentActivity.this);
                picker.confirmText = "每周";
                picker.setItems(DateOptions.weekdayNames());
                picker.listener = new OnePickerPopup.OnItemPickedListener() {
                    @Override
                    public final void onItemPicked(String item, int position)  {
                        if (circleLayout != null) {
                            int measuredHeight = circleLayout.getMeasuredHeight();
                            if (measuredHeight == 0) {
                                circleLayout.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
                                measuredHeight = circleLayout.getMeasuredHeight() * 2;
                            }
                            // Collapses the options panel with the same measure-and-animate rule
                            // as the arrow, then records the weekly choice.
                            ValueAnimator animator = ValueAnimator.ofInt(measuredHeight, 0);
                            animator.setDuration(500);
                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                                    ViewGroup.LayoutParams layoutParams = circleLayout.getLayoutParams();
                                    layoutParams.height = Functions.parseInt(valueAnimator.getAnimatedValue().toString());
                                    circleLayout.setLayoutParams(layoutParams);
                                }
                            });
                            animator.start();
                        }
                        dividerView.setVisibility(View.GONE);
                        FundAddInvestmentActivity.this.expanded = true;
                        FundAddInvestmentActivity.this.circleImage.setImageResource(R.drawable.down);
                        FundAddInvestmentActivity.this.cycleText.setText(item + "/每周");
                        FundAddInvestmentActivity.this.cycleType = "1";
                        // Weekday names map to "1" to "5" for Monday to Friday; any other picked
                        // item leaves the day empty.
                        String day = "";
                        if (item.equals("周一")) {
                            day = "1";
                        } else if (item.equals("周二")) {
                            day = "2";
                        } else if (item.equals("周三")) {
                            day = "3";
                        } else if (item.equals("周四")) {
                            day = "4";
                        } else if (item.equals("周五")) {
                            day = "5";
                        }
                        // Written together with cycleType, so the two fields always describe the
                        // same pick.
                        FundAddInvestmentActivity.this.cycleDay = day;
                    }
                };
                picker.show(FundAddInvestmentActivity.this.circleImage);
            } else if (id == R.id.tv_doubleWeek) {
                OnePickerPopup picker = new OnePickerPopup(FundAddInvestmentActivity.this);
                picker.confirmText = "双周";
                picker.setItems(DateOptions.weekdayNames());
                picker.listener = new OnePickerPopup.OnItemPickedListener() {
                    @Override
                    public final void onItemPicked(String item, int position)  {
                        if (circleLayout != null) {
                            int measuredHeight = circleLayout.getMeasuredHeight();
                            if (measuredHeight == 0) {
                                circleLayout.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
                                measuredHeight = circleLayout.getMeasuredHeight() * 2;
                            }
                            ValueAnimator animator = ValueAnimator.ofInt(new int[]{measuredHeight, 0});
                            animator.setDuration(500);
                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                                    ViewGroup.LayoutParams layoutParams = circleLayout.getLayoutParams();
                                    layoutParams.height = Functions.parseInt(valueAnimator.getAnimatedValue().toString());
                                    circleLayout.setLayoutParams(layoutParams);
                                }
                            });
                            animator.start();
                        }
                        dividerView.setVisibility(View.GONE);
                        FundAddInvestmentActivity.this.expanded = true;
                        FundAddInvestmentActivity.this.circleImage.setImageResource(R.drawable.down);
                        FundAddInvestmentActivity.this.cycleText.setText(item + "/双周");
                        // Same flow as the weekly option, but with cycle kind "2" and a "/every
                        // two weeks" label.
                        FundAddInvestmentActivity.this.cycleType = "2";
                        String day = "";
                        if (item.equals("周一")) {
                            day = "1";
                        } else if (item.equals("周二")) {
                            day = "2";
                        } else if (item.equals("周三")) {
                            day = "3";
                        } else if (item.equals("周四")) {
                            day = "4";
                        } else if (item.equals("周五")) {
                            day = "5";
                        }
                        FundAddInvestmentActivity.this.cycleDay = day;
                    }
                };
                picker.show(FundAddInvestmentActivity.this.circleImage);
            } else if (id == R.id.tv_singleMonth) {
                OnePickerPopup picker = new OnePickerPopup(FundAddInvestmentActivity.this);
                picker.confirmText = "每月";
                // The monthly picker lists day numbers, and the picked text itself becomes
                // cycleDay.
                picker.setItems(DateOptions.dayNumbers());
                picker.listener = new OnePickerPopup.OnItemPickedListener() {
                    @Override
                    public final void onItemPicked(String item, int position)  {
                        if (circleLayout != null) {
                            int measuredHeight = circleLayout.getMeasuredHeight();
                            if (measuredHeight == 0) {
                                circleLayout.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
                                measuredHeight = circleLayout.getMeasuredHeight() * 2;
                            }
                            ValueAnimator animator = ValueAnimator.ofInt(new int[]{measuredHeight, 0});
                            animator.setDuration(500);
                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                                    ViewGroup.LayoutParams layoutParams = circleLayout.getLayoutParams();
                                    layoutParams.height = Functions.parseInt(valueAnimator.getAnimatedValue().toString());
                                    circleLayout.setLayoutParams(layoutParams);
                                }
                            });
                            animator.start();
                        }
                        dividerView.setVisibility(View.GONE);
                        FundAddInvestmentActivity.this.expanded = true;
                        FundAddInvestmentActivity.this.circleImage.setImageResource(R.drawable.down);
                        // The label reads as "monthly / day N", and cycleType becomes "0".
                        FundAddInvestmentActivity.this.cycleText.setText("每月/" + item + "号");
                        FundAddInvestmentActivity.this.cycleType = "0";
                        FundAddInvestmentActivity.this.cycleDay = item;
                    }
                };
                picker.show(FundAddInvestmentActivity.this.circleImage);
            } else if (id == R.id.img_startDate) {
                // The picked date is only written into the start date field; it is later parsed by
                // dateToInt, which expects dash-separated parts.
                BirthdayPickerPopup datePicker = new BirthdayPickerPopup(FundAddInvestmentActivity.this);
                datePicker.listener = new BirthdayPickerPopup.OnDateSelectedListener() {
                    @Override
                    public final void onDateSelected(String date) {
                        FundAddInvestmentActivity.this.startDateText.setText(date);
                    }
                };
                datePicker.show(FundAddInvestmentActivity.this.startDateImage);
            } else if (id == R.id.img_endDate) {
                BirthdayPickerPopup datePicker = new BirthdayPickerPopup(FundAddInvestmentActivity.this);
                datePicker.listener = new BirthdayPickerPopup.OnDateSelectedListener() {
                    @Override
                    public final void onDateSelected(String date) {
                        FundAddInvestmentActivity.this.endDateText.setText(date);
                    }
                };
                datePicker.show(FundAddInvestmentActivity.this.endDateImage);
            } else if (id == R.id.btn_add) {
                // Checks run in a fixed order, and only the first failing one shows a toast: code,
                // cycle, both dates, date order, then amount. Each check looks at emptiness of the
                // displayed text only.
                if (TextUtils.isEmpty(fundCodeInput.getText().toString())) {
                    FundAddInvestmentActivity.this.showShortToast("基金代码不能为空");
                    return;
                } else if (TextUtils.isEmpty(cycleText.getText().toString())) {
                    FundAddInvestmentActivity.this.showShortToast("定投周期不能为空");
                    return;
                } else if (TextUtils.isEmpty(startDateText.getText().toString()) || TextUtils.isEmpty(endDateText.getText().toString())) {
                    FundAddInvestmentActivity.this.showShortToast("开始与结束时间不能为空");
                    return;
                } else if (FundAddInvestmentActivity.dateToInt(startDateText.getText().toString()).compareTo(FundAddInvestmentActivity.dateToInt(endDateText.getText().toString())) > 0) {
                    FundAddInvestmentActivity.this.showShortToast("开始日期不能大于结束日期");
                    return;
                } else if (TextUtils.isEmpty(amountInput.getText().toString())) {
                    FundAddInvestmentActivity.this.showShortToast("定投金额不能为空");
                    return;
                } else {
                    // The confirmation dialog repeats the entered values; nothing is sent until
                    // its confirm button is pressed.
                    DialogModel model = DialogModel.create();
                    model.add("基金代码:", fundCodeInput.getText().toString());
                    model.add("定投周期:", cycleText.getText().toString());
                    model.add("开始时间:", startDateText.getText().toString());
                    model.add("结束时间:", endDateText.getText().toString());
                    model.add("定投金额:", amountInput.getText().toString());
                    BaseDialog baseDialog = new BaseDialog();
                    baseDialog.setTitle("确认定投计划");
                    baseDialog.setListItems(model.getTableList());
                    baseDialog.setConfirmButton("确定", new BaseDialog.DialogListener() {
                        public final void onListener() {
                            // The three paths are exclusive. LofFundDialog support wins over the
                            // new appropriateness flow, and each of the first two ends in
                            // submitOrder only through its own callback.
                            if (AppConfig.isSupportLofFundDetails()) {
                                if (fundNameQuery == null) {
                                    fundNameQuery = new LofFundDialog(FundAddInvestmentActivity.this);
                                }
                                fundNameQuery.show(fundNameText.getText().toString(), fundCodeInput.getText().toString(),
                                        new BaseDialog.DialogListener() {
                                            public final void onListener() {
                                                submitOrder(null);
                                            }
                                        });
                            } else if (AppConfig.isNewAppropriateness()) {
                                // Resets the shared manager before begin, because it is a
                                // singleton reused across screens. The answer comes back through
                                // onSuccess, onFailure or showMessage on this activity.
                                AppropriatenessManager.getInstance().reset();
                                AppropriatenessManager.getInstance().begin(FundAddInvestmentActivity.this,
                                        FundAddInvestmentActivity.this, fundCodeInput.getText().toString(), null, null, "2", "31", "0");
                                // Cleared right after begin, so a value left from an earlier run
                                // is not carried into this one.
                                AppropriatenessManager.getInstance().extraValue = null;
                            } else {
                                // With neither feature enabled, the order goes out with no extra
                                // field.
                                submitOrder(null);
                            }
                        }
                    });
                    // Cancel has no listener, so dismissing leaves the form untouched.
                    baseDialog.setCancelButton("取消", null);
                    baseDialog.showIfAttached(FundAddInvestmentActivity.this);
                }
            }
        }
    };

    // Turns a "year-month-day" date into a yyyyMMdd number string
    private static String dateToInt(String date) {
        // Expects at least three dash-separated parts, because split[1] and split[2] are read. The
        // parts combine as year*10000 + month*100 + day, so month 3 adds 300 and day 7 adds 7, and
        // single-digit parts still land in fixed digit positions.
        String[] split = date.split("-");
        return String.valueOf(Functions.parseInt(split[0]) * 10000
                + (Functions.parseInt(split[1]) * 100) + Functions.parseInt(split[2]));
    }

    /**
     * Sends the type 12082 order built from the current form. extraValue is the appropriateness
     * result and is added as field 6225 only when non-null.
     */
    final void submitOrder(String extraValue) {
        // Also blocks the order when the lookup for the current code failed or has not answered
        // yet, since only a successful reply sets fundCode.
        if (TextUtils.isEmpty(fundCode)) {
            showShortToast("基金代码有误或基金信息未查询到");
            return;
        }
        // The typed code goes in 1090 and the looked-up fundCode in 1115, and the amount text is
        // sent as typed.
        TradeResult params = TradeSession.newRequest("12082");
        params.put("1115", fundCode);
        params.put("1090", fundCodeInput.getText().toString());
        params.put("1093", amountInput.getText().toString());
        params.put("1022", dateToInt(startDateText.getText().toString()));
        params.put("1023", dateToInt(endDateText.getText().toString()));
        // The cycle fields are read from state set by the pickers, not from the label, so they
        // match the last pick.
        params.put("1397", cycleDay);
        params.put("1398", cycleType);
        if (extraValue != null) {
            params.put("6225", extraValue);
        }
        Packet2[] packets = new Packet2[1];
        packets[0] = new Packet2(params.encode());
        // Replacing orderRequest before sending means a reply is handled in handleResponse only if
        // it belongs to this latest order.
        this.orderRequest = new TradeRequest2(packets);
        registRequestListener(this.orderRequest);
        sendRequest(this.orderRequest, true);
    }

    /**
     * Appropriateness callback; a null message is ignored rather than shown as an empty prompt.
     */
    @Override
    public final void showMessage(String message) {
        if (message != null) {
            promptTrade(message);
        }
    }

    /**
     * Appropriateness callback for an interrupted check; it only shows a prompt and never submits.
     */
    @Override
    public final void onFailure() {
        promptTrade("网络或接口异常，适当性检查中断");
    }

    /**
     * The appropriateness result string is passed through to the order as field 6225.
     */
    @Override
    public final void onSuccess(String result) {
        submitOrder(result);
    }

    /**
     * Sets the header's flags, title and click target; clicks then reach onHeaderClick.
     */
    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        headerConfig.flags = 40;
        headerConfig.title = "定投计划";
        headerConfig.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }

    /**
     * A header button tagged 0 closes the screen; other tags do nothing here, and false is
     * returned in every case.
     */
    @Override
    public final boolean onHeaderClick(View view) {
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    /**
     * Lets the base class handle the reply first. Processing stops if Packet2.checkConnected
     * reports false, and otherwise the reply is routed by comparing its handle with the two stored
     * requests.
     */
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        TradeResponse2 tradeResponse2 = (TradeResponse2) response;
        Packet2 packet2 = tradeResponse2.packet;
        if (!Packet2.checkConnected(packet2, this)) {
            return;
        }
        // The payload is parsed once and then read either as a name lookup reply or as an order
        // reply.
        TradeResult result = TradeResult.parse(packet2.payload);
        if (requestHandle == nameRequest) {
            if (result.isSuccess()) {
                // Row 0 field 1115 becomes fundCode and field 1091 becomes the shown name; both
                // pass through Functions.nonNull before use.
                this.fundCode = Functions.nonNull(result.getValue(0, "1115"));
                fundNameText.setText(Functions.nonNull(result.getValue(0, "1091")));
                return;
            }
            // A failed lookup shows field 21009 of the reply and leaves fundCode as it was, which
            // is empty after the text change that started this lookup.
            promptTrade(result.getString("21009"));
        } else if (requestHandle == orderRequest) {
            if (result.isSuccess()) {
                // The order number is read from row 0 field 1042 and shown in the success prompt.
                String orderId = Functions.nonNull(result.getValue(0, "1042"));
                FundAddInvestmentActivity.this.promptTrade(null, "新增定投成功，委托编号" + orderId, "确定", null, new BaseDialog.DialogListener() {
                    public final void onListener() {
                        // Clearing the code field fires the text watcher with length 0, which also
                        // clears the fund name and fundCode, so the next order needs a fresh
                        // lookup.
                        fundCodeInput.setText("");
                        cycleText.setText("");
                        startDateText.setText("");
                        endDateText.setText("");
                        amountInput.setText("");
                        cycleDay = "";
                        cycleType = "";
                    }
                });
            } else {
                promptTrade(result.getString("21009"));
            }
        }
    }

    /**
     * Timeouts are left entirely to the base class; no field on this screen changes.
     */
    public void handleTimeout(RequestHandle requestHandle) {
        super.handleTimeout(requestHandle);
    }

    /**
     * Re-themes the header after the base class applies the new look.
     */
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        this.header.changeLookFace();
    }
}
