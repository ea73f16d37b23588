/*
 * Exercises TableLayoutGroup in four ways: sorting by a clickable header, paging through a
 * load-more listener, refreshing a later page while sorted, and checking column widths on a wide
 * trade query table. rows() builds the two-column rows for the first two tests from name and value
 * pairs. The third test logs in to a trade server, opens the credit account's query menu, and lays
 * out a real query screen at 1080x1920 px to measure its header.
 */
package com.android.dazhihui.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;

import com.android.dazhihui.TradeTestSupport;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.margin.MarginCommonQueryMenu;
import com.android.dazhihui.ui.delegate.screen.margin.MarginCommonScreen;
import com.android.dazhihui.ui.delegate.screen.margin.MarginQueryActivity;
import com.android.dazhihui.ui.delegate.screen.margin.MarginQueryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TableLayoutGroupTest {

    /**
     * Reads cells in pairs, each pair one row of {name, change}; it expects an even count.
     */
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
        // Only column 1, 涨幅, reacts to header clicks.
        table.setColumnClickable(new boolean[] {false, true});
        table.setContinuousLoading(true);
        // Records each start index the table asks for when it wants more rows.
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
        // The 0 is the start index of this first page of three rows.
        table.refreshData(rows("甲", "1.5%", "乙", "-2.0%", "丙", "10.2%"), 0);

        LinearLayout header = (LinearLayout) table.findViewById(R.id.table_header);
        // The first click sorts 涨幅 descending, so 丙 at 10.2% is first and 乙 at -2.0% is last. The
        // second click reverses the order, so 乙 comes first.
        header.getChildAt(1).performClick();
        assertEquals("丙", table.getDataModel().get(0).values[0]);
        assertEquals("乙", table.getDataModel().get(2).values[0]);
        header.getChildAt(1).performClick();
        assertEquals("乙", table.getDataModel().get(0).values[0]);

        ListView list = (ListView) table.findViewById(R.id.table_list);
        // Two calls produce only one onLoadMore. Its start is 3, the number of rows loaded so far.
        table.loadMore();
        table.loadMore();
        assertEquals(1, asked.size());
        assertEquals(3, (int) asked.get(0));
        // The page supplied at start 3 makes four rows.
        table.refreshData(rows("丁", "0.1%"), 3);
        assertEquals(4, table.getRowCount());
        // the new page goes into the order the header set: -2.0, 0.1, 1.5, 10.2
        TextView cell = (TextView) ((LinearLayout) list.getAdapter().getView(1, null, list)).getChildAt(0);
        assertEquals("丁", cell.getText().toString());
        // a row with a code as its key (the trade tables' merged 名称/代码) shows the code under the name
        table.getDataModel().get(1).key = "600000";
        cell = (TextView) ((LinearLayout) list.getAdapter().getView(1, null, list)).getChildAt(0);
        // CellView's code field carries the row's key, shown under the name.
        assertEquals("丁 600000", cell.getText() + " " + ((TableLayoutGroup.CellView) cell).code);
    }

    /** A later page refreshed by its start while a column sorts the rows: the other pages' rows stay, once each. */
    @Test
    public void refreshOfALaterPageWhileSortedKeepsTheOtherRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TableLayoutGroup table = new TableLayoutGroup(activity);
        activity.setContentView(table);
        table.setHeaderColumn(new String[] {"名称", "涨幅"});
        // The table sorts by column 1 before any data arrives; the result below runs from high to
        // low.
        table.setSortColumn(1, false);
        table.refreshData(rows("甲", "1.5%", "乙", "-2.0%"), 0);
        table.refreshData(rows("丙", "10.2%", "丁", "0.1%"), 2);
        // Refreshing start 2 again replaces 丙 and 丁 instead of adding them, so there are four
        // rows, each once, still sorted high to low.
        table.refreshData(rows("丙", "9.0%", "丁", "0.2%"), 2);
        StringBuilder names = new StringBuilder();
        for (TableLayoutGroup.TableRow2 row : table.getDataModel()) {
            names.append(row.values[0]).append(row.values[1]).append(' ');
        }
        assertEquals("丙9.0% 甲1.5% 丁0.2% 乙-2.0% ", names.toString());
    }

    /**
     * The credit account's 普通股份查询 (nine columns of the login's dictionary, 12973) on a 1080 px wide screen: each column is
     * as wide as its title, so the titles are whole; the columns that don't fit scroll sideways, and scrolling to the last shows it.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void wideTableShowsEachTitleAndScrollsToTheLast() throws Exception {
        TradeServer server = TradeTestSupport.startTradeServer();
        try {
            TradeTestSupport.login();
            // tradeType 1 is set for the credit account's screens and put back to 0 in finally.
            TradeSession.tradeType = 1;
            MarginCommonScreen screen = Robolectric.buildActivity(MarginCommonScreen.class,
                    new android.content.Intent().putExtra("type", 4)).setup().get();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // The type 4 extra gives the menu fragment found under tag "4".
            ListView menu = ((MarginCommonQueryMenu) screen.getSupportFragmentManager().findFragmentByTag("4")).listView;
            // Scans the menu's rows and clicks the one titled 普通股份查询.
            for (int i = 0; i < menu.getAdapter().getCount(); i++) {
                android.view.View item = menu.getAdapter().getView(i, null, menu);
                if ("普通股份查询".equals(((TextView) item.findViewById(R.id.child_tv)).getText().toString())) {
                    menu.performItemClick(item, i, i);
                }
            }
            // That click started MarginQueryActivity, which the test builds from the intent.
            android.content.Intent open = shadowOf(screen).getNextStartedActivity();
            MarginQueryActivity query = Robolectric.buildActivity(MarginQueryActivity.class, open).setup().get();
            final MarginQueryFragment list = (MarginQueryFragment) query.getSupportFragmentManager().findFragmentById(R.id.tradeBase_content);
            // The test waits until the server's answer has filled the table with its two rows.
            TradeTestSupport.waitFor(() -> list.tableLayout != null && list.tableLayout.getRowCount() == 2);
            android.view.View root = query.getWindow().getDecorView();
            // Measuring and laying out the decor view at the exact screen size gives the header
            // views real widths.
            root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            LinearLayout header = (LinearLayout) list.tableLayout.findViewById(R.id.table_header);
            assertEquals(9, header.getChildCount());
            for (int i = 0; i < header.getChildCount(); i++) {
                TextView title = (TextView) header.getChildAt(i);
                // A title is whole when its view is at least as wide as its drawn text.
                assertTrue(title.getText() + " is cut", title.getWidth() >= title.getPaint().measureText(title.getText().toString()));
            }
            // The table's first child is the horizontal scroll view that holds the columns.
            android.widget.HorizontalScrollView columns = (android.widget.HorizontalScrollView) list.tableLayout.getChildAt(0);
            TextView last = (TextView) header.getChildAt(8);
            // The last column ends past the visible width, so it starts off-screen.
            assertTrue(last.getRight() > columns.getWidth());
            list.tableLayout.scrollToColumn(8);
            // Idling runs the scroll that was posted to the main thread.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // After the scroll, the last column's right edge minus the scroll offset falls within
            // the visible width.
            assertTrue(last.getRight() - columns.getScrollX() <= columns.getWidth());
        } finally {
            TradeSession.tradeType = 0;
            TradeTestSupport.stopTradeServer(server);
        }
    }
}
