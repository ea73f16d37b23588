// Stand-in for the speech SDK's usage statistics collector (the SDK cannot be had): counts the
// events reported in this process.
package com.iflytek.sunflower;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FlowerCollector {
    private static final Map<String, Integer> EVENTS = new HashMap<String, Integer>();

    public static synchronized void onEvent(Context context, String eventId) {
        Integer count = EVENTS.get(eventId);
        EVENTS.put(eventId, count == null ? 1 : count + 1);
    }
}
