/*
 * Hosts FundMoreFragment in a plain FragmentActivity, passing a one-entry menu list and type 2 as
 * arguments. The test taps that entry by calling the list's click listener directly and checks the
 * intent started on the host.
 */
package com.android.dazhihui.ui.delegate.screen;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.fund.FundFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;

/** An entry of the fund "more" menu opens the fund screen with the query it names. */
@RunWith(RobolectricTestRunner.class)
public class FundMoreFragmentTest {
    @Test
    public void lofOrderQueryOpensFundScreen() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FundMoreFragment more = new FundMoreFragment();
        Bundle args = new Bundle();
        ArrayList<String> items = new ArrayList<>();
        items.add(host.getString(R.string.LOFFundMenu_WTCX));
        args.putStringArrayList("moremenu", items);
        args.putInt("type", 2);
        more.setArguments(args);
        // commitNow attaches the fragment at once, so its view exists for the lookup below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, more).commitNow();

        ListView list = (ListView) more.getView().findViewById(R.id.FundMenu_ListView);
        View row = list.getAdapter().getView(0, null, list);
        // Calling the listener skips layout and touch handling; the row comes from the adapter at
        // position 0.
        list.getOnItemClickListener().onItemClick(list, row, 0, 0);
        Intent next = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(FundFragmentActivity.class.getName(), next.getComponent().getClassName());
        // The entry must carry 12912 as id_Mark; with -1 as the default, a missing extra fails.
        assertEquals(12912, next.getIntExtra("id_Mark", -1));
    }
}
