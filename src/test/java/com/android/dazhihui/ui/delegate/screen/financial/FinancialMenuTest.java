package com.android.dazhihui.ui.delegate.screen.financial;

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
import org.robolectric.shadows.ShadowToast;

/**
 * The financial products menu against the trade stand-in: after a trade login its subscription
 * item opens the product order page, where a product code looked up (12604) and an amount make an
 * order (12606) that the server accepts with an order number. An order without a product code is
 * refused before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class FinancialMenuTest {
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

    /** The subscription page as the menu opens it. */
    private static FinancialFragmentActivity openSubscription() {
        FinancialMenu menu = Robolectric.buildActivity(FinancialMenu.class).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.FundMenu_ListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.child_tv)).getText().toString().endsWith("." + menu.getString(R.string.Financial_LCRG))) {
                list.getOnItemClickListener().onItemClick(list, row, i, i);
                Intent open = shadowOf(menu).getNextStartedActivity();
                FinancialFragmentActivity screen = Robolectric.buildActivity(FinancialFragmentActivity.class, open).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                return screen;
            }
        }
        throw new AssertionError("no menu item " + menu.getString(R.string.Financial_LCRG));
    }

    @Test
    public void subscriptionReachesTheServer() throws Exception {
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

        final FinancialFragmentActivity screen = openSubscription();
        final TextView name = (TextView) screen.findViewById(R.id.et_name);
        ((EditText) screen.findViewById(R.id.et_code)).setText("S80001");
        waitFor(() -> name.length() > 0);
        assertEquals("稳健收益1号", name.getText().toString());
        ((EditText) screen.findViewById(R.id.et_entrust_money)).setText("3000");
        screen.findViewById(R.id.btn_confirm).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> {
            BaseDialog shown = dialogOf(screen);
            return shown != null && shown != confirm && shown.content != null;
        });
        assertTrue(dialogOf(screen).content.contains("委托请求提交成功，委托号为："));
    }

    @Test
    public void orderWithoutCodeIsRefusedBeforeSending() {
        FinancialFragmentActivity screen = openSubscription();
        screen.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入6位产品代码。", ShadowToast.getTextOfLatestToast());
    }
}
