/*
 * Mutable holder for one stock entry's three string values, each starting non-null and printed by
 * toString.
 */
package com.android.dazhihui.ui.model.stock;

public class JsonKanHaoKanKongItem {
    private String stock = "";
    /**
     * lp and sp start as the text "0", not null.
     */
    private String lp = "0";
    private String sp = "0";

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getLp() {
        return lp;
    }

    /**
     * Setters store values unchecked, so null can replace a default.
     */
    public void setLp(String lp) {
        this.lp = lp;
    }

    public String getSp() {
        return sp;
    }

    public void setSp(String sp) {
        this.sp = sp;
    }

    @Override
    public String toString() {
        return "JsonKanHaoKanKongItem{" +
                "stock='" + stock + '\'' +
                ", lp='" + lp + '\'' +
                ", sp='" + sp + '\'' +
                '}';
    }
}
