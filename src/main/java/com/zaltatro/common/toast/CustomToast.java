/*
 * Static helpers that build centered toasts from custom layouts, each with an optional icon. Every
 * helper stores the toast it builds in one shared static slot, and cancelToast and dismissToast
 * act on that slot. The showCustom and showIcon variants only build and return the toast, and the
 * caller must call show. Only showIconToastSafely shows the toast, and it builds it on the main
 * thread.
 */
package com.zaltatro.common.toast;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.common.R;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.toast.ToastMaker;

public class CustomToast extends Toast {
    /**
     * The last toast built by any helper; each build overwrites it.
     */
    private static Toast currentToast;

    public static Toast showCustomIconToast(Context context, int imageResID, CharSequence text, int duration) {
        currentToast = ToastMaker.makeText(context, "", duration);
        View view = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.common_custom_icon_toast_layout, null);
        ((TextView) view.findViewById(R.id.comm_progress_description)).setText(text);
        ImageView img = (ImageView) view.findViewById(R.id.comm_progress_loading);
        // A negative id hides the icon; zero or any positive value goes to setImageResource.
        if (imageResID < 0) {
            img.setVisibility(View.GONE);
        } else {
            img.setImageResource(imageResID);
        }
        currentToast.setView(view);
        currentToast.setDuration(duration);
        currentToast.setGravity(Gravity.CENTER, 0, 0);
        return currentToast;
    }

    public static Toast showIconToast(Context context, int imageResID, int textResID, int duration) {
        return showCustomIconToast(context, imageResID, context.getString(textResID), duration);
    }

    public static Toast showCustomToast(Context context, int imageResID, CharSequence text, int backIconResID, int duration) {
        currentToast = ToastMaker.makeText(context, "", duration);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.custom_toast_layout, null);
        TextView tv = (TextView) layout.findViewById(R.id.toast_text);
        // 17 is the value of Gravity.CENTER, the same centering the icon toast uses.
        tv.setGravity(17);
        tv.setText(text);
        ImageView iview = (ImageView) layout.findViewById(R.id.toast_image);
        if (imageResID < 0) {
            iview.setVisibility(View.GONE);
        } else {
            iview.setImageResource(imageResID);
        }
        RelativeLayout relativeLayout = (RelativeLayout) layout.findViewById(R.id.toast_layout);
        relativeLayout.setBackgroundResource(R.drawable.toast_bg);
        // The background is drawn at 200 of 255 opacity and the back icon at 100.
        relativeLayout.getBackground().setAlpha(200);
        ImageView iSign = (ImageView) layout.findViewById(R.id.back_icon);
        // Zero removes the back icon view entirely; any other value, negative ones included, is
        // used as a resource id.
        if (backIconResID == 0) {
            relativeLayout.removeView(iSign);
        } else {
            iSign.setImageResource(backIconResID);
            iSign.setAlpha(100);
        }
        currentToast.setView(layout);
        currentToast.setDuration(duration);
        currentToast.setGravity(17, 0, 0);
        return currentToast;
    }

    public static Toast showCustomToastRes(Context context, int imageResID, int textResID, int bgResID, int duration) {
        return showCustomToast(context, imageResID, context.getResources().getText(textResID), bgResID, duration);
    }

    /**
     * Cancels but keeps the reference, while dismissToast also clears it so the next reuse check
     * in buildIconToast builds a new toast.
     */
    public static void cancelToast() {
        if (currentToast != null) {
            currentToast.cancel();
        }
    }

    public static void dismissToast() {
        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Returns null off the main thread or with a null context. The existing toast is reused only
     * when ToastUtils.canReuseToast() is true and one exists; for example, with reuse allowed its
     * view is swapped for the new layout, and otherwise a new toast replaces it.
     */
    private static Toast buildIconToast(Context context, int resId, CharSequence text, int duration) {
        if (!isMainThread() || context == null) {
            return null;
        }
        if (!ToastUtils.canReuseToast() || currentToast == null) {
            currentToast = ToastMaker.makeText(context, "", duration);
        }
        View view = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.common_custom_icon_toast_layout, null);
        ((TextView) view.findViewById(R.id.comm_progress_description)).setText(text);
        ImageView img = (ImageView) view.findViewById(R.id.comm_progress_loading);
        if (resId < 0) {
            img.setVisibility(View.GONE);
        } else {
            img.setImageResource(resId);
        }
        currentToast.setView(view);
        currentToast.setDuration(duration);
        currentToast.setGravity(Gravity.CENTER, 0, 0);
        return currentToast;
    }

    /**
     * On the main thread this builds, shows and returns the toast. From any other thread the
     * context must be an Activity, the work is posted to its UI thread, and null is returned, so
     * null doesn't mean nothing was shown.
     */
    public static Toast showIconToastSafely(final Context context, final int resId, final CharSequence text, final int duration) {
        if (context == null) {
            return null;
        }
        if (isMainThread()) {
            Toast toast = buildIconToast(context, resId, text, duration);
            if (toast != null) {
                toast.show();
            }
            return toast;
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = buildIconToast(context, resId, text, duration);
                if (toast != null) {
                    toast.show();
                }
            }
        });
        return null;
    }

    protected CustomToast() {
        super(null);
    }
}
