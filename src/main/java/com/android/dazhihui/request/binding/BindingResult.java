/*
 * Base class for bound beans; besides ResultBase's extra data it carries a TradeResult through its
 * accessor pair.
 */
package com.android.dazhihui.request.binding;

import com.android.dazhihui.request.ResultBase;
import com.android.dazhihui.ui.delegate.model.TradeResult;

public class BindingResult extends ResultBase {
	private TradeResult dataHolder;

	public TradeResult getDataHolder() {
		return dataHolder;
	}

	public void setDataHolder(TradeResult dataHolder) {
		this.dataHolder = dataHolder;
	}
}
