/*
 * A horizontal LinearLayout that paints itself as a fully rounded pill with a left-to-right,
 * two-color gradient. When supportSkin is set, the colors come from the current skin through
 * SkinManager2; otherwise they come from fixed color resources. The background is rebuilt on each
 * size change and on each updateSkin call, and the whole view dims while pressed, selected or
 * focused.
 */
package com.zaltatro.android.audiobook.detail.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SkinAiRadioBgLayout extends LinearLayout implements SkinAware {
    /**
     * Chooses skin colors over fixed resources; it is read only when the background is next
     * rebuilt.
     */
    private boolean supportSkin = true;

    public SkinAiRadioBgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinAiRadioBgLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (supportSkin) {
            applySkinGradient();
        } else {
            applyDefaultGradient();
        }
    }

    private void updateAlpha() {
        // Any of the three states dims the view and its children to 30% alpha; otherwise the view
        // returns to full opacity.
        if (isPressed() || isSelected() || isFocused()) {
            setAlpha(0.3f);
        } else {
            setAlpha(1f);
        }
    }

    @Override
    protected void drawableStateChanged() {
        // Runs on each drawable state change, so the alpha follows press, selection and focus.
        super.drawableStateChanged();
        updateAlpha();
    }

    private void applySkinGradient() {
        // getHeight is already set when this is called from onSizeChanged, and half of it makes
        // the ends fully round.
        float radius = (float) getHeight() / 2;
        GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{ SkinManager2.getInstance().getColor(SkinColorType.GRADIENT_COLOR),
                        SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET)});
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setCornerRadius(radius);
        setBackground(bg);
    }

    private void applyDefaultGradient() {
        float radius = (float) getHeight() / 2;
        GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{ getResources().getColor(R.color.skin_gradient_color),
                        getResources().getColor(R.color.skin_common_widget)});
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setCornerRadius(radius);
        setBackground(bg);
    }

    // 是否换肤
    public void setSupportSkin(boolean supportSkin) {
        // Only stores the flag; the background changes at the next size change or updateSkin call.
        this.supportSkin = supportSkin;
    }

    @Override
    public void updateSkin() {
        // Same branch as onSizeChanged, so a skin change rebuilds the gradient with the new
        // colors.
        if (supportSkin) {
            applySkinGradient();
        } else {
            applyDefaultGradient();
        }
    }
}
