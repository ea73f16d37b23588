/*
 * Passes the account field's text to the screen's message handler as message 1, and keeps the
 * login state current on every change.
 */
package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.ui.widget.DropDownEditTextView2;

final class AccountTextWatcher implements DropDownEditTextView2.OnTextChangedListener {
    final TradeLogin tradeLogin;

    AccountTextWatcher(TradeLogin tradeLogin) {
        this.tradeLogin = tradeLogin;
    }

    @Override
    public final void onTextChanged(CharSequence s) {
        // Dropping any queued message first means a burst of keystrokes ends in a single delayed
        // message, which carries the last text.
        this.tradeLogin.messageHandler.removeMessages(1);
        String text = s.toString();
        // Handle the typed account only after input has paused
        this.tradeLogin.messageHandler.sendMessageDelayed(this.tradeLogin.messageHandler.obtainMessage(1, text), 800L);
        // The login state is refreshed at once, not after the delay.
        this.tradeLogin.updateLoginState();
    }
}
