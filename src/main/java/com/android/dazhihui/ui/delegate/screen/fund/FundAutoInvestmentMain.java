/*
 * Hosts the auto-investment screen as tabs, setting indicatorMode before the base init runs.
 * initFragments walks the tab names from R.array.TradeJjdt and adds a fragment for each name equal
 * to HZ_YDT or HZ_LSDT; any other name adds nothing.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;

import java.util.ArrayList;

/**
 * 基金定投
 */

public class FundAutoInvestmentMain extends TradeTabBaseActivity{

	@Override
	public void init(Bundle savedInstanceState) {
		// Assigned before super.init so the base class already sees this mode while it
		// initialises.
		indicatorMode = 0;
		super.init(savedInstanceState);
	}

	@Override
	public final String getHeaderTitle() {
		return getResources().getString(R.string.HZ_JJDT);
	}

	@Override
	public final int getTabArrayResId() {
		return R.array.TradeJjdt;
	}

	@Override
	public final void initFragments(ArrayList<Fragment> list) {
		Resources resources = getResources();
		Bundle args = new Bundle();
		// Fragments are added in the order of the tab names, so the list order follows the array
		// resource.
		for(String tab : getTabNames()) {
			if(tab.equals(resources.getString(R.string.HZ_YDT))) {
				list.add(new com.android.dazhihui.ui.delegate.screen.fund.FundAutoInvestmentFragment());
			} else if(tab.equals(resources.getString(R.string.HZ_LSDT))) {
				Fragment tableFragment = new com.android.dazhihui.ui.delegate.screen.fund.FundTableFragment();
				// The table tab is given category 12086, the same request code the plan list
				// fragment queries.
				args.putInt("category", 12086);
				tableFragment.setArguments(args);
				list.add(tableFragment);
			}
		}
	}
}
