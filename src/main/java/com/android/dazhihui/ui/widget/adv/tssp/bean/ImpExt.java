/*
 * Extra slot data: a need_match_hw flag and the slot's Location.
 */
package com.android.dazhihui.ui.widget.adv.tssp.bean;

public class ImpExt {
    public boolean need_match_hw;
    public Location location;
}
