package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.android.dazhihui.ui.model.stock.StockVo;

/**
 * Hosts the minute chart's views: holds the stock whose minute data they draw, whether the
 * crosshair mode is on, and the minute index the crosshair stands on.
 */
public class MinChartContainer extends FrameLayout {
	/** NORMAL: touches scroll the page; CURSOR: touches move the crosshair over the minutes. */
	public enum DisplayModel {
		NORMAL, CURSOR
	}

	private StockChartContainer holder;
	private StockVo dataModel;
	private DisplayModel displayModel = DisplayModel.CURSOR;
	private View moveView;
	private int screenIndex = -1;

	public MinChartContainer(Context context) {
		super(context);
	}

	public MinChartContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MinChartContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setHolder(StockChartContainer holder) {
		this.holder = holder;
	}

	public StockChartContainer getHolder() {
		return holder;
	}

	public void setDataModel(StockVo stockVo) {
		this.dataModel = stockVo;
	}

	public StockVo getDataModel() {
		return dataModel;
	}

	public void setDisplayModel(DisplayModel model) {
		this.displayModel = model;
	}

	public DisplayModel getDisplayModel() {
		return displayModel;
	}

	/** The view that draws the crosshair's lines and values. */
	public void setMoveView(View view) {
		this.moveView = view;
	}

	public void setMoveViewVisibility(int visibility) {
		if (moveView != null) {
			moveView.setVisibility(visibility);
		}
		if (visibility != View.VISIBLE) {
			screenIndex = -1;
		}
	}

	/** The crosshair moved to a minute index: the crosshair is shown and the views redrawn. */
	public void setScreenIndex(int index) {
		this.screenIndex = index;
		if (moveView != null) {
			moveView.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).postInvalidate();
		}
	}

	public int getScreenIndex() {
		return screenIndex;
	}
}
