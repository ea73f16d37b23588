/*
 * Runs one STAR-board after-hours order end to end under Robolectric, with a trade server and a
 * quote server. The test logs in, opens the menu, goes to the 盘后买入 screen and places an order from
 * its form fragment. It then switches to the cancel fragment and cancels the order from its table.
 * Dialogs are reached through TradeTestSupport.dialogOf, and each server reply is awaited with
 * waitFor.
 */
package com.android.dazhihui.ui.delegate.screen.technology;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The STAR-board after-hours screen (menu 盘后买入): an order (22038) that waits shows on its cancel tab (22064,
 * the STAR board's open after-hours orders), and cancelling it there (22068) takes it out.
 */
@RunWith(RobolectricTestRunner.class)
public class TechnologyQueryTest {

    /**
     * Same depth-first text search as in the entrust test, but here the loop condition itself
     * skips views that are not groups. A miss returns null.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void afterHoursOrderIsListedAndCancelled() throws Exception {
        TradeServer server = startTradeServer();
        QuoteServer quote = QuoteTestSupport.startQuoteServer();
        try {
            login();
            TechnologyTradeMenu menu = Robolectric.buildActivity(TechnologyTradeMenu.class).setup().get();
            // the query rows (当日委托 ... 撤单) lie one under another, each drawn with its width
            assertTrue(find(menu.getWindow().getDecorView(), "撤单").getWidth() > 0);
            ((View) find(menu.getWindow().getDecorView(), "盘后买入").getParent()).performClick();
            final TechnologyCommonStock screen = Robolectric.buildActivity(TechnologyCommonStock.class,
                    shadowOf(menu).getNextStartedActivity()).setup().get();
            // Runs the posted fragment transactions so the fragment tagged with the menu label
            // exists before it is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            View form = screen.getSupportFragmentManager().findFragmentByTag("盘后买入").getView();
            final EditText price = (EditText) form.findViewById(R.id.et_price);
            ((EditText) form.findViewById(R.id.tradestock_fuzzyquery).findViewById(R.id.et_code)).setText("600000");
            waitFor(() -> price.length() > 0);
            // the quote panel's 涨跌 (10.20 against 10.00) with one sign
            final TextView gain = (TextView) form.findViewById(R.id.tvGain);
            // The panel shows -- until the quote arrives. Then 10.20 − 10.00 = 0.20 is expected,
            // shown with its plus sign.
            waitFor(() -> !"--".equals(gain.getText().toString()));
            assertEquals("+0.20", gain.getText().toString());
            price.setText("9.00");
            ((EditText) form.findViewById(R.id.et_num)).setText("100");
            form.findViewById(R.id.btn_entrust).performClick();
            final BaseDialog confirm = dialogOf(screen);
            confirm.getView().findViewById(R.id.confirm).performClick();
            waitFor(() -> dialogOf(screen) != null && dialogOf(screen) != confirm && dialogOf(screen).content != null);
            assertTrue(dialogOf(screen).content.startsWith("委托请求提交成功。合同号为："));
            // Dismissed so that the next dialogOf returns the cancel confirmation rather than this
            // success message.
            dialogOf(screen).dismissAllowingStateLoss();

            screen.findViewById(R.id.tv_cancel).performClick();
            // Lets the tab switch finish so the fragment tagged 撤单 can be found.
            shadowOf(Looper.getMainLooper()).idle();
            final TradeQueryFragment orders = (TradeQueryFragment) screen.getSupportFragmentManager().findFragmentByTag("撤单");
            // tableLayout is null until the fragment's view is made, so the wait checks it first.
            // The one row expected is the order just placed.
            waitFor(() -> orders.tableLayout != null && orders.tableLayout.getDataModel().size() == 1);
            assertEquals(1, orders.tableLayout.getDataModel().size());
            ((ListView) orders.tableLayout.findViewById(R.id.table_list)).performItemClick(null, 0, 0);
            dialogOf(screen).getView().findViewById(R.id.confirm).performClick();
            waitFor(() -> orders.tableLayout.getDataModel().isEmpty());
            assertTrue(orders.tableLayout.getDataModel().isEmpty());
        } finally {
            // Runs even when an assertion fails, so the next test starts without this login and
            // with neither server left running.
            TradeSession.clearSession();
            stopTradeServer(server);
            quote.stop();
        }
    }
}
