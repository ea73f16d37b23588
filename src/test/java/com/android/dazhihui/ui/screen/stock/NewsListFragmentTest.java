package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.android.dazhihui.stub.WebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A news channel page reads its list from the channel's url and shows the titles. */
@RunWith(RobolectricTestRunner.class)
public class NewsListFragmentTest {
    @Test
    public void channelPageShowsTheTitlesItReads() throws Exception {
        WebServer server = WebServer.start(0);
        try {
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            NewsListFragment page = NewsListFragment.newInstance(0, server.url("/news/list.json"), "要闻", true, true);
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
            ListView list = (ListView) page.rootView;
            for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(2, list.getAdapter().getCount());
            assertEquals("新股申购提示", list.getAdapter().getItem(1));
        } finally {
            server.stop();
        }
    }
}
