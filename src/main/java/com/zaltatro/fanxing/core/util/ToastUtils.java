/*
 * Shows toasts built by ToastMaker from text, a string resource or a custom view. Every public
 * overload fills in defaults (duration 0, gravity and offsets 0) and funnels into
 * showToastInternal or showViewInternal. Those build the toast on the main thread: directly when
 * already there, otherwise by posting to a SafeHandler on the main Looper. The static currentToast
 * holds the most recently built toast, and each show replaces it.
 */
package com.zaltatro.fanxing.core.util;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.common.utils.toast.ToastMaker;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

public class ToastUtils {
    /**
     * Written only on the main thread, by either the direct or the posted path, and overwritten by
     * every call.
     */
    private static Toast currentToast;

    public static Toast show(Context context, CharSequence text) {
        return showTextWithDuration(context, text, 0);
    }

    /** The text of resId for the duration (0 short, 1 long). */
    public static Toast show(Context context, int resId, int duration) {
        return showResIdWithDurationAndGravity(context, resId, duration);
    }

    public static Toast showResId(Context context, int resId) {
        return showResIdWithDurationAndGravity(context, resId, 0);
    }

    /**
     * The third argument is passed as gravity, with duration 0.
     */
    public static Toast showWithDuration(Context context, CharSequence text, int gravity) {
        return showTextInternal(context, text, 0, gravity, 0, 0);
    }

    public static Toast showResIdWithDuration(Context context, int resId, int gravity) {
        return showResIdInternal(context, resId, 0, gravity, 0, 0);
    }

    /**
     * Duration 1 is the long duration.
     */
    public static Toast showLong(Context context, int resId) {
        return showResIdWithDurationAndGravity(context, resId, 1);
    }

    public static Toast showLongWithGravity(Context context, int resId, int gravity) {
        return showResIdInternal(context, resId, 1, gravity, 0, 0);
    }

    /**
     * The third argument really is the duration; a null context returns null before the resource
     * is looked up.
     */
    public static Toast showResIdWithDurationAndGravity(Context context, int resId, int duration) {
        if (context == null) {
            return null;
        }
        return showTextWithDuration(context, context.getString(resId), duration);
    }

    public static Toast showTextWithDuration(Context context, CharSequence text, int duration) {
        return showTextInternal(context, text, duration, 0, 0, 0);
    }

    /**
     * Unlike showResIdWithDurationAndGravity, this calls context.getString before any null check.
     */
    private static Toast showResIdInternal(Context context, int resId, int duration, int gravity, int xOffset, int yOffset) {
        return showTextInternal(context, context.getString(resId), duration, gravity, xOffset, yOffset);
    }

    private static Toast showTextInternal(Context context, CharSequence text, int duration, int gravity, int xOffset, int yOffset) {
        return showToastInternal(context, text, duration, gravity, xOffset, yOffset, 0);
    }

    // Shows the toast directly on the main thread, otherwise posts it there and returns null
    private static Toast showToastInternal(final Context context, final CharSequence text, final int duration, final int gravity, final int xOffset, final int yOffset, final int backgroundRes) {
        if (context == null) {
            return null;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // Builds the toast on the application context. Gravity and backgroundRes of 0 keep
            // ToastMaker's defaults; showTextInternal always passes 0 for backgroundRes.
            currentToast = ToastMaker.makeText(context.getApplicationContext(), text, duration);
            if (gravity != 0) {
                currentToast.setGravity(gravity, xOffset, yOffset);
            }
            if (backgroundRes != 0) {
                currentToast.getView().setBackgroundResource(backgroundRes);
            }
            // A throw from show() is logged, and the toast is still returned.
            try {
                currentToast.show();
            } catch (Throwable e) {
                DebugLog.log("尝试解决ToastUtils#toast问题:" + e.toString());
            }
            return currentToast;
        }
        // Parameters are final so the Runnable can capture them; the caller gets null because the
        // toast does not exist yet.
        new SafeHandler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.currentToast = ToastMaker.makeText(context.getApplicationContext(), text, duration);
                if (gravity != 0) {
                    ToastUtils.currentToast.setGravity(gravity, xOffset, yOffset);
                }
                if (backgroundRes != 0) {
                    ToastUtils.currentToast.getView().setBackgroundResource(backgroundRes);
                }
                try {
                    ToastUtils.currentToast.show();
                } catch (Throwable throwable) {
                    DebugLog.log("尝试解决ToastUtils#toast问题:" + throwable.toString());
                }
            }
        });
        return null;
    }

    public static Toast showView(Context context, View view, int gravity, int backgroundRes) {
        return showViewInternal(context, view, 0, gravity, 0, 0, backgroundRes);
    }

    public static Toast showViewWithGravity(Context context, View view, int gravity, int xOffset, int yOffset, int backgroundRes) {
        return showViewInternal(context, view, 0, gravity, xOffset, yOffset, backgroundRes);
    }

    /**
     * Null context or view returns null, and no toast is posted.
     */
    private static Toast showViewInternal(final Context context, final View view, final int duration, final int gravity, final int xOffset, final int yOffset, final int backgroundRes) {
        if (context == null || view == null) {
            return null;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // The empty text is replaced by the custom view; here the caller's context is used
            // directly, while the posted path uses the application context.
            currentToast = ToastMaker.makeText(context, "", duration);
            currentToast.setView(view);
            if (gravity != 0) {
                currentToast.setGravity(gravity, xOffset, yOffset);
            }
            if (backgroundRes != 0) {
                // getView now returns the caller's view, so the background is set on that view.
                currentToast.getView().setBackgroundResource(backgroundRes);
            }
            try {
                currentToast.show();
            } catch (Throwable e) {
                DebugLog.log("尝试解决ToastUtils#toast问题:" + e.toString());
            }
            return currentToast;
        }
        // Same steps as the main-thread branch, run later on the main Looper.
        new SafeHandler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.currentToast = ToastMaker.makeText(context.getApplicationContext(), "", duration);
                ToastUtils.currentToast.setView(view);
                if (gravity != 0) {
                    ToastUtils.currentToast.setGravity(gravity, xOffset, yOffset);
                }
                if (backgroundRes != 0) {
                    ToastUtils.currentToast.getView().setBackgroundResource(backgroundRes);
                }
                try {
                    ToastUtils.currentToast.show();
                } catch (Throwable throwable) {
                    DebugLog.log("尝试解决ToastUtils#toast问题:" + throwable.toString());
                }
            }
        });
        return null;
    }
}
