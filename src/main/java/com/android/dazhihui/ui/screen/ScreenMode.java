package com.android.dazhihui.ui.screen;

/**
 * The size of the screens' text: normal or large.
 */
public enum ScreenMode {
    NORMAL, LARGE
}
