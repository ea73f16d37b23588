package com.android.dazhihui.ui.widget;

import android.widget.PopupWindow;

/** The app's popup window: a PopupWindow its callers set up and show as a drop-down. */
public class FixedPopupWindow extends PopupWindow {
}
