/*
 * Builds and hosts the fund trading pages: createFragment turns a function id into a fragment,
 * fills the shared args bundle with category, mark or name keys, and remembers the result in
 * currentFragment. onBackPressed, onResume, finish and onHeaderClick then act on that remembered
 * page, to hide its keyboard, close the screen through a static finish flag, or switch its view
 * mode. readArguments must run before createFragment, since case 32 hands outCode on.
 * configureHeader and onHeaderClick branch the same way on category and markType, so header setup
 * and header clicks stay matched.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundAccountQueryFragment;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundAtoneNew;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundDividendFragment;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundEntrustNew;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundTransferNew;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public class FundFragmentActivity extends TradeBaseFragmentActivity {

	/**
	 * Set only in createFragment and read by the back, resume, finish and header handlers to reach
	 * the page on screen.
	 */
	private BaseFragment currentFragment;
	/** The fund to convert from (extra "outcode"), handed to the conversion page. */
	private String outCode;

	@Override
	public void readArguments(Bundle extras) {
		// getString gives null when the "outcode" extra is absent, and case 32 then passes null
		// on.
		outCode = extras.getString("outcode");
	}

	@Override
	public final BaseFragment createFragment(int functionId) {
		BaseFragment f = null;
		switch (functionId) {
			case 1: {
				FundTableFragment table = new FundTableFragment();
				f = table;
				args.putInt("category", this.category);
				break;
			}

			// 基金赎回
			case 3: {
				f = new FundAtoneNew();
				args.putInt("category", this.category);
				break;
			}
			// 基金分红
			case 5: {
				f = new FundDividendFragment();
				args.putInt("category", this.category);
				break;
			}
			// 基金转换
			case 6: {
				f = new FundTransferNew();
				args.putInt("category", this.category);
				break;
			}

			// 买入申购
			case 35: {
				// Cases 35 and 36 choose between FundMSNew and FundMS by the same config flags and
				// differ only in "mark": 70 for case 35 and 71 for case 36.
				if(AppConfig.getGtFlag()== 30 || AppConfig.getFlag() == 8647) {
					f = new FundMSNew();
				}else{
					f = new FundMS();
				}
				args.putInt("mark", 70);
				break;
			}
			// 基金赎回
			case 36: {
				if(AppConfig.getGtFlag()== 30 || AppConfig.getFlag() == 8647) {
					f = new FundMSNew();
				}else{
					f = new FundMS();
				}
				args.putInt("mark", 71);
				break;
			}
			//ETF买入
			case 37: {
				// The ETF cases (37–41, 48–51) all build ETFFundEntrust and differ only in the
				// "name_Mark" text; category travels as "id_Mark" here, not as "category".
				args.putString("name_Mark", getString(R.string.ETFFundMenu_SingleMarketBuy));
				args.putInt("id_Mark",this.category);
				f = new ETFFundEntrust();
				f.setArguments(args);
				break;
			}
			//ETF卖出
			case 38: {
				args.putString("name_Mark", getString(R.string.ETFFundMenu_SingleMarketSell));
				args.putInt("id_Mark",this.category);
				f = new ETFFundEntrust();
				f.setArguments(args);
				break;
			}
			//现金申购
			case 39: {
				args.putString("name_Mark", getString(R.string.ETFFundMenu_CurrencyBuy));
				args.putInt("id_Mark",this.category);
				f = new ETFFundEntrust();
				f.setArguments(args);
				break;
			}
			//现金赎回
			case 40: {
				args.putString("name_Mark", getString(R.string.ETFFundMenu_CurrencySell));
				args.putInt("id_Mark",this.category);
				f = new ETFFundEntrust();
				f.setArguments(args);
				break;
			}
			//跨市场买入
			case 41: {
				args.putString("name_Mark", getString(R.string.ETFFundMenu_CrossMarketBuy));
				args.putInt("id_Mark",this.category);
				f = new ETFFundEntrust();
				f.setArguments(args);
				break;
			}
			//跨市场卖出
			case 48: {
				args.putString("name_Mark", getString(R.string.ETFFundMenu_CrossMarketSell));
				args.putInt("id_Mark",this.category);
				f = new ETFFundEntrust();
				f.setArguments(args);
				break;
			}
			//跨境买入
			case 49: {
				args.putString("name_Mark", getString(R.string.ETFFundMenu_CrossBorderBuy));
				args.putInt("id_Mark",this.category);
				f = new ETFFundEntrust();
				f.setArguments(args);
				break;
			}
			//跨境卖出
			case 50: {
				args.putString("name_Mark", getString(R.string.ETFFundMenu_CrossBorderSell));
				args.putInt("id_Mark",this.category);
				f = new ETFFundEntrust();
				f.setArguments(args);
				break;
			}
			//现金认购
			case 51: {
				args.putString("name_Mark", getString(R.string.ETFFundMenu_CashRG));
				args.putInt("id_Mark",this.category);
				f = new ETFFundEntrust();
				f.setArguments(args);
				break;
			}
			//基金转换
			case 32: {
				// Unlike case 6, which opens the same page class, this case puts outCode and no
				// category into args.
				args.putString("outcode",outCode);
				f = new FundTransferNew();
				break;
			}
			//基金分红
			case 33: {
				f = new FundDividendFragment();
				args.putInt("category",this.category);
				break;
			}
			//基金账号查询
			case 34: {
				f = new FundAccountQueryFragment();
				args.putInt("category",this.category);
				// isNeedJump is false for this entry.
				args.putBoolean("isNeedJump",false);
				break;
			}
			// 基金撤销
			case 19: {
				f = new FundTableFragment();
				args.putInt("category",this.category);
				break;
			}
			// 基金赎回
			case 18: {
				f = new FundAtoneNew();
				args.putInt("category",this.category);
				break;
			}
		}
		// Also re-attaches args for the ETF cases, which already called setArguments.
		f.setArguments(args);
		currentFragment = f;
		return f;
	}

	@Override
	public void onBackPressed() {
		boolean result = 	false;
		//键盘弹出时，返回键先隐藏键盘
		if(currentFragment instanceof FundAtoneNew){
			result = (((FundAtoneNew)currentFragment).replaceWithBusinessName());
			if(result){
				if(((FundAtoneNew)currentFragment).replaceWithBusinessName()){
					((FundAtoneNew)currentFragment).keyboard.hideKeyboard();
				}
				return;
			}
		}
		else if(currentFragment instanceof FundTransferNew){
			// On the transfer page, an active keyboard is hidden first, and only a later back
			// press leaves the screen.
			result = (((FundTransferNew)currentFragment).isKeyboardActive());
			if(result){
				((FundTransferNew)currentFragment).keyboardHelper.hideKeyboard();
				return;
			}
		}
		// Reached when no keyboard had to be hidden.
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The static FundEntrustNew.sFinishFlag, at 1, closes this screen on return; finish resets
		// it to 0 so the next opening is not closed at once.
		if (currentFragment instanceof FundTransferNew) {
			if(AppConfig.getFlag() == 8647){
				if(FundEntrustNew.sFinishFlag == 1){
					finish();
				}
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (currentFragment instanceof FundTransferNew) {
			if(AppConfig.getFlag() == 8647){
				// Runs after super.finish, under the same page and flag checks as onResume.
				FundEntrustNew.sFinishFlag = 0;
			}
		}
	}

	@Override
	public final boolean onHeaderClick(View v) {
		// The header tag is unboxed to an int: 0 closes the screen, and 3 is the right-hand
		// button.
		int id = (Integer) v.getTag();
		if (id == 0) {
			finish();
		} else if (id == 3) {
			if (category == 11926) {
				Bundle bundle = new Bundle();
				bundle.putInt("type", 6);
				startActivity(TipActivity.class, bundle);
			} else {
				if (markType == 1) {
					// 在两种显示模式之间切换
					AppConfig2.getInstance().setViewMode(1 - viewMode.value);
					viewMode = AppConfig2.getInstance().viewMode;
					if (viewMode == ViewMode.ORIGINAL) {
						// Same image mapping as configureHeader: card in ORIGINAL mode, list in
						// NEW.
						header.setRightImage(getResources().getDrawable(
								R.drawable.card));
					} else if (viewMode == ViewMode.NEW) {
						header.setRightImage(getResources().getDrawable(
								R.drawable.list));
					}
					// Only the table page is told of the new mode; other pages keep theirs.
					if (currentFragment instanceof FundTableFragment) {
						((FundTableFragment)currentFragment).setViewMode(viewMode);
					}
				}
			}
		}
		// Returns false on every path.
		return false;
	}

	@Override
	public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		// For this category the header text is set here, and clickListener is this activity, so
		// onHeaderClick opens TipActivity with type 6.
		if (category == 11926) {
			config.flags = 16424;
			config.title = "基金账户查询";
			config.rightText = "开户";
			config.clickListener = this;
		}else {
			if (markType == 1) {
				super.configureHeader(context, config);
				if (AppConfig.isSupportListSwitch()) {
					// The flags depend on whether list switching is supported.
					config.flags = 8232;
				} else {
					config.flags = 40;
				}
				// The mode is read at setup so the first right image already matches it.
				viewMode = AppConfig2.getInstance().viewMode;
				if (viewMode == ViewMode.ORIGINAL) {
					config.rightImage = getResources().getDrawable(R.drawable.card);
				} else if (viewMode == ViewMode.NEW) {
					config.rightImage = getResources().getDrawable(R.drawable.list);
				}
			} else {
				super.configureHeader(context, config);
			}
		}

	}

	@Override
	public final void setHeader(DzhHeader header) {
		// Kept so onHeaderClick can swap the right image later.
		this.header = header;
	}
}
