/*
 * Runs the cash product's reservation screens through Robolectric against a TradeServer that setUp
 * starts and tearDown stops around every test. Each test logs in, builds CashBaoMenu, and turns
 * the Intent that clickMenuItem returns for a menu label into the next screen. reserve and confirm
 * fill the amount, press send, accept the confirm dialog and read the server's answer from the
 * dialog that replaces it. The first test reserves and lists. The second adds two reservations and
 * cancels one through a table fragment.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import static com.android.dazhihui.TradeTestSupport.clickMenuItem;
import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 预约取款 of the cash product menu against the trade stand-in: a withdrawal of 1000 yuan from the cash product is
 * reserved for today (12312) and listed by 预约取款查询 (12314); one above the product's 20000 is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CashBaoAppointmentTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server instance, and tearDown hands that same instance back to
        // stopTradeServer.
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    /**
     * Types the amount, presses cash_sq_bt and lets confirm finish the exchange. A refusal
     * therefore comes back as the answer's text, not as an exception, so one test can assert
     * success and refusal the same way.
     */
    private static String reserve(final CashBaoAppointment screen, String amount) throws Exception {
        ((EditText) screen.findViewById(R.id.cash_zzje_et)).setText(amount);
        screen.findViewById(R.id.cash_sq_bt).performClick();
        return confirm(screen);
    }

    /** Confirms the dialog shown and returns the answer's message. */
    private static String confirm(final Activity screen) throws Exception {
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        // Waits for a dialog other than the one just confirmed, and one whose content is set.
        // Checking only for a non-null dialog could return the confirm dialog's own text.
        waitFor(() -> dialogOf(screen) != confirm && dialogOf(screen) != null && dialogOf(screen).content != null);
        String answer = dialogOf(screen).content;
        // Dismissed so the answer is not still shown when the next call looks for its confirm
        // dialog.
        dialogOf(screen).dismiss();
        return answer;
    }

    @Test
    public void reservedWithdrawalIsListed() throws Exception {
        login();
        CashBaoMenu menu = Robolectric.buildActivity(CashBaoMenu.class).setup().get();
        final CashBaoAppointment screen = Robolectric.buildActivity(CashBaoAppointment.class,
                clickMenuItem(menu, menu.getString(R.string.CashBaoMenu_YYQK))).setup().get();
        // Reserving starts only once the spinner cash_xzyh_sp has at least one item, which shows
        // the screen's data has loaded.
        waitFor(() -> ((Spinner) screen.findViewById(R.id.cash_xzyh_sp)).getCount() > 0);
        // 1000 lies within the product's 20000 and is taken. 30000 lies above it, and the refusal
        // comes back through the same confirm path.
        assertEquals("预约取款成功，委托编号1001", reserve(screen, "1000"));
        assertEquals("取款金额无效或超过可取金额", reserve(screen, "30000"));

        final CashBaoQuirys list = Robolectric.buildActivity(CashBaoQuirys.class,
                clickMenuItem(menu, menu.getString(R.string.CashBaoMenu_YYQKCX))).setup().get();
        // The list loads after the screen is set up, so its first row is polled. Column "1737"
        // shows the amount with two decimals, so 1000 becomes "1000.00".
        waitFor(() -> list.getRowData(0) != null);
        assertEquals("1000.00", list.getRowData(0).get("1737"));
    }

    /**
     * 新增预约取款 of 预约取款查询 lists the contract to reserve of with its days (12318); an empty amount is refused, two
     * reservations are taken (12312), and 预约取款撤单 cancels the first (12316), leaving the second.
     */
    @Test
    public void reservationIsCancelled() throws Exception {
        login();
        CashBaoMenu menu = Robolectric.buildActivity(CashBaoMenu.class).setup().get();
        CashBaoQuirys list = Robolectric.buildActivity(CashBaoQuirys.class,
                clickMenuItem(menu, menu.getString(R.string.CashBaoMenu_YYQKCX_WithTrade))).setup().get();
        // Button01 starts CashBaoReserve. Robolectric only records the start, so the screen is
        // built here from the recorded Intent.
        list.findViewById(R.id.Button01).performClick();
        final CashBaoReserve add = Robolectric.buildActivity(CashBaoReserve.class, shadowOf(list).getNextStartedActivity()).setup().get();
        final EditText code = (EditText) add.findViewById(R.id.CodeEdit);
        // The code field is filled when the server's answer arrives, so the test waits for it
        // before reading the day spinner.
        waitFor(() -> code.length() > 0);
        Spinner days = (Spinner) add.findViewById(R.id.DateSpinner);
        // Code and day count are joined so that one assertion checks both: code 970001 and 5 day
        // choices.
        assertEquals("970001 5", code.getText() + " " + days.getCount());
        // With the amount empty, the dialog appears at once, without any wait or confirm step. It
        // is dismissed so the loop below meets only confirm dialogs.
        add.findViewById(R.id.Button01).performClick();
        assertEquals("\t\t请填写取款金额！", dialogOf(add).content);
        dialogOf(add).dismiss();
        // Each pass picks the day at index 2, sets the amount and confirms. Only the appearance of
        // an answer is awaited; its text is not checked.
        for (String amount : new String[] {"1000", "2500"}) {
            days.setSelection(2);
            ((EditText) add.findViewById(R.id.OperateEdit)).setText(amount);
            add.findViewById(R.id.Button01).performClick();
            confirm(add);
        }

        final Activity cancel = Robolectric.buildActivity(CashBaoFragmentActivity.class,
                clickMenuItem(menu, menu.getString(R.string.CashBaoMenu_YYQKCD))).setup().get();
        // A one-element array lets the lambda record the fragment it finds, because a lambda can
        // capture only effectively final locals.
        final TradeTableBaseFragment[] table = new TradeTableBaseFragment[1];
        waitFor(() -> {
            for (Fragment f : ((CashBaoFragmentActivity) cancel).getSupportFragmentManager().getFragments()) {
                // A fragment is kept only once its table holds exactly 2 rows, so both
                // reservations are loaded before anything is cancelled. If no fragment matches,
                // the previous pick stays.
                table[0] = f instanceof TradeTableBaseFragment && ((TradeTableBaseFragment) f).tableLayout != null
                        && ((TradeTableBaseFragment) f).tableLayout.getDataModel().size() == 2 ? (TradeTableBaseFragment) f : table[0];
            }
            return table[0] != null;
        });
        ((android.widget.ListView) table[0].tableLayout.findViewById(R.id.table_list)).performItemClick(null, 0, 0);
        assertEquals("预约取款已撤销", confirm(cancel));
        // The table reloads to one row, and the row left is the 2500 reservation.
        waitFor(() -> table[0].tableLayout.getDataModel().size() == 1);
        assertEquals("2500.00", table[0].getRowData(0).get("1737"));
    }
}
