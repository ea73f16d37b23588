/*
 * Manages downloading and installing an app update APK through one lazily created shared instance.
 * The caller assigns downloader before calling buildDialog, because buildDialog derives the APK
 * path from its URL. For non-manual dialogs, buildDialog attaches an update listener that starts
 * the download, or restarts it if already used. FileDownloadListener callbacks share totalSize,
 * isSmallFile and progressDialog with the manager: pending and progress record sizes and show
 * progress. completed then either clears the cache for a small file, or dismisses the dialog and
 * installs the APK.
 */
package com.android.dazhihui.util;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.widget.UpdateDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

import android.widget.Toast;

import java.io.File;

/**
 * 应用更新
 */
public final class UpdateManager {
    /**
     * Created by the first getInstance call and reused afterwards.
     */
    public static UpdateManager instance = null;
    /**
     * Must be set before buildDialog. A null here throws when the dialog's apkPath is computed.
     */
    public BaseDownloadTask downloader;
    /**
     * Last-resort total shown in progress when the download reports -1 and no totalSize was
     * recorded.
     */
    public int expectedSize;// 下载链接对应的实际文件大小
    public boolean cellularDownload;// true：允许使用2G/3G下载
    public UpdateDialog.UpdateListener callback;
    /**
     * Set by pending only for totals above 5,242,880 bytes and reset to 0 in completed.
     */
    int totalSize;
    /**
     * Decided in progress from the reported total and read in completed to skip installation.
     */
    boolean isSmallFile;// 判断下载文件的大小
    UpdateDialog progressDialog;// 下载的弹框提示

    private UpdateManager() {
    }

    /**
     * 返回获取UpdateManager的对象
     */
    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    /**
     * 创建UpdateDialog
     *
     * @param isManual       true: 手动触发确认更新
     * @param isForceInstall true：强制更新
     */
    public UpdateDialog buildDialog(boolean isManual, boolean isForceInstall) {
        // Each call replaces the dialog. The download callbacks read this field, so they always
        // update the most recently built dialog.
        progressDialog = new UpdateDialog();
        progressDialog.setVersion("1.0", false);
        //获取存放apk缓存的文件夹+文件名
        progressDialog.apkPath = getLocalPath(downloader.getUrl());
        String updateContent = "test";
        progressDialog.updateContent = updateContent;
        // downloadRequired is set only for automatic (non-manual) dialogs when networkType is
        // anything other than 1.
        if (NetworkManager.getInstance().networkType != 1 && !isManual) {
            progressDialog.downloadRequired = true;
        }
        if (isForceInstall) {
            progressDialog.forceInstall = true;
            progressDialog.cancelListener = new UpdateDialog.CancelListener() {

                @Override
                public void onCancelled() {
                    // On cancel of a forced update, only a task that is in use and running is
                    // paused. Other states are left untouched.
                    if (downloader.isUsing()) {
                        if (downloader.isRunning()) {
                            //如果下载中，暂停
                            downloader.pause();
                        }
                    }
                }
            };
        }
        // Without a callback, the dialog keeps whatever dismiss listener it already has.
        if (callback != null) {
            progressDialog.dismissListener = callback;
        }
        progressDialog.showDialog();
        // Only automatic dialogs receive an update listener from this method. The dialog is
        // already showing when it is assigned.
        if (!isManual) {
            progressDialog.updateListener = new UpdateDialog.UpdateListener() {

                @Override
                public void onUpdate() {
                    try {
                        //判断该任务是否是正在下载中(重复点击，执行此代码)
                        if (downloader.isUsing()) {
                            // A task already in use is reused and started again, which covers
                            // repeated taps on update.
                            downloader.reuse();
                            downloader.start();
                            return;
                        }
                        //第一次 执行下载操作
                        UpdateManager manager = UpdateManager.this;
                        try {
                            //开始下载任务 (a task never started is not reused: the library refuses that)
                            BaseDownloadTask task = manager.downloader.setPath(
                                    getLocalPath(manager.downloader.getUrl()));
                            task.setListener(new FileDownloadListener() {

                                @Override
                                protected void error(BaseDownloadTask task, Throwable e) {
                                    // Failures are logged, the dialog is closed and a toast is
                                    // shown through the application context.
                                    LogFile.writeErrorLog(e.toString() + "\n apk download error", e);
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    Toast.makeText(DzhApplication.getInstance(), "下载失败，请重试",
                                            Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                    // 若app总大小为-1，取之前记录的app大小
                                    if (totalBytes == -1) {
                                        // When the total is unknown (-1), recorded totalSize takes
                                        // priority over expectedSize. If both are 0, -1 is passed
                                        // on, and isSmallFile is left unchanged in this branch.
                                        if (totalSize != 0) {
                                            totalBytes = totalSize;
                                        } else if (expectedSize != 0) {
                                            totalBytes = expectedSize;
                                        }
                                    } else if (totalBytes < 5 * 1024 * 1024) {
                                        // 5 * 1024 * 1024 is 5,242,880 bytes. For example, a
                                        // 3,000,000-byte total marks the file small, so completed
                                        // clears the cache instead of installing.
                                        isSmallFile = true;
                                    } else {
                                        isSmallFile = false;
                                    }
                                    new StringBuilder("soFarBytes=").append(soFarBytes)
                                            .append("           totalBytes=").append(totalBytes).append("----------").append(task.getSpeed());
                                    if (progressDialog != null) {
                                        progressDialog.showProgress(soFarBytes, totalBytes,
                                                task.getSpeed());
                                    }

                                }

                                @Override
                                protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                    new StringBuilder("soFarBytes=").append(soFarBytes)
                                            .append("             totalBytes=")
                                            .append(totalBytes);
                                }

                                @Override
                                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                    new StringBuilder("soFarBytes=").append(soFarBytes)
                                            .append("           totalBytes=").append(totalBytes);
                                    if (totalBytes > 5 * 1024 * 1024) {
                                        // Keeping a large total lets later progress calls that
                                        // report -1 still show a real size.
                                        totalSize = totalBytes;
                                    }
                                }

                                @Override
                                protected void completed(BaseDownloadTask task) {
                                    new StringBuilder("     状态:").append(isSmallFile);
                                    // Reset first so the next download does not inherit this
                                    // total.
                                    totalSize = 0;
                                    if (isSmallFile) {
                                        //下载的文件过小，清除缓存
                                        clearCache();
                                        isSmallFile = false;
                                        return;
                                    }
                                    // 移动网络下载标记，此处固定为false
                                    boolean mobileDownload = false;
                                    // Because mobileDownload is false, UPDATE_WIFI is always
                                    // stored as false.
                                    PreferenceStore.getInstance(
                                            DzhApplication.getInstance())
                                            .putBoolean("UPDATE_WIFI", mobileDownload & !cellularDownload);
                                    String newPath = task.getTargetFilePath();
                                    // This condition is always false, so the else branch runs: the
                                    // dialog is dismissed and the APK at the task's target path is
                                    // installed.
                                    if (mobileDownload & !cellularDownload) {
                                        buildDialog(true, false);
                                    } else {
                                        progressDialog.dismiss();
                                        File file = new File(newPath);
                                        FileProviderUtil.installApk(file, DzhApplication.getInstance());
                                    }
                                }

                                @Override
                                protected void warn(BaseDownloadTask task) {
                                }
                            }).start();
                        } catch (Exception e) {
                            // Setup failures are logged here. Exceptions from reuse or start are
                            // caught by the outer catch and not reported.
                            LogFile.writeErrorLog(e.toString() + "\n apk install error", e);
                        }
                    } catch (Exception e) {
                    }

                }
            };
        }
        return progressDialog;
    }

    /**
     * 取得文件本地存储路径
     */
    public static String getLocalPath(String url) {
        // Takes the text after the last '/'. For example, "a/b/app.apk" becomes "app.apk", and a
        // URL with no '/' is used whole since -1 + 1 is 0. URLs ending in the same name share one
        // cache file.
        String filename = url.substring(url.lastIndexOf("/") + 1, url.length());
        return LogFile.getTestApkCacheDir()
                + File.separator + filename;
    }

    /**
     * 清除Apk缓存
     */
    public static void clearCache() {
        // Only regular files directly inside the folder are deleted. Subfolders stay, and nothing
        // happens if the folder is missing.
        String folderPath = LogFile.getTestApkCacheDir();
        File folder = new File(folderPath);
        if (folder.exists() && folder.isDirectory()) {
            for (File file : folder.listFiles()) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

}
