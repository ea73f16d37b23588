/*
 * Saves and loads objects with Java serialization in files under the app's cache directory. The
 * path is the cache directory's absolute path concatenated directly with fileName, with no
 * separator added, so the two methods reach the same file only when given the same fileName.
 * Errors from either method go to Functions.handleException. readObject then returns null, while
 * writeObject just returns, so a missing, unreadable or incompatible file looks the same as an
 * empty cache.
 */
package com.android.dazhihui.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;

/**
 * Object文件存储
 */

public final class ObjectFileStore {

    /**
     * 读取Object文件缓存
     */
    public static Object readObject(Context context, String fileName) {
        try {
            // No separator is inserted. For example, "/quotes" gives ".../cache/quotes", while
            // "quotes" gives a sibling path such as ".../cachequotes".
            String filePath = context.getCacheDir().getAbsolutePath() + fileName;
            FileInputStream input = new FileInputStream(filePath);
            try {
                ObjectInputStream objectInputStream = new ObjectInputStream(input);
                // Returns whatever object graph was stored. The caller must cast it, and every
                // class in the graph must be present and serialization-compatible, or an exception
                // is thrown.
                Object readObject = objectInputStream.readObject();
                // Closing the ObjectInputStream also closes the FileInputStream, so the later
                // close in finally has no further effect.
                objectInputStream.close();
                return readObject;
            } finally {
                input.close();
            }
        } catch (Exception e) {
            // A FileNotFoundException for a never-written file also ends here, so a first read
            // reports an error and returns null.
            Functions.handleException();
        }
        return null;
    }

    /**
     * 写Object文件缓存
     */
    public static void writeObject(Context context, String fileName, LinkedHashMap<?, ?> object) {
        // Only a LinkedHashMap is accepted, so its keys and values must be Serializable for
        // writeObject to succeed.
        try {
            String filePath = context.getCacheDir().getAbsolutePath() + fileName;
            File cache = new File(filePath);
            // Creates an empty file first. FileOutputStream below would also create it, so the
            // file exists either way once the stream opens.
            if (!cache.exists()) {
                cache.createNewFile();
            }
            // Opening without append truncates any earlier content, so each write replaces the
            // whole cached object.
            FileOutputStream fileOutputStream = new FileOutputStream(filePath);
            try {
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                objectOutputStream.writeObject(object);
                objectOutputStream.close();
            } finally {
                fileOutputStream.close();
            }
        } catch (Exception e) {
            // On failure the file may be left empty or partly written, and a later readObject will
            // then return null.
            Functions.handleException();
        }
    }

}
