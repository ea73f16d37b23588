/*
 * Adds a one-line notice above the table and queries when data is first fetched. A refresh runs
 * the base refresh and reloads the table only once the content view exists.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.widget.TextView;

import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;

/**
 * 中签放弃: 列出本账户的中签新股 (表格的功能号由参数 "category" 给出: 普通账户 12924, 信用账户 12938),
 * 页面打开或刷新时向交易服务器查询.
 */
public class NewStockGiveup extends TradeTableBaseFragment {

    @Override
    public final void initTableView() {
        TextView hint = new TextView(getActivity());
        hint.setPadding(20, 10, 20, 10);
        hint.setText("中签后未足额缴款的部分视为放弃认购。");
        setTopView(hint);
    }

    @Override
    public final void fetchData() {
        requestData(true);
    }

    @Override
    public final void refresh() {
        super.refresh();
        // contentView is null before the view is built, so an early refresh skips the table
        // reload.
        if (contentView != null) {
            refreshTable();
        }
    }
}
