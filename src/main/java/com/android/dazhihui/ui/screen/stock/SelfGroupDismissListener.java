package com.android.dazhihui.ui.screen.stock;

import android.content.DialogInterface;

/** The group list closed: the fragment's group title is no longer shown selected. */
final class SelfGroupDismissListener implements DialogInterface.OnDismissListener {
    private final OptionalStockHomeFragment fragment;

    SelfGroupDismissListener(OptionalStockHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.selfGroupView.setSelected(false);
    }
}
