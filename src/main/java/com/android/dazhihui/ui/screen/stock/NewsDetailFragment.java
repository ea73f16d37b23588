package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.MyWebVeiw;

/**
 * One page of the news detail screen (NewsDetailInfo): the news title ("news_title") over the
 * news page ("url") shown in a web view.
 */
public class NewsDetailFragment extends BaseFragment {
    public MyWebVeiw browser;
    public TextView titleView;

    public static NewsDetailFragment newInstance(Bundle args) {
        NewsDetailFragment fragment = new NewsDetailFragment();
        fragment.setArguments(args == null ? new Bundle() : new Bundle(args));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(getActivity());
        titleView.setText(args.getString("news_title", ""));
        titleView.setTextSize(18);
        titleView.setPadding(20, 20, 20, 20);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        browser = new MyWebVeiw(getActivity());
        browser.setActivity(getActivity());
        root.addView(browser, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        String url = args.getString("url");
        if (url != null && url.length() > 0) {
            browser.loadUrl(url);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        if (browser != null) {
            browser.stopLoading();
            browser.destroy();
            browser = null;
        }
        super.onDestroyView();
    }
}
