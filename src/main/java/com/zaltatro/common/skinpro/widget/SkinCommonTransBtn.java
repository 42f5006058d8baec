package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.color.SkinColorType;

/** A {@link SkinBasicTransBtn} in the skin's COMMON_WIDGET colour. */
public class SkinCommonTransBtn extends SkinBasicTransBtn {

    public SkinCommonTransBtn(Context context) {
        this(context, null);
    }

    public SkinCommonTransBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinCommonTransBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        skinColorType = SkinColorType.COMMON_WIDGET;
        updateSkin();
    }
}
