package com.android.dazhihui.ui.screen.stock;

import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * The chart page of one stock inside the chart screen. The charts set touchingChart while a finger
 * is on them, so the page does not scroll away under the crosshair.
 */
public class StockChartFragment extends BaseFragment {
	public volatile boolean touchingChart;
}
