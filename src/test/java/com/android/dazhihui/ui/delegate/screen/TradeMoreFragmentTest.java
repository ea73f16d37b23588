/*
 * Hosts a TradeMoreFragment inside a BrowserActivity, checks how many rows its list adapter
 * offers, builds each row's view to find the one labelled 集合计划, and hands that row to the list's
 * own item-click listener. The test then reads the activity the host was asked to start.
 */
package com.android.dazhihui.ui.delegate.screen;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.setplan.SetPlanMenu;
import com.android.dazhihui.ui.screen.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The trade "more" page lists its functions, and a tap on 集合计划 opens the set-plan menu. */
@RunWith(RobolectricTestRunner.class)
public class TradeMoreFragmentTest {
    @Test
    public void setPlanEntryOpensSetPlanMenu() {
        BrowserActivity host = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        TradeMoreFragment more = new TradeMoreFragment();
        // commitNow attaches the fragment synchronously, so getView() below already returns the
        // inflated layout instead of null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, more).commitNow();

        ListView list = (ListView) more.getView().findViewById(R.id.lv);
        assertEquals(7, list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if ("集合计划".equals(((TextView) row.findViewById(R.id.child_tv)).getText().toString())) {
                // The listener is called directly with the row index as both position and id, so
                // only the matching row triggers a start.
                list.getOnItemClickListener().onItemClick(list, row, i, i);
            }
        }
        // Robolectric records startActivity calls instead of launching them; the next recorded
        // intent must name the set-plan menu.
        Intent next = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(SetPlanMenu.class.getName(), next.getComponent().getClassName());
    }
}
