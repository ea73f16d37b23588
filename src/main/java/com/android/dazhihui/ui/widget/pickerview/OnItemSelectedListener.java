package com.android.dazhihui.ui.widget.pickerview;

/** Told the index of the item a {@link LoopView} comes to rest on. */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
