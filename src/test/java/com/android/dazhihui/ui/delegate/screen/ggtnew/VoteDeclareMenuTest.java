/*
 * Follows the HK connect vote flow through the vote menu against a local trade server. It opens
 * the main screen and uses its vote item to open the vote menu, whose declare entry lists meetings
 * for the HK shareholder account. A proposal's button opens the new vote form, which refuses an
 * empty submit and accepts a filled one. The same menu activity then opens the vote results, whose
 * first row must carry the vote. The trade menu's static items17 and items21 are cleared after
 * each test.
 */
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
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;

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
 * account; a proposal's 去投票 opens the vote form with it (SUPPORT_GGT_VERSION_NEW), whose vote
 * (12674) is accepted with an order number and shows in the menu's vote results (12774).
 */
@RunWith(RobolectricTestRunner.class)
public class VoteDeclareMenuTest {
    /**
     * Started in setUp and stopped in tearDown, so each test gets a fresh server.
     */
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
        // Both fields are static and would carry one test's menu items into the next.
        GgtTradeMenu.items17 = null;
        GgtTradeMenu.items21 = null;
    }

    @Test
    public void voteShowsInTheResults() throws Exception {
        login();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GgtTradeMain.class).putExtra("sh_sz_type", 0);
        GgtTradeMain main = Robolectric.buildActivity(GgtTradeMain.class, open).setup().get();
        // clickGroupMenuItem returns the intent of the activity the clicked item started.
        Intent next = clickGroupMenuItem(main, main.getString(R.string.SH_AND_HK_VOTE_NEW));
        assertEquals(VoteDeclareMenu.class.getName(), next.getComponent().getClassName());
        VoteDeclareMenu menu = Robolectric.buildActivity(VoteDeclareMenu.class, next).setup().get();
        // its two image entries say what they open
        assertTrue(com.android.dazhihui.TradeTestSupport.texts(menu.getWindow().getDecorView()).contains("投票申报 投票申报结果"));

        menu.findViewById(R.id.iv_vote_declare).performClick();
        Intent info = shadowOf(menu).getNextStartedActivity();
        assertEquals(VoteInfo.class.getName(), info.getComponent().getClassName());
        // AccountType 17 makes the list use the HK shareholder account.
        assertEquals("17", info.getStringExtra("AccountType"));

        // 去投票 on the list's first proposal (00700's meeting 2026001, proposal 1) opens the vote form with it
        // row 0 is the pull list's header
        final VoteInfo list = Robolectric.buildActivity(VoteInfo.class, info).setup().visible().get();
        final android.widget.ListView rows = ((DzhRefreshListView) list.findViewById(R.id.cardlist_listview)).getRefreshableView();
        // A count of 6 includes the header row, and a positive child count means layout has placed
        // rows on screen.
        waitFor(() -> rows.getCount() == 6 && rows.getChildCount() > 0);
        // Child 1 is the first proposal, since child 0 is the header.
        rows.getChildAt(1).findViewById(R.id.img_action).performClick();
        Intent vote = shadowOf(list).getNextStartedActivity();
        assertEquals(VoteDeclareNew.class.getName(), vote.getComponent().getClassName());
        final VoteDeclareNew screen = Robolectric.buildActivity(VoteDeclareNew.class, vote).setup().get();
        assertEquals("00700 2026001 1", ((android.widget.TextView) screen.findViewById(R.id.tv_code)).getText() + " "
                + ((android.widget.TextView) screen.findViewById(R.id.bulletin_no)).getText() + " " + ((EditText) screen.findViewById(R.id.et_proposal)).getText());
        screen.findViewById(R.id.btn_submit).performClick(); // no numbers yet: refused before anything is sent
        assertEquals("请输入议案编号、赞成数量、反对数量、弃权数量。", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The label sits in the same parent as the agree field, so the parent's joined texts are
        // the label and an empty field.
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
        // id_Mark selects the vote results query in GgtQuiryActivity.
        assertEquals(12774, results.getIntExtra("id_Mark", 0));
        final GgtQuiryActivity query = Robolectric.buildActivity(GgtQuiryActivity.class, results).setup().get();
        // A one-element array lets the lambda store the found row, since captured locals must be
        // effectively final.
        final Hashtable<?, ?>[] row = new Hashtable<?, ?>[1];
        waitFor(() -> {
            for (Fragment f : query.getSupportFragmentManager().getFragments()) {
                if (f instanceof GgtQueryFragment) {
                    row[0] = ((GgtQueryFragment) f).getRowData(0);
                }
            }
            return row[0] != null;
        });
        // The row carries the code 00700, proposal 1 and the 100 votes in favour entered above.
        assertEquals("00700 1 100", row[0].get("1036") + " " + row[0].get("6020") + " " + row[0].get("6017"));
    }
}
