/*
 * Shows a payment list item on a white rounded background that is tinted by color filters built
 * from skin colors: BOLD_LINE while idle, COMMON_WIDGET while pressed, selected or focused. The
 * filters and the drawable they tint exist only after updateSkin has run loadSkinColors, so until
 * then state changes leave the white background untinted.
 */
package com.zaltatro.android.audiobook.detail.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.android.remix.ResourceIds;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * 支付列表item
 */
public class SkinPayItemCornerLayout extends LinearLayout implements SkinAware {


    /**
     * Filled from index 0 of the styleable array, in pixels, with a 3 px fallback.
     */
    float cornerRadius = 0;
    private Drawable originalBackground;
    private ColorFilter normalFilter;
    private ColorFilter pressedFilter;

    public SkinPayItemCornerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        applyBackground();
    }

    public SkinPayItemCornerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.aC);
        cornerRadius = ta.getDimensionPixelSize(0, 3);
        ta.recycle();
    }

    private void applyBackground() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(cornerRadius);
        shape.setColor(Color.WHITE);
        this.setBackgroundDrawable(shape);
    }

    private void loadSkinColors() {
        // Captures whatever background is current, normally the white shape from applyBackground,
        // and builds both filters from the skin colors at call time.
        originalBackground = getBackground();
        normalFilter = SkinManager2.createColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
        pressedFilter = SkinManager2.createColorFilter(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
    }

    private void applyColorFilter() {
        if (originalBackground == null) {
            return;
        }
        // mutate keeps the filter off drawable state shared with other views; storing the result
        // keeps that instance as the target for later calls.
        originalBackground = originalBackground.mutate();
        if (isPressed() || isSelected() || isFocused()) {
            originalBackground.setColorFilter(pressedFilter);
        } else {
            originalBackground.setColorFilter(normalFilter);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyColorFilter();
    }

    @Override
    public void updateSkin() {
        loadSkinColors();
        applyColorFilter();
    }
}
