package com.android.dazhihui.ui.screen.stock;

import android.view.View;

import com.android.dazhihui.util.StockNavigator;

/**
 * The home page's "open an account" entry: opens the account-opening page (5000).
 */
final class OpenAccountClickListener implements View.OnClickListener {
    private final StaticHomeFragment fragment;

    OpenAccountClickListener(StaticHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        StockNavigator.openScreen(fragment.getActivity(), null, 5000);
    }
}
