package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.notification.ObserverRegistry;
import com.android.dazhihui.stub.WebServer;
import com.android.dazhihui.ui.model.stock.MenuManager;
import com.android.dazhihui.ui.widget.NewsTabPageIndicator;
import com.android.dazhihui.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The news tab's 为你推荐 column (navigation type 8 in the web stand-in's columns) is the personalized
 * news page: it reads its first page from the news server when shown, lists the news, and a news of
 * type 0 opens the news detail on the page the stand-in serves.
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
        AppConfig.setNewsTitleJsonUrl(server.url("/news/navigat.json"));
    }

    @After
    public void tearDown() {
        ObserverRegistry.newsPageUrl = pageUrl;
        server.stop();
    }

    @Test
    public void firstPageIsListedAndANewsOpens() throws Exception {
        // Set before MainScreen is built, so the start runs as one after the agreement.
        AppDatabase.setPrivacyAgreed(true);
        MainScreen main = QuoteTestSupport.mainScreen();
        // the titles of this start (their links name this server's port)
        QuoteTestSupport.waitFor(() -> MenuManager.getInstance().getNewsJson() != null && MenuManager.getInstance().getNewsJson()
                .config.getNewsTitleList().get(0).getLinkurl().contains(":" + server.port() + "/"));
        // Child 2 of the tab bar is the news tab. Idling lets its fragment become the tab bar's
        // current fragment before the cast below reads it.
        main.getTabs().getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NewsTabPageIndicator strip = main.getTabs().currentFragment.getView().findViewById(R.id.newsTabPageIndicator);
        assertEquals("为你推荐", ((TextView) strip.tabLayout.getChildAt(2)).getText().toString());
        strip.tabLayout.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NewsListRight news = (NewsListRight) main.getTabs().currentFragment;
        // The pager adapter keeps the page it shows in currentFragment, and the cast expects that
        // page to be the personalized one.
        NewsPersonalizedFragment page = (NewsPersonalizedFragment) ((NewsListRight.NewsPagerAdapter) news.viewPager.getAdapter()).currentFragment;
        ListView list = (ListView) page.getView().findViewById(R.id.listView);
        // the header (picture carousel) and the two news
        QuoteTestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        // Row 0 is the carousel header, so row 2 is the second news.
        android.view.View row = list.getAdapter().getView(2, null, list);
        assertEquals("本周新股申购一览", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // its source and time stand apart (新股  12-11 09:00)
        assertEquals("新股", ((TextView) row.findViewById(R.id.source)).getText().toString());
        // The time is set apart from the source by a left margin; only that the margin is above
        // zero is checked, not its size.
        assertEquals(true, ((android.view.ViewGroup.MarginLayoutParams) row.findViewById(R.id.time).getLayoutParams()).leftMargin > 0);

        // A null view is passed, so the item listener must work from the position alone.
        list.performItemClick(null, 2, 2);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals(NewsDetailInfo.class.getName(), detail.getComponent().getClassName());
        String link = detail.getExtras().getString("url");
        assertEquals(server.url("/news/p2.html"), link);
        try (java.io.InputStream in = new java.net.URL(link).openStream()) {
            assertEquals(true, new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("本周共有两只新股可申购"));
        }
    }
}
