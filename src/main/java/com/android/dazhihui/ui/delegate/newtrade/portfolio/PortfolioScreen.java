/*
 * Hosts four tabs selected from a bottom widget, each backed by a fragment placed in main_content
 * under its index as tag. Init first posts a request for an access token key through the shared
 * ConsultSubmitter singleton, which is the response listener, and then shows tab 0. Switching tabs
 * looks up or creates the fragment, hides the previous one, adds or shows the new one, notifies
 * both and commits. Skin changes are passed on to the current fragment.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.FormRequest;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.fragment.ClinicReportFragment;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.fragment.ConsultExpertFragment;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.fragment.InvestGroupFragment;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.fragment.PersonCenterFragment;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.model.ConsultSubmitter;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.widge.PortfolioBottomWidget;
import com.android.dazhihui.ui.delegate.newtrade.screen.NewTradeBaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class PortfolioScreen extends NewTradeBaseActivity  implements PortfolioBottomWidget.OnMenuSelectedListener {
	private PortfolioBottomWidget bottomTabs;

	private View[] menuButtons;
	private FragmentManager fragmentManager;
	private int currentIndex;
	private BaseFragment currentFragment;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.portfolio_main_layout);

		bottomTabs = (PortfolioBottomWidget) findViewById(R.id.bottom_tab_group);
		menuButtons = new View[4];
		menuButtons[0] = findViewById(R.id.bottom_menu_button_1);
		menuButtons[1] = findViewById(R.id.bottom_menu_button_2);
		menuButtons[2] = findViewById(R.id.bottom_menu_button_3);
		menuButtons[3] = findViewById(R.id.bottom_menu_button_4);
		bottomTabs.setBottomMenuButtonChangeedListener(this);
		fragmentManager = getSupportFragmentManager();
		ConsultSubmitter submitter = ConsultSubmitter.getInstance();
		// The request replaces any earlier keyRequest on the singleton and is sent before the
		// first tab is shown.
		submitter.keyRequest = new FormRequest();
		String url = submitter.baseUrl + "/Api/getAccessTokenKey";
		submitter.keyRequest.path = url;
		submitter.keyRequest.setListener(submitter);
		JSONObject params = new JSONObject();
		submitter.keyRequest.putParam("Content-Type", "application/json");
		try {
			params.put("token", "YOUR_TOKEN");
			StringEntity entity = new StringEntity(params.toString(), "UTF-8");
			submitter.keyRequest.entity = entity;
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
		NetworkManager.getInstance().sendRequest(submitter.keyRequest);
		showFragment(0);
	}


	private void showFragment(int index) {
		// Set before the early return below, so it changes even when nothing is shown.
		currentIndex = index;
		BaseFragment oldFragment=currentFragment;
		if (fragmentManager == null) {
			return;
		}
		// Because each fragment is tagged with its index, a tab that was already added is found
		// and reused instead of recreated.
		BaseFragment baseFragment = (BaseFragment) fragmentManager
				.findFragmentByTag(String.valueOf(index));
		if (baseFragment == null) {
			switch (index){
				case 0:
					baseFragment = new InvestGroupFragment();
					break;
				case 1:
					baseFragment = new ConsultExpertFragment();
					break;
				case 2:
					baseFragment = new ClinicReportFragment();
					break;
				case 3:
					baseFragment = new PersonCenterFragment();
					break;
				// Any other index builds an InvestGroupFragment but tags it with that index, so it
				// does not reuse tab 0's fragment.
				default:
					baseFragment = new InvestGroupFragment();
			}
		}
		currentFragment = baseFragment;
		// 打开新的Fragment
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// 隐藏之前的Fragment
		if (oldFragment != null) {
			// Reselecting the current tab makes oldFragment equal baseFragment. It then gets
			// onFragmentHide followed by onFragmentShow, and is hidden and shown in one transaction.
			oldFragment.onFragmentHide();// 隐藏
			ft.hide(oldFragment);
		}

		// The first visit adds the fragment to main_content, and later visits only show it again
		// with its state intact.
		if (!baseFragment.isAdded()) {
			ft.add(R.id.main_content, baseFragment, String.valueOf(index));
		} else {
			ft.show(baseFragment);
		}
		if(currentFragment!=null){
			// onFragmentShow is called before commit, so the fragment is not yet visible when notified.
			currentFragment.onFragmentShow();// 显示
		}
		ft.commit();
	}
	@Override
	public void onMenuSelected(int index) {
		// Indexes outside 0 to 3 are ignored and leave the current tab unchanged.
		switch (index) {
			case 0:
				showFragment(0);
				break;
			case 1:
				showFragment(1);
				break;
			case 2:
				showFragment(2);
				break;
			case 3:
				showFragment(3);
				break;
		}
	}

	/**
	 * 切换皮肤
	 * @param lookface
	 */
	@Override
	protected void changeLookFace(LookFace lookface) {
		super.changeLookFace(lookface);
		// Only the visible fragment gets the new look here; hidden tabs are not called.
		if (currentFragment != null) {
			currentFragment.setActivityCallback(lookface);
		}
	}
}
