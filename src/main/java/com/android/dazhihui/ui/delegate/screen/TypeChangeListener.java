/*
 * Adjusts the login form when the account-type choice changes. The position indexes
 * TradeConstants.getIdNames(). Comparing that name with the YZM_ID and RZKL_ID strings decides
 * three things: whether a generated verify code is shown, whether the password field masks its
 * text, and whether the password-change link is visible.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.text.InputType;
import android.view.View;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.util.CaptchaGenerator;

final class TypeChangeListener implements DropDownEditTextView.OnItemChangeListener {
    final TradeLogin tradeLogin;

    TypeChangeListener(TradeLogin tradeLogin) {
        this.tradeLogin = tradeLogin;
    }

    @Override
    public final void onItemChange(String text, int position) {
        // A null text skips every update and leaves the form as it was.
        if (text != null) {
            // The position must lie within getIdNames(); a larger index throws.
            if (TradeConstants.getIdNames()[position].equals(this.tradeLogin.getString(R.string.YZM_ID))) {
                this.tradeLogin.verifyCodeText.setVisibility(View.VISIBLE);
                TradeLogin login = this.tradeLogin;
                new CaptchaGenerator();
                // A fresh code is made each time this type is chosen, replacing any earlier one.
                login.verifyCode = CaptchaGenerator.generate();
                this.tradeLogin.verifyCodeText.setText(String.valueOf(this.tradeLogin.verifyCode));
            } else {
                // Any other type hides the code display.
                this.tradeLogin.verifyCodeText.setVisibility(View.GONE);
            }
            if (TradeConstants.getIdNames()[position].equals(this.tradeLogin.getString(R.string.RZKL_ID))) {
                // A password input type masks the text; plain text input shows it.
                this.tradeLogin.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                this.tradeLogin.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            // txPassChangeText may be null, so its visibility is set only when the view exists; it
            // uses the same RZKL_ID test as the masking.
            if (this.tradeLogin.txPassChangeText != null) {
                if (TradeConstants.getIdNames()[position].equals(this.tradeLogin.getString(R.string.RZKL_ID))) {
                    this.tradeLogin.txPassChangeText.setVisibility(View.VISIBLE);
                } else {
                    this.tradeLogin.txPassChangeText.setVisibility(View.GONE);
                }
            }
        }
    }
}
