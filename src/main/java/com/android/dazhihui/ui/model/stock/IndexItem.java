package com.android.dazhihui.ui.model.stock;

/** An index that a market screen shows at its top, by its code (from the market configuration). */
public class IndexItem {
    private String indexCode;

    public String getIndexCode() {
        return indexCode;
    }

    public void setIndexCode(String indexCode) {
        this.indexCode = indexCode;
    }
}
