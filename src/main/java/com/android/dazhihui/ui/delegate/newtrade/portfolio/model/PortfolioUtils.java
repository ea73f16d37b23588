/*
 * Formatting and sorting helpers for portfolio entries.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio.model;

import com.android.dazhihui.util.Functions;

import java.util.Comparator;

public final class PortfolioUtils {
	/**
	 * Treats value as an integer with scale implied decimal places, padding with zeros so a digit
	 * stays before the point. For example, 12345 at scale 2 gives "123.45", -5 gives "-0.05", and
	 * zero gives "--".
	 */
	public static String formatAmount(int value, int scale) {
		if (value == 0) {
			return "--";
		}
		String absValue = String.valueOf(Math.abs(value));
		while (absValue.length() <= scale) {
			absValue = "0" + absValue;
		}

		return (value < 0 ? "-" : "") + (scale == 0 ? absValue : absValue.substring(0, absValue.length()
				- scale)
				+ "." + absValue.substring(absValue.length() - scale));
	}

	// 按日期倒序排列
	public static final Comparator<PortfolioEntry> dateComparator = new Comparator<PortfolioEntry>() {
		@Override
		public int compare(PortfolioEntry a, PortfolioEntry b) {
			if (a == null || a.date == null) {
				return (b == null || b.date == null) ? 0 : -1;
			}
			if (b == null || b.date == null) {
				return 1;
			}
			// Dates are reduced to digits before the subtraction. Null entries, and entries with a
			// null date, sort ahead of dated ones.
			String aTime = a.date.replace("年", "").replace("月", "").replaceAll("日", "").replace(":", "");
			String bTime = b.date.replace("年", "").replace("月", "").replaceAll("日", "").replace(":", "");
			return Functions.subtract(bTime, aTime).intValue();
		}
	};
}
