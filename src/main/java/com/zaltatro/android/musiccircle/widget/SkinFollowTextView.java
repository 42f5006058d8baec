/*
 * Renders a follow button whose label and rounded background follow a numeric follow state and the
 * current skin colours. State 3 shows a mutual-follow label and state 1 a followed label, both on
 * an outlined shape with headline-coloured text; any other state shows a follow label on a filled
 * COMMON_WIDGET shape with white text.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

public class SkinFollowTextView extends TextView implements SkinAware {
    public SkinFollowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinFollowTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Dims to 60% opacity while pressed, selected or focused, and restores full opacity
        // otherwise.
        setAlpha((isPressed() || isSelected() || isFocused()) ? 0.6f : 1f);
    }

    private int followState = 0;

    /**
     * Read once during construction from the o0 dimension resource, in pixels.
     */
    private int cornerRadius = getResources().getDimensionPixelSize(R.dimen.o0);

    /**
     * Builds a new drawable on every call so it picks up the current skin colours; the outline is
     * 1dp in COMMON_WIDGET over a transparent fill.
     */
    @Override
    public void updateSkin() {
        GradientDrawable d = new GradientDrawable();
        if (followState == 3 || followState == 1) {
            setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
            d.setCornerRadius(cornerRadius);
            d.setColor(Color.TRANSPARENT);
            d.setStroke(DisplayUtils.dpWithContext(getContext(), 1),
                    SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        } else {
            setTextColor(Color.WHITE);
            d.setCornerRadius(cornerRadius);
            d.setColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        }
        setBackgroundDrawable(d);
    }

    public void setCurrFollowState(int followState) {
        if (followState == 3) {
            setText("互相关注");
        } else if (followState == 1) {
            setText("已关注");
        } else {
            setText("关注");
        }
        // The state is stored before updateSkin so the rebuilt background matches the new label.
        this.followState = followState;
        updateSkin();
    }
}
