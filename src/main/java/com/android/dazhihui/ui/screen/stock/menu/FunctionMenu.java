package com.android.dazhihui.ui.screen.stock.menu;

import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the function-menu groups parsed from the server. groups stays null until a load completes.
 */
public final class FunctionMenu {
    public List<List<FunctionItemInfo>> groups;

    public static final class InstanceHolder {
        /**
         * The holder class is initialized lazily on first getInstance, which gives one shared
         * instance.
         */
        private static final FunctionMenu instance = new FunctionMenu((byte) 0);

        public static FunctionMenu getInstance() {
            return instance;
        }
    }

    private FunctionMenu() {
        this.groups = null;
    }

    /**
     * Builds one list per key, in key order. Items whose funid is disabled are dropped.
     */
    static List<List<FunctionItemInfo>> parseGroups(JSONObject data) {
        List<List<FunctionItemInfo>> arrayList = new ArrayList<>();
        String[] strArr = {"行情资讯", "交易功能"};
        // A missing key or field stops parsing. Groups already built are kept, so the result may
        // hold fewer than two lists or a partial last list.
        for (int i = 0; i < 2; i++) {
            try {
                JSONArray jSONArray = data.getJSONArray(strArr[i]);
                arrayList.add(new ArrayList<FunctionItemInfo>());
                for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                    JSONObject jSONObject = jSONArray.getJSONObject(i2);
                    FunctionItemInfo functionItemInfo = new FunctionItemInfo();
                    functionItemInfo.setCompversion(jSONObject.getString("compversion"));
                    functionItemInfo.setSgamer(jSONObject.getString("sgamer"));
                    functionItemInfo.setFunname(jSONObject.getString("funname"));
                    functionItemInfo.setLinkurl(jSONObject.getString("linkurl"));
                    functionItemInfo.setImgurl(jSONObject.getString("imgurl"));
                    functionItemInfo.setLinktype(jSONObject.getString("linktype"));
                    functionItemInfo.setFunid(jSONObject.getString("funid"));
                    if (Functions.isFunctionEnabled(functionItemInfo.getFunid())) {
                        arrayList.get(i).add(functionItemInfo);
                    }
                }
            } catch (Exception e2) {
                Functions.logException();
                break;
            } catch (Throwable th) {
                break;
            }
        }
        return arrayList;
    }

    /**
     * Returns the first item in any group whose funid matches, or null. funId must not be null,
     * and groups must not be null.
     */
    static FunctionItemInfo findItem(String funId, List<List<FunctionItemInfo>> groups) {
        for (List<FunctionItemInfo> group : groups) {
            for (FunctionItemInfo info : group) {
                if (info != null && funId.equals(info.getFunid())) {
                    return info;
                }
            }
        }
        return null;
    }

    FunctionMenu(byte b) {
        this();
    }
}
