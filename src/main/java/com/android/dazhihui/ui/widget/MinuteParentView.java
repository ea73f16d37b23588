/*
 * A LinearLayout that, after drawing itself, overlays a red vertical cursor line and a horizontal
 * line across the middle. The cursor's x is scaled from minuteIndex over 241 steps of chartWidth,
 * which onSizeChanged sets to the view's width. When shifted is true, both lines move right by
 * offset.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.android.dazhihui.util.DrawUtils;

public class MinuteParentView extends LinearLayout
{
	private int width, height;
	/** 光标 **/
	private int cursor;
	/** 标准分时图宽度 **/
	private int chartWidth;
	/** 放量宽度x坐标位置 **/
	private int offset;
	/** 分时元索 **/
	private int minuteIndex;
	/** 分钟是否移动了 **/
	private boolean shifted;

	public MinuteParentView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public MinuteParentView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Draws only when cursor is not negative and minuteIndex is not -1.
		if (cursor >= 0 && minuteIndex != -1)
		{

			int dis = 0;

			if (!shifted)
			{
				// Example: chartWidth 482 and minuteIndex 120 give 1 + 482 × 120 / 241 = 241.
				// Multiplying before the integer division keeps precision.
				dis = 1 + chartWidth * minuteIndex
						/ (241);
			}
			else
			{
				dis = 1 + offset + chartWidth * minuteIndex
						/ (241);
			}
			DrawUtils.linePaint.setColor(Color.RED);
			DrawUtils.drawLine(dis, 2, dis, height, Color.RED, canvas);

			if (!shifted)
			{
				DrawUtils.drawLine(1, height / 2, width - 2, height / 2, 0xFFD7E3EC, canvas);
			}
			else
			{
				// Shifted: the midline starts at 1 + offset and ends 2 px further left, relative
				// to its start, than the unshifted line.
				DrawUtils.drawLine(1 + offset, height / 2, width - 4 + offset, height / 2, 0xFFD7E3EC, canvas);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return super.onTouchEvent(event);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		width = w;
		height = h;

		chartWidth = width;

	}
}
