/*
 * Runs the trading tab: a header with one tab per enabled trading mode (ordinary always, margin
 * and options when AppConfig allows them) over a content area that holds one child menu fragment
 * per mode, tagged with the mode number. Tab clicks, account choices and login results all end in
 * showTabFragment, which hides the old child and shows or creates the new one. Under unified
 * login, changing mode logs in again through AccountLoginManager with a copied pending request
 * behind a non-cancelable dialog, and onResult either asks for a password or opens TradeLogin.
 * TradeSession.tabIndex, the static login flags of TradeLogin and AccountLoginManager, and
 * MallManager's navBundle are shared with other screens.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.AccountLoginManager.LoginResultCode;
import com.android.dazhihui.ui.delegate.AccountLoginManager.TradeActionListener;
import com.android.dazhihui.ui.delegate.account.FieldHolder;
import com.android.dazhihui.ui.delegate.account.PageRequest;
import com.android.dazhihui.ui.delegate.account.PageRouter;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.PasswordDialog;
import com.android.dazhihui.ui.delegate.screen.margin.MarginMenuMainFragmentNew;
import com.android.dazhihui.ui.delegate.screen.stockoptions.StockOptionsMenu;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.delegate.screen.trade.TradeMenuGpNew;
import com.android.dazhihui.ui.mall.MallManager;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.MainTabs;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.MyRadioButton;
import com.android.dazhihui.ui.widget.tipsview.BaseTipsView;
import com.android.dazhihui.ui.widget.tipsview.ShowChangeAccountTipsView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

public class DelegateMainFragment extends BaseFragment implements AccountLoginManager.TradeActionListener, DzhHeader.OnTabChangeListener, DzhHeader.OnTabCheckListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {

	private View rootView;

	public DzhHeader header;
	/**
	 * Set in onCreateView; showTabFragment does nothing while it is still null.
	 */
	private FragmentManager childFragmentManager;

	/** 当前fragment */
	private BaseFragment currentFragment;

	/** 当前tab索引 */
	private int currentTab;

	/** 是否已经切换标签 */
	public boolean tabSwitched;

	/** 共同切换账号提示框 */
	private ShowChangeAccountTipsView accountTipsView;

	private final String tabNameNormal = "普通交易";// 普通交易
	private final String tabNameMargin = "融资融券";// 融资融券
	private final String tabNameOptions = "个股期权";// 个股期权
	/**
	 * List order is tab position, and tabIndexForName maps each name to its mode. With margin off
	 * and options on the list is ordinary then options, so position 1 means mode 2.
	 */
	private List<String> tabNames = new ArrayList<String>();

	/**
	 * Built lazily by getReloginDialog, shown while a login runs and cancelled by onResult and
	 * onReset.
	 */
	public Dialog reloginDialog;// 重新登录对话框

	protected boolean hidden = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.delegate_main_fragment, null);
		// The names must be in place before refreshHeader, because configureHeader reads them to
		// choose the header layout.
		tabNames.add(tabNameNormal);
		if (AppConfig.isSupportMargin()) {
			tabNames.add(tabNameMargin);
		}
		if (AppConfig.isSupportStockOption()) {
			tabNames.add(tabNameOptions);
		}
		childFragmentManager = getChildFragmentManager();
		header = (DzhHeader) rootView.findViewById(R.id.dzhHeader);
		header.setOnCheckedChangeListener(this);
		if (AppConfig.isUnifiedLogin()) {
			TradeSession.initSession();
			header.setRbBgChangeListener(new DzhHeader.OnRadioCheckFilter() {
				@Override
				public boolean filter(MyRadioButton c) {
					// The filter returns false only while logged in with TradeConstants.emptyValue
					// empty, for an unchecked button with id 0 or a checked button with a positive
					// id; every other button gets true.
					if (!c.isChecked() && TradeSession.isLoggedIn() && c.getId() == 0 && TextUtils.isEmpty(TradeConstants.emptyValue)) {
						return false;
					} else if (c.isChecked() && TradeSession.isLoggedIn() && c.getId() > 0 && TextUtils.isEmpty(TradeConstants.emptyValue)) {
						return false;
					}
					return true;
				}
			});
			header.setBeforeCheckedChangeListener(this);
		}
		refreshHeader();
		startRequests();
		return rootView;
	}

	/**
	 * Three cases. Logged out under unified login gives a plain titled header and opens mode 0.
	 * Logged in under unified login with no child yet shows mode 0. Otherwise several tabs get a
	 * tabbed header, and a single tab gets a plain one and opens mode 0. The flags checks compare
	 * against the values configureHeader sets (32 plain, 192 tabbed), so a header already in the
	 * wanted layout is not set up again.
	 */
	public final void refreshHeader() {
		if (AppConfig.isUnifiedLogin() && !TradeSession.isLoggedIn()) { // 未登录
			if (header != null && (header.getTitleObj() == null || header.getTitleObj().flags != 32)) {
				header.setup(getActivity(), this);
				openTradeAccount(0, "");
			}
		} else if (AppConfig.isUnifiedLogin() && TradeSession.isLoggedIn() && currentFragment == null) {
			showTabFragment(0);
		} else {
			if (tabNames != null) {
				if (tabNames.size() > 1) {
					if (header != null && (header.getTitleObj() == null || header.getTitleObj().flags != 192)) {
						header.setupTabs(getActivity(), this, tabNames);
						header.selectTab(0, 0);
					}
				} else {
					if (header != null && (header.getTitleObj() == null || header.getTitleObj().flags != 32)) {
						header.setup(getActivity(), this);
						openTradeAccount(0, "");
					}
				}
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
	}

	@Override
	public final void stopRequests() {
		super.stopRequests();
		if (currentFragment != null) {
			currentFragment.stopRequests();
		}
	}

	/** 设置tab显示标签 */
	private void syncTabState() {
		// Finds the tab position whose mode equals TradeSession.tabIndex and checks it.
		// skipTabClick keeps the resulting onTabChecked from opening the account a second time.
		if (currentTab != TradeSession.tabIndex) { // 交易标签已切换，当前标签不一致
			for (int i = 0; i < tabNames.size(); i++) {
				String name = tabNames.get(i);
				if (tabIndexForName(name) == TradeSession.tabIndex) { // 已找到对应标签位置
					new StringBuilder("设置tab状态=").append(tabIndexForName(name));
					skipTabClick = true;
					header.selectTab(i, -1);
				}
			}
		}
	}

	@Override
	public final void startRequests() {
		super.startRequests();
		// Called from onCreateView before the fragment may be attached, so nothing past this runs
		// until it is added.
		if (!isAdded()) {
			return;
		}
		if (currentFragment != null) {
			currentFragment.startRequests();
		}
		// A navigation bundle left by openTradeAccount restores its entrust mode while no session
		// is logged in.
		if (MallManager.getInstance().navBundle != null && !TradeSession.isLoggedIn()) {
			TradeSession.setEntrustMode(MallManager.getInstance().navBundle.getInt("entrust_mode", 0));
		}
	}

	/** 选定交易账号 */
	public final void openTradeAccount(int entrustMode, String account) {
		// singleAccount is true only when the caller names an account. If none is named, the first
		// cached row whose column 0 equals the mode supplies column 2 as the account. For mode 1
		// with rows ("0",…,"A") and ("1",…,"B"), the account is "B".
		boolean singleAccount = !TextUtils.isEmpty(account);
		FieldHolder req = AccountLoginManager.getInstance().currentRequest;
		if (AccountCache.accountRows != null && AccountCache.accountRows.length > 0) {
			if (TextUtils.isEmpty(account)) {
				for (int i = 0; i < AccountCache.accountRows.length; i++) {
					if (AccountCache.accountRows[i][0].equals(String.valueOf(entrustMode))) {
						account = AccountCache.accountRows[i][2];
						// A match with the current request's account and count means that login
						// already serves this mode, so the child is just shown.
						if (req != null && req.text3.equals(account) && (req.count + "").equals(String.valueOf(entrustMode))) { // 与当前登录账号相同
							showTabFragment(entrustMode);
							ensureLoggedIn();
							return;
						}
						break;
					}
				}
			}
			ArrayList<FieldHolder> pool = AccountLoginManager.getInstance().pendingRequests;
			if (pool != null && pool.size() > 0) {
				for (FieldHolder temp : pool) {
					// A pending request with the same account and mode is replayed behind the
					// relogin dialog instead of opening the login screen.
					if (temp.text3.equals(account) && (temp.count + "").equals(String.valueOf(entrustMode))) { // 已缓存对应资金账号登录参数
						TradeSession.beginLogin();
						getReloginDialog().show();
						requestLogin(DelegateMainFragment.this, temp);
						return;
					}
				}
			}
		}
		// Reached only when no saved login fits. A named account opens TradeLogin with the mode
		// and account, also parked in navBundle for startRequests; with no account the mode's menu
		// is shown as it is.
		if (singleAccount) {
			tabSwitched = true;
			Bundle bundle = new Bundle();
			bundle.putInt("entrust_mode", entrustMode);
			bundle.putString("account", account);
			MallManager.getInstance().navBundle = bundle;
			AccountLoginManager.getInstance().listener = null;
			((BaseActivity) getContext()).startActivity(TradeLogin.class, bundle);
			return;
		}
		showTabFragment(entrustMode);
	}

	/** 选定交易账号 */
	public final void onAccountSelected(int entrustMode) {
		// An empty TradeConstants.emptyValue stops the switch with a toast before any login
		// starts.
		if (TextUtils.isEmpty(TradeConstants.emptyValue)) {
			showToast("该账号没有信用交易权限!");
			return;
		}
		TradeSession.beginLogin();
		FieldHolder newReq = null;
		ArrayList<FieldHolder> pool = AccountLoginManager.getInstance().pendingRequests;
		if (pool != null && pool.size() > 0) {
			// The first pending request is the template. The clone, not the pooled entry, gets the
			// new mode in count and emptyValue as its account.
			newReq = pool.get(0);
			try {
				newReq = (FieldHolder) newReq.clone();
			} catch (CloneNotSupportedException e) {
				Functions.handleException();
				newReq = null;
			}
			newReq.count = entrustMode;
			newReq.setText3(TradeConstants.emptyValue);
			getReloginDialog().show();
			requestLogin(DelegateMainFragment.this, newReq);
		}
	}

	/**
	 * With the trade flag set, startLogin runs only after verifySmcert succeeds. On failure, if
	 * the fragment is still added, the dialog is cancelled and LOGIN_OK goes to onResult. The
	 * isAdded check guards a callback that arrives after the fragment left.
	 */
	private void requestLogin(final TradeActionListener listener, final FieldHolder request) {
		if (AppConfig.getTradeFlag()) {
			AccountLoginManager.getInstance().verifySmcert(new AccountLoginManager.SessionCallback() {
				@Override
				public void onSuccess() {
					AccountLoginManager.getInstance().startLogin(listener, request);
				}

				@Override
				public void onFailure() {
					if (isAdded()) {
						getReloginDialog().cancel();
						onResult(LoginResultCode.LOGIN_OK);
					}
				}
			}, false);
		} else {
			AccountLoginManager.getInstance().startLogin(listener, request);
		}
	}

	private void ensureLoggedIn() {
		// The child shown refreshes its data, logged in or not: showTabFragment's startRequests left
		// the ordinary menu with its login button, and its refresh shows the account and funds of a
		// login. While a saved account logs in again behind the dialog no child is shown yet; the
		// login's result shows it.
		if (currentFragment != null) {
			currentFragment.refresh();
		}
	}

	/**
	 * Non-cancelable, so the user cannot dismiss it while a login is in flight; only code cancels
	 * it.
	 */
	final Dialog getReloginDialog() {
		if (reloginDialog == null) {
			reloginDialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
			reloginDialog.setContentView(R.layout.trade_relogin_dialog);
			reloginDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
			reloginDialog.setCancelable(false);
		}
		return reloginDialog;
	}

	@Override
	public void onResume() {
		super.onResume();
		ensureLoggedIn();
		// Runs on a resume that follows no tab switch, or one after TradeLogin reported a login.
		if (!tabSwitched || TradeLogin.isTradeLoggedIn) {
			// update is true when the child's type disagrees with TradeSession.tabIndex. For
			// example, TradeMenuGpNew shown while tabIndex is 1 means another screen changed the
			// mode.
			boolean update = (currentFragment instanceof TradeMenuGpNew && TradeSession.tabIndex != 0) || (currentFragment instanceof MarginMenuMainFragmentNew && TradeSession.tabIndex != 1) || (currentFragment instanceof StockOptionsMenu && TradeSession.tabIndex != 2);
			if (update) {
				if ((TradeLogin.isTradeLoggedIn || AccountLoginManager.loginReady) && TradeSession.isLoggedIn()) {
					showTabFragment(TradeSession.tabIndex);
					syncTabState();
				} else {
					TradeSession.isLoggedIn();
				}
			}
			// After a login finished elsewhere, the account-change tip is shown, and its confirm
			// button dismisses it.
			if ((TradeLogin.isTradeLoggedIn || AccountLoginManager.loginReady) && TradeSession.isLoggedIn()) { // 交易登录状态
				if (accountTipsView == null) {
					accountTipsView = new ShowChangeAccountTipsView(getActivity());
				}
				accountTipsView.setOnSureListener(new BaseTipsView.TipsListener() {
					@Override
					public void onSure(BaseTipsView t) {
						t.dismiss(getActivity());
					}
				});
				accountTipsView.show(getActivity());
			}
		}
		// The one-shot flags are cleared on every resume, so the next resume acts on them only if
		// they are set again.
		tabSwitched = false;
		TradeLogin.isTradeLoggedIn = false;
		AccountLoginManager.loginReady = false;
		if (hidden) {
			return;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		hidden = true;
	}

	/**
	 * Children are looked up by their mode tag and reused. Only modes 0, 1 and 2 have a menu type
	 * to create.
	 */
	private void showTabFragment(int entrustMode) {
		BaseFragment from = currentFragment;
		if (childFragmentManager == null) {
			return;
		}
		BaseFragment to = (BaseFragment) childFragmentManager.findFragmentByTag(String.valueOf(entrustMode));
		if (to == null) {
			to = null;
			switch (entrustMode) {
				case 0:
					to = new TradeMenuGpNew();
					break;
				case 1:
					to = new MarginMenuMainFragmentNew();
					break;
				case 2:
					to = new StockOptionsMenu();
					break;
			}
		}
		currentFragment = to;
		FragmentTransaction transaction = childFragmentManager.beginTransaction();
		// The outgoing child stops its requests and is hidden, not removed, so switching back
		// keeps its state.
		if (from != null) {
			from.stopRequests();
			transaction.hide(from);
		}
		if (!to.isAdded()) {
			transaction.add(R.id.flContent, to, String.valueOf(entrustMode));
		} else {
			transaction.show(to);
		}
		// startRequests runs on the new child before the transaction is committed.
		if (currentFragment != null) {
			currentFragment.startRequests();
		}
		transaction.commit();
	}

	@Override
	public final void setActivityCallback(LookFace activity) {
		super.setActivityCallback(activity);
		header.changeLookFace(activity);
		if (currentFragment != null) {
			currentFragment.setActivityCallback(activity);
		}
	}

	@Override
	public final void onReset() {
		// Clears the static login state of TradeLogin and TradeLoginInfoScreen, then closes any
		// open dialog, as the session is being reset.
		TradeLogin.isOnlineTimeSet = false;
		TradeLoginInfoScreen.accountRecords = null;
		TradeLoginInfoScreen.lastSignType = null;
		getReloginDialog().cancel();
		if (AppConfig.isUnifiedLogin() && confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.showInputView();
			confirmDialog.dismiss();
		}
		// When the main screen is on another tab, PageRouter brings the user back to the trading
		// tab with TAB_ID, and any pending navBundle is used once and cleared.
		if (!(((MainScreen) getActivity()).getTabs().currentFragment instanceof DelegateMainFragment)) {
			Bundle bundle = MallManager.getInstance().navBundle != null ? MallManager.getInstance().navBundle : new Bundle();
			MallManager.getInstance().navBundle = null;
			Intent intent = new Intent();
			bundle.putInt("TAB_ID", MainTabs.delegateTabId);
			intent.putExtras(bundle);
			Intent rt = PageRouter.resolveIntent(new PageRequest(getActivity(), intent, 2));
			Context context = getActivity();
			if (!(context instanceof Activity)) {
				rt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			getActivity().startActivity(rt);
		}
		// positionForMode gives -1 when the current mode has no tab, and then the header is left
		// alone.
		int modePosition = positionForMode(TradeSession.tabIndex);
		if (modePosition >= 0 && header.getCheckedTab() != modePosition) {
			header.selectTab(modePosition, -1);
		}
		showTabFragment(TradeSession.tabIndex);
		ensureLoggedIn();
		syncTabState();
	}

	@Override
	public final void onResult(int code) {
		// Each result first closes the relogin dialog.
		getReloginDialog().cancel();
		if (AppConfig.isUnifiedLogin()) {
			// The password dialog is built once and its listener kept, so later retries reuse it
			// with the input cleared.
			if (code == LoginResultCode.LOGIN_RETRY) {
				if (confirmDialog == null) {
					confirmDialog = new PasswordDialog(AppContext.getInstance().getCurrentActivity());
					confirmDialog.listener = new PasswordDialog.PasswordListener() {
						@Override
						public void onConfirm(String text) {
							// The typed password goes into the current request through setText4,
							// and that same request is sent again while the progress bar replaces
							// the input.
							FieldHolder req = AccountLoginManager.getInstance().currentRequest;
							if (req != null) {
								FieldHolder newReq = AccountLoginManager.getInstance().currentRequest;
								newReq.setText4(text);
								PasswordDialog dialog = confirmDialog;
								if (dialog.progressBar != null && dialog.edt_psw != null) {
									dialog.progressBar.setVisibility(View.VISIBLE);
									dialog.edt_psw.setVisibility(View.GONE);
								}
								requestLogin(DelegateMainFragment.this, AccountLoginManager.getInstance().currentRequest);
							}
						}

						@Override
						public void onCancel() {
							confirmDialog.showInputView();
							confirmDialog.dismiss();
							// 获取普通交易登录账号，重新登录
							String account = null;
							if (AccountCache.accountRows != null && AccountCache.accountRows.length > 0) {
								for (int i = 0; i < AccountCache.accountRows.length; i++) {
									if (AccountCache.accountRows[i][0].equals("0")) {
										account = AccountCache.accountRows[i][2];
										break;
									}
								}
							}
							ArrayList<FieldHolder> pool = AccountLoginManager.getInstance().pendingRequests;
							if (account != null && pool != null && pool.size() != 0) {
								FieldHolder newReq = null;
								for (FieldHolder item : pool) {
									if (item.text3.equals(account) && item.count == 0) {
										newReq = item;
										break;
									}
								}
								if (newReq != null) {
									TradeSession.beginLogin();
									getReloginDialog().show();
									requestLogin(DelegateMainFragment.this, newReq);
								}
							}
						}
					};
				}
				confirmDialog.showInputView();
				if (confirmDialog.edt_psw != null) {
					confirmDialog.edt_psw.setText("");
				}
				confirmDialog.setCancelable(false);
				confirmDialog.show();
			} else {
				Bundle bundle = new Bundle();
				// A negative tabIndex is sent as 0.
				bundle.putInt("type", Math.max(TradeSession.tabIndex, 0));
				MallManager.getInstance().navBundle = bundle;
				AppContext.getInstance().getCurrentActivity().startActivity(TradeLogin.class, bundle);
			}
		} else {
			// Without unified login, the mode stored in TradeSession.tabIndex is shown directly.
			showTabFragment(TradeSession.tabIndex);
			syncTabState();
		}
	}

	/**
	 * Created on the first LOGIN_RETRY in onResult; onReset closes it when it is showing.
	 */
	PasswordDialog confirmDialog; // 密码输入对话框

	final String logTag = DelegateMainFragment.class.getSimpleName();

	/**
	 * An unknown name maps to mode 0, the same as the ordinary tab.
	 */
	private static int tabIndexForName(String name) {
		if (name.equals("普通交易")) {
			return 0;
		} else if (name.equals("融资融券")) {
			return 1;
		} else if (name.equals("个股期权")) {
			return 2;
		}
		return 0;
	}

	/**
	 * The reverse of tabIndexForName over tabNames; it returns -1 when no tab has that mode.
	 */
	private int positionForMode(int mode) {
		for (int i = 0; i < tabNames.size(); i++) {
			if (tabIndexForName(tabNames.get(i)) == mode) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Set by syncTabState and cleared by the next onTabChecked, so a checked state set by code
	 * does not act like a click.
	 */
	private boolean skipTabClick = false;

	@Override
	public final int onTabToggled(CompoundButton v, int index, boolean isChecked) {
		if (isChecked && TradeSession.isLoggedIn()) {
			int mode = tabIndexForName(tabNames.get(index));
			if (TradeSession.tabIndex == mode) {
				return 1;
			}
			if (TextUtils.isEmpty(TradeConstants.emptyValue)) {
				showToast("该账号没有信用交易权限!");
				v.setChecked(false);
				return 2;
			}
			TradeSession.beginSwitch();
			FieldHolder newReq = null;
			ArrayList<FieldHolder> pool = AccountLoginManager.getInstance().pendingRequests;
			if (pool != null && pool.size() > 0) {
				newReq = pool.get(0);
				for (FieldHolder req : pool) {
					if (req.text3.equals(TradeConstants.emptyValue)) {
						newReq = req;
						break;
					}
				}
				try {
					newReq = (FieldHolder) newReq.clone();
				} catch (CloneNotSupportedException e) {
					Functions.handleException();
					newReq = null;
				}
				newReq.count = mode;
				newReq.setText3(TradeConstants.emptyValue);
				getReloginDialog().show();
				// The mode is stored before the login starts, so onResult shows it or passes it to
				// TradeLogin.
				TradeSession.tabIndex = mode;
				requestLogin(DelegateMainFragment.this, newReq);
				return 1;
			}
		}
		return 0;
	}

	@Override
	public final void onTabChecked(int index, boolean isChecked) {
		if (isChecked) {
			currentTab = tabIndexForName(tabNames.get(index));
			if (skipTabClick) {
				skipTabClick = false;
				return;
			}
			new StringBuilder("tab点击:").append(currentTab);
			openTradeAccount(currentTab, "");
		}
	}

	@Override
	public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		if (tabNames != null) {
			if (AppConfig.isUnifiedLogin() && !TradeSession.isLoggedIn()) {
				config.flags = 32;
				config.title = "交易";
			} else {
				if (tabNames.size() > 1) {
					config.flags = 192;
				} else {
					config.flags = 32;
					config.title = tabNames.get(0);
				}
			}
		}
	}

	@Override
	public final void setHeader(DzhHeader h) {

	}

	@Override
	public final boolean onHeaderClick(View v) {
		return false;
	}

	@Override
	public final void onHide() {
	}
}
