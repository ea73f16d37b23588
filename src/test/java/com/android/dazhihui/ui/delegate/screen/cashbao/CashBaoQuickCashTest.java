package com.android.dazhihui.ui.delegate.screen.cashbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.account.FieldHolder;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The cash product menu against the trade stand-in: 快速取现 asks for the sign state (12796) and, the
 * quick cash being signed, opens the quick cash screen; it shows the product held (12310), and a quick
 * cash of part of its shares (12888) is answered by the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CashBaoQuickCashTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = TradeServer.start(0);
        AppConfig2.getInstance().tradeAddress = "127.0.0.1";
        AppConfig2.getInstance().tradePort = server.getPort();
    }

    @After
    public void tearDown() throws Exception {
        TradeSession.clearSession();
        server.stop();
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static BaseDialog dialogOf(android.app.Activity screen) {
        screen.getFragmentManager().executePendingTransactions();
        return (BaseDialog) screen.getFragmentManager().findFragmentByTag("");
    }

    @Test
    public void quickCashFromTheMenu() throws Exception {
        Robolectric.buildActivity(BrowserActivity.class).setup();
        AccountCache.fieldCodes = new String[] {"13800000000", "888888"};
        FieldHolder holder = new FieldHolder();
        holder.text1 = "13800000000";
        holder.text2 = "888888";
        holder.text3 = "10001";
        holder.text4 = "111111";
        AccountLoginManager.getInstance().startLogin(null, holder);
        waitFor(() -> TradeSession.isLoggedIn() && TradeSession.accountList != null);
        assertTrue(TradeSession.isLoggedIn());

        final CashBaoMenu menu = Robolectric.buildActivity(CashBaoMenu.class).setup().get();
        ListView items = (ListView) menu.findViewById(R.id.FundMenu_ListView);
        String quickCash = menu.getString(R.string.CashBaoMenu_KSQX);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View item = items.getAdapter().getView(i, null, items);
            if (((TextView) item.findViewById(R.id.child_tv)).getText().toString().endsWith("." + quickCash)) {
                items.performItemClick(item, i, i);
                break;
            }
        }
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(menu).getNextStartedActivity()) != null);
        assertEquals(CashBaoQuickCash1.class.getName(), next[0].getComponent().getClassName());

        final CashBaoQuickCash1 screen = Robolectric.buildActivity(CashBaoQuickCash1.class, next[0]).setup().get();
        final EditText code = (EditText) screen.findViewById(R.id.StockCodeEdit);
        waitFor(() -> code.length() > 0);
        assertEquals("970001", code.getText().toString());
        ((EditText) screen.findViewById(R.id.AmountEdit)).setText("5000");
        screen.findViewById(R.id.Button01).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> {
            BaseDialog shown = dialogOf(screen);
            return shown != null && shown != confirm && shown.content != null;
        });
        assertEquals("快速取现成功，取现5000.00元", dialogOf(screen).content);
    }
}
