/*
 * Serializable holder of a map from integer keys to MarketStockVo lists; the constructor and
 * setList replace the whole map, and getStkInfoList returns that same map.
 */
package com.android.dazhihui.ui.model.stock.market;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 行情全球指数
 *
 */
public class MarketGlobalHolder implements Serializable {
	private static final long serialVersionUID = -3248265285417984073L;

	private HashMap<Integer, ArrayList<MarketStockVo>> mList = new HashMap<Integer, ArrayList<MarketStockVo>>();

	public MarketGlobalHolder(HashMap<Integer, ArrayList<MarketStockVo>> list) {
		// A null argument leaves the empty default in place.
		if (list != null) {
			mList = list;
		}
	}

	public void setList(HashMap<Integer, ArrayList<MarketStockVo>> list) {
		mList = list;
	}

	public HashMap<Integer, ArrayList<MarketStockVo>> getStkInfoList() {
		return mList;
	}
}
