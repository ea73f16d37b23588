/*
 * Declares calls to register, remove and send a RequestHandle, mark one for automatic requests,
 * and set the automatic request period.
 */
package com.android.dazhihui.ui.model;

import com.android.dazhihui.network.request.RequestHandle;

public interface IRequestAdapterListener {
    void registRequestListener(RequestHandle request);

    void removeRequest(RequestHandle request);

    void sendRequest(RequestHandle request);

    void setAutoRequest(RequestHandle request);

    void setAutoRequestPeriod(long period);
}
