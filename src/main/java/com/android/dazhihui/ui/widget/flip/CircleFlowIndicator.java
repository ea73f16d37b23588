/*
 * Draws one dot per page of a ViewFlow, with a filled dot for the current page that slides between
 * dots as the flow scrolls. The flow calls setViewFlow when it is attached and onSwitched on each
 * scroll step. getCount asks the flow for its page count, which drives both onMeasure and onDraw.
 * Nothing is drawn for fewer than two pages.
 */
package com.android.dazhihui.ui.widget.flip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewFlow 下方的圆点页码: 每页一个圆点, 当前页的圆点实心高亮。
 * ViewFlow.setFlowIndicator 把自己交给它, 翻页时调用 onSwitched。
 */
public class CircleFlowIndicator extends View {

	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private ViewFlow viewFlow;
	private int currentPosition = 0;
	// 当前页滑开的比例 (-1..1), 实心圆点随之移动
	private float offsetPercent = 0f;

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The default radius is 3 dp in pixels, e.g. 9 px at density 3.
		radius = 3 * context.getResources().getDisplayMetrics().density;
		activePaint.setStyle(Paint.Style.FILL);
		activePaint.setColor(0xFFFFFFFF);
		inactivePaint.setStyle(Paint.Style.FILL);
		inactivePaint.setColor(0x66FFFFFF);
	}

	public void setViewFlow(ViewFlow flow) {
		viewFlow = flow;
		currentPosition = 0;
		offsetPercent = 0f;
		requestLayout();
		invalidate();
	}

	public void setFillColor(int color) {
		activePaint.setColor(color);
		invalidate();
	}

	public void setStrokeColor(int color) {
		inactivePaint.setColor(color);
		invalidate();
	}

	public void setRadius(float radius) {
		this.radius = radius;
		requestLayout();
		invalidate();
	}

	/** Called by the flow while it moves: the page it shows and how far (-1..1) it is slid off. */
	public void onSwitched(int position, float percent) {
		currentPosition = position;
		offsetPercent = percent;
		invalidate();
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	private int getCount() {
		return viewFlow != null ? viewFlow.getViewsCount() : 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		// 只有一页时不显示页码
		if (count < 2) {
			return;
		}
		// Dot centers are four radii apart, so each gap between dots is one diameter wide.
		float gap = radius * 4;
		float total = gap * (count - 1);
		// Centers the row in the content area: with width 100, no padding, radius 3 and three
		// pages, total is 24 and the first center is at 38.
		float left = (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2 + getPaddingLeft();
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * gap, cy, radius, inactivePaint);
		}
		// Wraps any position, negatives included, into 0..count-1; e.g. -1 with four pages gives
		// 3.
		int pos = ((currentPosition % count) + count) % count;
		// The filled dot shifts by offsetPercent of a gap, e.g. page 1 half slid forward sits at
		// left plus 1.5 gaps.
		float cx = left + (pos + offsetPercent) * gap;
		canvas.drawCircle(cx, cy, radius, activePaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// The wanted size is the row width plus padding and one dot's height, truncated and then
		// given one extra pixel; resolveSize fits it to the parent's spec.
		int wantW = (int) (getPaddingLeft() + getPaddingRight() + radius * 2 + radius * 4 * Math.max(0, count - 1)) + 1;
		int wantH = (int) (getPaddingTop() + getPaddingBottom() + radius * 2) + 1;
		setMeasuredDimension(resolveSize(wantW, widthMeasureSpec), resolveSize(wantH, heightMeasureSpec));
	}
}
