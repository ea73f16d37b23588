package com.android.dazhihui.ui.delegate.screen.otc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.ui.screen.BrowserActivity;

/**
 * The browser of the trade screens: shows the page given as extra "B_URL" (a contract, a notice
 * of the broker) in the app's browser.
 */
public class TradeBrowser extends BrowserActivity {

    /** Opens url in the trade browser. */
    public static void open(Context context, String url) {
        Intent intent = new Intent(context, TradeBrowser.class);
        intent.putExtra("B_URL", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String url = intent.getStringExtra("B_URL");
        if (url != null && intent.getStringExtra("nexturl") == null) {
            intent.putExtra("nexturl", url);
        }
        super.init(savedInstanceState);
    }
}
