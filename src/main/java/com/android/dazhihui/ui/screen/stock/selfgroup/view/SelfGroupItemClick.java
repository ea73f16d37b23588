/*
 * Item click handler for the group list. Picking a group other than the current one stores that
 * group's id as a string under SELF_GROUP_SELECTED_ID_TAG in PreferenceStore. It then dismisses
 * the dialog and notifies the owner's group action listener.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.android.dazhihui.util.PreferenceStore;

final class SelfGroupItemClick implements AdapterView.OnItemClickListener {
    private final GroupListDialog owner;
    private final Context context;

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        GroupListDialog owner = this.owner;
        Context context = this.context;
        // Ids are compared as strings: a selectedGroupId of "5" and an item id of 5 become "5" and
        // "5", which match. So tapping the current group does nothing and the dialog stays open.
        // selectedGroupId must not be null.
        if (!owner.selectedGroupId.equals(String.valueOf(owner.groups.get(position).id))) {
            PreferenceStore.getInstance(context).putString("SELF_GROUP_SELECTED_ID_TAG", String.valueOf(owner.groups.get(position).id));
            owner.dismiss();
            // The listener is optional, and the preference is already written before it runs, so
            // it can read the new selection.
            if (owner.groupActionListener != null) {
                owner.groupActionListener.onGroupAction();
            }
        }
    }

    SelfGroupItemClick(GroupListDialog owner, Context context) {
        this.owner = owner;
        this.context = context;
    }
}
