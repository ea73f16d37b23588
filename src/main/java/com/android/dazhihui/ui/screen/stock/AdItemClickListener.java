package com.android.dazhihui.ui.screen.stock;

import android.view.View;
import android.widget.AdapterView;

import com.android.dazhihui.util.StockNavigator;

/**
 * Click on a page of the home page's banner: opens the page's link, titled by the page.
 */
final class AdItemClickListener implements AdapterView.OnItemClickListener {
    private final StaticHomeFragment fragment;

    AdItemClickListener(StaticHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (fragment.newsItems == null || position < 0 || position >= fragment.newsItems.size()) {
            return;
        }
        StaticHomeFragment.NewsItem item = fragment.newsItems.get(position);
        StockNavigator.openUrl(fragment.getActivity(), item.linkUrl, item.title);
    }
}
