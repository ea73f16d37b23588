/*
 * Checks two lists in the credit query menu: the stocks open to financing, including their code
 * search, and the collateral securities. openQuery does the shared path. It logs in, sets
 * tradeType to 1, opens tab 4 of the credit trade screen and clicks the menu item with the given
 * string. It then builds the MarginQueryActivity that was started and waits until its table has
 * rows. Each test reads the rows by field key with getRowData. tearDown clears the session and
 * resets tradeType, because both are static.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.os.Looper;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.screen.BrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The credit query menu's target stocks open to financing (可融资标的, 12252; its search finds the one of the code typed) and its collateral list the stand-in's A shares. */
@RunWith(RobolectricTestRunner.class)
public class MarginTargetsTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        TradeSession.clearSession();
        TradeSession.tradeType = 0;
        server.stop();
    }

    /** After a credit login, the query tab's menu item of that name opens its list (MarginQueryActivity), loaded. */
    private static MarginQueryFragment openQuery(int name) throws Exception {
        // Each call logs in again; the server from setUp must already be running.
        BrowserActivity host = login();
        TradeSession.tradeType = 1;
        MarginCommonScreen screen = Robolectric.buildActivity(MarginCommonScreen.class,
                new Intent(host, MarginCommonScreen.class).putExtra("type", 0)).setup().get();
        // Tab 4 holds the query menu, which is found by the matching fragment tag "4".
        screen.selectTab(4);
        shadowOf(Looper.getMainLooper()).idle();
        MarginCommonQueryMenu menu = (MarginCommonQueryMenu) screen.getSupportFragmentManager().findFragmentByTag("4");
        // indexOf gives -1 when the menu lacks the item; the assertion stops the test there
        // instead of clicking a wrong row.
        int item = java.util.Arrays.asList(menu.menuItems).indexOf(screen.getString(name));
        assertTrue(item >= 0);
        menu.listView.performItemClick(menu.listView.getAdapter().getView(item, null, menu.listView), item, item);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(MarginQueryActivity.class.getName(), intent.getComponent().getClassName());
        MarginQueryActivity query = Robolectric.buildActivity(MarginQueryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final MarginQueryFragment list = (MarginQueryFragment) query.getSupportFragmentManager().findFragmentById(R.id.tradeBase_content);
        // Waits only for a non-empty table; an empty answer would make this wait time out.
        waitFor(() -> list.tableLayout != null && list.tableLayout.getDataModel().size() > 0);
        return list;
    }

    @Test
    public void financingTargetsAreListed() throws Exception {
        MarginQueryFragment list = openQuery(R.string.MarginCommonQueryMenu_KRZBD);
        assertEquals("600000", list.getRowData(0).get("1036"));
        assertEquals("浦发银行", list.getRowData(0).get("1037"));
        // the search sends the code typed (1036): a short one is refused, a whole one lists that stock alone
        final View page = list.getView();
        ((android.widget.EditText) page.findViewById(R.id.et_code)).setText("0000");
        page.findViewById(R.id.btn_codesearch).performClick();
        assertEquals("请输入完整的6位代码！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) page.findViewById(R.id.et_code)).setText("000002");
        page.findViewById(R.id.btn_codesearch).performClick();
        // The search answer replaces the table contents, so a single row means only the stock with
        // that code matched.
        waitFor(() -> list.tableLayout.getDataModel().size() == 1);
        assertEquals("万科A", list.getRowData(0).get("1037"));
    }

    /** 担保品证券查询 (12152) lists the A shares with their latest price, no repo or three-board stock. */
    @Test
    public void collateralIsTheAShares() throws Exception {
        MarginQueryFragment list = openQuery(R.string.MarginCommonQueryMenu_DBPZQCX);
        // Each code is followed by a space, which is why the expected string ends with one. The
        // comparison also checks the order of the rows.
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < list.tableLayout.getDataModel().size(); i++) {
            codes.append(list.getRowData(i).get("1036")).append(' ');
        }
        assertEquals("600000 600519 601318 000001 000002 300750 688981 688111 688012 688008 688036 688169 688599 688271 688256 688041 688799 300059 300015 300124 300274 300760 300122 300498 300014 300142 300408 301999 ",
                codes.toString());
        // The first row, 600000, carries its latest price under key 1181.
        assertEquals("10.20", list.getRowData(0).get("1181"));
    }
}
