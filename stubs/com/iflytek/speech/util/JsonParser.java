// Stand-in for the speech SDK sample's result parser (the SDK cannot be had): joins the words of
// a dictation result {"ws":[{"cw":[{"w":"..."}]}...]}, the first candidate of each word.
package com.iflytek.speech.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParser {
    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                if (candidates.length() > 0) {
                    text.append(candidates.getJSONObject(0).getString("w"));
                }
            }
        } catch (Exception e) {
            // Not a dictation result: nothing recognized.
        }
        return text.toString();
    }
}
