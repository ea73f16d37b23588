/*
 * Checks fund order screens under Robolectric, from the purchase form opened through the fund menu
 * to the LOF, REITs and conversion pages. The tests that need the server start it themselves and
 * stop it in a finally block; the refusal tests run without a server or a login, because their
 * forms refuse an empty order before sending. The purchase and picker tests build follow-up
 * screens from the intents their screens start, and the picker's result is fed back into the form
 * by hand. page idles the main looper and returns the first fragment of a class that has a view.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import static com.android.dazhihui.TradeTestSupport.clickMenuItem;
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
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * Fund orders from the fund menus: a purchase looks the fund up at the trade stand-in (11916), is
 * accepted (11900) and shows in the order query (11908); the form's product picker, whose 筛选 shows its group 状态选择 and takes a tap on 申购, hands a fund back to it;
 * purchase, conversion, LOF and REITs orders without a fund code are refused before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class FundEntrustTest {

    /**
     * Opens the purchase form through the HZ_JJSG menu item; it needs no login, so the refusal
     * test uses it too.
     */
    private static FundEntrust openPurchase() {
        FundMenu menu = Robolectric.buildActivity(FundMenu.class).setup().get();
        Intent open = clickMenuItem(menu, menu.getString(R.string.HZ_JJSG));
        return Robolectric.buildActivity(FundEntrust.class, open).setup().get();
    }

    @Test
    public void purchaseShowsInOrderQuery() throws Exception {
        // Started inside the test with stopTradeServer in finally, so the server is stopped even
        // when an assertion fails.
        TradeServer server = startTradeServer();
        try {
            login();
            final FundEntrust screen = openPurchase();
            final TextView name = (TextView) screen.findViewById(R.id.fe_tx4);
            ((EditText) screen.findViewById(R.id.fe_tx1)).setText("000001");
            // The fund name appears only after the code lookup returns; the lookup also fills
            // tv_value with 1.2000.
            waitFor(() -> name.length() > 0);
            assertEquals("示例成长基金", name.getText().toString());
            assertEquals("1.2000", ((TextView) screen.findViewById(R.id.tv_value)).getText().toString());
            ((EditText) screen.findViewById(R.id.fe_tx2)).setText("600");
            screen.findViewById(R.id.fe_btn).performClick();
            // The dialog opened by fe_btn is captured so the wait can tell the reply apart from
            // it.
            final BaseDialog confirm = dialogOf(screen);
            confirm.getView().findViewById(R.id.confirm).performClick();
            waitFor(() -> {
                BaseDialog shown = dialogOf(screen);
                return shown != null && shown != confirm && shown.content != null;
            });
            assertTrue(dialogOf(screen).content.startsWith("委托请求提交成功。合同号为："));

            // A fresh FundMenu opens the order query; the purchase screen is left as it is.
            FundMenu menu = Robolectric.buildActivity(FundMenu.class).setup().get();
            Intent query = clickMenuItem(menu, menu.getString(R.string.HZ_WTCX));
            FundFragmentActivity orders = Robolectric.buildActivity(FundFragmentActivity.class, query).setup().get();
            final FundTableFragment list = (FundTableFragment) page(orders, FundTableFragment.class);
            // The table appears only after the order query answers; one row means exactly the one
            // order placed above.
            waitFor(() -> list.tableLayout != null && list.tableLayout.getDataModel().size() == 1);
            assertEquals(1, list.tableLayout.getDataModel().size());
        } finally {
            stopTradeServer(server);
        }
    }

    @Test
    public void productPickerFillsTheFund() throws Exception {
        TradeServer server = startTradeServer();
        try {
            login();
            final FundEntrust screen = openPurchase();
            // The picker is started for a result; its intent is kept as pick so the result can be
            // delivered for it later.
            screen.findViewById(R.id.img_goto_product).performClick();
            Intent pick = Shadows.shadowOf(screen).getNextStartedActivity();
            com.android.dazhihui.ui.delegate.screen.fundnew.FundProductInfoActivity products = Robolectric.buildActivity(
                    com.android.dazhihui.ui.delegate.screen.fundnew.FundProductInfoActivity.class, pick).setup().get();
            // DzhRefreshListView wraps the ListView; the header and footer rows it adds are left
            // out of the count below.
            final android.widget.ListView list = ((com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView)
                    products.findViewById(R.id.listView)).getRefreshableView();
            // The picker asks for its filter (22034), then for the funds on sale (11916); 立即购买 hands the fund back.
            waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 4);
            // 筛选 shows the filter's group by its title; a tap on 申购 chooses it (the group's row, drawn again, ticks it).
            products.findViewById(R.id.head_right_text).performClick();
            // The filter's groups are laid out by the idle on the next line, and getChildAt reads
            // only laid-out rows.
            android.widget.ListView groups = (android.widget.ListView) products.findViewById(R.id.selection_list);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertEquals("状态选择", ((TextView) groups.getChildAt(0).findViewById(R.id.attr_list_name)).getText().toString());
            // Child 1 of the first group's grid is the option tapped here, 申购.
            android.view.View option = ((android.view.ViewGroup) groups.getChildAt(0).findViewById(R.id.attr_list_grid)).getChildAt(1);
            // The option's centre in its parent's coordinates, since the touch events are
            // dispatched to the parent grid.
            float x = option.getLeft() + option.getWidth() / 2f, y = option.getTop() + option.getHeight() / 2f;
            ((android.view.View) option.getParent()).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            ((android.view.View) option.getParent()).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
            // Idling for a second runs delayed handlers, so the tap has been handled before the
            // state is read.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            // The row is drawn again through the adapter, so the check reads the adapter's state
            // rather than the old child view.
            android.view.View row = groups.getAdapter().getView(0, null, groups);
            android.widget.ListAdapter options = ((android.widget.GridView) row.findViewById(R.id.attr_list_grid)).getAdapter();
            assertTrue(((android.widget.CheckBox) options.getView(1, null, null).findViewById(R.id.attr_name)).isChecked());
            // Header count plus 1 is the second fund in the list, whose 立即购买 returns 110022.
            list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).findViewById(R.id.btn_buy_now).performClick();
            // Robolectric does not deliver results between activities, so the picker's result code
            // and intent are passed to the form by hand.
            Shadows.shadowOf(screen).receiveResult(pick, Shadows.shadowOf(products).getResultCode(), Shadows.shadowOf(products).getResultIntent());
            final TextView name = (TextView) screen.findViewById(R.id.fe_tx4);
            // The returned code starts a new lookup, and the name is read only once it is filled.
            waitFor(() -> name.length() > 0);
            assertEquals("110022", ((EditText) screen.findViewById(R.id.fe_tx1)).getText().toString());
            assertEquals("示例消费基金", name.getText().toString());
        } finally {
            stopTradeServer(server);
        }
    }

    @Test
    public void purchaseWithoutCodeIsRefused() {
        // No server and no login: the form refuses locally and reports through a toast.
        openPurchase().findViewById(R.id.fe_btn).performClick();
        assertEquals("　　基金代码和申购金额都必须填写。", ShadowToast.getTextOfLatestToast());
    }

    /** The first fragment of the given class that the tab screen shows. */
    private static Fragment page(FragmentActivity screen, Class<?> kind) {
        // Idling lets pending fragment transactions commit before the list is scanned.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Fragments without a view are skipped, so a page that is not yet created is never
            // returned.
            if (kind.isInstance(f) && f.getView() != null) {
                return f;
            }
        }
        // Fails the test, naming the class, when no such page has a view.
        throw new AssertionError("no page " + kind.getSimpleName());
    }

    @Test
    public void conversionWithoutCodeIsRefused() {
        FundMenu menu = Robolectric.buildActivity(FundMenu.class).setup().get();
        Intent open = clickMenuItem(menu, menu.getString(R.string.HZ_JJZH));
        // The conversion item opens FundFragmentActivity with mark_type 6; the assert fails early
        // if the menu maps it differently.
        assertEquals(6, open.getIntExtra("mark_type", -1));
        FundFragmentActivity screen = Robolectric.buildActivity(FundFragmentActivity.class, open).setup().get();
        // Idle so the conversion fragment's fe_btn exists before it is clicked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.fe_btn).performClick();
        // Unlike the purchase form, this refusal is a dialog, not a toast.
        assertEquals("　　转出基金代码必须填写。", dialogOf(screen).content);
    }

    @Test
    public void lofPurchaseWithoutCodeIsRefused() {
        LOFFundMenu menu = Robolectric.buildActivity(LOFFundMenu.class).setup().get();
        // The LOF page's if_btn with an empty code is refused at once.
        page(menu, LOFFundEntrust.class).getView().findViewById(R.id.if_btn).performClick();
        assertEquals("请输入完整代码", dialogOf(menu).content);
    }

    /** LOF基金's 更多 lists 基金分拆 and 基金合并 once each; 基金分拆 opens the split form (mark_type 35), which refuses an empty order. */
    @Test
    public void lofMoreListsSplitAndMergeOnce() {
        LOFFundMenu menu = Robolectric.buildActivity(LOFFundMenu.class).setup().get();
        java.util.ArrayList<android.view.View> tabs = new java.util.ArrayList<>();
        // Matches any view whose text contains 更多; get(0) throws if the tab bar has none.
        menu.findViewById(R.id.magic_indicator).findViewsWithText(tabs, "更多", android.view.View.FIND_VIEWS_WITH_TEXT);
        tabs.get(0).performClick();
        android.widget.ListView more = (android.widget.ListView) page(menu, com.android.dazhihui.ui.delegate.screen.FundMoreFragment.class)
                .getView().findViewById(R.id.FundMenu_ListView);
        // Exactly two rows, so a repeated 基金分拆 or 基金合并 entry fails here.
        assertEquals(2, more.getAdapter().getCount());
        assertEquals("基金分拆 基金合并 ", com.android.dazhihui.TradeTestSupport.texts(more.getAdapter().getView(0, null, more))
                + com.android.dazhihui.TradeTestSupport.texts(more.getAdapter().getView(1, null, more)));
        more.getOnItemClickListener().onItemClick(more, more.getAdapter().getView(0, null, more), 0, 0);
        // The split form is started as a new activity; its intent is checked and then built.
        Intent split = Shadows.shadowOf(menu).getNextStartedActivity();
        assertEquals(35, split.getIntExtra("mark_type", -1));
        FundFragmentActivity form = Robolectric.buildActivity(FundFragmentActivity.class, split).setup().get();
        // Idle so the split fragment and its if_btn exist before the click.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.if_btn).performClick();
        assertEquals("　　基金代码和拆分份额都必须填写。", dialogOf(form).content);
    }

    @Test
    public void reitsSubscriptionWithoutCodeIsRefused() {
        ReitsFundMenu menu = Robolectric.buildActivity(ReitsFundMenu.class).setup().get();
        page(menu, ReitsFundEntrust.class).getView().findViewById(R.id.btn).performClick();
        // Only the prefix is compared; the rest of the message is not fixed by this test.
        assertTrue(dialogOf(menu).content.startsWith("　　基金代码、基金价格跟"));
    }
}
