/*
 * Checks what storing a live public message does. Inserting it with the second argument true posts
 * a system notification whose text is the message. For type 11 the notification's intent opens
 * NotificationActivity, from which the trade login starts, and a login there is expected to lead
 * to NewStockTwoMainActivity. Posted notifications are read back through the shadow
 * NotificationManager.
 */
package com.android.dazhihui.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A public notice that arrives live is stored and shown as a system notification; a new-stock notice's leads to 新股申购. */
@RunWith(RobolectricTestRunner.class)
public class PushNotifierTest {
    @Test
    public void livePublicNoticeIsNotified() {
        AppContext.PublicMessage notice = new AppContext.PublicMessage();
        notice.messageId = 7;
        notice.type = 0;
        notice.name = "公告";
        notice.code = "";
        notice.param = "";
        notice.message = "系统将于今晚升级";
        notice.pushTime = System.currentTimeMillis();
        // The true flag marks the message as arriving live; this is what posts the notification
        // checked below.
        MessageStore.getInstance().insertPublicMessage(notice, true);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Exactly one, since Robolectric gives each test a fresh application and nothing else in
        // this test posts a notification.
        assertEquals(1, shown.size());
        assertEquals("系统将于今晚升级", shadowOf(shown.get(0)).getContentText().toString());
    }

    /** A tap on a new-stock notice (type 11) opens the 普通交易 login, and after it 新股申购 (80008). */
    @Test
    public void newStockNoticeLogsInToNewStockSubscription() throws Exception {
        // The login after the tap needs a trade server; the finally block stops it even when the
        // login fails.
        com.android.dazhihui.stub.TradeServer trade = com.android.dazhihui.TradeTestSupport.startTradeServer();
        try {
            AppContext.PublicMessage notice = new AppContext.PublicMessage();
            notice.messageId = 8;
            notice.type = 11;
            notice.code = "";
            notice.param = "";
            notice.message = "今日有新股可申购";
            MessageStore.getInstance().insertPublicMessage(notice, true);
            NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The only notification posted in this test.
            Notification shown = shadowOf(manager).getAllNotifications().get(0);
            // The saved intent is the one wrapped in the notification's PendingIntent, so building
            // the activity from it acts like a tap on the notification.
            android.app.Activity tapped = org.robolectric.Robolectric.buildActivity(com.android.dazhihui.ui.screen.NotificationActivity.class,
                    shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
            // The TradeLogin started from the tapped screen is logged in through the helper, with
            // NewStockTwoMainActivity given as the screen expected to follow.
            com.android.dazhihui.TradeTestSupport.loginOnTo(com.android.dazhihui.TradeTestSupport.started(tapped,
                    com.android.dazhihui.ui.delegate.screen.TradeLogin.class), com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockTwoMainActivity.class);
        } finally {
            com.android.dazhihui.TradeTestSupport.stopTradeServer(trade);
        }
    }
}
