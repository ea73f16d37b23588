/*
 * Walks the HK connect company action flow end to end against a local trade server. It opens the
 * main screen, checks its capital view, and uses its menu item to open the company action menu.
 * From there it follows the declare entry to the action list, picks a choice and declares it in
 * the new form. It then reads the declaration back from the results query, and finally withdraws
 * it from the cancel query and checks that the table empties. The menu activity is kept alive for
 * the whole test, so each later step starts from its image entries. Static items17 and items21 on
 * the trade menu are cleared after each test.
 */
package com.android.dazhihui.ui.delegate.screen.ggtnew;

import static com.android.dazhihui.TradeTestSupport.clickGroupMenuItem;
import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.texts;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.screen.ggt.BehaviorInfo;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtQueryFragment;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtQuiryActivity;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.delegate.view.GgtCapitalView;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Hashtable;

/**
 * HK connect company actions against the trade stand-in: after a trade login the HK connect main
 * screen shows its capital (12666) and its company action item opens its menu, whose declare entry
 * opens the action list with the HK shareholder account; a declaration of an action picked in that list (12772)
 * is accepted with an order number and shows in the menu's declaration results (12776).
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyDeclareMenuTest {
    /**
     * Started in setUp and stopped in tearDown, so each test gets a fresh server.
     */
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
        // Both fields are static and would carry one test's menu items into the next.
        GgtTradeMenu.items17 = null;
        GgtTradeMenu.items21 = null;
    }

    @Test
    public void declarationShowsInTheResults() throws Exception {
        login();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GgtTradeMain.class).putExtra("sh_sz_type", 0);
        GgtTradeMain main = Robolectric.buildActivity(GgtTradeMain.class, open).setup().get();
        final GgtCapitalView capital = (GgtCapitalView) main.findViewById(R.id.capitalView);
        // The capital view starts without a number and is filled only once the capital reply
        // arrives, so the test waits for digits and dots before checking all four labels.
        waitFor(() -> capital.availableText.getText().toString().matches("[0-9.]+"));
        assertTrue(capital.availableText.getText().toString().matches("[0-9.]+"));
        // texts joins the view's texts with a space after each, which is why the pattern ends in a
        // space; the joined text also serves as the failure message.
        assertTrue(texts(capital), texts(capital).matches("证券市值 \\S+ 浮动盈亏 \\S+ 可用资金 \\S+ "));
        // clickGroupMenuItem returns the intent of the activity the clicked item started, which
        // the next line checks.
        Intent next = clickGroupMenuItem(main, main.getString(R.string.SH_AND_HK_BEHAVIOR_DECLARE_NEW));
        assertEquals(CompanyDeclareMenu.class.getName(), next.getComponent().getClassName());
        CompanyDeclareMenu menu = Robolectric.buildActivity(CompanyDeclareMenu.class, next).setup().get();
        // its three image entries say what they open
        assertTrue(texts(menu.getWindow().getDecorView()).contains("公司行为申报 公司行为申报结果 公司行为撤单"));

        menu.findViewById(R.id.iv_behaviour_declare).performClick();
        Intent info = shadowOf(menu).getNextStartedActivity();
        assertEquals(BehaviorInfo.class.getName(), info.getComponent().getClassName());
        // AccountType 17 picks the HK shareholder account for the action list.
        assertEquals("17", info.getStringExtra("AccountType"));

        // that list starts on 派息 (12818: 00700's two dividend choices); a choice's 申报 opens the new declaration form with it
        BehaviorInfo list = Robolectric.buildActivity(BehaviorInfo.class, info).setup().get();
        // The refresh list wraps a plain ListView, and only the inner list gives rows and an
        // adapter.
        ListView rows = ((DzhRefreshListView) list.findViewById(R.id.cardlist_listview)).getRefreshableView();
        // row 0 is the pull list's header
        waitFor(() -> rows.getCount() == 3);
        assertEquals(3, rows.getCount());
        assertTrue(((RadioButton) list.findViewById(R.id.behavior_bt1)).isChecked());
        // Row 1 is built straight from the adapter without layout, so its size is judged by the
        // drawable's intrinsic width rather than the view's width.
        android.widget.ImageView pick = (android.widget.ImageView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.img_action);
        assertTrue(pick.getDrawable().getIntrinsicWidth() > 0); // its 申报 button has a size to tap
        pick.performClick();
        Intent form = shadowOf(list).getNextStartedActivity();
        assertEquals(BehaviorDeclareNew.class.getName(), form.getComponent().getClassName());
        final BehaviorDeclareNew screen = Robolectric.buildActivity(BehaviorDeclareNew.class, form).setup().get();
        // The form arrives with the picked choice's action code already filled.
        assertEquals("700001", ((EditText) screen.findViewById(R.id.et_behavior_code)).getText().toString());
        assertEquals("申报数量:  ", texts((android.view.View) screen.findViewById(R.id.behavior_declareNum).getParent()));
        ((EditText) screen.findViewById(R.id.behavior_declareNum)).setText("100");
        screen.findViewById(R.id.behavior_ok).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> {
            BaseDialog shown = dialogOf(screen);
            return shown != null && shown != confirm && shown.content != null;
        });
        // Only the result dialog, a different dialog from the confirm one, has the accepted-order
        // text.
        assertTrue(dialogOf(screen).content.startsWith("委托成功，委托编号："));

        menu.findViewById(R.id.iv_behaviour_declare_info).performClick();
        Intent results = shadowOf(menu).getNextStartedActivity();
        // id_Mark tells GgtQuiryActivity which query to run, here the declaration results.
        assertEquals(12776, results.getIntExtra("id_Mark", 0));
        final GgtQuiryActivity query = Robolectric.buildActivity(GgtQuiryActivity.class, results).setup().get();
        // A one-element array lets the lambda store the row, since a lambda may only capture
        // effectively final locals.
        final Hashtable<?, ?>[] row = new Hashtable<?, ?>[1];
        waitFor(() -> {
            // The results fragment is found by type among all attached fragments, because its tag
            // or id is not used here.
            for (Fragment f : query.getSupportFragmentManager().getFragments()) {
                if (f instanceof GgtQueryFragment) {
                    row[0] = ((GgtQueryFragment) f).getRowData(0);
                }
            }
            return row[0] != null;
        });
        // Key 1036 holds the stock code and 6036 the quantity that was declared.
        assertEquals("00700", row[0].get("1036"));
        assertEquals("100", row[0].get("6036"));
        // the columns are named as the declaration fills them (6034 action code, 1738 business, 6036 quantity)
        assertTrue(com.android.dazhihui.TradeTestSupport.texts(query.getWindow().getDecorView()).contains("公司行为代码 业务类型 申报数量"));

        // 公司行为撤单 (id_Mark 6) lists it; a tap and 确定 withdraw it (12772 6035 1), so the results list it no more
        menu.findViewById(R.id.iv_behaviour_declare_cancel).performClick();
        final GgtQuiryActivity cancel = Robolectric.buildActivity(GgtQuiryActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // The cancel screen's first fragment is taken to be its query page, and the cast fails
        // otherwise.
        final GgtQueryFragment page = (GgtQueryFragment) cancel.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> page.getRowData(0) != null);
        // onRowClick is called directly for row 0 with one header and its field key, as a tap on
        // that row would do.
        page.onRowClick(null, 0, new String[] {"申报编号"}, new String[] {"1042"});
        dialogOf(cancel).getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> dialogOf(cancel) != null && "撤单成功".equals(dialogOf(cancel).content));
        assertEquals("撤单成功", dialogOf(cancel).content);
        // After the withdrawal the page reloads, and an empty data model means the declaration is
        // no longer listed.
        waitFor(() -> page.tableLayout.getDataModel().isEmpty());
        assertEquals(0, page.tableLayout.getDataModel().size());
    }
}
