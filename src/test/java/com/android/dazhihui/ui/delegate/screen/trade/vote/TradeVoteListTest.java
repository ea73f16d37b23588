/*
 * Checks two vote screens. The list menu is opened without logging in and is tested only for the
 * intents its two rows start. The code choice screen logs in, waits for its adapter, and checks
 * the single code it lists and the extras it passes on to the vote screen. Each test gets its own
 * TradeServer from setUp, stopped in tearDown. tap clicks a row and returns the next intent
 * recorded as started by the given activity.
 */
package com.android.dazhihui.ui.delegate.screen.trade.vote;

import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryActivity;
import com.android.dazhihui.ui.delegate.screen.vote.VoteMainScreen;
import com.android.dazhihui.ui.delegate.screen.vote.VoteShareholderMeetingChioceScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The vote list menu (VoteListMenu) opens the meeting choice and the vote result query (12886);
 * the vote code choice (VoteCodeChoice) lists the meeting's codes from its proposals (12882: the vote code 738000
 * of trade.txt's two proposals of M600000, listed once) and opens the vote screen for the code tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeVoteListTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    /**
     * If the click starts nothing, the returned intent is null and the callers' getComponent calls
     * fail.
     */
    private static Intent tap(ListView list, int position, android.app.Activity from) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void voteListOpensTheMeetingsAndTheResults() {
        // This test does not log in; it checks only the intents the two rows start.
        VoteListMenu menu = Robolectric.buildActivity(VoteListMenu.class).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.TradeMenu_ListView);
        assertEquals(VoteShareholderMeetingChioceScreen.class.getName(), tap(list, 0, menu).getComponent().getClassName());
        Intent results = tap(list, 1, menu);
        assertEquals(TradeQueryActivity.class.getName(), results.getComponent().getClassName());
        // With a default of 0, a missing id_Mark extra fails the comparison instead of passing by
        // chance.
        assertEquals(12886, results.getIntExtra("id_Mark", 0));
    }

    @Test
    public void codeChoiceListsTheMeetingCodes() throws Exception {
        login();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VoteCodeChoice.class).putExtra("num", "M600000");
        VoteCodeChoice screen = Robolectric.buildActivity(VoteCodeChoice.class, open).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.listview);
        // Waiting for the adapter gives the proposals answer time to arrive before the rows are
        // counted.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("738000", list.getAdapter().getItem(0));
        Intent vote = tap(list, 0, screen);
        assertEquals(VoteMainScreen.class.getName(), vote.getComponent().getClassName());
        // The tapped code and the meeting number from the opening intent must both be passed on to
        // the vote screen.
        assertEquals("738000", vote.getStringExtra("votecode"));
        assertEquals("M600000", vote.getStringExtra("num"));
    }
}
