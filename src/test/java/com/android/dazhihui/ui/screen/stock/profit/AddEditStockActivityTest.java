package com.android.dazhihui.ui.screen.stock.profit;

import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineStock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A stock is added to a hand-kept account as the account's 添加股票 opens the screen: the code typed
 * is looked up at the quote stand-in, the found row is picked, a save without a cost is refused,
 * and with cost and amount the stock is kept under the account.
 */
@RunWith(RobolectricTestRunner.class)
public class AddEditStockActivityTest {
    private QuoteServer server;

    @Before
    public void setUp() throws Exception {
        server = QuoteTestSupport.startQuoteServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The screen as the account's 添加股票 opens it, with SH600000 typed and its one found row picked. */
    private static AddEditStockActivity pickSH600000(String account) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddEditStockActivity.class);
        intent.putExtra("entrustName", account);
        final AddEditStockActivity screen = Robolectric.buildActivity(AddEditStockActivity.class, intent).setup().get();

        ((EditText) screen.findViewById(R.id.edit)).setText("SH600000");
        final ListView results = (ListView) screen.findViewById(R.id.searchstock_listview);
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        assertEquals("浦发银行", ((TextView) screen.findViewById(R.id.tv_stock_name_input)).getText().toString());
        return screen;
    }

    @Test
    public void pickedStockIsSavedUnderTheAccount() throws Exception {
        AddEditStockActivity screen = pickSH600000("模拟账户");

        ((EditText) screen.findViewById(R.id.et_amount)).setText("200");
        screen.findViewById(R.id.btn_save).performClick();
        assertNull(OfflineCapitalStore.findByNameAndCode("模拟账户", "SH600000"));

        ((EditText) screen.findViewById(R.id.et_money_amount)).setText("10.50");
        screen.findViewById(R.id.btn_save).performClick();
        OfflineStock kept = OfflineCapitalStore.findByNameAndCode("模拟账户", "SH600000");
        assertNotNull(kept);
        assertEquals("浦发银行", kept.name);
        assertEquals("10.50", kept.cost);
        assertEquals(200, kept.amount);
    }

    /** The pick cleared by its delete icon, a save with cost and amount is refused: no stock is kept. */
    @Test
    public void clearedPickIsNotSaved() throws Exception {
        AddEditStockActivity screen = pickSH600000("清除账户");
        screen.findViewById(R.id.iv_delete).performClick();
        ((EditText) screen.findViewById(R.id.et_money_amount)).setText("10.50");
        ((EditText) screen.findViewById(R.id.et_amount)).setText("200");
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入股票名称或代码", ShadowToast.getTextOfLatestToast());
        assertNull(OfflineCapitalStore.findByNameAndCode("清除账户", "SH600000"));
    }
}
