/*
 * Checks for and installs a newer APK whose address comes from DispatchManager.downloadUrl, using
 * one FileDownloader task kept on a lazily created singleton. checkUpdate must run first, because
 * it creates downloadTask, which startDownload and showUpdateDialog then use. It either shows a
 * dialog, starts a silent download when networkType is 1, or pauses a running download for a
 * forced dialog. The download listener keeps the reported total size in shared fields and discards
 * downloads under 5 MB. A good download either raises a dialog (silent runs) or dismisses the
 * dialog and installs the file.
 */
package com.android.dazhihui.util;

import android.text.TextUtils;
import android.widget.Toast;

import com.android.dazhihui.DispatchManager;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.widget.UpdateDialog;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

public final class ApkUpdater {
    public static ApkUpdater instance;

    /**
     * Kept across checks and recreated only when the dispatch URL changes, so a paused task can
     * later be resumed through reuse().
     */
    public BaseDownloadTask downloadTask;
    UpdateDialog updateDialog;
    /**
     * Read in completed(): because a reused task keeps the listener from its first start, a silent
     * task finished after a forced dialog installs directly instead of raising another dialog.
     */
    boolean forceUpdate;
    // Total size reported while pending, kept only when above 5 MB.
    int pendingTotalBytes;
    /**
     * Fallback total for progress events that report -1, used only when no pending total above 5
     * MB was seen.
     */
    public int expectedTotalBytes;
    // Set when the reported size is below 5 MB; such a download is discarded on completion.
    boolean invalidDownload;
    /**
     * Handed to every new dialog as its dismissListener.
     */
    private UpdateDialog.UpdateListener updateListener;

    private ApkUpdater() {
    }

    public static ApkUpdater getInstance() {
        if (instance == null) {
            instance = new ApkUpdater();
        }
        return instance;
    }

    /**
     * The branches run in order: an existing file shows a "downloaded" dialog; a user check shows
     * a dialog without downloading; a forced check pauses any running download and shows a forced
     * dialog; otherwise networkType 1 shows a dialog or downloads silently, and any other network
     * type only shows a dialog when the dispatcher allows it.
     */
    public final void checkUpdate(boolean userTriggered, boolean forced, UpdateDialog.UpdateListener updateListener) {
        FileDownloader.setup(DzhApplication.getInstance());
        String url = DispatchManager.getInstance().downloadUrl;
        if (this.downloadTask == null || !TextUtils.equals(url, this.downloadTask.getUrl())) {
            this.downloadTask = FileDownloader.getImpl().create(url);
        }
        this.updateListener = updateListener;
        File file = new File(getApkPath(this.downloadTask.getUrl()));
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (file.exists()) {
            // With the APK already on disk, a background check that the dispatcher does not allow
            // shows nothing; a later allowed check reaches this branch again.
            if (userTriggered || forced || DispatchManager.getInstance().shouldShowUpdate()) {
                showUpdateDialog(userTriggered, true, forced);
                return;
            }
            return;
        }
        if (userTriggered) {
            showUpdateDialog(true, false, false);
            this.forceUpdate = false;
            return;
        }
        if (forced) {
            this.forceUpdate = true;
            // The forced dialog's update button restarts this paused task through reuse().
            if (this.downloadTask.isUsing() && this.downloadTask.isRunning()) {
                this.downloadTask.pause();
            }
            showUpdateDialog(false, false, true);
            return;
        }
        this.forceUpdate = false;
        if (NetworkManager.getInstance().networkType == 1) {
            if (DispatchManager.getInstance().shouldShowUpdate()) {
                showUpdateDialog(false, false, false);
                return;
            } else {
                startDownload(true);
                return;
            }
        }
        if (!DispatchManager.getInstance().shouldShowUpdate()) {
            return;
        }
        showUpdateDialog(false, false, false);
    }

    /**
     * silent is captured by the listener and decides, on completion, between prompting the user
     * and installing at once.
     */
    final void startDownload(final boolean silent) {
        try {
            this.downloadTask.setPath(getApkPath(this.downloadTask.getUrl())).setListener(new FileDownloadListener() {
                @Override
                protected final void error(BaseDownloadTask task, Throwable th) {
                    LogFile.writeErrorLog(th.toString() + "\n apk download error", th);
                    if (!silent && ApkUpdater.this.updateDialog != null) {
                        ApkUpdater.this.updateDialog.dismiss();
                        Toast.makeText(DzhApplication.getInstance(), "下载失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                protected final void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    new StringBuilder("soFarBytes=").append(soFarBytes).append("           totalBytes=").append(totalBytes);
                    // 5242880 is 5 × 1024 × 1024 bytes; smaller pending sizes are not remembered
                    // as a fallback total.
                    if (totalBytes > 5242880) {
                        ApkUpdater.this.pendingTotalBytes = totalBytes;
                    }
                }

                @Override
                protected final void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    // An unknown size of -1 is replaced by pendingTotalBytes, then by
                    // expectedTotalBytes, and stays -1 only if both are 0.
                    if (totalBytes == -1) {
                        if (ApkUpdater.this.pendingTotalBytes != 0) {
                            totalBytes = ApkUpdater.this.pendingTotalBytes;
                        } else if (ApkUpdater.this.expectedTotalBytes != 0) {
                            totalBytes = ApkUpdater.this.expectedTotalBytes;
                        }
                    } else if (totalBytes < 5242880) {
                        ApkUpdater.this.invalidDownload = true;
                    } else {
                        ApkUpdater.this.invalidDownload = false;
                    }
                    new StringBuilder("soFarBytes=").append(soFarBytes).append("           totalBytes=").append(totalBytes).append("----------").append(task.getSpeed());
                    if (ApkUpdater.this.updateDialog != null) {
                        ApkUpdater.this.updateDialog.showProgress(soFarBytes, totalBytes, task.getSpeed());
                    }
                }

                @Override
                protected final void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    new StringBuilder("soFarBytes=").append(soFarBytes).append("             totalBytes=").append(totalBytes);
                }

                @Override
                protected final void completed(BaseDownloadTask task) {
                    new StringBuilder("     状态:").append(ApkUpdater.this.invalidDownload);
                    // Cleared so that the next download does not inherit this run's size.
                    ApkUpdater.this.pendingTotalBytes = 0;
                    if (ApkUpdater.this.invalidDownload) {
                        // This removes every plain file in the APK cache directory, not just this
                        // download.
                        ApkUpdater.clearDownloadDir();
                        ApkUpdater.this.invalidDownload = false;
                        return;
                    }
                    PreferenceStore.getInstance(DzhApplication.getInstance()).putBoolean("UPDATE_WIFI", silent && !ApkUpdater.this.forceUpdate);
                    String path = task.getTargetFilePath();
                    // If the dispatcher does not allow a prompt, the finished file just stays on
                    // disk, and the next checkUpdate takes its file-exists branch.
                    if (silent && !ApkUpdater.this.forceUpdate) {
                        if (DispatchManager.getInstance().shouldShowUpdate()) {
                            ApkUpdater.this.showUpdateDialog(false, true, false);
                            return;
                        }
                    } else {
                        ApkUpdater.this.updateDialog.dismiss();
                        FileProviderUtil.installApk(new File(path), DzhApplication.getInstance());
                    }
                }

                @Override
                protected final void warn(BaseDownloadTask task) {
                }
            }).start();
        } catch (Exception e) {
            LogFile.writeErrorLog(e.toString() + "\n apk install error", e);
        }
    }

    /**
     * Each call replaces updateDialog, so progress and completion from a running download go to
     * the newest dialog.
     */
    public final UpdateDialog showUpdateDialog(boolean userTriggered, boolean downloaded, boolean forced) {
        String title = DispatchManager.getInstance().getUpdateVersion();
        String content = DispatchManager.getInstance().getUpdateContent();
        this.updateDialog = new UpdateDialog();
        this.updateDialog.setVersion(title, userTriggered);
        this.updateDialog.apkPath = getApkPath(this.downloadTask.getUrl());
        this.updateDialog.updateContent = content;
        // downloaded=true means the APK is already on disk, so the dialog is not asked to
        // download.
        if (NetworkManager.getInstance().networkType != 1 && !downloaded) {
            this.updateDialog.downloadRequired = true;
        }
        if (forced) {
            this.updateDialog.forceInstall = true;
            this.updateDialog.cancelListener = new UpdateDialog.CancelListener() {
                @Override
                public final void onCancelled() {
                    if (ApkUpdater.this.downloadTask.isUsing() && ApkUpdater.this.downloadTask.isRunning()) {
                        ApkUpdater.this.downloadTask.pause();
                    }
                }
            };
        }
        if (this.updateListener != null) {
            this.updateDialog.dismissListener = this.updateListener;
        }
        this.updateDialog.showDialog();
        // An already downloaded APK gets no update action; the dialog is given only apkPath.
        if (!downloaded) {
            this.updateDialog.updateListener = new UpdateDialog.UpdateListener() {
                @Override
                public final void onUpdate() {
                    try {
                        // A task that has been started before is reused, keeping its first
                        // listener and its silent flag; otherwise a new foreground download
                        // starts.
                        if (ApkUpdater.this.downloadTask.isUsing()) {
                            ApkUpdater.this.downloadTask.reuse();
                            ApkUpdater.this.downloadTask.start();
                            return;
                        }
                        ApkUpdater.this.startDownload(false);
                    } catch (Exception e) {
                        // ignored
                    }
                }
            };
        }
        return this.updateDialog;
    }

    /**
     * The file name is the text after the last '/', for example "a/b/app.apk" gives
     * cacheDir/app.apk; a URL without '/' is used whole.
     */
    private static String getApkPath(String url) {
        String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
        return LogFile.getApkCacheDir() + File.separator + fileName;
    }

    /**
     * Subdirectories are left in place, and a missing cache directory is a no-op.
     */
    static void clearDownloadDir() {
        String dir = LogFile.getApkCacheDir();
        File file = new File(dir);
        if (!file.exists() || !file.isDirectory()) {
            return;
        }
        for (File file2 : file.listFiles()) {
            if (file2.isFile()) {
                file2.delete();
            }
        }
    }
}
