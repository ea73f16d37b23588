/*
 * Draws the date-range selection, two grey vertical lines and a translucent band, over the full
 * height of the chart stack, from just below the average-title strip down through the middle
 * layout, K-line view and volume pane. The geometry matches the selection in KlineParamView: slots
 * are kLineWidth wide and counted from the holder's first visible index. setHolder must be called,
 * and the holder must have a data model, before the first draw, since onDraw reads both directly.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge.kline_widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;

/**
 * 显示时间选择条
 */
public class KlinePeriodView extends View {
    private KlineView holder;
    protected Paint paint;
    /**
     * Top of the selection, leaving the average-title strip uncovered; setAverageViewHeight
     * overrides the default.
     */
    private int averageViewHeight;
    private int margin;
    private int smallMargin;
    private int rightDistance;

    public KlinePeriodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KlinePeriodView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Style.FILL);
        // 画笔宽度
        paint.setStrokeWidth(2);
        // 均线高度
        averageViewHeight = getResources().getDimensionPixelSize(R.dimen.dip20);
        smallMargin = getResources().getDimensionPixelSize(R.dimen.dip5);
        margin = smallMargin;
        rightDistance = getResources().getDimensionPixelSize(R.dimen.dip80);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        /** --初始化各个参数--start ---*/
        // 获取当前位置的信息
        StockVo stockVo = holder.getDataModel();
        int[][] kData = stockVo.getKData();
        int fromOffset = stockVo.getKLineOffset();
        int screenIndex = holder.getScreenIndex();
        int kLineWidth = holder.getKLineWidth();
        int startDateOffset = holder.getStartDateOffset();
        int endDateOffset = holder.getEndDateOffset();
        // 获取坐标系的起始位置
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        // 获取kLine的高度
        int kLineHeight = holder.getKLineViewHeight();
        /** --初始化各个参数--end ---*/

        if (endDateOffset != -1
                && endDateOffset >= fromOffset) {
            paint.setColor(0xAAC0C0C0);
            int top = averageViewHeight;
            // The band's bottom is the sum of the heights the holder reports for the middle
            // layout, the K-line view and the volume pane.
            int bottom = holder.getMiddleLayoutHeight()
                    + holder.getKLineViewHeight() + holder.getParamViewVol();

            // Uses < here as in the volume pane, so an end date just past the last slot draws
            // no line in either view.
            if (endDateOffset < holder.getKLineSize() + fromOffset) { // 结束日期没有超出屏幕
                // Right edge of the end candle's slot.
                float startX = paddingLeft
                        + (endDateOffset - fromOffset) * kLineWidth + kLineWidth;
                canvas.drawLine(startX, top, startX, bottom, paint);
            }

            if (startDateOffset != -1
                    && startDateOffset >= fromOffset
                    && startDateOffset <= holder.getKLineSize() + fromOffset) {
                // 起始日不为-1且必须在合法范围内
                float startX = paddingLeft + (startDateOffset - fromOffset)
                        * kLineWidth;
                canvas.drawLine(startX, top, startX, bottom, paint);
            }

            paint.setColor(0x55E5E5E5);

            float left, right;

            // An unset or scrolled-off start begins the band at the left padding.
            if (startDateOffset == -1
                    || startDateOffset < fromOffset) {
                left = paddingLeft;
            } else {
                left = paddingLeft + (startDateOffset - fromOffset)
                        * kLineWidth;
            }

            // Capped at the right edge of the last visible slot; 50 visible candles of width 10
            // cap it at paddingLeft + 500.
            right = Math.min(paddingLeft + (endDateOffset - fromOffset) * kLineWidth + kLineWidth,
                    paddingLeft + holder.getKLineSize() * kLineWidth);

            canvas.drawRect(left, top, right, bottom, paint);

        }
        canvas.restore();
    }

    public void setHolder(KlineView holder) {
        this.holder = holder;
    }

    public void setAverageViewHeight(int averageViewHeight) {
        this.averageViewHeight = averageViewHeight;
    }

    public void setRightDistance(int distance) {
        this.rightDistance = distance;
    }

}
