package com.android.dazhihui.ui.delegate.screen.trade;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Account services after a trade login against the trade stand-in: the query menu's "股东资料"
 * (ShareholderInfo) lists the shareholder accounts of the login answer; the security settings'
 * reserved message editor (EarmarkedEitor) saves the message on the server (13036) and keeps it
 * as the one shown after login.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeAccountServicesTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    @Test
    public void shareholderInfoListsTheAccountsOfTheLogin() throws Exception {
        login();
        ShareholderInfo screen = Robolectric.buildActivity(ShareholderInfo.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.TradeMenu_ListView);
        // trade.txt account 10001: Shanghai A000010001, Shenzhen 0100010001 (and their three other markets).
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("上海A股 A000010001", list.getAdapter().getItem(0));
        assertEquals("深圳A股 0100010001", list.getAdapter().getItem(1));
    }

    @Test
    public void reservedMessageIsSavedOnTheServer() throws Exception {
        login();
        Security.infoMessage = null;
        final EarmarkedEitor screen = Robolectric.buildActivity(EarmarkedEitor.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_information)).setText("春风十里");
        screen.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> dialogOf(screen) != null);
        assertEquals("预留信息修改成功", dialogOf(screen).content);
        assertEquals("春风十里", Security.infoMessage);
    }

    @Test
    public void fullReservedMessageIsReplacedByTypingOverIt() throws Exception {
        login();
        Security.infoMessage = null;
        final EarmarkedEitor screen = Robolectric.buildActivity(EarmarkedEitor.class).setup().get();
        EditText info = (EditText) screen.findViewById(R.id.et_information);
        // ten Chinese characters fill the 20-byte limit; a shorter text typed over them all replaces them
        info.setText("春风十里春风十里春风");
        info.getText().replace(0, info.length(), "秋月");
        screen.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> dialogOf(screen) != null);
        assertEquals("秋月", Security.infoMessage);
    }
}
