/*
 * Holds the inputs and state of one trade query: field table, page index, stock code, name, type,
 * market, request id and a completion flag.
 */
package com.android.dazhihui.ui.delegate.model;

import java.util.Hashtable;

// 委托查询参数。
public final class QueryParams {
	public Hashtable<String, String> fields;
	public boolean complete = false;
	public int pageIndex;
	public String stockCode;
	
	public String stockName;
	
	public String type;

	public String market;

	public int requestId;

}
