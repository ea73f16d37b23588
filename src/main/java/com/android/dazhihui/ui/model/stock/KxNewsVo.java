/*
 * Gson model for a news feed response: a header and a list of items carrying text, image, stock
 * and advert fields. getRequest builds the request as a one-element JSON array holding service
 * 110, the AppConfig flag as dealer, and a data key. decode turns a reply back into this model.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.util.AppConfig;
import com.google.gson.Gson;

import java.util.ArrayList;

public class KxNewsVo {

	public static class NewsStock{
		public String code;
		public String name;
	}
	
	public static class KxItem{
		public int countid;
		public String title;
		public String summary;
		public String url;
		public String img;
		public String type;
		public String resType;  //资源类型 
		public String[] imgs;
		public String[] imgpx;
		public AdvertVo.AdvertData advertData;
		public ArrayList<NewsStock> stock;
		public String  source ;
		public String  id ; 
		public String  views;
		public String  otime; 
		public  ArrayList<ImageUrl> imgList ;
		public int imageType;
		
		public boolean isAdvert = false;
		public String advTypeShare;
	}
	
	public static class Header{
		public String key;
		public String service;
		public String error;
		public String next;
		public String prev;
		public  String serverTime ;
		  public ArrayList<KxItem> bigImgNews = new ArrayList<KxItem>();
	}

	public class ImageUrl{
		public String imgurl;
	}
	
	public Header header = new Header();
	public ArrayList<KxItem> data = new ArrayList<KxItem>();
	
	/**
	 * When json starts with "[", the first and last characters are dropped, so "[{...}]" parses as
	 * a single object. A null json throws at startsWith.
	 */
	public static KxNewsVo decode(String json) {
		if(json.startsWith("["))
			json = json.substring(1, json.length()-1);
		Gson json2obj = new Gson();
		return json2obj.fromJson(json,KxNewsVo.class);
	}
	
	/**
	 * For key "abc" the data key becomes "1100002/abc".
	 */
	public static String getRequest(String key) {
		StringBuilder sb = new StringBuilder();

		sb.append("[{\"header\":{\"service\":\"110\",\"dealer\":\"");
		sb.append(AppConfig.getFlag());
		sb.append("\"");
		sb.append("},\"data\":{\"key\":\"1100002/");
		sb.append(key);
		sb.append("\"");
		sb.append("}}]");

		return sb.toString();
	}
}
