/*
 * Handles the server's reply to an add-group request. On result code 0 it builds a group from the
 * reply's GrpID and GrpVer, the requested name and the current user name, and saves it in
 * SelfStockDb. It then reloads the manager's group list and passes the server's Msg text to the
 * wrapped callback. Every other result code becomes a fixed failure message for that callback.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.data;

import com.android.dazhihui.database.SelfStockDb;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupList.SelfGroup;

import org.json.JSONException;
import org.json.JSONObject;

public final class AddGroupCallback extends SelfGroupCallback {
    final SelfGroupManager manager;
    final String name;

    final SelfGroupCallback callback;

    public AddGroupCallback(SelfGroupManager manager, String name, SelfGroupCallback callback) {
        this.manager = manager;
        this.name = name;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object result) {
        JSONObject rsp = (JSONObject) result;
        try {
            int code = rsp.getInt("Code");
            String msg = rsp.getString("Msg");
            if (code == 0) {
                SelfGroup group = new SelfGroup();
                long id = rsp.getLong("GrpID");
                long newTime = rsp.getLong("GrpVer");
                group.id = id;
                group.updateTime = newTime;
                group.name = name;
                // groupCode holds the owning user name, the same value queryGroups passes to
                // getGroupsByUser, so the new group is found there as this user's.
                group.groupCode = SelfGroupManager.getUserName();
                SelfStockDb.getInstance().addGroup(group);
                // Reloading after the insert puts the new group into the manager's list and sends
                // the group-changed broadcast.
                manager.refreshGroups();
                callback.onSuccess(msg);
            } else if (code == -1) {
                callback.onFailure("添加分组失败!");
            } else if (code == 3) {
                callback.onFailure("组名不合法!");
            } else if (code == 4) {
                callback.onFailure("组名已存在!");
            } else if (code == 5) {
                // Code 5 is forwarded as the literal text "5" rather than a readable message.
                callback.onFailure("5");
            } else {
                callback.onFailure("添加分组失败!");
            }
        } catch (JSONException e) {
            // A reply missing Code, Msg, GrpID or GrpVer ends here, and the wrapped callback is
            // never told.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public final void onFailure(Object result) {
        // The transport failure's own result is discarded in favour of one fixed message.
        callback.onFailure("请求失败！");
    }
}
