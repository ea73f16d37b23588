/*
 * Opens the install prompt with the extras of a finished download, taps its 安装 button and checks
 * that the prompt closes. It also checks that the tap started SSPDownloadService with CMD_INSTALL
 * and the package path. That service intent is then run through a real service instance, which
 * must start an ACTION_VIEW activity for the file. The package type is
 * application/vnd.android.package-archive. The path string travels unchanged from the prompt's
 * extras to the service intent and into the file Uri.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.dazhihui.service.SSPDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The prompt the advert app download shows when the package is in: 安装 has the download service
 * install it (the system's package installer is asked to open the file).
 */
@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    @Test
    public void installOfTheDownloadedPackageGoesThroughTheService() {
        // The path only has to match exactly at each later step; it is built under the
        // application's cache directory.
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "app.apk").getAbsolutePath();
        // The extras SSPDownloadService.showDialog puts for a finished download.
        Bundle bundle = new Bundle();
        bundle.putInt("screenId", SSPDownloadService.MESSAGE_TYPE_DOWNLOAD_COMPLETE);
        bundle.putString("title", "行情助手安装包下载");
        bundle.putString("message", "\n行情助手安装包下载完成.\n");
        bundle.putBoolean("install_ssp_app", true);
        bundle.putString("ssp_app_name", "行情助手");
        bundle.putString("ssp_app_path", path);
        bundle.putString("ssp_download_url", "http://127.0.0.1/app.apk");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class).putExtras(bundle);
        DialogActivity prompt = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();

        // The button is found by its label, starting from the content root.
        button(prompt.findViewById(android.R.id.content), "安装").performClick();
        assertTrue(prompt.isFinishing());
        Application app = RuntimeEnvironment.getApplication();
        // The application's shadow records started services, so this gives the intent the prompt's
        // tap sent.
        Intent install = shadowOf(app).getNextStartedService();
        assertNotNull(install);
        assertEquals(SSPDownloadService.class.getName(), install.getComponent().getClassName());
        assertEquals(SSPDownloadService.CMD_INSTALL, install.getStringExtra("cmd"));
        assertEquals(path, install.getStringExtra("ssp_app_path"));

        // The service hands the file to the package installer.
        Robolectric.buildService(SSPDownloadService.class, install).create().startCommand(0, 1);
        // Started after the service's startCommand, this is the installer request the service
        // made.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(path)), view.getData());
        assertEquals("application/vnd.android.package-archive", view.getType());
    }

    /**
     * Depth-first search of the view tree that returns the first Button whose text matches,
     * comparing content so that any CharSequence type matches. It returns null when none matches,
     * and the caller's performClick then fails the test.
     */
    private static Button button(View root, String text) {
        if (root instanceof Button && text.contentEquals(((Button) root).getText())) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
