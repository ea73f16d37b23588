/*
 * Holds a document number, the document content and a query date as strings, each under an
 * IndexedField key, with accessors that store and return them unchanged.
 */
package com.android.dazhihui.ui.model.trade;

import com.android.dazhihui.request.binding.BindingResult;
import com.android.dazhihui.request.binding.IndexedField;

/**
 * 
 * 期货查询结算单ResponseBean
 */
public class Bean11146_12130 extends BindingResult {

	/**
	 * 单据编号
	 */
	@IndexedField(key = "1061")
	private String str1061;

	/**
	 * 单据内容
	 */
	@IndexedField(key = "6001")
	private String str6001;

	/**
	 * 查询日期
	 */
	@IndexedField(key = "6208")
	private String str6208;

	public String getStr1061() {
		return str1061;
	}

	public String getStr6001() {
		return str6001;
	}

	/**
	 * The date is kept as text in whatever form the setter was given, so callers parse it
	 * themselves.
	 */
	public String getStr6208() {
		return str6208;
	}

	public void setStr1061(String str1061) {
		this.str1061 = str1061;
	}

	public void setStr6001(String str6001) {
		this.str6001 = str6001;
	}

	public void setStr6208(String str6208) {
		this.str6208 = str6208;
	}

}
