/*
 * Opens the branch picker RegionTableSM for a result with request code 1. It passes the entrust
 * mode from the selected trade tab, the optional gotoFlag and the loaded regions.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.ui.delegate.screen.newTrade.RegionTableSM;

final class RegionClickListener implements View.OnClickListener {
    final TradeLogin tradeLogin;

    RegionClickListener(TradeLogin tradeLogin) {
        this.tradeLogin = tradeLogin;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        // With no tab checked there is no trade type to map, so nothing opens.
        if (this.tradeLogin.header.getCheckedTab() == -1) {
            return;
        }
        // The checked tab index selects an entry in tradeTypes, which tradeTypeIndex turns into
        // the mode.
        b.putInt("entrust_mode", TradeLogin.tradeTypeIndex(this.tradeLogin.tradeTypes.get(this.tradeLogin.header.getCheckedTab())));
        // gotoFlag is added only when it is set.
        if (this.tradeLogin.gotoFlag != null) {
            b.putString("gotoFlag", this.tradeLogin.gotoFlag);
        }
        // The picker lists the branches the login loaded (with the trade flag or without it).
        b.putParcelable("Regions", this.tradeLogin.regions);
        intent.setClass(this.tradeLogin, RegionTableSM.class);
        intent.putExtras(b);
        this.tradeLogin.startActivityForResult(intent, 1);
    }
}
