/*
 * Hosts a five-tab margin trading screen with buy, sell, cancel, holdings and query tabs. init
 * reads the launch extras, wires the tab labels and opens the requested tab through selectTab.
 * selectTab restyles the tabs and sets the header title and icon. It then reuses or creates that
 * tab's fragment, hides the previous one and adds or shows the new one in a single transaction.
 * The shared field type holds the current tab index and is read by the tab listener, selectTab and
 * the header click handler. Header clicks close the screen, refresh the current fragment, or
 * switch the list/card view mode stored in AppSettings.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.AppSettings;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.CapitalHoldNewFragment;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.TradeEntrustMain;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

/**
 * 融资融券
 */

public class MarginCommonScreen extends DelegateBaseActivity implements
		DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
	/**
	 * Titles by tab position 0 to 4; the order must match the tabViews indices and the switch
	 * cases in selectTab.
	 */
	private final String[] tabNames = { "买入", "卖出", "撤单", "持仓", "查询" };
	private TextView[] tabViews;
	private View[] tabLines;
	private FragmentManager fragmentManager;
	/**
	 * Current tab index 0 to 4; onHeaderClick reads it to decide what to refresh or switch.
	 */
	private int type = 0;
	private String[] currentTitles;
	/**
	 * Fragment now on screen; the next tab switch hides it, and the back press and header actions
	 * act on it.
	 */
	private BaseFragment currentFragment;
	public DzhHeader header;
	private int lastType;
	/**
	 * Last value read from AppSettings, used to choose between the card and list header icons.
	 */
	private ViewMode viewMode;
	private Bundle extras;
	public LinearLayout festMenuLayout;
	/**
	 * Filled in init from the extras "scode", "saccount", "sprice" and "amount".
	 */
	public String stockCode;
	public String account;
	public String price;
	public String amount;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_common_layout);
		// The launching intent must carry extras; a missing "type" key gives 0, which opens the
		// buy tab.
		extras = getIntent().getExtras();
		header = (DzhHeader) findViewById(R.id.trade_header);
		festMenuLayout = (LinearLayout) findViewById(R.id.ll_festmenu);
		// Filled in tab order, so index i pairs a label with its underline and with tabNames[i].
		tabViews = new TextView[5];
		tabLines = new View[5];
		tabViews[0] = (TextView) findViewById(R.id.tv_buy);
		tabLines[0] = findViewById(R.id.vBuy);
		tabViews[1] = (TextView) findViewById(R.id.tv_sell);
		tabLines[1] = findViewById(R.id.vSell);
		tabViews[2] = (TextView) findViewById(R.id.tv_cancel);
		tabLines[2] = findViewById(R.id.vCancel);
		tabViews[3] = (TextView) findViewById(R.id.tv_cc);
		tabLines[3] = findViewById(R.id.vCc);
		tabViews[4] = (TextView) findViewById(R.id.tv_search);
		tabLines[4] = findViewById(R.id.vSearch);
		// The holdings tab is always shown.
		tabViews[3].setVisibility(View.VISIBLE);
		// One listener serves every tab and tells them apart by view id.
		TabClickListener tabListener = new TabClickListener();
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setOnClickListener(tabListener);
		}

		type = extras.getInt("type");
		stockCode = extras.getString("scode");
		account = extras.getString("saccount");
		price = extras.getString("sprice");
		amount = extras.getString("amount");

		header.setup(this, this);
		// The fest menu is hidden only when the screen opens on cancel (2) or query (4); later tab
		// switches never change its visibility.
		if (type == 2 || type == 4) {
			festMenuLayout.setVisibility(View.GONE);
		}

		// Must be set before selectTab, because selectTab returns after restyling and shows no
		// fragment while it is null.
		this.fragmentManager = getSupportFragmentManager();
		selectTab(type);
	}

	@Override
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		header.changeLookFace(lookFace);
	}

	final void selectTab(int tab) {

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		BaseFragment fragment = null;
		this.type = tab;
		currentTitles = tabNames;
		// Each tab is first reset to grey, 15sp and a hidden underline, then only the selected one
		// turns blue at 18sp with its underline shown; for tab 3 only the holdings label is
		// enlarged.
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setText(currentTitles[i]);
			tabViews[i].setTextColor(0xff333333);
			tabViews[i].setTextSize(15f);
			tabLines[i].setVisibility(View.INVISIBLE);
			if (type == i) {
				tabViews[i].setTextColor(getResources().getColor(R.color.bule_color));
				tabViews[i].setTextSize(18f);
				tabLines[i].setVisibility(View.VISIBLE);
			}
		}
		switch (type) {
		case 0:
			// For the four listed AppConfig flag values the short title is used; for any other
			// flag the longer one is.
			header.setTitle((AppConfig.getFlag() != 8606 && AppConfig.getFlag() != 8623
					&& AppConfig.getFlag() != 8646 && AppConfig.getFlag() != 8663) ? "普通买入"
					: "买入");
			header.setMoreImage(null);
			break;
		case 1:
			header.setTitle((AppConfig.getFlag() != 8606 && AppConfig.getFlag() != 8623
					&& AppConfig.getFlag() != 8646 && AppConfig.getFlag() != 8663) ? "普通卖出"
					: "卖出");
			header.setMoreImage(null);
			break;
		case 2:
			header.setTitle("撤单");
			// The icon follows the stored view mode: the card drawable for ORIGINAL, the list
			// drawable for NEW.
			viewMode = AppSettings.getInstance().viewMode;
			if (this.viewMode == ViewMode.ORIGINAL)
				header.setMoreImage(getResources().getDrawable(
						R.drawable.card));
			else if (this.viewMode == ViewMode.NEW) {
				header.setMoreImage(getResources().getDrawable(
						R.drawable.list));
			}
			break;
		case 3:
			header.setTitle("持仓");
			viewMode = AppSettings.getInstance().viewMode;
			if (this.viewMode == ViewMode.ORIGINAL)
				header.setMoreImage(getResources().getDrawable(
						R.drawable.card));
			else if (this.viewMode == ViewMode.NEW) {
				header.setMoreImage(getResources().getDrawable(
						R.drawable.list));
			}
			break;
		case 4:
			// The header icon is not changed here; the tab listener clears it before calling
			// selectTab.
			header.setTitle(getString(R.string.MarginMenuMain_ZHCX));
			break;
		}

		// Saved before the swap so the old fragment can be hidden in the same transaction.
		BaseFragment oldFragment = currentFragment;
		if (this.fragmentManager == null)
			return;

		// Fragments are tagged with their tab index, for example "2" for cancel, so a tab chosen
		// again reuses its existing instance and keeps its state.
		fragment = (BaseFragment) this.fragmentManager.findFragmentByTag(String.valueOf(type));

		if (fragment == null) {
			switch (type) {
			case 0:
				fragment = new TradeEntrustMain();
				Bundle buyArgs = new Bundle();
				buyArgs.putInt("type", 0);
				fragment.setArguments(buyArgs);
				break;
			case 1:
				fragment = new TradeEntrustMain();
				Bundle sellArgs = new Bundle();
				sellArgs.putInt("type", 1);
				fragment.setArguments(sellArgs);
				break;
			case 2:
				// A cancel mode of 0 gives a query fragment with category 12140; any other mode
				// gives MarginCancel.
				if(AppConfig.getCancelMode()==0){
					fragment = new MarginQueryFragment();
					Bundle cancelArgs = new Bundle();
					cancelArgs.putInt("category", 12140);
					fragment.setArguments(cancelArgs);
				}else {
					fragment = new MarginCancel();
				}
				break;
			case 3:
				fragment = new CapitalHoldNewFragment();
				Bundle holdingArgs = new Bundle();
				holdingArgs.putInt("category", 12130);
				fragment.setArguments(holdingArgs);
				break;
			case 4:
				fragment = new MarginCommonQueryMenu();
				break;
			}
		}
		currentFragment = fragment;
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// The old fragment is hidden, not removed, so it stays attached and the tag lookup finds
		// it again later.
		if (oldFragment != null) {
			oldFragment.onFragmentHide();
			ft.hide(oldFragment);
		}
		// On a tab's first visit its fragment is added under the tab tag; on later visits it is
		// only shown.
		if (!fragment.isAdded()) {
			ft.add(R.id.trade_content, fragment, String.valueOf(type));
		} else {
			ft.show(fragment);
		}
		lastType = type;
		if (currentFragment != null)
			currentFragment.onFragmentShow();
		// Lets the switch go ahead even after the activity state has been saved, though the change
		// may not be restored later.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onBackPressed() {
		// The buy and sell entry fragments handle the back press themselves; on other tabs the
		// default activity behaviour runs.
		if (currentFragment instanceof MarginCommonEntrust) {
			((MarginCommonEntrust) currentFragment).handleBackPressed();
			return;
		} else if (currentFragment instanceof TradeEntrustMain) {
			((TradeEntrustMain) currentFragment).handleBackPressed();
			return;
		}
		super.onBackPressed();
	}

	/**
	 * A click on the tab already selected returns at once. Otherwise the listener sets type and
	 * the header icon, hides the current entry input panel, and calls selectTab.
	 */
	final class TabClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			int vid = v.getId();
			if (vid == R.id.tv_buy) {
				if (type == 0)
					return;
				type = 0;
				header.setMoreImage(null);
			} else if (vid == R.id.tv_sell) {
				if (type == 1)
					return;
				type = 1;
				header.setMoreImage(null);
			} else if (vid == R.id.tv_cancel) {
				if (type == 2)
					return;
				type = 2;
				MarginCommonScreen.this.viewMode = AppSettings.getInstance().viewMode;
				if (MarginCommonScreen.this.viewMode == ViewMode.ORIGINAL)
					header.setMoreImage(getResources().getDrawable(
							R.drawable.card));
				else if (MarginCommonScreen.this.viewMode == ViewMode.NEW) {
					header.setMoreImage(getResources().getDrawable(
							R.drawable.list));
				}
			} else if (vid == R.id.tv_cc) {
				if (type == 3)
					return;
				type = 3;
				MarginCommonScreen.this.viewMode = AppSettings.getInstance().viewMode;
				if (MarginCommonScreen.this.viewMode == ViewMode.ORIGINAL)
					header.setMoreImage(getResources().getDrawable(
							R.drawable.card));
				else if (MarginCommonScreen.this.viewMode == ViewMode.NEW) {
					header.setMoreImage(getResources().getDrawable(
							R.drawable.list));
				}
			} else if (vid == R.id.tv_search) {
				if (type == 4)
					return;
				type = 4;
				header.setMoreImage(null);
			}

			// The input panel is closed first because the old fragment is only hidden and is not
			// destroyed.
			if (currentFragment instanceof MarginCommonEntrust) {
				((MarginCommonEntrust) currentFragment).inputPanel.hide();
			} else if (currentFragment instanceof TradeEntrustMain) {
				((TradeEntrustMain) currentFragment).hideInputPanel();
			}
			selectTab(type);
		}
	}

	@Override
	public final void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	public final boolean onHeaderClick(View v) {
		// Header buttons are identified by an integer tag: 0 closes, 3 refreshes and 2 switches
		// the view mode. Other tags do nothing, and true is always returned.
		int id = (Integer) v.getTag();

		switch (id) {

			case 0:
				finish();
				break;
			case 3:
				// 刷新当前页面
				if (type == 0 || type == 1) {
					// On buy and sell, any fragment other than TradeEntrustMain is treated as
					// MarginCommonEntrust.
					if (currentFragment instanceof TradeEntrustMain) {
						((TradeEntrustMain) currentFragment).refresh();
					} else {
						((MarginCommonEntrust) currentFragment).refresh();
					}
				} else if (type == 2) {
					if (currentFragment instanceof MarginCancel) {
						((MarginCancel) currentFragment).refresh();
					} else if (currentFragment instanceof MarginQueryFragment) {
						((MarginQueryFragment) currentFragment).refreshTable();
					}
				} else if (type == 3) {
					if (currentFragment instanceof CapitalHoldNewFragment) {
						((CapitalHoldNewFragment) currentFragment).refreshData(false);
					}
				}
				break;
			case 2:
				// 切换列表/卡片显示方式
				if (type == 2 || type == 3) {
					// Flips the mode value: 0 becomes 1 and 1 becomes 0.
					int temp = AppSettings.getInstance().viewMode.value;
					AppSettings.getInstance().setViewMode(1 - temp);
					viewMode = AppSettings.getInstance().viewMode;
					if (this.viewMode == ViewMode.ORIGINAL)
						header.setMoreImage(getResources().getDrawable(
								R.drawable.card));
					else if (this.viewMode == ViewMode.NEW) {
						header.setMoreImage(getResources().getDrawable(
								R.drawable.list));
					}
					// Passes the new mode to the visible fragment so it redraws in the chosen
					// layout.
					if (type == 2) {
						if (currentFragment instanceof MarginQueryFragment) {
							((MarginQueryFragment) currentFragment)
									.setViewMode(viewMode);
						}
					} else if (type == 3) {
						((CapitalHoldNewFragment)currentFragment).changeViewMode(viewMode);
					}
				}
				break;

		}
		return true;
	}

	@Override
	public final void configureHeader(Context ctx, DzhHeader.HeaderConfig config) {
		// The flag value depends only on whether the new header style is on.
		if (AppConfig.isNewHeaderStyle()) {
			config.flags = 10280;
		} else {
			config.flags = 8232;
		}
		config.clickListener = this;
		// A fixed first title; selectTab then sets each tab's own title.
		config.title = "撤单";
		config.rightImage = this.getResources().getDrawable(
				R.drawable.icon_refresh);
		// While viewMode is still null, before cancel or holdings has been selected, no icon is
		// set.
		if (viewMode == ViewMode.ORIGINAL)
			config.moreImage = this.getResources().getDrawable(R.drawable.card);
		else if (viewMode == ViewMode.NEW) {
			config.moreImage = this.getResources().getDrawable(R.drawable.list);
		}
	}
}
