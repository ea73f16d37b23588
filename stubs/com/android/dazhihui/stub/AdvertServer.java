package com.android.dazhihui.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the advert server (the HTTP server that hands the app its advert list, which can't
 * be had here). It listens on loopback and answers GET /advert/list.json with adverts.json beside
 * this class (the list that com.android.dazhihui.ui.mall.AdvertManager reads into AdvertVo); any
 * other path gets 404. A test starts it with {@link #start(int)} (0: a free port) and points
 * AdvertManager.advertUrl at {@link #listUrl()}.
 */
public final class AdvertServer {
    public static final String LIST_PATH = "/advert/list.json";
    public static final String DATA_DIR = "stubs/com/android/dazhihui/stub/";

    private final HttpServer server;

    private AdvertServer(HttpServer server) {
        this.server = server;
    }

    public static AdvertServer start(int port) throws IOException {
        final byte[] list = read("adverts.json");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean known = "GET".equals(exchange.getRequestMethod())
                        && LIST_PATH.equals(exchange.getRequestURI().getPath());
                byte[] body = known ? list : new byte[0];
                if (known) {
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                }
                exchange.sendResponseHeaders(known ? 200 : 404, known ? body.length : -1);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return new AdvertServer(server);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String listUrl() {
        return "http://127.0.0.1:" + port() + LIST_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /** The data file: the system property advert.list, else stubs/.../adverts.json, else the class path. */
    private static byte[] read(String name) throws IOException {
        String path = System.getProperty("advert.list");
        java.io.File file = new java.io.File(path != null ? path : DATA_DIR + name);
        InputStream in = file.isFile() ? new java.io.FileInputStream(file) : AdvertServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException(name + " not found");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
