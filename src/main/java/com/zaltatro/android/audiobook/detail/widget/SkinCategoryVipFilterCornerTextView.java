/*
 * Draws a VIP filter button as a pill that switches fill and text color when pressed, selected or
 * focused. updateState rebuilds the background on size changes, drawable-state changes and skin
 * updates, with the radius at half the measured height, so 45 px gives 22.5.
 */
package com.zaltatro.android.audiobook.detail.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * 分类页 vip 过滤 相关 相关按钮
 */
public class SkinCategoryVipFilterCornerTextView extends TextView implements SkinAware {

    public SkinCategoryVipFilterCornerTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinCategoryVipFilterCornerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateState();
    }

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
        if (isPressed() || isSelected() || isFocused()) {
            // The active fill comes from a color resource rather than the skin manager, so a skin
            // update changes only the idle colors.
            applyBackgroundColor(getResources().getColor(R.color.ag));
            setTextColor(Color.WHITE);
        } else {
            // Idle state uses the skin's BOLD_LINE fill and SECONDARY_TEXT text color.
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
