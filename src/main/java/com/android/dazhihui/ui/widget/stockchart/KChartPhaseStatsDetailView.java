/*
 * Draws a portrait statistics panel from string and color arrays that the caller fills in through
 * the package-visible fields before drawing. The left half has two columns and three rows. The top
 * two rows hold four values, and the bottom row holds two labeled change figures. The right half
 * has three columns, each with two label and value pairs stacked one above the other. onDraw needs
 * holder and values set and the holder's data model non-null. It shrinks text where needed to fit
 * the view, and the label size it settles on is kept for later draws. setTheme sets the label
 * color for the white look or any other look and requests a redraw.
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

public class KChartPhaseStatsDetailView extends View {
    private Paint paint = new Paint(1);
    private Rect labelBounds = new Rect();
    private Rect valueBounds = new Rect();

    /**
     * Read by position up to index 11, as is valueColors; labels is read up to index 5. labels[k]
     * is drawn above values[6 + k].
     */
    String[] values;
    int[] valueColors;
    String[] labelNames;
    String[] labels;
    private int labelColor = -4932146;
    int gridColor = -14540254;
    int highlightColor = -409087;
    private int paddingStart;
    private int paddingSmall;

    private int textSizeLarge;
    private int textSizeLabel;

    private int gap;
    private int textSizeSmall;
    /**
     * Must be set through setHolder before anything is drawn.
     */
    StockChartContainer holder;
    private StockVo dataModel;

    public KChartPhaseStatsDetailView(Context context) {
        this(context, null, 0);
    }

    public KChartPhaseStatsDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KChartPhaseStatsDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources res = context.getResources();
        this.paddingSmall = res.getDimensionPixelOffset(R.dimen.dip4);
        this.paddingStart = res.getDimensionPixelOffset(R.dimen.dip5);
        labelNames = getResources().getStringArray(R.array.klinephasestats_label);
        textSizeLarge = getResources().getDimensionPixelSize(R.dimen.font12);
        // gap uses a wider dimension than the landscape panel.
        gap = res.getDimensionPixelSize(R.dimen.dip15);
        textSizeSmall = getResources().getDimensionPixelSize(R.dimen.font8);
        textSizeLabel = getResources().getDimensionPixelSize(R.dimen.font13);
        setTheme(AppConfig2.getInstance().lookFace);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (holder == null || values == null) {
            return;
        }
        // The model is only tested for null; nothing from it is drawn.
        dataModel = holder.getDataModel();
        if (dataModel == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        int pw = w / 2 - paddingStart;
        int lw = w / 2;
        int rw = pw / 2;
        // lh divides the height left after four small paddings into three equal rows. For example,
        // h=120 and paddingSmall=4 give lh=34.
        int lh = (h - paddingSmall * 4) / 3;
        canvas.save();
        paint.setTextSize(textSizeLarge);
        // The size drops one pixel at a time until values[0] is narrower than rw - 1. values[1]
        // reuses that size, so both top values match.
        int textSize = textSizeLarge;
        while (paint.measureText(values[0]) >= rw - 1) {
            textSize--;
            paint.setTextSize(textSize);
        }
        paint.setTextSize(textSize);

        paint.getTextBounds(values[0], 0, values[0].length(), valueBounds);
        paint.setColor(valueColors[0]);
        int temp = paddingStart;
        int t = paddingSmall + getPaddingTop();
        canvas.drawText(values[0], temp, t - paint.getFontMetrics().ascent, paint);

        paint.getTextBounds(values[1], 0, values[1].length(), valueBounds);
        paint.setColor(valueColors[1]);
        temp = paddingStart + rw;
        t = paddingSmall + getPaddingTop();
        canvas.drawText(values[1], temp, t - paint.getFontMetrics().ascent, paint);

        // The second row goes back to the full large size, because the shrink above applies only
        // to the top row.
        paint.setTextSize(textSizeLarge);
        paint.getTextBounds(values[2], 0, values[2].length(), valueBounds);
        paint.setColor(valueColors[2]);
        temp = paddingStart;
        // Centers the text inside row two, which starts after two paddings and one row. With
        // paddingSmall=4, lh=34, no top padding and 12-pixel text, t = 8 + 34 + 11 = 53.
        t = paddingSmall * 2 + lh + getPaddingTop() + (lh - valueBounds.height()) / 2;
        canvas.drawText(values[2], temp, t - paint.getFontMetrics().ascent, paint);

        paint.getTextBounds(values[3], 0, values[3].length(), valueBounds);
        paint.setColor(valueColors[3]);
        temp = paddingStart + rw;
        t = paddingSmall * 2 + lh + getPaddingTop() + (lh - valueBounds.height()) / 2;
        canvas.drawText(values[3], temp, t - paint.getFontMetrics().ascent, paint);

        paint.setTextSize(textSizeSmall);
        paint.getTextBounds("涨跌额：", 0, "涨跌额：".length(), valueBounds);
        paint.setColor(labelColor);
        temp = paddingStart;
        t = h - paddingSmall - valueBounds.height();
        canvas.drawText("涨跌额：", temp, t - paint.getFontMetrics().ascent - paint.getFontMetrics().descent, paint);
        temp += valueBounds.width() + textSizeSmall / 2;
        // The change figures start at three times the small size and step down by 2 until they fit
        // the column width and lh. For example, textSizeSmall=10 starts at 30 and can drop no
        // lower than 2.
        paint.setTextSize(textSizeSmall * 3);
        paint.getTextBounds(values[4], 0, values[4].length(), valueBounds);
        int i = 0;
        while ((valueBounds.width() + temp > rw || valueBounds.height() > lh) && textSizeSmall * 3 + i - 2 > 0) {
            i -= 2;
            paint.setTextSize(textSizeSmall * 3 + i);
            paint.getTextBounds(values[4], 0, values[4].length(), valueBounds);
        }
        paint.setColor(valueColors[4]);
        t = h - paddingSmall - valueBounds.height();
        canvas.drawText(values[4], temp, t - paint.getFontMetrics().ascent - paint.getFontMetrics().descent, paint);

        paint.setTextSize(textSizeSmall);
        paint.getTextBounds("涨跌幅：", 0, "涨跌幅：".length(), valueBounds);
        paint.setColor(labelColor);
        temp = paddingStart + rw;
        t = h - paddingSmall - valueBounds.height();
        canvas.drawText("涨跌幅：", temp, t - paint.getFontMetrics().ascent - paint.getFontMetrics().descent, paint);
        temp += valueBounds.width() + textSizeSmall / 2;
        paint.setTextSize(textSizeSmall * 3);
        paint.getTextBounds(values[5], 0, values[5].length(), valueBounds);
        i = 0;
        // The second column's figure may reach x = rw * 2.
        while ((valueBounds.width() + temp > rw * 2 || valueBounds.height() > lh) && textSizeSmall * 3 + i - 2 > 0) {
            i -= 2;
            paint.setTextSize(textSizeSmall * 3 + i);
            paint.getTextBounds(values[5], 0, values[5].length(), valueBounds);
        }
        paint.setColor(valueColors[5]);
        t = h - paddingSmall - valueBounds.height();
        canvas.drawText(values[5], temp, t - paint.getFontMetrics().ascent - paint.getFontMetrics().descent, paint);

        // Four label-height lines plus the half-padding gaps (5 * paddingSmall / 2, rounded down)
        // must fit in h. The loop lowers the textSizeLabel field itself, so the reduced size
        // carries into every later draw.
        paint.setTextSize(textSizeLabel);
        paint.getTextBounds("最高", 0, "最高".length(), labelBounds);
        int labelHeight = labelBounds.height();
        while (h - 4 * labelHeight - 5 * paddingSmall / 2 < 0) {
            textSizeLabel--;
            paint.setTextSize(textSizeLabel);
            paint.getTextBounds("最高", 0, "最高".length(), labelBounds);
            labelHeight = labelBounds.height();
        }

        paint.setTextSize(textSizeLabel);

        temp = paddingStart + lw;
        int w2 = (lw - paddingStart * 2) / 3;
        paint.setColor(labelColor);
        // All lines in the right grid step down by half a padding plus the height of the last
        // measured label, so each column stacks evenly: label, value, label, value.
        int targetY = paddingSmall / 2 - (int) paint.getFontMetrics().ascent;
        canvas.drawText(labels[0], temp, targetY, paint);
        targetY += paddingSmall / 2 + labelBounds.height();
        paint.setColor(valueColors[6]);
        canvas.drawText(values[6], temp, targetY, paint);
        targetY += paddingSmall / 2 + labelBounds.height();
        paint.setColor(labelColor);
        canvas.drawText(labels[1], temp, targetY, paint);
        targetY += paddingSmall / 2 + labelBounds.height();
        paint.setColor(valueColors[7]);
        canvas.drawText(values[7], temp, targetY, paint);

        // The next column starts w2 to the right and begins again at the first baseline.
        temp += w2;
        targetY = paddingSmall / 2 - (int) paint.getFontMetrics().ascent;
        paint.setColor(labelColor);
        canvas.drawText(labels[2], temp, targetY, paint);
        targetY += paddingSmall / 2 + labelBounds.height();
        paint.setColor(valueColors[8]);
        canvas.drawText(values[8], temp, targetY, paint);
        targetY += paddingSmall / 2 + labelBounds.height();
        paint.setColor(labelColor);
        canvas.drawText(labels[3], temp, targetY, paint);
        targetY += paddingSmall / 2 + labelBounds.height();
        paint.setColor(valueColors[9]);
        canvas.drawText(values[9], temp, targetY, paint);

        temp += w2;
        targetY = paddingSmall / 2 - (int) paint.getFontMetrics().ascent;
        paint.setColor(labelColor);
        canvas.drawText(labels[4], temp, targetY, paint);
        targetY += paddingSmall / 2 + labelBounds.height();
        paint.setColor(valueColors[10]);
        canvas.drawText(values[10], temp, targetY, paint);
        targetY += paddingSmall / 2 + labelBounds.height();
        paint.setColor(labelColor);
        canvas.drawText(labels[5], temp, targetY, paint);
        targetY += paddingSmall / 2 + labelBounds.height();
        paint.setColor(valueColors[11]);
        canvas.drawText(values[11], temp, targetY, paint);
        canvas.restore();
    }

    public void setHolder(StockChartContainer holder) {
        this.holder = holder;
    }

    /**
     * The white look has its own colors; every other look gets the second set. postInvalidate
     * schedules the redraw even off the UI thread.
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
