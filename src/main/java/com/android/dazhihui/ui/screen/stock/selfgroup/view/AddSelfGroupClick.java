/*
 * Click handler for adding a group from the group list dialog. It checks the cached group count,
 * login state and whether groups are loaded. Depending on those checks it opens
 * GroupOperationDialog, offers a sync first, shows the login prompt and dismisses the owner, or
 * shows the limit toast. When it opens GroupOperationDialog, it also swaps a fresh
 * GroupChangedReceiver onto the owner so that later group-change broadcasts reach that dialog.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupManager;
import com.android.dazhihui.ui.widget.BaseDialog;

final class AddSelfGroupClick implements View.OnClickListener {
    private final GroupListDialog owner;
    private final Context context;

    @Override
    public final void onClick(View v) {
        GroupListDialog owner = this.owner;
        Context context = this.context;
        // The add path runs only while the cached list is null or holds fewer than 8 groups. At 8
        // or more, control falls through to the limit toast at the end. A null list passes this
        // check and is then treated as not yet synced below.
        if (SelfGroupManager.InstanceHolder.getInstance().groups == null || SelfGroupManager.InstanceHolder.getInstance().groups.size() < 8) {
            SelfGroupManager.InstanceHolder.getInstance();
            // Without login info, neither inner branch runs, so control drops to the login prompt
            // and the owner is dismissed.
            if (SelfGroupManager.hasLoginInfo()) {
                if (!(SelfGroupManager.InstanceHolder.getInstance().groups == null || SelfGroupManager.InstanceHolder.getInstance().groups.isEmpty())) {
                    Bundle bundle = new Bundle();
                    // Type 0 is sent with no group id or name, unlike the type 1 bundle that
                    // EditGroupClick builds for an existing group.
                    bundle.putInt("type", 0);
                    Intent intent = new Intent(context, GroupOperationDialog.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    // Any receiver left from an earlier click is unregistered before the field is
                    // overwritten. Without this, repeated clicks would leave older receivers
                    // registered and unreachable.
                    if (owner.groupReceiver != null) {
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(owner.groupReceiver);
                    }
                    owner.groupReceiver = new GroupChangedReceiver(owner);
                    IntentFilter filter = new IntentFilter();
                    // SelfGroupCancelListener unregisters whatever this field holds when the owner
                    // dialog is cancelled.
                    filter.addAction("com.android.dazhihui.action.SELF_GROUP_CHANGED");
                    LocalBroadcastManager.getInstance(context).registerReceiver(owner.groupReceiver, filter);
                    return;
                } else {
                    // Groups have never been synced yet: offer to sync first
                    BaseDialog dialog = new BaseDialog();
                    dialog.setTitle(owner.getContext().getResources().getString(R.string.warn));
                    dialog.content = "\u6dfb\u52a0\u5206\u7ec4\u524d\u81f3\u5c11\u9700\u8981\u5148\u8fdb\u884c\u4e00\u6b21\u81ea\u9009\u80a1\u5206\u7ec4\u540c\u6b65\uff0c\u662f\u5426\u540c\u6b65\uff1f";
                    dialog.setConfirmButton(owner.getContext().getResources().getString(R.string.confirm), new AddGroupSyncConfirm(owner, context));
                    dialog.setCancelButton(owner.getContext().getString(R.string.cancel), null);
                    dialog.showIfAttached(AppContext.getInstance().getCurrentActivity());
                    return;
                }
            }
            // Reached only when login info is missing, since both logged-in branches return.
            owner.showLoginPrompt();
            owner.dismiss();
            return;
        }
        Toast.makeText(context, "\u8d85\u5206\u7ec4\u4e0a\u9650\uff01", Toast.LENGTH_LONG).show();
    }

    AddSelfGroupClick(GroupListDialog owner, Context context) {
        this.owner = owner;
        this.context = context;
    }
}
