package com.android.dazhihui.ui.delegate.screen.ggtnew;

import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

public class DeclareFragmentActivity extends TradeBaseFragmentActivity
{

	/**
	 * The fragment's arguments are taken from the launching intent's extras.
	 */
	@Override
	public final BaseFragment createFragment(int position)
	{
		BaseFragment mFragment = null;
		mFragment.setArguments(getIntent().getExtras());
		return mFragment;
	}
}
