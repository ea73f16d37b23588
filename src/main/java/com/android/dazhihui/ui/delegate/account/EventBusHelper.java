/*
 * Registers, unregisters and posts through the process-wide default EventBus. The registration
 * check makes repeated register or unregister calls no-ops.
 */
package com.android.dazhihui.ui.delegate.account;

import org.greenrobot.eventbus.EventBus;

/**
 * EventBus 辅助类。
 */
public final class EventBusHelper {

    static {
        // Runs once when the class loads. installDefaultEventBus fails if a default instance
        // already exists, so this class must load before any other EventBus.getDefault() call.
        EventBus.builder().installDefaultEventBus();
    }

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
