/*
 * Passes chart stock updates to TradeEntrustMain: it hands the StockVo to the mini chart, lets the
 * nested layout show, then shows the pull-down hint if the layout is expanded, otherwise the
 * pull-up hint.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import com.android.dazhihui.ui.delegate.view.minchart.MinChartHandler;
import com.android.dazhihui.ui.model.stock.StockVo;

final class StockVoSelectListener implements MinChartHandler.MinChartListener {
	private final TradeEntrustMain main;

	@Override
	public void onStockUpdated(StockVo stockvo) {
		TradeEntrustMain main = this.main;
		main.minChart.setStockVo(stockvo);
		main.nestedLayout.setCanShow(true);
		if (main.nestedLayout.expanded) {
			main.showPullDownHint();
		} else {
			main.showPullUpHint();
		}
	}

	StockVoSelectListener(TradeEntrustMain main) {
		this.main = main;
	}
}
