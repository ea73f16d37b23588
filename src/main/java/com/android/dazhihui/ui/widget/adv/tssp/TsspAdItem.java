/*
 * Advert item that also carries the bid's click-monitor and monitor URL lists, both empty by
 * default.
 */
package com.android.dazhihui.ui.widget.adv.tssp;

import com.android.dazhihui.ui.model.stock.AdvertVo;

import java.util.ArrayList;

public final class TsspAdItem extends AdvertVo.AdvItem {
    public ArrayList<String> clickMonitorUrls = new ArrayList<>();
    public ArrayList<String> monitorUrls = new ArrayList<>();
}
