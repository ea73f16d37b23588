/*
 * Closes the detail screen when the header's left button is clicked, reaching the screen through
 * the header config that created this listener.
 */
package com.android.dazhihui.ui.screen.stock;

import android.view.View;

import com.android.dazhihui.ui.widget.DzhHeader;

final class NewsXgfxDetailBackListener implements DzhHeader.HeaderClickListener {
  final NewsXgfxDetailHeaderConfig headerConfig;

  NewsXgfxDetailBackListener(NewsXgfxDetailHeaderConfig headerConfig) {
    this.headerConfig = headerConfig;
  }

  @Override
  public final boolean onHeaderClick(View view) {
    // The header button tagged 0 closes the screen.
    if(((Integer) view.getTag()).intValue() == DzhHeader.TAG_LEFT) {
      this.headerConfig.screen.finish();
    }

    // Every click counts as handled, whichever button sent it.
    return true;
  }
}
