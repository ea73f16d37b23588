/*
 * Callback that decides whether a given integer position is accepted.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.callback;

public interface PositionPredicate {
    boolean accepts(int i);
}
