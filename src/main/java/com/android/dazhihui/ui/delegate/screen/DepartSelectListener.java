/*
 * Handles a branch picked from the branch drop-down. It looks the row up in AccountCache.accounts,
 * fills in the branch fields from that row, and selects the account-type entry whose branch code
 * matches.
 */
package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.widget.DropDownEditTextView2;

final class DepartSelectListener implements DropDownEditTextView2.OnItemClickListener {
    final TradeLogin tradeLogin;

    DepartSelectListener(TradeLogin tradeLogin) {
        this.tradeLogin = tradeLogin;
    }

    @Override
    public final void onItemClick(String text) {
        // A row matches when column 2 equals the picked text and column 0 equals accountType.
        // There is no break, so with several matches the last one wins; -1 means none.
        int location = -1;
        for (int i = 0; i < AccountCache.accounts.length; i++) {
            if (AccountCache.accounts[i][2].equals(text) && AccountCache.accounts[i][0].equals(this.tradeLogin.accountType + "")) {
                location = i;
            }
        }
        if (location == -1) {
            return;
        }
        // Branch fields change only while the field is clickable; RegionLoadCallback makes it
        // unclickable when there is at most one branch.
        if (this.tradeLogin.departEdit.isClickable()) {
            this.tradeLogin.departId = AccountCache.accounts[location][1];
            this.tradeLogin.departAbbrId = AccountCache.accounts[location][4];
            this.tradeLogin.departEdit.setText(AccountCache.accounts[location][4]);
        }
        // Each branchCodes entry equal to the row's column 3 selects that index in the
        // account-type list and applies that item's input filter.
        if (this.tradeLogin.branchCodes != null) {
            int i = 0;
            while (i < this.tradeLogin.branchCodes.length) {
                if (AccountCache.accounts[location][3].equals(this.tradeLogin.branchCodes[i])) {
                    this.tradeLogin.accountTypeEdit.setDataList(this.tradeLogin.accountTypeEdit.getDataList(), i, false);
                    TradeLogin.applyInputFilter(this.tradeLogin, this.tradeLogin.accountTypeEdit.getDataList().get(i));
                }
                i++;
            }
        }
        if (AccountLoginManager.getInstance().pendingRequests == null) {
            return;
        }
    }
}
