/*
 * Hosts a tabbed screen for the strategy robot. The header title and tab labels come from
 * resources, each label is matched to the fragment that serves it, and the intent's "type" extra
 * picks the tab shown first.
 */
package com.android.dazhihui.ui.strategy.robot;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;

import java.util.ArrayList;

public class NewRobotMain extends TradeTabBaseActivity {

	
	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		this.indicatorMode = 0;
	}

	@Override
	public final String getHeaderTitle() {
		return getResources().getString(R.string.Strategy_NewRobot);
	}
	
	@Override
	public final int getTabArrayResId() {
		return R.array.StrategyNewRobotMenu;
	}

	@Override
	public final void initFragments(ArrayList<Fragment> fragments) {
		Resources r = getResources();
		String[] tabNames = getTabNames();
		// Tabs are matched by their localized label text, so fragments follow the label order in
		// the array. A label that matches neither string adds no fragment.
		for(String s : tabNames){

			if (s.equals(r.getString(R.string.StrategyNewRobotMenu_PayBill))) {
				fragments.add(new StrategyPayBillFragment());
			} else if (s.equals(r.getString(R.string.StrategyNewRobotMenu_Detail))) {
				fragments.add(new StrategyQueryFragment());
			}
		}	
		
	}
	@Override
	public final int getInitialTab() {
		Bundle extras = getIntent().getExtras();
		// With no extras, or no "type" key, the first tab (index 0) opens.
		if (extras != null)
			return extras.getInt("type", 0);
		return 0;
	}
}
