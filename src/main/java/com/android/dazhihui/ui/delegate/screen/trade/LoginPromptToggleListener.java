package com.android.dazhihui.ui.delegate.screen.trade;

import android.widget.CompoundButton;

import com.android.dazhihui.util.PreferenceStore;

/**
 * Saves the login-prompt toggle under "YLXX", the same key that Security reads, with a default of
 * true.
 */
final class Security$2
    implements CompoundButton.OnCheckedChangeListener {
    final Security this$0;
    final PreferenceStore val$preferenceStore;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean flag)
    {
        // The value is written on every change, so the toggle's state persists immediately.
        val$preferenceStore.putBoolean("YLXX", flag);
    }

    Security$2(Security security, PreferenceStore preferencestore)
    {
        this$0 = security;
        val$preferenceStore = preferencestore;
    }
}
