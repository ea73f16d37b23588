/*
 * Holds a user's app settings as one object tree: top-level int switches plus nested beans for
 * K-line indicator parameters, refresh settings, VIP reminder flags, push switches and short-line
 * alerts. The constructor creates every nested bean and stamps the platform and version taken from
 * AppConfig2. The @SerializedName annotations show that Gson maps the tree to JSON. Getters hand
 * out the live nested objects, so callers change a setting by mutating that object in place. Int
 * flags default to 0, except kechuang, which starts at -1.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.AppConfig2;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户端设置持久保存
 * 
 */
public class UserDataStorageVo implements Serializable {

	private static final long serialVersionUID = 8584392639069175039L;
	// 平台
	private String platform;
	// 版本号
	private String version;
	// K线设置
	private KlinesettingBean klinesetting;
	// 刷新时间
	private RefreshsettingBean refreshsetting;
	// 皮肤
	private int skin;
	// 屏幕常亮
	private int screenlighted;
	// WIFI下显示头部图片
	private int wifishowheaderimage;
	private int shortline;
	// 打开个股时 是否显示最近浏览过的股票
	private int isshowstockhistory;
	// 闪电图开关 0-为关闭,1-为打开
	private int isflash;
	// 是否开启十档加速 0-为关闭,1-为打开
	private int tenaccelerate;
	// 自选股下股票更新高低位设置（开：提示，关：不提示）
	private int selfstockhigh;

	/**
	 * Its fields are package-private and have no accessors, so they are reached only by code in
	 * this package or by Gson's reflection.
	 */
	private ShortlinesettingBean shortlinesetting;

	// vip提醒
	private VipsettingBean vipsetting;
	// 推送设置
	private PushsettingBean pushsetting;

	/**
	 * Every indicator sub-bean is created by a field initializer, so its getter returns a usable
	 * object unless a setter is handed null.
	 */
	public static class KlinesettingBean {
		// 复权设置
		private int adjprice;
		private int breach;
		// 区间统计-开关设置
		private int section;

		// 设置均线值
		private Ma ma = new Ma();

		// 设置VOL成交量值
		private VolBean vol = new VolBean();

		// 设置MACD值
		private MacdBean macd = new MacdBean();

		// 设置KDJ值
		private KdjBean kdj = new KdjBean();

		// 设置RSI值
		private RsiBean rsi = new RsiBean();

		// 设置BIAS值
		private BiasBean bias = new BiasBean();

		// 设置CCI值
		private CciBean cci = new CciBean();

		// 设置WR值
		private WrBean wr = new WrBean();

		// 设置BOLL值
		private BollBean boll = new BollBean();

		// 设置DMA值
		private DmaBean dma = new DmaBean();
		// 是否显示科创板 0-为关闭,1-为打开
		@SerializedName(value = "kechuang")
		int kechuang = -1;

		/**
		 * Unlike the other indicator beans, it has no index field, only the show switch and the
		 * list of values.
		 */
		public static class Ma {
			public int isshow;
			// 总配置
			public List<String> value = new ArrayList<String>();
		}

		/**
		 * Keeps its parameters as two separate strings instead of a value list.
		 */
		public static class BollBean {
			// 选中的值,0-默认的
			public int index;
			// 是否显示
			public int isshow;
			public String standarddev;
			public String width;
		}

		public static class WrBean {
			// 选中的值,0-默认的
			public int index;
			// 是否显示
			public int isshow;
			public String value;
		}

		public static class CciBean {
			// 选中的值,0-默认的
			public int index;
			public int isshow;
			public String value;
		}

		public static class BiasBean {
			// 选中的值,0-默认的
			public int index;
			public int isshow;
			// 总配置
			public List<String> value = new ArrayList<String>();
		}

		public static class RsiBean {
			// 选中的值,0-默认的
			public int index;
			public int isshow;
			// 总配置
			public List<String> value = new ArrayList<String>();
		}

		public static class KdjBean {
			// 选中的值,0-默认的
			public int index;
			public int isshow;
			// 总配置
			public List<String> value = new ArrayList<String>();
		}

		/**
		 * long and short are reserved words in Java, so the fields use other names and the
		 * annotations map them to the JSON keys "long" and "short".
		 */
		public static class MacdBean {
			// 选中的值,0-默认的
			public int index;
			public int isshow;
			/************** 配置 *********/
			public String mvalue;
			@SerializedName(value = "long")
			public String longX;
			@SerializedName(value = "short")
			public String shortX;
		}

		public static class VolBean {
			// 选中的值,0-默认的
			public int index;
			public int isshow;
			// 总配置
			public List<String> value = new ArrayList<String>();
		}

		/**
		 * Same fields and JSON keys as MacdBean, but kept as a separate type, so the two settings
		 * change independently.
		 */
		public static class DmaBean {
			// 选中的值,0-默认的
			public int index;
			public int isshow;
			/************** 配置 *********/
			public String mvalue;
			@SerializedName(value = "long")
			public String longX;
			@SerializedName(value = "short")
			public String shortX;
		}

		public int getAdjprice() {
			return adjprice;
		}

		public void setAdjprice(int adjprice) {
			this.adjprice = adjprice;
		}

		public int getBreach() {
			return breach;
		}

		public void setBreach(int breach) {
			this.breach = breach;
		}

		public int getSection() {
			return section;
		}

		public void setSection(int section) {
			this.section = section;
		}

		public VolBean getVol() {
			return vol;
		}

		public void setVol(VolBean vol) {
			this.vol = vol;
		}

		public MacdBean getMacd() {
			return macd;
		}

		public void setMacd(MacdBean macd) {
			this.macd = macd;
		}

		public KdjBean getKdj() {
			return kdj;
		}

		public void setKdj(KdjBean kdj) {
			this.kdj = kdj;
		}

		public RsiBean getRsi() {
			return rsi;
		}

		public void setRsi(RsiBean rsi) {
			this.rsi = rsi;
		}

		public BiasBean getBias() {
			return bias;
		}

		public void setBias(BiasBean bias) {
			this.bias = bias;
		}

		public CciBean getCci() {
			return cci;
		}

		public void setCci(CciBean cci) {
			this.cci = cci;
		}

		public WrBean getWr() {
			return wr;
		}

		public void setWr(WrBean wr) {
			this.wr = wr;
		}

		public BollBean getBoll() {
			return boll;
		}

		public void setBoll(BollBean boll) {
			this.boll = boll;
		}

		public DmaBean getDma() {
			return dma;
		}

		public void setDma(DmaBean dma) {
			this.dma = dma;
		}

		public Ma getMa() {
			return ma;
		}

		public void setMa(Ma ma) {
			this.ma = ma;
		}
	}

	/**
	 * Public int fields with no accessors; each one stays 0 until it is assigned directly or
	 * filled from JSON.
	 */
	public static class RefreshsettingBean {
		// K线刷新
		public int kline;
		// 列表刷新
		public int list;
		// 我的刷新
		public int mine;
	}

	/**
	 * Six public int flags with no accessors, all 0 by default.
	 */
	public static class VipsettingBean {
		public int dxh;
		public int yttd;
		public int zlcmzz;
		public int bdw;
		public int jzjy;
		public int stzf;
	}

	/**
	 * Public int switches, all 0 by default; pricealert is the only one without a comment.
	 */
	public static class PushsettingBean {
		// 常用-消息
		public int commonmsg;
		// 自选股-提醒
		public int selfstock;
		public int pricealert;
		// 选股策略-提醒
		public int strategy;
	}

	/**
	 * A no-arg constructor, so Gson calls it when reading a stored record, and any section missing
	 * from the JSON keeps the fresh bean created here.
	 */
	public UserDataStorageVo() {
		this.klinesetting = new KlinesettingBean();
		this.refreshsetting = new RefreshsettingBean();
		this.vipsetting = new VipsettingBean();
		this.pushsetting = new PushsettingBean();
		this.shortlinesetting = new ShortlinesettingBean();
		AppConfig2.getInstance();
		// platform and version describe the running app when the object is built; values read from
		// JSON overwrite them.
		this.platform = AppConfig2.getPlatform();
		this.version = AppConfig2.getInstance().getVersion();
	}

	/**
	 * Returns the stored object itself, not a copy, so changing it changes this record.
	 */
	public KlinesettingBean getKlinesetting() {
		return klinesetting;
	}

	public void setKlinesetting(KlinesettingBean klinesetting) {
		this.klinesetting = klinesetting;
	}

	public RefreshsettingBean getRefreshsetting() {
		return refreshsetting;
	}

	public void setRefreshsetting(RefreshsettingBean refreshsetting) {
		this.refreshsetting = refreshsetting;
	}

	public int getSkin() {
		return skin;
	}

	public void setSkin(int skin) {
		this.skin = skin;
	}

	public int getScreenlighted() {
		return screenlighted;
	}

	public void setScreenlighted(int screenlighted) {
		this.screenlighted = screenlighted;
	}

	public int getWifishowheaderimage() {
		return wifishowheaderimage;
	}

	public void setWifishowheaderimage(int wifishowheaderimage) {
		this.wifishowheaderimage = wifishowheaderimage;
	}

	public int getShortline() {
		return shortline;
	}

	public void setShortline(int shortline) {
		this.shortline = shortline;
	}

	public int getIsshowstockhistory() {
		return isshowstockhistory;
	}

	public void setIsshowstockhistory(int isshowstockhistory) {
		this.isshowstockhistory = isshowstockhistory;
	}

	public int getIsflash() {
		return isflash;
	}

	public void setIsflash(int isflash) {
		this.isflash = isflash;
	}

	public int getTenaccelerate() {
		return tenaccelerate;
	}

	public void setTenaccelerate(int tenaccelerate) {
		this.tenaccelerate = tenaccelerate;
	}

	public int getSelfstockhigh() {
		return selfstockhigh;
	}

	public void setSelfstockhigh(int selfstockhigh) {
		this.selfstockhigh = selfstockhigh;
	}

	public VipsettingBean getVipsetting() {
		return vipsetting;
	}

	public void setVipsetting(VipsettingBean vipsetting) {
		this.vipsetting = vipsetting;
	}

	public PushsettingBean getPushsetting() {
		return pushsetting;
	}

	public void setPushsetting(PushsettingBean pushsetting) {
		this.pushsetting = pushsetting;
	}

	public ShortlinesettingBean getShortlinesetting() {
		return shortlinesetting;
	}

	public void setShortlinesetting(ShortlinesettingBean shortlinesetting) {
		this.shortlinesetting = shortlinesetting;
	}

	/**
	 * Sixteen package-private int switches with no accessors, all 0 by default.
	 */
	public static class ShortlinesettingBean {
		// 快速拉升
		int pullindex;
		// 快速下跌
		int acceleratefall;
		int openlimitup;
		int rocketlaunch;
		int getlimitup;
		int mineorgbuy;
		int mineorgsell;
		// 有大买盘
		int bigbuy;
		// 有大卖盘
		int bigsell;
		int orgbuy;
		int orgsell;
		int sellorderdiv;
		int buyorderdiv;
		int bigbuyorder;
		int bigsellorder;
		int pushindex;
	}

}
