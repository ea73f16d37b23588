/*
 * Reads a category code from the fragment arguments and uses it to tailor the shared trade query
 * screen. onInitTop sets the mode flag, createConfig sets the query type and decorateRequest adds
 * request fields. The four listed categories use fund mode. Any other value, including the default
 * 0, uses delegate mode and gets no type change and no extra fields. After each resume and each
 * request start, the stored view mode is read again and passed to onDialog.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.os.Bundle;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.ui.delegate.adapter.InfoQueryAdapter;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;

/**
 * OTC query fragment. Categories: 12702 today's orders, 12704 today's trades,
 * 12706 history orders, 12708 history trades.
 */
public class OtcQueryFragment extends TradeNormalQueryFragment {
    private String title;
    private String filter;
    /**
     * Holds the view mode last read from AppConfig2, so it can be handed to onDialog.
     */
    private ViewMode currentMenuStr;

    @Override
    public final void readArguments() {
        Bundle arguments = getArguments();
        // With no arguments, category keeps its inherited value, and filter and title stay null.
        if (arguments != null) {
            category = arguments.getInt("category", 0);
            filter = arguments.getString("filter");
            this.title = arguments.getString("title", "");
        }
    }

    @Override
    public final void onInitTop() {
        // All four known categories take fund mode. Anything else falls back to delegate mode.
        if (this.category == 12702 || this.category == 12704 || this.category == 12708 || this.category == 12706) {
            isFundMode = true;
        } else {
            isDelegateMode = true;
        }
    }

    @Override
    public final void onAdapterReady(InfoQueryAdapter adapter) {
        super.onAdapterReady(adapter);
        adapter.showIcon = true;
        adapter.queryType = 8;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view mode (list or cards) is reread on every resume so a change made while this
        // screen was hidden is applied.
        currentMenuStr = AppConfig2.getInstance().viewMode;
        onDialog(currentMenuStr);
    }

    @Override
    public final void startRequests() {
        super.startRequests();
        // tableLayout is null until the table is built. Returning here also skips reapplying the
        // view mode.
        if (tableLayout == null) {
            return;
        }
        if (this.category == 12702 || this.category == 12704 || this.category == 12708 || this.category == 12706) {
            refreshTable();
        }
        currentMenuStr = AppConfig2.getInstance().viewMode;
        onDialog(currentMenuStr);
    }

    @Override
    public final QueryConfig createConfig(QueryConfig config) {
        // Today's orders and trades use type 2, and history orders and trades use type 16. Any
        // other category keeps the type that came in with config.
        if (this.category == 12702 || this.category == 12704) {
            config.type = 2;
        } else if (this.category == 12706 || this.category == 12708) {
            config.type = 16;
        }
        // The three period choices are relabelled only when the app flag is 8661. Otherwise the
        // inherited labels stay.
        if (AppConfig.getFlag() == 8661) {
            setQueryLabels("近一周", "近半月", "近一月");
        }
        return config;
    }

    @Override
    public final TradeResult decorateRequest(TradeResult tradeResult) {
        // Order categories (12702, 12706) send 1214 as "0" as well as 2315 as "2". Trade
        // categories send only 2315. Other categories pass through unchanged.
        if (this.category == 12702) {
            tradeResult.put("1214", "0").put("2315", "2");
        } else if (this.category == 12704) {
            tradeResult.put("2315", "2");
        } else if (this.category == 12706) {
            tradeResult.put("1214", "0").put("2315", "2");
        } else if (this.category == 12708) {
            tradeResult.put("2315", "2");
        }
        return tradeResult;
    }

    @Override
    public final void onBindRow(TableLayoutGroup.TableRow2 row, int index, String[] result, String[] fields) {
        super.onBindRow(row, index, result, fields);
    }
}
