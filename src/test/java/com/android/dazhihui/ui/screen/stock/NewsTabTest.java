package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.stub.WebServer;
import com.android.dazhihui.ui.screen.MainTabs;
import com.android.dazhihui.ui.widget.NewsTabPageIndicator;
import com.android.dazhihui.ui.widget.PageLoadTip;
import com.android.dazhihui.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The main screen's news tab shows the news channel; without a title config it offers a retry,
 * which reads the titles from the server and shows them as tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTabTest {
    @Test
    public void newsTabLoadsItsTitlesOnRetry() throws Exception {
        WebServer server = WebServer.start(0);
        try {
            AppConfig.setNewsTitleJsonUrl(server.url("/news/navigat.json"));
            AppDatabase.setPrivacyAgreed(true);
            MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
            main.getTabs().selectTabId(MainTabs.infoTab, null);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(main.getTabs().currentFragment instanceof NewsListRight);

            NewsListRight news = (NewsListRight) main.getTabs().currentFragment;
            PageLoadTip tip = news.getView().findViewById(R.id.pageLoadTip);
            NewsTabPageIndicator strip = news.getView().findViewById(R.id.newsTabPageIndicator);
            tip.performClick();
            for (int i = 0; i < 100 && strip.tabLayout.getChildCount() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(2, strip.tabLayout.getChildCount());
            assertEquals("新股", ((TextView) strip.tabLayout.getChildAt(1)).getText().toString());
        } finally {
            server.stop();
        }
    }
}
