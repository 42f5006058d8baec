/*
 * A linear layout that draws a solid pill-shaped background in the skin title colour and rebuilds
 * it whenever its size changes. It dims to 0.3 alpha while pressed, selected or focused, and
 * returns to full opacity otherwise.
 */
package com.zaltatro.android.aiRead.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.android.remix.R;

/**
 * @packageName com.zaltatro.android.aiRead.widget
 */
public class KGTransLinearLayout extends LinearLayout  {
    public KGTransLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public KGTransLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // 更新透明度状态
    private void updateAlpha() {
        boolean isActive = isPressed() || isSelected() || isFocused();
        setAlpha(isActive ? 0.3f : 1.0f); // 调整透明度为0.3
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs after each drawable state change, so the alpha follows pressed, selected and
        // focused changes as they happen.
        updateAlpha();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilding on every size change keeps the corner radius matched to the current height.
        applyRoundBackground();
    }
    private void applyRoundBackground() {
        // For example, a 48 px tall layout gets a 24 px radius, which gives fully rounded ends.
        final float radius = getMeasuredHeight() / 2f; // 圆角半径为高度一半
        final int color = getResources().getColor(R.color.skin_title);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setColor(color);

        setBackgroundDrawable(gradientDrawable);
    }
}
