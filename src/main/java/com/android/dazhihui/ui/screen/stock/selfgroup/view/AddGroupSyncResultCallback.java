/*
 * Reports the result of a group sync. Success shows a long toast and opens GroupOperationDialog
 * with a "type" extra of 0, the value ConfirmClickListener's add branch checks. Failure only shows
 * a network-error toast.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupCallback;

final class AddGroupSyncResultCallback extends SelfGroupCallback {
    final GroupListDialog dialog;
    final Context context;

    AddGroupSyncResultCallback(GroupListDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public final void onSuccess(Object result) {
        // The toast uses the dialog's context, while the next activity is started from the
        // separately stored context.
        Toast.makeText(this.dialog.getContext(), "同步成功！", Toast.LENGTH_LONG).show();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        Intent intent = new Intent(this.context, GroupOperationDialog.class);
        intent.putExtras(bundle);
        this.context.startActivity(intent);
    }

    @Override
    public final void onFailure(Object result) {
        Toast.makeText(this.dialog.getContext(), "网络异常，同步失败！", Toast.LENGTH_LONG).show();
    }
}
