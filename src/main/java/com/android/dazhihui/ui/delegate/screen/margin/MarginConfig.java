/*
 * Shared static state for the margin trading screens: a status flag, market, account, a list of
 * entrust records and two label arrays indexed by operation. Any screen can read or overwrite
 * these fields, so a value set on one screen is seen by every other screen that reads it.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import java.util.ArrayList;

/**
 * 融资融券相关配置
 */
public final class MarginConfig {
    public static String status;

    public static String market;

    public static String account;

    public static String emptyText = "";
    /**
     * record 信息
     */
    public static ArrayList<MarginEntrustRecord> records;

    /**
     * Index 0 is blank, and indexes 1 to 6 line up with availableNames. For example, index 3 pairs
     * "转入" with "可转".
     */
    public static final String[] operationNames = {
            "", "买入", "卖出", "转入", "转出", "还款", "还券"
    };

    public static final String[] availableNames = {
            "", "可买", "可卖", "可转", "可转", "可用", "可用"
    };


    /**
     * A null or empty status counts as enabled and "1" is written back into it, so later calls
     * find "1". Any other value except "1" means disabled.
     */
    public static boolean isStatusEnabled() {
        if(status == null
                || status.equals("")) {
            status = "1";
            return true;
        }
        if(status.equals("1")) {
            return true;
        }
        return false;
    }

    public static final class MarginEntrustRecord {
        /**
         * Each field starts with whatever emptyText holds at the moment the record is created.
         */
        public String entrustNo = emptyText;
        public String stockName = emptyText;
        public String direction = emptyText;
        public String price = emptyText;
        public String quantity = emptyText;
        public String status = emptyText;
        public String time = emptyText;
        public String remark = emptyText;
    }

}
