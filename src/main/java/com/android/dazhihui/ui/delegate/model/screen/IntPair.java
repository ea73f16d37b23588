/*
 * Holds two int values, first and second, set by the constructor.
 */
package com.android.dazhihui.ui.delegate.model.screen;

public final class IntPair {

    int first;
    int second;

    public IntPair(int first, int second) {
        super();
        this.first = first;
        this.second = second;
    }
}
