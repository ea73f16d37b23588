/*
 * Holds two strings, each tagged by an IndexedField key, with getters and setters that only store
 * and return them; both stay null until set.
 */
package com.android.dazhihui.ui.model.trade;

import com.android.dazhihui.request.binding.BindingResult;
import com.android.dazhihui.request.binding.ClassBinding;
import com.android.dazhihui.request.binding.IndexedField;

/**
 * 模拟交易汇市交易密码修改Responser
 */
@ClassBinding
public class Bean11110 extends BindingResult {

	/**
	 * 委托序号
	 */
	@IndexedField(key = "1061")
	private String str1061;

	/**
	 * 返回描述
	 */
	@IndexedField(key = "1078")
	private String str1078;

	public String getStr1061() {
		return str1061;
	}

	public void setStr1061(String str1061) {
		this.str1061 = str1061;
	}

	public String getStr1078() {
		return str1078;
	}

	public void setStr1078(String str1078) {
		this.str1078 = str1078;
	}

}
