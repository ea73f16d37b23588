/*
 * Reads a string or int from a JSONObject and falls back when the key is absent, holds JSON null,
 * or cannot be converted.
 */
package com.android.dazhihui.util;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
    public static String getStringOrDefault(JSONObject json, String key, String defaultValue) {
        try {
            if (!json.isNull(key)) {
                return json.getString(key);
            }
            return defaultValue;
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    /**
     * The fallback is fixed at -1, so a stored -1 looks the same as a missing key.
     */
    public static int getIntOrDefault(JSONObject json, String key) {
        try {
            if (!json.isNull(key)) {
                return json.getInt(key);
            }
            return -1;
        } catch (JSONException e) {
            return -1;
        }
    }
}
