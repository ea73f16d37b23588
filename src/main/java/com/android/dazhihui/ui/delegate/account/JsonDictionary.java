/*
 * Holds a business dictionary as raw JSON text in one shared instance and answers section lookups
 * from it. fetch runs only while nothing is loaded. It fills the text from the preference store
 * or, failing that, a bundled asset. It then requests a fresh copy, and a non-empty response
 * replaces both the in-memory text and the stored copy. getSection parses the text on every call
 * and returns one section's field and header lists.
 */
package com.android.dazhihui.ui.delegate.account;

import android.text.TextUtils;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.ParamRequest;
import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.PreferenceStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 业务字典表。
 */
public final class JsonDictionary implements ResponseListener {

    /**
     * getSection returns null while this is still null.
     */
    private String dictionary;

    private ParamRequest request = null;

    private JsonDictionary() {}

    /**
     * The holder class creates the single instance lazily, once, on first access.
     */
    public static final class InstanceHolder {
        private static final JsonDictionary INSTANCE = new JsonDictionary();
        public static JsonDictionary getInstance() {
            return INSTANCE;
        }
    }

    @Override
    public void handleResponse(RequestHandle handle, Response response) {
        if (response == null) {
            return;
        }

        RawResponse raw = (RawResponse) response;
        // The body is decoded with the platform default charset. An empty body is dropped, so the
        // previously loaded text stays.
        String dict = new String(raw.data);
        if (!TextUtils.isEmpty(dict)) {
            PreferenceStore.getInstance(DzhApplication.getInstance()).putString("JSON_DICTIONARY", dict);
            this.dictionary = dict;
        }
    }

    /**
     * Timeouts and network errors are ignored, keeping whatever fetch loaded from the cache or
     * asset.
     */
    @Override
    public void handleTimeout(RequestHandle handle) {

    }

    @Override
    public void netException(RequestHandle handle, Exception e) {

    }

    public void fetch() {
        // Once the cache or asset yields a string, later calls send no request. Only a null result
        // lets the next call try again.
        if (dictionary == null) {
            // 先使用本地缓存，再从服务器更新
            dictionary = readCachedDictionary();
            // The file name is built from AppConfig.getFlag(), so each flag fetches its own
            // _jyzd.json.
            String url = "http://dictionary.example:8411/api/downloadJsonByName/" + AppConfig.getFlag() + "_jyzd.json";
            request = new ParamRequest();
            request.path = url;
            request.setListener(this);
            NetworkManager.getInstance().send(request);
        }
    }

    private static String readCachedDictionary() {
        String dict = PreferenceStore.getInstance(DzhApplication.getInstance()).getString("JSON_DICTIONARY");
        if (TextUtils.isEmpty(dict)) {
            try {
                dict = NumberUtils.readStream(DzhApplication.getInstance().getAssets().open("jsonAWalkingDictionary.json"));
            } catch (IOException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        return dict;
    }

    /**
     * @return 数组的内容为 { { fields }, { headers } }
     */
    public List<String[]> getSection(String name) {
        if (dictionary == null) {
            return null;
        }

        try {
            String json = dictionary;
            // A top-level array holding one object is unwrapped by stripping its brackets:
            // [{"data":{...}}] becomes {"data":{...}}.
            if (json.startsWith("[") && json.endsWith("]")) {
                json = json.substring(1, json.length() - 1);
            }

            JSONObject jsonObject = new JSONObject(json);
            jsonObject = jsonObject.getJSONObject("data");

            JSONArray array = jsonObject.getJSONArray(name);
            JSONObject item;

            String headers = "";
            String fields = "";
            // If a section has several header or field items, the last of each wins. A missing one
            // stays "" and splits to a single empty string.
            for (int j = 0; j < array.length(); j++) {
                item = array.getJSONObject(j);
                if ("header".equals(item.getString("flag_id"))) {
                    headers = item.getString("info");
                } else if ("field".equals(item.getString("flag_id"))) {
                    fields = item.getString("info");
                }
            }
            List<String[]> result = new ArrayList<String[]>();
            result.add(fields.split(","));
            result.add(headers.split(","));
            return result;
        } catch (Exception e) {

        }
        // Any parse failure, missing data object or missing section ends here as null.
        return null;
    }
}
