package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.DropDownEditTextView;

import java.util.ArrayList;

public final class OfferRepurchaseListBuilder {
    /**
     * Fills the drop-down with "type name + account" labels and returns the raw account rows in
     * the same order, so a selected index maps to its row.
     */
    public static ArrayList<String[]> fillAccounts(DropDownEditTextView dropDownEditTextView) {
        int i = -1;
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        if (TradeSession.accountList != null) {
            int i2 = 0;
            while (i2 < TradeSession.accountList.length) {
                int i3;
                arrayList2.add(TradeSession.accountList[i2]);
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(TradeSession.getTypeName(TradeSession.accountList[i2][0])).append(" ");
                stringBuilder.append(TradeSession.accountList[i2][1]);
                arrayList.add(stringBuilder.toString());
                // Preselect an entry flagged with "1"
                if ("1".equals(TradeSession.accountList[i2][2]) && i < 0) {
                    i3 = arrayList.size() - 1;
                } else {
                    i3 = i;
                }
                i2++;
                i = i3;
            }
        }
        // The drop-down is left untouched when there are no accounts.
        if (arrayList.size() > 0) {
            dropDownEditTextView.setDataList(arrayList, i < 0 ? 0 : i, true);
        }
        return arrayList2;
    }
}
