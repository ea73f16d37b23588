/*
 * Checks the self-stock sync dialog against a live quote server and a real self-group manager.
 * setUp logs a user in through AccountCache, creates a cloud group, fills it with one code and
 * resets the phone's list to another code. Each test opens the dialog, picks a direction and
 * confirms, then polls until the cloud or local list matches. Every group request answers through
 * the one shared callback into replies, and await takes them one at a time, so each request must
 * be awaited before the next is sent.
 */
package com.android.dazhihui.ui.screen.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupCallback;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The self-stock sync dialog against the quote stand-in's 3003 groups: the user's cloud group holds
 * SH600000, the phone holds SZ000001. "本地同步到云端" puts the phone's list into the cloud group;
 * "云端同步到本地" makes the cloud group the phone's list.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfStockDialogTest {
    private QuoteServer server;
    /**
     * Queue of group replies in arrival order: the callback appends and await removes from the
     * head.
     */
    private final List<Object> replies = new ArrayList<>();
    private final SelfGroupCallback<Object, Object> collect = new SelfGroupCallback<Object, Object>() {
        @Override
        public void onSuccess(Object obj) {
            replies.add(obj);
        }

        @Override
        public void onFailure(Object obj) {
            // A failure still ends the wait, with the marker "failed" in place of a reply; the
            // JSONObject cast in setUp or a code comparison then fails instead of the wait running
            // out.
            replies.add("failed");
        }
    };
    private SelfGroupManager manager;
    private long groupId;

    @Before
    public void setUp() throws Exception {
        server = QuoteTestSupport.startQuoteServer();
        AccountCache.userInfo = new String[]{"13800000002", "pw"};
        manager = SelfGroupManager.InstanceHolder.getInstance();
        // The 202 request carries a group name, and its JSON reply holds the GrpID used by every
        // later group request.
        manager.sendRequest(202, SelfGroupManager.newUserJson().put("GrpName", "云端").toString(), collect, null);
        groupId = ((JSONObject) await()).getLong("GrpID");
        // The 206 request with Action 2 and a one-code Stocks array fills the new group; its reply
        // is awaited at once so it cannot be taken as the answer to a later request.
        manager.sendRequest(206, SelfGroupManager.newUserJson().put("Action", 2).put("GrpID", groupId)
                .put("Stocks", new org.json.JSONArray().put("SH600000")).toString(), collect, null);
        await();
        // The manager is a singleton, so the list is cleared first, leaving exactly SZ000001
        // whatever an earlier test stored.
        SelfSelectedStockManager.getInstance().clearLocalSelfStockVector();
        SelfSelectedStockManager.getInstance().addSelfStock("SZ000001", "平安银行");
    }

    @After
    public void tearDown() {
        // Clears the static account so no later test starts logged in.
        AccountCache.userInfo = null;
        server.stop();
    }

    /**
     * Runs the main looper's pending tasks every 20 ms for up to 15 s until a reply arrives, then
     * requires exactly one: none means the wait ran out, two means an earlier reply was never
     * taken.
     */
    private Object await() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (replies.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, replies.size());
        return replies.remove(0);
    }

    private String cloudCodes() throws Exception {
        // Sent with GrpVer 0; the reply's string form, such as "[SH600000]", is what the tests
        // compare.
        manager.sendRequest(207, SelfGroupManager.newUserJson().put("GrpID", groupId).put("GrpVer", 0).toString(),
                collect, null);
        return String.valueOf(await());
    }

    private void confirm(int modeLayout) {
        SelfStockDialog dialog = Robolectric.buildActivity(SelfStockDialog.class).setup().get();
        dialog.findViewById(modeLayout).performClick();
        dialog.findViewById(R.id.sync_self_confirm).performClick();
        // The dialog only has to finish here; the sync runs after it closes, so callers poll for
        // its result.
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void uploadPutsTheLocalListIntoTheCloud() throws Exception {
        confirm(R.id.dialog_sync_stock_local_layout);
        String codes = "";
        // Polls for up to 15 s, and each cloudCodes call waits for its own reply; the final assert
        // reports the last list seen if it never became [SZ000001].
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            codes = cloudCodes();
            if (codes.equals("[SZ000001]")) {
                break;
            }
        }
        assertEquals("[SZ000001]", codes);
    }

    @Test
    public void downloadMakesTheCloudListLocal() throws Exception {
        confirm(R.id.dialog_sync_stock_cloud_layout);
        SelfSelectedStockManager local = SelfSelectedStockManager.getInstance();
        for (long end = System.currentTimeMillis() + 15000;
             !local.getSelfStockCodeVector().contains("SH600000") && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // An exact match shows SZ000001 was replaced, not merely joined by SH600000.
        assertEquals("[SH600000]", local.getSelfStockCodeVector().toString());
        // The cloud group is unchanged, so the download did not push the old local list back up.
        assertEquals("[SH600000]", cloudCodes());
    }
}
