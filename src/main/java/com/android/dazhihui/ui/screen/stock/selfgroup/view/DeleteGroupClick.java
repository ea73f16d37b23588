/*
 * Click handler for a group row's delete control in SelfGroupManage. It reads the group from the
 * clicked view's tag and shows a warning dialog. The dialog's confirm button carries a
 * DeleteGroupConfirm holding the activity, that group and the shared list. Its cancel button has
 * no listener.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupList;
import com.android.dazhihui.ui.widget.BaseDialog;

import java.util.List;

final class DeleteGroupClick implements View.OnClickListener {
    private final SelfGroupManage activity;
    /**
     * Passed through unchanged to the confirm step.
     */
    private final List groups;

    DeleteGroupClick(SelfGroupManage activity, List groups) {
        this.activity = activity;
        this.groups = groups;
    }

    @Override
    public final void onClick(View v) {
        SelfGroupManage activity = this.activity;
        List groups = this.groups;
        // The row view must carry a SelfGroupList.SelfGroup tag; any other tag type throws
        // ClassCastException here.
        SelfGroupList.SelfGroup tag = (SelfGroupList.SelfGroup) v.getTag();
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle(activity.getResources().getString(R.string.warn));
        dialog.content = "\u5220\u9664\u5206\u7ec4\u5c06\u540c\u65f6\u5220\u9664\u5206\u7ec4\u5185\u81ea\u9009\u80a1\uff0c\u786e\u5b9a\u8981\u5220\u9664\u8be5\u5206\u7ec4\uff1f";
        dialog.setConfirmButton(activity.getResources().getString(R.string.confirm), new DeleteGroupConfirm(activity, tag, groups));
        dialog.setCancelButton(activity.getResources().getString(R.string.cancel), null);
        dialog.showIfAttached(activity);
    }
}
