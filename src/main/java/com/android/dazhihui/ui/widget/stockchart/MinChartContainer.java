package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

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
	private MinChartTreadPrice treadPriceView;
	private MinChartTradeVolumnView tradeVolumnView;
	private MinChartDetailSwitchView detailSwitchView;

	public MinChartContainer(Context context) {
		super(context);
		initView(context);
	}

	public MinChartContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MinChartContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * The price pane over the volume pane (2 : 1), with the crosshair view laid over both; each
	 * draws the minutes of this container's stock.
	 */
	private void initView(Context context) {
		LinearLayout chartLayout = new LinearLayout(context);
		chartLayout.setOrientation(LinearLayout.VERTICAL);
		treadPriceView = new MinChartTreadPrice(context);
		treadPriceView.setHolder(this);
		chartLayout.addView(treadPriceView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 2.0f));
		tradeVolumnView = new MinChartTradeVolumnView(context);
		tradeVolumnView.setHolder(this);
		chartLayout.addView(tradeVolumnView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(chartLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		MinChartMoveLineView moveLineView = new MinChartMoveLineView(context);
		moveLineView.setHolder(this);
		moveLineView.setVisibility(View.GONE);
		addView(moveLineView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		setMoveView(moveLineView);
	}

	/** The five-level queue shown beside the minute chart. */
	public void setDetailSwitchView(MinChartDetailSwitchView view) {
		this.detailSwitchView = view;
		view.setHolder(this);
	}

	public MinChartDetailSwitchView getDetailSwitchView() {
		return detailSwitchView;
	}

	public MinChartTreadPrice getTreadPriceView() {
		return treadPriceView;
	}

	public MinChartTradeVolumnView getTradeVolumnView() {
		return tradeVolumnView;
	}

	public int getTreadPriceViewWidth() {
		return treadPriceView.getWidth();
	}

	public int getMinChartTreadPriceMaxValue() {
		return treadPriceView.getMaxPrice();
	}

	public int getMinChartTreadPriceMinValue() {
		return treadPriceView.getMinPrice();
	}

	public int[] getMinChartTreadCurrentPrice() {
		return treadPriceView.getCurrentPrices();
	}

	/** New minute data came: the panes draw it again. */
	public void refresh() {
		treadPriceView.postInvalidate();
		tradeVolumnView.postInvalidate();
		if (moveView != null) {
			moveView.postInvalidate();
		}
		if (detailSwitchView != null) {
			detailSwitchView.postInvalidate();
		}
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

	/** The stock set on this container, else the one of the chart container that holds it. */
	public StockVo getDataModel() {
		if (dataModel == null && holder != null) {
			return holder.getDataModel();
		}
		return dataModel;
	}

	public StockVo getStockVo() {
		return getDataModel();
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
