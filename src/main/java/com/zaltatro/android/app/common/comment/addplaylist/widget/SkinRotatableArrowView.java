/*
 * Image view whose arrow sits at 0 degrees when expanded and -90 degrees when collapsed, tinted
 * with the skin's primary text color. The tint is rebuilt on each drawable state change and each
 * skin update. setExpanded either animates or jumps the rotation, and detaching from the window
 * ends any running rotation.
 */
package com.zaltatro.android.app.common.comment.addplaylist.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.base.interpolator.EaseInterpolator;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * 可旋转的箭头图标, 颜色随皮肤变化.
 */
public class SkinRotatableArrowView extends ImageView implements SkinAware {


    /**
     * Starts expanded, which matches the default rotation of 0.
     */
    private boolean expanded = true;
    private ColorFilter colorFilter;
    private ObjectAnimator rotationAnimator;

    public SkinRotatableArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinRotatableArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void updateColorFilter() {
        int color = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        colorFilter = SkinManager2.createColorFilter(color);
        setColorFilter(colorFilter);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateColorFilter();
    }

    /**
     * Calls with the current state do nothing. Smooth changes cancel the previous animator and run
     * for 320 ms from the current angle, so a reversal mid-turn continues from where the arrow
     * stopped.
     */
    public void setExpanded(boolean expanded, boolean smooth) {
        if (expanded == this.expanded) {
            return;
        }
        this.expanded = expanded;
        if (smooth) {
            if (rotationAnimator != null) {
                rotationAnimator.cancel();
            }
            if (expanded) {
                ObjectAnimator animator = rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", getRotation(), 0);
                animator.setDuration(320);
                animator.setInterpolator(new EaseInterpolator());
                animator.start();
            } else {
                ObjectAnimator animator = rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", getRotation(), -90);
                animator.setDuration(320);
                animator.setInterpolator(new EaseInterpolator());
                animator.start();
            }
        } else {
            if (expanded) {
                setRotation(0);
            } else {
                setRotation(-90);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getAnimation() != null) {
            getAnimation().cancel();
        }
        if (rotationAnimator != null) {
            // end() jumps the arrow to its final angle before the animator is dropped.
            rotationAnimator.end();
            rotationAnimator = null;
        }
    }

    @Override
    public void updateSkin() {
        updateColorFilter();
    }
}
