package com.android.dazhihui.ui.delegate.screen.structuredfund;

import static com.android.dazhihui.TradeTestSupport.clickMenuItem;
import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.screen.fund.FundFragmentActivity;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The structured fund subscription screen against the trade stand-in: after a trade login its
 * purchase tab looks up the mother fund's name (11102; an A share's by its fund, 18010) and sends a purchase of an amount (12906),
 * accepted with a contract number; the structured fund menu's split page then has that many more
 * mother shares to split.
 */
@RunWith(RobolectricTestRunner.class)
public class StructuredFundEntrustTabMainTest {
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
    public void purchaseAddsSharesToSplit() throws Exception {
        login();
        // Opened as the structured fund screens open it, without extras: the purchase tab first.
        final StructuredFundEntrustTabMain tabs = Robolectric.buildActivity(StructuredFundEntrustTabMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View page = null;
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof StructuredFundShengouOrRengou && "shengou".equals(f.getArguments().getString("tag"))) {
                page = f.getView();
            }
        }
        final TradeStockFuzzyQueryView code = (TradeStockFuzzyQueryView) page.findViewById(R.id.if_tx2);
        // an A share's code finds its fund too (18010): its name and account
        code.getmEtCode().setText("150152");
        waitFor(() -> "创业板分级A".equals(code.getStockName()));
        assertEquals("创业板分级A", code.getStockName());
        code.getmEtCode().setText("161022");
        waitFor(() -> "创业板分级".equals(code.getStockName()));
        assertEquals("创业板分级", code.getStockName());
        ((EditText) page.findViewById(R.id.if_tx3)).setText("1000");
        page.findViewById(R.id.if_btn).performClick();
        final BaseDialog confirm = dialogOf(tabs);
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> {
            BaseDialog shown = dialogOf(tabs);
            return shown != null && shown != confirm && shown.content != null;
        });
        assertTrue(dialogOf(tabs).content.startsWith("委托请求提交成功。合同号为："));

        // The mother fund's shares that can be split, on the structured fund menu's split page.
        StructuredFundMenu menu = Robolectric.buildActivity(StructuredFundMenu.class).setup().get();
        FundFragmentActivity split = Robolectric.buildActivity(FundFragmentActivity.class,
                clickMenuItem(menu, menu.getString(R.string.StructuredFundMenu_JJFC))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final TextView available = (TextView) split.findViewById(R.id.tv_canBuyBack);
        ((EditText) split.findViewById(R.id.if_tx2).findViewById(R.id.et_code)).setText("161022");
        waitFor(() -> "11000".equals(available.getText().toString()));
        assertEquals("11000", available.getText().toString());
    }
}
