package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.color.SkinColorType;

/** Text and icons in one skin colour, PRIMARY_TEXT unless set. */
public class SkinTextWithDrawable extends SkinDrawableTextView {

    public SkinTextWithDrawable(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinTextWithDrawable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSkinColorType(SkinColorType.PRIMARY_TEXT);
    }

    public void setSkinColorType(SkinColorType type) {
        setmDrawableColorType(type);
        setTextColorType(type);
    }
}
