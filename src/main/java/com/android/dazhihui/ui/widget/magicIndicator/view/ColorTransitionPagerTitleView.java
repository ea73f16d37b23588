package com.android.dazhihui.ui.widget.magicIndicator.view;

import android.content.Context;

/**
 * A text tab title whose colour changes to the selected colour with its page (no swipe here:
 * the change is made when the page is selected).
 */
public class ColorTransitionPagerTitleView extends SimplePagerTitleView {

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
    }
}
