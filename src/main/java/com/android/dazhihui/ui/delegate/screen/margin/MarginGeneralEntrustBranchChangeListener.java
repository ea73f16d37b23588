package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.DropDownEditTextView;

import java.util.ArrayList;

final class MarginGeneralEntrustBranchChangeListener implements DropDownEditTextView.OnItemChangeListener {
    final MarginGeneralEntrust entrust;

    MarginGeneralEntrustBranchChangeListener(MarginGeneralEntrust activity) {
        entrust = activity;
    }

    @Override
    public final void onItemChange(String s, int i) {
        // A null item leaves the branch unchanged.
        if (s == null) { return; }
        // The index i is used directly as a row of TradeSession.accountList, so it must stay
        // within that array.
        entrust.accountCode = TradeSession.accountList[i][0];
        entrust.accountName = TradeSession.accountList[i][1];
        // Before the form is set up only code and name are stored and the entrust types are not
        // listed.
        if (!entrust.loaded) { return; }
        ArrayList<String> items = entrust.entrustTypeNames(entrust.accountCode);
        // The rebuilt list always starts at its first entry, so the stored index is reset to 0 to
        // match.
        entrust.branchDropDown.setDataList(items, 0, false);
        entrust.selectedBranchIndex = 0;
    }
}
