package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.account.FieldHolder;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Offer repurchase against the trade stand-in: after a trade login the product list (12190) of the
 * offer repurchase main screen opens the buy screen of its row; a buy (12192) is confirmed with a
 * contract number and shows in today's entrust query (12284); a buy without an amount is refused
 * before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferRepurchaseEntrustTest {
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

    private static void login() throws Exception {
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
    }

    /** The buy screen as the main screen's product row opens it. */
    private static OfferRepurchaseEntrustActivity openBuyScreen() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OfferRepurchaseMain.class)
                .putExtra("name_Mark", RuntimeEnvironment.getApplication().getString(R.string.TradeMenu_OfferRepurchase));
        OfferRepurchaseMain main = Robolectric.buildActivity(OfferRepurchaseMain.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final TradeTableBaseFragment products =
                (TradeTableBaseFragment) main.getSupportFragmentManager().findFragmentById(R.id.tradeBase_content);
        waitFor(() -> products.tableLayout != null && products.tableLayout.getDataModel().size() == 1);
        ((ListView) products.tableLayout.findViewById(R.id.table_list)).performItemClick(null, 0, 0);
        Intent buy = shadowOf(main).getNextStartedActivity();
        assertEquals(OfferRepurchaseEntrustActivity.class.getName(), buy.getComponent().getClassName());
        OfferRepurchaseEntrustActivity screen = Robolectric.buildActivity(OfferRepurchaseEntrustActivity.class, buy).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void buyIsConfirmedAndShowsInTodaysEntrusts() throws Exception {
        login();
        final OfferRepurchaseEntrustActivity screen = openBuyScreen();
        ((EditText) screen.findViewById(R.id.entrust_et)).setText("10000");
        screen.findViewById(R.id.confirm_btn).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> {
            BaseDialog shown = dialogOf(screen);
            return shown != null && shown != confirm && shown.content != null;
        });
        assertTrue(dialogOf(screen).content.startsWith("委托请求提交成功。合同号为："));

        // The query menu's 当日查询 opens the tabs of today's entrusts and deals.
        Intent query = new Intent(RuntimeEnvironment.getApplication(), OfferRepurchaseTabFragmentActivity.class)
                .putExtra("name_Mark", RuntimeEnvironment.getApplication().getString(R.string.OfferRepurchaseMenu_DRCX));
        OfferRepurchaseTabFragmentActivity tabs = Robolectric.buildActivity(OfferRepurchaseTabFragmentActivity.class, query).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final TradeTableBaseFragment entrusts =
                (TradeTableBaseFragment) tabs.getSupportFragmentManager().findFragmentById(R.id.tradeBaseTab_content);
        waitFor(() -> entrusts.tableLayout != null && entrusts.tableLayout.getDataModel().size() == 1);
        assertEquals(1, entrusts.tableLayout.getDataModel().size());
        assertEquals("205001", entrusts.getRowData(0).get("1036"));
    }

    @Test
    public void buyWithoutAmountIsRefusedBeforeSending() throws Exception {
        login();
        OfferRepurchaseEntrustActivity screen = openBuyScreen();
        screen.findViewById(R.id.confirm_btn).performClick();
        assertEquals("请输入委托金额", ShadowToast.getTextOfLatestToast());
        assertEquals(null, dialogOf(screen));
    }
}
