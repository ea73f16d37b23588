/*
 * Starts a local web server, points a HomeNewsItemView's 更多 at its news-list address, clicks it
 * and builds the more-news screen from the intent the click started. The test waits for the
 * screen's NewsListFragment to fill from the server, then checks the row count and the header
 * title carried over from the section. The server is stopped in finally, so a failed assertion
 * does not leave it running.
 */
package com.android.dazhihui.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.WebServer;
import com.android.dazhihui.ui.screen.stock.MoreNewsListScreen;
import com.android.dazhihui.ui.screen.stock.NewsListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A home news section's "更多" opens the more-news screen for its address and title, which lists
 * that channel's news (MoreNewsListScreen, screenType 0).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeNewsItemViewTest {
    @Test
    public void moreOpensTheSectionsNewsList() throws Exception {
        // Port 0 lets the server pick a free port, and url() builds addresses on it.
        WebServer server = WebServer.start(0);
        try {
            Activity home = Robolectric.setupActivity(Activity.class);
            HomeNewsItemView section = new HomeNewsItemView(home);
            section.titleView.setText("要闻");
            section.setMoreUrl(server.url("/news/list.json"));
            section.findViewById(R.id.home_news_more_button).performClick();

            // Robolectric does not launch a started activity, so the test reads the intent and
            // builds the screen from it.
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(MoreNewsListScreen.class.getName(), opened.getComponent().getClassName());
            MoreNewsListScreen screen = Robolectric.buildActivity(MoreNewsListScreen.class, opened).setup().get();
            // Idling runs the main-thread work that was posted during setup, so the fragment is in
            // place before the lookup.
            shadowOf(Looper.getMainLooper()).idle();
            NewsListFragment list = (NewsListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.myFragment);
            ListView rows = (ListView) list.rootView;
            // Polls up to 200 times, 50 ms apart (about 10 s), idling the looper each time so that
            // work posted to the main thread gets run. The loop stops as soon as any row appears.
            for (int i = 0; i < 200 && rows.getAdapter().getCount() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(2, rows.getAdapter().getCount());
            assertEquals("要闻", ((android.widget.TextView) screen.findViewById(R.id.head_title)).getText().toString());
        } finally {
            server.stop();
        }
    }
}
