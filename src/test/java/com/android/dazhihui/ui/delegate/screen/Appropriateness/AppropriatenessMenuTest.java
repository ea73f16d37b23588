/*
 * Checks that two entries of the appropriateness menu build the right intents: clickMenuItem taps
 * an entry by its label and returns the intent it starts, and the test then checks that intent's
 * target class and extras without building the target screen.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import static com.android.dazhihui.TradeTestSupport.clickMenuItem;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The appropriateness menu opens the risk test (type 2) and the customer information screen. */
@RunWith(RobolectricTestRunner.class)
public class AppropriatenessMenuTest {

    @Test
    public void entriesOpenTheScreensTheyName() {
        AppropriatenessMenu menu = Robolectric.buildActivity(AppropriatenessMenu.class).setup().get();
        // The risk-test entry names RiskEvaluationNew by class name, and its type extra is read
        // with -1 as the default, so a missing extra fails the check instead of passing as 0.
        Intent test = clickMenuItem(menu, menu.getString(R.string.TradeAppropriatenessMenu_FXCSNLPC));
        assertEquals("com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew", test.getComponent().getClassName());
        assertEquals(2, test.getIntExtra("type", -1));
        Intent info = clickMenuItem(menu, menu.getString(R.string.TradeAppropriatenessMenu_KHXXCSXG));
        assertEquals(CustomerInformation.class.getName(), info.getComponent().getClassName());
    }
}
