/*
 * Process-wide store over three private SharedPreferences files: a general file for strings,
 * booleans and Gson-encoded lists, a file of function flags, and a third opened alongside them.
 * Each read or write locks on the SharedPreferences object it touches. Every write calls commit,
 * so the value is on disk when the method returns. Lists round-trip as JSON strings through
 * putList and getList.
 */
package com.android.dazhihui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.dazhihui.ui.model.stock.FunctionItemInfo;

import java.util.ArrayList;
import java.util.List;

public class PreferenceStore {
    private static PreferenceStore instance;
    private SharedPreferences customPrefs;
    public SharedPreferences defaultPrefs;
    private SharedPreferences functionPrefs;

    /**
     * Stores the application context rather than the one passed in, so the singleton does not hold
     * on to an Activity; whichever caller arrives first creates it.
     */
    public static PreferenceStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PreferenceStore.class) {
                instance = new PreferenceStore(context.getApplicationContext());
            }
        }
        return instance;
    }

    private PreferenceStore(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        this.defaultPrefs = context.getSharedPreferences("YYZ_PLUS", 0);
        this.functionPrefs = context.getSharedPreferences("FUNCTION_SETTINGS", 0);
        this.customPrefs = context.getSharedPreferences("CUSTOM_SETTINGS", 0);
    }

    public final void putString(String key, String value) {
        synchronized (this.defaultPrefs) {
            this.defaultPrefs.edit().putString(key, value).commit();
        }
    }

    public final String getString(String key) {
        String string;
        synchronized (this.defaultPrefs) {
            // An absent key reads as the empty string, never null.
            string = this.defaultPrefs.getString(key, "");
        }
        return string;
    }

    public final void putBoolean(String key, boolean value) {
        synchronized (this.defaultPrefs) {
            this.defaultPrefs.edit().putBoolean(key, value).commit();
        }
    }

    /**
     * Only ever stores true; nothing in this class turns a flag back off.
     */
    public final void setFunctionEnabled(String key) {
        synchronized (this.functionPrefs) {
            this.functionPrefs.edit().putBoolean(key, true).commit();
        }
    }

    public final boolean getFunctionEnabled(String key, boolean defaultValue) {
        boolean enabled;
        synchronized (this.functionPrefs) {
            enabled = this.functionPrefs.getBoolean(key, defaultValue);
        }
        return enabled;
    }

    public final boolean getBoolean(String k, boolean defaultValue) {
        boolean value;
        synchronized (this.defaultPrefs) {
            value = this.defaultPrefs.getBoolean(k, defaultValue);
        }
        return value;
    }

    public final <T> List<T> getList(String key) {
        List<T> list;
        synchronized (this.defaultPrefs) {
            String json = this.defaultPrefs.getString(key, "");
            list = null;
            if (!TextUtils.isEmpty(json)) {
                try {
                    // The JSON is always decoded as a List<FunctionItemInfo>, whatever T the
                    // caller names, and then cast.
                    list = (List) new com.google.gson.Gson().fromJson(json, new com.google.gson.reflect.TypeToken<List<FunctionItemInfo>>() {
                    }.getType());
                } catch (Exception e) {
                    // Unreadable JSON yields an empty list.
                }
            }
        }
        // A missing key, an empty string or a stored JSON null also ends here with a new mutable
        // empty list, so callers never receive null.
        return list == null ? new ArrayList() : list;
    }

    public final <T> void putList(String key, List<T> data) {
        synchronized (this.defaultPrefs) {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            this.defaultPrefs.edit().putString(key, gson.toJson(data)).commit();
        }
    }
}
