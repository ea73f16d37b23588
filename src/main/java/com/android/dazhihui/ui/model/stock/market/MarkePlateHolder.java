/*
 * Serializable wrapper around a map from integer keys to lists of MarketStockVo, read back whole
 * through getStkInfoList.
 */
package com.android.dazhihui.ui.model.stock.market;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 行情板块的，涨幅，换手，资金，总市值，

 */
public class MarkePlateHolder implements Serializable{
	private static final long serialVersionUID = -7633030213189060253L;
	
	protected HashMap<Integer, ArrayList<MarketStockVo>> mList = new HashMap<Integer, ArrayList<MarketStockVo>>();
	
	public MarkePlateHolder(HashMap<Integer, ArrayList<MarketStockVo>> list){
		// A null argument keeps the empty default map, but setList stores null as given.
		if(list != null){
			mList = list;
		}
	}
	
	public void setList(HashMap<Integer, ArrayList<MarketStockVo>> list){
		mList = list;
	}
	
	public HashMap<Integer, ArrayList<MarketStockVo>> getStkInfoList(){
		return mList;
	}
}
