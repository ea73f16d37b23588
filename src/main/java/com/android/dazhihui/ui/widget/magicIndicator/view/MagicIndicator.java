/*
 * Hosts one CommonNavigator filling the whole frame and passes pager selection to it. Scroll and
 * scroll-state events are accepted but do nothing, so the selection changes at once rather than
 * following the swipe.
 */
package com.android.dazhihui.ui.widget.magicIndicator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The tab strip of the tab screens: it holds a navigator ({@link CommonNavigator}) and hands it
 * the pager's page changes.
 */
public class MagicIndicator extends FrameLayout {
    private CommonNavigator navigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigator(CommonNavigator navigator) {
        if (this.navigator == navigator) {
            return;
        }
        // This clears every child, not just the old navigator, and setting null leaves the frame
        // empty.
        removeAllViews();
        this.navigator = navigator;
        if (navigator != null) {
            addView(navigator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public CommonNavigator getNavigator() {
        return navigator;
    }

    /**
     * Without a navigator the selection is dropped, not stored for a later one.
     */
    public void onPageSelected(int position) {
        if (navigator != null) {
            navigator.onPageSelected(position);
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageScrollStateChanged(int state) {
    }
}
