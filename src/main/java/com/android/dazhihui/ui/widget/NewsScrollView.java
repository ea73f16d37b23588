/*
 * A ScrollView that stores a scroll listener passed to setOnScrollChangedListener. Its
 * onScrollChanged override hands the new and old offsets straight to ScrollView and does not
 * consult the stored listener.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NewsScrollView extends ScrollView {

	public interface OnScrollChangedListener {

	}

	private OnScrollChangedListener scrollListener;

	public NewsScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NewsScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NewsScrollView(Context context) {
		super(context);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		scrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

}
