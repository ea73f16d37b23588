package com.android.dazhihui;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Small values kept across starts, each in a named preferences file under a key (callers name
 * both). A value that belongs to one user is kept in the setting's file under the user name.
 */
public final class AppPreferences {
    private static final AppPreferences INSTANCE = new AppPreferences();
    /** How many recent stocks saveRecentStock keeps. */
    private static final int RECENT_MAX = 10;
    private static Context context;

    private AppPreferences() {
    }

    public static AppPreferences getInstance() {
        init();
        return INSTANCE;
    }

    /** Takes the application's context, once it runs. */
    public static void init() {
        if (context == null && DzhApplication.getInstance() != null) {
            context = DzhApplication.getInstance().getApplicationContext();
        }
    }

    private static SharedPreferences file(String name) {
        init();
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The app's own file, for values that aren't shared with other files. */
    public static SharedPreferences getPrivatePreferences() {
        return file("private_preferences");
    }

    public static boolean getBoolean(String file, String key, boolean def) {
        return file(file).getBoolean(key, def);
    }

    public static void putBoolean(String file, String key, boolean value) {
        file(file).edit().putBoolean(key, value).apply();
    }

    public static void saveBoolean(String file, String key, boolean value) {
        putBoolean(file, key, value);
    }

    public static boolean getUserBoolean(String file, String user, boolean def) {
        return getBoolean(file, user, def);
    }

    public static void putUserBoolean(String file, String user, boolean value) {
        putBoolean(file, user, value);
    }

    public static int getInt(String file, String key, int def) {
        return file(file).getInt(key, def);
    }

    public static void putInt(String file, String key, int value) {
        file(file).edit().putInt(key, value).apply();
    }

    public static String getString(String file, String key) {
        return file(file).getString(key, "");
    }

    public static void putString(String file, String key, String value) {
        file(file).edit().putString(key, value).apply();
    }

    public static void saveValue(String file, String key, String value) {
        putString(file, key, value);
    }

    /**
     * Puts a stock first in the recent list of the file ("code,name" lines, newest first, at most
     * RECENT_MAX, one line a code).
     */
    public static void saveRecentStock(String file, String code, String name) {
        SharedPreferences p = file(file);
        StringBuilder sb = new StringBuilder(code).append(',').append(name);
        int n = 1;
        for (String line : p.getString("recent", "").split("\n")) {
            if (line.length() == 0 || line.startsWith(code + ",") || n >= RECENT_MAX) {
                continue;
            }
            sb.append('\n').append(line);
            n++;
        }
        p.edit().putString("recent", sb.toString()).apply();
    }

    /** Remembers that the user closed the advert named by key, so it isn't shown again. */
    public static void addClosedAdvert(String key) {
        SharedPreferences p = file("closed_adverts");
        Set<String> keys = new LinkedHashSet<>(p.getStringSet("keys", new LinkedHashSet<String>()));
        keys.add(key);
        p.edit().putStringSet("keys", keys).apply();
    }
}
