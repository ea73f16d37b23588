package com.android.dazhihui.network.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

/** A trade request goes out to the trade server, sealed with the session key, and its answer is read. */
@RunWith(RobolectricTestRunner.class)
public class TradeRequest2Test {
    private ServerSocket server;
    private volatile TradeResult received;

    private static final class Listener implements ResponseListener {
        Response response;
        Exception error;

        @Override
        public void handleResponse(RequestHandle request, Response r) {
            response = r;
        }

        @Override
        public void handleTimeout(RequestHandle request) {
            error = new Exception("timeout");
        }

        @Override
        public void netException(RequestHandle request, Exception e) {
            error = e;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        AppConfig2.getInstance().tradeAddress = "127.0.0.1";
        AppConfig2.getInstance().tradePort = server.getLocalPort();
        Packet2.reset();
        Packet2.setSessionKey("0123456789abcdef".getBytes(), 0);
        TradeResult session = new TradeResult((String) null).put("21010", "TOKEN").put("1205", "13");
        TradeSession.setAccountResult(session);
    }

    @After
    public void tearDown() throws Exception {
        TradeSession.clearSession();
        server.close();
    }

    /** Reads one request packet, decodes it as the client seals it and answers with one row (or an error). */
    private void serve(final String answer) {
        new Thread(() -> {
            try (Socket s = server.accept()) {
                InputStream in = s.getInputStream();
                byte[] buf = new byte[4096];
                int n = in.read(buf);
                Packet2[] packets = Packet2.decodePackets(Arrays.copyOf(buf, n));
                received = TradeResult.parse(packets[0].payload);
                byte[] reply = Packet2.pack(new Packet2[] {new Packet2(12, TradeResult.encodeText(answer))},
                        new TradeRequest2(new Packet2[0]));
                s.getOutputStream().write(reply);
                s.getOutputStream().flush();
                Thread.sleep(500);
            } catch (Exception ignored) {
            }
        }).start();
    }

    private Listener send(TradeResult request) throws InterruptedException {
        Listener listener = new Listener();
        TradeRequest2 tradeRequest = new TradeRequest2(new Packet2[] {new Packet2(request.getData())});
        tradeRequest.setListener(listener);
        NetworkManager.getInstance().sendRequest(tradeRequest);
        long end = System.currentTimeMillis() + 15000;
        while (listener.response == null && listener.error == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return listener;
    }

    @Test
    public void requestGoesOutAndAnswerIsReadIntoResult() throws Exception {
        serve("\u000121000=11146\u000121008=0\u0002\u00011036=600000\u00011037=浦发银行\u0001");
        Listener listener = send(TradeSession.createRequest("11146").put("1036", "600000"));

        assertNull(listener.error);
        assertNotNull(listener.response);
        // The request carried the session's fields.
        assertEquals("11146", received.protocol);
        assertEquals("TOKEN", received.getString("21010"));
        assertEquals("600000", received.getString("1036"));
        TradeResult result = TradeResult.parse(((TradeResponse2) listener.response).packet.payload);
        assertTrue(result.isSuccess());
        assertEquals(1, result.getRowCount());
        assertEquals("浦发银行", result.getString(0, "1037"));
    }

    @Test
    public void errorAnswerCarriesServerMessage() throws Exception {
        serve("\u000121000=11146\u000121008=-1\u000121009=无此证券\u0001");
        Listener listener = send(TradeSession.createRequest("11146").put("1036", "999999"));

        TradeResult result = TradeResult.parse(((TradeResponse2) listener.response).packet.payload);
        assertFalse(result.isSuccess());
        assertEquals("无此证券", result.getMessage());
    }
}
