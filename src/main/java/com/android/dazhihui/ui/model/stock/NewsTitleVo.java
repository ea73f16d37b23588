package com.android.dazhihui.ui.model.stock;

import java.util.ArrayList;
import java.util.List;

/**
 * The news channel's tab titles as the title config (AppConfig.getNewsTitleJsonUrl) lists them.
 */
public class NewsTitleVo {

	private List<NewsTitleItem> newsTitleList = new ArrayList<NewsTitleItem>();

	public List<NewsTitleItem> getNewsTitleList() {
		if (this.newsTitleList == null) {
			this.newsTitleList = new ArrayList<NewsTitleItem>();
		}
		return this.newsTitleList;
	}

	/**
	 * One tab: its name, how it opens (navigationtype: 8/9 personalized pages, 4/5 links, other
	 * values news lists), the url it reads and its statistics id.
	 */
	public static class NewsTitleItem {
		private String navigationname;
		private int navigationtype;
		private String linkurl;
		private int countid;

		public String getNavigationname() {
			return this.navigationname;
		}

		public int getNavigationtype() {
			return this.navigationtype;
		}

		public String getLinkurl() {
			return this.linkurl;
		}

		public int getCountid() {
			return this.countid;
		}
	}
}
