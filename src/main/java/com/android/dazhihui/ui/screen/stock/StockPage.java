package com.android.dazhihui.ui.screen.stock;

/**
 * A page inside a stock screen's fragment that follows the fragment: it is shown when the
 * fragment becomes visible, hidden when it is hidden, and released with it.
 */
public interface StockPage {
    void show();

    void hide();

    void release();
}
