package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.widget.SkinBasicTransText;

/** A text in the skin's basic colour that turns see-through while pressed, as a clickable label. */
public class KGBasicTransTextView extends SkinBasicTransText {

    public KGBasicTransTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGBasicTransTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
