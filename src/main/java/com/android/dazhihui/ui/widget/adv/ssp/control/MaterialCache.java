/*
 * Holds one process-wide Native_Material and helps follow an ad-driven app download through to
 * install. getAppName restores that material from JSON in AppPreferences on first use and returns
 * its app name, or an empty string. updatePackageName copies the held material's package name into
 * SSPManager's stored pending-material list, matching entries by download URL, and saves the list
 * only if an entry changed. getArchivePackageName reads the package name from an APK file on disk.
 * reportInstallStart sends the install-start tracking URLs of each pending material whose download
 * URL matches the one given.
 */
package com.android.dazhihui.ui.widget.adv.ssp.control;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.dazhihui.AppPreferences;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.widget.adv.ssp.bean.Native_Material;
import com.android.dazhihui.util.Functions;
import com.google.gson.Gson;

import java.util.List;

public final class MaterialCache {
    private static final MaterialCache instance = new MaterialCache();
    /**
     * Public and mutable, so callers may assign it directly; getAppName reads preferences only
     * while it is still null.
     */
    public Native_Material material;

    private MaterialCache() {}

    public static MaterialCache getInstance() {
        return instance;
    }

    public final String getAppName() {
        String appName = "";
        // Preferences are read only while material is null, so once a material is set or parsed it
        // is never reloaded. A parse failure is printed and leaves material null, so the next call
        // tries again.
        if (material == null) {
            AppPreferences.getInstance();
            String json = AppPreferences.getString("sspad",
                    "json_material");
            if (!TextUtils.isEmpty(json)) {
                Gson gson = new Gson();
                try {
                    material = gson.fromJson(json, Native_Material.class);
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        }
        if (material != null && !TextUtils.isEmpty(material.app_name)) {
            appName = material.app_name;
        }

        return appName;
    }

    public final void updatePackageName() {
        List<Native_Material> materials = SSPManager.loadMaterialList();
        boolean isUpdated = false;

        // Requires material to be set before the call. Does nothing unless it has a download URL
        // and the stored list is non-empty.
        if (material.download_dest_url != null && materials.size() > 0) {
            for (int i = 0; i < materials.size(); ++i) {
                Native_Material material1 = materials.get(i);
                if (material1 != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("download_dest_url:\t")
                        .append(material1.download_dest_url);
                    Functions.logDebug();
                }
                // Entries are matched by exact download URL. Every matching entry is checked, not
                // only the first, and app_pkg is written only where it is empty, so an existing
                // package name is never overwritten.
                if (material1 == null
                        || !material.download_dest_url.equals(material1.download_dest_url)) {
                    continue;
                }

                Functions.logDebug();
                if (TextUtils.isEmpty(material1.app_pkg)) {
                    isUpdated = true;
                    material1.app_pkg = material.app_pkg;
                    StringBuilder sb = new StringBuilder();
                    sb.append("更新了包名:").append(material.app_pkg);
                    Functions.logDebug();
                }
            }
        }

        // The list is written back only when at least one entry got a package name, so an
        // unchanged list is not re-saved.
        if (isUpdated) {
            SSPManager.saveMaterialList(materials);
        }
    }

    /**
     * Get the package name of given apk file
     */
    public static String getArchivePackageName(String apkPath) {
        if (apkPath == null) {
            return null;
        }

        Context context = DzhApplication.getInstance();
        PackageManager pm = context.getPackageManager();
        // PackageManager returns null when the file cannot be parsed as a package; that case
        // returns null here.
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES);

        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            return appInfo.packageName;
        }

        return null;
    }

    public static void reportInstallStart(String downloadUrl) {
        Functions.logDebug();
        Functions.logDebug();
        List<Native_Material> materials = SSPManager.loadMaterialList();
        // A null URL or an empty pending list returns before the network manager is started.
        if (downloadUrl == null || materials.size() <= 0) {
            return;
        }
        NetworkManager manager = NetworkManager.getInstance();
        if (!manager.isStarted()) {
            manager.start(DzhApplication.getInstance());
        }

        for (int i = 0; i < materials.size(); ++i) {
            Native_Material material = materials.get(i);
            if (material == null) {
                continue;
            }

            // Matching ignores case, and every matching entry reports, so two pending entries with
            // the same URL both send their URLs.
            if (downloadUrl.equalsIgnoreCase(material.download_dest_url)) {
                SSPManager.reportUrls(material.istart_monitor_url, "start_install_app");
            }
        }
    }
}
