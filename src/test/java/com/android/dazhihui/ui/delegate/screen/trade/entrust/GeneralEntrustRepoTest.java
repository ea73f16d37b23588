/*
 * Runs a repo sale on the sell tab of TradeCommonStock against a TradeServer started and stopped
 * inside the one test, then reads the order back from the cancel tab. find searches the fragment
 * tree depth first, descending into child managers, so the form is found even when it is nested in
 * another fragment. The account must arrive before the sellable amount is asked for. The session
 * is cleared in finally so that later tests start logged out.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * National-debt reverse repo sold on the sell tab: once the code's account is known (11102), the sellable query
 * (11146, sent when the quote arrives) gives a Shanghai repo's actual days held (6208), shown under the price; its loan
 * lists in the cancel tab with the Shanghai account it was sent with.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralEntrustRepoTest {

    /**
     * Returns the first GeneralEntrust met in the manager's list order, checking each fragment's
     * children before moving on, or null if none exists at any depth.
     */
    private static GeneralEntrust find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            GeneralEntrust found = f instanceof GeneralEntrust ? (GeneralEntrust) f : find(f.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void repoSellShowsItsDays() throws Exception {
        TradeServer server = startTradeServer();
        try {
            login();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeCommonStock.class).putExtra("type", 1);
            TradeCommonStock screen = Robolectric.buildActivity(TradeCommonStock.class, intent).setup().get();
            // Idling the main looper lets the fragment transactions posted during setup commit
            // before the tree is searched.
            shadowOf(Looper.getMainLooper()).idle();
            final GeneralEntrust sell = find(screen.getSupportFragmentManager());
            ((EditText) sell.getView().findViewById(R.id.tradestock_fuzzyquery).findViewById(R.id.et_code)).setText("204001");
            // queryMaxTradable is called only after accountCode is set, since the sellable query
            // depends on which account the code trades under.
            waitFor(() -> sell.accountCode != null);
            sell.queryMaxTradable();
            final TextView days = (TextView) sell.getView().findViewById(R.id.tv_Occupied_days);
            // The days label is filled from the sellable answer, so a non-empty label means that
            // answer has been applied.
            waitFor(() -> days.length() > 0);
            assertEquals("实际占款天数：1天", days.getText().toString());
            // lent (11116), it keeps the Shanghai account it was sent with (1019), as the cancel tab lists it
            ((EditText) sell.getView().findViewById(R.id.et_price)).setText("2.500");
            ((EditText) sell.getView().findViewById(R.id.et_num)).setText("100");
            sell.getView().findViewById(R.id.btn_entrust).performClick();
            final BaseDialog confirm = dialogOf(screen);
            confirm.getView().findViewById(R.id.confirm).performClick();
            // Waiting for a dialog other than the confirmation ensures the order's answer is back
            // before the cancel tab queries its list.
            waitFor(() -> dialogOf(screen) != confirm && dialogOf(screen) != null);
            screen.findViewById(R.id.tv_cancel).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The cancel list is looked up by its fragment tag "2" only after the tab click has
            // been idled through, so the fragment exists.
            final TradeQueryFragment orders = (TradeQueryFragment) screen.getSupportFragmentManager().findFragmentByTag("2");
            // Exactly one row is expected: the loan just placed.
            waitFor(() -> orders.tableLayout != null && orders.tableLayout.getDataModel().size() == 1);
            assertEquals("204001 A000010001", orders.getRowData(0).get("1036") + " " + orders.getRowData(0).get("1019"));
        } finally {
            // Clearing the session as well as stopping the server keeps this login from carrying
            // into other tests.
            TradeSession.clearSession();
            stopTradeServer(server);
        }
    }
}
