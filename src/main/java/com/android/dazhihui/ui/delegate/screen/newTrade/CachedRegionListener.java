/*
 * Serves region data without a network request: onResult parses the label string of the shared
 * TradeOption instance with RegionParser and passes the resulting Regions to the callback, which
 * is null when that label is empty.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade;

import com.android.dazhihui.ui.delegate.model.task.QueryCallback;
import com.android.dazhihui.ui.delegate.model.task.RequestTask;
import com.android.dazhihui.ui.delegate.screen.newTrade.regionParser.RegionParser;

public final class CachedRegionListener implements RequestTask.Listener {
    final RegionLoader loader;

    public CachedRegionListener(RegionLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onResult(QueryCallback cb) {
        cb.onResult(RegionParser.parse(TradeOption.InstanceHolder.getInstance().label));
    }
}
