/*
 * Tabbed activity that shows three-board trade query tables. readArguments keeps the mark_type
 * code from the launching bundle, initMenuItems picks the tab labels by matching the title against
 * four query strings, and createFragment builds a ThreeTradeTableFragment for the tab at
 * currentIndex. The category code depends on both mark_type and the tab label, and each created
 * fragment also gets the title and the current query style from AppConfig2.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.os.Bundle;

import com.android.dazhihui.AppConfig2;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseNewFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

/**
 * 三板交易
 */
public class ThreeTradeTabFragmentActivity extends TradeBaseNewFragmentActivity {
	/**
	 * ThreeTradeQueryMenu sends 4101 or 4102; any other value, including the default 0, takes the
	 * last branch in createFragment.
	 */
	private int markType;

	@Override
	public final void readArguments(Bundle bundle) {
		super.readArguments(bundle);
		if (bundle != null) {
			// A bundle without the key leaves markType at 0.
			markType = bundle.getInt("mark_type");
		}
	}

	@Override
    protected final void initMenuItems() {
		// The menu is chosen only once, by matching the title. An unmatched title leaves menuItems
		// null, and createFragment then returns null.
		if (menuItems == null) {
			if (title.equals(resources.getString(R.string.ThreeTradeMenu_DRCX))){
				menuItems = resources.getStringArray(R.array.ThreeTradeMenu_DRCX_Menu);
			} else if (title.equals(resources.getString(R.string.ThreeTradeMenu_LSCX))){
				menuItems = resources.getStringArray(R.array.ThreeTradeMenu_LSCX_Menu);
			} else if (title.equals(resources.getString(R.string.ThreeTradeMenu_XJJG))){
				menuItems = resources.getStringArray(R.array.ThreeTradeMenu_XJJG_Menu);
			} else if (title.equals(resources.getString(R.string.ThreeTradeMenu_ZQCX))){
				menuItems = resources.getStringArray(R.array.ThreeTradeMenu_ZQCX_Menu);
			}
		}
	}

	@Override
	public final BaseFragment createFragment(int position) {

		BaseFragment fragment = null;

		// An empty array is treated like a missing one, so no index is read.
		if ((this.menuItems == null || this.menuItems.length == 0)) {
			return null;
		}else {
            // Example: mark_type 4101 with the label at currentIndex equal to
            // ThreeTradeMenu_LSXJCX gives category 22079.
            if(markType == 4101) {
                // The choice uses currentIndex, not position, so currentIndex must already point
                // at the tab being created.
                if (menuItems[currentIndex].equals(resources.getString(R.string.ThreeTradeMenu_DRXJCX))) {
                    fragment = new ThreeTradeTableFragment();
                    Bundle arguments = new Bundle();
                    arguments.putInt("category", 22078);
                    arguments.putString("name_Mark", title);
                    arguments.putInt("showstyle", AppConfig2.getInstance().queryStyle.value);
                    fragment.setArguments(arguments);
                } else if (menuItems[currentIndex].equals(resources.getString(R.string.ThreeTradeMenu_LSXJCX))) {
                    fragment = new ThreeTradeTableFragment();
                    Bundle arguments = new Bundle();
                    arguments.putInt("category", 22079);
                    arguments.putString("name_Mark", title);
                    arguments.putInt("showstyle", AppConfig2.getInstance().queryStyle.value);
                    fragment.setArguments(arguments);
                }
            }else if(markType == 4102) {
                if (menuItems[currentIndex].equals(resources.getString(R.string.ThreeTradeMenu_DRZQCX))) {
                    fragment = new ThreeTradeTableFragment();
                    Bundle arguments = new Bundle();
                    arguments.putInt("category", 22096);
                    arguments.putString("name_Mark", title);
                    arguments.putInt("showstyle", AppConfig2.getInstance().queryStyle.value);
                    fragment.setArguments(arguments);
                }else if (menuItems[currentIndex].equals(resources.getString(R.string.ThreeTradeMenu_LSZQCX))) {
                    fragment = new ThreeTradeTableFragment();
                    Bundle arguments = new Bundle();
                    arguments.putInt("category", 22097);
                    arguments.putString("name_Mark", title);
                    arguments.putInt("showstyle", AppConfig2.getInstance().queryStyle.value);
                    fragment.setArguments(arguments);
                }
            }else{
					// Reached for every mark_type other than 4101 and 4102, and matches four
					// labels to the categories 12622, 12598, 22090 and 22092.
					if (menuItems[currentIndex].equals(resources.getString(R.string.ThreeTradeMenu_DRCJ))) {
						fragment = new ThreeTradeTableFragment();
						Bundle arguments = new Bundle();
						arguments.putInt("category", 12622);
						arguments.putString("name_Mark", title);
						arguments.putInt("showstyle", AppConfig2.getInstance().queryStyle.value);
						fragment.setArguments(arguments);
					} else if (menuItems[currentIndex].equals(resources.getString(R.string.ThreeTradeMenu_DRWT))) {
						fragment = new ThreeTradeTableFragment();
						Bundle arguments = new Bundle();
						arguments.putInt("category", 12598);
						arguments.putString("name_Mark", title);
						arguments.putInt("showstyle", AppConfig2.getInstance().queryStyle.value);
						fragment.setArguments(arguments);
					} else if (menuItems[currentIndex].equals(resources.getString(R.string.ThreeTradeMenu_LSWT))){
						fragment = new ThreeTradeTableFragment();
						Bundle arguments = new Bundle();
						arguments.putInt("category", 22090);
						arguments.putString("name_Mark", title);
						arguments.putInt("showstyle", AppConfig2.getInstance().queryStyle.value);
						fragment.setArguments(arguments);
					}else if(menuItems[currentIndex].equals(resources.getString(R.string.ThreeTradeMenu_LSCJ))){
						fragment = new ThreeTradeTableFragment();
						Bundle arguments = new Bundle();
						arguments.putInt("category", 22092);
						arguments.putString("name_Mark", title);
						arguments.putInt("showstyle", AppConfig2.getInstance().queryStyle.value);
						fragment.setArguments(arguments);
					}
			}
			// Null whenever the label at currentIndex matches none of the strings in its mark_type
			// branch.
			return fragment;
		}
	}
}
