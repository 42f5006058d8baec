/*
 * Serves as the ad container that GdtAdFrame places at full size. It behaves as a plain
 * FrameLayout, apart from logging click-listener registration and touch dispatch in debug builds.
 * It also exposes four public static slots for two views and two click listeners.
 */
package com.zaltatro.android.app.boot.gdt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.common.utils.DebugLog;

/**
 * 广点通广告布局监听
 *
 */
public class MonitorFrameLayout extends FrameLayout {
    /**
     * Static, so one value is shared by every instance and stays referenced after any single
     * layout is discarded, until it is reassigned.
     */
    public static View sFirstView;
    public static View sSecondView;
    public static View.OnClickListener sFirstClickListener;
    public static View.OnClickListener sSecondClickListener;

    public MonitorFrameLayout(Context context) {
        super(context);
    }

    public MonitorFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonitorFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        if (DebugLog.DEBUG) {
            DebugLog.f("MonitorFrameLayout", "setOnClickListener");
        }
    }

    /**
     * Plain delegation; touch handling is the FrameLayout default.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (DebugLog.DEBUG) {
            DebugLog.e("MonitorFrameLayout", "dispatchTouchEvent");
        }
        return super.dispatchTouchEvent(event);
    }
}
