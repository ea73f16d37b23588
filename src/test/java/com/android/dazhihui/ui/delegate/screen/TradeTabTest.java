package com.android.dazhihui.ui.delegate.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.TradeTestSupport;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.stockoptions.StockOptionsMenu;

import com.android.dazhihui.ui.screen.InitScreen;
import com.android.dazhihui.ui.screen.stock.MainScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TradeTabTest {
    private TradeServer server;

    /** No accounts kept on this device (stored, so every name of the slot has none): the trade tab logs none in again. */
    private static void forgetAccounts() {
        AccountCache.accountRows = null;
        AccountCache.getInstance().save(39);
        com.android.dazhihui.ui.delegate.AccountLoginManager.getInstance().reset();
    }

    /** The session, the stand-in and the accounts a login kept end with the test, also with one that fails. */
    @After
    public void tearDown() throws Exception {
        if (server != null) {
            TradeTestSupport.stopTradeServer(server);
            TradeSession.tradeType = 0;
            TradeSession.tabIndex = 0;
            forgetAccounts();
        }
    }

    @Test
    public void tradeTabShowsDelegateMainFragment() {
        InitScreen init = Robolectric.setupActivity(InitScreen.class);
        Intent next = Shadows.shadowOf(init).getNextStartedActivity();
        MainScreen main = Robolectric.buildActivity(MainScreen.class, next).setup().get();
        main.getTabs().getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getTabs().currentFragment instanceof DelegateMainFragment);
        assertTrue(main.getTabs().currentFragment.isVisible());
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * From the start, the trade tab's header tab named tab (the menu of tag tag) and its login (type) with account
     * 10001; the trade tab back after it.
     */
    private DelegateMainFragment loginFromHeader(String tab, String tag, int type) throws Exception {
        // a first login on this device: an ordinary account kept by an earlier test would be logged in again as the
        // trade tab opens, and that login, ending during this one, would show the ordinary menu
        forgetAccounts();
        server = TradeTestSupport.startTradeServer();
        AccountCache.commInfo = new String[] {"13800000000", "888888"};
        InitScreen init = Robolectric.setupActivity(InitScreen.class);
        ActivityController<MainScreen> screen = Robolectric.buildActivity(MainScreen.class, Shadows.shadowOf(init).getNextStartedActivity()).setup();
        MainScreen main = screen.get();
        main.getTabs().getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        DelegateMainFragment trade = (DelegateMainFragment) main.getTabs().currentFragment;
        find(trade.header, tab).performClick();
        ShadowLooper.idleMainLooper();
        trade.getChildFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.btnLogin).performClick();
        assertEquals(type, TradeTestSupport.started(main, TradeLogin.class).getIntExtra("type", -1));
        TradeLogin login = TradeTestSupport.openLogin(type);
        login.accountEdit.getMEditText().setText("10001");
        login.passwordEdit.setText("111111");
        login.findViewById(R.id.btn_login).performClick();
        TradeTestSupport.waitFor(() -> TradeSession.isLoggedIn() && TradeSession.accountList != null);
        // back on the trade tab
        screen.pause().resume();
        ShadowLooper.idleMainLooper();
        return trade;
    }

    /** The menu's account bar stands slid up out of sight, the capital panel (总资产) at the menu's top with no blank strip above it. */
    private static void assertCapitalAtTop(View menu) {
        int[] top = new int[2], capital = new int[2], bar = new int[2];
        menu.getLocationOnScreen(top);
        menu.findViewById(R.id.capitalView).getLocationOnScreen(capital);
        menu.findViewById(R.id.layAccountView).getLocationOnScreen(bar);
        assertEquals(top[1], capital[1]);
        assertTrue(menu.findViewById(R.id.layAccountView).getHeight() > 0 && bar[1] + menu.findViewById(R.id.layAccountView).getHeight() <= top[1]);
    }

    /**
     * A credit login from the trade tab's 融资融券 tab lands on the credit menu, not on the ordinary one, showing the account;
     * on a phone its entries' icons stand level in a row, also where a name wraps; its 普通交易 goes back.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void creditLoginShowsTheCreditMenu() throws Exception {
        DelegateMainFragment trade = loginFromHeader("融资融券", "1", 1);
        assertTrue(trade.getChildFragmentManager().findFragmentByTag("1").isVisible());
        assertFalse(trade.getChildFragmentManager().findFragmentByTag("0").isVisible());
        // the credit menu, made before the login, no longer offers its login
        assertEquals(View.GONE, trade.getChildFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.layLogin).getVisibility());
        // its funds (12132) each beside their name (12133)
        View credit = trade.getChildFragmentManager().findFragmentByTag("1").getView();
        TradeTestSupport.waitFor(() -> TradeTestSupport.texts(credit).contains("115850.00"));
        assertTrue(TradeTestSupport.texts(credit).contains("证券市值 15850.00 浮动盈亏 450.00 可用资金 100000.00 可取资金 100000.00"));
        assertCapitalAtTop(credit);
        // its entries' icons stand level along the first row, 担保品买入's wrapped name too
        ViewGroup entries = (ViewGroup) credit.findViewById(R.id.margin_menu_recyclerview);
        int[] first = new int[2], other = new int[2];
        entries.getChildAt(0).findViewById(R.id.trade_iv).getLocationOnScreen(first);
        entries.getChildAt(2).findViewById(R.id.trade_iv).getLocationOnScreen(other);
        assertTrue(((TextView) entries.getChildAt(0).findViewById(R.id.trade_tv)).getLineCount() > 1);
        assertEquals(first[1], other[1]);
        // its list's 普通交易 logs the ordinary account in and shows the ordinary menu
        android.widget.ListView list = (android.widget.ListView) ((ViewGroup) credit.findViewById(R.id.ll_listview)).getChildAt(1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("普通交易", TradeTestSupport.texts(row).trim());
        assertTrue(list.getWidth() > 0 && list.getHeight() > 0); // under the repay group, not beside it
        list.performItemClick(row, 0, 0);
        TradeTestSupport.waitFor(() -> TradeSession.tradeType == 0 && TradeSession.isLoggedIn());
        assertTrue(trade.getChildFragmentManager().findFragmentByTag("0").isVisible());
    }

    /**
     * The ordinary menu, made before its login, shows the account's funds (11104) after it, and again, not its login
     * button, when the header's 普通交易 is tapped after 融资融券; on a phone its entries' names (16sp, five a row) each
     * stand on one line under their icon, 新股新债 too.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void ordinaryLoginShowsTheFunds() throws Exception {
        DelegateMainFragment trade = loginFromHeader("普通交易", "0", 0);
        View menu = trade.getChildFragmentManager().findFragmentByTag("0").getView();
        TradeTestSupport.waitFor(() -> TradeTestSupport.texts(menu).contains("115850.00"));
        assertTrue(TradeTestSupport.texts(menu), TradeTestSupport.texts(menu).contains("115850.00 股票市值 15850.00"));
        assertCapitalAtTop(menu);
        ViewGroup entries = (ViewGroup) menu.findViewById(R.id.trade_menu_recyclerview);
        assertTrue(TradeTestSupport.texts(entries), TradeTestSupport.texts(entries).contains("新股新债"));
        for (int i = 0; i < entries.getChildCount(); i++) {
            TextView name = (TextView) entries.getChildAt(i).findViewById(R.id.trade_tv);
            assertEquals(name.getText().toString(), 1, name.getLineCount());
        }
        find(trade.header, "融资融券").performClick();
        find(trade.header, "普通交易").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(menu.isShown() && menu.findViewById(R.id.capitalView).isShown());
        assertFalse(menu.findViewById(R.id.btnLogin).isShown());
    }

    /** After an options login from the trade tab's 个股期权 tab, the menu's 详情 shows the funds (12578) in its popup. */
    @Test
    public void optionsFundDetailShowsTheFunds() throws Exception {
        DelegateMainFragment trade = loginFromHeader("个股期权", "2", 2);
        StockOptionsMenu options = (StockOptionsMenu) trade.getChildFragmentManager().findFragmentByTag("2");
        options.getView().findViewById(R.id.tvDetail).performClick();
        org.robolectric.shadows.ShadowApplication app = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        TradeTestSupport.waitFor(() -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow().isShowing()
                && TradeTestSupport.texts(app.getLatestPopupWindow().getContentView()).startsWith("资金详情"));
        assertTrue(TradeTestSupport.texts(app.getLatestPopupWindow().getContentView()).contains("可用资金 10.00万 可取资金 10.00万"));
    }

    /** The options menu's 开仓 and 平仓 open the order form of opening (postype 0) and of closing (postype 1) positions. */
    @Test
    public void optionsMenuOpensAndClosesPositions() throws Exception {
        DelegateMainFragment trade = loginFromHeader("个股期权", "2", 2);
        View menu = trade.getChildFragmentManager().findFragmentByTag("2").getView();
        int[] buttons = {R.id.ll_buy, R.id.ll_sell};
        for (int postype = 0; postype < 2; postype++) {
            assertEquals(postype == 0 ? "开仓" : "平仓", TradeTestSupport.texts(menu.findViewById(buttons[postype])).trim());
            menu.findViewById(buttons[postype]).performClick();
            Intent form = TradeTestSupport.started(trade.getActivity(), com.android.dazhihui.ui.delegate.screen.stockoptions.StockOptionsPosActivity.class);
            assertEquals(postype, form.getIntExtra("postype", -1));
        }
    }

    /**
     * After an ordinary login the menu's 融资融券 logs the client's credit account in (the login's 6011 names it) and
     * shows the credit menu; on the next start, the session having ended, the trade tab logs the saved ordinary
     * account in again.
     */
    @Test
    public void creditEntrySwitchesAccountAndNextStartLogsInAgain() throws Exception {
        // a first login on this device: no accounts kept yet
        forgetAccounts();
        server = TradeTestSupport.startTradeServer();
        MainScreen main = com.android.dazhihui.QuoteTestSupport.mainScreen();
        main.getTabs().getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        TradeTestSupport.login();
        DelegateMainFragment trade = (DelegateMainFragment) main.getTabs().currentFragment;
        TradeTestSupport.clickGroupMenuItem(main, "融资融券");
        TradeTestSupport.waitFor(() -> TradeSession.isLoggedIn() && TradeSession.tradeType == 1);
        ShadowLooper.idleMainLooper();
        assertTrue(trade.getChildFragmentManager().findFragmentByTag("1").isVisible());

        TradeSession.clearSession();
        MainScreen next = com.android.dazhihui.QuoteTestSupport.mainScreen();
        next.getTabs().getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        TradeTestSupport.waitFor(TradeSession::isLoggedIn);
        ShadowLooper.idleMainLooper();
        assertEquals(0, TradeSession.tradeType);
        assertTrue(((DelegateMainFragment) next.getTabs().currentFragment).getChildFragmentManager().findFragmentByTag("0").isVisible());
    }

    /** The options tab of the trade tab opens the options menu, whose login opens the options login (type 2). */
    @Test
    public void optionsTabOpensOptionsMenu() {
        InitScreen init = Robolectric.setupActivity(InitScreen.class);
        MainScreen main = Robolectric.buildActivity(MainScreen.class, Shadows.shadowOf(init).getNextStartedActivity()).setup().get();
        main.getTabs().getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        DelegateMainFragment trade = (DelegateMainFragment) main.getTabs().currentFragment;
        find(trade.header, "个股期权").performClick();
        ShadowLooper.idleMainLooper();
        StockOptionsMenu options = null;
        for (android.support.v4.app.Fragment f : trade.getChildFragmentManager().getFragments()) {
            if (f instanceof StockOptionsMenu && f.isVisible()) {
                options = (StockOptionsMenu) f;
            }
        }
        assertTrue(options != null);
        options.getView().findViewById(R.id.btnLogin).performClick();
        Intent login = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(TradeLogin.class.getName(), login.getComponent().getClassName());
        assertEquals(2, login.getIntExtra("type", -1));
    }
}
