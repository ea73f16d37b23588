/*
 * Turns a JSON reply into per-entry dialog prompts and looks one up. Util.getType reads the first
 * element of the outer array, takes its data object and then the array stored under the given key.
 * The JSONArray constructor spreads each entry over six parallel arrays that share one index. The
 * getDialogInfo overloads scan for the first matching entry and copy that index into a DialogInfo.
 * Within Util, every parse or lookup failure is caught and turned into null.
 */
package com.android.dazhihui.ui.delegate.domain;

import com.android.dazhihui.util.Functions;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据交易前置返回数据，填写弹框提示内容的实体 <br />
 * 东海挂靠沪A，深A挂靠使用东海接口，ggt挂靠使用华融接口
 *
 */
@SuppressWarnings({ "AlibabaUndefineMagicConstant", "AlibabaAvoidManuallyCreateThread" })
public class GGTOpenDialogTip {
	private String values[]; // id
	private String flags[]; // 接口flag
	private String infos[]; // 提示语
	private String lbs[]; // 取消按钮文字
	private String rbs[]; // 去开通按钮文字
	private String configs[];

	public String[] getValues() {
		return values;
	}

	public void setValues(String[] values) {
		this.values = values;
	}

	public String[] getFlags() {
		return flags;
	}

	public void setFlags(String[] flags) {
		this.flags = flags;
	}

	public String[] getInfos() {
		return infos;
	}

	public void setInfos(String[] infos) {
		this.infos = infos;
	}

	public String[] getLbs() {
		return lbs;
	}

	public void setLbs(String[] lbs) {
		this.lbs = lbs;
	}

	public String[] getRbs() {
		return rbs;
	}

	public void setRbs(String[] rbs) {
		this.rbs = rbs;
	}

	public String[] getConfigs() {
		return configs;
	}

	public void setConfigs(String[] configs) {
		this.configs = configs;
	}

	public GGTOpenDialogTip() {
	}

	// A non-static inner class, so it is built as new GGTOpenDialogTip().new DialogInfo(); the
	// outer object serves only that purpose.
	public class DialogInfo {
		public String id;
		/**
		 * 择优
		 */
		public String value;

		/**
		 * 提示语
		 */
		public String msg;

		/**
		 * 暂不开通品种
		 */
		public String lbtn;

		/**
		 * 去开通
		 */
		public String rbtn;

		/**
		 * 是否要去开通
		 */
		public String config;
	}

	public static class Util {
		/**
		 * 选择择优委托，收益最优提示
		 * 
		 * @param value
		 *            返回的类型
		 * @throws JSONException
		 * @throws IOException
		 */
		public static GGTOpenDialogTip getDialogType(String info, String value)
				throws JSONException, IOException {
			return getType(info, value);
		}

		/**
		 * An empty key returns null without reading the data. A missing key, a malformed string or
		 * an empty outer array throws inside the try and also ends as null, so the declared
		 * exceptions do not reach the caller.
		 */
		public static GGTOpenDialogTip getType(String info, String value)
				throws JSONException, IOException {
			try {
				JSONArray outArray = new JSONArray(info);
				JSONObject dataJson = outArray.getJSONObject(0).getJSONObject(
						"data");
				if (!"".equals(value)) {
					// 有该key
					JSONArray dataArray = dataJson.getJSONArray(value);
					return new GGTOpenDialogTip(dataArray);
				} else {
					// 该券商未返回提示语
					return null;
				}
			} catch (Exception e) {
				Functions.logException();
			}
			return null;
		}

		/**
		 * 根据返回的用户提示语数据，获取指定的数据信息 根据接口的flag和value(即id)判断
		 * 
		 * @param info
		 * @param type
		 * @param flag
		 * @param value
		 * @return
		 */
		public static DialogInfo getDialogInfo(String info, String type,
				String flag, String value) {
			try {
				GGTOpenDialogTip tip = GGTOpenDialogTip.Util.getDialogType(
						info, type);
				String []flags = tip.getFlags();
				String []values = tip.getValues();
				// If getType returned null, tip.getFlags() above throws NullPointerException,
				// which the catch below turns into a null result.
				int findID = -1;
				for (int i = 0; i < flags.length; i++) {
					// Both flag and value must match, and the first such index wins. For example,
					// entries (a,1) and (b,1) searched with flag b and value 1 give index 1.
					if (flags[i].equals(flag) && values[i].equals(value)) {
						// 找到了
						findID = i;
						break;
					}
				}

				String []tips = tip.getInfos();
				String []lefts = tip.getLbs();
				String []rights = tip.getRbs();
				String []configs = tip.getConfigs();

				if (findID != -1) {
					DialogInfo dataInfo = new GGTOpenDialogTip().new DialogInfo();
					dataInfo.id = flags[findID];
					dataInfo.value = values[findID];
					dataInfo.msg = tips[findID];
					dataInfo.lbtn = lefts[findID];
					dataInfo.rbtn = rights[findID];
					// config may be null, since the constructor fills it only when the entry has a
					// config key.
					dataInfo.config = configs[findID];
					return dataInfo;
				} else {
					// 该券商未返回提示语
					return null;
				}
			} catch (Exception e) {
				Functions.logException();
			}
			return null;
		}

		/**
		 * 根据返回的用户提示语数据，获取指定的数据信息 只根据value判断，并返回对应的数据信息
		 * 
		 * @param info
		 * @param type
		 * @param value
		 * @return
		 */
		public static DialogInfo getDialogInfo(String info, String type,
				String value) {
			try {
				GGTOpenDialogTip tip = GGTOpenDialogTip.Util.getDialogType(
						info, type);
				// Matches on value alone, so when values repeat, the first entry wins whatever its
				// flag.
				String []values = tip.getValues();

				int findID = -1;
				for (int i = 0; i < values.length; i++) {
					if (values[i].equals(value)) {
						// 找到了
						findID = i;
						break;
					}
				}

				String []tips = tip.getInfos();
				String []lefts = tip.getLbs();
				String []rights = tip.getRbs();

				if (findID != -1) {
					DialogInfo dataInfo = new GGTOpenDialogTip().new DialogInfo();
					// Here id receives the matched value, while value and config are left null,
					// unlike in the four-argument overload.
					dataInfo.id = values[findID];
					dataInfo.msg = tips[findID];
					dataInfo.lbtn = lefts[findID];
					dataInfo.rbtn = rights[findID];
					return dataInfo;
				} else {
					// 该券商未返回提示语
					return null;
				}
			} catch (Exception e) {
				Functions.logException();
			}
			return null;
		}
	}

	public GGTOpenDialogTip(JSONArray dataArray) throws JSONException {
		this.values = new String[dataArray.length()];
		this.flags = new String[values.length];
		this.infos = new String[values.length];
		this.lbs = new String[values.length];
		this.rbs = new String[values.length];
		this.configs = new String[values.length];

		for (int i = 0; i < dataArray.length(); i++) {
			JSONObject dataJSON = dataArray.getJSONObject(i);
			// value, flag, info and lb are required. A missing one makes getString throw
			// JSONException, which stops the whole construction.
			values[i] = dataJSON.getString("value");
			flags[i] = dataJSON.getString("flag");
			infos[i] = dataJSON.getString("info");
			lbs[i] = dataJSON.getString("lb");
			// rb and config are optional and stay null when absent.
			if (dataJSON.has("rb")) {
				rbs[i] = dataJSON.getString("rb");
			}
			if (dataJSON.has("config")) {
				configs[i] = dataJSON.getString("config");
			}
		}
	}
	
}
