/*
 * Sets up the shared query screen for bond queries: it reads a category argument, sets the config
 * type and leaves row binding and the request content to the base class.
 */
package com.android.dazhihui.ui.delegate.screen.bondbusiness;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

public class BondQueryFragment extends TradeNormalQueryFragment {
    @Override
    public final void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // Falls back to 0 when the argument is missing; without any arguments the base class
            // value stays.
            this.category = args.getInt("category", 0);
        }
    }

    @Override
    public final TradeNormalQueryFragment.QueryConfig createConfig(TradeNormalQueryFragment.QueryConfig config) {
        // Both branches set the same value, so the config type is 2 for every category, including
        // 4.
        if (category != 4) {
            config.type = 2;
        } else {
            config.type = 2;
        }
        return config;
    }

    @Override
    public final void onBindRow(TableLayoutGroup.TableRow2 row, int index, String[] values, String[] meta) {
        // Rows are filled only by the base class, and decorateRequest returns the request unchanged.
        super.onBindRow(row, index, values, meta);
    }

    @Override
    public final TradeResult decorateRequest(TradeResult result) {
        return result;
    }
}
