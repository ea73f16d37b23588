/*
 * Turns pushed public and self-stock messages into system notifications and, when an activity is
 * on top, into in-app dialogs. getInstance makes one shared object on first use, and init fills in
 * the context, manager, app name, icon and the "dzh" channel that every builder here posts to.
 * addPublicMessageNotification branches on message.type (0, 1, 2 or 15, 3, 11). Each branch builds
 * a NotificationActivity intent tagged with its own notificationId, then a dialog whose positive
 * button navigates, in most branches after marking the message read; any other type does nothing.
 * addSelfStockMessageNotification keeps a single notification under a fixed id and skips the
 * dialog in message-list mode, and areNotificationsEnabled asks AppOps whether posting is allowed.
 */
package com.android.dazhihui.notification;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.MainTabs;
import com.android.dazhihui.ui.screen.NotificationActivity;
import com.android.dazhihui.ui.screen.dialog.DialogOption;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.MessageListScreen;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.StockNavigator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class PushNotifier {
    /**
     * Shared instance, created lazily by getInstance.
     */
    private static PushNotifier instance;
    public Context context;
    public NotificationManager notificationManager;
    AppContext pushManager = AppContext.getInstance();
    Notification pendingNotification;
    /**
     * Used as the notification title, as the prefix of every ticker and as the channel's visible
     * name.
     */
    public String appName;
    /**
     * Resolved once in init and set on every notification built here.
     */
    public int smallIcon;
    /**
     * Holds the last notification built by addSelfStockMessageNotification, the one posted under
     * id 5.
     */
    public Notification selfStockNotification;
    public Notification mainNotification;
    public Notification publicNotification;
    public Notification alertNotification;
    public Notification pushNotification;
    /**
     * Gates only the in-app dialogs; the system notifications are posted whatever its value.
     */
    boolean pushEnabled = true;

    private PushNotifier() {
    }

    /**
     * The first call creates the object and runs init with the application context before
     * returning it; later calls return that same object.
     */
    public static PushNotifier getInstance() {
        if (instance == null) {
            instance = new PushNotifier();
            instance.init(com.android.dazhihui.DzhApplication.getAppContext());
        }
        return instance;
    }

    /** Takes the app's notification service, name and icon, and makes the channel "dzh" the notices go to. */
    private void init(Context appContext) {
        context = appContext;
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        appName = appContext.getString(R.string.app_name);
        // A value of 0 means the application declares no icon, so the platform chat icon stands
        // in, because a notification needs a small icon to be posted.
        smallIcon = appContext.getApplicationInfo().icon != 0 ? appContext.getApplicationInfo().icon
                : android.R.drawable.stat_notify_chat;
        // Notification channels exist only from API 26. On older versions NotificationCompat
        // ignores the "dzh" id passed to the builders.
        if (Build.VERSION.SDK_INT >= 26 && notificationManager != null) {
            notificationManager.createNotificationChannel(new android.app.NotificationChannel("dzh", appName,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    //  公告
    public final void addPublicMessageNotification(final AppContext.PublicMessage message) {
        "addPublicMessageNotification: ".concat(String.valueOf(message.toString()));
        Functions.debugLog();
        // When the common-message switch in AppConfig2 is off, only type 11 gets through. For
        // example, a type 0 notice with pushCommonMsg false returns here, while a type 11 notice
        // goes on.
        if (!AppConfig2.getInstance()
                .pushCommonMsg && message.type != 11) {
            Functions.debugLog();
            return;
        }
        int sdkVersion = Build.VERSION.SDK_INT;

        // Each branch posts the system notification first and then offers the dialog. A type
        // outside 0, 1, 2, 15, 3 and 11 matches no branch and posts nothing.
        if (message.type == 0) {
            //公告
            String ticker = appName;
            Bundle bundle = new Bundle();
            Intent intent = new Intent(context, NotificationActivity.class);
            // notificationId is the per-type tag this method hands NotificationActivity: 2 here,
            // then 4, 12, 13 and 22 for types 1, 2 or 15, 3 and 11.
            bundle.putInt("notificationId", 2);
            bundle.putInt("BUNDLE_PUSH_ID", message.messageId);
            intent.putExtra("type", (byte) 2);
            intent.putExtras(bundle);
            // The context is the application context, not an activity, so the launched activity
            // needs a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The time-based request code gives each type 0 notice its own PendingIntent, so each
            // keeps its own extras, including BUNDLE_PUSH_ID.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The notification is built only when SDK_INT is at least 11; the dialog below is
            // offered either way.
            if (sdkVersion >= 11) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "dzh");
                builder.setContentIntent(pendingIntent);
                NotificationCompat.Builder detailBuilder = builder.setSmallIcon(smallIcon)
                        .setTicker(appName + ":" + message.message)
                        .setWhen(message.pushTime);
                // Tapping removes the notification.
                detailBuilder.setAutoCancel(true);
                Notification n = detailBuilder.setContentTitle(ticker)
                        .setContentText(message.message)
                        .build();
                n.defaults = Notification.DEFAULT_VIBRATE;
                // Off/on durations in milliseconds: start at once, buzz 100, pause 200, buzz 300.
                n.vibrate = new long[]{0, 100, 200, 300};
                // The id is the current time cast to int (its low 32 bits, possibly negative), so
                // each notice gets its own slot. Two notices posted in the same millisecond would
                // share an id, and the later one would replace the earlier.
                notificationManager.notify((int) System.currentTimeMillis(), n);
            }
            final BaseActivity topActivity = AppContext.getInstance()
                    .getTopActivity();
            // The dialog needs an activity in front and pushEnabled set. With no activity on top,
            // only the system notification remains.
            if (topActivity != null && this.pushEnabled) {
                DialogOption op = new DialogOption("公告消息", message.message);
                // Marks the message read, then opens MessageListScreen with type byte 2 from the
                // top activity.
                op.positiveListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppDatabase.getInstance()
                                .updateAllMessageRead(message.messageId);
                        Intent intent = new Intent();
                        intent.putExtra("type", (byte) 2);
                        intent.setClass(topActivity, MessageListScreen.class);
                        topActivity.startActivity(intent);
                    }
                };
                topActivity.showPushDialog(op);
            }
        } else if (message.type == 1) {
            //打开链接
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "dzh");
            String ticker = this.appName;
            Intent intent = new Intent(this.context, NotificationActivity.class);
            intent.putExtra("notificationId", 4);
            intent.putExtra("url", message.param);
            intent.putExtra("BUNDLE_PUSH_ID", message.messageId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setContentIntent(PendingIntent.getActivity(this.context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            NotificationCompat.Builder detailBuilder = builder.setSmallIcon(smallIcon)
                    .setTicker(appName + ":" + message.message)
                    .setWhen(message.pushTime);
            detailBuilder.setAutoCancel(true);
            Notification notification = detailBuilder.setContentTitle(ticker)
                    .setContentText(message.message)
                    .build();
            notification.defaults = Notification.DEFAULT_VIBRATE;
            notification.vibrate = new long[]{0, 100, 200, 300};
            // The assignment replaces every flag the builder set, leaving auto-cancel alone.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            this.notificationManager.notify((int) System.currentTimeMillis(), notification);

            final BaseActivity topActivity = AppContext.getInstance()
                    .getTopActivity();
            if (topActivity != null && this.pushEnabled) {
                DialogOption op = new DialogOption("公告消息", message.message);
                // The link is copied into a final local so the anonymous listener can capture it.
                final String url = message.param;
                op.positiveListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppDatabase.getInstance()
                                .updateAllMessageRead(message.messageId);
                        Intent intent = new Intent(topActivity, BrowserActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("nexturl", url);
                        bundle.putBoolean("isToMain", false);
                        bundle.putString("names", topActivity.getResources()
                                .getString(R.string.com_name));
                        intent.putExtras(bundle);
                        // Navigation goes through StockNavigator.openUrl with the captured link,
                        // the top activity and an empty third argument.
                        StockNavigator.openUrl(url, topActivity, "");
                    }
                };
                topActivity.showPushDialog(op);
            }
        } else if (message.type == 2 || message.type == 15) {
            //跳转消息中心或首页
            String ticker = this.appName;
            // Types 2 and 15 share notificationId 12 and differ only in where the dialog's button
            // leads.
            Intent intent = new Intent(this.context, NotificationActivity.class);
            intent.putExtra("notificationId", 12);
            intent.putExtra("url", message.param);
            intent.putExtra("BUNDLE_PUSH_ID", message.messageId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(this.context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (sdkVersion >= 11) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, "dzh");
                builder.setContentIntent(pendingIntent);
                NotificationCompat.Builder detailBuilder = builder.setSmallIcon(smallIcon)
                        .setTicker(appName + ":" + message.message)
                        .setWhen(message.pushTime);
                detailBuilder.setAutoCancel(true);
                Notification notification = detailBuilder.setContentTitle(ticker)
                        .setContentText(message.message)
                        .build();
                notification.defaults = Notification.DEFAULT_VIBRATE;
                notification.vibrate = new long[]{0, 100, 200, 300};
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                this.notificationManager.notify((int) System.currentTimeMillis(), notification);
            }

            final BaseActivity topActivity = AppContext.getInstance()
                    .getTopActivity();
            if (topActivity != null && this.pushEnabled) {
                DialogOption op = new DialogOption("公告消息", message.message);
                op.positiveListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppDatabase.getInstance()
                                .updateAllMessageRead(message.messageId);
                        // Type 15 opens the message list filtered by type byte 15 and returns
                        // early.
                        if (message.type == 15) {
                            Intent intent = new Intent();
                            intent.putExtra("type", (byte) 15);
                            intent.setClass(topActivity, MessageListScreen.class);
                            topActivity.startActivity(intent);
                            return;
                        }
                        // Type 2 opens MainScreen on the tab MainTabs.pushTabId, with fragment
                        // index 0.
                        Intent intent = new Intent(topActivity, MainScreen.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("TAB_ID", MainTabs.pushTabId);
                        bundle.putInt("fragment_index", 0);
                        intent.putExtras(bundle);
                        topActivity.startActivity(intent);
                    }
                };
                topActivity.showPushDialog(op);
            }
        } else if (message.type == 3) {
            //网页地址推送
            String ticker = this.appName;
            Intent intent = new Intent(this.context, NotificationActivity.class);
            // Web-address pushes are tagged 13 and carry their address under "url".
            intent.putExtra("notificationId", 13);
            intent.putExtra("url", message.param);
            intent.putExtra("BUNDLE_PUSH_ID", message.messageId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(this.context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (sdkVersion >= 11) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, "dzh");
                builder.setContentIntent(pendingIntent);
                NotificationCompat.Builder detailBuilder = builder.setSmallIcon(smallIcon)
                        .setTicker(appName + ":" + message.message)
                        .setWhen(message.pushTime);
                detailBuilder.setAutoCancel(true);
                Notification notification = detailBuilder.setContentTitle(ticker)
                        .setContentText(message.message)
                        .build();
                notification.defaults = Notification.DEFAULT_VIBRATE;
                notification.vibrate = new long[]{0, 100, 200, 300};
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                // This is the only branch that catches failures from notify. The exception is
                // printed and the dialog is still offered.
                try {
                    this.notificationManager.notify((int) System.currentTimeMillis(), notification);
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
            final BaseActivity topActivity = AppContext.getInstance()
                    .getTopActivity();
            if (topActivity != null && this.pushEnabled) {
                DialogOption op = new DialogOption("公告消息", message.message);
                final String url = message.param;
                op.positiveListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppDatabase.getInstance()
                                .updateAllMessageRead(message.messageId);
                        Intent intent = new Intent(topActivity, BrowserActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("nexturl", url);
                        bundle.putBoolean("isToMain", false);
                        bundle.putString("names", topActivity.getResources()
                                .getString(R.string.com_name));
                        intent.putExtras(bundle);
                        // The jump flag is set to (true, 19) just for the openUrl call and reset
                        // to (false, -100) right after.
                        StockNavigator.setJumpFlag(true, 19);
                        StockNavigator.openUrl(url, topActivity, "");
                        StockNavigator.setJumpFlag(false, -100);
                    }
                };
                topActivity.showPushDialog(op);
            }
        } else if (message.type == 11) {
            //新股申购
            String ticker = appName;
            Bundle bundle = new Bundle();
            Intent intent = new Intent(context, NotificationActivity.class);
            // New-share subscription notices are tagged 22. Unlike the other branches, they also
            // pass the app name and the message text as extras.
            bundle.putInt("notificationId", 22);
            bundle.putInt("BUNDLE_PUSH_ID", message.messageId);
            bundle.putString("names", appName);
            bundle.putString("message", message.message);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The time-based request code keeps this PendingIntent apart from other notices that
            // also use NotificationActivity, so each keeps its own extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (sdkVersion >= 11) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "dzh");
                builder.setContentIntent(pendingIntent);
                NotificationCompat.Builder detailBuilder = builder.setSmallIcon(smallIcon)
                        .setTicker(appName + ":" + message.message)
                        .setWhen(message.pushTime);
                detailBuilder.setAutoCancel(true);
                Notification n = detailBuilder.setContentTitle(ticker)
                        .setContentText(message.message)
                        .build();
                n.defaults = Notification.DEFAULT_VIBRATE;
                n.vibrate = new long[]{0, 100, 200, 300};
                notificationManager.notify((int) System.currentTimeMillis(), n);
            }
            final BaseActivity topActivity = AppContext.getInstance()
                    .getTopActivity();
            if (topActivity != null && this.pushEnabled) {
                // The positive button calls TradeSession.openTrade with the fixed arguments 1,
                // null and 49. Unlike the other dialogs here, it does not call
                // updateAllMessageRead.
                DialogOption op = new DialogOption("新股申购提示", message.message);
                op.positiveListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TradeSession.openTrade(topActivity, 1, null, 49);
                    }
                };
                topActivity.showPushDialog(op);
            }
        }
    }

    /**
     * Posts the self-stock alert under one fixed id, so each new alert replaces the previous one.
     * Outside message-list mode, it then offers a dialog that either opens the stock or opens the
     * message list.
     */
    public final void addSelfStockMessageNotification(final AppContext.SelfStockMessage message) {
        "addSelfStockMessageNotification: ".concat(String.valueOf(message.toString()));
        Functions.debugLog();
        Notification n;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "dzh");
        final String title = message.message;
        String ticker = appName;
        // With more than one stored self-stock message, the title gets the count in full-width
        // brackets. For example, a count of 3 yields appName followed by "（3条新自选股信息）"; a count of
        // 0 or 1 leaves just appName.
        if (MessageStore.getInstance().getSelfStockMessageCount() > 1) {
            ticker = appName + "（" + MessageStore.getInstance().getSelfStockMessageCount() + "条新自选股信息）";
        }
        Intent intent = new Intent(this.context, MessageListScreen.class);
        if (AppConfig.isMessageListMode()) {
            intent.setClass(this.context, MessageListScreen.class);
        }
        intent.putExtra("BUNDLE_PUSH_ID", message.messageId);
        // Type byte 0 selects the self-stock list in MessageListScreen, the same value the
        // dialog's list button passes.
        intent.putExtra("type", (byte) 0);
        // A fixed request code of 22 with FLAG_CANCEL_CURRENT discards any earlier self-stock
        // PendingIntent. Tapping the notification therefore carries the latest message's push id.
        builder.setContentIntent(PendingIntent.getActivity(this.context, 22, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        NotificationCompat.Builder detailBuilder = builder.setSmallIcon(smallIcon)
                .setTicker(appName + ":" + title)
                .setWhen(message.time);
        detailBuilder.setAutoCancel(true);
        n = detailBuilder.setContentTitle(ticker)
                .setContentText(message.message)
                .build();
        this.selfStockNotification = n;
        // Id 5 is constant, so this notification replaces the one from the previous self-stock
        // message rather than stacking.
        notificationManager.notify(5, selfStockNotification);
        //使用消息列表界面时不弹出对话框
        if (AppConfig.isMessageListMode()) {
            return;
        }
        final BaseActivity topActivity = AppContext.getInstance()
                .getTopActivity();
        if (topActivity != null && pushEnabled) {
            DialogOption op = new DialogOption("自选股消息", message.message);
            // Type 10 messages open the stock named by message.code, with an empty name and isWarn
            // set. Every other type opens the self-stock message list.
            if (message.type == 10) {
                op.positiveListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppDatabase.getInstance()
                                .updateAllMessageRead(message.messageId);
                        Bundle bundle = new Bundle();
                        bundle.putString("code", message.code);
                        bundle.putString("name", "");
                        bundle.putBoolean("isWarn", true);
                        // The stock is identified by code alone: the name is empty, and -1 and
                        // false are passed as the other constructor arguments.
                        StockVo vo = new StockVo("", message.code, -1, false);
                        // If the in-memory self-selected list is empty, it is loaded from local
                        // storage before the stock screen opens.
                        if (SelfSelectedStockManager.getInstance()
                                .getSelfStockVec()
                                .size() <= 0) {
                            SelfSelectedStockManager.getInstance()
                                    .loadDataFromLocal();
                        }
                        StockNavigator.openStock(topActivity, vo, bundle);
                    }
                };
            } else {
                op.positiveListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppDatabase.getInstance()
                                .updateAllMessageRead(message.messageId);
                        Intent intent = new Intent(topActivity, MessageListScreen.class);
                        intent.putExtra("type", (byte) 0);
                        topActivity.startActivity(intent);
                    }
                };
            }
            topActivity.showPushDialog(op);
        }
    }

    /**
     * Returns false only when AppOps reports a mode other than MODE_ALLOWED for posting
     * notifications. A missing AppOps service or any failure along the way yields true.
     */
    public static boolean areNotificationsEnabled(Context context) {
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOps == null) {
                return true;
            }
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext()
                    .getPackageName();
            int uid = appInfo.uid;
            // The int-based checkOpNoThrow overload and the OP_POST_NOTIFICATION constant are
            // outside the public SDK, so both are reached by reflection.
            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            // The field is static, so the object passed to get is ignored and the op code is read
            // directly.
            int value = (int) opPostNotificationValue.get(Integer.class);
            return (int) checkOpNoThrowMethod.invoke(appOps, new Object[]{value, uid, pkg}) == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            // This catch covers every reflection failure, such as a missing method or field on
            // some platform version; the method then falls through to true.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return true;
    }
}
