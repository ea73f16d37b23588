/*
 * Holder for one block-trade record: time and quantity as strings, and direction as an int code,
 * set by constructor or setters.
 */
package com.android.dazhihui.ui.model.stock;

/**
 * 大宗交易实体类
 */
public class LargeTradeElem {
	/** 时间 **/
	private String mTime;
	/** 数量 **/
	private String mNum;
	/** 方向 ***/
	private int mType;

	/**
	 * Leaves time and num null and type 0.
	 */
	public LargeTradeElem() {
		super();
	}

	public LargeTradeElem(String time, String num, int type) {
		super();
		this.mTime = time;
		this.mNum = num;
		this.mType = type;
	}

	public String getTime() {
		return mTime;
	}

	public void setTime(String mTime) {
		this.mTime = mTime;
	}

	public String getNum() {
		return mNum;
	}

	public void setNum(String mNum) {
		this.mNum = mNum;
	}

	public int getType() {
		return mType;
	}

	public void setType(int mType) {
		this.mType = mType;
	}

}
