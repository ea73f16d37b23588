package com.android.dazhihui.ui.screen.stock.jiuzhou_message;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** A price warning pushed to the message centre (3001 / 521) is stored for the phone and listed with the unread dot (before it, the list shows 暂无记录); its row opens the warnings, whose empty tab shows 暂无记录. */
@RunWith(RobolectricTestRunner.class)
public class MessageListScreenTest {
    private static final String PHONE = "13800000000";

    /** The session the test set ends, as a logout does, so later tests start logged out. */
    @After
    public void tearDown() {
        TradeSession.clearSession();
        AccountCache.phoneNumbers = null;
    }

    @Test
    public void pushedWarningIsStoredAndListed() throws Exception {
        TradeSession.setAccountResult(new TradeResult("11100").put("21010", "token"));
        AccountCache.phones = new String[]{PHONE};
        // the phone login's slot, as it saves it, names the phone under each of its names (the warnings' page reads this one)
        AccountCache.phoneNumbers = AccountCache.phones;
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MessageListScreen.class)
                .putExtra("name", "消息").putExtra("type", (byte) 5);
        ActivityController<MessageListScreen> controller = Robolectric.buildActivity(MessageListScreen.class, open).setup();
        MessageListScreen screen = controller.get();
        // no message yet: the notice 暂无记录 shows
        android.widget.ImageView none = (android.widget.ImageView) screen.findViewById(R.id.norecord_iv);
        assertEquals(android.view.View.VISIBLE, none.getVisibility());
        org.junit.Assert.assertNotNull(none.getDrawable());

        String exp = new JSONObject().put("StkCode", "SH600000").put("StkName", "浦发银行").toString();
        String message = new JSONObject().put("md", 5).put("mt", 0).put("pt", 1700000000L)
                .put("des", "浦发银行涨到10.50元").put("exp", exp).toString();
        screen.handleResponse(null, new ResponsePacket(new ResponsePacket.ResponseBody(3001, 0, reply(message))));
        ShadowLooper.idleMainLooper();

        List<AppContext.WarnMessage> warnings = AppDatabase.getInstance().queryWarnData(PHONE);
        assertEquals("SH600000", warnings.get(0).code);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        assertEquals(1, adapter.getItemCount());
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        assertEquals("股价预警", ((TextView) row.itemView.findViewById(R.id.name_tv)).getText().toString());
        // unread: the red dot on its icon
        android.widget.ImageView unread = (android.widget.ImageView) row.itemView.findViewById(R.id.news_red);
        assertEquals(android.view.View.VISIBLE, unread.getVisibility());
        org.junit.Assert.assertNotNull(unread.getDrawable());

        // the row opens 消息中心, whose 新股涨停打开, with no message, shows 暂无记录
        row.itemView.performClick();
        android.support.v4.app.FragmentActivity centre = Robolectric.buildActivity(
                com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen.MessageWarnNewsScreen.class,
                org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
        tapText(centre.getWindow().getDecorView(), "新股涨停打开");
        ShadowLooper.idleMainLooper();
        android.widget.ImageView empty = null;
        for (android.support.v4.app.Fragment tab : centre.getSupportFragmentManager().getFragments()) {
            if (tab.getArguments().getInt("type") == 10) {
                empty = (android.widget.ImageView) tab.getView().findViewById(R.id.msg_empty_img);
            }
        }
        assertEquals(android.view.View.VISIBLE, empty.getVisibility());
        org.junit.Assert.assertNotNull(empty.getDrawable());
        controller.pause().stop().destroy();
    }

    /** A trade login with no phone verified: the centre opens with its notice 暂无记录. */
    @Test
    public void tradeLoginWithoutPhoneShowsNoRecord() {
        TradeSession.setAccountResult(new TradeResult("11100").put("21010", "token"));
        AccountCache.phones = null;
        MessageListScreen screen = Robolectric.buildActivity(MessageListScreen.class, new Intent(RuntimeEnvironment.getApplication(),
                MessageListScreen.class).putExtra("type", (byte) 5)).setup().get();
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.norecord_iv).getVisibility());
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.recyclerView).getVisibility());
    }

    /**
     * The centre's 推送设置: logged out, a switch's tap asks for the login (the question above its buttons) and changes nothing; logged in, 股价预警 turns
     * off, its switch reading 关 (grey, the word dark), and stays off when the screen shows again. The row's icon reads 预警.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void pushSwitchTurnsOffOnceLoggedIn() throws Exception {
        AccountCache.phones = new String[]{PHONE};
        com.android.dazhihui.AppConfig2.getInstance().setPushPriceAlert(true);
        MessageListScreen centre = Robolectric.buildActivity(MessageListScreen.class, new Intent(RuntimeEnvironment.getApplication(),
                MessageListScreen.class).putExtra("type", (byte) 5)).setup().get();
        centre.findViewById(R.id.head_right_text).performClick();
        ActivityController<com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen.MessageSettingScreen> settings = Robolectric.buildActivity(
                com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen.MessageSettingScreen.class, org.robolectric.Shadows.shadowOf(centre).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        RecyclerView rows = (RecyclerView) settings.get().findViewById(R.id.recyclerView);
        assertEquals("股价预警", ((TextView) rows.getChildAt(0).findViewById(R.id.name_tv)).getText().toString());
        // its icon (the centre's 股价预警 row's) reads 预警 in white
        int[] icon = pixels(((android.widget.ImageView) rows.getChildAt(0).findViewById(R.id.icon_iv)).getDrawable());
        assertEquals(0xFFE8603C, icon[0]);
        org.junit.Assert.assertTrue(java.util.Arrays.stream(icon).anyMatch(p -> p == android.graphics.Color.WHITE));
        try {
            rows.getChildAt(0).findViewById(R.id.set_toggle_iv).performClick();
            android.app.Dialog login = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            TextView ask = (TextView) login.findViewById(R.id.message);
            assertEquals("消息推送需要登录手机号后才能收到通知哦！", ask.getText().toString());
            // the question above its 取消 and 登录
            assertEquals(0, ((android.view.ViewGroup) ask.getParent()).indexOfChild(ask));
            org.junit.Assert.assertTrue(com.android.dazhihui.AppConfig2.getInstance().pushPriceAlert);
            // its 登录, no phone verified here: the trade login (started with no extras) hands on to the phone login
            login.findViewById(R.id.btn_exit_login).performClick();
            AccountCache.commInfo = null;
            com.android.dazhihui.ui.delegate.screen.TradeLogin trade = Robolectric.buildActivity(com.android.dazhihui.ui.delegate.screen.TradeLogin.class,
                    org.robolectric.Shadows.shadowOf(settings.get()).getNextStartedActivity()).setup().get();
            com.android.dazhihui.TradeTestSupport.started(trade, com.android.dazhihui.ui.delegate.screen.MobileLoginNew.class);

            TradeSession.setAccountResult(new TradeResult("11100").put("21010", "token"));
            rows.getChildAt(0).findViewById(R.id.set_toggle_iv).performClick();
            org.junit.Assert.assertFalse(com.android.dazhihui.AppConfig2.getInstance().pushPriceAlert);
            settings.pause().resume();
            ShadowLooper.idleMainLooper();
            int[] pixels = pixels(((android.widget.ImageView) rows.getChildAt(0).findViewById(R.id.set_toggle_iv)).getDrawable());
            assertEquals(0xFFCCCCCC, pixels[0]);
            org.junit.Assert.assertTrue(java.util.Arrays.stream(pixels).anyMatch(p -> android.graphics.Color.red(p) < 0x80));
        } finally {
            com.android.dazhihui.AppConfig2.getInstance().setPushPriceAlert(true);
        }
    }

    /** Taps the view that shows text (or the nearest of its parents that takes taps); false if none shows it. */
    private static boolean tapText(android.view.View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            while (!v.hasOnClickListeners() && v.getParent() instanceof android.view.View) {
                v = (android.view.View) v.getParent();
            }
            return v.performClick();
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (tapText(((android.view.ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The pixels of a picture. */
    private static int[] pixels(android.graphics.drawable.Drawable picture) {
        android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) picture).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /** The 3001 reply: result 2, sub-packet 521 (two shorts, the session id), one message. */
    private static byte[] reply(String message) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        le(out, 521, 2);
        le(out, 0, 2);
        le(out, 0, 2);
        le(out, 7, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        byte[] text = message.getBytes(StandardCharsets.UTF_8);
        le(out, text.length, 2);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >>> (8 * i) & 255);
        }
    }
}
