package com.android.dazhihui.ui.delegate.newtrade.protocol;

import com.android.dazhihui.ui.delegate.model.TradeSession;

/**
 * State of the account analysis services (capital analysis, account diagnosis, risk control,
 * portfolios) of the logged-in trade account.
 */
public final class AccountRequests {
    /** "1" once the account has signed the account analysis agreement (18800). */
    public static String accountType;
    /** The account diagnosis data (18804) has been asked for in this process. */
    public static boolean loaded;

    private AccountRequests() {
    }

    /** Requests of the services go out only over a logged-in trade session. */
    public static boolean isReady() {
        return TradeSession.isLoggedIn();
    }
}
