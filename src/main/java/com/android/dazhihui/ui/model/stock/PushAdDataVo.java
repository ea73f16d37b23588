/*
 * Holds three strings, slot, data and version, each behind a plain getter and setter; nothing is
 * checked and every field starts null.
 */
package com.android.dazhihui.ui.model.stock;

/**
 * 推送采用此结构，发送到专用广告机的数据结构
 * 
 */
public class PushAdDataVo {
	private String Slot;
	private String Data;
	private String Version;

	public String getSlot() {
		return Slot;
	}

	public void setSlot(String value) {
		this.Slot = value;
	}

	public String getData() {
		return Data;
	}

	public void setData(String value) {
		this.Data = value;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String value) {
		this.Version = value;
	}

}
