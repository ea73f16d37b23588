/*
 * Drives one phone-logged-in user's self-stock groups end to end under Robolectric, with a quote
 * server and a market-menu web server started before each test and stopped after it. The single
 * test reads the shared SelfGroupManager instance's group list across all its steps. After each
 * confirm it waits on that list, because the server's answers arrive asynchronously, and then
 * checks what the screens show. The steps must run in order: the rename, the move and the delete
 * all act on the group that the create step adds at index 1.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.started;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.stub.WebServer;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.OptionalStockHomeFragment;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The self-stock groups of a phone-logged-in user, from the market tab's 自选 page: its group name opens
 * the group list; 新建分组 syncs first (the quote stand-in's fixed first group 自选股) and creates 银行股
 * (3003/202); 管理分组 renames it 银行板块 (204); the stock's group screen moves 浦发银行 into it (206), and
 * the page shows it under that group; the manage screen deletes the group (203).
 */
@RunWith(RobolectricTestRunner.class)
public class SelfGroupJobsTest {
    private QuoteServer server;
    private WebServer web;

    @Before
    public void setUp() throws Exception {
        // Both servers start before the test builds any screen; tearDown stops them in the reverse
        // order.
        server = QuoteTestSupport.startQuoteServer();
        web = QuoteTestSupport.startMarketMenu();
        // The login pair stays in the static cache for the whole test; tearDown sets it back to
        // null so later tests do not inherit it.
        AccountCache.userInfo = new String[]{"13800000027", "pw"};
    }

    @After
    public void tearDown() {
        AccountCache.userInfo = null;
        QuoteTestSupport.stopMarketMenu(web);
        server.stop();
    }

    @Test
    public void groupIsCreatedRenamedGivenAStockAndDeleted() throws Exception {
        // Clearing the local list and adding one stock leaves exactly one known stock, SH600000,
        // for the move step.
        SelfSelectedStockManager.getInstance().clearLocalSelfStockVector();
        SelfSelectedStockManager.getInstance().addSelfStock("SH600000", "浦发银行");
        // The variable is final so the waitFor lambdas can read its list while server replies
        // update it.
        final SelfGroupManager groups = SelfGroupManager.InstanceHolder.getInstance();
        // Loading the groups first makes the page open on the first group, which the assertion
        // below checks.
        groups.refreshGroups();

        MainScreen main = QuoteTestSupport.mainScreen();
        OptionalStockHomeFragment page = (OptionalStockHomeFragment) QuoteTestSupport.marketPage(main, "自选");
        assertEquals("自选股", page.selfGroupView.getText().toString());

        // create
        page.selfGroupView.performClick();
        // The dialog's add row and the confirm on the current activity's dialog make main start
        // GroupOperationDialog. Robolectric does not launch it, so the test builds it from the
        // intent that started() returns.
        ShadowDialog.getLatestDialog().findViewById(R.id.llAddGroup).performClick();
        dialogOf(AppContext.getInstance().getCurrentActivity()).getView().findViewById(R.id.confirm).performClick();
        Activity create = Robolectric.buildActivity(GroupOperationDialog.class, started(main, GroupOperationDialog.class))
                .setup().get();
        ((EditText) create.findViewById(R.id.et)).setText("银行股");
        create.findViewById(R.id.btnConfirm).performClick();
        // Creation goes through the server, so the test waits until the list holds two groups: the
        // first group and the new one at index 1.
        waitFor(() -> groups.groups != null && groups.groups.size() == 2);
        assertEquals("银行股", groups.groups.get(1).name);

        // rename
        page.selfGroupView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llGroupManage).performClick();
        SelfGroupManage manage = Robolectric.buildActivity(SelfGroupManage.class, started(main, SelfGroupManage.class))
                .setup().get();
        ViewGroup rows = (ViewGroup) manage.findViewById(R.id.ll);
        // The list holds two groups but the manage screen has only one row, so row 0 is the
        // created group, as the rename below confirms.
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.ivEdit).performClick();
        Activity rename = Robolectric.buildActivity(GroupOperationDialog.class, started(manage, GroupOperationDialog.class))
                .setup().get();
        ((EditText) rename.findViewById(R.id.et)).setText("银行板块");
        rename.findViewById(R.id.btnConfirm).performClick();
        // The test waits on the manager's list first, then checks that the existing manage row now
        // shows the new name.
        waitFor(() -> "银行板块".equals(groups.groups.get(1).name));
        assertEquals("银行板块", ((TextView) rows.getChildAt(0).findViewById(R.id.tvName)).getText().toString());

        // move 浦发银行 from 自选股 into 银行板块
        SelfGroupStockManage.start(main, "SH600000", "浦发银行");
        SelfGroupStockManage move = Robolectric.buildActivity(SelfGroupStockManage.class,
                started(main, SelfGroupStockManage.class)).setup().get();
        // Unchecking row 0 and checking row 1 moves the stock out of 自选股 into 银行板块, as the two
        // asserts after the confirm show.
        ListView choices = (ListView) move.findViewById(R.id.lv);
        ((android.widget.CheckBox) choices.getAdapter().getView(0, null, choices).findViewById(R.id.cb)).setChecked(false);
        ((android.widget.CheckBox) choices.getAdapter().getView(1, null, choices).findViewById(R.id.cb)).setChecked(true);
        move.findViewById(R.id.btnConfirm).performClick();
        // The test waits until the target group holds the stock, then checks that the source group
        // no longer does.
        waitFor(() -> groups.groups.get(1).containsStock("SH600000"));
        assertFalse(groups.groups.get(0).containsStock("SH600000"));
        page.selfGroupView.performClick();
        ListView groupList = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvGroup);
        // Picking row 1 switches the page to the renamed group and reloads its list, hence the
        // wait below.
        groupList.performItemClick(groupList.getAdapter().getView(1, null, groupList), 1, 1);
        assertEquals("银行板块", page.selfGroupView.getText().toString());
        waitFor(() -> page.listView.getAdapter().getCount() > 1
                && ((TextView) page.listView.getAdapter().getView(0, null, page.listView)).getText().toString().startsWith("浦发银行"));
        // A row's text starts with the name, two spaces, then the code.
        assertTrue(((TextView) page.listView.getAdapter().getView(0, null, page.listView)).getText().toString()
                .startsWith("浦发银行  SH600000"));

        // delete
        ((ViewGroup) manage.findViewById(R.id.ll)).getChildAt(0).findViewById(R.id.ivDelete).performClick();
        // The manage screen built in the rename step is reused; its confirm dialog carries out the
        // delete.
        dialogOf(manage).getView().findViewById(R.id.confirm).performClick();
        // Once only one group is left, the first group remains and the manage screen has no rows.
        waitFor(() -> groups.groups.size() == 1);
        assertEquals("自选股", groups.groups.get(0).name);
        assertEquals(0, ((ViewGroup) manage.findViewById(R.id.ll)).getChildCount());
    }
}
