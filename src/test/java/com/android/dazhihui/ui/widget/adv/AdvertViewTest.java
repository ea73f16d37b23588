/*
 * Runs the banner against a local WebServer. setUp points the shared mall AdvertManager at the
 * server's advert list, clears the list and closed set left by earlier tests, and waits until the
 * list loads, so each test starts with the banner already filled. Two AdvertManager types are in
 * play: the one in this package holds the banner as a listener and drives refreshAll and release,
 * while the shared mall instance holds advertVo and closedAdverts, which the close tests reset and
 * reload.
 */
package com.android.dazhihui.ui.widget.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.stub.WebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An advert banner for position 104, registered as AdvertBaseActivity registers it, reads the
 * advert list from the advert stand-in (adverts.json), shows the position's first item and opens
 * its link when tapped; a closed advert stays closed when the adverts are refreshed.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertViewTest {
    private WebServer server;
    private Activity activity;
    private AdvertView banner;
    private final AdvertManager adverts = new AdvertManager();

    @Before
    public void setUp() throws Exception {
        // Started for each test and stopped in tearDown; its url method gives the address the
        // shared manager reads the advert list from.
        server = WebServer.start(0);
        com.android.dazhihui.ui.mall.AdvertManager shared = com.android.dazhihui.ui.mall.AdvertManager.getInstance();
        com.android.dazhihui.ui.mall.AdvertManager.advertUrl = server.url("/advert/list.json");
        // The shared manager is a single instance that outlives each test, so its list and closed
        // set are emptied here; a closed advert left from an earlier test could otherwise keep
        // this banner hidden.
        shared.advertVo = null;
        shared.closedAdverts.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        banner = new AdvertView(activity);
        activity.setContentView(banner);
        adverts.addListener(banner);
        banner.setAdvCode(104);
        awaitList(shared);
    }

    /** Waits until the advert list read from the stand-in is handed on. */
    private static void awaitList(com.android.dazhihui.ui.mall.AdvertManager shared) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart (about 5 seconds), idling the main looper each round
        // so anything posted to it runs; the assertion below fails the test if the list never
        // arrived.
        for (int i = 0; i < 100 && shared.advertVo == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("advert list not loaded", shared.advertVo);
    }

    @After
    public void tearDown() {
        adverts.release();
        server.stop();
    }

    private TextView shownText() {
        // Returns the first visible TextView child, or null if there is none, so the text check
        // reads the shown item rather than a hidden one.
        for (int i = 0; i < banner.getChildCount(); i++) {
            View child = banner.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                return (TextView) child;
            }
        }
        return null;
    }

    @Test
    public void bannerShowsItemAndOpensTappedLink() {
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("开户有礼：新客户佣金低至万一", shownText().getText().toString());
        banner.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1/adv/open-account", intent.getDataString());
    }

    @Test
    public void closedAdvertStaysClosedOnRefresh() {
        // Closing hides the banner at once; refreshAll then reruns the registered listeners, and
        // the banner must still be GONE afterwards.
        banner.getAdvCloseButton().performClick();
        assertEquals(View.GONE, banner.getVisibility());
        adverts.refreshAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void closedAdvertStaysClosedWhenTheListArrivesAgain() throws Exception {
        banner.getAdvCloseButton().performClick();
        com.android.dazhihui.ui.mall.AdvertManager shared = com.android.dazhihui.ui.mall.AdvertManager.getInstance();
        // Clearing advertVo makes awaitList wait for a freshly requested list; the six seconds of
        // looper time after it let any delayed re-show run before the check.
        shared.advertVo = null;
        shared.requestAdvert();
        awaitList(shared);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        assertEquals(View.GONE, banner.getVisibility());
    }
}
