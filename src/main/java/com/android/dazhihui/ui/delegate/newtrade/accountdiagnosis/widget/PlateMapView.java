/*
 * Draws a ring chart of proportions. A full background ring comes first, then one colored arc per
 * ProportionItem, sized as proportion × 360 degrees and laid clockwise from the top. A legend of
 * colored dots with "name:percent" lines is centered inside the ring. setData stores the list and
 * requests a redraw, and onDraw recomputes the geometry from the current size and padding on every
 * pass. Colors are chosen by index, so the sixth item and all later ones share one color.
 */
package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.model.ProportionItem;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;

public class PlateMapView extends View {
	
	private int spacing;
	private int ringBgColor;
	private int ringWidth;
	private int centerX;
	private int centerY;
	private int radius;
	private Paint paint;
	private int paddingLeft;
	private int paddingRight;
	private int paddingTop;
	private int paddingBottom;
	private int viewWidth;
	private int viewHeight;
	/**
	 * Each proportion is a numeric string holding a fraction of 1. It is scaled by 360 for the arc
	 * and formatted as a percent for the legend. The list is held by reference, as passed to
	 * setData.
	 */
	private ArrayList<ProportionItem> data;
	private int plateColor1;
	private int plateColor2;
	private int plateColor3;
	private int plateColor4;
	private int plateColor5;
	private int plateColor6;
	private int grayColor;
	private int textSize;
	private int dotRadius;
	private int itemGap;
	/**
	 * Allows at most one fraction digit. For example, 0.2 prints as 20% and 0.1234 as about 12.3%,
	 * with the exact symbol placement depending on the locale.
	 */
	private NumberFormat percentFormat;

	public PlateMapView(Context context) {
		super(context);
		paint = new Paint();
		initResources();
	}

	public PlateMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		initResources();
	}

	private void initResources() {
		percentFormat = NumberFormat.getPercentInstance();
		percentFormat.setMaximumFractionDigits(1);
		plateColor1 = getResources().getColor(R.color.plate_no1_color);
		plateColor2 = getResources().getColor(R.color.plate_no2_color);
		plateColor3 = getResources().getColor(R.color.plate_no3_color);
		plateColor4 = getResources().getColor(R.color.plate_no4_color);
		plateColor5 = getResources().getColor(R.color.plate_no5_color);
		plateColor6 = getResources().getColor(R.color.plate_no6_color);
		ringBgColor = getResources().getColor(R.color.plate_ring_bg_color);
		grayColor = getResources().getColor(R.color.captial_stock_gray);
		ringWidth = getResources().getDimensionPixelOffset(R.dimen.dip30);
		spacing = getResources().getDimensionPixelOffset(R.dimen.dip15);
		dotRadius = getResources().getDimensionPixelOffset(R.dimen.dip3);
		itemGap = getResources().getDimensionPixelOffset(R.dimen.dip5);
		textSize = getResources().getDimensionPixelSize(R.dimen.font_smallest);
	}
	
	/**
	 * 设置板块比例的数据
	 * @param data
	 */
	public void setData(ArrayList<ProportionItem> data) {
		this.data = data;
		invalidate();
	}
	
	/**
	 * Indexes 0–4 get their own colors. Index 5 and above all map to plateColor6, so arcs and dots
	 * past the sixth repeat that color.
	 */
	private int colorAt(int index){
		int color = 0;
		switch (index) {
		case 0:
			color = plateColor1;
			break;
		case 1:
			color = plateColor2;
			break;
		case 2:
			color = plateColor3;
			break;
		case 3:
			color = plateColor4;
			break;
		case 4:
			color = plateColor5;
			break;
		default:
			color = plateColor6;
			break;
		}
		return color;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getWidth() == 0) {
			return;
		}
		if (getWidth() != 0) {
			viewHeight = getHeight();
			viewWidth = getWidth();
			paddingLeft = getPaddingLeft();
			paddingRight = getPaddingRight();
			paddingTop = getPaddingTop();
			paddingBottom = getPaddingBottom();
			// The radius leaves room for ringWidth above and below. Example: height 200, no
			// padding and ringWidth 30 give radius 70 and centerY 200 − 30 − 70 = 100.
			radius = (viewHeight - paddingTop - paddingBottom - ringWidth * 2) / 2;
			centerX = (viewWidth - paddingLeft - paddingRight) / 2;
			centerY = viewHeight - paddingTop - paddingBottom - ringWidth - radius;
		}
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(ringBgColor);
		// The background ring and the segments share this oval, so the segments sit on the ring's
		// center line. They use the narrower spacing stroke instead of ringWidth.
		RectF plateRingOval = new RectF(centerX - radius, centerY - radius, centerX + radius,
				centerY + radius);
		canvas.drawArc(plateRingOval, 0, 360, false, paint);

		if (data != null && data.size() != 0) {
			paint.setStrokeWidth(spacing);
			// Rotating by −90 moves angle 0 from three o'clock to twelve o'clock. The canvas is
			// rotated back after the loop so the legend is drawn upright.
			canvas.rotate(-90.0f, centerX, centerY);
			float sweepAngle = 0;
			float currentAngle = 0;
			for (int i = 0; i < data.size(); i++) {
				// Example: proportions "0.5", "0.3" and "0.2" give sweeps of 180, 108 and 72
				// degrees, starting at 0, 180 and 288.
				sweepAngle = Functions.multiply(data.get(i).proportion, "360").floatValue();
				paint.setColor(colorAt(i));
				//每段多画1度,与下一段重叠
				canvas.drawArc(plateRingOval, currentAngle, sweepAngle + 1, false, paint);
				currentAngle += sweepAngle;
			}
			canvas.rotate(90.0f, centerX, centerY);
			canvas.save();
			canvas.restore();
		}

		drawLegend(canvas);
	}

	/**
	 * 绘制指示器
	 */
	private void drawLegend(Canvas canvas) {
		// Relies on centerX and centerY set earlier in onDraw, so it is only called from there.
		if (getWidth() == 0) {
			return;
		}
		if (data == null || data.size() == 0) {
			return;
		}
		paint.setStrokeWidth(getResources().getDimension(R.dimen.dip1));
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(textSize);
		
		// The row height comes from the first item's name. The width comes from a fixed sample
		// label, so the legend's left edge does not move with the data.
		String sampleText = data.get(0).typeName;
		int textHeight = DrawUtils.measureTextHeightWithSize(sampleText, textSize);
		sampleText = "工程建筑:20.0%";
		int textWidth = DrawUtils.measureTextWidthWithSize(sampleText, textSize);
		//居中后,左上角点的yValue
		int yValue = centerY - (textHeight * data.size() +itemGap * (data.size() - 1)) / 2;
		//dot的默认中心点的y值
		int dotCenterY = yValue + textHeight / 2;
		// Shifts the legend left of center by a dot diameter, one gap and a third of the sample
		// label's width.
		int xValue = centerX - dotRadius * 2 - itemGap -textWidth/3;
		for (int i = 0; i < data.size(); i++) {
			paint.setColor(colorAt(i));
			//dot starting center point
			canvas.drawCircle(xValue + dotRadius, dotCenterY, dotRadius, paint);
			paint.setColor(grayColor);
			// The proportion string is parsed as a BigDecimal, so a non-numeric value throws
			// NumberFormatException. For example, "0.25" shows as "name:25%".
			String nameText = data.get(i).typeName  + ":" +percentFormat.format(new BigDecimal(data.get(i).proportion).floatValue());
			canvas.drawText(nameText, xValue + dotRadius + dotRadius + itemGap, dotCenterY + textHeight
					/ 2, paint);
			// Each row moves down by textHeight + itemGap, the same step used to center the block.
			dotCenterY += itemGap + textHeight;
		}
	}
	
}
