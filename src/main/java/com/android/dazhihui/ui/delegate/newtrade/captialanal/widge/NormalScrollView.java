/*
 * Scroll view that reports each change of its vertical scroll offset to a single registered
 * ScrollViewListener; it can also hold a trend chart view passed in through setView. Touch
 * dispatch goes straight to the base class.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class NormalScrollView extends ScrollView {

	private ScrollViewListener scrollListener;
	private MyCaptialTrendView trendChart;

	public NormalScrollView(Context context) {
		super(context);
	}

	public NormalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NormalScrollView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public NormalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The listener gets the new top offset t after the base class has handled the change; a
		// null listener skips the call, and setting a new one replaces the old.
		if (scrollListener != null) {
			scrollListener.onScroll(t);
		}
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		scrollListener = scrollViewListener;
	}

	public static interface ScrollViewListener {
		void onScroll(int scrollY);
	}

	public void setView(MyCaptialTrendView captialTrendView1) {
		trendChart = captialTrendView1;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

}
