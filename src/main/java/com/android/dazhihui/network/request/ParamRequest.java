package com.android.dazhihui.network.request;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds a path and parameter map; execute does nothing.
 */
public class ParamRequest extends RequestBase
{

	public String path;
	public Map<String, String> params = new HashMap<String, String>(); // 参数

	/**
	 * Headers sent with the request; none for a plain request.
	 */
	public Map<String, String> headers()
	{
		return null;
	}

	/**
	 * Body sent as a POST; null sends a GET with the params in the query.
	 */
	public byte[] body() throws java.io.IOException
	{
		return null;
	}

	@Override
	public final void execute()
	{
	}

}
