package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Message;

import com.android.dazhihui.ui.strategy.callback.StrategyCallback;

/**
 * Sends the strategy result to the menu's handler as message 0, carrying the content string.
 */
final class TradeMenuGpNew$14 implements StrategyCallback {
    final TradeMenuGpNew this$0;

    TradeMenuGpNew$14(TradeMenuGpNew this$0) {
        this.this$0 = this$0;
    }

    public final void onResult(String content) {
        String unused = this.this$0.tag;
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = content;
        this.this$0.menuHandler.sendMessage(msg);
    }
}
