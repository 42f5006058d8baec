/*
 * ConstraintLayout that applies only the bottom system-window inset and absorbs the left, top and
 * right ones. Both the legacy fitSystemWindows path and onApplyWindowInsets copy those three sides
 * into systemInsets and zero them before the base class sees the insets.
 */
package com.zaltatro.android.app.miniapp.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.WindowInsets;

import com.zaltatro.common.utils.DebugLog;

public class MyConstrainLayout extends ConstraintLayout {
    public MyConstrainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyConstrainLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int[] systemInsets = new int[4];

    @Override
    protected final boolean fitSystemWindows(Rect insets) {
        // On KITKAT and above, the three sides are stored and cleared in place, so super fits only
        // to the bottom; below KITKAT the insets pass through unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            systemInsets[0] = insets.left;
            systemInsets[1] = insets.top;
            systemInsets[2] = insets.right;
            insets.left = 0;
            insets.top = 0;
            insets.right = 0;
        }
        return super.fitSystemWindows(insets);
    }

    @Override
    public final WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            systemInsets[0] = insets.getSystemWindowInsetLeft();
            DebugLog.d("mInsets[0]", systemInsets[0] + "");
            systemInsets[1] = insets.getSystemWindowInsetTop();
            DebugLog.d("mInsets[1]", systemInsets[1] + "");
            systemInsets[2] = insets.getSystemWindowInsetRight();
            DebugLog.d("mInsets[2]", systemInsets[2] + "");
            // The base class receives a copy that keeps only the bottom inset. Below KITKAT_WATCH
            // the insets are returned without calling super.
            return super.onApplyWindowInsets(insets.replaceSystemWindowInsets(0, 0, 0, insets.getSystemWindowInsetBottom()));
        }
        return insets;
    }
}
