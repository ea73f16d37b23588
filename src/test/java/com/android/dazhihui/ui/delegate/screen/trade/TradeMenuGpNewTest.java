/*
 * Tests the trade tab's stock menu (TradeMenuGpNew) against a TradeServer that is started before
 * each test and stopped after it. Most tests build the main screen and log in through
 * loggedInMenu, which returns the menu fragment tagged "0". They then click a control and check
 * which activity was started and with which extras. The first test logs in by hand through
 * AccountLoginManager instead. The later tests follow a chain of screens by building each started
 * intent into the next activity.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.started;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.TradeTestSupport;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.stub.StrategyServer;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.account.FieldHolder;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateMainFragment;
import com.android.dazhihui.ui.screen.InitScreen;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.strategy.protocol.StrategyProtocolScreen;
import com.android.dazhihui.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The stock trade menu of the trade tab: after a trade login (against the trade stand-in) the
 * menu's "卖出" item opens the stock trade screen on its sell tab.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeMenuGpNewTest {
    /**
     * Set in setUp and read in tearDown, so each test gets its own server.
     */
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        // Started before each test because the login and every menu request go to this server;
        // @After stops it even when a test fails.
        server = startTradeServer();
    }

    @After
    public void tearDown() throws Exception {
        stopTradeServer(server);
    }

    /** The trade tab's stock menu, opened by a tap on the tab, after a trade login. */
    private static TradeMenuGpNew loggedInMenu(MainScreen main) throws Exception {
        // Child 3 of the tab bar is the trade tab; tapping it creates the DelegateMainFragment
        // that hosts the menu.
        main.getTabs().getChildAt(3).performClick();
        // Runs the posted work so the tab's fragments are attached before the login changes their
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        login();
        DelegateMainFragment tab = (DelegateMainFragment) main.getTabs().currentFragment;
        // The cast throws if the fragment tagged "0" is not a TradeMenuGpNew, and the method
        // returns null if there is no such fragment.
        return (TradeMenuGpNew) tab.getChildFragmentManager().findFragmentByTag("0");
    }

    @Test
    public void sellItemOpensTheSellTab() throws Exception {
        InitScreen init = Robolectric.setupActivity(InitScreen.class);
        // The main screen is built from the intent the start screen launched, so it receives
        // whatever extras that screen sets.
        Intent next = shadowOf(init).getNextStartedActivity();
        MainScreen main = Robolectric.buildActivity(MainScreen.class, next).setup().get();
        main.getTabs().getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // text3 "10001" is the account that the server's data holds; the other values only need to
        // match between fieldCodes and the holder.
        AccountCache.fieldCodes = new String[] {"13800000000", "888888"};
        FieldHolder holder = new FieldHolder();
        holder.text1 = "13800000000";
        holder.text2 = "888888";
        holder.text3 = "10001";
        holder.text4 = "111111";
        AccountLoginManager.getInstance().startLogin(null, holder);
        // Waits for the account list as well as the login flag, since the menu is only checked
        // once the accounts are loaded.
        waitFor(() -> TradeSession.isLoggedIn() && TradeSession.accountList != null);
        assertTrue(TradeSession.isLoggedIn());

        DelegateMainFragment tab = (DelegateMainFragment) main.getTabs().currentFragment;
        TradeMenuGpNew menu = (TradeMenuGpNew) tab.getChildFragmentManager().findFragmentByTag("0");
        assertNotNull(menu);
        RecyclerView grid = (RecyclerView) menu.getView().findViewById(R.id.trade_menu_recyclerview);
        // A RecyclerView creates no child views until it is measured and laid out; without this,
        // getChildCount is 0 and sell stays null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        // Drains the activities started during startup and login, so the check after the click
        // sees only the one the click starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start opened before
        }
        View sell = null;
        // Scans every laid-out item by its trade_tv label; if two items read 卖出, the last one
        // wins.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView label = (TextView) grid.getChildAt(i).findViewById(R.id.trade_tv);
            if ("卖出".equals(label.getText().toString())) {
                sell = grid.getChildAt(i);
            }
        }
        assertNotNull(sell);
        sell.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(TradeCommonStock.class.getName(), opened.getComponent().getClassName());
        // The -1 default makes a missing "type" extra fail, and 1 selects the sell tab.
        assertEquals(1, opened.getIntExtra("type", -1));
    }

    /** The menu's 余额增值 button (btn_tty) asks the stand-in (12298) and opens MyDailyEarning. */
    @Test
    public void dailyEarningButtonOpensMyDailyEarning() throws Exception {
        MainScreen main = QuoteTestSupport.mainScreen();
        TradeMenuGpNew menu = loggedInMenu(main);
        // Drains earlier starts, as in the first test, so the captured intent belongs to the
        // click.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start opened before
        }
        menu.getView().findViewById(R.id.btn_tty).performClick();
        final Intent[] opened = new Intent[1];
        // A one-element array holds the result because a lambda cannot assign a local variable;
        // the start comes only after the server answers 12298.
        waitFor(() -> (opened[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(MyDailyEarning.class.getName(), opened[0].getComponent().getClassName());
    }

    /** 策略交易 in the menu's group list asks the strategy stand-in (getTrace: not signed) and opens the agreement. */
    @Test
    public void strategyItemOpensTheAgreement() throws Exception {
        StrategyServer strategy = StrategyServer.start(0);
        // Points strategy requests at this server; the finally block resets the URL and stops the
        // server so later tests do not reach it.
        AppConfig.setStrategyBaseUrl(strategy.url());
        try {
            MainScreen main = QuoteTestSupport.mainScreen();
            TradeMenuGpNew menu = loggedInMenu(main);
            // The first child of ll_listview is the group list, and its row 0 must be 策略交易.
            ListView group = (ListView) ((LinearLayout) menu.getView().findViewById(R.id.ll_listview)).getChildAt(0);
            assertEquals("策略交易", group.getAdapter().getItem(0));
            group.performItemClick(group.getAdapter().getView(0, null, group), 0, 0);
            Intent opened = started(main, StrategyProtocolScreen.class);
            // id_Mark 1 is the extra the agreement screen receives for this entry.
            assertEquals(1, opened.getExtras().getInt("id_Mark"));
        } finally {
            AppConfig.setStrategyBaseUrl(null);
            strategy.stop();
        }
    }

    /**
     * The menu's 更多 row (ll_more) opens the checklist menu (type 0), whose entries open their screens: 股东大会网络投票 the vote
     * list (VoteListMenu, this broker's flag), 要约收购, 适当性评测, 电子签名约定 (the agreements to sign, 12376) and 货币基金.
     */
    @Test
    public void moreOpensTheChecklistEntries() throws Exception {
        MainScreen main = QuoteTestSupport.mainScreen();
        TradeMenuGpNew menu = loggedInMenu(main);
        menu.getView().findViewById(R.id.ll_more).performClick();
        Intent opened = started(main, TradeChecklistMenu.class);
        assertEquals(0, opened.getIntExtra("type", -1));
        // Built from the started intent so that the checklist receives type 0.
        TradeChecklistMenu more = Robolectric.buildActivity(TradeChecklistMenu.class, opened).setup().get();
        String[][] entries = {{"股东大会网络投票", com.android.dazhihui.ui.delegate.screen.trade.vote.VoteListMenu.class.getName()},
            {"要约收购", com.android.dazhihui.ui.delegate.screen.tenderoffer.TenderOfferMenu.class.getName()},
            {"适当性评测", com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu.class.getName()},
            {"电子签名约定", com.android.dazhihui.ui.delegate.screen.electronSign.ElectronSginMenu.class.getName()},
            {"货币基金", com.android.dazhihui.ui.delegate.screen.tianfufund.TianfuFundMenu.class.getName()}};
        for (String[] entry : entries) {
            // The label is the assertion message, so a failure names the entry whose screen did
            // not match.
            assertEquals(entry[0], entry[1], TradeTestSupport.clickMenuItem(more, R.id.TradeMenu_ListView, entry[0]).getComponent().getClassName());
        }
    }

    /**
     * 更多 → 电子签名约定 lists the agreements to sign (12376); 证券交易委托代理协议 opens its signing page, which shows the
     * agreement's text (its document asked by 12378), and ticked and confirmed signs it (12380).
     */
    @Test
    public void electronSignShowsTheAgreementAndSignsIt() throws Exception {
        MainScreen main = QuoteTestSupport.mainScreen();
        loggedInMenu(main).getView().findViewById(R.id.ll_more).performClick();
        TradeChecklistMenu more = Robolectric.buildActivity(TradeChecklistMenu.class, started(main, TradeChecklistMenu.class)).setup().get();
        // The electronic signature menu is built from the intent that the 电子签名约定 click started.
        android.app.Activity menu = Robolectric.buildActivity(com.android.dazhihui.ui.delegate.screen.electronSign.ElectronSginMenu.class,
                TradeTestSupport.clickMenuItem(more, R.id.TradeMenu_ListView, "电子签名约定")).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.TradeMenu_ListView);
        // The list fills only after the 12376 reply arrives; row 1 is the agreement opened next.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The signing page is built from the intent the agreement row started.
        android.app.Activity sign = Robolectric.buildActivity(com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign.class,
                started(menu, com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign.class)).setup().get();
        View book = sign.findViewById(R.id.BookFrame);
        // The agreement text arrives asynchronously after 12378; the assertion prints the
        // collected texts when it fails.
        waitFor(() -> TradeTestSupport.texts(book).startsWith("一、客户委托本公司按其指令代理买卖证券"));
        assertTrue(TradeTestSupport.texts(book), TradeTestSupport.texts(book).startsWith("一、客户委托本公司按其指令代理买卖证券"));
        ((android.widget.CheckBox) sign.findViewById(R.id.YiJing)).setChecked(true);
        // The confirm click signs only after the YiJing box is checked; the result dialog appears
        // after the 12380 reply.
        sign.findViewById(R.id.YES).performClick();
        waitFor(() -> TradeTestSupport.dialogOf(sign) != null);
        assertEquals("证券交易委托代理协议签署成功", TradeTestSupport.dialogOf(sign).content);
    }
}
