/*
 * Checks that a form request sent through NetworkManager reaches a local HTTP server as a POST
 * with its entity as the body and its param as the Content-Type header, and that the reply reaches
 * the listener as a RawResponse. The server echoes method, header and body joined by spaces, so
 * one string comparison covers all three. The test thread pumps the Robolectric main looper until
 * the listener has stored a response or 15 seconds pass.
 */
package com.android.dazhihui.network.request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.dazhihui.network.NetworkManager;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.entity.StringEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;

/** A form request POSTs its entity with its params as headers; the answer is a RawResponse. */
@RunWith(RobolectricTestRunner.class)
public class FormRequestTest {

    @Test
    public void formRequestPostsEntityWithHeaders() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ad", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[256];
            int n;
            // Reads the whole request body in 256-byte chunks; read returns -1 once the client has
            // sent all of the entity.
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " " + body.toString("UTF-8")).getBytes("UTF-8");
            // The exact reply length tells the client where the body ends; "POST application/json
            // {"id":1}" is 30 bytes.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            // A one-element array lets the anonymous listener store the response where the test
            // thread can read it.
            final Response[] result = new Response[1];
            FormRequest request = new FormRequest();
            request.path = "http://127.0.0.1:" + server.getAddress().getPort() + "/ad";
            request.putParam("Content-Type", "application/json");
            request.entity = new StringEntity("{\"id\":1}", "UTF-8");
            ResponseListener listener = new ResponseListener() {
                @Override
                public void handleResponse(RequestHandle r, Response response) {
                    result[0] = response;
                }

                @Override
                public void handleTimeout(RequestHandle r) {
                }

                @Override
                public void netException(RequestHandle r, Exception e) {
                }
            };
            request.setListener(listener);
            NetworkManager.getInstance().sendRequest(request);
            long end = System.currentTimeMillis() + 15000;
            // Responses are delivered through the main looper, which Robolectric keeps paused, so
            // it is idled each round; the 20 ms sleep gives the network thread time to work.
            while (result[0] == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // The request keeps its listener behind a reference whose get() must still return the
            // same listener after delivery.
            assertEquals(listener, request.listener.get());
            assertEquals("POST application/json {\"id\":1}", new String(((RawResponse) result[0]).data, "UTF-8"));
        } finally {
            // stop(0) closes the server at once, also when an assertion above fails.
            server.stop(0);
        }
    }
}
