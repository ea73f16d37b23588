package com.android.dazhihui.richscan;

import com.android.dazhihui.util.StockNavigator;

public class DzhRichScanActivity extends RichScanActivity{

	@Override
	protected void handleScanResult(String qrCode) {
		StockNavigator.navigate(qrCode, DzhRichScanActivity.this, null);
		finish();
	}

}
