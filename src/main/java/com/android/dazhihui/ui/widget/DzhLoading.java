/*
 * Draws a loading logo whose arrow image fills in from left to right as progress grows.
 * setProgress clamps the value to 0–100 and requests a redraw. onDraw stretches the logo
 * background across the view, then draws the same left fraction of the arrow, reusing its two
 * rectangles between frames. reset, which also runs on detach, drops any pending resetRunnable and
 * returns progress to 0.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;

/**
 * LOGOLoading
 *
 */
public class DzhLoading extends View {
    // 进度
    int progress = 0;
    // 最大进度
    int maxProgress = 100;
    /**
     * Only right and bottom are ever written, so both rectangles keep left and top at 0.
     */
    Rect drawRect = new Rect();
    Rect srcRect = new Rect();
    private Paint paint;
    // 动画图
    private Bitmap arrowBitmap;
    // LOGO图
    private Bitmap backgroundBitmap;

    /**
     * reset removes this runnable from the view's queue, and reset also runs on detach.
     */
    Runnable resetRunnable = new LoadingResetRunnable(this);

    public DzhLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmaps();
    }

    public DzhLoading(Context context, AttributeSet attrs,
                      int defStyle) {
        super(context, attrs, defStyle);
        initBitmaps();
    }

    private void initBitmaps() {
        arrowBitmap = BitmapFactory.decodeResource(
                getResources(), R.drawable.dzh_logo_arrow);
        backgroundBitmap = BitmapFactory.decodeResource(
                getResources(), R.drawable.dzh_logo_emp);
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    public void reset() {
        removeCallbacks(resetRunnable);
        setProgress(0);
    }

    /**
     * Values below 0 become 0 and values above 100 become 100 before the redraw is requested.
     */
    public void setProgress(int offset) {
        if (offset < 0) {
            offset = 0;
        }
        if (offset > 100) {
            offset = 100;
        }
        this.progress = offset;
        this.invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawRect.right = getWidth();
        drawRect.bottom = getHeight();
        srcRect.right = backgroundBitmap.getWidth();
        srcRect.bottom = backgroundBitmap.getHeight();
        canvas.drawBitmap(backgroundBitmap, srcRect, drawRect, paint);
        // Multiplying before dividing keeps integer precision: a 300-pixel view at progress 40
        // draws the arrow over 0–120. The source width comes from the background bitmap, so the
        // arrow image is expected to match its size.
        drawRect.right = getWidth() * progress / 100;
        srcRect.right = backgroundBitmap.getWidth() * progress / 100;
        canvas.drawBitmap(arrowBitmap, srcRect, drawRect, paint);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
