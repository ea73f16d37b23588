/*
 * A composite view for the minute-chart data area. The constructor inflates a layout and keeps
 * direct references to its frame, price view and trade volume view for other code to use. It then
 * adds the inflated tree, filling this RelativeLayout. It also records the default display's
 * metrics once, at construction.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.dazhihui.R;

/**
 * 分时数据显示区控件(价格量信息与五档、成交)
 */
public class MinuteControlView extends RelativeLayout
{
	protected DisplayMetrics displayMetrics = null;
	public View frame;
	/** 价格量信息控件  **/
	public MinutePriceViewNew priceView;
	/** 五档、成交控件 **/
	public MinuteTradeVolumeView dealsView;
	
	public MinuteControlView(Context context)
	{
		this(context, null);
	}
	
	public MinuteControlView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public MinuteControlView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		
		// Transparent, so whatever lies behind shows through areas the inflated layout leaves
		// uncovered.
		setBackgroundColor(Color.TRANSPARENT);
		// Inflated without a parent, so the root's own layout params are dropped and the ones
		// passed to addView below apply.
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.main_page_minutectrl, null);

		frame = view.findViewById(R.id.minuteCtl_fl);
		// 价格量信息控件
		priceView = (MinutePriceViewNew) view.findViewById(R.id.minute_price);
		// 五档、成交控件 
		dealsView = (MinuteTradeVolumeView) view.findViewById(R.id.minute_deals);
		addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
	}

	
}
