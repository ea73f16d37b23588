/*
 * Plain holder for four String fields, each with a getter and setter. Values are stored as given
 * without checks, and unset fields stay null.
 */
package com.android.dazhihui.ui.model.stock;

public class NewsXgfxVo {

	private String gpmc;

	private String ldate;

	private String oipsdate;

	private String url;

	public String getLdate() {
		return ldate;
	}

	public void setLdate(String ldate) {
		this.ldate = ldate;
	}

	public String getOipsdate() {
		return oipsdate;
	}

	public void setOipsdate(String oipsdate) {
		this.oipsdate = oipsdate;
	}

	public String getGpmc() {
		return gpmc;
	}

	public void setGpmc(String gpmc) {
		this.gpmc = gpmc;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
