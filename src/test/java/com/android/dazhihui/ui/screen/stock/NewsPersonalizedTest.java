package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.notification.ObserverRegistry;
import com.android.dazhihui.stub.WebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The personalized news page (the page a news tab of navigation type 8 gets) reads its first page
 * from the news server when shown, lists the news, and a news of type 0 opens the news detail.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsPersonalizedTest {
    private WebServer server;
    private String pageUrl;

    @Before
    public void setUp() throws Exception {
        server = WebServer.start(0);
        pageUrl = ObserverRegistry.newsPageUrl;
        ObserverRegistry.newsPageUrl = server.url("/news/personal/page_");
    }

    @After
    public void tearDown() {
        ObserverRegistry.newsPageUrl = pageUrl;
        server.stop();
    }

    @Test
    public void firstPageIsListedAndANewsOpens() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewsPersonalizedFragment page = NewsPersonalizedFragment.newInstance("为你推荐", 1);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ListView list = (ListView) page.getView().findViewById(R.id.listView);
        long end = System.currentTimeMillis() + 15000;
        while (list.getAdapter().getCount() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the header (picture carousel) and the two news
        assertEquals(3, list.getAdapter().getCount());
        TextView title = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.title);
        assertEquals("本周新股申购一览", title.getText().toString());

        list.performItemClick(null, 2, 2);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals(NewsDetailInfo.class.getName(), detail.getComponent().getClassName());
        assertEquals("http://127.0.0.1/news/p2.html", detail.getExtras().getString("url"));
    }
}
