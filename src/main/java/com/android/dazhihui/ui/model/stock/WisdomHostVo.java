/*
 * Model of the hot-message response, with a header, data holding an image URL and a list of
 * messages, and a locally stamped fetch time. Gson fills the fields by name, and isSameDay uses
 * the time field to decide whether a cached copy can be reused.
 */
package com.android.dazhihui.ui.model.stock;

import java.util.List;

public class WisdomHostVo {
	public Header header;
	public Data data;
	/**
	 * Milliseconds since the epoch, set when WisdomHostManager fetches the data, not taken from
	 * the server.
	 */
	public long time;

	// Cached data counts as fresh for six hours.
	public boolean isSameDay() {
		// The window is 1000*60*60*6 = 21,600,000 ms. The absolute value also treats a time up to
		// six hours in the future as fresh.
		if (Math.abs(time - System.currentTimeMillis()) <= 1000*60*60*6) {
			return true;
		}
		return false;
	}

	public static class Data {
		private String hotImgUrl;
		private List<HotMsgs> hotMsgs;
		public void setHotImgUrl(String hotImgUrl) {
			this.hotImgUrl = hotImgUrl;
		}
		public String getHotImgUrl() {
			return this.hotImgUrl;
		}
		public void setHotMsgs(List<HotMsgs> hotMsgs) {
			this.hotMsgs = hotMsgs;
		}
		public List<HotMsgs> getHotMsgs() {
			return this.hotMsgs;
		}

	}

	public static class HotMsgs {
		private String countid;
		private String dateTime;
		private String content;
		private String urlPage;
		public String getCountid() {
			return countid;
		}
		public void setCountid(String countid) {
			this.countid = countid;
		}
		public void setDateTime(String dateTime) {
			this.dateTime = dateTime;
		}
		public String getDateTime() {
			return this.dateTime;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public String getContent() {
			return this.content;
		}
		public void setUrlPage(String urlPage) {
			this.urlPage = urlPage;
		}
		public String getUrlPage() {
			return this.urlPage;
		}

	}

	public static class Header {
		private String vs;
		public void setVs(String vs) {
			this.vs = vs;
		}
		public String getVs() {
			return this.vs;
		}

	}
}
