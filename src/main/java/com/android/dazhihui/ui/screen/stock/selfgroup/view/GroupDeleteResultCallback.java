/*
 * Handles the result of deleting a stock group from SelfGroupManage. Both outcomes toast the
 * message String, and success first repairs the stored selection. On success the group list given
 * at construction must hold at least one group, because index 0 is read when the deleted group was
 * the selected one.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupCallback;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupList;
import com.android.dazhihui.util.PreferenceStore;

import java.util.List;

final class GroupDeleteResultCallback extends SelfGroupCallback {
  final SelfGroupManage activity;
  final SelfGroupList.SelfGroup group;
  final List groups;

  GroupDeleteResultCallback(SelfGroupManage manage, SelfGroupList.SelfGroup group, List groups) {
    this.activity = manage;
    this.group = group;
    this.groups = groups;
  }

  @Override
  public final void onSuccess(Object result) {
    String message = (String) result;
    String selectedId = PreferenceStore.getInstance(this.activity)
        .getString("SELF_GROUP_SELECTED_ID_TAG");
    // the removed group was selected: fall back to the first group
    if (selectedId.equals(String.valueOf(this.group.id))) {
      // Ids are compared and stored as strings, via String.valueOf on the long id.
      PreferenceStore.getInstance(this.activity).putString("SELF_GROUP_SELECTED_ID_TAG",
          String.valueOf(((SelfGroupList.SelfGroup) this.groups.get(0)).id));
    }

    this.activity.showShortToast(message);
  }

  @Override
  public final void onFailure(Object result) {
    String message = (String) result;
    this.activity.showShortToast(message);
  }
}
