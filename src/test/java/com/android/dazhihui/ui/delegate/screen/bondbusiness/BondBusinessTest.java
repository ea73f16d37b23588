/*
 * Exercises the bond business tab screen with Robolectric against the trade server, reaching each
 * trade tab through the BondEntrust fragment whose type argument matches. The main test pledges
 * 100 of 600000, then reads the pledge-out maximum and the repo-borrow maximum, places a borrow,
 * and opens the pledge store query from the more tab. Each of those steps depends on the pledge
 * made before it, so their order matters. The other tests lend 204001 from the more tab's first
 * entry, and check that a pledge with no code is stopped before any dialog.
 */
package com.android.dazhihui.ui.delegate.screen.bondbusiness;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.openFromTradeMenu;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.started;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Bond business, opened from the trade menu's 债券业务, against the trade stand-in: a pledge into the
 * pledge store (12462) on the 质押入库 tab is confirmed with a contract number and shows in the pledge
 * store query (12458) that the 更多 tab opens, 质押出库 takes out at most what was pledged and 债券回购 borrows what it covers;
 * a pledge without a code is refused before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class BondBusinessTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    /** The 质押入库 tab (type 1) of the bond business screen. */
    private static View pledgeInPage(BondBusinessTabActivity screen) {
        return page(screen, 1);
    }

    /** The tab of that type (0 债券回购, 1 质押入库, 2 质押出库) of the bond business screen. */
    private static View page(BondBusinessTabActivity screen, int type) {
        // Scans every fragment the manager holds. A fragment of another class is skipped before
        // getArguments is called, and the first BondEntrust with the asked type wins.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof BondEntrust && f.getArguments().getInt("type") == type) {
                return f.getView();
            }
        }
        throw new AssertionError("no pledge-in page");
    }

    /** The bond business screen as the trade menu's 债券业务 opens it after a trade login. */
    private static BondBusinessTabActivity open() throws Exception {
        // openFromTradeMenu supplies the intent that the trade menu's 债券业务 entry starts. Idling
        // the looper afterwards lets the tab fragments attach before page looks for them.
        BondBusinessTabActivity screen = Robolectric.buildActivity(BondBusinessTabActivity.class,
                openFromTradeMenu("债券业务", BondBusinessTabActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void pledgeShowsInPledgeStoreQuery() throws Exception {
        final BondBusinessTabActivity screen = open();
        View page = pledgeInPage(screen);
        ((EditText) page.findViewById(R.id.et_code)).setText("600000");
        final TextView name = (TextView) page.findViewById(R.id.tv_name);
        // The name arrives only after the typed code is looked up, so the test waits for any text
        // before comparing it.
        waitFor(() -> name.length() > 0);
        assertEquals("浦发银行", name.getText().toString());
        ((EditText) page.findViewById(R.id.et_num)).setText("100");
        page.findViewById(R.id.btn_confirm).performClick();
        // Confirm is the dialog asking to proceed. Its confirm button sends the order, and the
        // wait then ends on the next dialog that has content.
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> {
            BaseDialog shown = dialogOf(screen);
            return shown != null && shown != confirm && shown.content != null;
        });
        assertTrue(dialogOf(screen).content.startsWith("委托请求提交成功。合同号为："));
        // 质押出库 may take out the 100 pledged (12124 1026 39), not the 1000 held
        View out = page(screen, 2);
        ((EditText) out.findViewById(R.id.et_code)).setText("600000");
        final TextView most = (TextView) out.findViewById(R.id.tv_count);
        // \\d+ matches only a plain number, so the wait ends once a loaded count has replaced
        // whatever the field showed before.
        waitFor(() -> most.getText().toString().matches("\\d+"));
        assertEquals("100", most.getText().toString());
        // 债券回购 borrows on 204001 the 1000 yuan units those 100 pledged (about 1020 yuan) cover: 1 (12124 1026 80; 11116 1026 2)
        View borrow = page(screen, 0);
        ((EditText) borrow.findViewById(R.id.et_code)).setText("204001");
        final TextView units = (TextView) borrow.findViewById(R.id.tv_count);
        waitFor(() -> units.getText().toString().matches("\\d+"));
        // One unit, by the comment above: 100 pledged at about 10.20 is about 1020 yuan, which
        // covers one unit of 1000 yuan but not two.
        assertEquals("1", units.getText().toString());
        ((EditText) borrow.findViewById(R.id.et_num)).setText("1");
        borrow.findViewById(R.id.btn_confirm).performClick();
        final BaseDialog asked = dialogOf(screen);
        asked.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> dialogOf(screen) != asked && dialogOf(screen) != null && dialogOf(screen).content != null);
        assertTrue(dialogOf(screen).content.startsWith("委托请求提交成功"));

        // The 更多 tab's 质押库查询.
        ListView more = null;
        // Keeps the last BondBusinessMoreFragment found. If there is none, more stays null and the
        // next line fails with a NullPointerException.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof BondBusinessMoreFragment) {
                more = (ListView) f.getView().findViewById(R.id.FundMenu_ListView);
            }
        }
        assertEquals("质押库查询", more.getAdapter().getItem(1));
        // Position 1 was checked on the adapter just before, so the click goes to 质押库查询 and not to
        // a neighbouring entry.
        more.performItemClick(more.getAdapter().getView(1, null, more), 1, 1);
        Intent query = started(screen, BondBusinessFragmentActivity.class);
        BondBusinessFragmentActivity store = Robolectric.buildActivity(BondBusinessFragmentActivity.class, query).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final BondQueryFragment rows = (BondQueryFragment) store.getSupportFragmentManager().findFragmentById(R.id.tradeBase_content);
        // getRowData(0) stays null until the query's reply has filled the table.
        waitFor(() -> rows.getRowData(0) != null);
        // Row 0 holds the pledged code under key 1036 and the 100 pledged under key 1040.
        assertEquals("600000", rows.getRowData(0).get("1036"));
        assertEquals("100", rows.getRowData(0).get("1040"));
    }

    /** 更多's 质押式逆回购 lends 204001 (12124 1026 81: 100 units of 1000 yuan, 1 day; 11116 1026 3), less than 100 refused. */
    @Test
    public void pledgeReverseRepoLends() throws Exception {
        BondBusinessTabActivity screen = open();
        // The same search in stream form, taking the first BondBusinessMoreFragment. get() throws
        // if there is none.
        ListView more = (ListView) screen.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BondBusinessMoreFragment)
                .findFirst().get().getView().findViewById(R.id.FundMenu_ListView);
        // Entry 0 of the more list, which by the method comment is 质押式逆回购.
        more.performItemClick(more.getAdapter().getView(0, null, more), 0, 0);
        final BondBusinessFragmentActivity lend = Robolectric.buildActivity(BondBusinessFragmentActivity.class, started(screen, BondBusinessFragmentActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View page = ((Fragment) lend.getSupportFragmentManager().findFragmentById(R.id.tradeBase_content)).getView();
        ((EditText) page.findViewById(R.id.et_code)).setText("204001");
        final TextView most = (TextView) page.findViewById(R.id.tv_count);
        waitFor(() -> most.getText().toString().matches("\\d+"));
        // its name, the latest rate as the price, 100 units of 1000 yuan, 1 day
        String form = com.android.dazhihui.TradeTestSupport.texts(page);
        // Any three-decimal rate is accepted, since the price is the latest rate. The code, the
        // name, the maximum of 100 and the one day are fixed.
        assertTrue(form, form.matches(".*204001 GC001 融券价格 \\d\\.\\d{3} 最大可融 100 占用天数 1 .*"));
        // 10 is below the 100-unit minimum and must come back as 借出数量或年化收益率无效, while 100 must be
        // accepted.
        for (String units : new String[] {"10", "100"}) {
            ((EditText) page.findViewById(R.id.et_num)).setText(units);
            page.findViewById(R.id.btn_confirm).performClick();
            final BaseDialog confirm = dialogOf(lend);
            confirm.getView().findViewById(R.id.confirm).performClick();
            waitFor(() -> dialogOf(lend) != confirm && dialogOf(lend) != null && dialogOf(lend).content != null);
            assertTrue(dialogOf(lend).content, dialogOf(lend).content.startsWith(units.equals("10") ? "借出数量或年化收益率无效" : "委托请求提交成功"));
            // After each answer the dialog is dismissed and the code retyped, so the form reloads
            // its maximum before the next amount is tried.
            dialogOf(lend).dismiss();
            ((EditText) page.findViewById(R.id.et_code)).setText("204001");
            waitFor(() -> most.getText().toString().matches("\\d+"));
        }
    }

    @Test
    public void pledgeWithoutCodeIsRefused() throws Exception {
        BondBusinessTabActivity screen = open();
        // Nothing has been typed. The refusal comes as a toast, and no dialog opens, so the
        // confirm step is never reached.
        pledgeInPage(screen).findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入证券代码。", ShadowToast.getTextOfLatestToast());
        assertNull(dialogOf(screen));
    }
}
