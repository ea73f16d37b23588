/*
 * Holds a response split into a header and a data section: Header carries a version string and an
 * integer error code, and Data carries eleven lists of Content entries, each an info text plus a
 * flag id. All three nested types are non-static inner classes, so creating one directly needs an
 * enclosing BohaiJJKH instance. Nothing here parses, checks or copies the lists, and the getters
 * return the stored reference, or null when unset.
 */
package com.android.dazhihui.ui.delegate.domain;

import java.util.List;

public class BohaiJJKH {
	private  Header header;
	
	private  Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public Header getHeader() {
		return header;
	}

	public void setHeader(Header header) {
		this.header = header;
	}

	public class Header{
		private String vs;
		/**
		 * Stays 0 when never set, so a zero here cannot be told apart from a missing value.
		 */
		private int error;
		public String getVs() {
			return vs;
		}
		public void setVs(String vs) {
			this.vs = vs;
		}
		public int getError() {
			return error;
		}
		public void setError(int error) {
			this.error = error;
		}
		
		
	}
	public class Data { 
		private List<Content> JJKH1;
		private List<Content> JJKH2;
		private List<Content> JJKH3;
		private List<Content> zJJKH4;
		private List<Content> pJJKH5;
		private List<Content> pJJKH6;
		private List<Content> pJJKH7;
		private List<Content>FCTS;//开户特权
		private List<Content>FCTSJG;//开户提示
		private List<Content> jjkh;
		/**
		 * This is a different list from JJKH2 because the names differ only in case: getJjkh2 and
		 * getJJKH2 reach different fields.
		 */
		private List<Content> jjkh2;
		public List<Content> getJjkh() {
			return jjkh;
		}
		public void setJjkh(List<Content> jjkh) {
			this.jjkh = jjkh;
		}
		public List<Content> getJjkh2() {
			return jjkh2;
		}
		public void setJjkh2(List<Content> jjkh2) {
			this.jjkh2 = jjkh2;
		}
		public List<Content> getFCTSJG() {
			return FCTSJG;
		}
		public void setFCTSJG(List<Content> fCTSJG) {
			FCTSJG = fCTSJG;
		}
		public List<Content> getFCTS() {
			return FCTS;
		}
		public void setFCTS(List<Content> fCTS) {
			FCTS = fCTS;
		}
		public List<Content> getJJKH1() {
			return JJKH1;
		}
		public void setJJKH1(List<Content> jJKH1) {
			JJKH1 = jJKH1;
		}
		public List<Content> getJJKH2() {
			return JJKH2;
		}
		public void setJJKH2(List<Content> jJKH2) {
			JJKH2 = jJKH2;
		}
		public List<Content> getJJKH3() {
			return JJKH3;
		}
		public void setJJKH3(List<Content> jJKH3) {
			JJKH3 = jJKH3;
		}
		/**
		 * Reads zJJKH4, so tools that go by accessor names see this list as JJKH4, while tools
		 * that go by field names see zJJKH4.
		 */
		public List<Content> getJJKH4() {
			return zJJKH4;
		}
		public void setJJKH4(List<Content> jJKH4) {
			zJJKH4 = jJKH4;
		}
		public List<Content> getpJJKH5() {
			return pJJKH5;
		}
		public List<Content> getpJJKH6() {
			return pJJKH6;
		}
		public List<Content> getpJJKH7() {
			return pJJKH7;
		}
		public void setpJJKH5(List<Content> pJJKH5) {
			this.pJJKH5 = pJJKH5;
		}
		public void setpJJKH6(List<Content> pJJKH6) {
			this.pJJKH6 = pJJKH6;
		}
		public void setpJJKH7(List<Content> pJJKH7) {
			this.pJJKH7 = pJJKH7;
		}
		
	}
	
	public class Content{
		private String info;//内容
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
	
}
