package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.color.SkinColorType;

/** A {@link SkinBasicTransBtn} in the skin's SECONDARY_TEXT colour, for small icons beside text. */
public class SkinStIconBtn extends SkinBasicTransBtn {

    public SkinStIconBtn(Context context) {
        this(context, null);
    }

    public SkinStIconBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinStIconBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        skinColorType = SkinColorType.SECONDARY_TEXT;
        updateSkin();
    }
}
