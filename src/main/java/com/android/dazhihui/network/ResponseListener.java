/*
 * Callback interface whose single method receives the RequestHandle for a delivered response.
 */
package com.android.dazhihui.network;

import com.android.dazhihui.network.request.RequestHandle;

public abstract interface ResponseListener
{
  public abstract void onResponse(RequestHandle handle);
}
