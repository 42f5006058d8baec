package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.color.SkinColorType;

/** A {@link SkinCustomImageView} in the skin's COMMON_WIDGET colour. */
public class SkinCommonImageView extends SkinCustomImageView {

    public SkinCommonImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinCommonImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSkinColorType(SkinColorType.COMMON_WIDGET);
    }
}
