/*
 * Handles the server's reply to a rename-group request. On result code 0 it renames the group in
 * SelfStockDb, reloads the manager's groups and reports success. Codes 3 and 4 also go to
 * onSuccess, but carry a message about the name. Any other code goes to onFailure.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.data;

import com.android.dazhihui.database.SelfStockDb;

import org.json.JSONException;
import org.json.JSONObject;

public final class RenameGroupCallback extends SelfGroupCallback {
    final SelfGroupManager manager;

    final long groupId;
    final String groupName;

    final SelfGroupCallback callback;

    public RenameGroupCallback(SelfGroupManager manager, long groupId, String groupName, SelfGroupCallback callback) {
        this.manager = manager;
        this.groupId = groupId;
        this.groupName = groupName;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object result) {
        JSONObject rsp = (JSONObject) result;
        try {
            int code = rsp.getInt("Code");
            if (code == 0) {
                // The local rename happens only after the server accepts it, so a rejected name
                // leaves the database unchanged.
                SelfStockDb.getInstance().renameGroup(groupId, groupName);
                manager.refreshGroups();
                callback.onSuccess("修改分组名称成功！");
            } else if (code == 3) {
                // Codes 3 and 4 reach the caller's onSuccess, so a caller can only tell them from
                // a real rename by the message text.
                callback.onSuccess("分组名称不合法！");
            } else if (code == 4) {
                callback.onSuccess("分组名称已存在！");
            } else {
                callback.onFailure("修改分组名称失败!");
            }
        } catch (JSONException e) {
            // A reply without Code is only printed, and the wrapped callback is not called.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public final void onFailure(Object result) {
        // The transport failure's own result is replaced by one fixed message.
        callback.onFailure("请求失败！");
    }
}
