package com.android.dazhihui.ui.model.stock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of news entries (NewsVo). The advertising reply is an array whose first object's
 * "data" holds the entries of the home banner under "201" and those of the other pages under
 * "202".
 */
public class JpNewsVo {
    private final List<NewsVo> dataList = new ArrayList<NewsVo>();

    public List<NewsVo> getDataList() {
        return dataList;
    }

    public void clear() {
        dataList.clear();
    }

    /** Reads the advertising reply into the home list and the other list. */
    public void decodeAdvertising(String json, List<NewsVo> homeList, List<NewsVo> otherList) {
        try {
            JSONObject data = new JSONArray(json).getJSONObject(0).getJSONObject("data");
            decodeList(data.optJSONArray("201"), homeList);
            decodeList(data.optJSONArray("202"), otherList);
        } catch (JSONException e) {
            com.android.dazhihui.util.Functions.logException();
        }
    }

    private static void decodeList(JSONArray array, List<NewsVo> list) throws JSONException {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            list.add(NewsVo.decode(array.getJSONObject(i)));
        }
    }
}
