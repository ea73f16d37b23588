/*
 * Builds the self-selected list through the app's own taps while a quote server and a trade server
 * run, then opens the buy form from the trade tab and checks its self-stock list. The local list
 * is emptied first, so only these three taps count. Two entries are added from the search row's
 * add icon and one from the chart's bottom bar, which waits for the chart's minute data first. The
 * class keeps its own waitFor, which advances the looper clock in 100 ms steps because the search
 * and the quote updater post delayed work that plain idling never reaches.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.TradeTestSupport;
import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.screen.DelegateMainFragment;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.SearchStockScreenNewFragment;
import com.android.dazhihui.ui.screen.stock.StockChartScreen;
import com.android.dazhihui.util.StockNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Stocks added by taps (浦发银行 and the index 上证指数 from the home's search rows, 平安银行 from the chart's
 * bottom bar) get their stock type from the quote stand-in, so the buy form's 自选 tab lists the two stocks, not
 * the index, with their quotes; a tap on a row puts its code into the form.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfStockTabTest {
    @Test
    public void addedStocksAreListedWithQuotesAndFillTheCode() throws Exception {
        QuoteServer quote = QuoteTestSupport.startQuoteServer();
        TradeServer trade = TradeTestSupport.startTradeServer();
        try {
            // Stocks left in the local list by an earlier run would otherwise change the expected
            // count of two rows.
            SelfSelectedStockManager.getInstance().clearLocalSelfStockVector();
            MainScreen main = QuoteTestSupport.mainScreen();
            SearchStockScreenNewFragment search = QuoteTestSupport.homeSearch(main);
            ListView rows = (ListView) search.getView().findViewById(R.id.searchstock_listview);
            // Each entry is the pinyin typed into the search box and, after the colon, the name
            // the single result row must show.
            for (String pinyin : new String[] {"pfyh:浦发银行", "szzs:上证指数", "payh:平安银行"}) {
                ((EditText) search.getView().findViewById(R.id.edit)).setText(pinyin.split(":")[0]);
                View row = row(rows, pinyin.split(":")[1]);
                // The first two entries are added straight from the search row; only the last goes
                // through the chart, so both ways of adding are exercised.
                if (!pinyin.startsWith("payh")) {
                    row.findViewById(R.id.searchListAddIcon).performClick();
                    continue;
                }
                rows.performItemClick(row, 0, 0);
                Intent chart = TradeTestSupport.started(search.getActivity(), Class.forName(StockNavigator.STOCK_CHART_SCREEN));
                StockChartScreen screen = Robolectric.buildActivity(StockChartScreen.class, chart).setup().get();
                // The bottom bar's add button is pressed only once the chart's stock has minute
                // data loaded.
                waitFor(() -> screen.fragment.stockVo.getMinLength() > 0);
                screen.fragment.bottomWidget.findViewById(R.id.btn_zx).performClick();
            }

            // Tab index 3 must be the trade tab, since its current fragment is cast to
            // DelegateMainFragment after the login.
            main.getTabs().getChildAt(3).performClick();
            TradeTestSupport.login();
            DelegateMainFragment tab = (DelegateMainFragment) main.getTabs().currentFragment;
            RecyclerView grid = (RecyclerView) tab.getChildFragmentManager().findFragmentByTag("0").getView().findViewById(R.id.trade_menu_recyclerview);
            // The RecyclerView reports no child cells until it has been measured and laid out, so
            // the loop below would find no 买入 cell without this.
            layOut(grid);
            for (int i = 0; i < grid.getChildCount(); i++) {
                if ("买入".equals(((TextView) grid.getChildAt(i).findViewById(R.id.trade_tv)).getText().toString())) {
                    grid.getChildAt(i).performClick();
                }
            }
            Activity form = Robolectric.buildActivity(TradeCommonStock.class, TradeTestSupport.started(main, TradeCommonStock.class)).setup().get();
            form.findViewById(R.id.llSelfTab).performClick();
            RecyclerView list = (RecyclerView) form.findViewById(R.id.rv);
            // Layout is redone on every poll because the rows appear only after their data
            // arrives; layOut always returns true, so it can sit in the condition. The wait ends
            // when there are two rows and the second row's price shows two decimals, meaning its
            // quote has been applied.
            waitFor(() -> layOut(form.getWindow().getDecorView()) && list.getChildCount() == 2
                    && text(list.getChildAt(1), R.id.tvCurPrice).matches("\\d+\\.\\d\\d"));
            // Two rows, both stocks with their codes: the index added from the search is not
            // listed.
            assertEquals("平安银行 000001", text(list.getChildAt(0), R.id.tvName) + " " + text(list.getChildAt(0), R.id.tvCode));
            assertEquals("浦发银行 600000", text(list.getChildAt(1), R.id.tvName) + " " + text(list.getChildAt(1), R.id.tvCode));
            assertTrue(text(list.getChildAt(0), R.id.tvCurPrice).matches("\\d+\\.\\d\\d"));

            // Tapping a row must copy its code into the form's code field.
            list.getChildAt(1).performClick();
            assertEquals("600000", ((EditText) form.findViewById(R.id.tradestock_fuzzyquery).findViewById(R.id.et_code)).getText().toString());
        } finally {
            TradeTestSupport.stopTradeServer(trade);
            quote.stop();
        }
    }

    /** Runs the main looper with its clock (the search and the updater wait before they ask) until done holds, at most 10 seconds. */
    private static void waitFor(BooleanSupplier done) throws Exception {
        // Each pass advances the looper by 100 ms of simulated time, then sleeps 20 ms of real
        // time so answers from the server threads can arrive; the limit is 10 seconds of
        // wall-clock time.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checking once more after the loop turns a timeout into a failed assertion instead of a
        // silent return.
        assertTrue(done.getAsBoolean());
    }

    /** The search's one result row, once it shows the name (the list is rebuilt while an answer is read). */
    private static View row(ListView rows, String name) throws Exception {
        // A one-element array lets the lambda hand back the row it found.
        View[] found = new View[1];
        waitFor(() -> {
            try {
                // The first row is inflated from the adapter on each poll and kept only when the
                // list holds exactly one entry whose name matches.
                View row = rows.getAdapter().getView(0, null, rows);
                found[0] = rows.getAdapter().getCount() == 1 && name.equals(text(row, R.id.searchListStockName)) ? row : null;
            } catch (RuntimeException rebuilt) {
                found[0] = null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static boolean layOut(View view) {
        // Width is exactly 1080 and height at most 1920; the view is then placed at its measured
        // height.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        return true;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
