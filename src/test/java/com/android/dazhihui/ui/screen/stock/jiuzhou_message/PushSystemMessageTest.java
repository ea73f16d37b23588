/*
 * Feeds a hand-built 3001 push reply straight into the message list's handleResponse. It then
 * follows the pushed system message through three screens: the list row for its type, the push
 * news screen started with that type, and the detail page. Each screen is built from the intent
 * the previous one recorded, so no real navigation is needed. A login and a verified phone are set
 * before the list opens, and the session is cleared afterwards.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen.MessageSystemDetailScreen;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen.PushNewsScreen;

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

/**
 * A pushed system message (type 14) gets its own row in the message centre; the row opens the
 * push news screen of that type, which lists the message by its title; its 查看详情 opens the
 * message's detail page.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSystemMessageTest {
    /** The session the test set ends, as a logout does, so later tests start logged out. */
    @After
    public void tearDown() {
        // Clears the static session so that tests run after this one do not inherit the login.
        TradeSession.clearSession();
    }

    @Test
    public void pushedSystemMessageOpensFromItsRow() throws Exception {
        // Sets the login and a phone before the screen is built, so the screen starts logged in
        // with a phone to store messages under.
        TradeSession.setAccountResult(new TradeResult("11100").put("21010", "token"));
        AccountCache.phones = new String[]{"13800000000"};
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MessageListScreen.class)
                .putExtra("name", "消息").putExtra("type", (byte) 5);
        ActivityController<MessageListScreen> controller = Robolectric.buildActivity(MessageListScreen.class, open).setup();
        MessageListScreen screen = controller.get();

        // The mt value 14 is the number the news screen later receives as its type extra. The
        // title and des fields are what the news row and the detail page show.
        String message = new JSONObject().put("md", 9).put("mt", 14).put("pt", 1700000000L)
                .put("title", "系统维护通知").put("des", "今晚22点停机维护").put("exp", "{}").toString();
        // The reply goes in directly, with a null request, instead of arriving over a connection.
        // Idling the looper afterwards lets the list redraw.
        screen.handleResponse(null, new ResponsePacket(new ResponsePacket.ResponseBody(3001, 0, reply(message))));
        ShadowLooper.idleMainLooper();

        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Each type has one row (other tests' messages may share the stored data).
        RecyclerView.ViewHolder row = null;
        // Scans the rows until one named 系统消息 turns up. Each holder is created for its own
        // position's view type, since the list may mix types.
        for (int i = 0; i < adapter.getItemCount() && row == null; i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if ("系统消息".equals(((TextView) holder.itemView.findViewById(R.id.name_tv)).getText().toString())) {
                row = holder;
            }
        }
        assertNotNull("no 系统消息 row", row);

        // The tap must start PushNewsScreen with type 14, the mt of the pushed message.
        row.itemView.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PushNewsScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(14, next.getIntExtra("type", -1));

        // Building the screen from the recorded intent gives it exactly the extras the row passed.
        PushNewsScreen news = Robolectric.buildActivity(PushNewsScreen.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView newsList = (RecyclerView) news.findViewById(R.id.recyclerView);
        RecyclerView.Adapter newsAdapter = newsList.getAdapter();
        // The check is at least 1 because stored messages from other tests can also be listed.
        // Position 0 is expected to be this message.
        assertTrue(newsAdapter.getItemCount() >= 1);
        RecyclerView.ViewHolder newsRow = newsAdapter.createViewHolder(newsList, newsAdapter.getItemViewType(0));
        newsAdapter.bindViewHolder(newsRow, 0);
        assertEquals("系统维护通知", ((TextView) newsRow.itemView.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("今晚22点停机维护", ((TextView) newsRow.itemView.findViewById(R.id.message_tv)).getText().toString());

        // its 查看详情 opens the message's detail page (page 5028)
        newsRow.itemView.findViewById(R.id.details_rl).performClick();
        // Tapping the details area must start MessageSystemDetailScreen, whose title and body
        // repeat the news row's title and message.
        Intent detail = shadowOf(news).getNextStartedActivity();
        assertEquals(MessageSystemDetailScreen.class.getName(), detail.getComponent().getClassName());
        MessageSystemDetailScreen page = Robolectric.buildActivity(MessageSystemDetailScreen.class, detail).setup().get();
        assertEquals("系统维护通知", ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("今晚22点停机维护", ((TextView) page.findViewById(R.id.detail_tv)).getText().toString());
        // Walks the list screen through pause, stop and destroy so that it is not left open.
        controller.pause().stop().destroy();
    }

    /** The 3001 reply: result 2, sub-packet 521 (two shorts, the session id), one message. */
    private static byte[] reply(String message) {
        // Everything after the first byte is little-endian through le. The layout is: the byte 2,
        // then 521 as the bytes 9 and 2, two zero shorts, a four-byte 7, two shorts of 1, and
        // finally the message prefixed by its length as a short.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        le(out, 521, 2);
        le(out, 0, 2);
        le(out, 0, 2);
        le(out, 7, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        // The length counts UTF-8 bytes rather than characters, so each Chinese character in the
        // message adds three.
        byte[] text = message.getBytes(StandardCharsets.UTF_8);
        le(out, text.length, 2);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }

    /**
     * Writes the low bytes of value with the least significant byte first. For 521 in 2 bytes: 521
     * & 255 = 9, then 521 >>> 8 & 255 = 2.
     */
    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >>> (8 * i) & 255);
        }
    }
}
