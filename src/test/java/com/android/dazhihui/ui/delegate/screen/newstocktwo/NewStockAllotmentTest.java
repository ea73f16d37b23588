/*
 * Runs a new-share subscription through the entrust screen against the `TradeServer` started for
 * each test, then checks the allotment and winning query pages. `open` builds either query screen
 * with the given `mark_type` and returns the view of its `NewStockPhcx` or `NewStockZqcx`
 * fragment. Each test logs in before it builds any screen. Server replies arrive asynchronously,
 * so the tests poll with `waitFor` instead of asserting at once.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentActivity;
import com.android.dazhihui.ui.model.NewStockQueryModel;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The allotment (配号查询, 11148; NewStockFragmentActivity2 as the query menus open it) and winning (中签查询, 12024;
 * NewStockFragmentActivity as the new-share menu opens it) pages: their columns come from the dictionary of the
 * login (11149 / 12025); a subscription taken by the stand-in shows on the allotment page.
 */
@RunWith(RobolectricTestRunner.class)
public class NewStockAllotmentTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
        // Set in `setUp` so the value is in place before either test builds an activity.
        AppConfig2.getInstance().viewMode = ViewMode.NEW;
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    /**
     * The page a screen shows for the menu's mark_type: NewStockFragmentActivity2 with 4353 (allotments, as the
     * query menus open it), NewStockFragmentActivity with 4663 (winnings, as the new-share menu opens it).
     */
    private static View open(Class<? extends android.support.v4.app.FragmentActivity> kind, int markType, String name) {
        // `id_Mark` is 12024 for both kinds of page; only `mark_type` and the title differ between
        // the two calls.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), kind)
                .putExtra("mark_type", markType).putExtra("id_Mark", 12024).putExtra("name_Mark", name);
        android.support.v4.app.FragmentActivity screen = Robolectric.buildActivity(kind, intent).setup().get();
        // Idling runs the main looper's posted work, so the fragments are attached and have views
        // before the search below.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Fragments without a view yet are skipped, and the first query fragment that has one
            // is returned.
            if ((f instanceof NewStockPhcx || f instanceof NewStockZqcx) && f.getView() != null) {
                return f.getView();
            }
        }
        throw new AssertionError("no query page");
    }

    @Test
    public void subscriptionShowsInAllotments() throws Exception {
        login();
        Intent subscribe = new Intent(RuntimeEnvironment.getApplication(), NewStockFragmentActivity.class)
                .putExtra("mark_type", 4660).putExtra("id_Mark", 0).putExtra("name_Mark", "新股申购");
        final NewStockFragmentActivity entrust = Robolectric.buildActivity(NewStockFragmentActivity.class, subscribe).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final EditText count = (EditText) entrust.findViewById(R.id.et_count);
        ((EditText) entrust.findViewById(R.id.et_code)).setText("301001");
        // The count field is filled after the code 301001 is typed; the buy button is clicked only
        // once it is non-empty.
        waitFor(() -> count.length() > 0);
        entrust.findViewById(R.id.btn).performClick();
        // The confirmation dialog is kept so the wait below can tell the result dialog apart from
        // it by identity.
        final BaseDialog confirm = dialogOf(entrust);
        confirm.getView().findViewById(R.id.confirm).performClick();
        // The result dialog replaces `confirm`, and its content may be set after it appears, so
        // all three conditions are polled together.
        waitFor(() -> dialogOf(entrust) != confirm && dialogOf(entrust) != null && dialogOf(entrust).content != null);
        assertTrue(dialogOf(entrust).content.startsWith("申购成功，委托编号："));

        View page = open(NewStockFragmentActivity2.class, 4353, "配号查询");
        assertEquals("配号日期", ((TextView) page.findViewById(R.id.dealDate)).getText().toString());
        // The refresh widget wraps the `ListView`; its adapter can be null until the first reply
        // arrives.
        final ListView list = ((DzhRefreshListView) page.findViewById(R.id.listView)).getRefreshableView();
        // A one-element array lets the lambda store the row, since lambdas capture only
        // effectively final locals.
        final NewStockQueryModel[] row = new NewStockQueryModel[1];
        waitFor(() -> {
            // The adapter is re-checked for null on each pass, and items that are not
            // `NewStockQueryModel` are skipped. When several rows match, the last one is kept.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof NewStockQueryModel) {
                    row[0] = (NewStockQueryModel) list.getAdapter().getItem(i);
                }
            }
            return row[0] != null;
        });
        assertEquals("301001", row[0].getStockCode());
        assertEquals("100000001", row[0].getBeginPh());
    }

    @Test
    public void winningsOpenWithTheirColumns() throws Exception {
        login();
        final View page = open(NewStockFragmentActivity.class, 4663, "中签查询");
        assertEquals("中签日期", ((TextView) page.findViewById(R.id.zqDate)).getText().toString());
        // With no winnings returned, the page shows its no-record view once the query completes;
        // the wait covers that delay.
        waitFor(() -> page.findViewById(R.id.norecord).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.norecord).getVisibility());
    }
}
