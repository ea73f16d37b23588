/*
 * Builds the tabbed screen for on-exchange fund orders. init reads the title, branch flag,
 * requested tab name and allowed fund codes from the intent extras, caches the tab names, and only
 * then calls super.init. The overrides below supply the header, the tab array resource, the
 * initial tab and the fragments. Each tab name is matched against string resources to create a
 * fragment with its mode argument. The fund codes reach only the tab whose label equals the
 * requested name.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.FundMoreFragment;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;

/**
 * 场内基金
 * */
public class IFundMenu extends TradeTabBaseActivity {
	private String title;
	private boolean isBranch = false;
	private String fundCodes;
	private String fundName;

	/**
	 * Filled in init before super.init, so getInitialTab can search the tab labels.
	 */
	private String[] tabNames2;

	@Override
	public void init(Bundle savedInstanceState) {
		indicatorMode = 1;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			title = bundle.getString("title");
			isBranch = bundle.getBoolean("isbranch", false);
			fundName = bundle.getString("name");
			fundCodes = bundle.getString("codes");
		}
		
		// Filled only while still null, so a later init keeps the names read the first time.
		if(tabNames2 == null) {
			tabNames2 = getTabNames();
		}
		super.init(savedInstanceState);
	}

	@Override
	public int getInitialTab() {
		// Returns the index of the tab whose label equals the requested name; a null name or no
		// match opens the first tab.
		if(fundName != null) {
			for (int i = 0; i < tabNames2.length; i++) {
				if(fundName.equals(tabNames2[i])) {// 通过名称定位
					return i;
				}
			}
		}
		return 0;
	}

	@Override
	public String getHeaderTitle() {
		if (TextUtils.isEmpty(title)) {
			return "场内基金";
		}
		return title;
	}

	@Override
	public int getTabArrayResId() {
		// The isbranch extra picks which tab list resource is used.
		return (isBranch) ? R.array.TradeCnjjBranch : R.array.TradeCnjj;
	}

	@Override
	public void initFragments(ArrayList<Fragment> fragments) {
		Resources res = getResources();
		String[] tabNames = getTabNames();
		for(String name : tabNames) {
			Bundle bundle = new Bundle();
			// A label matching none of these cases adds no fragment.
			if(name.equals(res.getString(R.string.HZ_CNSH))) {
				Fragment fragment = new LOFFundEntrust();
				// The same LOFFundEntrust class serves three tabs, told apart by id_Mark 1, 2 and
				// 0.
				bundle.putInt("id_Mark", 1);
				fragment.setArguments(bundle);
				fragments.add(fragment);
			} else if(name.equals(res.getString(R.string.HZ_CNRG))) {// "认购委托"
				Fragment fragment = new LOFFundEntrust();
				bundle.putInt("id_Mark", 2);
				// Codes are attached only when the caller asked for this very tab, so other tabs
				// get no code list.
				if (fundName != null && fundCodes != null) {
					if (fundName.equals(getResources().getString(R.string.HZ_CNRG))) {// "认购委托"
						bundle.putString("codes", fundCodes);// 设置场内基金可选基金代码
					}
				}
				fragment.setArguments(bundle);
				fragments.add(fragment);
			} else if(name.equals(res.getString(R.string.HZ_CNSG))) {// "申购委托"
				Fragment fragment = new LOFFundEntrust();
				bundle.putInt("id_Mark", 0);
				if (fundName != null && fundCodes != null) {
					if (fundName.equals(getResources().getString(R.string.HZ_CNSG))) {// "申购委托"
						bundle.putString("codes", fundCodes);// 设置场内基金可选基金代码
					}
				}
				fragment.setArguments(bundle);
				fragments.add(fragment);
			} else if(name.equals(res.getString(R.string.HZ_CNCF))) {// "拆分委托"
				Fragment fragment;
				// FundMSNew is used when either flag value matches; otherwise FundMS is used.
				if (AppConfig.getGtFlag() == 30 || AppConfig.getFlag() == 8647) {
					fragment = new FundMSNew();// 拆分
				} else {
					fragment = new FundMS();// 拆分
				}
				// Mark 70 here and 71 in the next branch tell the same fragment class which of the
				// two tabs it serves.
				bundle.putInt("mark", 70);
				fragment.setArguments(bundle);
				fragments.add(fragment);
			} else if(name.equals(res.getString(R.string.HZ_CNHB))) {// "合并委托"
				Fragment fragment;
				if (AppConfig.getGtFlag() == 30 || AppConfig.getFlag() == 8647) {
					fragment = new FundMSNew();// 合并
				} else {
					fragment = new FundMS();// 合并
				}
				bundle.putInt("mark", 71);
				fragment.setArguments(bundle);
				fragments.add(fragment);
			}  else if(name.equals("更多")) {
				Fragment fragment = new FundMoreFragment();
				// Hands the inherited extraTabNames list to the more-menu fragment.
				bundle.putStringArrayList("moremenu", extraTabNames);
				fragment.setArguments(bundle);
				fragments.add(fragment);
			}
		}
	}
}
