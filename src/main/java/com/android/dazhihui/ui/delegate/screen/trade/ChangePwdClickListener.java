/*
 * Click handler that opens the AccountVerify screen through the Security activity it was given.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.view.View;

final class ChangePwdClickListener implements View.OnClickListener {
    final Security security;

    @Override
    public final void onClick(View view)
    {
        security.startActivity(AccountVerify.class);
    }

    ChangePwdClickListener(Security security)
    {
        this.security = security;
    }
}
