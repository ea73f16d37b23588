package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

import com.android.dazhihui.ui.screen.BrowserActivity;

/**
 * A news special report (a topic page of several news): opened with its page address as extra
 * "url", it shows that page in the app's browser.
 */
public class NewsSpecialReportScreen extends BrowserActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("nexturl") == null) {
            getIntent().putExtra("nexturl", extras.getString("url"));
        }
        super.init(savedInstanceState);
    }
}
