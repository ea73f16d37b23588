/*
 * Draws per-minute volume bars for five trading days, one 3 px vertical line per minute, coloured
 * by whether that minute's price rose or fell. It uses the same day-column layout as
 * FiveDayTreadPriceView. drawContent draws the frame, a dotted midline and four dotted day
 * dividers, and sets paddingLeft, which onDraw uses to position the bars. onDraw reads the data
 * model and the maximum volume from the holder on each frame, so nothing is drawn until setHolder
 * has been called and the holder has data.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;

public class FiveDayVolumnView extends StockChartBaseView {
    private FiveDayChartContainer holder;
    private StockVo dataModel;
    private StockVo.FiveDayData currentDay;
    private Rect bounds;
    private int downColor;
    private int maxVol;
    /**
     * Set in drawContent to the view's left padding, raised to at least 2.
     */
    int paddingLeft;
    private int textColor;
    private int textSize;
    private int upColor;

    public FiveDayVolumnView(final Context context) {
        super(context);
        this.bounds = new Rect();
    }

    public FiveDayVolumnView(final Context context, final AttributeSet set) {
        super(context, set);
        this.bounds = new Rect();
    }

    public FiveDayVolumnView(final Context context, final AttributeSet set, final int n) {
        super(context, set, n);
        this.bounds = new Rect();
    }

    @Override
    protected final void initPaint() {
        super.initPaint();
        this.setTheme(AppConfig2.getInstance().lookFace);
        this.textSize = this.getResources().getDimensionPixelSize(R.dimen.subMenuFontWidth);
    }

    /**
     * BLACK gets its own background and text colours, and any other theme gets the white set. The
     * up and down bar colours are the same in both.
     */
    public final void setTheme(final LookFace lookFace) {
        if (lookFace == LookFace.BLACK) {
            this.bgColor = this.getResources().getColor(R.color.minute_bg_line_color);
            this.textColor = this.getResources().getColor(R.color.minute_default_volum_text_color);
            this.downColor = this.getResources().getColor(R.color.minute_default_volum_low_color);
            this.upColor = this.getResources().getColor(R.color.minute_default_volum_up_color);
        }
        else {
            this.bgColor = this.getResources().getColor(R.color.minute_bg_line_color_white);
            this.textColor = this.getResources().getColor(R.color.minute_white_top_text);
            this.downColor = this.getResources().getColor(R.color.minute_default_volum_low_color);
            this.upColor = this.getResources().getColor(R.color.minute_default_volum_up_color);
        }
        this.getWidth();
        this.getHeight();
        this.updateBgColor();
        this.postInvalidate();
    }

    public void setHolder(final FiveDayChartContainer holder) {
        this.holder = holder;
    }

    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (this.holder == null) {
            return;
        }
        this.dataModel = this.holder.getDataModel();
        if (this.dataModel == null) {
            return;
        }
        canvas.save();
        if (this.dataModel != null) {
            // maxVol comes from the holder, so bar heights share one scale across all five days.
            this.maxVol = this.holder.getFiveDayMaxVol();
            final int width = this.getWidth();
            final int height = this.getHeight();
            // Column width here subtracts paddingLeft, which is set in drawContent, and
            // paddingRight.
            final int dayWidth = (width - this.paddingLeft - this.getPaddingRight()) / 5;
            for (int i = 0; i < this.dataModel.getFiveDayDatas().length; ++i) {
                this.currentDay = this.dataModel.getFiveDayDatas()[i];
                if (this.currentDay != null && this.currentDay.mMinData != null) {
                    if (this.currentDay.mMinData.length <= 0) {
                        continue;
                    }
                    for (int j = 0; j < this.currentDay.mMinData.length; ++j) {
                        if (this.currentDay.mMinData[j] != null) {
                            // Same x layout as the price view: slots spread over dayWidth - 2 px per day.
                            final int x = this.paddingLeft + dayWidth * i + (dayWidth - 2) * j / this.currentDay.mMinData.length;
                            // Index 3 of a minute is its volume.
                            final int volume = this.currentDay.mMinData[j][3];
                            final int viewHeight = this.getHeight();
                            // Example: height 100, maxVol 5000, volume 2500: the ratio is 0.5,
                            // barTop starts at 98 and barLength is 49, so the bar runs from y 49
                            // to 99.
                            final float volumeRatio = volume * 1.0f / this.maxVol;
                            int barTop = viewHeight - 2;
                            final int barLength = (int)(volumeRatio * barTop);
                            // With maxVol 0 the ratio is infinite or NaN, so the subtraction is
                            // skipped and the bar stays a short stub at the bottom.
                            if (this.maxVol != 0) {
                                barTop -= barLength;
                            }
                            // bar colour compares with the previous minute, or the close price for the first one
                            // or one after an empty slot
                            if (j == 0 || this.currentDay.mMinData[j - 1] == null) {
                                int color;
                                // Index 1 of a minute is its price (0 its time). The first bar compares it with
                                // the close price, and a tie counts as up.
                                if (this.currentDay.mMinData[j][1] - this.currentDay.closePrice >= 0) {
                                    color = this.upColor;
                                }
                                else {
                                    color = this.downColor;
                                }
                                final int barColor = color;
                                final float strokeWidth = this.paint.getStrokeWidth();
                                this.paint.setColor(barColor);
                                this.paint.setStrokeWidth(3.0f);
                                // Each bar runs from barTop down to height - 1, and the paint's
                                // previous stroke width is restored afterwards.
                                canvas.drawLine((float)x, (float)barTop, (float)x, (float)(height - 1), this.paint);
                                this.paint.setStrokeWidth(strokeWidth);
                            }
                            else {
                                int color;
                                // Later bars compare with the previous minute's price, and equal
                                // prices count as up.
                                if (this.currentDay.mMinData[j][1] - this.currentDay.mMinData[j - 1][1] >= 0) {
                                    color = this.upColor;
                                }
                                else {
                                    color = this.downColor;
                                }
                                final int barColor = color;
                                final float strokeWidth = this.paint.getStrokeWidth();
                                this.paint.setColor(barColor);
                                this.paint.setStrokeWidth(3.0f);
                                canvas.drawLine((float)x, (float)barTop, (float)x, (float)(height - 1), this.paint);
                                this.paint.setStrokeWidth(strokeWidth);
                            }
                        }
                    }
                }
            }
        }
        canvas.restore();
    }

    /**
     * Draws the frame, a dotted horizontal midline and four dotted day dividers, and stores
     * paddingLeft (at least 2) for onDraw.
     */
    @Override
    protected final void drawContent(final Canvas canvas) {
        final int width = this.getWidth();
        final int height = this.getHeight();
        final int paddingTop = this.getPaddingTop();
        final int paddingRight = this.getPaddingRight();
        final int paddingBottom = this.getPaddingBottom();
        this.paddingLeft = this.getPaddingLeft();
        if (this.paddingLeft < 2) {
            this.paddingLeft = 2;
        }
        canvas.save();
        this.paint.setColor(this.bgColor);
        this.paint.setStyle(Paint.Style.STROKE);
        final float strokeWidth = this.paint.getStrokeWidth();
        this.paint.setStrokeWidth((float)this.getResources().getDimensionPixelSize(R.dimen.dip1));
        canvas.drawRect((float)this.paddingLeft, (float)paddingTop, (float)(width - paddingRight), (float)(height - paddingBottom), this.paint);
        // Example: height 100 with no padding puts the midline at y 50.
        final int midY = (height - paddingTop - paddingBottom) / 2 + paddingTop;
        for (int i = 6 + this.paddingLeft; i < width - paddingRight; i += 6) {
            final float y = (float)midY;
            canvas.drawLine((float)i, y, (float)(i + 1), y, this.paint);
        }
        // Same column width as onDraw, so the dividers line up with the day boundaries of the
        // bars.
        final int dayWidth = (width - this.paddingLeft - paddingRight) / 5;
        for (int j = 0; j < 4; ++j) {
            final int columnX = this.paddingLeft + (j + 1) * dayWidth;
            for (int k = paddingTop + 6; k < height - paddingBottom; k += 6) {
                canvas.drawLine((float)columnX, (float)k, (float)columnX, (float)(k + 1), this.paint);
            }
        }
        this.paint.setStrokeWidth(strokeWidth);
        canvas.restore();
    }
}
