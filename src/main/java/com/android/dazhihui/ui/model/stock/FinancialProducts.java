/*
 * Plain holder for a product-list result: an error number and message, a list of ProductItem
 * records and a list of dsName strings, each set and read through bean-style accessors. Every
 * value is a String or a list, so rates, prices, limits and times stay as text, and callers must
 * parse them. No field has an initializer, so anything never set reads back as null.
 */
package com.android.dazhihui.ui.model.stock;

import java.util.List;

public class FinancialProducts {
	/**
	 * error_no and error_info are stored exactly as set; nothing here inspects them, so callers
	 * must check them before using results.
	 */
	private String error_no;
	private String error_info;
	/**
	 * results and dsName are held by reference: the setters store the caller's list and the
	 * getters return that same list, so a change made through either side shows up on the other.
	 */
	private List<ProductItem> results;
	private List<String> dsName;
	public String getError_no() {
		return error_no;
	}
	public void setError_no(String error_no) {
		this.error_no = error_no;
	}
	public String getError_info() {
		return error_info;
	}
	public void setError_info(String error_info) {
		this.error_info = error_info;
	}
	public List<ProductItem> getResults() {
		return results;
	}
	public void setResults(List<ProductItem> results) {
		this.results = results;
	}
	public List<String> getDsName() {
		return dsName;
	}
	public void setDsName(List<String> dsName) {
		this.dsName = dsName;
	}
	/**
	 * Static nested class, so it can be created without a FinancialProducts instance. It has only
	 * the implicit no-argument constructor and one getter/setter pair per field. Accessor names
	 * follow the field names with the first letter capitalized, e.g. m_com_reason maps to
	 * getM_com_reason and setM_com_reason.
	 */
	public static class ProductItem{
		private String subscribe_start_time;//起购时间 投资开始时间
		/**
		 * yieldrate1y and the other yieldrate fields (1d, 1m, 3m, 6m, ty, plain yieldrate and
		 * display_yieldrate) are independent Strings; setting one never changes another.
		 */
		private String yieldrate1y;
		private String com_title;
		private String cumulative_net;
		private String inst_invst_cls;
		private String yieldrate;
		private String yieldrate3m;
		private String m_com_desc;
		/**
		 * Kept as text, so a value such as "1.0230" keeps its trailing zero and its formatting.
		 */
		private String current_price;//参考净值
		private String m_com_name;
		private String annual_profit;//年化收益率
		private String fund_belongs;
		private String product_description;//描述
		private String incomeunit;
		/**
		 * Any string is accepted here, including null or empty; nothing checks that it is a usable
		 * address.
		 */
		private String h5_detail_url;
		private String label_content_m;
		private String investment_horizon;//投资期限
		private String product_code;//产品代码
		/**
		 * Stored as text with no unit or scale applied.
		 */
		private String profit_of_10_thousands;
		private String m_com_sub_type_title;
		private String subscribe_end_time;
		private String per_buy_limit;
		private String risk_level;//产品风险等级
		private String inst_expect_income;
		private String com_id;
		private String profit_type;//计息方式 
		private String product_sub_type;
		private String product_name;//名称
		private String main_name;//主编号名称
		private String buy_add_pace;
		private String earnings;
		private String product_status;
		private String main_rm_type;
		private String yieldrate1d;
		private String product_abbr;
		private String m_com_reason;
		private String yieldrate1m;
		private String com_label;
		/**
		 * A single String; nothing here splits it into separate tags.
		 */
		private String tags;
		private String label_content;
		private String inst_invst_time;
		private String product_id;
		private String yieldrate6m;
		private String main_desc;//主编号描述
		private String display_yieldrate;//展示收益率
		private String yieldratety;
		private String fund_type;
		private String label_type;
		private String fina_belongs;
		private String main_id;
		private String fina_type;
		/**
		 * Every getter in this class returns its field unchanged, and every setter overwrites it
		 * with no check, so passing null clears a value. The accessor pairs are not in
		 * field-declaration order.
		 */
		public String getM_com_reason() {
			return m_com_reason;
		}
		public void setM_com_reason(String m_com_reason) {
			this.m_com_reason = m_com_reason;
		}
		
		public String getFund_type() {
			return fund_type;
		}
		public void setFund_type(String fund_type) {
			this.fund_type = fund_type;
		}
		public String getLabel_type() {
			return label_type;
		}
		public void setLabel_type(String label_type) {
			this.label_type = label_type;
		}
		
		public String getProfit_of_10_thousands() {
			return profit_of_10_thousands;
		}
		public void setProfit_of_10_thousands(String profit_of_10_thousands) {
			this.profit_of_10_thousands = profit_of_10_thousands;
		}
		public String getFina_belongs() {
			return fina_belongs;
		}
		public void setFina_belongs(String fina_belongs) {
			this.fina_belongs = fina_belongs;
		}
		public String getFina_type() {
			return fina_type;
		}
		public void setFina_type(String fina_type) {
			this.fina_type = fina_type;
		}
		/**
		 * product_id, product_code, com_id and main_id are separate fields, and nothing keeps them
		 * consistent with one another.
		 */
		public String getProduct_id() {
			return product_id;
		}
		public void setProduct_id(String product_id) {
			this.product_id = product_id;
		}
		public String getYieldrate1y() {
			return yieldrate1y;
		}
		public void setYieldrate1y(String yieldrate1y) {
			this.yieldrate1y = yieldrate1y;
		}
		public String getYieldrate1m() {
			return yieldrate1m;
		}
		public void setYieldrate1m(String yieldrate1m) {
			this.yieldrate1m = yieldrate1m;
		}
		public String getLabel_content() {
			return label_content;
		}
		public void setLabel_content(String label_content) {
			this.label_content = label_content;
		}
		public String getYieldrate1d() {
			return yieldrate1d;
		}
		public void setYieldrate1d(String yieldrate1d) {
			this.yieldrate1d = yieldrate1d;
		}
		public String getProduct_abbr() {
			return product_abbr;
		}
		public void setProduct_abbr(String product_abbr) {
			this.product_abbr = product_abbr;
		}
		public String getCom_title() {
			return com_title;
		}
		public void setCom_title(String com_title) {
			this.com_title = com_title;
		}
		public String getCumulative_net() {
			return cumulative_net;
		}
		public void setCumulative_net(String cumulative_net) {
			this.cumulative_net = cumulative_net;
		}
		public String getInst_invst_cls() {
			return inst_invst_cls;
		}
		public void setInst_invst_cls(String inst_invst_cls) {
			this.inst_invst_cls = inst_invst_cls;
		}
		public String getYieldrate() {
			return yieldrate;
		}
		public void setYieldrate(String yieldrate) {
			this.yieldrate = yieldrate;
		}
		public String getM_com_desc() {
			return m_com_desc;
		}
		public void setM_com_desc(String m_com_desc) {
			this.m_com_desc = m_com_desc;
		}
		/**
		 * Returned as stored; it is not derived from any of the other yield-rate fields.
		 */
		public String getDisplay_yieldrate() {
			return display_yieldrate;
		}
		public void setDisplay_yieldrate(String display_yieldrate) {
			this.display_yieldrate = display_yieldrate;
		}
		public String getYieldrate6m() {
			return yieldrate6m;
		}
		public void setYieldrate6m(String yieldrate6m) {
			this.yieldrate6m = yieldrate6m;
		}
		public String getRisk_level() {
			return risk_level;
		}
		public void setRisk_level(String risk_level) {
			this.risk_level = risk_level;
		}
		public String getCom_label() {
			return com_label;
		}
		public void setCom_label(String com_label) {
			this.com_label = com_label;
		}
		public String getBuy_add_pace() {
			return buy_add_pace;
		}
		public void setBuy_add_pace(String buy_add_pace) {
			this.buy_add_pace = buy_add_pace;
		}
		public String getInst_expect_income() {
			return inst_expect_income;
		}
		public void setInst_expect_income(String inst_expect_income) {
			this.inst_expect_income = inst_expect_income;
		}
		public String getMain_desc() {
			return main_desc;
		}
		public void setMain_desc(String main_desc) {
			this.main_desc = main_desc;
		}
		public String getMain_name() {
			return main_name;
		}
		public void setMain_name(String main_name) {
			this.main_name = main_name;
		}
		public String getCurrent_price() {
			return current_price;
		}
		public void setCurrent_price(String current_price) {
			this.current_price = current_price;
		}
		public String getCom_id() {
			return com_id;
		}
		public void setCom_id(String com_id) {
			this.com_id = com_id;
		}
		public String getProduct_name() {
			return product_name;
		}
		public void setProduct_name(String product_name) {
			this.product_name = product_name;
		}
		public String getAnnual_profit() {
			return annual_profit;
		}
		public void setAnnual_profit(String annual_profit) {
			this.annual_profit = annual_profit;
		}
		public String getProduct_sub_type() {
			return product_sub_type;
		}
		public void setProduct_sub_type(String product_sub_type) {
			this.product_sub_type = product_sub_type;
		}
		public String getProduct_description() {
			return product_description;
		}
		public void setProduct_description(String product_description) {
			this.product_description = product_description;
		}
		/**
		 * Both subscribe times are plain text with no parsing, so their format and whether the end
		 * follows the start depend entirely on the setter's input.
		 */
		public String getSubscribe_start_time() {
			return subscribe_start_time;
		}
		public void setSubscribe_start_time(String subscribe_start_time) {
			this.subscribe_start_time = subscribe_start_time;
		}
		public String getProfit_type() {
			return profit_type;
		}
		public void setProfit_type(String profit_type) {
			this.profit_type = profit_type;
		}
		public String getProduct_status() {
			return product_status;
		}
		public void setProduct_status(String product_status) {
			this.product_status = product_status;
		}
		public String getIncomeunit() {
			return incomeunit;
		}
		public void setIncomeunit(String incomeunit) {
			this.incomeunit = incomeunit;
		}
		public String getH5_detail_url() {
			return h5_detail_url;
		}
		public void setH5_detail_url(String h5_detail_url) {
			this.h5_detail_url = h5_detail_url;
		}
		public String getYieldratety() {
			return yieldratety;
		}
		public void setYieldratety(String yieldratety) {
			this.yieldratety = yieldratety;
		}
		public String getYieldrate3m() {
			return yieldrate3m;
		}
		public void setYieldrate3m(String yieldrate3m) {
			this.yieldrate3m = yieldrate3m;
		}
		public String getEarnings() {
			return earnings;
		}
		public void setEarnings(String earnings) {
			this.earnings = earnings;
		}
		public String getTags() {
			return tags;
		}
		public void setTags(String tags) {
			this.tags = tags;
		}
		public String getM_com_name() {
			return m_com_name;
		}
		public void setM_com_name(String m_com_name) {
			this.m_com_name = m_com_name;
		}
		/**
		 * per_buy_limit and buy_add_pace are text, so callers comparing amounts must parse them
		 * and handle null or non-numeric values.
		 */
		public String getPer_buy_limit() {
			return per_buy_limit;
		}
		public void setPer_buy_limit(String per_buy_limit) {
			this.per_buy_limit = per_buy_limit;
		}
		public String getMain_rm_type() {
			return main_rm_type;
		}
		public void setMain_rm_type(String main_rm_type) {
			this.main_rm_type = main_rm_type;
		}
		public String getInst_invst_time() {
			return inst_invst_time;
		}
		public void setInst_invst_time(String inst_invst_time) {
			this.inst_invst_time = inst_invst_time;
		}
		public String getMain_id() {
			return main_id;
		}
		public void setMain_id(String main_id) {
			this.main_id = main_id;
		}
		public String getM_com_sub_type_title() {
			return m_com_sub_type_title;
		}
		public void setM_com_sub_type_title(String m_com_sub_type_title) {
			this.m_com_sub_type_title = m_com_sub_type_title;
		}
		public String getSubscribe_end_time() {
			return subscribe_end_time;
		}
		public void setSubscribe_end_time(String subscribe_end_time) {
			this.subscribe_end_time = subscribe_end_time;
		}
		
		public String getLabel_content_m() {
			return label_content_m;
		}
		public void setLabel_content_m(String label_content_m) {
			this.label_content_m = label_content_m;
		}
		public String getProduct_code() {
			return product_code;
		}
		public void setProduct_code(String product_code) {
			this.product_code = product_code;
		}
		public String getInvestment_horizon() {
			return investment_horizon;
		}
		public void setInvestment_horizon(String investment_horizon) {
			this.investment_horizon = investment_horizon;
		}
		/**
		 * The last accessor pair; a new field needs its own declaration and its own pair like this
		 * one to be reachable.
		 */
		public String getFund_belongs() {
			return fund_belongs;
		}
		public void setFund_belongs(String fund_belongs) {
			this.fund_belongs = fund_belongs;
		}
		
		
	}
	
}
