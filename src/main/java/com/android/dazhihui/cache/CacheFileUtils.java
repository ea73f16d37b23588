package com.android.dazhihui.cache;

import android.content.Context;
import android.text.TextUtils;

import com.android.dazhihui.util.NumberUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.ByteArrayBuffer;

public final class CacheFileUtils {

    /**
     * Returns the given sub directory of the cache dir, creating it if needed.
     *
     * @param context the context whose cache dir is used
     * @param subDir  subDirectory of cache dir, or empty for the cache dir itself
     * @return the directory
     */
    public static File getCacheSubDir(Context context, String subDir) {
        String cacheDir = context.getCacheDir().getPath();
        File file;
        if (!TextUtils.isEmpty(subDir)) {
            file = new File(cacheDir + File.separator + subDir);
        } else {
            file = new File(cacheDir);
        }
        // mkdirs result is ignored, so the returned directory may still not exist if creation
        // failed.
        file.mkdirs();
        return file;
    }

    /**
     * Returns the ".dzh" directory inside the cache dir, creating it if needed.
     *
     * @param context the context whose cache dir is used
     * @return the directory
     */
    public static File getDzhDir(Context context) {
        String cacheDir = context.getCacheDir().getPath();
        File file = new File(cacheDir + File.separator + ".dzh");
        file.mkdirs();
        return file;
    }

    /**
     * 写text文件
     */
    public static boolean writeTextFile(Context context, String fileName, String content) {
        // The string is encoded with the platform default charset, and the file always goes into
        // the ".dzh" directory.
        return writeBytes(new File(CacheFileUtils.getDzhDir(context), fileName), content.getBytes());
    }

    /**
     * 写文件二进制数据
     */
    public static boolean writeBytes(File f, byte[] data) {
        FileOutputStream fos = null;
        boolean flag = false;
        try {
            fos = new FileOutputStream(f);
            // On any failure the partially written file is deleted, so a false result leaves no
            // truncated file behind.
            fos.write(data, 0, data.length);
            fos.flush();
            // Closed inside try so that a close failure also counts as a write failure; the close
            // in finally is then a repeat call.
            fos.close();
            flag = true;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            f.delete();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        // True only when write, flush and close all succeeded.
        return flag;
    }

    /**
     * 读缓存文件内容
     */
    public static byte[] readCacheBytes(Context context, String fileName) {
        return readFileBytes(new File(CacheFileUtils.getDzhDir(context), fileName));
    }

    /**
     * 读文件二进制数据
     */
    public static byte[] readFileBytes(File f) {
        // A missing file returns null rather than an empty array, letting callers tell absent
        // apart from empty.
        if (!f.exists()) {
            return null;
        }
        ByteArrayBuffer baf = null;
        FileInputStream is = null;
        try {
            is = new FileInputStream(f);
            byte[] buffer = new byte[100];
            baf = new ByteArrayBuffer(0);
            int current;
            while ((current = is.read(buffer)) != -1) {
                baf.append(buffer, 0, current);
            }
            return baf.toByteArray();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            NumberUtils.closeQuietly((Closeable) null);
            NumberUtils.closeQuietly(is);
        }
        // Reached only after a read failure; the partial data read so far is discarded.
        return null;
    }
}
