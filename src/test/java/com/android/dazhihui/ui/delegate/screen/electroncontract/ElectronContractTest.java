/*
 * Drives the electronic contract screens end to end under Robolectric, against a trade server that
 * is started before each test and stopped after it. One test logs in, opens the agreement list
 * from the contract menu, taps the first row and confirms, then signs on CashBaoElectronSign.
 * Signing is refused until the terms box is ticked, and the signed contract then appears in the
 * state query. The other test checks that the history query refuses a start date after the end
 * date. The two private helpers find the result table and wait for a fresh dialog that has
 * content.
 */
package com.android.dazhihui.ui.delegate.screen.electroncontract;

import static com.android.dazhihui.TradeTestSupport.clickMenuItem;
import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.started;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Electronic contracts against the trade stand-in: the contract menu's agreement list (12382) shows
 * the two unsigned products; signing the first (CashBaoElectronSign, 12386) is refused until its terms
 * are accepted and then taken; the contract state query (12436) lists the signed contract in its cells. The history
 * query refuses a start date after the end date before sending.
 */
@RunWith(RobolectricTestRunner.class)
public class ElectronContractTest {
    /**
     * Set in setUp and stopped in tearDown, so each test runs against its own server instance.
     */
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before every test; login and the server queries in both tests depend on it.
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        // Stops the same instance setUp started, so no state carries over into the next test.
        stopTradeServer(server);
    }

    /**
     * CashBaoQuirys and ElectronContractQuiry are both read through this id; the cast fails if the
     * view found is not a TableLayoutGroup.
     */
    private static TableLayoutGroup table(Activity screen) {
        return (TableLayoutGroup) screen.findViewById(R.id.entrustable_tableLayout_h);
    }

    /**
     * The wait condition only passes for a dialog that differs from before and has non-null
     * content; with before null, the first dialog with content is accepted.
     */
    private static BaseDialog nextDialog(Activity screen, BaseDialog before) throws Exception {
        // dialogOf is called afresh in each part of the condition, so the dialog must still be the
        // same one when content is checked.
        waitFor(() -> dialogOf(screen) != null && dialogOf(screen) != before && dialogOf(screen).content != null);
        return dialogOf(screen);
    }

    @Test
    public void signedContractShowsInTheStateQuery() throws Exception {
        login();
        ElectronContractMenu menu = Robolectric.buildActivity(ElectronContractMenu.class).setup().get();
        Intent list = clickMenuItem(menu, menu.getString(R.string.ElectronContractMenu_GNDZQYCX));
        final CashBaoQuirys agreements = Robolectric.buildActivity(CashBaoQuirys.class, list).setup().get();
        // The agreement list fills in after its query answers, so the count is only asserted once
        // the wait sees two rows.
        waitFor(() -> table(agreements).getDataModel().size() == 2);
        assertEquals(2, table(agreements).getDataModel().size());
        ListView rows = (ListView) table(agreements).findViewById(R.id.table_list);
        // The clicked view is built from the adapter for position 0, the first agreement, and its
        // confirm dialog is accepted on the next line.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        dialogOf(agreements).getView().findViewById(R.id.confirm).performClick();
        // started returns the intent that the confirm launched, which builds the signing screen
        // below.
        Intent open = started(agreements, CashBaoElectronSign.class);

        CashBaoElectronSign sign = Robolectric.buildActivity(CashBaoElectronSign.class, open).setup().get();
        // The YiJing box is still unticked here, so this first click gives the refusal rather than
        // a signing request.
        sign.findViewById(R.id.YES).performClick();
        BaseDialog refused = nextDialog(sign, null);
        assertEquals("\t\t请仔细阅读并接受相关条款", refused.content);
        ((CheckBox) sign.findViewById(R.id.YiJing)).setChecked(true);
        sign.findViewById(R.id.YES).performClick();
        // Passing refused as before makes the wait skip the refusal dialog and return the reply to
        // the second click.
        assertEquals("电子合同签署成功", nextDialog(sign, refused).content);

        // The same menu instance is reused to open the state query; no second login is needed.
        Intent state = clickMenuItem(menu, menu.getString(R.string.ElectronContractMenu_DZHTZTCX));
        final ElectronContractQuiry contracts = Robolectric.buildActivity(ElectronContractQuiry.class, state).setup().get();
        waitFor(() -> table(contracts).getDataModel().size() == 1);
        assertEquals(1, table(contracts).getDataModel().size());
        // Key "1090" of the first row holds the product code of the contract just signed.
        assertEquals("880001", contracts.getRowData(0).get("1090"));
        // the row's cells show it (the screen sets them as the row's data)
        assertTrue(com.android.dazhihui.TradeTestSupport.texts(table(contracts)).contains("HT880001 880001 稳健收益1号 "));
    }

    @Test
    public void historyRefusesAStartAfterTheEnd() throws Exception {
        login();
        ElectronContractMenu menu = Robolectric.buildActivity(ElectronContractMenu.class).setup().get();
        // The history item opens the same ElectronContractQuiry class as the state query, with a
        // different intent.
        Intent history = clickMenuItem(menu, menu.getString(R.string.ElectronContractMenu_DZHTLSCX));
        ElectronContractQuiry screen = Robolectric.buildActivity(ElectronContractQuiry.class, history).setup().get();
        ((EditText) screen.findViewById(R.id.historysearch_et1)).setText("20991231");
        // The refusal comes before any request is sent, so no server reply is awaited.
        screen.findViewById(R.id.historysearch_button1).performClick();
        // nextDialog with null takes the first dialog that has content, which here is the local
        // refusal.
        assertEquals("　　起始日期,不能比结束日期晚。", nextDialog(screen, null).content);
    }
}
