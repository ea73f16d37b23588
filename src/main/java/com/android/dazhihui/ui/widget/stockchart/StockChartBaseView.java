/*
 * Abstract base for chart views: it builds an anti-aliased paint on a software layer, takes its
 * background color from the theme whenever the size changes, and leaves drawing to drawContent,
 * which onDraw calls unless cached is set and no refresh was requested.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;

public abstract class StockChartBaseView extends View {
    protected int bgColor;
    protected Paint paint;
    private boolean cached = false;
    private boolean refreshBackground = false;

    public StockChartBaseView(Context context) {
        super(context);
        initView();
    }

    public StockChartBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StockChartBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Called from every constructor, so a subclass override runs before that subclass's own field
     * initializers.
     */
    protected void initView() {
        initPaint();
    }

    protected void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * 更新表格背景的颜色
     */
    protected final void updateBgColor() {
        if (AppConfig2.getInstance().lookFace == LookFace.WHITE) {
            bgColor = getResources().getColor(R.color.minute_bg_line_color_white);
        } else {
            bgColor = getResources().getColor(R.color.minute_bg_line_color);
        }
        this.cached = false;
    }

    public void setNeedRefreshBackground(boolean refresh) {
        this.refreshBackground = refresh;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The refresh flag is cleared before drawing, so one request produces a single extra
        // drawContent call.
        if ( ! this.cached || this.refreshBackground) {
            this.refreshBackground = false;
            drawContent(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBgColor();
    }

    protected abstract void drawContent(Canvas canvas);
}
