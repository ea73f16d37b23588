/*
 * Hosts the table and entrust fragments of the trade screens and builds each fragment's arguments
 * from the launch bundle. readArguments copies screenId, code, account, mark_type and bjs_type
 * into fields, and createFragment passes them on according to the fragment type. configureHeader
 * uses mark_type to decide whether the title bar gets a button that switches the list view mode.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public class ThreeTradeFragmentActivity extends TradeBaseFragmentActivity {

	private int screenId = 0;
	// 股票代码
	private String stockCode;
	private String accountNumber;
	// 是否是特殊页
	private int markType;
	
	// 北交所标识
	private boolean bjsType = false;
	
	/** The screen's root view: the title bar, the page and the quantity keypad of the entrust pages. */
	View rootView;

	@Override
	protected void initViews() {
		super.initViews();
		// Takes the first child of the content frame, which is the layout set for this activity.
		rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
	}

	@Override
	public void readArguments(Bundle savedInstanceState) {
		// Keys missing from the given bundle give 0, null or false.
		screenId = savedInstanceState.getInt("screenId");
		stockCode = savedInstanceState.getString("scode");
		accountNumber = savedInstanceState.getString("saccount");
		markType = savedInstanceState.getInt("mark_type");
		// 北交所标识
		bjsType = savedInstanceState.getBoolean("bjs_type");
	}

	@Override
	public BaseFragment createFragment(int type) {
		BaseFragment fragment = null;
		Bundle bundle = null;
		// Type 1 gets only the category, while types 2 and 9 also get the entrust values. Only
		// type 2 receives bjs_type, and any other type returns null.
		switch (type) {
		case 1: {
			fragment = new ThreeTradeTableFragment();
			bundle = new Bundle();
			bundle.putInt("category", category);
			fragment.setArguments(bundle);
		}
			break;
		case 2: {
			fragment = new ThreeTradeEntrust();
			bundle = new Bundle();
			bundle.putInt("category", category);
			bundle.putInt("screenId", screenId);
			bundle.putString("scode", stockCode);
			bundle.putString("saccount", accountNumber);
			// 北交所标识
			bundle.putBoolean("bjs_type", bjsType);
			fragment.setArguments(bundle);
		}
			break;

		case 9: {
			fragment = new ThreeTradeEntrustNew();
			bundle = new Bundle();
			bundle.putInt("category", category);
			bundle.putInt("screenId", screenId);
			bundle.putString("scode", stockCode);
			bundle.putString("saccount", accountNumber);
			fragment.setArguments(bundle);
		}
			break;

		default:
			break;
		}
		return fragment;
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		// 特殊页需要显示button，非是正常的显示
		if (markType == 1) {
			if (AppConfig.isSupportListSwitch()) {
				config.flags = 8232;
			} else {
				config.flags = 40;
			}
			if (viewMode == ViewMode.ORIGINAL) {
				config.rightImage = getResources().getDrawable(R.drawable.card);
			} else {
				config.rightImage = getResources().getDrawable(R.drawable.list);
			}
		} else {
			config.flags = 40;
		}
		config.title = title;
		config.clickListener = this;
	}

	@Override
	public final boolean onHeaderClick(View v) {
		BaseFragment current;
		int buttonName = (Integer) v.getTag();
		if (buttonName == 0) {
			finish();
		} else if (buttonName == 3) {
			// 1 - value turns 0 into 1 and 1 into 0. The new mode is read back from AppConfig2 and
			// forwarded to the current fragment only if it is a TradeTableBaseFragment.
			AppConfig2.getInstance().setViewMode(1 - viewMode.value);
			viewMode = AppConfig2.getInstance().viewMode;
			if (viewMode == ViewMode.ORIGINAL) {
				header.setRightImage(getResources().getDrawable(R.drawable.card));
			} else {
				header.setRightImage(getResources().getDrawable(R.drawable.list));
			}
			current = currentFragment;
			if (current != null && current instanceof TradeTableBaseFragment) {
				((TradeTableBaseFragment) current).setViewMode(viewMode);
			}
		}
		return false;
	}
}
