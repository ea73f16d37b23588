/*
 * Loads images into ImageViews through ImageLoader, supplying a placeholder bitmap, and for
 * GifImageView targets shows the fetched bytes as an animated GIF or a decoded bitmap.
 * Placeholders and decoded bitmaps share one static map of weak references, keyed by strings that
 * encode the URL, size or resource id. A bitmap is reused while something else still holds it and
 * is decoded again after it is collected. loadImageUrl and loadImageWithSize both go through
 * loadImageInternal, whose callback hands the bytes to showSizedImageBytes. showImageBytes is a
 * separate entry point that also resizes the view to the image's aspect ratio.
 */
package com.android.dazhihui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ui.widget.image.ImageLoader;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public final class ImageUtil {
    /**
     * Weak values let the garbage collector reclaim bitmaps that no view holds. A cleared
     * reference is treated like a missing key and replaced on the next lookup, while map entries
     * themselves are never removed.
     */
    private static final Map<String, WeakReference<Bitmap>> bitmapCache = new HashMap<>();

    /**
     * The placeholder is chosen by priority: a blank width x height bitmap when both are positive,
     * else the raw resource placeholderResId when it is non-zero, else none.
     */
    private static void loadImageInternal(String url, int placeholderResId, final ImageView imageView, final int width, final int height, final ImageLoader.ImageLoadListener imageLoadListener) {
        if (imageView == null) {
            return;
        }
        ImageView.ScaleType scaleType = imageView.getScaleType();
        // Adjusting view bounds lets non-centred scale types fit the view to the drawable's aspect
        // ratio; centred types keep the view's own bounds.
        if (scaleType != ImageView.ScaleType.CENTER && scaleType != ImageView.ScaleType.CENTER_CROP
                && scaleType != ImageView.ScaleType.CENTER_INSIDE) {
            imageView.setAdjustViewBounds(true);
        }
        Bitmap placeholder = null;
        if (width > 0 && height > 0) {
            String format = String.format(Locale.getDefault(), "loadingImage:width=%d&height=%d", Integer.valueOf(width), Integer.valueOf(height));
            Bitmap bitmap = null;
            WeakReference<Bitmap> weakReference = bitmapCache.get(format);
            if (weakReference != null) {
                bitmap = weakReference.get();
            }
            if (bitmap == null) {
                // Example: width 300 and height 200 give a 300x200 ARGB_8888 bitmap of 240000
                // bytes (4 per pixel), cached under loadingImage:width=300&height=200, so the
                // placeholder reserves the final size.
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmapCache.put(format, new WeakReference<>(bitmap));
            }
            placeholder = bitmap;
        } else if (placeholderResId != 0) {
            String format = String.format(Locale.getDefault(), "loadingImage:resourceId=%d", Integer.valueOf(placeholderResId));
            Bitmap placeholderBitmap = null;
            WeakReference<Bitmap> weakReference = bitmapCache.get(format);
            if (weakReference != null) {
                placeholderBitmap = weakReference.get();
            }
            if (placeholderBitmap == null) {
                InputStream rawStream = DzhApplication.getInstance().getResources().openRawResource(placeholderResId);
                // The raw stream is closed in finally even when decoding throws.
                try {
                    placeholderBitmap = BitmapFactory.decodeStream(rawStream);
                } finally {
                    try {
                        rawStream.close();
                    } catch (IOException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                // A failed decode returns null and is not cached, so the next call tries again.
                if (placeholderBitmap != null) {
                    bitmapCache.put(format, new WeakReference<>(placeholderBitmap));
                }
            }
            placeholder = placeholderBitmap;
        } else {
            Functions.log();
        }
        ImageLoader.getInstance(DzhApplication.getInstance()).loadImage(url, imageView, placeholder, new ImageLoader.ImageLoadListener() {
            @Override
            public final void loadOver(String url, byte[] data) {
                // A failed load passes null data, and then neither the view nor imageLoadListener
                // is updated.
                if (data == null) {
                    return;
                }
                // Only GifImageView targets get the bytes shown here; for a plain ImageView the
                // callback just forwards to imageLoadListener.
                if (imageView instanceof GifImageView) {
                    showSizedImageBytes(data, (GifImageView) imageView, width, height, url);
                }
                if (imageLoadListener != null) {
                    imageLoadListener.loadOver(url, data);
                }
            }
        });
    }

    /**
     * Shows data in gifImageView as a GIF when it starts with the GIF signature, otherwise as a
     * bitmap. After layout it sets the view's height so the bitmap keeps its aspect ratio at the
     * view's width. Data shorter than six bytes leaves the view unchanged.
     */
    public static void showImageBytes(byte[] data, final GifImageView gifImageView, String url) {
        if (data.length >= 6) {
            String header = "";
            // The first six bytes become one char each, but only the first three are tested,
            // against GIF.
            for (int i = 0; i < 6; i++) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(header);
                stringBuilder.append((char) data[i]);
                header = stringBuilder.toString();
            }
            if (header.startsWith("GIF")) {
                try {
                    gifImageView.setImageDrawable(new GifDrawable(data));
                    return;
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                    return;
                }
            }
            Bitmap bitmap = null;
            // Without a URL there is no cache key, so the bytes are decoded on every call.
            if (TextUtils.isEmpty(url)) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            } else {
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append("image:url=");
                stringBuilder2.append(url);
                String cacheKey = stringBuilder2.toString();
                WeakReference<Bitmap> weakReference = bitmapCache.get(cacheKey);
                if (weakReference != null) {
                    bitmap = weakReference.get();
                }
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap != null) {
                        bitmapCache.put(cacheKey, new WeakReference<>(bitmap));
                    }
                }
            }
            // A null bitmap from a failed decode clears the view's image.
            gifImageView.setImageBitmap(bitmap);
            if (bitmap != null) {
                final Bitmap shownBitmap = bitmap;
                // Posted so that the view's width has been measured before the height is computed.
                gifImageView.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (shownBitmap.getWidth() != 0) {
                            // Example: a 400x300 bitmap in an 800-wide view gives 300*800/400 =
                            // 600; integer division rounds down.
                            int scaledHeight = (shownBitmap.getHeight() * gifImageView.getWidth()) / shownBitmap.getWidth();
                            // Skipped when the bitmap already matches the view width, or when the
                            // view has no width yet and the result is 0.
                            if (scaledHeight > 0 && shownBitmap.getWidth() != gifImageView.getWidth()) {
                                ViewGroup.LayoutParams layoutParams = gifImageView.getLayoutParams();
                                if (layoutParams != null) {
                                    layoutParams.height = scaledHeight;
                                    gifImageView.setLayoutParams(layoutParams);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    public static void loadImageUrl(String url, ImageView imageView, int placeholderResId, ImageLoader.ImageLoadListener imageLoadListener) {
        loadImageInternal(url, placeholderResId, imageView, 0, 0, imageLoadListener);
    }

    /**
     * urlAndSize needs at least three entries: URL, width, height. Non-numeric sizes throw
     * NumberFormatException.
     */
    public static void loadImageWithSize(ImageView imageView, String[] urlAndSize, ImageLoader.ImageLoadListener imageLoadListener) {
        loadImageInternal(urlAndSize[0], 0, imageView, Integer.parseInt(urlAndSize[1]), Integer.parseInt(urlAndSize[2]), imageLoadListener);
    }

    public static void setResource(ImageView imageView, int resId) {
        // A resource id of 0 means no resource, and the current image is left in place.
        if (imageView != null && resId != 0) {
            imageView.setImageResource(resId);
        }
    }

    /**
     * Uses the same GIF test and decode as showImageBytes, but the cache key also carries height
     * and width and the view's layout is left alone. The sizes only separate cache entries; the
     * bitmap is still decoded at its full size.
     */
    static void showSizedImageBytes(byte[] data, GifImageView gifImageView, int width, int height, String url) {
        if (data.length >= 6) {
            String header = "";
            for (int i = 0; i < 6; i++) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(header);
                stringBuilder.append((char) data[i]);
                header = stringBuilder.toString();
            }
            if (header.startsWith("GIF")) {
                try {
                    gifImageView.setImageDrawable(new GifDrawable(data));
                    return;
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                    return;
                }
            }
            Bitmap bitmap = null;
            if (TextUtils.isEmpty(url)) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            } else {
                // Example key: image:url=u&height=200&width=300, with height placed before width.
                String key = String.format(Locale.getDefault(), "image:url=%s&height=%d&width=%d", url, Integer.valueOf(height), Integer.valueOf(width));
                WeakReference<Bitmap> weakReference = bitmapCache.get(key);
                if (weakReference != null) {
                    bitmap = weakReference.get();
                }
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap != null) {
                        bitmapCache.put(key, new WeakReference<>(bitmap));
                    }
                }
            }
            gifImageView.setImageBitmap(bitmap);
        }
    }
}
