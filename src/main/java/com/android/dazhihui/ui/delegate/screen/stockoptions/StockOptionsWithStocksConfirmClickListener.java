/*
 * Checks the entry form and asks the user to confirm before the order is sent. The checks run in
 * order: a complete code, then a name filled by the lookup, then a non-empty count. The first
 * failure shows a toast and stops. When all pass, a dialog lists code, name and count, and its
 * confirm button hands off to StockOptionsWithStocksSendListener.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;

final class StockOptionsWithStocksConfirmClickListener implements View.OnClickListener {
    final StockOptionsWithStocksEntrust entrust;

    StockOptionsWithStocksConfirmClickListener(StockOptionsWithStocksEntrust activity) {
        this.entrust = activity;
    }

    @Override
    public final void onClick(View v) {
        if (this.entrust.stockCode == null) {
            this.entrust.showShortToast("  股票代码必须为完整的6位。");
            return;
        }
        // An empty name means the lookup for the typed code has not returned a row.
        if (this.entrust.stockCode != null && this.entrust.nameInput.getText().toString().equals("")) {
            this.entrust.showShortToast("  请输入正确的股票代码。");
            return;
        } else if (this.entrust.codeInput.getText().toString().equals("") || this.entrust.countInput.getText().toString().equals("")) {
            this.entrust.showShortToast("  股票代码、数量必须填写。");
            return;
        }
        DialogModel dialogModel = DialogModel.create();
        dialogModel.add("证券标的:", this.entrust.stockCode);
        dialogModel.add("证券名称:", this.entrust.nameInput.getText().toString());
        dialogModel.add("委托数量:", this.entrust.countInput.getText().toString());
        String dialogInfo = "";
        // The warning is added only when an available count is shown and the count is larger as a
        // number: count 500 against available 300 adds it, but 300 against 300 does not.
        if (!this.entrust.availCountInput.getText().toString().equals("") && Float.parseFloat(this.entrust.countInput.getText().toString()) > Float.parseFloat(this.entrust.availCountInput.getText().toString())) {
            dialogInfo = "" + "\t\t委托数量大于最大委托，交易可能不成功。";
        }
        String message = dialogInfo + "\t\t是否交易?";
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle("交易确认");
        dialog.setListItems(dialogModel.getTableList());
        dialog.content = message;
        dialog.setConfirmButton(this.entrust.getString(R.string.confirm), new StockOptionsWithStocksSendListener(this.entrust));
        dialog.setCancelButton(this.entrust.getString(R.string.cancel), null);
        dialog.showIfAttached(this.entrust);
    }
}
