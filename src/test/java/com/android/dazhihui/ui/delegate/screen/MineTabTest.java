/*
 * Exercises the mine tab from a freshly started main screen. Most tests start InitScreen, build
 * MainScreen from the intent it started, click the fifth tab and idle the looper, then click items
 * of the group1 or group2 grids and inspect the resulting activity intents. Several tests change
 * process-wide state (AppDatabase keys, AppConfig2 fields, AccountCache, the DispatchManager
 * singleton) and restore it in finally blocks, so later tests start from the defaults. The look
 * tests share turnNightLookOff, which goes through the settings screen and pauses and resumes the
 * main screen, and use textStarting to find the rows whose text colours they compare.
 */
package com.android.dazhihui.ui.delegate.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.InitScreen;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenMode;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.SystemSetingScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The mine tab's 股票开户 opens the account opening page in the app's browser; its 系统设置 opens
 * the settings screen, whose switches set and keep the font size (大字版: "dzh_type_face" 1 large,
 * 0 normal) and the look (夜间模式: "dzh_look_face" 0 black, 1 white) for the next start; its 意见反馈 opens
 * the feedback page that the start's dispatch answer (the web stand-in's) names.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    @Test
    public void openAccountOpensItsPage() {
        InitScreen init = Robolectric.setupActivity(InitScreen.class);
        // InitScreen starts the main screen itself, and building MainScreen from that intent gives
        // it the same extras a real start would.
        MainScreen main = Robolectric.buildActivity(MainScreen.class, Shadows.shadowOf(init).getNextStartedActivity()).setup().get();
        main.getTabs().getChildAt(4).performClick();
        ShadowLooper.idleMainLooper();
        GridView grid = (GridView) main.getTabs().currentFragment.getView().findViewById(R.id.group1);
        // the account's amounts under their names
        assertEquals("股票市值 基金市值 ", com.android.dazhihui.TradeTestSupport.texts(main.getTabs().currentFragment.getView().findViewById(R.id.detail_ll)).replaceAll("  +", " "));
        View item = grid.getAdapter().getView(0, null, grid);
        assertEquals("股票开户", ((android.widget.TextView) item.findViewById(R.id.text)).getText().toString());
        // Drops intents queued during startup, so getNextStartedActivity returns the one this
        // click starts.
        Shadows.shadowOf(main).clearNextStartedActivities();
        grid.performItemClick(item, 0, 0);
        Intent started = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        // The browser gets its target through the nexturl extra, which must equal the
        // OpenAccountUrl string resource.
        assertEquals(main.getString(R.string.OpenAccountUrl), started.getStringExtra("nexturl"));
    }

    /** The first grid lists only the items the mine tab acts on under the app's flag (no 理财商城), each opening a screen. */
    @Test
    public void firstGridListsOnlyWhatOpens() {
        InitScreen init = Robolectric.setupActivity(InitScreen.class);
        MainScreen main = Robolectric.buildActivity(MainScreen.class, Shadows.shadowOf(init).getNextStartedActivity()).setup().get();
        main.getTabs().getChildAt(4).performClick();
        ShadowLooper.idleMainLooper();
        GridView grid = (GridView) main.getTabs().currentFragment.getView().findViewById(R.id.group1);
        StringBuilder titles = new StringBuilder();
        // Each item is clicked in turn and must start some activity. The queue is cleared before
        // every click so an intent left by the previous item cannot satisfy the check, and the
        // message carries the titles gathered so far, naming the failing item.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            titles.append(((android.widget.TextView) item.findViewById(R.id.text)).getText()).append(' ');
            Shadows.shadowOf(main).clearNextStartedActivities();
            grid.performItemClick(item, i, i);
            assertTrue(titles.toString(), Shadows.shadowOf(main).getNextStartedActivity() != null);
        }
        // Every title is followed by a space, so three items give exactly this string, and any
        // added, missing or reordered item fails it.
        assertEquals("股票开户 掌厅 客户账单 ", titles.toString());
    }

    /** The mine tab's grid item titled title, tapped. */
    private static void tapItem(MainScreen main, String title) {
        // Searches group1 before group2 and clicks the first item whose text equals title exactly;
        // if neither grid has it, the AssertionError carries the title instead of the tap silently
        // doing nothing.
        for (int id : new int[] {R.id.group1, R.id.group2}) {
            GridView grid = (GridView) main.getTabs().currentFragment.getView().findViewById(id);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                View item = grid.getAdapter().getView(i, null, grid);
                if (title.equals(((android.widget.TextView) item.findViewById(R.id.text)).getText().toString())) {
                    grid.performItemClick(item, i, i);
                    return;
                }
            }
        }
        throw new AssertionError(title);
    }

    /**
     * 客户账单 logged out, on a device with no phone verified: the phone login, the trade login, and after it (the trade
     * tab shown with the login's gotoFlag) the bill's page in the app's browser; logged in, the next tap opens the page at once.
     */
    @Test
    public void customerBillOpensAfterTheLogin() throws Exception {
        com.android.dazhihui.stub.TradeServer server = com.android.dazhihui.TradeTestSupport.startTradeServer();
        // Clearing the cached login makes the 客户账单 tap go through the phone and trade logins
        // instead of opening the page.
        com.android.dazhihui.database.AccountCache.getInstance().clearLogin();
        try {
            InitScreen init = Robolectric.setupActivity(InitScreen.class);
            org.robolectric.android.controller.ActivityController<MainScreen> screen =
                    Robolectric.buildActivity(MainScreen.class, Shadows.shadowOf(init).getNextStartedActivity()).setup();
            MainScreen main = screen.get();
            main.getTabs().getChildAt(4).performClick();
            ShadowLooper.idleMainLooper();
            tapItem(main, "客户账单");
            // phoneLogin and openLogin carry the flow through the phone verification into the
            // trade login screen, where the account and password below are typed for the trade
            // server.
            TradeLogin login = com.android.dazhihui.TradeTestSupport.openLogin(com.android.dazhihui.TradeTestSupport.phoneLogin(
                    com.android.dazhihui.TradeTestSupport.started(main, TradeLogin.class)));
            login.accountEdit.getMEditText().setText("10001");
            login.passwordEdit.setText("111111");
            login.findViewById(R.id.btn_login).performClick();
            // the login's way back: the trade tab, with the page to go to
            Intent[] back = new Intent[1];
            // The login may start several activities. The inner loop drains the started queue,
            // keeps the first intent that carries gotoFlag and stops there, and waitFor repeats
            // the loop until such an intent turns up.
            com.android.dazhihui.TradeTestSupport.waitFor(() -> {
                for (Intent i; back[0] == null && (i = Shadows.shadowOf(login).getNextStartedActivity()) != null; ) {
                    back[0] = i.hasExtra("gotoFlag") ? i : null;
                }
                return back[0] != null;
            });
            assertEquals("customer_check", back[0].getStringExtra("gotoFlag"));
            // Hands the login's intent to the already running main screen through newIntent, after
            // which the bill page is expected to open in the browser.
            screen.newIntent(back[0]);
            Intent bill = com.android.dazhihui.TradeTestSupport.started(main, BrowserActivity.class);
            assertEquals("https://mall.broker.example/lcsm/bill/index", bill.getStringExtra("nexturl"));

            // Now logged in, the second tap must start the browser directly, with no login screen
            // in between.
            main.getTabs().getChildAt(4).performClick();
            ShadowLooper.idleMainLooper();
            Shadows.shadowOf(main).clearNextStartedActivities();
            tapItem(main, "客户账单");
            bill = Shadows.shadowOf(main).getNextStartedActivity();
            assertEquals(BrowserActivity.class.getName(), bill.getComponent().getClassName());
            assertEquals("https://mall.broker.example/lcsm/bill/index", bill.getStringExtra("nexturl"));
            // the amounts' eye is a picture (隐 hidden, 显 shown), each tap turning it
            android.widget.ImageView eye = (android.widget.ImageView) main.getTabs().currentFragment.getView().findViewById(R.id.my_eye_iv);
            // The click goes to the myeye_ll container while the drawable is read from my_eye_iv.
            // From the starting state the first tap shows myeye_close and the second myeye_open,
            // and the BitmapDrawable check confirms a real image rather than a plain colour.
            main.getTabs().currentFragment.getView().findViewById(R.id.myeye_ll).performClick();
            assertEquals(R.drawable.myeye_close, Shadows.shadowOf(eye.getDrawable()).getCreatedFromResId());
            main.getTabs().currentFragment.getView().findViewById(R.id.myeye_ll).performClick();
            assertEquals(R.drawable.myeye_open, Shadows.shadowOf(eye.getDrawable()).getCreatedFromResId());
            assertTrue(eye.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        } finally {
            // Runs whatever the outcome: stops the server, drops the cached account rows, saves
            // the account cache and resets the login manager, so later tests do not inherit this
            // login.
            com.android.dazhihui.TradeTestSupport.stopTradeServer(server);
            com.android.dazhihui.database.AccountCache.accountRows = null;
            com.android.dazhihui.database.AccountCache.getInstance().save(39);
            com.android.dazhihui.ui.delegate.AccountLoginManager.getInstance().reset();
        }
    }

    /** The header's account icon (a picture, not an empty strip) opens 手机账号 with its 修改手机号 and 注销手机号. */
    @Test
    public void accountIconOpensThePhoneAccount() {
        InitScreen init = Robolectric.setupActivity(InitScreen.class);
        MainScreen main = Robolectric.buildActivity(MainScreen.class, Shadows.shadowOf(init).getNextStartedActivity()).setup().get();
        main.getTabs().getChildAt(4).performClick();
        ShadowLooper.idleMainLooper();
        android.widget.ImageView icon = (android.widget.ImageView) main.getTabs().currentFragment.getView().findViewById(R.id.am_before_trade_login);
        assertTrue(icon.getDrawable() != null);
        Shadows.shadowOf(main).clearNextStartedActivities();
        // The click goes to the ImageView itself; the started intent must name
        // MobileAccountManagerScreen, which is then built so its text can be searched.
        icon.performClick();
        Intent started = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(com.android.dazhihui.ui.delegate.screen.trade.MobileAccountManagerScreen.class.getName(), started.getComponent().getClassName());
        android.app.Activity account = Robolectric.buildActivity(com.android.dazhihui.ui.delegate.screen.trade.MobileAccountManagerScreen.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(com.android.dazhihui.TradeTestSupport.texts(account.getWindow().getDecorView()).contains("修改手机号"));
    }

    /** A start after the first (the agreement agreed before, as the README's start): 意见反馈 opens the page its dispatch answer names. */
    @Test
    public void feedbackOpensTheDispatchedPage() throws Exception {
        com.android.dazhihui.stub.WebServer web = com.android.dazhihui.stub.WebServer.start(0);
        // The web server runs on a free port (start(0)), and its dispatch.json names the feedback
        // page on the same server, so the expected URL is built with web.url too.
        com.android.dazhihui.util.AppConfig.setDispatchUrl(web.url("/config/dispatch.json"));
        // Nulling feedbackUrl first means the waitFor below ends only once this start's dispatch
        // answer has been read, not on a value left by an earlier test.
        com.android.dazhihui.DispatchManager.getInstance().feedbackUrl = null;
        try {
            AppDatabase.setPrivacyAgreed(true);
            MainScreen main = com.android.dazhihui.QuoteTestSupport.mainScreen();
            com.android.dazhihui.TradeTestSupport.waitFor(() -> com.android.dazhihui.DispatchManager.getInstance().feedbackUrl != null);
            Shadows.shadowOf(main).clearNextStartedActivities();
            main.getTabs().getChildAt(4).performClick();
            ShadowLooper.idleMainLooper();
            GridView grid = (GridView) main.getTabs().currentFragment.getView().findViewById(R.id.group2);
            // Position 3 of group2 is expected to be 意见反馈; its title is asserted before the click,
            // so a reordered grid fails plainly instead of clicking the wrong item.
            View item = grid.getAdapter().getView(3, null, grid);
            assertEquals("意见反馈", ((android.widget.TextView) item.findViewById(R.id.text)).getText().toString());
            grid.performItemClick(item, 3, 3);
            Intent started = Shadows.shadowOf(main).getNextStartedActivity();
            assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(web.url("/service/feedback.html"), started.getStringExtra("nexturl"));
        } finally {
            com.android.dazhihui.util.AppConfig.setDispatchUrl(null);
            web.stop();
            // the next test's manager reads the servers afresh (a new process would)
            java.lang.reflect.Field manager = com.android.dazhihui.DispatchManager.class.getDeclaredField("instance");
            manager.setAccessible(true);
            manager.set(null, null);
        }
    }

    /**
     * Reaches 系统设置 at position 4 of group2. Clicking 大字版 sets ScreenMode.LARGE and stores 1, and
     * clicking the checked 夜间模式 sets LookFace.WHITE and stores 1. A fresh AppConfig2.init keeps
     * both, and the finally block clicks each box again to return to NORMAL and BLACK, which is
     * checked after it.
     */
    @Test
    public void systemSettingSetsFontSizeAndLook() {
        // as a first start finds them (other tests may have changed the kept settings, which the start reads)
        AppDatabase.getInstance().saveInt("dzh_look_face", 0);
        AppDatabase.getInstance().saveInt("dzh_type_face", 0);
        InitScreen init = Robolectric.setupActivity(InitScreen.class);
        Intent next = Shadows.shadowOf(init).getNextStartedActivity();
        MainScreen main = Robolectric.buildActivity(MainScreen.class, next).setup().get();
        main.getTabs().getChildAt(4).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getTabs().currentFragment instanceof MyFragment);
        GridView grid = (GridView) main.getTabs().currentFragment.getView().findViewById(R.id.group2);
        View item = grid.getAdapter().getView(4, null, grid);
        grid.performItemClick(item, 4, 4);
        Intent started = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(SystemSetingScreen.class.getName(), started.getComponent().getClassName());

        SystemSetingScreen settings = Robolectric.buildActivity(SystemSetingScreen.class, started).setup().get();
        CheckBox font = (CheckBox) settings.findViewById(R.id.setting_font);
        CheckBox look = (CheckBox) settings.findViewById(R.id.setting_look);
        assertEquals("大字版", font.getText().toString());
        // With dzh_look_face at 0 the look is black, so the night switch starts checked, and one
        // click turns night mode off, giving the white look.
        assertTrue(look.isChecked());
        try {
            font.performClick();
            assertEquals(ScreenMode.LARGE, AppConfig2.getInstance().screenMode);
            assertEquals(1, AppDatabase.getInstance().getInt("dzh_type_face", -1));
            look.performClick();
            assertEquals(LookFace.WHITE, AppConfig2.getInstance().lookFace);
            assertEquals(1, AppDatabase.getInstance().getInt("dzh_look_face", -1));

            // the next start (a new process: the defaults, then the saved settings) keeps both, and
            // the news tab's title bar takes the white look
            AppConfig2.getInstance().lookFace = LookFace.BLACK;
            AppConfig2.getInstance().screenMode = ScreenMode.NORMAL;
            AppConfig2.getInstance().init(settings.getApplicationContext());
            assertEquals(LookFace.WHITE, AppConfig2.getInstance().lookFace);
            assertEquals(ScreenMode.LARGE, AppConfig2.getInstance().screenMode);
            main.getTabs().getChildAt(2).performClick();
            ShadowLooper.idleMainLooper();
            View bar = main.getTabs().currentFragment.getView().findViewById(R.id.dzhMainHeader);
            // The header's colour is read off a ColorDrawable background, so the cast fails if the
            // bar uses any other kind of drawable.
            assertEquals(0xFF1A70E4, ((ColorDrawable) bar.getBackground()).getColor());
        } finally {
            // Clicking each box a second time undoes the change even when an assertion failed;
            // afterwards the stored font value is 0 and the fields are back to NORMAL and BLACK,
            // as checked below.
            font.performClick();
            look.performClick();
        }
        assertEquals(ScreenMode.NORMAL, AppConfig2.getInstance().screenMode);
        assertEquals(0, AppDatabase.getInstance().getInt("dzh_type_face", -1));
        assertEquals(LookFace.BLACK, AppConfig2.getInstance().lookFace);
    }

    /** The first TextView under v whose text starts with start, or null. */
    private static android.widget.TextView textStarting(View v, String start) {
        // Searches depth first: a view is tested before its children, and children are visited in
        // index order, so the first match in layout order wins; for a view that is not a ViewGroup
        // the loop ends at once.
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().startsWith(start)) {
            return (android.widget.TextView) v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.widget.TextView found = textStarting(((android.view.ViewGroup) v).getChildAt(i), start);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** 夜间模式 turned off in 系统设置: the market tab's 综合 page, shown before, draws its rows again in the white look (a plate's name dark on the white page). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void marketRowsTakeTheWhiteLook() throws Exception {
        // Storing 0 (black) before the start means the rows are first drawn white, 0xFFFFFFFF, so
        // the switch shows up as a change of text colour.
        AppDatabase.getInstance().saveInt("dzh_look_face", 0);
        com.android.dazhihui.stub.QuoteServer quote = com.android.dazhihui.QuoteTestSupport.startQuoteServer();
        InitScreen init = Robolectric.setupActivity(InitScreen.class);
        org.robolectric.android.controller.ActivityController<MainScreen> screen =
                Robolectric.buildActivity(MainScreen.class, Shadows.shadowOf(init).getNextStartedActivity()).setup();
        MainScreen main = screen.get();
        try {
            View market = com.android.dazhihui.QuoteTestSupport.marketTab(main).getView();
            // The plate rows arrive from the quote server, so the test polls until a 新能源 row
            // exists before reading its colour.
            com.android.dazhihui.TradeTestSupport.waitFor(() -> textStarting(market, "新能源") != null);
            assertEquals(0xFFFFFFFF, textStarting(market, "新能源").getCurrentTextColor());
            turnNightLookOff(screen);
            // The row is searched for again because redrawing may have replaced the view found
            // before the switch.
            assertEquals(0xFF333333, textStarting(market, "新能源").getCurrentTextColor());
        } finally {
            quote.stop();
            // Both the in-memory look and the stored key are reset, because AppConfig2 holds the
            // look for this process and the key is what the next init reads.
            AppConfig2.getInstance().lookFace = LookFace.BLACK;
            AppDatabase.getInstance().saveInt("dzh_look_face", 0);
        }
    }

    /** The same for the market's 自选 page (the served menu's tab): its group's name, 自选股, dark on the white page after the switch. */
    @Test
    public void selfStockGroupNameTakesTheWhiteLook() throws Exception {
        AppDatabase.getInstance().saveInt("dzh_look_face", 0);
        com.android.dazhihui.stub.QuoteServer quote = com.android.dazhihui.QuoteTestSupport.startQuoteServer();
        // The market menu served here supplies the 自选 tab that marketPage opens.
        com.android.dazhihui.stub.WebServer web = com.android.dazhihui.QuoteTestSupport.startMarketMenu();
        InitScreen init = Robolectric.setupActivity(InitScreen.class);
        org.robolectric.android.controller.ActivityController<MainScreen> screen =
                Robolectric.buildActivity(MainScreen.class, Shadows.shadowOf(init).getNextStartedActivity()).setup();
        MainScreen main = screen.get();
        try {
            View page = com.android.dazhihui.QuoteTestSupport.marketPage(main, "自选").getView();
            assertEquals(0xFFFFFFFF, textStarting(page, "自选股").getCurrentTextColor());
            turnNightLookOff(screen);
            assertEquals(0xFF333333, textStarting(page, "自选股").getCurrentTextColor());
        } finally {
            quote.stop();
            com.android.dazhihui.QuoteTestSupport.stopMarketMenu(web);
            AppConfig2.getInstance().lookFace = LookFace.BLACK;
            AppDatabase.getInstance().saveInt("dzh_look_face", 0);
        }
    }

    /** After 夜间模式 is turned off, the home's stock search opens with its 搜股票 header in the white look (light bar, dark title), not the black one. */
    @Test
    public void searchHeaderTakesTheWhiteLook() throws Exception {
        AppDatabase.getInstance().saveInt("dzh_look_face", 0);
        com.android.dazhihui.stub.QuoteServer quote = com.android.dazhihui.QuoteTestSupport.startQuoteServer();
        InitScreen init = Robolectric.setupActivity(InitScreen.class);
        org.robolectric.android.controller.ActivityController<MainScreen> screen =
                Robolectric.buildActivity(MainScreen.class, Shadows.shadowOf(init).getNextStartedActivity()).setup();
        try {
            turnNightLookOff(screen);
            // Tab 0 is the home screen; homeSearch opens its stock search, and the header is
            // looked up in the activity hosting that search.
            screen.get().getTabs().getChildAt(0).performClick();
            ShadowLooper.idleMainLooper();
            View header = com.android.dazhihui.QuoteTestSupport.homeSearch(screen.get()).getActivity().findViewById(R.id.dzhMainHeader);
            assertEquals(0xFFF8F8F8, ((ColorDrawable) header.getBackground()).getColor());
            assertEquals(0xFF333333, textStarting(header, "搜股票").getCurrentTextColor());
        } finally {
            quote.stop();
            AppConfig2.getInstance().lookFace = LookFace.BLACK;
            AppDatabase.getInstance().saveInt("dzh_look_face", 0);
        }
    }

    /** 我的 → 系统设置 → 夜间模式 off, then back on the market tab. */
    private static void turnNightLookOff(org.robolectric.android.controller.ActivityController<MainScreen> screen) {
        MainScreen main = screen.get();
        main.getTabs().getChildAt(4).performClick();
        ShadowLooper.idleMainLooper();
        GridView grid = (GridView) main.getTabs().currentFragment.getView().findViewById(R.id.group2);
        // Position 4 of group2 opens SystemSetingScreen, the same item
        // systemSettingSetsFontSizeAndLook checks.
        grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
        SystemSetingScreen settings = Robolectric.buildActivity(SystemSetingScreen.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        // Callers store the black look first, so the box is checked here and one click turns night
        // mode off.
        settings.findViewById(R.id.setting_look).performClick();
        // Pausing and resuming the main screen, as returning from settings would, gives it a
        // chance to apply the new look before the market tab is shown again and the looper idled.
        screen.pause().resume();
        com.android.dazhihui.QuoteTestSupport.marketTab(main);
        ShadowLooper.idleMainLooper();
    }
}
