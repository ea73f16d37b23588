/*
 * Draws a buy and sell queue table: a title stacked down the centre with an optional unit row, a
 * sell grid on its left and a buy grid on its right. setTableData supplies the string arrays and
 * setLine the row count. setHolder links a chart container that onDraw reads on every frame to
 * refresh extendedStatus and decide whether the unit row shows. Each grid has lineCount rows of
 * four cells: cell 0 holds the level label, later cells take data[index - 1], and with four rows
 * the last cell shows an icon.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.MinChartContainer;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter;
import com.android.dazhihui.util.PriceFormatter2;

public class MinuteTradeCtrl extends View {
    public String[] buyData;
    private int bgColor;
    private int buyTextColor;
    private MinChartContainer chartContainer;
    private DisplayMetrics displayMetrics;
    /**
     * It changes only when onDraw finds a StockVo; otherwise the last value, initially false,
     * carries over between frames.
     */
    public boolean extendedStatus;
    private int fontSize;
    private int fontWidth;
    private int lineColor;
    /**
     * Rows per grid, 4 by default; the last-cell icon appears only while this is 4.
     */
    private int lineCount;
    private int padding;
    private Bitmap buyIcon;
    private Bitmap sellIcon;
    private int viewHeight;
    public String[] sellData;
    private int sellTextColor;
    private int textColor;
    private String[] topTitles;
    private String[] bottomTitles;
    private int viewWidth;

    public MinuteTradeCtrl(Context context) {
        this(context, null);
    }

    public MinuteTradeCtrl(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public MinuteTradeCtrl(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.fontSize = 0;
        this.fontWidth = 0;
        this.displayMetrics = null;
        this.lineCount = 4;
        this.bgColor = -10000537;
        this.extendedStatus = false;
        // The metrics are read once and used later only by onMeasure as the base for its size
        // caps.
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        this.displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(this.displayMetrics);
        Resources resources = context.getResources();
        this.fontSize = resources.getDimensionPixelSize(R.dimen.font_superest);
        this.fontWidth = resources.getDimensionPixelSize(R.dimen.subMenuFontWidth);
        this.padding = resources.getDimensionPixelSize(R.dimen.dip5);
        this.lineColor = getResources().getColor(R.color.minute_bg_line_color);
        this.buyIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.minte_trade_open_buy);
        this.sellIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.minte_trade_open_sell);
        applyTheme(AppConfig2.getSettings().lookFace);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        DrawUtils.clipCanvasRect(0, 0, this.viewWidth, this.viewHeight, canvas);
        DrawUtils.textPaint.setColor(this.bgColor);
        DrawUtils.strokeRect(2, 1, this.viewWidth - 2, this.viewHeight - 2, canvas);
        DrawUtils.linePaint.setColor(-10000537);
        DrawUtils.textPaint.setColor(-14277082);
        Paint paint = new Paint(1);
        paint.setTextSize((float) this.fontSize);
        paint.setColor(-14079703);
        paint.setFakeBoldText(true);
        paint.setTextSize((float) this.fontWidth);
        paint.setFakeBoldText(false);
        boolean showUnitRow = false;
        StockVo stockVo = null;
        // Each link of the holder chain is checked before stockVo is read; with no container, the
        // unit row stays hidden and extendedStatus keeps its old value.
        if (!(this.chartContainer == null || this.chartContainer.getHolder() == null || this.chartContainer.getHolder().getHolder() == null)) {
            stockVo = this.chartContainer.getHolder().getHolder().stockVo;
            if (stockVo != null) {
                this.extendedStatus = Functions.isExtendedStatus(stockVo.getStockExtendedStatus());
            }
            if (this.extendedStatus) {
                showUnitRow = PriceFormatter2.shouldShowUnitRow();
            }
        }
        // Splits the height left over after the characters into rowCount + 1 equal gaps; height
        // 200, fontWidth 30 and four rows give rowGap 16 and y = 16, 62, 108 and 154.
        int rowCount = showUnitRow ? 5 : 4;
        int rowGap = (this.viewHeight - (this.fontWidth * rowCount)) / (rowCount + 1);
        DrawUtils.secondaryTextPaint.setTextSize((float) this.fontWidth);
        DrawUtils.secondaryTextPaint.setColor(this.textColor);
        // The four characters read buy, sell, queue.
        DrawUtils.drawBlackText("买", this.viewWidth / 2, rowGap, Paint.Align.CENTER, canvas, DrawUtils.secondaryTextPaint);
        DrawUtils.drawBlackText("卖", this.viewWidth / 2, (2 * rowGap) + this.fontWidth, Paint.Align.CENTER, canvas, DrawUtils.secondaryTextPaint);
        DrawUtils.drawBlackText("队", this.viewWidth / 2, (3 * rowGap) + (this.fontWidth * 2), Paint.Align.CENTER, canvas, DrawUtils.secondaryTextPaint);
        DrawUtils.drawBlackText("列", this.viewWidth / 2, (4 * rowGap) + (this.fontWidth * 3), Paint.Align.CENTER, canvas, DrawUtils.secondaryTextPaint);
        String unitLabel = Functions.formatUnitLabel("(股)", stockVo);
        if (showUnitRow) {
            DrawUtils.drawBlackText(unitLabel, this.viewWidth / 2, (5 * rowGap) + (this.fontWidth * 4), Paint.Align.CENTER, canvas, DrawUtils.secondaryTextPaint);
        }
        if (this.sellData != null || this.buyData != null) {
            // Without the unit row, one title character sets the width of the centre column, so
            // each grid leaves room for half of it.
            if (!showUnitRow) {
                unitLabel = "买";
            }
            int halfLabelWidth = DrawUtils.measureTextWidthWithPaint(unitLabel, DrawUtils.secondaryTextPaint) / 2;
            // Width 600, half label 15 and padding 10 give cellWidth (300 - 15 - 20) / 4 = 66.
            // rowHeight divides the padded height by lineCount.
            int cellWidth = (((this.viewWidth / 2) - halfLabelWidth) - (this.padding * 2)) / 4;
            int rowHeight = (this.viewHeight - (this.padding * 2)) / this.lineCount;
            // Buy rows reuse top, so they start at the padding only when the sell block ran;
            // otherwise they start at 0.
            int top = 0;
            if (!(this.topTitles == null || this.sellData == null)) {
                int left = this.padding;
                top = this.padding;
                int index = 0;
                // Column is index % 4 and row is index / 4. Cell 0 is the label, so data starts at
                // index 1; the test index - 1 < length stops once the array runs out and leaves
                // the later cells blank.
                while (index < this.lineCount * 4) {
                    if (index - 1 < this.sellData.length) {
                        DrawUtils.secondaryTextPaint.setColor(this.sellTextColor);
                        if (index == 0) {
                            // Sell x is the cell's right edge, left + (column + 1) * cellWidth;
                            // padding 10 and cellWidth 66 put column 2 at x = 208.
                            PriceFormatter.drawPriceText(canvas, "卖一", ((index % 4) * cellWidth) + (left + cellWidth), (((index / 4) % this.lineCount) * rowHeight) + top, 8, this.fontWidth);
                        } else if (this.lineCount == 4 && index == (this.lineCount * 4) - 1) {
                            // Shifting by the icon's width makes the icon end at the cell's right
                            // edge.
                            canvas.drawBitmap(this.sellIcon, (float) ((((index % 4) * cellWidth) + (left + cellWidth)) - this.sellIcon.getWidth()), (float) ((((index / 4) % this.lineCount) * rowHeight) + top), DrawUtils.secondaryTextPaint);
                        } else if (this.extendedStatus) {
                            PriceFormatter.drawPriceTextScaled(canvas, this.sellData[index - 1], ((index % 4) * cellWidth) + (left + cellWidth), (((index / 4) % this.lineCount) * rowHeight) + top, 8, this.fontWidth, cellWidth);
                        } else {
                            PriceFormatter.drawPriceText(canvas, this.sellData[index - 1], ((index % 4) * cellWidth) + (left + cellWidth), (((index / 4) % this.lineCount) * rowHeight) + top, 8, this.fontWidth);
                        }
                    }
                    index++;
                }
            }
            if (this.bottomTitles != null) {
                // The buy grid starts one padding right of the centre label; its x values and its
                // icon use the left edge of each cell.
                int left = ((this.viewWidth / 2) + halfLabelWidth) + this.padding;
                if (this.buyData != null) {
                    int index = 0;
                    while (index < this.lineCount * 4) {
                        if (index - 1 < this.buyData.length) {
                            DrawUtils.secondaryTextPaint.setColor(this.buyTextColor);
                            if (index == 0) {
                                PriceFormatter.drawPriceText(canvas, "买一", left + ((index % 4) * cellWidth), (((index / 4) % this.lineCount) * rowHeight) + top, 4, this.fontWidth);
                            } else if (this.lineCount == 4 && index == (this.lineCount * 4) - 1) {
                                canvas.drawBitmap(this.buyIcon, (float) (((index % 4) * cellWidth) + left), (float) ((((index / 4) % this.lineCount) * rowHeight) + top), DrawUtils.secondaryTextPaint);
                            } else if (this.extendedStatus) {
                                PriceFormatter.drawPriceTextScaled(canvas, this.buyData[index - 1], left + ((index % 4) * cellWidth), (((index / 4) % this.lineCount) * rowHeight) + top, 4, this.fontWidth, cellWidth);
                            } else {
                                PriceFormatter.drawPriceText(canvas, this.buyData[index - 1], left + ((index % 4) * cellWidth), (((index / 4) % this.lineCount) * rowHeight) + top, 4, this.fontWidth);
                            }
                        }
                        index++;
                    }
                }
            }
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int mode2 = MeasureSpec.getMode(heightMeasureSpec);
        int size2 = MeasureSpec.getSize(heightMeasureSpec);
        // 1073741824 is MeasureSpec.EXACTLY. In any other mode, width is capped at 65% and height
        // at 60% of the screen width; a 1080-wide screen gives 702 and 648, and a smaller offered
        // size wins.
        if (mode != 1073741824) {
            size = Math.min((int) (this.displayMetrics.widthPixels * 0.65), size);
        }
        if (mode2 != 1073741824) {
            size2 = Math.min((int) (this.displayMetrics.widthPixels * 0.6), size2);
        }
        setMeasuredDimension(size, size2);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
    }

    /**
     * Only stores the arrays and requests no redraw. The title arrays decide only whether each
     * grid is drawn at all.
     */
    public final void setTableData(String[] topTitles, String[] sellData, String[] bottomTitles, String[] buyData) {
        this.topTitles = topTitles;
        this.sellData = sellData;
        this.bottomTitles = bottomTitles;
        this.buyData = buyData;
    }

    /**
     * A value of 0 would make the integer division for rowHeight in onDraw throw
     * ArithmeticException.
     */
    public void setLine(int lineCount) {
        this.lineCount = lineCount;
        postInvalidate();
    }

    /**
     * The sell text colour is the same number in both themes. postInvalidate allows a call from a
     * non-UI thread.
     */
    public final void applyTheme(LookFace lookFace) {
        if (lookFace == LookFace.BLACK) {
            this.textColor = getResources().getColor(R.color.white);
            this.bgColor = -10000537;
            this.buyTextColor = -1369560;
            this.sellTextColor = -11753174;
        } else {
            this.textColor = -14540254;
            this.bgColor = -2697514;
            this.buyTextColor = -1099463;
            this.sellTextColor = -11753174;
        }
        postInvalidate();
    }

    /**
     * onDraw reads the container on every frame to find the current StockVo; setting it requests
     * no redraw.
     */
    public void setHolder(MinChartContainer minChartContainer) {
        this.chartContainer = minChartContainer;
    }

    public MinChartContainer getHolder() {
        return this.chartContainer;
    }
}
