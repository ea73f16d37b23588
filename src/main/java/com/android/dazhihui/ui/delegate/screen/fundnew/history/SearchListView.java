/*
 * Shows every row of a list at full height rather than scrolling inside a bounded box.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class SearchListView extends ListView{

	public SearchListView(Context context) {
		super(context);
	}
	public SearchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public SearchListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec packs the mode into the top two bits, so Integer.MAX_VALUE >> 2 is the
		// largest size that fits. With AT_MOST, ListView measures all rows and reports their total
		// height.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
