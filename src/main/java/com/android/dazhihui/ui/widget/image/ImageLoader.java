/*
 * Loads image bytes by URL for image views and listeners through two caches: an in-memory LRU of
 * raw bytes and a disk LRU keyed by the MD5 hex of the URL. loadImage answers memory hits at once;
 * otherwise it puts an AsyncDrawable on the view that weakly links to a LoadTask, so a later
 * request on the same view can find and cancel a stale task. The task waits while paused, tries
 * disk, then a plain download, writes the result to both caches and shows it only if it is still
 * the view's current task. loadAsync and fetchWithCache form a separate static path with their own
 * file cache and If-Modified-Since revalidation. getInstance lazily creates one shared loader.
 */
package com.android.dazhihui.ui.widget.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StatFs;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.dazhihui.DzhApplication;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public final class ImageLoader {
    /**
     * Shared loader, created on the first getInstance call.
     */
    public static ImageLoader instance;
    /**
     * When true, LoadTasks skip disk and network lookups and onPostExecute discards their results.
     */
    public boolean cancelled = false;
    /**
     * When true, images that came from the network (loadSource 0) fade in; disk-cached images are
     * set directly.
     */
    private boolean fadeEnabled = true;
    /**
     * Monitor for the pause gate: LoadTasks wait on it while paused, and resume and onCancelled
     * notify it.
     */
    final Object lock = new Object();
    /**
     * While true, LoadTask.loadBitmap blocks on lock before reading any cache; resume clears it.
     */
    protected boolean paused = false;
    protected Resources resources;
    public CacheStore store;

    /**
     * Background fetch used by loadAsync; it bypasses CacheStore, uses fetchWithCache's
     * revalidating file cache, and sets the decoded bitmap only if the view is still reachable.
     */
    static class FetchTask extends AsyncTask {
        final String url;
        private final WeakReference viewRef;
        private final boolean forceRefresh;

        FetchTask(WeakReference viewRef, String url, boolean forceRefresh) {
            this.viewRef = viewRef;
            this.url = url;
            this.forceRefresh = forceRefresh;
        }

        /**
         * params[0] is the Context that loadAsync passes to execute.
         */
        @Override
        protected Object doInBackground(Object... params) {
            byte[] data = ImageLoader.fetchWithCache((Context) params[0], this.url, this.forceRefresh);
            if (data != null) {
                return BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            if (bitmap != null && this.viewRef.get() != null) {
                ((ImageView) this.viewRef.get()).setImageBitmap(bitmap);
            }
        }
    }

    public interface BatchCallback {
        void onFinished(boolean hasFailure);
    }

    /**
     * Only the enable flags, the two sizes and cacheDir are read by CacheStore.
     */
    public static final class CacheParams {
        private static final Bitmap.CompressFormat defaultFormat;
        public Bitmap.CompressFormat compressFormat;
        public boolean diskCacheEnabled;
        public int diskCacheSize;
        public boolean memoryCacheEnabled;
        public int memoryCacheSize;
        public int quality;
        public boolean clearOnStart;
        public boolean openDiskCache;
        public File cacheDir;

        static {
            defaultFormat = Bitmap.CompressFormat.PNG;
        }

        public CacheParams(Context context, String dirName) {
            // 5242880 = 5 * 1024 * 1024, measured in bytes by the memory cache's sizeOf; 31457280
            // = 30 * 1024 * 1024 bytes for the disk cache.
            this.memoryCacheSize = 5242880;
            this.diskCacheSize = 31457280;
            this.compressFormat = defaultFormat;
            this.quality = 70;
            this.memoryCacheEnabled = true;
            this.diskCacheEnabled = true;
            this.clearOnStart = false;
            this.openDiskCache = true;
            this.cacheDir = ImageLoader.getCacheFile(context, dirName);
        }
    }

    /**
     * The constructor opens the disk cache under lock, then clears initializing and notifies, so
     * getFromDisk calls from other threads block until the open attempt is done rather than seeing
     * a half-set diskCache.
     */
    public static final class CacheStore {
        private CacheParams params;
        public final Object lock;
        public DiskLruCache diskCache;
        /**
         * True until the disk cache open attempt finishes; getFromDisk waits on lock while it is
         * set.
         */
        private boolean initializing;
        /**
         * Capacity is counted in bytes through sizeOf, so the limit bounds the total length of the
         * cached images.
         */
        LruCache<String, byte[]> memoryCache;

        public CacheStore(Context context, String dirName) {
            this.lock = new Object();
            this.initializing = true;
            this.params = new CacheParams(context, dirName);
            if (this.params.memoryCacheEnabled) {
                this.memoryCache = new LruCache<String, byte[]>(this.params.memoryCacheSize) {
                    // entry size is the byte length of the cached image
                    @Override
                    protected int sizeOf(String key, byte[] value) {
                        byte[] bytes = value;
                        if (bytes != null) {
                            return bytes.length;
                        }
                        return 0;
                    }
                };
            }
            if (this.params.openDiskCache) {
                synchronized (this.lock) {
                    // Opens a cache only when none is open yet.
                    if (this.diskCache == null || this.diskCache.isClosed()) {
                        long availableSize;
                        File diskCacheDir = this.params.cacheDir;
                        if (this.params.diskCacheEnabled && diskCacheDir != null) {
                            if (!diskCacheDir.exists()) {
                                diskCacheDir.mkdirs();
                            }
                            // availableSize first acts as a flag: nonzero selects
                            // File.getUsableSpace, zero selects StatFs block size times available
                            // blocks.
                            if (Build.VERSION.SDK_INT >= 9) {
                                availableSize = Build.VERSION.SDK_INT >= 9 ? 1 : 0;
                            } else {
                                availableSize = 0;
                            }
                            if (availableSize != 0) {
                                availableSize = diskCacheDir.getUsableSpace();
                            } else {
                                StatFs stats = new StatFs(diskCacheDir.getPath());
                                availableSize = ((long) stats.getBlockSize()) * ((long) stats.getAvailableBlocks());
                            }
                            // The disk cache opens only if free space exceeds its whole 30 MB
                            // budget; otherwise diskCache stays null and every disk read and write
                            // below is skipped.
                            if (availableSize > this.params.diskCacheSize) {
                                try {
                                    this.diskCache = DiskLruCache.open(diskCacheDir, this.params.diskCacheSize);
                                } catch (IOException e) {
                                    this.params.cacheDir = null;
                                    new StringBuilder("initDiskCache - ").append(e);
                                }
                            }
                        }
                    }
                    // Cleared and notified whether or not the open succeeded, releasing any
                    // getFromDisk waiters.
                    this.initializing = false;
                    this.lock.notifyAll();
                }
            }
        }

        /**
         * Returns null when the memory cache is disabled or the key is absent; a hit also makes
         * the entry most recently used in the LRU.
         */
        public final byte[] getFromMemory(String key) {
            if (this.memoryCache != null) {
                byte[] cachedData = this.memoryCache.get(key);
                if (cachedData != null) {
                    return cachedData;
                }
            }
            return null;
        }

        /**
         * Looks up by the hashed key and returns null if there is no disk cache, no entry, or the
         * lookup throws. readStream closes the entry's stream after reading it.
         */
        public final byte[] getFromDisk(String key) {
            byte[] data = null;
            String diskCacheKey = hashKey(key);
            synchronized (this.lock) {
                // The loop rechecks the flag after each wakeup; interrupts are swallowed and the
                // wait resumes.
                while (this.initializing) {
                    try {
                        this.lock.wait();
                    } catch (InterruptedException e) {
                    }
                }
                if (this.diskCache != null) {
                    DiskLruCache.Snapshot snapshot = null;
                    try {
                        snapshot = this.diskCache.get(diskCacheKey);
                    } catch (IOException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    if (snapshot != null) {
                        // The entry's first stream holds the image bytes that LoadTask writes.
                        InputStream input = snapshot.inputs[0];
                        if (input != null) {
                            data = ImageLoader.readStream(input);
                        }
                    }
                }
            }
            return data;
        }

        /**
         * Maps a URL to a 32-character lowercase hex MD5 string usable as a file name. If MD5 is
         * unavailable it falls back to the decimal String.hashCode, which may be negative and can
         * collide.
         */
        public static String hashKey(String key) {
            String cacheKey;
            try {
                MessageDigest mDigest = MessageDigest.getInstance("MD5");
                mDigest.update(key.getBytes());
                byte[] bytes = mDigest.digest();
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    // b & 255 turns a signed byte such as -1 into 255, so toHexString gives "ff"
                    // rather than eight digits; a single digit such as "a" from 0x0A is padded to
                    // "0a".
                    String hex = Integer.toHexString(b & 255);
                    if (hex.length() == 1) {
                        sb.append('0');
                    }
                    sb.append(hex);
                }
                cacheKey = sb.toString();
            } catch (NoSuchAlgorithmException e) {
                cacheKey = String.valueOf(key.hashCode());
            }
            return cacheKey;
        }
    }

    public static final class CachedData {
        /**
         * Raw image bytes, or null when disk and network both gave nothing or a cancel stopped the
         * lookups.
         */
        byte[] data;
        // 1 when read from the disk cache, 0 when downloaded
        int loadSource;

        public CachedData() {
            this.data = null;
            this.loadSource = 0;
        }
    }

    public interface ImageLoadListener {
        void loadOver(String url, byte[] data);
    }

    /**
     * One task per request, run on AsyncLoadTask.EXECUTOR by loadImage. url is set only when the
     * background work starts, so a task that has not started yet has a null url.
     */
    private final class LoadTask extends AsyncLoadTask {
        private String url;
        private final WeakReference viewRef;
        private ImageLoadListener listener;

        public LoadTask(ImageView view, ImageLoadListener listener) {
            this.viewRef = new WeakReference(view);
            this.listener = listener;
        }

        /**
         * Waits out a pause, tries disk, then the network, then stores any result in both caches.
         * The task's cancel flag and the loader-wide cancelled flag stop new lookups at each step.
         */
        private CachedData loadBitmap(String... params) {
            this.url = params[0];
            String url = String.valueOf(this.url);
            CachedData decodeBitmap = new CachedData();
            synchronized (ImageLoader.this.lock) {
                // The cancel flag is checked each time the wait wakes, so a task cancelled while
                // paused leaves the loop once resume or another task's onCancelled notifies the
                // lock.
                while (ImageLoader.this.paused) {
                    if (this.cancelFlag.get()) {
                        break;
                    }
                    try {
                        ImageLoader.this.lock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            byte[] data = null;
            if (!(ImageLoader.this.store == null || this.cancelFlag.get() || ImageLoader.this.cancelled)) {
                data = ImageLoader.this.store.getFromDisk(url);
                // loadSource is set to 1 even on a disk miss; the network branch below sets it to
                // 0 when it runs.
                decodeBitmap.loadSource = 1;
            }
            if (data == null && !this.cancelFlag.get() && !ImageLoader.this.cancelled) {
                data = ImageLoader.downloadBytes(url);
                decodeBitmap.loadSource = 0;
            }
            if (data != null && ImageLoader.this.store != null) {
                CacheStore store = ImageLoader.this.store;
                if (!(url == null || data == null)) {
                    // An entry is added only if absent, so an existing one is not replaced.
                    if (store.memoryCache != null && store.memoryCache.get(url) == null) {
                        store.memoryCache.put(url, data);
                    }
                    // Disk writes happen under the store lock, the same lock getFromDisk holds, so
                    // in this class a read never overlaps a write.
                    synchronized (store.lock) {
                        if (store.diskCache != null) {
                            String diskKey = CacheStore.hashKey(url);
                            OutputStream out = null;
                            try {
                                DiskLruCache.Snapshot snapshot = store.diskCache.get(diskKey);
                                // An existing entry is left as it is; closing its snapshot stream
                                // releases it.
                                if (snapshot != null) {
                                    snapshot.inputs[0].close();
                                } else {
                                    DiskLruCache.Editor editor = store.diskCache.edit(diskKey);
                                    // A null editor means nothing is written for this key.
                                    if (editor != null) {
                                        out = editor.newOutputStream();
                                        out.write(data);
                                        editor.commit();
                                        out.close();
                                    }
                                }
                            } catch (IOException e) {
                                new StringBuilder("addBitmapToCache - ").append(e);
                            } catch (Exception e) {
                                new StringBuilder("addBitmapToCache - ").append(e);
                            } finally {
                                if (out != null) {
                                    try {
                                        out.close();
                                    } catch (IOException e) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
            decodeBitmap.data = data;
            return decodeBitmap;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return loadBitmap((String[]) params);
        }

        /**
         * Runs on the main thread. The result is dropped if cancelled, and the view is ignored
         * unless its AsyncDrawable still points at this task, so a recycled view shows only its
         * newest request. The listener hears back in every case, with null bytes when cancelled or
         * nothing was loaded.
         */
        @Override
        protected final void onPostExecute(Object tc) {
            CachedData data = (CachedData) tc;
            if (this.cancelFlag.get() || ImageLoader.this.cancelled) {
                data = null;
            }
            ImageView imageView = (ImageView) this.viewRef.get();
            // A collected view gives null here, and getLoadTask(null) returns null, so imageView
            // is cleared in that case too.
            if (this != ImageLoader.getLoadTask(imageView)) {
                imageView = null;
            }
            if (!(data == null || imageView == null || data.data == null)) {
                // Disk-cached images, or any image when fading is off, are set at once; network
                // images cross-fade from a ColorDrawable to the bitmap over 200 ms.
                if (!ImageLoader.this.fadeEnabled || data.loadSource != 0) {
                    imageView.setImageBitmap(BitmapFactory.decodeByteArray(data.data, 0, data.data.length));
                } else {
                    TransitionDrawable td = new TransitionDrawable(new Drawable[]{new ColorDrawable(17170445), new BitmapDrawable(ImageLoader.this.resources, BitmapFactory.decodeByteArray(data.data, 0, data.data.length))});
                    imageView.setImageDrawable(td);
                    td.startTransition(200);
                }
            }
            if (this.listener != null) {
                this.listener.loadOver(this.url, data != null ? data.data : null);
            }
        }

        /**
         * Wakes every task waiting on the pause lock so each rechecks its own cancel flag, then
         * reports null to the listener with the recorded url, which is null if the task never
         * started.
         */
        @Override
        protected final void onCancelled(Object tc) {
            super.onCancelled((CachedData) tc);
            synchronized (ImageLoader.this.lock) {
                ImageLoader.this.lock.notifyAll();
            }
            if (this.listener != null) {
                this.listener.loadOver(this.url, null);
            }
        }
    }

    /**
     * Placeholder shown while a LoadTask runs; it holds the loading bitmap, which may be null, and
     * a weak link to the task, which is how getLoadTask and onPostExecute match a view to its
     * current request.
     */
    private final class AsyncDrawable extends BitmapDrawable {
        final WeakReference taskRef;

        public AsyncDrawable(Resources res, Bitmap bitmap, LoadTask loadTask) {
            super(res, bitmap);
            this.taskRef = new WeakReference(loadTask);
        }
    }

    /**
     * A null context falls back to the application context from DzhApplication; the returned path
     * is under the app's cache directory and is not created here.
     */
    public static File getCacheFile(Context context, String fileName) {
        if (context == null) {
            context = DzhApplication.getInstance().getApplicationContext();
        }
        return new File(context.getCacheDir().getPath() + File.separator + fileName);
    }

    /**
     * The first caller's context builds the loader; contexts passed later are ignored.
     */
    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /**
     * resources stays null when the context or its application context is null.
     */
    private ImageLoader(Context context) {
        this.store = new CacheStore(context, "DzhCacheData");
        if (context != null && context.getApplicationContext() != null) {
            this.resources = context.getApplicationContext().getResources();
        }
    }

    /**
     * Clears paused and wakes every LoadTask blocked in loadBitmap.
     */
    public final void resume() {
        synchronized (this.lock) {
            this.paused = false;
            if (!this.paused) {
                this.lock.notifyAll();
            }
        }
    }

    /**
     * Checks memory first, then disk; a disk hit is not copied into memory here, and the disk
     * lookup may block while the store is initializing.
     */
    public final byte[] getFromCache(String key) {
        byte[] data = null;
        if (!(this.store == null || key == null)) {
            data = this.store.getFromMemory(key);
            if (data == null) {
                data = this.store.getFromDisk(key);
            }
        }
        return data;
    }

    public final void loadImage(String url, ImageLoadListener listener) {
        loadImage(url, null, null, listener);
    }

    public final void displayImage(String url, ImageView container) {
        loadImage(url, container, null, null);
    }

    public final void displayResource(String url, ImageView container, int loading) {
        loadImage(url, container, BitmapFactory.decodeResource(this.resources, loading), null);
    }

    /**
     * An empty url reports null at once. A memory hit is decoded and delivered on the caller's
     * thread. Otherwise the view's current task is kept if it is loading the same url, or
     * cancelled and replaced by a new one.
     */
    public final void loadImage(String url, ImageView container, Bitmap loading, ImageLoadListener listener) {
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.loadOver(url, null);
            }
            return;
        }
        try {
            byte[] data = this.store != null ? this.store.getFromMemory(url) : null;
            if (data != null) {
                if (container != null) {
                    container.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
                }
                if (listener != null) {
                    listener.loadOver(url, data);
                }
                return;
            }
            boolean createTask;
            // With no container this is null, so a listener-only request always starts a new task.
            LoadTask loadTask = getLoadTask(container);
            if (loadTask != null) {
                String bitmapData = loadTask.url;
                // A pending task whose background work has not begun has a null url, so it is
                // replaced too.
                if (bitmapData == null || !bitmapData.equals(url)) {
                    loadTask.cancelFlag.set(true);
                    // Setting the flag as well covers the paused wait and the checks between steps
                    // in loadBitmap.
                    loadTask.future.cancel(true);
                    createTask = true;
                } else {
                    createTask = false;
                }
            } else {
                createTask = true;
            }
            if (createTask) {
                LoadTask newTask = new LoadTask(container, listener);
                // The AsyncDrawable must be on the view before the task starts, so that a later
                // call on this view finds the task through getLoadTask.
                Drawable drawable = new AsyncDrawable(this.resources, loading, newTask);
                if (container != null) {
                    container.setImageDrawable(drawable);
                }
                newTask.executeOnExecutor(AsyncLoadTask.EXECUTOR, new String[]{url});
                return;
            }
            // The same url is already loading for this view, so this listener gets null at once;
            // the running task reports only to its own listener.
            if (listener != null) {
                listener.loadOver(url, null);
            }
        } catch (OutOfMemoryError e) {
            ThrowableExtension.printStackTrace(e);
            if (listener != null) {
                listener.loadOver(url, null);
            }
        }
    }

    /**
     * Returns null for a null view, a drawable that is not an AsyncDrawable, or a task already
     * garbage-collected.
     */
    static LoadTask getLoadTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return (LoadTask) ((AsyncDrawable) drawable).taskRef.get();
            }
        }
        return null;
    }

    /**
     * Runs FetchTask on AsyncTask's default executor, apart from the CacheStore path; nothing
     * reports success or failure back to the caller.
     */
    public static void loadAsync(Context context, String url, ImageView container, boolean forceRefresh) {
        try {
            new FetchTask(new WeakReference(container), url, forceRefresh).execute(new Context[]{context});
        } catch (OutOfMemoryError e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Keeps a revalidating file cache in its own directory, one file per MD5 key. A 304 reads the
     * stored file; a 200 streams the body into both the file and memory and stamps the file with
     * the server's Last-Modified time; any other status returns null and leaves the file alone. A
     * 304 with no stored file fails to open it and returns null through the catch.
     */
    public static byte[] fetchWithCache(Context context, String url, boolean force) {
        File cache = getCacheFile(context, "UnceasingUpdateImageCache");
        if (!cache.exists()) {
            cache.mkdirs();
        }
        String diskKey = CacheStore.hashKey(url);
        File cacheFile = new File(cache, diskKey);
        long lastModified = 0;
        if (cacheFile.exists() && !force) {
            lastModified = cacheFile.lastModified();
        }
        if (cacheFile.exists() && force) {
            cacheFile.delete();
        }
        HttpURLConnection conn = null;
        InputStream input = null;
        FileOutputStream fos = null;
        ByteArrayOutputStream baos = null;
        byte[] content = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setUseCaches(true);
            // Timeouts are in milliseconds: 20 s for reads, 10 s to connect.
            conn.setReadTimeout(20000);
            conn.setConnectTimeout(10000);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(lastModified);
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            // With no stored file, or with force, lastModified stays 0, so the header carries the
            // epoch, "Thu, 01 Jan 1970 00:00:00 GMT".
            conn.setRequestProperty("If-Modified-Since", sdf.format(calendar.getTime()));
            int status = conn.getResponseCode();
            if (status == 304) {
                // not modified: serve the local copy
                input = new FileInputStream(cacheFile);
                content = readStream(input);
            } else if (status == 200) {
                // getLastModified is 0 when the server sends no Last-Modified header; the file is
                // then stamped 0 and the next request sends the epoch date.
                long date = conn.getLastModified();
                conn.getExpiration();
                input = conn.getInputStream();
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }
                fos = new FileOutputStream(cacheFile);
                baos = new ByteArrayOutputStream();
                byte[] bytes = new byte[4096];
                while (true) {
                    int count = input.read(bytes);
                    if (-1 == count) {
                        break;
                    }
                    fos.write(bytes, 0, count);
                    baos.write(bytes, 0, count);
                }
                fos.flush();
                fos.close();
                cacheFile.setLastModified(date);
                content = baos.toByteArray();
                baos.close();
            }
            return content;
        } catch (Exception e) {
            // A failure after the body started being written removes the cache file so a
            // partial write is never served.
            if (fos != null) {
                cacheFile.delete();
            }
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Plain GET with no caching; any exception, including an error status that makes
     * getInputStream throw, gives null.
     */
    public static byte[] downloadBytes(String _url) {
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(_url).openConnection();
            urlConnection.setReadTimeout(20000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(10000);
            inputStream = urlConnection.getInputStream();
            return readStream(inputStream);
        } catch (Exception e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Reads to the end in 4 KB chunks and closes the caller's stream on every path, so it must not
     * be read again afterwards. Returns null for a null stream or when reading throws an
     * Exception; any other Throwable is rethrown after both streams are closed.
     */
    public static byte[] readStream(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        ByteArrayOutputStream out = null;
        byte[] data = null;
        try {
            out = new ByteArrayOutputStream();
            byte[] bytes = new byte[4096];
            while (true) {
                int count = inputStream.read(bytes);
                if (-1 == count) {
                    break;
                }
                out.write(bytes, 0, count);
            }
            data = out.toByteArray();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        } catch (Exception e) {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ioe) {
                    ThrowableExtension.printStackTrace(ioe);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioe) {
                    ThrowableExtension.printStackTrace(ioe);
                }
            }
        } catch (Throwable th) {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            throw th;
        }
        return data;
    }
}
