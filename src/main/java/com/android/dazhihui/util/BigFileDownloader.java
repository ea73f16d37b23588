/*
 * Downloads a URL to a file in the app's BigFileCache directory, reporting byte progress to an
 * optional listener and honouring a cancel flag. download first returns any file already cached
 * for the same URL. Otherwise it streams a 200 response body to that file in 4 KB chunks and packs
 * the outcome into a DownloadResult. The cancelled, downloadedBytes and totalBytes fields are
 * shared between the download loop and the caller, and listener must be set before download runs
 * to receive the first callback.
 */
package com.android.dazhihui.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.dazhihui.network.HttpUtils;
import com.android.dazhihui.ui.widget.image.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public final class BigFileDownloader {
    /**
     * Checked after each read; setting it to true stops the loop at the next chunk, and the
     * partial file is then deleted.
     */
    public boolean cancelled = false;
    public long downloadedBytes;
    public ProgressListener listener;
    public long totalBytes;

    /**
     * Outcome holder: file is set only when downloaded is true, and exception only when failed is
     * true.
     */
    public static final class DownloadResult {
        public boolean cancelled = false;
        public boolean downloaded = false;
        public Exception exception;
        public boolean failed = false;
        public File file;
    }

    public interface ProgressListener {
        void onProgress(long downloaded, long total);
    }

    /**
     * Files are cached under a hash of fileUrl, so a repeated URL returns the existing file without
     * any network access. The result reports exactly one of downloaded, cancelled or failed.
     */
    public final BigFileDownloader.DownloadResult download(Context context, String fileUrl) {
        File cacheFile = ImageLoader.getCacheFile(context, "BigFileCache");
        BigFileDownloader.DownloadResult result = new BigFileDownloader.DownloadResult();
        if (!cacheFile.exists()) {
            // mkdirs also creates any missing parent directories.
            cacheFile.mkdirs();
        }
        File file = new File(cacheFile, ImageLoader.CacheStore.hashKey(fileUrl));
        if (file.exists()) {
            result.downloaded = true;
            result.file = file;
            return result;
        }
        InputStream inputStream = null;
        HttpURLConnection httpURLConnection = null;
        FileOutputStream fileOutputStream = null;
        try {
            URL url = new URL(fileUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // For https the connection gets a TLS socket factory in place of its default; the one
            // named host uses the factory from HttpUtils.createSslContext instead.
            if (url.getProtocol().equalsIgnoreCase("https")) {
                SSLContext instance = SSLContext.getInstance("TLS");
                if ("media-host.example".equals(url.getHost())) {
                    ((HttpsURLConnection) httpURLConnection).setSSLSocketFactory(HttpUtils.createSslContext().getSocketFactory());
                } else {
                    // Platform default trust managers verify the server certificate
                    instance.init(null, null, null);
                    ((HttpsURLConnection) httpURLConnection).setSSLSocketFactory(instance.getSocketFactory());
                }
            }
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setUseCaches(true);
            httpURLConnection.setReadTimeout(20000);
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setRequestProperty("Charset", "utf-8");
            // Any status other than 200 is thrown as an IOException and lands in the catch, which
            // reports failed.
            if (httpURLConnection.getResponseCode() == 200) {
                inputStream = httpURLConnection.getInputStream();
                String headerField = httpURLConnection.getHeaderField("Content-Length");
                // The raw header is parsed as a long, which allows sizes over 2 GB. The int
                // fallback from getContentLength is -1 when the length is unknown, so the listener
                // can receive -1 as the total.
                if (TextUtils.isEmpty(headerField)) {
                    this.totalBytes = (long) httpURLConnection.getContentLength();
                } else {
                    this.totalBytes = Long.parseLong(headerField);
                }
                if (this.listener != null) {
                    // An initial callback with 0 lets the listener show the total before any data
                    // arrives.
                    this.listener.onProgress(0, this.totalBytes);
                }
                fileOutputStream = new FileOutputStream(file);
                byte[] bArr = new byte[4096];
                while (true) {
                    int read = inputStream.read(bArr);
                    // Cancellation is tested before the chunk is counted or written, so a chunk
                    // read after cancel is dropped.
                    if (-1 == read || this.cancelled) {
                        break;
                    }
                    this.downloadedBytes += (long) read;
                    if (this.listener != null) {
                        // Example: a 10000-byte body read in full 4096-byte chunks gives callbacks
                        // of 4096, 8192 and then 10000, all with the same total.
                        this.listener.onProgress(this.downloadedBytes, this.totalBytes);
                    }
                    fileOutputStream.write(bArr, 0, read);
                }
                if (this.cancelled) {
                    file.delete();
                }
                fileOutputStream.flush();
                fileOutputStream.close();
            } else {
                throw new IOException("Unexpected response code " + httpURLConnection.getResponseCode());
            }
            if (this.cancelled) {
                result.cancelled = true;
            } else {
                result.downloaded = true;
                result.file = file;
            }
            return result;
        } catch (Exception e) {
            // Removes any partial file, so a later call does not mistake it for a cached hit.
            file.delete();
            result.failed = true;
            result.exception = e;
            return result;
        } finally {
            // Repeated here so that streams opened before an exception are released; closing the
            // output stream a second time after a normal close has no further effect.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }
}
