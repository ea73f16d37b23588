/*
 * Checks RequestAdapter's timed repetition against a JDK HttpServer on a local port, which counts
 * hits and answers each with an empty JSON array. The main looper's clock drives the schedule:
 * each idleFor of one 5000 ms period should fire one request. The HTTP round trip runs on real
 * threads, so the test waits on the counters in real time. After stop(), a further 10000 ms of
 * looper time must add no hits.
 */
package com.android.dazhihui.ui.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.dazhihui.network.request.ParamRequest;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** The auto requests go out again every period until stop(). */
@RunWith(RobolectricTestRunner.class)
public class RequestAdapterTest {

    /**
     * Polls until the counter reaches value or 15 seconds pass, then sleeps another 100 ms so the
     * response can reach the adapter; a timeout does not fail here and is left to the assertions.
     */
    private static void waitFor(AtomicInteger count, int value) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (count.get() < value && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
    }

    @Test
    public void autoRequestRepeatsEveryPeriodUntilStopped() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        AtomicInteger answers = new AtomicInteger();
        // Port 0 lets the system choose a free port, which is read back for the request path.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/list", exchange -> {
            hits.incrementAndGet();
            // The declared length 2 is the byte length of the two-character body "[]".
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("[]".getBytes());
            exchange.close();
        });
        server.start();
        try {
            RequestAdapter adapter = new RequestAdapter() {
                @Override
                public void handleResponseEx(RequestHandle request, Response response) {
                    answers.incrementAndGet();
                }

                @Override
                public void handleTimeoutEx(RequestHandle request) {
                }

                @Override
                public void netExceptionEx(RequestHandle request, Exception e) {
                }
            };
            ParamRequest request = new ParamRequest();
            request.path = "http://127.0.0.1:" + server.getAddress().getPort() + "/list";
            adapter.setAutoRequest(request);
            adapter.setAutoRequestPeriod(5000);
            adapter.startAutoRequestPeriod();

            // Advancing the looper by one period fires the scheduled request, but the hit counter
            // rises only once the real network call arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
            waitFor(hits, 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
            waitFor(hits, 2);
            // A final idle runs any response handling posted to the main looper, so answers can
            // match hits.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, hits.get());
            assertEquals(2, answers.get());

            adapter.stop();
            // Two more periods of looper time pass after stop(), and the hit count must still be
            // 2.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
            Thread.sleep(200);
            assertEquals(2, hits.get());
        } finally {
            server.stop(0);
        }
    }
}
