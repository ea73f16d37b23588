/*
 * Draws a landscape statistics panel from string and color arrays that the caller fills in through
 * the public fields before drawing. The left half holds two columns. Its top row shows four values
 * in pairs, and its bottom row shows two labeled change figures whose text size shrinks until they
 * fit. The right half holds a grid of three columns by two rows of label and value pairs. onDraw
 * draws nothing unless holder, its chartContainer, that container's data model and values are all
 * present. setTheme picks the label color for the white look or any other look and requests a
 * redraw.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.StockChartFragment;

public class KChartPhaseStatsDetailLandView extends View {
    private Paint paint = new Paint(1);
    private Rect labelBounds = new Rect();
    private Rect valueBounds = new Rect();

    /**
     * values and valueColors are read by position up to index 11, and labels up to index 5, so
     * they need at least 12 and 6 entries. Entry k of labels pairs with values[6 + k] and
     * valueColors[6 + k].
     */
    public int[] valueColors;
    public String[] labelNames;
    public String[] labels;
    /**
     * Starting color only; the constructor's setTheme call replaces it with the one for the
     * current look.
     */
    private int labelColor = -4932146;
    public int gridColor = -14540254;
    public int highlightColor = -409087;
    private int paddingStart;
    private int paddingSmall;

    private int textSizeLarge;
    private int textSizeLabel;

    private int gap;
    private int textSizeSmall;
    public StockChartFragment holder;
    private StockVo dataModel;
    public String[] values;

    public KChartPhaseStatsDetailLandView(Context context) {
        this(context, null, 0);
    }

    public KChartPhaseStatsDetailLandView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KChartPhaseStatsDetailLandView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources res = context.getResources();
        this.paddingSmall = res.getDimensionPixelOffset(R.dimen.dip4);
        this.paddingStart = res.getDimensionPixelOffset(R.dimen.dip5);
        labelNames = getResources().getStringArray(R.array.klinephasestats_label);
        textSizeLarge = getResources().getDimensionPixelSize(R.dimen.font12);
        gap = res.getDimensionPixelSize(R.dimen.dip5);
        textSizeSmall = getResources().getDimensionPixelSize(R.dimen.font10);
        textSizeLabel = getResources().getDimensionPixelSize(R.dimen.font12);
        // Applies the app's current look so labelColor matches it before the first draw.
        setTheme(AppConfig2.getInstance().lookFace);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The data model is fetched only to test it for null; the drawing below uses nothing from
        // it.
        if (holder == null || values == null) {
            return;
        }
        if (holder.chartContainer != null) {
            dataModel = holder.chartContainer.getDataModel();
        } else {
            return;
        }
        if (dataModel == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        // pw is the left half minus the start padding, and rw halves it into two columns. lh is
        // the height of each of two rows after three small paddings. For example, w=600 and
        // paddingStart=10 give pw=290 and rw=145, so the second column starts at x=155.
        int pw = w / 2 - paddingStart;
        int lw = w / 2;
        int rw = pw / 2;
        int lh = (h - paddingSmall * 3) / 2;
        canvas.save();
        paint.setTextSize(textSizeLarge);
        paint.getTextBounds(values[0], 0, values[0].length(), valueBounds);
        paint.setColor(valueColors[0]);
        // Each pair shares one line: the second string starts after the first one's measured width
        // plus gap. Subtracting the negative ascent from t puts the top of the text at t.
        int temp = paddingStart;
        int t = paddingSmall + getPaddingTop();
        canvas.drawText(values[0], temp, t - paint.getFontMetrics().ascent, paint);
        temp += valueBounds.width() + gap;
        paint.setColor(valueColors[2]);
        canvas.drawText(values[2], temp, t - paint.getFontMetrics().ascent, paint);

        paint.getTextBounds(values[1], 0, values[1].length(), valueBounds);
        paint.setColor(valueColors[1]);
        // The second column starts one column width to the right, at paddingStart + rw.
        temp = paddingStart + rw;
        t = paddingSmall + getPaddingTop();
        canvas.drawText(values[1], temp, t - paint.getFontMetrics().ascent, paint);
        temp += valueBounds.width() + gap;
        paint.setColor(valueColors[3]);
        canvas.drawText(values[3], temp, t - paint.getFontMetrics().ascent, paint);

        // The bottom-row label is measured at the small size. Its baseline is set from that height
        // and the font metrics, so the text sits just above h - paddingSmall.
        paint.setTextSize(textSizeSmall);
        paint.getTextBounds("涨跌额：", 0, "涨跌额：".length(), valueBounds);
        paint.setColor(labelColor);
        temp = paddingStart;
        t = h - paddingSmall - valueBounds.height();
        canvas.drawText("涨跌额：", temp, t - paint.getFontMetrics().ascent - paint.getFontMetrics().descent, paint);
        // The value starts half a small text size after the label.
        temp += valueBounds.width() + textSizeSmall / 2;
        // The value starts at twice the small size. With textSizeSmall=20 the loop tries 40, 38,
        // 36 and so on, and stops at the first size whose bounds end before x=rw and are no taller
        // than lh.
        paint.setTextSize(textSizeSmall * 2);
        paint.getTextBounds(values[4], 0, values[4].length(), valueBounds);
        int i = 0;
        // If the text never fits, the size stops at the last positive step; otherwise the loop
        // ends once the bounds fit.
        while ((valueBounds.width() + temp > rw || valueBounds.height() > lh) && textSizeSmall * 2 + i - 2 > 0) {
            i -= 2;
            paint.setTextSize(textSizeSmall * 2 + i);
            paint.getTextBounds(values[4], 0, values[4].length(), valueBounds);
        }
        paint.setColor(valueColors[4]);
        // t is taken again from the shrunk bounds, so a smaller value still keeps the same bottom
        // margin.
        t = h - paddingSmall - valueBounds.height();
        canvas.drawText(values[4], temp, t - paint.getFontMetrics().ascent - paint.getFontMetrics().descent, paint);

        paint.setTextSize(textSizeSmall);
        paint.getTextBounds("涨跌幅：", 0, "涨跌幅：".length(), valueBounds);
        paint.setColor(labelColor);
        temp = paddingStart + rw;
        t = h - paddingSmall - valueBounds.height();
        canvas.drawText("涨跌幅：", temp, t - paint.getFontMetrics().ascent - paint.getFontMetrics().descent, paint);
        temp += valueBounds.width() + textSizeSmall / 2;
        paint.setTextSize(textSizeSmall * 2);
        paint.getTextBounds(values[5], 0, values[5].length(), valueBounds);
        i = 0;
        // Same fitting as the first figure, but this one starts in the second column, so its right
        // limit is rw * 2.
        while ((valueBounds.width() + temp > rw * 2 || valueBounds.height() > lh) && textSizeSmall * 2 + i - 2 > 0) {
            i -= 2;
            paint.setTextSize(textSizeSmall * 2 + i);
            paint.getTextBounds(values[5], 0, values[5].length(), valueBounds);
        }
        paint.setColor(valueColors[5]);
        t = h - paddingSmall - valueBounds.height();
        canvas.drawText(values[5], temp, t - paint.getFontMetrics().ascent - paint.getFontMetrics().descent, paint);


        paint.setTextSize(textSizeLabel);
        paint.getTextBounds("最高", 0, "最高".length(), labelBounds);
        // The measured height is overwritten at once: cellPadding becomes a third of the height
        // left after two label rows, giving equal gaps above, between and below them. For example,
        // h=90 and textSizeLabel=24 give cellPadding=14.
        int cellPadding = labelBounds.height();
        cellPadding = (h - textSizeLabel * 2) / 3;
        temp = paddingStart + lw;
        // w2 is one third of the right half after padding on both sides; each later column starts
        // w2 to the right of the one before.
        int w2 = (lw - paddingStart * 2) / 3;
        paint.setColor(labelColor);
        int targetY = cellPadding - (int) paint.getFontMetrics().ascent;
        canvas.drawText(labels[0], temp, targetY, paint);
        paint.getTextBounds(labels[0], 0, labels[0].length(), labelBounds);
        paint.setColor(valueColors[6]);
        // The value shares the label's baseline and starts gap pixels after the label's measured
        // width.
        canvas.drawText(values[6], temp + labelBounds.width() + gap * 1, targetY, paint);
        // The second row's baseline moves down by the height of the label just drawn plus
        // cellPadding.
        targetY += labelBounds.height() + cellPadding;
        paint.setColor(labelColor);
        canvas.drawText(labels[1], temp, targetY, paint);
        paint.getTextBounds(labels[1], 0, labels[1].length(), labelBounds);
        paint.setColor(valueColors[7]);
        canvas.drawText(values[7], temp + labelBounds.width() + gap * 1, targetY, paint);

        temp += w2;
        // Each column starts again from the first row's baseline.
        targetY = cellPadding - (int) paint.getFontMetrics().ascent;
        paint.setColor(labelColor);
        canvas.drawText(labels[2], temp, targetY, paint);
        paint.getTextBounds(labels[2], 0, labels[2].length(), labelBounds);
        paint.setColor(valueColors[8]);
        canvas.drawText(values[8], temp + labelBounds.width() + gap * 1, targetY, paint);
        targetY += labelBounds.height() + cellPadding;
        paint.setColor(labelColor);
        canvas.drawText(labels[3], temp, targetY, paint);
        paint.getTextBounds(labels[3], 0, labels[3].length(), labelBounds);
        paint.setColor(valueColors[9]);
        canvas.drawText(values[9], temp + labelBounds.width() + gap * 1, targetY, paint);

        temp += w2;
        targetY = cellPadding - (int) paint.getFontMetrics().ascent;
        paint.setColor(labelColor);
        canvas.drawText(labels[4], temp, targetY, paint);
        paint.getTextBounds(labels[4], 0, labels[4].length(), labelBounds);
        paint.setColor(valueColors[10]);
        canvas.drawText(values[10], temp + labelBounds.width() + gap * 1, targetY, paint);
        targetY += labelBounds.height() + cellPadding;

        paint.setColor(labelColor);
        canvas.drawText(labels[5], temp, targetY, paint);
        paint.getTextBounds(labels[5], 0, labels[5].length(), labelBounds);
        paint.setColor(valueColors[11]);
        canvas.drawText(values[11], temp + labelBounds.width() + gap * 1, targetY, paint);
        canvas.restore();
    }

    public void setHolder(StockChartFragment holder) {
        this.holder = holder;
    }

    /**
     * Only the white look has its own colors; every other look gets the second set. postInvalidate
     * lets this be called off the UI thread and still schedule a redraw.
     */
    public final void setTheme(LookFace look) {
        if (look == LookFace.WHITE) {
            labelColor = -10066330;
            highlightColor = -12686651;
            gridColor = -14540254;
        } else {
            labelColor = -4932146;
            highlightColor = -409087;
            gridColor = -1182986;
        }
        postInvalidate();
    }
}
