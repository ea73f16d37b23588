/*
 * Drives the launcher InitScreen under Robolectric and follows the intents it starts. The
 * privacy-agreement flag, set through AppDatabase before each start, picks the path: agreed goes
 * straight to MainScreen on tab 0, while not agreed goes to PrivateAgreementActivity, whose
 * confirm stores agreement and opens FullScreenDialogActivity with the dtqxxy extra. The last test
 * carries that notice through a permission request and a recreation, and checks that the answer
 * still leads through InitScreen to MainScreen.
 */
package com.android.dazhihui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.ui.screen.FullScreenDialogActivity;
import com.android.dazhihui.ui.screen.InitScreen;
import com.android.dazhihui.ui.screen.PrivateAgreementActivity;
import com.android.dazhihui.ui.screen.stock.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensMainScreenOnHomeTab() {
        // Set before InitScreen is created, since the flag decides which screen it starts next.
        AppDatabase.setPrivacyAgreed(true);
        InitScreen init = Robolectric.setupActivity(InitScreen.class);
        Intent next = Shadows.shadowOf(init).getNextStartedActivity();
        assertEquals(MainScreen.class.getName(), next.getComponent().getClassName());

        // setup runs the activity through create, start and resume, so the tab bar exists for the
        // asserts below.
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class, next).setup();
        MainScreen main = controller.get();
        assertNotNull(main.getMainContainer().tabBar);
        assertEquals(0, main.getTabs().getCurrentIndex());
    }

    @Test
    public void firstStartAsksForTheAgreementThenThePermissionNotice() {
        AppDatabase.setPrivacyAgreed(false);
        InitScreen init = Robolectric.setupActivity(InitScreen.class);
        Intent next = Shadows.shadowOf(init).getNextStartedActivity();
        assertEquals(PrivateAgreementActivity.class.getName(), next.getComponent().getClassName());

        PrivateAgreementActivity agreement = Robolectric.buildActivity(PrivateAgreementActivity.class, next).setup().get();
        // The agreement dialog is added through the platform fragment manager; idling the looper
        // and running pending transactions attaches it before its view is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        agreement.getFragmentManager().executePendingTransactions();
        android.app.Fragment dialog = agreement.getFragmentManager().getFragments().get(0);
        dialog.getView().findViewById(R.id.confirm).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AppDatabase.isPrivacyAgreed());
        Intent notice = Shadows.shadowOf(agreement).getNextStartedActivity();
        assertEquals(FullScreenDialogActivity.class.getName(), notice.getComponent().getClassName());
        assertTrue(notice.getBooleanExtra("dtqxxy", false));
    }

    /**
     * The permission notice's 好的 asks for the phone permission; the screen turned while the system asks, the
     * answer then goes on into the app.
     */
    @Test
    public void permissionAnsweredAfterTheNoticeTurnedGoesOnIntoTheApp() {
        AppDatabase.setPrivacyAgreed(false);
        InitScreen init = Robolectric.setupActivity(InitScreen.class);
        PrivateAgreementActivity agreement = Robolectric.buildActivity(PrivateAgreementActivity.class,
                Shadows.shadowOf(init).getNextStartedActivity()).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        agreement.getFragmentManager().executePendingTransactions();
        agreement.getFragmentManager().getFragments().get(0).getView().findViewById(R.id.confirm).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ActivityController<FullScreenDialogActivity> notice = Robolectric.buildActivity(FullScreenDialogActivity.class,
                Shadows.shadowOf(agreement).getNextStartedActivity()).setup();
        notice.get().findViewById(R.id.confirm).performClick();
        // The shadow records the request instead of asking through a system dialog, so its code
        // and permissions are replayed below.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(notice.get()).getLastRequestedPermission();

        // recreate destroys the notice and builds a new instance, so the result reaches a screen
        // other than the one that asked.
        notice.recreate();
        notice.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Granting finishes the notice; the intent it started is run as InitScreen, which, with
        // agreement now stored, goes on to MainScreen.
        assertTrue(notice.get().isFinishing());
        InitScreen again = Robolectric.buildActivity(InitScreen.class, Shadows.shadowOf(notice.get()).getNextStartedActivity()).setup().get();
        assertEquals(MainScreen.class.getName(), Shadows.shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
