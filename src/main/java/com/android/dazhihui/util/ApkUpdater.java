package com.android.dazhihui.util;

import android.text.TextUtils;

import com.android.dazhihui.DispatchManager;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.widget.UpdateDialog;

import java.io.File;

public final class ApkUpdater {
    public static ApkUpdater instance;

    public com.liulishuo.filedownloader.a_2 downloadTask;
    UpdateDialog updateDialog;
    boolean forceUpdate;
    // Total size reported while pending, kept only when above 5 MB.
    int pendingTotalBytes;
    public int expectedTotalBytes;
    // Set when the reported size is below 5 MB; such a download is discarded on completion.
    boolean invalidDownload;
    private UpdateDialog.UpdateListener updateListener;

    private ApkUpdater() {
    }

    public static ApkUpdater getInstance() {
        if (instance == null) {
            instance = new ApkUpdater();
        }
        return instance;
    }

    public final void checkUpdate(boolean userTriggered, boolean forced, UpdateDialog.UpdateListener updateListener) {
        com.liulishuo.filedownloader.q.a(DzhApplication.getInstance());
        String url = DispatchManager.getInstance().updateUrl;
        if (this.downloadTask == null) {
            com.liulishuo.filedownloader.q.a();
            this.downloadTask = com.liulishuo.filedownloader.q.a(url);
        }
        this.updateListener = updateListener;
        File file = new File(getApkPath(this.downloadTask.j()));
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (file.exists()) {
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
            if (this.downloadTask.e() && this.downloadTask.d()) {
                this.downloadTask.h();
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

    final void startDownload(final boolean silent) {
        try {
            this.downloadTask.a();
            this.downloadTask.a(getApkPath(this.downloadTask.j())).a(new com.liulishuo.filedownloader.i() {
                @Override
                protected final void a(Throwable th) {
                    th.getMessage();
                }

                @Override
                protected final void a(int soFarBytes, int totalBytes) {
                    new StringBuilder("soFarBytes=").append(soFarBytes).append("           totalBytes=").append(totalBytes);
                    if (totalBytes > 5242880) {
                        ApkUpdater.this.pendingTotalBytes = totalBytes;
                    }
                }

                @Override
                protected final void a(com.liulishuo.filedownloader.a_2 task, int soFarBytes, int totalBytes) {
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
                    new StringBuilder("soFarBytes=").append(soFarBytes).append("           totalBytes=").append(totalBytes).append("----------").append(task.v());
                    if (ApkUpdater.this.updateDialog != null) {
                        ApkUpdater.this.updateDialog.updateProgress(soFarBytes, totalBytes, task.v());
                    }
                }

                @Override
                protected final void b(int soFarBytes, int totalBytes) {
                    new StringBuilder("soFarBytes=").append(soFarBytes).append("             totalBytes=").append(totalBytes);
                }

                @Override
                protected final void a(com.liulishuo.filedownloader.a_2 task) {
                    new StringBuilder("     状态:").append(ApkUpdater.this.invalidDownload);
                    ApkUpdater.this.pendingTotalBytes = 0;
                    if (ApkUpdater.this.invalidDownload) {
                        ApkUpdater.clearDownloadDir();
                        ApkUpdater.this.invalidDownload = false;
                        return;
                    }
                    PreferenceStore.getInstance(DzhApplication.getInstance()).putBoolean("UPDATE_WIFI", silent && !ApkUpdater.this.forceUpdate);
                    String path = task.m();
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
            }).g();
        } catch (Exception e) {
            FileLogger.logError(e.toString() + "\n apk install error", e);
        }
    }

    public final UpdateDialog showUpdateDialog(boolean userTriggered, boolean downloaded, boolean forced) {
        String title = DispatchManager.getInstance().getUpdateTitle();
        String content = DispatchManager.getInstance().getUpdateContent();
        this.updateDialog = new UpdateDialog();
        this.updateDialog.setTitle(title, userTriggered);
        this.updateDialog.apkPath = getApkPath(this.downloadTask.j());
        this.updateDialog.content = content;
        if (NetworkManager.getInstance().networkType != 1 && !downloaded) {
            this.updateDialog.confirmDownload = true;
        }
        if (forced) {
            this.updateDialog.forceUpdate = true;
            this.updateDialog.cancelListener = new UpdateDialog.CancelListener() {
                @Override
                public final void onCancel() {
                    if (ApkUpdater.this.downloadTask.e() && ApkUpdater.this.downloadTask.d()) {
                        ApkUpdater.this.downloadTask.h();
                    }
                }
            };
        }
        if (this.updateListener != null) {
            this.updateDialog.updateListener = this.updateListener;
        }
        this.updateDialog.show();
        if (!downloaded) {
            this.updateDialog.downloadListener = new UpdateDialog.UpdateListener() {
                @Override
                public final void onUpdate() {
                    try {
                        if (ApkUpdater.this.downloadTask.d()) {
                            ApkUpdater.this.downloadTask.c();
                            ApkUpdater.this.downloadTask.g();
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

    private static String getApkPath(String str) {
        String substring = str.substring(str.lastIndexOf("/") + 1, str.length());
        return FileLogger.getStorageDir() + File.separator + substring;
    }

    static void clearDownloadDir() {
        String dir = FileLogger.getStorageDir();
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
