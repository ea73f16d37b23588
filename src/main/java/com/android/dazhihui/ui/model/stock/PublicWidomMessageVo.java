/*
 * Holds one message's title, list and page URL strings, a time string, and an int type that
 * defaults to 0. Its fields are package-private, behind plain getters and setters with no
 * validation.
 */
package com.android.dazhihui.ui.model.stock;

public class PublicWidomMessageVo {
	 String title;
	 String url_list;
	 String newsTime;
	 String url_page;
	 int type = 0;//消息类型
	
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getUrl_page() {
		return url_page;
	}
	public void setUrl_page(String url_page) {
		this.url_page = url_page;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl_list() {
		return url_list;
	}
	public void setUrl_list(String url_list) {
		this.url_list = url_list;
	}
	public String getNewsTime() {
		return newsTime;
	}
	public void setNewsTime(String newsTime) {
		this.newsTime = newsTime;
	}
	
	
}
