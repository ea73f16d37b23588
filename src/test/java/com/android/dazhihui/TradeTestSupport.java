package com.android.dazhihui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.stub.TradeServer;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.account.FieldHolder;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.robolectric.Robolectric;

/**
 * The steps the trade tests share: the trade stand-in the client is pointed at, the trade login
 * (communication id and password, account 10001 of trade.txt), waiting while the main looper runs,
 * the dialog a screen shows, and closing the session and the stand-in after a test.
 */
public final class TradeTestSupport {
    private TradeTestSupport() {
    }

    /** The web stand-in that the trade menus read today's convertible bonds from (trade/kzzsg.json); started once. */
    private static com.android.dazhihui.stub.WebServer web;

    /** Starts the trade stand-in on a free port and points the client's trade address at it, and the menus' bond list at the web stand-in. */
    public static TradeServer startTradeServer() throws Exception {
        TradeServer server = TradeServer.start(0);
        AppConfig2.getInstance().tradeAddress = "127.0.0.1";
        AppConfig2.getInstance().tradePort = server.getPort();
        if (web == null) {
            web = com.android.dazhihui.stub.WebServer.start(0);
        }
        com.android.dazhihui.util.AppConfig.setKzzsgJsonUrl(web.url("/trade/kzzsg.json"));
        return server;
    }

    /** Ends the trade session and stops the stand-in. */
    public static void stopTradeServer(TradeServer server) throws Exception {
        TradeSession.clearSession();
        server.stop();
    }

    /** Idles the main looper until done holds, at most 10 seconds. */
    public static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The dialog the screen shows (BaseDialog is shown under the tag ""). */
    public static BaseDialog dialogOf(android.app.Activity screen) {
        screen.getFragmentManager().executePendingTransactions();
        return (BaseDialog) screen.getFragmentManager().findFragmentByTag("");
    }

    /** The trade login (communication id and password, account 10001 of trade.txt); returns the front screen. */
    public static BrowserActivity login() throws Exception {
        return login("10001", "111111");
    }

    /** The trade login with another account of trade.txt; returns the front screen. */
    public static BrowserActivity login(String account, String password) throws Exception {
        BrowserActivity front = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        AccountCache.fieldCodes = new String[] {"13800000000", "888888"};
        FieldHolder holder = new FieldHolder();
        holder.text1 = "13800000000";
        holder.text2 = "888888";
        holder.text3 = account;
        holder.text4 = password;
        AccountLoginManager.getInstance().startLogin(null, holder);
        waitFor(() -> TradeSession.isLoggedIn() && TradeSession.accountList != null);
        assertTrue(TradeSession.isLoggedIn());
        return front;
    }

    /**
     * Opens the trade login (type 0 normal, 1 credit, 2 options) and picks the branch as a user does: a tap on 营业部
     * opens RegionTableSM with the branches of trade.txt (YYB lines) once the login has them (on a first start it asks
     * the quote stand-in, started for it here, for the server list first); the second zone's branch, 上海陆家嘴营业部, is chosen.
     */
    public static com.android.dazhihui.ui.delegate.screen.TradeLogin openLogin(int type) throws Exception {
        return openLogin(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                com.android.dazhihui.ui.delegate.screen.TradeLogin.class).putExtra("type", type));
    }

    /** The trade login a screen started (its intent), the branch picked as openLogin(type) does. */
    public static com.android.dazhihui.ui.delegate.screen.TradeLogin openLogin(android.content.Intent intent) throws Exception {
        com.android.dazhihui.stub.QuoteServer quote = QuoteTestSupport.startQuoteServer();
        org.robolectric.android.controller.ActivityController<com.android.dazhihui.ui.delegate.screen.TradeLogin> screen =
                Robolectric.buildActivity(com.android.dazhihui.ui.delegate.screen.TradeLogin.class, intent).setup();
        final com.android.dazhihui.ui.delegate.screen.TradeLogin login = screen.get();
        final android.content.Intent[] open = new android.content.Intent[1];
        waitFor(() -> {
            login.findViewById(R.id.et_depart).performClick();
            open[0] = shadowOf(login).getNextStartedActivity();
            return open[0] != null && open[0].getParcelableExtra("Regions") != null;
        });
        org.junit.Assert.assertNotNull("the branches", open[0].getParcelableExtra("Regions"));
        screen.pause();
        android.app.Activity picker = Robolectric.buildActivity(com.android.dazhihui.ui.delegate.screen.newTrade.RegionTableSM.class, open[0]).setup().get();
        android.widget.ListView zones = (android.widget.ListView) picker.findViewById(R.id.RegionTable_ListView);
        android.widget.ListView branches = (android.widget.ListView) picker.findViewById(R.id.RegionTable_detailView);
        zones.performItemClick(zones.getAdapter().getView(1, null, zones), 1, 1);
        branches.performItemClick(branches.getAdapter().getView(0, null, branches), 0, 0);
        picker.findViewById(R.id.confirm_button).performClick();
        shadowOf(login).receiveResult(open[0], shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        screen.resume();
        waitFor(() -> ((android.widget.EditText) login.findViewById(R.id.et_depart)).length() > 0);
        quote.stop();
        return login;
    }

    /**
     * Logs account 10001 in through the login a screen started (its intent) on 普通交易, the tab it must open on; the
     * login's way back, the trade tab, goes on to the page asked for: the intent of that page (of kind page).
     */
    public static android.content.Intent loginOnTo(android.content.Intent started, Class<?> page) throws Exception {
        com.android.dazhihui.database.AccountCache.commInfo = new String[] {"13800000000", "888888"};
        final com.android.dazhihui.ui.delegate.screen.TradeLogin login = openLogin(started);
        org.junit.Assert.assertEquals(0, ((com.android.dazhihui.ui.widget.DzhHeader) login.findViewById(R.id.dzhHeader)).getCheckedTab());
        ((com.android.dazhihui.ui.widget.DropDownEditTextView2) login.findViewById(R.id.et_account)).getMEditText().setText("10001");
        login.passwordEdit.setText("111111");
        login.findViewById(R.id.btn_login).performClick();
        final android.content.Intent[] back = new android.content.Intent[1];
        waitFor(() -> {
            for (android.content.Intent i; back[0] == null && (i = shadowOf(login).getNextStartedActivity()) != null; ) {
                back[0] = i.hasExtra("gotoFlag") ? i : null;
            }
            return back[0] != null;
        });
        // the account this login kept is dropped (the login tests open the login with none)
        AccountCache.accounts = null;
        AccountCache.accountRows = null;
        AccountCache.getInstance().save(39);
        return started(Robolectric.buildActivity(com.android.dazhihui.ui.screen.stock.MainScreen.class, back[0]).setup().get(), page);
    }

    /**
     * On a new install (no phone verified) the trade login a screen started (its intent) hands on to the phone login, which
     * asks the stand-in for the key and logs 13800000000 / 888888 in; the intent of the trade login it opens next.
     */
    public static android.content.Intent phoneLogin(android.content.Intent started) throws Exception {
        android.app.Activity gate = Robolectric.buildActivity(com.android.dazhihui.ui.delegate.screen.TradeLogin.class, started).setup().get();
        android.app.Activity mobile = Robolectric.buildActivity(com.android.dazhihui.ui.delegate.screen.MobileLoginNew.class,
                started(gate, com.android.dazhihui.ui.delegate.screen.MobileLoginNew.class)).setup().get();
        ((android.widget.EditText) mobile.findViewById(R.id.et_phone_num)).setText("13800000000");
        ((android.widget.EditText) mobile.findViewById(R.id.et_randomcode)).setText(((com.android.dazhihui.ui.widget.RandomCodeView) mobile.findViewById(R.id.randomcodeview)).getRandomCode());
        mobile.findViewById(R.id.btn_getyzm).performClick();
        waitFor(() -> "短信已发送,请查收密钥。".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        ((android.widget.EditText) mobile.findViewById(R.id.et_password)).setText("888888");
        mobile.findViewById(R.id.btn).performClick();
        return started(mobile, com.android.dazhihui.ui.delegate.screen.TradeLogin.class);
    }

    /** Taps the row of a function menu (FundMenu_ListView) whose text ends in "." + label; the screen it starts. */
    public static android.content.Intent clickMenuItem(android.app.Activity menu, String label) {
        return clickMenuItem(menu, com.android.dazhihui.R.id.FundMenu_ListView, label);
    }

    /** Taps the row of the numbered menu list listId whose text ends in "." + label; the screen it starts. */
    public static android.content.Intent clickMenuItem(android.app.Activity menu, int listId, String label) {
        android.widget.ListView list = (android.widget.ListView) menu.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (((android.widget.TextView) row.findViewById(com.android.dazhihui.R.id.child_tv)).getText().toString().endsWith("." + label)) {
                list.getOnItemClickListener().onItemClick(list, row, i, i);
                return shadowOf(menu).getNextStartedActivity();
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    /** Taps the row of a main menu's group lists (ll_listview: HK connect, margin) whose text is label; the screen it starts. */
    public static android.content.Intent clickGroupMenuItem(android.app.Activity main, String label) {
        android.widget.LinearLayout lists = (android.widget.LinearLayout) main.findViewById(com.android.dazhihui.R.id.ll_listview);
        for (int l = 0; l < lists.getChildCount(); l++) {
            android.widget.ListView list = (android.widget.ListView) lists.getChildAt(l);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                android.view.View row = list.getAdapter().getView(i, null, list);
                if (((android.widget.TextView) row.findViewById(com.android.dazhihui.R.id.tv)).getText().toString().equals(label)) {
                    list.getOnItemClickListener().onItemClick(list, row, i, i);
                    return shadowOf(main).getNextStartedActivity();
                }
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    /**
     * From the start (InitScreen, MainScreen's trade tab) the trade login, then a tap on the item labelled label
     * of the trade menu's group lists (TradeMenuGpNew); the screen of that kind it starts.
     */
    public static android.content.Intent openFromTradeMenu(String label, Class<?> kind) throws Exception {
        com.android.dazhihui.ui.screen.stock.MainScreen main = QuoteTestSupport.mainScreen();
        main.getTabs().getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        login();
        com.android.dazhihui.ui.delegate.screen.DelegateMainFragment tab = (com.android.dazhihui.ui.delegate.screen.DelegateMainFragment) main.getTabs().currentFragment;
        android.view.ViewGroup lists = (android.view.ViewGroup) tab.getChildFragmentManager().findFragmentByTag("0").getView()
                .findViewById(com.android.dazhihui.R.id.ll_listview);
        for (int l = 0; l < lists.getChildCount(); l++) {
            android.widget.ListView list = (android.widget.ListView) lists.getChildAt(l);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (label.equals(list.getAdapter().getItem(i))) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                    return started(main, kind);
                }
            }
        }
        throw new AssertionError("no trade menu item " + label);
    }

    /** The appropriateness menu's risk questionnaire answered into 积极型 (options 1, 3 and 2: 9 points). */
    public static void answerRiskTest() throws Exception {
        com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu menu =
                Robolectric.buildActivity(com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu.class).setup().get();
        android.content.Intent intent = clickMenuItem(menu, menu.getString(com.android.dazhihui.R.string.TradeAppropriatenessMenu_FXCSNLPC));
        final android.app.Activity test = Robolectric.buildActivity(
                com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew.class, intent).setup().get();
        waitFor(() -> ((android.widget.TextView) test.findViewById(com.android.dazhihui.R.id.title_content)).length() > 0);
        for (int option : new int[] {0, 2, 1}) {
            ((android.widget.RadioGroup) ((android.view.ViewGroup) test.findViewById(com.android.dazhihui.R.id.ll)).getChildAt(0)).getChildAt(option).performClick();
            test.findViewById(com.android.dazhihui.R.id.btnNext).performClick();
        }
        waitFor(() -> dialogOf(test) != null);
    }

    /** The texts of a view and its children, space separated. */
    public static String texts(android.view.View v) {
        if (v instanceof android.widget.TextView) {
            return ((android.widget.TextView) v).getText() + " ";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            all.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return all.toString();
    }

    /** The screen started of that kind (other screens started before it, e.g. by the login, are passed over). */
    public static android.content.Intent started(final android.app.Activity from, final Class<?> kind) throws Exception {
        final android.content.Intent[] found = new android.content.Intent[1];
        waitFor(() -> {
            for (android.content.Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
                if (i.getComponent() != null && kind.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        org.junit.Assert.assertNotNull(kind.getName(), found[0]);
        return found[0];
    }
}
