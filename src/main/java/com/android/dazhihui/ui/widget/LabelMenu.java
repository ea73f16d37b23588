/*
 * A two-tab switch: two equal-width text tabs sit side by side, and exactly one of them shows the
 * selected background. A click on either tab flips the selection between index 0 and 1, whichever
 * tab was tapped. It then repaints the backgrounds and reports the new index to the registered
 * listener. applyTheme only recolours the tab text.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;

public class LabelMenu extends LinearLayout {

	private OnChangeListener listener;
	/**
	 * Flips rather than selecting the clicked view, so tapping the already highlighted tab also
	 * moves the highlight. For example, 1 becomes 0. The listener fires after the backgrounds are
	 * refreshed.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			if (selectedIndex != 0)
				selectedIndex = 0;
			else
				selectedIndex = 1;
			refreshSelection();
			if (listener != null) {
				listener.onChange(selectedIndex);
			}
		}
	};
	/**
	 * Starts at 1, so the second tab is the one highlighted once the constructor calls
	 * refreshSelection.
	 */
	private int selectedIndex = 1;
	private TextView[] tabs = new TextView[2];

	public LabelMenu(Context context) {
		this(context, null);
	}

	public LabelMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LabelMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		tabs[0] = new TextView(context);
		tabs[0].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
		tabs[0].setGravity(Gravity.CENTER);
		tabs[0].setTextColor(0xffffffff);
		tabs[0].setText(R.string.mineStock);
		tabs[1] = new TextView(context);
		tabs[1].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
		tabs[1].setGravity(Gravity.CENTER);
		tabs[1].setTextColor(0xffffffff);
		tabs[1].setText(R.string.zxll);

		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setClickable(true);
			tabs[i].setOnClickListener(clickListener);
		}

		// Both tabs share one params object with weight 1, so each takes half the row.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		addView(tabs[0], lp);
		addView(tabs[1], lp);
		// Needed once here because the click handler is the only other caller; without it no tab
		// would look selected at first.
		refreshSelection();
	}

	/**
	 * The selected tab gets the drawable and every other tab gets a fully transparent colour,
	 * which clears a previous highlight.
	 */
	public final void refreshSelection() {
		for (int i = 0; i < tabs.length; i++) {
			if (i == selectedIndex) {
				tabs[i].setBackgroundResource(R.drawable.search_selectd);
			} else
				tabs[i].setBackgroundDrawable(new ColorDrawable(0));// 透明
		}
	}

	public void setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives the index after the change, either 0 or 1.
	 */
	public static abstract interface OnChangeListener {
		public abstract void onChange(int selectedIndex);
	}

	/**
	 * A null theme, or any value other than WHITE or BLACK, leaves the text colours as they are.
	 * BLACK restores the white text set in the constructor.
	 */
	public final void applyTheme(LookFace theme) {
		if (theme == null) {
			return;
		}
		switch (theme) {
		case WHITE:
			for (int i = 0; i < tabs.length; i++) {
				tabs[i].setTextColor(0xff222222);// 深灰
			}
			break;
		case BLACK:
			for (int i = 0; i < tabs.length; i++) {
				tabs[i].setTextColor(0xffffffff);// 白色
			}
			break;
		default:
			break;
		}
	}
}
