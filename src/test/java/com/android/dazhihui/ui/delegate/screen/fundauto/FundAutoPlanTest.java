/*
 * Drives the auto-investment screens under Robolectric against a trade server that is started
 * before each test and stopped after it. Each test logs in, builds the screens from the Intents
 * that earlier screens recorded, and presses their buttons. It then checks results by reopening a
 * plan list through plans(type), where 0 lists running plans and 1 lists stopped ones.
 * openFromFundMenu reaches the tabbed plan screen through the fund menu, and pickDate works the
 * popup date picker's year wheel with synthetic touches.
 */
package com.android.dazhihui.ui.delegate.screen.fundauto;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.screen.fund.FundTableFragment;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Auto-investment plans against the trade stand-in: a new plan (12082) shows among the running plans;
 * the running plan of account 10001 (12086) opens
 * its detail (its amount, the money its past periods invested, its cycle and end, each period a record that opens its
 * 记录详情 with its confirmation (22162), 修改 and 终止 below), where stopping it
 * (12084) is accepted; the plan then shows among the stopped plans. The fund menu's
 * 基金定投 stops the plan from its row's icon, after a dialog that lists the plan, which 历史定投 then lists, and its
 * 新增定投 adds one from the dates its pickers show.
 */
@RunWith(RobolectricTestRunner.class)
public class FundAutoPlanTest {
    /**
     * A fresh server per test, so a plan added or stopped in one test does not appear in another.
     */
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    private static String text(android.app.Activity screen, int id) {
        // Reads the text of a TextView looked up by id, so multi-field checks can join several
        // views into one string.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static FundAutoInvestmentActivity plans(int type) throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FundAutoInvestmentActivity.class).putExtra("type", type);
        final FundAutoInvestmentActivity list = Robolectric.buildActivity(FundAutoInvestmentActivity.class, open).setup().get();
        // Returns only after the query has filled at least one plan, so callers may index
        // modelList directly; an empty list is never handed back.
        waitFor(() -> !list.modelList.isEmpty());
        return list;
    }

    @Test
    public void newPlanShowsAmongRunningPlans() throws Exception {
        login();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FundAutoAddActivity.class)
                .putExtra("type", 0).putExtra("productName", "示例成长基金").putExtra("productCode", "000001")
                .putExtra("productCompanyId", "01");
        final FundAutoAddActivity screen = Robolectric.buildActivity(FundAutoAddActivity.class, open).setup().get();
        ((EditText) screen.findViewById(R.id.et_money_amount)).setText("300");
        // The end condition as SettingReachActivity hands it back: 12 successful investments.
        screen.onActivityResult(0, 1, new Intent().putExtra("data", "累计成功次数12次").putExtra("position", 1).putExtra("content", "12"));
        // The amount of 300 and the end condition were set above, so confirm goes on to the
        // confirmation dialog instead of being refused.
        screen.findViewById(R.id.btn_confirm).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        // The result arrives asynchronously as a second dialog; waiting for one that differs from
        // the confirm dialog and has content skips the confirmation itself.
        waitFor(() -> {
            BaseDialog shown = dialogOf(screen);
            return shown != null && shown != confirm && shown.content != null;
        });
        assertTrue(dialogOf(screen).content.startsWith("新增定投成功，委托编号"));
        // The account's existing running plan plus the one just added gives two rows.
        assertEquals(2, plans(0).modelList.size());
    }

    @Test
    public void stoppedPlanShowsAmongStoppedPlans() throws Exception {
        login();
        FundAutoInvestmentActivity running = plans(0);
        assertEquals("000001", running.modelList.get(0).fundCode);
        ListView listView = (ListView) running.findViewById(R.id.listView);
        // A plain ListView, so position 0 is the first plan; Robolectric records the detail Intent
        // that the tap starts.
        listView.performItemClick(null, 0, 0);
        Intent detail = shadowOf(running).getNextStartedActivity();
        final FundAutoDetailActivity screen = Robolectric.buildActivity(FundAutoDetailActivity.class, detail).setup().get();
        // 500 yuan on each 8th from 2026-01-05 before today, up to the end date 2027-12-31
        long periods = Math.min(24, java.time.temporal.ChronoUnit.MONTHS.between(java.time.LocalDate.of(2026, 1, 8),
                java.time.LocalDate.now().minusDays(1)) + 1);
        assertEquals("500.00 " + periods * 500 + ".00 每月-8日 至20271231期满终止计划", text(screen, R.id.tv_investment_value) + " "
                + text(screen, R.id.tv_already_invest_value) + " " + text(screen, R.id.tv_cycle_val) + " " + text(screen, R.id.tv_end_val));
        // each period a record (12706), 定投成功, which opens its 记录详情
        final ListView records = (ListView) screen.findViewById(R.id.listView);
        // The records load after the detail, so the test waits until there is one row per elapsed
        // period.
        waitFor(() -> records.getAdapter().getCount() == periods);
        // Only the text after the row's first 11 characters is compared.
        assertEquals("500.00元 定投成功 ", com.android.dazhihui.TradeTestSupport.texts(records.getAdapter().getView(0, null, records)).substring(11));
        records.performItemClick(null, 0, 0);
        RecordDetailActivity record = Robolectric.buildActivity(RecordDetailActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("定投成功", text(record, R.id.tv_state));
        // its confirmation (22162): 500 yuan less a 0.15% fee at the fund's net value 1.2, confirmed the next weekday
        waitFor(() -> text(record, R.id.tv_confirmFee).length() > 0);
        // The confirmation date is expected on the next weekday after the buy date. For example, a
        // Friday buy gives Saturday (day 6), and the loop advances to Monday (day 1).
        java.time.LocalDate next = java.time.LocalDate.parse(text(record, R.id.tv_buyTime).substring(0, 10)).plusDays(1);
        while (next.getDayOfWeek().getValue() > 5) {
            next = next.plusDays(1);
        }
        // 500 less 0.15% is a fee of 0.75, leaving 499.25; 499.25 / 1.2 = 416.0416, which is shown
        // as 416.04 shares.
        assertEquals("500.00元 416.04 1.2 0.75元 093000 " + next + " 150000", text(record, R.id.tv_confirmMoney) + " "
                + text(record, R.id.tv_confirmShare) + " " + text(record, R.id.tv_confirmNetVal) + " " + text(record, R.id.tv_confirmFee)
                + " " + text(record, R.id.tv_buyTime).substring(11) + " " + text(record, R.id.tv_confirmTime));
        // Runs the pending layout pass, so a zero height would mean the stop button really takes
        // no space.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(screen.findViewById(R.id.tv_stop).getHeight() > 0);
        screen.findViewById(R.id.tv_stop).performClick();
        final BaseDialog ask = dialogOf(screen);
        // Here the dialog's R.id.cancel button is the one that sends the stop request; the wait
        // below picks up the result dialog that follows.
        ask.getView().findViewById(R.id.cancel).performClick();
        waitFor(() -> {
            BaseDialog shown = dialogOf(screen);
            return shown != null && shown != ask && shown.content != null;
        });
        assertEquals("定投计划9001已终止", dialogOf(screen).content);

        // The stopped-plans list (type 1) now leads with the plan just stopped.
        assertEquals("9001", plans(1).modelList.get(0).planNo);
    }

    @Test
    public void fundMenuPlanIsStoppedFromItsRow() throws Exception {
        login();
        final android.support.v4.app.FragmentActivity screen = openFromFundMenu();
        // Fragment 0 is the running-plans tab; fragment 1, used further down, is the 历史定投 table.
        android.support.v4.app.Fragment running = screen.getSupportFragmentManager().getFragments().get(0);
        final ListView list = (ListView) running.getView().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // A fresh row view from the adapter carries the same icon click handler the on-screen row
        // has, so the row does not need to be laid out.
        list.getAdapter().getView(0, null, list).findViewById(R.id.img_action).performClick();
        // The stop dialog lists the plan in the columns of the login's dictionary 12087.
        final BaseDialog ask = dialogOf(screen);
        ListView fields = (ListView) ask.getView().findViewById(R.id.table_content);
        // Each table entry is a String array, and index 1 holds the value column, here the plan
        // number.
        assertEquals("9001", ((String[]) fields.getAdapter().getItem(0))[1]);
        ask.getView().findViewById(R.id.confirm).performClick();
        // The running list refreshes after the stop and drops to zero rows.
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("9001", plans(1).modelList.get(0).planNo);
        ((android.support.v4.view.ViewPager) screen.findViewById(R.id.tradeTabBase_ViewPage)).setCurrentItem(1, false);
        final FundTableFragment history = (FundTableFragment) screen.getSupportFragmentManager().getFragments().get(1);
        // The history table is created lazily when its tab is selected, so the wait checks for
        // null before counting rows.
        waitFor(() -> history.tableLayout != null && history.tableLayout.getDataModel().size() == 1);
        assertEquals(1, history.tableLayout.getDataModel().size());
    }

    /** 历史定投 backed out of its date picker lists the stopped plans again, not the running ones. */
    @Test
    public void stoppedPlansStayAfterDatePickerBack() throws Exception {
        login();
        android.support.v4.app.Fragment running = openFromFundMenu().getSupportFragmentManager().getFragments().get(0);
        final ListView list = (ListView) running.getView().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.img_action).performClick();
        // Confirms the stop from the same list-and-dialog path as the previous test, leaving one
        // stopped plan to query.
        dialogOf(running.getActivity()).getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        final FundAutoInvestmentActivity stopped = plans(1);
        stopped.findViewById(R.id.img_date).performClick();
        // Result code 0 with no data stands for backing out of the date picker; the list must then
        // query stopped plans again.
        shadowOf(stopped).receiveResult(shadowOf(stopped).getNextStartedActivity(), 0, null);
        // Waits for the re-query; the check below ensures it did not fall back to running plans.
        waitFor(() -> !stopped.modelList.isEmpty());
        assertEquals("9001", stopped.modelList.get(0).planNo);
    }

    @Test
    public void editedPlanShowsItsCycle() throws Exception {
        login();
        FundAutoInvestmentActivity running = plans(0);
        ((ListView) running.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        FundAutoDetailActivity screen = Robolectric.buildActivity(FundAutoDetailActivity.class,
                shadowOf(running).getNextStartedActivity()).setup().get();
        // The plan as the edit screen hands it back (result code 1): weekly, on Wednesday.
        FundAutoModel edited = new FundAutoModel();
        edited.investValue = "300";
        edited.cycleType = "周";
        // Day 3 of a weekly cycle is expected to show as 周三.
        edited.cycleDay = "3";
        edited.endCondition = "累计成功次数";
        edited.successLimit = "12";
        // Request code 1 and result code 1 make the detail screen take the edited model from the
        // data extra.
        screen.onActivityResult(1, 1, new Intent().putExtra("data", edited));
        // Shows that the cycle text is rebuilt from the returned model instead of keeping the
        // monthly cycle the plan opened with.
        assertEquals("每周-周三", ((TextView) screen.findViewById(R.id.tv_cycle_val)).getText().toString());
    }

    /** A date picker of 新增定投 (FundAddInvestmentActivity): 确定 gives the date shown; years turns its year wheel first. */
    /** 基金定投 as the fund menu opens it (its plans). */
    private static android.support.v4.app.FragmentActivity openFromFundMenu() {
        // The tabbed plan screen is reached through the menu's Intent, so it gets whatever extras
        // the 基金定投 item passes.
        com.android.dazhihui.ui.delegate.screen.fund.FundMenu menu =
                Robolectric.buildActivity(com.android.dazhihui.ui.delegate.screen.fund.FundMenu.class).setup().get();
        Intent open = com.android.dazhihui.TradeTestSupport.clickMenuItem(menu, menu.getString(R.string.HZ_JJDT));
        android.support.v4.app.FragmentActivity plans = Robolectric.buildActivity(
                com.android.dazhihui.ui.delegate.screen.fund.FundAutoInvestmentMain.class, open).setup().get();
        // Lets the tab fragments attach and lay out, so callers can read getFragments() and their
        // views at once.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return plans;
    }

    private static String pickDate(android.app.Activity form, int icon, int years) {
        // Tapping the date icon opens a popup, which Robolectric exposes as the application's
        // latest popup window.
        form.findViewById(icon).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(); // the picker laid out
        android.view.View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        android.view.View wheel = picker.findViewById(R.id.loopView1);
        // The drag starts at the wheel's vertical centre and moves up by one seventh of its height
        // for each year; for example, a 700-pixel wheel with years 1 drags from 350 to 250.
        float y = wheel.getHeight() / 2f, to = y - years * wheel.getHeight() / 7f;
        // MotionEvent actions 0, 2 and 1 are down, move and up; years 0 sends no touch at all, so
        // the picker keeps its initial date.
        for (int action : years == 0 ? new int[0] : new int[] {0, 2, 1}) { // down, move, up
            // Only the down event is at the centre; the move and the up both land at the target,
            // so the wheel settles there.
            wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 10, action == 0 ? y : to, 0));
        }
        picker.findViewById(R.id.btnOK).performClick();
        // Advances the main looper by 600 ms so that delayed tasks posted by the wheel and the OK
        // button run before the field is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The start icon fills tv_startDate and any other icon fills tv_endDate.
        return ((TextView) form.findViewById(icon == R.id.img_startDate ? R.id.tv_startDate : R.id.tv_endDate)).getText().toString();
    }

    /**
     * 基金定投's 新增定投 sends the plan from the dates its pickers show, untouched (today) and after a turn of the year wheel (a
     * year on); stopped before that start, the plan lists among the stopped plans.
     */
    @Test
    public void addedPlanStartsOnThePickedDate() throws Exception {
        login();
        android.support.v4.app.FragmentActivity plans = openFromFundMenu();
        // The running tab's bottom bar opens the 新增定投 form, whose Intent is recorded on the plan
        // screen.
        plans.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.linear_bottom).performClick();
        final android.app.Activity form = Robolectric.buildActivity(
                com.android.dazhihui.ui.delegate.screen.fund.FundAddInvestmentActivity.class, shadowOf(plans).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.et_fundCode)).setText("000001");
        form.findViewById(R.id.tv_singleDay).performClick();
        java.util.Calendar day = java.util.Calendar.getInstance();
        // The pickers show dates without zero padding, for example 2026-3-5 rather than
        // 2026-03-05.
        java.text.SimpleDateFormat shown = new java.text.SimpleDateFormat("yyyy-M-d");
        // Years 0 leaves the wheel untouched, so the end date shown is today.
        assertEquals(shown.format(day.getTime()), pickDate(form, R.id.img_endDate, 0));
        day.add(java.util.Calendar.YEAR, 1);
        // One turn of the year wheel moves the start to the same day next year, and day now holds
        // that date for the later checks.
        assertEquals(shown.format(day.getTime()), pickDate(form, R.id.img_startDate, 1));
        pickDate(form, R.id.img_endDate, 1); // the end not before the start
        ((EditText) form.findViewById(R.id.et_input)).setText("300");
        form.findViewById(R.id.btn_add).performClick();
        final BaseDialog confirm = dialogOf(form);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> dialogOf(form) != null && dialogOf(form) != confirm);
        FundAutoInvestmentActivity running = plans(0);
        // The new plan follows the existing one at index 1, and its start is sent as yyyyMMdd, for
        // example 20270305.
        assertEquals(new java.text.SimpleDateFormat("yyyyMMdd").format(day.getTime()), running.modelList.get(1).startDate);
        ((ListView) running.findViewById(R.id.listView)).performItemClick(null, 1, 1);
        final FundAutoDetailActivity detail = Robolectric.buildActivity(FundAutoDetailActivity.class, shadowOf(running).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.tv_stop).performClick();
        final BaseDialog ask = dialogOf(detail);
        // As in the earlier stop, the cancel-id button sends the stop; the wait skips past the
        // question dialog.
        ask.getView().findViewById(R.id.cancel).performClick();
        waitFor(() -> dialogOf(detail) != ask && dialogOf(detail) != null);
        // The stopped list's first plan carries the picked start date, so a plan stopped before it
        // starts still lists there.
        assertEquals(new java.text.SimpleDateFormat("yyyyMMdd").format(day.getTime()), plans(1).modelList.get(0).startDate);
    }
}
