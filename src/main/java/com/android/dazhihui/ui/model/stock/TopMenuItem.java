/*
 * Plain holder for four string properties, read and written only through their getter and setter
 * pairs; every field starts null, and no setter checks or changes the value it is given.
 */
package com.android.dazhihui.ui.model.stock;

public class TopMenuItem {

	private String callurl;
	private String menuname;
	private String flag_id;
	private String imagepath;

	public String getCallurl() {
		return this.callurl;
	}

	public void setCallurl(String callurl) {
		this.callurl = callurl;
	}

	public String getMenuname() {
		return this.menuname;
	}

	public void setMenuname(String menuname) {
		this.menuname = menuname;
	}

	public String getFlag_id() {
		return this.flag_id;
	}

	public void setFlag_id(String flag_id) {
		this.flag_id = flag_id;
	}

	public String getImagepath() {
		return imagepath;
	}

	public void setImagepath(String imagepath) {
		this.imagepath = imagepath;
	}

}
