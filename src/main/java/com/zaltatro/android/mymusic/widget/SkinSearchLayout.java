package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * The collapsed search bar at the top of a list: a rounded box in a faint tint of the skin's text
 * colour, or in the colour a page sets (setBgDrawable), which then stays through skin changes.
 */
public class SkinSearchLayout extends RelativeLayout implements SkinAware {

    private static final float BACKGROUND_ALPHA = 0.04f;

    private Integer fixedColor;

    public SkinSearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateSkin();
    }

    public SkinSearchLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateSkin();
    }

    /** The box is filled with this colour from now on. */
    public void setBgDrawable(int color) {
        fixedColor = color;
        updateSkin();
    }

    @Override
    public void updateSkin() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DisplayUtils.dip2px(getContext(), 15f));
        drawable.setColor(fixedColor != null ? fixedColor
                : SkinColorUtils.applyAlpha(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT), BACKGROUND_ALPHA));
        setBackgroundDrawable(drawable);
    }
}
