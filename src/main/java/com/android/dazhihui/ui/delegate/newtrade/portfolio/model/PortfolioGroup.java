/*
 * Groups portfolio entries under a title with a summary string.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio.model;

import java.util.ArrayList;

public final class PortfolioGroup {
	public String summary;
	public String title;
	public ArrayList<PortfolioEntry> entries;
}
