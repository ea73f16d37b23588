/*
 * Draws a capital trend chart: value ticks with horizontal gridlines on the left, text labels
 * under the bottom gridline, an animated line of values placed by day, and a tooltip for a touched
 * point. Package-private fields (entries, tickValues, tickCount, labels, pointCount, valueRange,
 * baseDate, displayMode) feed the drawing, and buildPoints must turn entries into trendPoints
 * first, because the line and the touch handling both do nothing until the two lists match in
 * size. Each onDraw pass recomputes the layout, draws the line up to animatedCount points, and
 * posts a handler message that advances animatedCount and redraws until every point is shown.
 * Touches snap to the nearest point by day index and store selectedX and selectedIndex for the
 * tooltip; delayed messages 5 and 6 clear that selection and stop the parent ScrollView from
 * intercepting drags.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.model.CapitalEntry;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyCaptialTrendView extends View {
    private Context context;
    /**
     * Raw rows behind the chart; buildPoints maps each one to a TrendPoint at the same list
     * position, so selectedIndex indexes both lists.
     */
    List<CapitalEntry> entries;
    private Path path;
    /**
     * Picks the tooltip text: 0 shows daily and cumulative profit, 1 shows total assets and stock
     * market value, and any other value leaves both lines empty.
     */
    int displayMode = 0;
    int defaultPadding = 10;
    private int textColor;
    private int lineColor;
    private int leftTextColor;
    private int bottomTextColor;
    private int trendLineColor;
    private int bottomLineColor;
    private int titleColor;

    private int textHeight;
    private int chartHeight;
    private int chartWidth;
    private int smallTextSize;
    private int titleTextSize;

    /**
     * Number of horizontal gridlines; onDraw spaces them by (plot height) / (tickCount - 1), so at
     * least two ticks are expected once any are set.
     */
    int tickCount;
    private int leftAxisWidth;
    /**
     * Tick values from bottom to top; the first one equal to exactly 0 becomes the baseline of the
     * trend line.
     */
    float[] tickValues;
    private int axisTextSize;
    private int selectedLineColor;
    private int stockBlueColor;
    private int bottomTextSize;
    private int bottomMargin;
    private int labelOffset;
    /**
     * Bottom labels; each is drawn at position * xScale from the start of the plot, the same x
     * mapping used for TrendPoint.index.
     */
    List<TrendLabel> labels;
    /**
     * Divisor for xScale: the plot width is split into this many day slots, and 0 or less leaves
     * xScale at 0, which also disables touch selection.
     */
    int pointCount;
    private List<TrendPoint> trendPoints;
    /**
     * Value difference between adjacent ticks; yScale is one tick's pixel step divided by it.
     */
    float valueRange;
    private int pointRadius;
    private int ringWidth;
    private int ringOuterWidth;
    private int highlightBorderColor;
    private float innerPadding;
    private float boxMargin;
    SimpleDateFormat dateFormat;
    private int plotWidth;
    private int plotPaddingLeft;
    /**
     * Chooses how many points each animation message adds (see the handler).
     */
    int periodType;
    /**
     * Day zero for the x axis; buildPoints measures each entry's date from here in yyyyMMdd form.
     */
    String baseDate;
    private float yScale;
    String startDate;
    private float xScale;
    private float lineStrokeWidth;
    private float axisStrokeWidth;
    private float highlightStrokeWidth;
    Handler animationHandler;
    /**
     * How many trendPoints the line currently shows; drawTrendLine clamps it to the list size, and
     * the handler grows it.
     */
    int animatedCount;
    /**
     * Delay in milliseconds before the next animation step; it starts at 0, so the first step is
     * posted with no delay.
     */
    int animationDelay;
    /**
     * Last touch y in view pixels, used to center the tooltip box vertically.
     */
    private float touchY;
    private ScrollView parentScrollView;
    /**
     * Pixel y of the zero-value gridline, set by drawTrendLine each pass and reused for the
     * selected dot.
     */
    private float baseY;

    public MyCaptialTrendView(Context context) {
        super(context);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG; a selection of -1 means nothing is selected.
        this.paint = new Paint(1);
        this.baseY = 0.0f;
        this.selectedX = -1;
        this.selectedIndex = -1;
        init(context);
    }

    public MyCaptialTrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Same setup as the one-argument constructor, so both inflation paths start with no
        // selection.
        this.paint = new Paint(1);
        this.baseY = 0.0f;
        this.selectedX = -1;
        this.selectedIndex = -1;
        init(context);
    }

    /**
     * Loads colors and sizes once from resources; the sizes are pixel values already scaled for
     * the screen density.
     */
    private void init(Context context) {
        this.path = new Path();
        this.context = context;
        this.lineColor = getResources().getColor(R.color.captial_stock_red);
        this.stockBlueColor = getResources().getColor(R.color.captial_stock_blue);
        this.innerPadding = (float) getResources().getDimensionPixelOffset(R.dimen.dip5);
        this.boxMargin = (float) getResources().getDimensionPixelOffset(R.dimen.dip10);
        this.pointRadius = getResources().getDimensionPixelOffset(R.dimen.dip5);
        this.ringWidth = getResources().getDimensionPixelOffset(R.dimen.dip1);
        this.ringOuterWidth = getResources().getDimensionPixelOffset(R.dimen.dip4);
        this.bottomLineColor = getResources().getColor(R.color.captial_trend_buttom_line);
        this.trendLineColor = getResources().getColor(R.color.captial_trend_trnder_line);
        this.selectedLineColor = getResources().getColor(R.color.captial_trend_trnder_line);
        this.leftTextColor = getResources().getColor(R.color.captial_trend_left_text);
        this.bottomTextColor = getResources().getColor(R.color.captial_trend_buttom_text);
        this.highlightBorderColor = getResources().getColor(R.color.captial_stock_red);
        this.textColor = getResources().getColor(R.color.captial_stock_black);
        this.titleColor = getResources().getColor(R.color.captial_stock_black);
        this.smallTextSize = getResources().getDimensionPixelSize(R.dimen.font12);
        this.titleTextSize = getResources().getDimensionPixelSize(R.dimen.font14);
        this.axisTextSize = getResources().getDimensionPixelSize(R.dimen.font10);
        this.bottomTextSize = getResources().getDimensionPixelSize(R.dimen.font12);
        this.labelOffset = getResources().getDimensionPixelSize(R.dimen.dip5);
        this.plotPaddingLeft = getResources().getDimensionPixelOffset(R.dimen.dip10);
        // These three stroke widths are raw pixels and are not scaled for density, unlike the
        // dimensions above.
        this.lineStrokeWidth = 5.1f;
        this.axisStrokeWidth = 1.0f;
        this.highlightStrokeWidth = 2.5f;
        this.labels = new ArrayList();
        this.trendPoints = new ArrayList();
        // Parses yyyyMMdd entry dates in daysBetween.
        this.dateFormat = new SimpleDateFormat("yyyyMMdd");
        // Every message advances the line animation; 5 clears the selection, 6 locks the parent scroll.
        this.animationHandler = new Handler() {

            @Override
            public final void handleMessage(Message msg) {
                // Longer periods add more points per step: at type 4, a 240-point line needs 240 /
                // 12 = 20 steps of 10 ms, while type 0 or 1 adds one point every 20 ms; a type
                // outside 0 to 4 changes neither field.
                switch (MyCaptialTrendView.this.periodType) {
                    case 0:
                        MyCaptialTrendView.this.animatedCount = MyCaptialTrendView.this.animatedCount + 1;
                        MyCaptialTrendView.this.animationDelay = 20;
                        break;
                    case 1:
                        MyCaptialTrendView.this.animatedCount = MyCaptialTrendView.this.animatedCount + 1;
                        MyCaptialTrendView.this.animationDelay = 20;
                        break;
                    case 2:
                        MyCaptialTrendView.this.animatedCount = MyCaptialTrendView.this.animatedCount + 2;
                        MyCaptialTrendView.this.animationDelay = 20;
                        break;
                    case 3:
                        MyCaptialTrendView.this.animatedCount = MyCaptialTrendView.this.animatedCount + 6;
                        MyCaptialTrendView.this.animationDelay = 20;
                        break;
                    case 4:
                        MyCaptialTrendView.this.animatedCount = MyCaptialTrendView.this.animatedCount + 12;
                        MyCaptialTrendView.this.animationDelay = 10;
                        break;
                }
                if (5 == msg.what) {
                    MyCaptialTrendView.this.selectedX = -1;
                    MyCaptialTrendView.this.selectedIndex = -1;
                } else if (6 == msg.what) {
                    MyCaptialTrendView.this.setParentScrollAble(false);
                }
                // The redraw calls drawTrendLine, which posts the next step while points remain,
                // so this loop ends by itself once animatedCount reaches the list size.
                MyCaptialTrendView.this.invalidate();
            }
        };
    }


    /**
     * Clearing selectedX alone hides the tooltip, since onDraw needs both selectedX and
     * selectedIndex to be set; animatedCount is left as it is, and the new type only changes later
     * step sizes.
     */
    public void setPeriodDate(int type) {
        this.periodType = type;
        this.selectedX = -1;
        invalidate();
    }

    /**
     * Same what codes that the handler and onTouchEvent use as literals.
     */
    private final int resetSelectionMessage = 5;
    private final int disableScrollMessage = 6;

    /**
     * Recomputes the whole layout every frame from the current size and padding, then draws ticks
     * and gridlines, bottom labels, the trend line and finally the tooltip, so the tooltip sits on
     * top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        this.chartHeight = (height - paddingTop) - getPaddingBottom();
        this.chartWidth = (width - paddingLeft) - paddingRight;

        canvas.save();
        this.paint.setStrokeWidth(this.axisStrokeWidth);
        this.paint.setPathEffect(null);
        this.paint.setAntiAlias(true);
        this.leftAxisWidth = 0;
        // With no ticks both stay 0, so the plot starts right after the padding.
        this.textHeight = 0;
        for (int i = 0; i < this.tickCount; i++) {
            // The width is measured on the raw float text, while the text drawn below is the
            // formatted integer, so the reserved column follows the float form.
            String valueText = "" + this.tickValues[i];
            int textWidth = DrawUtils.measureTextWidthWithSize(valueText, this.axisTextSize);
            this.textHeight = DrawUtils.measureTextHeight(valueText, this.axisTextSize);
            if (textWidth <= this.leftAxisWidth) {
                textWidth = this.leftAxisWidth;
            }
            this.leftAxisWidth = textWidth;
        }
        // Left over for the plot after the tick column and its gap; it is computed again before
        // the labels.
        this.plotWidth = (this.chartWidth - this.leftAxisWidth) - this.plotPaddingLeft;
        // Reserves room under the bottom gridline for one line of label text plus 8 dp.
        this.bottomMargin = DrawUtils.measureTextHeight("0", this.bottomTextSize) + getResources().getDimensionPixelOffset(R.dimen.dip8);
        this.paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < this.tickCount; i++) {

            this.paint.setTextSize(this.axisTextSize);
            this.paint.setColor(this.leftTextColor);
            // Integer step: with 360 px above the bottom margin and 5 ticks, the step is 90, so
            // tick 0 sits at y 360 and tick 4 at y 0.
            int textY = (this.chartHeight - this.bottomMargin)
                    - (((this.chartHeight - this.bottomMargin) - 0) / (this.tickCount - 1)) * i;
            DrawUtils.drawTextWithPaint(Functions.formatNumber("" + ((int) this.tickValues[i])),
                    this.leftAxisWidth + getPaddingLeft(),
                    textY, Paint.Align.RIGHT, canvas, this.paint);
            // The bottom gridline (tick 0) gets its own color, which the label ticks below reuse.
            if (i == 0) {
                this.paint.setColor(this.bottomLineColor);
            } else {
                this.paint.setColor(this.trendLineColor);
            }

            int baseX = this.leftAxisWidth + getPaddingLeft() + this.plotPaddingLeft;
            // Lines sit half a text height below each text position, and the bottom one is the
            // baseline used for label ticks and the selection line.
            int baseY = textY + this.textHeight / 2;
            canvas.drawLine(baseX, baseY, getPaddingLeft() + this.chartWidth, baseY, this.paint);
        }
        canvas.restore();

        canvas.save();
        this.plotWidth = this.chartWidth - (this.plotPaddingLeft + this.leftAxisWidth);
        this.xScale = 0.0f;
        if (this.pointCount > 0) {
            // Pixels per day slot, rounded to 4 decimals: a 600 px plot with 30 points gives 20.0
            // px per slot.
            this.xScale = Functions.divide("" + this.plotWidth, "" + this.pointCount, 4).floatValue();
        }

        for (TrendLabel label : this.labels) {

            int index = label.position;
            String text = label.text;
            this.paint.setColor(this.bottomLineColor);

            float axisStartX = (float) (this.leftAxisWidth + getPaddingLeft() + this.plotPaddingLeft);
            float labelOffsetX = this.xScale * index;
            float tickTopY = (float) ((this.chartHeight - this.bottomMargin) + this.textHeight / 2);
            float tickStartX = (float) (this.leftAxisWidth + getPaddingLeft() + this.plotPaddingLeft);
            // Each label gets a short vertical tick, labelOffset long, hanging down from the
            // bottom gridline at its x position.
            canvas.drawLine(labelOffsetX + axisStartX, tickTopY, (tickStartX + (this.xScale * index)),
                    (float) ((this.chartHeight - this.bottomMargin) + this.textHeight / 2 + this.labelOffset), this.paint);
            this.paint.setColor(this.bottomTextColor);
            this.paint.setTextSize(this.bottomTextSize);
            // Label text is centered on the same x as its tick, close to the bottom edge of the
            // chart area.
            DrawUtils.drawTextWithPaint(text, (int) (this.leftAxisWidth + getPaddingLeft() + this.plotPaddingLeft + (this.xScale * index))
                    , this.chartHeight - DrawUtils.measureTextHeight("0",
                            this.bottomTextSize) / 2, Paint.Align.CENTER, canvas, this.paint);
        }
        canvas.restore();
        // Must run before the tooltip, because it sets baseY and yScale, which the selected dot
        // uses.
        drawTrendLine(canvas);
        if (this.selectedX != -1 && this.selectedIndex != -1) {
            canvas.save();

            float left = this.leftAxisWidth + getPaddingLeft() + this.plotPaddingLeft;
            float bottom = (this.chartHeight - this.bottomMargin) + (this.textHeight / 2);
            // This is the top gridline's y: with integer steps, 361 px and 4 ticks give a step of
            // 120, so the top sits at 361 - 360 = 1 plus half a text height.
            float top = ((this.chartHeight - this.bottomMargin) - (((this.chartHeight - this.bottomMargin))
                    / (this.tickCount - 1)) * (this.tickCount - 1)) + (this.textHeight / 2);
            this.paint.setStrokeWidth(this.highlightStrokeWidth);
            this.paint.setColor(this.selectedLineColor);
            canvas.drawLine((this.selectedX * this.xScale) + left, bottom, left + (this.selectedX * this.xScale), top, this.paint);

            // The date becomes yyyy-MM-dd followed by its weekday name.
            String dateStr = formatDate(this.entries.get(this.selectedIndex).date) + " " + getWeekday(formatDate(this.entries.get(this.selectedIndex).date));
            int dateHeight = DrawUtils.measureTextHeightWithSize(dateStr, this.titleTextSize);
            int dateWidth = DrawUtils.measureTextWidthWithSize(dateStr, this.titleTextSize);
            AccountLoginManager.getInstance();
            String bottomLabel1 = "";
            String bottomLabel2 = "";
            // Mode 0 labels read daily profit from subValue and cumulative profit from mainValue;
            // mode 1 reads total assets from mainValue and stock market value from subValue.
            if (this.displayMode == 0) {
                bottomLabel1 = "当日盈亏：" + this.entries.get(this.selectedIndex).subValue;
                bottomLabel2 = "累计盈亏：" + this.entries.get(this.selectedIndex).mainValue;
            } else if (this.displayMode == 1) {
                bottomLabel1 = "总资产：" + this.entries.get(this.selectedIndex).mainValue;
                bottomLabel2 = "股票市值：" + this.entries.get(this.selectedIndex).subValue;
            }

            int bottomLabel1Height = DrawUtils.measureTextHeightWithSize(bottomLabel1, this.smallTextSize);
            int bottomLabel1Width = DrawUtils.measureTextWidthWithSize(bottomLabel1, this.smallTextSize);
            int bottomLabel2Height = DrawUtils.measureTextHeightWithSize(bottomLabel2, this.smallTextSize);
            int bottomLabel2Width = DrawUtils.measureTextWidthWithSize(bottomLabel2, this.smallTextSize);
            // The box width fits the date and both value lines, plus innerPadding on
            // each side.
            float boxWidth = Math.max(Math.max(dateWidth, bottomLabel1Width), bottomLabel2Width) + (this.innerPadding * 2.0f);
            float boxHeight = dateHeight + bottomLabel1Height + bottomLabel2Height + (this.innerPadding * 4.0f);

            TrendPoint point = this.trendPoints.get(this.selectedIndex);
            float boxLeft;
            // The box goes left of the point when the room between the plot start and the point
            // fits the box and its margin. For example, with xScale 20 and index 3 the room is 60
            // px, too small for a 120 px box plus a 10 px margin, so it goes right of the point
            // unless that would pass chartWidth.
            if ((point.index * this.xScale) >= this.boxMargin + boxWidth) {
                boxLeft = (this.leftAxisWidth + getPaddingLeft() + this.plotPaddingLeft + (point.index * this.xScale))
                        - this.boxMargin - boxWidth;
            } else if ((this.leftAxisWidth + getPaddingLeft() + this.plotPaddingLeft + (point.index * this.xScale) + this.boxMargin + boxWidth) > this.chartWidth) {
                boxLeft = this.chartWidth - boxWidth;
            } else {
                boxLeft = (this.leftAxisWidth + getPaddingLeft() + this.plotPaddingLeft + (point.index * this.xScale))
                        + this.boxMargin;
            }
            float boxTop;
            // The box is centered on the finger and clamped so that it stays between the view top
            // and the bottom gridline area.
            if (this.touchY < (boxHeight / 2.0f)) {
                boxTop = 0f;
            } else if (this.touchY > (((float) (this.chartHeight - this.bottomMargin)) - (boxHeight / 2.0f))) {
                boxTop = ((float) (this.chartHeight - this.bottomMargin)) - boxHeight;
            } else {
                boxTop = this.touchY - (boxHeight / 2.0f);
            }
            float pointX = this.leftAxisWidth + getPaddingLeft() + this.plotPaddingLeft + (point.index * this.xScale);
            // Uses the scale and baseline from the drawTrendLine call earlier in this pass, so the
            // dot lands on the drawn line.
            float pointY = this.baseY - (this.trendPoints.get(this.selectedIndex).value * this.yScale);

            this.paint.setAntiAlias(true);
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(this.lineColor);
            canvas.drawCircle(pointX, pointY, (float) this.pointRadius, this.paint);
            this.paint.setStrokeWidth((float) this.ringWidth);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setColor(Color.WHITE);
            // The white ring is centered half its width outside the dot, so its inner edge touches
            // the dot's rim.
            canvas.drawCircle(pointX, pointY, (float) (this.pointRadius + this.ringWidth / 2), this.paint);
            this.paint.setStrokeWidth((float) this.ringOuterWidth);
            this.paint.setColor(getResources().getColor(R.color.captial_stock_red_btm));

            // The outer ring is centered beyond the white ring in the same way, so the three
            // circles nest with no gaps.
            canvas.drawCircle(pointX, pointY, (float) (this.pointRadius + this.ringWidth + this.ringOuterWidth / 2), this.paint);
            this.paint.setStrokeWidth(this.highlightStrokeWidth);
            this.paint.setColor(Color.WHITE);
            this.paint.setStyle(Paint.Style.FILL);
            // White fill first, then the border in the highlight color at highlightStrokeWidth, so
            // the box hides the line beneath it.
            canvas.drawRect(boxLeft, boxTop, boxLeft + boxWidth, boxTop + boxHeight, this.paint);
            this.paint.setColor(this.highlightBorderColor);
            this.paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(boxLeft, boxTop, boxLeft + boxWidth, boxTop + boxHeight, this.paint);

            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(this.titleColor);
            this.paint.setTextSize(this.titleTextSize);
            this.paint.setFakeBoldText(true);
            DrawUtils.drawTextWithPaint(dateStr,
                    (int) (this.innerPadding + boxLeft), (int) (this.innerPadding + boxTop), Paint.Align.LEFT, canvas, this.paint);

            this.paint.setFakeBoldText(false);
            this.paint.setTextSize(this.smallTextSize);
            this.paint.setColor(this.textColor);
            // Each text line's y adds the heights above it plus one more padding, matching the
            // four paddings counted in boxHeight.
            DrawUtils.drawTextWithPaint(bottomLabel1, (int) (this.innerPadding + boxLeft),
                    (int) ((boxTop + dateHeight) + (this.innerPadding * 2.0f)), Paint.Align.LEFT, canvas, this.paint);
            DrawUtils.drawTextWithPaint(bottomLabel2, (int) (boxLeft + this.innerPadding),
                    (int) (((boxTop + dateHeight) + bottomLabel1Height) + (this.innerPadding * 3.0f)), Paint.Align.LEFT, canvas,
                    this.paint);
        }
    }

    /**
     * Draws nothing unless entries exist and buildPoints has produced a matching trendPoints list.
     */
    private void drawTrendLine(Canvas canvas) {
        if (this.entries != null) {

            if (this.trendPoints.size() == this.entries.size()) {

                this.yScale = 0.0f;
                this.baseY = 0.0f;
                // Only the first tick equal to exactly 0 sets the baseline; with no zero tick
                // baseY stays 0 and the method returns without drawing.
                for (int i = 0; i < this.tickValues.length; i++) {
                    if (this.tickValues[i] == 0.0f) {

                        // Pixels per value unit: a 90 px tick step with valueRange 500 gives 0.18,
                        // so a value of 1000 is drawn 180 px above the zero line.
                        this.yScale = Functions.divide("" + ((this.chartHeight - this.bottomMargin) / (this.tickCount - 1)), "" + this.valueRange, 4).floatValue();
                        this.baseY = (float) (((this.chartHeight - this.bottomMargin) - (((this.chartHeight - this.bottomMargin) / (this.tickCount - 1)) * i)) + this.textHeight / 2);
                        break;
                    }
                }
                if (this.baseY == 0.0f) {
                    return;
                }
                canvas.save();
                this.paint.setStyle(Paint.Style.STROKE);
                this.paint.setStrokeWidth(this.lineStrokeWidth);
                this.paint.setAntiAlias(true);
                float baseX = this.leftAxisWidth + getPaddingLeft() + this.plotPaddingLeft;
                float drawY = this.baseY;

                // Clamping stops a large step, such as 12 at period type 4, from running past the
                // end of the list.
                if (this.animatedCount > this.trendPoints.size()) {
                    this.animatedCount = this.trendPoints.size();
                }
                this.path.reset();
                // The path starts on the zero line at the plot's left edge, the x for day index 0,
                // before joining the visible points.
                this.path.moveTo(baseX, drawY);
                for (int i = 0; i < this.animatedCount; i++) {
                    TrendPoint point = this.trendPoints.get(i);
                    // x comes from the day index, not the list position, so gaps between dates
                    // show as longer segments.
                    this.path.lineTo((point.index * this.xScale) + baseX, this.baseY - (point.value * this.yScale));
                }
                this.paint.setColor(this.lineColor);
                canvas.drawPath(this.path, this.paint);
                canvas.restore();
                if (this.animatedCount < this.trendPoints.size()) {
                    // Message 0 carries no special meaning; the handler just advances
                    // animatedCount and redraws, which calls this method again.
                    this.animationHandler.sendEmptyMessageDelayed(0, (long) this.animationDelay);
                    return;
                }
                return;
            }
            return;
        }
    }

    /**
     * Passing false tells the parent ScrollView to stop intercepting, so vertical drags over the
     * chart move the selection instead of scrolling; setParentScroll must be called before the
     * first touch.
     */
    private void setParentScrollAble(boolean flag) {
        this.parentScrollView.requestDisallowInterceptTouchEvent(!flag);
    }

    public void setParentScroll(ScrollView parentScrollView) {
        this.parentScrollView = parentScrollView;
    }

    /**
     * Always returns true, so the view keeps receiving the whole gesture, even when it ignores it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        this.touchY = event.getY();
        if (this.entries != null) {

            // Ignores touches until points are built and xScale is known from at least one draw.
            if (this.trendPoints.size() != this.entries.size() || this.xScale == 0.0f) {
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Holding for 180 ms locks the parent scroll, and the selection clears 2 s after
                // the touch begins.
                this.animationHandler.sendEmptyMessageDelayed(6, 180);
                this.animationHandler.sendEmptyMessageDelayed(5, 2000);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // On release, a pending lock is cancelled, scrolling is restored, and the 2 s
                // clear timer restarts from this moment.
                this.animationHandler.removeMessages(6);
                setParentScrollAble(true);
                this.animationHandler.removeMessages(5);
                this.animationHandler.sendEmptyMessageDelayed(5, 2000);
            } else {
                event.getAction();
            }
            int startX = this.leftAxisWidth + getPaddingLeft() + this.plotPaddingLeft;
            // Touches over the tick column or past the right edge leave the current selection as
            // it is.
            if (touchX <= ((float) startX) || touchX >= ((float) (this.chartWidth + getPaddingRight()))) {
                return true;
            }
            // Converts the touch into day slots, rounded to 2 decimals: 70 px past the plot start
            // with an xScale of 20 gives 3.5.
            float touchValue = Functions.divide("" + (touchX - ((float) startX)), "" + this.xScale, 2).floatValue();
            int index = -1;
            int i = 0;
            // Snap the touch to the nearest point along the x axis.
            while (true) {
                // The scan assumes trendPoints ascend by index, meaning entries are in date order;
                // with an empty list it ends here with i = -1, so no tooltip is drawn.
                if (i >= this.trendPoints.size()) {
                    i = -1;
                    break;
                } else if (i == 0 && touchValue <= ((float) this.trendPoints.get(i).index)) {
                    index = this.trendPoints.get(i).index;
                    break;
                } else if (i == this.trendPoints.size() - 1 && touchValue >= ((float) this.trendPoints.get(i).index)) {
                    index = this.trendPoints.get(i).index;
                    break;
                } else if (touchValue < ((float) this.trendPoints.get(i).index)
                        || touchValue > ((float) this.trendPoints.get(i + 1).index)) {
                    i++;
                } else {
                    // Ties go to the earlier point. With indices 1, 2 and 5, a touch at 3.4 is 1.4
                    // from 2 and 1.6 from 5, so index 2 (i = 1) is chosen; at 3.6, index 5 (i = 2)
                    // wins.
                    if (touchValue - ((float) this.trendPoints.get(i).index)
                            <= ((float) this.trendPoints.get(i + 1).index) - touchValue) {
                        index = this.trendPoints.get(i).index;
                    } else {
                        index = this.trendPoints.get(i + 1).index;
                        i++;
                    }
                    break;
                }
            }
            // selectedX is the day index used for x positions, and selectedIndex is the list
            // position used to read entries and trendPoints.
            this.selectedX = index;
            this.selectedIndex = i;
            invalidate();
            return true;
        }
        return true;
    }

    /**
     * Rebuilds trendPoints in entries order, so baseDate and entries must be set first; an entry
     * three days after baseDate gets index 4. mainValue must be a decimal string, since new
     * BigDecimal throws on anything else.
     */
    final void buildPoints() {
        this.trendPoints.clear();
        for (int i = 0; i < this.entries.size(); i++) {
            int xValue = daysBetween(this.baseDate, this.entries.get(i).date);
            TrendPoint point = new TrendPoint(
                    new BigDecimal(this.entries.get(i).mainValue).floatValue(), xValue + 1);
            this.trendPoints.add(point);
        }
    }

    /**
     * One plotted point: value is in chart units and scaled by yScale; index is the day slot and
     * scaled by xScale.
     */
    final class TrendPoint {
        float value;
        int index;

        public TrendPoint(float value, int index) {
            this.value = value;
            this.index = index;
        }
    }


    /**
     * Bottom label text and the day slot it is centered on.
     */
    final class TrendLabel {
        String text;
        int position;

        public TrendLabel(String text, int position) {
            this.text = text;
            this.position = position;
        }
    }

    /**
     * Turns yyyyMMdd into yyyy-MM-dd; it needs at least eight characters, or substring throws.
     */
    private static String formatDate(String date) {
        return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
    }

    int selectedX;
    int selectedIndex;
    /**
     * One Paint shared by every drawing step, so each step sets the style, color and size it needs
     * first.
     */
    private Paint paint;

    /**
     * This returns end minus start in whole days. Long division truncates toward zero, so a
     * partial day from a DST shift is dropped. If a parse fails, the calendar keeps its previous
     * time.
     */
    final int daysBetween(String start, String end) {
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(this.dateFormat.parse(start));
        } catch (ParseException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        long startTime = cal.getTimeInMillis();
        try {
            cal.setTime(this.dateFormat.parse(end));
        } catch (ParseException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        // 86,400,000 is the number of milliseconds in a day: dates three days apart differ by
        // 259,200,000 ms, which gives 3.
        return new BigDecimal(String.valueOf((cal.getTimeInMillis() - startTime) / 86400000)).intValue();
    }

    /**
     * Returns the Chinese weekday name for a yyyy-MM-dd date; only one DAY_OF_WEEK check can
     * match, so exactly one name is appended. If parsing fails, the calendar keeps the current
     * time and the name is for today.
     */
    private static String getWeekday(String date) {
        String week = "";
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(sf.parse(date));
        } catch (ParseException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            week = "" + "星期天";
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
            week = week + "星期一";
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
            week = week + "星期二";
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
            week = week + "星期三";
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
            week = week + "星期四";
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
            week = week + "星期五";
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            return week + "星期六";
        }
        return week;
    }


    /**
     * Returns the day before the given yyyyMMdd date, also in yyyyMMdd form.
     */
    public static String previousDate(String addDate) {
        Calendar c = Calendar.getInstance();
        Date date = null;
        try {
            date = new SimpleDateFormat("yyyyMMdd").parse(addDate);
        } catch (ParseException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        c.setTime(date);
        // The calendar is lenient, so subtracting one from the 1st rolls
        // back to the last day of the previous month.
        c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - 1);
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }
}
