package com.android.dazhihui.ui.delegate.screen.otc;

/**
 * The OTC funds and shares of the OTC menu: the OTC products held, with the shares that can be
 * redeemed (function 12696, the list the redemption screen shows).
 */
public class OtcCaptialShare extends OtcQuery {
    @Override
    public void readArguments(android.os.Bundle extras) {
        category = 12696;
        title = titleOf(category);
    }
}
