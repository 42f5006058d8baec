package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.color.SkinColorType;

/**
 * A {@link SkinBasicTransBtn} whose tint can be another skin colour role or a fixed colour.
 */
public class SkinBasicTransIconBtn extends SkinBasicTransBtn {

    /** A fixed colour set through {@link #setSkinColor(int)}; null follows the skin. */
    private Integer fixedColor;

    public SkinBasicTransIconBtn(Context context) {
        super(context);
    }

    public SkinBasicTransIconBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinBasicTransIconBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Tints with the skin colour of {@code type} from now on. */
    public void setSkinColorType(SkinColorType type) {
        skinColorType = type == null ? SkinColorType.BASIC_WIDGET : type;
        fixedColor = null;
        updateSkin();
    }

    /** Tints with {@code color} whatever the skin, until a colour type is set. */
    public void setSkinColor(int color) {
        fixedColor = color;
        updateSkin();
    }

    @Override
    protected int getTintColor() {
        return fixedColor != null ? fixedColor : super.getTintColor();
    }

    public void setIsPressTrans(boolean pressTrans) {
        setCanAlpha(pressTrans);
        if (!pressTrans) {
            setAlpha(1f);
        }
    }
}
