package com.android.dazhihui.ui.delegate.newtrade.portfolio;

import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.TradeSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.android.dazhihui.database.PortfolioDatabase;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.model.PositionItem;

import org.robolectric.RuntimeEnvironment;

/**
 * Portfolios against the trade stand-in: the portfolio screen makes the first portfolio from the
 * account's holdings (funds 11104, holdings 11146), stored per account; the change-position screen
 * shows that portfolio's stocks, and a stock picked in the stock search (PorSearchStockScreen, whose 2939 of a code's
 * start the quote stand-in answers with its 2943 list) is added to it, its row's share picker gives it 5 %, and
 * another stock's 删除 removes that one.
 */
@RunWith(RobolectricTestRunner.class)
public class PortfolioScreenTest {
    private TradeServer server;
    private QuoteServer quote;
    private com.android.dazhihui.stub.WebServer web;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
        quote = QuoteTestSupport.startQuoteServer();
        // the advisor service's token request goes to loopback (no stand-in serves it: the web stand-in answers 404)
        web = com.android.dazhihui.stub.WebServer.start(0);
        com.android.dazhihui.ui.delegate.newtrade.portfolio.model.ConsultSubmitter.getInstance().baseUrl = web.url("");
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
        quote.stop();
        web.stop();
    }

    @Test
    public void portfolioFromHoldingsAndAStockAdded() throws Exception {
        login();
        final PortfolioScreen screen = Robolectric.buildActivity(PortfolioScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final String account = TradeSession.getSessionCode();
        waitFor(() -> PortfolioDatabase.getInstance().loadPositions(account, "1").size() == 2);
        java.util.ArrayList<PositionItem> saved = PortfolioDatabase.getInstance().loadPositions(account, "1");
        assertEquals(2, saved.size());
        final ListView shown = (ListView) screen.findViewById(R.id.posListView);
        assertEquals(2, shown.getAdapter().getCount());
        // The account's profit and rate (11104) stand beside their labels.
        final android.widget.TextView profit = (android.widget.TextView) screen.findViewById(R.id.tv_account_zyk);
        waitFor(() -> profit.length() > 0);
        assertEquals("账户盈亏:  450.00 账户收益率:  0.39% ", com.android.dazhihui.TradeTestSupport.texts((android.view.View) profit.getParent()));
        // 调仓历史 lists the import's changes, each value beside its label.
        screen.findViewById(R.id.changePosHistory).performClick();
        ChangePosHisScreen history = Robolectric.buildActivity(ChangePosHisScreen.class,
                com.android.dazhihui.TradeTestSupport.started(screen, ChangePosHisScreen.class)).setup().get();
        android.widget.ExpandableListView changes = (android.widget.ExpandableListView) history.findViewById(R.id.listView);
        assertEquals(2, changes.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("浦发银行 SH600000 原仓位: 0% 现仓位: 8.8% 现价: 10.20 ", com.android.dazhihui.TradeTestSupport.texts(changes.getExpandableListAdapter().getChildView(0, 0, false, null, changes)));

        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChangePosScreen.class)
                .putExtra("seting_key", "1").putExtra("captial_key", "110000");
        ChangePosScreen change = Robolectric.buildActivity(ChangePosScreen.class, open).setup().get();
        ListView positions = (ListView) change.findViewById(R.id.posListView);
        org.junit.Assert.assertFalse(((android.widget.ProgressBar) change.findViewById(R.id.txtProgress)).isIndeterminate()); // a bar under 现金's share
        assertEquals(2, positions.getAdapter().getCount());
        assertEquals("添加股票 ", com.android.dazhihui.TradeTestSupport.texts(change.findViewById(R.id.add_stock))); // a control to tap, not 0 px
        change.findViewById(R.id.add_stock).performClick();
        Intent search = shadowOf(change).getNextStartedActivity();
        assertEquals(PorSearchStockScreen.class.getName(), search.getComponent().getClassName());
        PorSearchStockScreen searching = Robolectric.buildActivity(PorSearchStockScreen.class, search).setup().get();
        ((EditText) searching.findViewById(R.id.edit)).setText("600");
        final ListView hits = (ListView) searching.findViewById(R.id.searchstock_listview);
        waitFor(() -> hits.getAdapter() != null && hits.getAdapter().getCount() == 2); // 浦发银行, 贵州茅台
        hits.performItemClick(null, 1, 1);
        waitFor(searching::isFinishing); // its 2939 "zxj" and 2940 give the price
        assertEquals("SH600519", shadowOf(searching).getResultIntent().getStringExtra("CODE"));
        shadowOf(change).receiveResult(search, shadowOf(searching).getResultCode(), shadowOf(searching).getResultIntent());
        assertEquals(3, positions.getAdapter().getCount());

        // The added stock, listed first, starts at 0 %: a tap on its row opens the share picker, which sets 5 %.
        shadowOf(Looper.getMainLooper()).idle();
        positions.getChildAt(0).findViewById(R.id.ll_item).performClick();
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.NumberPicker) picker.findViewById(R.id.numberpick)).setValue(5);
        picker.findViewById(R.id.btn_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("贵州茅台 5%", name(positions.getChildAt(0), R.id.tv_name) + " " + name(positions.getChildAt(0), R.id.tv_pos));
        // The last stock's 删除, confirmed, takes it off the list.
        String last = name(positions.getChildAt(2), R.id.tv_name);
        positions.getChildAt(2).findViewById(R.id.img_del).performClick();
        com.android.dazhihui.TradeTestSupport.dialogOf(change).getView().findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, positions.getAdapter().getCount());
        assertEquals("贵州茅台", name(positions.getChildAt(0), R.id.tv_name));
        org.junit.Assert.assertNotEquals(last, name(positions.getChildAt(1), R.id.tv_name));
    }

    private static String name(android.view.View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }
}
