package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The table of the list and trade screens: a header row of column titles over a list of rows.
 * Each column is as wide as its widest title or cell; when they don't fit the table's width the
 * header and rows scroll sideways together ({@link #scrollToColumn}), else the room left is shared out.
 * A click on a clickable header sorts the rows by that column (again: the other way); reaching the
 * last row with continuous loading on asks the {@link LoadingListener} for the rows from there,
 * which the screen hands back through {@link #refreshData}; {@link #finishLoading} ends a load.
 */
public class TableLayoutGroup extends LinearLayout {

    /** One row: the cell texts, their colours and what the screen keeps with it. */
    public static class TableRow2 {
        public String[] values;
        public int[] colors;
        public String key;
        public Object[] extras;
        public Object data;
        public boolean stopped;
        /** The market of the row's stock code (see Functions.getCodeType). */
        public int codeType;
        /** The row's stock in tables of holdings: code, name, trade market and shareholder account. */
        public String stockCode;
        public String stockName;
        public String marketCode;
        public String accountInfo;
        /** The stock's type as the quote server sends it, and whether it trades T+0. */
        public int stockType;
        public boolean enableT;
        /** The row stands for a stock that can be opened (set by the lists of stocks). */
        public boolean enabled;
    }

    /** Pull-down refresh and paging. */
    public interface LoadingListener {
        void onRefresh();

        /** The table needs the rows from {@code start} on. */
        default void onLoadMore(int start) {
        }
    }

    /** Clicks on rows and headers. */
    public interface TableClickListener {
        void onRowClick(TableRow2 row, int index);

        default void onRowLongClick(TableRow2 row, int index) {
        }

        default void onColumnClick(int column) {
        }

        /** A cell of a column marked by {@link #setmContentColumnClickArray} was tapped. */
        default void onCellClick(TableRow2 row, int column) {
        }

        /** A tap made this row the selected (highlighted) one. */
        default void onTableRowSelected(TableRow2 row) {
        }

        /** The table's rows were put in: it holds totalRows now. */
        default void onTableRowsChanged(int totalRows) {
        }
    }

    /** The first row shown changed (the rows were scrolled). */
    public interface OnContentScrollChangeListener {
        void scrollChanged(int topPosition);
    }

    /** Draws the cells of the columns marked by {@link #setColumnDrawable} in place of their text. */
    public interface OnDrawContentCellCallBack {
        void drawCell(Canvas canvas, Paint paint, Rect rect, String content, int textColor);
    }

    /** Events the table posts to its owner. */
    public interface TableEventListener {
        void onEvent(int code);
    }

    /** Posted by {@link #resetPosition}: the table is back at its first row. */
    final class FirstPageEvent implements Runnable {
        final int firstCode;
        final int secondCode;
        final boolean flag;

        FirstPageEvent() {
            firstCode = 2100;
            secondCode = 3001;
            flag = true;
        }

        @Override
        public final void run() {
            // Only firstCode (2100) reaches the listener; secondCode and flag are stored but
            // never read here.
            if (eventListener != null) {
                eventListener.onEvent(firstCode);
            }
        }
    }

    TableEventListener eventListener;

    private final LinearLayout headerRow;
    private final TableListView listView;
    /** Holds the header and the rows, scrolled sideways when the columns are wider than the table. */
    private final HorizontalScrollView scroller;
    private final LinearLayout body;
    /** The columns' widths in px (null before the first measure); the widest text of each, kept until the texts change. */
    private int[] columnWidths;
    private int[] textWidths;
    private final Paint measurePaint = new Paint();
    private final float cellTextSize;
    private final RowAdapter adapter = new RowAdapter();
    private final List<TableRow2> rows = new ArrayList<>();
    /** The rows in the order they were put in, whatever the sort: the positions refreshData's start counts. */
    private final List<TableRow2> loaded = new ArrayList<>();

    private String[] headers = new String[0];
    private boolean[] columnClickable;
    private boolean continuousLoading;
    private boolean pullDownLoading;
    private boolean loading;
    private LoadingListener loadingListener;
    private TableClickListener clickListener;
    private int sortColumn = -1;
    private boolean sortDescending;
    private int selectedIndex = -1;

    private int headerTextColor = 0xff808080;
    private float headerFontSize;
    private int leftPadding;
    private int columnGravity = Gravity.CENTER;
    private int firstColumnGravity;
    private int stockNameColor = 0xff333333;
    private boolean firstColumnColorDifferent;
    private Drawable highlightDrawable;
    private boolean canCheck;
    private final java.util.TreeSet<Integer> checkedRows = new java.util.TreeSet<>();
    private boolean[] drawnColumns;
    private boolean[] cellClickColumns;
    private OnDrawContentCellCallBack drawCallback;
    private OnContentScrollChangeListener scrollListener;
    private int topPosition = -1;

    public TableLayoutGroup(Context context) {
        this(context, null);
    }

    public TableLayoutGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerFontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        cellTextSize = new TextView(context).getTextSize();
        headerRow = new LinearLayout(context);
        headerRow.setId(R.id.table_header);
        headerRow.setOrientation(HORIZONTAL);
        body = new LinearLayout(context);
        body.setOrientation(VERTICAL);
        body.addView(headerRow, new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (32 * getResources().getDisplayMetrics().density)));
        listView = new TableListView(context);
        listView.setId(R.id.table_list);
        listView.setAdapter(adapter);
        body.addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        scroller = new HorizontalScrollView(context);
        scroller.setFillViewport(true);
        scroller.setHorizontalScrollBarEnabled(false);
        scroller.addView(body, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                if (canCheck && !checkedRows.remove(position)) {
                    checkedRows.add(position);
                }
                adapter.notifyDataSetChanged();
                if (clickListener != null) {
                    clickListener.onTableRowSelected(rows.get(position));
                    clickListener.onRowClick(rows.get(position), position);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (clickListener == null) {
                    return false;
                }
                clickListener.onRowLongClick(rows.get(position), position);
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (first != topPosition) {
                    topPosition = first;
                    if (scrollListener != null) {
                        scrollListener.scrollChanged(first);
                    }
                }
                if (total > 0 && first + visible >= total) {
                    loadMore();
                }
            }
        });
    }

    /** Asks for the rows after the last one, once at a time, while continuous loading is on. */
    void loadMore() {
        if (!continuousLoading || loading || loadingListener == null || rows.isEmpty()) {
            return;
        }
        loading = true;
        loadingListener.onLoadMore(rows.size());
    }

    public void setHeaderColumn(String[] names) {
        headers = names == null ? new String[0] : names;
        sortColumn = -1;
        headerRow.removeAllViews();
        for (int i = 0; i < headers.length; i++) {
            TextView tv = new TextView(getContext());
            tv.setGravity(i == 0 && firstColumnGravity != 0 ? firstColumnGravity : columnGravity);
            tv.setTextColor(headerTextColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerFontSize);
            tv.setSingleLine(true);
            tv.setPadding(i == 0 ? leftPadding : 0, 0, 0, 0);
            final int column = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHeaderClicked(column);
                }
            });
            headerRow.addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        textWidths = null;
        updateHeaderTexts();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        fitColumns(MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sizes each column to its widest title or cell (with a gap on each side); when all of them are narrower than
     * the room, the rest is shared out evenly, else the header and rows scroll sideways.
     */
    private void fitColumns(int room) {
        int n = headers.length;
        if (textWidths == null || textWidths.length != n) {
            int gap = (int) (12 * getResources().getDisplayMetrics().density);
            textWidths = new int[n];
            for (int i = 0; i < n; i++) {
                measurePaint.setTextSize(headerFontSize);
                float widest = measurePaint.measureText(headers[i] + "↓");
                measurePaint.setTextSize(cellTextSize);
                for (TableRow2 row : rows) {
                    widest = Math.max(widest, measurePaint.measureText(cell(row, i)));
                    if (i == 0 && code(row) != null) {
                        widest = Math.max(widest, measurePaint.measureText(code(row)));
                    }
                }
                textWidths[i] = (int) Math.ceil(widest) + gap + (i == 0 ? leftPadding : 0) + (rightArrow && i == n - 1 ? gap : 0);
            }
        }
        int total = 0;
        for (int w : textWidths) {
            total += w;
        }
        columnWidths = textWidths.clone();
        for (int i = 0; total < room && i < n; i++) {
            columnWidths[i] += (room - total) / n + (i < (room - total) % n ? 1 : 0);
        }
        if (body.getMinimumWidth() != Math.max(total, room)) {
            body.setMinimumWidth(Math.max(total, room));
        }
        for (int i = 0; i < headerRow.getChildCount(); i++) {
            LayoutParams lp = (LayoutParams) headerRow.getChildAt(i).getLayoutParams();
            lp.width = columnWidths[i];
            lp.weight = 0;
        }
    }

    private void updateHeaderTexts() {
        for (int i = 0; i < headerRow.getChildCount(); i++) {
            String text = headers[i];
            if (i == sortColumn) {
                text += sortDescending ? "↓" : "↑";
            }
            ((TextView) headerRow.getChildAt(i)).setText(text);
        }
    }

    /** Which columns sort on a click; null: none. */
    public void setColumnClickable(boolean[] clickable) {
        columnClickable = clickable;
    }

    void onHeaderClicked(int column) {
        if (columnClickable != null && column < columnClickable.length && columnClickable[column]) {
            sortDescending = column == sortColumn ? !sortDescending : true;
            sortColumn = column;
            TableRow2 selected = selectedIndex >= 0 && selectedIndex < rows.size() ? rows.get(selectedIndex) : null;
            List<TableRow2> checked = new ArrayList<>();
            for (int i : checkedRows) {
                checked.add(i < rows.size() ? rows.get(i) : null);
            }
            sortRows();
            if (selected != null) {
                selectedIndex = rows.indexOf(selected);
            }
            List<Integer> oldChecked = new ArrayList<>(checkedRows);
            checkedRows.clear();
            for (int k = 0; k < checked.size(); k++) {
                checkedRows.add(checked.get(k) != null ? rows.indexOf(checked.get(k)) : oldChecked.get(k));
            }
            updateHeaderTexts();
            adapter.notifyDataSetChanged();
        }
        if (clickListener != null) {
            clickListener.onColumnClick(column);
        }
    }

    /** Marks column as the sort column (-1: none), ascending or not, as a screen sorted its rows. */
    public void setSortColumn(int column, boolean ascending) {
        sortColumn = column;
        sortDescending = !ascending;
        updateHeaderTexts();
    }

    private void sortRows() {
        final int col = sortColumn;
        Comparator<TableRow2> cmp = new Comparator<TableRow2>() {
            @Override
            public int compare(TableRow2 a, TableRow2 b) {
                String x = cell(a, col);
                String y = cell(b, col);
                Double dx = number(x);
                Double dy = number(y);
                if (dx != null && dy != null) {
                    return Double.compare(dx, dy);
                }
                if (dx != null) {
                    return 1;
                }
                if (dy != null) {
                    return -1;
                }
                return x.compareTo(y);
            }
        };
        Collections.sort(rows, sortDescending ? Collections.reverseOrder(cmp) : cmp);
    }

    static String cell(TableRow2 row, int col) {
        // the cells' texts: values, or data where a caller (ElectronContractQuiry, StockOptionsQuiry) sets them there
        String[] v = row.values != null ? row.values : row.data instanceof String[] ? (String[]) row.data : null;
        return v != null && col < v.length && v[col] != null ? v[col] : "";
    }

    /** The code a row's first cell shows under its name: the row's key, where it is set and not the name itself. */
    static String code(TableRow2 row) {
        return row.key != null && !row.key.isEmpty() && !row.key.equals(cell(row, 0)) ? row.key : null;
    }

    static Double number(String s) {
        String t = s.trim().replace("%", "").replace(",", "");
        try {
            return Double.valueOf(t);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Puts {@code data} in from row {@code start} on, counted in the order the rows were put in (0: the table holds just these rows). */
    public void refreshData(List<TableRow2> data, int start) {
        List<TableRow2> copy = new ArrayList<>(data);
        while (loaded.size() > start) {
            loaded.remove(loaded.size() - 1);
        }
        loaded.addAll(copy);
        rows.clear();
        rows.addAll(loaded);
        textWidths = null;
        if (sortColumn >= 0) {
            sortRows();
        }
        loading = false;
        adapter.notifyDataSetChanged();
        if (clickListener != null) {
            clickListener.onTableRowsChanged(rows.size());
        }
    }

    public List<TableRow2> getDataModel() {
        return rows;
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void clearData() {
        rows.clear();
        loaded.clear();
        textWidths = null;
        checkedRows.clear();
        selectedIndex = -1;
        loading = false;
        adapter.notifyDataSetChanged();
    }

    /** Check mode: a click on a row checks it, a second click unchecks it. */
    public void setCanCheck(boolean on) {
        canCheck = on;
        checkedRows.clear();
        adapter.notifyDataSetChanged();
    }

    /** Checks every row (true) or none (false). */
    public void setAllChecked(boolean all) {
        checkedRows.clear();
        for (int i = 0; all && i < rows.size(); i++) {
            checkedRows.add(i);
        }
        adapter.notifyDataSetChanged();
    }

    /** Checks the rows not checked and unchecks the checked ones. */
    public void reverseCheck() {
        for (int i = 0; i < rows.size(); i++) {
            if (!checkedRows.remove(i)) {
                checkedRows.add(i);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** The positions of the checked rows, in order. */
    public List<Integer> getCheckedIndex() {
        return new ArrayList<>(checkedRows);
    }

    /** Ends a load: the table may ask for more again. */
    public void finishLoading() {
        loading = false;
    }

    /** Back to the first row; the owner hears of it through its event listener. */
    public void resetPosition() {
        listView.setSelection(0);
        post(new FirstPageEvent());
    }

    public void setOnTableEventListener(TableEventListener l) {
        eventListener = l;
    }

    public int getHeaderHeight() {
        return headerRow.getHeight();
    }

    /** How far the rows are scrolled from their top, in px. */
    public int getScrllY() {
        View first = listView.getChildAt(0);
        return first == null ? 0 : listView.getFirstVisiblePosition() * first.getHeight() - first.getTop();
    }

    /** Scrolls the rows by dy px (down for a positive dy). */
    public void scrollContent(int dy) {
        listView.scrollListBy(dy);
    }

    /** The height the rows have on screen. */
    public int getContentHeight() {
        return listView.getHeight();
    }

    /** The rows are scrolled to their top, so a downward drag belongs to the parent. */
    public boolean canPullDown() {
        return !listView.canScrollVertically(-1);
    }

    /** The rows are scrolled to their end, so an upward drag belongs to the parent. */
    public boolean canPushUp() {
        return !listView.canScrollVertically(1);
    }

    public void setContinuousLoading(boolean on) {
        continuousLoading = on;
    }

    public void setPullDownLoading(boolean on) {
        pullDownLoading = on;
    }

    public void setOnLoadingListener(LoadingListener l) {
        loadingListener = l;
    }

    public void setOnTableLayoutClickListener(TableClickListener l) {
        clickListener = l;
    }

    public void setOnContentScrollChangeListener(OnContentScrollChangeListener l) {
        scrollListener = l;
    }

    public void setOnDrawContentCellCallBack(OnDrawContentCellCallBack callback) {
        drawCallback = callback;
        adapter.notifyDataSetChanged();
    }

    /** Which columns the draw callback draws; null: none. */
    public void setColumnDrawable(boolean[] drawn) {
        drawnColumns = drawn;
        adapter.notifyDataSetChanged();
    }

    /** Which columns' cells report their own taps (onCellClick) instead of the row's; null: none. */
    public void setmContentColumnClickArray(boolean[] clickable) {
        cellClickColumns = clickable;
        adapter.notifyDataSetChanged();
    }

    /** The position of the first row shown. */
    public int getContentVisibleBeginPosition() {
        return listView.getFirstVisiblePosition();
    }

    public void setHeaderBackgroundColor(int color) {
        headerRow.setBackgroundColor(color);
    }

    public void setHeaderTextColor(int color) {
        headerTextColor = color;
        for (int i = 0; i < headerRow.getChildCount(); i++) {
            ((TextView) headerRow.getChildAt(i)).setTextColor(color);
        }
    }

    public void setHeaderFontSize(float px) {
        headerFontSize = px;
        textWidths = null;
        for (int i = 0; i < headerRow.getChildCount(); i++) {
            ((TextView) headerRow.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        }
    }

    /** Height in px of each content row; 0 (the start) keeps the default of 40dp at least. */
    public void setContentRowHeight(int px) {
        contentRowHeight = px;
        adapter.notifyDataSetChanged();
    }

    private int contentRowHeight;

    public void setHeaderHeight(int px) {
        headerRow.getLayoutParams().height = px;
        headerRow.requestLayout();
    }

    public void setLeftPadding(int px) {
        leftPadding = px;
        textWidths = null;
        if (headerRow.getChildCount() > 0) {
            headerRow.getChildAt(0).setPadding(px, 0, 0, 0);
        }
        adapter.notifyDataSetChanged();
    }

    public void setHeaderDivideDrawable(Drawable d) {
        headerRow.setDividerDrawable(d);
        headerRow.setShowDividers(d == null ? SHOW_DIVIDER_NONE : SHOW_DIVIDER_MIDDLE);
    }

    public void setDrawHeaderSeparateLine(boolean draw) {
        headerRow.setShowDividers(draw ? SHOW_DIVIDER_MIDDLE : SHOW_DIVIDER_NONE);
    }

    public void setListDivideDrawable(Drawable d) {
        listView.setDivider(d);
    }

    public void setRowHighLightBackgroudDrawable(Drawable d) {
        highlightDrawable = d;
    }

    /** The colour of the first column (the stock name) when it differs from the row colours. */
    public void setStockNameColor(int color) {
        stockNameColor = color;
    }

    public void setFirstColumnColorDifferent(boolean different) {
        firstColumnColorDifferent = different;
    }

    /** Takes the colours of the look: the header's text and the first column's (the stock name). */
    public void changeLookFace(com.android.dazhihui.ui.screen.LookFace face) {
        boolean white = face == com.android.dazhihui.ui.screen.LookFace.WHITE;
        setHeaderTextColor(white ? 0xff666666 : 0xff7c8794);
        setStockNameColor(white ? 0xff333333 : 0xffe0e0e0);
        adapter.notifyDataSetChanged();
    }

    /** Scrolls the columns sideways until column shows (once the table is laid out with its rows). */
    public void scrollToColumn(final int column) {
        post(new Runnable() {
            @Override
            public void run() {
                View header = headerRow.getChildAt(column);
                if (header != null) {
                    int x = Math.max(scroller.getScrollX(), header.getRight() - scroller.getWidth());
                    scroller.scrollTo(Math.min(x, header.getLeft()), 0);
                }
            }
        });
    }

    /** How the header titles stand in their cells (the first one's apart: setFirstColumnHeadAlign). */
    public void setColumnAlign(Paint.Align align) {
        columnGravity = gravityOf(align);
        for (int i = firstColumnGravity != 0 ? 1 : 0; i < headerRow.getChildCount(); i++) {
            ((TextView) headerRow.getChildAt(i)).setGravity(gravityOf(align));
        }
    }

    /** How the first column (header and cells) stands; the rows made after the call take it. */
    public void setFirstColumnAlign(Paint.Align align) {
        firstColumnGravity = gravityOf(align);
        setFirstColumnHeadAlign(align);
    }

    public void setFirstColumnHeadAlign(Paint.Align align) {
        if (headerRow.getChildCount() > 0) {
            ((TextView) headerRow.getChildAt(0)).setGravity(gravityOf(align));
        }
    }

    private static int gravityOf(Paint.Align align) {
        return align == Paint.Align.LEFT ? Gravity.LEFT | Gravity.CENTER_VERTICAL
                : align == Paint.Align.RIGHT ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.CENTER;
    }

    /** Whether the draw callback draws the first column too (else it shows its text). */
    public void setDrawContentFirstColumn(boolean draw) {
        if (drawnColumns != null && drawnColumns.length > 0) {
            drawnColumns[0] = draw;
            adapter.notifyDataSetChanged();
        }
    }

    /** A "›" at the end of each row: a tap on the row opens more. */
    public void setDrawRightArrow(boolean draw) {
        rightArrow = draw;
        textWidths = null;
        adapter.notifyDataSetChanged();
    }

    private boolean rightArrow;

    /** The highlighted row's background, a colour resource. */
    public void setRowHighLightId(int colorRes) {
        setRowHighLightBackgroudDrawable(new android.graphics.drawable.ColorDrawable(getResources().getColor(colorRes)));
    }

    /** Draws {@code text} with its x at the given side and y at its top, as the tables' own cells are drawn. */
    public static void drawText(String text, int x, int y, Paint.Align align, Canvas canvas, Paint paint) {
        Paint.Align old = paint.getTextAlign();
        paint.setTextAlign(align);
        canvas.drawText(text, x, y - paint.ascent(), paint);
        paint.setTextAlign(old);
    }

    /** The rows' list: a pull past the top asks for a refresh when pull-down loading is on. */
    final class TableListView extends ListView {
        TableListView(Context context) {
            super(context);
        }

        @Override
        protected boolean overScrollBy(int dx, int dy, int sx, int sy, int rx, int ry, int mx, int my, boolean touch) {
            if (touch && dy < 0 && sy == 0 && pullDownLoading && !loading && loadingListener != null) {
                loading = true;
                loadingListener.onRefresh();
            }
            return super.overScrollBy(dx, dy, sx, sy, rx, ry, mx, my, touch);
        }
    }

    static boolean flag(boolean[] flags, int i) {
        return flags != null && i < flags.length && flags[i];
    }

    /** Reports a tap on a cell of a column marked by setmContentColumnClickArray: the row and column it was bound to. */
    private final OnClickListener cellClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                CellView cell = (CellView) v;
                clickListener.onCellClick(cell.row, cell.column);
            }
        }
    };

    /**
     * A content cell: its text, or what the draw callback draws for a drawn column; the first column of a row with
     * a key (the trade tables' merged 名称/代码: the name as the text, the code as the key) shows the name over the code.
     */
    final class CellView extends TextView {
        boolean drawn;
        boolean arrow;
        TableRow2 row;
        int column;
        /** The code drawn under the name, or null. */
        String code;
        private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint codePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect cellRect = new Rect();

        CellView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (drawn && drawCallback != null) {
                // the canvas is scrolled as the single-line text is (getScrollX), so the cell is taken from there
                cellRect.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
                drawCallback.drawCell(canvas, cellPaint, cellRect,
                        getText().toString(), getCurrentTextColor());
            } else if (code != null) {
                int side = getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
                Paint.Align align = side == Gravity.LEFT ? Paint.Align.LEFT : side == Gravity.RIGHT ? Paint.Align.RIGHT : Paint.Align.CENTER;
                // The canvas is scrolled as the single-line text is (getScrollX), so the cell's sides are taken from there.
                float x = getScrollX() + (align == Paint.Align.LEFT ? getPaddingLeft() : align == Paint.Align.RIGHT ? getWidth() - getPaddingRight()
                        : (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f);
                float y = getScrollY() + getHeight() / 2f;
                Paint name = getPaint();
                name.setColor(getCurrentTextColor());
                drawText(getText().toString(), (int) x, (int) (y - name.descent() + name.ascent()), align, canvas, name);
                codePaint.setTextSize(name.getTextSize() * 0.8f);
                codePaint.setColor(0xff999999);
                drawText(code, (int) x, (int) y, align, canvas, codePaint);
            } else {
                super.onDraw(canvas);
            }
            if (arrow) {
                cellPaint.setColor(0xffb0b0b0);
                cellPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText("›", getWidth() - 4, getHeight() / 2f - (cellPaint.ascent() + cellPaint.descent()) / 2, cellPaint);
            }
        }
    }

    final class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout line = (LinearLayout) convertView;
            if (line == null || line.getChildCount() != headers.length) {
                line = new LinearLayout(getContext());
                line.setOrientation(HORIZONTAL);
                line.setMinimumHeight((int) (40 * getResources().getDisplayMetrics().density));
                for (int i = 0; i < headers.length; i++) {
                    TextView tv = new CellView(getContext());
                    tv.setGravity(i == 0 && firstColumnGravity != 0 ? firstColumnGravity : Gravity.CENTER);
                    tv.setSingleLine(true);
                    line.addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
                }
            }
            for (int i = 0; columnWidths != null && i < line.getChildCount() && i < columnWidths.length; i++) {
                LayoutParams lp = (LayoutParams) line.getChildAt(i).getLayoutParams();
                lp.width = columnWidths[i];
                lp.weight = 0;
            }
            if (contentRowHeight > 0) {
                line.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, contentRowHeight));
            }
            TableRow2 row = rows.get(position);
            for (int i = 0; i < line.getChildCount(); i++) {
                TextView tv = (TextView) line.getChildAt(i);
                tv.setText(cell(row, i));
                int color = row.colors != null && i < row.colors.length ? row.colors[i] : 0xff333333;
                if (i == 0 && firstColumnColorDifferent) {
                    color = stockNameColor;
                }
                tv.setTextColor(color);
                tv.setPadding(i == 0 ? leftPadding : 0, 0, 0, 0);
                CellView cell = (CellView) tv;
                cell.drawn = flag(drawnColumns, i);
                cell.code = i == 0 ? code(row) : null;
                cell.arrow = rightArrow && i == line.getChildCount() - 1;
                if (flag(cellClickColumns, i)) {
                    cell.row = row;
                    cell.column = i;
                    tv.setOnClickListener(cellClick);
                } else {
                    tv.setOnClickListener(null);
                    tv.setClickable(false);
                }
            }
            line.setBackgroundDrawable(position == selectedIndex ? highlightDrawable : null);
            if (canCheck && checkedRows.contains(position)) {
                line.setBackgroundColor(0xffdce9fb);
            }
            return line;
        }
    }
}
