/*
 * Runs a bank transfer query screen whose behaviour depends on its category code and the app-wide
 * flag. createConfig picks the query type per category and, under flag 8661, relabels the range
 * choices. onAdapterReady turns on a date column for one category. decorateRequest adds field 1028
 * to the outgoing request. onResume and refresh both re-apply the shared view mode.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.ui.delegate.adapter.InfoQueryAdapter;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;

public class BankQueryFragment extends TradeNormalQueryFragment {
    @Override
    public final QueryConfig createConfig(QueryConfig config) {
        // Categories not listed keep the type and offsets already in the incoming config.
        switch (this.category) {
            case 12092:
                config.type = 2;
                break;
            case 12096:
                config.type = 16;
                // Only category 12096 sets a range, from offset -6 up to offset 0.
                config.startOffset = -6;
                config.endOffset = 0;
                break;
            case 12098:
                config.type = 2;
                break;
        }
        if (AppConfig.getFlag() == 8661) {
            setQueryLabels("近一周", "近半月", "近一月");
        }
        return config;
    }

    @Override
    public final void onAdapterReady(InfoQueryAdapter adapter) {
        if (this.category == 12098) {
            // For category 12098 the adapter also shows a date, read from field 1046 of each row,
            // before the base setup runs.
            adapter.showDate = true;
            adapter.dateKey = "1046";
        }
        super.onAdapterReady(adapter);
    }

    @Override
    public final void onBindRow(TableLayoutGroup.TableRow2 row, int position, String[] fields, String[] keys) {
        bindDetailRow(row, position, fields, keys);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view mode is read from the global config each time, so a change made elsewhere shows
        // on return.
        setViewMode(AppConfig2.getInstance().viewMode);
    }

    @Override
    public final void refresh() {
        super.refresh();
        // A refresh resets the mode as well, since the base refresh may redraw the table.
        setViewMode(AppConfig2.getInstance().viewMode);
    }

    @Override
    public final TradeResult decorateRequest(TradeResult request) {
        switch (this.category) {
            case 12096:
                // Category 12096 sends 1028 as the number 9 and category 12098 sends it empty;
                // other categories send the request unchanged.
                request.put("1028", 9);
                break;
            case 12098:
                request.put("1028", "");
                break;
        }
        return request;
    }
}
