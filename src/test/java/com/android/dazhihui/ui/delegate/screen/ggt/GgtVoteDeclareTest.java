package com.android.dazhihui.ui.delegate.screen.ggt;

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
 * HK connect vote declaration against the trade stand-in: after a trade login the HK connect
 * menu's vote item opens the vote screen; an HK code looked up (12670) and the vote's numbers make
 * a declaration (12674) that the server accepts with an order number. A vote without a code is
 * refused before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class GgtVoteDeclareTest {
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

    /** The vote screen as the HK connect (Shanghai) menu opens it. */
    private static VoteDeclare openVote() {
        Intent menuIntent = new Intent(RuntimeEnvironment.getApplication(), GgtTradeMenu.class).putExtra("sh_sz_type", 0);
        GgtTradeMenu menu = Robolectric.buildActivity(GgtTradeMenu.class, menuIntent).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.TradeMenu_ListView);
        String[] items = menu.getResources().getStringArray(R.array.TradeHk);
        int i = java.util.Arrays.asList(items).indexOf(menu.getString(R.string.SH_AND_HK_VOTE_DECLARE));
        list.getOnItemClickListener().onItemClick(list, list.getAdapter().getView(i, null, list), i, i);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(VoteDeclare.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(VoteDeclare.class, next).setup().get();
    }

    @Test
    public void voteReachesTheServer() throws Exception {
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

        final VoteDeclare screen = openVote();
        final EditText name = (EditText) screen.findViewById(R.id.vote_codeName);
        ((EditText) screen.findViewById(R.id.vote_code)).setText("00700");
        waitFor(() -> name.length() > 0);
        assertEquals("腾讯控股", name.getText().toString());
        ((EditText) screen.findViewById(R.id.vote_announceCode)).setText("2026001");
        ((EditText) screen.findViewById(R.id.vote_proposalCode)).setText("1");
        ((EditText) screen.findViewById(R.id.vote_prosNum)).setText("100");
        ((EditText) screen.findViewById(R.id.vote_conNum)).setText("0");
        ((EditText) screen.findViewById(R.id.vote_abstentNum)).setText("0");
        screen.findViewById(R.id.vote_ok).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> {
            BaseDialog shown = dialogOf(screen);
            return shown != null && shown != confirm && shown.content != null;
        });
        assertTrue(dialogOf(screen).content.startsWith("委托成功，委托编号："));
    }

    @Test
    public void voteWithoutCodeIsRefusedBeforeSending() {
        TradeSession.accountList = new String[][] {{"1", "A000000001", "1"}, {"17", "A000000017", "1"}};
        VoteDeclare screen = openVote();
        screen.findViewById(R.id.vote_ok).performClick();
        assertEquals("请输入5位股票代码。", ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.getLoadingDialog().isShowing());
    }
}
