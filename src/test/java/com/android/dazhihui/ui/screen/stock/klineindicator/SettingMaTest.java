/*
 * Exercises the MA and MACD settings screens against the shared AppSettings instance. Each test
 * resets the relevant array first so it starts from the defaults and can compare the array after
 * its taps.
 */
package com.android.dazhihui.ui.screen.stock.klineindicator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.android.dazhihui.AppSettings;
import com.android.dazhihui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The MA settings screen adds a sixth line with period 1 and its 重置 puts the defaults back. */
@RunWith(RobolectricTestRunner.class)
public class SettingMaTest {
    @Test
    public void addLineThenReset() {
        AppSettings settings = AppSettings.getInstance();
        // Resetting gives the known defaults: five periods ending in 60, so the sixth row starts
        // hidden.
        settings.resetMaParams();
        SettingMa screen = Robolectric.buildActivity(SettingMa.class).setup().get();
        assertEquals("60", ((EditText) screen.findViewById(R.id.value5)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.ma6_ll).getVisibility());

        screen.findViewById(R.id.add_ma).performClick();
        // The add button appends period 1 to the shared array, which now holds six entries.
        assertArrayEquals(new int[]{5, 10, 20, 30, 60, 1}, settings.maParams);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ma6_ll).getVisibility());
        // Once the sixth line shows, the add button hides, so no further line can be added.
        assertEquals(View.GONE, screen.findViewById(R.id.add_ma).getVisibility());

        screen.findViewById(R.id.reset).performClick();
        assertArrayEquals(new int[]{5, 10, 20, 30, 60}, settings.maParams);
        assertEquals(View.GONE, screen.findViewById(R.id.ma6_ll).getVisibility());
    }

    /** From the indicator list, MACD's fast period 12 is typed digit by digit (its 1 is below the minimum 5) and kept. */
    @Test
    public void macdFastPeriodTypedInTheTeens() {
        AppSettings settings = AppSettings.getInstance();
        settings.resetMacdParams();
        SettingKlineIndicator list = Robolectric.buildActivity(SettingKlineIndicator.class).setup().get();
        android.widget.ListView rows = (android.widget.ListView) list.findViewById(R.id.indicator_list);
        // Position 2 of the indicator list is the MACD row. Its tap starts SettingMacd, which is
        // built next from the recorded intent.
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        SettingMacd screen = Robolectric.buildActivity(SettingMacd.class,
                org.robolectric.Shadows.shadowOf(list).getNextStartedActivity()).setup().get();
        EditText fast = (EditText) screen.findViewById(R.id.value1);
        // Clearing the field first and then appending one digit at a time makes it pass through 1,
        // below the minimum 5, on the way to 12. The typed value must survive that step and reach
        // macdParams[0].
        fast.setText("");
        fast.append("1");
        fast.append("2");
        assertEquals("12", fast.getText().toString());
        assertEquals(12, settings.macdParams[0]);
    }
}
