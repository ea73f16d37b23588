/*
 * Holds the error number, error text and key/value result items that Gson fills from a status
 * reply; toString renders all three as text.
 */
package com.android.dazhihui.network.request;

import java.util.List;

public class StatusResponse {
	
	public String errorNo;
	public String errorInfo;
	List<ResultItem> results;
	
	@Override
	public String toString() {
		return "Status [error_no="+errorNo
		+", error_info="+errorInfo
		+", results="+results+"]";
	}

	final class ResultItem { 
		
		String key;
		String value;

		@Override
		public final String toString() {
			return "Results [e="+key
			+", s="+value+"]";
		} 
	}

}
