/*
 * Hosts four tabs of options order screens in a single activity, and the "postype" extra selects
 * open-position or close-position titles. init reads the starting tab from "type" and calls
 * showTab. showTab relabels the header and tabs, highlights the selected one, then finds or
 * creates the fragment tagged with the tab index. It hides the old fragment and stops its
 * requests, then starts requests on the new one. The header's refresh action reloads the visible
 * fragment's table.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class StockOptionsPosActivity extends DelegateBaseActivity implements DzhHeader.HeaderClickListener,
																			  DzhHeader.HeaderConfigListener {
	public DzhHeader header;
	/**
	 * Tab index 0 to 3; it indexes tabViews and titles and is the fragment tag.
	 */
	private int currentTab = 0;
	private TextView[] tabViews;
	private int shownTab;
	private FragmentManager fragmentManager;
	private BaseFragment currentFragment;
	/**
	 * 0 selects opening titles, any other value closing titles; it is also passed to the order
	 * fragments.
	 */
	private int posType;

	@Override
	protected void init(Bundle bundle) {
		super.init(bundle);
		setContentView(R.layout.stockoptions_pos_layout);
		header = (DzhHeader) findViewById(R.id.trade_header);
		tabViews = new TextView[4];
		tabViews[0] = (TextView)findViewById(R.id.tv_buy);
		tabViews[1] = (TextView)findViewById(R.id.tv_sell);
		tabViews[2] = (TextView)findViewById(R.id.tv_bd);
		tabViews[3] = (TextView)findViewById(R.id.tv_cancel);
		// The fourth (cancel) tab is made visible here.
		tabViews[3].setVisibility(View.VISIBLE);
		TabClickListener clickListener = new TabClickListener();
		for (int i = 0, size = tabViews.length; i < size; i++) {
			tabViews[i].setOnClickListener(clickListener);
		}
		
		Bundle bd = getIntent().getExtras();
		currentTab = bd.getInt("type");
		posType = bd.getInt("postype");
		header.setup(this, this);
		// Must be set before showTab; with no manager showTab only relabels and returns.
		fragmentManager = getSupportFragmentManager();
		showTab(currentTab);
	}
	
	final class TabClickListener implements View.OnClickListener {
		public void onClick(View v) {
			int id = v.getId();
			// Clicking the already selected tab returns early, so no transaction runs.
			if (id == R.id.tv_buy) {
				if (currentTab == 0) {
					return;
				}
				currentTab = 0;
			} else if (id == R.id.tv_sell) {
				if (currentTab == 1) {
					return;
				}
				currentTab = 1;
			} else if (id == R.id.tv_cancel) {
				if (currentTab == 3) {
					return;
				}
				currentTab = 3;
			} else if (id == R.id.tv_bd) {
				if (currentTab == 2) {
					return;
				}
				currentTab = 2;
			} 
			showTab(currentTab);
		}
	}
	
	private void showTab(int tabId) {
		currentTab = tabId;
		
		String[] tabTitles;
		if (posType == 0) {
			tabTitles = new String[] { "买入开仓", "卖出开仓", "备兑开仓", "撤单", };
		} else {
			tabTitles = new String[] { "买入平仓", "卖出平仓", "备兑平仓", "撤单",};
		}
		
		if (posType == 0) {
			switch (currentTab) {
				case 0:
					header.setTitle("买入开仓");
					break;
	
				case 1:
					header.setTitle("卖出开仓");
					break;
	
				case 2:
					header.setTitle("备兑开仓");
					break;
	
				case 3:
					header.setTitle("撤单");
					break;
			}
		} else {
			switch (currentTab) {
				case 0:
					header.setTitle("买入平仓");
					break;
	
				case 1:
					header.setTitle("卖出平仓");
					break;
	
				case 2:
					header.setTitle("备兑平仓");
					break;
	
				case 3:
					header.setTitle("撤单");
					break;
			}
		}
		
		for (int i = 0, size = tabViews.length;  i < size; i++) {
			tabViews[i].setText(tabTitles[i]);
		}
		
		// Every tab is reset to black 15sp, then the selected one is set to 18sp in the highlight
		// colour.
		for (int i = 0, size = tabViews.length; i < size; i++) {
			tabViews[i].setTextColor(Color.BLACK);
			tabViews[i].setTextSize(15f);
			if (currentTab == i) {
					tabViews[i].setTextColor(getResources().getColor(R.color.bule_color));
					tabViews[i].setTextSize(18f);
			}
		}
		
		BaseFragment oldFragment = currentFragment;
		if (fragmentManager == null) {
			return;
		}
		// Looks up the fragment by its tab tag so that returning to a tab reuses the existing
		// instance; a new one is built only the first time.
		BaseFragment newFragment = (BaseFragment) fragmentManager.findFragmentByTag(String.valueOf(tabId));
		if (newFragment == null) {
			switch (tabId) {
				case 0: { //买入
					newFragment = new StockOptionsEntrustFragment();
					Bundle bd = new Bundle();
					bd.putInt("postype", posType);
					// Equals tabId, since showTab assigned currentTab from it.
					bd.putInt("type", currentTab);
					bd.putInt("category", 12580);
					newFragment.setArguments(bd);
				}
				
				break;
	
				case 1: { //卖出
					
					newFragment = new StockOptionsEntrustFragment();
					Bundle bd = new Bundle();
					bd.putInt("postype", posType);
					bd.putInt("type", currentTab);
					bd.putInt("category", 12580);
					newFragment.setArguments(bd);
				}
				break;
	
				case 2: { //备兑
					
					newFragment = new StockOptionsEntrustFragment();
					Bundle bd = new Bundle();
					bd.putInt("postype", posType);
					bd.putInt("type", currentTab);
					// Only the covered tab varies: 12586 in opening mode, 12580 in closing mode.
					if (posType == 0) {
						bd.putInt("category", 12586);
					} else {
						bd.putInt("category", 12580);
					}
					newFragment.setArguments(bd);
				}
				break;
	
				case 3: { //撤单
					
					newFragment = new StockOptionsQueryFragment();
					Bundle bd = new Bundle();
					bd.putInt("category", 12574);
					newFragment.setArguments(bd);
				}
				break;
			}
		}
		currentFragment = newFragment;
		FragmentTransaction trans = fragmentManager.beginTransaction();
		// The old fragment is hidden, not removed, and its requests are stopped so that only the
		// visible tab keeps polling.
		if (oldFragment != null) {
			oldFragment.stopRequests();
			trans.hide(oldFragment);
		}
		if (!newFragment.isAdded()) {
			trans.add(R.id.trade_content, newFragment, String.valueOf(tabId));
		} else {
			trans.show(newFragment);
		}
		shownTab = tabId;

		// Requests start before the transaction is committed.
		if (currentFragment != null) {
			currentFragment.startRequests();
		}

		trans.commit();
	}

	@Override
	public final boolean onHeaderClick(View v) {
		// Tag 0 closes the activity. Tag 3 refreshes the current tab, casting it to the order
		// fragment for tabs 0 to 2 and to the query fragment for tab 3. Other tags do nothing, and
		// the click is always reported handled.
		int tag = (Integer) v.getTag();
		BaseFragment bf;
		switch (tag) {
			case 0:
				finish();
				break;
			case 3:
				switch (currentTab) {
					case 0:
						bf = currentFragment;
						((StockOptionsEntrustFragment) bf).refreshTable();
						break;
					case 1:
						bf = currentFragment;
						((StockOptionsEntrustFragment) bf).refreshTable();
						break;
					case 2:
						bf = currentFragment;
						((StockOptionsEntrustFragment) bf).refreshTable();
						break;
					case 3:
						bf = currentFragment;
						((StockOptionsQueryFragment) bf).refreshTable();
						break;
				}
				break;
		}
		return true;
	}

	@Override
	public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.flags = 8232;
		config.clickListener = this;
		config.rightText = "撤单";
		config.rightImage = getResources().getDrawable(R.drawable.icon_refresh);
	}
	
	@Override
	public final void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		// Passes the new look to the header too, as the base class handles only its own views.
		header.changeLookFace(lookFace);
	}
}
