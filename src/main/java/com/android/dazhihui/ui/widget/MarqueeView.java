/*
 * Scrolls the view's text as one line from right to left in a loop. A Handler ticks every 10 ms
 * and moves scrollOffset, and onDraw paints the text shifted by that offset, so drawing waits on
 * onSizeChanged, which sets the start position and baseline and starts the ticks. Visibility and
 * window attach and detach start or stop the same tick chain. setText and each wrap re-measure the
 * text, so its width stays in step.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 跑马灯控件
 */
public class MarqueeView extends TextView
{
	/**
	 * Vertical baseline for the single line. It is recomputed in onSizeChanged so the text sits
	 * centered in the view's height.
	 */
	private float baselineY;
	private float textWidth = 0;
	/**
	 * X position where the text starts. It begins at the view's width, just off the right edge,
	 * and falls by 3 each tick until the whole text has passed the left edge.
	 */
	private float scrollOffset = 0;
	private boolean sizeKnown = false;			// 可用区域(控件)的尺寸信息是否已获取到
	/**
	 * Set by initialize(). Until then paint is null, so setText, which TextView's constructor can
	 * call before this class's fields are set, must skip measuring.
	 */
	private boolean initialized = false;
	private Paint paint = null;
	private String text = "";					// 控件文字
	
	public MarqueeView(Context context) {
		super(context);
		initialize();
	}
	
	public MarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	public MarqueeView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialize();
	}
	
	/**
	 * 跑马灯滚动逻辑
	 */
	private final Handler scrollHandler = new Handler()
	{
		@Override
		public final void handleMessage(Message msg)
		{
			// 控件可用尺寸已知
			if(sizeKnown)
			{
				// Each tick moves the text 3 px left. With the 10 ms repost below, that is at most
				// about 300 px per second.
				scrollOffset -= 3;
				// 滚动完毕
				if(scrollOffset <= -textWidth)
				{
					// Example: width 300 and textWidth 120 start the text at 300. After 140 ticks
					// the offset reaches -120 and it jumps back to 300.
					scrollOffset = getWidth();
					// 滚动完毕后重新获取控件文字, 并更新文字宽度
					if (initialized)
					{
						// Reads the text again at wrap time as well, so the width matches the
						// text for the next pass.
						text = getText().toString();
						textWidth = paint.measureText(text);
					}
				}
				
				// Clamps the offset if the view shrank, so the text restarts no further right than
				// the edge.
				if(scrollOffset > getWidth())
					scrollOffset = getWidth();
				postInvalidate();
			}
			// The handler reposts itself even while the size is unknown, so the loop keeps
			// polling. Callers remove message 0 before sending, so that only one chain runs.
			sendEmptyMessageDelayed(0, 10);
		}
	};
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility)
	{
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == View.VISIBLE)
		{
			// 恢复到原始滚屏位置后再进行滚动更新
			scrollOffset = getWidth();
			// Removing first keeps a second chain from starting, which would double the scroll
			// speed.
			scrollHandler.removeMessages(0);
			scrollHandler.sendEmptyMessage(0);
		}
		else
		{
			// Stops ticking while hidden.
			scrollHandler.removeMessages(0);
		}
	}
	
	@Override
	public void setText(CharSequence text, BufferType type)
	{
		super.setText(text, type);
		// Keeps the drawn copy and its width in step with the TextView.
		this.text = getText().toString();
		// Skips measuring when called from TextView's constructor, before initialize() has set
		// paint.
		if (initialized)
			textWidth = paint.measureText(this.text);
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Restarts the loop that onDetachedFromWindow stopped, but only when the view is visible.
		if (getVisibility() == View.VISIBLE)
		{
			scrollHandler.removeMessages(0);
			scrollHandler.sendEmptyMessage(0);
		}
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		scrollHandler.removeMessages(0);
		super.onDetachedFromWindow();
	}
	
	private void initialize()
	{
		initialized = true;
		paint = getPaint();
		paint.setAntiAlias(true);
		paint.setColor(getTextColors().getDefaultColor());
		// Read again because this class's field initializer reset text to the empty string after
		// TextView's constructor had set it.
		text = getText().toString();
		// 文字长度
		textWidth = paint.measureText(text);
	}

	@Override
	public void setTextColor(int color)
	{
		paint.setColor(color);
		super.setTextColor(color);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int width;
		int height;

		if (widthMode == MeasureSpec.EXACTLY)
		{
			width = widthSize;
		}
		else
		{
			// Width ignores the text length. Without an exact size it falls back to the suggested
			// minimum.
			width = Math.max(0, getSuggestedMinimumWidth());
			if (widthMode == MeasureSpec.AT_MOST)
			{
				width = Math.min(widthSize, width);
			}
		}

		if (heightMode == MeasureSpec.EXACTLY)
		{
			height = heightSize;
		}
		else
		{
			height = Math.max(0, getSuggestedMinimumHeight());
			if (heightMode == MeasureSpec.AT_MOST)
			{
				// Example: AT_MOST 100, line height 30, minimum 0 and padding 5 and 5 give
				// min(100, 30) + 10 = 40. UNSPECIFIED adds no padding.
				height = Math.min(heightSize, Math.max(height, getLineHeight()));
				height += (getPaddingTop() + getPaddingBottom());
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// 自适应view的尺寸
		if(!sizeKnown)
		{
			sizeKnown = true;
			// Only the first size sets the start position. Later resizes keep the current offset.
			scrollOffset = getWidth();
		}
		// 文字纵向居中的基线位置
		baselineY = (getHeight() - getTextSize()) / 2 - paint.getFontMetrics().ascent;
		// 开启滚动
		scrollHandler.removeMessages(0);
		// Example for the baseline above: height 40, text size 20 and ascent -18 give 10 + 18 =
		// 28. The tick chain restarts on every size change, and the old chain is removed first.
		scrollHandler.sendEmptyMessage(0);
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		// Replaces TextView's own drawing with one line shifted by scrollOffset. Nothing is drawn
		// until the size is known.
		if(sizeKnown)
		{
			canvas.save();
			canvas.translate(scrollOffset, 0.0F);
			canvas.drawText(text, 0, baselineY, paint);
			canvas.restore();
		}
	}
}
