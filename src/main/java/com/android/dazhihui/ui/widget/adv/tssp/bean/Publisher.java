/*
 * Publisher block of App, holding an id preset at construction.
 */
package com.android.dazhihui.ui.widget.adv.tssp.bean;

public class Publisher {
    public String id ="YOUR_PUBLISHER_ID";
}
