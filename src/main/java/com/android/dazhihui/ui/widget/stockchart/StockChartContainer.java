package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.stock.StockChartFragment;

/**
 * The chart area of a stock's chart screen: hosts the minute and K-line charts of the fragment that
 * holds it, and carries the time the user points at in one chart to the others.
 */
public class StockChartContainer extends LinearLayout {
	/** The kind of chart a linked time comes from. */
	public enum ChartType {
		MIN_CHART, KLINE_CHART
	}

	/** The charts the container shows one at a time; MORE is the page of further data. */
	public enum ChartTab {
		MIN_CHART, KLINE_CHART, MORE, FIVE_DAY
	}

	public ChartTab currentTab = ChartTab.MIN_CHART;
	public StockVo currentStock;
	public MinChartContainer minChartContainer;
	public KChartContainer kChartContainer;
	/** The five-day chart (the landscape bar's 五日 tab). */
	public FiveDayChartContainer fiveDayChartContainer;

	private StockChartFragment holder;
	private ChartType linkedChartType;
	private int linkedDate;
	private int linkedTime;
	private int linkedIndex;

	public StockChartContainer(Context context) {
		super(context);
		initView(context);
	}

	public StockChartContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public StockChartContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(VERTICAL);
		minChartContainer = new MinChartContainer(context);
		minChartContainer.setHolder(this);
		addView(minChartContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		kChartContainer = new KChartContainer(context);
		kChartContainer.setHolder(this);
		addView(kChartContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		fiveDayChartContainer = new FiveDayChartContainer(context);
		fiveDayChartContainer.setHolder(this);
		addView(fiveDayChartContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		refreshTab();
	}

	/** The stock whose charts are shown: each chart draws it anew. */
	public void setStockVo(StockVo stockVo) {
		this.currentStock = stockVo;
		minChartContainer.refresh();
		kChartContainer.onKDataChanged();
		fiveDayChartContainer.refresh();
	}

	public StockVo getDataModel() {
		return currentStock;
	}

	public StockVo getStockVo() {
		return currentStock;
	}

	public StockVo getCurrentStockVo() {
		return currentStock;
	}

	public KChartContainer getKChartContainer() {
		return kChartContainer;
	}

	/** The kind of chart page the stock gets. */
	public StockChartFragment.StockChartType getStockType() {
		return StockChartFragment.StockChartType.of(currentStock);
	}

	public FiveDayChartContainer getFiveDayChartContainer() {
		return fiveDayChartContainer;
	}

	public MinChartContainer getMinChartContainer() {
		return minChartContainer;
	}

	public ChartTab getSwitchType() {
		return currentTab;
	}

	/** Shows the chart of a tab in place of the one shown. */
	public void switchTo(ChartTab tab) {
		this.currentTab = tab;
		refreshTab();
	}

	/**
	 * Shows the chart of currentTab and hides the others; the K-line chart's bars are asked for the
	 * first time it shows.
	 */
	public void refreshTab() {
		minChartContainer.setVisibility(currentTab == ChartTab.MIN_CHART ? VISIBLE : GONE);
		// The five-level queue (where the page shows one) goes with the minute chart.
		if (minChartContainer.getDetailSwitchView() != null) {
			minChartContainer.getDetailSwitchView().setVisibility(currentTab == ChartTab.MIN_CHART ? VISIBLE : GONE);
		}
		kChartContainer.setVisibility(currentTab == ChartTab.KLINE_CHART ? VISIBLE : GONE);
		fiveDayChartContainer.setVisibility(currentTab == ChartTab.FIVE_DAY ? VISIBLE : GONE);
		if (currentTab == ChartTab.KLINE_CHART && holder != null && currentStock != null && currentStock.getKData() == null) {
			holder.requestKData();
		}
	}

	public void setHolder(StockChartFragment holder) {
		this.holder = holder;
	}

	public StockChartFragment getHolder() {
		return holder;
	}

	/**
	 * The user pointed at a date/time (index in the chart's data) in a chart: kept as the linked
	 * time and the charts are redrawn to show it.
	 */
	public void notifyTimeChanged(int date, int time, int index, ChartType chartType) {
		this.linkedDate = date;
		this.linkedTime = time;
		this.linkedIndex = index;
		this.linkedChartType = chartType;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).postInvalidate();
		}
	}

	public ChartType getLinkedChartType() {
		return linkedChartType;
	}

	public int getLinkedDate() {
		return linkedDate;
	}

	public int getLinkedTime() {
		return linkedTime;
	}

	public int getLinkedIndex() {
		return linkedIndex;
	}
}
