/*
 * Builds the tabs of the one-click declaration screen from a string array. Each recognised tab
 * gets a ThreeTradeIPOBatchPurchaseFragment carrying a type argument of 4098 or 4097.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;

import java.util.ArrayList;

public class ThreeTradeIPOBatchPurchase extends TradeTabBaseActivity implements
		View.OnClickListener {

	@Override
	public String getHeaderTitle() {
		return "一键申报";
	}

	@Override
	public int getTabArrayResId() {
		return R.array.ThreeTradeShareBatchPurchaseMenu;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void initFragments(ArrayList<Fragment> listFragment) {

		ThreeTradeIPOBatchPurchaseFragment fragment = null;
		Bundle bundle = null;

		Resources res = getResources();
		String[] strings = this.getTabNames();

		// Tabs are matched by their displayed name: one name gets type 4098 and the other 4097. A
		// tab name matching neither adds no fragment, so listFragment can end up shorter than the
		// tab array.
		for (String name : strings) {
			if (name
					.equals(res
							.getString(R.string.ThreeTradeShareBatchPurchaseMenu_GKFXXJ))) {
				fragment = new ThreeTradeIPOBatchPurchaseFragment();
				bundle = new Bundle();
				bundle.putInt("type", 4098);
				fragment.setArguments(bundle);
				listFragment.add(fragment);
			} else if (name.equals(res
					.getString(R.string.ThreeTradeSharePurchaseMenu_GKFXSG))) {
				fragment = new ThreeTradeIPOBatchPurchaseFragment();
				bundle = new Bundle();
				bundle.putInt("type", 4097);
				fragment.setArguments(bundle);
				listFragment.add(fragment);
			}
		}

	}
}
