/*
 * Runs a local websocket server and checks the round trip of WebSocketManager. Once connected, the
 * manager sends the registered JiuZhuan request, and the JSON the server answers with is parsed
 * into DataContent objects handed to the request's onCallBack. The manager is a singleton, so the
 * test points the host at the local server and clears the cached instance first, and tearDown
 * stops and disconnects it so later tests don't inherit a live socket.
 */
package com.android.dazhihui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.dazhihui.network.UrlConstants;
import com.android.dazhihui.ui.model.stock.DataContent;
import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncServerSocket;
import com.koushikdutta.async.http.server.AsyncHttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The indicator push over the websocket: a subscribed request (九转, qid TS) is sent to the server
 * when the socket opens, and the data the server pushes back reaches the request's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketManagerTest {
    /**
     * Kept as fields so tearDown can stop them even when an assertion fails midway.
     */
    private AsyncHttpServer httpServer;
    private AsyncServerSocket serverSocket;

    @After
    public void tearDown() {
        // Cleared so the shared manager is left not started for later tests.
        WebSocketManager.getInstance().started = false;
        WebSocketManager.getInstance().disconnect();
        if (httpServer != null) {
            httpServer.stop();
        }
        if (serverSocket != null) {
            serverSocket.stop();
        }
    }

    @Test
    public void pushedIndicatorReachesTheRequest() throws Exception {
        // The text of the request the server received, written on the server's thread.
        final String[] asked = new String[1];
        httpServer = new AsyncHttpServer();
        // Each text frame from the client is recorded and answered with one push for SH600000
        // holding a single row with one result; the reply goes out as bytes.
        httpServer.websocket("/ws", (webSocket, request) -> webSocket.setStringCallback(text -> {
            asked[0] = text;
            webSocket.send(("{\"Qid\":\"TS\",\"Err\":0,\"Data\":{\"RepDataZhiBiaoShuChu\":"
                    + "[{\"Obj\":\"SH600000\",\"ZongGeShu\":1,\"ShuJu\":[{\"ShiJian\":20261214,\"JieGuo\":[9.0]}]}]}}")
                    .getBytes(StandardCharsets.UTF_8));
        }));
        // Port 0 picks a free loopback port, which is then written into the host the manager
        // connects to.
        serverSocket = AsyncServer.getDefault().listen(InetAddress.getLoopbackAddress(), 0, httpServer.getListenCallback());
        UrlConstants.cloudSocketHost = "127.0.0.1:" + serverSocket.getLocalPort();
        // A chart page closed by an earlier test may have made the manager with the default host.
        org.robolectric.util.ReflectionHelpers.setStaticField(WebSocketManager.class, "instance", null);

        final Object[] received = new Object[1];
        WebSocketManager manager = WebSocketManager.getInstance();
        manager.setJiuZhuanRequest(new WebSocketManager.DataRequest("SH600000", 0, true,
                WebSocketManager.RequestType.JiuZhuan) {
            @Override
            public void onCallBack(Object data) {
                received[0] = data;
            }
        });
        // Set by hand, and undone in tearDown, before connect opens the socket.
        manager.started = true;
        manager.connect();
        // At most 100 rounds of 50 ms, about 5 seconds, idling the main looper each round so
        // posted callbacks can run.
        for (int i = 0; i < 100 && received[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("request not sent", asked[0]);
        // The request must name both the object and the qid; the assertion message shows the text
        // that actually arrived.
        assertTrue(asked[0], asked[0].contains("obj=SH600000") && asked[0].contains("qid=TS"));
        assertNotNull("push not received", received[0]);
        // The callback receives a list; its first element is the parsed entry of
        // RepDataZhiBiaoShuChu.
        List<?> list = (List<?>) received[0];
        DataContent content = (DataContent) list.get(0);
        assertEquals("SH600000", content.Obj);
        // ShiJian is parsed as a long, hence the long literal.
        assertEquals(20261214L, content.ShuJu.get(0).ShiJian);
    }
}
