/*
 * A button outlined in the skin's COMMON_WIDGET colour. The text and a 1 dp stroke use that
 * colour, the fill comes from colour resource a44, and the corners are 4 dp. applyStyle runs at
 * construction and again whenever updateSkin is called through SkinAware. The button fades to 30%
 * opacity while pressed, selected or focused.
 */
package com.zaltatro.android.share.countersign.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtil;

public class SkinableStrockButton extends Button implements SkinAware {
    public SkinableStrockButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public SkinableStrockButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle();
    }

    private void updateAlpha() {
        // Runs on every drawable state change. Full opacity applies only when the button is
        // neither pressed, selected nor focused.
        boolean bool = !isPressed() && !isSelected() && !isFocused();
        setAlpha(bool ? 1f : 0.3f);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateAlpha();
    }


    private void applyStyle() {
        // dp values are converted with the current context on every restyle.
        int cornerRadius = DisplayUtil.dpToPx(getContext(), 4);
        // The text and the stroke read the same skin colour type, so they always match after each
        // restyle.
        setTextColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        int strokeColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(cornerRadius);
        gradientDrawable.setColor(getResources().getColor(R.color.a44));
        gradientDrawable.setStroke(DisplayUtil.dpToPx(getContext(), 1), strokeColor);
        setBackgroundDrawable(gradientDrawable);
    }

    @Override
    public void updateSkin() {
        applyStyle();
    }
}
