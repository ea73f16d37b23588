package com.android.dazhihui.ui.delegate.screen.trade;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtQueryFragment;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtQuiryActivity;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.delegate.screen.ggtnew.GgtTradeMain;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The HK connect menu's target securities (12778): a row's "去交易" opens TradeCommonStock2 on its buy
 * tab (GgtEntrustNew), which fills the price and the quote and asks what can be bought; the price step comes from the HK
 * price bands (12678) and the buy of 00700 reaches the trade stand-in (12650), which answers with its contract number;
 * dealt, it lists under the form in the holdings, the empty picture gone; another HK code (00005) fills the form.
 * Sold again from the sell tab, the holdings under that form are empty once more.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeCommonStock2Test {
    private TradeServer server;
    private QuoteServer quotes;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
        quotes = QuoteTestSupport.startQuoteServer();
    }

    @After
    public void tearDown() throws Exception {
        GgtTradeMenu.items17 = null;
        GgtTradeMenu.shPriceRules = null;
        GgtTradeMenu.szPriceRules = null;
        stopTradeServer(server);
        quotes.stop();
    }

    @Test
    public void hkBuyFromTargetSecuritiesReachesTheServer() throws Exception {
        login();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GgtTradeMenu.class).putExtra("sh_sz_type", 0);
        GgtTradeMenu menu = Robolectric.buildActivity(GgtTradeMenu.class, open).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.TradeMenu_ListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.child_tv)).getText().toString().endsWith(".沪港通标的证券")) {
                list.getOnItemClickListener().onItemClick(list, row, i, i);
            }
        }
        final FragmentActivity targets = Robolectric.buildActivity(GgtQuiryActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        final GgtQueryFragment[] table = new GgtQueryFragment[1];
        waitFor(() -> {
            for (Fragment f : targets.getSupportFragmentManager().getFragments()) {
                if (f instanceof GgtQueryFragment && ((GgtQueryFragment) f).getRowData(0) != null) {
                    table[0] = (GgtQueryFragment) f;
                }
            }
            return table[0] != null;
        });
        assertEquals("00700", table[0].getRowData(0).get("1036"));
        table[0].onRowClick(null, 0, new String[] {"证券代码"}, new String[] {"1036"});
        dialogOf(targets).getView().findViewById(R.id.confirm).performClick();
        Intent trade = shadowOf(targets).getNextStartedActivity();
        assertEquals(TradeCommonStock2.class.getName(), trade.getComponent().getClassName());
        assertEquals("00700", trade.getStringExtra("scode"));

        final TradeCommonStock2 screen = Robolectric.buildActivity(TradeCommonStock2.class, trade).setup().get();
        // the bands (12678) come first, then the code lookup (12670) fills the name; the price steps only with both
        final TextView name = (TextView) screen.findViewById(R.id.ggt_tv_name);
        waitFor(() -> GgtTradeMenu.shPriceRules != null && name.getText().length() > 0);
        assertEquals("00700", ((EditText) screen.findViewById(R.id.ggt_et_code)).getText().toString());
        final EditText price = (EditText) screen.findViewById(R.id.et_price);
        // the lookup fills the price with the first ask, the quote follows the quote stand-in's HK00700 (asked as HH00700; its
        // 涨跌 unsigned, the lookup's signed) and 12124 (1026 54) gives the shares that account 10001's cash buys, in lots of 100
        final TextView most = (TextView) screen.findViewById(R.id.tv_ava_num), change = (TextView) screen.findViewById(R.id.tv_zd);
        waitFor(() -> most.getText().toString().matches("可买\\d+股") && change.getText().toString().equals("4.400"));
        assertEquals("416.600", price.getText().toString());
        assertEquals("416.400 4.400 416.600 416.200 100", ((TextView) screen.findViewById(R.id.tv_current_price)).getText() + " " + change.getText()
                + " " + ((TextView) screen.findViewById(R.id.tv_sell_price)).getText() + " " + ((TextView) screen.findViewById(R.id.tv_buy_price)).getText()
                + " " + ((TextView) screen.findViewById(R.id.tv_mbgs)).getText());
        assertEquals("可买200股", most.getText().toString());
        final View nothing = screen.findViewById(R.id.img_nothing);
        assertEquals(View.VISIBLE, nothing.getVisibility());
        price.setText("416.200");
        screen.findViewById(R.id.img_price_up).performClick();
        assertEquals("416.400", price.getText().toString());
        ((EditText) screen.findViewById(R.id.et_num)).setText("100");
        screen.findViewById(R.id.btn_entrust).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> dialogOf(screen) != confirm && dialogOf(screen) != null);
        assertTrue(dialogOf(screen).content, dialogOf(screen).content.matches("委托请求提交成功。合同号为：\\d+"));
        // dealt, 00700 lists among the holdings under the form, the empty picture (shown while there were none) gone
        waitFor(() -> nothing.getVisibility() == View.GONE);
        assertEquals(View.GONE, nothing.getVisibility());
        ((EditText) screen.findViewById(R.id.ggt_et_code)).setText("00005");
        waitFor(() -> name.getText().toString().equals("汇丰控股") && price.getText().toString().equals("78.150"));
        assertEquals("汇丰控股 78.150", name.getText() + " " + price.getText());
    }

    @Test
    public void hkSellOfTheLastHoldingEmptiesTheHoldings() throws Exception {
        login();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GgtTradeMain.class).putExtra("sh_sz_type", 0);
        GgtTradeMain main = Robolectric.buildActivity(GgtTradeMain.class, open).setup().get();
        main.findViewById(R.id.ll_buy).performClick();
        final TradeCommonStock2 screen = Robolectric.buildActivity(TradeCommonStock2.class, shadowOf(main).getNextStartedActivity()).setup().get();
        order(screen.getSupportFragmentManager().findFragmentByTag("0").getView(), screen);
        screen.findViewById(R.id.tv_sell).performClick();
        screen.getSupportFragmentManager().executePendingTransactions();
        final View sell = screen.getSupportFragmentManager().findFragmentByTag("1").getView();
        final RecyclerView held = (RecyclerView) sell.findViewById(R.id.rvCc);
        waitFor(() -> held.getAdapter().getItemCount() == 1);
        order(sell, screen);
        // the sell dealt, the holdings' list (12654) comes back empty: the sold row goes with it
        waitFor(() -> sell.findViewById(R.id.img_nothing).getVisibility() == View.VISIBLE);
        assertEquals(0, held.getAdapter().getItemCount());
    }

    @Test
    public void backOnTheBuyTabLeavesTheScreen() throws Exception {
        login();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GgtTradeMain.class).putExtra("sh_sz_type", 0);
        GgtTradeMain main = Robolectric.buildActivity(GgtTradeMain.class, open).setup().get();
        main.findViewById(R.id.ll_buy).performClick();
        TradeCommonStock2 screen = Robolectric.buildActivity(TradeCommonStock2.class, shadowOf(main).getNextStartedActivity()).setup().get();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /** Orders 100 shares of 00700 on the form at its looked-up price and waits for the contract number. */
    private static void order(View form, TradeCommonStock2 screen) throws Exception {
        ((EditText) form.findViewById(R.id.ggt_et_code)).setText("00700");
        final EditText price = (EditText) form.findViewById(R.id.et_price);
        waitFor(() -> price.getText().length() > 0);
        ((EditText) form.findViewById(R.id.et_num)).setText("100");
        form.findViewById(R.id.btn_entrust).performClick();
        final BaseDialog confirm = dialogOf(screen);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> dialogOf(screen) != confirm && dialogOf(screen) != null);
        assertTrue(dialogOf(screen).content, dialogOf(screen).content.startsWith("委托请求提交成功"));
        dialogOf(screen).getView().findViewById(R.id.confirm).performClick();
    }
}
