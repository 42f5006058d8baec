/*
 * Draws a category filter button as a pill whose fill and text color switch between two skin color
 * sets when it is pressed, selected or focused. updateState rebuilds the background on each size
 * change, drawable-state change and skin update, so the radius tracks the measured height.
 */
package com.zaltatro.android.audiobook.detail.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * 分类过滤 相关按钮
 */
public class SkinCategoryFilterCornerTextView extends TextView implements SkinAware {

    public SkinCategoryFilterCornerTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinCategoryFilterCornerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateState();
    }

    /**
     * Radius is half the measured height in float, so a 45 px height gives 22.5; a new drawable is
     * built on every call.
     */
    private Drawable applyBackgroundColor(int color) {
        float radius = this.getMeasuredHeight() / 2f;
        final GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(radius);
        shape.setColor(color);
        this.setBackgroundDrawable(shape);
        return shape;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateState();
    }


    private void updateState() {
        // Active states get the COMMON_WIDGET fill with white text; otherwise the fill is
        // BOLD_LINE with SECONDARY_TEXT text.
        if (isPressed() || isSelected() || isFocused()) {
            applyBackgroundColor(
                    SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            setTextColor(Color.WHITE);
        } else {
            applyBackgroundColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
            setTextColor(
                    SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        }
    }

    @Override
    public void updateSkin() {
        updateState();
    }
}
