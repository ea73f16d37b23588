/*
 * Builds the xwr screens by fragment ID and gives each one the category in its arguments; any
 * other ID returns null. The query screen (1) also gets gotoFlag, and the entrust screen (4001)
 * gets the stock code, both read earlier by readArguments.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * Hosts the xwr trade screens.
 */
public class XwrFragmentActivity extends TradeBaseFragmentActivity {

	private boolean gotoFlag = false;
	private String stockCode;

	@Override
	public final BaseFragment createFragment(int fragmentID) {
		BaseFragment ret = null;
		Bundle bundle = null;
		switch (fragmentID) {
		case 1:
			ret = new XwrQueryFragment();
			bundle = new Bundle();
			bundle.putInt("category", category);
			bundle.putBoolean("gotoFlag", gotoFlag);
			ret.setArguments(bundle);
			break;
		case 4007:
			ret = new XwrQueryEdxx();
			bundle = new Bundle();
			bundle.putInt("category", category);
			ret.setArguments(bundle);
			break;
		case 4001:
			ret = new XwrEntrustZyrz();
			bundle = new Bundle();
			bundle.putInt("category", category);
			// XwrEntrustZyrz reads this as its fund code and skips the detail query while it is
			// null.
			bundle.putString("code", stockCode);
			ret.setArguments(bundle);
			break;
		case 4002:
			ret = new XwrEntrustBczy();
			bundle = new Bundle();
			bundle.putInt("category", category);
			ret.setArguments(bundle);
			break;
		case 4003:
			ret = new XwrEntrustGhsq();
			bundle = new Bundle();
			bundle.putInt("category", category);
			ret.setArguments(bundle);
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * Reads the jump flag and stock code passed to this activity.
	 */
	@Override
	public final void readArguments(Bundle bundle) {
		// Both default to false or null when the key is absent, so later fragments get those
		// values.
		gotoFlag = bundle.getBoolean("gotoFlag", false);
		stockCode = bundle.getString("code");
	}
}
