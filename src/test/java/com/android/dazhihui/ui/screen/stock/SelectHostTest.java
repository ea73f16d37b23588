/*
 * Checks SelectHostScreen against two local quote servers whose addresses replace AppConfig2's
 * serverAddresses. Setup starts both and clears the trade session; tests build the screen, wait
 * for both rows' speed text, then tap a host or run the timing again. Rows are read through row(),
 * which builds a fresh view from the adapter each time, so each check sees current data.
 * ScrectScreen.currentDiaoduAddress is static and holds the chosen host, so the first test resets
 * it before building the screen.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host choice as the trade login's 切换站点 opens it: both quote hosts (two stand-ins) are
 * timed, and the host tapped becomes the current one, with the check mark on its row.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectHostTest {
    private QuoteServer first;
    private QuoteServer second;

    @Before
    public void setUp() throws Exception {
        // The first server comes from QuoteTestSupport's helper, the second starts directly on a
        // system-chosen port.
        first = QuoteTestSupport.startQuoteServer();
        second = QuoteServer.start(0);
        // Not logged in to trade (else the tap asks first whether to log out).
        TradeSession.clearSession();
    }

    @After
    public void tearDown() {
        first.stop();
        second.stop();
    }

    private static void waitUntil(BooleanSupplier done) throws Exception {
        // Polls for up to 15 seconds, idling the looper so the timing results posted back are
        // applied; on timeout it returns and the assertions report it.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * A null convertView inflates a new row bound to the adapter's present data, rather than
     * reading a possibly stale child of the list.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void hostsAreTimedAndTheTappedOneIsUsed() throws Exception {
        // host:port, the same form as the entries given to serverAddresses, so the chosen address
        // can be compared as a string.
        String secondAddress = "127.0.0.1:" + second.getPort();
        AppConfig2.getInstance().serverAddresses = new String[]{"127.0.0.1:" + first.getPort(), secondAddress};
        // Cleared so the wait below cannot pass on a host chosen in an earlier test.
        ScrectScreen.currentDiaoduAddress = null;
        SelectHostScreen screen = Robolectric.buildActivity(SelectHostScreen.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // the two hosts are timed at once, each may answer first
        waitUntil(() -> ((TextView) row(list, 0).findViewById(R.id.tv_speed)).getText().toString().endsWith("ms")
                && ((TextView) row(list, 1).findViewById(R.id.tv_speed)).getText().toString().endsWith("ms"));
        assertTrue(((TextView) row(list, 0).findViewById(R.id.tv_speed)).getText().toString().endsWith("ms"));
        assertTrue(((TextView) row(list, 1).findViewById(R.id.tv_speed)).getText().toString().endsWith("ms"));

        list.performItemClick(row(list, 1), 1, 1);
        waitUntil(() -> secondAddress.equals(ScrectScreen.currentDiaoduAddress));
        assertEquals(secondAddress, ScrectScreen.currentDiaoduAddress);
        // Lets the list refresh posted after the switch run before the check marks are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.img_state).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.img_state).getVisibility());
    }

    @Test
    public void timingRunsAgainAfterItsDialogIsClosed() throws Exception {
        AppConfig2.getInstance().serverAddresses = new String[]{"127.0.0.1:" + first.getPort(), "127.0.0.1:" + second.getPort()};
        SelectHostScreen screen = Robolectric.buildActivity(SelectHostScreen.class).setup().get();
        // The loading dialog of the first timing, kept so the same object can be checked after the
        // second 站点测速.
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LoadingDialog).findFirst().get();
        // Waits for the first timing to finish before the servers are stopped.
        waitUntil(() -> !dialog.isShowing());
        // both hosts gone: 站点测速 again, and back closes its loading dialog while they are tried
        first.stop();
        second.stop();
        screen.findViewById(R.id.btn_test).performClick();
        // Back dismisses the dialog while both dead hosts are still being tried; the rows must
        // still end in 站点未响应.
        dialog.onBackPressed();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        waitUntil(() -> "站点未响应".equals(((TextView) row(list, 0).findViewById(R.id.tv_speed)).getText().toString())
                && "站点未响应".equals(((TextView) row(list, 1).findViewById(R.id.tv_speed)).getText().toString()));

        // a later 站点测速 tries them again
        screen.findViewById(R.id.btn_test).performClick();
        // The same dialog object shows again, so closing it did not stop later timing.
        assertTrue(dialog.isShowing());
    }
}
