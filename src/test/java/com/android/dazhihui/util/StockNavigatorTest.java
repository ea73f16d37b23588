/*
 * Calls both openUrl overloads and reads the intent each starts: openflag=0 opens BrowserActivity
 * with the link in nexturl and the title in names, openflag=1 starts an ACTION_VIEW intent, and in
 * both the openflag parameter is dropped while other parameters such as id=3 stay.
 */
package com.android.dazhihui.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.dazhihui.ui.screen.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A link opens in the app's browser, or where its open flag asks, without the flag in it. */
@RunWith(RobolectricTestRunner.class)
public class StockNavigatorTest {
    @Test
    public void linkOpensWhereItsFlagAsks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        StockNavigator.openUrl(activity, "http://127.0.0.1/news/1.html?id=3&openflag=0", "新闻");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://127.0.0.1/news/1.html?id=3", browser.getStringExtra("nexturl"));
        assertEquals("新闻", browser.getStringExtra("names"));

        // The four-argument form takes the link as its third argument; null goes in the other two.
        StockNavigator.openUrl(activity, null, "http://127.0.0.1/a.html?openflag=1", null);
        Intent system = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, system.getAction());
        assertEquals("http://127.0.0.1/a.html", system.getDataString());
    }
}
