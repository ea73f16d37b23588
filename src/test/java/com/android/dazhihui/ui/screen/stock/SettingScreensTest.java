/*
 * Checks that settings screens keep the user's changes. Each test builds a screen with
 * Robolectric, acts on its views, then reads back the SharedPreferences store the screen wrote
 * and, where one exists, the singleton that holds the live value. AppConfig2 and
 * ShortThreadSwitches are singletons that can outlive one test, so the last two tests first record
 * the current value and then assert that it flipped, rather than asserting fixed values.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RadioGroup;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ShortThreadSwitches;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The setting screens keep what the user changes: the default start page once saved from the
 * header, a push switch of the message centre, and a switch of the short-thread alerts.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    @Test
    public void defaultScreenSavedIsCheckedWhenOpenedAgain() {
        // A freshly built screen is expected to check rbHome; the header's right text then saves
        // the rbTrade choice.
        SettingDefaultScreen screen = Robolectric.buildActivity(SettingDefaultScreen.class).setup().get();
        RadioGroup group = screen.findViewById(R.id.rgScreen);
        assertEquals(R.id.rbHome, group.getCheckedRadioButtonId());
        group.check(R.id.rbTrade);
        screen.findViewById(R.id.head_right_text).performClick();

        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("DefaultScreen", Context.MODE_PRIVATE);
        // The key is read with a fallback of 0, so a missing key fails here instead of passing
        // silently.
        assertEquals(805306368, prefs.getInt("Page_Switch_Tag", 0));
        // A second instance must restore its checked button from the stored tag alone.
        SettingDefaultScreen again = Robolectric.buildActivity(SettingDefaultScreen.class).setup().get();
        assertEquals(R.id.rbTrade, ((RadioGroup) again.findViewById(R.id.rgScreen)).getCheckedRadioButtonId());
    }

    @Test
    public void messageCentrePushSwitchIsKept() {
        AppConfig2 config = AppConfig2.getInstance();
        // The starting values are captured before any click, so the assertions work whatever an
        // earlier test left behind.
        boolean lottery = config.lotteryOn;
        boolean alert = config.pushPriceAlert;
        boolean common = config.pushCommonMsg;
        ActivityController<MessageCenterSettingScreen> c = Robolectric.buildActivity(MessageCenterSettingScreen.class).setup();
        c.get().findViewById(R.id.setting_lottery_toggle).performClick();
        c.get().findViewById(R.id.setting_warn_stock_toggle).performClick();
        // The store is only read after the screen has been paused and stopped.
        c.pause().stop();

        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("APP_CONFIG", Context.MODE_PRIVATE);
        // Using the old value as the fallback means a missing key fails the same way an unchanged
        // value would.
        assertEquals(!lottery, prefs.getBoolean("PUSH_LOTTERY", lottery));
        assertEquals(!alert, prefs.getBoolean("PUSH_PRICE_ALERT", alert));
        assertEquals(!lottery, config.lotteryOn);
        // The common-message switch was never touched, so it must keep its starting value.
        assertEquals(common, config.pushCommonMsg);
    }

    @Test
    public void shortThreadSwitchToggledIsStored() {
        ShortThreadSettingActivity screen = Robolectric.buildActivity(ShortThreadSettingActivity.class).setup().get();
        boolean before = ShortThreadSwitches.getInstance().lszsSwitch;
        screen.findViewById(R.id.lszs_sw).performClick();

        assertEquals(!before, ShortThreadSwitches.getInstance().lszsSwitch);
        // the store the switches keep (the application they were first made with, an earlier test's when one made them)
        SharedPreferences prefs = ShortThreadSwitches.getInstance().context.getSharedPreferences("ShortThreadPreferences", Context.MODE_PRIVATE);
        boolean stored = false;
        // Keys are matched by prefix; each match must hold the flipped value, and at least one
        // match must exist.
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith("ShortThreadSwitchLSZS")) {
                stored = true;
                assertEquals(!before, prefs.getBoolean(key, before));
            }
        }
        assertTrue(stored);
    }
}
