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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The risk information query (风险信息查询 of the appropriateness menu; with the app's settings, not the new
 * appropriateness, it asks the trade stand-in for the level, 12282, and shows it): none before the questionnaire,
 * the level scored (12186) and its due date after it.
 */
@RunWith(RobolectricTestRunner.class)
public class RiskInfoQueryTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
        login();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    private static String query() throws Exception {
        final AppropriatenessMenu menu = Robolectric.buildActivity(AppropriatenessMenu.class).setup().get();
        clickMenuItem(menu, menu.getString(R.string.TradeAppropriatenessMenu_FXXXCX));
        waitFor(() -> dialogOf(menu) != null);
        return dialogOf(menu).content;
    }

    @Test
    public void levelScoredIsShown() throws Exception {
        assertEquals("未查询到您的风险等级", query());

        AppropriatenessMenu menu = Robolectric.buildActivity(AppropriatenessMenu.class).setup().get();
        Intent intent = clickMenuItem(menu, menu.getString(R.string.TradeAppropriatenessMenu_FXCSNLPC));
        final RiskEvaluationNew test = Robolectric.buildActivity(RiskEvaluationNew.class, intent).setup().get();
        waitFor(() -> ((android.widget.TextView) test.findViewById(R.id.title_content)).length() > 0);
        // Options 1 (3 points), 3 (4 points) and 2 (2 points): 9 points, level 5 积极型.
        for (int option : new int[] {0, 2, 1}) {
            ((RadioGroup) ((ViewGroup) test.findViewById(R.id.ll)).getChildAt(0)).getChildAt(option).performClick();
            ((Button) test.findViewById(R.id.btnNext)).performClick();
        }
        waitFor(() -> dialogOf(test) != null);

        String shown = query();
        assertTrue(shown, shown.startsWith("当前用户风险等级：5,积极型。\n风险测评到期日为："));
        assertTrue(shown, shown.endsWith("请于此日期前再次参加测评。"));
    }
}
