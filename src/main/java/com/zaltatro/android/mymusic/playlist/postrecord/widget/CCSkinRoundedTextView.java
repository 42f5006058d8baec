/*
 * A text view with a transparent, rounded, 1dp-outlined background whose colours come from the
 * current skin. applyRoundedStyle stores its arguments so that updateSkin can rebuild the
 * background with the new skin colour.
 */
package com.zaltatro.android.mymusic.playlist.postrecord.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinBasicTransText;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

public class CCSkinRoundedTextView extends SkinBasicTransText implements SkinAware {

    /**
     * Holds the radius in pixels, as passed to GradientDrawable.setCornerRadius. Both fields stay
     * 0 until applyRoundedStyle is first called, so an earlier updateSkin uses those zeros.
     */
    private int cornerRadius;
    private float strokeAlpha;

    public CCSkinRoundedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CCSkinRoundedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void applyRoundedStyle(int cornerRadius, float strokeAlpha) {
        this.cornerRadius = cornerRadius;
        this.strokeAlpha = strokeAlpha;
        int strokeWidth = DisplayUtils.dip2px(getContext(), 1f);
        int strokeColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        // Despite its name, this alpha-adjusted colour is used for the stroke, while the text gets
        // the unmodified widget colour.
        int textColor = SkinColorUtils.applyAlpha(strokeColor, this.strokeAlpha);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        drawable.setCornerRadius(this.cornerRadius);
        drawable.setStroke(strokeWidth, textColor);
        setBackgroundDrawable(drawable);
        setTextColor(strokeColor);
        setPressTrans(true);
    }

    @Override
    public void updateSkin() {
        applyRoundedStyle(this.cornerRadius, this.strokeAlpha);
    }
}
