/*
 * User block of a bid request with two string ids, both null until set.
 */
package com.android.dazhihui.ui.widget.adv.tssp.bean;

public class User {
    public String id;
    public String byeruid;
}
