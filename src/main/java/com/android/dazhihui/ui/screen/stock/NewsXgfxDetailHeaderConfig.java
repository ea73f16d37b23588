package com.android.dazhihui.ui.screen.stock;

import android.content.Context;

import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * Sets up the header with a left button, a fixed title, and a click listener that closes the
 * screen.
 */
final class NewsXgfxDetailHeaderConfig implements DzhHeader.HeaderConfigListener {
  final NewsXgfxDetailScreen screen;

  NewsXgfxDetailHeaderConfig(NewsXgfxDetailScreen screen) {
    this.screen = screen;
  }

  @Override
  public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
    // A back button on the left (tag 0, what the click listener checks) and the title.
    config.flags = DzhHeader.FLAG_LEFT_BACK | DzhHeader.FLAG_TITLE;
    config.title = "新股发行";
    config.clickListener = new NewsXgfxDetailBackListener(this);
  }

  @Override
  public final void setHeader(DzhHeader header) {
  }
}
