/*
 * Tests NetworkManager's packet path against a ServerSocket on a free loopback port, written into
 * AppConfig2 as the quote address. Each test starts serve on its own thread. It records the id of
 * every incoming packet in funcIds and, when asked, answers 2939 with the received code and a
 * stock name. send writes a 2939 request and pumps the main looper until the listener sees a
 * response, an error or 15 seconds. The tests check the reply fields, the ids sent with and
 * without a session, and a closed socket.
 */
package com.android.dazhihui.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.network.request.ResponsePacket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** A quote request goes out over the connection and its answer comes back to the listener. */
@RunWith(RobolectricTestRunner.class)
public class QuoteConnectionTest {
    private ServerSocket server;
    /**
     * Written by the server thread and read by the test thread, hence a thread-safe list.
     */
    private final java.util.List<Integer> funcIds = new java.util.concurrent.CopyOnWriteArrayList<>();

    private final class Listener implements ResponseListener {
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
        // Port 0 picks a free port; the socket listens on loopback only, with a backlog of 5.
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        AppConfig2.getInstance().hqAddress = "127.0.0.1";
        // Points the quote address at this socket before any request is sent.
        AppConfig2.getInstance().hqPort = server.getLocalPort();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** Reads packets (marker, id, flag, 0, length, body) up to the closing 2963; answers 2939 with a name. */
    private void serve(final boolean answer) {
        new Thread(() -> {
            // Only one connection is accepted; try-with-resources closes it when the thread ends.
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                String code = null;
                int id;
                do {
                    byte[] head = new byte[7];
                    in.readFully(head);
                    // Id and length are two bytes each, low byte first, at bytes 1-2 and 5-6 of
                    // the seven-byte head. A length of 300 arrives as 44 then 1, since 44 + 1 *
                    // 256 = 300.
                    id = (head[1] & 0xFF) | (head[2] & 0xFF) << 8;
                    byte[] body = new byte[(head[5] & 0xFF) | (head[6] & 0xFF) << 8];
                    in.readFully(body);
                    funcIds.add(id);
                    if (id == 2939) {
                        // Keeps the code from the request so the reply can echo it back.
                        code = new PacketReader(body).readString();
                    }
                } while (id != 2963);
                if (!answer) {
                    // Returning without an answer closes the socket, so the client sees a closed
                    // connection.
                    return;
                }
                PacketWriter reply = new PacketWriter(2939);
                reply.writeString(code);
                reply.writeString("浦发银行");
                byte[] body = reply.buffer.toByteArray();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The head is written in the same layout the loop above parses: marker, id low
                // then high, flag, a zero byte, length low then high, then the body.
                out.write(123);
                out.write(2939 & 0xFF);
                out.write(2939 >> 8);
                out.write(0);
                out.write(0);
                out.write(body.length & 0xFF);
                out.write(body.length >> 8);
                out.write(body);
                OutputStream os = s.getOutputStream();
                os.write(out.toByteArray());
                os.flush();
                // Holds the socket open for half a second so the client can read the reply before
                // the close.
                Thread.sleep(500);
            } catch (Exception ignored) {
            }
        }).start();
    }

    private Listener send() throws InterruptedException {
        Listener listener = new Listener();
        PacketWriter packet = new PacketWriter(2939);
        packet.writeString("SH600000");
        PacketRequest request = new PacketRequest(packet);
        request.setListener(listener);
        NetworkManager.getInstance().sendRequest(request);
        long end = System.currentTimeMillis() + 15000;
        // Uses the same polling as the other network tests: it runs main-looper callbacks until a
        // result arrives or 15 seconds pass.
        while (listener.response == null && listener.error == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return listener;
    }

    @Test
    public void requestGoesOutAndAnswerReachesListener() throws Exception {
        serve(true);
        Listener listener = send();

        assertNull(listener.error);
        ResponsePacket packet = (ResponsePacket) listener.response;
        assertNotNull(packet);
        assertEquals(2939, packet.body.funcId);
        PacketReader reader = new PacketReader(packet.body.data);
        assertEquals("SH600000", reader.readString());
        assertEquals("浦发银行", reader.readString());
        // A session request carries the version (2946) and closing (2963) packets after its own.
        assertEquals(java.util.Arrays.asList(2939, 2946, 2963), funcIds);
    }

    @Test
    public void sessionRequestStartsWithSessionHeader() throws Exception {
        // A non-zero sessionId makes the request start with a 2925 packet, as the expected ids
        // show; resetting it in finally keeps later tests without a session.
        NetworkManager.getInstance().sessionId = 77L;
        try {
            serve(true);
            assertNotNull(send().response);
            assertEquals(java.util.Arrays.asList(2925, 2939, 2946, 2963), funcIds);
        } finally {
            NetworkManager.getInstance().sessionId = 0L;
        }
    }

    @Test
    public void closedConnectionReachesListenerAsException() throws Exception {
        serve(false);
        Listener listener = send();

        assertNull(listener.response);
        // serve(false) reads the packets and closes without answering, so only an error is
        // expected.
        assertNotNull(listener.error);
    }
}
