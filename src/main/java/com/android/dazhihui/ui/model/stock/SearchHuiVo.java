/*
 * Parses a JSON array of search suggestions into SearchSuggestResult objects, converting each
 * element with Gson so its term and url fields are filled by name.
 */
package com.android.dazhihui.ui.model.stock;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;

public class SearchHuiVo {

    public static class SearchSuggestResult {
        public String term;
        public String url;
    }

    public static class SearchHuiResult {
        public String type;
        public String url;
    }

    /**
     * Returns null for null input. Otherwise it returns a list, which is empty if the text is not
     * a JSON array. A bad element stops the loop, but the items converted before it are kept.
     */
    public static ArrayList<SearchSuggestResult> parseData(String jsonText) {
        ArrayList<SearchSuggestResult> list = null;
        if (jsonText != null) {
            list = new ArrayList<>();
            Gson gson = new Gson();
            try {
                JSONArray json = new JSONArray(jsonText);
                for (int i = 0; i < json.length(); i++) {
                    list.add(gson.fromJson(json.getJSONObject(i).toString(), SearchSuggestResult.class));
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return list;
    }
}
