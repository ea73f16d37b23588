/*
 * Plain data holder for the app block of a bid request, with a preset id.
 */
package com.android.dazhihui.ui.widget.adv.tssp.bean;

public class App {
    public String id ="com.example.android";
    public String name;
    public String ver;
    public Publisher publisher;
}
