/*
 * Passes the strategy-definitions reply to the screen's ProtocolHandler as message what 1, so
 * parsing and navigation run on the handler's thread.
 */
package com.android.dazhihui.ui.strategy.protocol;

import android.os.Message;

import com.android.dazhihui.ui.strategy.callback.StrategyCallback;

final class DefsCallback implements StrategyCallback {
    final StrategyProtocolScreen screen;

    DefsCallback(StrategyProtocolScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onResult(String data) {
        Message message = Message.obtain();
        message.what = 1;
        message.obj = data;
        screen.handler.sendMessage(message);
    }
}
