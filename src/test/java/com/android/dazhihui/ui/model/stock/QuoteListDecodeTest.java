/*
 * Sends binary quote requests built with PacketWriter through NetworkManager to a quote server
 * started per test, then decodes the raw reply body with PacketReader. The 2990 test reads the id,
 * the field mask, one ignored short and a row count, then lets Stock2990Vo decode row by row. It
 * checks the codes in rank order and that nothing is left in the reader. The 2955 test reads type,
 * version, an ignored value and a count, then decodes each SelfStock and checks its formatted
 * values.
 */
package com.android.dazhihui.ui.model.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.dazhihui.QuoteTestSupport;
import com.android.dazhihui.network.NetworkManager;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Quote lists from the stand-in (market.txt) decoded into the row models: a 2990 ranking row by
 * row as the market lists read it, and a 2955 answer for the self stocks into the SelfStock
 * values that the self-stock list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteListDecodeTest {
    private QuoteServer server;

    @Before
    public void setUp() throws Exception {
        server = QuoteTestSupport.startQuoteServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sends one request and blocks for its reply body, idling the main looper between sleeps so
     * listener callbacks posted there can run. Timeouts and network errors are ignored, so such a
     * failure shows only as the null assertion after 15 seconds.
     */
    private static byte[] send(PacketWriter writer) throws Exception {
        final byte[][] reply = new byte[1][];
        PacketRequest request = new PacketRequest(writer);
        request.setMode(PacketRequest.SendMode.FULL);
        request.setListener(new ResponseListener() {
            @Override
            public void handleResponse(RequestHandle r, Response response) {
                // Keeps the raw body bytes; the cast expects every response here to be a
                // ResponsePacket.
                reply[0] = ((ResponsePacket) response).body.data;
            }

            @Override
            public void handleTimeout(RequestHandle r) {
            }

            @Override
            public void netException(RequestHandle r, Exception e) {
            }
        });
        NetworkManager.getInstance().sendRequest(request);
        // The first connection of a run can take several seconds on a loaded machine.
        long end = System.currentTimeMillis() + 15000;
        while (reply[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(reply[0]);
        return reply[0];
    }

    @Test
    public void risingListDecodesRowsInRankOrder() throws Exception {
        PacketWriter w = new PacketWriter(2990);
        w.writeShort(0);            // 沪深A股
        w.writeInt(536904184);      // the rise list's fields
        w.writeByte(1);             // by percent
        w.writeByte(0);             // descending
        w.writeShort(0);
        w.writeShort(10);
        PacketReader reader = new PacketReader(send(w));
        // id and mask are passed to every row decode, since they tell the decoder which fields
        // each row carries.
        int id = reader.readShort();
        int mask = reader.readInt();
        // One short between the mask and the count is read and not used.
        reader.readShort();
        int count = reader.readShort();
        // A single Stock2990Vo is reused and each decode overwrites its fields, so values are read
        // before the next call.
        Stock2990Vo row = new Stock2990Vo();
        List<String> codes = new ArrayList<>();
        // The loop ends at count or at the first decode that returns false.
        for (int i = 0; i < count && row.decode(reader, id, mask); i++) {
            codes.add(row.code);
            if (i == 0) {
                assertEquals("万科A", row.name);
                // zx and zshou are compared as raw integers, not as formatted prices.
                assertEquals(808, row.zx);
                assertEquals(780, row.zshou);
            }
        }
        assertEquals(Arrays.asList("SZ000002", "SZ300750", "SH600000", "SH601318", "SH600519", "SZ000001"), codes);
        // No bytes may remain after the rows, which shows each row consumed exactly its own
        // length.
        assertEquals(0, reader.available());
    }

    @Test
    public void selfStockQuotesDecodeIntoSelfStocks() throws Exception {
        PacketWriter w = new PacketWriter(2955);
        w.writeShort(107);
        w.writeShort(0);
        w.writeStringVector(new Vector<>(Arrays.asList("SZ000001", "SH600000")));
        PacketReader reader = new PacketReader(send(w));
        // The header is read as unsigned shorts, and type and version are passed to each SelfStock
        // decode.
        int type = reader.readUnsignedShort();
        int version = reader.readUnsignedShort();
        reader.readUnsignedShort();
        int count = reader.readUnsignedShort();
        List<SelfStock> stocks = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            SelfStock stock = new SelfStock();
            // A stock whose decode fails is dropped, so a size of 2 shows that both requested
            // codes decoded.
            if (stock.decode(reader, type, version)) {
                stocks.add(stock);
            }
        }
        assertEquals(2, stocks.size());
        assertEquals("SZ000001", stocks.get(0).getStockCode());
        // Values come back as formatted strings, with two decimals and a percent sign for rates.
        assertEquals("-1.74%", stocks.get(0).getSelfGrowthRate());
        SelfStock pf = stocks.get(1);
        assertEquals("浦发银行", pf.getStockName());
        assertEquals("10.20", pf.getSelfLatestPrice());
        assertEquals("2.00%", pf.getSelfGrowthRate());
        assertEquals("0.20", pf.getSelfUpDown());
        assertEquals("10.20", pf.getUp());
        assertEquals("10.02", pf.getDown());
    }
}
