/*
 * An activity that hosts a single OfferRepurchaseAdvance fragment under a header whose back action
 * closes the screen. init sets up the layout and header, stores the fragment manager, then calls
 * checkFragmentIndex(0). checkFragmentIndex reuses a fragment found by its tag or creates one with
 * a "category" argument of 12198, hides the previous one, and adds or shows the new one. The
 * manager has to be stored before that call, because a null manager makes checkFragmentIndex
 * return without showing anything.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 委托/提前购回
 */
public class OfferRepurchaseAdvanceScreen extends DelegateBaseActivity implements DzhHeader.HeaderClickListener,DzhHeader.HeaderConfigListener{

	private FragmentManager fragmentManager;

	private BaseFragment currentFragment;
	private int fragmentIndex;
	public DzhHeader header;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_advance_repurchases_screen);
		header = (DzhHeader) findViewById(R.id.trade_header);
		header.setup(this, this);

		fragmentManager = getSupportFragmentManager();


		header.setTitle("提前购回");

		checkFragmentIndex(0);


	}


	@Override
	public boolean onHeaderClick(View view) {
		// The clicked header view's tag must be an Integer; tag 0 finishes the activity, other
		// tags do nothing, and the click is always reported as handled.
		switch (((Integer) view.getTag()).intValue()) {

		case 0:
			finish();

			break;

		default:
			break;
		}

		return true;
	}


	/**
	 * The index doubles as the fragment tag, so index 0 is stored under "0".
	 */
	private void checkFragmentIndex(int index) {

		fragmentIndex = index;

		// The previously shown fragment is kept aside so it can be hidden in the same transaction.
		BaseFragment bla=currentFragment;

		if (fragmentManager == null) {
			return;
		}

		// Looking up by tag reuses a fragment already in the manager instead of adding a second
		// copy.
		currentFragment = (BaseFragment) fragmentManager.findFragmentByTag((index) + "");

		if (currentFragment == null) {
			currentFragment = new OfferRepurchaseAdvance();
			Bundle bd = new Bundle();
			bd.putInt("category", 12198);
			currentFragment.setArguments(bd);
		}

		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if (bla != null) {
			bla.onFragmentHide();
			fragmentTransaction.hide(bla);
		}

		if (!currentFragment.isAdded()) {
			fragmentTransaction.add(R.id.trade_content, this.currentFragment, index + "");
		} else {
			fragmentTransaction.show(currentFragment);
		}

		if (currentFragment != null) {
			currentFragment.onFragmentShow();
		}

		// Committing with state loss allowed avoids an exception if the activity state is already
		// saved.
		fragmentTransaction.commitAllowingStateLoss();

	}

	/**
	 * 配置header
	 */
	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.title = getResources().getString(R.string.OfferRepurchaseMenu_TQGH);
		config.flags = 40;
		config.clickListener = this;
	}


	@Override
	public void setHeader(DzhHeader header) {
		// Replaces the header used by changeLookFace.
		this.header = header;
	}

	@Override
	protected void changeLookFace(LookFace face) {
		super.changeLookFace(face);
		// Repaints the header after the look is changed.
		header.refreshLookFace();
	}




}
