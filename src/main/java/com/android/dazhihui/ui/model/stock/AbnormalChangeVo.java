/*
 * Decodes a JSON reply into public fields: decodeJson reads res, des and date, and turns the dict
 * array and the data array, with each item's nested stks array, into lists of inner objects. The
 * lists are appended to and never cleared, so decoding twice on one instance doubles their
 * contents. A JSONException, such as one for malformed text, is printed, and whatever was filled
 * before it is kept.
 */
package com.android.dazhihui.ui.model.stock;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbnormalChangeVo {

    //顶级字段
    public int res;
    public String des;
    //数据字典
    public ArrayList<dictItem> dict = new ArrayList<>();

    public int date;
    //异动数组
    public ArrayList<dataItem> data = new ArrayList<>();

    public void decodeJson(String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            // optInt and optString return 0 and "" for missing keys, so absent top-level fields do
            // not throw.
            res = jsonObj.optInt("res");
            des = jsonObj.optString("des");
            JSONArray dictJsonArray = jsonObj.optJSONArray("dict");
            if (dictJsonArray != null && dictJsonArray.length() > 0) {
                for (int i = 0; i < dictJsonArray.length(); i++) {
                    JSONObject dictObj = dictJsonArray.optJSONObject(i);
                    // The item types are non-static inner classes, so they are created here bound
                    // to this instance; creating one outside this class needs an enclosing
                    // AbnormalChangeVo.
                    dictItem di = new dictItem();
                    di.type = dictObj.optInt("type");
                    di.show = dictObj.optString("show");
                    dict.add(di);
                }
            }
            date = jsonObj.optInt("date");
            JSONArray dataJsonArray = jsonObj.optJSONArray("data");
            if (dataJsonArray != null && dataJsonArray.length() > 0) {
                for (int i = 0; i < dataJsonArray.length(); i++) {
                    dataItem dataItem = new dataItem();
                    JSONObject dataJsonObj = dataJsonArray.optJSONObject(i);
                    dataItem.type = dataJsonObj.optInt("type");
                    dataItem.code = dataJsonObj.optString("code");
                    dataItem.name = dataJsonObj.optString("name");
                    dataItem.time = dataJsonObj.optString("time");
                    // The JSON key "new" is a Java keyword, so its value is stored in newPrice; a
                    // missing value gives 0.
                    dataItem.newPrice = dataJsonObj.optInt("new");
                    dataItem.digit = dataJsonObj.optInt("digit");
                    dataItem.chg = dataJsonObj.optString("chg");
                    dataItem.spd = dataJsonObj.optString("spd");
                    // optJSONArray returns null when stks is absent; the item is then kept
                    // with an empty stks list.
                    JSONArray stksJsonArray = dataJsonObj.optJSONArray("stks");
                    if(stksJsonArray != null && stksJsonArray.length() > 0){
                        for (int j = 0; j < stksJsonArray.length(); j++) {
                            JSONObject stkObj = stksJsonArray.optJSONObject(j);
                            // Entries in stks that are not JSON objects are skipped rather than
                            // added.
                            if(stkObj != null){
                                stksItem si =  new stksItem();
                                si.sc = stkObj.optString("sc");
                                si.snm = stkObj.optString("snm");
                                si.schg = stkObj.optString("schg");
                                dataItem.stks.add(si);
                            }
                        }
                    }
                    data.add(dataItem);
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public class dictItem {
        public int type;
        public String show;
    }

    public class dataItem {
        public int type;
        public String code = "";
        public String name = "";
        /**
         * time has no default, so it is null until decodeJson sets it, unlike the other string
         * fields.
         */
        public String time;
        /**
         * Lets Gson map the "new" key onto newPrice; decodeJson reads that key by hand instead.
         */
        @SerializedName("new")
        public int newPrice;
        public int digit;
        public String chg = "";
        public String spd = "";
        public ArrayList<stksItem> stks = new ArrayList<>();
    }

    public class stksItem {
        public String sc = "";
        public String snm = "";
        public String schg = "";
    }

}
