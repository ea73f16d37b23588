/*
 * Drives the news tab end to end against a local WebServer. Setup points the news-title address at
 * that server, builds the main screen, waits until MenuManager holds titles whose first link
 * carries this server's port, then opens the third bottom tab and keeps its column strip. Tests
 * read the strip's tabs, reach the shown column's ListView through NewsListRight's pager adapter,
 * click a row, and build the started NewsDetailInfo from its intent. They then check its title and
 * loaded address, and fetch that page over HTTP. Loading runs off the main thread, so every wait
 * idles the main looper while it polls.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.stub.WebServer;
import com.android.dazhihui.ui.model.stock.MenuManager;
import com.android.dazhihui.ui.widget.NewsTabPageIndicator;
import com.android.dazhihui.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/**
 * The news tab (资讯) from the start: the main screen reads the channel titles of the web stand-in's
 * config, so the tab opens with its columns; a column lists its news, a row opens the detail, and the
 * 公告 column lists the bulletins.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTabTest {
    /**
     * A new server per test on a system-chosen port, which is why setup waits for links naming
     * this port rather than titles left from an earlier test.
     */
    private WebServer server;
    private MainScreen main;
    private NewsTabPageIndicator strip;

    @Before
    public void openNewsTab() throws Exception {
        server = WebServer.start(0);
        // Set before the main screen is built, so the title request it starts goes to this server.
        AppConfig.setNewsTitleJsonUrl(server.url("/news/navigat.json"));
        AppDatabase.setPrivacyAgreed(true);
        main = QuoteTestSupport.mainScreen();
        // the titles of this start (their links name this server's port)
        waitUntil(() -> MenuManager.getInstance().getNewsJson() != null && MenuManager.getInstance().getNewsJson()
                .config.getNewsTitleList().get(0).getLinkurl().contains(":" + server.port() + "/"));
        // Child 2 is the third bottom tab; the idle after the click runs the queued work, so
        // currentFragment and its view exist before the strip is looked up.
        main.getTabs().getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        strip = main.getTabs().currentFragment.getView().findViewById(R.id.newsTabPageIndicator);
    }

    @After
    public void tearDown() {
        // Stops the server after each test to free its port.
        server.stop();
    }

    /**
     * Up to 200 tries 50 ms apart, about 10 seconds; on timeout it returns quietly and the
     * assertions that follow report the failure.
     */
    private static void waitUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Idling here runs the callbacks that background loads post to the main thread,
            // without which the condition could never turn true.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The list of the column now shown. */
    private ListView shownList() throws Exception {
        // The pager adds its page views only after the main looper has run, so this waits for at
        // least one child before the adapter's current page is read.
        waitUntil(() -> ((NewsListRight) main.getTabs().currentFragment).viewPager.getChildCount() > 0);
        NewsListRight news = (NewsListRight) main.getTabs().currentFragment;
        // The adapter's currentFragment is the column shown, and its rootView is the ListView the
        // rows go into.
        ListView list = (ListView) ((NewsListFragment) ((NewsListRight.NewsPagerAdapter) news.viewPager.getAdapter())
                .currentFragment).rootView;
        // The column's news arrives asynchronously, so the list is returned only once it has rows.
        waitUntil(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void columnListsNewsAndARowOpensItsDetail() throws Exception {
        assertEquals(3, strip.tabLayout.getChildCount());
        assertEquals("要闻", ((TextView) strip.tabLayout.getChildAt(0)).getText().toString());
        ListView list = shownList();
        // The adapter's items are the titles, so getItem(1) yields the second row's title string.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("新股申购提示", list.getAdapter().getItem(1));

        // Position 1 and id 1 click the second row, the item just checked; no row view is needed.
        list.performItemClick(null, 1, 1);
        // Robolectric records started intents but does not launch them, so the detail activity is
        // built here from the recorded intent.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailInfo.class.getName(), opened.getComponent().getClassName());
        NewsDetailInfo detail = Robolectric.buildActivity(NewsDetailInfo.class, opened).setup().get();
        // Idling lets the detail pager create its current fragment before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        NewsDetailFragment shown = (NewsDetailFragment) detail.pagerAdapter.currentFragment;
        assertEquals("新股申购提示", shown.titleView.getText().toString());
        // the page the web stand-in serves, which holds the item's text
        String page = shadowOf(shown.browser).getLastLoadedUrl();
        assertEquals(server.url("/news/n2.html"), page);
        try (java.io.InputStream in = new java.net.URL(page).openStream()) {
            assertTrue(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("本周共有两只新股可申购"));
        }
    }

    /** A start whose column config failed shows 重试; after a successful 重试 the shown column, 要闻, is marked as selected. */
    @Test
    public void retryMarksTheShownColumn() throws Exception {
        // MenuManager keeps its singleton in the static field instance; setting it to null makes
        // the next main screen load titles afresh instead of reusing those from setup.
        java.lang.reflect.Field held = MenuManager.class.getDeclaredField("instance");
        held.setAccessible(true);
        held.set(null, null); // no titles read yet
        // The server has no file at this path, so the title load fails and the tab shows its retry
        // tip.
        AppConfig.setNewsTitleJsonUrl(server.url("/news/none.json"));
        MainScreen failed = QuoteTestSupport.mainScreen();
        failed.getTabs().getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View tab = failed.getTabs().currentFragment.getView();
        NewsTabPageIndicator columns = tab.findViewById(R.id.newsTabPageIndicator);
        // Switched back before the retry tap, so the second request finds the three columns.
        AppConfig.setNewsTitleJsonUrl(server.url("/news/navigat.json"));
        tab.findViewById(R.id.pageLoadTip).performClick();
        waitUntil(() -> columns.tabLayout.getChildCount() == 3);
        assertEquals(android.view.View.VISIBLE, columns.getVisibility());
        // Colours are compared between the first and second column rather than to fixed values:
        // the selected one differs.
        int shown = ((TextView) columns.tabLayout.getChildAt(0)).getCurrentTextColor();
        assertTrue(shown != ((TextView) columns.tabLayout.getChildAt(1)).getCurrentTextColor());
    }

    @Test
    public void bulletinColumnListsTheNotices() throws Exception {
        assertEquals("公告", ((TextView) strip.tabLayout.getChildAt(1)).getText().toString());
        // The click switches the pager; idling lets the new column's fragment become current
        // before shownList reads it.
        strip.tabLayout.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = shownList();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("系统维护公告", list.getAdapter().getItem(0));
        assertEquals("交易时间调整通知", list.getAdapter().getItem(1));

        // the second notice opens its own page, as the first does
        list.performItemClick(null, 1, 1);
        NewsDetailInfo detail = Robolectric.buildActivity(NewsDetailInfo.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NewsDetailFragment shown = (NewsDetailFragment) detail.pagerAdapter.currentFragment;
        assertEquals("交易时间调整通知", shown.titleView.getText().toString());
        String page = shadowOf(shown.browser).getLastLoadedUrl();
        assertEquals(server.url("/news/notice2.html"), page);
        try (java.io.InputStream in = new java.net.URL(page).openStream()) {
            assertTrue(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("1月2日起照常交易"));
        }
    }
}
