/*
 * Adapts a shared table-query screen to new-stock queries by overriding hooks of
 * TradeNormalQueryFragment, keyed on the inherited category and on the type and filter arguments.
 * createConfig sets type 16 with a fixed offset range for some categories, and decorateRequest
 * adds extra fields to outgoing requests. refresh reloads the table only for a fixed set of
 * categories and then reapplies the global view mode.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.os.Bundle;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;

public class NewStockQueryFragment extends TradeNormalQueryFragment {

    /**
     * Stays -1, with filterFlag false, unless readArguments finds arguments that supply them.
     */
    private int type = -1;
    private boolean filterFlag;
    boolean refreshOnResume = false;

    @Override
    public final void readArguments() {
        super.readArguments();
        Bundle arguments = getArguments();
        if (arguments != null) {
            type = arguments.getInt("type", -1);
            filterFlag = arguments.getBoolean("filter", false);
        }
    }

    @Override
    public final void onInitTop() {
        if (category == 12926 || category == 12940) {
            isSpecialMode = true;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        setViewMode(AppConfig2.getInstance().viewMode);
    }

    @Override
    public final void refresh() {
        super.refresh();
        if (tableLayout == null) {
            return;
        }
        // Categories outside this list skip refreshTable, but the view mode is still applied
        // below.
        if (category == 12024 || category == 12522 || category == 11148 || category == 12510 || category == 12924 || category == 12938
                || category == 12926 || category == 12940 || category == 12556 || category == 12558 || category == 18006) {
            if ((getConfig().type == 16)
                    && (category == 11148 || category == 12522 || category == 12510
                    || category == 12024) && refreshOnResume) {
                arrangeDualColumns();
            }
            refreshTable();
        }

        setViewMode(AppConfig2.getInstance().viewMode);
    }

    @Override
    public final void onRowClick(TableLayoutGroup.TableRow2 row, int position, String[] labels,
                        String[] values) {
        super.onRowClick(row, position, labels, values);
    }

    @Override
    public final QueryConfig createConfig(QueryConfig config) {
        if (category == 11148 || category == 12024 || category == 12510
                || category == 12522 || category == 12924 || category == 12938 || category == 18006) {
            config.type = 16;
            // These seven categories query with type 16 and offsets from -6 to 0; other categories
            // keep the config they were given.
            config.startOffset = -6;
            config.endOffset = 0;
        }
        if (AppConfig.getFlag() == 8661) {
            setQueryLabels("近一周", "近半月", "近一月");
        }
        return config;
    }


    @Override
    public final TradeResult decorateRequest(TradeResult request) {

        // Only the first matching branch adds a field, so category tests win over type. For
        // example, category 12926 with type 8192 gets 6133 but not 1026.
        if (category == 12926 || category == 12940) {
            request.put("6133", "0");
        } else if (category == 18006) {
            request.put("1214", "0");
        } else if (type == 8192) {
            request.put("1026", "2");
        } else if ((type == 11148 || type == 12510 || type == 12024 || type == 12522)
                && filterFlag) {
            // With the filter argument set, these four types send 1026 as an empty string.
            request.put("1026", "");
        }
        return request;
    }
}
