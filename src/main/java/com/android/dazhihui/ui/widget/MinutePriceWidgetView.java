/*
 * Draws an intraday chart inside a grid: a price line and an average line plotted from two
 * parallel int arrays, with price and percent labels at the left and right edges. Callers supply
 * the arrays, point count, slot count, close price and decimal count through setters. The
 * package-visible max and min fields set the vertical scale and have no setter here. onSizeChanged
 * must run before drawing, since every coordinate comes from the stored width, height and grid
 * step. onDraw draws the grid, then the lines only when both arrays are set and max is nonzero,
 * then the labels only when the close price is nonzero.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.PriceFormatter;

public class MinutePriceWidgetView extends View {
    private int closePrice;
    private Context context;
    private int decimalLength;
    private Path fillPath;
    private Paint fillPaint;
    private float lineWidth;
    private int stockType = 0;
    int dataLength;
    private int[] dealData;
    private Paint.FontMetrics fontMetrics;
    private int gridColor;
    private int gridStep;
    private int priceUpColor;
    private int priceDownColor;
    private int viewHeight;
    private boolean disBorders = false;
    /**
     * Created with flag 1, the anti-alias flag, and static, so every instance shares it; the
     * constructor sets its text size, and drawGrid and drawLabels set colour, stroke and alignment
     * before each use.
     */
    private static Paint linePaint = new Paint(1);
    int max;
    int min;
    private int viewWidth;
    private int textColor;
    private int textSize;
    /**
     * Number of slots the x axis is divided into; it defaults to 241 and set2942TotalPoint
     * replaces it. Only the first dataLength slots are plotted, so a partial series fills just the
     * left part of the chart.
     */
    private int totalData = 241;
    int[] the241Data;
    private int[] timesArry;
    int[] avgDataArry;
    int[] dealDataArry;
    int max2;
    int detailsTag;
    private int avgLineColor;
    private int priceLineColor;
    private Path pricePath;
    private Path avgPath;

    public MinutePriceWidgetView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.fillPaint = new Paint(1);
        this.context = context;
        this.textSize = this.context.getResources().getDimensionPixelSize(R.dimen.font10);
        linePaint.setTextSize(this.textSize);
        initColors();
        this.lineWidth = getResources().getDimension(R.dimen.dipOneHalf);
        // Stroke width is picked by screen-width bucket and is thinner for any theme other than
        // WHITE; a screen width of 0 keeps the dimension resource value. For example, a 720-wide
        // screen in the WHITE theme gets 2.6.
        if (AppConfig2.getSettings().screenWidth >= 1080) {
            this.lineWidth = 4.0f;
            if (AppConfig2.getSettings().lookFace != LookFace.WHITE) {
                this.lineWidth = 3.2f;
            }
        } else if (AppConfig2.getSettings().screenWidth >= 720) {
            this.lineWidth = 2.6f;
            if (AppConfig2.getSettings().lookFace != LookFace.WHITE) {
                this.lineWidth = 2.2f;
            }
        } else if (AppConfig2.getSettings().screenWidth != 0) {
            this.lineWidth = 1.7f;
            if (AppConfig2.getSettings().lookFace != LookFace.WHITE) {
                this.lineWidth = 1.55f;
            }
        }
    }

    public MinutePriceWidgetView(Context context) {
        this(context, null);
    }

    public MinutePriceWidgetView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        // Splits the height into four bands; h = 101 gives gridStep 25, so the dotted lines sit at
        // y 25 and 75 and the solid middle line at 50.
        this.gridStep = (this.viewHeight - 1) / 4;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGrid(canvas);
        // A max of 0 counts as no scale yet, and only the grid and labels appear. Both arrays need
        // at least dataLength entries, because the loop reads each up to index dataLength - 1.
        if (this.avgDataArry != null && this.the241Data != null && this.max != 0) {
            float start;
            if (this.pricePath == null) {
                this.pricePath = new Path();
            } else {
                this.pricePath.reset();
            }
            if (this.avgPath == null) {
                this.avgPath = new Path();
            } else {
                this.avgPath.reset();
            }
            if (this.fillPath == null) {
                this.fillPath = new Path();
            } else {
                this.fillPath.reset();
            }
            start = scaleY(this.the241Data[0] - this.min, this.max - this.min);
            this.fillPaint.setShader(new LinearGradient(1.0f, (float) (this.viewHeight - 1), 1.0f, 1.0f, getResources().getColor(R.color.minute_control_pmd_bg), getResources().getColor(R.color.minute_control_pmd_bg), Shader.TileMode.MIRROR));
            this.fillPath.moveTo(1.0f, (float) (this.viewHeight - 1));
            this.fillPath.lineTo(1.0f, start);
            for (int i = 0; i < this.dataLength; i++) {
                // Spreads slot i over width - 3 pixels starting at x = 1; with width 244 and
                // totalData 241, slot 120 lands at x = 121.
                float f = ((1.0f * ((float) (this.viewWidth - 3)) * ((float) i)) / ((float) this.totalData)) + 1.0f;
                float scaleY = scaleY(this.the241Data[i] - this.min, this.max - this.min);
                float scaleY2 = scaleY(this.avgDataArry[i] - this.min, this.max - this.min);
                if (i == 0) {
                    this.pricePath.moveTo(f, scaleY);
                    this.avgPath.moveTo(f, scaleY2);
                } else {
                    // Every point after the first is placed 2 pixels lower on screen than scaleY
                    // gives, while the first point is not shifted.
                    this.pricePath.lineTo(f, 2.0f + scaleY);
                    this.avgPath.lineTo(f, scaleY2 + 2.0f);
                    this.fillPath.lineTo(f, scaleY + 2.0f);
                }
            }
            this.fillPath.lineTo(1.0f + ((1.0f * ((float) (this.viewWidth - 3)) * ((float) this.dataLength)) / ((float) this.totalData)), (float) (this.viewHeight - 1));
            this.fillPath.close();
            drawGrid(canvas);
            DrawUtils.linePaint.setAntiAlias(true);
            DrawUtils.linePaint.setStyle(Paint.Style.STROKE);
            DrawUtils.linePaint.setColor(this.priceLineColor);
            DrawUtils.linePaint.setStrokeWidth(this.lineWidth);
            canvas.drawPath(this.pricePath, DrawUtils.linePaint);
            DrawUtils.linePaint.setColor(this.avgLineColor);
            canvas.drawPath(this.avgPath, DrawUtils.linePaint);
        }
        drawLabels(canvas);
    }

    public void getMaxValue() {
        // max2 works as a running maximum and is never reset here, so it only grows across calls;
        // a null array leaves it unchanged.
        if (this.dealDataArry != null && this.dealDataArry.length >= 0) {
            for (int i = 0; i < this.dealDataArry.length; i++) {
                if (this.dealDataArry[i] > this.max2) {
                    this.max2 = this.dealDataArry[i];
                }
            }
        }
    }

    private void drawGrid(Canvas canvas) {
        linePaint.setColor(this.gridColor);
        linePaint.setStrokeWidth(2.0f);
        linePaint.setStyle(Paint.Style.STROKE);
        // disBorders suppresses only the outer rectangle; the inner lines are drawn either way.
        if (!this.disBorders) {
            canvas.drawRect(1.0f, 1.0f, (float) (this.viewWidth - 1), (float) (this.viewHeight - 1), linePaint);
        }
        int i = this.gridStep * 2;
        canvas.drawLine(1.0f, (float) i, (float) (this.viewWidth - 1), (float) i, linePaint);
        for (i = 1; i < this.viewWidth - 3; i += 6) {
            canvas.drawLine((float) i, (float) this.gridStep, (float) i, (float) (this.gridStep + 1), linePaint);
        }
        for (i = 1; i < this.viewWidth - 3; i += 6) {
            canvas.drawLine((float) i, (float) (this.gridStep * 3), (float) i, (float) ((this.gridStep * 3) + 1), linePaint);
        }
        // dotted vertical lines at the quarter positions
        for (i = 1; i <= 3; i++) {
            // Integer division places the columns, so width 242 gives x = 61, 121 and 181; the
            // dashes are 1 pixel long, one every 9 pixels.
            int x = (((this.viewWidth - 2) / 4) * i) + 1;
            for (int y = 1; y < this.viewHeight - 1; y += 9) {
                canvas.drawLine((float) x, (float) y, (float) x, (float) (y + 1), linePaint);
            }
        }
    }

    private void drawLabels(Canvas canvas) {
        // The close price must be nonzero because each percent divides by it.
        if (this.avgDataArry != null && this.the241Data != null && this.closePrice != 0) {
            String priceText;
            String percentText;
            for (int i = 0; i < 3; i++) {
                // Rows 0, 1 and 2 label max, the midpoint and min; max 1100 and min 900 give 1100,
                // 1000 and 900. A negative price skips its row.
                int price = this.max - (((this.max - this.min) * i) / 2);
                if (price >= 0) {
                    // Rows spread over the height minus the text size minus 5, starting 2 pixels
                    // down. Subtracting ascent below makes textY the top of the text rather than
                    // its baseline.
                    int textY = (int) (((((((float) this.viewHeight) - linePaint.getTextSize()) - 5.0f) * ((float) i)) / 2.0f) + 2.0f);
                    priceText = PriceFormatter.formatPrice(price, this.decimalLength);
                    // The percent is the absolute distance from the close to one decimal; with
                    // close 1000 both 1100 and 900 give 10.0%, and the bottom row always gets a
                    // leading minus, showing -10.0%.
                    percentText = String.format("%.1f", new Object[]{Float.valueOf((((float) Math.abs(price - this.closePrice)) * 100.0f) / ((float) this.closePrice))}) + "%";
                    if (i == 2) {
                        percentText = "-" + percentText;
                    }
                    // For stockType 0 the last decimalLength + 1 characters of the formatted price
                    // are dropped; with decimalLength 2, a seven-character string keeps its first
                    // four.
                    if (this.stockType == 0) {
                        priceText = priceText.substring(0, (priceText.length() - this.decimalLength) - 1);
                    }
                    linePaint.setColor(i > 0 ? i == 1 ? this.textColor : -11753177 : -1099463);
                    linePaint.setTextAlign(Paint.Align.LEFT);
                    linePaint.setStyle(Paint.Style.FILL);
                    this.fontMetrics = linePaint.getFontMetrics();
                    canvas.drawText(priceText, 2.0f, ((float) textY) - this.fontMetrics.ascent, linePaint);
                    // The middle row shows no percent; the other rows right-align theirs at width
                    // - 2.
                    if (i != 1) {
                        linePaint.setTextAlign(Paint.Align.RIGHT);
                        this.fontMetrics = linePaint.getFontMetrics();
                        canvas.drawText(percentText, (float) (this.viewWidth - 2), ((float) textY) - this.fontMetrics.ascent, linePaint);
                    }
                }
            }
        }
    }

    /**
     * Maps an offset above min to a y coordinate, with the top at 0 and the bottom at height - 2,
     * and clamps negative input to 0. With height 102 and range 100, value 50 gives 50, value 0
     * gives 100, and any value at or above the range gives 0. A zero range makes the division
     * infinite or NaN, so the comparison fails and 0 is returned.
     */
    private float scaleY(int value, int range) {
        if (value < 0) {
            value = 0;
        }
        float f = (((float) (value * (this.viewHeight - 2))) * 1.0f) / ((float) range);
        return (((float) (this.viewHeight - 2)) - f) - 0.0f > 0.0f ? ((((float) this.viewHeight) - f) - 0.0f) - 2.0f : 0.0f;
    }

    public void setClosePrice(int closePrice) {
        this.closePrice = closePrice;
    }

    public void setStockType(int stockType) {
        this.stockType = stockType;
    }

    public void setdecLen(int decimalLength) {
        this.decimalLength = decimalLength;
    }

    public void setData(int[] data) {
        this.the241Data = data;
    }

    public void setDataAverage(int[] data) {
        this.avgDataArry = data;
    }

    /**
     * A zero would make every x coordinate in onDraw infinite or NaN.
     */
    public void set2942TotalPoint(int totalData) {
        this.totalData = totalData;
    }

    public void setDataTimes(int[] times) {
        this.timesArry = times;
    }

    public void setTradeData(int[] data) {
        this.dealDataArry = data;
    }

    public void setDetailstag(int detailsTag) {
        this.detailsTag = detailsTag;
    }

    public void setDataCj(int[] data) {
        this.dealData = data;
    }

    public void setLength(int length) {
        this.dataLength = length;
    }

    public void setDisBorders(boolean disBorders) {
        this.disBorders = disBorders;
    }

    /**
     * The BLACK theme gets one colour set and any other theme the second; the up and down colours
     * are fixed numbers for each. Only the constructor calls this, so a later theme change needs
     * another call.
     */
    final void initColors() {
        if (AppConfig2.getSettings().lookFace == LookFace.BLACK) {
            this.gridColor = getResources().getColor(R.color.minute_bg_line_color);
            this.textColor = getResources().getColor(R.color.white);
            this.avgLineColor = getResources().getColor(R.color.minute_default_jj_color);
            this.priceLineColor = getResources().getColor(R.color.minute_default_xj_color);
            this.priceUpColor = -8180943;
            this.priceDownColor = -16031427;
            return;
        }
        this.gridColor = getResources().getColor(R.color.minute_bg_line_color_white);
        this.textColor = getResources().getColor(R.color.black);
        this.avgLineColor = getResources().getColor(R.color.minute_white_jj_color);
        this.priceLineColor = getResources().getColor(R.color.minute_white_xj_color);
        this.priceUpColor = -1076073;
        this.priceDownColor = -8860765;
    }
}
