/*
 * Cancel listener for GroupListDialog that unregisters the owner's group-change receiver from the
 * local broadcast manager. It pairs with the registration made in AddSelfGroupClick.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.LocalBroadcastManager;

final class SelfGroupCancelListener implements DialogInterface.OnCancelListener {
    private final GroupListDialog owner;
    private final Context context;

    @Override
    public final void onCancel(DialogInterface dialog) {
        GroupListDialog owner = this.owner;
        Context context = this.context;
        // Null when no add-group click has registered a receiver on this owner.
        if (owner.groupReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(owner.groupReceiver);
        }
    }

    SelfGroupCancelListener(GroupListDialog owner, Context context) {
        this.owner = owner;
        this.context = context;
    }
}
