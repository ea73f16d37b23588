package com.android.dazhihui.ui.screen;

/**
 * The two looks of the screens: light and dark.
 */
public enum LookFace {
    WHITE, BLACK
}
