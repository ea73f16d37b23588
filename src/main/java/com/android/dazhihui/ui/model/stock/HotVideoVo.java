/*
 * Serializable holder of a period, a show type and a list of pushed stock entries, exposed through
 * plain getters and setters.
 */
package com.android.dazhihui.ui.model.stock;

import java.io.Serializable;
import java.util.ArrayList;

public class HotVideoVo implements Serializable {

	String Period;
	String ShowType;
	
	ArrayList<HotVideoPushStockVo> stocklist;
	public String getPeriod() {
		return Period;
	}
	public void setPeriod(String period) {
		Period = period;
	}
	/**
	 * Returns the held list itself, so changes made by a caller affect this object.
	 */
	public ArrayList<HotVideoPushStockVo> getStocklist() {
		return stocklist;
	}
	public void setStocklist(ArrayList<HotVideoPushStockVo> stocklist) {
		this.stocklist = stocklist;
	}
	public String getShowType() {
		return ShowType;
	}
	public void setShowType(String showType) {
		ShowType = showType;
	}
	
}
