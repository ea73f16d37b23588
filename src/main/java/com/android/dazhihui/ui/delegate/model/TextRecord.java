/*
 * Mutable holder of five string fields with no behavior.
 */
package com.android.dazhihui.ui.delegate.model;

public final class TextRecord {
    public String part1;
    public String part2;
    public String part3;
    public String part4;
    public String part5;
}
