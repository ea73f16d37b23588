package com.android.dazhihui.ui.widget.stockchart;

import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.ui.widget.TabTextView;

/**
 * Tab click listener that saves a fixed int under its key in the app database, then releases the
 * database's resources and calls setRedHot(0) on the clicked tab.
 */
public final class StockChartTabSeenListener implements TabTextView.OnTabClickListener {
	final StockChartContainer container;
	final AppDatabase database;
	final String key;
	final int value;

	public StockChartTabSeenListener(StockChartContainer container, AppDatabase database, String key, int value) {
		this.container = container;
		this.database = database;
		this.key = key;
		this.value = value;
	}

	@Override
	public final void onTabClick(TabTextView view) {
		this.database.saveInt(this.key, this.value);
		this.database.releaseResources();
		view.setRedHot(0);
	}
}
