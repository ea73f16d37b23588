/*
 * Callback interface whose single method receives the RequestHandle of a failed request.
 */
package com.android.dazhihui.network;

import com.android.dazhihui.network.request.RequestHandle;

public abstract interface ErrorListener
{
  public abstract void onError(RequestHandle handle);
}
