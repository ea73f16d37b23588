/*
 * Hosts a two-tab screen whose tab names come from the StockOptionsMenu_LOCK array. Each tab name
 * that matches one of two string resources adds a StockOptionsLockFragment with argument "type"
 * set to 0 or 1. The intent extra "category" picks the starting tab, and the header title follows
 * whichever tab is current.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;

import java.util.ArrayList;

/**
 * 证券锁定页面
 */
public class StockOptionsLockActivity extends TradeTabBaseActivity {
	
	@Override
	public final String getHeaderTitle() {
		// The title is the tab name at currentIndex, so it changes as the user switches tabs.
		return this.getTabNames()[currentIndex];
	}

	@Override
	public final int getTabArrayResId() {
		return R.array.StockOptionsMenu_LOCK;
	}

	@Override
	public final int getInitialTab() {
		Bundle i = this.getIntent().getExtras();
		// With no extras, the category is "" and the screen opens on tab 1. Only the exact string
		// 证券锁定 opens tab 0.
		String type = i != null ? i.getString("category") : "";
		return "证券锁定".equals(type) ? 0 : 1;
	}
	
	@Override
	public final void initFragments(ArrayList<Fragment> fragments) {
		Resources res = getResources();
		// A tab name that matches neither resource adds no fragment, so the fragment list can end
		// up shorter than the name array.
		for (String name : getTabNames()) {
			//证券锁定
			if (name.equals(res.getString(R.string.StockOptionsMenu_ZQSD))) {
				Bundle args = new Bundle();
				args.putInt("type", 0);
				Fragment lock = new StockOptionsLockFragment();
				lock.setArguments(args);
				fragments.add(lock);
			}
			else if (name.equals(res.getString(R.string.StockOptionsMenu_ZQJS))) {
				Bundle args = new Bundle();
				args.putInt("type", 1);
				Fragment active = new StockOptionsLockFragment();
				active.setArguments(args);
				fragments.add(active);
			}
		}
	}
}
