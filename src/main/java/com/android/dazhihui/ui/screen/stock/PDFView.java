package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows an agreement that the broker serves as a PDF: the document at the url is opened in the
 * view (the page the server gives for it), inside the dialog that holds the view.
 */
public class PDFView extends WebView {

    public PDFView(Context context) {
        super(context);
        init();
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setBuiltInZoomControls(true);
        setWebViewClient(new WebViewClient());
    }

    /** Opens the document at url. */
    public void setPdfUrl(String url) {
        if (url != null && url.length() > 0) {
            loadUrl(url);
        }
    }
}
