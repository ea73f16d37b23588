/*
 * Requests a set of Android runtime permissions for an Activity or a support Fragment and reports
 * the outcome through PermissionCallback. requestPermissions calls collectMissingPermissions and
 * either grants at once or sends ordinary permissions through the system permission dialog.
 * SYSTEM_ALERT_WINDOW and WRITE_SETTINGS are special: when they are missing on their own, they go
 * through system settings screens opened with startActivityForResult. The host must forward
 * onRequestPermissionsResult and onActivityResult to this object, and those methods recheck the
 * state through getDeniedPermissions before calling onGranted or onDenied. When both special
 * permissions are missing, the overlay screen comes first and the write-settings screen follows.
 * buildRationaleDialog offers a route to the app-details settings page after a denial.
 */
package com.android.dazhihui.util;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量权限请求通用工具类，支持批量权限。
 */
public final class PermissionRequester implements com.android.dazhihui.ui.screen.BaseActivity.PermissionHandler {
    /**
     * These four codes are distinct so each result callback can tell which screen it came from;
     * onGranted echoes the code of the path that finished.
     */
    public int settingsRequestCode = 0xC9;
    public int permissionRequestCode = 0xCA;
    public int writeSettingsRequestCode = 0xCB;
    public int overlayRequestCode = 0xCC;
    /**
     * Set when an overlay or write-settings screen returns result code 0, and cleared at the start
     * of every onActivityResult call.
     */
    public boolean pendingResult = false;
    public Handler handler = new Handler();
    /**
     * Repeats the final check for whichever settings screen is awaited. The write-settings branch
     * is tested first because, after an overlay-then-write-settings chain, both waiting flags are
     * true.
     */
    public Runnable recheckRunnable = new Runnable() {

        @Override
        public void run() {
            if (waitingWriteSettings) {
                List<String> deniedList = getDeniedPermissions();
                // getDeniedPermissions returns null when nothing is missing or the device is below
                // API 23, so null counts as a grant.
                if (deniedList == null || deniedList.size() == 0) {
                    callback.onGranted(true, writeSettingsRequestCode);
                } else {
                    callback.onDenied(deniedList);
                }
            } else if (waitingOverlay) {
                List<String> deniedList = getDeniedPermissions();
                if (deniedList == null || deniedList.size() == 0) {
                    callback.onGranted(true, overlayRequestCode);
                } else if (!continueToWriteSettings(deniedList)) {
                    callback.onDenied(deniedList);
                }
            }
        }
    };
    PermissionCallback callback;
    Activity activity;
    Fragment fragment;
    private String[] permissions;
    /**
     * needWriteSettings and needOverlay are private and only ever set to true, in
     * collectMissingPermissions, so once set they stay true for the life of this instance.
     */
    private boolean needWriteSettings;
    private boolean needOverlay;
    /**
     * Holds the last dialog built by buildRationaleDialog, so the host can reach or dismiss it.
     */
    public DialogFragment dialog;

    /**
     * The permissions array is kept by reference, so later changes to the array affect every
     * check.
     */
    public PermissionRequester(Activity activity, String[] permissions,
                               PermissionCallback cb) {
        this.activity = activity;
        this.permissions = permissions;
        this.callback = cb;
    }

    // 兼容v4.app.Fragment
    private android.support.v4.app.Fragment supportFragment;

    /**
     * The fragment must already be attached, because activity is taken from getActivity() here and
     * is dereferenced by every request path.
     */
    public PermissionRequester(android.support.v4.app.Fragment fragment,
                               String[] permissions, PermissionCallback cb) {
        this.supportFragment = fragment;
        this.activity = fragment.getActivity();
        this.permissions = permissions;
        this.callback = cb;
    }

    /**
     * 判断权限集合。
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        // Android 6.0 以下默认拥有权限
        boolean granted = true;
        // Below API 23, permissions are granted at install time, so the method returns true
        // without checking anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> deniedPermissionList = new ArrayList<String>();
            // 检查全部权限
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                // The two special permissions are not granted through the runtime dialog, so they
                // are checked through Settings instead of checkSelfPermission.
                if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
                    if (!Settings.canDrawOverlays(context)) {
                        deniedPermissionList.add(permission);
                    }
                } else if (Manifest.permission.WRITE_SETTINGS
                        .equals(permission)) {
                    if (!Settings.System.canWrite(context)) {
                        deniedPermissionList.add(permission);
                    }
                } else if (permission != null
                        && android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    // null entries are skipped, so they never count as denied.
                    deniedPermissionList.add(permission);
                }
            }
            granted = deniedPermissionList.size() == 0;
        }
        return granted;
    }

    /**
     * 请求权限。
     */
    public void requestPermissions() {
        // Clears the waiting flags so recheckRunnable does not act on a previous request's
        // settings screen.
        waitingWriteSettings = false;
        waitingOverlay = false;
        boolean hasPermissions = true;
        // Android 6.0 以下默认拥有权限
        if (activity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                this.permissions == null ||
                this.permissions.length <= 0) {
            // Targets or devices below API 23, a null permissions array and an empty one all
            // succeed at once with permissionRequestCode, without showing any UI.
            this.callback.onGranted(true, this.permissionRequestCode);
            return;
        }
        List<String> missingPermissions = collectMissingPermissions();
        int len = missingPermissions.size();
        if (len > 0) {
            String[] array = new String[missingPermissions.size()];
            missingPermissions.toArray(array);
            // Only when both special permissions are missing and nothing else is. The overlay
            // screen opens first, and the write-settings screen follows from
            // continueToWriteSettings when the overlay result comes back.
            if (missingPermissions.size() == 2
                    && missingPermissions
                    .contains(Manifest.permission.SYSTEM_ALERT_WINDOW)
                    && missingPermissions
                    .contains(Manifest.permission.WRITE_SETTINGS)) {
                requestOverlayPermission();
                hasPermissions = false;
            } else if (this.needOverlay
                    && missingPermissions.size() == 1
                    && Manifest.permission.SYSTEM_ALERT_WINDOW
                    .equals(missingPermissions.get(0))) {
                requestOverlayPermission();
                hasPermissions = false;
            } else if (this.needWriteSettings
                    && missingPermissions.size() == 1
                    && Manifest.permission.WRITE_SETTINGS
                    .equals(missingPermissions.get(0))) {
                requestWriteSettings();
                hasPermissions = false;
            }
            // If no special case matched, the whole missing array goes to the runtime dialog,
            // special permissions included. For example, with CAMERA and SYSTEM_ALERT_WINDOW both
            // missing, both are requested; if CAMERA is then granted, the recheck leaves only
            // SYSTEM_ALERT_WINDOW and the overlay screen opens.
            if (hasPermissions) {
                // The request goes through the fragment if one is set, so the result reaches that
                // fragment's onRequestPermissionsResult rather than the activity's.
                if (fragment != null) {
                    fragment.requestPermissions(array,
                            permissionRequestCode);
                } else if (supportFragment != null) {
                    supportFragment.requestPermissions(array,
                            permissionRequestCode);
                } else {
                    android.support.v4.app.ActivityCompat.requestPermissions(activity, array,
                            permissionRequestCode);
                }
            }
        } else {
            // Every requested permission is already held, so success is reported synchronously.
            this.callback.onGranted(true, this.permissionRequestCode);
        }
    }

    /**
     * 手机中没有授予的权限
     */
    private List<String> collectMissingPermissions() {
        // Uses activity as the Context for every check, and records in needOverlay and
        // needWriteSettings which special permissions are missing.
        List<String> permissionList = new ArrayList<String>();
        if (this.permissions != null) {
            for (int i = 0; i < this.permissions.length; i++) {
                String permission = this.permissions[i];
                if (Manifest.permission.SYSTEM_ALERT_WINDOW
                        .equals(permission)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(activity)) {
                            permissionList.add(permission);
                            this.needOverlay = true;
                        }
                    }
                } else if (Manifest.permission.WRITE_SETTINGS
                        .equals(permission)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.System.canWrite(activity)) {
                            permissionList.add(permission);
                            this.needWriteSettings = true;
                        }
                    }
                } else if (permission != null
                        && android.support.v4.content.ContextCompat
                        .checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED) {//授权失败
                    // A permission the app does not declare also reads as denied here and is
                    // requested again.
                    permissionList.add(permission);
                }
            }
        }
        return permissionList;
    }

    /**
     * 构建提示对话框。
     *
     * @param deniedPermissions 拒绝的权限
     * @param allowCancel       允许取消
     * @return 提示对话框
     */
    public BaseDialog buildRationaleDialog(List<String> deniedPermissions,
                                           final boolean allowCancel) {
        // Maps each denied permission to a numeric code and then to a display name. Codes that
        // share a name collapse to one entry, and a permission not listed keeps -1 and maps to an
        // empty name.
        int size = deniedPermissions.size();
        List<String> permissionsList = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            String permission = deniedPermissions.get(i);
            int permissionNameCode = -1;
            if (permission != null) {
                switch (permission) {
                    case Manifest.permission_group.LOCATION:
                        permissionNameCode = 0;
                        break;
                    case Manifest.permission.ACCESS_FINE_LOCATION:
                        permissionNameCode = 1;
                        break;
                    case Manifest.permission.ACCESS_COARSE_LOCATION:
                        permissionNameCode = 2;
                        break;
                    case Manifest.permission_group.STORAGE:
                        permissionNameCode = 3;
                        break;
                    case Manifest.permission.READ_EXTERNAL_STORAGE:
                        permissionNameCode = 4;
                        break;
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        permissionNameCode = 5;
                        break;
                    case Manifest.permission_group.PHONE:
                        permissionNameCode = 6;
                        break;
                    case Manifest.permission.CALL_PHONE:
                        permissionNameCode = 7;
                        break;
                    case Manifest.permission.READ_PHONE_STATE:
                        permissionNameCode = 8;
                        break;
                    case Manifest.permission_group.CAMERA:
                        permissionNameCode = 9;
                        break;
                    case Manifest.permission.CAMERA:
                        permissionNameCode = 10;
                        break;
                    case Manifest.permission_group.SMS:
                        permissionNameCode = 11;
                        break;
                    case Manifest.permission.READ_SMS:
                        permissionNameCode = 12;
                        break;
                    case Manifest.permission.SEND_SMS:
                        permissionNameCode = 13;
                        break;
                    case Manifest.permission.RECEIVE_SMS:
                        permissionNameCode = 14;
                        break;
                    case Manifest.permission_group.CONTACTS:
                        permissionNameCode = 15;
                        break;
                    case Manifest.permission.READ_CONTACTS:
                        permissionNameCode = 16;
                        break;
                    case Manifest.permission.WRITE_CONTACTS:
                        permissionNameCode = 17;
                        break;
                    case Manifest.permission_group.MICROPHONE:
                        permissionNameCode = 18;
                        break;
                    case Manifest.permission.RECORD_AUDIO:
                        permissionNameCode = 19;
                        break;
                    case Manifest.permission.WRITE_SETTINGS:
                        permissionNameCode = 20;
                        break;
                    case Manifest.permission.SYSTEM_ALERT_WINDOW:
                        permissionNameCode = 21;
                        break;
                }
            }
            String name = "";
            switch (permissionNameCode) {
                case 0:
                case 1:
                case 2:
                    name = "位置";
                    break;
                case 3:
                case 4:
                case 5:
                    name = "存储空间";
                    break;
                case 6:
                    name = "电话";
                    break;
                case 7:
                    name = "拨打电话";
                    break;
                case 8:
                    name = "获取手机信息";
                    break;
                case 9:
                case 10:
                    name = "相机";
                    break;
                case 11:
                case 12:
                case 13:
                case 14:
                    name = "短信";
                    break;
                case 15:
                case 16:
                case 17:
                    name = "通讯录";
                    break;
                case 18:
                case 19:
                    name = "麦克风";
                    break;
                case 20:
                    name = "系统设置";
                    break;
                case 21:
                    name = "系统弹框";
                    break;
            }
            // Removes duplicate names. ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION, for
            // example, produce 位置 only once.
            if (!permissionsList.contains(name)) {
                permissionsList.add(name);
            }
        }
        String tip = "";
        StringBuilder sb = new StringBuilder();
        int len = permissionsList.size();
        // Joins the names with commas, with 和 before the last one: [A,B,C] becomes "A,B和C", [A,B]
        // becomes "A和B", and [A] becomes "A".
        for (int i = 0; i < len; i++) {
            sb.append(permissionsList.get(i));
            if (i < len - 2) {
                sb.append(",");
            } else if (i == len - 2) {
                sb.append("和");
            }
        }
        tip = sb.toString();
        // 构建全文
        final BaseDialog permissionDialog = new BaseDialog();
        permissionDialog.setTitle("缺少必要的权限");
        // The app name from resources comes first, followed by the formatted message containing
        // the joined names.
        permissionDialog.content = activity.getResources().getString(R.string.app_name) + String.format("app缺少必要的权限,无法正常运行,请在设置-应用-权限-中，允许使用%s权限", tip);
        // Opens this app's details page in system settings with settingsRequestCode. Its result
        // goes to the settingsRequestCode branch of onActivityResult, which runs the full check
        // again.
        permissionDialog.setConfirmButton("去设置", new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                permissionDialog.dismiss();
                Intent intent = new Intent();
                intent
                        .setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package",
                        activity.getPackageName(), null));
                if (fragment != null) {
                    fragment.startActivityForResult(intent,
                            settingsRequestCode);
                } else if (supportFragment != null) {
                    supportFragment.startActivityForResult(intent,
                            settingsRequestCode);
                } else {
                    activity.startActivityForResult(intent,
                            settingsRequestCode);
                }
            }
        });
        // With allowCancel false, the button reads 退出 and finishes the activity, so the screen
        // cannot go on without the permissions.
        permissionDialog.setCancelButton(allowCancel ? "取消" : "退出",
                new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        permissionDialog.dismiss();
                        if (!allowCancel) {
                            activity.finish();
                        }
                    }
                });
        dialog = permissionDialog;
        permissionDialog.showIfAttached(activity);
        // Applied after showing, so back presses and outside taps do not dismiss the dialog and
        // only the two buttons close it.
        permissionDialog.setCancelable(false);
        return permissionDialog;
    }

    /**
     * Returns null rather than an empty list when nothing is missing or the device is below API
     * 23, so callers must check both.
     */
    final List<String> getDeniedPermissions() {
        List<String> missingPermissions = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            missingPermissions = collectMissingPermissions();
            if (missingPermissions.size() > 0) {
            } else {
                missingPermissions = null;
            }
        }
        return missingPermissions;
    }

    /**
     * 在 Activity 的 onRequestPermissionsResult() 中调用
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Empty arrays mean the request was interrupted. No callback is made and the caller keeps
        // waiting.
        if (permissions.length == 0 && grantResults.length == 0) { //被取消
            return;
        }
        if (this.callback == null) {
            return;
        }
        // Uses the same routing as requestPermissions, so special permissions left over after the
        // runtime dialog are sent on to their settings screens instead of being reported as
        // denied.
        if (requestCode == this.permissionRequestCode) {
            List<String> deniedList = getDeniedPermissions();
            if (deniedList == null || deniedList.size() == 0) {
                this.callback.onGranted(true, requestCode);
            } else {
                if (deniedList.size() == 2
                        && deniedList
                        .contains(Manifest.permission.SYSTEM_ALERT_WINDOW)
                        && deniedList
                        .contains(Manifest.permission.WRITE_SETTINGS)) {
                    requestOverlayPermission();
                } else if (this.needOverlay
                        && deniedList.size() == 1
                        && Manifest.permission.SYSTEM_ALERT_WINDOW
                        .equals(deniedList.get(0))) {
                    requestOverlayPermission();
                } else if (this.needWriteSettings
                        && deniedList.size() == 1
                        && Manifest.permission.WRITE_SETTINGS
                        .equals(deniedList.get(0))) {
                    requestWriteSettings();
                } else {
                    this.callback.onDenied(deniedList);
                }
            }
        } else if (requestCode == this.writeSettingsRequestCode) {
            List<String> deniedList = getDeniedPermissions();
            if (deniedList == null || deniedList.size() == 0) {
                this.callback.onGranted(true, requestCode);
            } else {
                this.callback.onDenied(deniedList);
            }
        } else if (requestCode == this.overlayRequestCode) {
            List<String> deniedList = getDeniedPermissions();
            if (deniedList == null || deniedList.size() == 0) {
                this.callback.onGranted(true, requestCode);
            } else {
                this.callback.onDenied(deniedList);
            }
        }
    }

    /**
     * 在Activity或fragment 的 onActivityResult() 中调用
     */
    public void onActivityResult(int requestCode, int resultCode) {
        // Returns before touching pendingResult when there is no callback.
        if (this.callback == null) {
            return;
        }
        // Reset on every result, so pendingResult only reflects the most recent settings screen.
        this.pendingResult = false;
        // The app-details page can change any permission, so everything is checked again and
        // routed the same way as after the runtime dialog.
        if (requestCode == this.settingsRequestCode) {
            List<String> deniedList = getDeniedPermissions();
            if (deniedList == null || deniedList.size() == 0) {
                this.callback.onGranted(true, requestCode);
            } else {
                if (deniedList.size() == 2
                        && deniedList
                        .contains(Manifest.permission.SYSTEM_ALERT_WINDOW)
                        && deniedList
                        .contains(Manifest.permission.WRITE_SETTINGS)) {
                    requestOverlayPermission();
                } else if (this.needOverlay
                        && deniedList.size() == 1
                        && Manifest.permission.SYSTEM_ALERT_WINDOW
                        .equals(deniedList.get(0))) {
                    requestOverlayPermission();
                } else if (this.needWriteSettings
                        && deniedList.size() == 1
                        && Manifest.permission.WRITE_SETTINGS
                        .equals(deniedList.get(0))) {
                    requestWriteSettings();
                } else {
                    this.callback.onDenied(deniedList);
                }
            }
        } else if (requestCode == this.writeSettingsRequestCode) {
            // A 0 result (RESULT_CANCELED) reports nothing and only sets pendingResult. The
            // outcome is reported later, through recheckRunnable or another call.
            if (resultCode == 0) {
                // 返回码为取消时，标记留待稍后再次检查
                this.pendingResult = true;
            } else {
                List<String> deniedList = getDeniedPermissions();
                if (deniedList == null || deniedList.size() == 0) {
                    this.callback.onGranted(true, requestCode);
                } else {
                    this.callback.onDenied(deniedList);
                }
            }
        } else if (requestCode == this.overlayRequestCode) {
            if (resultCode == 0) {
                // 返回码为取消时，标记留待稍后再次检查
                this.pendingResult = true;
            } else {
                List<String> deniedList = getDeniedPermissions();
                if (deniedList == null || deniedList.size() == 0) {
                    this.callback.onGranted(true, requestCode);
                } else if (!continueToWriteSettings(deniedList)) {
                    this.callback.onDenied(deniedList);
                }
            }
        }
    }

    /**
     * Set when the matching settings screen is requested and cleared only by requestPermissions;
     * recheckRunnable uses these flags to choose its branch.
     */
    boolean waitingWriteSettings = false;
    boolean waitingOverlay = false;

    /**
     * The waiting flag is set even when writing is already allowed. In that case no screen opens
     * and this method reports nothing.
     */
    private void requestWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            waitingWriteSettings = true;
            if (!Settings.System.canWrite(activity)) {
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + activity.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The same fragment, support-fragment, activity order as elsewhere, so the result
                // comes back to whichever of them forwards onActivityResult.
                if (fragment != null) {
                    fragment.startActivityForResult(intent,
                            writeSettingsRequestCode);
                } else if (supportFragment != null) {
                    supportFragment.startActivityForResult(intent,
                            writeSettingsRequestCode);
                } else {
                    activity.startActivityForResult(intent,
                            writeSettingsRequestCode);
                }
            }
        }
    }

    /**
     * Returns true when it has taken over the flow by opening the write-settings screen, which
     * tells the caller not to report a denial.
     */
    private boolean continueToWriteSettings(List<String> deniedList) {
        if (this.needWriteSettings && deniedList.size() == 1
                && Manifest.permission.WRITE_SETTINGS.equals(deniedList.get(0))) {
            requestWriteSettings();
            return true;
        }
        return false;
    }

    /**
     * Sets waitingOverlay before checking, so a screen that is skipped because the overlay is
     * already allowed still leaves recheckRunnable on the overlay branch.
     */
    private void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            waitingOverlay = true;
            if (!Settings.canDrawOverlays(activity)) {
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (fragment != null) {
                    fragment.startActivityForResult(intent,
                            overlayRequestCode);
                } else if (supportFragment != null) {
                    supportFragment.startActivityForResult(intent,
                            overlayRequestCode);
                } else {
                    activity.startActivityForResult(intent,
                            overlayRequestCode);
                }
            }
        }
    }

    /**
     * 权限申请状态回调。
     */
    public interface PermissionCallback {

        /**
         * requestSucc is true in every call made here; requestCode tells whether the grant came
         * from the runtime dialog, app settings, write settings or the overlay screen.
         */
        void onGranted(boolean requestSucc, int requestCode);

        /**
         * Every call made here passes a non-null, non-empty list of the permissions still missing.
         */
        void onDenied(List<String> deniedPermissionList);
    }

}
