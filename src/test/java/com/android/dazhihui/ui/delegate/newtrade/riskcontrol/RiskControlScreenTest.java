package com.android.dazhihui.ui.delegate.newtrade.riskcontrol;

import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The risk control screen (opened by the account analysis agreement screen) against the trade
 * stand-in: after a trade login it asks for the funds (11104), then the holdings (11146), listed by
 * market value, then the account's risk limits (18830), which set the three sliders.
 */
@RunWith(RobolectricTestRunner.class)
public class RiskControlScreenTest {
    private TradeServer server;
    private com.android.dazhihui.stub.QuoteServer quotes;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
        quotes = com.android.dazhihui.QuoteTestSupport.startQuoteServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
        quotes.stop();
    }

    @Test
    public void holdingsAndRiskLimitsOfTheAccountShow() throws Exception {
        login();

        final RiskControlScreen screen = Robolectric.buildActivity(RiskControlScreen.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.xc_listView);
        final SeekBar loss = (SeekBar) screen.findViewById(R.id.lossSeekBar);
        waitFor(() -> list.getAdapter().getCount() == 2 && loss.getProgress() > 0);
        assertEquals(2, list.getAdapter().getCount());
        // 600000 (1000 shares) is worth more than 000001 (500 shares), so it comes first.
        assertEquals("SH600000", ((String[]) list.getAdapter().getItem(0))[8]);
        assertEquals(10, loss.getProgress());
        assertEquals(20, ((SeekBar) screen.findViewById(R.id.profitSeekBar)).getProgress());
        assertEquals(80, ((SeekBar) screen.findViewById(R.id.posSeekbar)).getProgress());
        assertEquals("10%", ((TextView) screen.findViewById(R.id.lossEndPercent)).getText().toString());
        // The loss limit's slider stands in its row beside its label.
        assertEquals("止损比例:", ((TextView) ((android.view.ViewGroup) loss.getParent()).getChildAt(0)).getText().toString());

        // A tap on 浦发银行 (cost 9.80) opens its 止盈止损: once the quotes tell an A share (2 decimals), a stop price
        // typed gives its percent of the cost beside 较成本; a third decimal is dropped; a percent gives its price.
        list.performItemClick(list.getChildAt(0), 0, 0);
        StopLossAndLimit stop = Robolectric.buildActivity(StopLossAndLimit.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        final EditText up = (EditText) stop.findViewById(R.id.warning_up_value);
        final TextView percent = (TextView) stop.findViewById(R.id.upScaleValue);
        waitFor(() -> { up.requestFocus(); up.setText("10.78"); return percent.getText().length() > 0; });
        assertEquals("较成本 10.00 % ", com.android.dazhihui.TradeTestSupport.texts((android.view.View) percent.getParent()));
        up.requestFocus();
        up.setText("10.789");
        assertEquals("10.78", up.getText().toString());
        EditText downPercent = (EditText) stop.findViewById(R.id.downScaleValue);
        downPercent.requestFocus();
        downPercent.setText("-5");
        assertEquals("9.31", ((TextView) stop.findViewById(R.id.warning_down_value)).getText().toString());
    }
}
