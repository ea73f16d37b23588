package com.android.dazhihui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The short-thread signal switches: the rights rule and the request's bit mask. */
@RunWith(RobolectricTestRunner.class)
public class ShortThreadSwitchesTest {

    @Test
    public void withoutRightsTheRightsOnlySignalsStayOffAndTheMaskFollowsTheSwitches() {
        ShortThreadSwitches switches = ShortThreadSwitches.getInstance();
        switches.loadSwitches();
        // Not logged in: the rights-only switches can't be turned on.
        switches.setYdmpBuySwitch(true);
        assertFalse(switches.ydmpBuySwitch);
        switches.setLszsSwitch(false);
        switches.loadSwitches();
        assertFalse(switches.lszsSwitch);
        assertTrue(switches.hjfsSwitch);
        // hjfs 64 + jsxd 512 + fzdtb 3072 + dkzdtb 12288 + dyzs 131072, and the chart pair 4 + 8.
        assertEquals(64 + 512 + 3072 + 12288 + 131072 + 4 + 8, switches.buildFlags(true));
    }
}
