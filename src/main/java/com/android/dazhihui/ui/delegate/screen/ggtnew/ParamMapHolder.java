/*
 * Serializable holder for one map of string keys to string values.
 */
package com.android.dazhihui.ui.delegate.screen.ggtnew;

import java.io.Serializable;
import java.util.Hashtable;

public final class ParamMapHolder implements Serializable {
    public Hashtable<String, String> values;
}
