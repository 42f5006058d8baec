package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.utils.SkinUtils;

/**
 * A patch of the skin's COMMON_WIDGET colour at low opacity (white on skins whose widgets are
 * white), that dims while pressed when pressing is allowed.
 */
public class SkinCommonWhiteRelativeLayout extends RelativeLayout implements SkinAware {

    private boolean canPress = true;

    public SkinCommonWhiteRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinCommonWhiteRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateSkin();
    }

    public void setIsCanPress(boolean canPress) {
        this.canPress = canPress;
        refreshDrawableState();
    }

    @Override
    public void updateSkin() {
        int color = SkinUtils.useWhiteWidget() ? 0xffffffff : SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        GradientDrawable background = new GradientDrawable();
        background.setColor(SkinColorUtils.withAlpha(color, 0.1f));
        setBackgroundDrawable(background);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(canPress && (isPressed() || isSelected()) ? 0.6f : 1f);
    }
}
