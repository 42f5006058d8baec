package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Text in the skin's BASIC_WIDGET colour, see-through while pressed. */
public class SkinBasicTextView extends SkinBasicTransText {

    public SkinBasicTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinBasicTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPressTrans(true);
    }
}
