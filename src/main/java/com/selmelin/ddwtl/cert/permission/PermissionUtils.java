/*
 * Helpers for runtime permissions: one filters a list down to the permissions not yet granted, the
 * other shows a dialog that either closes the activity or opens this app's system settings page so
 * the user can grant permissions there.
 */
package com.selmelin.ddwtl.cert.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 *  权限相关工具类
 */
public final class PermissionUtils {

    /**
     * 获取权限集中需要申请权限的列表
     */
    public static String[] getDeniedPermissions(Context context, String[] permissions) {
        // Below Android M permissions are granted at install time, so nothing is checked and null
        // is returned; null is also returned when none are denied, never an empty array.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            for (String permission: permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission);
                }
            }
            if (permissionList.size() > 0) {
                return permissionList.toArray(new String[permissionList.size()]);
            }
        }
        return null;
    }


    /**
     *  去应用程序设置面板中进行权限申请
     *  @param message 提示再次申请的用户对话框信息
     */
    public static void showSettingsDialog(final Activity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so the user must pick one of the two buttons.
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setNegativeButton("算了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                activity.finish();
            }
        });
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The package: URI opens the details page for this application; the activity is
                // not finished and stays behind it.
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + activity.getPackageName());
                intent.setData(uri);
                activity.startActivity(intent);
            }
        });
        builder.create().show();
    }
}
