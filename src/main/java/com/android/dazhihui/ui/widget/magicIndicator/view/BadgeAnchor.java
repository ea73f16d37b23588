package com.android.dazhihui.ui.widget.magicIndicator.view;

/** The edge of a tab title a badge is placed from. */
public enum BadgeAnchor {
    LEFT, TOP, RIGHT, BOTTOM, CENTER_X, CENTER_Y
}
