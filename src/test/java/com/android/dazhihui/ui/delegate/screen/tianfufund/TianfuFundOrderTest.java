/*
 * One test takes a money fund order through three separate TianfuFundMenu instances, each built by
 * open() on the tab named by a string resource: purchase, redemption, and cancel. The trade server
 * runs only inside the try block and is stopped in finally, including when an assertion fails. The
 * steps depend on their order: login() comes before the first screen, and the cancel tab is
 * expected to list exactly one order, the purchase made at the start.
 */
package com.android.dazhihui.ui.delegate.screen.tianfufund;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * A money fund purchase on the money fund screen (货币基金, TianfuFundMenu) is taken by the trade stand-in
 * (12342), its shares fill the redemption's count by 全部, and it is listed on the screen's cancel tab (12344) and
 * cancelled there (12348).
 */
@RunWith(RobolectricTestRunner.class)
public class TianfuFundOrderTest {

    /** The money fund screen opened on the tab of that name, as the fund menus open it. */
    private static TianfuFundMenu open(int tab) {
        // The tab is chosen by its display name, so the extra carries the resource's text, not its
        // id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TianfuFundMenu.class)
                .putExtra("name", RuntimeEnvironment.getApplication().getString(tab));
        TianfuFundMenu menu = Robolectric.buildActivity(TianfuFundMenu.class, intent).setup().get();
        // Running the main looper lets the menu's fragments attach and inflate before the caller
        // searches them.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    @Test
    public void purchaseIsListedAndCancelled() throws Exception {
        TradeServer server = startTradeServer();
        try {
            login();
            final TianfuFundMenu menu = open(R.string.HZ_HBJJSG);
            Fragment purchase = null;
            for (Fragment f : menu.getSupportFragmentManager().getFragments()) {
                // The mark_id argument tells the pages apart: 0 is taken as the purchase page
                // here, and 1 as the redemption page further down. The loop keeps the last match;
                // if none matches, purchase stays null and the next line throws.
                if (f instanceof TianfuFundEntrust && f.getView() != null && f.getArguments().getInt("mark_id") == 0) {
                    purchase = f;
                }
            }
            final TextView name = (TextView) purchase.getView().findViewById(R.id.tv_name);
            ((EditText) purchase.getView().findViewById(R.id.et_code)).setText("511990");
            // The fund name is filled asynchronously after the code is typed, so the test waits
            // for it before entering the amount.
            waitFor(() -> name.getText().toString().equals("货币基金样本"));
            assertEquals("货币基金样本", name.getText().toString());
            ((EditText) purchase.getView().findViewById(R.id.et_count)).setText("1000");
            purchase.getView().findViewById(R.id.btn_confirm).performClick();
            final BaseDialog confirm = dialogOf(menu);
            confirm.getView().findViewById(R.id.confirm).performClick();
            // The wait ends only when a dialog other than the confirmation, with a message, is up.
            // Checking the content alone could read the confirmation dialog itself.
            waitFor(() -> dialogOf(menu) != confirm && dialogOf(menu) != null && dialogOf(menu).content != null);
            assertTrue(dialogOf(menu).content.startsWith("委托请求提交成功。合同号为："));

            // the redemption tab's 全部 puts the shares that can be redeemed (1000 yuan at 100.000: 10) into the count
            Fragment redeem = null;
            // A second menu instance is built on the redemption tab and searched for its page with
            // mark_id 1.
            for (Fragment f : open(R.string.HZ_HBJJSH).getSupportFragmentManager().getFragments()) {
                if (f instanceof TianfuFundEntrust && f.getView() != null && f.getArguments().getInt("mark_id") == 1) {
                    redeem = f;
                }
            }
            final TextView can = (TextView) redeem.getView().findViewById(R.id.tv_can);
            ((EditText) redeem.getView().findViewById(R.id.et_code)).setText("511990");
            // tv_can gets text once the code has been looked up, and 全部 is clicked only after
            // that, because it fills the count from that lookup.
            waitFor(() -> can.length() > 0);
            TextView all = (TextView) redeem.getView().findViewById(R.id.btn_allBack);
            assertEquals("全部", all.getText().toString());
            all.performClick();
            assertEquals("10", ((EditText) redeem.getView().findViewById(R.id.et_count)).getText().toString());

            // A third instance, opened on the cancel tab, holds the TradeQueryFragment that lists
            // the order.
            TianfuFundMenu cancelTab = open(R.string.HZ_CD);
            TradeQueryFragment list = null;
            for (Fragment f : cancelTab.getSupportFragmentManager().getFragments()) {
                if (f instanceof TradeQueryFragment) {
                    list = (TradeQueryFragment) f;
                }
            }
            final TradeQueryFragment table = list;
            // The table is created and filled asynchronously, so the wait needs both a non-null
            // tableLayout and exactly one row.
            waitFor(() -> table.tableLayout != null && table.tableLayout.getDataModel().size() == 1);
            assertEquals("511990", table.getRowData(0).get("1036"));
            // The cancel is requested directly on the first row's data. The wait after it expects
            // the list to reload with no rows.
            table.requestCancel(table.getRowData(0), false);
            waitFor(() -> table.tableLayout.getDataModel().size() == 0);
            assertEquals(0, table.tableLayout.getDataModel().size());
        } finally {
            stopTradeServer(server);
        }
    }
}
