/*
 * Multi-choice dialog that shows one row with a toggle icon per label and reports the values of
 * the checked rows. setItems fills parallel values and labels lists, options names the labels to
 * preselect, and onViewInflated builds the rows. checked4 and selectedValues hold the state of
 * each row, with "-1" marking an unchecked row, and getSelectedValues joins the checked values in
 * row order.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.delegate.account.DateOptions;
import com.android.dazhihui.ui.delegate.account.TradeConstants;

import java.util.ArrayList;

/**
 * 多选对话框
 */
public final class MultiChoiceDialog extends BaseDialog {
	private boolean[] checked4;
	private LinearLayout checkContainer;
	private TextView bottomText;
	private String contentText;
	private ArrayList<String> values = new ArrayList<String>();
	private ArrayList<String> labels = new ArrayList<String>();
	private ArrayList<ImageView> iconViews = new ArrayList<ImageView>();
	private String[] selectedValues;
	public String[] options;
	private boolean showName;
	private TextView nameText;

	@Override
	public View createContentView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.basedialog_layout3, null);
	}

	@Override
	public void onViewInflated(View rootView) {
		checkContainer = (LinearLayout) rootView.findViewById(R.id.checkviewLL);
		bottomText = (TextView) rootView.findViewById(R.id.bottomContent);
		nameText = (TextView) rootView.findViewById(R.id.tvName);
		// Without a live current activity no rows are built, so selectedValues stays null and
		// getSelectedValues returns an empty string.
		Activity activity = AppContext.getInstance().getCurrentActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (!TextUtils.isEmpty(contentText)) {
			bottomText.setVisibility(View.VISIBLE);
			bottomText.setText(contentText);
		}
		if (showName) {
			nameText.setVisibility(View.VISIBLE);
			String text = "投资者：" + TradeConstants.clientName + "\n" + DateOptions.today();
			nameText.setText(text);
		}
		// Empty values or labels leave checked4 and selectedValues null, so a later
		// getSelectedValues call returns "".
		if (values == null || values.size() <= 0 || labels == null
				|| labels.size() <= 0) {
			return;
		}
		// Rows are counted from labels, and values is read at the same index; the two lists line
		// up because setItems appends to both together.
		final int count = labels.size();
		checked4 = new boolean[count];
		selectedValues = new String[count];

		for (int i = 0; i < count; i++) {
			checked4[i] = false;
			selectedValues[i] = "-1";
			LinearLayout layout = new LinearLayout(activity);
			LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(params);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setPadding(10, 0, 10, 0);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			ImageView icon = new ImageView(activity);
			icon.setScaleX(0.5f);
			icon.setScaleY(0.5f);
			icon.setImageDrawable(getResources().getDrawable(R.drawable.approriateness_blue_point_multi_shape));
			// When lockedIndex is 0 or more, rows 0 through lockedIndex get the other icon and no
			// click listener, so those rows cannot be toggled.
			if (lockedIndex >= 0 && i <= lockedIndex) {
				icon.setImageDrawable(getResources().getDrawable(
						R.drawable.approriateness_blue_point_multi_unshape));
			}
			layout.addView(icon);
			iconViews.add(icon);
			TextView tv = new TextView(activity);
			tv.setTextAppearance(activity, android.R.style.TextAppearance_Small);
			tv.setText(labels.get(i));
			tv.setTextColor(Color.BLACK);
			tv.setPadding(10, 15, 10, 15);
			layout.addView(tv);
			// The row id is its index, which itemClickListener4 reads back to find the row's flag,
			// value and icon.
			layout.setId(i);

			if (lockedIndex < 0 || i > lockedIndex) {
				layout.setOnClickListener(itemClickListener4);
			}
			checkContainer.addView(layout);
		}
		// Options are matched against labels, not values, and a match sets both the checked flag
		// and the selected value.
		if (options == null || options.length == 0 || options.length > count) {
			return;
		}
		for (int i = 0; i < count; i++) {
			for (int j = 0; j < options.length; j++) {
				if (labels.get(i).equals(options[j])) {
					checked4[i] = true;
					selectedValues[i] = values.get(i);
					iconViews.get(i).setImageDrawable(getResources().getDrawable(
							R.drawable.approriateness_blue_point_shape_multi_selected));
				}
			}
		}
	}
	
	private int lockedIndex = -1;

	/**
	 * 设置多选对话框的数据信息,values保存在label前，用","分隔
	 */
	public void setItems(ArrayList<String> data) {
		// Each entry is split at commas into value and then label: "1,Stocks" gives value 1 and
		// label Stocks, and text after a second comma is dropped. Entries are appended to earlier
		// ones, and the rows reflect the lists as they stand when onViewInflated runs.
		for (int i = 0; i < data.size(); i++) {
			String[] mData = data.get(i).split(",");
			values.add(mData[0]);
			labels.add(mData[1]);
		}
	}

	private OnClickListener itemClickListener4 = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int index = v.getId();
			// Each click flips the row and keeps selectedValues in step: the row's value when
			// checked, "-1" when not.
			checked4[index] = !checked4[index];
			if (checked4[index]) {
				iconViews.get(index).setImageDrawable(getResources().getDrawable(
						R.drawable.approriateness_blue_point_shape_multi_selected));
				selectedValues[index] = values.get(index);
			} else {
				iconViews.get(index).setImageDrawable(getResources().getDrawable(
						R.drawable.approriateness_blue_point_multi_shape));
				selectedValues[index] = "-1";
			}
		}
	};

	public String getSelectedValues() {
		String chooseString = "";
		if (selectedValues == null) {
			return chooseString;
		}
		// 拼接所有已选中项的值
		for (int i = 0; i < selectedValues.length; i++) {
			if (!selectedValues[i].equals("-1")) {
				chooseString += selectedValues[i];
			}
		}
		return chooseString;
	}
}
