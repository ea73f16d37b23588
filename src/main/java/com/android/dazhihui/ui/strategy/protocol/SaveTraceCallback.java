/*
 * Passes the agreement-signing reply to the screen's ProtocolHandler as message what 0. The
 * handler checks it there and, on success, requests the strategy definitions.
 */
package com.android.dazhihui.ui.strategy.protocol;

import android.os.Message;

import com.android.dazhihui.ui.strategy.callback.StrategyCallback;

final class SaveTraceCallback implements StrategyCallback {
    final StrategyProtocolScreen screen;

    SaveTraceCallback(StrategyProtocolScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onResult(String data) {
        Message message = Message.obtain();
        message.what = 0;
        message.obj = data;
        screen.handler.sendMessage(message);
    }
}
