package com.android.dazhihui.ui.screen.stock;

import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.QuoteTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.R;
import com.android.dazhihui.stub.QuoteServer;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.klineindicator.SettingKlineIndicator;
import com.android.dazhihui.ui.screen.stock.klineindicator.SettingMa;
import com.android.dazhihui.ui.widget.StockBottomFastWidget;
import com.android.dazhihui.util.StockNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * The chart's bottom bar, on the chart a search row opens: 自选 adds and deletes the stock, 更多
 * opens the warning and the K-line indicator settings and changes the look, an index's 刷新 asks
 * for its data again (its amount its members', no buy and sell queue) and 分享 shows the share sheet, an HK share's bar is the HK menu, a US share's the others menu, and a logged-out 买入 logs in to the buy form of the stock, a logged-in 买入 places an order through
 * the form in the bar (a tap on the five levels, with the form open, fills its price).
 */
@RunWith(RobolectricTestRunner.class)
public class StockChartBottomBarTest {
    private QuoteServer server;
    private StockChartScreen screen;
    private org.robolectric.android.controller.ActivityController<StockChartScreen> chart;

    @Before
    public void setUp() throws Exception {
        server = QuoteTestSupport.startQuoteServer();
        // No recent stocks (the search would list them before its rows), 浦发银行 not a self stock.
        SelfSelectedStockManager manager = SelfSelectedStockManager.getInstance();
        manager.loadDataFromLocal();
        for (String code : manager.getBrowseStockCodeVector()) {
            manager.removeBrowseStock(code);
        }
        manager.removeSelfStock("SH600000");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The home's search typed with pinyin, its one row tapped, the chart it opens shown; its bar. */
    private StockBottomFastWidget openChart(String pinyin) throws Exception {
        SearchStockScreenNewFragment fragment = QuoteTestSupport.homeSearch(QuoteTestSupport.mainScreen());
        SearchStockScreen search = (SearchStockScreen) fragment.getActivity();
        ListView rows = (ListView) fragment.getView().findViewById(R.id.searchstock_listview);
        fragment.searchEdit.setText(pinyin);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent intent = null;
        for (Intent next = shadowOf(search).getNextStartedActivity(); next != null; next = shadowOf(search).getNextStartedActivity()) {
            if (StockNavigator.STOCK_CHART_SCREEN.equals(next.getComponent().getClassName())) {
                intent = next;
            }
        }
        chart = Robolectric.buildActivity(StockChartScreen.class, intent).setup();
        screen = chart.get();
        StockChartFragment page = screen.fragment;
        waitFor(() -> page.stockVo.getMinLength() > 0);
        return page.bottomWidget;
    }

    /** Taps the tab and the item of the 更多 menu shown. */
    private static void tapMore(StockBottomFastWidget bar, String item) {
        bar.findViewById(R.id.btn_more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView menu = (ListView) popup.getContentView().findViewById(R.id.trade_list);
        // its rows fill the list sized for them (item_height each)
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(menu.getLayoutParams().height, menu.getChildAt(0).getHeight() * menu.getAdapter().getCount());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (item.equals(menu.getAdapter().getItem(i))) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                assertFalse(popup.isShowing());
                return;
            }
        }
        throw new AssertionError("no more item " + item);
    }

    private static String text(View bar, int id) {
        return ((TextView) bar.findViewById(id)).getText().toString();
    }

    @Test
    public void selfStockTabAddsAndDeletesTheStock() throws Exception {
        StockBottomFastWidget bar = openChart("pfyh");
        assertEquals("加自选", text(bar, R.id.tab_text_zx));
        bar.findViewById(R.id.btn_zx).performClick();
        assertTrue(SelfSelectedStockManager.getInstance().exitSelfStock("SH600000"));
        assertEquals("删自选", text(bar, R.id.tab_text_zx));
        bar.findViewById(R.id.btn_zx).performClick();
        assertFalse(SelfSelectedStockManager.getInstance().exitSelfStock("SH600000"));
        assertEquals("加自选", text(bar, R.id.tab_text_zx));
    }

    /** A closed chart lets its bar go: off the self-stock broadcast and the network's listeners. */
    @Test
    public void closedChartLetsGoOfItsBar() throws Exception {
        StockBottomFastWidget bar = openChart("pfyh");
        chart.pause().stop().destroy();
        for (org.robolectric.shadows.ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(receiver.broadcastReceiver == bar.accountReceiver);
        }
        java.util.List<?> listeners = org.robolectric.util.ReflectionHelpers.getField(com.android.dazhihui.network.NetworkManager.getInstance(), "networkListeners");
        assertFalse(listeners.contains(bar));
    }

    @Test
    public void moreMenuOpensThePriceWarningOfTheStock() throws Exception {
        tapMore(openChart("pfyh"), "预警");
        Intent warning = shadowOf(screen).getNextStartedActivity();
        assertEquals(MessageWarnScreen.class.getName(), warning.getComponent().getClassName());
        MessageWarnScreen form = Robolectric.buildActivity(MessageWarnScreen.class, warning).setup().get();
        TextView latest = (TextView) form.findViewById(R.id.add_warn_zx);
        waitFor(() -> "10.20".equals(latest.getText().toString()));
    }

    /** 更多's 参数设置 tapped on the chart; the indicator settings it opens. */
    private SettingKlineIndicator openIndicatorSettings() throws Exception {
        tapMore(openChart("pfyh"), "参数设置");
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(SettingKlineIndicator.class.getName(), settings.getComponent().getClassName());
        return Robolectric.buildActivity(SettingKlineIndicator.class, settings).setup().get();
    }

    @Test
    public void moreMenuOpensTheKLineIndicatorSettings() throws Exception {
        SettingKlineIndicator list = openIndicatorSettings();
        ListView rows = (ListView) list.findViewById(R.id.indicator_list);
        assertEquals(11, rows.getAdapter().getCount());
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent ma = shadowOf(list).getNextStartedActivity();
        assertEquals(SettingMa.class.getName(), ma.getComponent().getClassName());
        // its header's 重置 reads on the dark header
        assertEquals(0xFFFFFFFF, ((TextView) Robolectric.buildActivity(SettingMa.class, ma).setup().get().findViewById(R.id.reset)).getCurrentTextColor());
    }

    /** A row dragged by its handle three rows down in one move lands there, the rows it passed moving up. */
    @Test
    public void indicatorRowDraggedDownLandsBelowThePassedRows() throws Exception {
        ListView rows = (ListView) openIndicatorSettings().findViewById(R.id.indicator_list);
        shadowOf(Looper.getMainLooper()).idle();
        View handle = rows.getChildAt(0).findViewById(R.id.drag);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        int[][] steps = { { android.view.MotionEvent.ACTION_DOWN, 0 }, { android.view.MotionEvent.ACTION_MOVE, 3 }, { android.view.MotionEvent.ACTION_UP, 3 } };
        for (int[] step : steps) {
            View row = rows.getChildAt(step[1]);
            android.view.MotionEvent event = android.view.MotionEvent.obtain(0, 0, step[0], x, row.getTop() + row.getHeight() / 2f, 0);
            rows.dispatchTouchEvent(event);
            event.recycle();
            shadowOf(Looper.getMainLooper()).idle();
        }
        String order = "";
        for (int i = 0; i < 5; i++) {
            order += text(rows.getChildAt(i), R.id.name) + ",";
        }
        assertEquals("VOL,MACD,KDJ,MA,RSI,", order);
    }

    @Test
    public void moreMenuChangesTheLook() throws Exception {
        AppConfig2.getInstance().lookFace = LookFace.BLACK;
        tapMore(openChart("pfyh"), "换肤");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LookFace.WHITE, AppConfig2.getInstance().lookFace);
        StockBottomFastWidget bar = screen.fragment.bottomWidget;
        assertEquals(LookFace.WHITE, bar.themeMode);
        assertEquals(0xff333333, ((TextView) bar.findViewById(R.id.tab_text_buy)).getCurrentTextColor());
        AppConfig2.getInstance().lookFace = LookFace.BLACK;
        com.android.dazhihui.database.AppDatabase.getInstance().saveInt("dzh_look_face", 0);
    }

    @Test
    public void indexRefreshAsksForItsDataAgain() throws Exception {
        StockBottomFastWidget bar = openChart("szzs");
        assertEquals(View.GONE, bar.findViewById(R.id.btn_buy).getVisibility());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.btn_refresh).getVisibility());
        assertEquals(330000, screen.fragment.stockVo.getCp());
        waitFor(() -> screen.fragment.stockVo.getMinFiveRange() != null && screen.fragment.stockVo.getMinFiveRange().length == 0); // an index has no queue
        assertEquals(50559, screen.fragment.stockVo.getmTotalAmount()); // its members' amounts (10000 yuan)
        server.getMarket().stocks.get("SH000001").prevClose = 320000;
        bar.findViewById(R.id.btn_refresh).performClick();
        waitFor(() -> screen.fragment.stockVo.getCp() == 320000);
    }

    @Test
    public void hkShareShowsTheHkMenu() throws Exception {
        // an HK share (type 1 as the A shares, market HK) gets the HK menu: no 买入, its 声明
        StockBottomFastWidget bar = openChart("zgyd");
        assertEquals(View.GONE, bar.findViewById(R.id.btn_buy).getVisibility());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.btn_sm).getVisibility());
    }

    /** An HK share's 日K shows its past days (market.txt) and today's bar, as an A share's does. */
    @Test
    public void hkShareDayBarsShowItsPastDays() throws Exception {
        openChart("zgyd");
        screen.fragment.switchChart(com.android.dazhihui.ui.widget.stockchart.StockChartContainer.ChartTab.KLINE_CHART);
        StockVo stock = screen.fragment.stockVo;
        waitFor(() -> stock.getKData() != null);
        assertEquals(10, stock.getKData().length);
        assertEquals(84200, stock.getKData()[8][4]);
        assertEquals(84900, stock.getKData()[9][4]);
    }

    @Test
    public void usShareShowsTheOthersMenu() throws Exception {
        // a US share (type 1, NS as the search's 美股) is traded by no form here: no 买入, no 卖出
        StockBottomFastWidget bar = openChart("ywd");
        assertEquals(View.GONE, bar.findViewById(R.id.btn_buy).getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.btn_sell).getVisibility());
    }

    @Test
    public void indexShareShowsTheShareSheet() throws Exception {
        StockBottomFastWidget bar = openChart("szzs");
        bar.findViewById(R.id.btn_share).performClick();
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        // the sheet stands on a clear background
        assertEquals(0, ((android.graphics.drawable.ColorDrawable) sheet.getBackground()).getColor());
        assertEquals("朋友圈", ((TextView) sheet.getContentView().findViewById(R.id.sharePengyou)).getText().toString());
        sheet.getContentView().findViewById(R.id.cancelView).performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void loggedInBuyTabPlacesAnOrder() throws Exception {
        TradeServer trade = startTradeServer();
        try {
            login();
            StockBottomFastWidget bar = openChart("pfyh");
            assertEquals("10001", text(bar, R.id.account));
            bar.findViewById(R.id.btn_buy).performClick();
            // The quote (11102) fills in the price, the buyable count (11110) follows it.
            waitFor(() -> text(bar, R.id.tv_avacount).equals("可买9700股"));
            assertEquals("10.21", text(bar, R.id.et_price));
            bar.findViewById(R.id.btn_entrust).performClick();
            assertEquals("委托价格跟数量必须全部填写。", ShadowToast.getTextOfLatestToast());
            ((EditText) bar.findViewById(R.id.et_count)).setText("200");
            bar.findViewById(R.id.btn_entrust).performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertEquals("委托买入确认", ((TextView) confirm.findViewById(R.id.tv_title)).getText().toString());
            assertEquals("200", ((TextView) confirm.findViewById(R.id.tv_count)).getText().toString());
            confirm.findViewById(R.id.btn_entrust).performClick();
            // The appropriateness check (A share buy) passes; the order (11116) is answered with its number.
            waitFor(() -> {
                TextView tip = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip);
                return tip != null && tip.getText().toString().startsWith("委托请求提交成功。合同号为：");
            });
        } finally {
            stopTradeServer(trade);
        }
    }

    /** Logged out, 买入 opens the ordinary (普通交易) login; after it the buy form opens with the stock's code. */
    @Test
    public void loggedOutBuyTabLogsInToTheBuyFormOfTheStock() throws Exception {
        TradeServer trade = startTradeServer();
        try {
            openChart("pfyh").findViewById(R.id.btn_buy).performClick();
            // the login (on 普通交易) goes back to the trade tab, which goes on to the buy form of the stock
            Intent form = com.android.dazhihui.TradeTestSupport.loginOnTo(com.android.dazhihui.TradeTestSupport.started(screen,
                    com.android.dazhihui.ui.delegate.screen.TradeLogin.class), com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock.class);
            assertEquals(0, form.getIntExtra("type", -1));
            android.app.Activity buy = Robolectric.buildActivity(com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock.class, form).setup().get();
            // the form fills the code in once its holdings (11146) are answered
            waitFor(() -> !text(buy.findViewById(R.id.tradestock_fuzzyquery), R.id.et_code).isEmpty());
            assertEquals("600000", text(buy.findViewById(R.id.tradestock_fuzzyquery), R.id.et_code));
        } finally {
            stopTradeServer(trade);
        }
    }

    /** On a new install (no phone verified) a logged-out 卖出 goes through the phone login and the trade login to the sell form of the stock. */
    @Test
    public void newInstallSellTabLogsInThroughThePhoneLoginToTheSellFormOfTheStock() throws Exception {
        TradeServer trade = startTradeServer();
        com.android.dazhihui.database.AccountCache.getInstance().clearLogin();
        try {
            openChart("pfyh").findViewById(R.id.btn_sell).performClick();
            Intent form = com.android.dazhihui.TradeTestSupport.loginOnTo(com.android.dazhihui.TradeTestSupport.phoneLogin(com.android.dazhihui.TradeTestSupport.started(
                    screen, com.android.dazhihui.ui.delegate.screen.TradeLogin.class)), com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock.class);
            assertEquals(1, form.getIntExtra("type", -1));
            android.app.Activity sell = Robolectric.buildActivity(com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock.class, form).setup().get();
            waitFor(() -> !text(sell.findViewById(R.id.tradestock_fuzzyquery), R.id.et_code).isEmpty());
            assertEquals("600000", text(sell.findViewById(R.id.tradestock_fuzzyquery), R.id.et_code));
        } finally {
            stopTradeServer(trade);
            // the phone login's account and the self-stock groups it synced are dropped (the group tests start with none)
            com.android.dazhihui.database.AccountCache.getInstance().clearLogin();
            com.android.dazhihui.database.SelfStockDb.getInstance().clearGroups();
            com.android.dazhihui.ui.delegate.AccountLoginManager.getInstance().reset();
        }
    }

    /** A logged-out 买入 given up at the phone login (new install) leaves no code: after the trade tab's own login its menu's 买入 opens empty. */
    @Test
    public void givenUpBuyLeavesNoCodeForTheTradeMenusBuy() throws Exception {
        TradeServer trade = startTradeServer();
        com.android.dazhihui.database.AccountCache.getInstance().clearLogin();
        try {
            openChart("pfyh").findViewById(R.id.btn_buy).performClick();
            android.app.Activity gate = Robolectric.buildActivity(com.android.dazhihui.ui.delegate.screen.TradeLogin.class, com.android.dazhihui.TradeTestSupport.started(
                    screen, com.android.dazhihui.ui.delegate.screen.TradeLogin.class)).setup().get();
            Robolectric.buildActivity(com.android.dazhihui.ui.delegate.screen.MobileLoginNew.class, com.android.dazhihui.TradeTestSupport.started(
                    gate, com.android.dazhihui.ui.delegate.screen.MobileLoginNew.class)).setup().get().onBackPressed();
            MainScreen main = QuoteTestSupport.mainScreen();
            main.getTabs().getChildAt(3).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            android.support.v4.app.Fragment menu = main.getTabs().currentFragment.getChildFragmentManager().findFragmentByTag("0");
            menu.getView().findViewById(R.id.btnLogin).performClick();
            com.android.dazhihui.ui.delegate.screen.TradeLogin login = com.android.dazhihui.TradeTestSupport.openLogin(com.android.dazhihui.TradeTestSupport.phoneLogin(
                    com.android.dazhihui.TradeTestSupport.started(main, com.android.dazhihui.ui.delegate.screen.TradeLogin.class)));
            ((com.android.dazhihui.ui.widget.DropDownEditTextView2) login.findViewById(R.id.et_account)).getMEditText().setText("10001");
            login.passwordEdit.setText("111111");
            login.findViewById(R.id.btn_login).performClick();
            waitFor(() -> com.android.dazhihui.ui.delegate.model.TradeSession.isLoggedIn());
            android.view.ViewGroup grid = (android.view.ViewGroup) menu.getView().findViewById(R.id.trade_menu_recyclerview);
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            grid.layout(0, 0, 1080, grid.getMeasuredHeight());
            for (int i = 0; i < grid.getChildCount(); i++) {
                if ("买入".equals(text(grid.getChildAt(i), R.id.trade_tv))) {
                    grid.getChildAt(i).performClick();
                }
            }
            Intent buy = com.android.dazhihui.TradeTestSupport.started(main, com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock.class);
            assertEquals(0, buy.getIntExtra("type", -1));
            assertEquals(null, buy.getStringExtra("scode"));
        } finally {
            stopTradeServer(trade);
            com.android.dazhihui.database.AccountCache.getInstance().clearLogin();
            com.android.dazhihui.database.AccountCache.accounts = null;
            com.android.dazhihui.database.AccountCache.accountRows = null;
            com.android.dazhihui.database.AccountCache.getInstance().save(39);
            com.android.dazhihui.database.SelfStockDb.getInstance().clearGroups();
            com.android.dazhihui.ui.delegate.AccountLoginManager.getInstance().reset();
        }
    }

    /** A tap on the five levels beside the minute chart stops nothing with the order form closed; with it open it fills the level's price. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void queueLevelTapFillsTheOpenOrderForm() throws Exception {
        TradeServer trade = startTradeServer();
        try {
            login();
            StockBottomFastWidget bar = openChart("pfyh");
            View levels = screen.fragment.chartContainer.getMinChartContainer().getDetailSwitchView();
            tapLevel(levels, 5);
            bar.findViewById(R.id.btn_buy).performClick();
            waitFor(() -> text(bar, R.id.et_price).equals("10.21"));
            tapLevel(levels, 5);
            assertEquals("10.19", text(bar, R.id.et_price));
        } finally {
            stopTradeServer(trade);
        }
    }

    /** A finger put on and lifted from a level (卖五 0 ... 买五 9) of the queue. */
    private static void tapLevel(View levels, int level) {
        float y = levels.getHeight() * (level + 0.5f) / 10;
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(0, 0, action, levels.getWidth() / 2f, y, 0);
            levels.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** After a credit login the bar's 买入 offers 担保买入, whose order (12134) the collateral account fills. */
    @Test
    public void creditLoginBuysCollateral() throws Exception {
        TradeServer trade = startTradeServer();
        try {
            login();
            com.android.dazhihui.ui.delegate.model.TradeSession.tradeType = 1;
            StockBottomFastWidget bar = openChart("pfyh");
            bar.findViewById(R.id.btn_buy).performClick();
            ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.trade_list);
            assertEquals("担保买入", menu.getAdapter().getItem(0));
            menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
            waitFor(() -> text(bar, R.id.tv_avacount).equals("可买9700股"));
            ((EditText) bar.findViewById(R.id.et_count)).setText("300");
            bar.findViewById(R.id.btn_entrust).performClick();
            assertEquals("担保品买入确认", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_entrust).performClick();
            waitFor(() -> {
                TextView tip = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip);
                return tip != null && tip.getText().toString().startsWith("委托请求提交成功。合同号为：");
            });
        } finally {
            stopTradeServer(trade);
        }
    }
}
