/*
 * Requests runtime permissions chosen by a bitmask on API 23 and above. A static map gives bit 1
 * to WRITE_EXTERNAL_STORAGE and bit 2 to READ_PHONE_STATE. A mask selects each entry whose key
 * shares a bit with it, and 0 selects all. Granted permissions, and denied ones for which the
 * system says to show a rationale, are removed before requestPermissions is called. The single
 * instance is built in the static block.
 */
package com.bravimex.smartassist.features.upgrade.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 校验并申请权限
 */
public class PermissionChecker {

    private static final String TAG = PermissionChecker.class.getSimpleName();
    /**
     * Keys are single bits so masks can combine them; 3 selects both permissions.
     */
    private static final Map<Integer, String> permissionNames = new HashMap<>();

    private static PermissionChecker instance;

    static {
        permissionNames.put(1, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionNames.put(2, Manifest.permission.READ_PHONE_STATE);
        instance = new PermissionChecker();
    }


    public static PermissionChecker getInstance() {
        return instance;
    }

    private PermissionChecker() {

    }

    /**
     * 校验权限
     * @param permissionType 权限位掩码，0 表示全部
     * @return true： 在本方法中， 申请了未授权的权限， false， 不需要授权
     */
    public boolean checkAndRequestPermissions(Activity activity, int permissionType) {
        LogUtils.logInfo(TAG, "[checkPermission] request code == " + permissionType);

        boolean hasPermissionRequested = false;

        // Below API 23 nothing is requested and the method returns false.
        if (Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> permissionList = null;

            switch (permissionType) {
                case 0: // all permissions of this type
                    permissionList = new ArrayList<>(permissionNames.values());
                    break;
                default: // some permissions of this type
                    for(Map.Entry<Integer, String> entry : permissionNames.entrySet()) {
                        // Example: mask 2 skips key 1 (1 & 2 = 0) and takes key 2 (2 & 2 = 2),
                        // giving READ_PHONE_STATE; mask 4 matches nothing, so the list stays null
                        // and false is returned.
                        if ((entry.getKey() & permissionType) > 0) {
                            if (permissionList == null) {
                                permissionList = new ArrayList<>();
                            }
                            permissionList.add(entry.getValue());
                        }
                    }
            }



            if (permissionList != null && permissionList.size() >= 1) {
                LogUtils.logInfo(TAG, "[checkPermission] perm list  == " + permissionList.toString());

                // 过滤已同意的权限
                permissionList = getDeniedPermissions(activity, permissionList);
                if (permissionList == null || permissionList.size() < 1) {
                    return false;
                }

                LogUtils.logInfo(TAG, "[checkPermission] need perm list  == " + permissionList.toString());

                hasPermissionRequested = true;
                // The mask is passed as the request code, so the result callback receives it back.
                activity.requestPermissions(permissionList.toArray(new String[permissionList.size()]), permissionType);
            }
        }

        return hasPermissionRequested;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private ArrayList<String> getDeniedPermissions(Activity activity, ArrayList<String> permissions) {
        ArrayList<String> out = null;
        for (String perm: permissions) {
            if (activity.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                if (!activity.shouldShowRequestPermissionRationale(perm)) {
                    if (out == null) {
                        out = new ArrayList<>();
                    }
                    out.add(perm);
                }
            }
        }
        return out;
    }

}
