/*
 * Draws crosshair lines over the holder KlineView's chart at the selected bar. A vertical line
 * passes through the bar's centre, both in the main chart and in the params area below the middle
 * layout. A horizontal line marks that bar's close. All geometry and data come from the holder, so
 * setHolder must be called before the first draw.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge.kline_widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;

public class KlineMoveLineView extends View {

	protected Paint paint;
	private KlineView holder;

	/**
	 * Height reserved above the chart. The vertical line starts here, and this height is added to
	 * the top padding for price mapping.
	 */
	private int averageViewHeight;

	// bottomOffset：最低值到view底部的距离
	private int topOffset;
	private int bottomOffset;
	/**
	 * Gap left between the end of the horizontal line and the view's right edge.
	 */
	private int rightDistance;

	public KlineMoveLineView(Context context) {
		super(context);
		this.initPaint();
	}

	public KlineMoveLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initPaint();
	}

	public KlineMoveLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initPaint();
	}

	private void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xffffffff);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(2.0f);

		averageViewHeight = getResources().getDimensionPixelSize(R.dimen.dip20);
		topOffset = getResources().getDimensionPixelSize(R.dimen.dip5);
		bottomOffset = topOffset;
		rightDistance = getResources().getDimensionPixelSize(R.dimen.dip80);

		setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.save();
		paint.setColor(holder.getMoveLineColor());

		StockVo stockVo = holder.getDataModel();

		int[][] kLineData = stockVo.getKData();

		int kLineOffset = stockVo.getKLineOffset();
		int screenIndex = holder.getScreenIndex();
		int width = holder.getKLineWidth();
		long[][] avgPrice = holder.getAvgPrice();
		int paddingLeft = this.getPaddingLeft();
		int padding = this.getPaddingTop() + averageViewHeight;
		int paddingBottom = this.getPaddingBottom() + bottomOffset;
		long max = holder.getKLineViewMaxValue();
		long min = holder.getKLineViewMinValue();
		// Usable plot height between the top padding and the bottom padding plus offset.
		int result = holder.getKLineViewHeight() - padding - paddingBottom;

		if (screenIndex == -1 || avgPrice == null || kLineData == null) {
			canvas.restore();
			return;
		}

		// 竖线
		final float x = paddingLeft + screenIndex * width + width / 2;
		// 上半截的竖线
		canvas.drawLine(x, averageViewHeight, x, holder.getKLineViewHeight(), paint);
		// 下半截的竖线
		final int y1 = holder.getKLineViewHeight() + holder.getMiddleLayoutHeight();
		// The lower segment starts below the chart and middle layout and spans the params view's
		// height. The x value above uses integer width/2 to centre on the bar.
		canvas.drawLine(x, y1, x, y1 + holder.getParamsViewHeight(), paint);

		// 横线
		int index;
		// Applies the same offset and clamp as KlineDetailView, so both views describe the same
		// bar.
		index = screenIndex + kLineOffset;
		if (index > avgPrice.length - 1) {
			index = avgPrice.length - 1;
		}
		if (index < 0 || index >= kLineData.length) {
			canvas.restore();
			return;
		}
		long value;
		int y;
		value = kLineData[index][4] - min;
		// Maps the close linearly so that max lands at padding and min at result-1 below it. For
		// example, with result 101, max 200, min 100 and close 150, the line sits at padding+50.
		y = (int) ((result - 1) - value * (result - 1) / (max - min)) + padding;
		canvas.drawLine(paddingLeft + 1, y, getWidth() - rightDistance - 1, y, paint);
		canvas.restore();
	}

	public void setHolder(KlineView holder) {
		this.holder = holder;
	}

	public void setAverageViewHeight(int averageViewHeight) {
		this.averageViewHeight = averageViewHeight;
	}

	public void setRightDistance(int rightDistance) {
		this.rightDistance = rightDistance;
	}

}
