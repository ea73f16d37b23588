/*
 * Click handler that opens GroupOperationDialog for the group in the clicked row's tag. It passes
 * type 1 together with that group's id and name, whereas AddSelfGroupClick sends type 0 without
 * them.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupList;

final class EditGroupClick implements View.OnClickListener {
    private final SelfGroupManage activity;

    EditGroupClick(SelfGroupManage activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SelfGroupManage activity = this.activity;
        SelfGroupList.SelfGroup tag = (SelfGroupList.SelfGroup) v.getTag();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        // The id is stored as a long, so the receiving side has to read it with getLong.
        bundle.putLong("groupId", tag.id);
        bundle.putString("groupName", tag.name);
        activity.startActivity(GroupOperationDialog.class, bundle);
    }
}
