package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.widget.SkinCustomImageView;

/** An icon of the list rows in the skin's BASIC_WIDGET colour that turns see-through while pressed. */
public class SkinBasicAlphaImageView extends SkinCustomImageView {

    public SkinBasicAlphaImageView(Context context) {
        super(context);
    }

    public SkinBasicAlphaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinBasicAlphaImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
