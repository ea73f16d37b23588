package com.android.dazhihui.ui.model.stock;

import java.util.List;

/**
 * The JSON of the price warning server: a warning to add (340) and the list of current warnings
 * (347). Prices and percentages of -1 mean the condition is off.
 */
public class JsonWarnVo {
    /** A warning to add: code, reminder frequency and the conditions. */
    public static class AddWarnVo {
        public String SC;
        public int VA;
        public float PG = -1;
        public float PS = -1;
        public float Inc = -1;
        public float Dec = -1;
        public float HS = -1;
        public float FS = -1;
        public float Exc = -1;
    }

    /** A warning set on a stock: code, name, conditions, frequency and the price decimals. */
    public static class CurrentWarnVo {
        public String SC;
        public String SN;
        public float PG = -1;
        public float PS = -1;
        public float Inc = -1;
        public float Dec = -1;
        public float HS = -1;
        public float FS = -1;
        public float Exc = -1;
        public int VA;
        public int Pre;
    }

    /** The list of the warnings set. */
    public static class CurrentWarnResponse {
        public List<CurrentWarnVo> StkLists;
    }
}
