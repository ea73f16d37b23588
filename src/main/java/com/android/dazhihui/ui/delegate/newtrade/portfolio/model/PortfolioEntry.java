/*
 * Mutable record of one dated portfolio entry, with every field kept as a string.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio.model;

public final class PortfolioEntry {
	public String name;
	public String code;
	public String date;
	public String quantity;
	public String price;
	public String amount;

	/**
	 * Takes code before name, the reverse of the field order.
	 */
	public PortfolioEntry(String code, String name, String date,
			String quantity, String price, String amount) {
		this.name = name;
		this.code = code;
		this.date = date;
		this.quantity = quantity;
		this.price = price;
		this.amount = amount;
	}

	public PortfolioEntry() {
	}

}
