/*
 * Dialog callback that, when fired, opens the buy popup or the sell popup on the widget it was
 * built with, chosen by the stored button id; other ids do nothing.
 */
package com.android.dazhihui.ui.widget;

import com.android.dazhihui.R;

final class ButtonClickListener implements BaseDialog.DialogListener {
	private final StockBottomFastWidget	widget;
	private final int					buttonId;

	@Override
	public void onListener() {
		if (buttonId == R.id.btn_buy) {
			widget.showBuyPopup();
		} else if (buttonId == R.id.btn_sell) {
			widget.showSellPopup();
		}
	}

	ButtonClickListener(StockBottomFastWidget widget, int buttonId) {
		this.widget = widget;
		this.buttonId = buttonId;
	}
}
