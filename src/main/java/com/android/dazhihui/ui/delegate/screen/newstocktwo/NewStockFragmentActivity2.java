/*
 * Builds the new-stock query screens and runs their shared header bar. createFragment maps tab
 * index 4353 to NewStockPhcx and 4354 to NewStockZqcx. When AppConfig.getFlag() is 8635, both
 * instead get a NewStockQueryFragment whose category depends on the session type. Header taps
 * either close the screen, flip the saved view mode, or ask a refresh. The fragment hears of them
 * through DialogCallback.onDialog or DoneCallback.onDone when it implements those interfaces.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.model.screen.callback.DialogCallback;
import com.android.dazhihui.ui.delegate.model.screen.callback.DoneCallback;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockQueryFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

/**
 * 查询
 */
public class NewStockFragmentActivity2 extends TradeBaseFragmentActivity {

	@Override
	public final BaseFragment createFragment(int index) {
		// Every built fragment gets a "filter" argument, false when the intent has no extras. An
		// index other than 4353 or 4354 returns null.
		BaseFragment f = null;
		Bundle args = null;
		Bundle extras = getIntent().getExtras();
		boolean onlyFilter = false;
		if (extras != null) {
			onlyFilter = extras.getBoolean("filter", false);
		}
		args = new Bundle();
		args.putBoolean("filter", onlyFilter);
		switch (index) {
		case 4353:
			if (AppConfig.getFlag() == 8635) {
				// A sessionType of 0 picks one category, and any other value picks the alternate
				// category.
				if (TradeSession.sessionType == 0) {
					f = new NewStockQueryFragment();
					args.putInt("category", 11148);
					f.setArguments(args);
				} else {
				f = new NewStockQueryFragment();
				args.putInt("category", 12510);
				f.setArguments(args);
				}
			} else {
				f = new NewStockPhcx();
				f.setArguments(args);
			}
			break;
		case 4354:
			if (AppConfig.getFlag() == 8635) {
				if (TradeSession.sessionType == 0) {
					f = new NewStockQueryFragment();
					args.putInt("category", 12024);
					f.setArguments(args);
				} else {
				f = new NewStockQueryFragment();
				args.putInt("category", 12522);
				f.setArguments(args);
				}
			} else {
				f = new NewStockZqcx();
				f.setArguments(args);
			}
			
			break;

		}
		return f;
	}

	@Override
	public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		if(AppConfig.isSupportListSwitch()){
			config.flags = 10280;
		}else{
			config.flags = 8232;
		}
		config.rightImage = getResources().getDrawable(R.drawable.icon_refresh);
		viewMode = AppConfig2.getInstance().viewMode;
		// The more-button icon shows card in ORIGINAL mode and list otherwise, and onHeaderClick
		// keeps the same pairing.
		if (viewMode == ViewMode.ORIGINAL) {
			config.moreImage = getResources().getDrawable(R.drawable.card);
		} else {
			config.moreImage = getResources().getDrawable(R.drawable.list);
		}
		if(title.equals(getResources().getString(R.string.TradeQueryMenu_ZQ))&&AppConfig.getFlag()==8661){
			config.title = "中签及缴款查询";
		}else{
			config.title =title;
		}
		config.clickListener = this;
	}

	@Override
	public final boolean onHeaderClick(View v) {
		// Header tags are Integer objects, so a view without a tag would fail this unboxing cast.
		// This method always returns false.
		int tag = (Integer) v.getTag();
		switch (tag) {
		case 0:
			finish();
			break;
		case 2:
			// Saving 1 minus the current value maps 0 to 1 and 1 to 0. The mode is then read back
			// from AppConfig2 so the icon and the fragment follow the stored value.
			AppConfig2.getInstance().saveViewMode(1 - viewMode.value);
			viewMode = AppConfig2.getInstance().viewMode;
			if (viewMode == ViewMode.ORIGINAL) {
				header.setMoreImage(getResources().getDrawable(R.drawable.card));
			} else {
				header.setMoreImage(getResources().getDrawable(R.drawable.list));
			}
			if (currentFragment != null
					&& currentFragment instanceof DialogCallback) {
				((DialogCallback) currentFragment).onDialog(viewMode);
			}
			break;
		case 3:
			if (currentFragment != null
					&& currentFragment instanceof DoneCallback) {
				((DoneCallback) currentFragment).onDone();
			}
			break;
		}
		return false;
	}

}
