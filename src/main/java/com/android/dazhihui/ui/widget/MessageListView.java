/*
 * A ListView that reports whether its content is scrolled fully to the top or bottom, for
 * SelfStockRefreshLayout's ListEdgeCallback. It registers itself as its own scroll listener and
 * caches the first visible position and the visible and total item counts from onScroll. isAtTop
 * and isAtBottom combine those cached counts with the current child positions.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 可判断是否已滚动到顶部或底部的列表
 */
public class MessageListView extends ListView implements AbsListView.OnScrollListener, SelfStockRefreshLayout.ListEdgeCallback
{
	/** 第一个可见item下标 **/
	private int firstVisible;
	/** 可见item数量 **/
	private int visibleCount;
	/** item总数量 **/
	private int totalCount;

	public MessageListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// Registering itself replaces any listener set before. Setting another listener later
		// would stop these counts from updating.
		setOnScrollListener(this);
	}

	public MessageListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOnScrollListener(this);
	}

	public MessageListView(Context context)
	{
		super(context);
		setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{

	}

	/**
	 * 判断是否已经滚动到顶部
	 * @return	true 滚动到顶部；false 未滚动到顶部
	 */
	@Override
	public final boolean isAtTop()
	{
		boolean result = false;
		if (totalCount > 0 && firstVisible == 0 )
		{
			// Needs the first row's top exactly at 0, so a partly scrolled first row counts as not
			// at the top.
			result = (getChildAt(0).getTop() == 0);
		}
		return result;
	}

	/**
	 * 判断是否已经滚动到底部
	 * @return	true 滚动到底部；false 未滚动到底部
	 */
	@Override
	public final boolean isAtBottom()
	{
		boolean result = false;
		if (totalCount > 0)
		{
			// Example: first 10, visible 5 and total 15 mean the last item is shown. That row's
			// bottom must also equal the list's height.
			result = (firstVisible + visibleCount == totalCount && getChildAt(visibleCount - 1).getBottom() == getMeasuredHeight());
		}
		return result;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		firstVisible = firstVisibleItem;
		visibleCount = visibleItemCount;
		totalCount = totalItemCount;
	}
}
