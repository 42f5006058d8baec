package com.zaltatro.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * A LinearLayout for rows and headers drawn in the skin's colours: when the skin changes
 * (SkinManager2.updateSkin walks the view tree) it refreshes its drawable state and redraws, so
 * state-dependent backgrounds pick up the new colours.
 */
public class SkinDownLinearLayout extends LinearLayout implements SkinAware {

    public SkinDownLinearLayout(Context context) {
        super(context);
    }

    public SkinDownLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinDownLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void updateSkin() {
        refreshDrawableState();
        invalidate();
    }
}
