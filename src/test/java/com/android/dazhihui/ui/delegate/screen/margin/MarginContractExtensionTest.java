/*
 * Drives the margin contract extension screen under Robolectric against a trade server that setUp
 * starts before each test and tearDown stops after it. Each test logs in and places a financing
 * buy through the margin menu so that one contract exists. It then opens the extension screen from
 * the same menu and widens the end date so the query lists that contract. One test checks all
 * rows, confirms both dialogs and waits for the reloaded row with the later date; the other taps
 * the row and reads the details dialog.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * Contract extension (合约展期 of the margin menu) after a credit login: a financing buy makes a contract due
 * in six months; the extension screen lists the contracts due up to the end date picked (12952), and the
 * contract checked and confirmed through the two dialogs is extended (18404) by six months more.
 */
@RunWith(RobolectricTestRunner.class)
public class MarginContractExtensionTest {
    /**
     * A fresh server for each test, so no order or contract leaks from one test into the next.
     */
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        // TradeSession is static and outlives the test; without this reset the next test would
        // start logged in and in credit mode (tradeType 1, set by menuAfterAFinancingBuy).
        TradeSession.clearSession();
        TradeSession.tradeType = 0;
        server.stop();
    }

    /** Taps the margin page's grid item of that name; the screen it starts. */
    static Intent menuItem(BrowserActivity host, MarginMenuMainFragmentNew menu, String name) {
        // Linear search by label, so the test does not depend on the grid's order; the index is
        // passed as both position and id, and a missing label fails loudly instead of returning a
        // null intent.
        for (int i = 0; i < menu.menuAdapter.menuNames.length; i++) {
            if (menu.menuAdapter.menuNames[i].equals(name)) {
                menu.menuAdapter.itemClickListener.onItemClick(null, null, i, i);
                // Only the intent the host asked to start is returned; the caller must build the
                // activity itself.
                return shadowOf(host).getNextStartedActivity();
            }
        }
        throw new AssertionError("no menu item " + name);
    }

    /**
     * Asserts the dialog's text before confirming, then idles the main looper so the work the
     * click posts (the next dialog or request) has run before this returns.
     */
    private static void confirm(MarginContractExtensionMain screen, String content) {
        BaseDialog dialog = dialogOf(screen);
        assertEquals(content, dialog.content);
        dialog.getView().findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void contractIsExtendedBySixMonths() throws Exception {
        BrowserActivity host = login();
        MarginMenuMainFragmentNew menu = menuAfterAFinancingBuy(host);

        Intent open = menuItem(host, menu, menu.getString(R.string.MarginMenuMain_HYZQ));
        assertEquals(MarginContractExtensionMain.class.getName(), open.getComponent().getClassName());
        final MarginContractExtensionMain screen = Robolectric.buildActivity(MarginContractExtensionMain.class, open).setup().get();
        // Idling lets the screen attach its fragments, which findList needs.
        shadowOf(Looper.getMainLooper()).idle();
        final MarginContractExtensionEntrust entrust = findList(screen);

        // The default window (the next 30 days) holds no contract; the end date moved a year on lists it.
        // The end date's row holds the date it shows (tv_end_date), which its tap picks.
        assertEquals(entrust.getView().findViewById(R.id.ll_end_date), entrust.getView().findViewById(R.id.tv_end_date).getParent());
        listUntilAYearOn(entrust);
        // The buy is due in 182 days, written in BASIC_ISO_DATE form (yyyyMMdd), the same form as
        // column 1621.
        String due = LocalDate.now().plusDays(182).format(DateTimeFormatter.BASIC_ISO_DATE);
        assertEquals(due, entrust.getRowData(0).get("1621"));

        entrust.getView().findViewById(R.id.chooseAll).performClick();
        entrust.getView().findViewById(R.id.btn_zq).performClick();
        confirm(screen, screen.getString(R.string.margin_contract_tip));
        // The second dialog is kept so the wait below can tell the result dialog apart from it;
        // its expected text is empty.
        final BaseDialog check = dialogOf(screen);
        confirm(screen, "");
        // The result arrives asynchronously, so the test waits for a new dialog with content
        // rather than reading the current one.
        waitFor(() -> dialogOf(screen) != null && dialogOf(screen) != check && dialogOf(screen).content != null);
        assertTrue(dialogOf(screen).content, dialogOf(screen).content.startsWith("合约展期申请1笔，成功1笔"));

        // 182 + 182 days: the original due date moved on by six months more.
        String extended = LocalDate.now().plusDays(364).format(DateTimeFormatter.BASIC_ISO_DATE);
        // The list reloads after the extension; waiting on both the size and the new date keeps
        // the test from reading the old row.
        waitFor(() -> entrust.tableLayout.getDataModel().size() == 1 && extended.equals(entrust.getRowData(0).get("1621")));
        assertEquals(extended, entrust.getRowData(0).get("1621"));
    }

    /** A listed contract tapped shows its details, each column's title beside its value. */
    @Test
    public void contractTappedShowsItsDetails() throws Exception {
        BrowserActivity host = login();
        MarginMenuMainFragmentNew menu = menuAfterAFinancingBuy(host);

        final MarginContractExtensionMain screen = Robolectric.buildActivity(MarginContractExtensionMain.class,
                menuItem(host, menu, menu.getString(R.string.MarginMenuMain_HYZQ))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final MarginContractExtensionEntrust entrust = findList(screen);
        listUntilAYearOn(entrust);

        ListView rows = (ListView) entrust.tableLayout.findViewById(R.id.table_list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        View detail = dialogOf(screen).getView();
        assertEquals("详细信息", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        ListView items = (ListView) detail.findViewById(R.id.table_content);
        View first = items.getAdapter().getView(0, null, items);
        // The details list pairs headerNames[0] plus a colon with the first value of row 0.
        assertEquals(entrust.headerNames[0] + ":", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(entrust.tableLayout.getDataModel().get(0).values[0], ((TextView) first.findViewById(R.id.tv_value)).getText().toString());
    }

    /**
     * The credit menu, after a financing buy of 100 shares of 600000 at the latest price from it (fills at once, a debt due
     * in 182 days).
     */
    private static MarginMenuMainFragmentNew menuAfterAFinancingBuy(BrowserActivity host) throws Exception {
        // Credit mode must be set before the menu is built, since the menu is created and attached
        // afterwards.
        TradeSession.tradeType = 1;
        MarginMenuMainFragmentNew menu = new MarginMenuMainFragmentNew();
        // commitNow attaches the fragment synchronously, so menuAdapter exists before menuItem
        // reads it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        final MarginCommonScreen2 buy = Robolectric.buildActivity(MarginCommonScreen2.class,
                menuItem(host, menu, menu.getString(R.string.MarginMenuCommon_RZBuy))).setup().get();
        final EditText price = (EditText) buy.findViewById(R.id.et_price);
        ((EditText) buy.findViewById(R.id.tradestock_fuzzyquery).findViewById(R.id.et_code)).setText("600000");
        // The price is filled in from the stock's quote; sending before it arrives would leave the
        // order without a price.
        waitFor(() -> price.length() > 0);
        ((EditText) buy.findViewById(R.id.et_num)).setText("100");
        buy.findViewById(R.id.btn_entrust).performClick();
        final BaseDialog order = dialogOf(buy);
        order.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> dialogOf(buy) != null && dialogOf(buy) != order && dialogOf(buy).content != null);
        return menu;
    }

    /** Moves the end date a year on and queries until the list holds the one contract. */
    private static void listUntilAYearOn(final MarginContractExtensionEntrust entrust) throws Exception {
        entrust.getView().findViewById(R.id.ll_end_date).performClick();
        // 365 days reaches past the 182-day due date, which the default 30-day window does not.
        LocalDate end = LocalDate.now().plusDays(365);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, hence the minus one.
        picker.updateDate(end.getYear(), end.getMonthValue() - 1, end.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        entrust.getView().findViewById(R.id.btn_query).performClick();
        waitFor(() -> entrust.tableLayout.getDataModel().size() == 1);
    }

    private static MarginContractExtensionEntrust findList(MarginContractExtensionMain screen) {
        // The first fragment of the list's type is returned.
        for (Object f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof MarginContractExtensionEntrust) {
                return (MarginContractExtensionEntrust) f;
            }
        }
        throw new AssertionError("no extension list");
    }
}
