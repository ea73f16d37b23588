/*
 * Lets the user pick an end condition for a fund auto-investment plan: a cumulative amount, a
 * cumulative number of periods, or an end date. The type picker sets selectedType, clears the
 * input and switches it between typed entry and date picking. Tapping the input opens the date
 * picker only for the end-date type. Confirm puts a display string, the type index and the raw or
 * converted value into the result, then closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.fundauto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.account.BirthdayPickerPopup;
import com.android.dazhihui.ui.delegate.account.OnePickerPopup;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

public class SettingReachActivity extends DelegateBaseActivity implements
        View.OnClickListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {

    private DzhHeader header;
    private LinearLayout typeLayout, valueLayout;
    private TextView typeView; // 类型
    private EditText valueInput; // 条件
    private ImageView arrowImage;
    private Button confirmButton; // 按钮

    // 选择
    private OnePickerPopup typePicker;
    /**
     * Index into the type picker's list: 0 amount, 1 periods, 2 end date. It starts at 0, so
     * confirm treats the input as an amount until another type is picked.
     */
    private int selectedType; // 上次选择的下标
    /**
     * Created on first use and reused, so its keepOpen flag and selected indices persist between
     * openings.
     */
    private BirthdayPickerPopup datePicker;

    /*
     * (non-Javadoc)
     * @see com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity#init(android.os.Bundle)
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.setting_reach_activity);

        header = (DzhHeader) findViewById(R.id.dzh_header);
        typeLayout = (LinearLayout) findViewById(R.id.ll_type);
        typeView = (TextView) findViewById(R.id.tv_type);
        valueInput = (EditText) findViewById(R.id.et_val);
        valueLayout = (LinearLayout) findViewById(R.id.ll_val);
        arrowImage = (ImageView) findViewById(R.id.img_arrow);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        // The input field and its row share one click handler, which opens the date picker only
        // when the end-date type is selected.
        typeLayout.setOnClickListener(this);
        valueInput.setOnClickListener(this);
        valueLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Called after the views are bound; configureHeader then supplies the title, the flags and
        // this activity as click listener.
        header.setup(this, this);
    }

    /**
     * 颜色变换
     */
    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        header.refreshLookFace();// 刷新标题栏
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = 40;
        config.title = "期满设置";
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    public final boolean onHeaderClick(View view) {
        // Tag 0 closes the screen; other tags are ignored and false is returned in every case.
        int id = ((Integer) view.getTag()).intValue();
        switch (id) {
            case 0:
                finish();
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_val:
            case R.id.ll_val:
                // For the amount and period types the tap is left to normal text entry.
                if (selectedType != 2) {
                    break;
                }
                if (datePicker == null) {
                    datePicker = new BirthdayPickerPopup(this);
                    datePicker.listener = new BirthdayPickerPopup.OnDateSelectedListener() {

                        @Override
                        public void onDateSelected(String date) {
                            // keepOpen marks that a date was chosen once, so the next opening
                            // restores the picker wheels to the saved year, month and day indices.
                            datePicker.keepOpen = true;
                            valueInput.setText(date);
                            valueInput.setSelection(date.length());
                        }
                    };
                }
                // 已选过日期时恢复上次的选择
                if (datePicker.keepOpen) {
                    datePicker.yearView.setCurrentItem(datePicker.yearIndex);
                    datePicker.monthView.setCurrentItem(datePicker.monthIndex);
                    datePicker.dayView.setCurrentItem(datePicker.dayIndex);
                }
                datePicker.show(valueInput);
                break;
            case R.id.ll_type:
                // 显示选择框
                if (typePicker == null) {
                    typePicker = new OnePickerPopup(this);
                    List<String> items = new ArrayList<String>();
                    items.add("累计定投金额");
                    items.add("累计定投期数");
                    items.add("终止日期");
                    typePicker.setItems(items);
                    typePicker.listener = new OnePickerPopup.OnItemPickedListener() {

                        @Override
                        public void onItemPicked(String value, int position) {
                            // Picking the current type again returns early and keeps what was
                            // entered.
                            if (selectedType == position) { // 未发生改变
                                return;
                            }
                            selectedType = position;
                            // The value is cleared because each type expects a different kind of
                            // input.
                            valueInput.setText(""); // 置空值
                            typeView.setText(value);
                            if (selectedType == 2) {
                                arrowImage.setVisibility(View.VISIBLE);
                                // A non-focusable field brings up no keyboard, so for the date
                                // type the value comes only from the picker via the click handler.
                                valueInput.setFocusable(false);
                                valueInput.setHint("请点击选择日期");
                            } else {
                                arrowImage.setVisibility(View.GONE);
                                // Both focus flags are set again because setFocusable(false) also
                                // cleared focusable-in-touch-mode; the focus requests then put the
                                // cursor in the field.
                                valueInput.setFocusable(true);
                                valueInput.setFocusableInTouchMode(true);
                                valueInput.requestFocus();
                                valueInput.requestFocusFromTouch();
                                if (position == 0) {
                                    valueInput.setHint("请输入累计定投金额");
                                } else {
                                    valueInput.setHint("请输入累计定投期数");
                                }
                            }
                        }
                    };
                }
                // Preselects the current type so the picker opens on it.
                typePicker.setSelectedIndex(selectedType);
                typePicker.show(typeLayout);
                break;
            case R.id.btn_confirm:
                // 返回选择结果
                String value = valueInput.getText().toString();
                // An empty value shows a prompt and keeps the screen open with no result set.
                if (TextUtils.isEmpty(value)) {
                    promptTrade("请输入条件");
                    return;
                }
                Intent e = new Intent();
                Bundle bundle = new Bundle();
                // Each branch builds the display string from a string resource; only the date
                // branch also rewrites value.
                if (selectedType == 0) {
                    bundle.putString("data", String.format(getResources().getString(R.string.condition_money), value));
                } else if (selectedType == 1) {
                    bundle.putString("data", String.format(getResources().getString(R.string.condition_issue), value));
                } else {
                    bundle.putString("data", String.format(getResources().getString(R.string.condition_time), value));
                    String[] values = value.split("-");
                    // The date text is split on '-' and packed as year*10000 + month*100 + day, so
                    // "1234-5-6" becomes 12340506 and single-digit parts still give eight digits.
                    value = String.valueOf(Functions.toInt(values[0]) * 10000 + Functions.toInt(values[1]) * 100 + Functions.toInt(values[2]));
                }
                // The result carries "data" as the display text, "position" as the type index and
                // "content" as the typed value or the packed date.
                bundle.putInt("position", selectedType);
                bundle.putString("content", value);
                e.putExtras(bundle);
                // Result code 1 and these extras are returned to the caller before the screen
                // closes.
                setResult(1, e);
                finish();
                break;
            default:
                break;
        }
    }

}
