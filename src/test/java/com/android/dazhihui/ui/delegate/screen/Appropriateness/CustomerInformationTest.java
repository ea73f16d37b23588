/*
 * Exercises CustomerInformation opened through the appropriateness menu, with a TradeServer
 * started per test and the login done inside the test itself. The test reads the prefilled fields,
 * fills every editable field, and submits once with a bad mobile number to hit the local check,
 * then fixes the number and submits again. A second screen built from the same intent loads the
 * data anew, which shows that the server kept the change and that the first screen's fields are
 * not being reused.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import static com.android.dazhihui.TradeTestSupport.clickMenuItem;
import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The customer information of the appropriateness menu against the trade stand-in: it shows the
 * account's name and ID number (12364); a mobile number of 10 digits is refused before sending; the changed
 * information (12366) is taken and shows when the screen is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerInformationTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    /**
     * Sets the text of the EditText with the given id; the cast fails if that id is not an
     * EditText.
     */
    private static void type(CustomerInformation screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void changedInformationIsKept() throws Exception {
        login();
        AppropriatenessMenu menu = Robolectric.buildActivity(AppropriatenessMenu.class).setup().get();
        Intent open = clickMenuItem(menu, menu.getString(R.string.TradeAppropriatenessMenu_KHXXCSXG));
        final CustomerInformation screen = Robolectric.buildActivity(CustomerInformation.class, open).setup().get();
        final EditText name = (EditText) screen.findViewById(R.id.khxm_et);
        // The fields are filled only after the query answers, so this wait keeps the asserts from
        // reading an empty field.
        waitFor(() -> name.length() > 0);
        assertEquals("张三", name.getText().toString());
        // the read-only fields, greyed by the code (Color.GRAY), hold their text in another colour
        assertTrue(name.getCurrentTextColor() != android.graphics.Color.GRAY);
        assertEquals("110102198001010011", ((EditText) screen.findViewById(R.id.zjhm_et)).getText().toString());

        type(screen, R.id.lxdh_et, "01088888888");
        type(screen, R.id.czhm_et, "01066666666");
        // Ten digits, one fewer than the valid number typed later, so the submit is stopped on the
        // screen with a toast and no request goes out.
        type(screen, R.id.sjhm_et, "1390000000");
        type(screen, R.id.dzxx_et, "zs@example.com");
        type(screen, R.id.yzbm_et, "100000");
        type(screen, R.id.lxdz_et, "北京市西城区金融街1号");
        type(screen, R.id.sfdz_et, "北京市东城区1号");
        screen.findViewById(R.id.xg_bt).performClick();
        // The toast text begins with two ideographic spaces, and the comparison needs them
        // exactly.
        assertEquals("　　请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.sjhm_et, "13900000000");
        screen.findViewById(R.id.xg_bt).performClick();
        // The success dialog gets its content from the server's reply, so the wait covers both the
        // dialog and its content.
        waitFor(() -> dialogOf(screen) != null && dialogOf(screen).content != null);
        assertEquals("客户信息修改成功", dialogOf(screen).content);

        // Reusing the open intent builds a fresh screen whose fields come from a new query, not
        // from the first screen.
        CustomerInformation again = Robolectric.buildActivity(CustomerInformation.class, open).setup().get();
        final EditText address = (EditText) again.findViewById(R.id.lxdz_et);
        waitFor(() -> address.length() > 0);
        assertEquals("北京市西城区金融街1号", address.getText().toString());
    }
}
