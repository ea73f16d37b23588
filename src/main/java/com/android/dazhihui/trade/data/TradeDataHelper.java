package com.android.dazhihui.trade.data;

import com.android.dazhihui.ui.delegate.model.DataBuffer;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;

/**
 * 交易数据助手: 交易应答的公共处理.
 */
public final class TradeDataHelper {

    private TradeDataHelper() {
    }

    /**
     * Common handling of an answer's payload: an answer saying the server no longer knows the
     * session (21008 10000, 20000 or 20001) ends the session here too, so the user logs in again.
     */
    public static void process(byte[] payload) {
        if (payload == null) {
            return;
        }
        String code = TradeResult.getField(DataBuffer.decodeBytes(payload), TradeResult.KEY_ERROR_CODE);
        if ("10000".equals(code) || "20000".equals(code) || "20001".equals(code)) {
            TradeSession.clearSession();
        }
    }
}
