package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab strip under the name most screens and layouts use; all its work is in
 * TabPageIndicatorNew (the same strip).
 */
public class TabPageIndicator extends TabPageIndicatorNew {

	public TabPageIndicator(Context context) {
		super(context);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
