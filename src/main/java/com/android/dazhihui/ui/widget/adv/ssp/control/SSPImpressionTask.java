/*
 * Reports a slot's impression tracking URLs when run, at most once for each fetched ad. It gives
 * up if the slot's view in SSPManager.viewSlots is no longer the view it was created with. After
 * reporting, it nulls the slot's entry in impressionUrls, which buildAdvertData fills again on the
 * next fetch.
 */
package com.android.dazhihui.ui.widget.adv.ssp.control;

import android.view.View;

import com.android.dazhihui.ui.widget.adv.ssp.bean.Ads;
import com.android.dazhihui.util.Functions;

import java.util.List;

public final class SSPImpressionTask implements Runnable {
    final SSPManager manager;
    final int slotId;
    final View view;
    final Ads ads;

    public SSPImpressionTask(SSPManager manager, int slotId, View view, Ads ads) {
        this.manager = manager;
        this.slotId = slotId;
        this.view = view;
        this.ads = ads;
    }

    @Override
    public void run() {
        // Identity comparison: a task queued for a view that has since been replaced or removed
        // does nothing.
        if (manager.viewSlots.get(slotId) != view) {
            return;
        }

        if (ads == null
                || ads.native_material == null
                || ads.adslot == null
                || ads.native_material.impression_monitor_url == null) {
            Functions.logDebug();
            return;
        }

        // The cached list only acts as a not-yet-reported flag; the URLs actually sent come from
        // this task's own ads object.
        List<String> urls = manager.impressionUrls.get(slotId);
        if (urls != null && urls.size() > 0) {
            List<String> url = ads.native_material.impression_monitor_url;
            SSPManager.reportSlotUrls(slotId, url, "show_ad");
            manager.impressionUrls.put(slotId, null);
        }
    }
}
