/*
 * Adds nothing to ViewPager.OnPageChangeListener; implementers supply its callbacks.
 */
package com.android.dazhihui.ui.widget;

import android.support.v4.view.ViewPager;

public abstract interface PageChangeListener
  extends ViewPager.OnPageChangeListener
{}
