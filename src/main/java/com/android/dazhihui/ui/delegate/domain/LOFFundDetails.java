/*
 * Holds one LOF fund-query item as four unchecked strings: a title, an isCode value, a flag id and
 * an info text, each with a plain getter and setter.
 */
package com.android.dazhihui.ui.delegate.domain;

/**
 * 
 *LOF资金查询
 */
public class LOFFundDetails {
	
	private String title;
	private String isCode;
	private String flagId;
	private String info;
	public String getFlagId() {
		return flagId;
	}
	public void setFlagId(String flagId) {
		this.flagId = flagId;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getIsCode() {
		return isCode;
	}
	public void setIsCode(String isCode) {
		this.isCode = isCode;
	}
	
	
}
