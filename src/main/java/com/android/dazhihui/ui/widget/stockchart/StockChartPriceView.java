/*
 * Draws the current price large across the top, with the change value and change percent side by
 * side in the bottom third, coloured by the sign of the change. onDraw reads the StockVo from the
 * StockChartContainer given to setHolder. It then resets both font sizes from the screen mode and
 * shrinks each one until its text fits. Empty values, and a change or percent of "-", are replaced
 * by "--" before measuring.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.ScreenMode;

public class StockChartPriceView extends View {
    /**
     * Overwritten from the holder on each draw.
     */
    StockVo dataModel;
    private StockChartContainer holder;

    private Paint paint = new Paint();
    private Rect textBounds = new Rect();

    private int viewWidth;
    private int viewHeight;

    private int smallPadding = getResources().getDimensionPixelOffset(R.dimen.dip4);
    private int padding = getResources().getDimensionPixelOffset(R.dimen.dip5);
    private String currentText;
    private int currentPrice;
    /**
     * Starting sizes only; onDraw sets both from the screen mode every time, so shrinking never
     * carries over between draws.
     */
    private int largeTextSize = getResources().getDimensionPixelSize(R.dimen.font35);
    private int smallTextSize = getResources().getDimensionPixelSize(R.dimen.font20);
    private String changeValue;
    private String changePercent;
    private int trendColor = 0xFFFF0000;

    public StockChartPriceView(Context context) {
        this(context, null);
    }

    public StockChartPriceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StockChartPriceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHolder(StockChartContainer holder) {
        this.holder = holder;
    }

    public void setDataModel(StockVo dataModel) {
        this.dataModel = dataModel;
        this.postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (holder == null) {
            return;
        }

        if (AppConfig2.getInstance().screenMode == ScreenMode.LARGE) {
            smallTextSize = getResources().getDimensionPixelSize(R.dimen.font35);
            largeTextSize = getResources().getDimensionPixelSize(R.dimen.font50);
        } else {
            smallTextSize = getResources().getDimensionPixelSize(R.dimen.font20);
            largeTextSize = getResources().getDimensionPixelSize(R.dimen.font35);
        }

        dataModel = holder.getDataModel();
        if (dataModel == null) {
            return;
        }
        viewWidth = getWidth();
        viewHeight = getHeight();

        // Example with viewHeight 150 and smallPadding 8: the price gets 150·2/3 − 32 = 68 px of
        // height and the change row 50 px.
        int allHeight = this.viewHeight * 2 / 3 - smallPadding * 4;// 现价字的高度
        int textHeight = this.viewHeight * 1 / 3;// 涨跌字的高度

        currentText = dataModel.getCurrentValue();
        currentPrice = dataModel.getCp();
        changeValue = dataModel.getZfValue();
        if (TextUtils.isEmpty(currentText)) {
            currentText = "--";
        }
        if (TextUtils.isEmpty(changeValue) || changeValue.equals("-")) {
            changeValue = "--";
        }
        changePercent = dataModel.getZf();
        if (TextUtils.isEmpty(changePercent) || changePercent.equals("-")) {
            changePercent = "--";
        }
        // 变化值为0时显示灰色
        if (changeValue.equals("--") || Float.valueOf(changeValue) == 0) {
            trendColor = 0xFF989898;
        } else {
            // Positive changes use 0xFFDD0000 and negative ones 0xFF0DB800. Unless changeValue is
            // "--", it must parse as a float, or Float.valueOf throws NumberFormatException.
            if (Float.valueOf(changeValue) > 0) {
                trendColor = 0xFFDD0000;
            } else {
                trendColor = 0xFF0DB800;
            }
        }

        paint.setColor(trendColor);
        // 动态调整大字的最大字号
        paint.setTextSize(largeTextSize);
        paint.getTextBounds(currentText, 0, currentText.length(), textBounds);
        paint.setTextAlign(Paint.Align.LEFT);
        // The price font shrinks, but not below 1, until its text fits within two thirds of the
        // height minus padding and within the width minus smallPadding.
        while (largeTextSize > 1
                && (allHeight < textBounds.height() || textBounds.width() >= viewWidth - smallPadding)) {
            largeTextSize--;
            paint.setTextSize(largeTextSize);
            paint.getTextBounds(currentText, 0, currentText.length(), textBounds);
        }
        currentText = dataModel.getCurrentValue();
        if (TextUtils.isEmpty(currentText)) {
            currentText = "--";
        }
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        paint.setTextAlign(Paint.Align.CENTER);

        // Both branches centre the price at half the width. A LARGE-mode price longer than five
        // characters has its top three paddings down; otherwise its top sits a quarter padding
        // down.
        if (currentText.length() > 5 && AppConfig2.getInstance().screenMode == ScreenMode.LARGE) {
            canvas.drawText(currentText, viewWidth / 2, smallPadding * 3 - fontMetrics.ascent, paint);
        } else {
            canvas.drawText(currentText, viewWidth / 2, smallPadding / 4 - fontMetrics.ascent, paint);
        }

        // 动态调整字的最大字号
        while (true) {
            paint.setTextSize(smallTextSize);
            paint.getTextBounds(changeValue, 0, changeValue.length(), textBounds);
            int w1 = textBounds.width();
            paint.getTextBounds(changePercent, 0, changePercent.length(), textBounds);
            int w2 = textBounds.width();
            // The size is accepted when all of these hold: each text's half-width fits its slot,
            // both widths plus four paddings fit the view width, and the last measured text
            // (changePercent) fits textHeight minus padding. The slots are a quarter width minus
            // padding and 5 for the value, and plus padding minus 5 for the percent; a
            // non-positive slot skips that check. Otherwise the size drops by one, stopping at 1.
            if (((viewWidth / 4 - padding - 5 <= 0) || (viewWidth / 4 - padding - 5 >= w1 / 2))
                    && ((viewWidth / 4 + padding - 5 <= 0) || (viewWidth / 4 + padding - 5 >= w2 / 2))
                    && (w1 + w2 + padding * 4 <= viewWidth)
                    && (textHeight - padding >= textBounds.height())) {
                break;
            }
            if (smallTextSize <= 1) {
                break;
            }
            --smallTextSize;
        }

        paint.setTextSize(smallTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        fontMetrics = paint.getFontMetrics();
        // The texts are centred at a quarter and three quarters of the width, shifted left by
        // padding, with their tops padding above the start of the bottom third.
        canvas.drawText(changeValue, viewWidth / 4 - padding, viewHeight - textHeight
                - fontMetrics.ascent - padding, paint);
        canvas.drawText(changePercent, viewWidth * 3 / 4 - padding, viewHeight - textHeight
                - fontMetrics.ascent - padding, paint);
    }
}
