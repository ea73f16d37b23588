/*
 * Reserves dividerSize pixels below every RecyclerView item and paints a strip in that gap. It
 * uses the theme drawable resolved from ATTRS if there is one, then a solid rectangle in the given
 * colour on top. orientation starts at 0, which selects the horizontal-strip branch of onDraw; the
 * value 1 selects strips on each child's right edge instead.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class ListDividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * A single theme attribute, resolved in the private constructor to the drawable stored in
     * divider. That drawable may be null.
     */
    private static final int[] ATTRS = new int[]{16843284};
    private Drawable divider;
    private int dividerSize = 2;
    /**
     * 0 gives strips under each child and 1 gives strips on the right of each child. onDraw checks
     * only for 1.
     */
    private int orientation = 0;
    private Paint paint;

    private ListDividerDecoration(Context context) {
        TypedArray typedArray = context.obtainStyledAttributes(ATTRS);
        divider = typedArray.getDrawable(0);
        typedArray.recycle();
    }

    public ListDividerDecoration(Context context, int size, int color) {
        this(context);
        dividerSize = size;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG. Because the public constructor always creates this
        // paint, its rectangle is drawn over the theme drawable.
        paint = new Paint(1);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        super.getItemOffsets(rect, view, recyclerView, state);
        // Every item, including the last, gets dividerSize pixels of space below it, whatever the
        // orientation.
        rect.set(0, 0, 0, dividerSize);
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        int top;
        int bottom;
        int left;
        int childCount;
        RecyclerView.LayoutParams layoutParams;
        int top2;
        int right;
        super.onDraw(canvas, recyclerView, state);
        // In this branch, top and bottom are the padded vertical limits, and childCount holds each
        // strip's left x: the child's right edge plus its right margin.
        if (orientation == 1) {
            top = recyclerView.getPaddingTop();
            bottom = recyclerView.getMeasuredHeight() - recyclerView.getPaddingBottom();
            int childCount2 = recyclerView.getChildCount();
            left = 0;
            while (left < childCount2) {
                View childAt = recyclerView.getChildAt(left);
                layoutParams = (RecyclerView.LayoutParams) childAt.getLayoutParams();
                childCount = layoutParams.rightMargin + childAt.getRight();
                int dividerRight = dividerSize + childCount;
                if (divider != null) {
                    divider.setBounds(childCount, top, dividerRight, bottom);
                    divider.draw(canvas);
                }
                if (paint != null) {
                    canvas.drawRect(childCount, top, dividerRight, bottom, paint);
                }
                left++;
            }
            return;
        }
        // In this branch, top and bottom hold the padded left and right x limits. For example, a
        // child with a bottom of 120, a bottom margin of 4 and a size of 2 gets a strip from y 124
        // to 126.
        top = recyclerView.getPaddingLeft();
        bottom = recyclerView.getMeasuredWidth() - recyclerView.getPaddingRight();
        childCount = recyclerView.getChildCount();
        left = 0;
        while (left < childCount) {
            View childAt = recyclerView.getChildAt(left);
            layoutParams = (RecyclerView.LayoutParams) childAt.getLayoutParams();
            top2 = childAt.getBottom() + layoutParams.bottomMargin;
            right = top2 + dividerSize;
            if (divider != null) {
                divider.setBounds(top, top2, bottom, right);
                divider.draw(canvas);
            }
            if (paint != null) {
                canvas.drawRect(top, top2, bottom, right, paint);
            }
            left++;
        }
    }

}
