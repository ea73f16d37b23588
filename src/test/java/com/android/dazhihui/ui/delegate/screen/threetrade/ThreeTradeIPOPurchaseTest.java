/*
 * Walks the three-board new-share screens under Robolectric, with a trade server started and
 * stopped around each test. Both tests open ThreeTradeSharePurchase from its menu cell, go on to a
 * purchase screen and pick the right tab fragment from the fragment manager. They enter an order
 * and confirm it through newestDialog and confirm. Each test then builds
 * ThreeTradeTabFragmentActivity and reads the first row of its table with firstRow, checking the
 * order by its fields 1036, 1040 and 1041. The helpers wait with waitFor, except for one timed
 * idle of the main looper.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Hashtable;

/**
 * Three-board public offerings (trade.txt's NW lines) from the three-board menu's 新股申购询价 after a
 * trade login: the manual purchase lists 838001 under its form; a purchase of 838001 (22076 fills its price, 12124 what may be bought, 22082 takes it) shows in today's
 * orders (12598); a one-key inquiry of 838002 (checked by 全选; 22100) shows in the inquiry results (22078).
 */
@RunWith(RobolectricTestRunner.class)
public class ThreeTradeIPOPurchaseTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    /** The new-share screen as the three-board menu's cell 新股申购询价 opens it. */
    private static ThreeTradeSharePurchase openSharePurchase() {
        ThreeTradeMenu menu = Robolectric.buildActivity(ThreeTradeMenu.class).setup().get();
        String label = menu.getString(R.string.ThreeTradeMenu_XGSGXJ);
        ViewGroup table = (ViewGroup) menu.findViewById(R.id.tl_menu);
        // Scans every cell of every table row for the label and clicks the one that matches. If no
        // cell matches, nothing is started.
        for (int i = 0; i < table.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                View cell = row.getChildAt(j);
                if (label.equals(((TextView) cell.findViewById(R.id.tv_text)).getText().toString())) {
                    cell.performClick();
                }
            }
        }
        return Robolectric.buildActivity(ThreeTradeSharePurchase.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    /** The newest dialog of the screen. */
    private static BaseDialog newestDialog(Activity screen) {
        // Runs pending transactions first, so a dialog shown just before is already in the list.
        screen.getFragmentManager().executePendingTransactions();
        BaseDialog last = null;
        for (android.app.Fragment f : screen.getFragmentManager().getFragments()) {
            // Keeps the last BaseDialog in the manager's list as the newest; the result is null if
            // none is shown.
            last = f instanceof BaseDialog ? (BaseDialog) f : last;
        }
        return last;
    }

    /** Confirms the newest dialog; waits for another dialog to take its place. */
    private static BaseDialog confirm(final Activity screen) throws Exception {
        // The dialog is fetched before the click, so the wait below can tell the next dialog apart
        // from it.
        final BaseDialog ask = newestDialog(screen);
        ask.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> newestDialog(screen) != null && newestDialog(screen) != ask);
        return newestDialog(screen);
    }

    /** The first row of the table the screen shows, once loaded. */
    private static Hashtable<?, ?> firstRow(final FragmentActivity screen) throws Exception {
        // A one-element array lets the lambda store the row it finds.
        final Hashtable<?, ?>[] row = new Hashtable<?, ?>[1];
        waitFor(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof TradeTableBaseFragment && ((TradeTableBaseFragment) f).getRowData(0) != null) {
                    row[0] = ((TradeTableBaseFragment) f).getRowData(0);
                }
            }
            // Any table fragment with a first row counts, but the wait holds out until that row
            // has a 1036 value, which the tests compare with the stock code.
            return row[0] != null && row[0].get("1036") != null;
        });
        return row[0];
    }

    @Test
    public void purchaseShowsInTodaysOrders() throws Exception {
        login();
        ThreeTradeSharePurchase shares = openSharePurchase();
        shares.findViewById(R.id.llManualPurchase).performClick();
        final ThreeTradeIPOPurchase screen = Robolectric.buildActivity(ThreeTradeIPOPurchase.class,
                shadowOf(shares).getNextStartedActivity()).setup().get();
        ThreeTradeIPOPurchaseFragment purchase = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // The activity may hold several purchase fragments; requestType 4097 singles out the
            // tab used here.
            if (f instanceof ThreeTradeIPOPurchaseFragment && ((ThreeTradeIPOPurchaseFragment) f).requestType == 4097) {
                purchase = (ThreeTradeIPOPurchaseFragment) f;
            }
        }
        // Copied to a final variable so the lambdas below can use it.
        final ThreeTradeIPOPurchaseFragment tab = purchase;
        // The offerings in purchase (22076) listed under the form, in the login dictionary's columns (22077).
        waitFor(() -> tab.tableLayout.getRowCount() > 0);
        // The row's values are joined by spaces. The last one is today's date from
        // TradeSession.getDate(0), so the expected text does not depend on the day the test runs.
        assertEquals("三板公开发行 8.00 8.00 100 100000 " + TradeSession.getDate(0), String.join(" ", tab.tableLayout.getDataModel().get(0).values));
        tab.codeEdit.setText("838001");
        // Typing the code fills the offering's price 8.00, and the name field is read once that
        // has happened.
        waitFor(() -> "8.00".equals(tab.priceEdit.getText().toString()));
        assertEquals("三板公开发行", tab.codeNameView.getText().toString());
        // the price asks what may be bought (12124, 1026 83): 100000.00 at 8.00, 12500 shares; 1/2 takes 6200 of them
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        final TextView available = (TextView) tab.getView().findViewById(R.id.tvAvailable);
        waitFor(() -> !"--".equals(available.getText().toString()));
        assertEquals("12500", available.getText().toString());
        tab.getView().findViewById(R.id.btnHalf).performClick();
        tab.getView().findViewById(R.id.btnOperate).performClick();
        BaseDialog answer = confirm(screen);
        assertTrue(answer.content, answer.content.startsWith("委托请求提交成功。合同号为："));

        // Today's orders screen is built straight from an intent carrying the query's label, not
        // through the menu.
        Intent today = new Intent(screen, ThreeTradeTabFragmentActivity.class)
                .putExtra("name_Mark", screen.getString(R.string.ThreeTradeMenu_DRCX));
        Hashtable<?, ?> order = firstRow(Robolectric.buildActivity(ThreeTradeTabFragmentActivity.class, today).setup().get());
        assertEquals("838001", order.get("1036"));
        // 1040 holds the amount that the half button set.
        assertEquals("6200", order.get("1040"));
    }

    @Test
    public void oneKeyInquiryShowsInInquiryResults() throws Exception {
        login();
        ThreeTradeSharePurchase shares = openSharePurchase();
        shares.findViewById(R.id.llOneKeyPurchase).performClick();
        final ThreeTradeIPOBatchPurchase screen = Robolectric.buildActivity(ThreeTradeIPOBatchPurchase.class,
                shadowOf(shares).getNextStartedActivity()).setup().get();
        ThreeTradeIPOBatchPurchaseFragment inquiry = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // The tabs share one fragment class. The inquiry tab is the one whose button reads
            // 一键询价, and its view must exist before its button can be read.
            if (f instanceof ThreeTradeIPOBatchPurchaseFragment && f.getView() != null
                    && "一键询价".equals(((TextView) f.getView().findViewById(R.id.btn)).getText().toString())) {
                inquiry = (ThreeTradeIPOBatchPurchaseFragment) f;
            }
        }
        final ThreeTradeIPOBatchPurchaseFragment tab = inquiry;
        // stocks is null until the list of offerings arrives.
        waitFor(() -> tab.stocks != null);
        assertEquals("838002", tab.stocks.get(0).getStockCode());
        // 全选 (all_rl, under the list) checks every share listed
        assertEquals("全选 ", com.android.dazhihui.TradeTestSupport.texts(tab.getView().findViewById(R.id.all_rl)));
        tab.getView().findViewById(R.id.all_rl).performClick();
        assertTrue(tab.stocks.get(0).isChecked());
        // A fresh row view from the adapter. The price typed into it is expected back in the
        // results as 1041 = 7.50.
        View row = tab.adapter.getView(0, null, tab.listView);
        ((EditText) row.findViewById(R.id.et_price)).setText("7.50");
        ((EditText) row.findViewById(R.id.et_count)).setText("1000");
        tab.getView().findViewById(R.id.btn).performClick();
        confirm(screen);
        // Two confirms are needed. The first answers the question dialog and returns the next
        // dialog; the second confirms that one and returns the reply.
        BaseDialog result = confirm(screen);
        // The reply text is held in spannableContent, not in content. String.valueOf keeps a null
        // from throwing in the message.
        assertTrue(String.valueOf(result.spannableContent), String.valueOf(result.spannableContent).contains("询价成功"));

        // 查询 -> 询价结果 -> 当日询价查询 (22078)
        ThreeTradeQueryMenu queries = null;
        for (Fragment f : shares.getSupportFragmentManager().getFragments()) {
            // The query menu is a fragment of the share screen; the last one in the list is used.
            queries = f instanceof ThreeTradeQueryMenu ? (ThreeTradeQueryMenu) f : queries;
        }
        ListView list = queries.listView;
        // Row 0 is drawn fresh and clicked through the list's listener, and the intent it starts
        // opens the inquiry results.
        list.getOnItemClickListener().onItemClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        Intent results = shadowOf(shares).getNextStartedActivity();
        Hashtable<?, ?> first = firstRow(Robolectric.buildActivity(ThreeTradeTabFragmentActivity.class, results).setup().get());
        assertEquals("838002", first.get("1036"));
        // 1041 holds the price typed into the row, 7.50.
        assertEquals("7.50", first.get("1041"));
    }
}
