/*
 * Immutable, serializable record describing one product entry: a name, a code, a hint text and six
 * display flags. The constructor only copies its arguments into the final fields.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import java.io.Serializable;

public final class CashbaoProduct implements Serializable {
    public final String name;
    public final String code;
    public final String hint;
    public final boolean selectable;
    public final boolean checked;
    public final boolean highlighted;
    public final boolean visible;
    public final boolean expandable;

    /**
     * The argument order differs from the field order: highlighted, visible and expandable come
     * before checked, so callers must pass the flags in this order.
     */
    public CashbaoProduct(String name, String code, String hint, boolean selectable, boolean highlighted, boolean visible, boolean expandable, boolean checked) {
        this.name = name;
        this.code = code;
        this.hint = hint;
        this.selectable = selectable;
        this.highlighted = highlighted;
        this.checked = checked;
        this.visible = visible;
        this.expandable = expandable;
    }
}
