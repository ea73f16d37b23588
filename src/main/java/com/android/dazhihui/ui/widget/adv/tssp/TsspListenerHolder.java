/*
 * Holds one public static field of its own type; this class never assigns it.
 */
package com.android.dazhihui.ui.widget.adv.tssp;

public final class TsspListenerHolder {
    public static TsspListenerHolder instance;
}
