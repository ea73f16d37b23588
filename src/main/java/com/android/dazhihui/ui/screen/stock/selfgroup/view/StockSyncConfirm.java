/*
 * Confirm handler tied to a LimitCheckCallback. It shows a long toast on that callback's activity.
 * It then asks SelfGroupManager to query groups, passing the same LimitCheckCallback into a
 * SyncResultCallback.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.widget.Toast;

import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupManager;
import com.android.dazhihui.ui.widget.BaseDialog;

final class StockSyncConfirm implements BaseDialog.DialogListener {
    private final LimitCheckCallback owner;

    @Override
    public final void onListener() {
        LimitCheckCallback owner = this.owner;
        Toast.makeText(owner.activity, "\u81ea\u9009\u80a1\u5206\u7ec4\u540c\u6b65\u4e2d\uff0c\u8bf7\u7a0d\u5019\uff01", Toast.LENGTH_LONG).show();
        SelfGroupManager.InstanceHolder.getInstance().queryGroups(new SyncResultCallback(owner));
    }

    StockSyncConfirm(LimitCheckCallback owner) {
        this.owner = owner;
    }
}
