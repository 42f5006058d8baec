/*
 * Shows a short-lived message view over an activity, placed relative to an anchor view, and
 * removes it after a delay. The two factories choose between an icon with a message built from a
 * three-state flag, or a fixed text with no icon. showWithDuration computes the anchor's offset
 * from the screen centre, inflates and fills the layout into toastView, then showAndDelayCancel
 * attaches it to the activity's decor FrameLayout and posts its removal on a main-looper handler.
 */
package com.zaltatro.android.userCenter.newest.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import java.util.Locale;

public class CToast {

    private boolean hasIcon;
    private View anchorView;
    private Bitmap iconBitmap;
    /**
     * Three-state: null picks the neutral string in buildMessage, true and false each pick one of
     * two other strings; only createWithIcon sets it.
     */
    private Boolean successFlag;
    public final long durationMs = 700;
    /**
     * Bound to the main looper, so the delayed removal runs on the UI thread.
     */
    private Handler handler = new SafeHandler(Looper.getMainLooper());
    private View toastView;


    public static CToast createWithIcon(View anchorView, Bitmap iconBitmap, Boolean successFlag) {
        CToast toast = new CToast();
        toast.anchorView = anchorView;
        toast.iconBitmap = iconBitmap;
        toast.successFlag = successFlag;
        toast.hasIcon = true;
        return toast;
    }

    public static CToast createTextOnly(View anchorView) {
        CToast toast = new CToast();
        toast.anchorView = anchorView;
        toast.hasIcon = false;
        return toast;
    }


    public void show(Activity activity) {
        showWithDuration(activity, durationMs);
    }

    /**
     * toastView is replaced on each call, and each delayed removal acts on the view that was
     * shown with it.
     */
    public void showWithDuration(Activity activity, long duration) {
        // Reads anchorView's screen position, so the anchor must be non-null and should already be
        // laid out.
        int[] centerPoint = computeLocation(activity, anchorView);
        View toast = View.inflate(activity, R.layout.ay3, null);
        View ivCollect = toast.findViewById(R.id.igi);
        TextView tvCollectFlag = (TextView) toast.findViewById(R.id.igj);
        // Stored before filling because showAndDelayCancel reads the field rather than a
        // parameter.
        toastView = toast;

        if (hasIcon) {
            ((ImageView) ivCollect).setImageBitmap(iconBitmap);
            tvCollectFlag.setText(buildMessage(successFlag));

        } else {
            ((ImageView) ivCollect).setVisibility(View.GONE);
            // The image is GONE, so 10dp padding on each side of the text stands in for the space
            // the icon took.
            tvCollectFlag.setPadding(DisplayUtil.dip2px(activity, 10.0f), 0, DisplayUtil.dip2px(activity, 10.0f), 0);
            tvCollectFlag.setText(R.string.ama);
        }
        // If the activity or its window is missing, the inflated view is simply never attached.
        showAndDelayCancel(activity, centerPoint, duration);
    }

    private void showAndDelayCancel(Activity activity, int[] location, long duration) {
        if (activity == null || activity.getWindow() == null) {
            //toast所依赖的activity不存在
            if (DebugLog.isDebug) {
                DebugLog.log("CToast","showToastAndDelayCancel return because windown null");
            }
            return;
        }
        if (activity.getWindow().getDecorView() == null ||
                !(activity.getWindow().getDecorView() instanceof FrameLayout)) {
            if (DebugLog.isDebug) {
                DebugLog.log("CToast","showToastAndDelayCancel return " +
                        "because decorView null or decorView not instanceof FrameLayout");
            }
            return;
        }
        int x = location[0];
        int y = location[1];
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        // Gravity.CENTER makes the margins offsets from the decor's centre; for a 1080x1920 screen
        // and a 200px-wide anchor at (100, 500), x is -440, leftMargin is -340 and y is -460, so
        // the view centres at (200, 500), the anchor's horizontal middle and top edge, when the
        // decor matches that screen size.
        lp.leftMargin = x + anchorView.getMeasuredWidth() / 2;
        lp.topMargin = y;
        decorView.addView(toastView, lp);
        final View shownView = toastView;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A view with no parent is left alone, so a removal that finds it already detached
                // does nothing.
                if (shownView.getParent() != null) {
                    ((ViewGroup) shownView.getParent()).removeView(shownView);
                }
            }
        }, duration);
    }

    private int[] computeLocation(Context context, View anchorView) {
        // anchor view position on screen
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int screenWidth = 0;
        int screenHight = 0;
        int[] result = DisplayUtils.getScreenSize(context);
        // Falls back to the separate height and width getters when the combined size is null, too
        // short or has a non-positive dimension.
        if (result == null || result.length < 2 || result[0] <= 0 || result[1] <= 0) {
            screenHight = DisplayUtils.getScreenHeight(context);
            screenWidth = DisplayUtils.getScreenWidth(context);
        } else {
            screenHight = result[1];
            screenWidth = result[0];
        }
        // Offset of the anchor's top-left corner from the screen centre, negative in the left or
        // upper half.
        int x = location[0] - screenWidth / 2;
        int y = location[1] - screenHight / 2;

        return new int[]{x, y};
    }

    private String buildMessage(Boolean successFlag) {
        Resources resources = KGApplication.getContext().getResources();
        resources.getString(R.string.bee);
        String result;
        if (successFlag == null) {
            result = resources.getString(R.string.bee);
        } else {
            result = resources.getString((successFlag) ? R.string.atg : R.string.ali);
        }
        String template = resources.getString(R.string.amc);
        // The template is formatted with the chosen string as its argument.
        return String.format(Locale.CHINA, template, result);
    }


}
