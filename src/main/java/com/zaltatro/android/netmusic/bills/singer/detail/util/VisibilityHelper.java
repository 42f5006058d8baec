/*
 * Base for showing and hiding a target View with an animation, driven by changes in a stored state
 * or offset value. A smaller new value shows the target, a larger one hides it, and an equal one
 * does nothing. The visible flag records the last requested visibility, so repeated requests in
 * the same direction start no new animation. Subclasses supply only playAnimation. Visibility
 * changes and animations do nothing until setTarget has been called.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.util;

import android.view.View;

/**
 * 
 * 使用动画来帮助展开和收起View
 * 
 */
public abstract class VisibilityHelper {

    protected boolean visible = false;
    private int state;
    protected View target;
    private int offset;

    public void setState(int state) {
        this.state = state;
    }

    public void setStateAnimated(int state) {
        // For example, going from state 2 to 1 shows the target and from 1 to 2 hides it; the new
        // state is stored either way.
        if (this.state > state) {
            animateTo(true);
        } else if (this.state < state) {
            animateTo(false);
        }
        this.state = state;
    }

    public void setOffset(int offset) {
        if (this.offset > offset) {
            animateTo(true);
        } else if (this.offset < offset) {
            animateTo(false);
        }
        this.offset = offset;
    }

    public void setTarget(View target) {
        this.target = target;
    }

    protected void showTarget() {
        if (target == null)
            return;
        // When canAnimate returns false, even showing leaves the target GONE.
        if (canAnimate()) {
            target.setVisibility(View.VISIBLE);
        } else {
            target.setVisibility(View.GONE);
        }

    }

    protected void hideTarget() {
        if (target == null)
            return;
        target.setVisibility(View.GONE);
    }

    public void setVisible(boolean visible) {
        if (target == null)
            return;
        if (canAnimate() && visible) {
            showTarget();
        } else {
            target.setVisibility(View.GONE);
        }
        this.visible = visible;
    }

    private void animateTo(boolean visible) {
        if (target == null)
            return;
        // Without animation, showTarget leaves the target GONE and the flag is reset to false.
        if (!canAnimate()) {
            showTarget();
            this.visible = false;
            return;
        }
        if (this.visible == visible) { // 状态相同，不触发动画
            return;
        }
        this.visible = visible;
        // Any running animation is cancelled and cleared before the new one starts.
        if (target.getAnimation() != null) {
            target.getAnimation().cancel();
        }
        target.clearAnimation();
        // Showing animates from 0 to 1 and hiding from 1 to 0.
        float from = 0f, to = 1f;
        if (visible) {
            from = 0f;
            to = 1f;
        } else {
            from = 1f;
            to = 0f;
        }
        playAnimation(visible, from, to);
    }

    protected boolean canAnimate() {
        return true;
    }

    /**
     * 播放动画
     */
    protected abstract void playAnimation(final boolean show, float from, float to);
}
