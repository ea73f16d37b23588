package com.android.dazhihui.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TableLayoutGroupTest {

    static List<TableLayoutGroup.TableRow2> rows(String... cells) {
        List<TableLayoutGroup.TableRow2> list = new ArrayList<>();
        for (int i = 0; i < cells.length; i += 2) {
            TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
            row.values = new String[] {cells[i], cells[i + 1]};
            list.add(row);
        }
        return list;
    }

    @Test
    public void fillSortByHeaderAndPageOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final TableLayoutGroup table = new TableLayoutGroup(activity);
        activity.setContentView(table);
        table.setHeaderColumn(new String[] {"名称", "涨幅"});
        table.setColumnClickable(new boolean[] {false, true});
        table.setContinuousLoading(true);
        final List<Integer> asked = new ArrayList<>();
        table.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore(int start) {
                asked.add(start);
            }
        });
        table.refreshData(rows("甲", "1.5%", "乙", "-2.0%", "丙", "10.2%"), 0);

        LinearLayout header = (LinearLayout) table.findViewById(R.id.table_header);
        header.getChildAt(1).performClick();
        assertEquals("丙", table.getDataModel().get(0).values[0]);
        assertEquals("乙", table.getDataModel().get(2).values[0]);
        header.getChildAt(1).performClick();
        assertEquals("乙", table.getDataModel().get(0).values[0]);

        ListView list = (ListView) table.findViewById(R.id.table_list);
        table.loadMore();
        table.loadMore();
        assertEquals(1, asked.size());
        assertEquals(3, (int) asked.get(0));
        table.refreshData(rows("丁", "0.1%"), 3);
        assertEquals(4, table.getRowCount());
        // the new page goes into the order the header set: -2.0, 0.1, 1.5, 10.2
        TextView cell = (TextView) ((LinearLayout) list.getAdapter().getView(1, null, list)).getChildAt(0);
        assertEquals("丁", cell.getText().toString());
    }
}
