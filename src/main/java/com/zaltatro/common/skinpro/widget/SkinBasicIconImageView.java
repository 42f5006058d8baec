package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;

/** An icon in the skin's BASIC_WIDGET colour, see-through while pressed, as a plain image. */
public class SkinBasicIconImageView extends SkinCustomImageView {

    public SkinBasicIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinBasicIconImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
