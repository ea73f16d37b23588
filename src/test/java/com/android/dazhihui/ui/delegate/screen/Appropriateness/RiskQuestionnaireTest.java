/*
 * Answers the whole questionnaire in RiskEvaluationNew, opened from the appropriateness menu after
 * a login to a TradeServer started per test. The test waits for the first question's title, then,
 * for each of three questions, taps one option in the first RadioGroup of the ll layout and
 * presses next. After the last answer the server's level comes back both as a dialog and in
 * FundMenu's static riskLevel.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import static com.android.dazhihui.TradeTestSupport.clickMenuItem;
import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.screen.fund.FundMenu;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The risk questionnaire (风险承受能力评测 of the appropriateness menu): its questions come from the trade
 * stand-in (12184), the options chosen are sent (12186) and scored there into a level, which the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RiskQuestionnaireTest {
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

    @Test
    public void answersAreScoredIntoALevel() throws Exception {
        AppropriatenessMenu menu = Robolectric.buildActivity(AppropriatenessMenu.class).setup().get();
        Intent intent = clickMenuItem(menu, menu.getString(R.string.TradeAppropriatenessMenu_FXCSNLPC));
        final RiskEvaluationNew test = Robolectric.buildActivity(RiskEvaluationNew.class, intent).setup().get();
        final TextView title = (TextView) test.findViewById(R.id.title_content);
        // The title is set only once the questions have loaded from the server.
        waitFor(() -> title.length() > 0);
        assertEquals("1，您的年龄是？", title.getText().toString());
        // Options 1 (3 points), 3 (4 points) and 2 (2 points): 9 points, the level 积极型 from 9 up.
        RadioGroup options = (RadioGroup) ((ViewGroup) test.findViewById(R.id.ll)).getChildAt(0);
        // Indexes are zero-based, so 0, 2 and 1 are options 1, 3 and 2 of the comment above; the
        // group is fetched once and reused, so each question has to be shown in that same group.
        for (int option : new int[] {0, 2, 1}) {
            options.getChildAt(option).performClick();
            ((Button) test.findViewById(R.id.btnNext)).performClick();
        }
        // The result dialog appears once the server has scored the answers.
        waitFor(() -> dialogOf(test) != null);
        // riskLevel is static on FundMenu, so the level stays there for any later code in the same
        // process.
        assertEquals("积极型", FundMenu.riskLevel);
        assertEquals("答题成功！你当前的风险等级为：积极型", dialogOf(test).content);
    }
}
