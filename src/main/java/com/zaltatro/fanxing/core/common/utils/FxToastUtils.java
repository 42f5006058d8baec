package com.zaltatro.fanxing.core.common.utils;

import android.content.Context;

import com.zaltatro.common.utils.ToastUtils;

/**
 * The live module's toasts: text or a string resource, with a duration as Toast takes it
 * (0 short, 1 long). They show through the app's own toast helper.
 */
public class FxToastUtils {

    public static void show(Context context, String text, int duration) {
        ToastUtils.show(context, text, duration);
    }

    public static void show(Context context, String text) {
        ToastUtils.show(context, text);
    }

    public static void show(Context context, int resId) {
        ToastUtils.showToast(context, resId);
    }

    public static void showToast(Context context, String text, int duration) {
        show(context, text, duration);
    }

    public static void showTextWithDuration(Context context, String text, int duration) {
        show(context, text, duration);
    }
}
