/*
 * Builds the root view that hosts a splash ad. It stacks a full-size MonitorFrameLayout, which
 * getOutContainer exposes as the ad's container, then a small image badge near the top-left, and
 * later, on request, a count-down view. Children draw in the order they are added, so the
 * container sits beneath the badge and the count-down view. The badge's top offset depends on
 * whether the window has a notch. The count-down view is added hidden, so the caller must make it
 * visible. The touch and click overrides log and then defer to FrameLayout.
 */
package com.zaltatro.android.app.boot.gdt;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltatro.android.app.boot.PopupMenuFactory;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * 广点通广告视图框架
 */
public class GdtAdFrame extends FrameLayout {
    private FrameLayout outContainer;
    private GdtCountDownView countDownView = null;
    private View wifiLoadedImageView = null;
    private String tag = "GdtAdFrame";

    public GdtAdFrame(Context context, Window window) {
        super(context);
        init(context, window);

    }

    public ViewGroup getOutContainer() {
        return outContainer;
    }

    /**
     * The container must be added before the badge so the badge draws on top of the ad content.
     */
    private void init(Context context, Window window) {
        createMonitorContainer(context);
        addWifiLoadedImage(context, window);


    }

    private int dpToPx(float dp) {
        return DisplayUtils.dip2px(getContext(), dp);
    }

    private void createMonitorContainer(Context context) {
        outContainer = new MonitorFrameLayout(context);
        addView(outContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
    }

    private void addWifiLoadedImage(Context context, Window window) {
        ImageView imageView = new ImageView(getContext());
        imageView.setBackgroundResource(R.drawable.c_4);
        // The badge is 71 by 14 dp, converted to pixels for this context's density.
        LayoutParams lp = new LayoutParams(dpToPx(71F), dpToPx(14F));
        // With a notch the badge is placed below the status bar: for example, an 80 px status bar
        // plus 20 dp (about 60 px at density 3) gives 140 px. Without a notch it is a fixed 35 dp.
        if (hasNotch(window)) {
            lp.topMargin = DisplayUtils.getStatusBarHeight() + dpToPx(20f);
        } else {
            lp.topMargin = dpToPx(35F);
        }
        // The left margin uses a conversion that needs no Context, unlike the other badge
        // dimensions.
        lp.leftMargin = DisplayUtils.dp2pxNoContext(55);
        addView(imageView, lp);
        this.wifiLoadedImageView = imageView;
    }

    /**
     * Layout params come from PopupMenuFactory for this activity. The view starts GONE, and
     * calling this again adds another view and replaces the stored reference.
     */
    public void addCountDownView(GdtCountDownView countDownView, Activity activity) {
        this.countDownView = countDownView;
        ViewGroup.LayoutParams lp = PopupMenuFactory.createLayoutParams(activity);
        addView(countDownView, lp);
        this.countDownView.setVisibility(GONE);
    }

    /**
     * Logs and returns unchanged when no badge view is stored.
     */
    public void hideWifiLoadedImageView() {
        if (wifiLoadedImageView == null) {
            DebugLog.e(tag, "wifiLoadedImageView null,hideWifiLoadedImageView call fail");
            return;
        }
        wifiLoadedImageView.setVisibility(GONE);
    }

    public View getWifiLoadedImageView() {
        return wifiLoadedImageView;
    }

    public void showWifiLoadedImageView() {
        if (wifiLoadedImageView == null) {
            DebugLog.e(tag, "wifiLoadedImageView null,showWifiLoadedImageView call fail");
            return;
        }
        wifiLoadedImageView.setVisibility(VISIBLE);
    }

    public GdtCountDownView getGdtCountDownView() {
        return countDownView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (DebugLog.DEBUG) {
            DebugLog.e(tag, "onTouchEvent");
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (DebugLog.DEBUG) {
            DebugLog.e(tag, "dispatchTouchEvent");
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        DebugLog.f(tag, "setOnClickListener");
    }

    /**
     * API 28 and later ask the window for a display cutout. Older versions fall back to the shared
     * NotchScreenUtil check.
     */
    private static boolean hasNotch(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return DisplayUtils.getDisplayCutout(window) != null;
        } else {
            return com.zaltatro.common.utils.notch.NotchScreenUtil.getInstance().hasNotch();
        }
    }

}
