/*
 * Gives a layout a rounded background filled with the skin's LINE color and dims it to 0.3 alpha
 * while pressed, selected or focused. The background is built in the constructor and again only on
 * a skin update.
 */
package com.zaltatro.android.audiobook.detail.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtil;

public class SkinCategoryRecLabelBGLayout extends LinearLayout implements SkinAware {

    public SkinCategoryRecLabelBGLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinCategoryRecLabelBGLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateBackground();
    }


    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Alpha applies to the whole layout including its children; 1 restores full opacity.
        if (isPressed() || isSelected() || isFocused()) {
            setAlpha(0.3f);
        } else {
            setAlpha(1);
        }
    }


    @Override
    public void updateSkin() {
        updateBackground();
    }

    private void updateBackground() {
        // The radius is a fixed 28 passed through dipToPx with the application context, so it does
        // not depend on the view's size and needs no onSizeChanged handling.
        float radius = DisplayUtil.dipToPx(KGCommonApplication.getContext(), 28f);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(radius);
        shape.setColor(
                SkinManager2.getInstance().getColor(SkinColorType.LINE));
        this.setBackground(shape);
    }

}
