/*
 * Receives the converted advert, or null when loading or conversion fails.
 */
package com.android.dazhihui.ui.widget.adv.tssp;

import com.android.dazhihui.ui.model.stock.AdvertVo;

public interface TsspCallback {
    void onAdvertLoaded(AdvertVo.AdvertData advertData);
}
