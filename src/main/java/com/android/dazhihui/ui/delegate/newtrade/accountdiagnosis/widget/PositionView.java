/*
 * Draws a gauge for the position ratio. It shows a 280-degree ring, blue then red, open at the
 * bottom, with tick marks labeled 0%, 25%, 50%, 75% and 100%. A caption and the ratio as a whole
 * percent sit at the center, and a red needle is turned to the value. setMyPostion takes a
 * fraction, where 0 to 1 spans the whole ring, and redraws. The ring geometry is measured on the
 * first draw with a nonzero width and then kept in fields.
 */
package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.util.DrawUtils;

import java.text.NumberFormat;

public class PositionView extends View {

	private int arcRadius;
	private int strokeWidth;
	private int centerX;
	private int centerY;
	private Paint paint;
	private int paddingLeft;
	private int paddingRight;
	private int paddingTop;
	private int paddingBottom;
	private int viewWidth;
	private int viewHeight;
	private int blueColor;
	private int redColor;
	/**
	 * A fraction: for example, 0.6 shows as "60%" and turns the needle 0.6 × 280 − 140 = 28
	 * degrees clockwise from the top. Values outside 0–1 point past the ends of the ring.
	 */
	private float position;
	private int pointerRadius;
	private Path pointerPath;
	private int labelTextSize;
	private int valueTextSize;
	private int labelColor;
	private int scaleColor;
	private int tickLength;
	private int tickGap;
	private int tickTextSize;
	private int tickTextColor;

	public PositionView(Context context) {
		super(context);
		paint = new Paint();
		initResources();

	}

	public PositionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		initResources();
	}

	private void initResources() {
		pointerPath = new Path();
		strokeWidth = getResources().getDimensionPixelOffset(R.dimen.dip15);
		pointerRadius = getResources().getDimensionPixelOffset(R.dimen.dip2);
		blueColor = getResources().getColor(R.color.position_diagosis_ring_blue);
		redColor = getResources().getColor(R.color.position_diagosis_ring_red);
		labelColor = getResources().getColor(R.color.captial_stock_gray);
		scaleColor = getResources().getColor(R.color.position_diagosis_scale_color);
		tickTextColor = getResources().getColor(R.color.captial_stock_gray);
		tickLength = getResources().getDimensionPixelOffset(R.dimen.dip8);
		tickGap = getResources().getDimensionPixelOffset(R.dimen.dip2);
		tickTextSize = getResources().getDimensionPixelSize(R.dimen.font_smaller);
		valueTextSize = getResources().getDimensionPixelSize(R.dimen.font_28sp);
		labelTextSize = getResources().getDimensionPixelSize(R.dimen.font_smaller);
		
	}

	/**
	 * 设置我的仓位百分比
	 */
	public void setMyPostion(float position) {
		this.position = position;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getWidth() == 0) {
			return;
		}
		// Geometry is measured only on the first draw. Later changes to size or padding keep the
		// first values.
		if (viewWidth == 0) {
			viewHeight = getHeight();
			viewWidth = getWidth();
			paddingLeft = getPaddingLeft();
			paddingRight = getPaddingRight();
			paddingTop = getPaddingTop();
			paddingBottom = getPaddingBottom();
			// Example: height 200, no padding and strokeWidth 15 give arcRadius (int)(170 / 1.8) =
			// 94 and centerY 106, so the circle's lowest point reaches the bottom edge.
			arcRadius = (int) ((viewHeight - paddingTop - paddingBottom - strokeWidth * 2) / 1.8);
			centerX = (viewWidth - paddingLeft - paddingRight) / 2;
			centerY = viewHeight - paddingTop - paddingBottom - arcRadius;
		}

		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		RectF plateRingOval = new RectF(centerX - arcRadius, centerY - arcRadius, centerX
				+ arcRadius, centerY + arcRadius);
		//ring start
		canvas.rotate(50f, centerX, centerY);
		// With the canvas turned by 50 degrees, these 80 degrees are centered on six o'clock and
		// drawn fully transparent, leaving the gauge's opening empty.
		paint.setAlpha(0);
		canvas.drawArc(plateRingOval, 0, 80, false, paint);
		paint.setAlpha(255);
		paint.setColor(blueColor);
		// Blue spans 80–292 and red 290–360 in the rotated frame, overlapping by 2 degrees.
		// Together they cover the 280 degrees that the needle's range maps onto.
		canvas.drawArc(plateRingOval, 80, 212, false, paint);
		paint.setColor(redColor);
		canvas.drawArc(plateRingOval, 290, 70, false, paint);
		canvas.rotate(-50f, centerX, centerY);
		canvas.save();
		canvas.restore();
		//ring end
		paint.setStrokeWidth(getResources().getDimension(R.dimen.dip1));
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(scaleColor);
		paint.setTextSize(tickTextSize);
		// Each tick is drawn at the top of the current frame after a further counterclockwise
		// turn. Cumulative turns of −70, −140, −220, −290 and −360 place 25%, 0%, 100%, 75% and
		// 50%, and the total of −360 leaves the canvas upright again for the needle.
		canvas.rotate(-70f, centerX, centerY);
		//圆环内边缘的y值
		int blueCircleY = centerY - arcRadius + strokeWidth / 2;
		canvas.drawLine(centerX, blueCircleY + tickGap, centerX, blueCircleY + tickGap + tickLength, paint);
		paint.setColor(tickTextColor);
		String textAssist = "25%";
		int textHight = DrawUtils.measureTextHeightWithSize(textAssist, tickTextSize);
		canvas.drawText(textAssist, centerX, blueCircleY + tickGap * 2 + tickLength + textHight, paint);
		canvas.rotate(-70f, centerX, centerY);
		canvas.drawLine(centerX, blueCircleY + tickGap, centerX, blueCircleY + tickGap + tickLength, paint);
		paint.setColor(tickTextColor);
		canvas.drawText("0%", centerX, blueCircleY + tickGap * 2 + tickLength + textHight, paint);
		
		paint.setColor(blueColor);
		// Filled circles with half the stroke width round off the ring's ends: blue at the 0% end
		// and red at the 100% end.
		canvas.drawCircle(centerX, centerY - arcRadius, strokeWidth / 2, paint);
		paint.setColor(scaleColor);
		canvas.rotate(-80f, centerX, centerY);
		canvas.drawLine(centerX, blueCircleY + tickGap, centerX, blueCircleY + tickGap + tickLength, paint);
		paint.setColor(tickTextColor);
		canvas.drawText("100%", centerX, blueCircleY + tickGap * 2 + tickLength + textHight, paint);
		paint.setColor(redColor);

		canvas.drawCircle(centerX, centerY - arcRadius, strokeWidth / 2, paint);
		paint.setColor(scaleColor);
		canvas.rotate(-70f, centerX, centerY);
		canvas.drawLine(centerX, blueCircleY + tickGap, centerX, blueCircleY + tickGap + tickLength, paint);
		paint.setColor(tickTextColor);
		canvas.drawText("75%", centerX, blueCircleY + tickGap * 2 + tickLength + textHight, paint);
		
		paint.setColor(scaleColor);
		canvas.rotate(-70f, centerX, centerY);
		canvas.drawLine(centerX, blueCircleY + tickGap, centerX, blueCircleY + tickGap + tickLength, paint);
		paint.setColor(tickTextColor);
		canvas.drawText("50%", centerX, blueCircleY + tickGap * 2 + tickLength + textHight, paint);
		canvas.save();
		canvas.restore();
		if (getWidth() == 0 || viewWidth == 0) {
			return;
		}
		DrawUtils.measureTextHeightWithSize(textAssist, tickTextSize);
		paint.setTextSize(labelTextSize);
		paint.setColor(labelColor);
		String labelText = "我的仓位";
		int labelHeight = DrawUtils.measureTextHeightWithSize(labelText, labelTextSize);
		// The caption goes just below the center, and the value is drawn just above it.
		canvas.drawText(labelText, centerX, centerY + labelHeight + tickGap, paint);
		paint.setTextSize(valueTextSize);
		// Rounds to a whole percent; for example, 0.456 shows as 46%.
		NumberFormat percentFormat = NumberFormat.getPercentInstance();
		percentFormat.setMaximumFractionDigits(0);
		DrawUtils.measureTextHeightWithSize(percentFormat.format(position), valueTextSize);
		canvas.drawText(percentFormat.format(position), centerX, centerY - tickGap, paint);
		
		// Maps 0 to −140 (the 0% tick), 0.5 to 0 (the top, 50%) and 1 to 140 (the 100% tick). The
		// int cast truncates: 0.333 gives (int) 93.24 − 140 = −47.
		final int degrees = (int) (position * 280) - 140;
		paint.setColor(redColor);
		// 设置旋转中心
		canvas.rotate(degrees, centerX, centerY);
		paint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.dip3));
		canvas.drawCircle(centerX, centerY, pointerRadius, paint);
		
		// A thin triangle whose base is 2 × pointerRadius wide across the center and whose tip is
		// at the inner end of the ticks. It is built pointing up in the rotated frame.
		pointerPath.reset();
		pointerPath.moveTo(centerX - pointerRadius, centerY);
		pointerPath.lineTo(centerX, blueCircleY + tickGap);
		pointerPath.lineTo(centerX + pointerRadius, centerY);
		pointerPath.lineTo(centerX - pointerRadius, centerY);
		canvas.drawPath(pointerPath, paint);
		//恢复画板初始位置
		canvas.rotate(-degrees, centerX, centerY);
	}

}
