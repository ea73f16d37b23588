/*
 * Keeps a list of advert callbacks and passes refreshes from the
 * com.android.dazhihui.ui.mall.AdvertManager singleton on to them. One shared inner listener is
 * registered with that singleton when a callback is added or when refreshAll runs. Each refresh
 * the singleton reports then resumes every callback. The other methods walk the list to refresh
 * one position, reset all callbacks, pause and drop them, or detach the listener.
 */
package com.android.dazhihui.ui.widget.adv;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AdvertManager {
    /**
     * A single listener object serves all callbacks. When the singleton refreshes, every callback
     * gets onAdvertResume in list order.
     */
    com.android.dazhihui.ui.mall.AdvertManager.OnRefreshListener listener = new com.android.dazhihui.ui.mall.AdvertManager.OnRefreshListener() {
        @Override
        public final void onRefresh() {
            for(int i = 0; i < AdvertManager.this.listeners.size(); ++i) {
                AdvertCallback callback = AdvertManager.this.listeners.get(i);
                callback.onAdvertResume();
            }

        }
    };
    public List<AdvertCallback> listeners = new ArrayList();

    /**
     * A duplicate, as judged by equals through contains, is ignored. Each newly added callback
     * registers the shared listener with the singleton again.
     */
    public final void addListener(AdvertCallback callback) {
        if(!this.listeners.contains(callback)) {
            this.listeners.add(callback);
            com.android.dazhihui.ui.mall.AdvertManager.getInstance().addRefreshListener(this.listener);
        }
    }

    /**
     * Only callbacks that are AdvertView instances and sit at the given position get
     * onAdvertRefresh; all others are skipped.
     */
    public final void refreshPosition(int position) {
        Iterator iterator = this.listeners.iterator();

        while(true) {
            AdvertCallback callback;
            do {
                if(!iterator.hasNext()) {
                    return;
                }

                callback = (AdvertCallback)iterator.next();
            } while(!(callback instanceof AdvertView));

            AdvertView advertView = (AdvertView)callback;
            if(advertView.position == position) {
                advertView.onAdvertRefresh();
            }
        }
    }

    /**
     * Each callback gets onAdvertFailed and then onAdvertResume. An AdvertView with resumeDisabled
     * set gets only onAdvertFailed.
     */
    public final void refreshAll() {
        com.android.dazhihui.ui.mall.AdvertManager.getInstance().addRefreshListener(this.listener);

        for(int i = 0; i < this.listeners.size(); ++i) {
            AdvertCallback callback = this.listeners.get(i);
            callback.onAdvertFailed();
            if(!(callback instanceof AdvertView) || !((AdvertView)callback).resumeDisabled) {
                callback.onAdvertResume();
            }
        }

    }

    /**
     * Pauses every callback and then empties the list. The shared listener stays registered with
     * the singleton.
     */
    public final void release() {
        for(int i = 0; i < this.listeners.size(); ++i) {
            AdvertCallback callback = this.listeners.get(i);
            callback.onAdvertPause();
        }

        this.listeners.clear();
    }

    /**
     * Takes the shared listener off the singleton and calls onAdvertShown on each callback. Unlike
     * release, it keeps the list.
     */
    public final void unregister() {
        com.android.dazhihui.ui.mall.AdvertManager.getInstance().refreshListeners.remove(this.listener);

        for(int i = 0; i < this.listeners.size(); ++i) {
            AdvertCallback callback = this.listeners.get(i);
            callback.onAdvertShown();
        }

    }
}
