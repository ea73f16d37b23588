/*
 * Reads a two-part cached entry for the current trade type and the given id, then splits each part
 * on commas into parallel arrays. A cache miss gives two arrays of one empty string each, so
 * [0][0] is always readable.
 */
package com.android.dazhihui.ui.delegate.account;

import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.ui.delegate.model.TradeSession;

/**
 * 从缓存中加载字典表项数据。
 */
public final class DictionaryLoader {

    /**
     * @param id 要查询的字典项
     * @return 两组以逗号拆分的内容，缓存中没有时各为一个空字符串
     */
    public static String[][] loadDictionary(String id) {
        String[] cache = AccountCache.getInstance().query(TradeSession.tradeTypeName, id);
        if (cache == null) {
            return new String[][] { { "" }, { "" } };
        }

        String[][] out = new String[2][];
        out[0] = cache[0].split(",");
        out[1] = cache[1].split(",");
        return out;
    }
}
