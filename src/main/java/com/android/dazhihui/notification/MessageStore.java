package com.android.dazhihui.notification;

import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.database.AppDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The message centre's store of pushed messages: writes each received message to the message
 * database under the phone of the account logged in, keeps the stored messages of each kind for the
 * current phone, and tells the message screens ({@link AppContext}'s listeners) when they change.
 */
public final class MessageStore {
    private static MessageStore instance;

    private final AppDatabase database = AppDatabase.getInstance();
    private List<AppContext.WarnMessage> warnMessages = new ArrayList<AppContext.WarnMessage>();
    private List<AppContext.SelfStockMessage> selfStockMessages = new ArrayList<AppContext.SelfStockMessage>();
    private List<AppContext.PublicMessage> publicMessages = new ArrayList<AppContext.PublicMessage>();
    private List<AppContext.SelfStockMessage> specialMessages = new ArrayList<AppContext.SelfStockMessage>();
    private List<AppContext.SelfStockMessage> newsMessages = new ArrayList<AppContext.SelfStockMessage>();
    private List<AppContext.MessageItem> systemNews = new ArrayList<AppContext.MessageItem>();

    private MessageStore() {
    }

    public static synchronized MessageStore getInstance() {
        if (instance == null) {
            instance = new MessageStore();
        }
        return instance;
    }

    /** The phone of the account logged in ("" when none). */
    private static String currentPhone() {
        return AccountCache.phones != null && AccountCache.phones.length > 0 && AccountCache.phones[0] != null
                ? AccountCache.phones[0] : "";
    }

    private static String phoneOf(String phone) {
        return phone == null || phone.length() == 0 ? currentPhone() : phone;
    }

    private void changed(int type, boolean notify) {
        if (notify) {
            AppContext.getInstance().notifyDataChanged((byte) type);
        }
    }

    /** A message of the message list (push_all_table). */
    public void insertMessage(AppContext.MessageItem item, boolean notify) {
        item.phone = phoneOf(item.phone);
        database.insertAllMessage(item);
        database.releaseResources();
        changed(item.messageType, notify);
    }

    /** A price warning (type 0). */
    public void insertWarnMessage(AppContext.WarnMessage message, boolean notify) {
        message.phone = phoneOf(message.phone);
        database.insertWarnData(message);
        database.releaseResources();
        loadType0();
        changed(0, notify);
    }

    /** A self-selected stock message (type 1, stored as template type 0). */
    public void insertSelfStockMessage(AppContext.SelfStockMessage message, boolean notify) {
        insertTemplate(message);
        loadType1();
        changed(1, notify);
        if (notify) {
            PushNotifier.getInstance().addSelfStockMessageNotification(message);
        }
    }

    /** A notice of a public account (type 2). */
    public void insertPublicMessage(AppContext.PublicMessage message, boolean notify) {
        message.phone = phoneOf(message.phone);
        database.updatePublicData(message);
        database.releaseResources();
        loadType2();
        changed(2, notify);
        if (notify) {
            PushNotifier.getInstance().addPublicMessageNotification(message);
        }
    }

    /** A stock pool message (type 3). */
    public void insertSpecialMessage(AppContext.SelfStockMessage message, boolean notify) {
        insertTemplate(message);
        loadType3();
        changed(3, notify);
    }

    /** A strategy (sell warning) news message (type 6). */
    public void insertNewsMessage(AppContext.SelfStockMessage message, boolean notify) {
        insertTemplate(message);
        loadType6();
        changed(6, notify);
    }

    /** A new stock message (type 10): always shown at once. */
    public void insertNewStockMessage(AppContext.SelfStockMessage message) {
        insertTemplate(message);
        changed(10, true);
    }

    /** A stored template message got a new time. */
    public void updateMessage(AppContext.SelfStockMessage message) {
        database.updateTemplateTime(message);
        database.releaseResources();
    }

    private void insertTemplate(AppContext.SelfStockMessage message) {
        message.phone = phoneOf(message.phone);
        database.insertTemplate(message);
        database.releaseResources();
    }

    public void loadType0() {
        warnMessages = database.queryWarnData(currentPhone());
        database.releaseResources();
    }

    public void loadType1() {
        selfStockMessages = database.queryTemplate(0, currentPhone());
        database.releaseResources();
    }

    public void loadType2() {
        publicMessages = database.queryPublicData();
        database.releaseResources();
    }

    public void loadType3() {
        specialMessages = database.queryTemplate(3, currentPhone());
        database.releaseResources();
    }

    public void loadType6() {
        newsMessages = database.queryTemplate(6, currentPhone());
        database.releaseResources();
    }

    public void loadSystemNews() {
        systemNews = database.queryMessageData(14);
        database.releaseResources();
    }

    /** Reloads every kind and tells the message screens that the messages are ready. */
    public void refreshMessages() {
        loadType0();
        loadType1();
        loadType2();
        loadType3();
        loadType6();
        loadSystemNews();
        AppContext.getInstance().notifyDataReady();
    }

    public int getSelfStockMessageCount() {
        return selfStockMessages.size();
    }
}
