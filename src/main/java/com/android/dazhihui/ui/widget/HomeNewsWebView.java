/*
 * Shows a themed web page in a home-screen block through an inflated MyWebVeiw, which it binds to
 * the hosting Activity and sets up with a transparent background and wide-viewport, fit-to-width,
 * single-column layout. setWebUrl only stores the address. Nothing loads until updateTheme runs,
 * which rewrites the URL's theme parameter if the look face has changed and then loads the page.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.AppConfig;
import android.graphics.Color;

public class HomeNewsWebView extends RelativeLayout {

    private Context context;
    private String webUrl;
    private LookFace theme;
    private View rootView;
    private MyWebVeiw webView;

    public HomeNewsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomeNewsWebView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(getContext().getApplicationContext()).inflate(R.layout.homenews_webview, null);
        webView = (MyWebVeiw) rootView.findViewById(R.id.homeNews_webview);
        // The Context is cast to Activity, so constructing this view with any other Context throws
        // ClassCastException.
        webView.setActivity((Activity) this.context);
        webView.setBackgroundColor(Color.TRANSPARENT);// 透明背景
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        addView(rootView);
    }

    public void setWebUrl(String _url) {
        webUrl = _url;
    }

    private void loadPage() {
        webView.loadUrl(webUrl);
    }

    // 主题变化时先把主题参数写入链接，再重新载入页面
    public final void updateTheme() {
        // theme starts null, so the first call rewrites the URL whenever lookFace is set; later
        // calls with an unchanged look face reload the stored URL as is. setWebUrl must run first,
        // or a null URL fails here or in loadPage.
        if (theme != AppConfig2.getInstance().lookFace) {
            theme = AppConfig2.getInstance().lookFace;
            if (theme == LookFace.BLACK) {
                if (AppConfig.getFlag() == 8650) {
                    // Removing the opposite value before appending keeps one parameter across
                    // toggles: with flag 8650, 'x?a=1&themeStyleVs=1' becomes
                    // 'x?a=1&themeStyleVs=0'. The value is joined with '&', so the URL must
                    // already carry a query.
                    webUrl = webUrl.replace("&themeStyleVs=1", "");
                    webUrl = webUrl + "&themeStyleVs=0";
                } else {
                    webUrl = MyWebVeiw.applyThemeToUrl(webUrl, theme, true);
                }
            } else {
                if (AppConfig.getFlag() == 8650) {
                    webUrl = webUrl.replace("&themeStyleVs=0", "");
                    webUrl = webUrl + "&themeStyleVs=1";
                } else {
                    webUrl = MyWebVeiw.applyThemeToUrl(webUrl, theme, true);
                }
            }
            loadPage();
        } else {
            loadPage();
        }
    }
}
