package com.android.dazhihui.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.dazhihui.ui.screen.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The update prompt as the updater shows it over the screen in front: 立即升级 reaches the update
 * listener (the download starts there), closing reaches the listener the caller waits on.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    public static class Host extends BaseActivity {
    }

    private final int[] updates = new int[1];
    private final int[] dismissed = new int[1];

    /** Shows the prompt as ApkUpdater.showUpdateDialog does for a package not yet downloaded. */
    private UpdateDialog showPrompt() {
        Robolectric.buildActivity(Host.class).setup().get();
        UpdateDialog dialog = new UpdateDialog();
        dialog.setVersion("V9.1", false);
        dialog.apkPath = "/tmp/none.apk";
        dialog.updateContent = "修复已知问题";
        dialog.dismissListener = () -> dismissed[0]++;
        dialog.updateListener = () -> updates[0]++;
        dialog.showDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("dialog not shown", dialog.getDialog());
        return dialog;
    }

    @Test
    public void confirmAndCloseReachTheirListeners() {
        UpdateDialog dialog = showPrompt();
        assertEquals("立即升级", dialog.updateButton.getText().toString());
        dialog.updateButton.performClick();
        assertEquals(1, updates[0]);
        assertEquals(0, dismissed[0]);

        dialog.getDialog().findViewById(com.android.dazhihui.R.id.btnCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, updates[0]);
        assertEquals(1, dismissed[0]);
    }

    @Test
    public void backKeyReachesTheCloseListenerOnce() {
        UpdateDialog dialog = showPrompt();
        dialog.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, updates[0]);
        assertEquals(1, dismissed[0]);
    }
}
