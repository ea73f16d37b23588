/*
 * Serializable holder mapping integer keys to MarketStockVo lists; the map passed in is stored and
 * returned as the same object, so changes by callers show through.
 */
package com.android.dazhihui.ui.model.stock.market;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 行情范围前四板块
 * 涨幅，换手，资金，总市值，
 */
public class MarketHSHolder implements Serializable {

    private static final long serialVersionUID = -5896596898004333917L;

    private HashMap<Integer, ArrayList<MarketStockVo>> mList = new HashMap<Integer, ArrayList<MarketStockVo>>();

    public MarketHSHolder(HashMap<Integer, ArrayList<MarketStockVo>> list) {
        if (list != null) {
            mList = list;
        }
    }

    /**
     * Unlike the constructor, there is no null check here: passing null makes getStkInfoList
     * return null.
     */
    public void setList(HashMap<Integer, ArrayList<MarketStockVo>> list) {
        mList = list;
    }

    public HashMap<Integer, ArrayList<MarketStockVo>> getStkInfoList() {
        return mList;
    }

}
