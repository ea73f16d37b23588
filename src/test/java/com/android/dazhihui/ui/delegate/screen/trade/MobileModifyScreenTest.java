/*
 * Before each test, starts a trade server, clears saved login state, and seeds a phone account.
 * The test goes from MobileAccountManagerScreen's first row, through its confirmation dialog, to
 * the captured intent for MobileModifyScreen, and builds that screen. It requests an SMS code for
 * the new number, waits for the toast, then submits the code and confirms. At the end
 * AccountCache.mobileAccount must hold the new number and the entered code in place of the seeded
 * pair.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone account screen's "修改手机号" leads to MobileModifyScreen: the new phone gets its SMS code
 * from the trade stand-in (13028), phone and code pass the handshake, and the phone login keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileModifyScreenTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
        // Saved login state is cleared before the phone pair is set, so each test starts from the
        // same account state.
        AccountCache.getInstance().clearLogin();
        AccountCache.mobileAccount = new String[] {"13900000000", "123456"};
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    @Test
    public void newPhoneIsVerifiedAndKept() throws Exception {
        MobileAccountManagerScreen manager = Robolectric.buildActivity(MobileAccountManagerScreen.class).setup().get();
        ListView list = (ListView) manager.findViewById(R.id.listview);
        list.getAdapter().getView(0, null, list).performClick();
        // Confirming the dialog starts MobileModifyScreen. Robolectric only records that intent,
        // so the next lines capture it and build the screen by hand.
        dialogOf(manager).getView().findViewById(R.id.confirm).performClick();
        Intent next = shadowOf(manager).getNextStartedActivity();
        final MobileModifyScreen screen = Robolectric.buildActivity(MobileModifyScreen.class, next).setup().get();

        ((EditText) screen.findViewById(R.id.et_mobile)).setText("13800000000");
        screen.findViewById(R.id.btn_get_yzm).performClick();
        // The SMS request is answered by the trade server asynchronously, so the test polls for
        // the toast before typing the code.
        waitFor(() -> "短信已发送,请查收密钥。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("短信已发送,请查收密钥。", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_yzm)).setText("888888");
        screen.findViewById(R.id.btn).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        // The wait needs a dialog other than the confirmation that carries the success message.
        // Only then is the phone pair checked, because it is expected to be stored by that point.
        waitFor(() -> {
            BaseDialog shown = dialogOf(screen);
            return shown != null && shown != confirm && "修改手机号成功".equals(shown.content);
        });
        assertEquals("修改手机号成功", dialogOf(screen).content);
        assertArrayEquals(new String[] {"13800000000", "888888"}, AccountCache.mobileAccount);
    }
}
