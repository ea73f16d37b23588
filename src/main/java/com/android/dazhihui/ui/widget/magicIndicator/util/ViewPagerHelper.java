/*
 * Forwards a ViewPager's page events to a MagicIndicator through one listener added to the pager;
 * the indicator then passes the selection on to its navigator.
 */
package com.android.dazhihui.ui.widget.magicIndicator.util;

import android.support.v4.view.ViewPager;

import com.android.dazhihui.ui.widget.magicIndicator.view.MagicIndicator;

/** Makes a tab strip follow a pager's pages. */
public final class ViewPagerHelper {
    private ViewPagerHelper() {
    }

    /**
     * Each call adds a listener and none is ever removed, so binding the same pair twice forwards
     * every event twice.
     */
    public static void bind(final MagicIndicator indicator, ViewPager pager) {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }
        });
    }
}
