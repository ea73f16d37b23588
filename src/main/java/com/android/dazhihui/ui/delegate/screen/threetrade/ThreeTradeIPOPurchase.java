/*
 * Builds the tabs of an IPO purchase screen: initViews reads the starting tab position and an
 * optional stock from the intent extras, and getInitialTab opens on that position. initFragments
 * then creates one fragment per tab whose name matches a known label. It hands the received stock
 * only to the purchase fragment tied to that starting position.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.domain.ThreeTradeNewStock;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;

import java.util.ArrayList;

public class ThreeTradeIPOPurchase extends TradeTabBaseActivity implements View.OnClickListener {

	/** 默认显示第一个子显示的位置 */
	private int firstShowPosition = 0;

	/**
	 * Null when the intent carries no "new_stock" parcelable; it is then passed on as a null
	 * argument.
	 */
	private ThreeTradeNewStock newStock;
	
	@Override
	public final void initViews() {
		super.initViews();
		findViewById(R.id.divide_line1).setVisibility(View.GONE);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			firstShowPosition = bundle.getInt("first_show_position");
			newStock = bundle.getParcelable("new_stock");//获取申购页面的信息
		}
	}

	@Override
	public final int getInitialTab() {
		return firstShowPosition;
	}

	@Override
	public final int getTabArrayResId() {
		return R.array.ThreeTradeSharePurchaseMenu;
	}

	@Override
	public final void initFragments(ArrayList<Fragment> list) {
		Resources r = getResources();
		Bundle bundle;
		String[] tabs = getTabNames();
		for (String tab : tabs) {
			if (tab.equals(r.getString(R.string.ThreeTradeSharePurchaseMenu_SG))) {
				Fragment f = new ThreeTradeIPOPurchaseFragment();
				bundle = new Bundle();
				bundle.putInt("category", 22076);
				bundle.putInt("type", 4097);
				// Position 0 gives the stock to the 4097-type fragment and position 1 to the
				// 4098-type one; any other value gives it to neither.
				if(firstShowPosition == 0){
					bundle.putParcelable("new_stock", newStock);
				}
				f.setArguments(bundle);
				list.add(f);
			} else if (tab.equals(r.getString(R.string.ThreeTradeSharePurchaseMenu_XJ))) {
				Fragment f = new ThreeTradeIPOPurchaseFragment();
				bundle = new Bundle();
				bundle.putInt("category", 22076);
				bundle.putInt("type", 4098);
				if(firstShowPosition == 1){
					bundle.putParcelable("new_stock", newStock);
				}
				f.setArguments(bundle);
				list.add(f);
			} else if (tab.equals(r.getString(R.string.ThreeTradeSharePurchaseMenu_CX))) {
				Fragment f = new ThreeTradeQueryMenu();
				bundle = new Bundle();
				bundle.putInt("type", 0);
				f.setArguments(bundle);
				list.add(f);
			}
		}
	}

	@Override
	public final String getHeaderTitle() {
		return "新股申购";
	}

	@Override
	public void onClick(View v) {
	}
}
