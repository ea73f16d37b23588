package com.android.dazhihui.ui.screen.stock;

import android.content.Context;

import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * Sets up the header with a left button, a fixed title, and a click listener that closes the
 * screen.
 */
final class NewsXgfxDetailScreen$2 implements DzhHeader.HeaderConfigListener {
  final NewsXgfxDetailScreen this$0;

  NewsXgfxDetailScreen$2(NewsXgfxDetailScreen screen) {
    this.this$0 = screen;
  }

  @Override
  public final void configure(Context context, DzhHeader.HeaderConfig config) {
    // leftType 40 selects the kind of left button; its tag 0 is what the click listener checks.
    config.leftType = 40;
    config.title = "新股发行";
    config.leftClickListener = new NewsXgfxDetailScreen$2$1(this);
  }

  @Override
  public final void onHeaderReady(DzhHeader header) {
  }
}
