package com.android.dazhihui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.stub.WebServer;
import com.android.dazhihui.ui.screen.InitScreen;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.screen.stock.SearchStockScreenNewFragment;
import com.android.dazhihui.ui.widget.TabPageIndicatorNew;

import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The steps the quote tests share: the quote stand-in the client is pointed at, and the way from
 * the start screen to the main screen, its market tab (with the web stand-in's menu) and the home's
 * stock search.
 */
public final class QuoteTestSupport {
    private QuoteTestSupport() {
    }

    /** Starts the quote stand-in on a free port and points the client's quote address at it. */
    public static QuoteServer startQuoteServer() throws Exception {
        QuoteServer server = QuoteServer.start(0);
        AppConfig2.getInstance().hqAddress = "127.0.0.1";
        AppConfig2.getInstance().hqPort = server.getPort();
        return server;
    }

    /** Starts the program at InitScreen and opens the MainScreen it goes on to. */
    public static MainScreen mainScreen() {
        InitScreen init = Robolectric.setupActivity(InitScreen.class);
        return Robolectric.buildActivity(MainScreen.class, shadowOf(init).getNextStartedActivity()).setup().get();
    }

    /** Starts the program and taps the market tab (index 1); the fragment that the tab bar shows. */
    public static Fragment marketTab() {
        return marketTab(mainScreen());
    }

    /** Taps the main screen's market tab (index 1); the fragment that the tab bar shows. */
    public static Fragment marketTab(MainScreen main) {
        main.getTabs().getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getTabs().currentFragment;
    }

    /** Starts the web stand-in and points the market tab's menu at its market/menu.json. */
    public static WebServer startMarketMenu() throws Exception {
        WebServer web = WebServer.start(0);
        com.android.dazhihui.util.AppConfig.setMarketMenuUrl(web.url("/market/menu.json"));
        return web;
    }

    /** Stops it; the served menu stays in the app's state and file cache, so it is dropped: later tests get the built-in one. */
    public static void stopMarketMenu(WebServer web) {
        com.android.dazhihui.util.AppConfig.setMarketMenuUrl(null);
        com.android.dazhihui.ui.mall.AppState.getInstance().marketMenuVo = null;
        com.android.dazhihui.cache.AppFileCache.getInstance(DzhApplication.getInstance()).clearCache();
        web.stop();
    }

    /** Taps the market tab, then, once the served menu shows it, its tab titled title; the page of that tab. */
    public static Fragment marketPage(MainScreen main, String title) throws InterruptedException {
        Fragment market = marketTab(main);
        TabPageIndicatorNew tabs = (TabPageIndicatorNew) market.getView().findViewById(R.id.market_tab);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (int i = 0; i < tabs.tabStrip.getChildCount(); i++) {
                if (title.equals(((TextView) tabs.tabStrip.getChildAt(i)).getText().toString())) {
                    tabs.tabStrip.getChildAt(i).performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    ViewPager pager = (ViewPager) market.getView().findViewById(R.id.market_pager);
                    return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        throw new AssertionError("no market tab " + title);
    }

    /** Taps the home's search field; the searching fragment of the stock search that it opens. */
    public static SearchStockScreenNewFragment homeSearch(MainScreen main) throws Exception {
        main.findViewById(R.id.edit).performClick();
        SearchStockScreen search = Robolectric.buildActivity(SearchStockScreen.class,
                TradeTestSupport.started(main, SearchStockScreen.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SearchStockScreenNewFragment fragment = (SearchStockScreenNewFragment) search.getSupportFragmentManager().findFragmentByTag("dzh:Search:0");
        // the recent stocks (its first request, each on its own connection) are shown first: their answer, coming later, replaces a search's rows
        android.widget.ListView rows = (android.widget.ListView) fragment.getView().findViewById(R.id.searchstock_listview);
        TradeTestSupport.waitFor(() -> rows.getAdapter() != null);
        return fragment;
    }

    /** Runs the main looper 100 ms of its clock at a time until done holds (the charts' polls are posted later), at most 15 s; asserts it. */
    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        org.junit.Assert.assertTrue(done.getAsBoolean());
    }

    /** A finger drawn across the page at y from one share of its width to another. */
    public static void swipe(View page, float from, float to, float y) {
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {from, (from + to) / 2, to};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(now, now + i * 50, actions[i], xs[i] * page.getWidth(), y, 0);
            page.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of view and of the views in it, in order, each followed by '|'. */
    public static String text(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    /** The texts of each row the list's adapter makes, as text gives them. */
    public static String texts(ListView list) {
        StringBuilder sb = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            collect(adapter.getView(i, null, list), sb);
        }
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
