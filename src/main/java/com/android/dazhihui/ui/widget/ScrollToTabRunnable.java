/*
 * Scrolls a TitleIndicator so the given tab sits centred in its viewport, then clears the
 * indicator's pending-scroll reference so reattaching the view does not post it again.
 */
package com.android.dazhihui.ui.widget;

import android.view.View;

final class ScrollToTabRunnable implements Runnable {
    final View tab;
    final TitleIndicator indicator;

    ScrollToTabRunnable(TitleIndicator titleIndicator, View pageTab) {
        this.indicator = titleIndicator;
        this.tab = pageTab;
    }

    public final void run() {
        // Center the tab horizontally
        this.indicator.smoothScrollTo(this.tab.getLeft() - ((this.indicator.getWidth() - this.tab.getWidth()) / 2), 0);
        this.indicator.scrollRunnable = null;
    }
}
