/*
 * Builds BrowserActivity from an intent carrying the nexturl and names extras, then checks through
 * the WebView's shadow that the address was the last one loaded and that the header title shows
 * the name. Robolectric's WebView only records the load, so no page is fetched.
 */
package com.android.dazhihui.ui.screen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.DzhHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A page opened as the news and trade screens open it: its address loads, its name heads it. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    @Test
    public void opensTheGivenPageUnderItsName() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class);
        intent.putExtra("nexturl", "http://127.0.0.1/news/1.html");
        intent.putExtra("names", "公告");
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();

        WebView web = (WebView) activity.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1/news/1.html", shadowOf(web).getLastLoadedUrl());
        DzhHeader header = (DzhHeader) activity.findViewById(R.id.addTitle);
        assertEquals("公告", header.getTitleView().getText().toString());
    }
}
