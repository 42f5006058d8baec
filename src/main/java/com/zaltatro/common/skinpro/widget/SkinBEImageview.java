package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;

/** An icon in the skin's BASIC_WIDGET colour, see-through while pressed. */
public class SkinBEImageview extends SkinCustomImageView {

    public SkinBEImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinBEImageview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
