/*
 * Builds MessageWarnScreenActivity, takes its list fragment by tag, and hands it a hand-built 3001
 * reply carrying two stocks, with no network involved. It then checks that only the stock with a
 * condition reaches AppState's warning items and the list adapter. reply lays out the packet
 * bytes, and le writes each integer little-endian.
 */
package com.android.dazhihui.ui.screen.stock;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.mall.AppState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The warning list shows the price warnings the server lists (347); one with no condition set is
 * not shown.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageWarnListFragmentTest {
    @Test
    public void listsTheValidWarningsOnly() throws Exception {
        MessageWarnScreenActivity screen = Robolectric.buildActivity(MessageWarnScreenActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        MessageWarnListFragment fragment = (MessageWarnListFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("mMessageWarnListFragment");

        // Both stocks carry the same fields. The second has -1 in PG, PS, Inc, Dec, HS, FS and
        // Exc, where the first has PG 10.5, so the second has no condition set and is the one
        // expected to be dropped.
        JSONArray stocks = new JSONArray()
                .put(new JSONObject().put("SC", "SH600000").put("SN", "浦发银行").put("PG", 10.5).put("PS", -1)
                        .put("Inc", -1).put("Dec", -1).put("HS", -1).put("FS", -1).put("Exc", -1).put("VA", 0).put("Pre", 2))
                .put(new JSONObject().put("SC", "SZ000001").put("SN", "平安银行").put("PG", -1).put("PS", -1)
                        .put("Inc", -1).put("Dec", -1).put("HS", -1).put("FS", -1).put("Exc", -1).put("VA", 0).put("Pre", 2));
        String json = new JSONObject().put("StkLists", stocks).toString();
        fragment.handleResponse(null, new ResponsePacket(new ResponsePacket.ResponseBody(3001, 0, reply(json))));
        // Idled so that any UI update posted by handleResponse has run before the adapter is read.
        ShadowLooper.idleMainLooper();

        assertEquals(1, AppState.getInstance().getWarningItems().size());
        assertEquals("SH600000", AppState.getInstance().getWarningItems().get(0).getmWarningCode());
        ListView list = (ListView) fragment.getView().findViewById(R.id.message_warn_listview);
        assertEquals(1, list.getAdapter().getCount());
    }

    /** The 3001 reply: result 2, sub-packet 347 (two shorts, the session id), result 0, the JSON. */
    private static byte[] reply(String json) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        le(out, 347, 2);
        le(out, 0, 2);
        le(out, 0, 2);
        le(out, 9, 4);
        out.write(0);
        byte[] text = json.getBytes(StandardCharsets.UTF_8);
        // Only the low two bytes of the length are written, so the JSON must stay under 65536
        // bytes.
        le(out, text.length, 2);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            // Writes the least significant byte first: value 347 with bytes 2 writes 91 and then
            // 1, since 347 = 1 * 256 + 91.
            out.write(value >>> (8 * i) & 255);
        }
    }
}
