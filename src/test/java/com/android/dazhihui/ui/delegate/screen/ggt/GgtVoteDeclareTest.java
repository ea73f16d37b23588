/*
 * Drives the HK connect vote screens under Robolectric against a local trade server. Each test
 * reaches the vote screen by clicking the vote item in the menu that the HK connect menu screen
 * lists. From there a test either fills the code and vote numbers and confirms, follows the search
 * button to the proposal list and votes in the newer form, or submits an empty form. A vote counts
 * as successful when a result dialog with the accepted-order text appears after the confirm
 * dialog. The server starts before and stops after every test, and the menu's static items17 field
 * is cleared between tests.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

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

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.ggtnew.VoteDeclareNew;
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
    /**
     * Created in setUp and stopped in tearDown, so each test talks to a fresh server.
     */
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
        // items17 is static, so it outlives the menu activity; clearing it keeps one test's value
        // from reaching the next test's menu.
        GgtTradeMenu.items17 = null;
    }

    /** The vote screen as the HK connect (Shanghai) menu opens it. */
    private static VoteDeclare openVote() {
        // sh_sz_type 0 opens the menu on the Shanghai side, the side whose item list is read
        // below.
        Intent menuIntent = new Intent(RuntimeEnvironment.getApplication(), GgtTradeMenu.class).putExtra("sh_sz_type", 0);
        GgtTradeMenu menu = Robolectric.buildActivity(GgtTradeMenu.class, menuIntent).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.TradeMenu_ListView);
        String[] items = menu.getResources().getStringArray(R.array.TradeHk);
        // The position is found by the item's text rather than fixed, so a reordered array still
        // works; if the text were absent, indexOf would give -1 and the click below would fail.
        int i = java.util.Arrays.asList(items).indexOf(menu.getString(R.string.SH_AND_HK_VOTE_DECLARE));
        // The click listener is called directly with a row the adapter builds on the spot, so the
        // list never needs to be laid out; position and id are both i.
        list.getOnItemClickListener().onItemClick(list, list.getAdapter().getView(i, null, list), i, i);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(VoteDeclare.class.getName(), next.getComponent().getClassName());
        // The intent the menu would have started is used to build the vote screen, so its extras
        // reach the screen unchanged.
        return Robolectric.buildActivity(VoteDeclare.class, next).setup().get();
    }

    @Test
    public void voteReachesTheServer() throws Exception {
        login();

        final VoteDeclare screen = openVote();
        // After login the account spinner starts on the HK connect shareholder account, with no
        // choice made in the test.
        assertEquals("沪港通 A000010001", ((android.widget.Spinner) screen.findViewById(R.id.vote_sp_account)).getSelectedItem());
        final EditText name = (EditText) screen.findViewById(R.id.vote_codeName);
        ((EditText) screen.findViewById(R.id.vote_code)).setText("00700");
        // The name field is filled only after the typed code has been looked up on the server, so
        // the test waits for it before reading it.
        waitFor(() -> name.length() > 0);
        assertEquals("腾讯控股", name.getText().toString());
        ((EditText) screen.findViewById(R.id.vote_announceCode)).setText("2026001");
        ((EditText) screen.findViewById(R.id.vote_proposalCode)).setText("1");
        ((EditText) screen.findViewById(R.id.vote_prosNum)).setText("100");
        ((EditText) screen.findViewById(R.id.vote_conNum)).setText("0");
        ((EditText) screen.findViewById(R.id.vote_abstentNum)).setText("0");
        screen.findViewById(R.id.vote_ok).performClick();
        // dialogOf is read right after the click, while the confirm dialog is the one showing.
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        // The result dialog is told apart from the confirm dialog by identity, because both are
        // BaseDialogs and the confirm one may still be found first.
        waitFor(() -> {
            BaseDialog shown = dialogOf(screen);
            return shown != null && shown != confirm && shown.content != null;
        });
        assertTrue(dialogOf(screen).content.startsWith("委托成功，委托编号："));
    }

    /** 查询 lists the proposals of the HK meetings (12988); the second one's 去投票 opens the new vote form with it, whose vote is taken. */
    @Test
    public void voteOnAListedProposal() throws Exception {
        login();
        final VoteDeclare screen = openVote();
        screen.findViewById(R.id.vote_search).performClick();
        Intent search = shadowOf(screen).getNextStartedActivity();
        // visible() is needed so the list lays out real child rows; getChildCount and the button's
        // width depend on that layout.
        final VoteInfo info = Robolectric.buildActivity(VoteInfo.class, search).setup().visible().get();
        // A count of 6 includes the header row, and more than two children means the row tapped
        // below is on screen.
        waitFor(() -> info.listView != null && info.listView.getCount() == 6 && info.listView.getChildCount() > 2);
        // row 0 is the pull list's header
        android.view.View vote = info.listView.getChildAt(2).findViewById(R.id.img_action);
        // A zero width would mean the button has not been laid out, so a tap on it would not match
        // a real user's tap.
        assertTrue(vote.getWidth() > 0);
        vote.performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(VoteDeclareNew.class.getName(), next.getComponent().getClassName());
        final VoteDeclareNew form = Robolectric.buildActivity(VoteDeclareNew.class, next).setup().get();
        final android.widget.TextView name = (android.widget.TextView) form.findViewById(R.id.tv_name);
        waitFor(() -> name.length() > 0);
        // The form shows the stock name, the meeting number and proposal 2, the second proposal,
        // which matches child 2 once the header is skipped.
        assertEquals("腾讯控股 2026001 2", name.getText() + " " + ((android.widget.TextView) form.findViewById(R.id.bulletin_no)).getText()
                + " " + ((EditText) form.findViewById(R.id.et_proposal)).getText());
        ((EditText) form.findViewById(R.id.agree_num)).setText("200");
        ((EditText) form.findViewById(R.id.disagree_num)).setText("0");
        ((EditText) form.findViewById(R.id.giveup_num)).setText("0");
        form.findViewById(R.id.btn_submit).performClick();
        final BaseDialog confirm = dialogOf(form);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> dialogOf(form) != null && dialogOf(form) != confirm && dialogOf(form).content != null);
        assertTrue(dialogOf(form).content.startsWith("委托成功，委托编号："));
    }

    @Test
    public void voteWithoutCodeIsRefusedBeforeSending() {
        // Setting the account list directly replaces login, so the server is never involved; the
        // row of type 17 is the account type the HK connect screens ask for.
        TradeSession.accountList = new String[][] {{"1", "A000000001", "1"}, {"17", "A000000017", "1"}};
        VoteDeclare screen = openVote();
        screen.findViewById(R.id.vote_ok).performClick();
        assertEquals("请输入5位股票代码。", ShadowToast.getTextOfLatestToast());
        // A loading dialog that never shows proves that no request was sent for the refused vote.
        assertTrue(!screen.getLoadingDialog().isShowing());
    }
}
