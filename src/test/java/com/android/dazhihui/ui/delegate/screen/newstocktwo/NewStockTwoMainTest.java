package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.domain.NewStockData;
import com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.ConBondEntrustOneKey;
import com.android.dazhihui.ui.model.StockBatchEntrust;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The new-share screen of the trade menu (function 80008, NewStockTwoMainActivity) against the trade
 * stand-in: the one-key tab lists today's new shares (12924) with the amounts that may be subscribed,
 * the subscription of the checked ones (18400) is confirmed row by row, a second send of one of them is refused by
 * the server, and they show in the winning query tab (18416); with nothing checked nothing is sent. The convertible bond tab lists today's bond
 * (12924 with 1026 2) and subscribes it the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class NewStockTwoMainTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    /** The screen as the trade menu opens it, on the tab of type. */
    private static NewStockTwoMainActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewStockTwoMainActivity.class).putExtra("type", type);
        NewStockTwoMainActivity screen = Robolectric.buildActivity(NewStockTwoMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(NewStockTwoMainActivity screen, Class<T> kind) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no page " + kind.getSimpleName());
    }

    /** The one-key tab once today's new shares are listed. */
    private static OneKeyStock oneKeyPage(NewStockTwoMainActivity screen) throws Exception {
        OneKeyStock page = page(screen, OneKeyStock.class);
        final ListView list = (ListView) page.getView().findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());
        return page;
    }

    private static boolean anyChecked(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((StockBatchEntrust) list.getAdapter().getItem(i)).ischecked()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void oneKeySubscriptionShowsInWinningQuery() throws Exception {
        login();
        final NewStockTwoMainActivity screen = open(0);
        OneKeyStock page = oneKeyPage(screen);
        // The quotas (12556) by account kind: 3 Shanghai (1000 shares for the 600000 held), 2 Shenzhen.
        final TextView shanghai = (TextView) page.getView().findViewById(R.id.shStockValue);
        waitFor(() -> shanghai.getText().toString().equals("1000股"));
        assertEquals("1000股", shanghai.getText().toString());
        String first = send(screen, page);
        assertTrue(first, first.contains("沪新股(732001) 申购成功") && first.contains("深新股(301001) 申购成功"));
        // headed by the quotas, said once
        assertTrue(first, first.startsWith("您当前申购额度为：沪市1000股, 深市500股"));
        // A second send, of the Shanghai share checked again after the result: one subscription a share.
        ListView shares = (ListView) page.getView().findViewById(R.id.listview);
        shares.getAdapter().getView(0, null, shares).findViewById(R.id.checkItem).performClick();
        assertTrue(send(screen, page).contains("沪新股(732001) 申购失败"));

        ZqQueryFragment winnings = page(open(2), ZqQueryFragment.class);
        final ListView list = (ListView) winnings.getView().findViewById(R.id.zqList);
        waitFor(() -> list.getAdapter().getCount() > 0);
        boolean found = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            found |= "301001".equals(((NewStockData) list.getAdapter().getItem(i)).getStockCode());
        }
        assertTrue(found);
        assertEquals("今日无中签新股，不需要预留可用资金",
                ((TextView) winnings.getView().findViewById(R.id.zqTip)).getText().toString());
    }

    /** Sends the checked shares, confirms them and closes the result (好的); the result's text. */
    private static String send(final NewStockTwoMainActivity screen, OneKeyStock page) throws Exception {
        page.getView().findViewById(R.id.sendEntrust).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> {
            BaseDialog shown = dialogOf(screen);
            return shown != null && shown != confirm && shown.spannableContent != null;
        });
        BaseDialog result = dialogOf(screen);
        result.getView().findViewById(R.id.confirm).performClick();
        return result.spannableContent.toString();
    }

    @Test
    public void convertibleBondSubscriptionIsTaken() throws Exception {
        login();
        final NewStockTwoMainActivity screen = open(1);
        View bonds = page(screen, ConBondEntrustOneKey.class).getView();
        // Today's convertible bond (12924 with 1026 2) is listed and checked.
        final ListView list = (ListView) bonds.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
        // its unit (22028's 6203) beside the amount that may be subscribed
        assertEquals("张", ((android.widget.TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.quantity)).getText().toString());
        BaseDialog before = dialogOf(screen);
        bonds.findViewById(R.id.btn_confirm).performClick();
        final BaseDialog confirm = dialogOf(screen);
        assertTrue(confirm != before);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> {
            BaseDialog shown = dialogOf(screen);
            return shown != null && shown != confirm && shown.spannableContent != null;
        });
        assertTrue(dialogOf(screen).spannableContent.toString().contains("沪转债(733001) 申购成功"));
    }

    @Test
    public void nothingCheckedIsNotSent() throws Exception {
        login();
        NewStockTwoMainActivity screen = open(0);
        OneKeyStock page = oneKeyPage(screen);
        // The select-all row's box (all_iv) is a picture, ticked with every share checked as listed.
        android.widget.ImageView box = (android.widget.ImageView) page.getView().findViewById(R.id.all_iv);
        assertEquals(R.drawable.check_select, shadowOf(box.getDrawable()).getCreatedFromResId());
        assertTrue(box.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        // The select-all row toggles: tapped until no row is checked.
        ListView list = (ListView) page.getView().findViewById(R.id.listview);
        for (int tap = 0; tap < 2 && anyChecked(list); tap++) {
            page.getView().findViewById(R.id.all_rl).performClick();
        }
        assertFalse(anyChecked(list));
        // and its box, untapped, is the empty one
        assertEquals(R.drawable.check_unselect, shadowOf(box.getDrawable()).getCreatedFromResId());
        // A message another tab showed on opening may stand; no confirmation comes after it.
        BaseDialog before = dialogOf(screen);
        page.getView().findViewById(R.id.sendEntrust).performClick();
        assertSame(before, dialogOf(screen));
    }
}
