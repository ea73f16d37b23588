/*
 * Checks that a connectivity-change broadcast sent while no network is active makes NetworkManager
 * mark its quote connection as down, setting connected to false and connectionStatus to
 * NETWORK_DISCONNECTED.
 */
package com.android.dazhihui.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.dazhihui.network.NetworkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class NetworkConnectivityReceiverTest {
    @Test
    public void lostNetworkBroadcastMarksTheQuoteConnectionDown() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkManager nm = NetworkManager.getInstance();
        nm.init(app);
        // The quote connection is up (earlier tests of the same run may have left it down).
        nm.connected = true;

        // A null active network means there is no connection at all.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper, so it is idled before the checks.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertFalse(nm.connected);
        assertEquals(NetworkManager.NetworkConnectionStatus.NETWORK_DISCONNECTED, nm.connectionStatus);
    }
}
