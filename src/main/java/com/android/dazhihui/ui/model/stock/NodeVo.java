/*
 * Mutable holder for a name and five int attributes, each with a plain getter and setter. Nothing
 * is validated, so ints read 0 and name reads null until set.
 */
package com.android.dazhihui.ui.model.stock;

public class NodeVo {


	private String name;
	private int type;
	private int showMethod;
	private int startChar;
	private int chidNodCount;
	private int reqId;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getShowMethod() {
		return showMethod;
	}
	public void setShowMethod(int showMethod) {
		this.showMethod = showMethod;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getStartChar() {
		return startChar;
	}
	public void setStartChar(int startChar) {
		this.startChar = startChar;
	}
	public int getChidNodCount() {
		return chidNodCount;
	}
	public void setChidNodCount(int chidNodCount) {
		this.chidNodCount = chidNodCount;
	}
	public int getReqId() {
		return reqId;
	}
	public void setReqId(int reqId) {
		this.reqId = reqId;
	}
}
