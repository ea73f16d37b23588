package com.android.dazhihui.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the HTTP servers the app reads (the advert list, news lists and details, configs and
 * web pages), which can't be had here. It listens on loopback and answers each GET with the file of
 * the same path under stubs/com/android/dazhihui/stub/web/ (GET /advert/list.json: web/advert/list.json,
 * the list that com.android.dazhihui.ui.mall.AdvertManager reads into AdvertVo); a path with no file
 * gets 404. In a JSON file "{port}" stands for this server's port, so its links (the news channels
 * of web/news/navigat.json) lead back here. A test starts it with {@link #start(int)} (0: a free port)
 * and points the app's URL at {@link #url(String)}.
 */
public final class WebServer {
    public static final String DATA_DIR = "stubs/com/android/dazhihui/stub/web";

    private final HttpServer server;

    private WebServer(HttpServer server) {
        this.server = server;
    }

    public static WebServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File file = new File(DATA_DIR, exchange.getRequestURI().getPath());
            boolean known = "GET".equals(exchange.getRequestMethod()) && file.isFile()
                    && file.getCanonicalPath().startsWith(new File(DATA_DIR).getCanonicalPath());
            byte[] body = known ? Files.readAllBytes(file.toPath()) : new byte[0];
            if (known) {
                String name = file.getName();
                exchange.getResponseHeaders().set("Content-Type", (name.endsWith(".json") ? "application/json"
                        : name.endsWith(".html") ? "text/html" : "text/plain") + "; charset=utf-8");
                if (name.endsWith(".json")) {
                    body = new String(body, StandardCharsets.UTF_8)
                            .replace("{port}", String.valueOf(exchange.getLocalAddress().getPort()))
                            .getBytes(StandardCharsets.UTF_8);
                }
            }
            exchange.sendResponseHeaders(known ? 200 : 404, known ? body.length : -1);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        return new WebServer(server);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address of a path on this server, e.g. url("/advert/list.json"). */
    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    public void stop() {
        server.stop(0);
    }
}
