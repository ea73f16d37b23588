/*
 * Configures one app-wide Universal Image Loader and evicts cached images for a uri. The private
 * constructor, reached through getInstance, builds shared display options: the default avatar
 * shown while loading, for an empty uri and on failure, memory and disk caching, and RGB_565
 * bitmaps. It initializes the global loader only if nothing has initialized it yet.
 * removeCacheWithPrefix works only after that initialization. The options and default resource
 * live in static fields, which each construction rewrites.
 */
package com.android.dazhihui.ui.widget.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public final class ImageLoaderManager {
    private static DisplayImageOptions displayOptions;
    private static int defaultAvatarResId;
    private static Drawable defaultDrawable;
    public static String TAG = "ImageLoaderManager";
    private static ImageLoaderManager instance = null;

    /**
     * The first call creates the instance and runs the constructor's setup; later calls return
     * that same object.
     */
    public static ImageLoaderManager getInstance() {
        if (instance == null) {
            instance = new ImageLoaderManager();
        }
        return instance;
    }

    private ImageLoaderManager() {
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.showImageOnLoading(R.drawable.nim_avatar_default);
        optionsBuilder.showImageForEmptyUri(R.drawable.nim_avatar_default);
        optionsBuilder.showImageOnFail(R.drawable.nim_avatar_default);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        Bitmap.Config config = Bitmap.Config.RGB_565;
        if (config == null) {
            throw new IllegalArgumentException("bitmapConfig can't be null");
        }
        optionsBuilder.bitmapConfig(config);
        displayOptions = optionsBuilder.build();
        defaultAvatarResId = R.drawable.nim_avatar_default;
        // If the global loader is already initialized, its existing configuration stays in effect
        // and only the display options above are refreshed.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(DzhApplication.getInstance().getApplicationContext());
            configBuilder.denyCacheImageMultipleSizesInMemory();
            ImageLoaderConfiguration.Builder cacheConfigBuilder = configBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO);
            File cacheDir = StorageUtils.getOwnCacheDirectory(DzhApplication.getInstance().getApplicationContext(), "ImageLoaderCache");
            DiskCache diskCache;
            try {
                // 52428800 is 50 × 1024 × 1024 bytes (50 MiB), with at most 200 files. If this
                // constructor throws IOException, the same directory is used as an unbounded cache
                // instead.
                diskCache = new LruDiskCache(cacheDir, null, new Md5FileNameGenerator(), 52428800, 200);
            } catch (IOException e) {
                diskCache = new UnlimitedDiskCache(cacheDir);
            }
            // The builder itself warns where diskCache, diskCacheSize and diskCacheFileCount overlap.
            cacheConfigBuilder.diskCache(diskCache);
            cacheConfigBuilder.diskCacheFileCount(200);
            cacheConfigBuilder.diskCacheSize(52428800);
            ImageLoaderConfiguration configuration = cacheConfigBuilder.build();
            ImageLoader.getInstance().init(configuration);
        }
    }

    // Drops memory-cache entries whose keys start with the given uri, then the disk-cache entry for it
    public static void removeCacheWithPrefix(String prefix) {
        // Before the loader is initialized, this call does nothing.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            if (!TextUtils.isEmpty(prefix)) {
                Collection<String> keys = imageLoader.getMemoryCache().keys();
                if (keys != null && keys.size() > 0) {
                    // Matching keys are collected first and removed in a second loop, so the key
                    // collection is not changed while it is being iterated.
                    ArrayList arrayList = new ArrayList();
                    for (String key : keys) {
                        // This is a prefix match, so a prefix "img/a" also drops a key such as
                        // "img/ab".
                        if (!TextUtils.isEmpty(key) && key.startsWith(prefix)) {
                            arrayList.add(key);
                        }
                    }
                    for (int i = 0; i < arrayList.size(); i++) {
                        imageLoader.getMemoryCache().remove((String) arrayList.get(i));
                    }
                }
            }
            ImageLoader diskImageLoader = ImageLoader.getInstance();
            if (!TextUtils.isEmpty(prefix)) {
                // Disk entries are removed only by exact key, so unlike the memory pass, other
                // keys that merely begin with this prefix stay on disk.
                diskImageLoader.getDiskCache().remove(prefix);
            }
        }
    }
}
