/*
 * A custom view that paints a two-half order panel split by a horizontal line across the middle.
 * Each half has a centred title at its top, a grid of up to 24 entries in rows of four, and a
 * summary line next to the middle line. The sell half uses sellOneInfo, slot 19 of sellQuotes and
 * slot 9 of sellColors, while the buy half uses buyOneInfo, slot 1 of buyQuotes and slot 0 of
 * buyColors; each half is drawn only when its info array is non-null. onSizeChanged records the
 * size onDraw lays out against, and onMeasure caps non-exact dimensions relative to screen width.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.android.dazhihui.R;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.PriceFormatter;

public class TradeListCtrl extends View {
    private int viewWidth;
    private int viewHeight;
    /**
     * Pixel sizes read from dimension resources in the constructor.
     */
    private int titleFontSize = 0;
    private int fontSize = 0;
    private DisplayMetrics displayMetrics = null;
    /**
     * Vertical gap between grid rows, recomputed on every draw of each half.
     */
    private int rowGap = 1;
    /**
     * Slot 0 is drawn after the label and slot 1 is the count, shown with a suffix and used as the
     * divisor in calcRatio; the buy side array has the same shape.
     */
    private String[] sellOneInfo;
    private String[] sellOrders;
    private String[] buyOneInfo;
    private String[] buyOrders;
    private String[] buyQuotes;
    private String[] sellQuotes;
    private int[] buyColors;
    private int[] sellColors;

    public TradeListCtrl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TradeListCtrl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Screen metrics are captured once here and used only by onMeasure.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(this.displayMetrics);
        Resources rs = context.getResources();
        this.titleFontSize = rs.getDimensionPixelSize(R.dimen.font_superest);
        this.fontSize = rs.getDimensionPixelSize(R.dimen.subMenuFontWidth);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        DrawUtils.clipCanvasRect(0, 0, this.viewWidth, this.viewHeight, canvas);
        DrawUtils.textPaint.setColor(-14277082);
        // Two pixels are held back at the bottom before halving. Example: viewHeight 402 gives
        // height 400 and halfHeight 200, and the title sits at (200 - titleFontSize) >> 1.
        int height = this.viewHeight - 2;
        int centerX = this.viewWidth / 2;
        int halfHeight = height / 2;
        int y = (halfHeight - this.titleFontSize) >> 1;
        // 1 is Paint.ANTI_ALIAS_FLAG; this one paint is reused for titles and summary text, with
        // its size and colour changed between uses.
        Paint titlePaint = new Paint(1);
        titlePaint.setTextSize((float) this.titleFontSize);
        titlePaint.setColor(-14079703);
        titlePaint.setFakeBoldText(true);
        DrawUtils.drawTextWithPaint("卖 一", centerX, y, Paint.Align.CENTER, canvas, titlePaint);
        int middleY = halfHeight;
        DrawUtils.drawTextWithPaint("买 一", centerX, middleY + ((halfHeight - this.titleFontSize) >> 1), Paint.Align.CENTER, canvas, titlePaint);
        DrawUtils.linePaint.setColor(-10000537);
        DrawUtils.drawThickLine(0, middleY, this.viewWidth - 2, middleY, canvas);
        titlePaint.setTextSize((float) this.fontSize);
        titlePaint.setFakeBoldText(false);
        if (this.sellOneInfo != null) {
            // Requires sellQuotes to have at least 20 entries and sellColors at least 10.
            // Non-numeric values other than "-" make calcRatio throw.
            String ratio = calcRatio(this.sellQuotes[19], this.sellOneInfo[1]) + "手/笔";
            int labelWidth = DrawUtils.measureTextWidthWithSize("卖一" + this.sellOneInfo[0], this.fontSize);
            int volumeWidth = DrawUtils.measureTextWidthWithSize("" + this.sellQuotes[19], this.fontSize);
            int countWidth = DrawUtils.measureTextWidthWithSize(this.sellOneInfo[1] + "笔", this.fontSize);
            int ratioWidth = DrawUtils.measureTextWidthWithSize(ratio, this.fontSize);
            // Largest gap that still fits seven rows into half the height
            this.rowGap = 1;
            // Example: halfHeight 200, fontSize 20 increments the gap until 200 - 7g - 140 goes
            // negative at g = 9, and the decrement leaves 8. If seven font heights exceed the
            // half, the gap ends at 0.
            while (halfHeight - this.rowGap * 7 - this.fontSize * 7 >= 0) {
                this.rowGap++;
            }
            this.rowGap--;
            int firstRowY = this.rowGap;
            int rowHeight = this.rowGap + this.fontSize;
            // Spreads the four summary pieces with five equal gaps. Example: width 500 with pieces
            // 150+60+50+90 gives gaps of 30. When the text is too wide the font shrinks by 2 and
            // the gaps become 2px, though the widths were measured at the original size.
            int x = (this.viewWidth - labelWidth - volumeWidth - countWidth - ratioWidth) / 5;
            if (x <= 0) {
                titlePaint.setTextSize((float) (this.fontSize - 2));
                x = 2;
            }
            // The sell summary sits fontSize + 5 above the vertical midpoint, just above the
            // divider.
            int orderQuoteTop = this.viewHeight / 2 - this.fontSize - 5;
            titlePaint.setColor(-4144960);
            DrawUtils.drawTextWithPaint("卖一", x, orderQuoteTop, Paint.Align.LEFT, canvas, titlePaint);
            titlePaint.setColor(this.sellColors[9]);
            // The value starts two font widths past the label's x position.
            DrawUtils.drawTextWithPaint(this.sellOneInfo[0], x + this.fontSize * 2, orderQuoteTop, Paint.Align.LEFT, canvas, titlePaint);
            titlePaint.setColor(-174);
            DrawUtils.drawTextWithPaint(this.sellQuotes[19], 2 * x + labelWidth, orderQuoteTop, Paint.Align.LEFT, canvas, titlePaint);
            titlePaint.setColor(-4144960);
            DrawUtils.drawTextWithPaint(this.sellOneInfo[1] + "笔", 3 * x + labelWidth + volumeWidth, orderQuoteTop, Paint.Align.LEFT, canvas, titlePaint);
            titlePaint.setColor(-4144960);
            DrawUtils.drawTextWithPaint(ratio, x * 4 + labelWidth + volumeWidth + countWidth, orderQuoteTop, Paint.Align.LEFT, canvas, titlePaint);
            if (this.sellOrders != null) {
                for (int i = 0; i < 24 && i < this.sellOrders.length; i++) {
                    DrawUtils.secondaryTextPaint.setColor(-16711936);
                    // Entry i goes in column i % 4, with columns spaced a quarter of the width
                    // starting at 10, and in row i / 4. Example: i = 6 lands at x = 10 + 2 *
                    // (viewWidth / 4), y = firstRowY + rowHeight.
                    PriceFormatter.drawPrice(canvas, this.sellOrders[i], 10 + i % 4 * (this.viewWidth / 4), firstRowY + i / 4 % 7 * rowHeight, 20, this.fontSize);
                }
            }
        }
        if (this.buyOneInfo != null) {
            String ratio = calcRatio(this.buyQuotes[1], this.buyOneInfo[1]) + "手/笔";
            int labelWidth = DrawUtils.measureTextWidthWithSize("买一" + this.buyOneInfo[0], this.fontSize);
            int volumeWidth = DrawUtils.measureTextWidthWithSize("" + this.buyQuotes[1], this.fontSize);
            int countWidth = DrawUtils.measureTextWidthWithSize(this.buyOneInfo[1] + "笔", this.fontSize);
            int ratioWidth = DrawUtils.measureTextWidthWithSize(ratio, this.fontSize);
            this.rowGap = 1;
            while (halfHeight - this.rowGap * 7 - this.fontSize * 7 >= 0) {
                this.rowGap++;
            }
            this.rowGap--;
            // The buy grid starts one font height lower than the sell grid and is shifted down by
            // halfHeight.
            int firstRowY = this.rowGap + this.fontSize;
            int rowHeight = this.rowGap + this.fontSize;
            int x = (this.viewWidth - labelWidth - volumeWidth - countWidth - ratioWidth) / 5;
            if (x <= 0) {
                titlePaint.setTextSize((float) (this.fontSize - 2));
                x = 2;
            }
            titlePaint.setColor(-4144960);
            // The buy summary sits 5px below the vertical midpoint, just under the divider.
            DrawUtils.drawTextWithPaint("买一", x, this.viewHeight / 2 + 5, Paint.Align.LEFT, canvas, titlePaint);
            titlePaint.setColor(this.buyColors[0]);
            DrawUtils.drawTextWithPaint(this.buyOneInfo[0], x + this.fontSize * 2, this.viewHeight / 2 + 5, Paint.Align.LEFT, canvas, titlePaint);
            titlePaint.setColor(-174);
            DrawUtils.drawTextWithPaint(this.buyQuotes[1], 2 * x + labelWidth, this.viewHeight / 2 + 5, Paint.Align.LEFT, canvas, titlePaint);
            titlePaint.setColor(-4144960);
            DrawUtils.drawTextWithPaint(this.buyOneInfo[1] + "笔", 3 * x + labelWidth + volumeWidth, this.viewHeight / 2 + 5, Paint.Align.LEFT, canvas, titlePaint);
            titlePaint.setColor(-4144960);
            DrawUtils.drawTextWithPaint(ratio, x * 4 + labelWidth + volumeWidth + countWidth, this.viewHeight / 2 + 5, Paint.Align.LEFT, canvas, titlePaint);
            if (this.buyOrders != null) {
                for (int i = 0; i < 24 && i < this.buyOrders.length; i++) {
                    DrawUtils.secondaryTextPaint.setColor(-44462);
                    PriceFormatter.drawPrice(canvas, this.buyOrders[i], 10 + i % 4 * (this.viewWidth / 4), i / 4 % 7 * rowHeight + (firstRowY + halfHeight), 20, this.fontSize);
                }
            }
        }
    }

    /**
     * Divides in integers scaled by ten to keep one decimal. Examples: 1234/10 gives c = 1234 and
     * returns "123"; 55/10 gives "5.5"; 3/10 gives "0.3". A "-" in either argument, or a divisor
     * of "0", returns "-", and other non-integer text throws NumberFormatException.
     */
    private static String calcRatio(String number_a, String number_b) {
        if (number_a.equals("-") || number_b.equals("-") || number_b.equals("0")) {
            return "-";
        }
        int c = (Integer.parseInt(number_a) * 10) / Integer.parseInt(number_b);
        if (c > 999) {
            return String.valueOf(c / 10);
        } else if (c > 9) {
            return new StringBuffer().append(c / 10).append(".").append(c % 10).toString();
        } else {
            return new StringBuffer().append("0.").append(c).toString();
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;
        // EXACTLY is used as given; any other mode takes the smaller of 65% of the screen width
        // and the offered size. Height is likewise capped at 60% of the screen width, not its
        // height. Example: a 1080-wide screen caps the width at 702 and the height at 648.
        if (widthMode == 1073741824) {
            width = widthSize;
        } else {
            width = Math.min((int) (this.displayMetrics.widthPixels * 0.65), widthSize);
        }
        if (heightMode == 1073741824) {
            height = heightSize;
        } else {
            height = Math.min((int) (this.displayMetrics.widthPixels * 0.6), heightSize);
        }
        setMeasuredDimension(width, height);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // onDraw lays out everything against these stored values rather than getWidth() and
        // getHeight().
        this.viewWidth = w;
        this.viewHeight = h;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
