package com.android.dazhihui.ui.delegate.screen.ggtnew;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

public class DeclareFragmentActivity extends TradeBaseFragmentActivity
{

	/**
	 * No page is known for any position, so this returns null and the screen shows none; a page
	 * would take its arguments from the launching intent's extras.
	 */
	@Override
	public final BaseFragment createFragment(int position)
	{
		BaseFragment mFragment = null;
		if (mFragment != null)
			mFragment.setArguments(getIntent().getExtras());
		return mFragment;
	}
}
