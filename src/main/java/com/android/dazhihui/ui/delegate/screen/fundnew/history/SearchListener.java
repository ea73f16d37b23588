package com.android.dazhihui.ui.delegate.screen.fundnew.history;

/** What the search view tells its screen: a search for a key, or a pick among the results. */
public interface SearchListener {
    void onSearch(String key);

    void onSelect(String title, String code, String type);
}
