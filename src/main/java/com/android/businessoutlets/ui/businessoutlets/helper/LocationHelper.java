/*
 * Holds a Baidu LocationClient and its Context; stopLocation does nothing until client has been
 * set.
 */
package com.android.businessoutlets.ui.businessoutlets.helper;

import android.content.Context;

import com.baidu.location.LocationClient;

public final class LocationHelper {

    public LocationClient client;
    public Context context = null;

    public LocationHelper(Context context) {
        this.context = context;
    }

    public final void stopLocation() {
        if (client != null) client.stop();
    }
}
