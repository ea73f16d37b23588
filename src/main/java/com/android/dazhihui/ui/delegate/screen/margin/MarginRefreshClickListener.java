/*
 * Click handler that passes straight through to the entrust screen's refresh. It keeps no state
 * beyond the screen it was built with.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.view.View;

final class MarginRefreshClickListener implements View.OnClickListener {

    private final MarginGeneralEntrust entrust;

    MarginRefreshClickListener(MarginGeneralEntrust entrust) {
        this.entrust = entrust;
    }

    @Override
    public final void onClick(View v) {
        entrust.refresh();
    }
}
