/*
 * Save handler for SelfGroupStockManage. It walks groupItems alongside groups by index and sends
 * SelfGroupManager an add or remove request for every group whose checkbox differs from its
 * original state. If anything changed, it updates the local self-stock store according to whether
 * any group is still checked. It then broadcasts the change, refreshes groups and shows a toast.
 * The activity finishes in every case.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.view.View;

import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupList;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupManager;

import java.util.ArrayList;

final class StockManageSaveClick implements View.OnClickListener {
    private final SelfGroupStockManage activity;

    StockManageSaveClick(SelfGroupStockManage activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SelfGroupStockManage activity = this.activity;
        boolean modify = false;
        boolean selected = false;
        // groupItems and groups must line up index for index, with groups at least as long,
        // because item i is applied to groups.get(i).
        for (int i = 0; i < activity.groupItems.size(); i++) {
            SelfGroupStockManage.StockItem item = activity.groupItems.get(i);
            // selected records whether any item is checked, whether or not it changed. For
            // example, one item checked and unchanged plus one unchecked and changed gives
            // selected true, so the stock is kept in local storage.
            if (item.checked) {
                selected = true;
            }
            if (item.originallyChecked != item.checked) {
                modify = true;
                SelfGroupList.SelfGroup group = activity.groups.get(i);
                // A group with no code list gets an empty one before the modify call receives it.
                if (group.codes == null) {
                    group.codes = new ArrayList<>();
                }
                // Operation 0 adds the stock, passing its name and a LimitCheckCallback. Operation
                // 1 removes it, passing an empty name and no callback.
                if (item.checked) {
                    SelfGroupManager.InstanceHolder.getInstance().modifyGroupStock(0, activity.stockCode, activity.stockName, new LimitCheckCallback(activity), group);
                } else {
                    SelfGroupManager.InstanceHolder.getInstance().modifyGroupStock(1, activity.stockCode, "", null, group);
                }
            }
        }
        // When no checkbox changed, no request, broadcast, refresh or toast happens before
        // finishing.
        if (modify) {
            if (selected) {
                SelfSelectedStockManager.getInstance().addSelfStockToLocalForGroup(activity.stockCode, activity.stockName);
            } else {
                SelfSelectedStockManager.getInstance().removeSelfStockFromLocal(activity.stockCode);
            }
            SelfSelectedStockManager.getInstance().sendSelfStockAddOrDelBroadCast();
            SelfGroupManager.InstanceHolder.getInstance().refreshGroups();
            activity.showShortToast("\u64cd\u4f5c\u6210\u529f\uff01");
        }
        activity.finish();
    }
}
