/*
 * Empties the dialog's name input on click and leaves the dialog open, so a new name can be typed
 * before confirming.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.view.View;

final class ClearTextListener implements View.OnClickListener {
    private final GroupOperationDialog dialog;

    ClearTextListener(GroupOperationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.nameInput.setText("");
    }
}
