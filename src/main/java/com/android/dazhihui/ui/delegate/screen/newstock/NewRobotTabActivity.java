/*
 * Tab screen whose title and tab names come from resources. The base class supplies the names from
 * getTabArrayResId, and initFragments builds the matching fragment list. Each fragment is added in
 * the same order as the names, and its arguments tell the shared fragment classes which mode to
 * run in.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;

import java.util.ArrayList;

public class NewRobotTabActivity extends TradeTabBaseActivity {

	@Override
	public String getHeaderTitle() {
		return getResources().getString(R.string.TradeMenu_NewRobot);
	}

	@Override
	public int getTabArrayResId() {
		return R.array.TradeNewRobotMenu;
	}

	@Override
	public void initFragments(ArrayList<Fragment> fragments) {
		Resources r = getResources();
		String[] names = getTabNames();
		// Names matching none of the three resource strings add no fragment, so the list can end
		// up shorter than the name array.
		for (String name : names) {
			if (name.equals(r.getString(R.string.TradeNewRobotMenu_PayBill))) {
				// 委托
				Bundle bundle = new Bundle();
				// Type 0 selects the entrust mode, while the cancel tab below passes type 1.
				bundle.putInt("type", 0);
				Fragment fragment12 = new NewRobotEntrust();
				fragment12.setArguments(bundle);
				fragments.add(fragment12);
			} else if (name.equals(r.getString(R.string.TradeNewRobotMenu_Cancel))) {
				// 撤单
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				Fragment fragment11 = new NewRobotCancel();
				fragment11.setArguments(bundle);
				fragments.add(fragment11);
			} else if (name.equals(r.getString(R.string.TradeNewRobotMenu_Detail))) {
				Bundle bundle = new Bundle();
				// The detail tab reuses the generic query fragment, with the category number
				// choosing what it lists.
				bundle.putInt("category", 18006);
				Fragment detailsFragment13 = new NewStockQueryFragment();
				detailsFragment13.setArguments(bundle);
				fragments.add(detailsFragment13);
			}
		}
	}
}
