/*
 * Abstract base that keeps a ResponseListener for subclasses, each of which defines
 * invokeNextHandle.
 */
package com.android.dazhihui.network.request;

public abstract class RequestHandler {
    protected ResponseListener mRequestListener;

    public RequestHandler(ResponseListener requestListener) {
        this.mRequestListener = requestListener;
    }

    public ResponseListener getRequestListener() {
        return this.mRequestListener;
    }

    public abstract void invokeNextHandle(Object obj);
}
