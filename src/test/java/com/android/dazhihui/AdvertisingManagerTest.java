/*
 * Starts a local WebServer and clears AdvertisingManager's static instance before and after each
 * test, so every test begins with a new manager. The test loads stored adverts, then sends a
 * ParamRequest for /advert/home.json with the manager as listener, and waits until the home list's
 * first title appears. It then drops the singleton again to show that a new instance reloads the
 * same advert from storage.
 */
package com.android.dazhihui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.ParamRequest;
import com.android.dazhihui.stub.WebServer;
import com.android.dazhihui.ui.model.stock.JpNewsVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The home page's adverts: the list fetched from the advert stand-in (advert/home.json) fills the
 * home position, and is kept for the day, so the next start of the home page (loadAds, as
 * StaticHomeFragment calls it) shows it again without the network.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertisingManagerTest {
    private WebServer server;

    @Before
    public void setUp() throws Exception {
        server = WebServer.start(0);
        // Clearing the instance keeps a manager from an earlier test from carrying its adverts
        // into this one.
        AdvertisingManager.instance = null;
    }

    @After
    public void tearDown() {
        server.stop();
        AdvertisingManager.instance = null;
    }

    @Test
    public void fetchedAdvertsFillHomeAndAreKeptForTheNextStart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AdvertisingManager manager = AdvertisingManager.getInstance();
        manager.loadAds(context);
        // The request is built here and pointed at the local server, and setting the manager as
        // listener routes the reply into it.
        manager.adsRequest = new ParamRequest();
        manager.adsRequest.path = server.url("/advert/home.json");
        manager.adsRequest.setListener(manager);
        NetworkManager.getInstance().sendRequest(manager.adsRequest);
        // Up to 100 rounds of 50 ms, about 5 seconds, each idling the main looper so the response
        // callback can run.
        for (int i = 0; i < 100 && !shows(manager.getHomeNews(), "新股申购提醒"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("新股申购提醒", manager.getHomeNews().getDataList().get(0).getTitle());

        // Clearing the singleton imitates a new start. The second loadAds sends no request, so the
        // single advert and its url must come from what the first run stored.
        AdvertisingManager.instance = null;
        AdvertisingManager.getInstance().loadAds(context);
        JpNewsVo home = AdvertisingManager.getInstance().getHomeNews();
        assertNotNull(home);
        assertEquals(1, home.getDataList().size());
        assertEquals("http://127.0.0.1/adv/newshare", home.getDataList().get(0).getUrl());
    }

    /**
     * Guards against null and an empty list, so polling can start before any advert has arrived.
     */
    private static boolean shows(JpNewsVo vo, String title) {
        return vo != null && !vo.getDataList().isEmpty() && title.equals(vo.getDataList().get(0).getTitle());
    }
}
