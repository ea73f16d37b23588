/*
 * Builds its whole view in code: an optional title row, a horizontal progress bar, and a web view
 * that fills the rest, then loads the "nexturl" argument. showBackButton and showProgress are read
 * in onCreateView, so they must be set before the view is created; showProgress is read again on
 * every progress step. pendingRefresh is used up on the next onFragmentShow to reload the page
 * once. onDestroyView destroys the web view and sets it to null, which is why refresh and the back
 * button check it first.
 */
package com.android.dazhihui.ui.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.dazhihui.ui.widget.MyWebVeiw;

/**
 * 内嵌网页: 显示 arguments 的 "nexturl" 网页, 上方可有标题行 ("names", "ISSHOWTITLE") 和返回键, 以及加载进度条.
 */
public class BrowserFragment extends BaseFragment {
    /** The title row has a back button that closes the screen. */
    public boolean showBackButton = true;
    /** A progress bar shows while the page loads. */
    public boolean showProgress = true;
    /** The page is the self-stock tab of the news list. */
    public boolean isSelfStockPage;
    /** The page loads again when it is shown next. */
    public boolean pendingRefresh;
    public MyWebVeiw webView;
    private ProgressBar progressBar;

    public static BrowserFragment newInstance(Bundle args) {
        BrowserFragment fragment = new BrowserFragment();
        // Keeps a copy of the caller's bundle, or an empty one for null, so getArguments is never
        // null after this.
        fragment.setArguments(args == null ? new Bundle() : new Bundle(args));
        return fragment;
    }

    /**
     * Same as newInstance.
     */
    public static BrowserFragment createInstance(Bundle args) {
        return newInstance(args);
    }

    /**
     * Null when there are no arguments or no address.
     */
    private String getUrl() {
        Bundle args = getArguments();
        return args == null ? null : args.getString("nexturl");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // The row appears only when ISSHOWTITLE is not false and there is something to show in it;
        // for example, with showBackButton false and no "names", no row is added.
        if (args.getBoolean("ISSHOWTITLE", true) && (showBackButton || args.getString("names") != null)) {
            LinearLayout titleRow = new LinearLayout(getActivity());
            titleRow.setOrientation(LinearLayout.HORIZONTAL);
            if (showBackButton) {
                TextView back = new TextView(getActivity());
                back.setText("返回");
                back.setPadding(20, 20, 20, 20);
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Steps back through the page's history first; the activity is null once
                        // the fragment is detached, so nothing is closed then.
                        if (webView != null && webView.canGoBack()) {
                            webView.goBack();
                        } else if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
                titleRow.addView(back);
            }
            TextView title = new TextView(getActivity());
            // Shows an empty title when only the back button caused the row.
            title.setText(args.getString("names", ""));
            title.setPadding(20, 20, 20, 20);
            titleRow.addView(title);
            root.addView(titleRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The horizontal style is needed for setProgress to draw a 0 to 100 bar.
        progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        root.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        webView = new MyWebVeiw(getActivity());
        if (getActivity() != null) {
            webView.setActivity(getActivity());
        }
        // A height of 0 with weight 1 makes the web view take the height left under the title row
        // and the bar.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        webView.setWebViewLoadListener(new MyWebVeiw.WebViewLoadListener() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides at 100: at 60 it shows 60 percent when showProgress is true, and
                // at 100 it is gone.
                progressBar.setVisibility(showProgress && newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        String url = getUrl();
        // A missing or empty address loads nothing.
        if (url != null && url.length() > 0) {
            webView.loadUrl(url);
        }
        return root;
    }

    @Override
    public void refresh() {
        // Does nothing before the view exists or after onDestroyView.
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
        // Cleared before reloading, so one pending request gives exactly one reload.
        if (pendingRefresh) {
            pendingRefresh = false;
            refresh();
        }
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Set to null after being destroyed, so a later refresh or back press does nothing.
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
