/*
 * Runs when a sync dialog is confirmed. It shows a long "syncing" toast using the add callback's
 * dialog as the context, then asks SelfGroupManager to query groups, with a
 * GroupSyncResultCallback receiving the outcome.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.widget.Toast;

import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupManager;
import com.android.dazhihui.ui.widget.BaseDialog;

final class SyncDialogListener implements BaseDialog.DialogListener {
    private final GroupAddResultCallback callback;

    SyncDialogListener(GroupAddResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onListener() {
        GroupAddResultCallback addCallback = this.callback;
        Toast.makeText(addCallback.dialog, "自选股分组同步中，请稍候！", Toast.LENGTH_LONG).show();
        SelfGroupManager.InstanceHolder.getInstance().queryGroups(new GroupSyncResultCallback(addCallback));
    }
}
