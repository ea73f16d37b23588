package com.android.dazhihui.ui.delegate.screen.cashbao;

import static com.android.dazhihui.TradeTestSupport.clickMenuItem;
import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.Spinner;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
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
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    private static String reserve(final CashBaoAppointment screen, String amount) throws Exception {
        ((EditText) screen.findViewById(R.id.cash_zzje_et)).setText(amount);
        screen.findViewById(R.id.cash_sq_bt).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> dialogOf(screen) != confirm && dialogOf(screen) != null && dialogOf(screen).content != null);
        String answer = dialogOf(screen).content;
        dialogOf(screen).dismiss();
        return answer;
    }

    @Test
    public void reservedWithdrawalIsListed() throws Exception {
        login();
        CashBaoMenu menu = Robolectric.buildActivity(CashBaoMenu.class).setup().get();
        final CashBaoAppointment screen = Robolectric.buildActivity(CashBaoAppointment.class,
                clickMenuItem(menu, menu.getString(R.string.CashBaoMenu_YYQK))).setup().get();
        waitFor(() -> ((Spinner) screen.findViewById(R.id.cash_xzyh_sp)).getCount() > 0);
        assertEquals("预约取款成功，委托编号1001", reserve(screen, "1000"));
        assertEquals("取款金额无效或超过可取金额", reserve(screen, "30000"));

        final CashBaoQuirys list = Robolectric.buildActivity(CashBaoQuirys.class,
                clickMenuItem(menu, menu.getString(R.string.CashBaoMenu_YYQKCX))).setup().get();
        waitFor(() -> list.getRowData(0) != null);
        assertEquals("1000.00", list.getRowData(0).get("1737"));
    }
}
