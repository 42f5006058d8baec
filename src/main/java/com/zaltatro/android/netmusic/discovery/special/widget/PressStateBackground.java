/*
 * Picks a background for a view from its pressed and selected state. Each variant is built lazily
 * from skin colors and cached until reset. Pressed and normal are rounded rectangles with a
 * one-pixel frame, and selected stacks a tinted resource drawable over the normal one. refresh
 * reapplies the cached drawables, while reset drops the cache first so the current skin colors are
 * read again.
 */
package com.zaltatro.android.netmusic.discovery.special.widget;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

public class PressStateBackground {

    private View view;

    private Drawable normalDrawable;
    private Drawable pressedDrawable;
    private Drawable selectedDrawable;
    private SkinColorType normalColor = SkinColorType.MSG_BOX;
    private SkinColorType pressedColor = SkinColorType.COMMON_WIDGET;

    public PressStateBackground(View view) {
        this.view = view;
    }

    /**
     * Call after a press or selection change; it reuses whatever drawables are already cached.
     */
    public void refresh() {
        applyBackground();
    }

    /**
     * Use after a skin change: clearing first forces each getter to rebuild from fresh colors.
     */
    public void reset() {
        clearCache();
        applyBackground();
    }

    private void clearCache() {
        normalDrawable = null;
        pressedDrawable = null;
        selectedDrawable = null;
    }

    /**
     * Pressed takes priority, so a view that is both pressed and selected shows the pressed
     * drawable.
     */
    private void applyBackground() {
        if (view.isPressed()) {
            view.setBackgroundDrawable(getPressedDrawable());
        } else if (view.isSelected()) {
            view.setBackgroundDrawable(getSelectedDrawable());
        } else {
            view.setBackgroundDrawable(getNormalDrawable());
        }
    }

    /**
     * The cached normal drawable instance becomes the bottom layer, so selected and normal share
     * it.
     */
    private Drawable getSelectedDrawable() {
        if (selectedDrawable == null) {
            final Drawable mo = view.getResources().getDrawable(R.drawable.cnf);
            // The tint is computed once from the widget color; it is rebuilt only after reset.
            mo.setColorFilter(createTintFilter());
            selectedDrawable = buildLayerDrawable(getNormalDrawable(), mo);
        }

        return selectedDrawable;
    }

    private Drawable getNormalDrawable() {
        if (normalDrawable == null) {
            normalDrawable = buildStateDrawable(normalColor, SkinColorType.LINE);
        }
        return normalDrawable;
    }

    private Drawable getPressedDrawable() {
        if (pressedDrawable == null) {
            pressedDrawable = buildStateDrawable(pressedColor, SkinColorType.LINE);
        }
        return pressedDrawable;
    }

    /**
     * All insets are zero, so both layers cover the full bounds, and layer 1 draws on top.
     */
    private Drawable buildLayerDrawable(Drawable d1, Drawable d2) {
        final Drawable[] array = new Drawable[2];
        array[0] = d1;
        array[1] = d2;
        final LayerDrawable layerdrawable = new LayerDrawable(array);
        layerdrawable.setLayerInset(0, 0, 0, 0, 0);
        layerdrawable.setLayerInset(1, 0, 0, 0, 0);
        return layerdrawable;
    }

    /**
     * The matrix has zeros in every multiplier except alpha's, and fixed offsets for red, green
     * and blue. Every pixel therefore gets constant RGB while keeping its own alpha.
     */
    protected ColorFilter createTintFilter() {
        final int mainColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        final float R = (mainColor & 16711680) / 65535;
        final float G = (mainColor & 65280) / 255;
        final float B = (mainColor & 255);
        final float a[] = new float[]{0.0F, 0.0F, 0.0F, 0.0F, R, 0.0F, 0.0F, 0.0F, 0.0F, G, 0.0F, 0.0F, 0.0F, 0.0F, B, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};
        return new ColorMatrixColorFilter(a);
    }

    private Drawable buildStateDrawable(SkinColorType bgColor, SkinColorType frameColor) {
        final int mainBackgroundColor = SkinManager2.getInstance().getColor(bgColor);
        final int mainColorFrame = SkinManager2.getInstance().getColor(frameColor);
        return buildRoundedDrawable(mainBackgroundColor, mainColorFrame);
    }

    /**
     * The corner radius and stroke width are raw pixels, not dp.
     */
    private Drawable buildRoundedDrawable(int color, int strokeColor) {
        final GradientDrawable gd = new GradientDrawable();
        gd.setColor(color);
        gd.setCornerRadius(8.0f);
        gd.setStroke(1, strokeColor);
        return gd;
    }
}
