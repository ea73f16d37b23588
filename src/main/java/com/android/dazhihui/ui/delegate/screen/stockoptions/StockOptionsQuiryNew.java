/*
 * Creates one of four stock-options fragments for flags 4097 to 4100, putting the activity's
 * category into the shared args bundle and attaching that bundle as the new fragment's arguments.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

public class StockOptionsQuiryNew extends TradeBaseFragmentActivity {

	@Override
	public BaseFragment createFragment(int flag) {
		BaseFragment ff = null;
		switch (flag) {
		case 4097:
			ff = new StockOptionsQueryFragment();
			args.putInt("category", category);
			break;
		case 4099:
			ff = new StockOptionsSearchFragment();
			args.putInt("category", category);
			break;
		case 4100:
			ff = new StockOptionsHoldPosFragment();
			args.putInt("category", category);
			break;
		case 4098:
			ff = new StockOptionsWarrantNew();
			args.putInt("category", category);
			break;
		}
		ff.setArguments(args);
		return ff;
	}
}
