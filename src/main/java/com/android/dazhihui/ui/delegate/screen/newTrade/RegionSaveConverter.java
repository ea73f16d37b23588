/*
 * Turns the downloaded region text into a parsed Regions while also saving it to preferences.
 * convert(Object) casts its argument and delegates to the private overload. That overload stores
 * the TradeOption desc under the CRC key and the raw text under the region key, then returns what
 * RegionParser produces.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade;

import android.app.Activity;

import com.android.dazhihui.ui.delegate.model.task.RequestTask;
import com.android.dazhihui.ui.delegate.screen.newTrade.regionParser.RegionParser;
import com.android.dazhihui.ui.delegate.screen.newTrade.regionParser.Regions;
import com.android.dazhihui.util.PreferenceStore;

public final class RegionSaveConverter implements RequestTask.Converter {
    final RegionLoader loader;

    public RegionSaveConverter(RegionLoader loader, Activity activity) {
        this.loader = loader;
        this.activity = activity;
    }

    final Activity activity;

    @Override
    public final Object convert(Object obj) {
        // The cast means a non-String argument throws ClassCastException here.
        return convert((String) obj);
    }

    // Stores the region text and its CRC tag, then parses the text
    private Regions convert(String param) {
        // Both values are written before parsing, so text that RegionParser then fails on is still
        // stored.
        PreferenceStore.getInstance(activity).putString("smTrade_region_crc_tag", TradeOption.InstanceHolder.getInstance().desc);
        PreferenceStore.getInstance(activity).putString("smTrade_region_tag", param);
        return RegionParser.parse(param);
    }
}
