/*
 * Hosts the Hong Kong connect query screen, and its output depends on three inputs: the market
 * type, the mark type and the menu type. readArguments stores the market type and the mark type
 * from the launching Bundle. configureHeader uses the mark type and the new-version switch to
 * decide whether the header shows a view-mode toggle image. createFragment builds the content
 * fragment for the menu type and passes it category, market type and, for queries, the title. A
 * header tap either closes the activity or flips the shared view mode and pushes the new mode into
 * the current fragment.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.screen.trade.CapitalHoldNewFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

/**
 * 港股通查询 陆港通查询 查询界面
 */
public class GgtQuiryActivity extends TradeBaseFragmentActivity {

	/**
	 * 行情市场类型 0:上海 1:深圳
	 */
	private int shSzType;

	/** 界面 查询类型 */
	private int markType;

	/**
	 * 创建fragment
	 */
	@Override
	public final BaseFragment createFragment(int menuType) {
		// Stays null for any menu type other than 1 or 2, so callers get null back in that case.
		BaseFragment mFragment = null;
		switch (menuType) {
		case 1:// 陆港通查询 跳过去 查询信息
			if (title.equals(getResources().getString(R.string.SH_AND_HK_VOTE_RESULT_TODAY))
					|| title.equals(getResources().getString(R.string.SH_AND_HK_VOTE_RESULT_DEADLINE))
					|| title.equals(getResources().getString(R.string.SH_AND_HK_VOTE_RESULT_TODAY_HISTORY))
					|| title.equals(getResources().getString(R.string.SH_AND_HK_VOTE_RESULT_DEADLINE_HISTORY))
					|| title.equals(getResources().getString(R.string.SH_AND_HK_BEHAVIOR_RESULT))
					|| title.equals(getResources().getString(R.string.SH_AND_HK_BEHAVIOR_RESULT_HISTORY))
					|| title.equals(getResources().getString(R.string.SH_AND_HK_BEHAVIOR_CANCEL))) {
				mFragment = new GgtQueryFragment();
			} else {
				mFragment = new GgtQueryFragment();
			}
			// sh_sz_type carries whatever readArguments stored, which is 0 if it has not run,
			// while category and title come from the base activity.
			Bundle queryArgs = new Bundle();
			queryArgs.putInt("category", category);
			queryArgs.putString("title", title);
			queryArgs.putInt("sh_sz_type", shSzType);
			mFragment.setArguments(queryArgs);
			break;
		case 2:// 资金持仓 跳过去 查询信息
			// CapitalHoldNewFragment is told about later view-mode changes through switchViewMode
			// in onHeaderClick.
			if (AppConfig.isSupportGgtVersionNew()) {
				mFragment = new CapitalHoldNewFragment();
			} else {
				mFragment = new CaptialHoldingFragment();
			}
			Bundle holdingArgs = new Bundle();
			holdingArgs.putInt("category", category);
			holdingArgs.putInt("sh_sz_type", shSzType);
			mFragment.setArguments(holdingArgs);
			break;
		}
		return mFragment;
	}

	@Override
	public final void readArguments(Bundle data) {
		// getInt returns 0 for a missing key, so an absent sh_sz_type means Shanghai and an absent
		// mark_type falls to the plain header branch in configureHeader.
		shSzType = data.getInt("sh_sz_type");
		markType = data.getInt("mark_type");
	}

	/** 表头 */
	@Override
	public final void configureHeader(Context context, DzhHeader.HeaderConfig hc) {
		// Mark type 1 always gets the toggle image, and mark type 2 gets it only under the new
		// version; for example, markType 2 with the new version off falls to the else branch and
		// shows no right image.
		if (markType == 1 || (markType == 2 && AppConfig.isSupportGgtVersionNew())) {
			if (AppConfig.isSupportListSwitch()) {
				hc.flags = 8232;
			} else {
				hc.flags = 40;
			}
			// The mode is read from the shared AppConfig2 singleton so the header image matches
			// the mode the fragments use: card in ORIGINAL mode, list otherwise.
			viewMode = AppConfig2.getInstance().viewMode;
			if (viewMode == ViewMode.ORIGINAL) {
				hc.rightImage = getResources().getDrawable(R.drawable.card);
			} else {
				hc.rightImage = getResources().getDrawable(R.drawable.list);
			}
		} else {
			hc.flags = 40;
		}
		hc.title = title;
		hc.clickListener = this;
	}

	/** 表头点击 */
	@Override
	public final boolean onHeaderClick(View v) {
		// The tag is cast straight to Integer, so every clickable header view must carry an
		// Integer tag.
		int tag = ((Integer) v.getTag()).intValue();

		switch (tag) {
		case 0:
			finish();
			break;
		case 3:
			// 切换模式
			AppConfig2.getInstance().setViewMode(1 - viewMode.value);
			viewMode = AppConfig2.getInstance().viewMode;
			if (viewMode == ViewMode.ORIGINAL) {
				header.setRightImage(getResources().getDrawable(R.drawable.card));
			} else {
				header.setRightImage(getResources().getDrawable(R.drawable.list));
			}
			// Only these two fragment types are passed the new mode, and any other current
			// fragment is not notified.
			if (currentFragment != null && currentFragment instanceof TradeTableBaseFragment) {
				((TradeTableBaseFragment) currentFragment).setViewMode(viewMode);
			} else if (currentFragment != null && currentFragment instanceof CapitalHoldNewFragment) {
				((CapitalHoldNewFragment) currentFragment).switchViewMode(viewMode);
			}
			break;
		}
		return false;
	}
}
