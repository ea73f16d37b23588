/*
 * A HorizontalScrollView that reports each change of scroll position to one optional listener. It
 * passes itself along with the new and old offsets.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {
    /**
     * Holds at most one listener: each setter call replaces the previous one, and null turns
     * reporting off.
     */
    private ScrollViewListener scrollListener = null;

    public interface ScrollViewListener {
        void onScrollChanged(MyHorizontalScrollView scrollView, int l, int t, int oldl, int oldt);
    }

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, the change is only handled by the superclass call above.
        if (this.scrollListener != null) {
            this.scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
