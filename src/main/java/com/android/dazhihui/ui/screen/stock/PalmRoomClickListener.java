package com.android.dazhihui.ui.screen.stock;

import android.view.View;

import com.android.dazhihui.util.StockNavigator;

/**
 * The home page's "my palm business hall" entry: opens the business hall page (5003).
 */
final class PalmRoomClickListener implements View.OnClickListener {
    private final StaticHomeFragment fragment;

    PalmRoomClickListener(StaticHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        StockNavigator.openScreen(fragment.getActivity(), null, 5003);
    }
}
