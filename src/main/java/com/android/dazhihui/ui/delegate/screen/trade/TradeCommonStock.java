/*
 * Runs a five-tab stock trading screen (buy, sell, cancel, holdings and query) and swaps one
 * fragment per tab into the content area. init reads the launch extras, wires the tab labels and
 * opens the requested tab through showTab. Tab clicks and selectTab change tabs through showTab,
 * while the header buttons act on currentFragment. showTab keeps each tab's fragment in the
 * fragment manager under its index. It hides the old fragment and stops its requests, then shows
 * or adds the new one and starts its requests. The header's title and more icon follow the current
 * tab and the view mode stored globally in AppConfig2.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.TradeEntrustMain;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

public class TradeCommonStock extends DelegateBaseActivity implements
		DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
	/**
	 * Labels in tab order; an index into this array is also the value of currentTab, the "type"
	 * extra and the fragment tag used by showTab.
	 */
	private final String[] tabTitles = new String[] { "买入", "卖出", "撤单", "持仓",
			"查询" };
	/**
	 * Label views, filled in init at the same indices as tabTitles.
	 */
	private TextView[] tabTexts;
	private String[] tabNames;

	/**
	 * Underline view under each label; showTab makes only the current tab's indicator visible.
	 */
	private View[] tabIndicators;

	/**
	 * Index of the shown tab, 0 to 4; set from the "type" extra, by the tab listener and by
	 * showTab.
	 */
	private int currentTab = 0;

	public DzhHeader header;

	private FragmentManager fragmentManager;

	private int lastTab;

	/**
	 * Fragment now shown; back and header clicks act on it, and showTab stops its requests when
	 * another tab takes its place.
	 */
	private BaseFragment currentFragment;
	/**
	 * Extras of the launching intent; init reads them with no null check, so the activity must be
	 * started with extras.
	 */
	private Bundle arguments;

	public String stockCode;

	public String price;

	public String amount;

	public String account;

	/**
	 * Read from the "isFromTechnologyMenu" extra, false when absent, and passed on in the
	 * arguments of the buy and sell fragments.
	 */
	private boolean fromTechnologyMenu = false;

	/**
	 * Local copy of the global view mode; each use rereads AppConfig2 first, since the header
	 * toggle writes the global value.
	 */
	private ViewMode screenStyle;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_common_layout);
		arguments = getIntent().getExtras();

		header = (DzhHeader) findViewById(R.id.trade_header);
		// Both arrays are sized from tabTitles, so the five label and indicator lookups below must
		// match its length and order.
		tabTexts = new TextView[tabTitles.length];
		tabIndicators = new View[tabTitles.length];
		tabTexts[0] = (TextView) findViewById(R.id.tv_buy);
		tabIndicators[0] = findViewById(R.id.vBuy);
		tabTexts[1] = (TextView) findViewById(R.id.tv_sell);
		tabIndicators[1] = findViewById(R.id.vSell);
		tabTexts[2] = (TextView) findViewById(R.id.tv_cancel);
		tabIndicators[2] = findViewById(R.id.vCancel);
		tabTexts[3] = (TextView) findViewById(R.id.tv_cc);
		tabIndicators[3] = findViewById(R.id.vCc);
		tabTexts[4] = (TextView) findViewById(R.id.tv_search);
		tabIndicators[4] = findViewById(R.id.vSearch);

		tabTexts[3].setVisibility(View.VISIBLE);
		TabClickListener tabClickListener = new TabClickListener();
		for (int i = 0; i < tabTexts.length; i++) {
			tabTexts[i].setOnClickListener(tabClickListener);
		}
		fromTechnologyMenu = arguments.getBoolean("isFromTechnologyMenu",
				false);

		screenStyle = AppConfig2.getInstance().viewMode;
		// A missing "type" extra gives 0, so the buy tab opens by default; missing string extras
		// leave stockCode, account, price and amount null.
		currentTab = arguments.getInt("type");
		stockCode = arguments.getString("scode");
		account = arguments.getString("saccount");
		price = arguments.getString("sprice");
		amount = arguments.getString("amount");
		header.setup(this, this);

		// fragmentManager has to be set before showTab; while it is null, showTab restyles the
		// tabs and header but shows no fragment.
		fragmentManager = getSupportFragmentManager();

		showTab(currentTab);
	}

	@Override
	public void onBackPressed() {
		// While the buy or sell form is shown, back first stops that fragment's requests, then
		// leaves the activity.
		if (currentFragment instanceof TradeEntrustMain) {
			currentFragment.onStopRequests();
		}
		super.onBackPressed();
	}

	/**
	 * Unlike a tab click, this switches even when index is already current; showTab then stops and
	 * restarts that same fragment's requests.
	 */
	public final void selectTab(int index) {
		showTab(index);
		// An order form already made takes the code handed over in stockCode (a cancel's 撤单并买入 /
		// 撤单并卖出), as the header's refresh has it do; a form made now reads it as it starts.
		if (currentFragment instanceof TradeEntrustMain) {
			((TradeEntrustMain) currentFragment).refreshAfterStockChange();
		}
	}

	final class TabClickListener implements android.view.View.OnClickListener {
		@Override
		public final void onClick(View view) {
			// Maps the clicked label's view id to a tab index; a click on the tab already shown
			// returns at once, so nothing reloads.
			int clicktype = view.getId();
			if (clicktype == R.id.tv_buy) {
				if (currentTab == 0) {
					return;
				}
				currentTab = 0;
				header.setMoreImage(null);
				// Buy, sell and cancel clicks each log a distinct action number; holdings and
				// query clicks log none.
				Functions.statisticsUserAction("", 1350);
			} else if (clicktype == R.id.tv_sell) {
				if (currentTab == 1) {
					return;
				}
				currentTab = 1;
				header.setMoreImage(null);
				Functions.statisticsUserAction("", 1351);
			} else if (clicktype == R.id.tv_cancel) {
				if (currentTab == 2) {
					return;
				}
				currentTab = 2;
				// Cancel and holdings show the card or list icon for the current view mode; buy,
				// sell and query clear the more image.
				screenStyle = AppConfig2.getInstance().viewMode;
				if (screenStyle == ViewMode.ORIGINAL) {
					header.setMoreImage(getResources().getDrawable(
							R.drawable.card));
				} else if (screenStyle == ViewMode.NEW) {
					header.setMoreImage(getResources().getDrawable(
							R.drawable.list));
				}
				Functions.statisticsUserAction("", 1352);
			} else if (clicktype == R.id.tv_cc) {
				if (currentTab == 3) {
					return;
				}
				currentTab = 3;
				screenStyle = AppConfig2.getInstance().viewMode;
				if (screenStyle == ViewMode.ORIGINAL) {
					header.setMoreImage(getResources().getDrawable(
							R.drawable.card));
				} else if (screenStyle == ViewMode.NEW) {
					header.setMoreImage(getResources().getDrawable(
							R.drawable.list));
				}

			} else if (clicktype == R.id.tv_search) {
				if (currentTab == 4) {
					return;
				}
				currentTab = 4;
				header.setMoreImage(null);
			}
			// currentFragment is still the outgoing tab here, so refreshEntrust reaches the buy or
			// sell form being left before showTab swaps it out.
			if (currentFragment instanceof TradeEntrustMain) {
				((TradeEntrustMain) currentFragment).refreshEntrust();
			}
			showTab(currentTab);

		}
	}

	/**
	 * Restyles the tab bar and header for index, then shows that tab's fragment, creating it on
	 * first use.
	 */
	final void showTab(int index) {
		// Asks the window to keep the soft keyboard hidden on each tab change.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		currentTab = index;
		tabNames = tabTitles;

		// Every label is reset to grey 15sp with its indicator hidden, then the current one is set
		// blue 18sp with its indicator shown; for index 2 only the cancel label ends blue.
		for (int j = 0; j < tabTexts.length; j++) {
			tabTexts[j].setText(tabNames[j]);
			tabTexts[j].setTextColor(0xff333333);
			tabTexts[j].setTextSize(15);
			tabIndicators[j].setVisibility(View.INVISIBLE);
			if (currentTab == j) {
				tabTexts[j].setTextColor(getResources().getColor(
						R.color.bule_color));
				tabTexts[j].setTextSize(18);
				tabIndicators[j].setVisibility(View.VISIBLE);
			}
		}
		switch (currentTab) {
		case 0:
			header.setTitle("买入");
			header.setMoreImage(null);
			break;
		case 1:
			header.setTitle("卖出");
			header.setMoreImage(null);
			break;
		case 2:
			header.setTitle("撤单");
			screenStyle = AppConfig2.getInstance().viewMode;
			if (screenStyle == ViewMode.ORIGINAL) {
				header.setMoreImage(getResources().getDrawable(R.drawable.card));
			} else if (screenStyle == ViewMode.NEW) {
				header.setMoreImage(getResources().getDrawable(R.drawable.list));
			}
			break;
		case 3:
			header.setTitle("持仓");
			screenStyle = AppConfig2.getInstance().viewMode;
			if (screenStyle == ViewMode.ORIGINAL) {
				header.setMoreImage(getResources().getDrawable(R.drawable.card));
			} else if (screenStyle == ViewMode.NEW) {
				header.setMoreImage(getResources().getDrawable(R.drawable.list));
			}
			break;
		case 4:
			header.setTitle("查询");
			header.setMoreImage(null);
			break;
		}

		BaseFragment oldFragment = currentFragment;
		if (fragmentManager == null) {
			return;
		}
		// fragments are cached in the manager under their tab index
		BaseFragment newFragment = (BaseFragment) fragmentManager
				.findFragmentByTag(String.valueOf(index));
		// Example: the first visit to tab 3 finds no tag "3", so a CapitalHoldNewFragment is built
		// and the add below registers it under "3"; later visits find that instance and only show
		// it.
		if (newFragment == null) {
			Bundle bundle;
			switch (index) {
			default:
				newFragment = null;
				break;

			case 0:
				newFragment = new TradeEntrustMain();
				bundle = new Bundle();
				bundle.putInt("type", 0);
				bundle.putBoolean("isFromTechnologyMenu", fromTechnologyMenu);
				newFragment.setArguments(bundle);

				break;

			case 1:
				newFragment = new TradeEntrustMain();
				bundle = new Bundle();
				bundle.putInt("type", 1);
				bundle.putBoolean("isFromTechnologyMenu", fromTechnologyMenu);
				newFragment.setArguments(bundle);
				break;

			case 2:
				// List show mode 0 picks the query-table fragment with category 11132 for the
				// cancel tab; any other mode picks TradeCancel.
				if (AppConfig.getListShowMode() == 0) {
					newFragment = new TradeQueryFragment();
					bundle = new Bundle();
					bundle.putInt("category", 11132);
					newFragment.setArguments(bundle);
				} else {
					newFragment = new TradeCancel();
				}
				break;

			case 4:
				newFragment = new TradeQueryMenu();
				bundle = new Bundle();
				bundle.putInt("type", 0);
				newFragment.setArguments(bundle);
				break;

			case 3:
				newFragment = new CapitalHoldNewFragment();
				break;
			}
		}
		currentFragment = newFragment;
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// The outgoing fragment stops its requests and is hidden, not removed, so it stays in the
		// manager under its tag.
		if (oldFragment != null) {
			oldFragment.stopRequests();
			fragmentTransaction.hide(oldFragment);
		}
		if (!newFragment.isAdded()) {
			fragmentTransaction.add(R.id.trade_content, newFragment,
					String.valueOf(index));
		} else {
			fragmentTransaction.show(newFragment);
		}
		lastTab = index;
		if (currentFragment != null) {
			// Requests start before commit, so the fragment is asked to load while the transaction
			// is still pending.
			currentFragment.startRequests();
		}
		fragmentTransaction.commit();
	}

	// header buttons: tag 0 goes back, 2 switches the view mode, 3 refreshes
	@Override
	public final boolean onHeaderClick(View view) {
		// Each header button must carry an Integer tag.
		int tag = ((Integer) view.getTag()).intValue();
		switch (tag) {
		default:
			break;

		case 0:
			finish();
			break;

		case 2:

			// Outside the cancel and holdings tabs the view toggle does nothing but still reports
			// the click as handled.
			if (currentTab != 2 && currentTab != 3)
				return true;
			// A value of 0 stores 1 and a value of 1 stores 0; the mode is then read back so
			// screenStyle and the icon match what AppConfig2 holds.
			AppConfig2.getInstance().setViewMode(1 - screenStyle.value);
			screenStyle = AppConfig2.getInstance().viewMode;
			if (screenStyle == ViewMode.ORIGINAL) {
				header.setMoreImage(getResources().getDrawable(R.drawable.card));
			} else if (screenStyle == ViewMode.NEW) {
				header.setMoreImage(getResources().getDrawable(R.drawable.list));
			}

			// The cancel tab switches only when it holds a TradeQueryFragment; the holdings cast
			// assumes a CapitalHoldNewFragment.
			if (currentTab == 2) {
				if (currentFragment instanceof TradeQueryFragment) {
					((TradeQueryFragment) currentFragment).setViewMode(screenStyle);
				}
			} else if (currentTab == 3) {
				((CapitalHoldNewFragment) currentFragment).switchViewMode(screenStyle);
			}

			break;

		case 3:
			// Refresh goes to the shown fragment: buy and sell call refreshAfterStockChange,
			// cancel reloads whichever of its two fragment types is present, and holdings
			// refreshes its data.
			switch (currentTab) {
			default:
				break;

			case 0:
			case 1:
				if (currentFragment instanceof TradeEntrustMain) {
					((TradeEntrustMain) currentFragment).refreshAfterStockChange();
				}
				break;

			case 2:
				if (currentFragment instanceof TradeCancel) {
					((TradeCancel) currentFragment).reload();
					break;
				}
				if (currentFragment instanceof TradeQueryFragment) {
					((TradeQueryFragment) currentFragment).refreshTable();
				}
				break;

			case 3:
				if (currentFragment instanceof CapitalHoldNewFragment) {
					((CapitalHoldNewFragment) currentFragment)
							.refreshData(false);
				}
				break;
			}
			break;
		}
		return true;
	}

	@Override
	public final void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
		// The flag value depends on whether list switching is supported; the title starts as the
		// cancel title, and showTab's setTitle gives each tab its own.
		if (AppConfig.isSupportListSwitch()) {
			headerConfig.flags = 10280;
		} else {
			headerConfig.flags = 8232;
		}
		headerConfig.clickListener = this;
		headerConfig.title = "撤单";
		headerConfig.rightImage = getResources().getDrawable(R.drawable.icon_refresh);
		// Card icon for ORIGINAL mode and list icon for NEW, the same pairing used throughout this
		// class.
		screenStyle = AppConfig2.getInstance().viewMode;
		if (screenStyle == ViewMode.ORIGINAL) {
			headerConfig.moreImage = getResources().getDrawable(R.drawable.card);
		} else if (screenStyle == ViewMode.NEW) {
			headerConfig.moreImage = getResources().getDrawable(R.drawable.list);
		}
	}

	/**
	 * Swaps the header field; later title and icon calls go to this header.
	 */
	@Override
	public final void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	protected void changeLookFace(LookFace skin) {
		super.changeLookFace(skin);
		header.changeLookFace();
	}
}
