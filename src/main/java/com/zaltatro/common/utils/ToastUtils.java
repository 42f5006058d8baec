package com.zaltatro.common.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short messages at the bottom of the screen; callable from any thread.
 */
public final class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    /** Shows the text, on the main thread; nothing for empty text or without a context. */
    public static void show(Context context, String text, final int duration) {
        final Context app = context != null ? context.getApplicationContext() : SystemUtils.getApplicationContext();
        if (app == null || text == null || text.length() == 0) {
            return;
        }
        final String message = text;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(app, message, duration);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    showNow(app, message, duration);
                }
            });
        }
    }

    /** The toast shown last, kept so that {@link #cancel()} can take it off the screen. */
    private static Toast current;

    private static void showNow(Context app, String message, int duration) {
        Toast toast = Toast.makeText(app, message, duration);
        current = toast;
        toast.show();
    }

    /** Takes the toast shown last off the screen, if it is still there. */
    public static void cancel() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = current;
                current = null;
                if (toast != null) {
                    toast.cancel();
                }
            }
        });
    }

    public static void show(Context context, String text) { show(context, text, Toast.LENGTH_SHORT); }

    /** A toast for developers: shown only in a debug build. */
    public static void showDebug(Context context, String text) {
        if (DebugLog.isDebug) {
            show(context, text);
        }
    }
    public static void showLongToast(Context context, String text) { show(context, text, Toast.LENGTH_LONG); }
    public static void show(String text) { show(null, text, Toast.LENGTH_SHORT); }
    public static void showToast(Context context, String text) { show(context, text); }
    public static void showToast(String text) { show(null, text); }
    /** The text of a string resource. */
    public static void showToast(Context context, int resId) {
        Context c = context != null ? context : SystemUtils.getApplicationContext();
        if (c != null) {
            show(c, c.getString(resId));
        }
    }
    public static void show(Context context, int resId) { showToast(context, resId); }
    public static void showText(Context context, String text) { show(context, text); }
    public static void showText(String text) { show(null, text); }
    public static void showMessage(Context context, String text) { show(context, text); }
    public static void showMessage(String text) { show(null, text); }
    public static void showShortToast(Context context, String text) { show(context, text); }
    public static void showShort(Context context, String text) { show(context, text); }
    public static void showTextToast(Context context, String text) { show(context, text); }
    public static void showToastMessage(Context context, String text) { show(context, text); }
    public static void showTip(Context context, String text) { show(context, text); }
    public static void b(Context context, String text) { show(context, text); }

    /** A failure stays longer on screen than a success. */
    public static void showToast(Context context, boolean success, String text) {
        show(context, text, success ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
    }

    public static void showMessage(Context context, boolean success, String text) { showToast(context, success, text); }
    public static void show(Context context, boolean success, String text) { showToast(context, success, text); }
    public static void showMessage(Context context, int resId) { show(context, resId); }
    public static void showToast(Context context, boolean success, int resId) {
        Context c = context != null ? context : SystemUtils.getApplicationContext();
        if (c != null) {
            showToast(c, success, c.getString(resId));
        }
    }
    public static void showError(Context context, String text) { showToast(context, false, text); }
    public static void showWarning(Context context, String text) { showToast(context, false, text); }
    public static void showFailure(Context context, String text) { showToast(context, false, text); }
    public static void showFail(Context context, String text) { showToast(context, false, text); }
    public static void showFailToast(Context context, String text) { showToast(context, false, text); }
    public static void showFailToast(Context context, int resId) { showToast(context, false, resId); }

    /** Android 9 and later drop a toast object that is shown a second time, so it is made anew. */
    public static boolean canReuseToast() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.P;
    }

    // ---- text of a string resource

    public static void showToastRes(Context context, int resId) { showToast(context, resId); }
    public static void showResToast(Context context, int resId) { showToast(context, resId); }
    public static void showRes(Context context, int resId) { showToast(context, resId); }
    public static void showResource(Context context, int resId) { showToast(context, resId); }
    public static void showById(Context context, int resId) { showToast(context, resId); }
    public static void showSuccessToast(Context context, int resId) { showToast(context, resId); }

    // ---- more names for the same toasts

    public static void showLong(Context context, String text) { show(context, text, Toast.LENGTH_LONG); }
    public static void showLong(Context context, int resId) { if (context != null) showLong(context, context.getString(resId)); }
    public static void showTipToast(Context context, String text) { show(context, text); }
    public static void showSuccess(Context context, String text) { show(context, text); }
    public static void showSuccessToast(Context context, String text) { show(context, text); }
    public static void showGlobal(Context context, String text) { show(context, text); }
    public static void showAppToast(Context context, String text) { show(context, text); }
    public static void showErrorToast(Context context, String text) { showToast(context, false, text); }
    public static void showFailText(Context context, String text) { showToast(context, false, text); }
    public static void showSuccessToast(Context context, boolean success, String text) { showToast(context, success, text); }
    public static void showWithState(Context context, boolean success, String text) { showToast(context, success, text); }
    public static void showWithIcon(Context context, boolean success, String text) { showToast(context, success, text); }
    public static void showStateToast(Context context, boolean success, String text) { showToast(context, success, text); }
    public static void showResult(Context context, boolean success, String text) { showToast(context, success, text); }

    /** The text in the middle of the screen. */
    public static void showCenterToast(Context context, final String text) {
        final Context app = context != null ? context.getApplicationContext() : SystemUtils.getApplicationContext();
        if (app == null || text == null || text.length() == 0) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(app, text, Toast.LENGTH_SHORT);
                toast.setGravity(android.view.Gravity.CENTER, 0, 0);
                current = toast;
                toast.show();
            }
        });
    }

    /** The same as {@link #showToastWithIcon(Context, int, String, int)}, under the name some callers use. */
    public static void showIconToast(Context context, int iconRes, String text, int duration) {
        showToastWithIcon(context, iconRes, text, duration);
    }

    /** The text with an icon (a drawable resource) before it; duration as Toast's. */
    public static void showToastWithIcon(Context context, final int iconRes, final String text, final int duration) {
        final Context app = context != null ? context.getApplicationContext() : SystemUtils.getApplicationContext();
        if (app == null || text == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                android.widget.LinearLayout row = new android.widget.LinearLayout(app);
                row.setGravity(android.view.Gravity.CENTER_VERTICAL);
                int pad = DisplayUtils.dip2px(app, 12);
                row.setPadding(pad, pad / 2, pad, pad / 2);
                row.setBackgroundColor(0xCC000000);
                android.widget.ImageView icon = new android.widget.ImageView(app);
                icon.setImageResource(iconRes);
                row.addView(icon);
                android.widget.TextView label = new android.widget.TextView(app);
                label.setText(text);
                label.setTextColor(0xFFFFFFFF);
                label.setPadding(pad / 2, 0, 0, 0);
                row.addView(label);
                Toast toast = new Toast(app);
                toast.setView(row);
                toast.setDuration(duration);
                current = toast;
                toast.show();
            }
        });
    }
}
