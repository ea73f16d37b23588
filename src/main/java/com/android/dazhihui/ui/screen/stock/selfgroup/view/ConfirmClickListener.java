/*
 * Handles GroupOperationDialog's confirm button. It checks that a name was typed, then uses the
 * dialog's type to send either an add-group or a rename-group request through the SelfGroupManager
 * singleton, and finally closes the dialog. Each request carries the object from newUserJson plus
 * the group fields. Its reply goes to an AddGroupCallback or a RenameGroupCallback, each wrapping
 * a result callback built around the dialog.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.view.View;

import com.android.dazhihui.ui.screen.stock.selfgroup.data.AddGroupCallback;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.RenameGroupCallback;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupManager;

import org.json.JSONException;

final class ConfirmClickListener implements View.OnClickListener {
    private final GroupOperationDialog dialog;

    ConfirmClickListener(GroupOperationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        GroupOperationDialog operationDialog = this.dialog;
        // An empty name shows a toast and returns without closing, so the user can correct it.
        if (operationDialog.nameInput.getText().length() == 0) {
            operationDialog.showShortToast("请输入组名！");
        } else {
            // type 0 adds a group, type 1 renames one
            if (operationDialog.type == 0) {
                SelfGroupManager manager = SelfGroupManager.InstanceHolder.getInstance();
                GroupAddResultCallback callback = new GroupAddResultCallback(operationDialog);
                String name = operationDialog.nameInput.getText().toString();
                // Without login info no request is sent, but the dialog is still closed further
                // down.
                if (SelfGroupManager.hasLoginInfo()) {
                    try {
                        // Request code 202 with a GrpName field. For example, typing "Tech" sends
                        // the newUserJson object extended with GrpName "Tech".
                        manager.sendRequest(202, SelfGroupManager.newUserJson().put("GrpName", name).toString(),
                                new AddGroupCallback(manager, name, callback), null);
                    } catch (JSONException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }
            } else if (operationDialog.type == 1) {
                SelfGroupManager manager = SelfGroupManager.InstanceHolder.getInstance();
                GroupRenameResultCallback callback = new GroupRenameResultCallback(operationDialog);
                long groupId = operationDialog.groupId;
                String name = operationDialog.nameInput.getText().toString();
                if (SelfGroupManager.hasLoginInfo()) {
                    try {
                        // Request code 204 carries both the GrpID of the group being renamed and
                        // its NewGrpName.
                        manager.sendRequest(204,
                                SelfGroupManager.newUserJson().put("GrpID", groupId)
                                .put("NewGrpName", name).toString(), new RenameGroupCallback(manager, groupId, name, callback), null);
                    } catch (JSONException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }
            }

            // Closing happens right after the request is sent, without waiting for its reply. A
            // type other than 0 or 1 just closes.
            operationDialog.finish();
        }
    }
}
