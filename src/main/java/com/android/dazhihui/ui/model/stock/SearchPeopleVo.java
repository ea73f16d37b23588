package com.android.dazhihui.ui.model.stock;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The people search's answer: a JSON array (or an object whose "data" is that array) of users,
 * each with its names, picture, home page and the tags ("bigvInfo") of its verified fields.
 */
public class SearchPeopleVo {
    /** A tag of a user. */
    public static class PeopleItem {
        public String item;
    }

    /** A user found. */
    public static class SearchPeopleValue {
        public String userName;
        public String nickName;
        public String dzhName;
        public String imageURL;
        public String homePageURL;
        public ArrayList<PeopleItem> bigvInfo = new ArrayList<>();
    }

    /** The users of an answer; empty when it holds none or is not JSON. */
    public ArrayList<SearchPeopleValue> parseData(String json) {
        ArrayList<SearchPeopleValue> list = new ArrayList<>();
        try {
            String text = json == null ? "" : json.trim();
            JSONArray array = text.startsWith("{") ? new JSONObject(text).optJSONArray("data") : new JSONArray(text);
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o == null) {
                    continue;
                }
                SearchPeopleValue value = new SearchPeopleValue();
                value.userName = o.optString("userName");
                value.nickName = o.optString("nickName");
                value.dzhName = o.optString("dzhName");
                value.imageURL = o.optString("imageURL");
                value.homePageURL = o.optString("homePageURL");
                JSONArray tags = o.optJSONArray("bigvInfo");
                for (int j = 0; tags != null && j < tags.length(); j++) {
                    PeopleItem tag = new PeopleItem();
                    JSONObject t = tags.optJSONObject(j);
                    tag.item = t != null ? t.optString("item") : tags.optString(j);
                    value.bigvInfo.add(tag);
                }
                list.add(value);
            }
        } catch (Exception e) {
            // Not the answer's JSON: nobody found.
        }
        return list;
    }
}
