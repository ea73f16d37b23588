/*
 * Shows a tabbed Hong Kong connect query screen whose tabs come from a string array chosen by the
 * activity title. Every tab gets a GgtQueryFragment, and its query category is picked by matching
 * the selected tab's label. readArguments stores the market type, which each fragment receives
 * along with the title.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseNewFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * 港股通查询，下面带tab标签的界面
 */
public class GgtTabFragmentActivity extends TradeBaseNewFragmentActivity {

	/**
	 * 行情市场类型 0:上海 1:深圳
	 */
	private int shSzType;

	@Override
	public final void readArguments(Bundle data) {
		// A null Bundle leaves shSzType at its default 0, the Shanghai market.
		if (data != null) {
			shSzType = data.getInt("sh_sz_type");
		}
	}

	/** 子菜单选择后的字符串数组 **/
	@Override
	protected final void initMenuItems() {
		// A title matching neither menu leaves menuItems null, and createFragment then returns
		// null.
		if (menuItems == null) {
			if (title.equals(resources.getString(R.string.TradeQueryMenu_DRCX))) {
				menuItems = resources.getStringArray(R.array.TradeQueryMenu_DRCX_Menu);
			} else if (title.equals(resources.getString(R.string.TradeQueryMenu_LSCX))) {
				menuItems = resources.getStringArray(R.array.TradeQueryMenu_LSCX_Menu);
			}
		}
	}

	/**
	 * 创建fragment
	 */
	@Override
	public final BaseFragment createFragment(int menuType) {
		if (menuItems == null || menuItems.length == 0)
			return null;
		BaseFragment Fragement = new GgtQueryFragment();
		Bundle b = new Bundle();
		// The label at currentIndex is compared with four menu strings; a label matching none of
		// them puts no category into the Bundle.
		if (menuItems[currentIndex].equals(resources.getString(R.string.TradeQueryMenu_DRCJ))) {// 当日成交--12660
			b.putInt("category", 12660);
		} else if (menuItems[currentIndex].equals(resources.getString(R.string.TradeQueryMenu_DRWT))) {// 当日委托--12658
			b.putInt("category", 12658);
		} else if (menuItems[currentIndex].equals(resources.getString(R.string.TradeQueryMenu_LSCJ))) {// 历史成交--12664
			b.putInt("category", 12664);
		} else if (menuItems[currentIndex].equals(resources.getString(R.string.TradeQueryMenu_LSWT))) {// 历史委托--12662
			b.putInt("category", 12662);
		}
		// Here the title goes under name_Mark, not under the title key that GgtQuiryActivity uses.
		b.putString("name_Mark", title);
		b.putInt("sh_sz_type", shSzType);
		Fragement.setArguments(b);
		return Fragement;
	}
}
