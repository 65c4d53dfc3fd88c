/*
 * Runtime-permission helper built around one shared instance. checkPermissions stores the caller's
 * IPermissionsResult, then either reports success at once or asks the system to show the
 * permission dialog with request code 100. The hosting Activity must forward its permission result
 * to onRequestPermissionsResult, which matches that code, collects denied entries and calls back
 * on the stored listener. gotoAppPermissionSettings opens the app's system settings page with code
 * 1001 so the Activity can recognise the return.
 */
package com.v.service.lib.base.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请工具类
 */
public class PermissionUtils {
    private static final String TAG = "PermissionUtils";
    private static PermissionUtils permissionUtils = null;
    private static final int VS_PERMISSION_REQ_CODE = 100;
    public static final int VS_PERMISSION_SETTING_REQ_CODE = 1001;

    /**
     * Public and static, so one setting governs every caller: when true a denial goes to
     * showPermissionGuide, when false to forbidPermissions.
     */
    public static boolean showSystemSetting = true;

    private PermissionUtils() {
    }

    public static synchronized PermissionUtils getInstance() {
        if (PermissionUtils.permissionUtils == null) {
            PermissionUtils.permissionUtils = new PermissionUtils();
        }
        return PermissionUtils.permissionUtils;
    }

    /**
     * 检查单个权限是否已经被授权。
     *
     * @param permission 权限
     * @return true已经授权，false未授权
     */
    public boolean checkIfHadPermission(Context context, String permission) {
        // Starts as true so that below Android 6.0, where permissions are granted at install time,
        // the check passes; if checkSelfPermission throws, the value also stays true.
        boolean ret = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return ret;
        }
        try {
            ret = (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "checkIfHadPermission permission:" + permission + " ,ret:" + ret);
        return ret;
    }

    /**
     * 检查权限
     *
     * @param activity          所在Activity
     * @param permissions       请求权限列表
     * @param permissionsResult 权限授权结果接口
     */
    public void checkPermissions(final Activity activity, final String[] permissions, IPermissionsResult permissionsResult) {
        // Overwrites the listener from any earlier call, so only the latest caller receives the
        // result of a pending request.
        mPermissionsResult = permissionsResult;
        //兼容Android6.0以下的系统
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (mPermissionsResult != null) {
                mPermissionsResult.passPermissions(permissions);
            }
        } else {
            //获取需要动态申请的权限（未授权）
            List<String> unAuthPermissions = new ArrayList<>();
            // Collects permissions not yet granted; one missing entry is enough to trigger the
            // system request.
            for (int i = 0; i < permissions.length; i++) {
                int permission = ContextCompat.checkSelfPermission(activity, permissions[i]);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    unAuthPermissions.add(permissions[i]);
                }
            }
            //判断是否需要动态申请权限
            if (unAuthPermissions.size() > 0) {
                // The answer arrives later through the Activity, which must pass it to
                // onRequestPermissionsResult below.
                ActivityCompat.requestPermissions(activity, permissions, VS_PERMISSION_REQ_CODE);
            } else {
                if (mPermissionsResult != null) {
                    mPermissionsResult.passPermissions(permissions);
                }
            }
        }
    }

    /**
     * 权限授权结果回调接口
     */
    private IPermissionsResult mPermissionsResult;

    /**
     * 权限授权结果回调接口
     */
    public interface IPermissionsResult {
        /**
         * 通过权限授权。
         *
         * @param permissions permission组
         */
        void passPermissions(String[] permissions);

        /**
         * 拒绝权限授权。
         *
         * @param permissions permission组
         */
        void forbidPermissions(List<String> permissions);

        /**
         * 已经拒绝权限授权，显示权限申请理由。
         *
         * @param permissions permission组
         */
        void showPermissionGuide(List<String> permissions);
    }

    /**
     * 跳入系统权限设置界面
     *
     * @param activity 所在Activity
     */
    public void gotoAppPermissionSettings(Activity activity) {
        try {
            Uri packageUri = Uri.parse("package:" + activity.getPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
            // Code 1001 lets the Activity's onActivityResult tell this return apart; an exception
            // such as no activity handling the intent is printed and swallowed.
            activity.startActivityForResult(intent, VS_PERMISSION_SETTING_REQ_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Other request codes are ignored, so the Activity can forward all of its permission
        // results here.
        if (VS_PERMISSION_REQ_CODE == requestCode) {
            // An empty grantResults, which the platform delivers when the request is interrupted,
            // counts as failure and reaches a denial callback with an empty list.
            boolean result = grantResults.length > 0;
            List<String> permissionsList = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    result = false;
                    // A denied entry without a matching name still fails the result but is not
                    // listed.
                    if (permissions != null && i < permissions.length) {
                        permissionsList.add(permissions[i]);
                    }
                }
            }
            // Example: {GRANTED, DENIED} for {A, B} gives result false and list [B], sent to
            // showPermissionGuide while showSystemSetting is true.
            if (!result) {
                if (showSystemSetting) {
                    if (mPermissionsResult != null) {
                        mPermissionsResult.showPermissionGuide(permissionsList);
                    }
                } else {
                    if (mPermissionsResult != null) {
                        mPermissionsResult.forbidPermissions(permissionsList);
                    }
                }
            } else {
                if (mPermissionsResult != null) {
                    mPermissionsResult.passPermissions(permissions);
                }
            }
        }
    }
}
