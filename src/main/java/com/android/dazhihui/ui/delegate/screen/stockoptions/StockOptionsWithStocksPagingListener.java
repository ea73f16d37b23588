/*
 * Passes the table's refresh and load-more events to requestLockList, first setting the screen's
 * page size and start index. A refresh reloads 20 rows from the start; each later load fetches 10
 * rows from the table's start index.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import com.android.dazhihui.ui.widget.TableLayoutGroup;

final class StockOptionsWithStocksPagingListener implements TableLayoutGroup.LoadingListener {
    final StockOptionsWithStocksEntrust entrust;

    StockOptionsWithStocksPagingListener(StockOptionsWithStocksEntrust activity) {
        this.entrust = activity;
    }

    @Override
    public final void onRefresh() {
        this.entrust.pageSize = 20;
        this.entrust.pageIndex = 0;
        this.entrust.requestLockList();
    }

    @Override
    public final void onLoadMore(int startindex) {
        // With no total from the server, hasMoreData decides; otherwise loading stops at the
        // total, so with a total of 25, start 20 loads and start 30 finishes.
        if (this.entrust.totalCount == -1) {
            if (this.entrust.hasMoreData) {
                this.entrust.pageSize = 10;
                this.entrust.pageIndex = startindex;
                this.entrust.requestLockList();
                return;
            }
            this.entrust.tableLayout.finishLoading();
        } else if (startindex >= this.entrust.totalCount) {
            this.entrust.tableLayout.finishLoading();
        } else {
            this.entrust.pageSize = 10;
            this.entrust.pageIndex = startindex;
            this.entrust.requestLockList();
        }
    }
}
