package com.android.dazhihui.ui.delegate.screen.structuredfund;

import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.fund.FundFragmentActivity;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The structured fund menu against the trade stand-in: after a trade login its split item opens the
 * split page, where the mother fund's code brings its name and the shares that can be split
 * (11102, 11110), and a split of some of them (11116, 1026 70) is accepted with a contract number;
 * the shares that can be split are then fewer. A split without code and shares is refused before
 * anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class StructuredFundMenuTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    /** The messages of the dialogs shown on the screen. */
    private static String shownMessages(android.app.Activity screen) {
        screen.getFragmentManager().executePendingTransactions();
        StringBuilder messages = new StringBuilder();
        for (android.app.Fragment f : screen.getFragmentManager().getFragments()) {
            if (f instanceof BaseDialog && ((BaseDialog) f).content != null) {
                messages.append(((BaseDialog) f).content).append('\n');
            }
        }
        return messages.toString();
    }

    /** The split page as the structured fund menu opens it. */
    private static FundFragmentActivity openSplit() {
        StructuredFundMenu menu = Robolectric.buildActivity(StructuredFundMenu.class).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.FundMenu_ListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.child_tv)).getText().toString().endsWith("." + menu.getString(R.string.StructuredFundMenu_JJFC))) {
                list.getOnItemClickListener().onItemClick(list, row, i, i);
                Intent open = shadowOf(menu).getNextStartedActivity();
                FundFragmentActivity screen = Robolectric.buildActivity(FundFragmentActivity.class, open).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                return screen;
            }
        }
        throw new AssertionError("no menu item " + menu.getString(R.string.StructuredFundMenu_JJFC));
    }

    @Test
    public void splitReachesTheServer() throws Exception {
        login();

        final FundFragmentActivity screen = openSplit();
        final TextView available = (TextView) screen.findViewById(R.id.tv_canBuyBack);
        EditText code = (EditText) screen.findViewById(R.id.if_tx2).findViewById(R.id.et_code);
        code.setText("161022");
        waitFor(() -> "10000".equals(available.getText().toString()));
        assertEquals("10000", available.getText().toString());
        ((EditText) screen.findViewById(R.id.if_tx3)).setText("4000");
        screen.findViewById(R.id.if_btn).performClick();
        screen.getFragmentManager().executePendingTransactions();
        BaseDialog confirm = (BaseDialog) screen.getFragmentManager().findFragmentByTag("");
        confirm.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> shownMessages(screen).contains("委托请求提交成功。合同号为："));
        assertTrue(shownMessages(screen).contains("委托请求提交成功。合同号为："));

        // The mother fund's shares left to split after the split.
        code.setText("161022");
        waitFor(() -> "6000".equals(available.getText().toString()));
        assertEquals("6000", available.getText().toString());
    }

    @Test
    public void splitWithoutCodeIsRefusedBeforeSending() {
        TradeSession.accountList = new String[][] {{"2", "0100010001", "1"}};
        FundFragmentActivity screen = openSplit();
        screen.findViewById(R.id.if_btn).performClick();
        assertTrue(shownMessages(screen).contains("基金代码和拆分份额都必须填写。"));
    }
}
