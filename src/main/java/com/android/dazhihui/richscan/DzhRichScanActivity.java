/*
 * Handles a scanned QR code by opening its text through StockNavigator, then closes the scanner.
 */
package com.android.dazhihui.richscan;

import com.android.dazhihui.util.StockNavigator;

public class DzhRichScanActivity extends RichScanActivity{

	@Override
	protected void handleResult(String qrCode) {
		StockNavigator.openUrl(qrCode, DzhRichScanActivity.this, null);
		finish();
	}

}
