package com.zaltatro.android.app.fanxing.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Gives a view a "height" property an ObjectAnimator can drive: setting it changes the view's
 * layout height (in pixels) and lays it out again.
 */
public class ViewWrapper {

    private final View target;

    public ViewWrapper(View target) {
        this.target = target;
    }

    public int getHeight() {
        ViewGroup.LayoutParams params = target.getLayoutParams();
        return params != null ? params.height : target.getHeight();
    }

    public void setHeight(int height) {
        ViewGroup.LayoutParams params = target.getLayoutParams();
        if (params == null) {
            return;
        }
        params.height = height;
        target.requestLayout();
    }

    public View getTarget() {
        return target;
    }
}
