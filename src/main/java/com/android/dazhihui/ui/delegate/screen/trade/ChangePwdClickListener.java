package com.android.dazhihui.ui.delegate.screen.trade;

import android.view.View;

/**
 * Opens account verification before a password change.
 */
final class Security$1 implements View.OnClickListener {
    final Security this$0;

    @Override
    public final void onClick(View view)
    {
        this$0.startActivity(AccountVerify.class);
    }

    Security$1(Security security)
    {
        this$0 = security;
    }
}
