package com.android.dazhihui.ui.delegate.screen.blockTrade;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Block trade against the trade stand-in: a fixed-price buy typed on the entrust screen (as the block
 * trade menu opens it) reaches the server (22152), which answers with a contract number; an order
 * without code, price and amount is refused before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockTradeEntrustTest {
    private TradeServer server;
    private ActivityController<BlockTradeEntrust> controller;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        stopTradeServer(server);
    }

    /** The fixed-price buy (定价买入) of the block trade menu. */
    private BlockTradeEntrust openFixedPurchase() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlockTradeEntrust.class)
                .putExtra("type", 4)
                .putExtra("name", RuntimeEnvironment.getApplication().getString(R.string.TradeQueryMenu_FixedPurchase));
        controller = Robolectric.buildActivity(BlockTradeEntrust.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void fixedPurchaseReachesTheServer() throws Exception {
        login();

        final BlockTradeEntrust screen = openFixedPurchase();
        final EditText price = (EditText) screen.findViewById(R.id.et_price);
        ((EditText) screen.findViewById(R.id.tradestock_fuzzyquery).findViewById(R.id.et_code)).setText("600000");
        // The stock info (11102) fills in the price and the Shanghai shareholder account.
        waitFor(() -> price.length() > 0);
        // in the stock's decimals (3801: 2), which the - steps by
        assertEquals("10.20", price.getText().toString());
        screen.findViewById(R.id.img_price_down).performClick();
        assertEquals("10.19", price.getText().toString());
        // Amount, contact and phone each stand beside their label, in one row.
        String labels = "";
        for (int[] row : new int[][] {{R.id.tv_num, R.id.et_num}, {R.id.tv_contactName, R.id.et_contactName}, {R.id.tv_phone, R.id.et_phone}}) {
            assertTrue(screen.findViewById(row[0]).getParent() == screen.findViewById(row[1]).getParent());
            labels += ((TextView) screen.findViewById(row[0])).getText() + " ";
        }
        assertEquals("买入数量 联系人姓名 手机号码 ", labels);
        // The band at the stock's two decimals too, not rounded to 9 / 11.
        assertEquals("跌停 9.00 涨停 11.00", ((TextView) screen.findViewById(R.id.tv_suddenStop)).getText()
                + " " + ((TextView) screen.findViewById(R.id.tv_suddenRise)).getText());
        // What 100000.00 yuan buys at 10.19 (12124 1026 85), in hundreds.
        waitFor(() -> ((TextView) screen.findViewById(R.id.tv_can)).getText().toString().contains("00股"));
        assertEquals("可买 9800股", ((TextView) screen.findViewById(R.id.tv_can)).getText().toString());
        ((EditText) screen.findViewById(R.id.et_num)).setText("300000");
        ((EditText) screen.findViewById(R.id.et_contactName)).setText("张三");
        ((EditText) screen.findViewById(R.id.et_phone)).setText("13800000000");
        screen.findViewById(R.id.btn_confirm).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> {
            BaseDialog shown = dialogOf(screen);
            return shown != null && shown != confirm && shown.content != null;
        });
        assertTrue(dialogOf(screen).content.startsWith("委托请求提交成功。合同号为："));
    }

    /** An account with only a Shanghai shareholder account: after 600000, a Shenzhen stock has no account to order under. */
    @Test
    public void stockOnAnExchangeWithoutAccountIsRefused() throws Exception {
        login();
        List<String[]> shanghai = new ArrayList<>();
        for (String[] row : TradeSession.accountList) {
            if ("3".equals(row[0])) {
                shanghai.add(row);
            }
        }
        TradeSession.accountList = shanghai.toArray(new String[0][]);

        final BlockTradeEntrust screen = openFixedPurchase();
        final EditText price = (EditText) screen.findViewById(R.id.et_price);
        final EditText code = (EditText) screen.findViewById(R.id.tradestock_fuzzyquery).findViewById(R.id.et_code);
        code.setText("600000");
        waitFor(() -> price.length() > 0);
        final TextView name = (TextView) screen.findViewById(R.id.tradestock_fuzzyquery).findViewById(R.id.tv_name);
        code.setText("000001");
        waitFor(() -> "平安银行".contentEquals(name.getText()));
        ((EditText) screen.findViewById(R.id.et_num)).setText("300000");
        ((EditText) screen.findViewById(R.id.et_contactName)).setText("张三");
        ((EditText) screen.findViewById(R.id.et_phone)).setText("13800000000");
        screen.findViewById(R.id.btn_confirm).performClick();
        // not the order of 000001 under the Shanghai account A000010001
        assertEquals("　　没有匹配的股东账号，无法交易。", ShadowToast.getTextOfLatestToast());
        assertTrue(dialogOf(screen) == null);
    }

    @Test
    public void emptyOrderIsRefusedBeforeSending() {
        BlockTradeEntrust screen = openFixedPurchase();
        screen.findViewById(R.id.btn_confirm).performClick();
        assertEquals("　　股票代码、价格、数量都必须填写。", ShadowToast.getTextOfLatestToast());
    }

    /** 大宗交易's menu shows the broker's seats of the shareholder accounts (11154, trade.txt's XW lines). */
    @Test
    public void menuShowsTheSeats() throws Exception {
        login();
        final BlockTradeActivity menu = Robolectric.buildActivity(BlockTradeActivity.class).setup().get();
        final TextView sh = (TextView) menu.findViewById(R.id.tv_sh_seat_num);
        waitFor(() -> !"--".contentEquals(sh.getText()));
        assertEquals("38756 397100", sh.getText() + " " + ((TextView) menu.findViewById(R.id.tv_sz_seat_num)).getText());
    }
}
