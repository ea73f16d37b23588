package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.started;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.texts;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.model.ProportionItem;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.widget.PlateMapView;
import com.android.dazhihui.stub.TradeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;

import com.android.dazhihui.ui.delegate.newtrade.protocol.AccountRequests;
import com.android.dazhihui.ui.delegate.newtrade.screen.AgreementScreen;

/**
 * The account diagnosis against the trade stand-in, opened by its agreement (AgreementScreen, screenId 1, which
 * nothing in this version opens) once signed: the screen opens the diagnosis (18804) and its
 * first tab, the position diagnosis (18822), shows the account's investment style and holdings, and
 * their plates from the quote stand-in in its map.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountDiagnosisMainScreenTest {
    private TradeServer server;
    private QuoteServer quote;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
        quote = QuoteTestSupport.startQuoteServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
        quote.stop();
    }

    @Test
    public void positionDiagnosisShowsTheAccountsStyle() throws Exception {
        login();
        final AccountDiagnosisMainScreen screen = openDiagnosis();
        final TextView style = (TextView) screen.findViewById(R.id.tv_tzzlx);
        final TextView holding = (TextView) screen.findViewById(R.id.tv_sjcw);
        waitFor(() -> style.length() > 0 && AccountRequests.loaded);
        assertTrue(AccountRequests.loaded);
        assertEquals("稳健型投资者>", style.getText().toString());
        assertEquals("投资者类型:", ((TextView) ((android.view.ViewGroup) style.getParent()).getChildAt(0)).getText().toString());
        assertTrue(holding.getText().toString().startsWith("2只股票"));
        // The gauge leaves room for the texts below it; the map groups both holdings under their plate (2969).
        TextView info = (TextView) screen.findViewById(R.id.tv_holding_stock_info);
        assertTrue(info.getText().toString().endsWith("现金占比86.3%。"));
        assertTrue(info.getBottom() < ((View) info.getParent()).getHeight());
        Field data = PlateMapView.class.getDeclaredField("data");
        data.setAccessible(true);
        View map = screen.findViewById(R.id.platemapview);
        waitFor(() -> data.get(map) != null);
        assertEquals("银行", ((List<ProportionItem>) data.get(map)).get(0).typeName);
        // 操作诊断 (18832): the radar leaves room for the texts below it (drawn text measures as on a phone).
        screen.findViewById(R.id.btn_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView last = (TextView) screen.findViewById(R.id.tv_td5);
        waitFor(() -> last.length() > 0);
        assertTrue(last.getText().toString().endsWith("3只盈利") && last.getBottom() < ((View) last.getParent()).getHeight());
        // 投资者类型 opens the style questionnaire (18824): a single choice clears the others (tapped again it stays), a multiple one toggles.
        style.performClick();
        InvestmentStyleTest test = Robolectric.buildActivity(InvestmentStyleTest.class, started(screen, InvestmentStyleTest.class)).setup().get();
        ListView list = (ListView) test.findViewById(R.id.listview);
        waitFor(() -> list.getChildCount() == 3);
        assertTrue(((TextView) test.findViewById(R.id.tv_introduce)).getText().toString().startsWith("您目前是稳健型投资者。"));
        assertEquals("2.投资品种.您投资过以下哪些品种？ 股票 基金 债券 期货、期权 ", texts(list.getChildAt(1)).replaceAll(" +", " "));
        int[][] taps = {{0, 0}, {0, 1}, {0, 1}, {1, 0}, {1, 2}, {1, 3}, {1, 3}};
        for (int[] t : taps) {
            ((ViewGroup) list.getChildAt(t[0]).findViewById(R.id.ll_options)).getChildAt(t[1]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("oXo--XoXo-", ticks(list.getChildAt(0)) + ticks(list.getChildAt(1)));
    }

    /** Account 10002 has no risk limits (no R line): its reply leaves the safe position empty, which the tab shows as nothing, and it still shows the style. */
    @Test
    public void positionDiagnosisWithoutASafePosition() throws Exception {
        login("10002", "222222");
        final AccountDiagnosisMainScreen screen = openDiagnosis();
        final TextView holding = (TextView) screen.findViewById(R.id.tv_sjcw);
        waitFor(() -> holding.length() > 0);
        assertEquals("0只股票，市值0.00", holding.getText().toString());
        assertEquals("稳健型投资者>", ((TextView) screen.findViewById(R.id.tv_tzzlx)).getText().toString());
        assertEquals("", ((TextView) screen.findViewById(R.id.tv_aqcw)).getText().toString());
    }

    /** Signs the agreement (AgreementScreen, screenId 1), which opens the diagnosis. */
    private static AccountDiagnosisMainScreen openDiagnosis() throws Exception {
        AgreementScreen agreement = Robolectric.buildActivity(AgreementScreen.class,
                new Intent(RuntimeEnvironment.getApplication(), AgreementScreen.class).putExtra("screenId", 1)).setup().get();
        agreement.findViewById(R.id.btn).performClick();
        waitFor(() -> dialogOf(agreement) != null);
        dialogOf(agreement).getView().findViewById(R.id.confirm).performClick();
        final AccountDiagnosisMainScreen screen = Robolectric.buildActivity(AccountDiagnosisMainScreen.class,
                started(agreement, AccountDiagnosisMainScreen.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The slots of a question: X ticked, o not, - hidden. */
    private static String ticks(View row) {
        ViewGroup slots = (ViewGroup) row.findViewById(R.id.ll_options);
        String all = "";
        for (int i = 0; i < 5; i++) {
            ViewGroup slot = (ViewGroup) slots.getChildAt(i);
            all += slot.getVisibility() != View.VISIBLE ? "-" : slot.getChildAt(1).getVisibility() == View.VISIBLE ? "X" : "o";
        }
        return all;
    }
}
