/*
 * Holds a single Data section with four lists of DetailData, each entry an info text and a flag
 * id. That is the same shape as BohaiJJKH.Content, but it is a separate type. Data and DetailData
 * are non-static inner classes, so they need an enclosing CybAndSanBan instance.
 */
package com.android.dazhihui.ui.delegate.domain;

import java.util.List;

/**
 * 创业板下修数采
 *
 */
public class CybAndSanBan {

	public class Data {
		private List<DetailData> xsblm;
		private List<DetailData> xsbzs;
		private List<DetailData> cyblm;
		private List<DetailData> cybzs;

		public List<DetailData> getXsblm() {
			return xsblm;
		}

		public void setXsblm(List<DetailData> xsblm) {
			this.xsblm = xsblm;
		}

		public List<DetailData> getXsbzs() {
			return xsbzs;
		}

		public void setXsbzs(List<DetailData> xsbzs) {
			this.xsbzs = xsbzs;
		}

		public List<DetailData> getCyblm() {
			return cyblm;
		}

		public void setCyblm(List<DetailData> cyblm) {
			this.cyblm = cyblm;
		}

		public List<DetailData> getCybzs() {
			return cybzs;
		}

		public void setCybzs(List<DetailData> cybzs) {
			this.cybzs = cybzs;
		}

	}

	public class DetailData {
		private String info;
		private String flag_id;

		public String getFlag_id() {
			return flag_id;
		}

		public void setFlag_id(String flag_id) {
			this.flag_id = flag_id;
		}

		public String getInfo() {
			return info;
		}

		public void setInfo(String info) {
			this.info = info;
		}
	}

	/**
	 * Null until setData is called; getData does not create an empty section.
	 */
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}
}
