/*
 * Mutable holder of one holding's name, code, quantity, price and amount strings.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio.model;

public final class PortfolioDetail {
	public String name, code, quantity, price, amount;
}
