/*
 * Logs in, signs the capital-analysis agreement (screenId 0) and follows the screens it opens,
 * checking each list against the TradeServer's replies. Each next screen is built from the intent
 * its predecessor started, because Robolectric does not launch activities by itself. Replies
 * arrive asynchronously, so each list is polled with waitFor until it reaches its expected count
 * before its contents are read.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.started;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.texts;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.domain.EmptyAccountData;
import com.android.dazhihui.ui.delegate.newtrade.screen.AgreementScreen;

/**
 * The capital analysis against the trade stand-in, opened by its signed agreement (AgreementScreen, screenId 0, which
 * nothing in this version opens): 持仓明细 (11146) names each holding's values; 已清仓股票 (18840) shows the
 * account's cleared stock with its profit; a row opens its trades (18812), the buy that opened the
 * position and the sell that cleared it.
 */
@RunWith(RobolectricTestRunner.class)
public class EmptyStockActivityTest {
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
    public void clearedStockAndItsTradesShow() throws Exception {
        // The agreement's signing and every later request go out on the logged-in session, so
        // login must come first.
        login();
        // 资金分析, opened by its signed agreement (screenId 0): 持仓明细 names each holding's 市值 and 盈亏 (11146).
        AgreementScreen agreement = Robolectric.buildActivity(AgreementScreen.class,
                new Intent(RuntimeEnvironment.getApplication(), AgreementScreen.class).putExtra("screenId", 0)).setup().get();
        // The button sends the signing request, and the reply's dialog appears later, hence the
        // wait.
        agreement.findViewById(R.id.btn).performClick();
        waitFor(() -> dialogOf(agreement) != null);
        dialogOf(agreement).getView().findViewById(R.id.confirm).performClick();
        // started() takes the intent the agreement started, which builds the capital screen as
        // signing opened it.
        CaptialAnalMainScreen capital = Robolectric.buildActivity(CaptialAnalMainScreen.class, started(agreement, CaptialAnalMainScreen.class)).setup().get();
        capital.findViewById(R.id.tv_show_holdings).performClick();
        final ListView holdings = (ListView) capital.findViewById(R.id.lv_holdings);
        waitFor(() -> holdings.getAdapter().getCount() == 2);
        // Holdings are listed as strings with two spaces between name, market value and profit.
        assertEquals("浦发银行  市值:10200.00  盈亏:400.00", holdings.getAdapter().getItem(0));
        capital.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        capital.findViewById(R.id.tv_empty_stocks).performClick();
        EmptyStockActivity screen = Robolectric.buildActivity(EmptyStockActivity.class, started(capital, EmptyStockActivity.class)).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.listView);
        // The single row is the one cleared stock in the server's data.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
        // The row stands each value beside its label.
        assertEquals("招商银行 清仓日期: 2026-03-01 持仓天数: 55 盈亏: 3480.00 盈亏比例(%): 11.60 ",
                texts(list.getAdapter().getView(0, null, list)));
        // The 11.60 in the row is 3480.00 over the cost of 30.00 x 1000 = 30000, as a percent.
        EmptyAccountData data = (EmptyAccountData) list.getAdapter().getItem(0);
        assertEquals("600036", data.getStockCode());
        // (33.50 - 30.00) x 1000 less the fee of 20.00
        assertEquals("3480.00", data.getProfitAndLoss());

        // A click on position 0 with no view is enough to fire the list's item listener.
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // The trades screen is built from the intent the row click recorded.
        EmptyStockMsgActivity trades = Robolectric.buildActivity(EmptyStockMsgActivity.class, intent).setup().get();
        // The header names the cleared stock.
        assertEquals("招商银行", ((com.android.dazhihui.ui.widget.DzhHeader) trades.findViewById(R.id.header)).getTitleView().getText().toString());
        final ListView tradeList = (ListView) trades.findViewById(R.id.listView);
        // Two trades are expected: the buy that opened the position and the sell that cleared it.
        waitFor(() -> tradeList.getAdapter().getCount() == 2);
        assertEquals(2, tradeList.getAdapter().getCount());
        TextView profit = (TextView) trades.findViewById(R.id.tv_profitAndLoss);
        // The label is the first child of the value's parent, and the two together read as one
        // line.
        assertEquals("盈亏:3480.00", ((TextView) ((android.view.ViewGroup) profit.getParent()).getChildAt(0)).getText() + profit.getText().toString());
    }
}
