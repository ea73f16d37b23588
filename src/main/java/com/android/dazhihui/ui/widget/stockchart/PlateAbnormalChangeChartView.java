/*
 * Draws a line of values scaled between minValue and maxValue over a dotted grid, with a gradient
 * fill under it in the WHITE theme and value and percent labels at the top, middle and bottom.
 * Points whose time has a special item in the holder get a dot and a boxed name label, which
 * findFreeRect places so boxes avoid each other. Callers set dataPoints, pointCount and
 * closePrice, then call getMaxAndMinValue, which fixes a range centered on closePrice and requests
 * a redraw. Each draw rebuilds the label boxes and keys that onTouchEvent hit-tests, and a tap on
 * a label hands its key to the holder as the selection.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.AbnormalChangeVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.PriceFormatter;

import java.util.ArrayList;
import java.util.List;

public class PlateAbnormalChangeChartView extends View {
    private PlateAbnormalChangeView holder;
    /**
     * Rows of [time, value]: drawLabels pads column 0 into a four-character lookup key, and column
     * 1 is the value that is plotted and scanned for the range.
     */
    int[][] dataPoints;
    int closePrice;
    int decimalDigits = 2;
    /**
     * While this is 0, drawAxisLabels cuts the last decimalDigits + 1 characters off each axis
     * value.
     */
    private int hideDecimals = 0;
    /**
     * Divisor for x spacing: point i sits at 1 + (viewWidth - 3) * i / sampleCount, so when
     * pointCount is below sampleCount the right side stays empty.
     */
    int sampleCount = 241;
    /**
     * Number of leading dataPoints rows that are drawn and scanned; it must not exceed the array
     * length.
     */
    int pointCount;
    /**
     * maxValue stays 0 until getMaxAndMinValue runs, and onDraw and drawLabels treat 0 as no data.
     */
    int maxValue;
    int minValue;
    private Path linePath;
    private Path fillPath = new Path();
    private float strokeWidth;
    private Paint fillPaint;
    private int xjColor;
    private int gradientTopColor = 0x4ca4caff;
    private int gradientBottomColor = 0x4ca4caff;
    private Paint.FontMetrics fontMetrics;

    private int dotRadius;
    private int labelGap;
    private int labelPaddingX;
    private int labelPaddingY;
    private int jjColor;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Parallel to labelKeys: entry i is the box of the i-th label drawn in the last pass, and
     * labelKeys entry i is its time+code key.
     */
    private List<RectF> labelRects = new ArrayList<RectF>();

    private List<String> labelKeys = new ArrayList<String>();
    /**
     * Label index under the last ACTION_DOWN, or -1; ACTION_UP selects only if it lands on the
     * same label.
     */
    private int pressedIndex;
    private int viewWidth;
    private int viewHeight;
    /**
     * Written by findFreeRect: a positive value puts the box above the point and a negative value
     * below it, and drawLabels uses it as the connector's length.
     */
    private int labelOffset;
    /**
     * Number of candidate slots findFreeRect tries on each side of the point before it falls back.
     */
    private int maxSearchSteps = 5;
    /**
     * A quarter of the height less one, set in onSizeChanged; the horizontal guides sit at one,
     * two and three steps.
     */
    private int gridStep;

    private int lineColor;
    private int midLabelColor;
    private int fontSize;
    private Context context;

    public PlateAbnormalChangeChartView(Context context) {
        this(context, null, 0);
    }

    public PlateAbnormalChangeChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlateAbnormalChangeChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        fontSize = this.context.getResources().getDimensionPixelSize(R.dimen.font10);
        textPaint.setTextSize(fontSize);
        dotRadius = (int) getResources().getDimensionPixelOffset(R.dimen.dip3);
        labelGap = (int) getResources().getDimensionPixelOffset(R.dimen.dip10);
        labelPaddingX = (int) getResources().getDimensionPixelOffset(R.dimen.dip3);
        labelPaddingY = (int) getResources().getDimensionPixelOffset(R.dimen.dip2);
        initColors();

        // Starts from the dimension value and is then overridden by screen-width bucket, thinner
        // outside the WHITE theme; a screenWidth of 0 keeps the dimension value.
        strokeWidth = getResources().getDimension(R.dimen.dipOneHalf);
        if (AppConfig2.getInstance().screenWidth >= 1080) {
            strokeWidth = 4f;
            if (AppConfig2.getInstance().lookFace != LookFace.WHITE) {
                strokeWidth = 3.2f;
            }
        } else if (AppConfig2.getInstance().screenWidth >= 720) {
            strokeWidth = 2.6f;
            if (AppConfig2.getInstance().lookFace != LookFace.WHITE) {
                strokeWidth = 2.2f;
            }
        } else if (AppConfig2.getInstance().screenWidth != 0) {
            strokeWidth = 1.7f;
            if (AppConfig2.getInstance().lookFace != LookFace.WHITE) {
                strokeWidth = 1.55f;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Example: h = 201 gives 50, so the guides fall at y 50, 100 and 150.
        gridStep = (h - 1) / 4;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        textPaint.setColor(lineColor);
        textPaint.setStrokeWidth(2f);
        textPaint.setStyle(Paint.Style.STROKE);
        int x, y;

        // 横向
        canvas.drawLine(1, gridStep * 2, viewWidth - 1, gridStep * 2, textPaint);
        // The quarter and three-quarter guides are dotted, with a short segment every 6 px, while
        // the middle line is solid.
        for (x = 1; x < viewWidth - 3; x += 6) {
            canvas.drawLine(x, gridStep, x, gridStep + 1, textPaint);
        }
        for (x = 1; x < viewWidth - 3; x += 6) {
            canvas.drawLine(x, gridStep * 3, x, gridStep * 3 + 1, textPaint);
        }

        // Three vertical dotted guides at quarter widths; with viewWidth 402, width is 400 and
        // they fall at x 101, 201 and 301, with a dash every 9 px.
        int width = viewWidth - 2;
        int top = 0;
        for (int i = 1; i <= 3; ++i) {
            int gridX = 1 + width / 4 * i;
            for (y = top + 1; y < top + viewHeight - 1; y += 9) {
                canvas.drawLine(gridX, y, gridX, y + 1, textPaint);
            }
        }

        // The line is skipped until data is set and the range is computed; both paths are reused
        // and reset on each draw.
        if (dataPoints != null && maxValue != 0) {
            if (linePath == null) {
                linePath = new Path();
            } else {
                linePath.reset();
            }
            if (fillPath == null) {
                fillPath = new Path();
            } else {
                fillPath.reset();
            }

            // The fill outline starts at the bottom-left corner and rises to the first point
            // before it follows the line.
            float lastY = valueToY(dataPoints[0][1] - minValue, maxValue - minValue);

            fillPaint.setShader(new LinearGradient(1.0f, viewHeight - 1, 1.0f, 1, gradientBottomColor,
                    gradientTopColor, Shader.TileMode.MIRROR));
            fillPath.moveTo(1.0f, viewHeight - 1);
            fillPath.lineTo(1.0f, lastY);
            for (int i = 0; i < pointCount; ++i) {
                // With viewWidth 485 this is 482 * i / 241 + 1 = 2i + 1, so point 120 lands at x
                // 241.
                float pointX = (viewWidth - 2 - 1) * 1.0f * i / sampleCount + 1.0f;
                float pointY = valueToY(dataPoints[i][1] - minValue, maxValue - minValue);
                if (i == 0) {
                    linePath.moveTo(pointX, pointY);
                } else {
                    // Every vertex after the first is lowered 2 px, and drawLabels draws its
                    // markers at y + 2 to sit on them.
                    pointY += 2;
                    linePath.lineTo(pointX, pointY);
                    fillPath.lineTo(pointX, pointY);
                }
                // After the last point the fill drops to the bottom edge, and close() later joins
                // it back to the start.
                if (i == pointCount - 1) {
                    fillPath.lineTo(pointX, viewHeight - 1);
                }
            }

            // The gradient fill is painted only in the WHITE theme; other themes show the bare
            // line.
            if (AppConfig2.getInstance().lookFace == LookFace.WHITE) {
                fillPath.close();
                canvas.drawPath(fillPath, fillPaint);
            }
            // DrawUtils.linePaint is a static paint, so every property this draw relies on is set
            // here before use.
            DrawUtils.linePaint.setAntiAlias(true);
            DrawUtils.linePaint.setStyle(Paint.Style.STROKE);
            DrawUtils.linePaint.setColor(xjColor);
            DrawUtils.linePaint.setStrokeWidth(strokeWidth);
            canvas.drawPath(linePath, DrawUtils.linePaint);
        }

        drawLabels(canvas);

        drawAxisLabels(canvas);
    }

    public void setHolder(PlateAbnormalChangeView holder) {
        this.holder = holder;
    }

    /**
     * The method needs holder to look up items by time; an early return leaves labelRects from the
     * previous pass in place for hit testing.
     */
    private void drawLabels(Canvas canvas) {
        if (dataPoints == null || maxValue == 0 || holder == null)
            return;

        // Cleared on each pass so hit testing sees only the boxes drawn now.
        labelRects.clear();

        labelKeys.clear();
        AbnormalChangeVo.dataItem di = null;
        for (int i = 0; i < pointCount; ++i) {
            float x =  1 + (viewWidth - 2 - 1) * 1f*i / sampleCount;
            float y = valueToY(dataPoints[i][1] - minValue, maxValue - minValue);
            // The line's first vertex is not shifted down, so the marker below must not be either.
            if (i == 0) {
                y -= 2;
            }
            PlateAbnormalChangeView holder_copy = holder;
            String time = String.valueOf(dataPoints[i][0]);
            // Times shorter than four characters get one leading zero, so 930 becomes the key
            // 0930.
            if (time.length() < 4) {
                time = "0" + time;
            }
            List<AbnormalChangeVo.dataItem> items = holder_copy.itemsByTime.get(time);
            if (items == null || items.size() <= 0) {
                continue;
            }
            // Only the first item at each time is considered, and only if isSpecialType accepts
            // it.
            AbnormalChangeVo.dataItem item = items.get(0);
            if (item == null || !PlateAbnormalChangeView.isSpecialType(item)) {
                continue;
            }

            textPaint.setColor(0xffef3939);

            // draw point
            textPaint.setStyle(Paint.Style.FILL);
            // The dot sits at y + 2, the same offset the line's vertices use.
            canvas.drawCircle(x, y + 2, dotRadius, textPaint);

            String label = item.name;
            Rect textRect = new Rect();
            textPaint.getTextBounds(label, 0, label.length(), textRect);
            int labelWidth = textRect.width() + 2 * labelPaddingX;
            int textHeight = textRect.height() + 2 * labelPaddingY;
            // findFreeRect also sets labelOffset, which the connector drawn next relies on, so it
            // must run first; it checks only the boxes already added in this pass.
            RectF labelRect = findFreeRect(x, y + 2, labelWidth, textHeight);

            // draw line
            canvas.drawLine(x, y + 2, x, y + 2 - labelOffset, textPaint);

            // draw label rect
            textPaint.setStyle(Paint.Style.STROKE);
            // Box and key are added at the same index, and the time+code key format is what the
            // holder stores as the selection.
            labelRects.add(labelRect);
            labelKeys.add(item.time + "+" + item.code);
            // The selected label's box is filled, and its text is drawn white below.
            if ((item.time + "+" + item.code).equals(holder.getSelectedChangeTime()))
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawRect(labelRect, textPaint);

            // draw label text
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setStyle(Paint.Style.FILL);
            fontMetrics = textPaint.getFontMetrics();
            if ((item.time + "+" + item.code).equals(holder.getSelectedChangeTime()))
                textPaint.setColor(0xffffffff);
            else
                textPaint.setColor(0xffef3939);
            // The baseline is the box top plus the vertical padding minus the ascent, raised by 3
            // px.
            canvas.drawText(label, labelRect.left + labelPaddingX,
                    labelRect.top + labelPaddingY - fontMetrics.ascent - 3.0f, textPaint);

            // After the loop, di holds the last labelled item, which is the rightmost.
            di = item;
        }

        // When nothing is selected yet, the rightmost labelled item becomes the selection.
        if (holder != null && TextUtils.isEmpty(holder.getSelectedChangeTime()) && di != null) {
            holder.setSelectedChangeTime(di.time + "+" + di.code);
        }
    }

    /**
     * Returns a labelWidth x labelHeight box near (x, y) and sets labelOffset. The first label
     * goes labelGap above the point. Later labels try maxSearchSteps slots above, each one label
     * height higher, then as many below; with labelGap 10 and a height of 16 the offsets are 10,
     * 26, 42, 58, 74, then -10, -26, -42, -58, -74. The first slot inside the padding that
     * overlaps no existing box wins.
     */
    private RectF findFreeRect(float x, float y, float labelWidth, float labelHeight) {
        labelOffset = labelGap;
        float top = y - labelOffset - labelHeight;
        float right = x + labelWidth;
        float bottom = y - labelOffset;
        RectF retRect = null;
        float left = x;
        if (labelRects.size() > 0) {
            boolean overlap = true;
            for (int i = 0; i < maxSearchSteps * 2; ++i) {
                if (i < maxSearchSteps) {
                    labelOffset = labelGap + (int) (i * labelHeight);
                } else {
                    labelOffset = -labelGap - (int) ((i - maxSearchSteps) * labelHeight);
                }
                // A negative offset puts the box's top labelOffset below the point; a positive one
                // puts its bottom labelOffset above it.
                if (labelOffset < 0) {
                    top = y - labelOffset;
                    bottom = y - labelOffset + labelHeight;
                } else {
                    top = y - labelOffset - labelHeight;
                    bottom = y - labelOffset;
                }

                // Horizontally the box starts at x, but it is pushed right to the left padding, or
                // left so it ends at the right padding.
                if (x < getPaddingLeft()) {
                    left = getPaddingLeft();
                    right = left + labelWidth;
                } else if (x + labelWidth > getWidth() - getPaddingRight()) {
                    right = getWidth() - getPaddingRight();
                    left = right - labelWidth;
                } else {
                    left = x;
                    right = x + labelWidth;
                }

                retRect = new RectF(left, top, right, bottom);
                // A slot above the top padding ends the upward search: setting i to maxSearchSteps
                // - 1 makes the loop continue with the first slot below. Slots past the bottom
                // padding are skipped.
                if (top < getPaddingTop() && i < maxSearchSteps) {
                    i = maxSearchSteps - 1;
                    continue;
                } else if (bottom > getHeight() - getPaddingBottom()) {
                    continue;
                }
                // Two boxes overlap unless their centers are farther apart than half their summed
                // heights or half their summed widths, so boxes that exactly touch count as
                // overlapping; overlap ends true as soon as one box overlaps and false only when
                // all boxes pass.
                for (int j = 0; j < labelRects.size(); ++j) {
                    RectF rf = labelRects.get(j);
                    float dy = Math.abs(retRect.centerY() - rf.centerY());
                    float dx = Math.abs(retRect.centerX() - rf.centerX());
                    float hh = (retRect.height() + rf.height()) / 2;
                    float hw = (retRect.width() + rf.width()) / 2;
                    /**
                     * 判断是否重叠
                     */
                    if (dy > hh || dx > hw) {
                        overlap = false;
                    } else {
                        overlap = true;
                    }
                    if (overlap) {
                        break;
                    } else if (j == labelRects.size() - 1) {
                        overlap = false;
                    } else {
                        overlap = true;
                    }
                }

                if (!overlap) {
                    break;
                }
            }
            // If no slot was free, a second pass starts one step below the point and takes the
            // first slot not above the top padding, without an overlap test; if that slot passes
            // the bottom padding, the default box labelGap above the point is used instead.
            if (overlap) {
                for (int i = 1; i <= maxSearchSteps * 2; ++i) {
                    if (i < maxSearchSteps) {
                        labelOffset = -labelGap - (int) (i * labelHeight);
                    } else {
                        labelOffset = labelGap + (int) ((i - maxSearchSteps) * labelHeight);
                    }
                    if (labelOffset < 0) {
                        top = y - labelOffset;
                        bottom = y - labelOffset + labelHeight;
                    } else {
                        top = y - labelOffset - labelHeight;
                        bottom = y - labelOffset;
                    }

                    if (x < getPaddingLeft()) {
                        left = getPaddingLeft();
                        right = left + labelWidth;
                    } else if (x + labelWidth > getWidth() - getPaddingRight()) {
                        right = getWidth() - getPaddingRight();
                        left = right - labelWidth;
                    } else {
                        left = x;
                        right = x + labelWidth;
                    }

                    if (top < getPaddingTop() && i < maxSearchSteps) {
                        i = maxSearchSteps - 1;
                        continue;
                    } else if (bottom > getHeight() - getPaddingBottom()) {
                        labelOffset = labelGap;
                        top = y - labelOffset - labelHeight;
                        bottom = y - labelOffset;
                        left = x;
                        right = x + labelWidth;
                    }
                    retRect = new RectF(left, top, right, bottom);
                    break;
                }
            }
        }
        // Reached when no labels exist yet: the default box sits labelGap above the point and is
        // not clamped to the padding.
        if (retRect == null) {
            retRect = new RectF(left, top, right, bottom);
        }
        return retRect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int actionX = (int) event.getX();
        int actionY = (int) event.getY();

        // Only a press that starts on a label is consumed, so other gestures fall through to View.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressedIndex = hitLabelIndex(actionX, actionY);
                if (pressedIndex != -1) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                int hitIndex = hitLabelIndex(actionX, actionY);
                // The release must hit the same box as the press, and the key at that index
                // becomes the holder's selection, which drawLabels reads on the next draw.
                if (hitIndex != -1 && hitIndex == pressedIndex) {
                    if (labelKeys != null) {
                        holder.setSelectedChangeTime(labelKeys.get(hitIndex));
                    }
                    return true;
                }
                break;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Returns the index of the first box, in draw order, whose interior (edges excluded) contains
     * the point, or -1.
     */
    private int hitLabelIndex(int x, int y) {
        if (labelRects != null && labelRects.size() > 0) {
            for (int i = 0; i < labelRects.size(); ++i) {
                if (Math.abs(x - labelRects.get(i).centerX()) < labelRects.get(i).width() / 2
                        && Math.abs(y - labelRects.get(i).centerY()) < labelRects.get(i).height() / 2) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void drawAxisLabels(Canvas canvas) {
        // closePrice 0 is excluded because the percent divides by it.
        if (dataPoints == null || closePrice == 0) {
            return;
        }
        // Rows 0, 1 and 2 are the top, middle and bottom of the range. Example: closePrice 1000,
        // maxValue 1100, minValue 900 gives 1100, 1000 and 900, with 10.0% at the top and -10.0%
        // at the bottom; the middle row shows no percent.
        for (int i = 0; i < 3; ++i) {
            int value = maxValue - (maxValue - minValue) * i / 2;
            // Negative values get no label.
            if (value >= 0) {
                // Rows are spread over the height less one text height and 5 px, starting 2 px
                // down, so the bottom text stays inside the view.
                int y = (int) ((viewHeight - textPaint.getTextSize() - 5.0f) * i / 2.0f + 2.0f);
                String valueText = PriceFormatter.format(value, decimalDigits);
                // The percent is the absolute distance from closePrice with one decimal; the minus
                // sign is added only for the bottom row.
                String per = String.format("%.1f", 100.0f * Math.abs(value - closePrice) / closePrice);
                per = per + "%";
                if (i == 2) {
                    per = "-" + per;
                }
                //是否隐藏小数位
                if (hideDecimals == 0) {
                    // Drops the last decimalDigits + 1 characters, which for text such as 11.00
                    // leaves 11.
                    int length = valueText.length() - decimalDigits - 1;
                    valueText = valueText.substring(0, length);
                }

                if (i <= 0) {
                    textPaint.setColor(0xffef3939);
                } else if (i == 1) {
                    textPaint.setColor(midLabelColor);
                } else {
                    textPaint.setColor(0xff4ca927);
                }
                // draw left axis text
                textPaint.setTextAlign(Paint.Align.LEFT);
                textPaint.setStyle(Paint.Style.FILL);
                fontMetrics = textPaint.getFontMetrics();
                canvas.drawText(valueText, 2, y - fontMetrics.ascent, textPaint);

                if (i != 1) {
                    // draw right axis percent text
                    textPaint.setTextAlign(Paint.Align.RIGHT);
                    fontMetrics = textPaint.getFontMetrics();
                    canvas.drawText(per, viewWidth - 2, y - fontMetrics.ascent, textPaint);
                }
            }
        }
    }

    /**
     * Maps a value in 0..range to a y from viewHeight - 2 at the bottom up to 0; negative values
     * clamp to the bottom, and values at or past range clamp to 0. Example: viewHeight 202, range
     * 200, value 50 gives ret 50 and y 150.
     */
    private float valueToY(int value, int range) {
        if (value < 0) {
            value = 0;
        }
        float ret = value * (viewHeight - 2) * 1.0f / range;
        if ((viewHeight - 2 - ret) > 0) {
            return viewHeight - ret - 2;
        }
        return 0;
    }

    public void setClosePrice(int closePrice) {
        this.closePrice = closePrice;
    }

    void getMaxAndMinValue() {
        // Expects dataPoints, pointCount and closePrice to be set already; a closePrice of -1
        // means not ready.
        if (dataPoints == null || closePrice == -1) {
            return;
        }
        maxValue = Integer.MIN_VALUE;
        minValue = Integer.MAX_VALUE;

        for (int i = 0; i < pointCount; ++i) {
            if (dataPoints[i][1] > maxValue) {
                maxValue = dataPoints[i][1];
            }
            if (dataPoints[i][1] < minValue) {
                minValue = dataPoints[i][1];
            }
        }
        // The range is the larger distance of either extreme from closePrice, so the bounds come
        // out symmetric around closePrice.
        int range = Math.max(Math.abs(maxValue - closePrice), Math.abs(minValue - closePrice));
        // When every value is 0, the range falls back to 28.
        if (range == closePrice && maxValue == 0 && minValue == 0) {
            range = 28;
        }
        // Example: closePrice 1000 and values from 980 to 1030 give range 30, percentRange 6000 /
        // 1000 + 1 = 7, v = 7000 / 200 = 35, so the bounds are 965 and 1035; the + 1 keeps the
        // bounds from being narrower than the data.
        if (closePrice == 0) {
            maxValue = 2;
            minValue = 0;
        } else {
            int percentRange = range * 100 * 2 / closePrice + 1;
            int v = closePrice * percentRange / 200;
            maxValue = closePrice + v;
            minValue = closePrice - v;
        }
        // postInvalidate lets this method be called off the UI thread.
        postInvalidate();
    }

    /**
     * Only BLACK gets the dark-theme colors; every other look uses the white set.
     */
    final void initColors() {
        if (AppConfig2.getInstance().lookFace == LookFace.BLACK) {
            lineColor = getResources().getColor(R.color.minute_bg_line_color);
            midLabelColor = getResources().getColor(R.color.white);

            jjColor = getResources().getColor(R.color.minute_default_jj_color);
            xjColor = getResources().getColor(R.color.minute_default_xj_color);
        } else {
            lineColor = getResources().getColor(R.color.minute_bg_line_color_white);
            midLabelColor = getResources().getColor(R.color.black);

            jjColor = getResources().getColor(R.color.minute_white_jj_color);
            xjColor = getResources().getColor(R.color.minute_white_xj_color);
        }
    }
}
