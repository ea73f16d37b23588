/*
 * Base result type holding one untyped extra-data object, set and read as is.
 */
package com.android.dazhihui.request;

public class ResultBase {
	private Object extraData;

	public Object getExtraData() {
		return extraData;
	}

	public void setExtraData(Object extraData) {
		this.extraData = extraData;
	}
}
