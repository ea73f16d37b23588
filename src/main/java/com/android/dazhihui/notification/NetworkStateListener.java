package com.android.dazhihui.notification;

import com.android.dazhihui.network.NetworkManager;

/**
 * Network state callback: connects the web socket when the network is available
 * and disconnects it otherwise.
 */

public final class NetworkStateListener implements NetworkManager.NetworkListener {
    final WebSocketManager manager;

    public NetworkStateListener(WebSocketManager webSocketManager) {
        this.manager = webSocketManager;
    }

    @Override
    public final void onNetworkChanged(boolean connected) {
        if (connected) {
            manager.connect();
        } else {
            manager.disconnect();
        }
    }
}
