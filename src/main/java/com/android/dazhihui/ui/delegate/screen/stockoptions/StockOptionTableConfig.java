/*
 * Holds process-wide, mutable table settings for the stock-option trade screens as public static
 * fields, with two helpers: one rewrites parallel label and key arrays in place so a merged
 * name/code column leads, the other counts the decimals after the dot in a code string.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import java.util.ArrayList;

public final class StockOptionTableConfig {
    public static String[] columnLabelsA = null;
    public static String[] columnLabelsB = null;
    public static String[] columnLabelsC = null;
    public static String[] columnLabelsD = null;
    public static String[] columnLabelsE = null;
    public static String[] columnLabelsF = null;
    public static String[] columnLabelsG = null;
    public static String[] columnLabelsH = null;
    public static String[] columnLabelsI = null;
    public static String[] columnLabelsJ = null;
    public static String[] columnLabelsK = null;
    public static String[] columnLabelsL = null;
    public static String[] columnLabelsM = null;
    public static String[] columnLabelsN = null;
    public static String[] columnLabelsO = null;
    public static String[] columnLabelsP = null;
    public static String[] columnLabelsQ = null;
    public static String[] columnLabelsR = null;
    public static String[] columnLabelsS = null;
    public static String[] columnLabelsT = null;
    public static String titleU = null;
    public static String titleV = null;
    public static String titleW = null;
    public static ArrayList<StockOptionRow> optionRows = null;
    public static boolean enabled = true;

    /**
     * Holds one option quote row; every field starts as an empty string rather than null.
     */
    public static final class StockOptionRow {
        String contractCode = "";
        String contractName = "";
        String lastPrice = "";
        String changeRate = "";
        String volume = "";
        String openInterest = "";
        String bidPrice = "";
        String askPrice = "";
    }

    /**
     * Edits both arrays in place, and they must stay parallel; it does nothing when either is
     * null, their lengths differ or there are fewer than three columns.
     */
    public static void reorderColumns(String[] labels, String[] keys) {
        if (labels == null || keys == null || labels.length != keys.length || labels.length < 3) return;
        int idxNew = -1;
        int idxOld = -1;
        boolean isOption = false;
        // Key 2285 marks the option layout and is dropped as the old column, while 2290 supplies
        // the key of the merged column.
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals("2285")) {
                idxOld = i;
                isOption = true;
            }
            if (keys[i].equals("2290")) idxNew = i;
        }
        // fall back to the alternative name/code keys
        if (idxNew == -1 && idxOld == -1) {
            // Reached only when neither option key is present, so a lone 2285 or 2290 ends at the
            // return below.
            for (int i = 0; i < keys.length; i++) {
                if (keys[i].equals("2287")) idxOld = i;
                if (keys[i].equals("1037")) idxNew = i;
            }
        }
        // Covers either key missing, where the columns stay as they are.
        if (idxNew == -1 || idxOld == -1) return;

        // 移除旧的名称和代码列
        String[] nLbl = new String[labels.length - 2];
        // The compacted copies keep every other column in its original order and are two shorter
        // than the input.
        String[] nKey = new String[labels.length - 2];
        int di = 0;
        for (int i = 0; i < keys.length; i++) {
            if (i != idxNew && i != idxOld) {
                nLbl[di] = labels[i];
                nKey[di] = keys[i];
                di++;
            }
        }

        labels[0] = isOption ? "合约名称编码" : "证券名称代码";
        // Read before the loop overwrites any slot; keys {2285, 2290, X, Y} give keys[0] = 2290,
        // then X and Y in slots 1 and 2.
        keys[0] = keys[idxNew];
        for (int i = 1; i < keys.length - 1; i++) {
            labels[i] = nLbl[i - 1];
            keys[i] = nKey[i - 1];
        }
    }

    /**
     * Gives 3 for "1.234"; null, no dot or more than one dot gives 0, and "12." also gives 0
     * because split drops the trailing empty part.
     */
    public static int decimalDigits(String stockCode) {
        if (stockCode == null) return 0;
        String[] p = stockCode.split("\\.");
        if (p.length == 1) return 0;
        if (p.length == 2) return p[1].length();
        return 0;
    }
}
