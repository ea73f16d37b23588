/*
 * Reports the result of a group sync. Success shows a long toast and opens the SelfGroupManage
 * activity from the stored context; failure only shows a network-error toast. Both toasts use the
 * dialog's context, not the stored one.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupCallback;

final class ManageGroupSyncResultCallback extends SelfGroupCallback {
    final GroupListDialog dialog;
    final Context context;

    ManageGroupSyncResultCallback(GroupListDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public final void onSuccess(Object result) {
        Toast.makeText(this.dialog.getContext(), "同步成功！", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(this.context, SelfGroupManage.class);
        this.context.startActivity(intent);
    }

    @Override
    public final void onFailure(Object result) {
        Toast.makeText(this.dialog.getContext(), "网络异常，同步失败！", Toast.LENGTH_LONG).show();
    }
}
