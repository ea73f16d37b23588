/*
 * Builds the vote menu under Robolectric, clicks its vote image and reads the intent the menu
 * started from its shadow, without launching anything. performClick runs the listener at once, so
 * the intent is already recorded when the shadow is asked.
 */
package com.android.dazhihui.ui.delegate.screen.vote;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.android.dazhihui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The vote menu's vote entry opens the shareholder-meeting choice screen. */
@RunWith(RobolectricTestRunner.class)
public class VoteMenuTest {
    @Test
    public void voteEntryOpensMeetingChoice() {
        VoteMenu menu = Robolectric.buildActivity(VoteMenu.class).setup().get();
        menu.findViewById(R.id.img_vote).performClick();
        Intent next = Shadows.shadowOf(menu).getNextStartedActivity();
        assertEquals(VoteShareholderMeetingChioceScreen.class.getName(), next.getComponent().getClassName());
    }
}
