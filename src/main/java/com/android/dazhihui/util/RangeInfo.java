/*
 * Plain mutable record of a kind, label, offset and length, defaulting to zero or empty.
 */
package com.android.dazhihui.util;

public final class RangeInfo {
	
	public int kind = 0;
	public String label = "";
	public int offset = 0;
	public int length = 0;
}
