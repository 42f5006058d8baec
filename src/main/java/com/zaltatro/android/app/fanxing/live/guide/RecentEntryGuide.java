/*
 * Shows a tooltip popup on the right edge once, placed relative to dragLayout. It appears only if
 * the persisted preference still allows it, and at most once per process because all state is
 * static. A tap, an outside touch or a 3 s timer closes it. Once dismissed, the preference is set
 * to false so the guide never shows again.
 */
package com.zaltatro.android.app.fanxing.live.guide;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.fanxing.core.util.PreferenceUtils;

public class RecentEntryGuide {
    /**
     * Set on the first show call whether or not the popup appeared, so later calls in the same
     * process do nothing.
     */
    private static boolean guideShown;
    /**
     * Non-null while a guide is live. show returns early in that case.
     */
    private static PopupWindow popupWindow;

    private static boolean isGuideEnabled(Context context) {
        return (boolean) PreferenceUtils.get(context, "SP_KEY_SHOW_RECENT_ENTRY_GUIDE", true);
    }

    public static void show(final Context context, View rootView, View dragLayout) {
        if (popupWindow != null || rootView == null) {
            return;
        }
        if (!guideShown && isGuideEnabled(context)) {
            guideShown = true;
            View view = LayoutInflater.from(context).inflate(R.layout.c91, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable t) {

                    }
                    dismissPopup(v);
                }

                private void dismissPopup(View v) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
            popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);

            int[] locations = new int[2];
            // Gravity.RIGHT alone centres the window vertically, so y is an offset from the
            // screen's middle, which is why half the screen height is subtracted. For example,
            // with dragLayout at y 1500, width 1080, popup height 100, 16dp = 48 px and screen
            // height 1920: 1500 − 540 − 100 − 48 − 960 = −148.
            dragLayout.getLocationOnScreen(locations);
            int windowWidth = DisplayUtils.getWindowWidth(context);
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int y = locations[1] - windowWidth / 2 - view.getMeasuredHeight() - DisplayUtil.dipToPx(context, 16f) - context.getResources().getDisplayMetrics().heightPixels / 2;
            popupWindow.showAtLocation(rootView, Gravity.RIGHT, 0, y);

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    dismiss(context);
                }
            });

            // Auto-dismisses after 3000 ms. dismiss does nothing if the popup is already gone.
            ThreadUtils.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss(context);
                }
            }, 3000);
            return;
        }
        guideShown = true;
    }

    /**
     * Persists the "don't show" flag before closing. popupWindow.dismiss re-enters through the
     * dismiss listener, but isShowing is false by then, so the inner call only clears the field.
     */
    public static void dismiss(Context context) {
        if (popupWindow == null) {
            return;
        }
        PreferenceUtils.put(context, "SP_KEY_SHOW_RECENT_ENTRY_GUIDE", false);
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }
}
