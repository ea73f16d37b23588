package com.android.dazhihui.ui.delegate.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.ui.delegate.screen.newTrade.RegionTableSM;
import com.android.dazhihui.util.AppConfig;

/**
 * Opens the branch picker for the entrust type currently selected on the login screen.
 */
final class RegionClickListener implements View.OnClickListener {
    final TradeLogin tradeLogin;

    RegionClickListener(TradeLogin tradeLogin) {
        this.tradeLogin = tradeLogin;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        // No entrust type is selected yet, so there is no mode to pass and nothing is opened.
        if (this.tradeLogin.entrustTypeView.getCurrentPostion() == -1) {
            return;
        }
        b.putInt("entrust_mode", TradeLogin.getEntrustMode((String) this.tradeLogin.entrustTypeNames.get(this.tradeLogin.entrustTypeView.getCurrentPostion())));
        if (this.tradeLogin.gotoFlag != null) {
            b.putString("gotoFlag", this.tradeLogin.gotoFlag);
        }
        // The trade flag picks the picker screen; only the RegionTableSM screen is handed the
        // loaded regions.
        if (AppConfig.getTradeFlag()) {
            b.putParcelable("Regions", this.tradeLogin.regions);
            intent.setClass(this.tradeLogin, RegionTableSM.class);
        } else {
            intent.setClass(this.tradeLogin, RegionTable.class);
        }
        intent.putExtras(b);
        // Request code 1 marks this result as the branch choice when it comes back to the login
        // screen.
        this.tradeLogin.startActivityForResult(intent, 1);
    }
}
