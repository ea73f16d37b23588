/*
 * Provides a GridView that measures itself tall enough to show all of its rows instead of
 * scrolling within a limited height.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.sidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NoScrollGridview extends GridView {
    public NoScrollGridview(Context context) {
        super(context);
    }

    public NoScrollGridview(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public NoScrollGridview(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * The width spec passes through unchanged. The height size is shifted right by two because a
     * measure spec keeps its mode in the top two bits, leaving 30 bits for the size.
     */
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // Measure with a very large height so all rows are shown instead of scrolling
        int  expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
