/*
 * Drives the UserManager singleton through a login whose key request fails, and through token and
 * logout handling. The first test registers a listener that records every LoginStatus it is told.
 * It checks that START_LOGIN is followed by END_LOGIN, and that a removed listener hears nothing
 * more. The second test sets and clears a token, then checks that logout zeroes the version held
 * by SelfSelectedStockManager. Both tests use the same singleton, so state left by one can reach
 * the other.
 */
package com.android.dazhihui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.dazhihui.LoginStatusListener.LoginStatus;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user session: login start and end told to the listeners, the token, and logout. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    @Test
    public void loginIsToldToListenersAndAFailedKeyRequestEndsIt() {
        UserManager users = UserManager.getInstance();
        List<LoginStatus> seen = new ArrayList<>();
        // Each status passed to the listener is appended to seen, so the last element is always
        // the latest status reported.
        LoginStatusListener listener = seen::add;
        users.addLoginListener(listener);
        // The assertion needs addLoginListener to report a status at once; with no login running
        // that status is END_LOGIN, at index 0.
        assertEquals(LoginStatus.END_LOGIN, seen.get(0));

        // No server key is held yet, so the login first asks for one.
        users.onLogin(true);
        assertEquals(LoginStatus.START_LOGIN, seen.get(seen.size() - 1));
        PacketRequest keyRequest = users.genEncryptRequest();
        // Failing the key request must end the login: END_LOGIN is reported and isLogin stays
        // false.
        users.netException(keyRequest, new IOException("no server"));
        assertEquals(LoginStatus.END_LOGIN, seen.get(seen.size() - 1));
        assertFalse(users.isLogin());

        assertTrue(users.removeLoginListener(listener));
        // After removal this change must not reach seen, so its last entry is still the END_LOGIN
        // from before.
        users.changeLoginStatus(LoginStatus.START_LOGIN);
        assertEquals(LoginStatus.END_LOGIN, seen.get(seen.size() - 1));
    }

    @Test
    public void aTokenHoldsUntilClearedAndLogoutResetsTheSelfStockVersion() {
        UserManager users = UserManager.getInstance();
        users.setToken("t-1");
        assertTrue(users.checkTokenValidate());
        // An empty token must count as no token at all.
        users.setToken("");
        assertFalse(users.checkTokenValidate());

        SelfSelectedStockManager.getInstance().setSelfStockVersion(5);
        users.logout();
        assertEquals(0, SelfSelectedStockManager.getInstance().getSelfStockVersion());
    }
}
