/*
 * Runs a runtime-permission request for one callback: requestPermissions asks the platform only
 * for permissions still denied, and the activity must forward its permission result to
 * onPermissionsResult, which reports success or failure when the request code matches.
 */
package com.selmelin.ddwtl.cert.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 *  权限请求
 */
public final class PermissionRequester {

    private PermissionCallback callback;

    private Activity activity;
    
    public PermissionRequester(Activity activity, PermissionCallback callback){
    	this.activity = activity;
    	this.callback = callback;
    }

    public void requestPermissions() {
        // 检测所有的权限是否都已授权
        String[] deniedPermissions = PermissionUtils.getDeniedPermissions(activity, callback.getPermissions());
        // getDeniedPermissions returns null both when everything is granted and below Android M,
        // so on older versions success is reported at once.
        if (deniedPermissions != null && deniedPermissions.length > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.requestPermissions(deniedPermissions, callback.getPermissionsRequestCode());  // 这一句用来激活权限申请对话框
            }
        } else {
            callback.requestPermissionsSuccess();
        }
    }

    /**
     *  申请权限后的回调
     */
    public boolean onPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode == callback.getPermissionsRequestCode()) {
            // An empty result array counts as failure; otherwise a single denied entry is enough
            // to fail.
            boolean allPermissionsGranted = grantResults.length > 0;
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    allPermissionsGranted = false;
                    break;
                }
            }
            if (allPermissionsGranted) {
                callback.requestPermissionsSuccess();
            } else {
                callback.requestPermissionsFail();
            }
            return true;  // 返回true，代表请求码对应的是当前申请的权限请求码
        }
        return false;  // 返回false，代表请求码对应的不是当前的权限请求码
    }


}
