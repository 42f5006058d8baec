/*
 * Adapts the system WindowManager to the ViewManager interface, so views can be added to and
 * removed from a floating window layer. Layout updates are not passed on.
 */
package com.zaltatro.android.common.uikit.songlist.editmode;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;

/**
 * 悬浮层view manager
 */
public class WindowViewManager implements ViewManager {
    private WindowManager windowManager;

    WindowViewManager(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void addView(View view, ViewGroup.LayoutParams layoutParams) {
        windowManager.addView(view, layoutParams);
    }

    /**
     * Calls are ignored, so the view keeps the layout it was added with.
     */
    @Override
    public void updateViewLayout(View view, ViewGroup.LayoutParams layoutParams) {
        // 不支持update
    }

    @Override
    public void removeView(View view) {
        windowManager.removeView(view);
    }
}
