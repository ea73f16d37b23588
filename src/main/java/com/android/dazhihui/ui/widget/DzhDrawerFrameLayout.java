package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A child of {@link DzhDrawerPager} (the menu or the content): it hands each scroll computation to
 * the pager, which drives the content's scrolling.
 */
public class DzhDrawerFrameLayout extends FrameLayout {

    /** Hears each scroll computation of the layout. */
    public interface ScrollObserver {
        void onComputeScroll();
    }

    private ScrollObserver scrollObserver;

    public DzhDrawerFrameLayout(Context context) {
        super(context);
    }

    public DzhDrawerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollObserver(ScrollObserver observer) {
        scrollObserver = observer;
    }

    @Override
    public void computeScroll() {
        if (scrollObserver != null) {
            scrollObserver.onComputeScroll();
        }
    }
}
