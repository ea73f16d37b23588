package com.android.dazhihui.ui.delegate.screen.technology;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.TradeTestSupport;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.delegate.model.TradeSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * The STAR-board menu leads to the after-hours buy page, which refuses an order without code, price
 * and amount, and to its buy page, which takes a code of another board off with a warning.
 */
@RunWith(RobolectricTestRunner.class)
public class TechnologyEntrustTest {
    @After
    public void tearDown() {
        TradeSession.clearSession();
        TradeSession.accountList = null;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void emptyBuyIsRefused() {
        TradeSession.accountList = new String[][] {{"3", "A000010001", "1"}};
        TechnologyTradeMenu menu = Robolectric.buildActivity(TechnologyTradeMenu.class).setup().get();
        ((View) find(menu.getWindow().getDecorView(), "盘后买入").getParent()).performClick();
        Intent next = Shadows.shadowOf(menu).getNextStartedActivity();
        TechnologyCommonStock screen = Robolectric.buildActivity(TechnologyCommonStock.class, next).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btn_entrust).performClick();
        assertEquals("　　股票代码、价格、数量都必须填写。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeOfAnotherBoardIsTakenOffWithAWarningEachTime() throws Exception {
        TradeServer server = TradeTestSupport.startTradeServer();
        try {
            TradeTestSupport.login();
            TechnologyTradeMenu menu = Robolectric.buildActivity(TechnologyTradeMenu.class).setup().get();
            ((View) find(menu.getWindow().getDecorView(), "科创板买入").getParent()).performClick();
            Intent next = Shadows.shadowOf(menu).getNextStartedActivity();
            TradeCommonStock screen = Robolectric.buildActivity(TradeCommonStock.class, next).setup().get();
            EditText code = (EditText) screen.findViewById(R.id.tradestock_fuzzyquery).findViewById(R.id.et_code);
            for (String other : new String[] {"600000", "000001"}) {
                code.setText(other);
                TradeTestSupport.waitFor(() -> TradeTestSupport.dialogOf(screen) != null);
                BaseDialog warning = TradeTestSupport.dialogOf(screen);
                assertEquals("该界面仅支持委托科创板股票代码，请慎重！", warning.content);
                warning.getView().findViewById(R.id.confirm).performClick();
                TradeTestSupport.waitFor(() -> TradeTestSupport.dialogOf(screen) == null);
                assertEquals("", code.getText().toString());
            }
        } finally {
            TradeTestSupport.stopTradeServer(server);
        }
    }
}
