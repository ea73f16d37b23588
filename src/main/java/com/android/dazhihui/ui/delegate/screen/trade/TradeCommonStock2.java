/*
 * Runs a four-tab trading screen (buy, sell, cancel and holdings) with the layout's ll_search
 * block hidden, showing one fragment per tab in the content area. init and onNewIntent both run
 * initViews, bindTabListeners and loadData in that order. loadData reads the extras and opens the
 * requested tab through selectTab. selectTab caches each tab's fragment in the fragment manager
 * under its index. It marks buy and sell with "isHsgtTrade" and passes "sh_sz_type" to each
 * fragment it creates except TradeCancel. Header buttons act on currentFragment, and which cancel
 * and holdings classes are used depends on AppConfig flags.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.ggt.CaptialHoldingFragment;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtQueryFragment;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.TradeEntrustMain;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

public class TradeCommonStock2 extends DelegateBaseActivity implements
		DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
	/**
	 * Labels for the four tabs in index order; the index is also the "type" extra and the fragment
	 * tag.
	 */
	private final String[] tabTitles = new String[] { "买入", "卖出", "撤单", "持仓", };
	private TextView[] tabTexts;
	private String[] tabNames;

	/**
	 * Underline view under each label; selectTab shows only the current one.
	 */
	private View[] tabIndicators;

	/**
	 * Index of the shown tab, 0 to 3.
	 */
	private int currentTab = 0;

	public DzhHeader header;

	private FragmentManager fragmentManager;

	private int lastTab;

	private BaseFragment currentFragment;
	/**
	 * Extras of the latest intent; onNewIntent replaces them, and loadData reads them with no null
	 * check.
	 */
	private Bundle arguments;

	public String stockCode;

	public String price;

	public String amount;

	public String account;

	/**
	 * Local copy of the global view mode, reread from AppConfig2 before each use.
	 */
	private ViewMode screenStyle;

	/**
	 * Value of the "sh_sz_type" extra, 0 when absent, copied into the arguments of the fragments
	 * selectTab creates.
	 */
	private int shSzType;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_common_layout);
		arguments = getIntent().getExtras();

		// initViews must run first, because bindTabListeners needs tabTexts and loadData needs
		// header.
		initViews();

		bindTabListeners();

		loadData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A new intent reruns the whole setup with its extras. Tabs whose fragment is already in
		// the manager keep the arguments they were built with, so only tabs created from now on
		// see the new sh_sz_type.
		arguments = intent.getExtras();
		initViews();
		bindTabListeners();
		loadData();
	}

	private void initViews() {
		header = (DzhHeader) findViewById(R.id.trade_header);
		// Fixed length 4 matches tabTitles; hiding ll_search below leaves four tabs on screen.
		tabTexts = new TextView[4];
		tabIndicators = new View[4];
		tabTexts[0] = (TextView) findViewById(R.id.tv_buy);
		tabIndicators[0] = findViewById(R.id.vBuy);
		tabTexts[1] = (TextView) findViewById(R.id.tv_sell);
		tabIndicators[1] = findViewById(R.id.vSell);
		tabTexts[2] = (TextView) findViewById(R.id.tv_cancel);
		tabIndicators[2] = findViewById(R.id.vCancel);
		tabTexts[3] = (TextView) findViewById(R.id.tv_cc);
		tabIndicators[3] = findViewById(R.id.vCc);
		tabTexts[3].setText("持仓");
		((RelativeLayout) findViewById(R.id.ll_search)).setVisibility(View.GONE);
	}

	private void loadData() {
		screenStyle = AppConfig2.getInstance().viewMode;
		// A missing "type" extra gives 0, the buy tab; string extras left out leave their fields
		// null.
		currentTab = arguments.getInt("type");
		stockCode = arguments.getString("scode");
		account = arguments.getString("saccount");
		price = arguments.getString("sprice");
		amount = arguments.getString("amount");
		shSzType = arguments.getInt("sh_sz_type");
		header.setup(this, this);

		// fragmentManager is set before selectTab; while it is null, selectTab only restyles the
		// tabs and header.
		fragmentManager = getSupportFragmentManager();

		selectTab(currentTab);
	}

	private void bindTabListeners() {
		// Each call builds a new listener and sets it on every label, replacing the earlier one,
		// so a rerun on a new intent does not stack listeners.
		TabClickListener tabClickListener = new TabClickListener();
		for (int i = 0; i < tabTexts.length; i++) {
			tabTexts[i].setOnClickListener(tabClickListener);
		}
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
	 * Restyles the tabs and header for index, then shows that tab's fragment, creating it on first
	 * use. Unlike TradeCommonStock.showTab it leaves the soft-input mode alone. Called with the
	 * current index, it stops and restarts that fragment's requests.
	 */
	public final void selectTab(int index) {
		currentTab = index;
		tabNames = tabTitles;

		// All labels reset to grey 15sp with hidden indicators, then the current one turns blue
		// 18sp with its indicator shown; index 3 leaves only the holdings label blue.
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
			// With the new holdings version the more icon follows the view mode; otherwise it is
			// not set here and keeps what the previous tab set.
			if(AppConfig.isSupportGgtVersionNew()){
				screenStyle = AppConfig2.getInstance().viewMode;
				if (screenStyle == ViewMode.ORIGINAL) {
					header.setMoreImage(getResources().getDrawable(
							R.drawable.card));
				} else if (screenStyle == ViewMode.NEW) {
					header.setMoreImage(getResources().getDrawable(
							R.drawable.list));
				}
			}
			break;
		}

		BaseFragment oldFragment = currentFragment;
		if (fragmentManager == null) {
			return;
		}
		// fragments are cached in the manager under their tab index
		BaseFragment newFragment = (BaseFragment) fragmentManager
				.findFragmentByTag(String.valueOf(index));
		// Example: the first visit to tab 2 with list show mode 0 finds no tag "2" and builds a
		// GgtQueryFragment with category 12656 and sh_sz_type, which the add below registers under
		// "2"; later visits only show it.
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
				bundle.putBoolean("isHsgtTrade", true);
				bundle.putInt("sh_sz_type", shSzType);
				newFragment.setArguments(bundle);
				break;

			case 1:
				newFragment = new TradeEntrustMain();
				bundle = new Bundle();
				bundle.putInt("type", 1);
				bundle.putBoolean("isHsgtTrade", true);
				bundle.putInt("sh_sz_type", shSzType);
				newFragment.setArguments(bundle);
				break;

			case 2:
				if (AppConfig.getListShowMode() == 0) {
					newFragment = new GgtQueryFragment();
					bundle = new Bundle();
					bundle.putInt("category", 12656);
					bundle.putInt("sh_sz_type", shSzType);
					newFragment.setArguments(bundle);
				} else {
					newFragment = new TradeCancel();
				}

				break;

			case 3:
				// The holdings class follows isSupportGgtVersionNew, and both kinds get category
				// 12654 and sh_sz_type; onHeaderClick casts by the same flag.
				if (AppConfig.isSupportGgtVersionNew()) {
					newFragment = new CapitalHoldNewFragment();
				} else {
					newFragment = new CaptialHoldingFragment();
				}
				bundle = new Bundle();
				bundle.putInt("category", 12654);
				bundle.putInt("sh_sz_type", shSzType);
				newFragment.setArguments(bundle);
				break;

			}
		}
		currentFragment = newFragment;
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// The outgoing fragment stops its requests and is hidden, not removed, so it stays cached
		// under its tag.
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
		// Requests start before commit, while the transaction is still pending.
		if (currentFragment != null) {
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
			// Unlike in TradeCommonStock, the toggle runs on every tab, so the global mode and
			// icon change even on buy or sell. A value of 0 stores 1 and a value of 1 stores 0,
			// then the mode is read back.
			AppConfig2.getInstance().setViewMode(1 - screenStyle.value);
			screenStyle = AppConfig2.getInstance().viewMode;
			if (screenStyle == ViewMode.ORIGINAL) {
				header.setMoreImage(getResources().getDrawable(R.drawable.card));
			} else if (screenStyle == ViewMode.NEW) {
				header.setMoreImage(getResources().getDrawable(R.drawable.list));
			}

			// The cancel tab switches only when it holds a GgtQueryFragment; the holdings cast
			// assumes the class matches the GGT version flag.
			if (currentTab == 2) {
				if (currentFragment instanceof GgtQueryFragment) {
					((GgtQueryFragment) currentFragment).setViewMode(screenStyle);
				}
			} else if (currentTab == 3) {
				if(AppConfig.isSupportGgtVersionNew()){
					((CapitalHoldNewFragment) currentFragment)
							.switchViewMode(screenStyle);
				}else{
					((CaptialHoldingFragment) currentFragment).setViewMode(screenStyle);
				}
			}
			break;

		case 3:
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
				// The cancel tab checks TradeCancel, TradeQueryFragment and GgtQueryFragment in
				// that order, and the first match refreshes and breaks out.
				if (currentFragment instanceof TradeCancel) {
					((TradeCancel) currentFragment).reload();
					break;
				}
				if (currentFragment instanceof TradeQueryFragment) {
					((TradeQueryFragment) currentFragment).refreshTable();
					break;
				}
				if (currentFragment instanceof GgtQueryFragment) {
					((GgtQueryFragment) currentFragment).refreshTable();
				}
				break;

			case 3:
				// The holdings refresh casts by the version flag, like the view toggle, and passes
				// true to refreshData where TradeCommonStock passes false.
				if(AppConfig.isSupportGgtVersionNew()){
					 ((CapitalHoldNewFragment) currentFragment).refreshData(true);
				}else{
					((CaptialHoldingFragment) currentFragment).refreshTable();
				}
				break;

			}
			break;
		}
		return true;
	}

	@Override
	public final void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
		// The flag value depends on whether list switching is supported; the cancel title set here
		// is replaced by selectTab's per-tab title.
		if (AppConfig.isSupportListSwitch()) {
			headerConfig.flags = 10280;
		} else {
			headerConfig.flags = 8232;
		}
		headerConfig.clickListener = this;
		headerConfig.title = "撤单";
		headerConfig.rightImage = getResources().getDrawable(R.drawable.icon_refresh);
		// Card icon for ORIGINAL mode and list icon for NEW, the pairing used throughout this
		// class.
		screenStyle = AppConfig2.getInstance().viewMode;
		if (screenStyle == ViewMode.ORIGINAL) {
			headerConfig.moreImage = getResources().getDrawable(R.drawable.card);
		} else if (screenStyle == ViewMode.NEW) {
			headerConfig.moreImage = getResources().getDrawable(R.drawable.list);
		}
	}

	@Override
	public final void setHeader(DzhHeader header) {
		// Swaps the header field; later title and icon calls go to this header.
		this.header = header;
	}

	@Override
	protected void changeLookFace(LookFace skin) {
		// Applies the skin change to the activity first, then to the header.
		super.changeLookFace(skin);
		header.changeLookFace();
	}

	final class TabClickListener implements android.view.View.OnClickListener {
		@Override
		public final void onClick(View view) {
			// Maps the clicked label's id to a tab index; a click on the current tab returns at
			// once. Buy, sell and cancel each log a distinct action number, and holdings logs
			// none.
			int clicktype = view.getId();
			if (clicktype == R.id.tv_buy) {
				if (currentTab == 0) {
					return;
				}
				currentTab = 0;
				header.setMoreImage(null);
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

				// Holdings shows the view-mode icon only with the new holdings version.
				if (AppConfig.isSupportGgtVersionNew()) {

					screenStyle = AppConfig2.getInstance().viewMode;
					if (screenStyle == ViewMode.ORIGINAL) {
						header.setMoreImage(getResources().getDrawable(
								R.drawable.card));
					} else if (screenStyle == ViewMode.NEW) {
						header.setMoreImage(getResources().getDrawable(
								R.drawable.list));
					}
				}
			}
			// currentFragment is still the outgoing tab, so refreshEntrust reaches the buy or sell
			// form being left before selectTab replaces it.
			if (currentFragment instanceof TradeEntrustMain) {
				((TradeEntrustMain) currentFragment).refreshEntrust();
			}
			selectTab(currentTab);

		}
	}
}
