package com.android.dazhihui.ui.widget;

/**
 * One face of the face panel: its picture and the code it writes into the text (none for the
 * padding items; the delete button has the delete picture).
 */
public class FaceItem {
    public int resId;
    public String code;
    public String name;
}
