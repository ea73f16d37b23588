/*
 * Collects the results of a batch of image loads into a shared map and failure list, decoding each
 * returned byte array into a bitmap, and tells the batch callback whether anything failed when the
 * last distinct URL reports.
 */
package com.android.dazhihui.ui.widget.image;

import android.graphics.BitmapFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class BatchLoadListener implements ImageLoader.ImageLoadListener {
    final ImageLoader imageLoader;
    final List failures;
    final HashMap results;
    final String[] urls;
    final ImageLoader.BatchCallback callback;

    public BatchLoadListener(ImageLoader imageLoader, HashMap results, List failures, String[] urls, ImageLoader.BatchCallback callback) {
        this.imageLoader = imageLoader;
        this.results = results;
        this.failures = failures;
        this.urls = urls;
        this.callback = callback;
    }

    @Override
    public final void loadOver(String url, byte[] data) {
        boolean failed = false;
        // isNew keeps a URL that reports twice from firing the callback again; with urls {a, a, b}
        // the set size is 2, so only the first report that brings the map to two keys fires it.
        boolean isNew = !this.results.containsKey(url);
        if (data != null) {
            Object bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                this.failures.add(Boolean.valueOf(true));
            }
            this.results.put(url, bitmap);
        } else {
            this.failures.add(Boolean.valueOf(true));
            this.results.put(url, null);
        }
        // results is keyed by url, so the callback fires once every distinct url has reported.
        // hasFailure is true if any url gave null or undecodable data.
        if (isNew && this.results.size() == new HashSet(Arrays.asList(this.urls)).size() && this.callback != null) {
            if (this.failures.size() > 0) {
                failed = true;
            }
            this.callback.onFinished(failed);
        }
    }
}
