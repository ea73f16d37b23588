package com.android.dazhihui.ui.screen;

import android.os.Bundle;

import com.android.dazhihui.presenter.Presenter;
import com.android.dazhihui.ui.widget.adv.AdvertCallback;
import com.android.dazhihui.ui.widget.adv.AdvertManager;

/**
 * Advert 支持的基础类
 */
public class AdvertBaseActivity<P extends Presenter> extends BaseActivity {

    /**
     * Created lazily by addAdvertListener, so it stays null until the first listener is added;
     * every lifecycle hook checks for null.
     */
    public AdvertManager advertManager;

    @Override
    public void init(Bundle savedInstanceState) {
    }

    /**
     * 添加Advert回调，
     * 添加后，有相关事件将通知到callback中
     *
     * @param _callback 需要监听的回调
     */
    public final void addAdvertListener(AdvertCallback _callback) {
        // Lazy creation means an activity that never registers a listener never allocates a
        // manager.
        if (advertManager == null) {
            advertManager = new AdvertManager();
        }
        advertManager.addListener(_callback);
    }

    /**
     * 移除Advert回调
     * 移除后，这个回调不在受到其中Advert的事件
     *
     * @param _callback 需要移除的回调
     */
    public final void removeAdvertListener(AdvertCallback _callback) {
        if (advertManager != null) {
            // Removes from listeners directly instead of through a method on the manager; the
            // contains check keeps a missing callback from having any effect.
            AdvertManager manager = advertManager;
            if (manager.listeners.contains(_callback)) {
                manager.listeners.remove(_callback);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes adverts only after the base activity has resumed, and pauses them only after it
        // has paused.
        if (advertManager != null) {
            advertManager.refreshAll();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (advertManager != null) {
            advertManager.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (advertManager != null) {
            advertManager.unregister();
        }
    }
}
