/*
 * Sends JSON POST requests on background threads and reports each response body as a string
 * through ResponseCallback, with "" as the shared failure value. postJson serializes one object
 * with Apache HttpClient under a 3 s connect timeout. postEntriesAsync uses HttpURLConnection,
 * applies optional headers, and posts the object that toJson builds from key/value entries.
 * Callbacks run on the worker thread, except when postJson fails before its thread starts; that
 * case calls onResult("") on the caller's thread.
 */
package com.android.dazhihui.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
public final class HttpPoster {

    /**
     * post json方式请求
     */
    public static void postJson(String url, final Object json, final ResponseCallback callback) {
        try {
            final HttpPost post = new HttpPost(url);
            post.addHeader("Content-Type", "application/json");
            HttpParams httpParameters = new BasicHttpParams();
            // Only the connect timeout is set here, 3000 ms; the request and client are final so
            // the anonymous thread below can use them.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
            final HttpClient client = new DefaultHttpClient(httpParameters);
            // The body is json.toString() encoded as UTF-8, so a null json throws here and is
            // caught below, where the callback receives "".
            StringEntity entity = new StringEntity(json.toString(), "utf-8");
            entity.setContentType("text/json");
            entity.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
            post.setEntity(entity);
            Thread thread = new Thread() {
                public final void run() {
                    super.run();
                    try {
                        HttpResponse resp = client.execute(post);
                        // Only status 200 passes the body on; any other status gives "", so
                        // callers cannot tell a rejected request from an empty 200 reply.
                        if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            HttpEntity entity = resp.getEntity();
                            callback.onResult(EntityUtils.toString(entity));
                        } else {
                            callback.onResult("");
                        }
                    } catch (Exception e) {
                        e.toString();
                        Functions.logException();
                        callback.onResult("");
                    } finally {
                        // The client is shut down after every attempt, success or failure, so each
                        // postJson call uses and releases its own client.
                        client.getConnectionManager().shutdown();
                    }
                }
            };
            thread.start();
        } catch (Exception e) {
            e.toString();
            Functions.logException();
            // Reached when building the request fails, for example on a URL HttpPost cannot parse;
            // the callback then runs synchronously on the calling thread and no thread is started.
            callback.onResult("");
        }
    }

    /**
     * Posts toJson(entries) as a UTF-8 body with 25 s connect and read timeouts. It reads the
     * reply lines joined without separators and reports "" on any exception; a null callback means
     * the outcome is discarded.
     */
    public static void postEntriesAsync(final String url, final List<Entry<String, String>> entries,
            final Map<String, String> headers, final ResponseCallback callback) {
        Thread thread = new Thread() {
            public final void run() {
                super.run();
                HttpURLConnection conn = null;
                InputStream is = null;
                try {
                    final URL reqUrl = new URL(url);
                    conn = (HttpURLConnection) reqUrl.openConnection();
                    conn.setConnectTimeout(25000);
                    conn.setReadTimeout(25000);
                    conn.setRequestMethod("POST");
                    if (headers != null && !headers.isEmpty()) {
                        for (Iterator<Entry<String, String>> it = headers.entrySet().iterator(); it.hasNext();) {
                            Entry<String, String> entry = it.next();
                            conn.setRequestProperty(entry.getKey(), entry.getValue());
                        }
                    }
                    // These two properties are set after the caller's headers, so they replace any
                    // caller value under the same names.
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("contentType", "application/json;charset=UTF-8");
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.connect();
                    final OutputStream out = conn.getOutputStream();
                    // A null entries list throws here, and the catch below turns that into "".
                    String posts = toJson(entries);
                    out.write(posts.getBytes("UTF-8"));
                    out.flush();
                    out.close();
                    is = conn.getInputStream();
                    final BufferedReader bufferReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    StringBuffer buf = new StringBuffer();
                    String line = null;
                    // Line breaks are dropped, so a reply "a\nb" is passed on as "ab".
                    while ((line = bufferReader.readLine()) != null) {
                        buf.append(line);
                    }
                    if (callback != null) {// 回调
                        callback.onResult(buf.toString());
                    }
                } catch (Exception e) {
                    // Besides I/O errors and timeouts, an HTTP status of 400 or above lands here
                    // because getInputStream throws for it; the callback then gets "".
                    ThrowableExtension.printStackTrace(e);
                    if (callback != null) {
                        callback.onResult("");
                    }
                } finally {
                    // The stream is closed and the connection disconnected on every path, but only
                    // after the callback has already returned.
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

    /**
     * Builds a flat JSON object from the entries, skipping any whose value is null, empty or only
     * whitespace; a later entry with the same key overwrites an earlier one, so [("a","1"),("b","
     * "),("a","2")] gives {"a":"2"}. An entry whose put throws, such as one with a null key, is
     * skipped.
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

    /**
     * onResult receives the response body, or "" when the request failed.
     */
    public interface ResponseCallback {
        void onResult(String res);
    }

}
