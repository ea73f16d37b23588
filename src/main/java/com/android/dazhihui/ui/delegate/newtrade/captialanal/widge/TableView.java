/*
 * Combines a header row and a scrollable content grid, giving both the same column widths and
 * keeping the selected row visible in the inner scroll view. Widths come from header text and cell
 * text, with a floor of a quarter of the screen width less padding. setHeaders should come before
 * setData, because cell widths only widen columns that the headers have already created. Clicks in
 * the inner scroll view pass their y to the content, and selection changes in the content call
 * back into adjustScroll.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.dazhihui.GlobalData;
import com.android.dazhihui.R;
import com.android.dazhihui.util.DrawUtils;

/**
 * Table 表格 View TableHeaderView TableContentView 的整合视图
 */
public class TableView extends LinearLayout implements
        InnerScrollView.ClickYPositionListener, TableContentView.YPositionUpdateListener {

    private String[] headers;
    private String[][] data;

    private int[] columnWidths;
    private int minColumnWidth; // 最小的列宽

    private TableHeaderView headerView;
    public TableContentView contentView;

    private InnerScrollView innerScrollView;

    public ScrollView parentScrollView;

    private int padding;

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.captial_anal_tabview_layout, this);
        innerScrollView = (InnerScrollView) findViewById(R.id.innerScrollView);
        headerView = (TableHeaderView) findViewById(R.id.headerview);
        contentView = (TableContentView) findViewById(R.id.contentview);

        padding = getResources().getDimensionPixelOffset(R.dimen.dip5);

        // 内部滚动条监听Y事件
        innerScrollView.setClickYPositonListener(this);

        // 内容区域选中Item改变 Y 事件更新
        contentView.setTableSelectedChangedYPositionUpdatedChangedListener(this);
    }

    /**
     * Hands the outer scroll view on to the inner one as well.
     */
    public void setParentScrollView(ScrollView parentScrollView) {
        this.parentScrollView = parentScrollView;
        innerScrollView.setParentScrollView(parentScrollView);
    }

    public void setTableSelectedChangedListener(TableContentView.SelectedChangedListener tableSelectedChangedListener) {
        contentView.setTableSelectedChangedListener(tableSelectedChangedListener);
    }

    public void setHeaders(String[] header) {
        this.headers = header;

        computeColumnWidths();

        headerView.setHeaders(headers);
        headerView.setWidths(columnWidths);
    }

    /**
     * Cell widths can widen columns, so the header gets the new widths too, keeping header and
     * cell columns aligned.
     */
    public void setData(String[][] data) {
        this.data = data;
        computeColumnWidths();


        headerView.setWidths(columnWidths);
        contentView.setData(data);
        contentView.setWidths(columnWidths);
    }

    /**
     * The array is rebuilt from the headers on each call, so widths from earlier data do not carry
     * over. The floor is computed only on the first call.
     */
    private void computeColumnWidths() {
        if (minColumnWidth == 0) {
            // Example: a 1080 px screen with padding 5 gives a floor of 1080/4 - 5 = 265.
            minColumnWidth = GlobalData.getInstance().screenWidth / 4 - padding;
        }

        if (headers != null && headers.length > 0) {
            columnWidths = new int[headers.length];

            for (int i = 0; i < headers.length; i++) {
                int width = DrawUtils.measureTextWidthWithSize(headers[i], headerView.getTextSize()) + padding;
                width = Math.max(width, minColumnWidth);

                columnWidths[i] = width;
            }
        }

        if (data != null && data.length > 0) {
            // With no headers there is no width array, and cell text is not measured.
            if (columnWidths != null && columnWidths.length > 0) {
                for (int i = 0; i < data.length; i++) {
                    // Each row's last cell is left out, so that column keeps its header-based
                    // width. The measured cell indexes must fall within the header count.
                    for (int j = 0; j < data[i].length - 1; j++) {//最后一列不测量
                        int tempWidth = DrawUtils.measureTextWidthWithSize(data[i][j], contentView.getTextSize()) + padding;
                        columnWidths[j] = Math.max(tempWidth, columnWidths[j]);
                    }
                }
            }
        }
    }

    @Override
    public final void onClickYPosition(int clickYPositon) {
        contentView.setClickYPositon(clickYPositon);
    }

    /**
     * Scrolls the inner view by the least amount that brings the item into view: up when position
     * is above the current scrollY, down when itemTop is below the visible bottom. Example:
     * scrollY 300, height 400 and itemTop 750 scroll down by 50.
     */
    @Override
    public final void adjustScroll(float position, float itemTop) {
        int scrollY = innerScrollView.getScrollY();
        int scrollViewHeight = innerScrollView.getScrollY() + innerScrollView.getHeight();

        if (position < scrollY) {
            innerScrollView.scrollBy(0, -(int) (scrollY - position));
        } else if (itemTop > scrollViewHeight) {
            innerScrollView.scrollBy(0, (int) (itemTop - scrollViewHeight));
        }
    }
}
