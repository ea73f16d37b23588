package com.android.dazhihui.ui.screen.stock.jiuzhou_message.util;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.android.dazhihui.R;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.notification.model.WarnInfo;
import com.android.dazhihui.notification.AppContext.MessageItem;
import com.android.dazhihui.util.StockNavigator;
import com.google.gson.internal.LinkedTreeMap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MessageUtils {
    /**
     * Shared instance. SimpleDateFormat is not thread-safe, so use it from one thread only.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Unknown types fall back to the price-warning icon, the same as type 10.
     */
    public static int getIconResId(int type) {
        switch (type) {
            case 10:
                return R.drawable.stock_price_warn_icon;
            case 11:
                return R.drawable.investmentsecretary_icon;
            case 12:
                return R.drawable.tradingassistant_icon;
            case 13:
                return R.drawable.new_tips_icon;
            case 14:
                return R.drawable.system_news_icon;
            default:
                return R.drawable.stock_price_warn_icon;
        }
    }

    /**
     * Types 0 and 10 share a title. Any unlisted type gets the generic title.
     */
    public static String getTypeTitle(int type) {
        switch (type) {
            case 0:
            case 10:
                return "股价预警";
            case 1:
                return "自选股预警";
            case 2:
                return "公告消息";
            case 11:
                return "投资小秘书";
            case 12:
                return "交易助手";
            case 13:
                return "打新贴士";
            case 14:
                return "系统消息";
            default:
                return "公共消息";
        }
    }

    public static boolean containsValue(SparseIntArray messageCountArray, int value) {
        for (int i = 0; i < messageCountArray.size(); i++) {
            if (messageCountArray.get(i) == value) {
                return true;
            }
        }
        return false;
    }

    public static String formatTimeAgo(long time) {
        // Example: 150 minutes ago gives 0 days and 2 hours, so the result is "2小时前". 45 seconds
        // ago gives 0 minutes, so the result is "刚刚".
        long times = System.currentTimeMillis() - time;
        if (((int) (times / 86400000)) > 0) {
            try {
                return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        } else {
            int h = (int) (times / 3600000);
            if (h > 0) {
                return h + "小时前";
            }
            int m = (int) (times / 60000);
            return m == 0 ? "刚刚" : m + "分钟前";
        }
        // Reached only when date formatting throws.
        return "";
    }

    // Walks back from the end; returns the first index of the trailing run of status-1 items, or -1.
    public static int findLatestUnread(List<MessageItem> items) {
        // Example: statuses [1, 0, 1, 1] give 2. Statuses other than 0 and 1 are stepped over
        // without ending the run.
        int selectedIndex = -1;
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).isRead == 1) {
                selectedIndex = i;
            } else if (items.get(i).isRead == 0) {
                break;
            }
        }
        return selectedIndex;
    }

    public static void openMessageDetail(String value, String title, String date, String content, WarnInfo messageGroup) {
        // A null group does nothing and opens no page.
        if (messageGroup != null) {
            Bundle bundle = new Bundle();
            // Empty strings are left out of the bundle, so the receiver sees the key as absent
            // rather than empty.
            bundle.putInt("GroupSubType", messageGroup.subType);
            if (!TextUtils.isEmpty(value)) {
                bundle.putString("title", value);
            }
            if (!TextUtils.isEmpty(title)) {
                bundle.putString("name", title);
            }
            if (!TextUtils.isEmpty(date)) {
                bundle.putString("time", date);
            }
            if (!TextUtils.isEmpty(content)) {
                bundle.putString("des", content);
            }
            if (!TextUtils.isEmpty(messageGroup.number)) {
                bundle.putString("number", messageGroup.number);
            }
            Object extra = messageGroup.extra;
            if (extra != null) {
                try {
                    // Each list element must be a JSON object string. Every object gets the
                    // message content added, and the list always sets loginrequire to 2.
                    if (extra instanceof ArrayList) {
                        ArrayList uris = (ArrayList) extra;
                        JSONArray array = new JSONArray();
                        for (int i = 0; i < uris.size(); i++) {
                            JSONObject jsonObject = new JSONObject((String) uris.get(i));
                            jsonObject.put("content", content);
                            array.put(jsonObject);
                        }
                        bundle.putInt("loginrequire", 2);
                        bundle.putString("RedirectParam", array.toString());
                    } else if (extra instanceof LinkedTreeMap) {
                        LinkedTreeMap extraItem = (LinkedTreeMap) extra;
                        // An empty map adds no redirect data. Otherwise loginrequire is taken from
                        // the map and defaults to 0.
                        if (extraItem != null && extraItem.size() > 0) {
                            JSONObject jsonObject2 = new JSONObject(extraItem);
                            bundle.putInt("loginrequire", jsonObject2.optInt("loginrequire", 0));
                            jsonObject2.put("content", content);
                            bundle.putString("RedirectParam", jsonObject2.toString());
                        }
                    }
                } catch (JSONException e) {
                    // On a parse error the page still opens with whatever the bundle holds so far.
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
            StockNavigator.openScreen(AppContext.getInstance().getCurrentActivity(), bundle, 5028);
        }
    }
}
