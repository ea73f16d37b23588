package com.android.dazhihui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.dazhihui.DispatchManager;
import com.android.dazhihui.stub.WebServer;
import com.android.dazhihui.ui.screen.stock.BulletScreen;
import com.android.dazhihui.ui.widget.UpdateDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The update check (BulletScreen with screenId 2, which nothing in this version opens), with the package's address
 * (from the dispatch) on the web stand-in: the update prompt comes up over it, offering to download the package
 * into the apk cache.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkUpdaterTest {
    private WebServer server;

    @Before
    public void setUp() throws Exception {
        server = WebServer.start(0);
        ApkUpdater.instance = null;
    }

    @After
    public void tearDown() {
        server.stop();
        ApkUpdater.instance = null;
    }

    /** Opens the update check with the package's address from the dispatch at path; the update prompt. */
    private UpdateDialog checkUpdate(String path) {
        DispatchManager.getInstance().downloadUrl = server.url(path);
        Robolectric.buildActivity(BulletScreen.class,
                new Intent(RuntimeEnvironment.getApplication(), BulletScreen.class).putExtra("screenId", 2)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return ApkUpdater.getInstance().updateDialog;
    }

    /** A later check, after the dispatch names a newer package, offers that one, not the package of the first check. */
    @Test
    public void laterCheckOffersTheNewPackage() {
        checkUpdate("/update/app.apk");
        UpdateDialog dialog = checkUpdate("/update/app-2.apk");
        assertTrue(dialog.apkPath, dialog.apkPath.endsWith("/app-2.apk"));
        assertEquals(server.url("/update/app-2.apk"), ApkUpdater.getInstance().downloadTask.getUrl());
    }

    @Test
    public void updateCheckShowsPromptThatDownloadsThePackage() throws Exception {
        UpdateDialog dialog = checkUpdate("/update/app.apk");
        assertNotNull("no update prompt", dialog);
        assertNotNull("prompt not shown", dialog.getDialog());
        assertEquals("立即升级", dialog.updateButton.getText().toString());
        assertTrue(dialog.apkPath, dialog.apkPath.endsWith("/app.apk"));
        assertEquals(server.url("/update/app.apk"), ApkUpdater.getInstance().downloadTask.getUrl());

        // 立即升级 downloads it; the package, under 5 MB, is then dropped. The library downloads on its own threads and
        // sends its news to the main looper 10 ms on; they are taken once the package is in, as on a quick machine: the
        // stand-in's package has no size until it is complete, and a progress taken before that tells none.
        dialog.updateButton.performClick();
        java.io.File apk = new java.io.File(dialog.apkPath);
        BaseDownloadTask task = ApkUpdater.getInstance().downloadTask;
        com.android.dazhihui.TradeTestSupport.waitFor(() -> task.getStatus() == FileDownloadStatus.completed);
        long end = System.currentTimeMillis() + 10000;
        while (apk.exists() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(50, task.getSoFarBytes());
        assertFalse(apk.exists());
    }
}
