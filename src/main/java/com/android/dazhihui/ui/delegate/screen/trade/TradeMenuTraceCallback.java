/*
 * Strategy callback that forwards the result string to the menu's handler as a message with what
 * set to 0, so the handler thread processes it.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Message;

import com.android.dazhihui.ui.strategy.callback.StrategyCallback;

final class TradeMenuTraceCallback implements StrategyCallback {
    final TradeMenuGpNew menu;

    TradeMenuTraceCallback(TradeMenuGpNew menu) {
        this.menu = menu;
    }

    public final void onResult(String content) {
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = content;
        this.menu.menuHandler.sendMessage(msg);
    }
}
