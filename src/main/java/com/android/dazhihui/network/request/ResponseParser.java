/*
 * Turns a JSON status reply into a StatusResponse with Gson, falling back to an empty
 * StatusResponse if parsing throws. It then flattens the results into strings, each joining an
 * item's key and value with no separator.
 */
package com.android.dazhihui.network.request;

import java.util.List;
import java.util.Vector;

public final class ResponseParser {
	
	public StatusResponse status;
	
	public ResponseParser(String jsonString){
		com.google.gson.Gson gson = new com.google.gson.Gson();
		try {
			status = gson.fromJson(jsonString, StatusResponse.class);
		} catch (Exception e) {
			status = new StatusResponse();
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
	}
	
	public final Vector<String> getResultLines() {
		try {
			List<StatusResponse.ResultItem> list = status.results;
			int size = list.size();
			Vector<String> lines = new Vector<String>(size);
			for (int i=0; i < size; i++) {
				lines.addElement(list.get(i).key+list.get(i).value);
			}
			return lines;
		} catch (Exception e) {
			return new Vector<String>();
		}
	}

}
