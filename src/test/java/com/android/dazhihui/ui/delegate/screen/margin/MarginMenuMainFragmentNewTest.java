package com.android.dazhihui.ui.delegate.screen.margin;

import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.dazhihui.TradeTestSupport;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityQuery;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockTwoMainActivity;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.screen.BrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The credit account's menu opens its order screens (collateral buy, and financing buy on the screen of that trade), its new-share, convertible bond and risk query screens, the robot's agreement, and its 退出登录 logs out. */
@RunWith(RobolectricTestRunner.class)
public class MarginMenuMainFragmentNewTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        TradeSession.clearSession();
        TradeSession.tradeType = TradeSession.accountType = TradeSession.marketType = 0;
        server.stop();
    }

    @Test
    public void menuOpensTheOrderScreens() throws Exception {
        BrowserActivity host = login();
        // as the credit login sets them
        TradeSession.tradeType = TradeSession.accountType = TradeSession.marketType = 1;

        MarginMenuMainFragmentNew menu = new MarginMenuMainFragmentNew();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // 新股申购 once (the menu array named it by both its string names)
        assertEquals(1, java.util.Collections.frequency(java.util.Arrays.asList(menu.menuAdapter.menuNames), "新股申购"));
        // The first items of the menu: collateral buy (担保品买入), then financing buy (融资买入) third.
        menu.menuAdapter.itemClickListener.onItemClick(null, null, 0, 0);
        Intent buy = shadowOf(host).getNextStartedActivity();
        assertEquals(MarginCommonScreen.class.getName(), buy.getComponent().getClassName());
        assertEquals(0, buy.getIntExtra("type", -1));
        menu.menuAdapter.itemClickListener.onItemClick(null, null, 2, 2);
        Intent financing = shadowOf(host).getNextStartedActivity();
        assertEquals(MarginCommonScreen2.class.getName(), financing.getComponent().getClassName());
        assertEquals(0, financing.getIntExtra("mode", -1));
        // 打新机器人 stands in the menu's lists, whose handler asks for the robot's agreement (18016) first: not yet signed
        assertTrue(!java.util.Arrays.asList(menu.menuAdapter.menuNames).contains("打新机器人"));
        TradeTestSupport.clickGroupMenuItem(host, "打新机器人");
        TradeTestSupport.started(host, com.android.dazhihui.ui.delegate.screen.newstock.NewRobotRiskAgreementActivity.class);
        // 新股申购 on the new-share screen, 可转债申购 on the convertible bond pages (4661), 风险信息查询 on the risk query
        String[] names = {"新股申购", "可转债申购", "风险信息查询"};
        Class<?>[] screens = {NewStockTwoMainActivity.class, NewStockFragmentActivity.class, RiskAbilityQuery.class};
        for (int i = 0; i < names.length; i++) {
            int item = java.util.Arrays.asList(menu.menuAdapter.menuNames).indexOf(names[i]);
            menu.menuAdapter.itemClickListener.onItemClick(null, null, item, item);
            Intent open = shadowOf(host).getNextStartedActivity();
            assertEquals(screens[i].getName(), open.getComponent().getClassName());
            assertEquals(i == 1 ? 4661 : -1, open.getIntExtra("mark_type", -1));
            if (i == 0) { // the credit tabs: 一键打新, 中签速查, no 可转债申购
                String tabs = TradeTestSupport.texts(Robolectric.buildActivity(NewStockTwoMainActivity.class, open).setup().get().getWindow().getDecorView());
                assertTrue(tabs, tabs.contains("中签速查") && !tabs.contains("可转债申购"));
            }
        }
        // 银证转账 is the capital panel's 转账 (imgYzzz, opening the transfers); no unbound copy of it under the menu
        assertEquals(null, menu.getView().findViewById(com.android.dazhihui.R.id.btn_yzzz));
        menu.getView().findViewById(com.android.dazhihui.R.id.capitalView).findViewById(com.android.dazhihui.R.id.imgYzzz).performClick();
        assertEquals(com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // 退出登录 asks first, then ends the session
        android.widget.Button exit = (android.widget.Button) menu.getView().findViewById(com.android.dazhihui.R.id.btnExit);
        assertEquals("退出登录", exit.getText().toString());
        exit.performClick();
        assertEquals("你确定退出？", TradeTestSupport.dialogOf(host).content);
        TradeTestSupport.dialogOf(host).getView().findViewById(com.android.dazhihui.R.id.confirm).performClick();
        assertTrue(!TradeSession.isLoggedIn());
    }
}
