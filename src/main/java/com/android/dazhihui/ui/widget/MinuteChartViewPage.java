/*
 * A ViewPager whose paging can be switched off. Its touch handling drops IllegalArgumentException
 * and ArrayIndexOutOfBoundsException thrown by ViewPager and treats the event as not intercepted.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MinuteChartViewPage extends ViewPager
{
	/** 是否屏蔽滑动事件 **/
	private boolean enable = false;
	
	public MinuteChartViewPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// With enable true the pager neither intercepts nor consumes touches, so they go to other
		// views.
		if (this.enable)
		{
			return false;
		}
		try
		{
			return super.onInterceptTouchEvent(ev);
		}
		catch(IllegalArgumentException arg)
		{
			return false;
		}
		catch(ArrayIndexOutOfBoundsException arg)
		{
			return false;
		}
	}

	@Override
    public boolean onTouchEvent(MotionEvent ev)
	{
        if (this.enable)
        {
            return false;
        }
        try
        {
            super.onTouchEvent(ev);
        }
        catch (IllegalArgumentException arg)
        {

        }
        catch (ArrayIndexOutOfBoundsException arg)
        {

        }
        // Consumes the event even when ViewPager threw, so the rest of the gesture still arrives
        // here.
        return true;
    }
	/**
	 * 设置是否屏蔽事件
	 * @param enable	true 屏蔽；false 不屏蔽
	 */
	public void setEnable(boolean enable)
	{
		this.enable = enable;
	}
}
