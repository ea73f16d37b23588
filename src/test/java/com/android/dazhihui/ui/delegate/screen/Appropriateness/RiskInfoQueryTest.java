/*
 * Opens RiskAbilityQuery through the menu twice, once before and once after answerRiskTest submits
 * a questionnaire for the logged-in account, and checks what each visit shows. query both checks
 * the target of the menu's intent and waits until the screen has either shown a new toast or
 * filled its test date, so one helper serves both the empty case and the scored case.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import static com.android.dazhihui.TradeTestSupport.clickMenuItem;
import static com.android.dazhihui.TradeTestSupport.answerRiskTest;
import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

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
 * The risk information query (风险信息查询 of the appropriateness menu; with the new appropriateness it opens
 * RiskAbilityQuery, which asks the trade stand-in for the level, 12282, and shows it): none before the
 * questionnaire, the level scored (12186) with its test and due dates after it.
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

    private static RiskAbilityQuery query() throws Exception {
        final AppropriatenessMenu menu = Robolectric.buildActivity(AppropriatenessMenu.class).setup().get();
        Intent intent = clickMenuItem(menu, menu.getString(R.string.TradeAppropriatenessMenu_FXXXCX));
        assertEquals(RiskAbilityQuery.class.getName(), intent.getComponent().getClassName());
        // The toast count taken before building is the baseline; a rise above it means the query
        // answered with a message instead of data.
        final int toasts = ShadowToast.shownToastCount();
        final RiskAbilityQuery screen = Robolectric.buildActivity(RiskAbilityQuery.class, intent).setup().get();
        waitFor(() -> ShadowToast.shownToastCount() > toasts || ((TextView) screen.findViewById(R.id.tv_test_date)).length() > 0);
        return screen;
    }

    @Test
    public void levelScoredIsShown() throws Exception {
        query();
        // With no questionnaire yet, the first query ends in this toast rather than in dates.
        assertEquals("未查询到风险等级，您可能还未测评，请进行测评。", ShadowToast.getTextOfLatestToast());

        answerRiskTest();

        // The second visit comes after answerRiskTest has scored a questionnaire, so its wait ends
        // on the filled test date.
        RiskAbilityQuery shown = query();
        assertEquals("积极型", ((RiskLevelView) shown.findViewById(R.id.risklevelview)).myLevel);
        String tested = ((TextView) shown.findViewById(R.id.tv_test_date)).getText().toString();
        // The due date must equal the test date read as an integer plus 20000; a test date of
        // 20240115, for example, gives 20260115.
        assertEquals(String.valueOf(Integer.parseInt(tested) + 20000), ((TextView) shown.findViewById(R.id.tv_dq_date)).getText().toString());
    }
}
