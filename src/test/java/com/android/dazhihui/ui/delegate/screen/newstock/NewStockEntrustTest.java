/*
 * Exercises the new-share subscription and allotment screens against a trade server that is
 * started before each test and stopped after it. The open helper builds NewStockFragmentActivity
 * from three extras that choose its page, then drains the main looper so the page's fragments
 * exist before views are looked up. The subscription test logs in through the real login screen,
 * subscribes to 301001, then opens a second activity on the allotment query and expects to find
 * the same code there.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.TradeTestSupport;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The new-share screen against the trade stand-in: after a trade login a subscription typed on the
 * subscription page is taken by the server and shows in the allotment query; a subscription without
 * code, price and amount is refused before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class NewStockEntrustTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
        // The static commInfo pair is set in each setUp, before the login screen or any new-share
        // page is built, so those screens find it already filled.
        AccountCache.commInfo = new String[] {"13800000000", "888888"};
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    /**
     * The extras mark_type, id_Mark and name_Mark pick which page NewStockFragmentActivity shows;
     * the tests pass a number pair plus the page's name.
     */
    private static NewStockFragmentActivity open(int markType, int category, String name) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NewStockFragmentActivity.class)
                .putExtra("mark_type", markType).putExtra("id_Mark", category).putExtra("name_Mark", name);
        NewStockFragmentActivity screen = Robolectric.buildActivity(NewStockFragmentActivity.class, open).setup().get();
        // Drains the main looper so fragments committed during setup are attached before
        // findViewById is used on them.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void subscriptionShowsInAllotmentQuery() throws Exception {
        // The account and password are sent by the login screen's own button, so the session is
        // filled the same way the app fills it.
        TradeLogin login = TradeTestSupport.openLogin(0);
        ((DropDownEditTextView2) login.findViewById(R.id.et_account)).getMEditText().setText("10001");
        ((EditText) login.findViewById(R.id.et_passwords)).setText("111111");
        login.findViewById(R.id.btn_login).performClick();
        // The login ends with the shareholder accounts (13008 ... 11100 rows) in the session.
        waitFor(() -> TradeSession.isLoggedIn() && TradeSession.accountList != null);
        assertTrue(TradeSession.isLoggedIn());

        final NewStockFragmentActivity screen = open(4660, 0, "新股申购");
        final EditText count = (EditText) screen.findViewById(R.id.et_count);
        // Today's new share (12924) fills in its issue price and the amount that may be subscribed.
        ((EditText) screen.findViewById(R.id.et_code)).setText("301001");
        // Typing the code starts a lookup; the amount field is polled until it is filled, which
        // gives 500 for 301001.
        waitFor(() -> count.length() > 0);
        assertEquals("500", count.getText().toString());
        // The button only opens a confirmation; the subscription is sent on its confirm, and the
        // wait then requires a newer dialog with content, the acceptance carrying 委托编号.
        screen.findViewById(R.id.btn).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> {
            BaseDialog shown = dialogOf(screen);
            return shown != null && shown != confirm && shown.content != null;
        });
        assertTrue(dialogOf(screen).content.startsWith("申购成功，委托编号："));

        // The allotment query runs against the same server as the order placed above, so its row 0
        // must carry 301001 in field 1036.
        NewStockFragmentActivity query = open(1, 11148, "配号查询");
        NewStockQueryFragment page = null;
        for (Fragment f : query.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewStockQueryFragment) {
                page = (NewStockQueryFragment) f;
            }
        }
        final NewStockQueryFragment allotments = page;
        waitFor(() -> allotments.getRowData(0) != null);
        assertEquals("301001", allotments.getRowData(0).get("1036"));
    }

    @Test
    public void emptySubscriptionIsRefused() {
        NewStockFragmentActivity screen = open(4660, 0, "新股申购");
        // With empty fields the check runs before anything is sent, so the refusal dialog is
        // already present right after the click, without any waitFor.
        screen.findViewById(R.id.btn).performClick();
        assertEquals("  申购代码、申购价格、申购数量都必须填写。", dialogOf(screen).content);
    }
}
