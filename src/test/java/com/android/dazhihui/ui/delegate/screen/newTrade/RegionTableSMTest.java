package com.android.dazhihui.ui.delegate.screen.newTrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.newTrade.regionParser.RegionParser;
import com.android.dazhihui.ui.mall.MallManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The branch picker of the trade login: the region text (as the server's 10004 answer holds it) is
 * parsed into zones and their branches, which the picker lists; a branch of the second zone chosen
 * comes back as the login's branch. Confirm stays off until a branch is chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionTableSMTest {
    private static final String REGIONS = "[YYB]count=3\n[ZONE]count=2\n"
            + "ZCODE1=01\nZNAME1=北京\nZYYB1=0101,0102\nZCODE2=02\nZNAME2=上海\nZYYB2=0201\n"
            + "[1]yyb_code=0101\nyyb_name=北京营业部\n[2]yyb_name=北京分营业部\nyyb_code=0102\n[3]yyb_code=0201\nyyb_name=上海营业部\n";

    @Test
    public void branchOfTheSecondZoneIsReturned() {
        // As RegionClickListener opens it from the login's branch field.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RegionTableSM.class)
                .putExtra("entrust_mode", 0).putExtra("Regions", RegionParser.parse(REGIONS));
        RegionTableSM picker = Robolectric.buildActivity(RegionTableSM.class, open).setup().get();
        ListView zones = (ListView) picker.findViewById(R.id.RegionTable_ListView);
        ListView branches = (ListView) picker.findViewById(R.id.RegionTable_detailView);
        assertEquals(2, zones.getAdapter().getCount());
        assertEquals(2, branches.getAdapter().getCount());
        assertFalse(picker.findViewById(R.id.confirm_button).isEnabled());

        zones.performItemClick(zones.getAdapter().getView(1, null, zones), 1, 1);
        assertEquals(1, branches.getAdapter().getCount());
        branches.performItemClick(branches.getAdapter().getView(0, null, branches), 0, 0);
        picker.findViewById(R.id.confirm_button).performClick();
        assertEquals("0201", MallManager.getInstance().navBundle.getString("depart"));
        assertEquals("上海营业部", MallManager.getInstance().navBundle.getString("depart_hz"));
    }

    /** A branch entry with no name only prompts: confirm stays off, as no branch is chosen. */
    @Test
    public void branchWithoutNameLeavesConfirmOff() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RegionTableSM.class)
                .putExtra("entrust_mode", 0).putExtra("Regions", RegionParser.parse(REGIONS.replace("北京分营业部", "")));
        RegionTableSM picker = Robolectric.buildActivity(RegionTableSM.class, open).setup().get();
        ListView branches = (ListView) picker.findViewById(R.id.RegionTable_detailView);
        branches.performItemClick(branches.getAdapter().getView(1, null, branches), 1, 1);
        assertFalse(picker.findViewById(R.id.confirm_button).isEnabled());
    }
}
