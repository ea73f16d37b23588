/*
 * Entry screen for asset tracking. It requires the service-agreement checkbox, then sends the user
 * to the entrust list, one entrust's detail, the trade login or the main screen. The choice
 * depends on how many entrusts exist and whether the current trade login matches the single one.
 * init sets the main button's label from the entrust list, and handleSyncAction later switches on
 * that label, so the label text carries the state between them. pendingLogin carries a click
 * across the phone-login screen, and onResume closes the screen when it returns after being
 * stopped and a stored entrust exists.
 */
package com.android.dazhihui.ui.screen.stock.profit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.account.FieldHolder;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.delegate.screen.MobileLoginNew;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineEntrust;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

public class CapitalInitActivity extends BaseActivity implements View.OnClickListener {


	private final boolean useSync = true;
	private boolean agreed;
	/**
	 * Entrusts from init, including preset defaults not yet saved; its size picks the list or
	 * detail branch in handleSyncAction.
	 */
	private ArrayList<OfflineEntrust> entrusts;
	/**
	 * Set by init only when exactly one entrust exists, which is the case in which the detail and
	 * login branches read it.
	 */
	private OfflineEntrust currentEntrust;
	/**
	 * True after the main button sent a logged-out user to the phone login; onResume then repeats
	 * the action once login succeeds.
	 */
	private boolean pendingLogin;
	/**
	 * Becomes true in onStop, so onResume can tell a return to this screen from its first show.
	 */
	private boolean didLaunch;
	private RelativeLayout rootLayout;
	private RelativeLayout headerLayout;
	private ImageView leftMenuButton;
	private TextView titleText;
	private ImageView logoImage;
	private TextView tipText1;
	private TextView tipText2;
	private TextView agreeText;
	private TextView agreementText;
	private Button syncActions;
	private TextView actionTip;
	private Button actionButton;
	private ImageView agreeCheckBox;

	@Override
	protected void init(final Bundle savedInstanceState) {

		setContentView(R.layout.activity_capital_init);

		didLaunch = false;
		// The agreement starts accepted, so the checkbox is drawn checked and the main button
		// works without tapping it.
		agreed = true;
		rootLayout = (RelativeLayout) this.findViewById(R.id.faterview);
		headerLayout = (RelativeLayout) this.findViewById(R.id.header);

		leftMenuButton = (ImageView) this.findViewById(R.id.head_menu_left);
		titleText = (TextView) this.findViewById(R.id.activity_title);
		logoImage = (ImageView) this.findViewById(R.id.imageView1);
		tipText1 = (TextView) this.findViewById(R.id.textView1);
		tipText2 = (TextView) this.findViewById(R.id.textView2);
		agreeText = (TextView) this.findViewById(R.id.tv_tongyi);
		agreementText = (TextView) this.findViewById(R.id.xieyi_tv);

		syncActions = (Button) this.findViewById(R.id.tongbu);
		actionTip = (TextView) this.findViewById(R.id.shougongjizhang_tv);
		actionButton = (Button) this.findViewById(R.id.shougongjizhang_bt);
		agreeCheckBox = (ImageView) this.findViewById(R.id.iv_tongyi);

		syncActions.setVisibility(View.VISIBLE);
		actionButton.setVisibility(View.GONE);
		actionButton.setVisibility(View.GONE);
		agreeCheckBox.setBackgroundResource(

				agreed ? R.drawable.news_comment_cbox_checked : R.drawable.news_comment_cbox_normal);

		syncActions.setOnClickListener(this);
		leftMenuButton.setOnClickListener(this);
		agreementText.setOnClickListener(this);
		agreeCheckBox.setOnClickListener(this);

		// Loads without persisting, so preset accounts count toward the size checks below but are
		// written only in handleSyncAction.
		entrusts = CapitalEntrustHelper.loadEntrustsWithDefaults(false);
		if (entrusts.size() > 1) {
			syncActions.setText("查看我的资产");
		}
		else if (entrusts.size() == 1) {

			final FieldHolder holder = AccountLoginManager.getInstance().currentRequest;
			currentEntrust = entrusts.get(0);
			final String entrustName = currentEntrust.name;
			String accountId = "";
			String serverId = "";
			// The name has the form accountId_serverId: "123_45" gives account "123" and server
			// "45"; without an underscore both stay empty.
			if (entrustName != null && entrustName.contains("_")) {

				final String[] parts = entrustName.split("_");
				accountId = parts[0];
				serverId = parts[1];
			}

			// The login step is skipped only when a trade session is active and its current
			// request's text5 and text3 equal this entrust's account and server.
			if (!(TradeSession.isLoggedIn() && holder != null && accountId.equals(holder.text5) && serverId.equals(holder.text3))) {

				syncActions.setText("登录并查看我的资产");
			}
			else {

				syncActions.setText("查看我的资产");
			}
		}
		else {

			syncActions.setText("添加A股账户");
		}
	}


	/**
	 * 点击事件回调接口
	 *
	 * @param view
	 */
	@Override
	public void onClick(View view) {

		final int id = view.getId();

		// 用户协议
		if (id == R.id.xieyi_tv) {

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			String url = "https://mnews.example/wap/style/other/qa/service.html";
			bundle.putString("nexturl", url);
			bundle.putString("names", "服务协议");
			intent.putExtras(bundle);
			intent.setClass(this, BrowserActivity.class);
			startActivity(intent);
			return;
		}

		// 返回按钮
		if (id == R.id.head_menu_left) {

			ProfitFilterBuilder.getInstance().setIncludeSuspended(false);
			finish();
			return;
		}

		// 主按钮点击(同步/登录/添加)
		if (id == R.id.tongbu) {

			if (!agreed) {

				Toast.makeText(this, "请阅读<<服务协议>>,并勾选同意", Toast.LENGTH_SHORT).show();
				return;
			}

			if (UserManager.getInstance().isLogin()) {

				handleSyncAction();
				pendingLogin = false;
			}
			else {
				// 未登录时进入登录页面
				Intent intent = new Intent(this, MobileLoginNew.class);
				startActivity(intent);
				// Lets onResume run handleSyncAction when the user comes back logged in.
				pendingLogin = true;
			}
			return;
		}

		// 同意协议复选框
		if (id == R.id.iv_tongyi) {
			agreed = !agreed;
			agreeCheckBox.setBackgroundResource(agreed ? R.drawable.news_comment_cbox_checked : R.drawable.news_comment_cbox_normal);
		}
	}

	/**
	 * 处理主按钮点击逻辑，根据按钮文字决定跳转或同步
	 */
	private void handleSyncAction() {

		// The label set in init picks the branch; text matching no case falls to the add-account
		// branch.
		final String btnText = syncActions.getText().toString().trim();
		Functions.log();
		switch (btnText) {

			case "查看我的资产":
				// 已有账户则跳转账户列表或账户详情
				if (entrusts.size() > 1) {
					// Persisting here writes any missing preset entrusts before the next screen
					// reads them from the database.
					CapitalEntrustHelper.loadEntrustsWithDefaults(true);
					Intent intent = new Intent(this, EntrustListActivity.class);
					startActivity(intent);
				}
				else {
					// With at most one entrust, init sets this label only when exactly one exists,
					// so currentEntrust is set here.
					CapitalEntrustHelper.loadEntrustsWithDefaults(true);
					Intent intent = new Intent();
					intent.putExtra("entrustName", currentEntrust.name);
					intent.setClass(this, EntrustDetailActivity.class);
					startActivity(intent);
				}
				return;

			case "登录并查看我的资产":
				// 登录后直接查看资产
				String entrustName = currentEntrust.name;
				// The account id is the part of the entrust name before the first underscore,
				// matching the split in init.
				String accountId = entrustName.split("_")[0];
				ProfitFilterBuilder.getInstance().setIncludeSuspended(true).setSortField(entrustName).setIncludeDelisted(false);
				// Asks the trade session to switch to this account after the reset. The main
				// screen is opened on a fixed tab, and FLAG_ACTIVITY_CLEAR_TOP clears activities above an
				// existing MainScreen.
				TradeSession.pendingSwitch = true;
				TradeSession.pendingAccount = accountId;
				TradeSession.clearSession();

				Intent mainIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("TAB_ID", 805306368);
				bundle.putInt("fragment_index", 0);
				mainIntent.setClass(getApplicationContext(), MainScreen.class);
				mainIntent.putExtras(bundle);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainIntent);
				return;

			case "添加A股账户":
			default:
				// 添加新A股账户
				CapitalEntrustHelper.loadEntrustsWithDefaults(true);
				Bundle loginBundle = new Bundle();
				Intent loginIntent = new Intent();
				loginBundle.putInt("loginfragmentfalg", 1);
				loginBundle.putBoolean("haveNoLoginSorHaveOne", true);
				ProfitFilterBuilder.getInstance().setIncludeSuspended(true).setIncludeDelisted(true).setShowPercent(false);
				loginIntent.putExtras(loginBundle);
				loginIntent.setClass(this, TradeLogin.class);
				startActivity(loginIntent);
				return;
		}
	}

	/**
	 * Activity重获焦点，处理登录后跳转和账户数量变化
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// A login finished on the phone-login screen resumes the main button's action once and
		// clears the flag, skipping the close check below.
		if (pendingLogin && UserManager.getInstance().isLogin()) {
			handleSyncAction();
			pendingLogin = false;
			return;
		}
		// Counts only stored entrusts, not presets, so the screen closes once it has been stopped
		// and a stored entrust exists, as after returning from the trade login.
		final ArrayList<OfflineEntrust> entrusts = CapitalEntrustHelper.loadAllEntrusts();
		if (entrusts.size() > 0 && didLaunch) {
			finish();
		}
	}

	/**
	 * 物理返回键处理
	 */
	@Override
	public void onBackPressed() {
		// Resets the same filter option as the header back button before leaving.
		ProfitFilterBuilder.getInstance().setIncludeSuspended(false);
		super.onBackPressed();
	}

	@Override
	protected void onStop() {
		super.onStop();
		didLaunch = true;
	}
}
