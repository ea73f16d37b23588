/*
 * Plain mutable holder that pairs a key string with a value string.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio.model;

public final class KeyValue {
	public String key;
	public String value;

	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public KeyValue() {
	}
}
