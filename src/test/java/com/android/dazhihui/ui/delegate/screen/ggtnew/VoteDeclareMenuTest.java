package com.android.dazhihui.ui.delegate.screen.ggtnew;

import static com.android.dazhihui.TradeTestSupport.clickGroupMenuItem;
import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.screen.ggt.VoteInfo;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtQueryFragment;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtQuiryActivity;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Hashtable;

/**
 * HK connect votes against the trade stand-in: after a trade login the HK connect main screen's
 * vote item opens its menu, whose declare entry opens the meeting list with the HK shareholder
 * account; a vote on a listed proposal (12674) is accepted with an order number and shows in the
 * menu's vote results (12774).
 */
@RunWith(RobolectricTestRunner.class)
public class VoteDeclareMenuTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
        GgtTradeMenu.items17 = null;
        GgtTradeMenu.items21 = null;
    }

    @Test
    public void voteShowsInTheResults() throws Exception {
        login();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GgtTradeMain.class).putExtra("sh_sz_type", 0);
        GgtTradeMain main = Robolectric.buildActivity(GgtTradeMain.class, open).setup().get();
        Intent next = clickGroupMenuItem(main, main.getString(R.string.SH_AND_HK_VOTE_NEW));
        assertEquals(VoteDeclareMenu.class.getName(), next.getComponent().getClassName());
        VoteDeclareMenu menu = Robolectric.buildActivity(VoteDeclareMenu.class, next).setup().get();
        // its two image entries say what they open
        assertTrue(com.android.dazhihui.TradeTestSupport.texts(menu.getWindow().getDecorView()).contains("投票申报 投票申报结果"));

        menu.findViewById(R.id.iv_vote_declare).performClick();
        Intent info = shadowOf(menu).getNextStartedActivity();
        assertEquals(VoteInfo.class.getName(), info.getComponent().getClassName());
        assertEquals("17", info.getStringExtra("AccountType"));

        // A proposal of 00700's meeting picked in that list, handed on as the list does.
        Intent vote = new Intent(RuntimeEnvironment.getApplication(), VoteDeclareNew.class).putExtra("sh_sz_type", 0)
                .putExtra("code", "00700").putExtra("proposalCode", "1").putExtra("announceCode", "2026001");
        final VoteDeclareNew screen = Robolectric.buildActivity(VoteDeclareNew.class, vote).setup().get();
        assertEquals("赞成数量:  ", com.android.dazhihui.TradeTestSupport.texts((android.view.View) screen.findViewById(R.id.agree_num).getParent()));
        ((EditText) screen.findViewById(R.id.agree_num)).setText("100");
        ((EditText) screen.findViewById(R.id.disagree_num)).setText("0");
        ((EditText) screen.findViewById(R.id.giveup_num)).setText("0");
        screen.findViewById(R.id.btn_submit).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> {
            BaseDialog shown = dialogOf(screen);
            return shown != null && shown != confirm && shown.content != null;
        });
        assertTrue(dialogOf(screen).content.startsWith("委托成功，委托编号："));

        menu.findViewById(R.id.iv_vote_declare_info).performClick();
        Intent results = shadowOf(menu).getNextStartedActivity();
        assertEquals(12774, results.getIntExtra("id_Mark", 0));
        final GgtQuiryActivity query = Robolectric.buildActivity(GgtQuiryActivity.class, results).setup().get();
        final Hashtable<?, ?>[] row = new Hashtable<?, ?>[1];
        waitFor(() -> {
            for (Fragment f : query.getSupportFragmentManager().getFragments()) {
                if (f instanceof GgtQueryFragment) {
                    row[0] = ((GgtQueryFragment) f).getRowData(0);
                }
            }
            return row[0] != null;
        });
        assertEquals("00700", row[0].get("1036"));
        assertEquals("100", row[0].get("6017"));
    }
}
