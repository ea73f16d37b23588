/*
 * Issues HTTP(S) requests against addresses resolved through AppConfig.strategyUrl, each on a new
 * thread, and hands the response body to a StrategyCallback, with "" on failure. requestHttps
 * appends buildQuery's encoded parameters to the URL for any method, while postHttps sends
 * toJson's object as a POST body. Both call setSsl before connecting and set the JSON content
 * headers after the caller's headers, so those two names always carry the fixed values.
 * HttpsCallback is declared here for HttpGetThread.
 */
package com.android.dazhihui.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

import com.android.dazhihui.ui.strategy.callback.StrategyCallback;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
public final class HttpsClient {

    /**
     * Sends a request with the given method and 5 s connect and read timeouts. Only a 200 reply
     * has its body read, with lines joined without separators. Every other status and every
     * exception report "".
     */
    public static void requestHttps(final String url, final Map<String, String> parmas, final Map<String, String> headers,
            final String method, final StrategyCallback callback) {
        Thread thread = new Thread() {
            public final void run() {
                super.run();
                HttpURLConnection conn = null;
                InputStream in = null;
                try {
                    // The address goes through AppConfig.strategyUrl first, and any query is
                    // appended to the result of that call.
                    String fullUrl = AppConfig.strategyUrl(url);
                    if (parmas != null && !parmas.isEmpty()) {
                        // buildQuery is reached only for a non-empty map, so its null return is
                        // never appended.
                        String queryPart = buildQuery(parmas);
                        final StringBuilder buf = new StringBuilder(fullUrl);
                        // Adds "?" when the URL has none; if it already has a query, "&" goes
                        // between, e.g. "a?x=1" plus "y=2" gives
                        // "a?x=1&y=2".
                        if (fullUrl.indexOf("?") == -1) {// 没有?时才添加
                            buf.append("?");
                        } else if (!fullUrl.endsWith("?") && !fullUrl.endsWith("&")) {
                            buf.append("&");
                        }
                        buf.append(queryPart);
                        fullUrl = buf.toString();
                    }
                    final URL reqUrl = new URL(fullUrl);
                    conn = (HttpURLConnection) reqUrl.openConnection();
                    setSsl(conn);
                    conn.setConnectTimeout(5 * 1000);
                    conn.setReadTimeout(5 * 1000);
                    if (headers != null && !headers.isEmpty()) {
                        for (Iterator<Entry<String, String>> it = headers.entrySet().iterator(); it.hasNext();) {
                            final Entry<String, String> entry = it.next();
                            conn.setRequestProperty(entry.getKey(), entry.getValue());
                        }
                    }
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("contentType", "application/json;charset=UTF-8");
                    // The method is set last; a name HttpURLConnection rejects throws
                    // ProtocolException, which the catch below reports as "".
                    conn.setRequestMethod(method);
                    conn.connect();
                    int code = conn.getResponseCode();
                    // Only 200 counts as success here; 201, 204 or a redirect status that is not
                    // followed all end in "".
                    if (code == 200) {
                        in = conn.getInputStream();
                        final InputStreamReader reader = new InputStreamReader(in, "UTF-8");
                        final BufferedReader bufferReader = new BufferedReader(reader);
                        StringBuffer buf = new StringBuffer();
                        String line = null;
                        while ((line = bufferReader.readLine()) != null) {
                            buf.append(line);
                        }
                        if (callback != null) {// 回调
                            callback.onResult(buf.toString());
                        }
                    } else if (callback != null) {// 回调
                        StringBuilder builder = new StringBuilder();
                        builder.append(code).append(",").append(conn.getRequestMethod()).append(",")
                                .append(conn.getResponseMessage());
                        callback.onResult("");
                    }
                } catch (Exception e) {
                    // Timeouts, SSL failures and malformed URLs all arrive here and reach the
                    // callback as "".
                    ThrowableExtension.printStackTrace(e);
                    if (callback != null) {
                        callback.onResult("");
                    }
                } finally {
                    // Cleanup runs after the callback has returned, so a slow callback keeps the
                    // stream and connection open.
                    if(in!=null){
                        try {
                            in.close();
                        } catch (IOException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                    if(conn!=null){
                        conn.disconnect();
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Posts toJson(entries) as a UTF-8 body to the strategyUrl address with 25 s timeouts. There
     * is no explicit status check: a 2xx body such as from 201 is passed on. A status of 400 or
     * above makes getInputStream throw and ends in "".
     */
    public static void postHttps(final String url, final List<Entry<String, String>> entries, 
            final Map<String, String> headers, final StrategyCallback callback) {
        Thread thread = new Thread() {
            public final void run() {
                super.run();
                HttpURLConnection conn = null;
                InputStream is = null;
                try {
                    conn = (HttpURLConnection) new URL(AppConfig.strategyUrl(url)).openConnection();
                    setSsl(conn);
                    conn.setConnectTimeout(25000);
                    conn.setReadTimeout(25000);
                    conn.setRequestMethod("POST");
                    if (headers != null && !headers.isEmpty()) {
                        for (Iterator<Entry<String, String>> it = headers.entrySet().iterator(); it.hasNext();) {
                            final Entry<String, String> entry = it.next();
                            conn.setRequestProperty(entry.getKey(), entry.getValue());
                        }
                    }
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("contentType", "application/json;charset=UTF-8");
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.connect();
                    final OutputStream out = conn.getOutputStream();
                    String posts = toJson(entries);
                    out.write(posts.getBytes("UTF-8"));
                    out.flush();
                    out.close();
                    is = conn.getInputStream();
                    final BufferedReader bufferReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    StringBuffer buf = new StringBuffer();
                    String line = null;
                    while ((line = bufferReader.readLine()) != null) {
                        buf.append(line);
                    }
                    if (callback != null) {// 回调
                        callback.onResult(buf.toString());
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    if (callback != null) {
                        callback.onResult("");
                    }
                } finally {
                    if(is!=null){
                        try {
                            is.close();
                        } catch (IOException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                    if(conn!=null){
                        conn.disconnect();
                    }
                }
            }
        };
        thread.start();
    }

    /** The client certificate and the platform's host check, for an https address (a plain http base set in AppConfig needs none). */
    static void setSsl(HttpURLConnection connection) {
        // Connections that are not HttpsURLConnection are returned unchanged.
        if (connection instanceof HttpsURLConnection) {
            HttpsURLConnection conn = (HttpsURLConnection) connection;
            // createSslContext is called once for every connection this method configures.
            final SSLContext sslContext = SslContextFactory.createSslContext();
            final SSLSocketFactory sf = sslContext.getSocketFactory();
            // The verifier reads the platform default at verify time, so host checks give the same
            // result as that default verifier.
            conn.setHostnameVerifier(new HostnameVerifier() {
                public boolean verify(String hostname, SSLSession session) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            });
            conn.setSSLSocketFactory(sf);
        }
    }

    /**
     * HttpGetThread calls onResult with the body text, or onFailure when no body was read.
     */
    public interface HttpsCallback {
        void onResult(String res);

        void onFailure();
    }

    /**
     * Returns null for a null or empty map; otherwise joins key=value pairs with "&" in the map's
     * iteration order, URL-encoding values as UTF-8 but not keys. For example {a:"x y", b:""}
     * gives "a=x+y&b=", with pair order following the map.
     */
    public static String buildQuery(Map<String, String> parmas) {
        if (parmas == null || parmas.isEmpty()) {
            return null;
        }
        StringBuffer buf = new StringBuffer();
        boolean first = true;
        for (final Entry<String, String> entry : parmas.entrySet()) {
            // The first flag puts "&" only between pairs, never before the first.
            if (first) {
                first = false;
            } else {
                buf.append("&");
            }
            buf.append(entry.getKey());// 添加key
            buf.append("=");
            String value = entry.getValue();
            // The "=" is already appended, so a null or blank value leaves "key=" with nothing
            // after it.
            if (value == null || "".equals(value.trim())) {
                continue;
            }
            try {
                buf.append(URLEncoder.encode(value, "UTF-8"));
            } catch (final UnsupportedEncodingException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return buf.toString();
    }

    /**
     * Same rules as HttpPoster.toJson: null or blank values are skipped and a repeated key keeps
     * its last value; a null list throws, which postHttps reports as "".
     */
    static String toJson(final List<Entry<String, String>> entries) {
        final JSONObject json = new JSONObject();
        for (final Entry<String, String> entry : entries) {
            String value = entry.getValue();
            if (value == null || "".equals(value.trim())) {
                continue;
            }
            try {
                json.put(entry.getKey(), value);
            } catch (final Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        json.toString();
        return json.toString();
    }
}
