package com.android.dazhihui.ui.screen;

/**
 * How the trade query screens lay out their results: the original table or the new list.
 * value is the stored form (0 original, 1 new).
 */
public enum ViewMode {
    ORIGINAL(0), NEW(1);

    public final int value;

    ViewMode(int value) {
        this.value = value;
    }

    /** 0 gives ORIGINAL, anything else NEW. */
    public static ViewMode of(int value) {
        return value == 0 ? ORIGINAL : NEW;
    }
}
