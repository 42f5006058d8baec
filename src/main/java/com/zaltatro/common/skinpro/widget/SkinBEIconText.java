package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.color.SkinColorType;

/** Text and icons in the skin's BASIC_WIDGET colour, see-through while pressed. */
public class SkinBEIconText extends SkinDrawableTextViewBtn {

    public SkinBEIconText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinBEIconText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setmDrawableColorType(SkinColorType.BASIC_WIDGET);
        setTextColorType(SkinColorType.BASIC_WIDGET);
    }
}
