package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.DispatchManager;
import com.android.dazhihui.R;
import com.android.dazhihui.stub.WebServer;
import com.android.dazhihui.ui.delegate.domain.DispatchBean;
import com.android.dazhihui.ui.screen.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The bulletin list screen (MoreNewsListScreen, screenType 1) reads the notice list address the
 * dispatch server gave, lists the notices with their times, and a notice with a link opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class BulletinListTest {
    @Test
    public void noticesAreListedAndOpen() throws Exception {
        WebServer server = WebServer.start(0);
        try {
            DispatchBean.Notice notice = new DispatchBean().new Notice();
            notice.setNoticelisturl(server.url("/news/notice.json"));
            DispatchManager.getInstance().notice = notice;
            Intent intent = new Intent().putExtra("screenType", 1).putExtra("name", "公告");
            MoreNewsListScreen screen = Robolectric.buildActivity(MoreNewsListScreen.class, intent).setup().get();
            ListView list = (ListView) screen.findViewById(R.id.listView);
            for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(2, list.getAdapter().getCount());
            android.view.View row = list.getAdapter().getView(0, null, list);
            assertEquals("系统维护公告", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
            assertEquals("2026-12-14 08:00", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());

            list.performItemClick(null, 0, 0);
            Intent opened = shadowOf(screen).getNextStartedActivity();
            assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("http://127.0.0.1/news/n1.html", opened.getStringExtra("nexturl"));
        } finally {
            server.stop();
        }
    }
}
