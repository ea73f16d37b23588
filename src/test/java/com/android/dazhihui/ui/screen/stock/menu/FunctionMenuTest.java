/*
 * Drives FunctionMenu's load-then-find chain against a local WebServer that serves the function
 * list, then runs two look-ups from memory. setUp points AppConfig's function list URL at the
 * server, and tearDown clears it. The test clears the singleton's groups, chains LoadGroupsTask
 * into FetchGroupsTask for 22003, and polls the looper until the callback fills a holder.
 * Afterwards CachedGroupsTask answers from menu.groups.
 */
package com.android.dazhihui.ui.screen.stock.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.stub.WebServer;
import com.android.dazhihui.ui.delegate.model.task.QueryCallback;
import com.android.dazhihui.ui.delegate.model.task.RequestTask;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The function menu loads the server's function list once (behind a loading dialog), keeps its
 * groups, and finds a function by its id (as the trade login's find-account button asks for 22003);
 * a later look-up is answered from the kept groups.
 */
@RunWith(RobolectricTestRunner.class)
public class FunctionMenuTest {
    private WebServer web;

    @Before
    public void setUp() throws Exception {
        // The server is started with port 0, and url() builds the address of the list path on it.
        web = WebServer.start(0);
        AppConfig.setFunctionalAppListUrl(web.url("/function/list.json"));
    }

    @After
    public void tearDown() {
        // Reset to null so the stopped server's address does not stay in AppConfig for later
        // tests.
        AppConfig.setFunctionalAppListUrl(null);
        web.stop();
    }

    @Test
    public void loadsListAndFindsFunctionById() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // A dialog that is already showing is passed to the load, so the test can check that the
        // load dismissed it.
        Dialog dialog = new Dialog(activity);
        dialog.show();
        final FunctionMenu menu = FunctionMenu.InstanceHolder.getInstance();
        // The menu is a shared instance, so its groups are cleared to force this chain to load
        // them from the server.
        menu.groups = null;
        // A one-slot array holds the result, because the anonymous callback can only capture
        // effectively final locals.
        final Object[] found = new Object[1];
        RequestTask.create(new FunctionMenu.LoadGroupsTask(menu, dialog))
                .then(new FunctionMenu.FetchGroupsTask(menu, "22003"))
                .subscribe(callback(found));
        // The deadline is 8 s of real time. The looper moves 100 ms each pass so the posted result
        // gets delivered.
        long end = System.currentTimeMillis() + 8000;
        while (found[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertNotNull(found[0]);
        assertEquals("找回账号", ((FunctionItemInfo) found[0]).getFunname());
        assertFalse(dialog.isShowing());
        // Two groups; the entry without a function id is left out.
        assertEquals(2, menu.groups.size());
        assertEquals(2, menu.groups.get(1).size());

        // Reset so a leftover 22003 result cannot pass the next check.
        found[0] = null;
        // This is checked right after subscribe with no looper idling, so the kept-groups look-up
        // must deliver its result on the calling thread.
        RequestTask.create(new FunctionMenu.CachedGroupsTask(menu, "22004")).subscribe(callback(found));
        assertEquals("找回密码", ((FunctionItemInfo) found[0]).getFunname());
        // A non-null marker is set so that a null afterwards shows the callback ran and returned
        // null for the unknown id 99999.
        found[0] = "none";
        RequestTask.create(new FunctionMenu.CachedGroupsTask(menu, "99999")).subscribe(callback(found));
        assertNull(found[0]);
    }

    /**
     * Only onResult records anything, and the response, timeout and network error hooks do
     * nothing. A failed load therefore leaves found[0] null, and the loop ends at its deadline.
     */
    private static QueryCallback callback(final Object[] found) {
        return new QueryCallback() {
            @Override
            public void onResult(Object result) {
                found[0] = result;
            }

            @Override
            public void handleResponse(RequestHandle request, Response response) {
            }

            @Override
            public void handleTimeout(RequestHandle request) {
            }

            @Override
            public void netException(RequestHandle request, Exception e) {
            }
        };
    }
}
