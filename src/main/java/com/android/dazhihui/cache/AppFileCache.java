/*
 * Keeps app data as files under the context's cache directory: saveText appends timestamped text
 * entries, saveObject writes an object as Gson JSON, and loadObject reads such JSON back into the
 * type carried by a TypeToken. Both save methods build the target as cacheDir/path/fileName and
 * create missing directories. When a sub-path is given, they first prune that directory tree,
 * deleting the oldest files as ordered by FileAgeComparator. clearCache deletes plain files lying
 * directly in the cache root. One shared instance is created from the Application passed on the
 * first getInstance call.
 */
package com.android.dazhihui.cache;

import android.app.Application;
import android.content.Context;
import android.text.format.DateFormat;

import com.android.dazhihui.util.NumberUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OptionalDataException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.http.util.ByteArrayBuffer;

public final class AppFileCache {

    /**
     * Each public method returns early, or returns null, when this context, its cache dir or that
     * dir's path is null.
     */
    public Context context;
    private static AppFileCache instance;
    private BlockingQueue<Object> queue = new LinkedBlockingDeque<Object>();

    private AppFileCache(Context acontext) {
        context = acontext;
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance; the argument is used
     * only on the first call, and later calls return the existing instance whatever is passed.
     */
    public static synchronized AppFileCache getInstance(Application acontext) {
        if (instance == null) {
            instance = new AppFileCache(acontext);
        }
        return instance;
    }

    /**
     * 清理缓存
     */
    public final void clearCache() {
        File rootFile = null;
        if (context != null && context.getCacheDir() != null
                && context.getCacheDir().getAbsolutePath() != null) {
            rootFile = new File(context.getCacheDir().getAbsolutePath()
                    + File.separator);
        }
        if (rootFile != null && rootFile.exists()) {
            if (rootFile.isDirectory()) {
                File rootFileList[] = rootFile.listFiles();// 列出根目录下的所有文件
                if (rootFileList != null) {
                    for (File file : rootFileList) {
                        // Only plain files in the root are deleted; subdirectories and everything
                        // beneath them, including files saved under a path, are kept.
                        if (!file.isDirectory()) {
                            file.delete();
                        }
                    }
                }
            } else {
                rootFile.delete();
            }
        }
    }

    public final void saveText(String fileName,
            String path, String fileContent) {
        if (fileContent == null) {
            return;
        }
        if (context == null || context.getCacheDir() == null
                || context.getCacheDir().getAbsolutePath() == null) {
            return;
        }
        String root = context.getCacheDir().getAbsolutePath();
        File rootFile = null;
        File contentFile = null;

        // An empty path stores the file straight in the cache root; path "log" with fileName
        // "a.txt" gives cacheDir/log/a.txt.
        if (!path.isEmpty()) {
            rootFile = new File(root + File.separator + path);
            contentFile = new File(root + File.separator + path
                    + File.separator + fileName);

        } else {
            rootFile = new File(root);
            contentFile = new File(root + File.separator + fileName);
        }
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }

        // 清理以前的文件
        if (!path.isEmpty()) {
            // Pruning runs only for a sub-path, so files in the root are never trimmed here, and
            // the count includes the existing file about to be appended to.
            trimOldFiles(rootFile.getAbsolutePath(), 7);
        }

        BufferedWriter bw = null;
        FileWriter fw = null;
        PrintWriter pw = null;
        try {
            if (!contentFile.exists()) {
                contentFile.createNewFile();
            }
            // Append mode: each call adds a timestamp line followed by the content line, so the
            // file grows as a log instead of being replaced.
            fw = new FileWriter(contentFile, true);
            // setAppend(true)可以追加，否则会覆盖整个文件
            bw = new BufferedWriter(fw);
            pw = new PrintWriter(bw);
            pw.print(DateFormat.format("yyyy-MM-dd HH:mm:ss",
                    System.currentTimeMillis()) + "\n");
            pw.print(fileContent + "\n");

        } catch (FileNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            NumberUtils.closeQuietly(bw);
            NumberUtils.closeQuietly(pw);
        }
    }

    public final void saveObject(String fileName, String path,
            Object obj) {
        if (obj == null) {
            return;
        }
        if (context == null || context.getCacheDir() == null
                || context.getCacheDir().getAbsolutePath() == null) {
            return;
        }
        String root = context.getCacheDir().getAbsolutePath();
        File rootFile = null;
        File contentFile = null;
        if (path != null && !path.isEmpty()) {
            rootFile = new File(root + File.separator + path);
            contentFile = new File(root + File.separator + path
                    + File.separator + fileName);
        } else {
            rootFile = new File(root);
            contentFile = new File(root + File.separator + fileName);
        }

        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }

        // 清理以前的文件
        if (path != null && !path.isEmpty()) {
            // Object trees keep up to 30 files, compared with 7 for text trees.
            trimOldFiles(rootFile.getAbsolutePath(), 30);
        }

        FileOutputStream oos = null;
        try {
            if (!contentFile.exists()) {
                contentFile.createNewFile();
            }
            Gson gson = new Gson();
            // Not opened in append mode, so each save replaces the previous JSON completely.
            oos = new FileOutputStream(contentFile);
            oos.write(gson.toJson(obj).getBytes("UTF-8"));
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            NumberUtils.closeQuietly(oos);
        }

    }

    /**
     * 清除多余的文件，最多保存fileCount个文件
     */
    private static void trimOldFiles(String path, int fileCount) {
        // Recurses into subdirectories, so files in nested folders all count toward the same
        // limit.
        List<File> files = collectFiles(path, new ArrayList<File>());
        if (files != null && files.size() > 0) {
            // Sorted oldest first, so the deletions below start with the least recently modified
            // file.
            Collections.sort(files, new FileAgeComparator());
        }
        if (files.size() >= fileCount) {
            // Removes one more than the excess, leaving fileCount - 1 so the caller's write brings
            // the tree back to fileCount; 7 files with fileCount 7 gives removeCount 1, and 10
            // files gives 4, leaving 6 in both cases.
            int removeCount = files.size() - fileCount + 1;
            for (int i = 0; i < removeCount; i++) {
                File file = files.get(i);
                file.delete();
            }
        }
    }

    /**
     * 遍历取出所有文件
     */
    private static List<File> collectFiles(String path, List<File> fileList) {
        // Fills and returns the list passed in; a path that is not a directory leaves the list
        // unchanged.
        File rootPath = new File(path);
        if (rootPath.isDirectory()) {
            File[] sonPath = rootPath.listFiles();
            if (sonPath != null) {
                for (File file : sonPath) {
                    if (file.isDirectory()) {
                        collectFiles(file.getAbsolutePath(), fileList);
                    } else {
                        fileList.add(file);
                    }
                }
            }
        }
        return fileList;
    }

    /**
     * 加载对象
     */
    public final <T> T loadObject(String fileName,
            String path, TypeToken<T> type) {
        if (context == null || context.getCacheDir() == null
                || context.getCacheDir().getAbsolutePath() == null) {
            return null;
        }
        // A null path maps to the root and a non-empty one gets a trailing separator, so path
        // "news" with fileName "q" resolves to cacheDir/news/q, where saveObject writes.
        if (path == null) {
            path = "";
        } else if (!path.isEmpty()) {
            path += File.separator;
        }
        File file = new File(context.getCacheDir().getAbsolutePath()
                + File.separator + path + fileName);
        if (!file.exists()) {
            return null;
        }
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            // Reads the whole file in 100-byte chunks into a growing buffer, then decodes it as
            // UTF-8, the encoding saveObject writes.
            byte buffer[] = new byte[100];
            ByteArrayBuffer baf = new ByteArrayBuffer(0);
            int current = 0;
            while ((current = is.read(buffer)) != -1) {
                baf.append(buffer, 0, current);
            }
            String ret = new String(baf.toByteArray(), "UTF-8");
            baf.clear();
            Gson gson = new Gson();
            // Gson rebuilds the generic type from the TypeToken; malformed JSON is caught below
            // and gives null, like a missing file or a read error.
            return gson.fromJson(ret, type.getType());
        } catch (FileNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (OptionalDataException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (JsonSyntaxException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            NumberUtils.closeQuietly(is);
        }
        return null;
    }

}
