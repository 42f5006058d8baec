/*
 * Paints a pill-shaped background whose fill depends on the active skin, and dims the whole layout
 * while pressed, selected or focused. The background is rebuilt on construction, on every size
 * change and on each skin update, so its corner radius follows the measured height.
 */
package com.zaltatro.android.audiobook.detail.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SkinBecomeAnchorCornerLayout extends LinearLayout implements SkinAware {

    public SkinBecomeAnchorCornerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinBecomeAnchorCornerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateBackground();
    }


    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Alpha dims the children as well as the background; 0.3 in any of the three states, 1
        // otherwise.
        if (isPressed() || isSelected() || isFocused()) {
            setAlpha(0.3f);
        } else {
            setAlpha(1);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBackground();
    }

    @Override
    public void updateSkin() {
        updateBackground();
    }

    private void updateBackground() {
        // Integer division runs before the float conversion, so a measured height of 45 gives
        // radius 22; during construction the height is still 0, so corners stay square until
        // onSizeChanged runs.
        float radius = getMeasuredHeight() / 2;
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(radius);
        // The bold-line check comes first and wins even when a tint check would also match; every
        // other skin passes its color through withAlpha with 0.04.
        if (SkinUtils.isBoldLineSkin()) {
            shape.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
        } else if (SkinUtils.isWidgetTintSkin() || SkinUtils.isColorSkin()) {
            shape.setColor(SkinColorUtils.withAlpha(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET), 0.04f));
        } else if(SkinUtils.isTitleTintSkin()){
            shape.setColor(SkinColorUtils.withAlpha(SkinManager2.getInstance().getColor(SkinColorType.TITLE), 0.04f));
        } else {
            shape.setColor(SkinColorUtils.withAlpha(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET), 0.04f));
        }
        this.setBackground(shape);
    }

}
