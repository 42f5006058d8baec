package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Plays the frame animation (an animation-list) that it shows, such as the bars of a playing row.
 * start and stop run and halt it; with auto-run the animation also starts whenever the view is
 * attached and visible, and halts when it is detached or hidden.
 */
public class FrameAnimationView extends ImageView {
    private boolean autoRun;

    public FrameAnimationView(Context context) {
        super(context);
    }

    public FrameAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAutoRun(boolean autoRun) {
        this.autoRun = autoRun;
    }

    public void start() {
        AnimationDrawable animation = frameAnimation();
        if (animation != null && !animation.isRunning()) {
            animation.start();
        }
    }

    public void stop() {
        AnimationDrawable animation = frameAnimation();
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
    }

    private AnimationDrawable frameAnimation() {
        Drawable drawable = getDrawable();
        if (drawable instanceof AnimationDrawable) {
            return (AnimationDrawable) drawable;
        }
        drawable = getBackground();
        return drawable instanceof AnimationDrawable ? (AnimationDrawable) drawable : null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoRun && getVisibility() == VISIBLE) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(android.view.View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (!autoRun) {
            return;
        }
        if (visibility == VISIBLE && isShown()) {
            start();
        } else {
            stop();
        }
    }
}
