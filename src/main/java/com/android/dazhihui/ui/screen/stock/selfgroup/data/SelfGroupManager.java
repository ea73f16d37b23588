/*
 * Keeps the user's stock groups in memory in the volatile groups list, which refreshGroups reloads
 * from SelfStockDb. Edits are mirrored into that database, into SelfSelectedStockManager's plain
 * stock list, and to a server when a user is logged in. Server calls go through sendRequest, which
 * wraps a JSON text body in a 3003 packet under a sub-packet id and stores the caller's callback
 * in the request data. handleResponse later routes each reply by that id to a parser and to the
 * stored callback. queryGroups merges server and local groups once every per-group stock query has
 * returned, and a separate trade request fetches held stocks and their quotes.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.data;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.database.SelfStockDb;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupList.SelfGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SelfGroupManager implements ResponseListener {

    /**
     * Only InstanceHolder calls this. Groups are read from the database here only in grouping
     * mode; otherwise groups stays null and the methods below fall back to the plain self-stock
     * list.
     */
    private SelfGroupManager() {
        if (AppConfig.isSelfGrouping()) {
            refreshGroups();
        }
    }

    /**
     * 是否只有一个（或没有）自选股分组
     */
    public final boolean isSingleGroup() {
        return groups == null || groups.size() <= 1;
    }

    /**
     * 是否有分组包括指定的股票
     */
    public final boolean containsStock(String code) {
        // With no groups, the plain list decides. Otherwise a code counts if any group's code list
        // holds it, and groups whose codes are null are skipped.
        if (groups == null || groups.isEmpty()) {
            return SelfSelectedStockManager.getInstance().exitSelfStock(code);
        } else {
            for (SelfGroup g : groups) {
                if (g.codes != null && g.codes.contains(code)) return true;
            }
            return false;
        }
    }

    /**
     * 当前分组是否包括指定的股票
     *
     * @param code
     * @return
     */
    public final boolean isStockInSelectedGroup(String code) {
        if (groups == null || groups.isEmpty()) {
            return SelfSelectedStockManager.getInstance().exitSelfStock(code);
        } else {
            // If the stored selection matches no group, this falls back to the plain list rather
            // than to the first group.
            SelfGroup g = getSelectedGroup();
            if (g != null && g.codes != null) {
                return g.codes.contains(code);
            } else {
                return SelfSelectedStockManager.getInstance().exitSelfStock(code);
            }
        }
    }

    /**
     * 向当前选中的分组添加一支股票，没有选中的分组时添加到第一组
     *
     * @param code      股票代码
     * @param stockName 股票名称
     */
    public final void addStock(String code, String stockName) {
        if (groups == null || groups.isEmpty()) {
            SelfSelectedStockManager.getInstance().addSelfStock(code, stockName);
        } else {
            SelfGroup g = getSelectedGroup();
            // No callback is passed, so the server reply is applied only by modifyGroupStock's own
            // handler, which stores the new group version.
            modifyGroupStock(OP_ADD, code, stockName, null, g == null ? groups.get(0) : g);
        }
    }

    /**
     * 只有一个分组且该分组已满100只
     */
    public final boolean isGroupFull() {
        // The 100 limit matches the trimming in queryGroups' merge. With two or more groups this
        // always returns false, whatever their sizes.
        return groups != null && groups.size() == 1 && groups.get(0).codes != null && groups.get(0).codes.size() >= 100;
    }

    /**
     * 从当前选中的分组中删除指定的股票，没有选中的分组时从第一组删除
     *
     * @param code
     */
    public final void removeStock(String code) {
        if (groups == null || groups.isEmpty()) {
            SelfSelectedStockManager.getInstance().removeSelfStock(code);
        } else {
            SelfGroup g = getSelectedGroup();
            // The stock name is unused when removing, so an empty string is passed.
            modifyGroupStock(OP_REMOVE, code, "", null, g == null ? groups.get(0) : g);
        }
    }

    /**
     * @return 当前选中的分组，找不到时返回 null
     */
    public final SelfGroup getSelectedGroup() {
        // The selection is stored as a group id string. A missing value becomes "0", which matches
        // only a group whose id is 0. For example, a stored "15" returns the group with id 15,
        // while the held-stock marker string never equals a numeric id and gives null.
        String selectedId = PreferenceStore.getInstance(DzhApplication.getAppContext()).getString(
                "SELF_GROUP_SELECTED_ID_TAG");
        if (selectedId == null) {
            selectedId = "0";
        }
        if (groups != null) {
            for (SelfGroup g : groups) {
                if (selectedId.equals(String.valueOf(g.id))) {
                    return g;
                }
            }
        }
        return null;
    }

    /**
     * Null or empty means grouping is not in effect, and most lookups fall back to
     * SelfSelectedStockManager. The field is replaced whole by refreshGroups and queryGroups, and
     * volatile makes each new list visible to other threads.
     */
    public volatile List<SelfGroup> groups;
    public PacketRequest pendingRequest;
    public SelfSelectedStockManager stockManager = SelfSelectedStockManager.getInstance();
    private AppState uiHelper = AppState.getInstance();
    /**
     * Set only by ensureGroupsLoaded's callback after a successful queryGroups, so a failed load
     * is tried again on the next call.
     */
    boolean groupsLoaded = false;
    int pendingCount; // 尚未返回的组内股票查询数量

    // 分组修改操作
    private static final int OP_ADD = 0;
    /**
     * Each op value is sent as the "Action" field of the 206 request, so these numbers are shared
     * with the server.
     */
    private static final int OP_REMOVE = 1;
    /**
     * With OP_CLEAR, syncGroupStocks uploads the group's full code list rather than one code.
     */
    private static final int OP_CLEAR = 2;

    //广播相关
    private final static String SELF_GROUP_CHANGED = "com.android.dazhihui.action.SELF_GROUP_CHANGED";

    /**
     * 修改分组中的股票
     *
     * @param op        0: 添加股票; 1: 删除股票
     * @param code      股票代码
     * @param stockName 股票名称，添加时使用
     * @param callback  可为 null
     * @param group     至少包含 id (long))
     */
    public final void modifyGroupStock(int op, String code, String stockName,
                                final SelfGroupCallback callback, final SelfGroup group) {
        // Groups parsed from the server start with null codes, so the list is created before any
        // edit.
        if (group.codes == null) {
            group.codes = new ArrayList<>();
        }
        if (op == OP_ADD) {
            // A new code goes to index 0, so the latest addition comes first in the group order
            // used when listing stocks. A duplicate is not added again, but the local add and the
            // broadcast still run.
            boolean exist = group.codes.contains(code);
            if (!exist) {
                group.codes.add(0, code);
            }
            SelfSelectedStockManager.getInstance().addSelfStockToLocalForGroup(code, stockName);
            SelfSelectedStockManager.getInstance().sendSelfStockAddOrDelBroadCast();
        } else if (op == OP_REMOVE) {
            // The code leaves only this group. The local stock is deleted only if no other group
            // (compared by id) still holds it. For example, with the code in groups 1 and 2,
            // removing it from group 1 keeps it in the plain list.
            group.codes.remove(code);
            // 其他分组中存在该股票，则不从本地删除此股票
            boolean existInAnyGroup = false;
            exist_check:
            for (SelfGroup g : groups) {
                if (g.id != group.id && g.codes != null && g.codes.contains(code)) {
                    existInAnyGroup = true;
                    break exist_check;
                }
            }
            if (!existInAnyGroup) {
                SelfSelectedStockManager.getInstance().removeSelfStockFromLocal(code);
                SelfSelectedStockManager.getInstance().sendSelfStockAddOrDelBroadCast();
            }
        }
        // The database is written before any server call, so the edit persists even when no user
        // is logged in or the sync fails.
        SelfStockDb.getInstance().updateGroup(group);
        // 如果有用户名，则需要同步组到服务器 否则不同步
        if (hasLoginInfo()) {
            // For add and remove only the one changed code is uploaded, together with the group's
            // last known version.
            syncGroupStocks(group, code, op, new SelfGroupCallback() {
                @Override
                public void onSuccess(Object result) {
                    JSONObject rsp = (JSONObject) result;
                    if (rsp != null) {
                        try {
                            int resultCode = rsp.getInt("Code");
                            // Codes 0 and 2 both store the reply's GrpVer as updateTime, so the
                            // next 206 request carries the current version.
                            if (resultCode == 0 || resultCode == 2) {
                                long newTime = rsp.getLong("GrpVer");
                                group.updateTime = newTime;
                                SelfStockDb.getInstance().updateGroup(group);
                            } else if (resultCode == 6) {
                                // 从该分组删除此代码，其他分组中存在该股票则不从本地删除
                                group.codes.remove(code);
                                // This undoes the local add: the code leaves the group in the
                                // database, and the plain list drops it too unless another group
                                // holds it.
                                SelfStockDb.getInstance().updateGroup(group);
                                boolean existInAnyGroup = false;
                                exist_check:
                                for (SelfGroup g : groups) {
                                    if (g.id != group.id && g.codes != null && g.codes.contains(code)) {
                                        existInAnyGroup = true;
                                        break exist_check;
                                    }
                                }
                                if (!existInAnyGroup) {
                                    SelfSelectedStockManager.getInstance().removeSelfStockFromLocal(code);
                                }
                            }
                            // The caller receives the integer result code, not the JSON reply.
                            if (callback != null) {
                                callback.onSuccess(resultCode);
                            }
                            // 刷新分组信息
                            refreshGroups();
                        } catch (JSONException e) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            if (callback != null) {
                                callback.onFailure(null);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Object result) {
                    // A network error or timeout arrives here as a String message, and a non-text
                    // reply as null.
                    String message = (String) result;
                    if (callback != null) {
                        callback.onFailure(message);
                    }
                }
            });
        }
        // This refresh runs at once, before any server reply. The reply handler refreshes again
        // after saving the new version.
        refreshGroups();
    }

    /**
     * The caller must already have removed codes from group.codes, which must not be null
     * (ArrayList.removeAll throws on null). beforeDeleteCodeList is the list before that edit. For
     * example, before [A, B, C] and after [A] gives B and C as the removed codes.
     */
    public final void deleteStocksFromGroup(List<String> beforeDeleteCodeList, final SelfGroup group) {
        SelfStockDb.getInstance().updateGroup(group);
        // 获取被删除的code
        List<String> codeList = new ArrayList<>();
        codeList.addAll(beforeDeleteCodeList);
        codeList.removeAll(group.codes);

        // 如果不在其他分组中，则从本地删除
        if (groups != null) {
            for (String code : codeList) {
                boolean existInAnyGroup = false;
                exist_check:
                for (SelfGroup g : groups) {
                    if (g.id != group.id && g.codes != null && g.codes.contains(code)) {
                        existInAnyGroup = true;
                        break exist_check;
                    }
                }
                if (!existInAnyGroup) {
                    SelfSelectedStockManager.getInstance().removeSelfStockFromLocal(code);
                }
            }
        }
        // 如果有用户名，则需要同步组到服务器 否则不同步
        if (hasLoginInfo()) {
            // Instead of one request per removed code, the whole remaining list is uploaded with
            // OP_CLEAR.
            syncGroupStocks(group, null, OP_CLEAR, new SelfGroupCallback() {
                SelfGroupCallback callback = null;

                @Override
                public void onSuccess(Object result) {
                    JSONObject rsp = (JSONObject) result;
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                    if (rsp != null) {
                        try {
                            int code = rsp.getInt("Code");
                            // Only result code 0 stores the new version, but any parsed reply
                            // triggers a reload.
                            if (code == 0) {
                                long newTime = rsp.getLong("GrpVer");
                                group.updateTime = newTime;
                                SelfStockDb.getInstance().updateGroup(group);
                            }
                            // 刷新分组信息
                            refreshGroups();
                        } catch (JSONException e) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        }
                    }
                }

                @Override
                public void onFailure(Object result) {
                    String message = (String) result;
                    if (callback != null) {
                        callback.onFailure(message);
                    }
                }
            });
        } else {
            // Without a logged-in user, the reload happens here instead of in the reply handler.
            refreshGroups();
        }
    }

    /**
     * 删除分组
     *
     * @param callback 不为 null
     * @param group    至少包含 id (long)
     */
    public final void deleteGroup(final SelfGroupCallback callback, final SelfGroup group) {
        // Does nothing without a logged-in user, and then the callback is never called. Local
        // deletion waits for the server's code 0, so a failed request leaves the group in the
        // database and in groups.
        if (hasLoginInfo()) {
            try {
                sendRequest(203 /* 删除组 */, newUserJson()
                                .put("GrpID", group.id).toString(),
                        new SelfGroupCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                JSONObject rsp = (JSONObject) result;
                                try {
                                    if (rsp.getInt("Code") == 0) {
                                        // 如果其他分组中存在该股票，则不从本地删除此股票
                                        if (group.codes != null) {
                                            // groups still holds the group being deleted at this
                                            // point, and the id comparison keeps it from counting
                                            // as another holder.
                                            for (String code : group.codes) {
                                                boolean existInAnyGroup = false;
                                                exist_check:
                                                for (SelfGroup g : groups) {
                                                    if (g.id != group.id && g.codes != null && g.codes.contains(code)) {
                                                        existInAnyGroup = true;
                                                        break exist_check;
                                                    }
                                                }
                                                if (!existInAnyGroup) {
                                                    SelfSelectedStockManager.getInstance().removeSelfStockFromLocal(code);
                                                }
                                            }
                                        }
                                        // The row is removed only after the stock clean-up, and
                                        // the reload that follows drops the group from groups.
                                        SelfStockDb.getInstance().deleteGroup(group.id);
                                        // 刷新分组信息
                                        refreshGroups();
                                        callback.onSuccess("删除分组成功！");
                                    } else {
                                        callback.onFailure("删除分组失败!");
                                    }
                                } catch (JSONException e) {
                                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                                    callback.onFailure("删除分组失败!");
                                }
                            }

                            @Override
                            public void onFailure(Object result) {
                                callback.onFailure("请求失败！");
                            }
                        }, null);
            } catch (JSONException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * 获取所有的组信息
     *
     * @param callback 可为 null
     */
    public final void queryGroups(final SelfGroupCallback callback) {
        if (hasLoginInfo()) {
            // Runs in three stages. A 201 request lists the server's groups, then one 207 request
            // per group fetches its codes, and the last 207 reply triggers the merge with local
            // data. Without a logged-in user nothing is sent and the callback is not called.
            sendRequest(201 /* 查询组信息 */,
                    newUserJson().toString(), new SelfGroupCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            SelfGroupList rsp = (SelfGroupList) result;
                            // 本地数据库中该用户的分组
                            final List<SelfGroup> localGroups = SelfStockDb.getInstance().getGroupsByUser(getUserName());
                            final List<SelfGroup> remoteGroups = rsp.groups;
                            final List<SelfGroup> merged = new ArrayList<>();
                            // version holds the server's result code (see parseGroupList). Only
                            // code 0 with at least one group goes on; anything else reports
                            // onFailure(null).
                            if (rsp.version == 0 && remoteGroups != null && !remoteGroups.isEmpty()) {
                                // Each 207 reply lowers the count, so the merge runs on the last
                                // reply whatever order they arrive in. For example, with three
                                // groups the count goes 3, 2, 1, 0, and the merge runs on the
                                // third reply. index ties each reply to its own group.
                                pendingCount = remoteGroups.size();
                                for (int i = 0; i < remoteGroups.size(); i++) {
                                    final SelfGroup g = remoteGroups.get(i);
                                    final int index = i;
                                    try {
                                        sendRequest(207 /* 查询组内股票 */, newUserJson()
                                                        .put("GrpID", g.id)
                                                        .put("GrpVer", 0).toString(),
                                                new SelfGroupCallback() {
                                                    @Override
                                                    public void onSuccess(Object result) {
                                                        // codes is null when parseStockCodes saw a result
                                                        // code other than 0 or 1. The merge then takes the
                                                        // local codes for that group, or leaves it empty.
                                                        List<String> codes = (List<String>) result;
                                                        // A failed 207 (onFailure below) reports the failure
                                                        // once and keeps this count from reaching zero, so
                                                        // no merge runs on a partial list.
                                                        pendingCount--;
                                                        remoteGroups.get(index).codes = codes;
                                                        if (pendingCount == 0) {
                                                            // 所有分组的股票都已查询完成
                                                            if (localGroups == null || localGroups.isEmpty()) {
                                                                // 本地没有分组：使用服务器的分组，
                                                                // 并把本地自选股合并到第一组后同步到服务器
                                                                merged.addAll(remoteGroups);
                                                                // No local groups: the plain self-stock list is
                                                                // folded into the server's first group, appended
                                                                // after that group's existing codes.
                                                                Vector<SelfStock> localSstocks = SelfSelectedStockManager.getInstance().getSelfStockVec();
                                                                if (localSstocks != null && !localSstocks.isEmpty()) {
                                                                    SelfGroup selectedGroup = merged.get(0);
                                                                    boolean changed = false;
                                                                    for (SelfStock localStock : localSstocks) {
                                                                        if (selectedGroup.codes == null) {
                                                                            selectedGroup.codes = new ArrayList<>();
                                                                        }
                                                                        if (!selectedGroup.codes.contains(localStock.getCode())) {
                                                                            selectedGroup.codes.add(localStock.getCode());
                                                                            changed = true;
                                                                        }
                                                                        // 最多保留100个
                                                                        if (selectedGroup.codes.size() > 100) {
                                                                            // The trim runs after every addition, so the list
                                                                            // never holds more than 101 codes. For example, 98
                                                                            // server codes plus 5 new local ones reach 101 on
                                                                            // the third addition, are cut to 100, and the
                                                                            // remaining local codes are cut off as they are
                                                                            // added.
                                                                            selectedGroup.codes = selectedGroup.codes.subList(0, 100);
                                                                        }
                                                                    }
                                                                    // The first group is uploaded only when at least one
                                                                    // local code was added. The reply's GrpID and GrpVer
                                                                    // are then written back into it.
                                                                    if (changed) {
                                                                        syncGroupStocks(selectedGroup, null, OP_CLEAR, new SelfGroupCallback() {
                                                                            @Override
                                                                            public void onSuccess(Object result) {
                                                                                JSONObject rsp = (JSONObject) result;
                                                                                if (rsp != null) {
                                                                                    try {
                                                                                        if (rsp.getInt("Code") == 0) {
                                                                                            long id = rsp.getLong("GrpID");
                                                                                            long newTime = rsp.getLong("GrpVer");
                                                                                            selectedGroup.id = id;
                                                                                            selectedGroup.updateTime = newTime;
                                                                                            SelfStockDb.getInstance().updateGroup(selectedGroup);
                                                                                        }
                                                                                    } catch (JSONException e) {
                                                                                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                                                                                    }
                                                                                }
                                                                            }
                                                                        });
                                                                    }
                                                                }
                                                            } else {
                                                                // 本地已有分组：按id合并本地和服务器每组中的股票，而后同步到服务器
                                                                merged.addAll(remoteGroups);
                                                                // Groups are paired by id. Local codes missing on
                                                                // the server are appended after the server's codes.
                                                                // For example, server [A, B] with local [B, C] gives
                                                                // [A, B, C], and the local list itself is left as
                                                                // [C]. Local groups whose ids are not on the server
                                                                // are dropped, because merged holds only server
                                                                // groups.
                                                                for (int i = 0; i < merged.size(); i++) {
                                                                    SelfGroup remote = merged.get(i);
                                                                    for (int j = 0; j < localGroups.size(); j++) {
                                                                        SelfGroup local = localGroups.get(j);
                                                                        if (remote.id == local.id) {
                                                                            if (remote.codes == null) {
                                                                                remote.codes = local.codes;
                                                                            } else {
                                                                                if (local.codes != null) {
                                                                                    local.codes.removeAll(remote.codes); // 去掉本地和服务器重合的代码
                                                                                    remote.codes.addAll(local.codes); // 合并到服务器的分组
                                                                                }
                                                                            }

                                                                            // 最多保留100个
                                                                            if (remote.codes != null && remote.codes.size() > 100) {
                                                                                remote.codes = remote.codes.subList(0, 100);
                                                                            }

                                                                            break;
                                                                        }
                                                                    }
                                                                }
                                                                // 合并完所有的股票后提交到服务器
                                                                for (SelfGroup localGroup : merged) {
                                                                    // Every merged group is uploaded whole, changed or
                                                                    // not. Each reply writes its own GrpID and GrpVer
                                                                    // back into that same group object.
                                                                    syncGroupStocks(localGroup, null, OP_CLEAR, new SelfGroupCallback() {
                                                                        @Override
                                                                        public void onSuccess(Object result) {
                                                                            JSONObject rsp = (JSONObject) result;
                                                                            if (rsp != null) {
                                                                                try {
                                                                                    if (rsp.getInt("Code") == 0) {
                                                                                        long id = rsp.getLong("GrpID");
                                                                                        long newTime = rsp.getLong("GrpVer");
                                                                                        localGroup.id = id;
                                                                                        localGroup.updateTime = newTime;
                                                                                        SelfStockDb.getInstance().updateGroup(localGroup);
                                                                                    }
                                                                                } catch (JSONException e) {
                                                                                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                                                                                }
                                                                            }
                                                                        }

                                                                        @Override
                                                                        public void onFailure(Object result) {
                                                                            String message = (String) result;
                                                                            super.onFailure(message);
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                            // The database is cleared and refilled from the
                                                            // merged list. Any 206 replies from the uploads
                                                            // above update these same group objects and their
                                                            // rows whenever they arrive.
                                                            groups = merged;
                                                            // 清理本地分组数据
                                                            SelfStockDb.getInstance().clearGroups();
                                                            // 保存所有分组
                                                            List<SelfGroup> localgroups = groups;
                                                            // Both selection keys default to the first group's
                                                            // id and keep their stored value only if it still
                                                            // matches a merged group. For example, a stored "7"
                                                            // with ids 3 and 7 stays "7", while a stored "9"
                                                            // becomes "3". The held-stock marker never matches,
                                                            // so it resets to the first group.
                                                            if (localgroups != null && !localgroups.isEmpty()) {
                                                                String selectedId = PreferenceStore.getInstance(DzhApplication.getAppContext()).getString(
                                                                        "SELF_GROUP_SELECTED_ID_TAG");
                                                                String selfSelectedId = PreferenceStore.getInstance(DzhApplication.getAppContext()).getString(
                                                                        "SELF_GROUP_SELECTED_SELF_ID_TAG");
                                                                String targetSelectedId = String.valueOf(localgroups.get(0).id);
                                                                String targetSelfSelectedId = String.valueOf(localgroups.get(0).id);
                                                                SelfStockDb.getInstance().addGroups(localgroups);
                                                                // allCodes is the union of all groups' codes in
                                                                // group order, without duplicates.
                                                                List<String> allCodes = new ArrayList<>();
                                                                for (SelfGroup group : localgroups) {
                                                                    if (String.valueOf(group.id).equals(selectedId))
                                                                        targetSelectedId = selectedId;
                                                                    if (String.valueOf(group.id).equals(selfSelectedId))
                                                                        targetSelfSelectedId = selfSelectedId;
                                                                    if (group.codes != null) {
                                                                        for (String code : group.codes) {
                                                                            if (!allCodes.contains(code))
                                                                                allCodes.add(code);
                                                                        }

                                                                    }
                                                                }
                                                                // 置顶的股票保留在前面
                                                                Vector<SelfStock> allBrowseStockList = SelfSelectedStockManager.getInstance().getRealSelfStockVecByShallowCopy();
                                                                // Pinned stocks keep their place at the front. The
                                                                // loop stops at the first unpinned stock, so only
                                                                // the leading pinned run is scanned, and only pinned
                                                                // stocks still in some group are kept.
                                                                Vector<SelfStock> allBrowseStockListCopy = new Vector<>();
                                                                for (SelfStock stock : allBrowseStockList) {
                                                                    if (!stock.pingTop) {
                                                                        break;
                                                                    }
                                                                    if (allCodes.contains(stock.code)) {
                                                                        allBrowseStockListCopy.add(stock);
                                                                    }
                                                                }
                                                                // Each group code is taken out of the browse list
                                                                // and then appended unless pinned. A code with no
                                                                // existing SelfStock gets a new one with an empty
                                                                // name and type 0.
                                                                for (String c : allCodes) {
                                                                    SelfSelectedStockManager.getInstance().removeBrowseStock(c);
                                                                    SelfStock realSstock = SelfSelectedStockManager.getInstance().getSelfStock(c);
                                                                    if (realSstock == null) {
                                                                        realSstock = new SelfStock("", c, 0);
                                                                    }
                                                                    if (!realSstock.pingTop) {
                                                                        allBrowseStockListCopy.add(realSstock);
                                                                    }
                                                                }
                                                                // The plain list is replaced, so stocks that belong
                                                                // to no group are dropped from it.
                                                                SelfSelectedStockManager.getInstance().setLocalSelfStockVector(allBrowseStockListCopy);
                                                                PreferenceStore.getInstance(DzhApplication.getAppContext()).putString(
                                                                        "SELF_GROUP_SELECTED_ID_TAG", targetSelectedId);
                                                                PreferenceStore.getInstance(DzhApplication.getAppContext()).putString(
                                                                        "SELF_GROUP_SELECTED_SELF_ID_TAG", targetSelfSelectedId);
                                                            }
                                                            // 刷新本地数据(重新加载自选股列表数据)
                                                            SelfSelectedStockManager.getInstance().loadDataFromLocal();
                                                            // 通知分组信息修改的广播
                                                            sendGroupChangedBroadcast();
                                                            // Success is reported only after the merge and the
                                                            // broadcast, which is the point at which
                                                            // ensureGroupsLoaded marks groups as loaded.
                                                            if (callback != null) {
                                                                callback.onSuccess(null);
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(Object result) {
                                                        // Only the first failure reports. Setting the count
                                                        // to -1 also makes later successful replies lower it
                                                        // further below zero.
                                                        if (pendingCount > 0) {
                                                            pendingCount = -1;
                                                            if (callback != null) {
                                                                callback.onFailure(result);
                                                            }
                                                        }
                                                    }
                                                }, g);
                                    } catch (JSONException e) {
                                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailure(null);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Object result) {
                            String message = (String) result;
                            if (callback != null) {
                                callback.onFailure(message);
                            }
                        }
                    }, getUserName());
        }
    }

    /**
     * 通知分组信息修改的广播
     */
    final static void sendGroupChangedBroadcast() {
        // LocalBroadcastManager delivers only to receivers inside this app's process.
        Intent intent = new Intent(SELF_GROUP_CHANGED);
        LocalBroadcastManager.getInstance(DzhApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * OP_CLEAR : 上传组内的全部股票
     * OP_ADD :   上报新加的分组股票
     * OP_REMOVE: 上报移除的分组股票
     */
    public final void syncGroupStocks(SelfGroup group, String code, int op, SelfGroupCallback callback) {
        try {
            JSONArray stocks = new JSONArray();
            // The full list is sent when op is neither add nor remove, or when code is null, so an
            // add with a null code also uploads the whole group.
            if ((op != OP_ADD && op != OP_REMOVE) || code == null) {
                if (group.codes != null) {
                    for (String cod : group.codes) {
                        stocks.put(cod);
                    }
                }
            } else { // 添加或删除时只上传该股票代码
                stocks.put(code);
            }
            // GrpVer sends the version this client last stored, which the reply handlers update
            // from the server's GrpVer.
            sendRequest(206 /* 同步组内股票 */, newUserJson()
                            .put("Action", op)
                            .put("GrpID", group.id)
                            .put("GrpVer", group.updateTime)
                            .put("Stocks", stocks).toString(),
                    callback, null);
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public final void sendRequest(int proId, String json, SelfGroupCallback callback, Object data) {
        // The outer 3003 packet starts with a type byte, where 2 means text, followed by an inner
        // packet whose id is proId and whose body is the raw JSON bytes in the platform default
        // charset.
        PacketWriter wrapper = new PacketWriter(3003);
        wrapper.writeByte(2); // 文本格式
        PacketWriter writer = new PacketWriter(proId);
        writer.writeRawBytes(json.getBytes());
        wrapper.writeSubPacket(writer);
        PacketRequest suffix = new PacketRequest(wrapper);
        suffix.setMode(PacketRequest.SendMode.UNSET);
        suffix.setListener(this);
        // handleResponse, netException and handleTimeout read the callback back from slot 0 of
        // this data array, and the 201 handler reads the user name from slot 1.
        suffix.data = new Object[]{callback, data};
        NetworkManager.getInstance().send(suffix);
    }

    /**
     * 用户登录后首次加载自选股：
     * 调用该方法成功后就不再调用
     */
    public final void ensureGroupsLoaded() {
        if (!AppConfig.isSelfGrouping()) { // 是否是分组模式
            return;
        }
        // Because the flag is set only when a reply succeeds, calls made while a query is still
        // pending each start another query.
        if (!groupsLoaded) { // 尚未加载成功
            queryGroups(new SelfGroupCallback() {
                @Override
                public void onSuccess(Object result) {
                    groupsLoaded = true;
                }
            });
        }
    }

    /**
     * 请求持仓股列表
     */
    public final void requestStockQuotes() {
        // Runs only when a trade session is logged in and grouping is on. The request id depends
        // on TradeSession.marketType. The reply returns to handleResponse as a TradeResponse2 and
        // goes to recvRequestStockQuotes.
        if (TradeSession.isLoggedIn() && AppConfig.isSelfGrouping()) {
            TradeResult req = TradeSession.createRequest(String.valueOf(TradeSession
                    .marketType == 1 ? 12130 : 11146))
                    .put("1019", "")
                    .put("1036", "") // 证券代码
                    .put("1206", "")
                    .put("1277", "");
            Packet2[] pkt = new Packet2[1];
            pkt[0] = new Packet2(req.build());
            TradeRequest2 request = new TradeRequest2(pkt);
            request.setListener(this);
            NetworkManager.getInstance().send(request);
        }
    }

    /**
     * 处理持仓股请求回包数据
     */
    private void recvRequestStockQuotes(TradeResponse2 response) {
        Packet2 pkt = response.packet;
        // Rows without a code, or whose market value is not in the list below, are skipped. Each
        // kept row becomes a SelfStock with the market-qualified code and type 4, the same type
        // the 2955 handler sets.
        if (Packet2.checkConnected(pkt, AppContext.getInstance().getContext())) {
            TradeResult result = TradeResult.parse(pkt.payload);
            if (result.isValid()) {
                Vector<SelfStock> capitalStockVec = new Vector<SelfStock>();

                for (int i = 0; i < result.getRowCount(); i++) {
                    String code = Functions.safeString(result.getValue(i, "1036"));
                    String market = Functions.safeString(result.getValue(i, "1021"));

                    String stockName = Functions.safeString(result.getValue(i, "1037"));

                    if (TextUtils.isEmpty(code)) continue;

                    // 只保留以下市场类型的持仓
                    boolean isStock = "2".equals(market)
                            || "3".equals(market)
                            || "4".equals(market)
                            || "5".equals(market)
                            || "9".equals(market)
                            || "10".equals(market)
                            || "17".equals(market)
                            || "21".equals(market)
                            || "22".equals(market)
                            || "23".equals(market);

                    if ((isStock)) {
                        capitalStockVec.add(new SelfStock(stockName, Functions.buildMarketCode(code, market), 4));
                    }
                }
                // When no row qualifies the vector is empty, and syncCapitalStocks stores it
                // directly without a quote request.
                syncCapitalStocks(capitalStockVec);
            }
        }
    }

    private void syncCapitalStocks(Vector<SelfStock> syncStocks) {
        // 请求持仓股的行情
        if (syncStocks.size() > 0) {
            int offset = 0;
            // Starting at offset 0 with limit size - 1, the loop takes every code. For example, 3
            // stocks give i = 0, 1, 2.
            int limit = syncStocks.size() - offset - 1;

            // The quote request carries type 107 and version 0, and its reply is parsed by the
            // 2955 branch of handleResponse.
            PacketWriter wrapper = new PacketWriter(2955);
            wrapper.writeShort(107); // 类型
            wrapper.writeShort(0); // ver
            Vector<String> codes = new Vector<>();
            for (int i = offset; i <= limit && i < syncStocks.size(); i++) {
                codes.add(syncStocks.get(i).getCode());
            }
            wrapper.writeStringVector(codes);
            PacketRequest suffix = new PacketRequest(wrapper);
            // data is an Integer rather than an array, so the failure paths find no callback for
            // this request.
            suffix.data = 2955;
            suffix.setListener(this);
            NetworkManager.getInstance().send(suffix);

        } else {
            // An empty result clears the held-stock list and broadcasts without any network call.
            SelfSelectedStockManager.getInstance().setLocalCapitalStockVectorAndPingTop(syncStocks);
            sendGroupChangedBroadcast();
        }
    }

    /**
     * @return 当前选中分组的名称
     */
    public final String getSelectedGroupName() {
        // The held-stock selection is checked first, because getSelectedGroup returns null for it.
        if (isCapitalGroupSelected()) return "持仓股";
        SelfGroup g = getSelectedGroup();
        return g != null ? g.name : "自选股";
    }

    /**
     * @return 第一组的股票
     */
    public final Vector<SelfStock> getGroupStocks() {
        // Always lists the first group, whatever is selected. Pinned stocks come first in the
        // manager's order, then the remaining codes in group order. Codes with no SelfStock in the
        // manager are skipped. For example, group [A, B, C] with C pinned gives [C, A, B].
        if (groups == null || groups.isEmpty()) {
            return SelfSelectedStockManager.getInstance().getRealSelfStockVecByShallowCopy();
        } else {
            SelfGroup g = groups.get(0);
            if (g.codes == null || g.codes.isEmpty()) return new Vector<>();
            Vector<SelfStock> vec = SelfSelectedStockManager.getInstance().getSelfStockVec();
            Vector<SelfStock> vector = new Vector<SelfStock>();
            //置顶的股票放在前面
            for (SelfStock s : vec) {
                if (g.containsStock(s.getCode()) && s.getPingTop() && !vector.contains(s)) {
                    vector.add(s);
                }
            }
            // 其余按分组中的顺序
            for (String cod : g.codes) {
                for (SelfStock s : vec) {
                    if (cod.equals(s.getCode())) {
                        if (!vector.contains(s)) {
                            vector.add(s);
                        }
                        break;
                    }
                }
            }
            return vector;
        }
    }

    /**
     * @return 得到当前选中分组的股票列表
     */
    public final Vector<SelfStock> getSelectedGroupStocks() {
        String idStr = PreferenceStore.getInstance(DzhApplication.getAppContext()).getString(
                "SELF_GROUP_SELECTED_ID_TAG");
        // An empty or "0" selection is replaced by the first group's id and saved, so later reads
        // see a real id.
        if (TextUtils.isEmpty(idStr) || "0".equals(idStr)) {
            if (groups != null && !groups.isEmpty()) {
                idStr = String.valueOf(groups.get(0).id);
                PreferenceStore.getInstance(DzhApplication.getAppContext()).putString("SELF_GROUP_SELECTED_ID_TAG", idStr);
            } else {
                idStr = "0";
            }
        }
        // The held-stock selection is the marker string stored under the same key as group ids.
        if ("SELF_GROUP_SELECTED_ID_CAPITAL".equals(idStr)) { // 持仓股
            return SelfSelectedStockManager.getInstance().getCapitalStockVec();
        }
        if (groups == null || groups.isEmpty()) {  // 没有分组,返回原始自选股
            return SelfSelectedStockManager.getInstance().getRealSelfStockVecByShallowCopy();
        } else {
            // The ordering rule is the same as in getGroupStocks: pinned stocks first, then group
            // order.
            for (SelfGroup g : groups) {
                if (g.id == NumberUtils.toLong(idStr) || "0".equals(idStr)) {
                    if (g.codes == null || g.codes.isEmpty()) return new Vector<>();
                    Vector<SelfStock> vec = SelfSelectedStockManager.getInstance().getSelfStockVec();
                    Vector<SelfStock> vector = new Vector<SelfStock>();
                    //置顶的股票放在前面
                    for (SelfStock s : vec) {
                        if (g.containsStock(s.getCode()) && s.getPingTop() && !vector.contains(s)) {
                            vector.add(s);
                        }
                    }
                    // 其余按分组中的顺序
                    for (String cod : g.codes) {
                        for (SelfStock s : vec) {
                            if (cod.equals(s.getCode())) {
                                if (!vector.contains(s)) {
                                    vector.add(s);
                                }
                                break;
                            }
                        }
                    }
                    return vector;
                }
            }
        }
        // A selected id that matches no group gives an empty list, not the plain list.
        return new Vector<>();
    }

    /**
     * 当前选中的是否是持仓股
     */
    public static boolean isCapitalGroupSelected() {
        return "SELF_GROUP_SELECTED_ID_CAPITAL".equals(PreferenceStore.getInstance(DzhApplication.getAppContext()).getString("SELF_GROUP_SELECTED_ID_TAG"));
    }

    @Override
    public final void handleResponse(RequestHandle requestHandle, Response response) {
        // Trade replies carry no callback and are handled completely by recvRequestStockQuotes.
        if (requestHandle instanceof TradeRequest2) { // 持仓股查询回包
            recvRequestStockQuotes((TradeResponse2) response);
            return;
        } else {
            ResponsePacket packet = (ResponsePacket) response;
            ResponsePacket.ResponseBody body = packet.body;
            if (body != null && body.funcId == 3003) {
                Object[] arr = (Object[]) requestHandle.getData();
                SelfGroupCallback callback = arr != null ? (SelfGroupCallback) arr[0] : null;
                PacketReader reader = new PacketReader(body.data);
                // Only text replies (type 2) are parsed. Any other type falls through to the
                // failure block at the end.
                int pack_type = reader.readByte();    // 包类型
                if (pack_type == 2) { // 文本
                    int sub_pack_id = reader.readUnsignedShort(); // 子包id
                    reader.readUnsignedShort(); // 子包长度
                    String content = reader.readString();
                    // Empty content returns without calling the callback at all.
                    if (!TextUtils.isEmpty(content)) {
                        content = content.trim();
                        switch (sub_pack_id) {
                            case 201: { // 查询所有组信息的回包
                                SelfGroupList list = parseGroupList(content);
                                if (list.groups != null) {
                                    for (SelfGroup g : list.groups) {
                                        // Slot 1 holds the user name that queryGroups passed as
                                        // request data.
                                        g.groupCode = (String) arr[1]; // 组的用户名
                                    }
                                }
                                if (callback != null) {
                                    callback.onSuccess(list);
                                }
                                break;
                            }
                            case 202: // 添加组
                            case 203: // 删除组
                            case 204: // 修改组名称
                            case 206: { // 同步组内股票
                                if (callback != null) {
                                    // Add, delete, rename and sync share one parse. parseJson
                                    // gives null for text that is not valid JSON.
                                    callback.onSuccess(parseJson(content));
                                }
                                break;
                            }
                            case 207: { // 查询组内股票
                                if (callback != null) {
                                    // The callback receives the code list, an empty list for
                                    // result code 1, or null.
                                    callback.onSuccess(parseStockCodes(content));
                                }
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                    return;
                }
            } else if (body != null && body.data != null && body.funcId == 2955) {
                PacketReader reader = new PacketReader(body.data);
                // The header is type, version, one skipped short and the stock count. Stocks that
                // fail to decode are left out, and the held-stock list is replaced and broadcast.
                int type = reader.readUnsignedShort();
                int version = reader.readUnsignedShort();
                reader.readUnsignedShort();
                int count = reader.readUnsignedShort();
                Vector<SelfStock> capitalStockVec = new Vector<>();
                for (int i = 0; i < count; i++) {
                    SelfStock stock = new SelfStock();
                    if (stock.decode(reader, type, version)) {
                        stock.setSelfType(4);
                        capitalStockVec.add(stock);
                    }
                }
                SelfSelectedStockManager.getInstance().setLocalCapitalStockVectorAndPingTop(capitalStockVec);
                sendGroupChangedBroadcast();
                return;
            } else if (body != null && body.funcId == 2990) { // 自选股和浏览记录的行情
                if (body.data != null) {
                    PacketReader reader = new PacketReader(body.data);
                    int keysCounts = reader.readUnsignedShort();
                    // The version is read little-endian, unlike the unsigned shorts around it.
                    int ver = reader.readIntLE();
                    reader.readUnsignedShort();
                    int updCnt = reader.readUnsignedShort(); // 返回的股票个数
                    if (keysCounts == 107) { // 自选股
                        for (int i = 0; i < updCnt; i++) {
                            SelfStock stock = new SelfStock();
                            stock.decode(reader, ver);
                            stockManager.updateSelfStock(stock);
                        }
                    } else if (keysCounts == 106) { // 浏览记录
                        if (AppConfig2.getInstance().needRefresh) {
                            Functions.onBrowseRefresh();
                        }
                        for (int i = 0; i < updCnt; i++) {
                            SelfStock stock = new SelfStock();
                            stock.decode(reader, ver);
                            stockManager.updateBrowseStock(stock);
                        }
                        stockManager.deleteInvalidBrowserStock();
                    }
                    reader.close();
                }
                // 保存自选股到数据库
                SelfSelectedStockManager.getInstance().synchronizeSelfStockToDB();

            }
        }
        // Reached when a 3003 reply is not text, when the body is null, or when a branch above
        // does not return. Requests built by sendRequest then get onFailure(null).
        if (requestHandle.getData() instanceof Object[]) {
            Object[] arr = (Object[]) requestHandle.getData();
            SelfGroupCallback callback = arr != null ? (SelfGroupCallback) arr[0] : null;
            if (callback != null) {
                callback.onFailure(null);
            }
        }
    }

    /**
     * Returns null both for empty text and for invalid JSON.
     */
    private static JSONObject parseJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    /**
     * 解析组内的股票代码列表
     */
    private static List<String> parseStockCodes(String json) {
        // Code 0 gives the "Stocks" entries as strings, and code 1 gives an empty list. Any other
        // code, or invalid JSON, gives null.
        if (TextUtils.isEmpty(json))
            return null;
        try {
            JSONObject root = new JSONObject(json);
            int code = root.getInt("Code");
            if (code == 0) {
                JSONArray arr = root.getJSONArray("Stocks");
                List<String> list = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    list.add(arr.get(i).toString());
                }
                return list;
            } else if (code == 1) {  // 分组中没有股票
                return new ArrayList<>();
            }
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    /**
     * The reply's Code goes into version and Msg into name. Groups are read only when Code is 0,
     * each from an array ordered as position, id, name, version. Empty or invalid text gives null.
     */
    private static SelfGroupList parseGroupList(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(json);
            SelfGroupList list = new SelfGroupList();
            list.version = root.getInt("Code"); // 服务器返回码
            list.name = root.getString("Msg");
            if (list.version == 0) {
                JSONArray groups = root.getJSONArray("Groups");
                List<SelfGroup> SelfGroups = new ArrayList<>();
                for (int i = 0; i < groups.length(); i++) {
                    JSONArray grp = groups.getJSONArray(i);
                    SelfGroup g = new SelfGroup();
                    g.position = NumberUtils.toInt(grp.get(0).toString());
                    g.id = NumberUtils.toLong(grp.get(1).toString());
                    g.name = grp.get(2).toString();
                    g.updateTime = NumberUtils.toLong(grp.get(3).toString());
                    SelfGroups.add(g);
                }
                list.groups = SelfGroups;
            }
            return list;
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    @Override
    public final void netException(RequestHandle requestHandle, Exception exception) {
        // Only requests built by sendRequest carry an array, so trade and quote requests report no
        // failure anywhere.
        if (requestHandle.getData() instanceof Object[]) {
            Object[] arr = (Object[]) requestHandle.getData();
            SelfGroupCallback callback = arr != null ? (SelfGroupCallback) arr[0] : null;
            if (callback != null) {
                callback.onFailure("网络异常！");
            }
        }
    }

    @Override
    public final void handleTimeout(RequestHandle requestHandle) {
        if (requestHandle.getData() instanceof Object[]) {
            Object[] arr = (Object[]) requestHandle.getData();
            SelfGroupCallback callback = arr != null ? (SelfGroupCallback) arr[0] : null;
            if (callback != null) {
                callback.onFailure("网络超时！");
            }
        }
    }

    /**
     * 查询服务器组信息时用到
     *
     * @return 是否有登录用户的信息
     */
    public static boolean hasLoginInfo() {
        // Requires userInfo to have at least two entries and a non-empty first entry.
        return AccountCache.userInfo != null && AccountCache.userInfo.length >= 2 && !TextUtils.isEmpty(AccountCache.userInfo[0]);
    }

    /**
     * 查询服务器组信息时用到
     *
     * @return 当前登录用户的名字，没有登录则返回 null
     */
    public static String getUserName() {
        if (AccountCache.userInfo != null && AccountCache.userInfo.length >= 2 && !TextUtils.isEmpty(AccountCache.userInfo[0])) {
            // Under one particular AppConfig flag value the name is passed through
            // Functions.encodeUserName, so the server and the database see that encoded form.
            if (AppConfig.getFlag() == 8638) {
                return Functions.encodeUserName(AccountCache.userInfo[0]);
            } else {
                return AccountCache.userInfo[0];
            }
        }
        return null;
    }

    /**
     * 查询服务器组信息时用到
     *
     * @return 包含用户名的JSONObject
     */
    public static JSONObject newUserJson() {
        try {
            // Without a logged-in user, Uname is sent as an empty string.
            return new JSONObject().put("Uname", getUserName() == null ? "" : getUserName());
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return new JSONObject();
    }

    /**
     * 从数据库重新加载分组并发送分组修改的广播
     */
    public final void refreshGroups() {
        // The list is replaced whole, so references held elsewhere keep pointing at the old list
        // and its group objects.
        groups = SelfStockDb.getInstance().getGroups();
        sendGroupChangedBroadcast();
    }

    /**
     * 重置分组信息：清空第一组的股票，删除其余的分组
     */
    public final void resetGroups() {
        if (!AppConfig.isSelfGrouping()) { // 是否是分组模式
            return;
        }
        // The database is cleared first. Setting the selection to "0" makes getSelectedGroupStocks
        // pick the first group again. The first group's codes are emptied on the server with an
        // empty OP_CLEAR upload, and the other groups go through deleteGroup, which needs a
        // logged-in user. The final refresh reads the now empty database, so groups ends up empty.
        SelfStockDb.getInstance().clearGroups();
        PreferenceStore.getInstance(DzhApplication.getAppContext()).putString("SELF_GROUP_SELECTED_ID_TAG", "0");
        if (groups != null && !groups.isEmpty()) {
            for (int i = 0; i < groups.size(); i++) {
                SelfGroup group = groups.get(i);
                if (i == 0) {
                    group.codes = new ArrayList<>();
                    syncGroupStocks(group, null, OP_CLEAR, new SelfGroupCallback());
                } else {
                    deleteGroup(new SelfGroupCallback(), group);
                }
            }
        }
        refreshGroups();
    }

    /**
     * Holder idiom: INSTANCE is built when InstanceHolder is first initialized, and the JVM's
     * class initialization keeps that to a single construction across threads.
     */
    public static final class InstanceHolder {
        private static final SelfGroupManager INSTANCE = new SelfGroupManager();

        public static SelfGroupManager getInstance() {
            return INSTANCE;
        }
    }

}
