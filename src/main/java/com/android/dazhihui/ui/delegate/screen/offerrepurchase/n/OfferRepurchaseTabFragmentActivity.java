/*
 * Builds the query screens reached from the DRCX and LSCX menu entries. The activity title selects
 * a submenu array, and each submenu entry maps to an OfferRepurchaseQueryFragment with its own
 * category code. initMenuItems fills menuItems only while it is null. createFragment reads the
 * entry at currentIndex, so menuItems must be filled before fragments are created.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseNewFragmentActivity;
import com.android.dazhihui.ui.screen.BaseFragment;

public class OfferRepurchaseTabFragmentActivity extends TradeBaseNewFragmentActivity {
    @Override // com.android.dazhihui.ui.delegate.model.screen.TradeBaseNewFragmentActivity
    protected final void initMenuItems() {
        if (this.menuItems == null) {
            // Any other title becomes a one-entry menu containing the title itself.
            if (this.title.equals(this.resources.getString(R.string.OfferRepurchaseMenu_DRCX))) {
                this.menuItems = this.resources.getStringArray(R.array.OfferRepurchaseEntrustQueryMenu);
            } else if (this.title.equals(this.resources.getString(R.string.OfferRepurchaseMenu_LSCX))) {
                this.menuItems = this.resources.getStringArray(R.array.OfferRepurchaseDealQueryMenu);
            } else {
                this.menuItems = new String[]{this.title};
            }
        }
    }

    @Override // com.android.dazhihui.ui.delegate.model.screen.TradeBaseNewFragmentActivity
    public final BaseFragment createFragment(int item) {
        if (this.menuItems == null || this.menuItems.length == 0) {
            return null;
        }
        // DRWT maps to 12284 and LSWT to 12340. DRCJ and LSCJ both map to 12290, and the menu text
        // passed as name_Mark is what lets the fragment's createConfig pick type 3 for DRCJ or
        // type 16 for LSCJ.
        if (this.menuItems[this.currentIndex].equals(this.resources.getString(R.string.OfferRepurchaseMenu_DRWT))) {
            OfferRepurchaseQueryFragment fragment = new OfferRepurchaseQueryFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("category", 12284);
            bundle.putString("name_Mark", this.menuItems[this.currentIndex]);
            fragment.setArguments(bundle);
            return fragment;
        } else if (this.menuItems[this.currentIndex].equals(this.resources.getString(R.string.OfferRepurchaseMenu_LSWT))) {
            OfferRepurchaseQueryFragment fragment = new OfferRepurchaseQueryFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("category", 12340);
            bundle.putString("name_Mark", this.menuItems[this.currentIndex]);
            fragment.setArguments(bundle);
            return fragment;
        } else if (this.menuItems[this.currentIndex].equals(this.resources.getString(R.string.OfferRepurchaseMenu_DRCJ))) {
            OfferRepurchaseQueryFragment fragment = new OfferRepurchaseQueryFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("category", 12290);
            bundle.putString("name_Mark", this.menuItems[this.currentIndex]);
            fragment.setArguments(bundle);
            return fragment;
        } else if (!this.menuItems[this.currentIndex].equals(this.resources.getString(R.string.OfferRepurchaseMenu_LSCJ))) {
            return null;
        } else {
            OfferRepurchaseQueryFragment fragment = new OfferRepurchaseQueryFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("category", 12290);
            bundle.putString("name_Mark", this.menuItems[this.currentIndex]);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
