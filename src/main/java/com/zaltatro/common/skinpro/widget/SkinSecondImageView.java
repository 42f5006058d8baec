package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.color.SkinColorType;

/** A {@link SkinCustomImageView} in the skin's SECONDARY_TEXT colour unless set. */
public class SkinSecondImageView extends SkinCustomImageView {

    public SkinSecondImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinSecondImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSkinColorType(SkinColorType.SECONDARY_TEXT);
    }
}
