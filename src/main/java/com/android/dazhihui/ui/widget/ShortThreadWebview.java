/*
 * Inflates a layout holding two MyWebVeiw views and exposes both through public fields and
 * getters. Only the first view gets a load listener. When a request fails, that listener runs the
 * superclass handler and then replaces the page with empty HTML, so the failed content is not left
 * on screen.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.android.dazhihui.R;

public class ShortThreadWebview extends RelativeLayout {

    private Context context;
    public MyWebVeiw showWv;
    public MyWebVeiw showWv2;

    public ShortThreadWebview(Context context) {
        super(context);
        initView(context);
    }

    public ShortThreadWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShortThreadWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Attached to this view, so the inflated views become its children and the lookups below
        // find them.
        LayoutInflater.from(context).inflate(R.layout.short_thread_web_view, this, true);
        showWv = findViewById(R.id.show_wv);
        showWv2 = findViewById(R.id.show_wv2);
        showWv.setWebViewLoadListener(new MyWebVeiw.WebViewLoadListener() {
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                // The superclass handler runs first; the blank page that follows is loaded with no
                // base URL or history URL.
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                // 加载失败时清空页面
                webView.loadDataWithBaseURL(null,"","text/html","utf-8",null);
            }
        });
    }

    public MyWebVeiw getShow_wv() {
        return showWv;
    }

    public MyWebVeiw getShow_wv2() {
        return showWv2;
    }
}
