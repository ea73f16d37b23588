package com.android.dazhihui.ui.delegate.domain;

import java.util.List;

/**
 * Today's new stock subscriptions, as the new-stock JSON (AppConfig.getXgsgJsonUrl) lists them:
 * {"data":[{"name":..,"code":..,"fxj":..,"kcb":0|1,"dSymbol":"SH.."}, ..]}.
 */
public class NewStockInfo {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String code;
        /** The issue price. */
        private double fxj;
        /** 1 for a stock of the science and technology board. */
        private int kcb;
        /** The code with its market prefix (SH, SZ). */
        private String dSymbol;

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }

        public double getFxj() {
            return fxj;
        }

        public int getKcb() {
            return kcb;
        }

        public String getDSymbol() {
            return dSymbol == null ? "" : dSymbol;
        }
    }
}
