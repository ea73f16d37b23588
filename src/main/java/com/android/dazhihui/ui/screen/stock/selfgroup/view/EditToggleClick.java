/*
 * Flips the SelfGroupManage edit button between selected and unselected and swaps its label to
 * match. It then asks the activity to update item visibility.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.view.View;

final class EditToggleClick implements View.OnClickListener {
    private final SelfGroupManage activity;

    EditToggleClick(SelfGroupManage activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SelfGroupManage activity = this.activity;
        // The view's selected flag is the only edit-mode state used here. updateItemVisibility
        // runs after the flip, so any isSelected read it makes returns the new value.
        if (activity.editView.isSelected()) {
            activity.editView.setSelected(false);
            activity.editView.setText("\u7f16\u8f91");
        } else {
            activity.editView.setSelected(true);
            activity.editView.setText("\u5b8c\u6210");
        }
        activity.updateItemVisibility();
    }
}
