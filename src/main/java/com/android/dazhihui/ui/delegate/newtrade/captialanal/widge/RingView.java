/*
 * Draws a progress ring centred in the view with a label in its middle. setData stores a fraction
 * and triggers a redraw; onDraw turns it into a sweep angle, paints the covered arc in ringColor
 * and the rest in defaultColor, then writes the value as a whole-number percent or, when
 * usePercent is false, as rounded days.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class RingView extends View {
	private int ringColor, defaultColor, ringDiameter, ringStrokeWidth;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float percent = 0.0f;
	private boolean usePercent = true;

	public RingView(Context context) {
		super(context);
		init();
	}

	public RingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		this.ringColor = getResources().getColor(R.color.captial_stock_blue);
		this.defaultColor = getResources().getColor(
				R.color.captial_stock_ring_default);
		this.ringDiameter = getResources().getDimensionPixelOffset(
				R.dimen.dip60);
		this.ringStrokeWidth = getResources().getDimensionPixelOffset(
				R.dimen.dip8);
	}

	public void setData(float percent) {
		this.percent = percent;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until the view has been laid out with a width.
		if (getWidth() == 0) {
			return;
		}
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringStrokeWidth);

		paint.setColor(ringColor);
		float sweepAngle1;
		float sweepAngle2;
		if (percent == 0) {
			sweepAngle1 = 0;
			sweepAngle2 = 360 - sweepAngle1;
		} else {
			// The fraction goes through its string form and is multiplied by 360, so 0.25 gives a
			// 90 degree covered arc and a 270 degree remainder.
			sweepAngle1 = Functions.multiply(percent + "", "360")
					.floatValue();
			sweepAngle2 = 360 - sweepAngle1;
		}
		RectF oval2 = new RectF((this.getWidth() - ringDiameter) / 2,
				(this.getHeight() - ringDiameter) / 2,
				(this.getWidth() - ringDiameter) / 2 + ringDiameter,
				(this.getHeight() - ringDiameter) / 2 + ringDiameter);
		// Rotating by -90 about the centre moves Canvas angle 0 from three o'clock to twelve
		// o'clock, so both arcs run clockwise from the top; the rotation is undone before the text
		// so the label stays upright.
		canvas.rotate(-90, this.getWidth() / 2, this.getHeight() / 2);
		canvas.drawArc(oval2, 0, sweepAngle1, false, paint);
		if (sweepAngle1 < 360) {
			paint.setColor(defaultColor);
			canvas.drawArc(oval2, sweepAngle1, sweepAngle2, false, paint);
		}
		canvas.rotate(90, this.getWidth() / 2, this.getHeight() / 2);
		canvas.save();
		canvas.restore();

		paint.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.font_medium));
		paint.setStrokeWidth(getResources().getDimension(R.dimen.dip1));
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(ringColor);
		paint.setTextAlign(Paint.Align.CENTER);
		// With no fraction digits 0.25 formats as 25 percent and 0.126 rounds to 13 percent, in
		// the default locale's percent style.
		NumberFormat format = NumberFormat.getPercentInstance();
		format.setMaximumFractionDigits(0);
		String hintStr;
		if (usePercent) {
			hintStr = format.format(percent);
		}else {
			BigDecimal bDecimal = new BigDecimal(percent);
			hintStr = bDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).toString() + "天";
		}
		int height = DrawUtils.measureTextHeight(hintStr, getResources()
				.getDimensionPixelSize(R.dimen.font_medium));
		canvas.drawText(hintStr, getWidth() / 2, getHeight() / 2 + height / 2,
				paint);

	}
}
