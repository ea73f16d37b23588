package com.android.dazhihui.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the strategy (new-share robot) server that HttpsClient calls at the fixed https
 * addresses in ui/strategy and TradeMenuGpNew. It listens on loopback with plain HTTP;
 * AppConfig.setStrategyBaseUrl(url()) sends those calls here. Answers, as {"code":"0","result":...}:
 * GET /v1/agreement-def/getTrace (has userAcct signed the agreement), POST /v1/agreement-def/saveTrace
 * (signs it), GET /v1/strategy-def/defs (the strategies), GET /v1/newstock/appointment (the
 * account's appointment or null), POST (sets it: time frame, validity 1-5 = a week, half a month,
 * one, three, six months, which gives the end date), DELETE (cancels it), GET /v1/newstock/stocks
 * (the new shares issued from today to endDate), GET /v1/newstock/appointment/exerecords (the new
 * shares an appointment covered, issued by today, between startDate and endDate; each triggered, status 1). The new shares
 * and strategies are read from strategy.txt; the sign header is not checked.
 */
public final class StrategyServer {
    public static final String DATA = "stubs/com/android/dazhihui/stub/strategy.txt";

    private final HttpServer server;
    private final Map<String, JSONObject> appointments = new HashMap<>();
    private final Set<String> signed = new HashSet<>();

    private StrategyServer(HttpServer server) {
        this.server = server;
    }

    public static StrategyServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StrategyServer stand = new StrategyServer(http);
        http.createContext("/v1/", exchange -> {
            byte[] body;
            int status = 200;
            try {
                Object result = stand.answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), params(exchange));
                status = result == NONE ? 404 : 200;
                body = result == NONE ? new byte[0] : new JSONObject().put("code", "0")
                        .put("result", result == null ? JSONObject.NULL : result).toString().getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                status = 500;
                body = new byte[0];
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        http.start();
        return stand;
    }

    private static final Object NONE = new Object();

    private synchronized Object answer(String method, String path, Map<String, String> p) throws Exception {
        String acct = p.get("userAcct");
        switch (method + " " + path) {
            case "GET /v1/agreement-def/getTrace":
                return new JSONObject().put("sign", signed.contains(acct)).put("id", 1).put("link", "about:blank");
            case "POST /v1/agreement-def/saveTrace":
                if (acct == null) {
                    return false;
                }
                signed.add(acct);
                return true;
            case "GET /v1/strategy-def/defs": {
                JSONArray defs = new JSONArray();
                for (String[] f : records("D")) {
                    defs.put(new JSONObject().put("name", f[1]).put("depict", f[2]).put("icon", f[3]));
                }
                return defs;
            }
            case "GET /v1/newstock/appointment":
                return appointments.get(acct);
            case "POST /v1/newstock/appointment": {
                int validity = Integer.parseInt(p.getOrDefault("applyTermValidity", "0"));
                LocalDate today = LocalDate.now();
                LocalDate end = validity == 1 ? today.plusDays(7) : validity == 2 ? today.plusDays(15)
                        : validity == 3 ? today.plusMonths(1) : validity == 4 ? today.plusMonths(3)
                        : validity == 5 ? today.plusMonths(6) : null;
                if (acct == null || end == null || p.get("applyTimeFrame") == null) {
                    return false;
                }
                appointments.put(acct, new JSONObject().put("userAcct", acct).put("applyTime", today.toString())
                        .put("applyTimeFrame", p.get("applyTimeFrame")).put("applyTermValidity", validity)
                        .put("applyEndDate", end.toString()));
                return true;
            }
            case "DELETE /v1/newstock/appointment":
                return appointments.remove(acct) != null;
            case "GET /v1/newstock/stocks": {
                LocalDate end = LocalDate.parse(p.get("endDate"), java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
                JSONArray stocks = new JSONArray();
                for (String[] f : records("S")) {
                    LocalDate issue = LocalDate.now().plusDays(Integer.parseInt(f[1]));
                    if (!issue.isBefore(LocalDate.now()) && !issue.isAfter(end)) {
                        stocks.put(new JSONObject().put("exchange", f[2]).put("subStockCode", f[3]).put("stockName", f[4])
                                .put("issuePrice", f[5]).put("subMaxQtx", f[6]).put("issueBeginDate", issue.toString()));
                    }
                }
                return stocks;
            }
            case "GET /v1/newstock/appointment/exerecords": {
                JSONObject a = appointments.get(acct);
                JSONArray rows = new JSONArray();
                if (a == null) {
                    return rows;
                }
                LocalDate from = LocalDate.parse(p.get("startDate"));
                LocalDate to = LocalDate.parse(p.get("endDate"), java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
                for (String[] f : records("S")) {
                    LocalDate issue = LocalDate.now().plusDays(Integer.parseInt(f[1]));
                    if (!issue.isAfter(LocalDate.now()) && !issue.isBefore(from) && !issue.isAfter(to)
                            && !issue.isBefore(LocalDate.parse(a.getString("applyTime")))
                            && !issue.isAfter(LocalDate.parse(a.getString("applyEndDate")))) {
                        rows.put(new JSONObject().put("userAcct", acct).put("applyTime", issue.toString())
                                .put("applyTimeFrame", a.getString("applyTimeFrame")).put("stockCode", f[3])
                                .put("stockName", f[4]).put("price", f[5]).put("quantity", f[6])
                                .put("title", "新股申购").put("triggerStatus", "1"));
                    }
                }
                return rows;
            }
            default:
                return NONE;
        }
    }

    /** The lines of strategy.txt of one kind, split at "|". */
    private static java.util.ArrayList<String[]> records(String kind) throws IOException {
        java.util.ArrayList<String[]> out = new java.util.ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(DATA), StandardCharsets.UTF_8)) {
            if (line.startsWith(kind + "|")) {
                out.add(line.split("\\|", -1));
            }
        }
        return out;
    }

    /** The query's parameters, and for a POST those of its JSON body. */
    private static Map<String, String> params(HttpExchange exchange) throws Exception {
        Map<String, String> p = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!body.isEmpty()) {
                JSONObject json = new JSONObject(body);
                for (java.util.Iterator<String> keys = json.keys(); keys.hasNext();) {
                    String key = keys.next();
                    p.put(key, json.optString(key));
                }
            }
        }
        return p;
    }

    /** The base address (scheme://host:port) to give AppConfig.setStrategyBaseUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
