/*
 * Confirm step of a group deletion. It asks the SelfGroupManager singleton to delete the tagged
 * group. It hands a GroupDeleteResultCallback the same activity, group and list, so the outcome is
 * handled with those three values.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import java.util.List;

import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupList;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupManager;
import com.android.dazhihui.ui.widget.BaseDialog;

final class DeleteGroupConfirm implements BaseDialog.DialogListener {
    private final SelfGroupManage activity;
    private final SelfGroupList.SelfGroup tag;
    private final List groups;

    DeleteGroupConfirm(SelfGroupManage activity, SelfGroupList.SelfGroup tag, List groups) {
        this.activity = activity;
        this.tag = tag;
        this.groups = groups;
    }

    @Override
    public final void onListener() {
        SelfGroupManage activity = this.activity;
        SelfGroupList.SelfGroup tag = this.tag;
        List groups = this.groups;
        SelfGroupManager.InstanceHolder.getInstance().deleteGroup(new GroupDeleteResultCallback(activity, tag, groups), tag);
    }
}
