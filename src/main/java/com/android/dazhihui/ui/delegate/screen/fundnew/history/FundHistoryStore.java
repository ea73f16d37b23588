/*
 * Keeps two string tables held as static fields of AccountCache and records fund entries in them.
 * The four-column table holds fund code, market code, trade info and a flag. The three-column
 * table holds the same columns without the flag. Each save method updates the row whose first two
 * columns match, or else appends a new row, and then calls save and close on the shared cache
 * instance. getSelectedRecords reads only the four-column table and returns the rows whose flag
 * column is exactly "1".
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.history;

import com.android.dazhihui.database.AccountCache;

import java.util.ArrayList;
import java.util.List;

public final class FundHistoryStore {
    /**
     * Upserts by fund code and market code. For example, with two stored rows and no match, the
     * table becomes a new three-row array: the old rows are carried over and the new values fill
     * index 2.
     */
    public static void saveRecord(String fundCode, String marketCode, String tradeInfo, String resultFlag) {
        AccountCache cache = AccountCache.getInstance();
        AccountCache.getInstance();
        int i;
        // A null table means nothing has been stored yet, so the else branch creates a one-row
        // table directly.
        if (AccountCache.fundRecords != null) {
            boolean existing = false;
            int row = 0;
            while (true) {
                AccountCache.getInstance();
                if (row >= AccountCache.fundRecords.length) {
                    break;
                }
                AccountCache.getInstance();
                // A row matches only when both the code and the market are equal. A row with the
                // same fund code under another market is skipped. Rows are compared by calling
                // equals on the stored values.
                if (AccountCache.fundRecords[row][0].equals(fundCode)) {
                    AccountCache.getInstance();
                    if (AccountCache.fundRecords[row][1].equals(marketCode)) {
                        existing = true;
                        AccountCache.getInstance();
                        AccountCache.fundRecords[row][2] = tradeInfo;
                        AccountCache.getInstance();
                        AccountCache.fundRecords[row][3] = resultFlag;
                        // The search stops at the first match, so only that row is updated if the
                        // same key pair appears more than once.
                        break;
                    }
                }
                row++;
            }
            if (!existing) {
                // Grow the table by one row and append the new record
                AccountCache.getInstance();
                String[][] temp = AccountCache.fundRecords.clone();
                AccountCache.getInstance();
                // The fresh rows allocated here are replaced by the old row arrays, so only the
                // last fresh row receives the new values.
                AccountCache.fundRecords = new String[(temp.length + 1)][4];
                for (i = 0; i < temp.length; i++) {
                    AccountCache.getInstance();
                    AccountCache.fundRecords[i] = temp[i];
                }
                AccountCache.getInstance();
                AccountCache.fundRecords[temp.length][0] = fundCode;
                AccountCache.getInstance();
                AccountCache.fundRecords[temp.length][1] = marketCode;
                AccountCache.getInstance();
                AccountCache.fundRecords[temp.length][2] = tradeInfo;
                AccountCache.getInstance();
                AccountCache.fundRecords[temp.length][3] = resultFlag;
            }
        } else {
            AccountCache.getInstance();
            AccountCache.fundRecords = new String[1][4];
            AccountCache.getInstance();
            AccountCache.fundRecords[0][0] = fundCode;
            AccountCache.getInstance();
            AccountCache.fundRecords[0][1] = marketCode;
            AccountCache.getInstance();
            AccountCache.fundRecords[0][2] = tradeInfo;
            AccountCache.getInstance();
            AccountCache.fundRecords[0][3] = resultFlag;
        }
        // The cache is persisted only after the in-memory table has changed, and close comes after
        // save.
        cache.save(56);
        cache.close();
    }

    /**
     * Performs the same upsert as saveRecord on the three-column table, which has no flag column.
     * A match overwrites only the trade info.
     */
    public static void saveShortRecord(final String fundCode, final String marketCode, final String tradeInfo) {
        final AccountCache cache = AccountCache.getInstance();
        AccountCache.getInstance();
        int i;
        if (AccountCache.fundShortRecords != null) {
            boolean existing = false;
            int row = 0;
            while (true) {
                AccountCache.getInstance();
                if (row < AccountCache.fundShortRecords.length) {
                    AccountCache.getInstance();
                    if (AccountCache.fundShortRecords[row][0].equals(fundCode)) {
                        AccountCache.getInstance();
                        if (AccountCache.fundShortRecords[row][1].equals(marketCode)) {
                            existing = true;
                            AccountCache.getInstance();
                            AccountCache.fundShortRecords[row][2] = tradeInfo;
                            break;
                        }
                    }
                    row++;
                } else {
                    break;
                }
            }
            if (!existing) {
                // Grow the table by one row and append the new record
                AccountCache.getInstance();
                // clone is shallow, so the new table reuses the existing row arrays instead of
                // copying their strings.
                String[][] temp = AccountCache.fundShortRecords.clone();
                AccountCache.getInstance();
                AccountCache.fundShortRecords = new String[(temp.length + 1)][3];
                for (i = 0; i < temp.length; i++) {
                    AccountCache.getInstance();
                    AccountCache.fundShortRecords[i] = temp[i];
                }
                AccountCache.getInstance();
                AccountCache.fundShortRecords[temp.length][0] = fundCode;
                AccountCache.getInstance();
                AccountCache.fundShortRecords[temp.length][1] = marketCode;
                AccountCache.getInstance();
                AccountCache.fundShortRecords[temp.length][2] = tradeInfo;
            }
        } else {
            AccountCache.getInstance();
            AccountCache.fundShortRecords = new String[1][3];
            AccountCache.getInstance();
            AccountCache.fundShortRecords[0][0] = fundCode;
            AccountCache.getInstance();
            AccountCache.fundShortRecords[0][1] = marketCode;
            AccountCache.getInstance();
            AccountCache.fundShortRecords[0][2] = tradeInfo;
        }
        // The save here passes 57, while saveRecord passes 56, and close again follows save.
        cache.save(57);
        cache.close();
    }

    /**
     * Returns null when the four-column table was never created, and an empty list when it exists
     * but no row is flagged. Callers must handle both cases. The returned rows are the arrays held
     * by the cache, so editing them changes the cached table.
     */
    public static List<String[]> getSelectedRecords() {
        List<String[]> records = new ArrayList();
        AccountCache.getInstance();
        if (AccountCache.fundRecords == null) {
            return null;
        }
        int i = 0;
        while (true) {
            AccountCache.getInstance();
            if (i >= AccountCache.fundRecords.length) {
                return records;
            }
            AccountCache.getInstance();
            // Only the exact string "1" selects a row.
            if (AccountCache.fundRecords[i][3].equals("1")) {
                AccountCache.getInstance();
                records.add(AccountCache.fundRecords[i]);
            }
            i++;
        }
    }

}
