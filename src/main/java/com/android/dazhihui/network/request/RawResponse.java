/*
 * Response that only holds a byte array, set directly or by constructor.
 */
package com.android.dazhihui.network.request;

public final class RawResponse implements Response
{

	public byte[] data;

	public RawResponse()
	{
	}

	public RawResponse(byte[] data)
	{
		this.data = data;
	}
}
