/*
 * Tabbed activity for margin credit-limit changes. It turns each name in the
 * MarginCreditChangeMenu array into a fragment and skips names that match none of the four known
 * strings. The header's right image shows the current view mode, a card for ORIGINAL and a list
 * for NEW, but only while the query tab is selected. Tapping that button flips the mode stored in
 * AppConfig2 and passes it to the query fragment. displayStyle is re-read from AppConfig2 each
 * time instead of being kept as its own state.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;

public class MarginCreditChangeMain extends TradeTabBaseActivity {
	/**
	 * Cached copy of AppConfig2's viewMode, refreshed before each use.
	 */
	private ViewMode displayStyle;

	@Override
	public void init(Bundle savedInstanceState) {
		indicatorMode = 0;
		super.init(savedInstanceState);
		// Same rule as onTabChanged: the image is set only on the query tab and cleared on every
		// other tab.
		if (getTabNames()[currentIndex].equals(getResources().getString(R.string.MarginCreditChangeMenu_Query))) {
			displayStyle = AppConfig2.getInstance().viewMode;
			if (displayStyle == ViewMode.ORIGINAL) {
				header.setRightImage(getResources().getDrawable(R.drawable.card));
			} else if (displayStyle == ViewMode.NEW) {
				header.setRightImage(getResources().getDrawable(R.drawable.list));
			}
		} else {
			header.setRightImage(null);
		}
	}

	@Override
	public final String getHeaderTitle() {
		return getResources().getString(R.string.MarginMenuMain_SXBG);
	}

	@Override
	public final int getTabArrayResId() {
		return R.array.MarginCreditChangeMenu;
	}

	@Override
	public final void initFragments(ArrayList<Fragment> fragments) {
		Resources res = getResources();
		for (String tabName : getTabNames()) {
			if (tabName.equals(res.getString(R.string.MarginCreditChangeMenu_ChangeFund))) {
				Bundle bundle = new Bundle();
				// The "type" argument picks the MarginCreditChangeEntrust variant: 0 for the fund
				// tab, 1 for the stock tab and 3 for the combined tab.
				bundle.putInt("type", 0);
				Fragment fragment = new MarginCreditChangeEntrust();
				fragment.setArguments(bundle);
				fragments.add(fragment);
			} else if (tabName.equals(res.getString(R.string.MarginCreditChangeMenu_ChangeStock))) {
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				Fragment fragment = new MarginCreditChangeEntrust();
				fragment.setArguments(bundle);
				fragments.add(fragment);
			} else if (tabName.equals(res.getString(R.string.MarginCreditChangeMenu_ChangeAll))) {
				Fragment fragment;
				// Under flag 8661 the combined tab uses MarginCreditChangeEntrustAll_GY, which
				// gets no arguments; it takes its branch code from the activity intent instead.
				if (AppConfig.getFlag() == 8661) {
					fragment = new MarginCreditChangeEntrustAll_GY();
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("type", 3);
					fragment = new MarginCreditChangeEntrust();
					fragment.setArguments(bundle);
				}
				fragments.add(fragment);
			} else if (tabName.equals(res.getString(R.string.MarginCreditChangeMenu_Query))) {
				Fragment fragment = new MarginQueryFragment();
				Bundle bundle = new Bundle();
				// Query category passed to MarginQueryFragment.
				bundle.putInt("category", 12422);
				fragment.setArguments(bundle);
				fragments.add(fragment);
			}
		}
	}

	@Override
	public final void onTabChanged() {
		super.onTabChanged();
		if (getTabNames()[currentIndex].equals(getResources().getString(R.string.MarginCreditChangeMenu_Query))) {
			displayStyle = AppConfig2.getInstance().viewMode;
			if (displayStyle == ViewMode.ORIGINAL) {
				header.setRightImage(getResources().getDrawable(R.drawable.card));
			} else if (displayStyle == ViewMode.NEW) {
				header.setRightImage(getResources().getDrawable(R.drawable.list));
			}
		} else {
			header.setRightImage(null);
		}
	}

	@Override
	public final void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
		super.configureHeader(context, headerConfig);
		// Header flags depend on whether list switching is supported.
		if (AppConfig.isSupportListSwitch()) {
			headerConfig.flags = 8232;
		} else {
			headerConfig.flags = 40;
		}
		// The initial header image follows the stored view mode whichever tab is first, while init
		// then clears it on non-query tabs.
		displayStyle = AppConfig2.getInstance().viewMode;
		if (displayStyle == ViewMode.ORIGINAL) {
			headerConfig.rightImage = getResources().getDrawable(R.drawable.card);
		} else if (displayStyle == ViewMode.NEW) {
			headerConfig.rightImage = getResources().getDrawable(R.drawable.list);
		}
	}

	@Override
	public final boolean onHeaderClick(View view) {
		super.onHeaderClick(view);
		// 右侧按钮：切换查询结果的显示样式
		if ((Integer) view.getTag() == 3) {
			AppConfig2.getInstance().setViewMode(1 - displayStyle.value);
			// Read back from AppConfig2 rather than computed here, so the icon matches whatever
			// mode setViewMode stored.
			displayStyle = AppConfig2.getInstance().viewMode;
			if (displayStyle == ViewMode.ORIGINAL) {
				header.setRightImage(getResources().getDrawable(R.drawable.card));
			} else if (displayStyle == ViewMode.NEW) {
				header.setRightImage(getResources().getDrawable(R.drawable.list));
			}
			// The new mode is pushed only when the query fragment is showing; other tabs ignore
			// it.
			if (getCurrentFragment() instanceof MarginQueryFragment) {
				((MarginQueryFragment) getCurrentFragment()).setViewMode(displayStyle);
			}
		}
		// Returns false for every tag, after the base handler has run.
		return false;
	}
}
