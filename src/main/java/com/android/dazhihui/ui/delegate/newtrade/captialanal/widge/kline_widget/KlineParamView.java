/*
 * Draws the volume pane under a K-line chart: volume bars, moving-average lines of volume, three
 * scale labels on the right, the VOL/average titles and a shaded date-range selection. All data
 * and layout come from the KlineView holder (data model, candle width, visible count, colors,
 * averages, selection offsets), so setHolder must be called before the view is drawn.
 * updateMaxVolume scans the visible window for the largest volume, stores it in maxVolume and
 * invalidates; onDraw scales every bar, average point and label against that value. The static
 * grid comes from drawBackground, which the base class caches as a bitmap.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge.kline_widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.android.dazhihui.AppSettings;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter;

import java.lang.reflect.Array;

public class KlineParamView extends KlineStockChartBaseView {
    private KlineView holder;
    private StockVo stockVo;
    /**
     * Pixel width kept free on the right for the scale labels; bars are clipped before it and the
     * dotted midline stops before it.
     */
    private int rightDistance;
    /**
     * Largest volume in the visible window, set by updateMaxVolume and never below 2 once set;
     * while it is still 0, onDraw skips bars, averages and titles.
     */
    private long maxVolume;
    private Rect textBounds = new Rect();
    private int textSize;
    /**
     * Set only by the byte constructor; forces index model 0, so the pane draws volume whatever
     * model the holder reports.
     */
    private boolean indexDisabled;
    private int lineWidth;

    public KlineParamView(Context context) {
        super(context);
    }

    public KlineParamView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KlineParamView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The byte argument's value is not read; this overload only marks the view as index-disabled.
     */
    public KlineParamView(Context context, byte i) {
        super(context);
        indexDisabled = true;
    }

    @Override
    protected final void init() {
        super.init();
        rightDistance = getResources().getDimensionPixelSize(R.dimen.dip80);
        textSize = getResources().getDimensionPixelSize(R.dimen.subMenuFontWidth);
        lineWidth = getResources().getDimensionPixelSize(R.dimen.dip1);
        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        int indexModel = holder.getIndexModel();
        if (indexDisabled) {
            indexModel = 0;
        }
        // Volume is drawn for model 0 and 7; for 7 only when the data model's type or code is
        // recognised as a stock, while model 0 needs no such check.
        if (indexModel == 0 || indexModel == 7) {
            if (indexModel == 7) {
                stockVo = holder.getDataModel();
            }
            if (indexModel == 0 || stockVo != null
                    && (Functions.isStockType(stockVo.getType(), Functions.getCodeType(stockVo.getCode()))
                    || Functions.isStockCode(stockVo.getCode()))) {
                canvas.save();
                // 设置VOL数据 变量画柱子
                stockVo = holder.getDataModel();
                if (stockVo != null) {
                    int[][] kData = stockVo.getKData();
                    // The label lets the zero-maxVolume check below leave the whole bars, averages
                    // and titles section at once.
                    volumeChart:
                    if (kData != null) {
                        int left = lineWidth;
                        int top = lineWidth;
                        canvas.save();
                        paint.setTextAlign(Align.RIGHT);
                        paint.setColor(holder.getKlineRightPartColor());
                        paint.setTextSize(textSize);
                        paint.setStyle(Style.FILL);
                        // Ascent is negative, so drawing at left - yp puts the top of the text at
                        // y = left.
                        float yp = paint.getFontMetrics().ascent;
                        paint.getTextBounds("1234567890", 0, 10, textBounds);
                        int height = textBounds.height();
                        // Step between labels: the height left after margins and 1.5 text heights,
                        // halved, giving labels at the top, middle and bottom.
                        int i = (int) (getHeight() - 2 - left - top - 1.5 * height) / 2;
                        left++;
                        for (int count = 0; count < 3; count++) {
                            // Values are maxVolume, maxVolume - maxVolume/2 and 0; with maxVolume
                            // 30000 that is 30000, 15000 and 0, each through formatVolume.
                            canvas.drawText(formatVolume(maxVolume - maxVolume * count / 2), getWidth() - 1, left - yp, paint);
                            left += i;
                        }
                        canvas.restore();

                        int width = getWidth();
                        int height2 = getHeight();
                        int left2 = getPaddingLeft();
                        int top2 = getPaddingTop() + lineWidth;
                        int right = getPaddingRight() + rightDistance;
                        int bottom = getPaddingBottom() + lineWidth;
                        // Clips to the plot area minus the right label strip; height becomes that
                        // inner height, which volumeToY uses.
                        canvas.clipRect(left2, top2, width - right, height2 - bottom);
                        height = height2 - (top2 + bottom);
                        int klineSize = holder.getKLineSize();
                        int offset = stockVo.getKLineOffset();
                        int kLineWidth = holder.getKLineWidth();
                        // Bar width is the candle slot minus one line width, at least lineWidth;
                        // slot 10 and lineWidth 2 give 8.
                        int barWidth = (int) ((float) kLineWidth - lineWidth);
                        float f = barWidth < lineWidth ? (float) lineWidth : (float) barWidth;
                        // Exclusive end index of the visible window, clamped to the data length.
                        i = klineSize + offset > kData.length ? kData.length : offset + klineSize;
                        indexModel = holder.getIndexModel();
                        if (indexDisabled) {
                            indexModel = 0;
                        }
                        int cp = stockVo.getCp();
                        long[] kVolData = stockVo.getKVolData();
                        paint.setStrokeWidth(lineWidth);
                        for (int index = offset; index < i; index++) {
                            int left3 = ((index - offset) * kLineWidth) + left2;
                            boolean isUp = true;
                            int color = holder.getUpColor();
                            // A bar takes the down color when column 4 of kData is lower than in
                            // the previous row; the first row is compared with cp instead.
                            if (index > 0 && kData[index][4] < kData[index - 1][4]) {
                                isUp = false;
                                color = holder.getDownColor();
                            }
                            if (index == 0 && kData[index][4] < cp) {
                                isUp = false;
                                color = holder.getDownColor();
                            }

                            // A zero maximum would divide by zero in volumeToY, so the whole
                            // labelled block is left.
                            long kVolMax = maxVolume;
                            if (kVolMax == 0L) {
                                break volumeChart;
                            } else {
                                int barTop = (int) volumeToY(kVolData[index], kVolMax, top2, height);
                                if (isUp) {
                                    if (indexModel != 0 && indexModel != 7) {
                                        continue;
                                    }
                                    paint.setColor(color);
                                    float top3;
                                    float inset;
                                    float left4;
                                    float rightInset;
                                    // Thin bars are filled; wider up bars are drawn as outlines
                                    // inset 1 px on each side, while down bars below are filled at
                                    // full width.
                                    if (f <= lineWidth) {
                                        paint.setStyle(Style.FILL);
                                        inset = 0.0f;
                                        rightInset = inset;
                                    } else {
                                        inset = (f - 1.0f) > 0.0f ? 1.0f : 0.0f;
                                        rightInset = inset;
                                        paint.setStyle(Style.STROKE);
                                    }
                                    left4 = left3 + inset;
                                    top = getHeight() - lineWidth;
                                    top3 = barTop;
                                    float right3 = left3 + f - rightInset;
                                    // Bars reach down to getHeight() - lineWidth; the clip set
                                    // above trims what falls outside the plot area.
                                    canvas.drawRect(left4, top3, right3, top, paint);
                                } else if (indexModel == 0 || indexModel == 7) {
                                    paint.setStyle(Style.FILL);
                                    paint.setColor(color);
                                    canvas.drawRect(left3, barTop, left3 + f, getHeight() - lineWidth, paint);
                                }
                            }
                        }
                        // 画均线
                        long[][] avgVol = holder.getAvgVol();
                        int[] avgColors = holder.getAvgsColors();
                        int[] avgDays = holder.getAvgs();
                        if (avgVol != null) {
                            paint.setStyle(Style.FILL);
                            for (int avgIndex = 0; avgIndex < avgDays.length; avgIndex++) {
                                // A period is drawn only when there are at least that many rows
                                // and avgVol covers the first visible index.
                                if (kData.length >= avgDays[avgIndex] && avgVol.length > offset) {
                                    paint.setColor(avgColors[avgIndex]);
                                    // Starts at period - 1 or the first visible index, whichever
                                    // is later; with offset 0 and a 5-day period, drawing starts
                                    // at index 4.
                                    int max = Math.max(offset, avgDays[avgIndex] - 1);
                                    int halfWidth = kLineWidth / 2;
                                    int lastY = (int) volumeToY(avgVol[max][avgIndex], maxVolume, top2, height);
                                    // Points sit at the centre of each candle slot.
                                    int lastX = ((max - offset) * kLineWidth) + left2 + halfWidth;
                                    while (max < i) {
                                        int x = ((max - offset) * kLineWidth) + left2 + halfWidth;
                                        int y = (int) volumeToY(avgVol[max][avgIndex], maxVolume, top2, height);
                                        // A segment is drawn only toward a positive average, so
                                        // zero entries leave gaps.
                                        if (avgVol[max][avgIndex] > 0) {
                                            canvas.drawLine(lastX, lastY, x, y, paint);
                                        }
                                        max++;
                                        lastX = x;
                                        lastY = y;
                                    }
                                }
                            }
                            if (indexModel != 7) {
                                // Titles show the last row, or the crosshair row (screenIndex +
                                // offset) when one is set, clamped to the last avgVol row.
                                int dataIndex = avgVol.length - 1;
                                if (holder.getScreenIndex() != -1) {
                                    dataIndex = holder.getScreenIndex() + offset;
                                }
                                if (dataIndex > avgVol.length - 1) {
                                    dataIndex = avgVol.length - 1;
                                }
                                String[][] strArrays;
                                // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE; other
                                // orientations show only the VOL title.
                                if (getResources().getConfiguration().orientation != 2) {
                                    strArrays = new String[][]{
                                            new String[]{"VOL:",
                                                    formatVolume(kVolData[dataIndex])}};
                                    holder.setParamTitles(strArrays, avgColors);
                                } else {
                                    strArrays = (String[][]) Array.newInstance(
                                            String.class, new int[]{avgDays.length + 1, 2});
                                    strArrays[0][0] = "VOL:";
                                    strArrays[0][1] = formatVolume(kVolData[dataIndex]);
                                    long[] avgValues = avgVol[dataIndex];
                                    // The loop fills one row per AppSettings period, so avgPeriods
                                    // must be no longer than avgDays and avgColors.
                                    int[] vol = AppSettings.getInstance().avgPeriods;
                                    int[] titleColors = new int[(avgColors.length + 1)];
                                    int periodIndex = 0;
                                    // The VOL title reuses the first average color.
                                    titleColors[0] = avgColors[0];
                                    while (periodIndex < vol.length) {
                                        if (periodIndex == 0) {
                                            strArrays[periodIndex + 1][0] = "MA " + vol[periodIndex] + ":";
                                        } else {
                                            strArrays[periodIndex + 1][0] = vol[periodIndex] + ":";
                                        }
                                        int next = periodIndex + 1;
                                        strArrays[next][1] = formatVolume(avgValues[periodIndex]);
                                        titleColors[next] = avgColors[periodIndex];
                                        periodIndex = next;
                                    }
                                    holder.setParamTitles(strArrays, titleColors);
                                }
                            }
                        }
                    }
                }
                canvas.restore();
            }
        }

        //画选择线
        canvas.save();
        // Index of the first visible candle, 0 when no data is loaded.
        int fromOffset = holder.getDataModel() != null ? holder.getDataModel().getKLineOffset() : 0;// 图表开始位置
        int kLineWidth = holder.getKLineWidth();
        int startDateOffset = holder.getStartDateOffset();
        int endDateOffset = holder.getEndDateOffset();
        int paddingLeft = getPaddingLeft();
        // The selection is drawn only when data is loaded and an end date exists and is not
        // scrolled off to the left.
        if (holder.getDataModel() != null && endDateOffset != -1 && endDateOffset >= fromOffset) {
            paint.setColor(0xAAC0C0C0);
            int paddingTop = getPaddingTop();
            // The vertical extent of the selection ends at the value the holder reports for this
            // pane.
            int bottom = holder.getParamViewVol();
            if (endDateOffset < holder.getKLineSize() + fromOffset) {
                // The end line sits at the right edge of the end candle's slot; with paddingLeft
                // 0, width 10, fromOffset 100 and end 110, x = 120.
                float startX = paddingLeft + (endDateOffset - fromOffset) * kLineWidth + kLineWidth;
                canvas.drawLine(startX, paddingTop, startX, bottom, paint);
            }
            if (startDateOffset != -1
                    && startDateOffset >= fromOffset
                    && startDateOffset <= holder.getKLineSize() + fromOffset) {
                // The start line sits at the left edge of the start candle's slot; start 105 in
                // the same example gives x = 50.
                float startX2 = paddingLeft + (startDateOffset - fromOffset) * kLineWidth;
                canvas.drawLine(startX2, paddingTop, startX2, bottom, paint);
            }
            paint.setColor(0x55E5E5E5);
            // The band runs from the start line (or the left edge when start is unset or scrolled
            // off) to the end line, capped at the right edge of the last visible slot.
            canvas.drawRect(startDateOffset == -1
                            || startDateOffset < fromOffset ? paddingLeft : paddingLeft + (startDateOffset - fromOffset) * kLineWidth,
                    paddingTop,
                    Math.min(paddingLeft + (endDateOffset - fromOffset) * kLineWidth + kLineWidth,
                            paddingLeft + holder.getKLineSize() * kLineWidth), bottom, paint);
        }
        canvas.restore();


        canvas.restore();
    }

    /**
     * Linear map from volume to y: 0 gives top + height - 1 and maxVolume2 gives top; height 101,
     * top 2, max 1000 and volume 500 give 100 - 50 + 2 = 52. maxVolume2 must be non-zero.
     */
    private static long volumeToY(long kVol, long maxVolume2, int top, int height) {
        return (height - 1) - (kVol * (height - 1) / maxVolume2) + top;
    }

    @Override
    protected final void drawBackground(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int top = getPaddingTop();
        int left = getPaddingLeft();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();
        canvas.save();
        paint.setColor(this.gridColor);
        paint.setStyle(Style.STROKE);
        float strokeWidth = paint.getStrokeWidth();
        // The paint is shared with onDraw, so the stroke width is saved and restored around this
        // method.
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.dip1));
        if (getResources().getConfiguration().orientation == 1) {
            canvas.drawLine(left, top, width - right, top, paint);
            canvas.drawLine(left, height - bottom, width - right, height - bottom, paint);
        } else {
            canvas.drawRect(left, top, width - right, height - bottom, paint);
        }
        // bottom is reused as half the inner height, placing the dotted line at mid-height.
        bottom = (height - (top + bottom)) / 2;
        int left2 = left + 6;
        while (left2 < (width - right) - rightDistance) {
            canvas.drawLine(left2, top + bottom, left2 + 1, top + bottom, paint);
            left2 += 6;
        }
        paint.setStrokeWidth(strokeWidth);
        canvas.restore();
    }

    /**
     * Affects the next onDraw; the cached background keeps its dotted-line extent until the next
     * size change rebuilds it.
     */
    public void setRightDistance(int distance) {
        this.rightDistance = distance;
    }

    public void setHolder(KlineView holder) {
        this.holder = holder;
    }

    /**
     * Must be rerun after the data, offset or visible count change, since onDraw only reads the
     * stored maximum; with no data or no volume array it returns leaving maxVolume as it was.
     */
    public final void updateMaxVolume() {
        stockVo = holder.getDataModel();
        if (stockVo == null) {
            return;
        }
        long[] kVolData = stockVo.getKVolData();
        int[][] kData = stockVo.getKData();
        if (kVolData == null) {
            return;
        }
        maxVolume = 0L;
        int klineSize = holder.getKLineSize();
        int fromOffset = stockVo.getKLineOffset();
        int toOffset = fromOffset + klineSize;
        // The window end is clamped to the number of kData rows, and kVolData is indexed over that
        // same range.
        if (toOffset > kData.length) {
            toOffset = kData.length;
        }
        for (int index = fromOffset; index < toOffset; index++) {
            if (kVolData[index] > maxVolume) {
                maxVolume = kVolData[index];
            }
        }
        // A floor of 2 keeps an all-zero window drawable, since onDraw stops only on a zero
        // maximum.
        if (maxVolume < 2L) {
            maxVolume = 2L;
        }
        invalidate();
    }

    /**
     * Below 10^4 the raw number is shown; up to 10^8 it is shown in 万 (divided by 10^4) with 2, 1
     * or 0 decimals by size; above that in 亿 (divided by 10^8) with 2 decimals up to 10 digits, 1
     * at 11 digits, 0 beyond. 2345678 becomes 234.5678 with one decimal plus 万.
     */
    private static String formatVolume(long vol) {
        String str = String.valueOf(vol);
        return vol < 10000 ? PriceFormatter.format((double) vol, 0)
                : ((vol >= 10000 && vol < 1000000) ? (PriceFormatter.format((double) vol / 10000d, 2) + "万")
                : ((vol >= 1000000 && vol < 10000000) ? (PriceFormatter.format((double) vol / 10000d, 1) + "万")
                : ((vol >= 10000000 && vol < 100000000) ? (PriceFormatter.format((double) vol / 10000d, 0) + "万")
                : ((vol >= 100000000 && str.length() < 11) ? (PriceFormatter.format((double) vol / 100000000d, 2) + "亿")
                : ((str.length() >= 11 && str.length() < 12) ? (PriceFormatter.format((double) vol / 100000000d, 1) + "亿")
                : (PriceFormatter.format((double) vol / 100000000d, 0) + "亿"))))));
    }
}
