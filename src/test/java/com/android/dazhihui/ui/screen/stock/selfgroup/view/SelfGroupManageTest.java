package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.database.SelfStockDb;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupList.SelfGroup;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The group management screen lists the stored self-stock groups, the fixed first one without a row. */
@RunWith(RobolectricTestRunner.class)
public class SelfGroupManageTest {
    @Test
    public void listsTheGroupsAfterTheFirst() {
        SelfStockDb.getInstance().clearGroups();
        SelfStockDb.getInstance().addGroup(group(0, 1, "自选股"));
        SelfStockDb.getInstance().addGroup(group(11, 2, "银行"));
        SelfStockDb.getInstance().addGroup(group(12, 3, "新能源"));
        SelfGroupManager.InstanceHolder.getInstance().refreshGroups();

        SelfGroupManage screen = Robolectric.buildActivity(SelfGroupManage.class).setup().get();
        LinearLayout rows = (LinearLayout) screen.findViewById(R.id.ll);
        assertEquals(2, rows.getChildCount());
        assertEquals("银行", ((TextView) rows.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
    }

    private static SelfGroup group(long id, int position, String name) {
        SelfGroup g = new SelfGroup();
        g.id = id;
        g.position = position;
        g.name = name;
        return g;
    }
}
