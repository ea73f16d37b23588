/*
 * Header click handler for SelfGroupManage that finishes the activity when the clicked header
 * view's tag is the integer 0.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.view.View;

import com.android.dazhihui.ui.widget.DzhHeader;

final class HeaderBackClick implements DzhHeader.HeaderClickListener {
    private final SelfGroupManage activity;

    HeaderBackClick(SelfGroupManage activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onHeaderClick(View v) {
        SelfGroupManage activity = this.activity;
        // The tag must be an Integer. Every click is reported as handled by returning true,
        // including tags other than 0.
        if (((Integer) v.getTag()).intValue() == 0) {
            activity.finish();
        }
        return true;
    }
}
