/*
 * Checks, in a fixed order, whether the device can record a run with location. The checks are a
 * GPS module, the foreground location permission, background location permission unless
 * MapMarkerHelper says to skip it, and the GPS switch. The first missing item starts a permission
 * request or opens location settings through showPermissionDialog. Only when every check passes
 * does checkRunLocation call the callback's onReady, and it does so synchronously. The grant
 * handlers only log, so nothing calls onReady after a later grant; the caller has to run the check
 * again.
 */
package com.zaltatro.android.netmusic.radio.util;

import android.app.Activity;
import android.os.Build;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.netmusic.radio.runner.GpsHelper;
import com.zaltatro.android.netmusic.radio.runner.MapMarkerHelper;
import com.zaltatro.android.permission.setting.PrivacyDetailOpener;
import com.zaltatro.common.location.LocationUtils;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.Permission;
import com.zaltatro.common.utils.DebugLog;

import java.util.List;

public class RunModePermissionHelper {

    public interface RunModeCallback {
        void onReady();
    }

    /**
     * type selects the action: 0 requests location permission with a rationale built from title
     * and desc, 1 opens the system location settings, and 2 requests background location. Any
     * other value returns without doing anything. For types 0 and 2, a denial opens the privacy
     * detail page for the same activity.
     */
    private static void showPermissionDialog(Activity activity, int type, String title, String desc, String leftButtonText, String rightButtonText) {
        switch (type) {
            case 0:
                LocationUtils.requestLocationPermissionRationale(activity, KGCommonRational.newInstance(activity, title, desc), new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        onGranted(data);
                    }

                    public void onGranted(List<String> permissions) {
                        if (DebugLog.isDebugMode()) {
                            DebugLog.logTrace("rundev", "TYPE_PERMISSION ongranted");
                        }
                    }
                }, new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        onDenied(data);
                    }

                    public void onDenied(List<String> permissions) {
                        if (DebugLog.isDebugMode()) {
                            DebugLog.logTrace("rundev", "TYPE_PERMISSION ondenide");
                        }
                        PrivacyDetailOpener.open(activity);
                    }
                }, "RunModeUtil");
                return;
            case 1:
                LocationUtils.openLocationSettings(activity);
                return;
            case 2:
                LocationUtils.requestBackgroundLocationPermission(activity, KGCommonRational.newInstance(activity, title, desc), new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        onGranted(data);
                    }

                    public void onGranted(List<String> permissions) {
                        if (DebugLog.isDebugMode()) {
                            DebugLog.logTrace("rundev", "TYPE_BACKGROUND_PERMISSION ongranted");
                        }
                    }
                }, new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        onDenied(data);
                    }

                    public void onDenied(List<String> permissions) {
                        if (DebugLog.isDebugMode()) {
                            DebugLog.logTrace("rundev", "TYPE_BACKGROUND_PERMISSION ondenide");
                        }
                        PrivacyDetailOpener.open(activity);
                    }
                }, "RunModeUtil");
                return;
            default:
                return;
        }
    }

    /**
     * A null activity returns at once, without any prompt and without calling the callback.
     */
    public static void checkRunLocation(Activity activity, RunModeCallback callback) {
        if (activity == null) {
            return;
        }
        if (GpsHelper.hasGpsModule(activity.getApplicationContext())) {
            if (DebugLog.logEnabled) {
                DebugLog.logDebug("rundev", "KGLocationUtil.hasAlwaysDeniedPermission(activity)" + LocationUtils.hasAlwaysDeniedLocationPermission(activity) + "   KGLocationUtil.hasAlwaysDeniedBackgroundPermission(activity):" + LocationUtils.hasAlwaysDeniedBackgroundPermission(activity));
            }
            // The permission check uses the application context, while the other checks use the
            // activity or its application context.
            if (!KGPermission.hasPermissions(KGApplication.getContext(), Permission.Group.LOCATION)) {
                if (DebugLog.logEnabled) {
                    DebugLog.logDebug("gpsdev run gps", "用户未打开定位权限");
                }
                // API level 29 is Android 10, where background location became a separate
                // permission. From that level on, the rationale text is the longer one shown for
                // the background request. Both branches still request with type 0.
                if (Build.VERSION.SDK_INT < 29) {
                    showPermissionDialog(activity, 0, "允许使用您的位置权限？", "用于准确记录您的运动轨迹。\n可在手机设置->应用管理->权限中取消授予星河播放器该权限。", "取消", "马上开启");
                } else {
                    showPermissionDialog(activity, 0, "允许使用您的位置权限？", "用于记录您的运动轨迹。为了在熄屏或后台运行时也可以记录，请将位置权限设为“始终允许”。\n可在手机设置->应用管理->权限中取消授予星河播放器该权限。", "不允许", "去设置");
                }
            } else if (!MapMarkerHelper.shouldSkipBackgroundLocation() && !LocationUtils.hasBackgroundLocationPermission(activity)) {
                showPermissionDialog(activity, 2, "允许使用您的位置权限？", "用于记录您的运动轨迹。为了在熄屏或后台运行时也可以记录，请将位置权限设为“始终允许”。\n可在手机设置->应用管理->权限中取消授予星河播放器该权限。", "不允许", "去设置");
            } else if (!GpsHelper.isGpsEnabled(activity.getApplicationContext())) {
                showPermissionDialog(activity, 1, "GPS提示", "跑步模式需您打开GPS，位置轨迹更清晰", "取消", "马上开启");
            } else if (callback != null) {
                callback.onReady();
            }
        } else {
            showPermissionDialog(activity, -1, "GPS提示", "非常抱歉，手机GPS模块异常，暂时不支持跑步模式!", "我知道了", "");
        }
    }
}
