package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import com.android.dazhihui.ui.model.stock.StockVo;

/**
 * Callbacks a trade entrust page gets for stock changes, refresh, being shown and teardown.
 */
public interface EntrustView {

	void onStockChanged(StockVo stockvo);

	void onRefresh();

	void onShow();

	/** A field of the form was touched: the chart gets out of the way, leaving the room to the form. */
	void expandChart();
}
