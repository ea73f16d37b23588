/*
 * Opens the self-group picker. On click it marks the group view selected, reads the stored
 * selected group id and shows a GroupListDialog anchored to that view with the id preselected.
 * Group actions refresh the fragment, and dismissal goes to SelfGroupDismissListener.
 */
package com.android.dazhihui.ui.screen.stock;

import android.view.View;

import com.android.dazhihui.ui.screen.stock.selfgroup.view.GroupListDialog;
import com.android.dazhihui.util.PreferenceStore;

final class SelfGroupClickListener implements View.OnClickListener{
    private final OptionalStockHomeFragment homeFragment;
    
    SelfGroupClickListener (OptionalStockHomeFragment fragment){
        homeFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        OptionalStockHomeFragment fragment = homeFragment;
        fragment.selfGroupView.setSelected(true);
        // Reread from preferences on every click, overwriting the fragment's field before the
        // dialog copies it.
        fragment.selectedGroupId = PreferenceStore.getInstance(fragment.getActivity()).getString("SELF_GROUP_SELECTED_ID_TAG");
        GroupListDialog dialog = new GroupListDialog(fragment.getActivity());
        String groupId = dialog.selectedGroupId = fragment.selectedGroupId;
        dialog.adapter.setSelectedGroup(groupId);
        dialog.anchorView = fragment.selfGroupView;
        dialog.groupActionListener = ()->fragment.refreshSelfGroup();
        dialog.setOnDismissListener(new SelfGroupDismissListener(fragment));
        dialog.show();
    }

}
