/*
 * Plain holder for one record's code, name, quantity and timestamp, all set once by the
 * constructor; only quantity is private.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

public final class RecordItem {
    public String code;
    public String name;
    private int quantity;
    public long timestamp;

    public RecordItem(String code, String name, int quantity, long timestamp) {
        this.code = code;
        this.name = name;
        this.quantity = quantity;
        this.timestamp = timestamp;
    }
}
