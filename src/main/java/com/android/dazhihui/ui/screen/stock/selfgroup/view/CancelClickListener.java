/*
 * Closes the GroupOperationDialog activity on click, dropping any typed name without sending a
 * request.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    private final GroupOperationDialog dialog;

    CancelClickListener(GroupOperationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.finish();
    }
}
