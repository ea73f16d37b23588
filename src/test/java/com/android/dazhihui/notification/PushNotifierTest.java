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

/** A public notice that arrives live is stored and shown as a system notification. */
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
        MessageStore.getInstance().insertPublicMessage(notice, true);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("系统将于今晚升级", shadowOf(shown.get(0)).getContentText().toString());
    }
}
