/*
 * Runs HttpUtils and NetworkManager against an HttpServer bound to a free loopback port. /echo
 * replies with the method, raw query and body joined by spaces, so each assertion sees exactly
 * what the client sent. /missing answers 404 with no body. The helper send builds a ParamRequest
 * and hands it to NetworkManager. It then pumps the main looper until the listener gets a response
 * or an error, or 15 seconds pass. A new server is started before each test and stopped after it.
 */
package com.android.dazhihui.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.dazhihui.network.request.ParamRequest;
import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;

/** HTTP requests against a loopback server that echoes the method, query and body. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[256];
            int n;
            // Reads the body up to end of stream; a request with no body gives an empty string.
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            // getRawQuery is null when the URL has no query, which is why the POST below echoes
            // "null".
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
                    + body.toString("UTF-8")).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.createContext("/missing", exchange -> {
            // A length of -1 tells HttpServer that no body follows.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void httpUtilsGetsAndPosts() {
        HashMap<String, String> params = new HashMap<>();
        params.put("code", "SH600000");
        // The echo shows the params arriving as the query and an empty body, hence the trailing
        // space.
        assertEquals("GET code=SH600000 ", HttpUtils.getRequest(base + "/echo?", params));
        assertEquals("POST null a=1&b=2", HttpUtils.postRequest(base + "/echo", "a=1&b=2"));
    }

    /**
     * Keeps the response or the error; a timeout becomes an Exception so that the wait loop in
     * send stops.
     */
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

    private Listener send(String path) throws InterruptedException {
        Listener listener = new Listener();
        ParamRequest request = new ParamRequest();
        request.path = base + path;
        request.params.put("page", "1");
        request.setListener(listener);
        NetworkManager.getInstance().sendRequest(request);
        long end = System.currentTimeMillis() + 15000;
        // Idling the main looper runs any callbacks posted to it, so a result delivered that way
        // reaches the listener; the loop gives up after 15 seconds.
        while (listener.response == null && listener.error == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return listener;
    }

    @Test
    public void paramRequestAnswersWithRawResponse() throws Exception {
        Listener listener = send("/echo");
        assertNull(listener.error);
        // The RawResponse bytes are the echo text: a GET with page=1 as the query and no body.
        assertEquals("GET page=1 ", new String(((RawResponse) listener.response).data, "UTF-8"));
    }

    @Test
    public void httpErrorStatusReachesListenerAsException() throws Exception {
        Listener listener = send("/missing");
        assertNull(listener.response);
        assertNotNull(listener.error);
        // The error must carry the HTTP status code in its message.
        assertTrue(listener.error.getMessage().contains("404"));
    }
}
