package com.android.dazhihui.ui.screen.stock;

import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * The chart page of one stock inside the chart screen. The charts set touchingChart while a finger
 * is on them, so the page does not scroll away under the crosshair.
 */
public class StockChartFragment extends BaseFragment {
	public volatile boolean touchingChart;

	/**
	 * Whether the after-hours points of the minute chart show the volume traded so far rather
	 * than each point's own: so for the fixed-price session of ChiNext (extended status bit 3).
	 */
	public static boolean showsTotalVolume(com.android.dazhihui.ui.model.stock.StockVo stockVo) {
		return com.android.dazhihui.util.Functions.isAfterHoursStatus(stockVo.getStockExtendedStatus());
	}
}
