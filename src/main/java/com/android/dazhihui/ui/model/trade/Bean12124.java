/*
 * Holds four strings, each bound by an IndexedField key, with getters and setters that store and
 * return them unchanged.
 */
package com.android.dazhihui.ui.model.trade;

import com.android.dazhihui.request.binding.BindingResult;
import com.android.dazhihui.request.binding.ClassBinding;
import com.android.dazhihui.request.binding.IndexedField;

@ClassBinding
public class Bean12124 extends BindingResult {

	/**
	 * These fields are package-private rather than private, so classes in the same package can
	 * read or write them without the accessors.
	 */
	@IndexedField(key = "1061")
	String str1061;

	@IndexedField(key = "1462")
	String str1462;

	@IndexedField(key = "1463")
	String str1463;

	@IndexedField(key = "1568")
	String str1568;

	public String getStr1061() {
		return str1061;
	}

	public void setStr1061(String str1061) {
		this.str1061 = str1061;
	}

	public String getStr1462() {
		return str1462;
	}

	public void setStr1462(String str1462) {
		this.str1462 = str1462;
	}

	public String getStr1463() {
		return str1463;
	}

	public void setStr1463(String str1463) {
		this.str1463 = str1463;
	}

	public String getStr1568() {
		return str1568;
	}

	public void setStr1568(String str1568) {
		this.str1568 = str1568;
	}

}
