package com.android.dazhihui.ui.delegate.screen.trade;

import static com.android.dazhihui.TradeTestSupport.dialogOf;
import static com.android.dazhihui.TradeTestSupport.login;
import static com.android.dazhihui.TradeTestSupport.startTradeServer;
import static com.android.dazhihui.TradeTestSupport.stopTradeServer;
import static com.android.dazhihui.TradeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.TradeServer;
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
 * The account's passwords after a trade login: the security settings' password check
 * (AccountVerify) shows the account logged in and lets the trade password through to the
 * reserved message editor; the authentication password screen (AuthenticationPass) changes the
 * password on the stand-in (13070; trade.txt's K line 135790), after which the old one is refused; 更多's 修改资金密码
 * changes the fund password alone and 修改手机号码 the mobile number.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeAccountSecurityTest {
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
    public void accountVerifyShowsTheAccountAndChecksThePassword() throws Exception {
        login();
        AccountVerify screen = Robolectric.buildActivity(AccountVerify.class).setup().get();
        assertEquals("**001", ((TextView) screen.findViewById(R.id.tv_account)).getText().toString());
        ((EditText) screen.findViewById(R.id.et_pwd)).setText("000000");
        screen.findViewById(R.id.btn_ok).performClick();
        assertEquals("密码错误！", dialogOf(screen).content);
        ((EditText) screen.findViewById(R.id.et_pwd)).setText("111111");
        screen.findViewById(R.id.btn_ok).performClick();
        assertEquals(EarmarkedEitor.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    private static String change(android.app.Activity screen, String old, String next) throws Exception {
        ((EditText) screen.findViewById(R.id.et_old_authentication)).setText(old);
        ((EditText) screen.findViewById(R.id.et_new_authentication)).setText(next);
        ((EditText) screen.findViewById(R.id.et_confirm)).setText(next);
        screen.findViewById(R.id.btn).performClick();
        waitFor(() -> dialogOf(screen) != null);
        BaseDialog shown = dialogOf(screen);
        shown.dismiss();
        return shown.content;
    }

    @Test
    public void authenticationPasswordIsChangedOnTheServer() throws Exception {
        login();
        AuthenticationPass screen = Robolectric.buildActivity(AuthenticationPass.class).setup().get();
        assertEquals("认证口令修改成功", change(screen, "135790", "246802"));
        screen.getFragmentManager().executePendingTransactions();
        assertEquals("原认证口令错误或新口令为空", change(screen, "135790", "975310"));
    }

    /** 更多's 修改交易密码 (AccountPass, 11118): a wrong old password is refused, the right one changed, the new one logs in. */
    @Test
    public void tradePasswordIsChangedFromTheMoreMenu() throws Exception {
        login();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TradeChecklistMenu.class).putExtra("type", 0);
        TradeChecklistMenu menu = Robolectric.buildActivity(TradeChecklistMenu.class, open).setup().get();
        Intent pass = com.android.dazhihui.TradeTestSupport.clickMenuItem(menu, R.id.TradeMenu_ListView, "修改交易密码");
        com.android.dazhihui.ui.delegate.screen.margin.AccountPass screen =
                Robolectric.buildActivity(com.android.dazhihui.ui.delegate.screen.margin.AccountPass.class, pass).setup().get();
        assertEquals("原密码错误", change(screen, "000000", "222222"));
        screen.getFragmentManager().executePendingTransactions();
        assertEquals("密码修改成功。", change(screen, "111111", "222222"));
        com.android.dazhihui.ui.delegate.model.TradeSession.clearSession();
        login("10001", "222222");
    }

    /**
     * From the start, the trade tab's 更多 → 修改资金密码 (AccountPass, 11118 1209 1): a wrong old password is refused, the
     * right one changed and checked as the old one next time; the trade password stays and still logs in.
     */
    @Test
    public void fundPasswordIsChangedFromTheMoreMenu() throws Exception {
        com.android.dazhihui.ui.screen.stock.MainScreen main = com.android.dazhihui.QuoteTestSupport.mainScreen();
        main.getTabs().getChildAt(3).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        login();
        ((android.support.v4.app.Fragment) main.getTabs().currentFragment).getChildFragmentManager().findFragmentByTag("0").getView()
                .findViewById(R.id.ll_more).performClick();
        TradeChecklistMenu menu = Robolectric.buildActivity(TradeChecklistMenu.class,
                com.android.dazhihui.TradeTestSupport.started(main, TradeChecklistMenu.class)).setup().get();
        Intent pass = com.android.dazhihui.TradeTestSupport.clickMenuItem(menu, R.id.TradeMenu_ListView, "修改资金密码");
        android.app.Activity screen = Robolectric.buildActivity(com.android.dazhihui.ui.delegate.screen.margin.AccountPass.class, pass).setup().get();
        assertEquals("原密码错误", change(screen, "000000", "333333"));
        screen.getFragmentManager().executePendingTransactions();
        assertEquals("密码修改成功。", change(screen, "111111", "333333"));
        screen.getFragmentManager().executePendingTransactions();
        assertEquals("原密码错误", change(screen, "111111", "444444"));
        screen.getFragmentManager().executePendingTransactions();
        assertEquals("密码修改成功。", change(screen, "333333", "444444"));
        com.android.dazhihui.ui.delegate.model.TradeSession.clearSession();
        login("10001", "111111");
    }

    /** 更多's 修改手机号码 (ModifyPhoneNum): the current number (12364), ready once it shows. */
    private static ModifyPhoneNum phoneScreen() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TradeChecklistMenu.class).putExtra("type", 0);
        TradeChecklistMenu menu = Robolectric.buildActivity(TradeChecklistMenu.class, open).setup().get();
        Intent phone = com.android.dazhihui.TradeTestSupport.clickMenuItem(menu, R.id.TradeMenu_ListView, "修改手机号码");
        final ModifyPhoneNum screen = Robolectric.buildActivity(ModifyPhoneNum.class, phone).setup().get();
        waitFor(() -> ((TextView) screen.findViewById(R.id.cur_phone_tv2)).length() > 0);
        return screen;
    }

    /**
     * 修改手机号码 shows the account's mobile number (trade.txt's CT line); the SMS code (22014, the CT line's 246810) is checked,
     * a wrong one refused, and the number changed (12366) shows as the current one next time.
     */
    @Test
    public void phoneNumberIsChangedFromTheMoreMenu() throws Exception {
        login();
        final ModifyPhoneNum screen = phoneScreen();
        assertEquals("13800000000", ((TextView) screen.findViewById(R.id.cur_phone_tv2)).getText().toString());
        ((EditText) screen.findViewById(R.id.new_phone_et)).setText("13912345678");
        screen.findViewById(R.id.send_btn).performClick();
        waitFor(() -> "验证码已发送,请查收!".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) screen.findViewById(R.id.yzm_et)).setText("000000");
        screen.findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.yzm_et)).setText("246810");
        screen.findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> dialogOf(screen) != null);
        assertEquals("客户信息修改成功", dialogOf(screen).content);
        assertEquals("13912345678", ((TextView) phoneScreen().findViewById(R.id.cur_phone_tv2)).getText().toString());
    }
}
