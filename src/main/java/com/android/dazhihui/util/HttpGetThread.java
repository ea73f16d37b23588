/*
 * Performs one HTTP GET on its own thread and hands the outcome to an HttpsClient.HttpsCallback.
 * run opens the connection with a 15 s connect and 60 s read timeout and reads the body as UTF-8
 * only for status 200. It then closes the reader, stream and connection, and only after that calls
 * onResult with the text, or onFailure when no body was read. The callback therefore runs on this
 * worker thread once start() has been called.
 */
package com.android.dazhihui.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
final public class HttpGetThread extends Thread {
    final String url;
    final HttpsClient.HttpsCallback   callback;

    public HttpGetThread(String url, HttpsClient.HttpsCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    public final void run() {
        InputStream input = null;
        BufferedReader reader = null;
        String result = null;
        HttpURLConnection conn = null;
        try {
            final URL reqUrl = new URL(url);
            conn = (HttpURLConnection) reqUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(15000);// 15秒等待
            conn.setReadTimeout(60000);// 1分钟read
            conn.connect();
            int code = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, leaves result null, so the
            // callback gets onFailure.
            if (code == HttpURLConnection.HTTP_OK) {// 正常
                input = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
                StringBuffer sb = new StringBuffer();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                    // Every line, the last included, gets "\r\n" appended, so a body "a\nb"
                    // arrives as "a\r\nb\r\n"; an empty 200 body yields "", which still goes to
                    // onResult rather than onFailure.
                    sb.append("\r\n");
                }
                result = sb.toString();
            }
        } catch (MalformedURLException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // The callback is invoked after the finally block, so all streams and the connection are
        // already released; with a null callback the result is simply dropped.
        if (callback != null) {
            if (result == null) {
                callback.onFailure();
            } else {
                callback.onResult(result);
            }
        }
    }
}
