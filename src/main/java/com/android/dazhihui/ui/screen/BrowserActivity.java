/*
 * Builds the screen in init, which BaseActivity's onCreate calls: it reads the extras, sets up the
 * header (which asks this screen for its look through configureHeader) and loads the address. Both
 * the header's back button and the back key step back through the page's history first and close
 * the screen only when there is none left. The web view is destroyed before the base class's own
 * teardown runs.
 */
package com.android.dazhihui.ui.screen;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.MyWebVeiw;

/**
 * Shows a web page in the app: the page's address comes as extra "nexturl", the header's title as
 * "names" (the page's own title when that is empty); "ISSHOWTITLE" false hides the header and
 * "BROWSER_COUNT_ID" is handed to the page view for its statistics.
 */
public class BrowserActivity extends BaseActivity
        implements DzhHeader.HeaderConfigListener, DzhHeader.HeaderClickListener {

    private DzhHeader header;
    private MyWebVeiw webView;
    private String url;
    private String title;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.browser_layout);
        header = (DzhHeader) findViewById(R.id.addTitle);
        webView = (MyWebVeiw) findViewById(R.id.webview);
        webView.setActivity(this);

        // Stays true when there are no extras, so a screen opened without extras keeps its header.
        boolean showTitle = true;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            url = extras.getString("nexturl");
            title = extras.getString("names");
            showTitle = extras.getBoolean("ISSHOWTITLE", true);
            webView.setStatisticsCountId(extras.getInt("BROWSER_COUNT_ID", 0));
        }
        // setup calls configureHeader, so title must already be read from the extras before this
        // line.
        header.setup(this, this);
        header.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        webView.setWebViewLoadListener(new MyWebVeiw.WebViewLoadListener() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // A page title is used only when no "names" title was given, so a caller's title
                // is never replaced; a null page title is skipped.
                if (TextUtils.isEmpty(title) && pageTitle != null) {
                    header.setTitle(pageTitle);
                }
            }
        });
        // With no address the web view stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /** The address the page was opened with. */
    public String getUrl() {
        return url;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = DzhHeader.FLAG_LEFT_BACK | DzhHeader.FLAG_TITLE;
        // A missing title shows as empty; the page's own title may fill it in later through the
        // load listener.
        config.title = title == null ? "" : title;
        config.clickListener = this;
    }

    @Override
    public boolean onHeaderClick(View view) {
        // Only the left tag is handled here, and true is returned for it; any other view returns
        // false.
        if (view.getTag() instanceof Integer && (Integer) view.getTag() == DzhHeader.TAG_LEFT) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Falls through to the default back handling when the page has no history.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy, which stops the screen's requests and removes the
        // screen from the app.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
