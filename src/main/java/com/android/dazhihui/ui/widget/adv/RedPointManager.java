/*
 * Keeps pending red-dot keys per point id in keysByType and pushes each one to the observers
 * registered for that id. A key counts as seen once AppDatabase holds a record under the point id
 * joined to the key, with the key itself as the value. addRedPoint ignores keys that are already
 * seen. removeType14 and clearType16 drop pending keys and persist them through the observers'
 * saveKey. Listeners form a separate channel that only receives the ints passed to
 * notifyListeners. The instance is created lazily, and the static maps and constants are shared by
 * every caller.
 */
package com.android.dazhihui.ui.widget.adv;

import android.util.SparseArray;

import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.ui.model.stock.RedPointVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 红点信息管理
 */

public final class RedPointManager {
    //消息中心
    public static Map<String, RedPointVo> pointMap1 = new ConcurrentHashMap<String, RedPointVo>();
    //停牌
    public static Map<String, RedPointVo> pointMap2 = new ConcurrentHashMap<String, RedPointVo>();
    //盯盘宝
    public static Map<String, RedPointVo> pointMap3 = new ConcurrentHashMap<String, RedPointVo>();
    //短线精灵
    public static Map<String, RedPointVo> pointMap4 = new ConcurrentHashMap<String, RedPointVo>();
    //牛熊宝
    public static Map<String, RedPointVo> pointMap5 = new ConcurrentHashMap<String, RedPointVo>();
    //课程
    public static Map<String, RedPointVo> pointMap6 = new ConcurrentHashMap<String, RedPointVo>();
    //热点
    public static Map<String, RedPointVo> pointMap7 = new ConcurrentHashMap<String, RedPointVo>();
    //资讯频道的标签, 以标签的countid为键
    public static Map<String, RedPointVo> redPointMap = new ConcurrentHashMap<String, RedPointVo>();
    //资讯频道标签红点更新的类型
    public static final int RED_POINT_UPDATE_TYPE = 10003;


    //消息中心下的 消息提醒 和 我的预警 类型
    public static int POINT_TYPE_10 = 10;
    //消息中心下的 系统消息
    public static int POINT_TYPE_11 = 11;
    //消息中心下的 每日收评
    public static int POINT_TYPE_12 = 12;

    //大智慧下的主题包
    public static int POINT_TYPE_20 = 20;

    //应用中心下的短线精灵，牛熊宝，盯盘宝,表示最新信息红点
    public static int POINT_TYPE_30 = 30;

    //自选下面的隐私披露(促销标")
    public static int POINT_TYPE_40 = 40;
    //热点核心聚焦里的广告运营位
    public static int POINT_TYPE_50 = 50;

    /**
     * Created on the first getInstance call; because the constructor is private, that call is the
     * only way to obtain it.
     */
    private static RedPointManager instance;

    public static RedPointManager getInstance() {
        if (instance == null)
            instance = new RedPointManager();
        return instance;
    }

    private RedPointManager() {
    }

    /**
     * Receives the value passed to notifyListeners; it is never given a key and is not tied to
     * keysByType.
     */
    public static interface RedPointListener {
        void onChanged(int type);
    }

    /**
     * Each observer is bound to one point id; addObserver uses contains, so an observer equal to
     * one already registered is not added twice.
     */
    public ArrayList<RedPointObserver> observers = new ArrayList<RedPointObserver>();
    public ArrayList<RedPointListener> listeners = new ArrayList<RedPointListener>();

    /**
     * Maps a point id to the keys added for it and not yet removed, in insertion order;
     * addRedPoint keeps a key from appearing twice in one list.
     */
    SparseArray<List<String>> keysByType = new SparseArray<List<String>>();

    public abstract static class RedPointObserver {
        int pointId;
        /**
         * Holds the last key passed to setKey, so after several calls it is the most recent one;
         * clearType16 reads it.
         */
        String key;

        public RedPointObserver(int pointId) {
            this.pointId = pointId;
        }

        /**
         * The key is stored before onKeySet runs, so a subclass can read the new value from key
         * inside its callback.
         */
        public final void setKey(String key) {
            this.key = key;
            onKeySet();
        }

        /**
         * Writes the same record isStored checks, so afterwards isStored(pointId, key) is true and
         * addRedPoint ignores that key; for example, pointId 14 and key "a1" give the record
         * "14a1" with the value "a1".
         */
        public final void saveKey(String key) {
            String flag = pointId + key;
            AppDatabase db = AppDatabase.getInstance();
            db.saveString(flag, key);
            db.releaseResources();
            onKeyRemoved();
        }

        public abstract void onKeySet();

        public abstract void onKeyRemoved();
    }

    /**
     * A new observer is immediately given every pending key of its point id, one setKey call per
     * key in list order, so it ends up holding the last one.
     */
    public final void addObserver(RedPointObserver o) {
        if (observers.contains(o))
            return;
        int pointId = o.pointId;
        observers.add(o);
        int index = keysByType.indexOfKey(pointId);
        if (index >= 0) {
            List<String> keys = keysByType.valueAt(index);
            for (String key : keys) {
                o.setKey(key);
            }
        }
    }

    public final void removeObserver(RedPointObserver o) {
        observers.remove(o);
    }

    /**
     * A null key counts as stored and is ignored. A key that is already pending is not listed
     * again, but matching observers are still notified again.
     */
    public final void addRedPoint(int pointId, String key) {
        if (isStored(pointId, key))
            return;
        int index = keysByType.indexOfKey(pointId);
        if (index >= 0) {
            if (!keysByType.valueAt(index).contains(key))
                keysByType.valueAt(index).add(key);
        } else {
            List<String> keys = new ArrayList<String>();
            keys.add(key);
            keysByType.put(pointId, keys);
        }
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i).pointId == pointId) {
                observers.get(i).setKey(key);
            }
        }
    }

    /**
     * Drops every pending key of 16, then reads the key of the first observer with that id; with
     * no such observer the key is null, isStored reports true and nothing is saved, otherwise each
     * 16 observer saves its own key.
     */
    public final void clearType16() {
        int index = keysByType.indexOfKey(16);
        if (index >= 0) {
            keysByType.removeAt(index);
        }
        String key = null;
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i).pointId == 16) {
                key = observers.get(i).key;
                break;
            }
        }
        if (!isStored(16, key)) {
            for (int i = 0; i < observers.size(); i++) {
                if (observers.get(i).pointId == 16) {
                    observers.get(i).saveKey(observers.get(i).key);
                }
            }
        }
    }

    /**
     * Removing the last key also removes the list itself, so indexOfKey no longer finds 14. The id
     * is persisted once per observer of 14; if there is none, it is not persisted, and a later
     * addRedPoint(14, id) lists it again.
     */
    public final void removeType14(String id) {
        int index = keysByType.indexOfKey(14);
        if (index >= 0) {
            List<String> keys = keysByType.valueAt(index);
            keys.remove(id);
            if (keys.size() == 0) {
                keysByType.removeAt(index);
            }
        }
        if (!isStored(14, id)) {
            for (int i = 0; i < observers.size(); i++) {
                if (observers.get(i).pointId == 14) {
                    observers.get(i).saveKey(id);
                }
            }
        }
    }

    /**
     * Each call gets the database and releases it again; the result is true only when the stored
     * value equals id.
     */
    public static boolean isStored(int pointId, String id) {
        if (id == null)
            return true;
        String flag = pointId + id;
        AppDatabase db = AppDatabase.getInstance();
        String value = db.getString(flag);
        db.releaseResources();
        return id.equals(value);
    }

    /**
     * Uses the same record format as saveKey with 15 as the point id, so afterwards isStored(15,
     * id) returns true.
     */
    public static void saveRecord(String id) {
        String flag = 15 + id;
        AppDatabase db = AppDatabase.getInstance();
        db.saveString(flag, id);
        db.releaseResources();
    }

    /**
     * Listeners are called in list order; with an empty list nothing happens.
     */
    public final void notifyListeners(int pointId) {
        if (listeners.size() > 0) {
            for (RedPointListener listener : listeners) {
                listener.onChanged(pointId);
            }
        }
    }
}
