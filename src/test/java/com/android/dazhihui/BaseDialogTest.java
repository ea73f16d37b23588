/*
 * Adds an empty BaseFragment page to MainScreen and opens a confirm dialog through it twice,
 * clicking confirm the first time and cancel the second. The calls array counts each listener's
 * runs, with slot 0 for confirm and slot 1 for cancel. Each click must run only its own listener,
 * once, and the dialog, found under the empty tag, must then be gone.
 */
package com.android.dazhihui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Looper;

import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogTest {
    public static class Page extends BaseFragment {
    }

    /**
     * Shared by both dialogs in a test, so the cancel check also sees that confirm is still at 1.
     */
    private final int[] calls = new int[2];

    private BaseDialog confirmDialog(MainScreen main, Page page) {
        page.showConfirmDialog("提示", "确认委托？", "确定", "取消",
                () -> calls[0]++, () -> calls[1]++);
        // The dialog is looked up in getFragmentManager, not in the support manager the page was
        // added to; running pending transactions and idling the looper makes it findable at once.
        main.getFragmentManager().executePendingTransactions();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return (BaseDialog) main.getFragmentManager().findFragmentByTag("");
    }

    @Test
    public void confirmAndCancelReachTheirListeners() {
        MainScreen main = Robolectric.buildActivity(MainScreen.class, new Intent()).setup().get();
        Page page = new Page();
        // commitNow attaches the page at once, so it can show a dialog on the next line.
        main.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();

        BaseDialog dialog = confirmDialog(main, page);
        assertNotNull(dialog);
        dialog.getDialog().findViewById(R.id.confirm).performClick();
        main.getFragmentManager().executePendingTransactions();
        assertEquals(1, calls[0]);
        assertNull(main.getFragmentManager().findFragmentByTag(""));

        dialog = confirmDialog(main, page);
        dialog.getDialog().findViewById(R.id.cancel).performClick();
        main.getFragmentManager().executePendingTransactions();
        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);
        assertNull(main.getFragmentManager().findFragmentByTag(""));
    }
}
