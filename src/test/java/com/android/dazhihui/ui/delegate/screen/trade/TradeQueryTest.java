package com.android.dazhihui.ui.delegate.screen.trade;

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
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The stock queries after a trade login against the trade stand-in: the query menu's "today's
 * orders" (TradeQueryMenu, list mode 0: TradeQueryActivity with id_Mark 11134 hosting
 * TradeQueryFragment) lists a buy order placed on the buy tab, "today's deals" (11140) only the
 * order that dealt; the holdings tab of the stock trade
 * screen (CapitalHoldNewFragment) shows the account's funds (11104) and holdings (11146).
 */
@RunWith(RobolectricTestRunner.class)
public class TradeQueryTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    /** Places a buy of 100 shares of 600000 on the buy tab; price null keeps the quoted (latest) price, which deals at once. */
    private static void buy(String limit) throws Exception {
        Intent buy = new Intent(RuntimeEnvironment.getApplication(), TradeCommonStock.class).putExtra("type", 0);
        final TradeCommonStock screen = Robolectric.buildActivity(TradeCommonStock.class, buy).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final EditText price = (EditText) screen.findViewById(R.id.et_price);
        ((EditText) screen.findViewById(R.id.tradestock_fuzzyquery).findViewById(R.id.et_code)).setText("600000");
        waitFor(() -> price.length() > 0);
        if (limit != null) {
            price.setText(limit);
        }
        ((EditText) screen.findViewById(R.id.et_num)).setText("100");
        screen.findViewById(R.id.btn_entrust).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> {
            BaseDialog shown = dialogOf(screen);
            return shown != null && shown != confirm && shown.content != null;
        });
    }

    /** Opens a query as the query menu's row does in list mode 0 and waits for the given number of rows. */
    private static TradeQueryFragment assertQueryRows(int idMark, int name, int count) throws Exception {
        Intent query = new Intent(RuntimeEnvironment.getApplication(), TradeQueryActivity.class)
                .putExtra("id_Mark", idMark).putExtra("mark_type", 1)
                .putExtra("name_Mark", RuntimeEnvironment.getApplication().getString(name));
        TradeQueryActivity orders = Robolectric.buildActivity(TradeQueryActivity.class, query).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TradeQueryFragment list = null;
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (f instanceof TradeQueryFragment) {
                list = (TradeQueryFragment) f;
            }
        }
        final TradeQueryFragment table = list;
        waitFor(() -> table.tableLayout != null && table.tableLayout.getDataModel().size() == count);
        assertEquals(count, table.tableLayout.getDataModel().size());
        // the login keyboard's 收起 (keyboard_login_hide) shows no bar under the list
        assertEquals(android.view.View.GONE, orders.findViewById(R.id.keyboard_login_hide).getVisibility());
        return table;
    }

    @Test
    public void todaysOrdersListThePlacedOrder() throws Exception {
        login();
        buy("9.00");
        assertQueryRows(11134, R.string.TradeQueryMenu_DRWT, 1);
    }

    /** With no deals today the table shows the "no record" background, which reads 暂无记录 (norecord_word). */
    @Test
    public void todaysDealsWithNoneSayNoRecord() throws Exception {
        login();
        final TradeQueryFragment table = assertQueryRows(11140, R.string.TradeQueryMenu_DRCJ, 0);
        waitFor(() -> table.tableLayout.getBackground() instanceof android.graphics.drawable.LayerDrawable);
        android.graphics.drawable.LayerDrawable none = (android.graphics.drawable.LayerDrawable) table.tableLayout.getBackground();
        assertEquals(RuntimeEnvironment.getApplication().getDrawable(R.drawable.norecord_word).getIntrinsicWidth(),
                none.getDrawable(1).getIntrinsicWidth());
    }

    @Test
    public void todaysDealsListOnlyTheDealtOrder() throws Exception {
        login();
        // Below the latest price the first order waits; at the latest price the second deals.
        buy("9.00");
        buy(null);
        assertQueryRows(11140, R.string.TradeQueryMenu_DRCJ, 1);
        // 历史委托 lists both at the prices they were placed at (the dealt one's quoted 卖一, not its deal price 10.20)
        TradeQueryFragment history = assertQueryRows(11136, R.string.TradeQueryMenu_LSWT, 2);
        assertEquals("9.00 10.21", history.getRowData(0).get("1041") + " " + history.getRowData(1).get("1041"));
    }

    /** In list show mode 1 the money flows (TradeQuery 11150) lay out a row for today's deal, its date first. */
    @Test
    public void fundFlowsInListModeShowTheirRows() throws Exception {
        login();
        buy(null);
        java.lang.reflect.Field mode = com.android.dazhihui.util.AppConfig.class.getDeclaredField("listShowMode");
        mode.setAccessible(true);
        mode.set(null, "1");
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeQuery.class).putExtra("category", 11150);
            TradeQuery screen = Robolectric.buildActivity(TradeQuery.class, intent).setup().get();
            final android.widget.ListView list = (android.widget.ListView) screen.findViewById(R.id.lv);
            waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.tv_1) != null);
            assertEquals(com.android.dazhihui.ui.delegate.model.TradeSession.getDate(0),
                    ((TextView) list.getChildAt(0).findViewById(R.id.tv_1)).getText().toString());
        } finally {
            mode.set(null, null);
        }
    }

    @Test
    public void holdingsTabShowsFundsAndHoldings() throws Exception {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeCommonStock.class).putExtra("type", 3);
        TradeCommonStock screen = Robolectric.buildActivity(TradeCommonStock.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final TextView available = (TextView) screen.findViewById(R.id.tv_capital_available);
        final RecyclerView holdings = (RecyclerView) screen.findViewById(R.id.rvCc);
        // trade.txt account 10001: 100000.00 yuan, 1000 shares of 600000 and 500 of 000001.
        waitFor(() -> "100000.00".equals(available.getText().toString()) && holdings.getAdapter().getItemCount() == 2);
        assertEquals("100000.00", available.getText().toString());
        assertEquals(2, holdings.getAdapter().getItemCount());
        // the header's look switch leaves the column titles over the rows (the rows have one look)
        screen.findViewById(R.id.head_more).performClick();
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.ll_capital_hold_header).getVisibility());
        screen.findViewById(R.id.head_more).performClick(); // back to the look the other tests start in
    }

    /**
     * The query tab (TradeCommonStock type 4, as the menu's 查询 opens it) and its 当日委托: the order's card shows the
     * columns of the login's dictionary (11135) with the order's values.
     */
    @Test
    public void todaysOrderCardShowsItsColumns() throws Exception {
        login();
        buy("9.00");
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), TradeCommonStock.class).putExtra("type", 4);
        TradeCommonStock screen = Robolectric.buildActivity(TradeCommonStock.class, tab).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView menu = (android.widget.ListView) screen.findViewById(R.id.lv);
        // its rows (inflated with no parent, so their 48dp height alone is dropped) stand 48dp high, not the text's height
        android.view.View first = menu.getAdapter().getView(0, null, menu);
        first.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), 0);
        assertEquals(48 * screen.getResources().getDisplayMetrics().density, first.getMeasuredHeight(), 1);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        Intent query = shadowOf(screen).getNextStartedActivity();
        assertEquals(11134, query.getIntExtra("id_Mark", -1));
        TradeQueryActivity orders = Robolectric.buildActivity(TradeQueryActivity.class, query).setup().get();
        final android.widget.ListView cards = (android.widget.ListView) orders.findViewById(android.R.id.list);
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 2);
        android.view.View row = cards.getAdapter().getView(1, null, cards); // row 0: the pull list's header
        String card = com.android.dazhihui.TradeTestSupport.texts(row);
        assertTrue(card, card.contains("委托价格 9.00") && card.contains("委托数量 100") && card.contains("状态说明 已报"));
        // the card's fold button (iv) shows 展开 (down, 40 wide), not a bare bar
        assertEquals(40 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density,
                ((android.widget.ImageView) row.findViewById(R.id.iv)).getDrawable().getIntrinsicWidth(), 1);
    }}
