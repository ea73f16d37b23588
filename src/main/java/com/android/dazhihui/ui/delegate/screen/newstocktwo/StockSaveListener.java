/*
 * Handles the save button of the shareholder dialog by counting ticked boxes. None, or more than
 * two, keeps the dialog open once and shows a toast. One is saved through saveRecord with
 * ensureSingle true, and two are saved separately with ensureSingle false if their market codes
 * differ.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.BaseDialog;

// 保存按钮回调
public final class StockSaveListener implements BaseDialog.DialogListener {
    final NewStockTwoMainActivity activity;
    final BaseDialog dialog;

    public StockSaveListener(NewStockTwoMainActivity activity, BaseDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onListener() {
        // Returns without keepOpenOnce or a toast.
        if (activity.checkBoxes == null) {
            return;
        }
        int checkBoxCount = 0;
        for (int i = 0; i < activity.checkBoxes.length; i++) {
            if (activity.checkBoxes[i].isChecked()) {
                checkBoxCount++;
            }
        }
        if (checkBoxCount == 0) {
            dialog.keepOpenOnce();
            activity.showShortToast("必须选一个股东账号");
            return;
        }
        if (checkBoxCount == 1) {// 如果只有一个勾
            for (int i = 0; i < activity.checkBoxes.length; i++) {
                if (activity.checkBoxes[i].isChecked()) {
                    // Passes the row's market code as the third column and column 1 as the display
                    // name; this replaces the saved rows for this market and account.
                    activity.saveRecord(TradeSession.marketType + "", TradeConstants.currentAccount, activity.stockRows[i][0], activity.stockRows[i][1], true);// 要单个股东号保存
                    return;
                }
            }
        } else if (checkBoxCount == 2) {
            String chargeCode[] = new String[2];
            int index = 0;
            for (int i = 0; i < activity.checkBoxes.length; i++) {
                if (activity.checkBoxes[i].isChecked()) {
                    chargeCode[index++] = activity.stockRows[i][0];
                }
            }
            // Two rows of the same type are rejected with a toast, and nothing is saved.
            if (chargeCode[0].equals(chargeCode[1])) {// 两个股东号属于同一市场
                dialog.keepOpenOnce();
                activity.showShortToast("保存时最多两个且只能是一个沪A一个深A");
                return;
            }

            // Each row is matched or appended on its own, leaving other saved rows in place, and
            // each call sends its own save request.
            for (int i = 0; i < activity.checkBoxes.length; i++) {
                if (activity.checkBoxes[i].isChecked()) {
                    activity.saveRecord(TradeSession.marketType + "", TradeConstants.currentAccount, activity.stockRows[i][0], activity.stockRows[i][1], false);// 多个股东号保存
                }
            }
        } else {
            dialog.keepOpenOnce();
            activity.showShortToast("保存时最多两个且只能是一个沪A一个深A");
        }
    }
}
