/*
 * Turns the session's account list into drop-down labels made of the type name and the account
 * number. It returns the raw account rows in the same order, so a label's index picks its row.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.DropDownEditTextView;

import java.util.ArrayList;

public final class OfferRepurchaseListBuilder {
    public static ArrayList<String[]> fillAccounts(DropDownEditTextView dropDownEditTextView) {
        int selectedIndex = -1;
        ArrayList labels = new ArrayList();
        ArrayList rows = new ArrayList();
        if (TradeSession.accountList != null) {
            int i = 0;
            while (i < TradeSession.accountList.length) {
                int nextSelectedIndex;
                rows.add(TradeSession.accountList[i]);
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(TradeSession.getTypeName(TradeSession.accountList[i][0])).append(" ");
                stringBuilder.append(TradeSession.accountList[i][1]);
                labels.add(stringBuilder.toString());
                // Preselect an entry flagged with "1"
                if ("1".equals(TradeSession.accountList[i][2]) && selectedIndex < 0) {
                    nextSelectedIndex = labels.size() - 1;
                } else {
                    nextSelectedIndex = selectedIndex;
                }
                i++;
                selectedIndex = nextSelectedIndex;
            }
        }
        // A null or empty account list leaves the drop-down untouched and returns an empty list.
        // When no row is flagged, index 0 is selected.
        if (labels.size() > 0) {
            dropDownEditTextView.setDataList(labels, selectedIndex < 0 ? 0 : selectedIndex, true);
        }
        return rows;
    }
}
