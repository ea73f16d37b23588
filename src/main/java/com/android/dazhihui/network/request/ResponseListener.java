/*
 * Receives a request's outcome with its handle: a response, a timeout or a network exception.
 */
package com.android.dazhihui.network.request;

public abstract interface ResponseListener
{

	public abstract void handleResponse(RequestHandle request, Response response);

	public abstract void handleTimeout(RequestHandle request);

	public abstract void netException(RequestHandle request, Exception e);

}
