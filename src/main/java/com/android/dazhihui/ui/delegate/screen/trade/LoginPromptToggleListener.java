/*
 * Checked-change handler that saves a compound button's new checked state into the given
 * PreferenceStore whenever the state changes.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.widget.CompoundButton;

import com.android.dazhihui.util.PreferenceStore;

final class LoginPromptToggleListener
    implements CompoundButton.OnCheckedChangeListener {
    final Security security;
    final PreferenceStore preferenceStore;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked)
    {
        // Security reads this same "YLXX" key, with a default of true, to set its checkbox.
        preferenceStore.putBoolean("YLXX", checked);
    }

    LoginPromptToggleListener(Security security, PreferenceStore preferenceStore)
    {
        this.security = security;
        this.preferenceStore = preferenceStore;
    }
}
