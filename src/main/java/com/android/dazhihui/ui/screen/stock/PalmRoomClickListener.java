package com.android.dazhihui.ui.screen.stock;

import android.view.View;

import com.android.dazhihui.ui.delegate.account.PageRequest;
import com.android.dazhihui.ui.delegate.account.PageRouter;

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
        PageRouter.resolveIntent(new PageRequest(fragment.getActivity(), 5003));
    }
}
