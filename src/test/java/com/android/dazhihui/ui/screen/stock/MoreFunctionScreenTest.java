package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.WebServer;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The more-functions screen reads the function list from the server into its two grids
 * (行情资讯, 交易功能); a function with a link opens it in the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreFunctionScreenTest {
    @Test
    public void gridsFillAndAFunctionOpensItsLink() throws Exception {
        WebServer web = WebServer.start(0);
        AppConfig.setFunctionalAppListUrl(web.url("/function/list.json"));
        try {
            MoreFunctionScreen screen = Robolectric.buildActivity(MoreFunctionScreen.class).setup().get();
            ViewGroup groups = (ViewGroup) screen.findViewById(R.id.more_function_LinearLayout);
            GridView trade = (GridView) groups.getChildAt(1).findViewById(R.id.home_function_item_grid);
            // Polls up to 200 times at 50 ms each, about ten seconds. Each pass idles the main
            // looper so the fetched list can be applied, and the loop stops as soon as the trade
            // grid has rows.
            for (int i = 0; i < 200 && trade.getAdapter().getCount() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            GridView quotes = (GridView) groups.getChildAt(0).findViewById(R.id.home_function_item_grid);
            assertEquals("行情资讯", ((TextView) groups.getChildAt(0).findViewById(R.id.more_function_title)).getText().toString());
            assertEquals(1, quotes.getAdapter().getCount());
            assertEquals(3, trade.getAdapter().getCount());

            // Builds a fresh row view from the adapter. Its own click starts the browser, without
            // the view being attached to the grid.
            android.view.View item = trade.getAdapter().getView(0, null, trade);
            assertEquals("找回账号", ((TextView) item.findViewById(R.id.tvFunction)).getText().toString());
            item.performClick();
            Intent opened = shadowOf(screen).getNextStartedActivity();
            assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("http://127.0.0.1/findaccount.html", opened.getStringExtra("nexturl"));
        } finally {
            AppConfig.setFunctionalAppListUrl(null);
            web.stop();
        }
    }
}
