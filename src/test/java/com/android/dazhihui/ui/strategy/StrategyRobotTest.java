package com.android.dazhihui.ui.strategy;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.started;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.StrategyServer;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.strategy.model.StrategyDetail;
import com.android.dazhihui.ui.strategy.protocol.StrategyProtocolScreen;
import com.android.dazhihui.ui.strategy.robot.NewRobotMain;
import com.android.dazhihui.ui.strategy.robot.StrategyPayBillFragment;
import com.android.dazhihui.ui.strategy.robot.StrategyQueryFragment;
import com.android.dazhihui.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/**
 * The strategy robot against its stand-in (StrategyServer, which AppConfig.setStrategyBaseUrl points
 * HttpsClient at): the agreement screen as the trade menu's 策略交易 opens it (not signed yet), signed,
 * opens the new-share robot (one strategy); an appointment set for a week lists the new shares it
 * covers, its detail tab today's share triggered, and it is shown on reopening; cancelled, it is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class StrategyRobotTest {
    private TradeServer trade;
    private StrategyServer strategy;

    @Before
    public void setUp() throws Exception {
        trade = startTradeServer();
        strategy = StrategyServer.start(0);
        AppConfig.setStrategyBaseUrl(strategy.url());
    }

    @After
    public void tearDown() throws Exception {
        AppConfig.setStrategyBaseUrl(null);
        strategy.stop();
        stopTradeServer(trade);
    }

    /** Logged in, the agreement screen as the trade menu's 策略交易 opens it, signed: the robot screen it opens. */
    private static Intent signAgreement() throws Exception {
        login();
        Bundle extras = new Bundle();
        extras.putString("url", "about:blank");
        extras.putInt("id_Mark", 1);
        StrategyProtocolScreen protocol = Robolectric.buildActivity(StrategyProtocolScreen.class,
                new Intent().putExtras(extras)).setup().get();
        protocol.findViewById(R.id.sel_rl).performClick();
        protocol.findViewById(R.id.send_btn).performClick();
        return started(protocol, NewRobotMain.class);
    }

    @Test
    public void appointmentListedThenCancelled() throws Exception {
        Intent robotIntent = signAgreement();
        assertEquals("打新机器人", robotIntent.getStringExtra("name_Mark"));

        NewRobotMain robot = Robolectric.buildActivity(NewRobotMain.class, robotIntent).setup().get();
        final StrategyPayBillFragment bill = fragment(robot, StrategyPayBillFragment.class);
        final View root = bill.getView();
        // no appointment yet: the set-up row asks for a time frame
        waitFor(() -> "请选择时间段".equals(((TextView) root.findViewById(R.id.show_time_tv)).getText().toString()));
        assertEquals(View.VISIBLE, root.findViewById(R.id.set_order_ll).getVisibility());

        // the time frame and "一周" as the two pickers set them
        ((TextView) root.findViewById(R.id.show_time_tv)).setText("9:30-9:35");
        ((TextView) root.findViewById(R.id.show_validity_tv)).setText("一周");
        setField(bill, "validity", "一周");
        setField(bill, "endDate", LocalDate.now().plusDays(7).toString());
        root.findViewById(R.id.set_order_btn).performClick();
        dialogOf(robot).getView().findViewById(R.id.confirm).performClick();
        final ListView shares = (ListView) root.findViewById(R.id.stock_listview);
        waitFor(() -> shares.getAdapter().getCount() > 0);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // the new shares issued within the week (today and in 3 days), not the one in 10 days
        assertEquals(2, shares.getAdapter().getCount());
        assertEquals("沪新材料", ((StrategyDetail) shares.getAdapter().getItem(0)).title);
        assertEquals("深创科技", ((StrategyDetail) shares.getAdapter().getItem(1)).title);

        // the detail tab: today's share subscribed under the appointment
        StrategyQueryFragment detail = fragment(robot, StrategyQueryFragment.class);
        detail.getView().findViewById(R.id.week).performClick();
        final ListView records = (ListView) detail.getView().findViewById(R.id.listview);
        waitFor(() -> records.getAdapter().getCount() > 0);
        assertEquals(1, records.getAdapter().getCount());
        View row = records.getAdapter().getView(0, null, records);
        assertEquals("触发成功", ((TextView) row.findViewById(R.id.state_tv)).getText().toString());
        assertTrue(com.android.dazhihui.TradeTestSupport.texts(row).contains("申购时间段 9:30-9:35 发行价 12.50 "));

        // reopened, the robot shows the appointment set
        NewRobotMain again = Robolectric.buildActivity(NewRobotMain.class, robotIntent).setup().get();
        final View root2 = fragment(again, StrategyPayBillFragment.class).getView();
        // its answers in: the appointment, then the shares it covers (a later answer would show the appointment again after the cancel)
        final ListView shares2 = (ListView) root2.findViewById(R.id.stock_listview);
        waitFor(() -> shares2.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, root2.findViewById(R.id.set_order_rl).getVisibility());
        assertEquals("9:30-9:35", ((TextView) root2.findViewById(R.id.show_time_tv)).getText().toString());
        // ... its time frame and validity shown beside 修改预约, their pickers at hand
        assertTrue(root2.findViewById(R.id.show_time_tv).isShown() && root2.findViewById(R.id.sel_validity_iv).isShown());

        // cancelled: the set-up row is back, and a new robot screen finds no appointment
        root2.findViewById(R.id.cancel_order_btn).performClick();
        dialogOf(again).getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> root2.findViewById(R.id.set_order_rl).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, root2.findViewById(R.id.set_order_ll).getVisibility());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        NewRobotMain third = Robolectric.buildActivity(NewRobotMain.class, robotIntent).setup().get();
        final View root3 = fragment(third, StrategyPayBillFragment.class).getView();
        waitFor(() -> "请选择时间段".equals(((TextView) root3.findViewById(R.id.show_time_tv)).getText().toString()));
        assertEquals(View.VISIBLE, root3.findViewById(R.id.set_order_ll).getVisibility());
        assertTrue(root3.findViewById(R.id.set_order_rl).getVisibility() != View.VISIBLE);
    }

    /** The detail tab: after a range picked from its calendar, 近一月 shows that month again. */
    @Test
    public void presetRangeAfterPickedRange() throws Exception {
        NewRobotMain robot = Robolectric.buildActivity(NewRobotMain.class, signAgreement()).setup().get();
        View detail = fragment(robot, StrategyQueryFragment.class).getView();
        TextView range = (TextView) detail.findViewById(R.id.date_show_tv);
        detail.findViewById(R.id.one_month).performClick();
        String month = range.getText().toString();
        detail.findViewById(R.id.img_date).performClick();
        Intent picker = started(robot, com.android.dazhihui.ui.delegate.screen.fund.HistoryDateSelecteActivity.class);
        org.robolectric.Shadows.shadowOf(robot).receiveResult(picker, 1, new Intent()
                .putExtra("startdate", LocalDate.now().minusDays(2).toString()).putExtra("enddate", LocalDate.now().toString()));
        assertTrue(range.getText().toString().contains("——"));
        assertTrue(!month.equals(range.getText().toString()));
        detail.findViewById(R.id.one_month).performClick();
        assertEquals(month, range.getText().toString());
    }

    private static <T extends Fragment> T fragment(NewRobotMain screen, Class<T> kind) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                return kind.cast(f);
            }
        }
        throw new AssertionError("no " + kind.getSimpleName());
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
