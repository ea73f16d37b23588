/*
 * Used on the login screen's text fields; attemptLogin is the same entry point the login button
 * reaches through LoginClickListener.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Pressing the keyboard's done action hides the keyboard and starts the login.
 */
final class EditorActionListener implements TextView.OnEditorActionListener {
    final TradeLogin tradeLogin;

    EditorActionListener(TradeLogin tradeLogin) {
        this.tradeLogin = tradeLogin;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // Any other action returns false, so the framework applies its default handling for it.
        if (id != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        ((InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(textView.getWindowToken(), 0);
        this.tradeLogin.attemptLogin();
        // Returning true marks the done action as consumed.
        return true;
    }
}
