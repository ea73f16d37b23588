/*
 * Draws a risk gauge: a 280-degree gradient ring open at the bottom, scale labels and two fans of
 * tick dots placed by scaleValues, and a pointer whose angle comes from myPosition, with the level
 * name and score written in the middle. Callers set scaleValues and scaleLabels directly, then
 * call setMyLevel and setMyScore, and setAnimator sweeps myPosition up to the target so each frame
 * redraws the pointer. Geometry is worked out on the first draw with a non-zero width, and the
 * rotations in onDraw cancel out so drawLevelText starts from an upright canvas.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.DrawUtils;

import java.math.BigDecimal;

public class RiskLevelView extends View {

    /** 结果 */
    String myLevel;

    /** 分数 */
    private String myScore;
    private Paint paint = new Paint();

    /** 当前风险中的位置百分比（此值用于指针移动动画中[0-100]） */
    float myPosition;
    /**
     * Radius to the middle of the ring's stroke, in pixels, fixed at the first sized draw.
     */
    private int radius;
    private int dotRadius;
    private int innerDotColor;
    private Path arrowPath;
    /** 圆环宽度 */
    private int ringWidth;

    /** 指针圆头半径 */
    private int arrowSize;

    /** 指针长度 */
    private int arrowOffset;

    /** 视图宽度 */
    private int viewWidth;
    private int viewHeight;

    /** 圆心坐标 */
    private int centerX;
    private int centerY;

    private int arrowColor;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;

    /** 刻度线圆的半径 */
    private int tickRadius;

    /** 刻度颜色 */
    private int scaleColor;
    private int scaleTextColor;
    private int blueColor;
    private int redColor;
    private int whiteColor;

    /**
     * Ring gradient colours for its start, middle and end; the first and last also fill the two
     * end caps.
     */
    private int outerRingLeft;
    private int outerRingMiddle;
    private int outerRingRight;

    /** 定义刻度值和文字之间的间隔(dip) */
    private int textMargin;
    private ValueAnimator animator;

    /** 刻度值 */
    float[] scaleValues;
    /** The place (0-100) of the client's level on the scale: where the pointer goes. */
    float currentPosition;

    /** 刻度文字大小 */
    private int scaleFontSize;
    private int levelTextSize;
    private int smallTextSize;

    /** 刻度文字 */
    String[] scaleLabels;
    public RiskLevelView(Context context) {
        super(context);
        init();
    }

    public RiskLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        arrowPath = new Path();

        ringWidth = getResources().getDimensionPixelOffset(R.dimen.dip15);
        arrowSize = getResources().getDimensionPixelOffset(R.dimen.dip5);
        blueColor = getResources().getColor(R.color.bule_color);
        redColor = getResources().getColor(R.color.red);
        whiteColor = getResources().getColor(R.color.white);
        scaleColor = getResources().getColor(R.color.scale_color);
        scaleTextColor = getResources().getColor(R.color.scale_text_color);
        outerRingLeft = getResources().getColor(R.color.outer_ring_left);
        outerRingMiddle = getResources().getColor(R.color.outer_ring_middle);
        outerRingRight = getResources().getColor(R.color.outer_ring_right);
        tickRadius = getResources().getDimensionPixelOffset(R.dimen.dip1);
        textMargin = getResources().getDimensionPixelOffset(R.dimen.dip6);
        arrowColor = getResources().getColor(R.color.level_view_arrow);
        arrowOffset = getResources().getDimensionPixelOffset(R.dimen.dip18);
        dotRadius = getResources().getDimensionPixelOffset(R.dimen.dip2);
        innerDotColor = getResources().getColor(R.color.level_view_bg);
        scaleFontSize = getResources().getDimensionPixelSize(R.dimen.font_smaller);
        levelTextSize = getResources().getDimensionPixelSize(R.dimen.font_28sp);
        smallTextSize = getResources().getDimensionPixelSize(R.dimen.font_smaller);
    }

    public void setMyLevel(String myLevel) {
        this.myLevel = myLevel;
        invalidate();
    }

    public void setMyScore(String myScore) {
        this.myScore = myScore;
        invalidate();
    }

    private void setMyPostion(float myPostion) {
        this.myPosition = myPostion;
        invalidate();
    }

    /**
     * Animates myPosition from 0 to endPosition over 1000 ms; each frame's value goes through
     * BigDecimal from its string form and redraws through setMyPostion.
     */
    void setAnimator(float endPosition) {
        animator = ValueAnimator.ofFloat(0, endPosition);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setMyPostion(new BigDecimal(animator.getAnimatedValue().toString()).floatValue());
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before layout gives a width nothing can be measured, and drawLevelText returns at once
        // as well.
        if (getWidth() == 0) {
            drawLevelText(canvas);
            return;
        }

        // viewWidth stays non-zero afterwards, so these values are computed on the first sized
        // draw only.
        if (viewWidth == 0) {
            viewHeight = getHeight();
            viewWidth = getWidth();

            paddingLeft = getPaddingLeft();
            paddingRight = getPaddingRight();
            paddingTop = getPaddingTop();
            paddingBottom = getPaddingBottom();

            //以可用宽、高中较小的一边计算半径
            if (viewHeight - paddingTop - paddingBottom <= viewWidth - paddingLeft - paddingRight) {
                // Example: 400 by 300 px with no padding and ringWidth 30 gives radius (300 - 60)
                // / 2 = 120, centerX 200 and centerY 300 - 120 = 180.
                radius = ((viewHeight - paddingTop - paddingBottom - 2 * ringWidth) / 2);
            } else {
                radius = ((viewWidth - paddingLeft - paddingRight - 2 * ringWidth) / 2);
            }

            centerX = paddingLeft + (viewWidth - paddingLeft - paddingRight) / 2;
            centerY = viewHeight - paddingBottom - radius;
        }

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        //坐标辅助圆圈粗细
        paint.setStrokeWidth(ringWidth);

        RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // Turning 50 degrees puts the 80-degree arc from 0 at 50 to 130 degrees, centred straight
        // down; drawn with alpha 0 it leaves that stretch open, and the 280-degree arc from 80
        // fills the rest.
        canvas.rotate(50f, centerX, centerY);
        paint.setAlpha(0);
        canvas.drawArc(oval, 0, 80, false, paint);
        paint.setAlpha(255);
        // Gradient stops are fractions of a full turn: 0.223 × 360 ≈ 80 degrees, where the visible
        // arc starts, so the left colour begins at the ring's open end and the right colour
        // reaches its other end.
        paint.setShader(new SweepGradient(centerX, centerY, new int[]{outerRingLeft, outerRingMiddle, outerRingRight}, new float[]{0.223f, 0.8f, 1f}));
        canvas.drawArc(oval, 80, 280, false, paint);
        paint.setShader(null);
        canvas.rotate(-50f, centerX, centerY);

        // -140 degrees from straight up is the ring's left end; a further -80 (net -220, the same
        // as +140) reaches the right end, and the last -140 completes a full turn back to upright.
        canvas.rotate(-140f, centerX, centerY);

        //圆环两端的圆头
        paint.setStrokeWidth(getResources().getDimension(R.dimen.dip1));
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(outerRingLeft);
        canvas.drawCircle(centerX, centerY - radius, ringWidth / 2, paint);
        canvas.rotate(-80f, centerX, centerY);
        paint.setColor(outerRingRight);
        canvas.drawCircle(centerX, centerY - radius, ringWidth / 2, paint);
        canvas.rotate(-140f, centerX, centerY);

        canvas.save();
        canvas.restore();

        // Past this point scaleValues is read, so it must be non-null and no longer than
        // scaleLabels.
        if (scaleLabels == null || scaleLabels.length == 0) {
            drawLevelText(canvas);
            return;
        }

        //刻度文字高度
        int textHeight = DrawUtils.measureTextHeight("100", scaleFontSize);
        // 2.8 degrees per scale unit, mapping 0-100 onto the 280-degree ring.
        float angleRange = Functions.divide("280", "100").floatValue();

        paint.setTextSize(scaleFontSize);
        paint.setColor(scaleTextColor);

        float cumulativeAngle = 0f;
        canvas.rotate(-140f, centerX, centerY);
        // Each step turns by the gap from the previous value, so label i lands at -140 + 2.8 ×
        // scaleValues[i]: a value of 50 sits straight up and 100 at +140.
        for (int i = 0; i < scaleValues.length; i++) {

            if (i == scaleValues.length - 1) {
                // The turns made in the loop add up to 2.8 times the last value, which the two
                // rotations after the loop undo.
                cumulativeAngle = Functions.multiply(String.valueOf(angleRange), "" + scaleValues[i]).floatValue();
            }

            if (i == 0) {
                canvas.rotate(Functions.multiply(String.valueOf(angleRange), "" + scaleValues[i]).floatValue(), centerX, centerY);
            } else {
                canvas.rotate(Functions.multiply(String.valueOf(angleRange), "" + (scaleValues[i] - scaleValues[i - 1])).floatValue(), centerX, centerY);
            }
            paint.setTextAlign(Paint.Align.CENTER);
            // The baseline sits inside the ring: half a stroke in from its centre line, plus
            // textMargin, plus the label height.
            canvas.drawText(scaleLabels[i], centerX, centerY - radius + ringWidth / 2 + textMargin + textHeight, paint);
        }
        canvas.rotate(140f, centerX, centerY);
        canvas.rotate(-cumulativeAngle, centerX, centerY);

        //绘制细刻度线
        paint.setColor(scaleColor);
        canvas.drawCircle(centerX, centerY - radius + ringWidth / 2 + textHeight + textMargin * 2 + tickRadius,
                tickRadius, paint);
        // j runs over 28 values, 0 to 135, so 28 turns of -5 degrees plus the first dot make 29
        // dots from 0 to -140 degrees.
        for (int j = 0; j < 140; j = j + 5) {
            canvas.rotate(-5f, centerX, centerY);
            canvas.drawCircle(centerX, centerY - radius + ringWidth / 2 + textHeight + textMargin * 2 + tickRadius,
                    tickRadius, paint);
        }

        // The ticks on the other side are drawn the same way, from +5 round to +140.
        canvas.rotate(140f, centerX, centerY);
        for (int k = 0; k < 140; k = k + 5) {
            canvas.rotate(5f, centerX, centerY);
            canvas.drawCircle(centerX, centerY - radius + ringWidth / 2 + textHeight + textMargin * 2 + tickRadius,
                    tickRadius, paint);
        }
        canvas.rotate(-140f, centerX, centerY);

        canvas.save();
        canvas.restore();

        //画结果
        drawLevelText(canvas);
    }

    private void drawLevelText(Canvas canvas) {
        // A call before onDraw has measured the view draws nothing.
        if (getWidth() == 0 || viewWidth == 0)
            return;

        paint.setTextSize(smallTextSize);
        paint.setColor(whiteColor);

        int levelTextHeight = DrawUtils.measureTextHeight(myLevel, levelTextSize);

        if (myLevel != null && myLevel.length() > 0) {
            canvas.drawText("测评结果", (centerX), (centerY - levelTextHeight / 2 - textMargin), paint);

            /*定义文字大小以及用于计算文字大小范围的数据*/
            /*递减文字大小直到宽度放得下*/
            levelTextSize = getResources().getDimensionPixelSize(R.dimen.font_28sp);
            // Room left inside the pointer: the radius minus half the ring, the label height,
            // three margins, two tick radii and the pointer's length and head size.
            int radiusMax = radius - ringWidth / 2 - DrawUtils.measureTextHeight("100", scaleFontSize) - textMargin * 3
                    - 2 * tickRadius - arrowOffset - arrowSize;

            // Example: a radiusMax of 60 allows level text up to 119 px wide, since the loop keeps
            // shrinking while the width is 120 or more.
            int levelTextWidthMax = radiusMax * 2;

            // Shrinks the font one pixel at a time until the text fits, stopping at one pixel if
            // it never does.
            while (levelTextSize > 1 && levelTextWidthMax <= DrawUtils.measureTextWidthWithSize(myLevel, levelTextSize)) {
                levelTextSize--;
            }
            paint.setTextSize(levelTextSize);

            levelTextHeight = DrawUtils.measureTextHeight(myLevel, levelTextSize);
            canvas.drawText(myLevel, (centerX), (centerY + levelTextHeight / 2), paint);
        }

        // The score line goes one margin below the level text, placed using the level text's
        // height.
        if (myScore != null && myScore.length() > 0) {
            paint.setTextSize(smallTextSize);
            int scoreTextHeight = DrawUtils.measureTextHeight(myLevel, smallTextSize);
            canvas.drawText("测评分数：" + myScore, (centerX), (centerY + levelTextHeight / 2 + scoreTextHeight + textMargin), paint);

        }

        if (scaleLabels == null || scaleLabels.length == 0)
            return;

        int textHeight = DrawUtils.measureTextHeight("100", scaleFontSize);

        //指针箭头处的角度
        int arrowAngle = (int) Functions.multiply(Functions.divide("" + myPosition, "100").toString(), "280").floatValue() - 140;

        paint.setColor(arrowColor);

        // arrowAngle is myPosition / 100 × 280 - 140, cut to whole degrees: 0 points at the left
        // end, 50 straight up and 75 at +70.
        canvas.rotate(arrowAngle, centerX, centerY);


        //指针圆头圆心的纵坐标
        int y = centerY - radius + ringWidth / 2 + textHeight + textMargin * 3 + 2 * tickRadius + arrowOffset - arrowSize;

        // The head circle's centre lies arrowOffset - arrowSize below the triangle's tip, and the
        // tip lies one margin inside the tick dots' inner edge.
        canvas.drawCircle(centerX, y, arrowSize, paint);

        // The triangle's base spans the head's full width on its centre line and the tip points
        // out toward the scale, so head and triangle form one pointer.
        arrowPath.moveTo(centerX -arrowSize, centerY - radius + ringWidth / 2 + textHeight + textMargin * 3 + 2 * tickRadius + arrowOffset - arrowSize);
        arrowPath.lineTo(centerX, centerY - radius + ringWidth / 2 + textHeight + textMargin * 3 + 2 * tickRadius);
        arrowPath.lineTo(centerX +arrowSize, centerY - radius + ringWidth / 2 + textHeight + textMargin * 3 + 2 * tickRadius + arrowOffset - arrowSize);
        arrowPath.lineTo(centerX -arrowSize, centerY - radius + ringWidth / 2 + textHeight + textMargin * 3 + 2 * tickRadius + arrowOffset - arrowSize);
        canvas.drawPath(arrowPath, paint);

        paint.setColor(innerDotColor);
        canvas.drawCircle(centerX, y, dotRadius, paint);

        canvas.rotate(-arrowAngle, centerX, centerY);
    }

}
