/*
 * Item-click handler for the chart's "more" popup menu that maps the clicked position to an action
 * on the fragment. The actions are its first and second menu items, the fragment's static
 * secondary and tertiary actions, opening the stock detail, or switching between the black and
 * white look faces. Option-market stocks get a list with one extra entry at position 3 that opens
 * a web page, so each later entry sits one position lower than in the regular list. Each action
 * dismisses the popup, and some also log a usage action code with the stock code.
 */
package com.android.dazhihui.ui.screen.stock;

import android.view.View;
import android.widget.AdapterView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.network.UrlConstants;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

final class StockChartMoreMenuListener implements AdapterView.OnItemClickListener {
    final StockChartFragment fragment;

    StockChartMoreMenuListener(StockChartFragment stockChartFragment) {
        this.fragment = stockChartFragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        AppDatabase appDatabase;
        // With no stock loaded nothing happens, and the popup is not dismissed.
        if (this.fragment.stockVo == null) {
            return;
        }
        // In the regular list, position 4 toggles the look face and 5 runs the tertiary action. In
        // the option list, position 4 opens the detail, 5 toggles and 6 runs the tertiary action.
        if (!Functions.isOptionMarket(this.fragment.stockVo.getType(), this.fragment.stockVo.getMarketType())) {
            if (position == 0) {
                this.fragment.popupWindow.dismiss();
                this.fragment.onFirstMenuItem();
            } else if (position == 1) {
                this.fragment.popupWindow.dismiss();
                this.fragment.onSecondMenuItem();
            } else if (position == 2) {
                this.fragment.popupWindow.dismiss();
                StockChartFragment.performSecondaryAction(this.fragment);
            } else if (position == 3) {
                // Here the detail screen opens before the popup is dismissed, unlike the first
                // three items.
                Functions.openStockDetail(this.fragment.getActivity(), this.fragment.stockVo);
                Functions.recordAction(this.fragment.stockVo.getCode(), 1385);
                this.fragment.popupWindow.dismiss();
            } else if (position == 4) {
                // Toggle between the black and white look face and persist the choice
                appDatabase = AppDatabase.getInstance();
                // The current face is read from the fragment's field, not from AppConfig2, and
                // both are set to the new face. The stored "dzh_look_face" value is 1 for white
                // and 0 for black.
                if (this.fragment.lookFace == LookFace.BLACK) {
                    AppConfig2.getInstance().lookFace = LookFace.WHITE;
                    appDatabase.saveInt("dzh_look_face", 1);
                    // The database's resources are released right after each save.
                    appDatabase.releaseResources();
                    this.fragment.lookFace = LookFace.WHITE;
                } else {
                    AppConfig2.getInstance().lookFace = LookFace.BLACK;
                    appDatabase.saveInt("dzh_look_face", 0);
                    appDatabase.releaseResources();
                    this.fragment.lookFace = LookFace.BLACK;
                }
                // Applies the new face to the fragment's views before the popup closes.
                this.fragment.setLookFace(this.fragment.lookFace);
                this.fragment.popupWindow.dismiss();
                Functions.recordAction(this.fragment.stockVo.getCode(), 20116);
            } else if (position == 5) {
                // Positions above 5 fall through with no action in the regular list.
                this.fragment.popupWindow.dismiss();
                StockChartFragment.performTertiaryAction(this.fragment);
            }
        } else if (position == 0) {
            this.fragment.popupWindow.dismiss();
            this.fragment.onFirstMenuItem();
        } else if (position == 1) {
            this.fragment.popupWindow.dismiss();
            this.fragment.onSecondMenuItem();
        } else if (position == 2) {
            this.fragment.popupWindow.dismiss();
            StockChartFragment.performSecondaryAction(this.fragment);
        } else if (position == 3) {
            // The page URL is robotUrl followed by the full, untrimmed stock code.
            StockNavigator.openWebPage(UrlConstants.robotUrl + this.fragment.stockVo.getCode(), this.fragment.getActivity(), "20253");
            this.fragment.popupWindow.dismiss();
            Functions.recordAction(this.fragment.stockVo.getCode(), 20253);
        } else if (position == 4) {
            Functions.openStockDetail(this.fragment.getActivity(), this.fragment.stockVo);
            Functions.recordAction(this.fragment.stockVo.getCode(), 1385);
            this.fragment.popupWindow.dismiss();
        } else if (position == 5) {
            // Toggle between the black and white look face and persist the choice
            appDatabase = AppDatabase.getInstance();
            // Same toggle as the regular list's position 4, reached one position later here.
            if (this.fragment.lookFace == LookFace.BLACK) {
                AppConfig2.getInstance().lookFace = LookFace.WHITE;
                appDatabase.saveInt("dzh_look_face", 1);
                appDatabase.releaseResources();
                this.fragment.lookFace = LookFace.WHITE;
            } else {
                AppConfig2.getInstance().lookFace = LookFace.BLACK;
                appDatabase.saveInt("dzh_look_face", 0);
                appDatabase.releaseResources();
                this.fragment.lookFace = LookFace.BLACK;
            }
            this.fragment.setLookFace(this.fragment.lookFace);
            this.fragment.popupWindow.dismiss();
            Functions.recordAction(this.fragment.stockVo.getCode(), 20116);
        } else if (position == 6) {
            this.fragment.popupWindow.dismiss();
            StockChartFragment.performTertiaryAction(this.fragment);
        }
    }
}
