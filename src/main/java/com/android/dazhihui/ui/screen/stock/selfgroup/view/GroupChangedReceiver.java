/*
 * Broadcast receiver that, for any intent it receives, reloads GroupListDialog's groups from the
 * database and binds a fresh adapter, ignoring the intent's contents.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class GroupChangedReceiver extends BroadcastReceiver {
    final GroupListDialog dialog;

    GroupChangedReceiver(GroupListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.dialog.refreshGroups();
    }
}
