/*
 * Click handler for the manage entry of the group list dialog. It dismisses the dialog first. With
 * login info present, it either opens SelfGroupManage or, when no groups are cached, offers a sync
 * through ManageGroupSyncConfirm. Without login info, it shows the owner's login prompt. Unlike
 * the add handler, it applies no group-count limit.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupManager;
import com.android.dazhihui.ui.widget.BaseDialog;

final class ManageSelfGroupClick implements View.OnClickListener {
    private final GroupListDialog owner;
    private final Context context;

    @Override
    public final void onClick(View v) {
        GroupListDialog owner = this.owner;
        Context context = this.context;
        // Dismissed before any branch, so the owner is already closed when the sync prompt or
        // login prompt appears. The sync dialog is shown on the activity AppContext reports as
        // current.
        owner.dismiss();
        SelfGroupManager.InstanceHolder.getInstance();
        if (SelfGroupManager.hasLoginInfo()) {
            // A null list and an empty list take the same branch.
            if (SelfGroupManager.InstanceHolder.getInstance().groups == null || SelfGroupManager.InstanceHolder.getInstance().groups.isEmpty()) {
                // Groups have never been synced yet: offer to sync first
                BaseDialog dialog = new BaseDialog();
                dialog.setTitle(owner.getContext().getResources().getString(R.string.warn));
                dialog.content = "\u7ba1\u7406\u5206\u7ec4\u524d\u81f3\u5c11\u9700\u8981\u5148\u8fdb\u884c\u4e00\u6b21\u81ea\u9009\u80a1\u5206\u7ec4\u540c\u6b65\uff0c\u662f\u5426\u540c\u6b65\uff1f";
                dialog.setConfirmButton(owner.getContext().getResources().getString(R.string.confirm), new ManageGroupSyncConfirm(owner, context));
                dialog.setCancelButton(owner.getContext().getString(R.string.cancel), null);
                dialog.showIfAttached(AppContext.getInstance().getCurrentActivity());
                return;
            }
            context.startActivity(new Intent(context, SelfGroupManage.class));
            return;
        }
        owner.showLoginPrompt();
    }

    ManageSelfGroupClick(GroupListDialog owner, Context context) {
        this.owner = owner;
        this.context = context;
    }
}
