package com.android.dazhihui.ui.delegate.screen.newstock;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.openFromTradeMenu;
import static com.android.dazhihui.TradeTestSupport.started;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.screen.fund.HistoryDateSelecteActivity;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The new-share robot (opened from the trade menu once its risk agreement is signed) against the
 * trade stand-in: the quotas (12556: 1003 / 6138), today's new shares are listed in the dictionary's columns (18012 / 18013); an order for today's
 * new share (18004) is confirmed, listed on the cancel tab
 * (18006) and cancelled there (18008), and 埋单明细 lists it when chosen (its date range's 互换 swaps the dates); an order without a code is refused before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class NewRobotTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    /** The trade menu's 打新机器人: the agreement not yet signed (18016) is shown, signed (18018), and the robot opens. */
    private static NewRobotTabActivity open() throws Exception {
        Intent intent = openFromTradeMenu("打新机器人", NewRobotRiskAgreementActivity.class);
        assertTrue(intent.getStringExtra("content").startsWith("打新机器人在您设定的申购日"));
        NewRobotRiskAgreementActivity agreement = Robolectric.buildActivity(NewRobotRiskAgreementActivity.class, intent).setup().get();
        agreement.findViewById(R.id.btn).performClick();
        intent = started(agreement, NewRobotTabActivity.class);
        NewRobotTabActivity screen = Robolectric.buildActivity(NewRobotTabActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static View page(NewRobotTabActivity screen, Class<?> kind) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + kind.getSimpleName());
    }

    /** Waits for the next dialog after shown and returns its text. */
    private static String nextMessage(final NewRobotTabActivity screen, final BaseDialog shown) throws Exception {
        waitFor(() -> {
            BaseDialog next = dialogOf(screen);
            return next != null && next != shown && next.content != null;
        });
        return dialogOf(screen).content;
    }

    @Test
    public void orderIsListedAndCancelled() throws Exception {
        final NewRobotTabActivity screen = open();
        View entrust = page(screen, NewRobotEntrust.class);
        // Today's new shares (18012) in the columns of the login's dictionary (18013).
        final com.android.dazhihui.ui.widget.TableLayoutGroup shares =
                (com.android.dazhihui.ui.widget.TableLayoutGroup) entrust.findViewById(R.id.ll_table);
        waitFor(() -> shares.getDataModel().size() == 2);
        assertEquals("申购额度： 沪市1000股, 深市500股", com.android.dazhihui.TradeTestSupport.texts((View) entrust.findViewById(R.id.tv_sged).getParent()).trim());
        assertEquals("沪新股", shares.getDataModel().get(0).values[0]);
        assertEquals("732001", shares.getDataModel().get(0).values[1]);
        ((EditText) entrust.findViewById(R.id.et_stockcode)).setText("301001");
        final TextView name = (TextView) entrust.findViewById(R.id.tv_stockname);
        waitFor(() -> name.length() > 0);
        assertEquals("深新股", name.getText().toString());
        ((EditText) entrust.findViewById(R.id.et_count)).setText("500");
        entrust.findViewById(R.id.btn).performClick();
        BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        assertEquals("埋单成功!", nextMessage(screen, confirm));
        dialogOf(screen).getView().findViewById(R.id.confirm).performClick();

        ((ViewPager) screen.findViewById(R.id.tradeTabBase_ViewPage)).setCurrentItem(1);
        final ListView orders = (ListView) page(screen, NewRobotCancel.class).findViewById(R.id.listview);
        waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 1);
        assertEquals(1, orders.getAdapter().getCount());
        orders.getAdapter().getView(0, null, orders).findViewById(R.id.cancel).performClick();
        confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        assertEquals("撤单成功", nextMessage(screen, confirm));
        waitFor(() -> orders.getAdapter().getCount() == 0);
        assertEquals(0, orders.getAdapter().getCount());

        // 埋单明细 (18006) lists it, cancelled, once its tab is chosen, with no tap on 近一周.
        ((ViewPager) screen.findViewById(R.id.tradeTabBase_ViewPage)).setCurrentItem(2);
        final NewStockQueryFragment details = (NewStockQueryFragment) screen.getSupportFragmentManager().getFragments()
                .stream().filter(NewStockQueryFragment.class::isInstance).findFirst().get();
        waitFor(() -> details.getRowData(0) != null);
        assertEquals("301001", details.getRowData(0).get("1036"));

        // Its date button opens the date range, whose 互换 swaps the start and end dates.
        details.getView().findViewById(R.id.img_date).performClick();
        HistoryDateSelecteActivity dates = Robolectric.buildActivity(HistoryDateSelecteActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        EditText start = (EditText) dates.findViewById(R.id.et_startDate), end = (EditText) dates.findViewById(R.id.et_endDate);
        String from = start.getText().toString(), to = end.getText().toString();
        assertTrue(com.android.dazhihui.TradeTestSupport.texts(dates.getWindow().getDecorView()).startsWith("起始时间 " + from + " 结束时间 " + to));
        assertTrue(((android.widget.ImageView) dates.findViewById(R.id.img_change)).getDrawable().getIntrinsicHeight() > 0);
        dates.findViewById(R.id.img_change).performClick();
        assertEquals(to + " " + from, start.getText() + " " + end.getText());
        // a touch on a date opens the date picker at once, the field taking no typing
        start.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        start.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.PopupWindow picker = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker != null && picker.isShowing());
        assertTrue(!start.isFocusable());
    }

    @Test
    public void orderWithoutCodeIsRefused() throws Exception {
        NewRobotTabActivity screen = open();
        page(screen, NewRobotEntrust.class).findViewById(R.id.btn).performClick();
        assertEquals("  申购代码、申购价格、申购数量都必须填写。", dialogOf(screen).content);
    }
}
