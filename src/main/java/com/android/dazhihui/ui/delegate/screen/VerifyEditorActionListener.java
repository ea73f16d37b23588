/*
 * Works exactly like EditorActionListener; only the field it serves differs.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * The done action on the verify field hides the keyboard and logs in.
 */
final class VerifyEditorActionListener implements TextView.OnEditorActionListener {
    final TradeLogin tradeLogin;

    VerifyEditorActionListener(TradeLogin tradeLogin) {
        this.tradeLogin = tradeLogin;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // Any other action returns false, leaving it to the default handling.
        if (id != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        ((InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(textView.getWindowToken(), 0);
        this.tradeLogin.attemptLogin();
        // Returning true consumes the done action, so it is not handled further.
        return true;
    }
}
