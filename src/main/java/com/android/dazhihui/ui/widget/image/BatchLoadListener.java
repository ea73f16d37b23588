package com.android.dazhihui.ui.widget.image;

import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.List;

/**
 * Collects results for several urls and calls callback once every url has reported.
 */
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
        if (data != null) {
            this.results.put(url, BitmapFactory.decodeByteArray(data, 0, data.length));
        } else {
            this.failures.add(Boolean.valueOf(true));
            this.results.put(url, null);
        }
        // results is keyed by url, so duplicate entries in urls keep its size below urls.length
        // and the callback does not fire. hasFailure is true if any url gave null.
        if (this.results.size() == this.urls.length && this.callback != null) {
            if (this.failures.size() > 0) {
                failed = true;
            }
            this.callback.onFinished(failed);
        }
    }
}
