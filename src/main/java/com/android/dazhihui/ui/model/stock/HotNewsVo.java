/*
 * Builds the JSON request for a news item and decodes the reply's header and counters with Gson.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.util.AppConfig;
import com.google.gson.Gson;

import java.net.URLEncoder;

public class HotNewsVo {
	public Header header;
	public Data data;
	
	public static HotNewsVo decode(String json){
		// An array reply such as [{...}] is reduced to {...} by dropping its first and last
		// characters.
		if(json.startsWith("[")){
			json = json.substring(1,json.length()-1);
			}
		Gson gson = new Gson();  
		return gson.fromJson(json, HotNewsVo.class);
	}
	
	public static String getRequest(String id,String title,String type){
		try {
			// If encoding fails, the title is sent unencoded.
			title = URLEncoder.encode(title,"utf-8");
		} catch (Exception e) {
		
		}
		NewsRequestHot f = new NewsRequestHot(id, title, type);
		Gson gson = new Gson();  
		// The request body is a one-element JSON array wrapping the request object.
		return "["+gson.toJson(f)+"]";
	}
	
	public static class NewsRequestHot {
		public HotHeader header;
		public HotData data = new HotData();
		public NewsRequestHot(String id, String title, String type){
			// The id argument goes into url and the type argument into source.
			data.url  = id;
			data.title = title;
			data.source = type;
			header = new HotHeader();
		}
	}
	
	public static class HotHeader{
		public String service = "114";
		public String dealer = String.valueOf(AppConfig.getFlag());
	}
	
	public static class HotData{
		public String type = "11";
		public String url;
		public String title;
		public String source;
	}
	
	public static class Data{
		public String id;
		public int view;
		public int good;
		public int reply;
	}
	
	public static class Header{
		public String type;
		public String service;
		public String error;
	}
}
