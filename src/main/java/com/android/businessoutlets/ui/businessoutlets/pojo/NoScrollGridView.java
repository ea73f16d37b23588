/*
 * A GridView that consumes every ACTION_MOVE event before its normal dispatch, so only taps and
 * other non-move touches reach the grid.
 */
package com.android.businessoutlets.ui.businessoutlets.pojo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

// 滑动冲突
public class NoScrollGridView extends GridView {
    public NoScrollGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean dispatchTouchEvent(final MotionEvent event) {
        // Returning true reports the move as handled without passing it on, so a drag never starts
        // a scroll inside this grid.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
}
