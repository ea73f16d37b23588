/*
 * Serializable configuration object: a Header of display flags and three lists of menu items, a
 * Data section with one more item list, and a time stamp; isSameDay compares that stamp with
 * today's date to tell whether the stored config is from the current day.
 */
package com.android.dazhihui.ui.model.stock.market;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LeftMenuConfigVo implements Serializable{
	
	public static class LeftMenuItem implements Serializable {		
		public int countid;
		public String menuname;
		public String imagepath;
		public String callurl;
		public boolean isShowRed;
		public String style;
	}
	
	public static class Data implements Serializable {		
		public List<LeftMenuItem> config;
	}
	
	public static class Header implements Serializable {	
		public int isTable = 0; // 是否有最大化
		public int backMinute = 0; // 转入后台多久(单位:分钟)
		public int showTable = 0; // 是否主页分组框
		public String showUrl = ""; // 返回分组框展示的网页
		public int period = 0; // 定时刷新省页的周期
		public int iskcbshou = 1;//是否显示科创板首发通知，0：不显示
		
		public String vs;
		public List<LeftMenuItem> hsMarket;		
		public List<LeftMenuItem> leftTop;		
		public List<LeftMenuItem> indexMenu;
	}
	
	public Header header;	
	public Data data;
	/**
	 * Expected as yyyyMMdd text; any other format or null makes isSameDay return false.
	 */
	public String time;	
	/**
	 * 判断time(yyyyMMdd)是否为今天
	 * @return 是否同一天
	 */	
	public boolean isSameDay() {		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");	
		String nowTime=sdf.format(new Date(System.currentTimeMillis()));		
		return nowTime.equals(time);
	}
}
