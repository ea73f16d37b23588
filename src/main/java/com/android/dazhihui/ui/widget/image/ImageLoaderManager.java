package com.android.dazhihui.ui.widget.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.android.dazhihui.ui.widget.image.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Builds one shared avatar display setup and configures the global image loader once; callers
 * reach it through getInstance().
 */
public final class ImageLoaderManager {
    private static DisplayImageOptions displayOptions;
    private static int defaultAvatarResId;
    private static Drawable defaultDrawable;
    public static String TAG = "ImageLoaderManager";
    private static ImageLoaderManager instance = null;

    public static ImageLoaderManager getInstance() {
        // Lazy creation with no locking, so two threads calling at once can each build an
        // instance; the constructor work then runs twice.
        if (instance == null) {
            instance = new ImageLoaderManager();
        }
        return instance;
    }

    private ImageLoaderManager() {
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.a = R.drawable.nim_avatar_default;
        optionsBuilder.b = R.drawable.nim_avatar_default;
        optionsBuilder.c = R.drawable.nim_avatar_default;
        optionsBuilder.h = true;
        optionsBuilder.i = true;
        Bitmap.Config config = Bitmap.Config.RGB_565;
        // Never true for a constant, but keeps the builder's own null check for the bitmap config.
        if (config == null) {
            throw new IllegalArgumentException("bitmapConfig can't be null");
        }
        // RGB_565 drops alpha and uses 2 bytes per pixel instead of 4, halving bitmap memory for
        // avatars.
        optionsBuilder.k.inPreferredConfig = config;
        displayOptions = optionsBuilder.a();
        defaultAvatarResId = R.drawable.nim_avatar_default;
        // The loader's configuration is applied only while it is not yet initialized, so a later
        // instance leaves the first configuration in place.
        if (!ImageLoader.a().b()) {
            ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(DzhApplication.c().getApplicationContext()).a();
            configBuilder.b = true;
            ImageLoaderConfiguration.Builder cacheConfigBuilder = configBuilder.a(new Md5FileNameGenerator())
                    .a(QueueProcessingType.b);
            com.nostra13.universalimageloader.a.a.a.b_2 diskCache = new com.nostra13.universalimageloader.a.a.a.b_2(
                    ImageCacheStorage.getCacheDirectory(DzhApplication.c().getApplicationContext(), "ImageLoaderCache"));
            // Disk cache settings are applied directly; the warnings match the builder's own overlap checks
            if (cacheConfigBuilder.c > 0L || cacheConfigBuilder.d > 0) {
                L.c("diskCache(), diskCacheSize() and diskCacheFileCount calls overlap each other");
            }
            if (cacheConfigBuilder.f != null) {
                L.c("diskCache() and diskCacheFileNameGenerator() calls overlap each other");
            }
            cacheConfigBuilder.e = diskCache;
            if (cacheConfigBuilder.e != null) {
                L.c("diskCache(), diskCacheSize() and diskCacheFileCount calls overlap each other");
            }
            // Caps the disk cache at 200 files.
            cacheConfigBuilder.d = 200;
            if (cacheConfigBuilder.e != null) {
                L.c("diskCache(), diskCacheSize() and diskCacheFileCount calls overlap each other");
            }
            // 52428800 bytes is 50 * 1024 * 1024, a 50 MB disk cache limit.
            cacheConfigBuilder.c = 52428800L;
            ImageLoaderConfiguration configuration = cacheConfigBuilder.b();
            ImageLoader.a().a(configuration);
        }
    }

    // Drops memory-cache entries whose keys start with the given uri, then the disk-cache entry for it
    public static void removeCacheWithPrefix(String str) {
        // Does nothing until the loader has been initialized, since both caches come from its
        // configuration.
        if (ImageLoader.a().b()) {
            ImageLoader imageLoader = ImageLoader.a();
            if (!TextUtils.isEmpty(str)) {
                imageLoader.c();
                Collection<String> keys = imageLoader.b.n.a();
                if (keys != null && keys.size() > 0) {
                    // Matching keys are collected first and removed afterwards, so the key
                    // collection is not changed while it is being iterated.
                    ArrayList arrayList = new ArrayList();
                    for (String key : keys) {
                        if (!TextUtils.isEmpty(key) && key.startsWith(str)) {
                            arrayList.add(key);
                        }
                    }
                    for (int i = 0; i < arrayList.size(); i++) {
                        imageLoader.b.n.b((String) arrayList.get(i));
                    }
                }
            }
            ImageLoader diskImageLoader = ImageLoader.a();
            if (!TextUtils.isEmpty(str)) {
                diskImageLoader.c();
                // The disk cache is cleared only for the exact uri, not for every key sharing the
                // prefix.
                diskImageLoader.b.o.b(str);
            }
        }
    }
}
