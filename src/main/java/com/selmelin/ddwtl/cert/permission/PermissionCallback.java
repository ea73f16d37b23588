package com.selmelin.ddwtl.cert.permission;

/**
 *  权限申请回调
 */
public interface PermissionCallback {

    /** 权限申请成功 */
    void requestPermissionsSuccess();

    /** 权限申请失败 */
    void requestPermissionsFail();

    /** 权限申请请求码 */
    int getPermissionsRequestCode();

    /** 申请的权限列表 */
    String[] getPermissions();

}
