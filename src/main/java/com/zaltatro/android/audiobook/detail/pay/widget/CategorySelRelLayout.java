/*
 * Draws a rounded-rectangle background with a normal look and a selected look, and rebuilds it
 * whenever the drawable state changes, the skin changes or the VIP flag is set.
 * drawableStateChanged and setVip both call updateSkin, which reads isSelected() to choose one of
 * two builders. Each builder creates a fresh GradientDrawable from the shared border width, corner
 * radius and alpha fields. The vip flag switches the accent from the skin's COMMON_WIDGET color to
 * a fixed color.
 */
package com.zaltatro.android.audiobook.detail.pay.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtil;

public class CategorySelRelLayout extends RelativeLayout implements SkinAware {

    /**
     * Border width (1dp) and corner radius (6dp) are converted to pixels once per instance, using
     * the application context rather than the view's context.
     */
    private int borderWidth = DisplayUtil.dip2px(KGCommonApplication.getContext(), 1);
    /**
     * Alpha factors applied to the accent color: 0.08 for the unselected border and 0.04 for the
     * selected fill.
     */
    private float strokeAlpha = 0.08f;
    private float fillAlpha = 0.04f;
    private int cornerRadius = DisplayUtil.dip2px(KGCommonApplication.getContext(), 6);

    private boolean vip = false;

    public CategorySelRelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategorySelRelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Because setSelected refreshes the drawable state, rebuilding here makes a selection
        // change swap the background at once.
        updateSkin();
    }

    @Override
    public void updateSkin() {
        if (isSelected()) {
            applySelectedBackground();
        } else {
            applyNormalBackground();
        }
    }

    /**
     * 应用未选中态背景
     */
    private void applyNormalBackground() {
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(Color.TRANSPARENT);
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable.setCornerRadius(cornerRadius);
        // The unselected fill stays transparent. The border is the fixed VIP accent at 8% alpha,
        // or the skin's PRIMARY_TEXT color at 8% alpha for non-VIP.
        if (vip) {
            backgroundDrawable.setStroke(borderWidth, SkinColorUtils.applyAlpha(getNormalColor(), strokeAlpha));
        } else {
            backgroundDrawable.setStroke(borderWidth, SkinColorUtils.applyAlpha(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT), strokeAlpha));
        }
        setBackgroundDrawable(backgroundDrawable);
    }

    private int getNormalColor() {
        return vip ? Color.parseColor("#AF812D") : SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
    }

    /**
     * 应用选中态背景
     */
    private void applySelectedBackground() {
        GradientDrawable backgroundDrawable = new GradientDrawable();
        // The selected state fills with the accent at 4% alpha and strokes with the fully opaque
        // accent, so its outline is stronger than the unselected one.
        backgroundDrawable.setColor(SkinColorUtils.applyAlpha(getNormalColor(), fillAlpha));
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable.setCornerRadius(cornerRadius);
        backgroundDrawable.setStroke(borderWidth, getNormalColor());
        setBackgroundDrawable(backgroundDrawable);
    }


    public void setVip(boolean _vip) {
        vip = _vip;
        // Redraws at once so the new accent shows without waiting for a state change.
        updateSkin();
    }

}
