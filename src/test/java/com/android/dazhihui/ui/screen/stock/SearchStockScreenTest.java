package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.EditText;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.TradeTestSupport;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.stub.WebServer;
import com.android.dazhihui.ui.mall.AdvertManager;
import com.android.dazhihui.ui.widget.adv.AdvertView;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.UpdateDialog;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.util.UpdateManager;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * The home's search field opens the stock search; a stock's code typed there is found at the quote
 * stand-in and opens its chart. The search shows its advert line (position 104 of the web
 * stand-in's list) readably and no speech error when it opens; its voice key reports that
 * recognition is not available here; shsj66 opens the update test, whose 测试 downloads a package.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchStockScreenTest {
    private QuoteServer server;

    @Before
    public void setUp() throws Exception {
        server = QuoteTestSupport.startQuoteServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void typedCodeOpensItsChart() throws Exception {
        SearchStockScreenNewFragment fragment = QuoteTestSupport.homeSearch(QuoteTestSupport.mainScreen());
        SearchStockScreen screen = (SearchStockScreen) fragment.getActivity();
        // The field and the result list take room on the screen.
        assertTrue(fragment.searchEdit.getHeight() > 0);
        assertTrue(fragment.getView().findViewById(R.id.searchstock_listview).getHeight() > 0);
        // The screen's own keys type: the system keyboard stays down when the field has focus.
        assertFalse(fragment.searchEdit.getShowSoftInputOnFocus());
        fragment.searchEdit.setText("600000");

        // The screen closes after opening the chart (the main screen follows, as for any last screen).
        Intent chart = null;
        long end = System.currentTimeMillis() + 8000;
        while (chart == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            for (Intent next = shadowOf(screen).getNextStartedActivity(); next != null && chart == null;
                    next = shadowOf(screen).getNextStartedActivity()) {
                if (StockNavigator.STOCK_CHART_SCREEN.equals(next.getComponent().getClassName())) {
                    chart = next;
                }
            }
        }
        assertNotNull(chart);
        assertTrue(screen.isFinishing());
        Intent next = chart;
        StockVo stock = next.getExtras().getParcelable("stock_vo");
        assertEquals("SH600000", stock.getCode());
    }

    /** After 添加 on a result (600 浦发银行), clearing the field shows the recent stocks again (平安银行, viewed before). */
    @Test
    public void clearAfterAddShowsTheRecentStocks() throws Exception {
        com.android.dazhihui.ui.model.stock.SelfStock viewed = new com.android.dazhihui.ui.model.stock.SelfStock("平安银行", "SZ000001", 1);
        viewed.setSelfType(com.android.dazhihui.ui.model.stock.SelfSelectedStockManager.SELF_TYPE_BROWSE);
        com.android.dazhihui.database.SelfStockDb.getInstance().addStock(viewed);
        com.android.dazhihui.ui.model.stock.SelfSelectedStockManager.getInstance().loadDataFromLocal();
        try {
            SearchStockScreenNewFragment fragment = QuoteTestSupport.homeSearch(QuoteTestSupport.mainScreen());
            android.widget.ListView rows = (android.widget.ListView) fragment.getView().findViewById(R.id.searchstock_listview);
            fragment.searchEdit.setText("600");
            QuoteTestSupport.waitFor(() -> QuoteTestSupport.texts(rows).contains("浦发银行"));
            rows.getChildAt(0).findViewById(R.id.searchListAddIcon).performClick();
            fragment.getView().findViewById(R.id.searchstock_cancel).performClick();
            QuoteTestSupport.waitFor(() -> QuoteTestSupport.texts(rows).contains("平安银行"));
        } finally {
            com.android.dazhihui.ui.model.stock.SelfSelectedStockManager.getInstance().removeSelfStock("SH600000");
            com.android.dazhihui.ui.model.stock.SelfSelectedStockManager.getInstance().removeBrowseStock("SZ000001");
        }
    }

    @Test
    public void advertReadsAndOnlyTheVoiceKeyReportsNoRecognition() throws Exception {
        WebServer web = WebServer.start(0);
        String address = AdvertManager.advertUrl;
        AdvertManager.advertUrl = web.url("/advert/list.json");
        AdvertManager.getInstance().advertVo = null;
        AppDatabase.setPrivacyAgreed(true);
        try {
            SearchStockScreenNewFragment fragment = QuoteTestSupport.homeSearch(QuoteTestSupport.mainScreen());
            AdvertView advert = (AdvertView) fragment.getView().findViewById(R.id.myAdvView);
            TradeTestSupport.waitFor(() -> advert.getVisibility() == View.VISIBLE);
            TextView line = (TextView) advert.getChildAt(1);
            assertEquals("开户有礼：新客户佣金低至万一", line.getText().toString());
            assertEquals(0xFFFFF7D9, ((ColorDrawable) advert.getBackground()).getColor());
            assertNotEquals(0xFFFFF7D9, line.getCurrentTextColor());
            assertNull(ShadowToast.getLatestToast());

            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            fragment.getView().findViewById(R.id.keyboard_speech).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("语音识别不可用（错误码：21001）", ShadowToast.getTextOfLatestToast());
        } finally {
            AdvertManager.getInstance().advertVo = null;
            AdvertManager.advertUrl = address;
            web.stop();
        }
    }

    @Test
    public void shsj66OpensTheUpdateTestWhoseDialogDownloadsThePackage() throws Exception {
        WebServer web = WebServer.start(0);
        try {
            UpdateDialog dialog = updateTestDialog(web.url("/update/app.apk"));
            assertEquals("立即升级", dialog.updateButton.getText().toString());

            dialog.updateButton.performClick();
            BaseDownloadTask task = UpdateManager.getInstance().downloader;
            File apk = new File(dialog.apkPath);
            // the library's news (to the main looper 10 ms on) are taken once the package, whose size the stand-in
            // gives only as it is complete, is in (as ApkUpdaterTest does)
            TradeTestSupport.waitFor(() -> task.getStatus() == FileDownloadStatus.completed);
            long end = System.currentTimeMillis() + 10000;
            while (apk.exists() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            assertEquals(50, task.getSoFarBytes());
            // Under 5 MB: the package is dropped, not installed.
            assertFalse(apk.exists());
        } finally {
            web.stop();
        }
    }

    @Test
    public void aFailedUpdateDownloadClosesTheDialogAndSaysSo() throws Exception {
        WebServer web = WebServer.start(0);
        try {
            // no package at this address: the stand-in answers 404
            UpdateDialog dialog = updateTestDialog(web.url("/update/missing.apk"));
            dialog.updateButton.performClick();
            BaseDownloadTask task = UpdateManager.getInstance().downloader;
            TradeTestSupport.waitFor(() -> task.getStatus() == FileDownloadStatus.error);
            long end = System.currentTimeMillis() + 10000;
            while (dialog.isAdded() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            assertFalse("the dialog still waits on a failed download", dialog.isAdded());
            assertEquals("下载失败，请重试", ShadowToast.getTextOfLatestToast());
        } finally {
            web.stop();
        }
    }

    /** From the home's search, shsj66 opens the update test; its 测试 with this address brings up the update dialog. */
    private static UpdateDialog updateTestDialog(String url) throws Exception {
        SearchStockScreenNewFragment fragment = QuoteTestSupport.homeSearch(QuoteTestSupport.mainScreen());
        fragment.searchEdit.setText("shsj66");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ScrectScreen3 secret = Robolectric.buildActivity(ScrectScreen3.class,
                TradeTestSupport.started(fragment.getActivity(), ScrectScreen3.class)).setup().get();
        ((EditText) secret.findViewById(R.id.url_et)).setText(url);
        secret.findViewById(R.id.test_btn).performClick();
        // The dialog comes up on the screen that opens for it, not on the one below.
        TestBulletScreen bullet = Robolectric.buildActivity(TestBulletScreen.class,
                TradeTestSupport.started(secret, TestBulletScreen.class)).setup().get();
        bullet.getFragmentManager().executePendingTransactions();
        return (UpdateDialog) bullet.getFragmentManager().findFragmentByTag("");
    }
}
