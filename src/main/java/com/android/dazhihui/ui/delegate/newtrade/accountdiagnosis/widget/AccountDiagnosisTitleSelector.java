/*
 * Lays out three tab buttons from XML and keeps exactly one of them styled as selected, with blue
 * text and a bottom-line frame, while the other two get gray text on the plain background. A click
 * first reports the tab's index (0, 1 or 2) to the registered listener, then restyles the tabs.
 * Index 0 is selected at construction.
 */
package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.dazhihui.R;

/**
 * 组合诊断的TitleSelector
 */
public class AccountDiagnosisTitleSelector extends LinearLayout implements View.OnClickListener {

	private Button positionTab;
	private Button stockTab;
	private Button actionTab;
	/**
	 * May be null. Clicks still restyle the tabs without notifying anyone.
	 */
	private TitleSelectListener listener;
	
	public AccountDiagnosisTitleSelector(Context context, AttributeSet attirs) {
		super(context,attirs);
		LayoutInflater.from(context).inflate(R.layout.accountdoagnosis_title_selector_layout, this);
		positionTab = (Button) findViewById(R.id.btn_positon);
		stockTab = (Button) findViewById(R.id.btn_stock);
		actionTab = (Button) findViewById(R.id.btn_action);
		// The first tab is marked selected at construction. No listener is set yet, so none is
		// notified.
		setSelected(0);
		positionTab.setOnClickListener(this);
		stockTab.setOnClickListener(this);
		actionTab.setOnClickListener(this);
	}

	/**
	 * Every case sets all three buttons, so the result does not depend on the previous selection.
	 * Any index outside 0–2 leaves the styling unchanged.
	 */
	private void setSelected(int position) {
		switch (position) {
		case 0:
			positionTab.setTextColor(getResources().getColor(R.color.captial_stock_blue));
			positionTab.setBackgroundResource(R.drawable.blue_frame_bottom_line_shape);
			stockTab.setTextColor(getResources().getColor(R.color.captial_stock_gray));
			stockTab.setBackgroundResource(R.color.captial_analysis_bg);
			actionTab.setTextColor(getResources().getColor(R.color.captial_stock_gray));
			actionTab.setBackgroundResource(R.color.captial_analysis_bg);
			break;
		case 1:
			stockTab.setTextColor(getResources().getColor(R.color.captial_stock_blue));
			stockTab.setBackgroundResource(R.drawable.blue_frame_bottom_line_shape);
			positionTab.setTextColor(getResources().getColor(R.color.captial_stock_gray));
			positionTab.setBackgroundResource(R.color.captial_analysis_bg);
			actionTab.setTextColor(getResources().getColor(R.color.captial_stock_gray));
			actionTab.setBackgroundResource(R.color.captial_analysis_bg);
			break;
		case 2:
			actionTab.setTextColor(getResources().getColor(R.color.captial_stock_blue));
			actionTab.setBackgroundResource(R.drawable.blue_frame_bottom_line_shape);
			positionTab.setTextColor(getResources().getColor(R.color.captial_stock_gray));
			positionTab.setBackgroundResource(R.color.captial_analysis_bg);
			stockTab.setTextColor(getResources().getColor(R.color.captial_stock_gray));
			stockTab.setBackgroundResource(R.color.captial_analysis_bg);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Replaces any earlier listener; only one is held at a time.
	 */
	public void setPositionDiagnosisTitleSelectorListener(TitleSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives 0, 1 or 2 in the order of the first, second and third buttons.
	 */
	public interface TitleSelectListener {
		public void onTabSelected(int position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_positon:
			// The listener runs before setSelected, so the old tab still looks selected during the
			// callback. Clicking the tab that is already selected notifies the listener again.
			if (listener != null) {
				listener.onTabSelected(0);
			}
			setSelected(0);
			break;
		case R.id.btn_stock:
			if (listener != null) {
				listener.onTabSelected(1);
			}
			setSelected(1);
			break;
		case R.id.btn_action:
			if (listener != null) {
				listener.onTabSelected(2);
			}
			setSelected(2);
			break;
		default:
			break;
		}
	}
}
