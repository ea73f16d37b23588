package com.android.dazhihui.ui.screen.stock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.LoginGate;

/**
 * The "去同意" button of the prompt shown when a function needs the privacy policy agreed first:
 * opens the privacy agreement page. Agreeing there tells the login gate's listeners.
 */
final class PrivacyConsentListener implements BaseDialog.DialogListener {
    /** The agreement page (by name: it is built with the start screens). */
    static final String AGREEMENT_SCREEN = "com.android.dazhihui.ui.screen.PrivateAgreementActivity";

    /** The check that found the policy not agreed. */
    final LoginGate.LoginListener owner;

    PrivacyConsentListener(LoginGate.LoginListener owner) {
        this.owner = owner;
    }

    @Override
    public void onListener() {
        Context context = AppContext.getInstance().getCurrentContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(context, AGREEMENT_SCREEN);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
