/*
 * Walks the shareholder-meeting vote flow after a login, against a trade server started before
 * each test and stopped after it. Robolectric records started activities rather than launching
 * them, so each next screen is built by hand from the intent its predecessor started. waitFor
 * polls while network answers fill the meeting list, the proposal layout and the result table. The
 * test checks the refusal dialog and the accepted-vote dialog. It then checks that the menu's
 * query button starts the query activity with mark 12886 and that the query shows one row.
 */
package com.android.dazhihui.ui.delegate.screen.vote;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.started;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryFragment;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Shareholder-meeting voting against the trade stand-in: the vote menu lists the meeting (12880); its
 * proposals (12882) open the vote screen, which refuses to send without a choice; a vote for the first
 * proposal (12884) is taken and shows in the vote result query (12886).
 */
@RunWith(RobolectricTestRunner.class)
public class VoteTest {
    /**
     * Started in setUp and stopped in tearDown, so each test runs against its own server.
     */
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    @Test
    public void voteShowsInTheResultQuery() throws Exception {
        login();
        VoteMenu menu = Robolectric.buildActivity(VoteMenu.class).setup().get();
        menu.findViewById(R.id.img_vote).performClick();
        final VoteShareholderMeetingChioceScreen meetings = Robolectric.buildActivity(VoteShareholderMeetingChioceScreen.class,
                started(menu, VoteShareholderMeetingChioceScreen.class)).setup().get();
        final ListView list = (ListView) meetings.findViewById(R.id.listview);
        // The list fills asynchronously, and exactly one meeting is expected, so any other count
        // keeps the wait going.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The row's clickable area holds the meeting's texts, so a tap on them opens it.
        android.view.View item = list.getAdapter().getView(0, null, list).findViewById(R.id.ll_meeting_item);
        assertEquals("2026年第一次临时股东大会", ((android.widget.TextView) item.findViewById(R.id.tv_meeting_name)).getText().toString());
        item.performClick();
        final VoteMainScreen vote = Robolectric.buildActivity(VoteMainScreen.class, started(meetings, VoteMainScreen.class)).setup().get();
        final LinearLayout proposals = (LinearLayout) vote.findViewById(R.id.ll);
        // Four children mark the proposals as loaded; the test treats child 1 as the RadioGroup it
        // votes with.
        waitFor(() -> proposals.getChildCount() == 4);
        vote.findViewById(R.id.btn_submit).performClick();
        final BaseDialog refused = dialogOf(vote);
        assertEquals("请选择投票意见。", refused.content);
        ((RadioGroup) proposals.getChildAt(1)).check(0);
        vote.findViewById(R.id.btn_submit).performClick();
        // The wait needs a dialog other than the refusal object, so the earlier refusal cannot
        // satisfy it.
        waitFor(() -> dialogOf(vote) != null && dialogOf(vote) != refused);
        assertEquals("投票委托已提交。", dialogOf(vote).content);

        menu.findViewById(R.id.img_vote_query).performClick();
        Intent query = started(menu, TradeQueryActivity.class);
        // The default 0 would show that the extra is missing; 12886 is the mark the query screen
        // is opened with.
        assertEquals(12886, query.getIntExtra("id_Mark", 0));
        TradeQueryActivity results = Robolectric.buildActivity(TradeQueryActivity.class, query).setup().get();
        // Runs pending main-thread work, such as fragment commits, before the fragment is looked
        // up by its container id.
        shadowOf(Looper.getMainLooper()).idle();
        final TradeQueryFragment table = (TradeQueryFragment) results.getSupportFragmentManager().findFragmentById(R.id.tradeBase_content);
        // tableLayout stays null until the fragment builds it, so it is checked before the row
        // count is read.
        waitFor(() -> table.tableLayout != null && table.tableLayout.getDataModel().size() == 1);
        assertEquals(1, table.tableLayout.getDataModel().size());
    }
}
