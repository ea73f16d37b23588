/*
 * Opens the new-stock page, picking the screen by the app flag: when it equals 8671,
 * NewStockFragmentActivity gets a title and mark type added to the extras, otherwise
 * NewStockTwoMainActivity gets the caller's extras unchanged.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentActivity;
import com.android.dazhihui.util.AppConfig;

public final class NewStockLauncher {

    public static void openNewStockPage(Context context, Bundle bundle) {
        Intent intent = new Intent();
        if (AppConfig.getFlag() == 8671) {
            intent.setClass(context, NewStockFragmentActivity.class);
            // A bundle the caller passes in is written into directly; a fresh one is made only for
            // null, because this screen always needs both mark extras.
            Bundle bundleOld = bundle;
            if (bundleOld == null) {
                bundleOld = new Bundle();
            }
            bundleOld.putString("name_Mark", context.getString(R.string.TradeHeaderMenu_NewStock));
            bundleOld.putInt("mark_type", 4660);
            intent.putExtras(bundleOld);
        } else {
            intent.setClass(context, NewStockTwoMainActivity.class);
            if (bundle != null) {
                intent.putExtras(bundle);
            }

        }
        context.startActivity(intent);
    }
}
