package com.android.dazhihui.ui.delegate.screen.ggt;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.TradeTestSupport;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Hashtable;

/** After a trade login an HK connect buy reaches the trade stand-in and shows in today's orders. */
@RunWith(RobolectricTestRunner.class)
public class GgtEntrustServerTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
        AccountCache.commInfo = new String[] {"13800000000", "888888"};
    }

    @After
    public void tearDown() throws Exception {
        TradeSession.clearSession();
        GgtTradeMenu.items17 = null;
        server.stop();
    }

    @Test
    public void buyShowsInTodaysOrders() throws Exception {
        TradeLogin login = TradeTestSupport.openLogin(0);
        ((DropDownEditTextView2) login.findViewById(R.id.et_account)).getMEditText().setText("10001");
        ((EditText) login.findViewById(R.id.et_passwords)).setText("111111");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> TradeSession.isLoggedIn());

        Intent buy = new Intent(RuntimeEnvironment.getApplication(), GgtEntrust.class).putExtra("type", 0).putExtra("sh_sz_type", 0);
        final GgtEntrust entrust = Robolectric.buildActivity(GgtEntrust.class, buy).setup().get();
        ((EditText) entrust.findViewById(R.id.ggt_et_code)).setText("00700");
        ((EditText) entrust.findViewById(R.id.et_price)).setText("350.000");
        ((EditText) entrust.findViewById(R.id.et_num)).setText("100");
        entrust.findViewById(R.id.btn_entrust).performClick();
        final BaseDialog confirm = dialogOf(entrust);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> dialogOf(entrust) != null && dialogOf(entrust) != confirm);
        assertTrue(dialogOf(entrust).content.startsWith("委托请求提交成功。"));

        Intent query = new Intent(RuntimeEnvironment.getApplication(), GgtQuiryActivity.class).putExtra("id_Mark", 12658)
                .putExtra("mark_type", 1).putExtra("sh_sz_type", 0).putExtra("name_Mark", "当日委托");
        final GgtQuiryActivity screen = Robolectric.buildActivity(GgtQuiryActivity.class, query).setup().get();
        final Hashtable<?, ?>[] row = new Hashtable<?, ?>[1];
        waitFor(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof GgtQueryFragment) {
                    row[0] = ((GgtQueryFragment) f).getRowData(0);
                }
            }
            return row[0] != null;
        });
        assertEquals("00700", row[0].get("1036"));
    }
}
