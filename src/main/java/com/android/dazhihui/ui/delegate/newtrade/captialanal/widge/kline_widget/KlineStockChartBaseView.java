/*
 * Base for the chart panes: it creates the shared anti-aliased paint in init(), which subclasses
 * extend, and on each size change renders drawBackground into a view-sized bitmap set as the view
 * background. onDraw calls drawBackground directly only when that bitmap was not made. init() runs
 * from these constructors, before subclass field initializers.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge.kline_widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;

/**
 * 走势基础类
 */
public abstract class KlineStockChartBaseView extends View {
    protected Paint paint;
    /**
     * 横竖屏标志
     */
    public int orientation = Configuration.ORIENTATION_PORTRAIT;

    public int baseOffset = getResources().getDimensionPixelOffset(R.dimen.dip35);
    /**
     * True once the background bitmap is installed; stops onDraw from drawing the background
     * again.
     */
    private boolean cached = false;
    protected int gridColor;

    public KlineStockChartBaseView(Context context) {
        super(context);
        init();
    }

    public KlineStockChartBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KlineStockChartBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 初始化,子类可扩展
     */
    protected void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!cached) {
            drawBackground(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            orientation = Configuration.ORIENTATION_PORTRAIT;
        } else {
            // 横屏
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        // gridColor is refreshed here, so drawBackground uses the color read at the latest size
        // change.
        gridColor = getResources().getColor(R.color.minute_bg_line_color_white);
        cached = false;
        // A zero width or height skips the bitmap; if creating or drawing it throws, cached stays
        // false and onDraw draws the background each frame.
        if (w > 0 && h > 0) {
            try {
                Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bmp);
                drawBackground(c);
                setBackgroundDrawable(new BitmapDrawable(bmp));
                cached = true;
            } catch (Exception e) {
                cached = false;
                e.printStackTrace();
            }
        }
    }

    protected abstract void drawBackground(Canvas c);
}
