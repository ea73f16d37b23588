package com.android.dazhihui.ui.delegate.newtrade.portfolio.model;

/**
 * A stock held in a portfolio setting: name, code, cost price (cbj), position share (cw),
 * quantity (count), latest price (zxj) and, where known, the profit or loss.
 */
public final class PositionItem {
	public String name;
	public String code;
	public String costPrice;
	public String position;
	public String quantity;
	public String newPrice;
	public String profitLoss;

	public PositionItem(String name, String code, String costPrice,
			String position, String quantity, String newPrice) {
		this.name = name;
		this.code = code;
		this.costPrice = costPrice;
		this.position = position;
		this.quantity = quantity;
		this.newPrice = newPrice;
	}

	/** A holding of the trade account: its position share (cw) and profit ratio worked out from the prices. */
	public PositionItem(String code, String costPrice, String name, String quantity,
			String position, String newPrice, String profitLoss) {
		this(name, code, costPrice, position, quantity, newPrice);
		this.profitLoss = profitLoss;
	}

	public PositionItem() {
	}

}
