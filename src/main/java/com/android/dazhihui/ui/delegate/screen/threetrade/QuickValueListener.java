/*
 * Copies the value shown on a tapped quick-price label into the page's price box. The tapped view
 * must carry that TextView as its tag, and a "--" placeholder is ignored.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.view.View;
import android.widget.TextView;

final class QuickValueListener implements View.OnClickListener {
    private final ThreeTradeEntrustNew entrustPage;

    QuickValueListener(ThreeTradeEntrustNew entrustPage) {
        this.entrustPage = entrustPage;
    }

    @Override
    public final void onClick(View v) {
        ThreeTradeEntrustNew page = entrustPage;
        TextView quickValueTextView = (TextView) v.getTag();
        if (!"--".equals(quickValueTextView.getText())) {
            page.priceEdit.setText(quickValueTextView.getText().toString());
        }
    }
}
