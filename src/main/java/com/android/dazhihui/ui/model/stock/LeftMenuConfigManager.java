package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.cache.AppFileCache;
import com.android.dazhihui.ui.model.stock.market.LeftMenuConfigVo;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The left menu's config (kept in the file cache as "LeftMenuConfig"): its index menu, and the
 * views and pages told when its header changes.
 */
public final class LeftMenuConfigManager {
    /** Told when the config's header (its menus) changed. */
    public interface LeftMenuHeaderChangedListener {
        void leftMenuHeaderChanged();
    }

    private static LeftMenuConfigManager instance;

    private final List<LeftMenuHeaderChangedListener> listeners = new CopyOnWriteArrayList<>();
    private LeftMenuConfigVo config;

    private LeftMenuConfigManager() {
        config = AppFileCache.getInstance(DzhApplication.getInstance()).loadObject("LeftMenuConfig", null, new TypeToken<LeftMenuConfigVo>() {
        });
    }

    public static synchronized LeftMenuConfigManager getInstace() {
        if (instance == null) {
            instance = new LeftMenuConfigManager();
        }
        return instance;
    }

    public void addLeftMenuHeaderChangedListener(LeftMenuHeaderChangedListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeLeftMenuHeaderChangedListener(LeftMenuHeaderChangedListener listener) {
        listeners.remove(listener);
    }

    /** The items of the index menu (null without a config). */
    public List<LeftMenuConfigVo.LeftMenuItem> getIndexMenuList() {
        return config == null || config.header == null ? null : config.header.indexMenu;
    }
}
