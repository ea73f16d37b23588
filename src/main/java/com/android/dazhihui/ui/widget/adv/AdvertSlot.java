/*
 * Base class for a slot that follows the advert configured for its position in the mall
 * AdvertManager singleton. Shortly after construction it takes its position and checks for an
 * advert. Each call to onAdvertResume compares the stored advert with the current one. A new or
 * changed advert is reported through onAdvertLoaded, and a removed one through onAdvertRefresh.
 */
package com.android.dazhihui.ui.widget.adv;

import android.os.Handler;

import com.android.dazhihui.ui.mall.AdvertManager;
import com.android.dazhihui.ui.model.stock.AdvertVo;

public abstract class AdvertSlot implements AdvertCallback {
    public AdvertVo.AdvertData advert;
    public int position = 0;

    /**
     * position is assigned only in the posted task, 20 ms later, so until then it reads 0. new
     * Handler() binds to the calling thread's Looper, so construction needs a Looper thread such
     * as the main thread.
     */
    public AdvertSlot(int position) {
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public final void run() {
                AdvertSlot.this.position = position;
                AdvertSlot.this.onAdvertResume();
            }
        }, 20L);
    }

    @Override
    public final void onAdvertResume() {
        AdvertVo advert = AdvertManager.getInstance().advertVo;
        // With no advert data at all, the slot is left untouched.
        if(advert != null) {
            AdvertVo.AdvertData itemL = advert.getAdvert(this.position);
            if(itemL == null) {
                if(this.advert != null) {
                    this.onAdvertRefresh();
                    this.advert = null;
                }
            } else if(this.advert == null) {
                // viewtype "1" and "2" are accepted only with a non-empty advList. Otherwise the
                // slot stays empty and is checked again on the next resume.
                if(itemL.viewtype.equals("1") || itemL.viewtype.equals("2")) {
                    if(itemL.advList != null && itemL.advList.size() != 0) {
                        this.advert = itemL;
                        this.onAdvertLoaded(this.advert);
                    }

                    return;
                }

                this.advert = itemL;
                this.onAdvertLoaded(this.advert);
            } else if(!this.advert.vs.equals(itemL.vs)) {
                if((itemL.viewtype.equals("1") || itemL.viewtype.equals("2")) && (itemL.advList == null || itemL.advList.size() == 0)) {
                    this.onAdvertRefresh();
                    this.advert = null;
                    return;
                }

                this.advert = itemL;
                this.onAdvertLoaded(this.advert);
            }
        }

    }
}
