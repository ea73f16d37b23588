package com.android.dazhihui.ui.delegate.screen.fundnew;

import static com.android.dazhihui.TradeTestSupport.clickMenuItem;
import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.QueryParams;
import com.android.dazhihui.ui.delegate.screen.fund.FundFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundMenu;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs on the funds held, against the trade stand-in: the dividend way of a fund held (11906) is
 * changed (11914) and the shares query then shows the new way; opening a fund account with a
 * malformed e-mail address is refused before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class FundAccountJobsTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    private static QueryParams firstRow(FundDividendFragment page) {
        return (QueryParams) page.adapter.getItem(0);
    }

    @Test
    public void dividendWayChangeShowsInSharesQuery() throws Exception {
        login();
        FundMenu menu = Robolectric.buildActivity(FundMenu.class).setup().get();
        Intent open = clickMenuItem(menu, menu.getString(R.string.HZ_FHFS));
        final FundFragmentActivity screen = Robolectric.buildActivity(FundFragmentActivity.class, open).setup().get();
        FundDividendFragment found = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof FundDividendFragment) {
                found = (FundDividendFragment) f;
            }
        }
        final FundDividendFragment page = found;
        waitFor(() -> page.adapter.getCount() > 0);
        assertEquals("1", firstRow(page).fields.get("1096"));

        page.adapter.iconClickListener.onIconClick(firstRow(page), page.itemNames, page.itemCodes);
        final BaseDialog choose = dialogOf(screen);
        choose.getView().findViewById(1).performClick();
        choose.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> {
            BaseDialog shown = dialogOf(screen);
            return shown != null && shown != choose && shown.content != null;
        });
        BaseDialog done = dialogOf(screen);
        assertEquals("示例成长基金分红方式已改为红利再投", done.content);
        done.getView().findViewById(R.id.confirm).performClick();
        waitFor(() -> page.adapter.getCount() > 0 && "4".equals(firstRow(page).fields.get("1096")));
        assertEquals("4", firstRow(page).fields.get("1096"));
    }

    @Test
    public void openAccountWithBadEmailIsRefused() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FundOpenFormNew.class)
                .putExtra("cid", "01").putExtra("cname", "示例基金公司");
        FundOpenFormNew screen = Robolectric.buildActivity(FundOpenFormNew.class, open).setup().get();
        ((EditText) screen.findViewById(R.id.ff_tx8)).setText("abc");
        screen.findViewById(R.id.ff_btn).performClick();
        assertEquals("邮箱格式填写不正确", ShadowToast.getTextOfLatestToast());
    }
}
