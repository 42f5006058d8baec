/*
 * Frame layout that wraps an activity's existing content. attachToActivity moves the decor view's
 * first child into this layout and puts this layout into the decor view in its place.
 * fitSystemWindows passes on every inset except the top one.
 */
package com.zaltatro.fanxing.slide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Activity容器布局。
 */
public class ContainerLayout extends FrameLayout {

    public ContainerLayout(Context context ){
        this(context, null, 0);
    }

    public ContainerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 将布局插入到Activity的DecorView与其内容布局之间。
     */
    public void attachToActivity(Activity act) {
        super.onAttachedToWindow();
        ViewGroup decor = (ViewGroup) act.getWindow().getDecorView();
        ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
        // The child must leave the decor view before addView, because a view can have only one
        // parent.
        decor.removeView(decorChild);
        this.addView(decorChild);
        decor.addView(this);
    }

    @SuppressLint("NewApi")
    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // 忽略顶部insets
        super.fitSystemWindows(new Rect(insets.left, 0, insets.right, insets.bottom));
        // Returning true marks the insets as consumed here.
        return true;
    }
}
