/*
 * Draws a filled rounded bar along the bottom edge of the view, under the title at the selected
 * position, using the boxes the navigator hands over after each layout. The mode uses either the
 * title box or its text box as the span, or centres a fixed width on the title box. Nothing is
 * drawn until boxes for that position have arrived.
 */
package com.android.dazhihui.ui.widget.magicIndicator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A rounded line at the bottom under the selected tab. Mode {@link #MODE_MATCH_EDGE} spans the
 * tab, {@link #MODE_WRAP_CONTENT} its text, {@link #MODE_EXACTLY} the width set by setLineWidth.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    private int mode;
    private float lineHeight;
    private float lineWidth;
    private float roundRadius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Rect> boxes = new ArrayList<>();
    private List<Rect> contents = new ArrayList<>();
    private int position;

    public LinePagerIndicator(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        // The defaults are 3 dp high and 10 dp wide, turned into pixels by the screen density;
        // mode starts at 0, which is MODE_MATCH_EDGE.
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
        lineWidth = 10 * context.getResources().getDisplayMetrics().density;
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setLineHeight(float height) {
        lineHeight = height;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setRoundRadius(float radius) {
        roundRadius = radius;
    }

    /** The line's colour (the first given). */
    public void setColors(Integer... colors) {
        if (colors != null && colors.length > 0) {
            paint.setColor(colors[0]);
        }
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<Rect> titleBoxes, List<Rect> contentBoxes) {
        boxes = titleBoxes;
        contents = contentBoxes;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (position < 0 || position >= boxes.size()) {
            return;
        }
        // Content boxes come in the same order and count as title boxes, so the same position
        // indexes both.
        Rect box = mode == MODE_WRAP_CONTENT ? contents.get(position) : boxes.get(position);
        float left = box.left;
        float right = box.right;
        // Exact mode keeps only the centre of the box: a box of 100..300 with a 30 px line gives
        // 185..215.
        if (mode == MODE_EXACTLY) {
            left = box.centerX() - lineWidth / 2;
            right = box.centerX() + lineWidth / 2;
        }
        // The bar's bottom is the view's own bottom, so the view's height decides where the line
        // sits.
        RectF line = new RectF(left, getHeight() - lineHeight, right, getHeight());
        canvas.drawRoundRect(line, roundRadius, roundRadius, paint);
    }
}
