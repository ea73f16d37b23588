package com.android.dazhihui.ui.delegate.screen.technology;

import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.DropDownEditTextView;

/**
 * Keeps the fragment's market code and shareholder account in step with the chosen account row.
 */
final class TechnologyEntrust$12 implements DropDownEditTextView.OnItemChangeListener {
    final TechnologyEntrust this$0;

    TechnologyEntrust$12(TechnologyEntrust entrust) {
        this.this$0 = entrust;
    }

    @Override
    public final void onItemChange(String text, int position) {
        // A null text leaves the previous account unchanged.
        if(text == null) {
        } else {
            // The position must index a row of accountList with at least two columns.
            this.this$0.marketCode = TradeSession.accountList[position][0];
            this.this$0.shareholderAccount = TradeSession.accountList[position][1];
        }
    }
}
