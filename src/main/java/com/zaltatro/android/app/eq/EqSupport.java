package com.zaltatro.android.app.eq;

import android.app.Activity;
import android.content.Context;

import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * Whether the sound effects can work now: they run in the app's own player, so a cast (DLNA)
 * device only takes them when it supports effects itself.
 */
public final class EqSupport {

    private EqSupport() {
    }

    public static boolean isSupported(Context context) {
        return !PlaybackServiceUtil.isUsingDLNAPlayer() || PlaybackServiceUtil.isDlnaEffectSupported();
    }

    /** Runs the action when the effects are supported, else tells the user why nothing happens. */
    public static void checkAndRun(Context context, Runnable action) {
        if (isSupported(context)) {
            action.run();
        } else {
            ToastUtils.show(context, "当前播放设备不支持音效");
        }
    }

    /** As checkAndRun, running {@code refused} (when given) after telling why the action can't run. */
    public static void checkAndRun(Context context, Runnable action, Runnable refused) {
        if (isSupported(context)) {
            action.run();
        } else {
            ToastUtils.show(context, "当前播放设备不支持音效");
            if (refused != null) {
                refused.run();
            }
        }
    }

    /** Runs {@code allowed} when the effect may be switched on, else {@code refused} after telling why. */
    public static void checkEffectPermission(Activity activity, Runnable allowed, Runnable refused) {
        if (isSupported(activity)) {
            allowed.run();
        } else {
            ToastUtils.show(activity, "当前播放设备不支持音效");
            if (refused != null) {
                refused.run();
            }
        }
    }
}
