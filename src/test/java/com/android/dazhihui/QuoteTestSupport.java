package com.android.dazhihui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.ui.screen.InitScreen;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.MarketStockFragment;

import org.robolectric.Robolectric;

/**
 * The steps the quote tests share: the quote stand-in the client is pointed at, and the way from
 * the start screen to the main screen and its market tab.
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

    /** Starts the program, taps the market tab (index 1) and puts its fragment into the main content as the tab bar does. */
    public static Fragment marketTab() {
        MainScreen main = mainScreen();
        main.getTabs().getChildAt(1).performClick();
        Fragment market = Fragment.instantiate(main, MarketStockFragment.class.getName(), null);
        main.getSupportFragmentManager().beginTransaction().add(R.id.main_content, market).commitAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();
        return market;
    }
}
