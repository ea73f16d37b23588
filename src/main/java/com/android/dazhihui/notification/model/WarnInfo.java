package com.android.dazhihui.notification.model;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

/**
 * What the extra part ("exp") of a pushed message of the message centre tells its list: the tip
 * shown with the message ("tip"), the text of the link to its detail ("link"), the detail's sub
 * type ("subType") and number ("number"), and the redirect parameters the detail page is opened
 * with: the "redirect" list (each item a JSON object string), or else the extra object itself.
 */
public final class WarnInfo {
    public String tipText;
    public String linkText;
    public int subType;
    public String number;
    /** An ArrayList of JSON object strings, or a LinkedTreeMap of the extra object; null if none. */
    public Object extra;

    public static WarnInfo parse(String exp) {
        WarnInfo info = new WarnInfo();
        if (exp == null || exp.trim().length() == 0) {
            return info;
        }
        try {
            JsonElement element = new JsonParser().parse(exp);
            if (!element.isJsonObject()) {
                return info;
            }
            JsonObject object = element.getAsJsonObject();
            info.tipText = string(object, "tip");
            info.linkText = string(object, "link");
            info.number = string(object, "number");
            String subType = string(object, "subType");
            if (subType != null) {
                try {
                    info.subType = Integer.parseInt(subType.trim());
                } catch (NumberFormatException e) {
                    info.subType = 0;
                }
            }
            JsonElement redirect = object.get("redirect");
            if (redirect != null && redirect.isJsonArray()) {
                ArrayList<String> uris = new ArrayList<String>();
                JsonArray array = redirect.getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    JsonElement item = array.get(i);
                    uris.add(item.isJsonPrimitive() ? item.getAsString() : item.toString());
                }
                info.extra = uris;
            } else {
                info.extra = new Gson().fromJson(object, LinkedTreeMap.class);
            }
        } catch (RuntimeException e) {
            // Not JSON: no tip, link or redirect.
        }
        return info;
    }

    private static String string(JsonObject object, String key) {
        JsonElement e = object.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
