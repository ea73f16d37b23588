package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.widget.DropDownEditTextView2;

/**
 * Fills in branch and account type from the cached record picked from the drop-down.
 */
final class DepartSelectListener implements DropDownEditTextView2.OnItemClickListener {
    final TradeLogin tradeLogin;

    DepartSelectListener(TradeLogin tradeLogin) {
        this.tradeLogin = tradeLogin;
    }

    @Override
    public final void onItemClick(String text) {
        int location = -1;
        // Keeps the last record whose column 2 equals the text and whose column 0 equals the login
        // type.
        for (int i = 0; i < AccountCache.records.length; i++) {
            if (AccountCache.records[i][2].equals(text) && AccountCache.records[i][0].equals(this.tradeLogin.loginType + "")) {
                location = i;
            }
        }
        if (location == -1) {
            return;
        }
        // The branch is changed only while the branch field is clickable, so a fixed single branch
        // is kept.
        if (this.tradeLogin.branchView.isClickable()) {
            this.tradeLogin.branchCode = AccountCache.records[location][1];
            this.tradeLogin.branchName = AccountCache.records[location][4];
            this.tradeLogin.branchView.setText(AccountCache.records[location][4]);
        }
        if (this.tradeLogin.accountTypeIds != null) {
            int i2 = 0;
            // Selects the account type whose id matches column 3 of the record and updates the
            // entrust type to fit.
            while (i2 < this.tradeLogin.accountTypeIds.length) {
                if (AccountCache.records[location][3].equals(this.tradeLogin.accountTypeIds[i2])) {
                    this.tradeLogin.accountTypeView.setDataList(this.tradeLogin.accountTypeView.getDataList(), i2, false);
                    this.tradeLogin.selectEntrustType((String) this.tradeLogin.accountTypeView.getDataList().get(i2));
                }
                i2++;
            }
        }
        if (AccountLoginManager.getInstance().loginInfo == null) {
            return;
        }
    }
}
