/*
 * Plain mutable record holding a title, content, enabled flag, kind, priority and a reflected
 * Method stored as setter, with no behaviour.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.model;

import java.lang.reflect.Method;

public final class MethodInfo {
    public String content;
    public boolean enabled;
    private boolean initialized = false;
    public int kind;
    public Method setter;
    public int priority;
    public String title;
}
