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

	@Override
	public final void execute()
	{
	}

}
