package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A {@link SkinCommonTransBtn} that can instead keep a colour of its own: while it can't change
 * with the skin, it shows the colour set through {@link #setNormalColor(int)}.
 */
public class SkinCanConfigCommonIconBtn extends SkinCommonTransBtn {

    private boolean canChange = true;
    private Integer normalColor;

    public SkinCanConfigCommonIconBtn(Context context) {
        super(context);
    }

    public SkinCanConfigCommonIconBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinCanConfigCommonIconBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Whether the icon follows the skin's COMMON_WIDGET colour. */
    public void setCanChange(boolean canChange) {
        this.canChange = canChange;
        updateSkin();
    }

    public void setNormalColor(int color) {
        normalColor = color;
        updateSkin();
    }

    @Override
    protected int getTintColor() {
        return !canChange && normalColor != null ? normalColor : super.getTintColor();
    }
}
