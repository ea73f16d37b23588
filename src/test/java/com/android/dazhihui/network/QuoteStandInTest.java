/*
 * Sends a 2955 quote request and a 2942 minute request in one FULL-mode PacketRequest to the
 * QuoteServer started by QuoteTestSupport, then reads both replies field by field. The listener
 * files each reply by its funcId in a concurrent map, because replies arrive on another thread.
 * The test pumps the main looper until both replies are in, an error is set, or 15 seconds pass.
 * The reads must follow each reply's layout in order, because PacketReader only moves forward.
 */
package com.android.dazhihui.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.stub.QuoteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A stock's quote (2955, type 106) and minute chart (2942), built as the minute widget builds them,
 * go through NetworkManager to the quote stand-in and come back with the values of market.txt
 * (SH600000: previous close 10.00, 15 minutes from 10.02 to 10.20).
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteStandInTest {
    private QuoteServer server;
    /**
     * Keyed by funcId, so the two replies can be told apart in whatever order they arrive.
     */
    private final Map<Integer, ResponsePacket> replies = new ConcurrentHashMap<>();
    private Exception error;

    private final ResponseListener listener = new ResponseListener() {
        @Override
        public void handleResponse(RequestHandle request, Response r) {
            ResponsePacket packet = (ResponsePacket) r;
            replies.put(packet.body.funcId, packet);
        }

        @Override
        public void handleTimeout(RequestHandle request) {
            error = new Exception("timeout");
        }

        @Override
        public void netException(RequestHandle request, Exception e) {
            error = e;
        }
    };

    @Before
    public void setUp() throws Exception {
        // A new server is started for each test and stopped in tearDown.
        server = QuoteTestSupport.startQuoteServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void quoteAndMinuteChartLoad() throws Exception {
        PacketWriter quote = new PacketWriter(2955);
        quote.writeShort(106);
        quote.writeShort(0);
        // The vector holds one code, so the reply should list one entry, as the count read below
        // checks.
        quote.writeStringVector(new java.util.Vector<>(java.util.Collections.singletonList("SH600000")));
        PacketWriter minutes = new PacketWriter(2942);
        minutes.writeString("SH600000");
        minutes.writeShort(0);
        // Both writers go in one request, so the single listener receives two replies.
        PacketRequest request = new PacketRequest(new PacketWriter[]{quote, minutes});
        request.setMode(PacketRequest.SendMode.FULL);
        request.setListener(listener);
        NetworkManager.getInstance().sendRequest(request);
        long end = System.currentTimeMillis() + 15000;
        // Waits for both replies, not just the first one to arrive.
        while (replies.size() < 2 && error == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertNotNull(replies.get(2955));
        PacketReader q = new PacketReader(replies.get(2955).body.data);
        assertEquals(106, q.readUnsignedShort());
        assertEquals(0, q.readUnsignedShort());
        // This field is read and discarded; only its place in the layout matters.
        q.readUnsignedShort();
        // The entry count matches the single code sent.
        assertEquals(1, q.readUnsignedShort());
        assertEquals("SH600000", q.readString());
        assertEquals("浦发银行", q.readString());
        assertEquals(2, q.readByte());
        assertEquals(1, q.readByte());
        // Prices are little-endian ints in hundredths, so the 10.00 close in market.txt reads as
        // 1000.
        assertEquals(1000, q.readIntLE()); // previous close
        assertEquals(1002, q.readIntLE()); // open: the first minute
        assertEquals(1020, q.readIntLE()); // latest: the last minute
        assertEquals(1020, q.readIntLE()); // high
        assertEquals(1002, q.readIntLE()); // low

        assertNotNull(replies.get(2942));
        PacketReader m = new PacketReader(replies.get(2942).body.data);
        assertEquals(0, m.readByte());
        assertEquals(2, m.readByte());
        m.readByte();
        // Start index 0 and 15 points, one for each minute in market.txt.
        assertEquals(0, m.readUnsignedShort());
        assertEquals(15, m.readUnsignedShort());
        int[] last = new int[4];
        // Each point is four little-endian ints; every pass overwrites last, so only the final
        // point is kept.
        for (int i = 0; i < 15; i++) {
            for (int k = 0; k < 4; k++) {
                last[k] = m.readIntLE();
            }
        }
        assertEquals(944, last[0]);
        // The final point's second field is its price: 1020 for the 10.20 minute.
        assertEquals(1020, last[1]);
        assertEquals(27600, last[2]); // volume of the day so far
    }
}
