package com.android.dazhihui.ui.delegate.model;

import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

/**
 * Pair list of encoded key and value; later additions come first, so iteration runs in reverse
 * order of adding.
 */
public final class RequestParams {
	public ArrayList<String[]> pairs = new ArrayList<String[]>();

	// New pairs are inserted at the front of the list.
	public final RequestParams add(String key, String value) {
		pairs.add(0, new String[] { Functions.nonNull(key), Functions.nonNull(value) });
		return this;
	}
}
