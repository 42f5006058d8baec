package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;

/**
 * Text in a skin colour (COMMON_WIDGET unless set) that turns white on skins whose widgets are
 * white, see-through while pressed.
 */
public class SkinCommonWhiteText extends TextView implements SkinAware {

    private SkinColorType normalColor = SkinColorType.COMMON_WIDGET;

    public SkinCommonWhiteText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinCommonWhiteText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateSkin();
    }

    public void setNormalColor(SkinColorType type) {
        normalColor = type;
        updateSkin();
    }

    @Override
    public void updateSkin() {
        setTextColor(SkinUtils.useWhiteWidget() ? 0xffffffff : SkinManager2.getInstance().getColor(normalColor));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isPressed() || isSelected() || isFocused() ? 0.3f : 1f);
    }
}
