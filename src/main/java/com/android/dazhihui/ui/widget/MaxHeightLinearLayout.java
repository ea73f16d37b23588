/*
 * Caps a LinearLayout's height at a fraction of the screen height, 0.6 by default. The
 * constructors, setMaxRatio and onConfigurationChanged each recompute the cap from the default
 * display's height. onMeasure then rewrites the incoming height spec so neither the layout nor its
 * children exceed the cap, and lets LinearLayout measure as usual.
 */
package com.android.dazhihui.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class MaxHeightLinearLayout extends LinearLayout
{
	/** 最大高度(px) **/
	private float maxHeight = 0;
	/** 最大高度占屏幕高度的比例 **/
	private float maxRatio = 0.6f;
	
	public MaxHeightLinearLayout(Context context)
	{
		super(context);
		updateMaxHeight();
	}

	public MaxHeightLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		updateMaxHeight();
	}

	public MaxHeightLinearLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		updateMaxHeight();
	}

	@TargetApi(21)
	public MaxHeightLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		updateMaxHeight();
	}

	/**
	 * Runs after the field initializers, so in the constructors maxHeight is still 0 and the first
	 * branch applies. A 1920 px screen gives 0.6 × 1920 = 1152.
	 */
	private void updateMaxHeight()
	{
		if (maxHeight <= 0)
		{
			maxHeight = maxRatio * getScreenHeight(getContext());
		}
		else
		{
			maxHeight = Math.min(maxHeight, maxRatio * getScreenHeight(getContext()));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
		// An exact height larger than the cap is cut but stays EXACTLY.
		if (mode == MeasureSpec.EXACTLY && measureHeight > maxHeight)
		{
			measureHeight = (int) maxHeight;
		}

		if (mode == MeasureSpec.UNSPECIFIED)
		{
			measureHeight = (int) maxHeight;
			mode = MeasureSpec.AT_MOST;
		}

		if (mode == MeasureSpec.AT_MOST && measureHeight > maxHeight)
		{
			measureHeight = (int) maxHeight;
		}
		// An UNSPECIFIED spec becomes AT_MOST the cap, so children are bounded by the capped size.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(measureHeight, mode));
	}

	private static int getScreenHeight(Context context)
	{
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Reads the default display's height in pixels.
		int screenHeight = wm.getDefaultDisplay().getHeight();
		return screenHeight;
	}

	/**
	 * 重新设置maxHeight
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig)
	{
		// Recomputes from the current display height instead of keeping the smaller of the old and
		// new caps. It then requests a layout so the new cap applies.
		maxHeight = maxRatio * getScreenHeight(getContext());
		requestLayout();
	}
	
	/**
	 * 最大高度占屏幕高度的比例
	 * @param maxRatio	比例
	 */
	public void setMaxRatio(float maxRatio)
	{
		this.maxRatio = maxRatio;
		// Example: ratio 0.5 on a 1280 px screen gives a cap of 640.
		this.maxHeight = this.maxRatio * getScreenHeight(getContext());
		requestLayout();
	}
	
}
