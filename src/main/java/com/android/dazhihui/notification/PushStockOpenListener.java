/*
 * Click handler that opens the stock screen for a code and name captured at construction. It
 * builds a bundle with code, name and isWarn set to true, plus a StockVo for the same stock with
 * -1 and false, then passes both and the captured activity to StockNavigator.openStock.
 */
package com.android.dazhihui.notification;

import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.util.StockNavigator;

final class PushStockOpenListener implements View.OnClickListener {
    final PushNotifier notifier;
    final String code;
    final String name;
    final BaseActivity topActivity;

    PushStockOpenListener(PushNotifier notifier, final String code, final String name, final BaseActivity topActivity) {
        this.notifier = notifier;
        this.code = code;
        this.name = name;
        this.topActivity = topActivity;
    }

    @Override  // android.view.View$OnClickListener
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("code", this.code);
        bundle.putString("name", this.name);
        bundle.putBoolean("isWarn", true);
        StockVo vo = new StockVo(this.name, this.code, -1, false);
        // When the in-memory self-selected list is empty, it is filled from local storage first,
        // so that loading happens before openStock runs.
        if(SelfSelectedStockManager.getInstance().getSelfStockVec().size() <= 0) {
            SelfSelectedStockManager.getInstance().loadDataFromLocal();
        }

        StockNavigator.openStock(this.topActivity, vo, bundle);
    }
}
