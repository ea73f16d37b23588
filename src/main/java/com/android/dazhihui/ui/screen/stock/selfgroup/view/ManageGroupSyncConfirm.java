/*
 * Confirm-button handler for the sync prompt shown before managing groups. It shows a long toast
 * on the owner dialog's context. It then asks SelfGroupManager to query groups, routing the result
 * to a ManageGroupSyncResultCallback built from the same owner and context.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.content.Context;
import android.widget.Toast;

import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupManager;
import com.android.dazhihui.ui.widget.BaseDialog;

final class ManageGroupSyncConfirm implements BaseDialog.DialogListener {
    private final GroupListDialog owner;
    private final Context context;

    @Override
    public final void onListener() {
        GroupListDialog owner = this.owner;
        Context context = this.context;
        Toast.makeText(owner.getContext(), "\u81ea\u9009\u80a1\u5206\u7ec4\u540c\u6b65\u4e2d\uff0c\u8bf7\u7a0d\u5019\uff01", Toast.LENGTH_LONG).show();
        SelfGroupManager.InstanceHolder.getInstance().queryGroups(new ManageGroupSyncResultCallback(owner, context));
    }

    ManageGroupSyncConfirm(GroupListDialog owner, Context context) {
        this.owner = owner;
        this.context = context;
    }
}
