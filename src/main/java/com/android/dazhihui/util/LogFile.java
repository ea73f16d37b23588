/*
 * Appends plain and error log text to files in an app-named directory on external storage, and
 * builds app-private cache directories for APK files. writeLog and writeErrorLog both call
 * initLogFiles first. initLogFiles resolves the directory when the storage permission is granted
 * and the volume is mounted; until then every write is skipped and the check repeats on each call.
 * The static fields hold that state, and storageMounted is the flag both writers test.
 */
package com.android.dazhihui.util;

import android.os.Environment;
import android.text.format.DateFormat;

import com.android.dazhihui.DzhApplication;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public final class LogFile {
    /**
     * Stays false until initLogFiles succeeds. Once the files are set it is not read again, so a
     * later unmount is not seen.
     */
    private static boolean storageMounted = false;
    private static File logDirectory = null;
    private static File errorLogFile = null;

    /**
     * Returns at once after a successful first run. Without the permission nothing is changed, so
     * the next call checks again.
     */
    private static void initLogFiles() {
        if (logDirectory != null && errorLogFile != null) {
            return;
        }
        if (PermissionRequester.hasPermissions(DzhApplication.getInstance().getApplicationContext(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            storageMounted = "mounted".equals(Environment.getExternalStorageState());
            if (storageMounted) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(Environment.getExternalStorageDirectory().getAbsolutePath());
                stringBuilder.append("/");
                // The copied builder keeps the trailing slash, so the path is the external root, a
                // slash, then AppConfig.getDirectoryName().
                stringBuilder = new StringBuilder(stringBuilder.toString());
                stringBuilder.append(AppConfig.getDirectoryName());
                File file = new File(stringBuilder.toString());
                if (!file.exists()) {
                    // mkdir creates only the last path level and its result is ignored; if the
                    // directory is absent, writes later fail inside the writers' catch blocks.
                    file.mkdir();
                }
                logDirectory = new File(stringBuilder.toString());
                errorLogFile = new File(stringBuilder.toString(), "log_error.txt");
            }
        }
    }

    /**
     * Builds <app cache dir>/<directory name>/apk, creating each level that is missing, and
     * returns the path without a trailing slash. It is internal cache, so the storage permission
     * is not needed.
     */
    public static String getApkCacheDir() {
        String cacheRoot = DzhApplication.getInstance().getCacheDir().getAbsolutePath() + "/";
        StringBuilder dirPath = new StringBuilder(cacheRoot);
        dirPath.append(AppConfig.getDirectoryName());
        File file = new File(dirPath.toString());
        if (!file.exists()) {
            file.mkdir();
        }
        StringBuilder apkPath = new StringBuilder();
        apkPath.append(file.getAbsolutePath());
        apkPath.append("/apk");
        file = new File(apkPath.toString());
        if (!file.exists()) {
            file.mkdir();
        }
        return apkPath.toString();
    }

    /**
     * Same layout as getApkCacheDir, with a testapk leaf instead of apk.
     */
    public static String getTestApkCacheDir() {
        String cacheRoot = DzhApplication.getInstance().getCacheDir().getAbsolutePath() + "/";
        StringBuilder dirPath = new StringBuilder(cacheRoot);
        dirPath.append(AppConfig.getDirectoryName());
        File file = new File(dirPath.toString());
        if (!file.exists()) {
            file.mkdir();
        }
        StringBuilder testApkPath = new StringBuilder();
        testApkPath.append(file.getAbsolutePath());
        testApkPath.append("/testapk");
        file = new File(testApkPath.toString());
        if (!file.exists()) {
            file.mkdir();
        }
        return testApkPath.toString();
    }

    /**
     * Appends a timestamp line, then the text and a newline. Nothing is written when storage is not
     * mounted or permission is missing.
     */
    public static void writeLog(String text) {
        initLogFiles();
        if (storageMounted) {
            BufferedWriter bufferedWriter = null;
            PrintWriter printWriter = null;
            try {
                // The true argument opens log.txt in append mode, so each call adds to it rather
                // than replacing it.
                bufferedWriter = new BufferedWriter(new FileWriter(new File(logDirectory, "log.txt"), true));
                StringBuilder timestamp = new StringBuilder(DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()).toString());
                timestamp.append("\n");
                printWriter = new PrintWriter(bufferedWriter);
                printWriter.print(timestamp.toString());
                // PrintWriter records write errors internally instead of throwing, so only
                // failures in opening the file reach the catch blocks.
                printWriter.print(text + "\n");
            } catch (FileNotFoundException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                // Closing the BufferedWriter flushes the text to the file; the PrintWriter close
                // that follows wraps the same stream.
                NumberUtils.closeQuietly(bufferedWriter);
                NumberUtils.closeQuietly(printWriter);
            }
        }
    }

    /**
     * Either argument may be null. For example, text "x" with th null writes "\nx\n" plus "\n";
     * both null writes two newlines. A throwable adds a blank line, then the text from
     * stackTraceToString.
     */
    public static void writeErrorLog(String text, Throwable th) {
        String message = "\n";
        if (text != null) {
            message = "\n" + text + "\n";
        }
        if (th != null) {
            StringBuilder stringBuilder = new StringBuilder(message);
            stringBuilder.append("\n\n");
            stringBuilder.append(stackTraceToString(th));
            message = stringBuilder.toString();
        }
        initLogFiles();
        if (storageMounted) {
            BufferedWriter bufferedWriter = null;
            PrintWriter printWriter = null;
            try {
                // errorLogFile is log_error.txt in the same directory, also opened for append.
                bufferedWriter = new BufferedWriter(new FileWriter(errorLogFile, true));
                StringBuilder timestamp = new StringBuilder(DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()).toString());
                timestamp.append("\n");
                printWriter = new PrintWriter(bufferedWriter);
                // Each entry starts with a row of asterisks and a timestamp line, so entries stay
                // separable in the file.
                printWriter.print("************************************************\n");
                printWriter.print(timestamp.toString());
                printWriter.print(message + "\n");
            } catch (FileNotFoundException e) {
                Functions.logWriteError();
            } catch (IOException e) {
                Functions.logWriteError();
            } finally {
                NumberUtils.closeQuietly(bufferedWriter);
                NumberUtils.closeQuietly(printWriter);
            }
        }
    }

    /**
     * Prints the stack trace of th and then of each throwable on its cause chain into one string,
     * stopping when getCause returns null.
     */
    private static String stackTraceToString(Throwable th) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        th.printStackTrace(printWriter);
        Throwable cause = th.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        return stringWriter.toString();
    }
}
