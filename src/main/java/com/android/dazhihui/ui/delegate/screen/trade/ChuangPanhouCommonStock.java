/*
 * Hosts four tabs in one content area: after-hours buy, after-hours sell, cancel and query. The
 * support FragmentManager swaps their fragments. A tab click updates currentTab and calls showTab.
 * showTab restyles the tab labels, stops and hides the previous fragment, adds or shows the chosen
 * one under its index as tag, and starts its requests. Fragments are looked up by that tag first,
 * so one already added for a tab is reused rather than rebuilt. The header's tag-2 click toggles
 * the cancel tab's view mode, saved in AppConfig2, and its tag-3 click refreshes the current tab's
 * fragment.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.technology.TechnologyEntrust;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

/**
 * 创业板
 */

public class ChuangPanhouCommonStock extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener{

	/**
	 * Tab indexes follow tabViews and tabNames: 0 buy, 1 sell, 2 cancel, 3 query. The initial
	 * value 0 makes init open the buy tab.
	 */
	private int currentTab = 0; // 当前选中的Tab
	private int lastTab;
	/**
	 * Holds the ViewMode last read from AppConfig2. It stays null until the cancel tab is clicked
	 * or the mode is toggled, so configureHeader sets no more image while it is null.
	 */
	private ViewMode lookFace;
	// Fragment相关
	private FragmentManager fragmentManager;
	private BaseFragment currentFragment; // 当前显示的Fragment
	private final String[] tabNames = new String[]{"盘后买入", "盘后卖出",
			"撤单", "查询"};

	private String[] tabTexts; // Tab名称
	private TextView[] tabViews; // 各Tab头部展示

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_common_stock_layout);

		header = (DzhHeader) findViewById(R.id.trade_header);

		tabViews = new TextView[4];
		tabViews[0] = (TextView) findViewById(R.id.tv_buy);
		tabViews[1] = (TextView) findViewById(R.id.tv_sell);
		tabViews[2] = (TextView) findViewById(R.id.tv_cancel);
		tabViews[3] = (TextView) findViewById(R.id.tv_search);
		// The shared layout has a fifth tab view, tv_cc, which is hidden here; only the four above
		// get the listener.
		findViewById(R.id.tv_cc).setVisibility(View.GONE);

		ChuangPanhouCommonStock.TabClickListener tabClickListener = new ChuangPanhouCommonStock.TabClickListener();
		// A single listener instance serves all four tabs and tells them apart by view id.
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setOnClickListener(tabClickListener);
		}

		header.setup(this, this);

		fragmentManager = getSupportFragmentManager();
		showTab(currentTab);
	}

	/**
	 * 更新主页面Tab信息
	 *
	 * @param tab 要展示的Tab
	 */
	private void showTab(final int tab) {
		// The soft keyboard is hidden every time a tab is shown.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		currentTab = tab;

		tabTexts = tabNames; // 更换Tab名称


		// Every label is reset to black at size 15, then the selected one is coloured and set to
		// 18. For tab 2, the cancel label becomes coloured at 18 and the other three stay black at
		// 15.
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setText(tabTexts[i]);
			tabViews[i].setTextColor(Color.BLACK);
			tabViews[i].setTextSize(15);
			if (currentTab == i) {
				tabViews[i].setTextColor(getResources().getColor(R.color.bule_color));
				tabViews[i].setTextSize(18);
			}
		}

		header.setTitle(getString(R.string.TradeMenu_ChuangBoard));

		// The outgoing fragment is captured before currentFragment is replaced, so it can be
		// stopped and hidden below.
		BaseFragment lastFragment = currentFragment;
		// Without a manager, the labels and title are already updated but no fragment is switched.
		if (fragmentManager == null) {
			return;
		}
		currentFragment = searchFragmentByTag(tab);

		FragmentTransaction ft = fragmentManager.beginTransaction();
		// 切换Fragment时先隐藏之前的Fragment
		if (lastFragment != null) {
			//当切换tab的时候调用：如持仓切换到了买入
			lastFragment.stopRequests();
			// The previous fragment's requests are stopped and it is hidden, not removed, so it
			// keeps its state for when its tab is chosen again.
			ft.hide(lastFragment);
		}

		if (!currentFragment.isAdded()) {
			// The tag is the tab index as a string, which is exactly what searchFragmentByTag
			// looks up.
			ft.add(R.id.trade_content, currentFragment, String.valueOf(tab));
		} else {
			ft.show(currentFragment);
		}
		lastTab = currentTab;

		if (currentFragment != null) {
			// Requests start before the transaction is committed.
			currentFragment.startRequests();
		}

		ft.commit();
	}

	/**
	 * 为不同的Tab获取不同的Fragment
	 *
	 * @param tag tab
	 * @return 相应的Fragment
	 */
	private BaseFragment searchFragmentByTag(int tag) {
		// 首先在活动的Fragment中查找
		BaseFragment baseFragment = (BaseFragment) fragmentManager
				.findFragmentByTag(String.valueOf(tag));
		// A fragment already registered under this tag is reused.
		if (baseFragment != null) {
			return baseFragment;
		}
		baseFragment = null;
		// 活动的Fragment中不存在该Fragment则新建一个
		switch (tag) {
			// Tabs 1 and 0 both use TechnologyEntrust with category true; only "type", the tab
			// index, differs between them.
			case 1:
				baseFragment = new TechnologyEntrust();
				Bundle args = new Bundle();
				args.putBoolean("category", true);
				args.putInt("type", tag);
				baseFragment.setArguments(args);
				break;
			case 0:
				baseFragment = new TechnologyEntrust();
				Bundle args1 = new Bundle();
				args1.putBoolean("category", true);
				args1.putInt("type", tag);
				baseFragment.setArguments(args1);
				break;
			case 3:
				baseFragment = new TradeQueryMenu();
				Bundle args4 = new Bundle();
				args4.putInt("type", tag);
				baseFragment.setArguments(args4);
				break;
			case 2:
				// The cancel tab's fragment type is chosen only when it is created. List mode 0
				// gives TradeQueryFragment with category 2 and special_flag 3, and any other mode
				// gives TradeCancel. A later mode change does not replace a fragment that is
				// already added.
				if (AppConfig.getListShowMode() == 0) {
					baseFragment = new TradeQueryFragment();
					Bundle args2 = new Bundle();
					args2.putInt("category", 2);
					args2.putInt("special_flag", 3);
					baseFragment.setArguments(args2);
				} else {
					baseFragment = new TradeCancel();
				}
				break;
		}
		return baseFragment;
	}


	/**
	 * Assigned in init from the layout, and assigned again whenever setHeader is called.
	 */
	public DzhHeader header;

	final class TabClickListener implements View.OnClickListener {
		TabClickListener() {
		}

		public final void onClick(View v) {
			int id = v.getId();

			// Each branch returns early when its tab is already selected, so tapping the current
			// tab does nothing.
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

				if (currentTab == 2) {
					return;
				}

				currentTab = 2;
			} else if (id == R.id.tv_search) {

				if (currentTab == 3) {
					return;
				}
				currentTab = 3;
			}
			// 切换布局
			if (id == R.id.tv_cancel) {
				lookFace = AppConfig2.getInstance().viewMode;
				if (lookFace == ViewMode.ORIGINAL) {
					header.setMoreImage(getResources()
							.getDrawable(R.drawable.card));
				} else if (lookFace == ViewMode.NEW) {
					header.setMoreImage(getResources()
							.getDrawable(R.drawable.list));
				}
			} else {
				header.setMoreImage(null);
			}
			//select stock和clear清空
			if(currentFragment instanceof TechnologyEntrust){
				((TechnologyEntrust) currentFragment).stockQueryView.clearInput();
			}
			showTab(currentTab);
		}
	}

	@Override
	public final boolean onHeaderClick(View view) {
		switch (((Integer) view.getTag()).intValue()) {
			case 0:
				finish();
				break;
			case 2:
				// The toggle applies only on the cancel tab. 1 - mode flips 0 and 1, so a saved
				// value of 0 becomes 1. viewMode is then re-read to pick the icon. Only a
				// TradeQueryFragment receives the new mode.
				if (currentTab == 2) {
					int mode = AppConfig2.getInstance().viewMode.value;
					mode = 1 - mode;
					AppConfig2.getInstance().saveViewMode(mode);
					lookFace = AppConfig2.getInstance().viewMode;
					if (lookFace == ViewMode.ORIGINAL) {
						header.setMoreImage(getResources().getDrawable(
								R.drawable.card));
					} else if (lookFace == ViewMode.NEW) {
						header.setMoreImage(getResources().getDrawable(
								R.drawable.list));
					}
					if (currentFragment instanceof TradeQueryFragment) {
						((TradeQueryFragment) currentFragment)
								.setViewMode(lookFace);
					}
				}
				break;
			case 3:
				// Refresh depends on the tab. The cancel tab calls reload or refreshTable
				// depending on its fragment class, buy and sell refresh their TechnologyEntrust,
				// and query does nothing.
				switch (currentTab) {
					case 2:
						if (currentFragment instanceof TradeCancel) {
							((TradeCancel) currentFragment).reload();
						} else if (currentFragment instanceof TradeQueryFragment) {
							((TradeQueryFragment) currentFragment)
									.refreshTable();
						}
						break;
					case 1:
					case 0:
						((TechnologyEntrust) currentFragment)
								.refresh();
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
		// Returns true for every tag, unlike the other screens' handlers, which return false.
		return true;
	}

	@Override
	public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.flags = 10280;
		config.clickListener = this;
		config.title = "撤单";
		config.rightImage = getResources().getDrawable(
				R.drawable.icon_refresh);
		// lookFace is null on first configuration, so neither branch runs and no more image is
		// set.
		if (lookFace == ViewMode.ORIGINAL) {
			config.moreImage = getResources()
					.getDrawable(R.drawable.card);
		} else if (lookFace == ViewMode.NEW) {
			config.moreImage = getResources()
					.getDrawable(R.drawable.list);
		}
	}

	@Override
	public final void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		// The base class applies the look face first, then the header updates.
		header.changeLookFace();
	}
}
