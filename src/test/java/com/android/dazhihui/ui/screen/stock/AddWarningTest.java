package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.TradeTestSupport;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.ui.mall.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * A price warning set up on the screen the warning search opens (the list's 添加, a stock found and
 * tapped): the latest price and change come from the quote stand-in, an up target below it is
 * refused, one above it is sent (3001 / 340), and the warning list (347) then shows the stock with
 * that target.
 */
@RunWith(RobolectricTestRunner.class)
public class AddWarningTest {
    private QuoteServer server;

    @Before
    public void setUp() throws Exception {
        server = QuoteTestSupport.startQuoteServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitUntil(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * As a user opens the warning screen: the warning list's 添加, the stock's code typed into the
     * warning search, the row of the stock that it finds tapped; the intent which that tap starts.
     */
    private static Intent addWarning(String code, String name) throws Exception {
        MessageWarnScreenActivity list = Robolectric.buildActivity(MessageWarnScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewById(R.id.add_warn_set).performClick();
        SearchStockScreen search = Robolectric.buildActivity(SearchStockScreen.class, shadowOf(list).getNextStartedActivity())
                .setup().get();
        SearchStockScreenNewFragment fragment = (SearchStockScreenNewFragment) search.getSupportFragmentManager()
                .findFragmentByTag("dzh:Search:0");
        fragment.searchEdit.setText(code);
        ListView results = (ListView) fragment.getView().findViewById(R.id.searchstock_listview);
        waitUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1
                && name.equals(fragment.searchResult.docs.get(0).name));
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        return TradeTestSupport.started(search, AddWarningActivity.class);
    }

    @Test
    public void warningSavedIsListed() throws Exception {
        AppState.getInstance().clearWarningItems();
        AddWarningActivity screen = Robolectric.buildActivity(AddWarningActivity.class, addWarning("600000", "浦发银行"))
                .setup().get();
        TextView latest = (TextView) screen.findViewById(R.id.add_warn_zx);
        waitUntil(() -> "10.20".equals(latest.getText().toString()));
        assertEquals("10.20", latest.getText().toString());
        assertEquals("2.00%", ((TextView) screen.findViewById(R.id.add_warn_zf)).getText().toString());

        screen.findViewById(R.id.wraning_cb_one).performClick();
        EditText up = (EditText) screen.findViewById(R.id.warning_up_value);
        up.setText("10.00");
        screen.findViewById(R.id.save).performClick();
        assertEquals("上涨目标价低于最新", ShadowToast.getTextOfLatestToast());

        up.setText("11.00");
        screen.findViewById(R.id.save).performClick();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }

        MessageWarnScreenActivity list = Robolectric.buildActivity(MessageWarnScreenActivity.class).setup().get();
        waitUntil(() -> AppState.getInstance().getWarningItems().size() == 1);
        assertEquals(1, AppState.getInstance().getWarningItems().size());
        assertEquals("SH600000", AppState.getInstance().getWarningItems().get(0).getmWarningCode());
        assertEquals("浦发银行", AppState.getInstance().getWarningItems().get(0).getmWarningName());
        assertEquals(11.0f, AppState.getInstance().getWarningItems().get(0).getmOverPrice(), 0.001f);
        ListView rows = (ListView) list.findViewById(R.id.message_warn_listview);
        assertEquals(1, rows.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        // the row is drawn: the list has room on the screen and shows it
        assertEquals(1, rows.getChildCount());
    }

    /** 提醒频率 opens the frequency screen; 每日 chosen there shows on return and goes out with the warning. */
    @Test
    public void dailyFrequencyIsSentWithTheWarning() throws Exception {
        AppState.getInstance().clearWarningItems();
        org.robolectric.android.controller.ActivityController<AddWarningActivity> controller =
                Robolectric.buildActivity(AddWarningActivity.class, addWarning("000002", "万科A")).setup();
        AddWarningActivity screen = controller.get();
        TextView latest = (TextView) screen.findViewById(R.id.add_warn_zx);
        waitUntil(() -> "8.08".equals(latest.getText().toString()));

        screen.findViewById(R.id.warning_rate_rl).performClick();
        Intent rate = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddWarningSetRateActivity.class.getName(), rate.getComponent().getClassName());
        AddWarningSetRateActivity rateScreen = Robolectric.buildActivity(AddWarningSetRateActivity.class, rate).setup().get();
        rateScreen.findViewById(R.id.every_day_time_rl).performClick();
        rateScreen.findViewById(R.id.save).performClick();
        controller.pause().resume();
        assertEquals("每日一次", ((TextView) screen.findViewById(R.id.warning_rate_tv)).getText().toString());

        screen.findViewById(R.id.wraning_cb_two).performClick();
        ((EditText) screen.findViewById(R.id.warning_down_value)).setText("7.50");
        screen.findViewById(R.id.save).performClick();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        Robolectric.buildActivity(MessageWarnScreenActivity.class).setup();
        waitUntil(() -> AppState.getInstance().getWarningItems().size() == 1);
        assertEquals("SZ000002", AppState.getInstance().getWarningItems().get(0).getmWarningCode());
        assertEquals(7.5f, AppState.getInstance().getWarningItems().get(0).getmBelowPrice(), 0.001f);
        assertEquals(1, AppState.getInstance().getWarningItems().get(0).getVA());
    }

    /** Saves, on the form that the list's 添加 opens for the stock, a warning of its price rising to target. */
    private void saveUp(String code, String name, String latestPrice, String target) throws Exception {
        AddWarningActivity screen = Robolectric.buildActivity(AddWarningActivity.class, addWarning(code, name)).setup().get();
        TextView latest = (TextView) screen.findViewById(R.id.add_warn_zx);
        waitUntil(() -> latestPrice.equals(latest.getText().toString()));
        screen.findViewById(R.id.wraning_cb_one).performClick();
        ((EditText) screen.findViewById(R.id.warning_up_value)).setText(target);
        screen.findViewById(R.id.save).performClick();
        waitForSaved(target);
    }

    /**
     * Waits for the stand-in to keep a warning of the price rising to target: the save (3001 / 340) and the list's fetch
     * (347) go out each on its own connection, so a list opened or resumed at once may be answered before the save.
     */
    private void waitForSaved(String target) throws Exception {
        waitUntil(() -> server.warnings(UserManager.getInstance().getUserName()).toString()
                .contains("\"PG\":" + Float.parseFloat(target)));
    }

    /**
     * The warning list of two stocks: a row tapped opens its warning with its target, changed and saved the row shows
     * the new target; 编辑 shows each row's 删除, whose 取消 keeps the row and 确定 drops it (the stand-in's list too).
     */
    @Test
    public void warningEditedAndDeletedFromTheList() throws Exception {
        AppState.getInstance().clearWarningItems();
        saveUp("600000", "浦发银行", "10.20", "11.00");
        saveUp("000002", "万科A", "8.08", "9.00");
        org.robolectric.android.controller.ActivityController<MessageWarnScreenActivity> controller =
                Robolectric.buildActivity(MessageWarnScreenActivity.class).setup();
        MessageWarnScreenActivity list = controller.get();
        ListView rows = (ListView) list.findViewById(R.id.message_warn_listview);
        waitUntil(() -> rows.getChildCount() == 2);
        assertEquals("浦发银行 600000 股价上涨到11.00元 ", TradeTestSupport.texts(rows.getChildAt(0)).replaceAll("  +", " "));

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        AddWarningActivity form = Robolectric.buildActivity(AddWarningActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        EditText up = (EditText) form.findViewById(R.id.warning_up_value);
        waitUntil(() -> "10.20".equals(((TextView) form.findViewById(R.id.add_warn_zx)).getText().toString()));
        assertEquals("11.00", up.getText().toString());
        up.setText("12.00");
        form.findViewById(R.id.save).performClick();
        waitForSaved("12.00");
        controller.pause().resume();
        waitUntil(() -> TradeTestSupport.texts(rows).contains("12.00"));
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("浦发银行 600000 股价上涨到12.00元 ", TradeTestSupport.texts(rows.getChildAt(0)).replaceAll("  +", " "));

        list.findViewById(R.id.edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        rows.getChildAt(0).findViewById(R.id.message_warnlist_btn).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows.getAdapter().getCount());
        rows.getChildAt(0).findViewById(R.id.message_warnlist_btn).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rows.getAdapter().getCount() == 1);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("SZ000002", AppState.getInstance().getWarningItems().get(0).getmWarningCode());
        AppState.getInstance().clearWarningItems();
        Robolectric.buildActivity(MessageWarnScreenActivity.class).setup();
        waitUntil(() -> AppState.getInstance().getWarningItems().size() == 1);
        assertEquals("万科A", AppState.getInstance().getWarningItems().get(0).getmWarningName());
    }

    /** A warning saved, then its target erased and its box unchecked, 保存 again on the same form: nothing is set, nothing goes out. */
    @Test
    public void uncheckedAfterASaveIsNotSent() throws Exception {
        AddWarningActivity screen = Robolectric.buildActivity(AddWarningActivity.class, addWarning("600000", "浦发银行")).setup().get();
        waitUntil(() -> "10.20".equals(((TextView) screen.findViewById(R.id.add_warn_zx)).getText().toString()));
        screen.findViewById(R.id.wraning_cb_one).performClick();
        ((EditText) screen.findViewById(R.id.warning_up_value)).setText("11.00");
        screen.findViewById(R.id.save).performClick();
        waitForSaved("11.00");

        ((EditText) screen.findViewById(R.id.warning_up_value)).setText("");
        screen.findViewById(R.id.wraning_cb_one).performClick();
        screen.findViewById(R.id.save).performClick();
        assertEquals("请至少设置一项预警条件", ShadowToast.getTextOfLatestToast());
    }
}
