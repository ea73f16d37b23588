/*
 * Lets the user pick a start and end date for a history query and hands both back to the calling
 * screen. init fills the two date fields from the intent extras and attaches one shared click
 * listener to every control. Tapping a date field opens a date picker popup that writes its choice
 * back into that field. The swap icon exchanges the two values, and search checks both dates
 * before returning them through setResult. The top view and the empty area just close the screen.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.account.BirthdayPickerPopup;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;

import java.util.Calendar;

/**
 * 历史查询起止日期选择
 * */
public class HistoryDateSelecteActivity extends DelegateBaseActivity {
	private View topView;
	private EditText startDateEdit;
	private EditText endDateEdit;
	private ImageView changeImage;
	private TextView searchView;
	private LinearLayout emptyLayout;
	/**
	 * Shared by both pickers and reset from the tapped field's text before each popup, so it keeps
	 * the last parsed date between taps.
	 */
	private Calendar calendar;

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public final void onClick(final View v) {
			int id = v.getId();
			if (id == R.id.top_view) {
				finish();
			} else if (id == R.id.et_startDate) {
				BirthdayPickerPopup birthdayPicker = new BirthdayPickerPopup(HistoryDateSelecteActivity.this);
				birthdayPicker.setTips("起始时间");
				String date = startDateEdit.getText().toString();// 设置当前时间
				if (!TextUtils.isEmpty(date)) {
					String[] datesArray = date.split("-");
					// Parsed only when the text splits on "-" into at least three parts; Calendar
					// months start at zero, so a month part of 3 is set as index 2.
					if (datesArray.length >= 3) {
						calendar.set(NumberUtils.toInt(datesArray[0]), NumberUtils.toInt(datesArray[1]) - 1,
								NumberUtils.toInt(datesArray[2]));
					}
					// Passed even when the text had fewer than three parts; the calendar then
					// still holds the current time from init or the last date parsed.
					birthdayPicker.setMinDate(calendar);
				}
				birthdayPicker.listener = new BirthdayPickerPopup.OnDateSelectedListener() {
					@Override
					public void onDateSelected(String time) {
						startDateEdit.setText(time);
					}
				};
				// The popup is shown anchored to the field it edits, and its listener writes the
				// chosen text only into that field.
				birthdayPicker.show(startDateEdit);
			} else if (id == R.id.et_endDate) {
				BirthdayPickerPopup birthdayPicker = new BirthdayPickerPopup(HistoryDateSelecteActivity.this);
				birthdayPicker.setTips("结束时间");
				String date = endDateEdit.getText().toString();// 设置当前时间
				if (!TextUtils.isEmpty(date)) {
					String[] datesArray = date.split("-");
					if (datesArray.length >= 3) {
						calendar.set(NumberUtils.toInt(datesArray[0]), NumberUtils.toInt(datesArray[1]) - 1,
								NumberUtils.toInt(datesArray[2]));
					}
					birthdayPicker.setMinDate(calendar);
				}
				birthdayPicker.listener = new BirthdayPickerPopup.OnDateSelectedListener() {
					@Override
					public void onDateSelected(String time) {
						endDateEdit.setText(time);
					}
				};
				birthdayPicker.show(endDateEdit);
			} else if (id == R.id.img_change) {// 切换起始日期
				// 切换起始时间 结束时间
				String temLDate = endDateEdit.getText().toString();
				String temHDate = startDateEdit.getText().toString();
				temHDate = Functions.formatText(temHDate);
				temLDate = Functions.formatText(temLDate);
				// The swap is skipped only when both fields are empty; if just one is empty, the
				// values still trade places and leave the other field blank.
				if (TextUtils.isEmpty(temHDate) && TextUtils.isEmpty(temLDate)) {
					return;
				}
				startDateEdit.setText(temLDate);
				endDateEdit.setText(temHDate);
			} else if (id == R.id.tv_search) {
				// 搜索
				String sDate = startDateEdit.getText().toString();
				String eDate = endDateEdit.getText().toString();
				sDate = Functions.formatText(sDate);
				eDate = Functions.formatText(eDate);
				// Both dates must be present, because the check below splits each one and reads
				// three parts.
				if (TextUtils.isEmpty(sDate) || TextUtils.isEmpty(eDate)) {
					promptTrade("起始时间或者结束时间不能为空");
					return;
				}
				// 起始日期是否晚于结束日期
				long llDate = Functions.toNumber(sDate.split("-")[0]) * 10000 + Functions.toNumber(sDate.split("-")[1]) * 100
						+ Functions.toNumber(sDate.split("-")[2]);
				long lhDate = Functions.toNumber(eDate.split("-")[0]) * 10000 + Functions.toNumber(eDate.split("-")[1]) * 100
						+ Functions.toNumber(eDate.split("-")[2]);
				// Each date is packed as year*10000 + month*100 + day, so month 12 and day 1 add
				// 1201, and the two results are compared by their decimal strings.
				if (String.valueOf(llDate).compareTo(String.valueOf(lhDate)) > 0) {
					promptTrade("　　起始日期不能比结束日期晚。");
					return;
				}
				// 返回起止日期
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("startdate", sDate);
				bundle.putString("enddate", eDate);
				intent.putExtras(bundle);
				// The caller gets result code 1 with the dates under the keys "startdate" and
				// "enddate", in the text form shown in the fields after formatText.
				setResult(1, intent);
				finish();
			} else if (id == R.id.linear_empty) {
				finish();
			}
		}
	};

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);

		setContentView(R.layout.history_date_select_activity);
		topView = findViewById(R.id.top_view);
		startDateEdit = (EditText) findViewById(R.id.et_startDate);
		endDateEdit = (EditText) findViewById(R.id.et_endDate);
		changeImage = (ImageView) findViewById(R.id.img_change);
		searchView = (TextView) findViewById(R.id.tv_search);
		emptyLayout = (LinearLayout) findViewById(R.id.linear_empty);

		topView.setOnClickListener(clickListener);
		startDateEdit.setOnClickListener(clickListener);
		endDateEdit.setOnClickListener(clickListener);
		changeImage.setOnClickListener(clickListener);
		searchView.setOnClickListener(clickListener);
		emptyLayout.setOnClickListener(clickListener);

		Intent intent = getIntent();
		if (intent != null) {// 获取初始时间，结束时间
			// A missing extra gives null, which leaves the field empty.
			startDateEdit.setText(intent.getStringExtra("parm_sDate"));// 起始时间
			endDateEdit.setText(intent.getStringExtra("parm_eDate"));// 结束时间
		}
		// Starts at the current time, which a picker receives when its field has no parsable date
		// yet.
		calendar = Calendar.getInstance();
	}
}
