/*
 * Keeps at most one ticked box per market code among the activity's shareholder rows. When a box
 * is ticked, the first other ticked box whose stockRows column 0 matches is unticked; unticking is
 * ignored.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import android.widget.CompoundButton;

// 互斥checkBox回调
public final class ExclusiveCheckListener
        implements CompoundButton.OnCheckedChangeListener {
    final NewStockTwoMainActivity activity;
    final int position;

    public ExclusiveCheckListener(NewStockTwoMainActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            for (int i = 0; i < activity.checkBoxes.length; i++) {
                if (activity.checkBoxes[i].isChecked() && position != i) {
                    if (activity.stockRows[position][0].equals(activity.stockRows[i][0])) {// 同一市场只能选一个
                        activity.checkBoxes[i].setChecked(false);
                        // Stops at the first match; while this rule holds, no more than one other
                        // box can share the code.
                        return;
                    }
                }
            }
        }
    }
}
