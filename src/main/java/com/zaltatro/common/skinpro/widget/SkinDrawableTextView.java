package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

/**
 * Text view whose icons (compound drawables) take a skin colour, COMMON_WIDGET unless set, and
 * whose text takes one too once {@link #setTextColorType(SkinColorType)} names it.
 */
public class SkinDrawableTextView extends TextView implements SkinAware {

    private SkinColorType drawableColorType;
    private SkinColorType textColorType;

    public SkinDrawableTextView(Context context) {
        this(context, null);
    }

    public SkinDrawableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinDrawableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateSkin();
    }

    public void setmDrawableColorType(SkinColorType type) {
        drawableColorType = type;
        updateSkin();
    }

    public void setTextColorType(SkinColorType type) {
        textColorType = type;
        updateSkin();
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        tintDrawables();
    }

    private void tintDrawables() {
        SkinColorType type = drawableColorType != null ? drawableColorType : SkinColorType.COMMON_WIDGET;
        for (Drawable d : getCompoundDrawables()) {
            if (d != null) {
                d.mutate().setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(type)));
            }
        }
    }

    @Override
    public void updateSkin() {
        tintDrawables();
        if (textColorType != null) {
            setTextColor(SkinManager2.getInstance().getColor(textColorType));
        }
    }
}
