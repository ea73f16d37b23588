/*
 * Checks that the credit cancel tab loads its orders page by page. The test places 21 collateral
 * buys priced to stay open, one at a time, closing each answer dialog before the next order. It
 * then opens tab 2, switches it to the table view and expects a first page of 20 rows. Selecting
 * the last of those rows should fetch the next page, bringing the model to 21.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The shared trade table (TradeTableBaseFragment) pages on: with 21 open credit orders the cancel tab
 * first shows 20 (1206 0, 1277 20); scrolled to its end it asks for the rows from 20 and shows the 21st.
 */
@RunWith(RobolectricTestRunner.class)
public class MarginQueryPagingTest {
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

    /**
     * Depth-first search that returns the first ListView at or below view, or null if there is
     * none.
     */
    private static ListView listOf(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // The instanceof check is part of the loop condition, so a view that is not a ViewGroup
        // ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listOf(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void cancelTabPagesOn() throws Exception {
        login();
        TradeSession.tradeType = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarginCommonScreen.class).putExtra("type", 0);
        final MarginCommonScreen screen = Robolectric.buildActivity(MarginCommonScreen.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final EditText price = (EditText) screen.findViewById(R.id.et_price);
        // 21 orders is one more than a page of 20, so exactly one row has to come from the second
        // request.
        for (int i = 0; i < 21; i++) {
            ((EditText) screen.findViewById(R.id.tradestock_fuzzyquery).findViewById(R.id.et_code)).setText("600000");
            waitFor(() -> price.length() > 0);
            // below the latest price the order waits
            price.setText("9.00");
            ((EditText) screen.findViewById(R.id.et_num)).setText("100");
            screen.findViewById(R.id.btn_entrust).performClick();
            final BaseDialog confirm = dialogOf(screen);
            confirm.getView().findViewById(R.id.confirm).performClick();
            waitFor(() -> {
                BaseDialog shown = dialogOf(screen);
                return shown != null && shown != confirm && shown.content != null;
            });
            // The answer dialog is closed and the transaction is run at once, so the next pass's
            // dialogOf cannot find the old answer.
            dialogOf(screen).dismissAllowingStateLoss();
            screen.getFragmentManager().executePendingTransactions();
        }
        screen.selectTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        // from the cards (卡片) to the table (列表)
        screen.findViewById(R.id.head_more).performClick();
        // The fragment tag matches the tab index chosen with selectTab.
        final MarginQueryFragment orders = (MarginQueryFragment) screen.getSupportFragmentManager().findFragmentByTag("2");
        waitFor(() -> orders.tableLayout != null && orders.tableLayout.getDataModel().size() == 20);
        assertEquals(20, orders.tableLayout.getDataModel().size());
        ListView list = listOf(orders.tableLayout);
        // Index 19 is the last row of the first page; reaching it is what triggers the request for
        // the rows from 20 on.
        list.setSelection(19);
        waitFor(() -> orders.tableLayout.getDataModel().size() == 21);
        assertEquals(21, orders.tableLayout.getDataModel().size());
    }
}
