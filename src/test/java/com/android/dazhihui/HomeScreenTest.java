package com.android.dazhihui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.dazhihui.stub.WebServer;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The home tab as the start opens it: its banner shows the default adverts' pictures (each its word), its grid's
 * 股票开户 and 掌厅 open those pages, and its config check (pointed at the web stand-in) takes the
 * newer tip file that the stand-in offers.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private WebServer web;

    @Before
    public void setUp() throws Exception {
        AdvertisingManager.instance = null;
        web = WebServer.start(0);
        AppConfig.setUpdateBaseUrl(web.url(""));
    }

    @After
    public void tearDown() {
        AppConfig.setUpdateBaseUrl(null);
        web.stop();
    }

    /** Under native graphics, as on a device: only an image file decodes into a bitmap. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bannerShowsTheDefaultAdvertsPictures() {
        MainScreen main = QuoteTestSupport.mainScreen();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewGroup banner = (ViewGroup) main.findViewById(R.id.vf_ad);
        assertTrue(banner.getChildCount() > 1);
        for (int i = 0; i < banner.getChildCount(); i++) {
            ImageView image = banner.getChildAt(i).findViewById(R.id.iv_adv);
            assertNotNull(image.getDrawable());
            // the advert's word (开户有礼, 今日要闻) in white on its colour
            android.graphics.Bitmap picture = ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap();
            int[] pixels = new int[picture.getWidth() * picture.getHeight()];
            picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
            assertTrue(pixels[0] != android.graphics.Color.WHITE && java.util.Arrays.stream(pixels).anyMatch(p -> p == android.graphics.Color.WHITE));
        }
    }

    @Test
    public void gridEntriesOpenTheirPages() {
        MainScreen main = QuoteTestSupport.mainScreen();
        assertEquals("http://127.0.0.1:8080/service/open-account.html", tapGridEntry(main, "股票开户").getStringExtra("nexturl"));
        assertEquals("http://127.0.0.1:8080/service/palm-hall.html", tapGridEntry(main, "掌厅").getStringExtra("nexturl"));
    }

    @Test
    public void configCheckTakesTheNewerTips() throws Exception {
        // As on a first start: the tips kept are the app's own (version 1).
        PreferenceStore.getInstance(DzhApplication.getInstance()).putString("TIP_JSON", "");
        QuoteTestSupport.mainScreen();
        TradeTestSupport.waitFor(() -> tips().contains("\"vs\":\"2\""));
        assertTrue(tips(), tips().startsWith("[{\"header\":{\"vs\":\"2\"}"));
    }

    private static String tips() {
        return PreferenceStore.getInstance(DzhApplication.getInstance()).getString("TIP_JSON");
    }

    /** Taps the entry of the home's function grid named name; the page that it opens, titled so. */
    private static Intent tapGridEntry(MainScreen main, String name) {
        ArrayList<View> found = new ArrayList<>();
        main.findViewById(R.id.functionsView).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(name, page.getStringExtra("names"));
        return page;
    }
}
