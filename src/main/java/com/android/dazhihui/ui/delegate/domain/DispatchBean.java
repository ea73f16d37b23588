/*
 * Holds the dispatch-server configuration: production and test server address lists, a feedback
 * address, a pop-up notice, an Android upgrade prompt and start-screen images. Values are only
 * stored and returned, and none of the types here validates or parses them. A start image sits
 * three levels deep and is reached as getStartimg().getData().get(i).getQuanshang().get(j). All
 * nested types are non-static inner classes and need an enclosing DispatchBean instance.
 */
package com.android.dazhihui.ui.delegate.domain;

import java.util.List;

/**
 * 调度服务器对应的实体类
 * 
 *
 */
public class DispatchBean {
	/**
	 * Production and test addresses share the DisPatchAdd shape, so the caller decides which list
	 * to use; either list may be null when unset.
	 */
	private List<DisPatchAdd> dddz;// 委托正式
	
	private List<DisPatchAdd> xdddz;// 委托测试
	
	private String feedbackurl;// 意见反馈地址
	
	private Notice notice;// 弹出公告
	
	private UpdateMsg tip;//升级提示
	
	private StartImg startimg;//启动图
	
	public String getFeedbackurl() {
		return feedbackurl;
	}

	public void setFeedbackurl(String feedbackurl) {
		this.feedbackurl = feedbackurl;
	}

	public Notice getNotice() {
		return notice;
	}

	public void setNotice(Notice notice) {
		this.notice = notice;
	}



	public List<DisPatchAdd> getDddz() {
		return dddz;
	}

	public void setDddz(List<DisPatchAdd> dddz) {
		this.dddz = dddz;
	}

	public List<DisPatchAdd> getXdddz() {
		return xdddz;
	}

	public void setXdddz(List<DisPatchAdd> xdddz) {
		this.xdddz = xdddz;
	}

	public UpdateMsg getTip() {
		return tip;
	}

	public void setTip(UpdateMsg tip) {
		this.tip = tip;
	}

	public StartImg getStartimg() {
		return startimg;
	}

	public void setStartimg(StartImg startimg) {
		this.startimg = startimg;
	}

	public class DisPatchAdd{
		private String dspname;
		private String dspip;
		/**
		 * The port is held as text, so a caller that needs a number must parse it and handle a
		 * non-numeric or empty value.
		 */
		private String dspport;
		
		public String getDspname() {
			return dspname;
		}
		public void setDspname(String dspname) {
			this.dspname = dspname;
		}
		public String getDspport() {
			return dspport;
		}
		public void setDspport(String dspport) {
			this.dspport = dspport;
		}
		public String getDspip() {
			return dspip;
		}
		public void setDspip(String dspip) {
			this.dspip = dspip;
		}
		
	}
	
	public class Notice{
		private String summary;
		private String img;
		private int id;
		private String source;
		private String otime;
		private String url;
		private String title;
		private String content;
		/**
		 * Both type and popup are ints that default to 0, so a notice whose codes were never set
		 * reads as a text jump that does not pop up.
		 */
		private int type;// 0表示文字跳转；1表示图文跳转
		private int popup;// 0表示不弹出，1表示弹出
		private String noticelisturl;//咨询列表
		
		public String getNoticelisturl() {
			return noticelisturl;
		}
		public void setNoticelisturl(String noticelisturl) {
			this.noticelisturl = noticelisturl;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public int getPopup() {
			return popup;
		}
		public void setPopup(int popup) {
			this.popup = popup;
		}
		public String getSummary() {
			return summary;
		}
		public void setSummary(String summary) {
			this.summary = summary;
		}
		public String getImg() {
			return img;
		}
		public void setImg(String img) {
			this.img = img;
		}
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getSource() {
			return source;
		}
		public void setSource(String source) {
			this.source = source;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getOtime() {
			return otime;
		}
		public void setOtime(String otime) {
			this.otime = otime;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
	}
	
	public class UpdateMsg{
		private UpdateAndroidMsg android;

		public UpdateAndroidMsg getAndroid() {
			return android;
		}

		public void setAndroid(UpdateAndroidMsg android) {
			this.android = android;
		}
		
	}
	
	public class UpdateAndroidMsg{
		/**
		 * 如果不需升级则下面字段不填或者以'0'开头即'0'或'0.0.0.1'或'0.2'
		 */
		private String etime;  //过期时间（以分钟为单位）
		/**
		 * Both stime and etime are strings counted in minutes, so any comparison against the
		 * current time must parse them first and cope with an empty or absent value.
		 */
		private String stime; //生效时间（以分钟为单位）
		private String sjnr; //升级内容('\n'即换行，显示时要注意)
		/**
		 * Held as text although its codes are small integers, so checks against the codes 1 to 5
		 * must compare strings or parse first.
		 */
		private String tipos; //强制完全更新的操作系统
//		1为全部操作系统；2为操作系统为14(Android 4.0)以下；3为操作系统为14的设备以上；4为3.x版本；5为17的设备
		private String sjbb; //升级版本号
		/**
		 * An unset qz stays 0, which matches none of the codes 1 to 4; the same holds for ts,
		 * whose codes are 1 and 2.
		 */
		private int qz;// 升级类型 1为强制升级(更新) 2为非强制升级(不再提示) 3为非强制升级(一个月提示一次)  4最后一次提示升级
		private int ts;// 升级类型 1为非自签提示强制升级 2为非自签提示非强制升级
		/**
		 * 升级跳转地址
		 */
		private String xzdz ;
		
		/**
		 * Kept separate from sjbb, so the app-version check and the protocol-version check read
		 * different fields.
		 */
		private String xysjbb; // 协议升级版本号
		public int getTs() {
			return ts;
		}
		public void setTs(int ts) {
			this.ts = ts;
		}
		
		public String getXysjbb() {
			return xysjbb;
		}
		public void setXysjbb(String xysjbb) {
			this.xysjbb = xysjbb;
		}
		public String getXzdz() {
			return xzdz;
		}
		public void setXzdz(String xzdz) {
			this.xzdz = xzdz;
		}
		public String getSjbb() {
			return sjbb;
		}
		public void setSjbb(String sjbb) {
			this.sjbb = sjbb;
		}
		public String getEtime() {
			return etime;
		}
		public void setEtime(String etime) {
			this.etime = etime;
		}
		public String getStime() {
			return stime;
		}
		public void setStime(String stime) {
			this.stime = stime;
		}
		public String getTipos() {
			return tipos;
		}
		public void setTipos(String tipos) {
			this.tipos = tipos;
		}
		public String getSjnr() {
			return sjnr;
		}
		public void setSjnr(String sjnr) {
			this.sjnr = sjnr;
		}
		public int getQz() {
			return qz;
		}
		public void setQz(int qz) {
			this.qz = qz;
		}
		
	}
	
	/**
	 * 启动图引导页信息
	 *
	 */
	public class StartImg{
		/**
		 * Each StartData wraps one more list, so an image is two list lookups away from this
		 * field, and either list may be null or empty.
		 */
		private List<StartData> data;

		public List<StartData> getData() {
			return data;
		}

		public void setData(List<StartData> data) {
			this.data = data;
		}
		
	}
	
	public class StartData{
		private List<ImgBean> quanshang;

		public List<ImgBean> getQuanshang() {
			return quanshang;
		}

		public void setQuanshang(List<ImgBean> quanshang) {
			this.quanshang = quanshang;
		}

		
	}
	
	
	public class ImgBean{
		private String url; //图片地址
		private String vs; //版本
		/**
		 * Holds boxed Integers, so unboxing an element that is null throws NullPointerException.
		 */
		private List<Integer> plat;
		private String pi;//默认时间
		private String adlink;//广告链接
		/**
		 * Both pi and showtime are text and neither is parsed here, so any number in them is read
		 * by the caller.
		 */
		private String  showtime;//显示时间
		public String getShowtime() {
			return showtime;
		}
		public void setShowtime(String showtime) {
			this.showtime = showtime;
		}
		public String getAdlink() {
			return adlink;
		}
		public void setAdlink(String adlink) {
			this.adlink = adlink;
		}
		public String getPi() {
			return pi;
		}
		public void setPi(String pi) {
			this.pi = pi;
		}
		public List<Integer> getPlat() {
			return plat;
		}
		public void setPlat(List<Integer> plat) {
			this.plat = plat;
		}
		public String getVs() {
			return vs;
		}
		public void setVs(String vs) {
			this.vs = vs;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		
	}
}
