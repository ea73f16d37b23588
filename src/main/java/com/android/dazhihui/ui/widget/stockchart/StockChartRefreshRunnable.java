package com.android.dazhihui.ui.widget.stockchart;

/**
 * Runnable that calls refresh(6) on the given container's chartManager.
 */
final class StockChartRefreshRunnable implements Runnable {
	final StockChartContainer container;
	StockChartRefreshRunnable(StockChartContainer container) {
		this.container = container;
	}

	@Override
	public final void run() {
		this.container.chartManager.refresh(6);
	}
}
