/*
 * Sends SelfGroupManager's own requests to the quote server for a logged-in user and collects
 * every reply through one shared callback into a list. await takes replies off that list one at a
 * time, so each request is awaited before the next goes out. The first test creates a group, adds
 * a stock, then lists the groups and the group's stocks. The second creates a group, starts the
 * full group query and times out its stock request by hand. setUp sets AccountCache.userInfo so
 * requests carry a user, and tearDown clears it.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.RequestBase;
import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupList.SelfGroup;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A logged-in user's self-stock group, through the group manager's own 3003 packets to the quote
 * stand-in: the group is created (202, as the add-group dialog sends it), a stock is added to it
 * (206, as adding a stock syncs it), and the group list (201) and its stocks (207) then show both.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfGroupServerTest {
    private QuoteServer server;
    /**
     * Replies land here in arrival order, and every request in a test shares the list.
     */
    private final List<Object> replies = new ArrayList<>();

    /**
     * Successes are added as they come. Failures are turned into a "failed: " string so a test can
     * assert the exact failure text.
     */
    private final SelfGroupCallback<Object, Object> collect = new SelfGroupCallback<Object, Object>() {
        @Override
        public void onSuccess(Object obj) {
            replies.add(obj);
        }

        @Override
        public void onFailure(Object obj) {
            replies.add("failed: " + obj);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = QuoteTestSupport.startQuoteServer();
        AccountCache.userInfo = new String[]{"13800000001", "pw"};
    }

    @After
    public void tearDown() {
        AccountCache.userInfo = null;
        server.stop();
    }

    private Object await() throws InterruptedException {
        // Waits up to 15 s, idling the looper and sleeping so the server can answer. Exactly one
        // reply must be waiting, and it is removed so the next await starts with an empty list.
        long end = System.currentTimeMillis() + 15000;
        while (replies.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, replies.size());
        return replies.remove(0);
    }

    @Test
    public void createdGroupWithAStockIsListed() throws Exception {
        SelfGroupManager manager = SelfGroupManager.InstanceHolder.getInstance();

        // Request 202 with GrpName creates the group. Its reply carries Code 0 plus the new GrpID
        // and GrpVer.
        manager.sendRequest(202, SelfGroupManager.newUserJson().put("GrpName", "银行股").toString(), collect, null);
        JSONObject added = (JSONObject) await();
        assertEquals(0, added.getInt("Code"));
        // A local SelfGroup is built from the create reply, already holding SH600000, and handed
        // to syncGroupStocks.
        SelfGroup group = new SelfGroup();
        group.id = added.getLong("GrpID");
        group.updateTime = added.getLong("GrpVer");
        group.codes = new ArrayList<>();
        group.codes.add("SH600000");

        manager.syncGroupStocks(group, "SH600000", 0, collect);
        JSONObject synced = (JSONObject) await();
        assertEquals(0, synced.getInt("Code"));
        // The sync reply names the same group and carries a new GrpVer, which the group list below
        // must show.
        assertEquals(group.id, synced.getLong("GrpID"));

        // The user name is passed as the request's last argument and comes back as each listed
        // group's groupCode.
        manager.sendRequest(201, SelfGroupManager.newUserJson().toString(), collect, SelfGroupManager.getUserName());
        SelfGroupList list = (SelfGroupList) await();
        assertEquals(0, list.version);
        assertEquals(1, list.groups.size());
        assertEquals("银行股", list.groups.get(0).name);
        assertEquals(group.id, list.groups.get(0).id);
        // The listed updateTime is the version from the sync reply, not the one from creation.
        assertEquals(synced.getLong("GrpVer"), list.groups.get(0).updateTime);
        assertEquals(SelfGroupManager.getUserName(), list.groups.get(0).groupCode);

        manager.sendRequest(207, SelfGroupManager.newUserJson().put("GrpID", group.id).put("GrpVer", 0).toString(),
                collect, null);
        // The 207 reply for the group is its list of codes, here just SH600000.
        List<?> codes = (List<?>) await();
        assertNotNull(codes);
        assertEquals("[SH600000]", codes.toString());
    }

    @Test
    public void aGroupWhoseStocksTimeOutFailsTheQuery() throws Exception {
        SelfGroupManager manager = SelfGroupManager.InstanceHolder.getInstance();
        manager.sendRequest(202, SelfGroupManager.newUserJson().put("GrpName", "银行股").toString(), collect, null);
        await();

        // queryGroups first fetches the group list, then sends a 207 stock request for its group.
        manager.queryGroups(collect);
        // Once the group list is in, its group's stock query (207) gets no answer: it times out.
        RequestBase stocks = null;
        long end = System.currentTimeMillis() + 15000;
        while (stocks == null && System.currentTimeMillis() < end) {
            // Runs one looper task at a time, so the 207 request is caught in activeRequests
            // before it can finish.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            for (RequestBase r : NetworkManager.getInstance().activeRequests) {
                // The stock request is the active request whose data is an Object[] with the
                // SelfGroup as its second element.
                if (r.getData() instanceof Object[] && ((Object[]) r.getData())[1] instanceof SelfGroup) {
                    stocks = r;
                }
            }
            Thread.sleep(5);
        }
        assertNotNull(stocks);
        // The request is marked handled, then the manager's timeout handler is called directly. It
        // reports the failure through the query's callback.
        stocks.handled = true;
        manager.handleTimeout(stocks);

        assertEquals("failed: 网络超时！", await());
    }
}
